/*
 * Wraps one Apache HttpClient request whose verb is chosen from a type string at construction.
 * Headers, bodies, query data and execution are all routed to whichever of the four request
 * objects was created. The constructor sets at most one of post, get, put and delete, and every
 * other method tests them in the same order, so the non-null one decides the behaviour. Header and
 * parameter text in "name: value" lines goes through one shared parsing loop, which hands each
 * pair to a handler object: one handler adds headers, the other collects form parameters into a
 * lazily created list.
 */
package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.util.PostUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestMethod {
	/**
	 * Type strings are matched against these case-insensitively, so "post" and "Post" also select
	 * POST.
	 */
	public static final String POST="POST";
	public static final String PUT="PUT";
	public static final String GET="GET";
	public static final String DELETE="DELETE";

	private HttpPost post;
	private HttpGet get;
	private HttpDelete delete;
	private HttpPut put;
	
	private String type;
	private String url;
	private List<NameValuePair> httpPostParameters;
	/**
	 * Null sentinel meaning the parameter list has not been created yet; getHttpPostParameters
	 * compares against it before allocating.
	 */
	private final static List<NameValuePair> HTTP_POST_PARAMETERS_NOT_DEFINED = null;
	
	private final HttpRequestNameValuePairHandler customHeaderNameValuePairHandlerImpl =  new CustomHeaderNameValuePairHandlerImpl();
	private final HttpRequestNameValuePairHandler httpPostParameterNameValuePairHandlerImpl =  new HttpPostParameterNameValuePairHandlerImpl();
	
	public RequestMethod(final String type, final String url) throws MalformedURLException, URISyntaxException {
		this.type = type;
		this.url = url;
		
		// A null or empty type falls back to POST. A type matching none of the four constants
		// leaves every request field null, so later calls find nothing to act on and getMethod
		// returns null.
		if (StringUtils.isEmpty(getType()) || POST.equalsIgnoreCase(getType())){
			this.post = new HttpPost(getUrl());
		}
		else if (GET.equalsIgnoreCase(getType())){
			// Only GET passes the URL through PostUtils.queryStringToURI; the other verbs hand the
			// raw string to their constructor.
			this.get = new HttpGet(PostUtils.queryStringToURI(getUrl()));
		}
		else if (PUT.equalsIgnoreCase(getType())){
			this.put = new HttpPut(getUrl());
		}
		else if (DELETE.equalsIgnoreCase(getType())){
			this.delete = new HttpDelete(getUrl());
		}
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * True only for POST and PUT, the two verbs setEntity will attach a body to.
	 */
	public boolean hasEntity(){
		return post != null || put != null;
	}
	/**
	 * For GET or DELETE the entity is silently dropped.
	 */
	public void setEntity(final HttpEntity entity){
		if (post != null){
			post.setEntity(entity);
		}
		else {
			if (put != null){
				put.setEntity(entity);
			}
		}
	}
	public void addRequestHeader(final String name, final String value){
		if (post != null){
			post.addHeader(name, value);
		}
		else if (put != null){
			put.addHeader(name, value);
		}
		else if (get != null){
			get.addHeader(name, value);
		}
		else if (delete != null){
			delete.addHeader(name, value);
		}
	}
	/**
	 * Unlike addRequestHeader, this replaces an existing header of the same name instead of adding
	 * a second one.
	 */
	public void setRequestHeader(final String name, final String value){
		if (post != null){
			post.setHeader(name, value);
		}
		else if (put != null){
			put.setHeader(name, value);
		}
		else if (get != null){
			get.setHeader(name, value);
		}
		else if (delete != null){
			delete.setHeader(name, value);
		}
	}
	
	/**
	 * POST and PUT receive the pairs as a UTF-8 form-encoded body, replacing any entity set
	 * earlier, while GET and DELETE get them appended to the URI query.
	 */
	public void setQueryString(final List<NameValuePair> data) throws UnsupportedEncodingException{
		if (post != null){
			post.setEntity(new UrlEncodedFormEntity(data,"UTF-8"));
		}
		else if (put != null){
			put.setEntity(new UrlEncodedFormEntity(data,"UTF-8"));
		}
		else if (get != null){
			addToQuery(get, data);
		}
		else if (delete != null){
			addToQuery(delete, data);
		}
	}

	/** Adds the data to the request URI's query: a GET or DELETE carries no body. */
	private static void addToQuery(HttpRequestBase request, final List<NameValuePair> data) {
		URI uri = request.getURI();
		request.setURI(URI.create(uri + (null == uri.getRawQuery() ? "?" : "&") + URLEncodedUtils.format(data, "UTF-8")));
	}
	
	public HttpRequestBase getMethod(){
		if (post != null){
			return post;
		}
		else if (put != null){
			return put;
		}
		else if (get != null){
			return get;
		}
		else if (delete != null){
			return delete;
		}
		else {
			return null;
		}
	}
	
	public HttpPost getMethodAsPost(){
		return post;
	}
	
	public HttpGet getMethodAsGet(){
		return get;
	}
	
	public HttpPut getMethodAsPut(){
		return put;
	}
	
	public HttpDelete getMethodAsDelete(){
		return delete;
	}
	
	public boolean isPost(){
		return post != null;
	}
	
	public boolean isGet(){
		return get != null;
	}
	
	public boolean isDelete(){
		return delete != null;
	}

	public boolean isPut(){
		return put != null;
	}
	public void addCustomHeaders(String headers) {
		processHttpRequestNameValuePairs(headers, customHeaderNameValuePairHandlerImpl);
	}
	/**
	 * Only collects the parsed pairs into the list returned by getHttpPostParameters; nothing in
	 * this class attaches that list to the request.
	 */
	public void addHttpPostParameters(String httpPostParametersStr) {
		processHttpRequestNameValuePairs(httpPostParametersStr, httpPostParameterNameValuePairHandlerImpl);
	}
	public List<NameValuePair> getHttpPostParameters() {
		if(httpPostParameters == HTTP_POST_PARAMETERS_NOT_DEFINED) {
			httpPostParameters = new ArrayList<NameValuePair>();
		}
		return httpPostParameters;
	}
	
	private void processHttpRequestNameValuePairs(String nameValuePairs, HttpRequestNameValuePairHandler httpRequestNameValuePairHandler) {
		if(StringUtils.isBlank(nameValuePairs)) {
			return;
		}
		
		// Resolved once before the loop, so every pair goes to the same request object.
		HttpRequestBase method = getMethod();
		String lines[] = nameValuePairs.split("\\r?\\n");
		for (String line : lines) {
			if(StringUtils.isBlank(line)) {
				continue;
			}
			if(line.contains(":")) {
				String row[] = line.split(":", 2);
				String name = StringUtils.trim(row[0]);
				String value = "";
				if(row.length > 1) {
					value = StringUtils.trim(row[1]);
				}
				httpRequestNameValuePairHandler.handlePair(name, value, method);
			}
		}
		
	}
	private class CustomHeaderNameValuePairHandlerImpl implements HttpRequestNameValuePairHandler {
		@Override
		public void handlePair(String name, String value, HttpRequestBase method) {
			method.addHeader(name, value);
		}
	}
	
	private class HttpPostParameterNameValuePairHandlerImpl implements HttpRequestNameValuePairHandler {
		@Override
		public void handlePair(String name, String value, HttpRequestBase method) {
			// The method argument is ignored here; pairs accumulate in call order, and duplicates
			// are kept.
			getHttpPostParameters().add(new BasicNameValuePair(name, StringUtils.defaultIfEmpty(value, "")));
		}
	}
	
	public interface HttpRequestNameValuePairHandler {
		void handlePair(String name, String value, HttpRequestBase method);
	
	}
	/**
	 * Returns null without contacting the client when no request object was created.
	 */
	public HttpResponse execute(final HttpClient httpClient) throws ClientProtocolException, IOException {
		HttpResponse response = null;
		if(isPost()) {
			response = httpClient.execute(getMethodAsPost());
		} else if(isPut()) {
			response = httpClient.execute(getMethodAsPut());
		} else if(isGet()) {
			response = httpClient.execute(getMethodAsGet());
		} else if(isDelete()) {
			response = httpClient.execute(getMethodAsDelete());
		}
		return response;
	}
	public void releaseConnection() {
		getMethod().releaseConnection();
	}
}
