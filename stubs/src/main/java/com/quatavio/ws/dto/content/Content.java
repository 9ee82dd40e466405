// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto.content;

import javax.activation.DataHandler;

public class Content {
	private DataHandler content;
	private String fieldName;
	private String fileName;
	private String path;
	private Long recordId;

	public Content() {
	}

	public Content(Long recordId, DataHandler content, String fieldName, String fileName,
			String path) {
		this.recordId = recordId;
		this.content = content;
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.path = path;
	}

	public DataHandler getContent() {
		return content;
	}

	public void setContent(DataHandler content) {
		this.content = content;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
}
