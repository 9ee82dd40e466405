/*
 * Checks handleColumnNameSpaces against the object's resolve-label-spaces flag. With the flag on,
 * spaces become underscores; with it off, the label is unchanged; and a label without spaces stays
 * the same either way. Each test builds a new IntegrationObject and a GenerateSQL that has no
 * client.
 */
package com.quatavio.custom.integration.setup;

import com.quatavio.custom.integration.io.IntegrationObject;

import junit.framework.TestCase;

public class GenerateSQLTest extends TestCase {
    public void testHandleColumnNameSpaces_True_ColumnNameWithSpace() {
        final IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(true);
        final GenerateSQL generateSQL = new GenerateSQL();
        assertEquals("Name_With_Space", generateSQL.handleColumnNameSpaces(io, "Name With Space"));
    }

    public void testHandleColumnNameSpaces_False_ColumnNameWithSpace() {
        final IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(false);
        final GenerateSQL generateSQL = new GenerateSQL();
        assertEquals("Name With Space", generateSQL.handleColumnNameSpaces(io, "Name With Space"));
    }

    /**
     * Shows that the flag alone changes nothing when the label has no spaces.
     */
    public void testHandleColumnNameSpaces_True_ColumnNameWithNoSpace() {
        final IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(true);
        final GenerateSQL generateSQL = new GenerateSQL();
        assertEquals("NameWithNoSpace", generateSQL.handleColumnNameSpaces(io, "NameWithNoSpace"));
    }
}
