package com.quatavio.custom.integration.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can skip a leading byte-order mark (commons-io does the work).
 */
public class BOMInputStream extends org.apache.commons.io.input.BOMInputStream {

	public BOMInputStream(InputStream in) {
		super(in);
	}

	public BOMInputStream skipBOM() throws IOException {
		hasBOM();
		return this;
	}
}
