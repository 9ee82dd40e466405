package com.quatavio.custom.integration.db;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.BinaryObject;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.platform.Launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.easymock.EasyMock;
import org.easymock.IAnswer;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Most tests here need the live database named by URL; the dialect SQL tests and the
 * handleColumnNameSpaces tests only build a Database object and run no query.
 */
public class DatabaseTest extends TestCase {
	
	/**
	 * EasyMock answers for void methods are typed IAnswer<Void>, and null is the only value of
	 * type Void.
	 */
	private static final Void NOTHING_TO_RETURN = null;

	/** The test database: MariaDB on this machine, unless -Dquatavio.db.url (.user, .password) name another. */
	static final String URL = System.getProperty("quatavio.db.url", "jdbc:mariadb://localhost:3306/test");
	static final String DRIVER = "org.mariadb.jdbc.Driver";
	static final String USER = System.getProperty("quatavio.db.user", "root");
	static final String PASSWORD = System.getProperty("quatavio.db.password", "");
	/**
	 * Static because JUnit 3 builds a new instance for every test method, so an instance field
	 * would be false again each time.
	 */
	private static boolean tablesCreated;

	/**
	 * Creates once, where missing, the tables these tests read: the platform's (platform-schema.sql,
	 * with T_TRIBUILDING), then example_people_out and the Organization staging table (DatabaseTest.sql).
	 */
	@Override
	protected void setUp() throws Exception {
		// setUp runs before every test method; after the first successful load the scripts are
		// skipped for the rest of this JVM.
		if (tablesCreated) {
			return;
		}
		JdbcTemplate database = new Database(URL, DRIVER, USER, PASSWORD).getDatabaseHandle();
		// The platform schema loads first, then the test-specific tables. The scripts are
		// documented as creating tables only where they are missing.
		Launcher.loadSql(database, "/platform-schema.sql");
		Launcher.loadSql(database, "/com/quatavio/custom/integration/db/DatabaseTest.sql");
		// Set only after both scripts succeed, so if a load fails the next test's setUp tries
		// again.
		tablesCreated = true;
	}
	
	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 */
	public void testOracleDbConnection() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		JdbcTemplate database = db.getDatabaseHandle();
		// Passes only if a connection opens and the statement runs. The query yields one row, and
		// the assertions need a positive count.
		Long dual = database.queryForLong("select count(0) from dual");
		assertNotNull(dual);
		assertTrue(dual > 0);
	}

	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 * This test is using the queryForLong(String sql) method in Database.
	 */
	public void testOracleDbConnection_QueryForLong() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		// The same check, going through Database.queryForLong instead of the raw JdbcTemplate.
		Long dual = db.queryForLong("select count(0) from dual");
		assertNotNull(dual);
		assertTrue(dual > 0);
	}

	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 * This test is using the testConnection(String tableName) method in Database.
	 * This test assumes that the Integration database user is set up to have a table named 'T_TRIBUILDING'.
	 */
	public void testOracleDbConnection_TestConnection() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		// T_TRIBUILDING comes from platform-schema.sql, loaded in setUp.
		boolean success = db.testConnection("T_TRIBUILDING");
		assertTrue(success);
	}
	
	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 */
	public void testMSSQLDbConnection() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		JdbcTemplate database = db.getDatabaseHandle();
		// A SELECT with no FROM clause; the target database must accept that form.
		Long dual = database.queryForLong("select count(0)");
		assertNotNull(dual);
		assertTrue(dual > 0);
	}
	
	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 * This test is using the queryForLong(String sql) method in Database.
	 */	
	public void testMSSQLDbConnection_QueryForLong() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		Long dual = db.queryForLong("select count(0)");
		assertNotNull(dual);
		assertTrue(dual > 0);
	}
	
	/**
	 * Test to validate that a connection can be established and a query performed against the database.
	 * This test assumes that the Integration database user is set up to have a table named 'T_TRIBUILDING'.
	 */
	public void testMSSQLDbConnection_TestConnection() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		boolean success = db.testConnection("T_TRIBUILDING");
		assertTrue(success);
	}	
	
	/**
	 * Test to validate that test data can be inserted into a given table
	 */
	public void testInsertData() {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		JdbcTemplate database = db.getDatabaseHandle();
		Map<String, String> columns = new HashMap<String, String>();
		// tri_id 999 marks the test rows for the delete at the end. Any row that already had that
		// id is removed too.
		columns.put("tri_id", "999");
		// The name columns get empty strings, so insertTestData must accept empty values.
		columns.put("first_name", "");
		columns.put("last_name", "");
		columns.put("language", "US English");
		// Comparing before and after counts lets this run against a table that already holds rows.
		int before = database.queryForInt("select count(*) from example_people_out");
		// The last argument is the row count: with before = 5 the table must hold 8 afterwards.
		db.insertTestData("example_people_out", columns, 3);
		// validate that the rows were inserted.
		int after = database.queryForInt("select count(*) from example_people_out");
		// If this assertion fails, the delete below never runs and the 999 rows stay in the table.
		assertEquals(before+3, after);
		// delete the test rows that were added
		database.execute("delete from example_people_out where tri_id = 999");
	}

	/**
	 * Test to ensure the staging table name is resolved for the given module and business object.
	 */
	public void testGetStagingTableName() throws JSONException {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		// Module and business object are both "Organization". The staging table S_ORGANIZATION
		// comes from DatabaseTest.sql.
		String stageName = db.getStagingTableName("Organization", "Organization");
		assertNotNull(stageName);
		assertEquals("did not get correct staging name", "S_ORGANIZATION", stageName);
		JSONObject json = new JSONObject();
		json.put("tableName", stageName);
		String s = json.toString();
		assertNotNull(s);
	}
	
	/**
	 * Test to ensure the query on the given table name returns the expected column list.
	 */
	public void testGetStagingTableColumnList() throws JSONException {
		Database db = new Database(URL, DRIVER, USER, PASSWORD);
		List<StagingTableColumn> columns = db.getStagingTableColumnList("S_ORGANIZATION");
		assertNotNull(columns);
		JSONArray jsonArr = new JSONArray();
		// 35 must equal the column count of S_ORGANIZATION as created by DatabaseTest.sql. Adding
		// a column there changes both this number and the expected string below.
		assertEquals("missing columns.", 35, columns.size());
		for(StagingTableColumn s : columns){
			assertNotNull(s.getColumnName());
			jsonArr.add(s.getColumnName());
		}
		JSONObject json = new JSONObject();
		json.put("columns", jsonArr);
		String s = json.toString();
		assertNotNull(s);
		// the column names are expected to be in this order.
		String expected = "{\"columns\":[\"DC_JOB_NUMBER\",\"DC_CID\",\"DC_SEQUENCE_ID\",\"DC_STATE\",\"DC_ACTION\",\"DC_PATH\",\"DC_GUI_NAME\",\"TRIPLACEOFINCORPORATIO\",\"TRIPLACEOFREGISTRATION\",\"TRILEGALCLASSIFICATION\",\"TRISTATEPROVTX\",\"TRISHORTNAMETX\",\"TRIIDTX\",\"TRINAMETX\",\"TRICOMPANYURLUR\",\"TRIADDRESSTX\",\"TRIZIPPOSTALTX\",\"TRICITYTX\",\"TRIDOINGBUSINESSASTX\",\"TRICOMPLEXNAMETX\",\"TRICOMPANYREGISTRATION\",\"TRICITYSUBDIVISIONTX\",\"TRIROLECL\",\"TRIFEDIDTX\",\"TRICOUNTRYTX\",\"TRIROOMIDTX\",\"TRIPOSTBOXTX\",\"TRIBUILDINGNUMTX\",\"TRIORGTYPECL\",\"TRIBUILDINGNAMETX\",\"TRIDEPARTMENTTX\",\"TRILEGALCLASSIFICATIONOBJID\",\"TRIORGTYPECLOBJID\",\"TRIROLECLOBJID\",\"DC_PROJECT\"]}";
		// The whole serialized text is compared, so column order, spelling and the "columns" key
		// must all match exactly.
		assertEquals("not as expected", expected, s);
	}
	
    /**
     * Test that when the method is called the BINARIES list is reset to null.
     */
    public void testResetBinaries(){
    	// Only the in-memory binaries list is used here; no query runs.
    	Database db = new Database("jdbc:jtds:sqlserver://localhost:1433;", "net.sourceforge.jtds.jdbc.Driver", "tridata", "tridata");
    	DataMap.DataColumn dc = new DataMap.DataColumn("General", "id", "SomeString");
    	BinaryObject binaryObject = new BinaryObject(dc);
    	db.addToBinaries(binaryObject);
    	// The same object added twice is kept twice, so the size is 2.
    	db.addToBinaries(binaryObject);
    	assertTrue("The binaries list size should be 2.", db.getBinaries().size() == 2);
    	db.resetBinaries();
    	// After reset the getter returns null, not an empty list, so callers of getBinaries must
    	// handle null.
    	assertNull("The binaries list should be null after reset.", db.getBinaries());
    }
    
    /**
     * Verify the SQL is correct for Oracle
     */
    public void testGetStagingTableColumnsSql_Oracle() {
        // Null driver and credentials are enough: the SQL is chosen from the URL prefix alone.
        Database db = new Database("jdbc:oracle:thin:@localhost:1521:orcl", null, null, null);
        // The single placeholder takes the staging table name, and rows come back sorted by column
        // name.
        assertEquals("Incorrect SQL", "SELECT COLUMN_NAME, DATA_TYPE FROM ALL_TAB_COLS WHERE TABLE_NAME=? ORDER BY COLUMN_NAME", db.getStagingTableColumnsSql());
    }
    
    /**
     * Verify the SQL is correct for MS SQL
     */
    public void testGetStagingTableColumnsSql_Mssql() {
        Database db = new Database("jdbc:jtds:sqlserver://localhost:1433", null, null, null);
        // On SQL Server the table name is matched through a subquery on SYS.TABLES.
        assertEquals("Incorrect SQL", "SELECT NAME, TYPE_NAME(SYSTEM_TYPE_ID) FROM SYS.COLUMNS WHERE OBJECT_ID =(SELECT OBJECT_ID FROM SYS.TABLES WHERE NAME = ?) ORDER BY NAME", db.getStagingTableColumnsSql());
    }
    
    /**
     * Verify the SQL is correct for DB2
     */
    public void testGetStagingTableColumnsSql_DB2() {
        Database db = new Database("jdbc:db2://localhost:50005/falcon", null, null, null);
        // The DB2 catalogue names its columns COLNAME and TYPENAME.
        assertEquals("Incorrect SQL", "SELECT COLNAME, TYPENAME FROM SYSCAT.COLUMNS WHERE TABNAME=? ORDER BY COLNAME", db.getStagingTableColumnsSql());
    }
    
   /**
    * This method tests that when the binary is set to be inlined that the method 
    * addIntegrationField in MetaRecord gets called.
    * @throws Exception
    */
    public void testHandleInlineValue_Inline() throws Exception {
        // A one-element array lets the anonymous answer set the flag, since captured locals must
        // be final.
        final boolean[] addIntergationFieldCalled = new boolean[] {false}; // Modifiable Boolean.
        MetaRecord mockMetaRecord = EasyMock.createMock(MetaRecord.class);
        // Records the only call the mock accepts: section, name and the BinaryCheck's value, at
        // most once.
        mockMetaRecord.addIntegrationField("SomeSection", "SomeName", "SomeValue");
        EasyMock.expectLastCall().andAnswer(new IAnswer<Void>() {
            @Override
            public Void answer() throws Throwable {
                addIntergationFieldCalled[0] = true;
                return (DatabaseTest.NOTHING_TO_RETURN);
            }
        }).once();

        EasyMock.replay(mockMetaRecord);
        Database db = new Database("", null, null, null);
        // The second argument is the inline flag. True means the value goes to addIntegrationField
        // under the column's section and name.
        Database.BinaryCheck binaryCheck = new Database.BinaryCheck("SomeValue", true);
        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setSection("SomeSection");
        dataColumn.setName("SomeName");
        db.handleInlineValue(binaryCheck, mockMetaRecord, dataColumn);
        assertTrue("The method handleInlineBinaryValue was not called as expected.", addIntergationFieldCalled[0]);
    }
    
    /**
     * This method tests that when the binary is not set to be inlined that the method
     * addIntegrationField in MetaRecord is not called.
     * @throws Exception
     */
    public void testHandleInlineValue_NotInline() throws Exception {
        final boolean[] addIntergationFieldCalled = new boolean[] {false}; // Modifiable Boolean.
        MetaRecord mockMetaRecord = EasyMock.createMock(MetaRecord.class);
        // The call is still recorded so that, if it happened, it would set the flag instead of
        // failing inside the mock. The assertion on the flag is what shows the call did not
        // happen.
        mockMetaRecord.addIntegrationField("SomeSection", "SomeName", "SomeValue");
        EasyMock.expectLastCall().andAnswer(new IAnswer<Void>() {
            @Override
            public Void answer() throws Throwable {
                addIntergationFieldCalled[0] = true;
                return (DatabaseTest.NOTHING_TO_RETURN);
            }
        }).once();

        EasyMock.replay(mockMetaRecord);
        Database db = new Database("", null, null, null);
        // False is the inline flag, so handleInlineValue must leave the MetaRecord untouched.
        Database.BinaryCheck binaryCheck = new Database.BinaryCheck("SomeValue", false);
        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setSection("SomeSection");
        dataColumn.setName("SomeName");
        db.handleInlineValue(binaryCheck, mockMetaRecord, dataColumn);
        assertFalse("The method handleInlineBinaryValue should not have been called.", addIntergationFieldCalled[0]);
    }

	/**
	 * This method tests that the method handleColumnNameSpaces properly handles a column name with a space when the IntegrationObject.isResolveQueryColumnLabelSpaces is set to true
	 */
    public void testHandleColumnNameSpaces_True_ColumnNameWithSpace() {
    	IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(true);
        Database database = new Database(io);
        // With the flag on, each space becomes an underscore: "Name With Space" gives
        // "Name_With_Space".
        assertEquals("Name_With_Space", database.handleColumnNameSpaces("Name With Space"));
    }
	
	/**
	 * This method tests that the method handleColumnNameSpaces properly handles a column name with a space when the IntegrationObject.isResolveQueryColumnLabelSpaces is set to false
	 */
    public void testHandleColumnNameSpaces_False_ColumnNameWithSpace() {
        IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(false);
        Database database = new Database(io);
        // With the flag off, the label comes back unchanged, spaces included.
        assertEquals("Name With Space", database.handleColumnNameSpaces("Name With Space"));
    }
 
	/**
	 * This method tests that the method handleColumnNameSpaces properly handles a column name with no space when the IntegrationObject.isResolveQueryColumnLabelSpaces is set to true, and is expected to return as is.
	 */
    public void testHandleColumnNameSpaces_True_ColumnNameWithNoSpace() {
        IntegrationObject io = new IntegrationObject();
        io.setIsResolveQueryColumnLabelSpaces(true);
        Database database = new Database(io);
        // A name without spaces comes back as is, even with the flag on.
        assertEquals("NameWithNoSpace", database.handleColumnNameSpaces("NameWithNoSpace"));
    }
 
	/**
	 * This method tests that the method getStagingTableColumns returns an array of column names pulled from the staging table that is passed to it.
	 * this method tests that there are two column names in the array (because there are two columns list in the mock). Both columns are validated that they are as expected.
	 * @throws Exception
	 */
    public void testGetStagingTableColumns() throws Exception {
    	// Create a mock of the class whose method is to be called.
        Database mockDatabase = EasyMock.createMockBuilder(Database.class).addMockedMethod("getStagingTableColumnList").createMock();
        // Create the list of columns that need to be in the array.
        List <StagingTableColumn> stagingTableColumns = new ArrayList<StagingTableColumn>();
        // Constructor arguments are table, column name and type. getStagingTableColumns must
        // return the column names in list order.
        StagingTableColumn stagingTableColumn1 = new StagingTableColumn("SomeStagingTableName", "TestColumn1", "TestColumnType1");
        StagingTableColumn stagingTableColumn2 = new StagingTableColumn("SomeStagingTableName", "TestColumn2", "TestColumnType2");
        stagingTableColumns.add(stagingTableColumn1);
        stagingTableColumns.add(stagingTableColumn2);
        // Add the expected parameters and return for the mock.
        EasyMock.expect(mockDatabase.getStagingTableColumnList("SomeStagingTableName")).andReturn(stagingTableColumns);
        // Replay the mock.
        EasyMock.replay(mockDatabase);
        // Get the return. 
        String [] arrayToValidate = mockDatabase.getStagingTableColumns("SomeStagingTableName");
        // The expected length is 2.
        assertTrue(arrayToValidate.length == 2);
        // Validate each column is as expected.
        assertEquals("A staging table column name is incorrect." ,"TestColumn1", arrayToValidate [0]);
        // Only getStagingTableColumnList is mocked; getStagingTableColumns runs its real code
        // against the returned list.
        assertEquals("A staging table column name is incorrect." ,"TestColumn2", arrayToValidate [1]);
    }
	
}
