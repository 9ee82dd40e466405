/*
 * Checks that FileUtils.getTempFolderAsParent, given a relative file path, returns the JVM temp
 * directory's absolute path followed by one file separator.
 */
package com.quatavio.custom.integration.util;

import java.io.IOException;

import junit.framework.TestCase;

public class FileUtilsTest extends TestCase {

	public void testGetTempFolderAsParent() throws IOException {
		String filePath = "blah/test.xsd";

		String parent = FileUtils.getTempFolderAsParent(filePath);
		assertNotNull(parent);

		assertEquals(new java.io.File(System.getProperty("java.io.tmpdir")).getAbsolutePath() + java.io.File.separator,parent);
	}


	
}
