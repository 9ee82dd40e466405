package com.quatavio.custom.integration.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utilities For HTTP Responses
 * 
 * 
 */
public class ResponseUtils {

	/**
	 * Print out the contents of a response
	 * 
	 * @param response
	 * @param sb
	 * @throws IOException
	 */
	public static void printResponse(final HttpServletResponse response,
	    final StringBuilder sb) throws IOException {
		final PrintWriter out = response.getWriter();

		try {
			response.setContentType("text/html");

			if (sb == null) {
				out.flush();
				return;
			}

			// Header
			out.println("<html><head></head>"
			    + "<body marginwidth='0' marginheight='0' style='margin:0;padding:0;border:0;'>");

			// Document contents
			out.print(sb.toString());

			// Footer
			out.println("</body></html>");

			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Send the response as a XML Query
	 * 
	 * @param response
	 * @param content
	 * @throws IOException
	 */
	public void printXMLResponse_(final HttpServletResponse response,
	    final String content) throws IOException {
		ResponseUtils.printXMLResponse(response, content);
	}

	/**
	 * Print out the contents of a response as an XML Query
	 * 
	 * @param response
	 * @param content
	 * @throws IOException
	 */
	public static void printXMLResponse(final HttpServletResponse response,
	    final String content) throws IOException {
		response.setContentType("text/xml");
		ResponseUtils.print(response, content);
	}

	/**
	 * Send a plain text response
	 * 
	 * @param response
	 * @param sb
	 * @throws IOException
	 */
	public static void printPlainResponse(final HttpServletResponse response,
	    final StringBuilder sb) throws IOException {
		response.setContentType("text/plain");
		ResponseUtils.print(response, sb);
	}

	/**
	 * Print out the contents of a response back to the user
	 * 
	 * @param response
	 * @param sb
	 * @throws IOException
	 */
	private static void print(final HttpServletResponse response,
	    final StringBuilder sb) throws IOException {
		final PrintWriter out = response.getWriter();

		try {
			if (sb == null) {
				out.flush();
				return;
			}

			out.print(sb.toString());

			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Generate the resource URL for a given request path
	 * 
	 * @param path
	 * @param request
	 * @return string
	 */
	public static String getResourceURL(final String path,
	    final HttpServletRequest request) {
		final StringBuilder sb = new StringBuilder();
		sb.append(path);
		sb.append('/');
		sb.append("resource");
		sb.append('/');
		return sb.toString();
	}

	/**
	 * Print a string back to the response stream
	 * 
	 * @param response
	 * @param content
	 * @throws IOException
	 */
	public static void print(final HttpServletResponse response,
	    final String content) throws IOException {
		final PrintWriter out = response.getWriter();

		try {
			out.print(content);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Prompt the end user to download a given string of data underneath a
	 * specified filename
	 * 
	 * @param data
	 *            The {@link String} of data
	 * @param fileName
	 *            The name of the file
	 * @param response
	 *            The {@link HttpServletResponse}
	 * @throws IOException
	 */
	public static void promptDownload(final HttpServletResponse response,
	    final String data, final String fileName) throws IOException {
		promptDownload(response, data, fileName, "application/octet-stream",
		    data.length());
	}

	/**
	 * Prompt the end user to download a given string of data underneath a
	 * specified filename, the data is encoded as a UTF-8
	 * 
	 * @param data
	 *            The {@link String} of data
	 * @param fileName
	 *            The name of the file
	 * @param response
	 *            The {@link HttpServletResponse}
	 * @throws IOException
	 */
	public static void promptDownloadUTF8Encoded(
	    final HttpServletResponse response, final String data,
	    final String fileName) throws IOException {
		promptDownload(response, data, fileName, "text/plain; charset=utf-8",
		    data.getBytes("UTF-8").length);
	}

	/**
	 * Prompt the end user to download a given string of data underneath a
	 * specified filename
	 * 
	 * @param data
	 *            The {@link String} of data
	 * @param fileName
	 *            The name of the file
	 * @param response
	 *            The {@link HttpServletResponse}
	 * @throws IOException
	 */
	private static void promptDownload(final HttpServletResponse response,
	    final String data, final String fileName, final String contentType,
	    final int contentLength) throws IOException {
		response.setContentLength(contentLength);
		response.setContentType(contentType);
		response.setHeader("Content-Transfer-Encoding", "binary");
		response.setHeader("Content-Disposition",
		    "attachment; filename=\"" + fileName + "\"");
		ResponseUtils.print(response, data);
	}

}
