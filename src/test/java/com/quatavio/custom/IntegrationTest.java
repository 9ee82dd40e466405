/*
 * Checks that getVersion on a newly constructed Integration returns non-blank text, then prints
 * that text to standard output.
 */
package com.quatavio.custom;

import java.io.IOException;

import junit.framework.TestCase;

public class IntegrationTest extends TestCase {

	public void testGetVersion() throws IOException {
		Integration i = new Integration();
		StringBuilder sb = i.getVersion();
		assertNotNull(sb);
		String actual = sb.toString();
		assertNotNull(actual);
		assertTrue(actual.trim().length() > 0);
		System.out.println(actual);
	}

}
