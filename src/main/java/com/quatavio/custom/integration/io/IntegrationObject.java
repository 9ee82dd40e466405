package com.quatavio.custom.integration.io;

import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.query.FieldNotFoundException;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.FileUtils;
import com.quatavio.custom.integration.util.ServiceUtils;
import com.quatavio.ws.QuatavioWS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * An Integration Object record (module triIntegration): the settings that drive one integration.
 * <p>
 * Filled from a row of the query "triIntegration - getIntegrationObject"; every value is read
 * from section General, and a column the query does not return leaves the default. The data map,
 * response map, XSLT and XSD are binary fields of the record and are downloaded on demand.
 */
public class IntegrationObject {

	/**
	 * Every field is read from this section only. A field that exists only in another section
	 * counts as absent and keeps its default.
	 */
	private static final Logger LOG = Logger.getLogger(IntegrationObject.class);

	private static final String SECTION = "General";

	private Long recordId;
	private String name;
	private String direction;
	private String integrationType;
	private boolean debug;
	private String actionName;

	private String moduleName;
	private String boName;
	private String moduleNameDL;
	private String boNameDL;
	private String formNameDL;

	private String queryName;
	private String queryNameTX;
	private boolean moduleQuery;
	private boolean dynamic;
	private boolean localizedOutboundQuery;

	private String connectionString;
	private String driverName;
	private String dbUser;
	private String dbPassword;
	private String tableName;
	private int testRows;
	private boolean resolveQueryColumnLabelSpaces;

	private String filePath;
	private String fileName;
	private String delimiter;
	private String exportType;
	private String fileHeader;
	private boolean includeRecordId;
	private boolean manualImport;
	/**
	 * Starts true, so a row without triOverwriteBL still overwrites an existing file.
	 */
	private boolean overwrite = true;

	private String dataConnectBo;
	private int dataConnectConcurrency;
	private int dataConnectType;
	private String dataConnectDependent;
	private int dataConnectMaxErrors;
	private boolean dataConnectErrorFile;
	private boolean dataConnectValidate;
	private boolean loadStagingTable;

	private String postType;
	private String responseType;
	private String httpUrl;
	private String httpUri;
	private String httpRequestType;
	private String httpRequestContentType;
	private boolean omitRequestEntity;
	private String headers;
	private String httpPostParameters;
	private String postUser;
	private String postPass;
	private String postUserParam;
	private String postPassParam;
	private boolean useAuthBasic;
	private boolean useMaxAuth;
	private boolean addToHeader;
	private boolean useLabelAsElement;
	private boolean sendAsBatch;
	private String proxyHost;
	private int proxyPort;
	private String xsdLocation;
	private boolean validateOnly;

	private DataMap dataMap;
	private DataMap responseMap;
	private boolean xsltLoaded;
	private File xsltFile;

	public IntegrationObject() {
	}

	/**
	 * Moves the result set to its next row and fills this object from it.
	 * 
	 * @param trs
	 *            the result of the query "triIntegration - getIntegrationObject"
	 * @throws Exception
	 *             if the next row could not be fetched
	 */
	public void populate(QuatavioResultSet trs) throws Exception {
		// Consumes exactly one row. Any further rows are left to the caller.
		if (trs.next()) {
			populate(trs.getRow());
		} else {
			// With no row nothing is set, so recordId stays null and every getter returns its
			// default. Callers that need a record must check getRecordId.
			LOG.warn("The Integration Object query returned no record.");
		}
	}

	/**
	 * Fills this object from one row of the query "triIntegration - getIntegrationObject".
	 * 
	 * @param row
	 *            the row of the Integration Object record
	 */
	public void populate(QuatavioRow row) {
		// Read with a null default, so a missing column and a blank value both fall back to the
		// row's own record id.
		String id = getValue(row, "triRecordIdSY", null);
		// Numeric text such as "1001.0" becomes 1001. Non-numeric text also falls back to the
		// row's record id, with a warning.
		recordId = StringUtils.isBlank(id) ? row.getRecordId() : toLong(id, row.getRecordId());
		// Each field passes its current value as the default. A column the query does not return
		// therefore keeps what an earlier populate call or setter left there.
		name = getValue(row, "triNameTX", name);
		direction = getValue(row, "triDirectionLI", direction);
		integrationType = getValue(row, "triIntegrationTypeLI", integrationType);
		debug = getBoolean(row, "triDebugBL", debug);
		actionName = getValue(row, "triActionNameTX", actionName);

		moduleName = getValue(row, "triModuleNameTX", moduleName);
		boName = getValue(row, "triBoNameTX", boName);
		moduleNameDL = getValue(row, "triModuleNameDLTX", moduleNameDL);
		boNameDL = getValue(row, "triBoNameDLTX", boNameDL);
		formNameDL = getValue(row, "triFormNameDLTX", formNameDL);

		queryName = getValue(row, "triQueryNameLI", queryName);
		queryNameTX = getValue(row, "triQueryNameTX", queryNameTX);
		moduleQuery = getBoolean(row, "triModuleQueryBL", moduleQuery);
		dynamic = getBoolean(row, "triDynamicBL", dynamic);
		localizedOutboundQuery = getBoolean(row, "triLocalizedOutboundQueryBL", localizedOutboundQuery);

		connectionString = getValue(row, "triConnectionStringTX", connectionString);
		driverName = getValue(row, "triDriverNameTX", driverName);
		dbUser = getValue(row, "triDbUserTX", dbUser);
		dbPassword = getValue(row, "triDbPasswordTX", dbPassword);
		tableName = getValue(row, "triTableNameTX", tableName);
		testRows = getInt(row, "triTestRowsNU", testRows);
		resolveQueryColumnLabelSpaces = getBoolean(row, "triResolveQueryColumnLabelSpacesBL", resolveQueryColumnLabelSpaces);

		filePath = getValue(row, "triFilePathTX", filePath);
		fileName = getValue(row, "triFileNameTX", fileName);
		delimiter = getValue(row, "triDelimiterLI", delimiter);
		exportType = getValue(row, "triExportTypeLI", exportType);
		fileHeader = getValue(row, "triFileHeaderTX", fileHeader);
		includeRecordId = getBoolean(row, "triIncludeRecordIdBL", includeRecordId);
		manualImport = getBoolean(row, "triManualImportBL", manualImport);
		overwrite = getBoolean(row, "triOverwriteBL", overwrite);

		dataConnectBo = getValue(row, "triDataConnectBoTX", dataConnectBo);
		dataConnectConcurrency = getInt(row, "triDataConnectConcurrencyNU", dataConnectConcurrency);
		dataConnectType = getInt(row, "triDataConnectTypeNU", dataConnectType);
		dataConnectDependent = getValue(row, "triDataConnectDependentTX", dataConnectDependent);
		dataConnectMaxErrors = getInt(row, "triDataConnectMaxErrorsNU", dataConnectMaxErrors);
		dataConnectErrorFile = getBoolean(row, "triDataConnectErrorFileBL", dataConnectErrorFile);
		dataConnectValidate = getBoolean(row, "triDataConnectValidateBL", dataConnectValidate);
		loadStagingTable = getBoolean(row, "triLoadStagingTableBL", loadStagingTable);

		postType = getValue(row, "triPostTypeLI", postType);
		responseType = getValue(row, "triResponseTypeLI", responseType);
		httpUrl = getValue(row, "triHttpUrlTX", httpUrl);
		httpUri = getValue(row, "triHttpUriTX", httpUri);
		httpRequestType = getValue(row, "triHttpRequestTypeLI", httpRequestType);
		httpRequestContentType = getValue(row, "triHttpRequestContentTypeLI", httpRequestContentType);
		omitRequestEntity = getBoolean(row, "triOmitRequestEntityBL", omitRequestEntity);
		headers = getValue(row, "triHeadersTX", headers);
		httpPostParameters = getValue(row, "triHttpPostParametersTX", httpPostParameters);
		postUser = getValue(row, "triPostUserTX", postUser);
		postPass = getValue(row, "triPostPassTX", postPass);
		postUserParam = getValue(row, "triPostUserParamTX", postUserParam);
		postPassParam = getValue(row, "triPostPassParamTX", postPassParam);
		useAuthBasic = getBoolean(row, "triUseAuthBasicBL", useAuthBasic);
		useMaxAuth = getBoolean(row, "triUseMaxAuthBL", useMaxAuth);
		addToHeader = getBoolean(row, "triAddToHeaderBL", addToHeader);
		useLabelAsElement = getBoolean(row, "triUseLabelAsElementBL", useLabelAsElement);
		sendAsBatch = getBoolean(row, "triSendAsBatchBL", sendAsBatch);
		proxyHost = getValue(row, "triProxyHostTX", proxyHost);
		proxyPort = getInt(row, "triProxyPortNU", proxyPort);
		xsdLocation = getValue(row, "triXsdLocationTX", xsdLocation);
		validateOnly = getBoolean(row, "triValidateOnlyBL", validateOnly);
	}

	/**
	 * Only a missing field falls back to the default. A field that is present but empty returns
	 * its empty value.
	 */
	private String getValue(QuatavioRow row, String field, String defaultValue) {
		try {
			return row.getValue(field, SECTION);
		} catch (FieldNotFoundException e) {
			return defaultValue;
		}
	}

	/**
	 * As in getValue, only a missing field uses the default. A present but blank value is still
	 * handed to getYesNo.
	 */
	private boolean getBoolean(QuatavioRow row, String field, boolean defaultValue) {
		try {
			return ServiceUtils.getYesNo(row.getValue(field, SECTION));
		} catch (FieldNotFoundException e) {
			return defaultValue;
		}
	}

	private int getInt(QuatavioRow row, String field, int defaultValue) {
		String value = getValue(row, field, null);
		// Blank or whitespace-only text keeps the default without a warning.
		if (StringUtils.isBlank(value)) {
			return defaultValue;
		}
		try {
			// BigDecimal accepts decimals and exponents: "12.7" gives 12 (truncated toward zero)
			// and "1E3" gives 1000. intValue keeps only the low 32 bits, so a value beyond the int
			// range comes back wrapped rather than failing.
			return new BigDecimal(value.trim()).intValue();
		} catch (NumberFormatException e) {
			LOG.warn("Ignoring the value [" + value + "] of [" + field + "]: it is not a number.");
			return defaultValue;
		}
	}

	private Long toLong(String value, Long defaultValue) {
		try {
			// Parsed the same way as in getInt, and the caller has already handled blank text.
			// Fractions are truncated, so "1001.9" gives 1001.
			return Long.valueOf(new BigDecimal(value.trim()).longValue());
		} catch (NumberFormatException e) {
			LOG.warn("Ignoring the record id [" + value + "]: it is not a number.");
			return defaultValue;
		}
	}

	/**
	 * Returns the text inside the parentheses of a "Label ( name )" value; other values unchanged.
	 */
	private static String nameInParentheses(String value) {
		// "Building ( triBuilding )" gives "triBuilding". Only the first "(" and the next ")"
		// count. A null value, or one without both, is returned unchanged.
		String inner = StringUtils.substringBetween(value, "(", ")");
		return (null == inner) ? value : inner.trim();
	}

	/**
	 * The data map stored in triIntegrationMapBI, downloaded once.
	 * 
	 * @param client
	 * @return dataMap
	 * @throws Exception
	 *             if there is no data map or it could not be read
	 */
	public DataMap getDataMap(QuatavioWS client) throws Exception {
		// Cached after the first successful download, and setDataMap(null) forces a new one. If
		// the download throws, nothing is cached and the next call tries again. The record id must
		// be set first.
		if (null == dataMap) {
			dataMap = new ContentService(client).getDataMapObject(getRecordId());
		}
		return dataMap;
	}

	public void setDataMap(DataMap dataMap) {
		this.dataMap = dataMap;
	}

	/**
	 * The response map stored in triIntegrationResponseMapBI, downloaded once.
	 * 
	 * @param client
	 * @return responseMap
	 * @throws Exception
	 *             if there is no response map or it could not be read
	 */
	public DataMap getResponseMap(QuatavioWS client) throws Exception {
		// Follows the same caching rules as getDataMap.
		if (null == responseMap) {
			responseMap = new ContentService(client).getResponseMapObject(getRecordId());
		}
		return responseMap;
	}

	public void setResponseMap(DataMap responseMap) {
		this.responseMap = responseMap;
	}

	/**
	 * The XSLT stored in triXsltBI. It is downloaded once into a temporary file; every call
	 * returns a new stream on that file, which the caller closes.
	 * 
	 * @param client
	 * @return the XSLT, or null if there is none
	 * @throws FileNotFoundException
	 *             if the temporary file has gone
	 */
	public InputStream getXSLTAsFileInputStream(QuatavioWS client) throws FileNotFoundException {
		// The flag is kept apart from xsltFile so that a record without an XSLT is also remembered
		// and not asked for again. If downloadXSLT throws, the flag stays false and the next call
		// retries.
		if (!xsltLoaded) {
			xsltFile = downloadXSLT(client);
			xsltLoaded = true;
		}
		// Each call gets a new stream on the same file, so several callers can read it; each must
		// close its own.
		return (null == xsltFile) ? null : new FileInputStream(xsltFile);
	}

	private File downloadXSLT(QuatavioWS client) {
		try {
			InputStream xslt = new ContentService(client).getXSLTBinary(getRecordId());
			if (null == xslt) {
				return null;
			}
			File f = File.createTempFile("xslt", ".xsl");
			// The copy is reused by every later call on this object, so it is kept until the JVM
			// exits.
			f.deleteOnExit();
			return ClassLoaderUtils.writeStreamToFile(xslt, f);
		} catch (Exception e) {
			String msg = "Could not download the XSLT of Integration Object [" + getName() + "]: " + e.getMessage();
			LOG.warn(msg);
			// This exception is unchecked, so it passes through getXSLTAsFileInputStream even
			// though that method declares only FileNotFoundException.
			throw new IllegalStateException(msg, e);
		}
	}

	/**
	 * The zip of XSD files stored in triXsdBI.
	 * 
	 * @param client
	 * @return the zip, or null if there is none
	 * @throws IOException
	 *             if it could not be downloaded
	 */
	public InputStream getXSD(QuatavioWS client) throws IOException {
		// Not cached: every call downloads again and returns a fresh stream.
		try {
			return new ContentService(client).getXSDBinary(getRecordId());
		} catch (IOException e) {
			// IOExceptions pass through unchanged and anything else is wrapped, so callers need to
			// handle only IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException("Could not download the XSD of Integration Object [" + getName() + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Extracts the XSD zip into the temporary folder and returns the schema file at the given location.
	 * 
	 * @param client
	 * @param location
	 *            path of the schema file inside the zip
	 * @param zip
	 *            the zip of XSD files (see {@link #getXSD(QuatavioWS)})
	 * @return the schema file
	 * @throws IOException
	 */
	public File getXSDExtractedFile(QuatavioWS client, String location, InputStream zip) throws IOException {
		return getXSDExtractedFile(client, location, zip, isDebug());
	}

	/**
	 * Extracts the XSD zip into the temporary folder and returns the schema file at the given location.
	 * 
	 * @param client
	 * @param location
	 *            path of the schema file inside the zip
	 * @param zip
	 *            the zip of XSD files; downloaded from the record if null
	 * @param debug
	 *            log the extraction at info level
	 * @return the schema file
	 * @throws IOException
	 */
	public File getXSDExtractedFile(QuatavioWS client, String location, InputStream zip, boolean debug) throws IOException {
		// Resolved before the download, so the returned path is the same whether or not a zip was
		// found.
		File parent = new File(FileUtils.getTempFolderAsParent(location));
		if (null == zip) {
			zip = getXSD(client);
		}
		// Without a zip only a warning is logged, and the returned file may not exist. Callers
		// should check that it does.
		if (null == zip) {
			LOG.warn("Integration Object [" + getName() + "] has no XSD to extract.");
		} else {
			ClassLoaderUtils.Log("Extracting the XSD of Integration Object [" + getName() + "] into [" + parent + "]", LOG, debug);
			FileUtils.extractResource(parent, FileUtils.getRandomFileName(".zip"), zip);
		}
		// The location is taken relative to the extraction folder, the same relative path it has
		// inside the zip.
		return new File(parent, location);
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return Inbound or Outbound
	 */
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * @return Database, File, HTTP Post or File to DC
	 */
	public String getIntegrationType() {
		return integrationType;
	}

	public void setIntegrationType(String integrationType) {
		this.integrationType = integrationType;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the module name; for a "Label ( name )" value, the name
	 */
	public String getModuleName() {
		// Only the getter parses. The stored value stays as read from the record.
		return nameInParentheses(moduleName);
	}

	/**
	 * @return the business object name; for a "Label ( name )" value, the name
	 */
	public String getBoName() {
		return nameInParentheses(boName);
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public String getModuleNameDL() {
		return moduleNameDL;
	}

	public void setModuleNameDL(String moduleNameDL) {
		this.moduleNameDL = moduleNameDL;
	}

	public String getBoNameDL() {
		return boNameDL;
	}

	public void setBoNameDL(String boNameDL) {
		this.boNameDL = boNameDL;
	}

	public String getFormNameDL() {
		return formNameDL;
	}

	public String getQueryName() {
		return queryName;
	}

	public String getQueryNameTX() {
		return queryNameTX;
	}

	public boolean isModuleQuery() {
		return moduleQuery;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public boolean isLocalizedOutboundQuery() {
		return localizedOutboundQuery;
	}

	public void setIsLocalizedOutboundQuery(boolean localizedOutboundQuery) {
		this.localizedOutboundQuery = localizedOutboundQuery;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public String getTableName() {
		return tableName;
	}

	public int getTestRows() {
		return testRows;
	}

	public boolean isResolveQueryColumnLabelSpaces() {
		return resolveQueryColumnLabelSpaces;
	}

	public void setIsResolveQueryColumnLabelSpaces(boolean resolveQueryColumnLabelSpaces) {
		this.resolveQueryColumnLabelSpaces = resolveQueryColumnLabelSpaces;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The column separator itself: PIPE, TAB, COMMA, SEMICOLON and SPACE are turned into their
	 * character, any other value is returned as is, an empty value gives a comma.
	 */
	public String getDelimiter() {
		// isEmpty is used, not isBlank. A single space is therefore not empty; it matches no name
		// after trimming and is returned as is, giving a space separator. Null or "" gives a
		// comma.
		if (StringUtils.isEmpty(delimiter)) {
			return ",";
		}
		// Names match case-insensitively and ignore surrounding spaces, so " pipe " gives "|". Any
		// other value is returned untrimmed.
		String named = delimiter.trim().toUpperCase();
		if ("PIPE".equals(named)) {
			return "|";
		} else if ("TAB".equals(named)) {
			return "\t";
		} else if ("COMMA".equals(named)) {
			return ",";
		} else if ("SEMICOLON".equals(named)) {
			return ";";
		} else if ("SPACE".equals(named)) {
			return " ";
		}
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @return Flat, XML or JSON
	 */
	public String getExportType() {
		return exportType;
	}

	public String getFileHeader() {
		return fileHeader;
	}

	public boolean isIncludeRecordId() {
		return includeRecordId;
	}

	public void setIncludeRecordId(boolean includeRecordId) {
		this.includeRecordId = includeRecordId;
	}

	public boolean isManualImport() {
		return manualImport;
	}

	/**
	 * @return whether an existing file is overwritten; true unless set otherwise
	 */
	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public String getDataConnectBo() {
		return dataConnectBo;
	}

	public int getDataConnectConcurrency() {
		return dataConnectConcurrency;
	}

	/**
	 * @return 1 for a standard DataConnect job
	 */
	public int getDataConnectType() {
		return dataConnectType;
	}

	/**
	 * @return the name of the Integration Object to run after this one
	 */
	public String getDataConnectDependent() {
		return dataConnectDependent;
	}

	public int getDataConnectMaxErrors() {
		return dataConnectMaxErrors;
	}

	public boolean getDataConnectErrorFile() {
		return dataConnectErrorFile;
	}

	public boolean getDataConnectValidate() {
		return dataConnectValidate;
	}

	public boolean loadStagingTable() {
		return loadStagingTable;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	/**
	 * @return blank, NONE, FLAT, JSON or XML
	 */
	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	/**
	 * @return the part appended to the URL; never null
	 */
	public String getHttpUri() {
		// Null becomes "", so appending this to the URL never adds the text "null".
		return StringUtils.defaultString(httpUri);
	}

	public String getHttpRequestType() {
		return httpRequestType;
	}

	public String getHttpRequestContentType() {
		return httpRequestContentType;
	}

	public void setHttpRequestContentType(String httpRequestContentType) {
		this.httpRequestContentType = httpRequestContentType;
	}

	public boolean isOmitRequestEntity() {
		return omitRequestEntity;
	}

	public String getHeaders() {
		return headers;
	}

	public String getHttpPostParameters() {
		return httpPostParameters;
	}

	public void setHttpPostParameters(String httpPostParameters) {
		this.httpPostParameters = httpPostParameters;
	}

	public String getPostUser() {
		return postUser;
	}

	public String getPostPass() {
		return postPass;
	}

	public String getPostUserParam() {
		return postUserParam;
	}

	public String getPostPassParam() {
		return postPassParam;
	}

	public boolean isUseAuthBasic() {
		return useAuthBasic;
	}

	public boolean isUseMaxAuth() {
		return useMaxAuth;
	}

	public boolean isAddToHeader() {
		return addToHeader;
	}

	public boolean isUseLabelAsElement() {
		return useLabelAsElement;
	}

	public boolean isSendAsBatch() {
		return sendAsBatch;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getXsdLocation() {
		return xsdLocation;
	}

	public boolean isValidateOnly() {
		return validateOnly;
	}
}
