package com.quatavio.custom.integration.gdpr;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quatavio.custom.integration.PlatformTestCase;
import com.quatavio.custom.integration.gdpr.dao.GdprRecordManagerDaoImpl;
import com.quatavio.custom.integration.gdpr.dao.GdprSqlResultsContainer;
import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;
import com.quatavio.platform.persistence.DbUtils;
import com.quatavio.ws.dto.IntegrationRecord;

/**
 * The GDPR tasks run as the platform runs them on the manager record 1401 of the stand-in's seed,
 * over a building whose table row and notes (main and language) hold a person's name.
 */
public class GdprJobTest extends PlatformTestCase {

	/**
	 * Binary names of nested classes (Outer$Inner), the form Class.forName in runTask needs to
	 * load them.
	 */
	private static final String SEARCH = "com.quatavio.custom.integration.gdpr.BaseGdprIntegration$HandleStringSearch";
	private static final String REPLACE = "com.quatavio.custom.integration.gdpr.BaseGdprIntegration$HandleStringReplaceFromResults";
	/**
	 * The three tables setUp writes to; tearDown clears each of them by SPEC_ID.
	 */
	private static final String[] TABLES = { "T_TRIBUILDING", "IBS_SPEC_VALUE_NOTES", "L_IBS_SPEC_VALUE_NOTES" };

	private final JdbcTemplate db = DbUtils.getDatabase();
	private long building;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		building = save(new IntegrationRecord(6, 61L, "triBuilding", -1L, -1L, -1L, null), "triNameTX", "Erika Mustermann");
		// The address only contains the name, so only a contains search can find it.
		db.update("INSERT INTO T_TRIBUILDING (SPEC_ID, TRINAMETX, TRIADDRESSTX) VALUES (?, ?, ?)", building, "Erika Mustermann",
				"c/o Erika Mustermann, 1 Elm Road");
		// Notes are stored as UTF-8 bytes, and values() decodes them the same way. ATR_SEQ 5 shows
		// up as the field part of the expected result keys.
		db.update("INSERT INTO IBS_SPEC_VALUE_NOTES (SPEC_ID, ATR_SEQ, NOTE_VALUE) VALUES (?, 5, ?)", building, "Erika Mustermann".getBytes("UTF-8"));
		db.update("INSERT INTO L_IBS_SPEC_VALUE_NOTES (SPEC_ID, ATR_SEQ, NOTE_VALUE) VALUES (?, 5, ?)", building, "Anruf: Erika Mustermann".getBytes("UTF-8"));
	}

	@Override
	protected void tearDown() throws Exception {
		for (String table : TABLES) {
			db.update("DELETE FROM " + table + " WHERE SPEC_ID = ?", building);
		}
		super.tearDown();
	}

	public void testSearchCreatesOneResultPerHitAssociatedToManagerAndRecord() throws Exception {
		// Search text differs in case from every stored value, so each hit below shows the
		// case-insensitive contains mode at work.
		criteria("erika MUSTERMANN", false, true);

		// runTask returns Boolean.valueOf of a CustomBusinessConnectTask's result, so TRUE means
		// the task reported success.
		assertEquals(Boolean.TRUE, client.runTask(SEARCH, new long[] { 1401 }, null));

		Set<Long> both = new TreeSet<Long>(Arrays.asList(1401L, building));
		Map<String, Set<Long>> expected = new HashMap<String, Set<Long>>();
		expected.put(building + "|triBuilding|triNameTX|T_TRIBUILDING|TRINAMETX|Erika Mustermann", both);
		expected.put(building + "|triBuilding|triAddressTX|T_TRIBUILDING|TRIADDRESSTX|c/o Erika Mustermann, 1 Elm Road", both);
		// For notes, the BO and field parts of the key are the table name and the ATR_SEQ, not a
		// BO field.
		expected.put(building + "|IBS_SPEC_VALUE_NOTES|5|IBS_SPEC_VALUE_NOTES|NOTE_VALUE|Erika Mustermann", both);
		expected.put(building + "|L_IBS_SPEC_VALUE_NOTES|5|L_IBS_SPEC_VALUE_NOTES|NOTE_VALUE|Anruf: Erika Mustermann", both);
		// Map equality also rejects any extra result, so exactly these four hits must exist.
		assertEquals(expected, results());
	}

	public void testReplaceUpdatesEachFoundValueInItsTableAndRow() throws Exception {
		criteria("erika MUSTERMANN", false, true);
		// Replace is run after a search on the same manager, so search results exist for it to
		// use.
		client.runTask(SEARCH, new long[] { 1401 }, null);

		assertEquals(Boolean.TRUE, client.runTask(REPLACE, new long[] { 1401 }, null));

		// In contains mode only the matched part is replaced, which leaves "c/o ", ", 1 Elm Road"
		// and "Anruf: " in place.
		assertEquals(Arrays.asList("REDACTED", "c/o REDACTED, 1 Elm Road", "REDACTED", "Anruf: REDACTED"), values());
	}

	public void testCaseSensitiveExactSearchMatchesOnlyTheSameCaseAndReplacesNotes() throws Exception {
		criteria("erika mustermann", true, false);
		client.runTask(SEARCH, new long[] { 1401 }, null);
		// No stored value is all lowercase, so a case-sensitive exact search finds nothing.
		assertEquals(0, results().size());

		criteria("Erika Mustermann", true, false);
		client.runTask(SEARCH, new long[] { 1401 }, null);
		// Two hits: the name column and the main note, whose whole values equal the text. The
		// address and the language note hold more than the text, so they do not match.
		assertEquals(2, results().size());
		client.runTask(REPLACE, new long[] { 1401 }, null);

		assertEquals(Arrays.asList("REDACTED", "c/o Erika Mustermann, 1 Elm Road", "REDACTED", "Anruf: Erika Mustermann"), values());
	}

	/** The stage table's fields are those of the business object's staging fields. */
	public void testMetadataObjectsForStageTable() {
		GdprSqlResultsContainer container = new GdprSqlResultsContainer();
		new GdprRecordManagerDaoImpl(container).retrieveMetadataObjectsForBoStageTable("Location", "triBuilding", 61L, "S_TRIBUILDING");
		// TreeSet sorts the entries, which keeps the toString compared below the same from run to
		// run.
		Set<String> fields = new TreeSet<String>();
		for (GdprMetadataObject o : container.getGdprMetadataObjects()) {
			fields.add(o.getBoFieldName() + "|" + o.getDbTableName() + "|" + o.getDbFieldName());
		}
		assertEquals("[triAddressTX|S_TRIBUILDING|TRIADDRESSTX, triCityTX|S_TRIBUILDING|TRICITYTX, triNameTX|S_TRIBUILDING|TRINAMETX]", fields.toString());
	}

	/** A contains-replace over all records replaces each note of a record on its own. */
	public void testContainsReplaceWithoutRecordIdReplacesEachNote() throws Exception {
		// A second note on the same building (ATR_SEQ 6) that only contains the name, next to the
		// exact one at 5.
		db.update("INSERT INTO IBS_SPEC_VALUE_NOTES (SPEC_ID, ATR_SEQ, NOTE_VALUE) VALUES (?, 6, ?)", building, "Anruf: Erika Mustermann".getBytes("UTF-8"));
		new GdprRecordManagerDaoImpl(new GdprSqlResultsContainer()).processDbFieldUpdateContains(new GdprMetadataObject("IBS_SPEC_VALUE_NOTES",
				"IBS_SPEC_VALUE_NOTES", "NOTE_VALUE", "IBS_SPEC_VALUE_NOTES", "NOTE_VALUE"), "Erika Mustermann", "REDACTED");
		// Ordered by ATR_SEQ: 5 becomes "REDACTED" and 6 becomes "Anruf: REDACTED". CAST reads the
		// stored bytes as text.
		assertEquals(Arrays.asList("REDACTED", "Anruf: REDACTED"),
				db.queryForList("SELECT CAST(NOTE_VALUE AS CHAR) FROM IBS_SPEC_VALUE_NOTES WHERE SPEC_ID = ? ORDER BY ATR_SEQ", String.class, building));
	}

	/** Sets the manager's search text (replacement REDACTED) and flags. */
	private void criteria(String search, boolean caseSensitive, boolean contains) throws Exception {
		set(1401L, "triSearchTX", search, "triReplaceTX", "REDACTED", "triCaseSensitiveBL", caseSensitive ? "TRUE" : "FALSE",
				"triContainsBL", contains ? "TRUE" : "FALSE");
	}

	/** Each search result record as "record|BO|field|table|column|value found", with the records it is associated to. */
	private Map<String, Set<Long>> results() throws Exception {
		Map<String, Set<Long>> out = new HashMap<String, Set<Long>>();
		JSONArray records = new JSONObject(FileUtils.readFileToString(new File(data, "data.json"), "UTF-8")).getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			// Only triGDPRSearchResults records count, so the seed's other records never appear in
			// the map.
			if (!"triGDPRSearchResults".equals(r.getString("bo"))) {
				continue;
			}
			JSONObject f = r.getJSONObject("fields").getJSONObject("General");
			Set<Long> to = new TreeSet<Long>();
			JSONArray associations = r.getJSONArray("associations");
			for (int j = 0; j < associations.length(); j++) {
				// Collects the "to" id of each association, here expected to be 1401 and the
				// building.
				to.add(associations.getJSONObject(j).getLong("to"));
			}
			out.put(f.getString("triRecordIdNU") + "|" + f.getString("triBusinessObjectNameTX") + "|" + f.getString("triFieldNameTX") + "|"
					+ f.getString("triDatabaseTableTX") + "|" + f.getString("triDatabaseFieldTX") + "|" + f.getString("triValueFoundTX"), to);
		}
		return out;
	}

	/** The building's name and address in its table, then its note and language note. */
	private List<String> values() throws Exception {
		// queryForMap and queryForObject expect exactly one row; Spring throws on none or several,
		// which setUp's single inserts satisfy.
		Map<String, Object> row = db.queryForMap("SELECT TRINAMETX, TRIADDRESSTX FROM T_TRIBUILDING WHERE SPEC_ID = ?", building);
		byte[] note = db.queryForObject("SELECT NOTE_VALUE FROM IBS_SPEC_VALUE_NOTES WHERE SPEC_ID = ?", byte[].class, building);
		byte[] languageNote = db.queryForObject("SELECT NOTE_VALUE FROM L_IBS_SPEC_VALUE_NOTES WHERE SPEC_ID = ?", byte[].class, building);
		return Arrays.asList((String) row.get("TRINAMETX"), (String) row.get("TRIADDRESSTX"), new String(note, "UTF-8"),
				new String(languageNote, "UTF-8"));
	}
}
