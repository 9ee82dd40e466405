/*
 * Runs as a custom workflow task that fills an integration's table with generated test rows.
 * execute binds the web service client for the user and resolves the record id from the records
 * passed in. generateData then reads the record's data map and integration object and asks
 * Database to insert the configured number of rows. Any exception is logged and reported as false.
 */
package com.quatavio.custom.integration.setup;

import com.quatavio.custom.integration.AbstractIntegration;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GenerateTestData extends AbstractIntegration implements CustomBusinessConnectTask {

	private Logger log = Logger.getLogger(GenerateTestData.class);
 
	public GenerateTestData() {
		super();
	}
	
	@Override
	public boolean execute(QuatavioWS client, long userId, Record[] records) {
		boolean isSuccessful = true;
		try {
			client.register(userId);
			// ContentService in generateData is built from this field, so it must be set before
			// generateData runs.
			this.client = client;
			
			Long recordId = checkAndReturnRecordId(records);
			isSuccessful = generateData(recordId);
		} catch (Exception e) {
			isSuccessful = false;
			log.error(e, e);
		}
		return isSuccessful;
	}
	
	protected boolean generateData(Long recordId) throws Exception {
		IntegrationObject io = getIntegrationObject(recordId);
		
		ContentService service = new ContentService(this.client);
		DataMap map = service.getDataMapObject(recordId);
		List<DataMap.DataColumn> dataColumns = map.getColumns();
		
		// LinkedHashMap keeps the data map's column order, and a repeated external name overwrites
		// the earlier default but keeps its first position.
		Map<String, String> columns = new LinkedHashMap<String, String>();
		for (DataMap.DataColumn dc : dataColumns) {
			// Binary columns and the columns GenerateSQL.isDocMgrContentColumn flags are left out,
			// so the generated rows get no value for them.
			if (dc.isBinary() || GenerateSQL.isDocMgrContentColumn(map, dc.getDefaultValue())) {
				continue;
			}
			columns.put(dc.getExternal(), dc.getDefaultValue());
		}
		Database database = new Database(io);
		int totalCount = database.insertTestData(io.getTableName(), columns, io.getTestRows());
		// Success needs every row. With getTestRows 10 and totalCount 7, the error below logs
		// "only [7] out of [10]" and false is returned.
		if (totalCount == io.getTestRows()) {
			return true;
		}
		log.error("Could not insert all rows for test: only [" + totalCount + "] out of [" + io.getTestRows() + "]");
		return false;
	}
}
