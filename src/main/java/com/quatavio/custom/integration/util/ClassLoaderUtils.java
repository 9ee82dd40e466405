package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.FilterDataType;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Utilities to handle files and resources within QUATAVIO.
 * 
 * 
 */
public class ClassLoaderUtils {

	/**
	 * These constants name the module, business object, section and fields that ResourceFile
	 * records are queried and downloaded by.
	 */
	static final String RES_FILE_MODULE = "System";
	static final String RES_FILE_BO = "ResourceFile";
	static final String RES_FILE_SECTION = "General";
	static final String RES_FILE_FIELD_FILENAME = "NameTX";
	static final String RES_FILE_FIELD_FILE = "ResourceFileBI";

	/**
	 * Helper method to obtain a Properties file found as a Resource File in
	 * QUATAVIO.
	 * 
	 * This method performs the following:
	 * <p>
	 * <ol>
	 * 	<li>Queries for the existence of the ResourceFile
	 * 	<li>Downloads the contents of the ResourceFile from QUATAVIO
	 * 	<li>Returns a Properties object with all key/values in the ResourceFile
	 * </ol>
	 * 
	 * @param client
	 *            QuatavioWS
	 * @param resourceFile
	 *            String
	 * @return Properties
	 * @throws Exception
	 * @throws FileNotFoundException
	 */
	public static Properties getPropertiesFromResourceFile(QuatavioWS client, String resourceFile)
			throws Exception {
		// try-with-resources closes the downloaded stream once the properties are loaded,
		// including when loading fails.
		try (InputStream in = getResourceFileAsStream(client, resourceFile)) {
			return getProperties(in);
		}
	}

	/**
	 * Helper method to obtain a Properties file from the file system. If
	 * this properties file is located some where in the classpath then instead
	 * use the ClassLoader to obtain the file as a Resource and then use the
	 * getProperties(InputStream) method.
	 * 
	 * @param resourceFile
	 *            File
	 * @return Properties
	 * @throws FileNotFoundException
	 *             if the path and filename could not be found
	 * @throws IOException
	 *             if the Properties file could not be found or read
	 */
	public static Properties getPropertiesFromFile(File resourceFile)
			throws FileNotFoundException, IOException {
		// Properties.load(InputStream) reads the file as ISO 8859-1.
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(resourceFile)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Helper method to obtain a Properties file from an InputStream, such as a
	 * Resource coming from the ClassLoader.
	 * 
	 * @param propertiesAsStream
	 *            InputStream
	 * @return Properties
	 * @throws IOException
	 *             if the Properties could not be read
	 */
	public static Properties getProperties(InputStream propertiesAsStream) throws IOException {
		// The stream is left open; the caller owns it and must close it.
		Properties props = new Properties();
		props.load(propertiesAsStream);
		return props;
	}

	/**
	 * Helper method to obtain a file found in the QUATAVIO as a ResourceFile and
	 * downloads it into the java.io.tmpdir.
	 * 
	 * @param client
	 *            QuatavioWS
	 * @param fileName
	 *            String
	 * @return File
	 * @throws FileNotFoundException
	 *             if the path and filename could not be found
	 * @throws IOException
	 *             if the file could not be read or written
	 * @throws Exception
	 *             which captures several things like SOAP errors
	 */
	public static File getResourceFile(QuatavioWS client, String fileName) throws Exception {
		// The file goes into java.io.tmpdir under the given name, and FileOutputStream replaces
		// any earlier file of that name there. Callers that fetch the same resource file share one
		// path.
		File file = new File(System.getProperty("java.io.tmpdir"), fileName);
		// writeStreamToFile closes the downloaded stream, so nothing is left open here.
		writeStreamToFile(getResourceFileAsStream(client, fileName), file);

		return file;
	}

	/**
	 * Helper method to obtain the file of a ResourceFile as an InputStream.
	 * 
	 * This will download the contents of the file found in QUATAVIO before
	 * returning an InputStream.
	 * 
	 * @param client
	 *            QuatavioWS
	 * @param fileName
	 *            String
	 * @return InputStream
	 * @throws FileNotFoundException
	 *             if the ResourceFile could not be found
	 * @throws Exception
	 *             which captures several things like SOAP errors
	 */
	public static InputStream getResourceFileAsStream(QuatavioWS client, String fileName)
			throws Exception {

		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(true);
		query.setModuleName(RES_FILE_MODULE);
		query.setBoNames(new String[] { RES_FILE_BO });

		// All projects are searched, so a ResourceFile stored under any project is found by name
		// alone.
		query.setDataScope(FilterDataType.getFilterDataType(FilterDataType.SCOPE_ALL_PROJECTS));

		DisplayLabel[] query_selects = new DisplayLabel[1];
		query_selects[0] = new DisplayLabel(RES_FILE_FIELD_FILENAME, RES_FILE_FIELD_FILENAME,
				RES_FILE_SECTION);
		query.setDisplayLabel(query_selects);

		QueryFilter qf = new QueryFilter(RES_FILE_SECTION, RES_FILE_FIELD_FILENAME, fileName);
		query.addFilter(qf);

		// Obtain the record id of this record from the above query
		// This will be used to download the file
		QueryService qService = new QueryService(client);
		QuatavioResultSet trs = qService.queryForRecords("getResourceFile", query);

		// next() moves to the first row. A null result and an empty result both end in
		// FileNotFoundException. If several records share the name, only the first row's record is
		// used.
		if (trs == null || !trs.next()) {
			throw new FileNotFoundException("Could not find the ResourceFile [" + fileName + "].");
		}

		// This record id tells the download call which ResourceFile record to read the
		// ResourceFileBI field from.
		Long recordId = trs.getRecordId();

		Response response = client.download(new Content(recordId, null, RES_FILE_FIELD_FILE,
				fileName, null));

		if (response == null) {
			throw new FileNotFoundException("Could not find the ResourceFile [" + fileName + "].");
		}

		DataHandler dh = response.getContent();
		return dh.getInputStream();
	}

	/**
	 * Helper method that takes a HttpServletResponse and StringBuilder
	 * representing valid HTML and writes out the response properly.
	 * 
	 * @param response
	 *            HttpServletResponse
	 * @param sb
	 *            StringBuilder
	 * @throws IOException
	 *             if the response writer could not be obtained
	 */
	public static void printResponse(HttpServletResponse response, StringBuilder sb)
			throws IOException {

		// Get the writer
		PrintWriter out = response.getWriter();
		try {
			// The content type is set even when sb is null, so a null builder still yields an
			// empty text/html response.
			response.setContentType("text/html");

			// Nothing to write
			if (sb == null) {
				out.flush();
				return;
			}

			// Start building the HTML
			out
					.println("<html><head></head><body marginwidth='0' marginheight='0' style='margin:0;padding:0;border:0;'>");
			out.print(sb.toString());
			out.println("</body></html>");

			out.flush();
		} finally {
			// Closing the writer ends the response body, so nothing more can be written to this
			// response afterwards.
			if (out != null)
				out.close();
		}
	}

	/**
	 * Helper method that writes out the contents of the InputStream provided
	 * to the file instance provided.
	 * 
	 * @param is
	 *            InputStream
	 * @param f
	 *            File
	 * @return File
	 * @throws FileNotFoundException
	 *             if the path and filename could not be found
	 * @throws IOException
	 *             if the InputStream could not be read or the File could not be
	 *             written
	 */
	public static final File writeStreamToFile(InputStream is, File f)
			throws FileNotFoundException, IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(new FileOutputStream(f));

			// Each read fills at most 8196 bytes, and only bytesRead of them are written. A short
			// last read of 100 bytes writes exactly 100.
			byte buffer[] = new byte[8196];
			int bytesRead = 0;

			while ((bytesRead = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesRead);
			}

			// The flush pushes buffered bytes to the file before the quiet close.
			bos.flush();
		} finally {
			// Closing the BufferedInputStream also closes the caller's stream. Errors on close are
			// swallowed, so a failed close is not reported.
			IOUtils.closeQuietly(bis);
			IOUtils.closeQuietly(bos);
		}
		return f;
	}

	/**
	 * Helper method to fetch a resource relative to the request URL, passing
	 * along the cookies of the request.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param resourcePath
	 *            String
	 * @return InputStream
	 */
	public static final InputStream fetchResourceAsAsset(HttpServletRequest request, String resourcePath)
			throws MalformedURLException, IOException {

		String resourceUrl = request.getRequestURL().toString();
		resourceUrl = resourceUrl + "/resource/" + resourcePath;

		URL url = new URL(resourceUrl);
		URLConnection conn = url.openConnection();
		Cookie[] cookies = request.getCookies();

		StringBuilder cookieString = new StringBuilder();
		if (cookies != null) {
			for (Cookie c : cookies) {
				// Cookies are joined as name=value pairs, each ending in ';', for example
				// "a=1;b=2;". With no cookies the Cookie header is sent empty.
				cookieString.append(c.getName()).append("=").append(c.getValue()).append(";");
			}
		}

		conn.setRequestProperty("Cookie", cookieString.toString());
		return conn.getInputStream();
	}
	
	/**
	 * Helper method to create a consistent way to handle logging "debug"
	 * information.
	 * 
	 * @param message
	 *            String
	 * @param log
	 *            Logger
	 * @param isIoDebug
	 *            boolean
	 */
	public static final void Log(String message,Logger log,boolean isIoDebug) {
		// With isIoDebug set, the message is logged at info level and shows up without debug
		// logging enabled.
		if (isIoDebug) {
			log.info(message);
		} else {
			if (log.isDebugEnabled()) {
				log.debug(message);
			}
		}
	}
}
