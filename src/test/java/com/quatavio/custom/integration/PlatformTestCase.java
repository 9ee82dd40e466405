package com.quatavio.custom.integration;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.platform.StandInWS;
import com.quatavio.platform.persistence.DbUtils;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ResponseHelperHeader;

/**
 * Runs a test against the stand-in platform on a fresh copy of its seed data (stubs/seed), with
 * the platform database (MariaDB) at hand, as the README's start does.
 */
public abstract class PlatformTestCase extends TestCase {

	protected File data;
	protected StandInWS client;

	@Override
	protected void setUp() throws Exception {
		// One folder per test class and method, deleted and copied afresh from the seed, so no
		// test sees another's changes.
		data = new File("target/test-platform/" + getClass().getSimpleName() + "-" + getName());
		FileUtils.deleteDirectory(data);
		FileUtils.copyDirectory(new File("stubs/seed"), data);
		// Loads the schema script into the platform database before every test.
		com.quatavio.platform.Launcher.loadSql(DbUtils.getDatabase(), "/platform-schema.sql");
		client = new StandInWS(data);
	}

	/** Sets General fields of a record through the platform: name, value, name, value... */
	protected void set(long id, String... nameValues) throws Exception {
		IntegrationRecord ir = new IntegrationRecord();
		ir.setId(id);
		save(ir, nameValues);
	}

	/** Saves the record with these General fields through the platform; returns its id. */
	protected long save(IntegrationRecord ir, String... nameValues) throws Exception {
		// Names and values alternate; a trailing name without a value is dropped, e.g. three
		// arguments make one field.
		IntegrationField[] fields = new IntegrationField[nameValues.length / 2];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new IntegrationField(nameValues[2 * i], nameValues[2 * i + 1]);
		}
		IntegrationSection section = new IntegrationSection("General");
		section.setFields(fields);
		ir.setSections(new IntegrationSection[] { section });
		ResponseHelperHeader saved = client.saveRecord(new IntegrationRecord[] { ir });
		// Fails the test when the platform refuses the save.
		assertFalse(saved.isAnyFailed());
		return saved.getResponseHelpers()[0].getRecordId();
	}

	/** The record with this id or name as the stand-in keeps it, or null. */
	protected JSONObject rec(Object idOrName) throws Exception {
		JSONArray records = new JSONObject(FileUtils.readFileToString(new File(data, "data.json"), "UTF-8")).getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			// Compared as text, so a Long id, a String id or a record name all match.
			if (String.valueOf(idOrName).equals(r.getString("id")) || String.valueOf(idOrName).equals(r.optString("name"))) {
				return r;
			}
		}
		return null;
	}

	/** The General fields of the record with this id or name. */
	protected JSONObject general(Object idOrName) throws Exception {
		return rec(idOrName).getJSONObject("fields").getJSONObject("General");
	}

	protected String binary(long id, String field) throws Exception {
		return IOUtils.toString(new ContentService(client).getBinary(id, field), "UTF-8");
	}

	/** @return the IO's latest Integration Instance, checked for its processed, successful and failed counts */
	protected long assertCounts(long io, String processed, String good, String bad) throws Exception {
		Association[] included = client.getAssociatedRecords(io, "Included In", 1);
		// The last Included In association is taken as the latest instance; with none the lookup
		// throws.
		long instance = included[included.length - 1].getAssociatedRecordId();
		JSONObject fields = general(instance);
		// Counts are compared as the strings the record stores.
		assertEquals(Arrays.asList(processed, good, bad), Arrays.asList(fields.getString("triRecordsProcessedNU"),
				fields.getString("triRecordsSuccessfulNU"), fields.getString("triRecordsFailedNU")));
		return instance;
	}
}
