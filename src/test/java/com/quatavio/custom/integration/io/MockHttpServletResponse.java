package com.quatavio.custom.integration.io;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response for tests: what is written to its writer or output stream is kept, and
 * {@link #toString()} returns it. Every other method (headers, content type...) does nothing.
 */
public class MockHttpServletResponse extends HttpServletResponseWrapper {

	private final StringWriter text = new StringWriter();
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public MockHttpServletResponse() {
		super(MockHttpServletRequest.nothing(HttpServletResponse.class));
	}

	@Override
	public PrintWriter getWriter() {
		// Every call wraps the same StringWriter, so text from several writers builds up in call
		// order.
		return new PrintWriter(text);
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return new ServletOutputStream() {
			@Override
			public void write(int b) {
				bytes.write(b);
			}
		};
	}

	/**
	 * @return the output written so far
	 */
	@Override
	public String toString() {
		// Writer text always comes before stream bytes, whatever order they were written in. The
		// bytes are decoded with the platform default charset.
		return text.toString() + bytes.toString();
	}
}
