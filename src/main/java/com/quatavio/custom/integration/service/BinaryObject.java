/*
 * Describes one binary column taken from a DataMap column, and reads or writes that column's
 * binary content for a record. Each call wraps the given client in a new ContentService and finds
 * the content by record id and column name.
 */
package com.quatavio.custom.integration.service;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.errors.AccessException;

import java.io.IOException;
import java.io.InputStream;

public class BinaryObject {

	private String section;
	private String name;
	private String external;
	private String type;

	/**
	 * Copies the column's values once, so later changes to the column are not seen here.
	 */
	public BinaryObject(DataMap.DataColumn column) {
		this.section = column.getSection();
		this.name = column.getName();
		this.external = column.getExternal();
		this.type = column.getFieldType();
	}

	/**
	 * Only the name field selects the content; section, external and type are kept just for the
	 * getters.
	 */
	public InputStream getBinaryContent(QuatavioWS client, Long recordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		ContentService contentService = new ContentService(client);
		return contentService.getBinary(recordId, name);
	}

	public Response addBinaryContent(QuatavioWS client, Long recordId, InputStream stream) throws Exception {
		ContentService contentService = new ContentService(client);
		return contentService.saveBinary(recordId, name, stream);
	}

	public String getSection() {
		return section;
	}

	public String getName() {
		return name;
	}

	public String getExternal() {
		return external;
	}

	public String getType() {
		return type;
	}

}
