/*
 * Loads a response map from a classpath resource before each test and exercises XPathHolder, which
 * expands an XPath containing the [i] token into numbered paths. testIterativeGroup counts the
 * nodes matched by the part of the path before the token. It then evaluates the path with [1] up
 * to [count] substituted and logs each non-blank result. Setup errors are only printed, so map
 * stays null when the resource cannot be read.
 */
package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.XPath;

public class HttpResponseTest extends TestCase {

	protected DataMap map;

	@Override
	public void setUp() {
		// The resource is resolved relative to this class's package.
		try (InputStream is = HttpResponseTest.class.getResourceAsStream("responseMap.json")) {
			map = new DataMap(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkIfIter() {
		List<DataColumn> columns = map.getColumns();
		Iterator iterator = columns.iterator();
		if (iterator.hasNext()) {
			DataColumn column = (DataColumn) iterator.next();

			return;
		}

	}

	public void testIterativeGroup() throws IOException, DocumentException {
		String xml;
		try (InputStream is = HttpResponseTest.class.getResourceAsStream("iterativeResponse.xml")) {
			xml = IOUtils.toString(is);
		}
		Document doc = XMLUtil.createDocument(xml);
		String hint = "//link[i]/@hint";
		String link = "//link[i]/@link";

		XPathHolder xpathHolder = new XPathHolder(hint);
		if (xpathHolder.hasIterative()) {
			// For //link[i]/@hint the prefix is //link, whose match count sets how many indexes
			// are tried.
			String pre = xpathHolder.getPre();
			XPath hintPath = DocumentHelper.createXPath(pre);
			List<Node> nodeList = hintPath.selectNodes(doc);
			if (null == nodeList) {
				throw new DocumentException("Could not find path[" + hint + "] in response.");
			}
			int count = nodeList.size();
			// XPath positions start at 1, so three links give //link[1]/@hint through
			// //link[3]/@hint.
			for (int i = 1; i <= count; i++) {
				XPath xp = DocumentHelper.createXPath(xpathHolder.replaceIterative(i));
				String result = xp.valueOf(doc);
				if (StringUtils.isNotBlank(result)) {
					log("hint: " + result);
				}
			}

		} else {
			log("hint: " + String.valueOf(doc));
		}
	}

	/**
	 * Splits an XPath around its first [i] token and substitutes a counter for the token.
	 */
	public static class XPathHolder {

		private String xPath;
		private String pre = "";
		private String post = "";

		/**
		 * Three characters long, which is why setIteration skips index + 3 to reach the text after
		 * it.
		 */
		public static final String TOKEN = "[i]";

		public XPathHolder(String xpath) {
			this.xPath = xpath;
			setIteration();
		}

		public boolean hasIterative() {
			if (StringUtils.isBlank(xPath)) {
				return false;
			}

			if (xPath.indexOf(TOKEN) > -1) {
				return true;
			}

			return false;
		}

		/**
		 * Falls back to the whole path when no prefix was set, either because there is no token or
		 * because the token is at index 0.
		 */
		public String getPre() {
			if (StringUtils.isNotBlank(pre)) {
				return pre;
			}
			return xPath;
		}

		/**
		 * Every occurrence of the token receives the same counter.
		 */
		public String replaceIterative(int counter) {
			if (hasIterative()) {
				return xPath.replace(TOKEN, "[" + counter + "]");
			}
			return xPath;
		}

		private void setIteration() {
			if (StringUtils.isBlank(xPath)) {
				return;
			}

			final int index = xPath.indexOf(TOKEN);
			// A token at index 0 leaves pre empty, so getPre then returns the whole path.
			if (index > 0) {
				this.pre = xPath.substring(0, index);
				this.post = xPath.substring(index + 3);
			}
		}
	}

	private void log(String s) {
		System.out.println(s);
	}
}
