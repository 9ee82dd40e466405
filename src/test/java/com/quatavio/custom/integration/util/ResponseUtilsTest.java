/*
 * Checks the Content-Type and Content-Length set by ResponseUtils.promptDownload and
 * promptDownloadUTF8Encoded, using a response subclass that stores both values. The two methods
 * count the length differently: the plain variant uses the string's char count, and the UTF-8
 * variant uses the length of its UTF-8 bytes. ASCII data therefore gives the same number for both,
 * while CJK text does not.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.MockHttpServletResponse;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * ResponseUtils Tester Class
 *
 */
public class ResponseUtilsTest extends TestCase {

	public void testPromptDownloadUTF8Encoded() throws IOException {
		// Create a mock HttpServletResponse
		MockMockHttpServletResponse mockMockHttpServletResponse = new MockMockHttpServletResponse();
		ResponseUtils.promptDownloadUTF8Encoded(mockMockHttpServletResponse, "SomeData", "SomeFileName");

		// Check the encoding is now UTF8
		assertEquals("The response content type is incorrect.",  "text/plain; charset=utf-8", mockMockHttpServletResponse.getContentType());
		// "SomeData" is 8 ASCII characters, so both chars and UTF-8 bytes count 8.
		assertEquals("The response content length is incorrect.",  8, mockMockHttpServletResponse.getContentLength());
	}

	public void testPromptDownloadUTF8Encoded_ChineseCharacters() throws IOException {
		// Create a mock HttpServletResponse
		MockMockHttpServletResponse mockMockHttpServletResponse = new MockMockHttpServletResponse();
		ResponseUtils.promptDownloadUTF8Encoded(mockMockHttpServletResponse, "编辑器", "SomeFileName");

		// Check the encoding is now UTF8
		assertEquals("The response content type is incorrect.",  "text/plain; charset=utf-8", mockMockHttpServletResponse.getContentType());
		// Three CJK characters, each three bytes long in UTF-8, give 3 × 3 = 9.
		assertEquals("The response content length is incorrect. It should be the length of the UTf-8 encoded bytes",  9, mockMockHttpServletResponse.getContentLength());
	}

	public void testPromptDownload() throws IOException {
		// Create a mock HttpServletResponse
		MockMockHttpServletResponse mockMockHttpServletResponse = new MockMockHttpServletResponse();
		ResponseUtils.promptDownload(mockMockHttpServletResponse, "SomeData", "SomeFileName");

		// Check the content type and length
		assertEquals("The response content type is incorrect.",  "application/octet-stream", mockMockHttpServletResponse.getContentType());
		assertEquals("The response content length is incorrect.",  8, mockMockHttpServletResponse.getContentLength());
	}

	public void testPromptDownload_ChineseCharacters() throws IOException {
		// Create a mock HttpServletResponse
		MockMockHttpServletResponse mockMockHttpServletResponse = new MockMockHttpServletResponse();
		ResponseUtils.promptDownload(mockMockHttpServletResponse, "编辑器", "SomeFileName");

		// Check the content type and length
		assertEquals("The response content type is incorrect.",  "application/octet-stream", mockMockHttpServletResponse.getContentType());
		// data.length() counts UTF-16 chars, so the same three characters give 3 here, not the 9
		// UTF-8 bytes.
		assertEquals("The response content length is incorrect. It should not be the length of the UTf-8 encoded bytes",  3, mockMockHttpServletResponse.getContentLength());
	}

	// Mock HttpServletResponse that records the content type and length
	// set by the promptDownload methods
	class MockMockHttpServletResponse extends MockHttpServletResponse {
		/**
		 * These hold the last values the code under test set; the getters below let the assertions
		 * read them back.
		 */
		String contentType;
		int contentLength;

		@Override
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public String getContentType() {
			return contentType;
		}

		@Override
		public void setContentLength(int contentLength) {
			this.contentLength = contentLength;
		}

		public int getContentLength() {
			return contentLength;
		}
	}
}
