package com.quatavio.custom.integration.io;

import com.quatavio.custom.integration.http.InvalidRequestException;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.service.query.QuatavioRow.Data;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.JSONUtils.QueryResultsType;
import com.quatavio.custom.integration.util.ReqUtils;
import com.quatavio.custom.integration.util.ResponseUtils;
import com.quatavio.custom.integration.util.XMLUtil;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.ContinuationToken;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * This class is used to translate query data into different formats like JSON,
 * XML, Tab Delimited.
 * 
 */

public class Query {
	
	private Logger log = Logger.getLogger(Query.class);
	private QuatavioWS client;
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public static final String PARAM_RUN = "run";
	public static final String PARAM_QUERY = "query";
	public static final String PARAM_MODULE = "module";
	public static final String PARAM_BO = "bo";
	public static final String PARAM_FORMAT = "f";
	public static final String PARAM_CONTINUE = "ct";
	public static final String PARAM_USE_LABEL = "label";
	public static final String PARAM_METRIC = "metric";

	
	//convenience strings to clarify attributes of each format
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_PJSON = "pjson";
	public static final String FORMAT_LOCALIZED_JSON = "json-loc";
	public static final String FORMAT_LOCALIZED_PJSON = "pjson-loc";
	
	public static final String FORMAT_XML = "xml";
	public static final String FORMAT_PXML = "pxml";
	public static final String FORMAT_LOCALIZED_XML = "xml-loc";
	public static final String FORMAT_LOCALIZED_PXML = "pxml-loc";
	
	public static final String FORMAT_TAB = "tab";
	public static final String COMMENT = "#";

	private boolean useLabel = false;

	private static final String METRIC = "true";
	private static final Map<String, String> LABEL_MAP_NOT_DEFINED = null;
	private static final List<Long> RECORD_IDS_NOT_NEEDED = null;
	private static final DataMap DATA_MAP_NOT_NEEDED = null;
	private static final boolean NO_DEBUGGING = false;
	
	/**
	 * Returns a new instance of <code>Query</code>
	 * 
	 */
	public Query() {
	}
	
	/**
	 * This constructor provides a client so that this class can return query
	 * information to clients.
	 * 
	 * @param client
	 *            Authenticated client that can issue query commands to server.
	 * @param request
	 *            Http request. The following parameters are available to build
	 *            the query data. query - required, module, bo, f - see
	 *            FORMAT_JSON and FORMAT_XML for details, ct - continuation
	 *            token, label - to use label for fields instead of field names
	 *            (default is not to use labels), metric - <code>true</code>
	 *            for a metric query.
	 * @param response
	 *            Http response
	 */
	public Query(QuatavioWS client, HttpServletRequest request,
			HttpServletResponse response) {
		// Every request-driven method reads these three fields. The no-argument constructor leaves
		// them null, so those methods need this constructor.
		this.client = client;
		this.request = request;
		this.response = response;
	}

	/**
	 * 
	 * Writes the query results to the response in the format given by the
	 * request parameter <code>f</code>.
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 */
	public void render() throws InvalidRequestException, Exception {
		// When f is not given, the output format falls back to FORMAT_JSON.
		String format = ReqUtils.getString(getRequest().getParameter(
				PARAM_FORMAT), FORMAT_JSON);
		// useLabel is read by the XML builders but set only here. Callers that skip render() get
		// the field's current value, false on a new instance. JSON and tab output never read it.
		this.useLabel = ReqUtils.getBoolean(getRequest()
				.getParameter(PARAM_USE_LABEL), false);

		// Formats match case-insensitively. A value that matches none of these branches writes
		// nothing to the response.
		if (FORMAT_PJSON.equalsIgnoreCase(format)) {
			getJSONUtils().prettyPrint_(this.response, getQueryAsJson());
		} else if (FORMAT_LOCALIZED_PJSON.equalsIgnoreCase(format)) {
			getJSONUtils().prettyPrint_(this.response, getLocalizedQueryAsJson());
		} else if (FORMAT_JSON.equalsIgnoreCase(format)) {
			getJSONUtils().print_(this.response, getQueryAsJson());
		} else if (FORMAT_LOCALIZED_JSON.equalsIgnoreCase(format)) {
			getJSONUtils().print_(this.response, getLocalizedQueryAsJson());
		} else if (FORMAT_XML.equalsIgnoreCase(format)) {
			getResponseUtils().printXMLResponse_(this.response, getQueryAsXML());
		} else if (FORMAT_LOCALIZED_XML.equalsIgnoreCase(format)) {
			getResponseUtils().printXMLResponse_(this.response, getLocalizedQueryAsXML());
		} else if (FORMAT_PXML.equalsIgnoreCase(format)) {
			getResponseUtils().printXMLResponse_(this.response,
					getQueryAsPrettyXML());
		} else if (FORMAT_LOCALIZED_PXML.equalsIgnoreCase(format)) {
			getResponseUtils().printXMLResponse_(this.response,
					getLocalizedQueryAsPrettyXML());
		} else if (FORMAT_TAB.equalsIgnoreCase(format)) {
			ResponseUtils.print(this.response, getQueryAsTab());
		}
	}

	/**
	 * 
	 * Converts query results to localized JSON
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>JSONObject</code> containing query data
	 * 
	 */
	public JSONObject getLocalizedQueryAsJson() throws InvalidRequestException,
			Exception {

		return this.getLocalizedQueryAsJson(NO_DEBUGGING);

	}

	/**
	 * Converts query results to localized JSON
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>JSONObject</code> containing query data
	 * 
	 */
	public JSONObject getLocalizedQueryAsJson(boolean debug)
			throws InvalidRequestException, Exception {

		return this.getQueryAsJson(QueryResultsType.LOCALIZED, debug);
	}

	/**
	 * Converts query results to JSON
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>JSONObject</code> containing query data
	 * 
	 */
	public JSONObject getQueryAsJson(boolean debug)
			throws InvalidRequestException, Exception {

		return this.getQueryAsJson(QueryResultsType.NOT_LOCALIZED, debug);
	}

	/**
	 * Converts query results to JSON
	 * 
	 * @param queryResultsType
	 *            <code>LOCALIZED</code> if we should use both localized labels
	 *            and the localized values, <code>NOT_LOCALIZED</code> if we
	 *            should use non-localized labels and values
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>JSONObject</code> containing query data
	 * 
	 */
	JSONObject getQueryAsJson(QueryResultsType queryResultsType, boolean debug)
			throws InvalidRequestException, Exception {

		JSONObject json = new JSONObject();
		
		// Only the localized builder receives the debug flag; the non-localized one does not.
		if (QueryResultsType.LOCALIZED.equals(queryResultsType)) {
			
			json = getJSONUtils().resultSetLocalizedToJson_(
					this.getQuatavioResultSet(QueryResultsType.LOCALIZED),
					RECORD_IDS_NOT_NEEDED, debug, DATA_MAP_NOT_NEEDED);
		} else {
			json = getJSONUtils().resultSetToJson_(this.getQuatavioResultSet(),
					RECORD_IDS_NOT_NEEDED, DATA_MAP_NOT_NEEDED);
		}
		// With debug on, the whole serialized payload is written to the log.
		ClassLoaderUtils.Log("returning: " + json.toString(), this.getLog(),
				debug);

		return json;
	}

	/**
	 * Converts query results to standard JSON.
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>JSONObject</code> containing query data
	 * 
	 */
	public JSONObject getQueryAsJson() throws InvalidRequestException,
			Exception {
		return this.getQueryAsJson(NO_DEBUGGING);
	}

	/**
	 * Converts query results to XML.
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	public String getQueryAsXML(boolean debug) throws InvalidRequestException,
			Exception {
		return this.getQueryAsXML(QueryResultsType.NOT_LOCALIZED, debug);
	}

	/**
	 * Converts query results to XML.
	 * 
	 * @param queryResultsType
	 *            <code>LOCALIZED</code> if we should use both localized labels
	 *            and the localized values, <code>NOT_LOCALIZED</code> if we
	 *            should use non-localized labels and values
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	String getQueryAsXML(QueryResultsType queryResultsType, boolean debug)
			throws InvalidRequestException, Exception {

		// The two null arguments are passed through unchanged. The element names follow useLabel
		// as set by render().
		Document doc = XMLUtil.resultSetToXML(
				this.getQuatavioResultSet(queryResultsType), null, this.useLabel,
				null);
		String xml = doc.asXML();

		ClassLoaderUtils.Log("returning: " + xml, this.log, debug);

		return xml;
	}

	/**
	 * Converts query results to native XML.
	 * 
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	public String getQueryAsXML() throws InvalidRequestException, Exception {
		return this.getQueryAsXML(NO_DEBUGGING);
	}

	/**
	 * Converts query results to XML with localized labels.
	 * 
	 * @throws Exception
	 * @return String representing localized xml format of query results
	 * 
	 */
	public String getLocalizedQueryAsXML() throws InvalidRequestException,
			Exception {
		return this.getLocalizedQueryAsXML(NO_DEBUGGING);
	}

	/**
	 * Converts query results to XML with localized labels.
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws Exception
	 * @return String representing localized xml format of query results
	 * 
	 */
	public String getLocalizedQueryAsXML(boolean debug)
			throws InvalidRequestException, Exception {

		return this.getQueryAsXML(QueryResultsType.LOCALIZED, debug);
	}

	/**
	 * Converts query results to XML with line breaks for easier reading.
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	public String getQueryAsPrettyXML(boolean debug)
			throws InvalidRequestException, Exception {
		return this.getQueryAsPrettyXML(QueryResultsType.NOT_LOCALIZED, debug);
	}

	/**
	 * Converts query results to XML with line breaks for easier reading.
	 * 
	 * @param queryResultsType
	 *            <code>LOCALIZED</code> if we should use both localized labels
	 *            and the localized values, <code>NOT_LOCALIZED</code> if we
	 *            should use non-localized labels and values
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	String getQueryAsPrettyXML(QueryResultsType queryResultsType, boolean debug)
			throws InvalidRequestException, Exception {
		Document doc = XMLUtil.resultSetToXML(
				this.getQuatavioResultSet(queryResultsType), null, this.useLabel,
				null);

		OutputFormat format = OutputFormat.createPrettyPrint();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLWriter writer = new XMLWriter(baos, format);

		writer.write(doc);
		// close() flushes the writer into baos; the buffer must not be read before it. dom4j's
		// OutputFormat writes UTF-8 unless told otherwise, which matches the decoding on the next
		// step.
		writer.close();

		String xml = baos.toString("UTF-8");

		ClassLoaderUtils.Log("returning: " + xml, this.log, debug);

		return xml;
	}

	/**
	 * Converts query results to native XML with line breaks for easier reading.
	 * 
	 * @throws Exception
	 * @return String representing xml format of query results
	 * 
	 */
	public String getQueryAsPrettyXML() throws InvalidRequestException,
			Exception {
		return this.getQueryAsPrettyXML(NO_DEBUGGING);
	}

	/**
	 * Converts query results to XML with localized labels with line breaks for
	 * easier reading.
	 * 
	 * @throws Exception
	 * @return String representing localized xml format of query results
	 * 
	 */
	public String getLocalizedQueryAsPrettyXML() throws InvalidRequestException,
			Exception {
		return this.getLocalizedQueryAsPrettyXML(NO_DEBUGGING);
	}

	/**
	 * Converts query results to XML with localized labels with line breaks for
	 * easier reading.
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws Exception
	 * @return String representing localized xml format of query results
	 * 
	 */
	public String getLocalizedQueryAsPrettyXML(boolean debug)
			throws InvalidRequestException, Exception {
		return this.getQueryAsPrettyXML(QueryResultsType.LOCALIZED, debug);
	}

	/**
	 * 
	 * Converts query results to Tab format.
	 * 
	 * @param debug
	 *            <code>true</code> if we should write debugging messages to
	 *            the log, <code>false</code> otherwise
	 * 
	 * @throws InvalidRequestException
	 * @throws Exception
	 * @return <code>String</code> containing query data
	 * 
	 */
	public String getQueryAsTab(boolean debug) throws InvalidRequestException,
			Exception {
		String s = this.toTabDelimitedString(this.getQuatavioResultSet());

		ClassLoaderUtils.Log("returning: " + s, this.log, debug);

		return s;
	}

	/**
	 * Tab-delimited output without debug logging.
	 */
	public String getQueryAsTab() throws InvalidRequestException, Exception {
		return this.getQueryAsTab(NO_DEBUGGING);
	}

	/**
	 * Convenience method to get a {@link QuatavioResultSet} for a query. Does so
	 * using a non-localized {@link QuatavioQuery}.
	 * 
	 * @return a non-localized {@link QuatavioResultSet}
	 * @throws InvalidRequestException
	 */
	public QuatavioResultSet getQuatavioResultSet()
			throws InvalidRequestException {

		return this.getQuatavioResultSet(QueryResultsType.NOT_LOCALIZED);
	}

	/**
	 * Convenience method to get a {@link QuatavioResultSet} for a query.
	 * 
	 * @param queryResultsType
	 *            <code>LOCALIZED</code> if we should use both localized labels
	 *            and the localized values, <code>NOT_LOCALIZED</code> if we
	 *            should use non-localized labels and values
	 * @return handles each results type
	 * @throws InvalidRequestException
	 */
	QuatavioResultSet getQuatavioResultSet(QueryResultsType queryResultsType)
			throws InvalidRequestException {

		String queryName = request.getParameter(PARAM_QUERY);
		// Module falls back to "System". bo falls back to "", so setBoNames below always gets a
		// one-element array, even when bo is absent.
		String moduleName = ReqUtils.getString(request
				.getParameter(PARAM_MODULE), "System");
		String boName = ReqUtils.getString(request.getParameter(PARAM_BO), "");

		String continueToken = request.getParameter(PARAM_CONTINUE);
		String metric = request.getParameter(PARAM_METRIC); // `true` or
															// `false`

		QueryService queryService = new QueryService(client);

		// The continuation path runs only when the query name is blank and a token is present. A
		// request with both a name and a token runs the named query and ignores the token. The
		// token path also ignores module, bo and queryResultsType, so no localized flag is set
		// there.
		if (StringUtils.isBlank(queryName)
				&& StringUtils.isNotBlank(continueToken)) {
			try {
				ContinuationToken ct = new ContinuationToken(continueToken);

				return isMetricQuery(metric) ? queryService.queryForMetricResultSet(ct)
						: queryService.queryForResultSet(ct, false);
			} catch (Exception e) {
				// Only the message of the failure is kept; the original exception and its stack
				// trace do not carry over to the InvalidRequestException.
				throw new InvalidRequestException(e.getLocalizedMessage());
			}
		} else {
			QuatavioQuery tq = new QuatavioQuery();
			// The localized flag must be set on the query before it runs; it has no effect
			// afterwards.
			handleLocalizedQuatavioQueryFlag(tq, queryResultsType);
			tq.setQueryName(queryName);
			tq.setModuleName(moduleName);
			tq.setBoNames(new String[] { boName });
			tq.setDynamic(false);
			tq.setMetric(isMetricQuery(metric));

			try {
				return queryService.queryForRecords(queryName,
						tq);
			} catch (Exception e) {
				throw new InvalidRequestException(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Marks the {@link QuatavioQuery} as localized when
	 * <code>queryResultsType</code> is <code>LOCALIZED</code>.
	 * 
	 * @param tq
	 * @param queryResultsType
	 */
	void handleLocalizedQuatavioQueryFlag(QuatavioQuery tq,
			QueryResultsType queryResultsType) {
		if (QueryResultsType.LOCALIZED.equals(queryResultsType)) {
			tq.markLocalized();
		}
	}

	/**
	 * Method which converts a query to a TAB delimited string.
	 * 
	 * @param trs
	 *            - {@link QuatavioResultSet} containing quatavio query results
	 * @return String - containing TAB delimited string of results
	 * @throws Exception
	 */
	public String toTabDelimitedString(QuatavioResultSet trs) throws Exception {
		return toTabDelimitedString(trs, LABEL_MAP_NOT_DEFINED);
	}

	/**
	 * Method which converts a query to a TAB delimited string with labels
	 * (headers).
	 * 
	 * @param trs
	 *            - {@link QuatavioResultSet} containing quatavio query results
	 * @param labelMap
	 *            - {@link Map<String, String>} to be used for display labels as
	 *            opposed to the backend internal names. Map provides internal
	 *            name->localized label translations. If passing a
	 *            <code>null</code> labelMap, will use internal names, not
	 *            localized labels.
	 * @return String - containing TAB delimited string of results
	 * @throws Exception
	 */
	public String toTabDelimitedString(QuatavioResultSet trs,
			Map<String, String> labelMap) throws Exception {
		StringBuilder sb = new StringBuilder();

		// A null result set or one reporting zero results gives "". No comment line or headers are
		// written in that case.
		if (null == trs || trs.getResultSize() == 0) {
			return "";
		}

		List<QuatavioRow> rows = null;

		int rowCount = 0;

		// Only one call to next() is made; every row comes from getRows() after it. When next()
		// returns false the builder is still empty, so the result is "" even though
		// getResultSize() was non-zero.
		if (trs.next()) {
			rows = trs.getRows();

			// An empty or null row list also gives "" with no comment line.
			if (null == rows || rows.size() == 0) {
				return "";
			}

			//append a comment line to the return value with details about the data set
			sb.append(COMMENT).append(" returnedResults:").append(rows.size())
					.append("\t").append("totalResults:").append(trs.getTotalResults())
					.append("\t").append("continuationToken:").append(trs.getContinutationTokenAsString())
					.append("\n");
			

			for (QuatavioRow row : rows) {

				List<Data> columns = row.getDataList();

				// The header line is built from the first row's columns only. Later rows are
				// written in their own column order, so every row must list its columns in the
				// same order as the first row for values to line up under the headers.
				if (rowCount == 0) {
					// get headers and print first

					for (Data column : columns) {
						String columnLabel = handleLocalizedColumnLabel(column,
								labelMap);

						sb.append(columnLabel).append("\t");
					}
					sb.append("\n");
					// rowCount only marks that the header line has been written; it is not a real
					// count.
					rowCount = 1;
				}

				for (Data column : columns) {

					String value = isLocalizedLabelsAndValues(labelMap) ? column
							.getDisplayValue()
							: column.getValue();

					// will replace tabs with spaces
					if (StringUtils.isNotBlank(value)) {
						// replace line breaks (typically found in comments)
						value = value.replaceAll("(\\r|\\n)", " ");

						value = StringUtils.replace(value, "\t", " ");
					}

					// if the value is null or "", print empty string followed
					// by tab
					sb.append(ReqUtils.getString(value, "")).append("\t");
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * Handles getting properly localized column label, if applicable
	 * 
	 * @param column
	 *            {@link QuatavioRow.Data} containing db attribute of query
	 *            results
	 * @param labelMap
	 *            {@link Map<String, String>} - when <code>null</code>, just
	 *            non-localized db attribute will be used. When initialized or
	 *            empty, uses labels.
	 * @return the localized label if one is mapped, otherwise the column label
	 */
	String handleLocalizedColumnLabel(Data column,
			Map<String, String> labelMap) {
		String columnLabel = column.getLabel();

		// A blank column label is never looked up. A missing or blank mapping keeps the raw label.
		if (this.isLocalizedLabelsAndValues(labelMap)
				&& StringUtils.isNotBlank(columnLabel)) {
			String localizedLabel = labelMap.get(columnLabel);

			columnLabel = (StringUtils.isNotBlank(localizedLabel)) ? localizedLabel
					: columnLabel;
		}

		return columnLabel;
	}

	/**
	 * @param labelMap
	 *            {@link Map<String, String>} - when <code>null</code>, just
	 *            non-localized db attribute will be used. When initialized or
	 *            empty, uses labels.
	 * @return <code>true</code> if we we should use localized labels and
	 *         localized values, <code>false</code> if we should use
	 *         non-localized labels and values
	 */
	boolean isLocalizedLabelsAndValues(Map<String, String> labelMap) {

		// This compares references against null. Any non-null map, even an empty one, switches
		// both headers and cell values to localized mode. With an empty map, headers keep their
		// raw labels but cells use getDisplayValue().
		return labelMap != LABEL_MAP_NOT_DEFINED;
	}

	/**
	 * 
	 * @param metric
	 * @return true only if the metric string equals "true", ignoring case.
	 */
	private boolean isMetricQuery(String metric) {
		// True only for "true" in any case. Null, blank, "1" or "yes" all give false.
		boolean isMetricQuery = false;

		if (StringUtils.isNotBlank(metric)) {
			isMetricQuery = metric.equalsIgnoreCase(METRIC);
		}

		return isMetricQuery;
	}

	/**
	 * Convenient access to the http request.
	 * 
	 * @return - current {@link HttpServletRequest}
	 * 
	 */

	HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * Convenient access to JSONUtils class
	 * 
	 * @return
	 */
	JSONUtils getJSONUtils() {
		// Each call builds a new instance; nothing is cached between calls.
		return new JSONUtils();
	}
	
	/**
	 * Convenient access to ResponseUtils class
	 * 
	 * @return
	 */
	ResponseUtils getResponseUtils() {
		// Each call builds a new instance; nothing is cached between calls.
		return new ResponseUtils();
	}
	
	/**
	 * Convenient access to log class
	 * 
	 * @return
	 */
	Logger getLog() {
		return this.log;
	}
	
}
