/*
 * Builds a CREATE TABLE script for the integration object behind a workflow record and saves it
 * into that record's "triSQLScriptBI" binary field. execute registers the user and stores the
 * client in the inherited client field, which ContentService and the data map lookups later read,
 * so it must be set before generateSQL runs. generateSQL picks Oracle or MSSQL syntax from
 * Database and a column layout from the object's direction. Each column line comes from
 * createColumn or createBlobColumn, and the lines are joined with ",\n". Exceptions are logged and
 * turned into a false result instead of being thrown.
 */
package com.quatavio.custom.integration.setup;

import com.quatavio.custom.integration.AbstractIntegration;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.DatabaseUtils;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.Response;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GenerateSQL extends AbstractIntegration implements CustomBusinessConnectTask {

	private Logger log = Logger.getLogger(GenerateSQL.class);
 
	public GenerateSQL() {
		super();
	}
	
	private static final String RESERVED_WORD_CONTENT = "CONTENT";
	private static final String MODULE_NAME = "Document";
	private static final String BO_NAME = "Document";
	
	/**
	 * Any exception from registration, record lookup or generation is logged and yields false; a
	 * failed save also yields false through loadScriptToIntegrationObject.
	 */
	@Override
	public boolean execute(QuatavioWS client, long userId, Record[] records) {
		boolean isSuccessful = true;
		try {
			client.register(userId);
			this.client = client;
			
			Long recordId = checkAndReturnRecordId(records);
			isSuccessful = generateSQL(recordId);
		} catch (Exception e) {
			isSuccessful = false;
			log.error(e, e);
		}
		return isSuccessful;
	}
	
	private boolean generateSQL(Long recordId) throws Exception {
		IntegrationObject io = getIntegrationObject(recordId);
		
		Database database = new Database(io);

		StringBuilder sql = new StringBuilder();
		// The header comment names the target database, for example "-- Auto generated script for
		// ORACLE.".
		sql.append("-- Auto generated script");
		if (database.isOracle()) {
			sql.append(" for ORACLE.\n");
		} else {
			sql.append(" for MSSQL.\n");
		}
		sql.append("CREATE TABLE ").append(io.getTableName()).append(" (\n");
		if ("Inbound".equals(io.getDirection())) {
			sql.append(generateInboundTable(io, database.isOracle()));
		} else if ("Outbound".equals(io.getDirection())) {
			sql.append(generateOutboundTable(io, database.isOracle()));
		}
		ClassLoaderUtils.Log("Generated SQL [" + sql.toString() + "]", log, io.isDebug());
		return loadScriptToIntegrationObject(io, sql);
	}
	
	/**
	 * Inbound tables start with four fixed tracking columns, then add one column per data map
	 * column. The Oracle variant also appends a sample trigger and sequence, because its IMD_ID
	 * column has no identity of its own.
	 */
	private String generateInboundTable(IntegrationObject io, boolean isOracle) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		ContentService service = new ContentService(client);
		DataMap map = service.getDataMapObject(io.getRecordId());
		List<DataMap.DataColumn> columns = map.getColumns();
		sql.append(createColumn("IMD_ID", true, isOracle)).append(",\n");
		// createColumn with no default ends in a space, so the appended DEFAULT 'Ready' still
		// reads as valid SQL.
		sql.append(createColumn("IMD_STATUS", false, isOracle)).append(" DEFAULT '").append("Ready").append("'").append(",\n");
		sql.append(createColumn("IMD_MESSAGE", false, isOracle)).append(",\n");
		sql.append(createColumn("QUATAVIO_RECORD_ID", false, isOracle)).append(",\n");
		
		int size = columns.size();
		int currentSize = 1;
		for (DataMap.DataColumn column : columns) {
			String external = column.getExternal();
			// Binary columns, and "CONTENT" columns of a Document map, are stored as BLOB or
			// VARBINARY instead of text.
			if (column.isBinary() || isDocMgrContentColumn(map, column.getDefaultValue())) {
				sql.append(createBlobColumn(external, isOracle));
			} else {
				sql.append(createColumn(external, false, isOracle, column.getDefaultValue()));
			}
			
			// The post-increment leaves out the comma after the last column: with 3 columns the
			// checks are 1<3, 2<3 and then 3<3, which fails.
			if (currentSize++ < size) {
				sql.append(",\n");
			}
		}
		sql.append("\n").append(")");
		
		// Only the Oracle script ends the CREATE TABLE with ";", since further statements follow
		// it.
		if (isOracle) {
			sql.append(";\n\n");
			sql.append("-- It is recommended to create a database Sequence and apply a Trigger to the IMD_ID column\n");
			sql.append("-- for each table created to automatically increment the value as rows are inserted. \n");
			sql.append("-- Here is a sample Trigger create script for this table using the Sequence name in the sample script below.\n");
			sql.append("CREATE OR REPLACE TRIGGER ").append(io.getTableName()).append("_trigger\n");
			sql.append(" BEFORE INSERT ON ").append(io.getTableName()).append(
					" FOR EACH ROW\n");
			sql.append(" begin\n");
			sql.append("  select IMD_ID_SEQ.nextval into :new.imd_id from dual;\n");
			sql.append("end;\n\n");
			sql.append("-- Here is a sample Sequence create script. Only run once.\n");
			sql.append("CREATE SEQUENCE IMD_ID_SEQ\n");
			sql.append(" START WITH 1\n");
			sql.append(" MAXVALUE 18446744073709551615\n");
			sql.append(" MINVALUE 1\n");
			sql.append(" NOCYCLE\n");
			sql.append(" NOCACHE\n");
			sql.append(" NOORDER;\n");
		}
		return sql.toString();
	}
	
    /**
     * Returns true only when the default value equals "CONTENT" ignoring case and the map belongs
     * to the Document module and business object. For example, "content" on such a map gives true,
     * and a blank value gives false.
     */
    public static boolean isDocMgrContentColumn(DataMap dataMap, String defaultValue) {
        if (StringUtils.isNotBlank(defaultValue) && isDocMgrContentObject(dataMap)) {
            if (GenerateSQL.RESERVED_WORD_CONTENT.equalsIgnoreCase(defaultValue)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A null map gives false, so callers need no null check of their own.
     */
    public static boolean isDocMgrContentObject(DataMap dataMap) {
        if ((null != dataMap) &&
                GenerateSQL.MODULE_NAME.equalsIgnoreCase(dataMap.getModuleName()) &&
                GenerateSQL.BO_NAME.equalsIgnoreCase(dataMap.getBoName())) {
            return true;
        }
        return false;
    }
	
	/**
	 * Outbound tables start with QUATAVIO_RECORD_ID and TRANSACTION_ID. Dynamic objects take their
	 * columns from the data map. Other objects take them from the labels of the first row returned
	 * by the object's query.
	 */
	private String generateOutboundTable(IntegrationObject io, boolean isOracle) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(createColumn("QUATAVIO_RECORD_ID", false, isOracle)).append(",\n");
		sql.append(createColumn("TRANSACTION_ID", false, isOracle)).append(",\n");
		
		int size = 0;
		int currentSize = 1;
		if (io.isDynamic()) {
			DataMap map = io.getDataMap(client);
			List<DataMap.DataColumn> columns = map.getColumns();
			size = columns.size();
			for(DataMap.DataColumn column : columns) {
				String external = column.getExternal();
				if (column.isBinary() || isDocMgrContentColumn(map, column.getDefaultValue())) {
					sql.append(createBlobColumn(external, isOracle));
				} else {
					sql.append(createColumn(external, false, isOracle, StringUtils.defaultIfEmpty(column.getDefaultValue(), "")));
				}
				if (currentSize++ < size) {
					sql.append(",\n");
				}
			}
		} else {
			// Only the first row is read, and its data labels name the columns; the values are
			// ignored and every column becomes text.
			QuatavioResultSet trs = runQuery(io);
			trs.next();
			QuatavioRow tr = trs.getQuatavioRow();
			List<QuatavioRow.Data> columns = tr.getDataList();
			size = columns.size();
			
			for(QuatavioRow.Data column : columns) {
				// Labels may hold spaces, so they pass through the object's space handling before
				// use as column names.
				sql.append(createColumn(handleColumnNameSpaces(io, column.getLabel()), false, isOracle));
				if (currentSize++ < size) {
					sql.append(",\n");
				}
			}
		}
		sql.append("\n").append(")");
		return sql.toString();
	}
	
	/**
	 * Package-private so the tests can call it; it delegates to DatabaseUtils.
	 */
	String handleColumnNameSpaces(IntegrationObject io, String columnName) {
		return DatabaseUtils.get().handleColumnNameSpaces(io, columnName);
	}
	
	private String createColumn(String name, boolean isIdField, boolean isOracle) {
		return createColumn(name, isIdField, isOracle, null);
	}

	/**
	 * Names are upper-cased. An ID column is INTEGER NOT NULL on Oracle or an auto-incrementing
	 * NUMERIC IDENTITY on MSSQL. Every other column is a 1000-character string, case-sensitive on
	 * MSSQL through its collation. Single quotes in a default are doubled, so O'Brien becomes
	 * DEFAULT 'O''Brien', and a blank or null default adds nothing.
	 */
	private String createColumn(String name, boolean isIdField, boolean isOracle, String defaultValue) {
		StringBuilder sb = new StringBuilder("\t").append(name.toUpperCase());
		if (isIdField) {
			if (isOracle) {
				sb.append(" INTEGER NOT NULL");
			} else {
				sb.append(" NUMERIC (18, 0) IDENTITY(1,1) NOT NULL");
			}
		} else {
			if(!StringUtils.isBlank(defaultValue)) {
				defaultValue = "DEFAULT '" + StringUtils.replace(defaultValue, "'", "''") + "'";
			} else {
				defaultValue = "";
			}
			if (isOracle) {
				sb.append(" VARCHAR2(1000) " + defaultValue);
			} else {
				sb.append(" VARCHAR(1000) COLLATE SQL_Latin1_General_CP1_CS_AS " + defaultValue);
			}
			
		}
		return sb.toString();
	}
	
	private String createBlobColumn(String name, boolean isOracle) {
		StringBuilder sb = new StringBuilder("\t").append(name.toUpperCase());
		if (isOracle) {
			sb.append(" BLOB");
		} else {
			sb.append(" VARBINARY(MAX)");
		}
		return sb.toString();
	}
	
	/**
	 * The script is saved as text into the binary field. A "Failed" status is turned into an
	 * exception so that it is logged and returns false the same way as a thrown error.
	 */
	private boolean loadScriptToIntegrationObject(IntegrationObject io, StringBuilder sql) {
		boolean isSuccessful = true;
		ContentService content = new ContentService(client);
		
		try {
			Response response = content.saveBinaryField(io.getRecordId(), "triSQLScriptBI", sql.toString());
			if ("Failed".equalsIgnoreCase(response.getStatus())) {
				throw new Exception("Could not save binary content: " + response.getMessage());
			}
		} catch (Exception e) {
			log.error(e, e);
			isSuccessful = false;
		}
		return isSuccessful;
	}
}
