/*
 * Checks that handleColumnNameSpaces, reached through DatabaseUtils.get(), is expected to turn
 * "Name With Space" into "Name_With_Space" only when the IntegrationObject's resolve-spaces flag
 * is true.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.IntegrationObject;

import junit.framework.TestCase;

public class DatabaseUtilsTest extends TestCase {

	public void testHandleColumnNameSpaces_True_ColumnNameWithSpace() {
		IntegrationObject io = new IntegrationObject();
		io.setIsResolveQueryColumnLabelSpaces(true);
		assertEquals("Name_With_Space", DatabaseUtils.get().handleColumnNameSpaces(io, "Name With Space"));
	}
	
	public void testHandleColumnNameSpaces_False_ColumnNameWithSpace() {
		IntegrationObject io = new IntegrationObject();
		// With the flag false, the label is expected back unchanged, spaces included.
		io.setIsResolveQueryColumnLabelSpaces(false);
		assertEquals("Name With Space", DatabaseUtils.get().handleColumnNameSpaces(io, "Name With Space"));
	}
	
	public void testHandleColumnNameSpaces_True_ColumnNameWithNoSpace() {
		IntegrationObject io = new IntegrationObject();
		io.setIsResolveQueryColumnLabelSpaces(true);
		// Even with the flag on, a name without spaces is expected to come back exactly as given.
		assertEquals("NameWithNoSpace", DatabaseUtils.get().handleColumnNameSpaces(io, "NameWithNoSpace"));
	}
	
}
