/*
 * Serves each HTTP request on Jetty by marking it handled, logging it to standard output and
 * answering in one of three ways: the request parameters rendered as XML or JSON when an "f"
 * parameter or header is present, a file under ./mock when "mock" is present, or otherwise the
 * request body echoed back. The "f" check comes first, so it wins when both are given. The format
 * and echo paths then log headers, attributes, parameters and cookies, while the mock path returns
 * before that. Echoed bodies also accumulate in the shared responseString buffer across requests.
 */
package com.quatavio.custom.integration.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wink.json4j.internal.Serializer;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;

/**
 * A simple handler for handling HTTP requests. It will echo input data and log request data to standard output.
 * You may optionally pass in request parameters to indicate what format the response will be in.
 * f={json|xml}
 * 
 * Or optionally indicate a mock file to return as the response.
 * mock=mock.xml
 * 
 *
 */
public class EchoHandler extends AbstractHandler
{
	/**
	 * Holds the concatenated bodies of every echoed request handled by this instance and is never
	 * cleared here. Appends are made while holding this builder's own lock.
	 */
	public StringBuilder responseString = new StringBuilder();
	
	public void handle(final String target, final HttpServletRequest request,
			final HttpServletResponse response, final int dispatch)
			throws IOException, ServletException
	{
		// A wrapped request is not a Jetty Request, so the connection's current request is used
		// instead, letting setHandled reach the real request object.
		final Request base_request = (request instanceof Request) ? (Request) request
				: HttpConnection.getCurrentConnection().getRequest();
		base_request.setHandled(true);

		try
		{
			response.setContentType("text/plain");
			response.setStatus(HttpServletResponse.SC_OK);
			PrintWriter pw = response.getWriter();

			log("\n\n**** NEW [" + request.getMethod() + "] REQUEST RECEIVED ****");

			String queryString = request.getQueryString();
			// A query string of only whitespace counts as absent.
			if (queryString == null || queryString.trim().length() == 0)
			{
				queryString = "";
			}
			else
			{
				// The IOException is caught below and becomes a 500 response carrying this
				// message.
				if (!"GET".equalsIgnoreCase(request.getMethod()))
				{
					throw new IOException(
							"You cannot include query string parameters for a ["
									+ request.getMethod() + "] request.");
				}
				// Adding "?" makes the logged URL read like the requested one, e.g. "/x?f=json".
				queryString = "?" + queryString;
			}

			log("From [" + request.getRemoteAddr() + "] for ["
					+ request.getRequestURL() + queryString + "] at " + new Date()
					+ " \n");

			// A query parameter takes precedence over a header with the same name.
			String format = request.getParameter("f");
			if (null == format) {
				format = request.getHeader("f");
			}
			
			String mockFile = request.getParameter("mock");
			if (null == mockFile) {
				mockFile = request.getHeader("mock");
			}
			
			// An unrecognised value such as "csv" leaves sb empty and the content type text/plain,
			// so the reply is empty and the body is not echoed, though the request details are
			// still logged.
			if (null != format) {			
				StringBuilder sb = new StringBuilder();
				if ("xml".equalsIgnoreCase(format)) {
					sb.append("<parameters>");
					Enumeration parameters = request.getParameterNames();
					while (parameters.hasMoreElements())
					{
						String parameter = (String) parameters.nextElement();
						// getParameter returns only the first value of a repeated name, e.g.
						// a=1&a=2 yields <a>1</a>.
						String value = request.getParameter(parameter);
						sb.append("<" + parameter +">"+StringEscapeUtils.escapeXml(value)+"</"+ parameter+">");
					}
					sb.append("</parameters>");
					response.setContentType("application/xml");
				}
				else if ("json".equalsIgnoreCase(format)) {
					sb.append("{\"parameters\":{");
					StringBuilder pairs = new StringBuilder();
					Enumeration parameters = request.getParameterNames();
					while (parameters.hasMoreElements())
					{
						String parameter = (String) parameters.nextElement();
						String value = request.getParameter(parameter);
						// Every pair is written with a leading comma, e.g. a=1&b=2 builds
						// ,"a":"1","b":"2".
						pairs.append(","+quote(parameter)+":"+quote(value));
					}
					// Drop the leading comma, if any parameters were written.
					if (pairs.length() > 0) {
						sb.append(pairs.toString().substring(1));
					}
					sb.append("}}");
					response.setContentType("application/json");
				}
				log(sb.toString());
				pw.write(sb.toString());
			}
			else if (null != mockFile) {
				// The suffix test ignores case and needs no dot, so "data.XML" gives
				// application/xml, while other names keep text/plain.
				if (mockFile.toLowerCase().endsWith("xml")) {
					response.setContentType("application/xml");
				}
				
				if (mockFile.toLowerCase().endsWith("json")) {
					response.setContentType("application/json");
				}
				
				processMockFile(mockFile, pw);
				// Returning here skips the header, attribute, parameter and cookie logging below.
				return;
			}
			else {
				// Then echo the client's input.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						request.getInputStream()));
			
				// The body goes to the response and to a local builder in one pass, so the shared
				// buffer gets it in a single append.
				StringBuilder body = new StringBuilder();
				char[] buffer = new char[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
				{
					pw.write(buffer, 0, read);
					body.append(buffer, 0, read);
				}
				// requests run in parallel: each one adds its whole body at once
				synchronized (responseString)
				{
					responseString.append(body);
				}
			}
			log("\n**Headers** ");
			Enumeration headerNames = request.getHeaderNames();
			while (headerNames.hasMoreElements())
			{
				String headerName = (String) headerNames.nextElement();
				String value = headerName + " = " + request.getHeader(headerName);
				log(value);
			}

			log("\n**Attributes**");
			Enumeration attributes = request.getAttributeNames();
			while (attributes.hasMoreElements())
			{
				String attribute = (String) attributes.nextElement();
				String value = attribute + " = " + request.getAttribute(attribute);
				log(value);
			}

			log("\n**Parameters**");
			Enumeration parameters = request.getParameterNames();
			while (parameters.hasMoreElements())
			{
				String parameter = (String) parameters.nextElement();
				String value = parameter + " = " + request.getParameter(parameter);
				log(value);
			}

			log("\n**Cookies**");
			Cookie[] cookies = request.getCookies();
			if (null != cookies)
			{
				for (Cookie c : cookies)
				{

					String value = "\n" + c.getName() + "=" + c.getValue()
							+ " expires:" + c.getMaxAge() + " on domain:" + c.getDomain();
					log(value);
				}
			}
			log("\n");
		}
		catch (Exception e)
		{
			log("ERROR: " + e.getMessage());
			e.printStackTrace();
			// Any failure in the steps above ends here with a 500 status and the exception's
			// message.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Writes the contents of the passed in mockFile to the output stream.
	 * Looks for the file in the ./mock folder
	 * @throws IOException 
	 * 
	 */
	protected void processMockFile(String mockFile, PrintWriter pw) throws IOException {
		// Both paths are relative to the process's working directory.
		File mockDir = new File("./mock/");
		// A name such as "a/../b.xml" resolves to ./mock/b.xml and passes the check below. The
		// separator appended there rejects siblings such as ./mockfiles.
		File f = new File ("./mock/"+mockFile);
		// Only serve files that really lie inside the mock folder.
		if (f.exists() && f.getCanonicalPath().startsWith(mockDir.getCanonicalPath() + File.separator)) {
			InputStream is = new FileInputStream(f);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			try {
				char[] buffer = new char[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
				{
					pw.write(buffer, 0, read);
					// Each chunk is logged as it is sent.
					log(new String(buffer, 0, read));
				}
				pw.flush();
			} finally {
				try {
					// Close failures are swallowed, so they cannot replace an exception thrown
					// while reading.
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		else {
			// A missing file, or a path outside the mock folder, still gets this message with the
			// 200 status set earlier.
			String msg = "Could not find the file ["+mockFile+"] in the base directory. Please double check your paths and that the file is in the same directory as the echoServer.jar file.";
			pw.write(msg);
			log(msg);
		}
	}

	/** The given text as a JSON string, quoted and escaped. */
	private static String quote(String s) throws IOException
	{
		StringWriter w = new StringWriter();
		// Writes s into w as a quoted JSON string literal, e.g. a"b becomes "a\"b".
		new Serializer(w).writeString(s).flush();
		return w.toString();
	}

	private void log(String s)
	{
		// Parallel requests print without coordination, so their logged lines can interleave.
		System.out.println(s);
	}
}
