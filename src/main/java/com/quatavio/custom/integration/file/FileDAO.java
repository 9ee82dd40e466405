/*
 * Moves integration data between query results and files on disk. For outbound data, write turns a
 * result set into a delimited flat file, or hands it to the XML or JSON converters through
 * exportToFileFormat. Each written record id is appended to the caller's list, and good and bad
 * counts are kept in a ResultsHelper. For inbound data, read opens the source file, or fetches
 * uploaded content for manual imports, and renameImportedFile then moves that file into a
 * processed subfolder. Settings are copied from the IntegrationObject once, in the constructor,
 * and getFileName decides on each call whether a timestamp goes into the name.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.BaseIntegration;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.XMLUtil;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * This class is used with a file based {@link IntegrationObject}.  It imports or exports to a file.
 */
public class FileDAO extends BaseIntegration {
	
	private Logger log = Logger.getLogger(FileDAO.class);
	private String fileName;
	private String filePath;
	private String delimiter;
	private String exportType;
	/**
	 * When false, getFileName inserts a timestamp, so each write or move produces a new name
	 * instead of replacing the earlier file.
	 */
	private boolean overwrite = false;
	private Long ioRecordId;
	private boolean includeRecordId = false;
    private boolean useLabelAsElement = false;
    /**
     * Together with a non-null dataMap, this adds the mapped columns that have default values as
     * extra trailing columns in flat output.
     */
    private boolean queryDynamic = false;
    /**
     * Loaded only for Outbound objects and null when loading fails; XML is then written
     * untransformed.
     */
    private InputStream xslt;
	private String fileHeader;
	/**
	 * Stays null if the mapping cannot be loaded; flat export then adds no default columns, and
	 * the XML and JSON converters receive null.
	 */
	private DataMap dataMap = null;
    protected IntegrationObject io;
	/**
	 * Switches read to uploaded content identified by ioRecordId, and makes renameImportedFile
	 * move nothing.
	 */
	private boolean manualImport = false;
	
	/**
	 * Produces month, day, four-digit year, then 12-hour time with an AM/PM marker, using dots and
	 * an underscore as separators and no slash or colon.
	 */
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MMddyyyy_hh.mm.ss.a");
	
	public static final String PROCESSED_FOLDER = "processed";
	public static final String UTF8_BOM = "\uefbbBF";
	public final static String NEW_LINE = "\n";
	
	private static final String EXPORT_TYPE_FLAT = "Flat";
	private static final String EXPORT_TYPE_XML = "XML";
	private static final String EXPORT_TYPE_JSON = "JSON";
	
	/**
	 * Constructor
	 * 
	 * @param client
	 * @param io
	 */
	public FileDAO(QuatavioWS client, IntegrationObject io) {
		this.client = client;
		this.io = io;
		this.fileName = io.getFileName();
		this.filePath = io.getFilePath();
		this.delimiter = io.getDelimiter();
		this.exportType = io.getExportType();
		this.overwrite = io.isOverwrite();
		this.ioRecordId = io.getRecordId();
		this.manualImport = io.isManualImport();
		this.includeRecordId = io.isIncludeRecordId();
		this.useLabelAsElement = io.isUseLabelAsElement();
		this.fileHeader = io.getFileHeader();
		this.debug = io.isDebug();
		this.queryDynamic = io.isDynamic();
		// The xslt is fetched only for Outbound objects; any failure leaves it null and export
		// continues in the default formats.
		try {
			if ("Outbound".equals(io.getDirection()))
				this.xslt = io.getXSLTAsFileInputStream(client);
		} catch (Exception e) {
			log.warn("Could not find xslt, will export default formats.");
			// assume null on error - no fail
		}
		// Mapping errors are swallowed so that construction never fails on them; dataMap simply
		// stays null.
		try {
			this.dataMap = io.getDataMap(client);
		} catch (Exception ignore) {
			
		}
	}
	/**
	 * Leaves every field at its default, so io must be assigned before calling any method that
	 * reads it, as the tests do.
	 */
	FileDAO() {

	}
	/**
	 * Write a query result set to a file.  Supports XML, JSON or Flat format.
	 * 
	 * @param trs
	 * @param recordIds
	 * @return results
	 * @throws Exception
	 */
	public ResultsHelper write(QuatavioResultSet trs, List<Long> recordIds) throws Exception {
		// Any non-blank type other than Flat, compared case-insensitively, goes to
		// exportToFileFormat; a blank or missing type means flat output. A type such as CSV also
		// takes this branch and, matching neither XML nor JSON, is counted entirely as bad there.
		if (StringUtils.isNotBlank(this.exportType) && !EXPORT_TYPE_FLAT.equalsIgnoreCase(this.exportType)) {
			return exportToFileFormat(trs, recordIds, this.useLabelAsElement);
		}
		// row counts data rows written without error and gates the header. columnCount controls
		// separators, so n columns get n-1 delimiters.
		int row = 0, columnCount = 1, maxColumns = 0;
		ResultsHelper results = new ResultsHelper();
		File f = new File(this.filePath, getFileName());
		
		// Opened with append set to false, so an existing file with the same name is truncated.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(f.getAbsolutePath(), false));
		LinkedList<String> defaultValues = new LinkedList<String>();
		try {
			while (trs.next()) {
				QuatavioRow tr = trs.getRow();
				Long recordId = tr.getRecordId();
				List<QuatavioRow.Data> columns = tr.getDataList();
				// Taken from each row, so the number of separators follows that row's own column
				// count.
				maxColumns = columns.size();
				try {
					
					if (row == 0) {
						
						if (StringUtils.isNotBlank(this.fileHeader)) {
							dos.write(this.fileHeader.getBytes("UTF-8"));
							dos.writeBytes(NEW_LINE);
						}
						if (this.includeRecordId) {
							// writeBytes emits only the low byte of each char, so the delimiter is
							// written one byte per char, while labels and values go through UTF-8.
							dos.writeBytes("QUATAVIO_RECORD_ID");
							dos.writeBytes(this.delimiter);						
						}
						for (QuatavioRow.Data column : columns) {
							handleColumnLabelWrite(dos, column);
							// A separator goes only between columns: with maxColumns 3, delimiters
							// follow columns 1 and 2, and none trails.
							if (columnCount < maxColumns) {
								dos.writeBytes(this.delimiter);
								columnCount++;
							}
						}
						// Mapped columns with a default get their external name appended as extra
						// header columns, and their defaults are queued in the same order for
						// every data row.
						if (null != this.dataMap && this.queryDynamic) {
							for (DataMap.DataColumn column : dataMap.getColumns()) {
								if (StringUtils.isNotBlank(column.getDefaultValue())) {
									defaultValues.add(column.getDefaultValue());
									dos.writeBytes(this.delimiter);
									dos.write(column.getExternal().getBytes("UTF-8"));
								}
							}
						}
						dos.writeBytes(NEW_LINE);
					}

					if (this.includeRecordId) {
						dos.writeBytes(String.valueOf(recordId));
						dos.writeBytes(this.delimiter);						
					}
					// Reset because the header loop left it at maxColumns.
					columnCount = 1;
					for (QuatavioRow.Data column : columns) {
						// An empty value writes nothing but still gets its delimiter, so later
						// columns stay aligned.
						if (StringUtils.isEmpty(column.getValue())) {
							if (columnCount < maxColumns) {
								dos.writeBytes(this.delimiter);
								columnCount++;
							}
						} else {
							handleColumnValueWrite(dos, column);
							if (columnCount < maxColumns) {
								dos.writeBytes(this.delimiter);
								columnCount++;
							}
						}
					}
					// Defaults follow the last query column, each with a leading delimiter,
					// because the column loop leaves no trailing one.
					if (defaultValues.size() > 0) {
						for (String value : defaultValues) {
							dos.writeBytes(this.delimiter);
							dos.write(value.getBytes("UTF-8"));
						}
					}
					dos.writeBytes(NEW_LINE);
					row++;
					// Only rows written without an exception are reported back as exported; a
					// failing row is counted bad and the loop moves on to the next row.
					recordIds.add(recordId);
					results.addGood(1);
				} catch (Exception e) {
					results.addBad(1);
					results.addToMessage(e.getMessage());
				}
			}
			
		} finally {
			// Closed in finally, so the file handle is released even if reading the result set
			// throws.
			dos.close();
		}
		ClassLoaderUtils.Log("wrote [" + row + "] rows to " + f.getAbsolutePath(), log, this.debug);
		return results;
	}

	void handleColumnLabelWrite(DataOutputStream dos, QuatavioRow.Data column) throws UnsupportedEncodingException, IOException {
		dos.write(handleColumnLabelEncoding(column));
	}

	byte[] handleColumnLabelEncoding(QuatavioRow.Data column) throws UnsupportedEncodingException {
		return column.getLabel().getBytes("UTF-8");
	}
	

	void handleColumnValueWrite(DataOutputStream dos, QuatavioRow.Data column) throws UnsupportedEncodingException, IOException {
		dos.write(handleColumnValueEncoding(column));
	}
	
	byte[] handleColumnValueEncoding(QuatavioRow.Data column) throws UnsupportedEncodingException {
		return handleColumnValue(column).getBytes("UTF-8");
	}

	/**
	 * Localized queries export the display value and others the raw value; both the length and the
	 * bytes of flat values come from here.
	 */
	String handleColumnValue(QuatavioRow.Data column) {
		return (io.isLocalizedOutboundQuery()) ? column.getDisplayValue() : column.getValue();
	}
	
	/**
	 * Write to a XML or JSON file.
	 * 
	 * @param trs
	 * @param recordIds
	 * @param useLabel
	 * @return results
	 * @throws FileNotFoundException
	 */
	private ResultsHelper exportToFileFormat(QuatavioResultSet trs, List<Long> recordIds, boolean useLabel) throws FileNotFoundException {
		// getFileName is called once, so writing and logging use the same, possibly timestamped,
		// name.
		File file = new File(this.filePath, getFileName());
		ResultsHelper results = new ResultsHelper();
		// Read up front so that the failure branch can count every expected record as bad.
		int total = trs.getTotalResults();
		try {
			String message = null;
			// Any type other than XML or JSON leaves message null, and the blank check below turns
			// that into the failure path.
			if (EXPORT_TYPE_XML.equalsIgnoreCase(this.exportType))
			    message = transformToString(XMLUtil.resultSetToXML(trs, recordIds, useLabel, this.dataMap).asXML());
			else if (EXPORT_TYPE_JSON.equalsIgnoreCase(this.exportType)) 
                message = handleJSONResultSet(trs, recordIds);
			if (StringUtils.isNotBlank(message)) {
				FileUtils.writeStringToFile(file, message, "UTF-8");
				// the rows converted: the converters take the first page only
				results.addGood(trs.getResultSize());
				ClassLoaderUtils.Log("wrote [" + results.getTotal() + "] records to " + file.getAbsolutePath(), log, this.debug);
			} else {
				throw new Exception (total + " records should have been written out to [" + file.getAbsolutePath() + "], but the message to be written is empty[" + message +"]");
			}
		} catch (Exception e) {
	         log.error(e,e);
			// nothing was written: no action on the records converted
			if (null != recordIds) {
				// Cleared so that the caller marks none of these records as exported.
				recordIds.clear();
			}
			results.addBad(total);
			results.addToMessage(e.getMessage());
		}
		

		return results;
	}
	
    /**
     * Picks the localized converter, with its flag fixed to false, when the query is localized.
     * The converter comes from getJSONUtils, so tests can stub it.
     */
    String handleJSONResultSet(QuatavioResultSet trs, List<Long> recordIds) throws Exception {
        return (io.isLocalizedOutboundQuery()) ? getJSONUtils().resultSetLocalizedToJson_(trs, recordIds, false, dataMap).toString() : getJSONUtils().resultSetToJson_(trs, recordIds, this.dataMap).toString();
        
    }
    	
	/**
	 * Transform a message string with a xslt, if one is available. Only done for XML.
	 * 
	 * @param message
	 * @return message
	 * @throws DocumentException
	 * @throws TransformerException
	 * @throws IOException
	 */
	protected String transformToString(String message) throws DocumentException, TransformerException, IOException {
		// Both conditions are required: an xslt was loaded and the export type is XML.
		if (null != this.xslt && EXPORT_TYPE_XML.equalsIgnoreCase(this.exportType))
			return XMLUtil.transformToString(message, this.xslt);
		else
			return message;
	}
	
	/**
	 * Read in a file.
	 * 
	 * @param client
	 * @return fis
	 * @throws Exception
	 */
	public InputStream read(QuatavioWS client) throws Exception {
		// Manual imports come from content stored under ioRecordId rather than from the file
		// system. Neither stream is closed here; the caller owns it.
		if (this.manualImport) {
			ContentService service = new ContentService(client);
			return service.getFileImportBinary(this.ioRecordId);
		} else {
			return new FileInputStream(new File(this.filePath, this.fileName));
		}
		
	}
	
	/**
	 * Rename the file once complete.
	 * 
	 * @param client
	 * @return newFile
	 * @throws InvalidContentException
	 * @throws InvalidDocumentTypeException
	 */
	public File renameImportedFile(QuatavioWS client) throws InvalidContentException, InvalidDocumentTypeException {
		// Manual imports have no local file to move, so this branch falls through to return null.
		if (this.manualImport) {
			
		} else {
			
			File f = new File(this.filePath, this.fileName);
			// The target name comes from getFileName, so with overwrite off, target/test.txt moves
			// to target/processed/test_ followed by the stamp and .txt.
			File newFile = new File(getProcessedFolderPath(), getFileName());
			// A missing source returns the original File unchanged, so null means only that the
			// rename itself failed.
			if (f.exists()) {
				//returns false if the folder already exists, the file is moved regardless
				newFile.getParentFile().mkdirs();
				if (f.renameTo(newFile)) {
					return newFile;
				} else {
					return null;
				}
			} else {
				return f;
			}
			
		}
		
		
		return null;
	}
	
	/**
	 * Get the path of the processed folder.
	 * 
	 * @return processedFolderPath
	 */
	protected String getProcessedFolderPath() 
	{
		// Joined with the platform separator: a filePath of target gives target/processed on Unix.
		return this.filePath + File.separator + PROCESSED_FOLDER;
	}
	
	/**
	 * Check to see if the file should be overwritten. If not append the date and time to the file name.
	 * 
	 * @return fileName
	 */
	protected String getFileName() {
		
		if (this.overwrite) {
			return this.fileName;
		}
	
		// The stamp goes before the last dot so the extension survives: a.b.csv becomes a.b_ plus
		// the stamp plus .csv. A name without a dot gets the stamp appended directly, with no
		// underscore. Each call takes a fresh stamp, and fileName must be non-null here.
		int index = this.fileName.lastIndexOf(".");
		if (index > -1) {
			String pre = this.fileName.substring(0, index);
			String post = this.fileName.substring(index);
			return pre + "_" + DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis())) + post;
		} else {
			return this.fileName + DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis()));
		}
	}
	
	/**
	 * Get the header index for column headers so we know what to import and what to skip.
	 * 
	 * @param header
	 * @return headerIndex
	 */
	protected Map<String,Integer> getHeaderIndex(String[] header) {
		// Blank headers are skipped but still advance the index, and among duplicates the first
		// position wins: ex1, blank, ex2, ex1 maps ex1 to 0 and ex2 to 2.
		Map<String,Integer> headerIndex = new HashMap<>();
		int index = 0;
		for (String head : header) {
			if (StringUtils.isNotBlank(head) && !headerIndex.containsKey(head)) {
				headerIndex.put(head, index);
			}
			index++;
		}
		return headerIndex;
	}

    /**
     * Returns a new instance on each call; it is package-private so tests can replace it with a
     * mock.
     */
    JSONUtils getJSONUtils() {
        return new JSONUtils();
    }

}
