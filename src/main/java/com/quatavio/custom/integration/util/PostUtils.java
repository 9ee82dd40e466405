/*
 * Turns a QuatavioRow's labelled values, plus any DataMap default values, into HTTP request input:
 * a URL-encoded query string, form parameters on an HttpPost, or a template whose {label} tokens
 * are filled in. Row values always precede defaults, and null or empty values become empty
 * strings. It also renders a post's form entity back as text, rejects configurations where tokens
 * meet a blank, JSON or XML postType with no response type, and rebuilds a URL string as an
 * encoded URI.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.http.HttpPostRequest;
import com.quatavio.custom.integration.http.MessageWrapper;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.service.query.FieldNotFoundException;
import com.quatavio.custom.integration.service.query.QuatavioRow;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class PostUtils {

	public static final String EQUAL_SIGN = "=";
	public static final String QUESTION_MARK = "?";
	public static final String AMPERSAND = "&";

	/**
	 * Returns "" for a null row or a row without columns, and defaults are added only when columns
	 * exist. Labels and values are UTF-8 URL-encoded, so columns a="x y" and b=null with default
	 * c="1" give "?a=x+y&b=&c=1".
	 */
	public static String quatavioRowToQueryString(QuatavioRow row, DataMap map) throws UnsupportedEncodingException {

		if (null == row) {
			return "";
		}

		List<QuatavioRow.Data> columns = row.getDataList();
		if (null == columns || columns.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		String value = "";
		String key = "";
		for (QuatavioRow.Data column : columns) {
			key = URLEncoder.encode(column.getLabel(), "UTF-8");
			value = URLEncoder.encode(StringUtils.defaultIfEmpty(column.getValue(), ""), "UTF-8");
			sb.append(AMPERSAND).append(key).append(EQUAL_SIGN).append(value);
		}

		if (null != map) {
			List<DataMap.DefaultValuePair> defaultValues = map.getDefaultValues();

			if (defaultValues.size() > 0) {

				for (DataMap.DefaultValuePair defaultValue : defaultValues) {
					key = URLEncoder.encode(defaultValue.getName(), "UTF-8");
					value = URLEncoder.encode(StringUtils.defaultIfEmpty(defaultValue.getValue(), ""), "UTF-8");
					sb.append(AMPERSAND).append(key).append(EQUAL_SIGN).append(value);
				}
			}
		}

		// Every pair was prefixed with an ampersand, so the first one is dropped and the question
		// mark takes its place.
		String queryString = QUESTION_MARK + sb.toString().substring(1);

		return queryString;

	}

	/**
	 * Starts from an empty parameter list, so only row columns and defaults are posted.
	 */
	public static HttpPost quatavioRowToPostMethodParams(final HttpPost post, final QuatavioRow row, final DataMap map)
			throws UnsupportedEncodingException {
		return PostUtils.quatavioRowToPostMethodParams(post, row, map, new ArrayList<NameValuePair>());
	}

	/**
	 * Adds row columns and then defaults to postParameters, so the caller's list is modified, and
	 * sets them as a form entity. A null row or post returns post untouched, and a row without
	 * columns leaves only the caller's parameters as the entity.
	 */
	public static HttpPost quatavioRowToPostMethodParams(final HttpPost post, final QuatavioRow row, final DataMap map,
			final List<NameValuePair> postParameters) throws UnsupportedEncodingException {
		if (null == row || null == post) {
			return post;
		}

		// Runs before the column check so a row with no columns still posts the parameters the
		// caller supplied.
		handleExistingPostParameters(post, postParameters);

		List<QuatavioRow.Data> columns = row.getDataList();
		if (null == columns || columns.size() == 0) {
			return post;
		}

		for (QuatavioRow.Data column : columns) {
			postParameters
					.add(new BasicNameValuePair(column.getLabel(), StringUtils.defaultIfEmpty(column.getValue(), "")));
		}

		// Set before defaults are read so the entity holds the row values when there are no
		// defaults; the later call replaces it with the full list.
		post.setEntity(new UrlEncodedFormEntity(postParameters));

		if (null != map) {
			List<DataMap.DefaultValuePair> defaultValues = map.getDefaultValues();

			if (defaultValues.size() == 0) {
				return post;
			}

			for (DataMap.DefaultValuePair defaultValue : defaultValues) {
				postParameters.add(new BasicNameValuePair(defaultValue.getName(),
						StringUtils.defaultIfEmpty(defaultValue.getValue(), "")));
			}

			post.setEntity(new UrlEncodedFormEntity(postParameters));
		}

		return post;

	}

	private static void handleExistingPostParameters(HttpPost post, List<NameValuePair> postParameters)
			throws UnsupportedEncodingException {
		if (!postParameters.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(postParameters));
		}
	}

	/**
	 * Decodes the form entity and joins the pairs as name=value separated by commas, so a body
	 * a=x+y&b= becomes "a=x y,b=". Returns "" for a null post, no entity, or no parsed pairs;
	 * parse only yields pairs for form-encoded content.
	 */
	public static String postParamsToString(HttpPost post) throws IOException {
		if (null == post) {
			return "";
		}

		HttpEntity entity = post.getEntity();
		List<NameValuePair> params = null == entity ? null : URLEncodedUtils.parse(entity);

		if (null == params || params.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : params) {
			sb.append(",").append(param.getName()).append(EQUAL_SIGN).append(param.getValue());
		}

		return sb.toString().substring(1);
	}

	/**
	 * Fills each {label} with the row's value, using "" for blank values, so "id={a}&n={b}" with
	 * a="7" and b blank gives "id=7&n=". A stack of open-brace positions pairs each closing brace
	 * with the nearest unmatched one, and a closing brace without an opener is left as is. Each
	 * match replaces every occurrence in the working copy. A null or blank template comes back
	 * unchanged.
	 */
	public static String quatavioRowToTokenizedString(final QuatavioRow row, final String tokenizedString)
			throws FieldNotFoundException {

		if (StringUtils.isBlank(tokenizedString)) {
			return tokenizedString;
		}

		String string = tokenizedString;
		Deque<Integer> beginBracket = new LinkedList<Integer>();
		for (int i = 0; i < tokenizedString.length(); i++) {

			char c = tokenizedString.charAt(i);

			if (c == '{') {
				beginBracket.push(i);
			} else if (c == '}' && !beginBracket.isEmpty()) {
				int start = beginBracket.pop();
				String token = tokenizedString.substring(start + 1, i);
				String value = row.getValue(token);
				value = StringUtils.isBlank(value) ? "" : value;

				string = string.replace("{" + token + "}", value);
			}
		}

		return string;
	}

	/**
	 * Throws only when the template contains "{", postType is blank, JSON or XML (ignoring case),
	 * and responseType is blank or exactly NONE. So postType "json" with an empty responseType and
	 * template "{id}" throws, while any other responseType passes.
	 */
	public static void checkIfTokenizationAllowed(final String postType, final String responseType, final String tokenizedString)
			throws IllegalConfigurationException {

		if (StringUtils.indexOf(tokenizedString, "{") > -1
				&& (StringUtils.isBlank(postType) 
						|| HttpPostRequest.FORMAT_JSON.equalsIgnoreCase(postType) 
						|| HttpPostRequest.FORMAT_XML.equalsIgnoreCase(postType))

				&& (StringUtils.isBlank(responseType) || MessageWrapper.Message.ResponseType.NONE.name().equals(responseType))

		) {

			throw new IllegalConfigurationException("Invalid postType of [" + postType + "] selected for batch processing. "
					+ "You are tyring to replace a token from a batch of records, when there can only be a single tokenization. "
					+ "Your tokenized value[" + tokenizedString + "] can only be used if you specify a responseType of XML or JSON, "
					+ "or if you set the postType to be anything other than XML or JSON");
		}
	}
	
	/**
	 * Splits the string with java.net.URL and rebuilds it through URIBuilder so path segments and
	 * query are percent-encoded, for example a space in the path becomes %20. A URL without a port
	 * gives -1, which URIBuilder leaves out.
	 */
	public static URI queryStringToURI(String httpUrl) throws URISyntaxException, MalformedURLException {
		URL url = new URL(httpUrl);
		URIBuilder builder = new URIBuilder();
		builder.setScheme(url.getProtocol()) 
				.setUserInfo(url.getUserInfo())
				.setHost(url.getHost())
				.setPort(url.getPort())
				.setPathSegments(URLEncodedUtils.parsePathSegments(url.getPath()))
				.setQuery(url.getQuery())
				.setFragment(url.getRef());
		
		return builder.build();
	}
}
