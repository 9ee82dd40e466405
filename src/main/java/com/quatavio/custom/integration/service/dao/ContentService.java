/*
 * Uploads text, spreadsheet and stream data into a named binary field of a record, and downloads
 * or deletes such fields, through the injected QuatavioWS client. Each upload method follows the
 * same path. It builds a Content with the record id and field name, writes the payload to a
 * temporary file, wraps that file in a DataHandler, calls client.upload, and deletes the file in a
 * finally block. Downloads go through getBinary, which returns null instead of throwing when the
 * status is not "Success" or no content is found. Most getters are thin wrappers that fix the
 * field name passed to getBinary.
 */
package com.quatavio.custom.integration.service.dao;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.errors.AccessException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ContentService {

	/**
	 * Every request goes through this client. It is set once in the constructor and shared by all
	 * calls on this instance.
	 */
	private QuatavioWS client;
	
	private static final Logger LOG = Logger.getLogger(ContentService.class);
	
	public ContentService(QuatavioWS client){
		this.client = client;
	}
	
	public Response saveBinaryField(Long recordId, String fieldName, String data) throws InvalidContentException, IOException, InvalidDocumentTypeException, AccessException {
		// The default file name is the current epoch milliseconds plus ".txt", so a clock value of
		// 12345 gives "12345.txt". Two calls in the same millisecond get the same name.
		return saveBinaryField(recordId, fieldName, data, System.currentTimeMillis() + ".txt");
	}
	
	public Response saveBinaryField(Long recordId, String fieldName, String data, String fileName) throws InvalidContentException, IOException, InvalidDocumentTypeException, AccessException {
		Content content = new Content();
		// The record id is checked before any temporary file is made, so a null id leaves nothing
		// on disk.
		if(null == recordId){
			throw new InvalidContentException("Null recordId specified.");
		}
		content.setRecordId(recordId);
		content.setFieldName(fieldName);
		
		File temp = File.createTempFile("tempdata", ".txt");
		try {
			// The string is stored as UTF-8 bytes whatever the platform's default charset is.
			FileUtils.writeStringToFile(temp, data, "UTF-8");
			content.setContent(new DataHandler(new FileDataSource(temp)));
			content.setFileName(fileName);
			// The return value is computed before the finally block runs, so the file behind the
			// DataHandler still exists while upload reads it.
			return client.upload(content);
		} finally {
			temp.delete();
		}
	}
	
	public Response saveSpreadsheetInBinaryField(Long recordId, String fieldName, XSSFWorkbook wb, String fileName) throws InvalidContentException, IOException, InvalidDocumentTypeException, AccessException {
		Content content = new Content();
		if(null == recordId){
			throw new InvalidContentException("Null recordId specified.");
		}
		
		// The temp suffix is ".xlsm", but the name the server sees is the fileName argument set
		// below.
		File temp = File.createTempFile("dl_temp_file", ".xlsm"); 
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				// The workbook is written out and the stream closed before the DataHandler is
				// built, so upload sees the whole file.
				wb.write(out);
			} finally {
				out.close();
			}

			content.setRecordId(recordId);
			content.setFieldName(fieldName);
			content.setContent(new DataHandler(new FileDataSource(temp)));
			content.setFileName(fileName);
			return client.upload(content);
		} finally {
			temp.delete();
		}
	}

	public Response saveBinary(Long recordId, String fieldName, InputStream stream) throws Exception {

		Content content = new Content();
		if (null == recordId) {
			throw new InvalidContentException("Null recordId specified.");
		}
		if (null == stream) {
			throw new InvalidContentException("An empty InputStream was attempted to be saved. ");
		}
		content.setRecordId(recordId);
		content.setFieldName(fieldName);
		String random = UUID.randomUUID().toString();
		// A null suffix makes createTempFile use ".tmp". The UUID prefix keeps the name unique.
		File temp = File.createTempFile(random, null);
		try {
			// The DataHandler only points at the file at this stage. Its bytes are read when
			// upload runs, after the copy loop below has filled the file.
			DataHandler dh = new DataHandler(new FileDataSource(temp));
			OutputStream out = new FileOutputStream(temp);
			try {
				int read = 0;
				byte[] bytes = new byte[1024];

				// The stream is copied in chunks of up to 1024 bytes, writing only the count read
				// each time. For example, a 2500-byte stream is written as 1024, 1024 and 452
				// bytes, and read returns -1 at the end. The caller's stream is not closed here.
				while ((read = stream.read(bytes)) != -1) {
					out.write(bytes, 0, read);
				}
			} finally {
				out.close();
			}
			content.setContent(dh);
			// The content is fresh, so a file name is only set here. When it is blank, the UUID
			// from the temp file prefix becomes the file name.
			if (StringUtils.isBlank(content.getFileName())) {
				content.setFileName(random);
			}
			return client.upload(content);
		} finally {
			temp.delete();
		}
	}
	
	public InputStream getDataMapBinary(Long recordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		return getBinary(recordId, "triIntegrationMapBI");
	}

	public DataMap getDataMapObject(Long recordId) throws Exception {
		// The stream from getDataMapBinary goes straight into the DataMap constructor, even when
		// it is null because no content was found.
		return new DataMap(getDataMapBinary(recordId));
	}
	
	public DataMap getResponseMapObject(Long recordId) throws Exception {
		return new DataMap(getBinary(recordId, "triIntegrationResponseMapBI"));
	}
	
	public InputStream getFileImportBinary(Long recordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		return getBinary(recordId, "triFileImportBI");
	}
	
	public String deleteFileImportBinary(Long recordId) throws InvalidContentException, InvalidDocumentTypeException {
		return deleteBinary(recordId, "triFileImportBI");
	}
	
	public InputStream getBinary(Long recordId, String fieldName) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		// A random file name is sent with the download request. The record id is passed as given,
		// without the null check the upload methods make.
		Content content = new Content(recordId, null, fieldName, getRandomFileName(), null);
		try {
			Response response = client.download(content);
			if (!"Success".equals(response.getStatus())) {
				return null;
			}
			DataHandler dh = response.getContent();
			// The caller owns and must close the returned stream.
			return dh.getInputStream();
		} catch (NumberFormatException nfe) {
			// this error occurs when no content is found
			LOG.warn("Could not find binary content to download for recordId[" + recordId + "] and fieldName[" + fieldName + "]. If you feel there should "
					+ "be data here, please double check that you have setup your IntegrationObject correctly.");
			return null;
		}
	}
	
	private String deleteBinary(Long recordId, String fieldName) throws InvalidContentException, InvalidDocumentTypeException {
		Content content = new Content(recordId, null, fieldName, getRandomFileName(), null);
		Response response = client.delete(content);
		// The result is the literal "Success" or, otherwise, the server's message text, so callers
		// tell the outcome apart by comparing strings.
		if("Success".equals(response.getStatus())){
			return "Success";
		}
		return response.getMessage();
	}
	
	public InputStream getResubmitData(Long resubmitRecordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		return getBinary(resubmitRecordId, "triNoteNO");
	}
	
	public InputStream getXSLTBinary(Long recordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		return getBinary(recordId, "triXsltBI");
	}
	
	public InputStream getXSDBinary(Long recordId) throws InvalidContentException, InvalidDocumentTypeException, AccessException, IOException {
		return getBinary(recordId, "triXsdBI");
	}

	private String getRandomFileName() {
		// This gives a value like "<uuid>.tmp". It is used only as the file name on download and
		// delete requests.
		return UUID.randomUUID().toString() + ".tmp";
	}
	


}
