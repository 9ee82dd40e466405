package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.http.schema.SchemaValidation;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.service.dao.RecordService;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.PostUtils;
import com.quatavio.custom.integration.util.XMLUtil;
import com.quatavio.ws.QuatavioWS;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.validation.Schema;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.xml.sax.SAXException;

/**
 * Object for creating http requests.
 * 
 */
public class HttpPostRequest {
	private Logger log = Logger.getLogger(HttpPostRequest.class);
	/**
	 * Just identifies what is allowed in this parameter
	 */
	public static String FORMAT_XML = "XML";
	public static String FORMAT_JSON = "JSON";
	public static String FORMAT_PARAMETER = "PARAMETER";
	public static String FORMAT_QUERY_STRING = "QUERY_STRING";

	/**
	 * Type of post to attempt
	 */
	private String postType;

	private String requestType;

	private String requestContentType;

	private boolean omitEntity;

	/**
	 * Expected response from request
	 */
	private String responseType;

	/**
	 * Final endpoint url that we will use for the request
	 */
	private String httpUrl;

	/**
	 * Determine if XML should be generated using dislay names or QUATAVIO field
	 * names. If true, then display names used
	 */
	private boolean useLabelAsElement;

	/**
	 * Xslt to use in processing our xml: closed at once, it only tells that
	 * there is one (each transformation opens its own)
	 */
	private InputStream xslt;

	/**
	 * Response Map to use in processing data
	 */
	private DataMap responseMap;

	/**
	 * debug mode
	 */
	private boolean debug = false;

	/*
	 * Authentication
	 */
	private String user;
	private String pass;
	private String userParam;
	private String passParam;
	private boolean basicAuth = true;
	private boolean maxAuth = false;
	private boolean addHeader = false;

	private String headers = "";
	private String httpPostParameters = "";

	/**
	 * Holder for storing all our response messages during the life of this
	 * integration
	 */
	private MessageWrapper messageWrapper;
	private RecordService recordService;
	private IntegrationObject io;
	private QuatavioWS client;
	private List<Long> responseRecordIds = new ArrayList<Long>();
	private String proxyHost;
	private int proxyPort;

	public HttpPostRequest(QuatavioWS client, IntegrationObject io) throws Exception {
		this.client = client;
		this.io = io;
		postType = io.getPostType();
		responseType = io.getResponseType();
		// The URI is appended directly, so any separating slash must already be in one of the two
		// parts.
		httpUrl = io.getHttpUrl() + io.getHttpUri();
		user = io.getPostUser();
		pass = io.getPostPass();
		userParam = io.getPostUserParam();
		passParam = io.getPostPassParam();
		basicAuth = io.isUseAuthBasic();
		maxAuth = io.isUseMaxAuth();
		addHeader = io.isAddToHeader();
		useLabelAsElement = io.isUseLabelAsElement();
		debug = io.isDebug();
		// Must follow the postType and responseType assignments: getXslt reads postType, and
		// getResponseMap is handed responseType.
		xslt = getXslt();
		IOUtils.closeQuietly(xslt);
		responseMap = getResponseMap(responseType);
		messageWrapper = new MessageWrapper();

		recordService = new RecordService(client, debug);

		requestType = io.getHttpRequestType();
		requestContentType = io.getHttpRequestContentType();
		omitEntity = io.isOmitRequestEntity();
		headers = io.getHeaders();
		httpPostParameters = io.getHttpPostParameters();
		proxyHost = io.getProxyHost();
		proxyPort = io.getProxyPort();
	}

	/**
	 * Leaves every field at its default, so postType is null and transformToInputStream takes the
	 * plain UTF-8 path; only the tests use it.
	 */
	HttpPostRequest() {
	}

	/**
	 * Returns the url used in this posting mechanism.
	 * 
	 * @return
	 */
	public String getUrl() {
		return httpUrl;
	}

	public String getHeaders() {
		return headers;
	}

	public String getHttpPostParameters() {
		return httpPostParameters;
	}

	/**
	 * Get Xslt for our processing.
	 * 
	 * @return
	 * @throws FileNotFoundException
	 */
	protected InputStream getXslt() throws FileNotFoundException {
		// Only the XML post type has an XSLT; every other type yields null, which also disables
		// the XSD branch in transformToInputStream.
		if (FORMAT_XML.equals(postType)) {
			return io.getXSLTAsFileInputStream(client);
		}

		return null;
	}

	/**
	 * Retrieve the response map; if one exists
	 */
	protected DataMap getResponseMap(String responseType) {
		// A lookup failure is only logged; the null it leaves makes processResponse treat every
		// 2xx response as success.
		if (StringUtils.isNotBlank(responseType)) {
			try {
				return io.getResponseMap(client);
			} catch (Exception e) {
				log.warn("Could not find a ResponseMap. If you feel this is in error, double check that you have a Response Map in your object: "
						+ e.getLocalizedMessage());
			}
		}

		return null;
	}

	public ResultsHelper send(QuatavioResultSet trs, List<Long> recordIds) throws Exception {
		DataMap dataMap = null;
		try {
			// A missing or unreadable data map is tolerated; the converters then receive null.
			dataMap = io.getDataMap(client);
		} catch (Exception e) {
			dataMap = null;
		}

		ResultsHelper results = null;

		// We will not do batch processing when we are expecting a response
		// currently cannot map a reponse to a recordId so must error
		if (io.isSendAsBatch() || (StringUtils.isBlank(responseType) && (FORMAT_XML.equals(postType) || FORMAT_JSON.equals(postType)))) {
			// batch post
			results = sendBatch(trs, recordIds, dataMap);
		} else {
			// submit 1 at a time allows for responseType to be processed adhoc;
			// which means that you can't necessarily map the results back to a
			// RecordId; so just send 1 off at a time no matter what we
			// selected are transformationType is..
			results = sendWithResponse(trs, recordIds, dataMap);
		}

		return results;
	}

	/**
	 * Batch process data.
	 * 
	 * @param trs
	 * @param recordIds
	 * @param dataMap
	 * @return
	 */
	protected ResultsHelper sendBatch(QuatavioResultSet trs, List<Long> recordIds, DataMap dataMap) {
		ResultsHelper results = new ResultsHelper();

		String message = "";
		// Captured before any conversion so that a failure marks the whole result set bad, not
		// just the page that was converted.
		Integer total = trs.getTotalResults();
		RequestMethod method = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();

		try {
			// Need to pull out all data at once - use xml method
			if (FORMAT_XML.equals(postType)) {
				message = XMLUtil.resultSetToXML(trs, recordIds, useLabelAsElement, dataMap).asXML();

				ClassLoaderUtils.Log("raw extract from QUATAVIO before xslt:" + message, log, debug);

			} else if (FORMAT_JSON.equals(postType)) {
				message = JSONUtils.resultSetToJson(trs, recordIds, dataMap).toString();

				ClassLoaderUtils.Log("raw extract from QUATAVIO:" + message, log, debug);
			} else {
				// Reached only when the batch flag is set with a post type other than XML or JSON.
				// The finally block still runs on this return, with method still null.
				log.warn("Invalid Post Type of [" + postType + "] selected for batch processing. "
						+ "You must clear your responseType and select XML or JSON. Continuing with "
						+ "submission in single submission mode.");
				return sendWithResponse(trs, recordIds, dataMap);
			}

			String url = getUrl();
			String headers = getHeaders();
			// In batch mode the URL and headers are tokenized from the result set's current row;
			// otherwise PostUtils only checks whether tokens are allowed for this post and
			// response type.
			if (io.isSendAsBatch()) {
				QuatavioRow row = trs.getRow();
				url = PostUtils.quatavioRowToTokenizedString(row, getUrl());
				headers = PostUtils.quatavioRowToTokenizedString(row, getHeaders());
			} else {
				PostUtils.checkIfTokenizationAllowed(postType, responseType, url);
				PostUtils.checkIfTokenizationAllowed(postType, responseType, headers);
			}

			// Built before the validate-only check, because building the entity runs the XSLT and
			// XSD validation, and a validation error must surface even when nothing is sent.
			method = newRequest(message, httpclient, url);
			if (shouldSendAfterValidate()) {
				method.addCustomHeaders(headers);

				// Execute request
				HttpResponse response = method.execute(httpclient);
				StatusLine statusLine = response.getStatusLine();

				int result = statusLine.getStatusCode();

				HttpEntity entity = response.getEntity();
				String responseBody = null == entity ? "" : EntityUtils.toString(entity, "UTF-8");
				if (StringUtils.isNotBlank(responseType)) {
					MessageWrapper.Message messageObj = new MessageWrapper.Message(url, responseType);
					messageObj.setMessageResponse(responseBody);
					// Passes a null record id: a batch response cannot be tied to one record.
					handleResult(messageObj, statusLine, results, recordIds, null);
				} else {
					if (resultAcceptable(result)) {
						// the rows converted: the converters take the first page only
						results.setGood(trs.getResultSize());
					} else {
						results.setBad(total);
						results.addToMessage(result + " - " + statusLine.getReasonPhrase() + " :: " + responseBody);
					}
					ClassLoaderUtils.Log("Response status code: " + result, log, debug);
					ClassLoaderUtils.Log("Response body: " + responseBody, log, debug);
				}
			}
		} catch (Exception e) {
			results.setBad(total);
			results.addToMessage("ERROR: " + e.getMessage());
		} finally {
			try {
				// Null when the fallback path returned or when conversion threw before a request
				// was built.
				method.releaseConnection();
			} catch (NullPointerException e) {
				// no request was created
			}
			httpclient.getConnectionManager().shutdown();
		}
		// a failed batch was not taken: no action on its records
		if (results.getBad() > 0 && null != recordIds) {
			recordIds.clear();
		}

		return results;
	}

	/**
	 * Determine if we should attempt to send the data out should probably ask:
	 * Should we not send our data?
	 * 
	 * @return
	 */
	private boolean shouldSendAfterValidate() {
		// With validate-only set, the request is built, and so validated, but never executed; the
		// results then record neither good nor bad.
		if ((null != xslt || FORMAT_XML.equals(postType)) && StringUtils.isNotBlank(io.getXsdLocation())) {
			if (io.isValidateOnly()) {
				return false;
			}
		}
		return true;
	}

	private boolean resultAcceptable(int result) {
		// Only 2xx counts; a 3xx redirect or a 4xx/5xx is a failure, e.g. 204 passes and 302
		// fails.
		return (result >= 200 && result < 300);
	}

	protected ResultsHelper sendWithResponse(QuatavioResultSet trs, List<Long> recordIds, DataMap dataMap) throws Exception {
		ResultsHelper results = new ResultsHelper();
		String request = "";

		RequestMethod method = null;

		HttpClient httpclient = new DefaultHttpClient();

		try {
			// With no rows, only a GET or DELETE is sent, once, to the untokenized base URL; any
			// other method raises an exception that leaves this method after the finally block.
			if (trs.getTotalResults() == 0) {
				String baseUrl = getUrl();
				method = newRequest(request, httpclient, baseUrl);

				if (method.isGet() || method.isDelete()) {
					method.addCustomHeaders(getHeaders());

					if (shouldSendAfterValidate()) {
						HttpResponse response = method.execute(httpclient);
						StatusLine statusLine = response.getStatusLine();

						MessageWrapper.Message message = new MessageWrapper.Message(baseUrl, responseType);
						HttpEntity entity = response.getEntity();
						message.setMessageResponse(null == entity ? "" : EntityUtils.toString(entity, "UTF-8"));

						handleResult(message, statusLine, results, recordIds, null);
					}
				} else {
					throw new ZeroQueryResultsReturnedException("Your query did not return any results to post to [" + baseUrl + "]. "
							+ "Please verify that your data to submit is valid.");
				}
			} else {
				while (trs.next()) {
					// Each row fails on its own: an exception is counted as one bad result and the
					// loop moves on to the next row.
					try {
						QuatavioRow row = trs.getRow();

						Long recordId = row.getRecordId();

						String url = PostUtils.quatavioRowToTokenizedString(row, getUrl());

						if (FORMAT_XML.equals(postType)) {
							request = XMLUtil.resultSetRowToXMLAsDocument(row, useLabelAsElement, dataMap).asXML();
							method = newRequest(request, httpclient, url);
						} else if (FORMAT_JSON.equals(postType)) {
							request = JSONUtils.resultSetRowToJson(row, debug, dataMap).toString();
							method = newRequest(request, httpclient, url);
						} else if (FORMAT_QUERY_STRING.equals(postType)) {

							request = PostUtils.quatavioRowToQueryString(row, dataMap);

							// Joins onto an existing query: with URL "h/x?a=1" and query string
							// "?b=2", every "?" becomes "&", giving "h/x?a=1&b=2".
							if (url.contains("?")) {
								request = request.replace("?", "&");
							}
							url = url + request;

							// The query string is also passed as the message, so a method with an
							// entity carries it as the body too.
							method = newRequest(request, httpclient, url);
						} else if (FORMAT_PARAMETER.equals(postType)) {
							// Note: here we assume that the data in the
							// setRequest and/or uri is accounted for and we
							// select this if we just want to check if the
							// record exists; allows for more unrestricted
							// header and param calls.
							method = newRequest(null, httpclient, url);
							// Only a POST gets form parameters; for other methods the null message
							// means no entity, and request is left as it was.
							if (method.isPost()) {
								HttpPost requestMethod = (HttpPost) method.getMethod();
								String tokenizedParameters = PostUtils.quatavioRowToTokenizedString(row, getHttpPostParameters());
								method.addHttpPostParameters(tokenizedParameters);
								requestMethod = PostUtils.quatavioRowToPostMethodParams(requestMethod, row, dataMap,
										method.getHttpPostParameters());
								request = PostUtils.postParamsToString(requestMethod);

							}
						} else {
							// request is still empty for an unrecognised post type, so newRequest
							// attaches no entity.
							method = newRequest(request, httpclient, url);
						}

						String tokenizedHeaders = PostUtils.quatavioRowToTokenizedString(row, getHeaders());
						method.addCustomHeaders(tokenizedHeaders);

						ClassLoaderUtils.Log("extract from QUATAVIO:" + request, log, debug);

						MessageWrapper.Message message;

						if (StringUtils.isBlank(responseType)) {
							message = new MessageWrapper.Message(recordId, request);
						} else {
							Long guiId = new Long(-1);
							if (null != dataMap) {
								guiId = dataMap.getGuiId();
							}

							// valueOf throws for a response type that is not an enum constant; the
							// row's catch then counts it as bad.
							message = new MessageWrapper.Message(recordId, row.getBoId(), null == responseMap ? null : responseMap.getBoId(), guiId, request,
									MessageWrapper.Message.ResponseType.valueOf(responseType.toUpperCase()));
						}

						message.setUrl(method.getUrl());
						// Stored before sending, so the wrapper also holds messages that
						// validate-only mode never sends.
						messageWrapper.addMessage(message);

						if (shouldSendAfterValidate()) {
							HttpResponse response = method.execute(httpclient);
							HttpEntity entity = response.getEntity();
							message.setMessageResponse(null == entity ? "" : EntityUtils.toString(entity, "UTF-8"));

							handleResult(message, response.getStatusLine(), results, recordIds, recordId);
						}
					} catch (Exception e) {
						results.addBad(1);
						String msg = e.getMessage();
						results.addToMessage("ERROR: " + (StringUtils.isBlank(msg) ? "" : msg));
						log.error(e, e);
					}
				} // while
			} // if
		} finally {
			try {
				method.releaseConnection();
			} catch (Exception e) {
				// no request was created
			}
			httpclient.getConnectionManager().shutdown();
		}

		return results;
	}

	/**
	 * @throws Exception
	 */
	protected void handleResult(MessageWrapper.Message message, StatusLine statusLine, ResultsHelper results, List<Long> recordIds, Long recordId)
			throws Exception {
		int statusCode = statusLine.getStatusCode();
		String reasonPhrase = statusLine.getReasonPhrase();
		// A 2xx status alone is not enough: processResponse decides whether the response body
		// reports success.
		if (resultAcceptable(statusCode)) {
			processResponse(message);
			if (message.isResponseSuccessful()) {
				results.addGood(1);

				ClassLoaderUtils.Log(statusCode + "-" + reasonPhrase + " - response from [" + message.getUrl() + "]:: " + message.getMessageResponse(),
						log, debug);

				// capture the record ids for processing later
				if (recordIds != null) {
					// Only successful records are collected; in batch mode the id added here is
					// the null passed in.
					recordIds.add(recordId);
				}
			} else {
				results.addBad(1);
				results.addToMessage(statusCode + " - " + reasonPhrase + " :: " + message.getError());

				ClassLoaderUtils.Log(statusCode + " - " + reasonPhrase + " :: " + message.getError(), log, debug);
			}
		} else {
			results.addBad(1);
			results.addToMessage(statusCode + " - " + reasonPhrase + " :: " + message.getError());

			ClassLoaderUtils.Log(statusCode + " - " + reasonPhrase + " :: " + message.getError(), log, debug);
		}
	}

	/**
	 * Construct new request for the passed in variables.
	 * 
	 * @param message
	 * @param httpclient
	 * @param url
	 * @return
	 * @throws Exception
	 */
	RequestMethod newRequest(String message, HttpClient httpclient, String url) throws Exception {
		ClassLoaderUtils.Log("Constructing [" + requestType + "] request to URL[" + url + "]", log, debug);
		RequestMethod method = new RequestMethod(requestType, url);

		// A body is attached only when the method allows one, omission is off, and the message is
		// non-blank.
		if (method.hasEntity() && !omitEntity) {
			if (StringUtils.isNotBlank(message)) {
				InputStream origIs = null;
				try {
					origIs = transformToInputStream(message);

					if (null != xslt || FORMAT_XML.equals(postType)) {
						origIs = XMLUtil.copyAndPrintStream(origIs, log, debug);
					}

					// Other exceptions, such as the IOException carrying XSD errors, propagate
					// unchanged; only TransformerException is wrapped.
					handleEntityForMethod(method, origIs);
				} catch (TransformerException te) {
					String msg = "Could not apply xslt transformation. Please double check that your transforamtion file is accurate: " + te;
					log.error(msg);
					throw new InvalidRequestException(msg);
				}
			}
		}

		// Applied to the shared client on every call; repeated calls set the same proxy again.
		configureProxy(httpclient);

		// handle authentication
		method = setAuthentication(method);

		method.addRequestHeader("User-Agent", "IBM QUATAVIO");

		return method;

	}

	/**
	 * Allow package private methods for testing this method. This is assumed to
	 * be called only when request method is POST
	 * 
	 * @param method
	 * @param origIs
	 * @throws IOException
	 */
	void handleEntityForMethod(RequestMethod method, InputStream origIs) throws IOException {
		// The stream is read fully as UTF-8. A blank content type leaves StringEntity's default
		// text/plain, still with charset UTF-8.
		String transformedMessage = IOUtils.toString(origIs, "UTF-8");

		StringEntity entity = null;
		if (StringUtils.isNotBlank(requestContentType)) {
			entity = new StringEntity(transformedMessage, ContentType.create(requestContentType, "UTF-8"));
		} else {
			entity = new StringEntity(transformedMessage, "UTF-8");
		}
		method.setEntity(entity);
	}

	/**
	 * Pass in proxy information to pass along.
	 * 
	 * @param httpclient
	 */
	private void configureProxy(HttpClient httpclient) {
		if (StringUtils.isBlank(proxyHost)) {
			return;
		}

		try {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} catch (Throwable t) {
			// Any failure is logged only in debug mode, and the request then goes out without a
			// proxy.
			ClassLoaderUtils.Log("Cannot configure proxy due to exception: " + t, log, debug);
		}
	}

	/**
	 * Because we can have multiple messages, we need to have the data returned
	 * be available somewhere...
	 * 
	 * @throws Exception
	 */
	private void processResponse(MessageWrapper.Message message) throws Exception {
		// Without a response type or map, a 2xx response counts as success without reading the
		// body.
		if (StringUtils.isBlank(responseType) || null == responseMap) {
			message.setResponseSuccessful(true);
		} else {
			try {
				HttpPostResponse http = new HttpPostResponse(message, client, debug);
				Map<String, MetaRecord> metaRecordMap = http.process(responseMap);

				recordService.saveRecord(metaRecordMap);

				for (String key : metaRecordMap.keySet()) {
					MetaRecord mr = metaRecordMap.get(key);
					// Each returned record is judged on its own; records that did not fail add
					// their ids to responseRecordIds.
					if ("Failed".equals(mr.getStatus()) || "Error".equals(mr.getStatus())) {
						// Something failed while creating this record so store
						// the error
						message.setResponseError(mr.getMessage());
					} else {
						message.setResponseSuccessful(true);
						// we will store the newly generated records so that we
						// can do other processes on them
						responseRecordIds.add(mr.getRecordId());
					}

				}
			} catch (Exception e) {
				message
						.setResponseError("An error has occurred in processing the response, please contact your administrator to check the logs for more information: "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Sets up username/password if passed in. these are for optional
	 * authentication.
	 * 
	 * @param method
	 * @throws UnsupportedEncodingException
	 * @throws InvalidRequestException
	 */
	protected RequestMethod setAuthentication(RequestMethod method) throws UnsupportedEncodingException, InvalidRequestException {
		// handle authentication

		if (StringUtils.isBlank(user)) {
			return method;
		}

		String noUserNameParamMsg = "Please specify username and password parameters when attempting to add authentication parameters.";
		// Precedence: MAXAUTH wins over basic, basic over custom headers, and query parameters
		// come last. Only userParam is checked; passParam may still be blank.
		if (addHeader && !basicAuth && !maxAuth) {
			if (StringUtils.isBlank(userParam)) {
				throw new InvalidRequestException(noUserNameParamMsg);
			}
			method.addRequestHeader(userParam, user);
			method.addRequestHeader(passParam, pass);
		} else if (basicAuth && !maxAuth) {
			// getBytes() uses the platform default charset. For example, "u" and "p" become "u:p",
			// which encodes to "dTpw".
			String encoded = new String(Base64.encodeBase64((user + ":" + pass).getBytes()));

			method.setRequestHeader("Authorization", "Basic " + encoded);
		} else if (maxAuth) {
			String encoded = new String(Base64.encodeBase64((user + ":" + pass).getBytes()));

			method.setRequestHeader("MAXAUTH", encoded);
		} else {
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			if (StringUtils.isBlank(userParam)) {
				throw new InvalidRequestException(noUserNameParamMsg);
			}

			data.add(new BasicNameValuePair(userParam, user));
			data.add(new BasicNameValuePair(passParam, pass));

			method.setQueryString(data);
		}

		return method;
	}

	/**
	 * Transform incoming message to an input stream. Will apply xslt if
	 * provided.
	 * 
	 * @param message
	 * @return
	 * @throws DocumentException
	 * @throws TransformerException
	 * @throws IOException
	 * @throws SAXException
	 */
	protected InputStream transformToInputStream(String message) throws DocumentException, TransformerException, IOException, SAXException {
		// The xslt field is closed, so only its nullness is used; each transformation opens a
		// fresh XSLT stream.
		if (null != xslt && FORMAT_XML.equals(postType)) {
			String schemaLocation = io.getXsdLocation();
			if (xslt != null && StringUtils.isNotBlank(schemaLocation)) {
				// The first transformation is used only for validation; a second one from a new
				// stream produces the body that is returned.
				InputStream transformedXML = XMLUtil.transformToInputStream(message, io.getXSLTAsFileInputStream(client));
				SchemaValidation sv = new SchemaValidation(transformedXML, schemaLocation);

				Schema schema = sv.getSchema(client, io, io.getXSD(client));
				// A true result means errors were found; they are joined one per line into the
				// exception message.
				if (sv.doValidate(schema)) {
					// got errors
					throw new IOException(StringUtils.join(sv.getErrors().toArray(), "\n"));
				}

				IOUtils.closeQuietly(transformedXML);
			}

			return XMLUtil.transformToInputStream(message, io.getXSLTAsFileInputStream(client));
		} else {
			return new ByteArrayInputStream(message.getBytes("UTF-8"));
		}
	}

	/**
	 * Accumulates over every response this instance processes; it is never cleared here.
	 */
	public List<Long> getResponseRecordIds() {
		return responseRecordIds;
	}

	void setRequestContentType(String requestContentType) {
		this.requestContentType = requestContentType;
	}
}
