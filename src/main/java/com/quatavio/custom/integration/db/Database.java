package com.quatavio.custom.integration.db;

import com.quatavio.custom.integration.BaseIntegration;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.BinaryObject;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.setup.GenerateSQL;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.DatabaseUtils;
import com.quatavio.custom.integration.util.DateUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ListDoesNotExistException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;

/**
 * The JDBC side of the integrations: the external tables of the Database integrations
 * (outbound insert, inbound import) and, on the platform database, the DataConnect jobs,
 * the staging tables and the field metadata used by File to DC and the data load.
 * The connection is opened on the first call of {@link #getDatabaseHandle()}.
 */
public class Database {

	private static final Logger LOG = Logger.getLogger(Database.class);

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Columns of an outbound table in front of the query's columns (see setup/GenerateSQL). */
	private static final String RECORD_ID_COLUMN = "QUATAVIO_RECORD_ID";
	private static final String TRANSACTION_ID_COLUMN = "TRANSACTION_ID";

	/** Columns of an inbound table in front of the data map's columns (see setup/GenerateSQL). */
	private static final String IMD_STATUS_READY = "Ready";
	private static final String IMD_STATUS_PROCESSED = "Processed";
	private static final String IMD_STATUS_FAILED = "Failed";
	private static final int IMD_MESSAGE_SIZE = 1000;

	/** DC_JOB.STATE, and DC_STATE of a staging row. */
	private static final int DC_STATE_NEW = 1;
	private static final int DC_STATE_READY = 2;

	/** The staging columns that every row gets from {@link #getStaticDCParams}, in that order. */
	private static final String[] STATIC_DC_COLUMNS = { "DC_JOB_NUMBER", "DC_CID", "DC_SEQUENCE_ID", "DC_STATE", "DC_GUI_NAME" };
	private static final String DC_CID_COLUMN = "DC_CID";

	private static final String ORACLE_COLUMNS_SQL = "SELECT COLUMN_NAME, DATA_TYPE FROM ALL_TAB_COLS WHERE TABLE_NAME=? ORDER BY COLUMN_NAME";
	private static final String MSSQL_COLUMNS_SQL = "SELECT NAME, TYPE_NAME(SYSTEM_TYPE_ID) FROM SYS.COLUMNS WHERE OBJECT_ID =(SELECT OBJECT_ID FROM SYS.TABLES WHERE NAME = ?) ORDER BY NAME";
	private static final String DB2_COLUMNS_SQL = "SELECT COLNAME, TYPENAME FROM SYSCAT.COLUMNS WHERE TABNAME=? ORDER BY COLNAME";
	private static final String STANDARD_COLUMNS_SQL = "SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";

	private static final String BO_JOIN = " FROM IBS_SPEC_TYPE t JOIN IBS_MODULE mo ON mo.MODULE_ID = t.MODULE_ID";

	private static final String STAGING_TABLE_NAME_SQL = "SELECT s.NAME" + BO_JOIN
			+ " JOIN IBS_SPEC_TYPE_STAGE s ON s.SPEC_TEMPLATE_ID = t.SPEC_TEMPLATE_ID WHERE t.TYPE_NAME = ? AND mo.MODULE_NAME = ?";
	private static final String STAGING_INFO_SQL = "SELECT mo.MODULE_NAME, mo.MODULE_ID, t.TYPE_NAME, t.SPEC_TEMPLATE_ID, s.NAME" + BO_JOIN
			+ " JOIN IBS_SPEC_TYPE_STAGE s ON s.SPEC_TEMPLATE_ID = t.SPEC_TEMPLATE_ID ORDER BY mo.MODULE_NAME, t.TYPE_NAME";
	private static final String METADATA_SQL = "SELECT m.ATR_NAME, m.ATR_TYPE, m.ATR_SIZE, m.IS_LOCATOR, m.STAGE_KEY, m.ROOT_CLASS_ID, m.ROOT_CLASS_NAME, m.LIST_ID" + BO_JOIN
			+ " JOIN IBS_SPEC_VALUE_META_DATA m ON m.SPEC_TEMPLATE_ID = t.SPEC_TEMPLATE_ID"
			+ " WHERE UPPER(m.ATR_NAME) = UPPER(?) AND mo.MODULE_NAME = ? AND t.TYPE_NAME = ? ORDER BY m.ATR_SEQ";
	private static final String FIELD_NAME_SQL = "SELECT f.ATR_NAME" + BO_JOIN
			+ " JOIN OBJECT_FIELD_MAP f ON f.BO_ID = t.SPEC_TEMPLATE_ID WHERE t.TYPE_NAME = ? AND mo.MODULE_NAME = ? AND f.COLUMN_NAME = ? ORDER BY f.ATR_SEQ";
	private static final String LOCATOR_METADATA_SQL = "SELECT m.ATR_NAME, f.COLUMN_NAME, h.TABLE_NAME, lt.TYPE_NAME, lm.MODULE_NAME"
			+ " FROM IBS_SPEC_VALUE_META_DATA m"
			+ " JOIN IBS_SPEC_TYPE t ON t.SPEC_TEMPLATE_ID = m.SPEC_TEMPLATE_ID"
			+ " JOIN IBS_SPEC_TYPE lt ON lt.MODULE_ID = m.LOCATOR_MODULE_ID"
			+ " AND (m.LOCATOR_SPEC_TEMPLATE_ID IS NULL OR lt.SPEC_TEMPLATE_ID = m.LOCATOR_SPEC_TEMPLATE_ID)"
			+ " JOIN IBS_MODULE lm ON lm.MODULE_ID = lt.MODULE_ID"
			+ " JOIN OBJECT_MAP_HDR h ON h.BO_ID = lt.SPEC_TEMPLATE_ID"
			+ " JOIN OBJECT_FIELD_MAP f ON f.BO_ID = lt.SPEC_TEMPLATE_ID AND f.ATR_NAME = m.LOCATOR_ATR_NAME"
			+ " WHERE m.ATR_NAME = ? AND t.TYPE_NAME = ? AND m.IS_LOCATOR = 1 ORDER BY lt.TYPE_NAME";
	private static final String ROOT_CLASS_ID_SQL = "SELECT m.ROOT_CLASS_ID FROM IBS_SPEC_VALUE_META_DATA m"
			+ " JOIN IBS_SPEC_TYPE t ON t.SPEC_TEMPLATE_ID = m.SPEC_TEMPLATE_ID WHERE t.TYPE_NAME = ? AND m.ATR_NAME = ?";
	private static final String CLASSIFICATION_ROOT_SQL = "SELECT SPEC_TEMPLATE_ID, OBJECT_PATH FROM IBS_SPEC WHERE SPEC_ID = ?";
	private static final String CLASSIFICATION_VALUES_SQL = "SELECT SPEC_NAME, OBJECT_PATH FROM IBS_SPEC WHERE SPEC_TEMPLATE_ID = ? ORDER BY OBJECT_PATH";

	private static final String JOB_NUMBER_SQL = "SELECT MAX(JOB_NUMBER) FROM DC_JOB";
	private static final String INSERT_JOB_SQL = "INSERT INTO DC_JOB (JOB_NUMBER, JOB_NAME, BO_NAME, CONCURRENCY, STATE, CREATED_BY, CREATED_DATE, UPDATED_DATE)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_JOB_SQL = "UPDATE DC_JOB SET STATE = ?, UPDATED_DATE = ? WHERE JOB_NUMBER = ? AND JOB_NAME = ?";

	/** The platform client, used to read lists and to save and fetch records and binaries. */
	public QuatavioWS client;

	private final IntegrationObject io;
	private final String url;
	private final String driverName;
	private final String user;
	private final String password;

	private JdbcTemplate jdbcTemplate;

	private List<BinaryObject> binaries;

	public Database(IntegrationObject io) {
		this.io = io;
		this.url = io.getConnectionString();
		this.driverName = io.getDriverName();
		this.user = io.getDbUser();
		this.password = io.getDbPassword();
	}

	public Database(String url, String driverName, String user, String password) {
		this.io = null;
		this.url = url;
		this.driverName = driverName;
		this.user = user;
		this.password = password;
	}

	/**
	 * @return the JdbcTemplate of this connection, created on the first call
	 */
	public synchronized JdbcTemplate getDatabaseHandle() {
		if (null == jdbcTemplate) {
			DriverManagerDataSource dataSource = new DriverManagerDataSource();
			if (StringUtils.isNotBlank(driverName)) {
				dataSource.setDriverClassName(driverName.trim());
			}
			dataSource.setUrl(StringUtils.trim(url));
			dataSource.setUsername(user);
			dataSource.setPassword(password);
			jdbcTemplate = new JdbcTemplate(dataSource);
		}
		return jdbcTemplate;
	}

	public boolean isOracle() {
		return StringUtils.startsWithIgnoreCase(StringUtils.trim(url), "jdbc:oracle");
	}

	public boolean isMSSQL() {
		String u = StringUtils.trim(url);
		return StringUtils.startsWithIgnoreCase(u, "jdbc:jtds:sqlserver") || StringUtils.startsWithIgnoreCase(u, "jdbc:sqlserver");
	}

	private boolean isDB2() {
		return StringUtils.startsWithIgnoreCase(StringUtils.trim(url), "jdbc:db2");
	}

	/**
	 * Runs <code>select 1+1 from table</code>.
	 * 
	 * @return true if the table could be read with this connection
	 */
	public boolean testConnection(String tableName) {
		try {
			getDatabaseHandle().queryForList("select 1+1 from " + tableName);
			return true;
		} catch (RuntimeException e) {
			LOG.error("Could not read the table [" + tableName + "] on [" + url + "]: " + e.getMessage(), e);
			return false;
		}
	}

	public Long queryForLong(String sql) {
		return getDatabaseHandle().queryForObject(sql, Long.class);
	}

	public String handleColumnNameSpaces(String columnName) {
		if (null == io) {
			return columnName;
		}
		return DatabaseUtils.get().handleColumnNameSpaces(io, columnName);
	}

	public String newTransactionId() {
		return UUID.randomUUID().toString();
	}

	public void addToBinaries(BinaryObject binary) {
		if (null == binaries) {
			binaries = new ArrayList<BinaryObject>();
		}
		binaries.add(binary);
	}

	public List<BinaryObject> getBinaries() {
		return binaries;
	}

	public void resetBinaries() {
		binaries = null;
	}

	/**
	 * Inserts <code>rows</code> rows into the table. A column whose value is blank gets
	 * the column name and the row number, so that every row is told apart.
	 * 
	 * @return the number of rows inserted
	 */
	public int insertTestData(String tableName, Map<String, String> columns, int rows) {
		List<String> names = new ArrayList<String>(columns.keySet());
		String sql = buildInsertStatement(tableName, names);
		int inserted = 0;
		try {
			for (int row = 1; row <= rows; row++) {
				Object[] values = new Object[names.size()];
				for (int i = 0; i < values.length; i++) {
					String value = columns.get(names.get(i));
					values[i] = StringUtils.isBlank(value) ? names.get(i) + "_" + row : value;
				}
				inserted += getDatabaseHandle().update(sql, values);
			}
		} catch (DataAccessException e) {
			LOG.error("Could not insert test data with sql[" + sql + "]: " + e.getMessage(), e);
		}
		return inserted;
	}

	/*
	 * Outbound
	 */

	/**
	 * Inserts every row of every page of the result set into the table: QUATAVIO_RECORD_ID,
	 * TRANSACTION_ID and one column per column label.
	 * 
	 * @param goodRecordIds
	 *            receives the record id of each row inserted
	 * @return one good per row inserted, one bad per row that failed
	 */
	public ResultsHelper insert(String tableName, QuatavioResultSet trs, List<Long> goodRecordIds, String transactionId) throws Exception {
		ResultsHelper results = new ResultsHelper();
		boolean localized = null != io && io.isLocalizedOutboundQuery();
		boolean debug = isDebug();
		int rowCount = 0;
		while (trs.next()) {
			QuatavioRow row = trs.getRow();
			Long recordId = row.getRecordId();
			List<String> names = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			names.add(RECORD_ID_COLUMN);
			values.add(String.valueOf(recordId));
			names.add(TRANSACTION_ID_COLUMN);
			values.add(transactionId);
			for (QuatavioRow.Data column : row.getDataList()) {
				names.add(handleColumnNameSpaces(column.getLabel()).toUpperCase());
				values.add(localized ? column.getDisplayValue() : column.getValue());
			}
			String sql = buildInsertStatement(tableName, names);
			try {
				getDatabaseHandle().update(sql, values.toArray());
				goodRecordIds.add(recordId);
				results.addGood(1);
				rowCount++;
			} catch (DataAccessException e) {
				String msg = "Could not insert record [" + recordId + "] into [" + tableName + "]: " + e.getMessage();
				LOG.error(msg, e);
				results.addBad(1);
				results.addToMessage(msg);
			}
		}
		ClassLoaderUtils.Log("Inserted [" + rowCount + "] rows into [" + tableName + "] for transaction [" + transactionId + "]", LOG, debug);
		return results;
	}

	/**
	 * Writes the binaries given, and those added before, into the rows of the transaction:
	 * the content of each binary field of each record goes into the column named after the
	 * binary's external name. The list of binaries is reset afterwards.
	 */
	public void processBinariesToDatabase(List<BinaryObject> binariesToAdd, List<Long> recordIds, IntegrationObject io, String transactionId) {
		if (null != binariesToAdd) {
			for (BinaryObject binary : binariesToAdd) {
				addToBinaries(binary);
			}
		}
		if (null == binaries || null == recordIds) {
			resetBinaries();
			return;
		}
		try {
			for (BinaryObject binary : binaries) {
				String sql = "UPDATE " + io.getTableName() + " SET " + handleColumnNameSpaces(binary.getExternal()).toUpperCase()
						+ " = ? WHERE " + RECORD_ID_COLUMN + " = ? AND " + TRANSACTION_ID_COLUMN + " = ?";
				for (Long recordId : recordIds) {
					try {
						InputStream is = binary.getBinaryContent(client, recordId);
						if (null == is) {
							continue;
						}
						byte[] content;
						try {
							content = IOUtils.toByteArray(is);
						} finally {
							is.close();
						}
						updateBlob(sql, content, String.valueOf(recordId), transactionId);
					} catch (Exception e) {
						LOG.error("Could not write the binary field [" + binary.getName() + "] of record [" + recordId + "] into column ["
								+ binary.getExternal() + "] of [" + io.getTableName() + "]: " + e.getMessage(), e);
					}
				}
			}
		} finally {
			resetBinaries();
		}
	}

	private void updateBlob(String sql, final byte[] content, final String recordId, final String transactionId) {
		getDatabaseHandle().execute(sql, new AbstractLobCreatingPreparedStatementCallback(new DefaultLobHandler()) {
			@Override
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException {
				lobCreator.setBlobAsBytes(ps, 1, content);
				ps.setString(2, recordId);
				ps.setString(3, transactionId);
			}
		});
	}

	/*
	 * Inbound
	 */

	/**
	 * Imports the rows of the IO's table whose IMD_STATUS is 'Ready': each row becomes a
	 * record as the data map says (like a line of a flat file, see file/FileFlat), with
	 * QUATAVIO_RECORD_ID as its record id when set. The row's IMD_STATUS is then set to
	 * 'Processed' or 'Failed', and IMD_MESSAGE to the record id or the error.
	 */
	public ResultsHelper importTable(IntegrationObject io, DataMap map) {
		ResultsHelper results = new ResultsHelper();
		try {
			String tableName = io.getTableName();
			Set<String> selected = new LinkedHashSet<String>();
			selected.add("IMD_ID");
			selected.add("IMD_STATUS");
			selected.add("IMD_MESSAGE");
			selected.add(RECORD_ID_COLUMN);
			for (DataColumn column : map.getColumns()) {
				if (StringUtils.isNotBlank(column.getExternal())
						&& (StringUtils.isBlank(column.getDefaultValue()) || isBinaryColumn(map, column))) {
					selected.add(column.getExternal().trim().toUpperCase());
				}
			}
			String sql = "SELECT " + StringUtils.join(selected, ", ") + " FROM " + tableName + " WHERE IMD_STATUS = ? ORDER BY IMD_ID";
			ClassLoaderUtils.Log("Calling SQL: [" + sql + "]", LOG, io.isDebug());
			List<Map<String, Object>> rows = getDatabaseHandle().queryForList(sql, IMD_STATUS_READY);

			PlatformRecords records = new PlatformRecords(client, io.isDebug());
			String updateSql = "UPDATE " + tableName + " SET IMD_STATUS = ?, IMD_MESSAGE = ? WHERE IMD_ID = ?";
			for (Map<String, Object> row : rows) {
				String[] status = importRow(io, map, row, records, results);
				getDatabaseHandle().update(updateSql, status[0], StringUtils.left(status[1], IMD_MESSAGE_SIZE), row.get("IMD_ID"));
			}
			ClassLoaderUtils.Log("Imported [" + rows.size() + "] rows from [" + tableName + "]", LOG, io.isDebug());
		} catch (Exception e) {
			LOG.error(e, e);
			results.addToMessage(e.getMessage());
			results.markIntegrationFailed();
		}
		return results;
	}

	/**
	 * Builds the record of one row and saves it.
	 * 
	 * @return the row's new IMD_STATUS and IMD_MESSAGE
	 */
	private String[] importRow(IntegrationObject io, DataMap map, Map<String, Object> row, PlatformRecords records, ResultsHelper results) {
		IntegrationRecord ir = new IntegrationRecord(map.getModuleId().intValue(), map.getBoId().longValue(), map.getBoName(),
				map.getGuiId().longValue(), -1L, -1L, map.getActionName());
		if (StringUtils.isNotBlank(map.getBaseParent())) {
			ir.setObjectPath(map.getBaseParent());
		}
		MetaRecord meta = new MetaRecord(ir);
		String value = "";
		try {
			Long rowRecordId = toRecordId(row.get(RECORD_ID_COLUMN));
			if (null != rowRecordId) {
				meta.setRecordId(rowRecordId);
				applyActionName(meta, map);
			}

			Map<BinaryObject, byte[]> contents = new LinkedHashMap<BinaryObject, byte[]>();
			for (DataColumn column : map.getColumns()) {
				if (isBinaryColumn(map, column)) {
					Object raw = row.get(StringUtils.trimToEmpty(column.getExternal()));
					if (null != raw) {
						BinaryCheck check = checkBinary(column, raw);
						handleInlineValue(check, meta, column);
						if (!check.isInline()) {
							contents.put(newBinaryObject(map, column), toBytes(raw));
						}
					}
					continue;
				}

				String defaultValue = column.getDefaultValue();
				value = StringUtils.isBlank(defaultValue) ? toText(row.get(StringUtils.trimToEmpty(column.getExternal()))) : defaultValue;

				DataColumn.SmartSection ss = column.getSmartSection();
				if (null != ss) {
					Long recordId = records.findRecordId(ss, value);
					if (null == recordId && ss.isFailOnError()) {
						String msg = "Could not get recordId for smartSection[" + column.getSection() + "] on row[" + row.get("IMD_ID")
								+ "], column[" + column.getExternal() + "] with value[" + value + "]. Record was not saved.";
						LOG.error(msg);
						results.addToMessage(msg);
						results.addFailureRecord(meta, msg, value);
						return new String[] { IMD_STATUS_FAILED, msg };
					}
					if (null != recordId) {
						IntegrationRows integrationRow = new IntegrationRows();
						integrationRow.setAction("APPEND");
						integrationRow.setRecordId(recordId);
						meta.addIntegrationSection(new IntegrationSection("find", column.getSection(), new IntegrationRows[] { integrationRow }));
					}
				} else if (!column.isReadOnly()) {
					if (column.isParent()) {
						Long recordId = records.findRecordId(column.getParentData(), value);
						if (null == recordId) {
							ClassLoaderUtils.Log("Could not find recordId for parent[" + value + "]", LOG, io.isDebug());
						} else {
							meta.setParentRecordId(recordId);
						}
					} else {
						meta.addIntegrationField(column.getSection(), column.getName(), DateUtils.checkDateFormat(column, value));
					}
				}

				if (column.isKey() && null == rowRecordId) {
					Long recordId = records.findRecordId(map, column.getSection(), column.getName(), value);
					ClassLoaderUtils.Log("Applying recordId[" + recordId + "] for update.", LOG, io.isDebug());
					meta.setRecordId(recordId);
					applyActionName(meta, map);
				}
			}

			ResponseHelperHeader rhh = records.save(meta);
			ResponseHelper[] rhs = rhh.getResponseHelpers();
			if (rhh.getFailed() > 0 || null == rhs || rhs.length == 0) {
				results.process(rhh, meta, io.isDebug());
				String msg = (null == rhs || rhs.length == 0) ? "The record was not saved." : rhs[0].getValue();
				return new String[] { IMD_STATUS_FAILED, StringUtils.defaultIfEmpty(msg, "The record was not saved.") };
			}
			Long savedId = Long.valueOf(rhs[0].getRecordId());
			meta.setRecordId(savedId);
			results.process(rhh, meta, io.isDebug());
			return saveContents(contents, savedId, results);
		} catch (Exception e) {
			String msg = "Could not import row [" + row.get("IMD_ID") + "]: " + e.getMessage();
			LOG.error(msg, e);
			results.addToMessage(msg);
			results.addFailureRecord(meta, msg, value);
			return new String[] { IMD_STATUS_FAILED, msg };
		}
	}

	/**
	 * Uploads the binary contents of a saved record.
	 * 
	 * @return 'Processed' with the record id, or 'Failed' with the binaries that could not be saved
	 */
	private String[] saveContents(Map<BinaryObject, byte[]> contents, Long recordId, ResultsHelper results) {
		StringBuilder errors = new StringBuilder();
		for (Map.Entry<BinaryObject, byte[]> content : contents.entrySet()) {
			String error;
			try {
				Response response = content.getKey().addBinaryContent(client, recordId, new ByteArrayInputStream(content.getValue()));
				error = (null != response && "Failed".equalsIgnoreCase(response.getStatus())) ? response.getMessage() : null;
			} catch (Exception e) {
				LOG.error(e, e);
				error = e.getMessage();
			}
			if (null != error) {
				errors.append(" [").append(content.getKey().getExternal()).append("]: ").append(error);
			}
		}
		if (errors.length() > 0) {
			String msg = "Record [" + recordId + "] was saved, but not its binary content" + errors;
			results.addToMessage(msg);
			results.addWarn(1);
			return new String[] { IMD_STATUS_FAILED, msg };
		}
		return new String[] { IMD_STATUS_PROCESSED, String.valueOf(recordId) };
	}

	/**
	 * A binary column of an inbound table: a Note's text goes inline into the record,
	 * the content of a Binary field (or of a document) is uploaded once the record is saved.
	 */
	private BinaryCheck checkBinary(DataColumn column, Object raw) {
		boolean inline = DataColumn.FIELD_TYPE_NOTE.equals(column.getFieldType());
		return new BinaryCheck(inline ? toText(raw) : null, inline);
	}

	public void handleInlineValue(BinaryCheck check, MetaRecord meta, DataColumn column) throws Exception {
		if (check.isInline()) {
			meta.addIntegrationField(column.getSection(), column.getName(), check.getValue());
		}
	}

	private boolean isBinaryColumn(DataMap map, DataColumn column) {
		return column.isBinary() || GenerateSQL.isDocMgrContentColumn(map, column.getDefaultValue());
	}

	private BinaryObject newBinaryObject(DataMap map, DataColumn column) {
		if (GenerateSQL.isDocMgrContentColumn(map, column.getDefaultValue())) {
			// the document's content is not a field of its own (as in QuatavioQuery.getDynamicQuery)
			DataColumn content = new DataColumn(column.getSection(), null, column.getExternal());
			content.setFieldType(DataColumn.FIELD_TYPE_BINARY);
			return new BinaryObject(content);
		}
		return new BinaryObject(column);
	}

	private void applyActionName(MetaRecord meta, DataMap map) {
		if (null != meta.getRecordId() && meta.getRecordId() > 0) {
			meta.getIntRecord().setActionName(""); // normal update
		} else {
			meta.getIntRecord().setActionName(map.getActionName());
		}
	}

	private static Long toRecordId(Object value) {
		String s = StringUtils.trimToEmpty(toText(value));
		if (s.length() == 0) {
			return null;
		}
		long id = new BigDecimal(s).longValue();
		return id > 0 ? Long.valueOf(id) : null;
	}

	private static String toText(Object value) {
		if (null == value) {
			return "";
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, UTF8);
		}
		return String.valueOf(value);
	}

	private static byte[] toBytes(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return toText(value).getBytes(UTF8);
	}

	/*
	 * File to DC and the platform's metadata
	 */

	/**
	 * @return the staging table of the business object, e.g. S_ORGANIZATION, or null if it has none
	 */
	public String getStagingTableName(String boName, String moduleName) {
		List<String> names = getDatabaseHandle().queryForList(STAGING_TABLE_NAME_SQL, String.class, boName, moduleName);
		return names.isEmpty() ? null : StringUtils.trim(names.get(0));
	}

	/**
	 * @return the business objects that have a staging table, by module name (trimmed)
	 */
	public Map<String, Staging> getStagingInfo() {
		final Map<String, Staging> stagingMap = new LinkedHashMap<String, Staging>();
		getDatabaseHandle().query(STAGING_INFO_SQL, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				String moduleName = StringUtils.trim(rs.getString(1));
				Staging staging = stagingMap.get(moduleName);
				if (null == staging) {
					staging = new Staging(moduleName, Long.valueOf(rs.getLong(2)));
					stagingMap.put(moduleName, staging);
				}
				staging.addStagingBo(rs.getString(3), Long.valueOf(rs.getLong(4)), StringUtils.trim(rs.getString(5)));
			}
		});
		return stagingMap;
	}

	public String getStagingTableColumnsSql() {
		if (isOracle()) {
			return ORACLE_COLUMNS_SQL;
		} else if (isMSSQL()) {
			return MSSQL_COLUMNS_SQL;
		} else if (isDB2()) {
			return DB2_COLUMNS_SQL;
		}
		return STANDARD_COLUMNS_SQL;
	}

	public List<StagingTableColumn> getStagingTableColumnList(final String stagingTableName) {
		return getDatabaseHandle().query(getStagingTableColumnsSql(), new Object[] { stagingTableName }, new RowMapper<StagingTableColumn>() {
			@Override
			public StagingTableColumn mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new StagingTableColumn(stagingTableName, rs.getString(1), rs.getString(2));
			}
		});
	}

	public String[] getStagingTableColumns(String stagingTableName) {
		List<StagingTableColumn> columns = getStagingTableColumnList(stagingTableName);
		String[] names = new String[columns.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.get(i).getColumnName();
		}
		return names;
	}

	/**
	 * @return the next DataConnect job number: the highest in DC_JOB plus one
	 */
	public int getJobNumber() {
		Integer max = getDatabaseHandle().queryForObject(JOB_NUMBER_SQL, Integer.class);
		return null == max ? 1 : max.intValue() + 1;
	}

	/**
	 * Creates the DataConnect job in state New.
	 * 
	 * @return 1 if the job was created
	 */
	public int insertNewDataConnectJob(int jobNumber, String jobName, int concurrency, String boName, Long userId) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			return getDatabaseHandle().update(INSERT_JOB_SQL, jobNumber, jobName, boName, concurrency, DC_STATE_NEW, userId, now, now);
		} catch (DataAccessException e) {
			LOG.error("Could not create the DataConnect job [" + jobNumber + ", " + jobName + "]: " + e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Sets the DataConnect job to Ready, for the platform to process its staging rows.
	 * 
	 * @return the number of jobs updated
	 */
	public int updateDataConnectJob(int jobNumber, String jobName) {
		try {
			return getDatabaseHandle().update(UPDATE_JOB_SQL, DC_STATE_READY, new Timestamp(System.currentTimeMillis()), jobNumber, jobName);
		} catch (DataAccessException e) {
			LOG.error("Could not set the DataConnect job [" + jobNumber + ", " + jobName + "] to Ready: " + e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * @return the values of the static staging columns of a row: DC_JOB_NUMBER, DC_CID (index 1),
	 *         DC_SEQUENCE_ID, DC_STATE and DC_GUI_NAME
	 */
	public LinkedList<Object> getStaticDCParams(int jobNumber, int sequenceId, String guiName, int cid) {
		LinkedList<Object> params = new LinkedList<Object>();
		params.add(Integer.valueOf(jobNumber));
		params.add(Integer.valueOf(cid));
		params.add(Integer.valueOf(sequenceId));
		params.add(Integer.valueOf(DC_STATE_READY));
		params.add(guiName);
		return params;
	}

	/**
	 * @return the INSERT of a staging row: the static columns of {@link #getStaticDCParams}, then
	 *         the columns given except DC_CID, whose value takes the static one's place
	 */
	public String buildInsertStatementForDC(String stagingTableName, List<String> columnNames) {
		List<String> names = new ArrayList<String>();
		for (String name : STATIC_DC_COLUMNS) {
			names.add(name);
		}
		for (String name : columnNames) {
			if (!DC_CID_COLUMN.equalsIgnoreCase(StringUtils.trim(name))) {
				names.add(name);
			}
		}
		return buildInsertStatement(stagingTableName, names);
	}

	public ListItem[] getListItems(long listId, QuatavioWS client) throws ListDoesNotExistException, InvalidArgumentException {
		return client.getListItems(listId);
	}

	/**
	 * @param rootClassificationId
	 *            the root of the classification; if it is blank or not positive, the root set
	 *            on the field's metadata
	 * @return the names of the classification values under the root, at any depth
	 */
	public ArrayList<String> getClassificationValues(String boName, String fieldName, String rootClassificationId) {
		ArrayList<String> values = new ArrayList<String>();
		Long rootId = toLong(rootClassificationId);
		if (null == rootId || rootId.longValue() <= 0) {
			List<Long> ids = getDatabaseHandle().queryForList(ROOT_CLASS_ID_SQL, Long.class, boName, fieldName);
			rootId = ids.isEmpty() ? null : ids.get(0);
		}
		if (null == rootId) {
			return values;
		}
		List<Map<String, Object>> roots = getDatabaseHandle().queryForList(CLASSIFICATION_ROOT_SQL, rootId);
		if (roots.isEmpty() || null == roots.get(0).get("OBJECT_PATH")) {
			return values;
		}
		String prefix = roots.get(0).get("OBJECT_PATH") + "\\";
		List<Map<String, Object>> candidates = getDatabaseHandle().queryForList(CLASSIFICATION_VALUES_SQL, roots.get(0).get("SPEC_TEMPLATE_ID"));
		for (Map<String, Object> candidate : candidates) {
			String path = (String) candidate.get("OBJECT_PATH");
			if (null != path && path.startsWith(prefix)) {
				values.add((String) candidate.get("SPEC_NAME"));
			}
		}
		return values;
	}

	private static Long toLong(String s) {
		try {
			return Long.valueOf(StringUtils.trim(s));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the distinct values of the column in the tables, in the order of the tables
	 */
	public ArrayList<String> getLocatorFieldData(String[] tableNames, String columnName) {
		Set<String> values = new LinkedHashSet<String>();
		String column = StringUtils.trim(columnName);
		for (String tableName : tableNames) {
			if (StringUtils.isBlank(tableName)) {
				continue;
			}
			String sql = "SELECT DISTINCT " + column + " FROM " + tableName.trim() + " WHERE " + column + " IS NOT NULL ORDER BY " + column;
			values.addAll(getDatabaseHandle().queryForList(sql, String.class));
		}
		return new ArrayList<String>(values);
	}

	/**
	 * @return rows of [name, type, size, locator "1"/"0", staging key "1"/"0", root classification id,
	 *         root classification, list id], blank where the field has none
	 */
	public ArrayList<String[]> getMetadata(String fieldName, String moduleName, String boName) {
		return new ArrayList<String[]>(getDatabaseHandle().query(METADATA_SQL, new Object[] { fieldName, moduleName, boName }, new RowMapper<String[]>() {
			@Override
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				String[] row = new String[8];
				for (int i = 0; i < row.length; i++) {
					row[i] = StringUtils.defaultString(rs.getString(i + 1));
				}
				return row;
			}
		}));
	}

	/**
	 * @return rows of [field name, column, table, business object, module], one per business object
	 *         the locator field looks in
	 */
	public ArrayList<String[]> getLocatorFieldMetadata(String fieldName, String boName) {
		return new ArrayList<String[]>(getDatabaseHandle().query(LOCATOR_METADATA_SQL, new Object[] { fieldName, boName }, new RowMapper<String[]>() {
			@Override
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) };
			}
		}));
	}

	/**
	 * @return the names of the fields stored in the column
	 */
	public ArrayList<String> getFieldNameFromColumnName(String boName, String moduleName, String columnName) {
		return new ArrayList<String>(getDatabaseHandle().queryForList(FIELD_NAME_SQL, String.class, boName, moduleName, columnName));
	}

	private String buildInsertStatement(String tableName, List<String> columnNames) {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		sb.append(StringUtils.join(columnNames, ", "));
		sb.append(") VALUES (");
		for (int i = 0; i < columnNames.size(); i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.append(")").toString();
	}

	private boolean isDebug() {
		return null != io && io.isDebug();
	}

	/**
	 * The value of a binary column of an inbound row, and whether it goes inline into the record.
	 */
	public static class BinaryCheck {
		private final String value;
		private final boolean inline;

		public BinaryCheck(String value, boolean inline) {
			this.value = value;
			this.inline = inline;
		}

		public String getValue() {
			return value;
		}

		public boolean isInline() {
			return inline;
		}
	}

	/**
	 * The record look-ups and the save of BaseIntegration, as file/FileFlat uses them.
	 */
	private static class PlatformRecords extends BaseIntegration {

		PlatformRecords(QuatavioWS client, boolean debug) {
			this.client = client;
			this.debug = debug;
		}

		Long findRecordId(DataMap map, String section, String name, String value) throws Exception {
			return getRecordId(map, section, name, value);
		}

		Long findRecordId(DataMap.DataColumn.HeaderObject headerObject, String value) throws Exception {
			return getRecordId(headerObject, value);
		}

		ResponseHelperHeader save(MetaRecord meta) throws Exception {
			return saveRecord(meta, debug);
		}
	}
}
