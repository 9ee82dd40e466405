/*
 * Checks each row of a delimited data file against the field metadata of a mapped business object,
 * building the error text for that row and a running tally of errors across rows. The constructor
 * loads the data map and the metadata for every mapped column once. After that, validate is called
 * once per row: it walks the mapped columns, finds each cell through the header index, checks the
 * cell by field type, and adds the value, converted in some cases, to the caller's parameter list.
 * Every message helper returns tab-indented text for the row and records a value-free form of it
 * in integrationSummary, and getIntegrationSummary reports those records sorted by count.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.DataLoadConstants;
import com.quatavio.custom.integration.Metadata;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.ListItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * One instance holds caches and summary state across many validate calls, so the same instance
 * should be used for every row of one data file.
 */
public class RecordValidation {
	protected QuatavioWS client;
	protected IntegrationObject io;
	protected DataMap map;
	protected List<DataMap.DataColumn> dataColumns;
	/**
	 * Keyed by database column name, which is the same key validate uses through column.getName(),
	 * so a column without an entry fails with a null lookup and is reported as an unknown error.
	 */
	protected HashMap<String, JSONObject> fieldMetadata;
	protected Database database;
	/**
	 * Classification values keyed by root classification id; filled on first use and reused for
	 * later rows, including an empty result.
	 */
	protected HashMap<String, ArrayList<String>> classificationMap;
	/**
	 * List items keyed by the list id as text, cached on first use like the other lookup maps.
	 */
	protected HashMap<String, ListItem[]> listMap;
	/**
	 * Locator values keyed as "locObjName:locColumnName", so fields that point at the same object
	 * column share one database query.
	 */
	protected HashMap<String, ArrayList<String>> locatorMap;
	/**
	 * Maps each summary message text to the row numbers, as strings, that produced it; the same
	 * row can appear more than once under one message.
	 */
	protected HashMap<String, ArrayList<String>> integrationSummary;

	public static Logger LOG = Logger.getLogger(RecordValidation.class);

	/**
	 * Creates only the summary map; client, io, database, dataColumns and the caches stay null, so
	 * validate needs one of the other constructors.
	 */
	public RecordValidation() {
		this.integrationSummary = new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Builds a Database from the same integration object and delegates to the three-argument
	 * constructor.
	 */
	public RecordValidation(QuatavioWS client, IntegrationObject io) throws Exception {
		this(client, io, new Database(io));
	}

	public RecordValidation(QuatavioWS client, IntegrationObject io, Database db) throws Exception {
		this.client = client;
		this.io = io;
		this.database = db;
		// The data map comes from the integration object using the client, and its columns fix the
		// order in which validate walks the fields and fills params.
		this.map = io.getDataMap(client);

		this.dataColumns = map.getColumns();

		// Collects the database column names in column order so that the metadata lookup below
		// returns one entry per mapped column.
		String[] columnNames = new String[this.dataColumns.size()];
		for (int i = 0, sz = columnNames.length; i < sz; i++) {
			columnNames[i] = this.dataColumns.get(i).getName();
		}

		this.fieldMetadata = Metadata.getFieldMetadata(client, database, map.getModuleName(), map.getBoName(),
				columnNames, map.getGuiId());

		this.classificationMap = new HashMap<String, ArrayList<String>>();
		this.listMap = new HashMap<String, ListItem[]>();
		this.locatorMap = new HashMap<String, ArrayList<String>>();
		this.integrationSummary = new HashMap<String, ArrayList<String>>();

	}

	/**
	 * Returns every message for this row joined together, or an empty string if the row passed;
	 * params gains one value per mapped column that has no header error, except DC_CID, which
	 * overwrites position 1, so params must already hold at least two entries or that column ends
	 * in the unknown-error message.
	 */
	public String validate(String[] row, Map<String, Integer> headerIndex, LinkedList<Object> params, int rowNum) {
		StringBuilder sb = new StringBuilder();

		// Loop through the columns of the dataMap
		for (DataMap.DataColumn column : this.dataColumns) {
			try {
				// The external name is trimmed so that spaces around the data map entry do not
				// stop the header match.
				String label = StringUtils.trimToEmpty(column.getExternal());
				int index = -1;

				// A mapped column missing from the data file header is reported and skipped.
				try {
					// An absent label makes get return null, and unboxing it into the int throws,
					// which routes to the header message; this check repeats on every row, so each
					// row reports it.
					index = headerIndex.get(label);
				} catch (Exception e) {
					sb.append(this.invalidDataFileHeaderMessage(label, column.getName(), rowNum));
					continue;
				}

				// Rows shorter than the header get an empty value for the missing cells.
				String value = new String();
				// For example, with index 4 and a row of length 4, the cell does not exist, so the
				// value becomes empty and only the required check can fail.
				if (index >= 0 && index + 1 <= row.length) {
					value = row[index];
				} else
					value = "";

				String dbColumnName = column.getName();

				// Shadows the field of the same name; from here on the name refers to the metadata
				// of this one column.
				JSONObject fieldMetadata = this.fieldMetadata.get(dbColumnName);
				String name = fieldMetadata.getString("name"); // clean name

				// A required field that is empty gets the required message and no type checks; an
				// optional empty field skips every type check but is still added to params.
				if (fieldMetadata.getBoolean("required") && value.isEmpty()) { // fail if required and empty
					sb.append(this.invalidRequiredMessage(name, rowNum));
				} else if (!value.isEmpty()) { // don't bother if value is empty
					String type = fieldMetadata.getString("type");

					if (type.equalsIgnoreCase("Text")) {
						// Without a usable size, SIZE_UNKNOWN_VALUE is used and the length is not checked
						// when it is negative.
						long maxSize = fieldMetadata.has("size") && !fieldMetadata.getString("size").isEmpty()
								&& !fieldMetadata.isNull("size") ?
										Long.parseLong(fieldMetadata.getString("size")) :
										DataLoadConstants.SIZE_UNKNOWN_VALUE.longValue();
						if (maxSize >= 0 && value.length() > maxSize)
							sb.append(this.invalidSizeMessage(name, maxSize, rowNum));

						// Locator fields are text fields whose value must equal, with case taken
						// into account, one value found in the linked object's column.
						if (fieldMetadata.getBoolean("locator")) {
							String locColumnName = fieldMetadata.getString("locColumnName");
							String locObjName = fieldMetadata.getString("locObjName");

							String key = locObjName + ':' + locColumnName;

							ArrayList<String> locatorValues = null;

							if (locatorMap.containsKey(key)) {
								locatorValues = locatorMap.get(key);
							} else {
								// locTableName may list several tables separated by commas, and
								// all of them are passed to the locator query.
								String locTableNames = fieldMetadata.getString("locTableName");
								String[] locTableNamesArr = locTableNames.split(",");
								locatorValues = database.getLocatorFieldData(locTableNamesArr, locColumnName);
								locatorMap.put(key, locatorValues);
							}

							// An empty result is cached too, so every later row with a value in
							// this field reports the empty-locator message without a new query.
							if (locatorValues.size() > 0) {
								boolean match = false;
								for (String s : locatorValues) {
									if (value.equals(s)) {
										match = true;
										break;
									}
								}

								if (!match) {
									sb.append(this.invalidLocatorMessage(value, name, rowNum));
								}
							} else {
								sb.append(this.emptyLocatorMessage(name, rowNum));
							}
						}
					} else if (type.equalsIgnoreCase("Checkbox")) {
						// Only the words true and false are accepted, in any case, so "TRUE" and
						// "False" pass while "1", "yes" and " true" fail.
						boolean isTrue = value.equalsIgnoreCase("true");
						boolean isFalse = value.equalsIgnoreCase("false");

						if (!(isTrue || isFalse)) {
							sb.append(this.invalidBooleanMessage(name, rowNum));
						}
					} else if (type.equalsIgnoreCase("Number")) {
						this.validateNumberValue(value, sb, name, rowNum);
					} else if (type.equalsIgnoreCase("Classification")) {
						String boName = map.getBoName();
						String rootClassificationId = fieldMetadata.getString("rootClassId");

						ArrayList<String> classificationValues = null;
						// The cache key is only the root classification id, so two fields with the
						// same root share the values loaded for whichever was seen first.
						if (classificationMap.containsKey(rootClassificationId)) {
							classificationValues = classificationMap.get(rootClassificationId);
						} else {
							classificationValues = database.getClassificationValues(boName, name,
									rootClassificationId);
							classificationMap.put(rootClassificationId, classificationValues);
						}

						if (classificationValues.size() > 0) {
							boolean match = false;
							for (String s : classificationValues) {
								if (value.equals(s)) {
									match = true;
									break;
								}
							}

							if (!match) {
								sb.append(this.invalidClassificationMessage(value, name, rowNum));
							}
						} else {
							sb.append(this.emptyClassificationMessage(name, rowNum));
						}
					} else if (type.equalsIgnoreCase("List")) {
						String listIdString = fieldMetadata.getString("listId");
						// Parsing the id happens before the cache check, so a non-numeric listId
						// throws on every row and is reported through the unknown-error message.
						long listId = Long.parseLong(listIdString);

						ListItem[] listValues = null;
						if (listMap.containsKey(listIdString)) {
							listValues = listMap.get(listIdString);
						} else {
							listValues = database.getListItems(listId, client);
							listMap.put(listIdString, listValues);
						}

						if (listValues.length > 0) {
							boolean match = false;
							for (ListItem li : listValues) {
								String s = li.getValue();
								if (value.equals(s)) {
									match = true;
									break;
								}
							}

							if (!match) {
								sb.append(this.invalidListMessage(value, name, rowNum));
							}
						} else {
							sb.append(this.emptyListMessage(name, rowNum));
						}
					} else if (type.equalsIgnoreCase("Date")) {
						// The date pattern, its display form used in messages, and the leniency
						// all come from the data map, not from the field metadata.
						String df = map.getDcDateFormat();
						String displayDF = map.getDcDateFormatDisplay();
						boolean formatIsLenient = map.isDcFormatLenient();

						try {
							if (StringUtils.isNotBlank(df)) { // else value will be a long already
								// An invalid pattern makes this constructor throw
								// IllegalArgumentException, which the catch below reports as an
								// invalid date format.
								SimpleDateFormat sdf = new SimpleDateFormat(df);
								ParsePosition pp = new ParsePosition(0);
								sdf.setLenient(formatIsLenient);
								Calendar cal = Calendar.getInstance();
								// check value against the parse position
								Date d1 = sdf.parse(value);
								// The first parse throws if no leading part of the value matches;
								// this second parse records how far parsing got, so trailing text
								// is caught.
								sdf.parse(value, pp);
								// For example, "10:15abc" against HH:mm stops at index 5, which is
								// less than 8, so the value is rejected even though its leading
								// part is valid.
								if (pp.getIndex() < value.length())
									throw new ParseException(value, pp.getIndex());
								// The value is replaced with epoch milliseconds, and that
								// converted form is what goes into params.
								cal.setTime(d1);
								value = String.valueOf(cal.getTimeInMillis());
							}
							// Simply confirm that it's a numeric over here
							Long.parseLong(value);
						} catch (NumberFormatException nfe) { // but if it's not, let the user know
							// Reached when no pattern is set and the raw value is not a whole
							// number that fits in a long.
							sb.append(this.dateNANMessage(name, rowNum));
						} catch (ParseException e) {
							sb.append(this.dateParseErrorMessage(name, value, displayDF, df, rowNum));
						} catch (IllegalArgumentException e) {
							sb.append(this.dateInvalidMessage(df, e, rowNum));
						}
					} else if (type.equalsIgnoreCase("Date and Time")) {
						String df = map.getDcDateTimeFormat();
						String displayDF = map.getDcDateTimeFormatDisplay();
						String timeZoneId = map.getDcTimeZone();
						boolean formatIsLenient = map.isDcFormatLenient();

						try {
							if (StringUtils.isNotBlank(df)) { // else value will be a long already
								SimpleDateFormat sdf;
								// With a configured zone, the pattern is used unchanged and the
								// text is read in that zone.
								if (StringUtils.isNotBlank(timeZoneId)) {
									sdf = new SimpleDateFormat(df);
									TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
									timeZoneId = ' ' + timeZoneId;
									sdf.setTimeZone(timeZone);
								} else {
									// Without a configured zone, the value itself must end with a
									// zone that SimpleDateFormat can read, and the display format
									// shown to the user says so.
									df += " z";
									displayDF += " [Time Zone]";
									sdf = new SimpleDateFormat(df);
								}

								sdf.setLenient(formatIsLenient);
								ParsePosition pp = new ParsePosition(0);
								// Here the position check runs before the full parse, with the
								// same effect as in the Date branch: any text the pattern does not
								// consume causes a ParseException.
								sdf.parse(value, pp);
								if (pp.getIndex() < value.length())
									throw new ParseException(value, pp.getIndex());
								Date d = sdf.parse(value);
								Calendar cal = Calendar.getInstance();
								cal.setTime(d);
								value = String.valueOf(cal.getTimeInMillis());
							}
							// Confirms that the result, whether converted or raw, is a whole
							// number in long range.
							Long.parseLong(value);
						} catch (NumberFormatException nfe) { // but if it's not, let the user know
							sb.append(this.dateNANMessage(name, rowNum));
						} catch (ParseException e) {
							sb.append(this.dateTimeParseErrorMessage(name, value, displayDF, df, rowNum));
						} catch (IllegalArgumentException e) {
							sb.append(this.dateInvalidMessage(df, e, rowNum));
						}
					} else if (type.equalsIgnoreCase("Time")) {
						String df = map.getDcTimeFormat();
						String displayDF = map.getDcTimeFormatDisplay();
						boolean formatIsLenient = map.isDcFormatLenient();

						try {
							if (StringUtils.isNotBlank(df)) {
								SimpleDateFormat sdf = new SimpleDateFormat(df);
								// Parsing in GMT makes the millisecond result the offset within
								// the day; for example, "01:30:00" with HH:mm:ss gives 5400000.
								sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
								ParsePosition pp = new ParsePosition(0);
								sdf.setLenient(formatIsLenient);
								Calendar cal = Calendar.getInstance();
								sdf.parse(value, pp);
								if (pp.getIndex() < value.length())
									throw new ParseException(value, pp.getIndex());
								Date d = sdf.parse(value);
								cal.setTime(d);
								value = String.valueOf(cal.getTimeInMillis());
							}

							// A raw value without a pattern must also be a whole number of
							// milliseconds; 86399000 is 23:59:59, the largest value that passes
							// the check below.
							Long longVal = Long.parseLong(value);

							// Must fall within a single day in milliseconds
							if (longVal < 0 || longVal > 86399000)
								sb.append(this.timeNANMessage(name, rowNum));
						} catch (NumberFormatException nfe) { // but if it's not, let the user know
							sb.append(this.timeNANMessage(name, rowNum));
						} catch (ParseException e) {
							// Time parse failures use the date wording, with the time display
							// format and pattern filled in.
							sb.append(this.dateParseErrorMessage(name, value, displayDF, df, rowNum));
						} catch (IllegalArgumentException e) {
							sb.append(this.dateInvalidMessage(df, e, rowNum));
						}
					} else if (type.equalsIgnoreCase("Duration")) {
						String df = map.getDcDurationFormat();
						// With no duration format set, the value is left unchanged and not
						// checked.
						if (!df.isEmpty()) { // Value's already good to go
							// Each unit needs at least one digit and the units must appear in this
							// exact order, so "1y2M0w1d0h0m5s" matches but "1y2M" does not.
							String regex = "(\\d+)y(\\d+)M(\\d+)w(\\d+)d(\\d+)h(\\d+)m(\\d+)s";
							Pattern pattern = Pattern.compile(regex);
							Matcher matcher = pattern.matcher(value);
							if (matcher.matches()) {
								// A group with more digits than a long can hold throws here,
								// outside the inner try, so it produces the unknown-error message
								// rather than the duration message.
								long years = Long.parseLong(matcher.group(1));
								long months = Long.parseLong(matcher.group(2));
								long weeks = Long.parseLong(matcher.group(3));
								long days = Long.parseLong(matcher.group(4));
								long hours = Long.parseLong(matcher.group(5));
								long minutes = Long.parseLong(matcher.group(6));
								long seconds = Long.parseLong(matcher.group(7));
								// Total months are stored above the millisecond part of the remaining units
								value = BigDecimal.valueOf(100000000000000L).multiply(BigDecimal.valueOf(years * 12L + months)).add(BigDecimal.valueOf(weeks * 604800000L
										+ days * 86400000L + hours * 3600000L + minutes * 60000L + seconds * 1000L)).toString();
								// For example, 1y2M0w1d0h0m5s gives 14 months, so 14 ×
								// 100000000000000 + 86405000 = 1400000086405000, which fits; more
								// than about 92,233 months exceeds the long range, and parseLong
								// then throws.
								try {
									Long.parseLong(value);
								} catch (NumberFormatException nfe) {
									sb.append(this.durationNANMessage(name, rowNum));
								}
							} else {
								// The message shows the pattern the regex expects, not the format
								// configured in the data map.
								sb.append(this.durationParseErrorMessage(name, value, "#y#M#w#d#h#m#s", rowNum));
							}
						}
					} else if (type.equalsIgnoreCase("Smart Section")
							|| type.equalsIgnoreCase("DataConnect Staging Column")
							|| type.equalsIgnoreCase("UOM Auxiliary Column")
							|| type.equalsIgnoreCase("DataConnect Format Column")) {

					}
				}

				// The DC_CID value replaces the entry at index 1; every other value is appended.
				if ("DC_CID".equalsIgnoreCase(label)) {
					// The value added to params is the one after any conversion, and it is added
					// even when a check above produced a message.
					params.set(1, value);
				} else {
					params.add(value);
				}

			} catch (Exception e) {
				// Any other failure in this column, such as missing metadata, a bad lookup or a
				// params index error, is reported and logged, and the loop goes on to the next
				// column.
				sb.append(this.unknownErrorMessage(column.getName(), e, rowNum));
				LOG.error(e, e);
			}
		}

		return sb.toString();
	}

	/**
	 * Adds the invalid-number message to messageSb and adds nothing when the value parses; the
	 * parsed number itself is thrown away.
	 */
	void validateNumberValue(String value, StringBuilder messageSb, String name, int rowNum) {
		try {
			// BigDecimal also accepts forms such as "-5E-4"
			new BigDecimal(value);
		} catch (NumberFormatException nfe) {
			messageSb.append(this.invalidNumberMessage(name, rowNum));
		} catch (NullPointerException npe) {
			// A null value is reported as not numeric as well
			messageSb.append(this.invalidNumberMessage(name, rowNum));
		}
	}

	/**
	 * Summary keys are the exact message text, so two messages differing only by field name are
	 * counted apart.
	 */
	void addErrorToIntegrationSummary(String errorMsg, int rowNum) {
		if (integrationSummary.containsKey(errorMsg)) {
			integrationSummary.get(errorMsg).add(String.valueOf(rowNum));
		} else {
			ArrayList<String> newList = new ArrayList<>();
			newList.add(String.valueOf(rowNum));
			integrationSummary.put(errorMsg, newList);
		}
	}

	/**
	 * Reports the failures recorded by earlier validate calls; with none recorded, it returns a
	 * single pass line.
	 */
	String getIntegrationSummary() {
		StringBuilder sb = new StringBuilder();

		if (this.integrationSummary.entrySet().isEmpty()) {
			sb.append("All records passed validation.");
		} else {
			// Each summary message already ends with a newline, so the lines below are appended
			// without separators.
			sb.append("[# Occurrences] - [Error Message]\n").append("---------------------------------\n");

			// Most frequent errors first
			SortedSet<Map.Entry<String, ArrayList<String>>> sortedEntries = new TreeSet<Map.Entry<String, ArrayList<String>>>(
					new Comparator<Map.Entry<String, ArrayList<String>>>() {
						@Override
						public int compare(Map.Entry<String, ArrayList<String>> o1,
								Map.Entry<String, ArrayList<String>> o2) {
							int o1size = o1.getValue().size();
							int o2size = o2.getValue().size();

							// Never returning 0 keeps messages with equal counts as separate
							// entries in the TreeSet instead of merging them, and larger counts
							// sort first.
							return o1size < o2size ? 1 : -1;
						}
					});

			sortedEntries.addAll(this.integrationSummary.entrySet());

			for (Map.Entry<String, ArrayList<String>> entry : sortedEntries) {
				// The count is the number of recorded occurrences, which can exceed the number of
				// distinct rows.
				sb.append(entry.getValue().size()).append(" - ").append(entry.getKey());
			}
			sb.append("\nSee Validation Failures section for row-by-row details.");
		}

		return sb.toString();
	}

	/**
	 * Like every message helper below, this records the summary text first and then returns the
	 * same sentence with a leading tab for the row report.
	 */
	String invalidDataFileHeaderMessage(String externalColumnName, String columnName, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s external column for the %s field was not found in the data file. Include the %s column in the data file.\n",
				externalColumnName, columnName, externalColumnName), rowNum);
		return String.format(
				"\tThe %s external column for the %s field was not found in the data file. Include the %s column in the data file.\n",
				externalColumnName, columnName, externalColumnName);
	}

	String invalidRequiredMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(String.format("The %s field is required. Input a value.\n", fieldName), rowNum);
		return String.format("\tThe %s field is required. Input a value.\n", fieldName);
	}

	String invalidSizeMessage(String fieldName, long maxSize, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s field must be shorter than or equal to %d characters in length. Input a valid value.\n",
				fieldName, maxSize), rowNum);
		return String.format(
				"\tThe %s field must be shorter than or equal to %d characters in length. Input a valid value.\n",
				fieldName, maxSize);
	}

	/**
	 * The summary text leaves out the bad value, so every mismatch in one locator field is counted
	 * under one entry.
	 */
	String invalidLocatorMessage(String value, String fieldName, int rowNum) {
		StringBuilder sb = new StringBuilder();
		StringBuilder summary = new StringBuilder();
		sb.append(String.format(
				"\tThe value of %s does not identify any record in the linked business object of the %s locator field. Input a valid value.\n",
				value, fieldName));
		summary.append(String.format(
				"The value does not identify any record in the linked business object of the %s locator field. Input a valid value.\n",
				fieldName));
		addErrorToIntegrationSummary(summary.toString(), rowNum);
		return sb.toString();
	}

	String emptyLocatorMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s locator field links to a business object that does not contain any records. Add the necessary records to the environment.\n",
				fieldName), rowNum);
		return String.format(
				"\tThe %s locator field links to a business object that does not contain any records. Add the necessary records to the environment.\n",
				fieldName);
	}

	String invalidBooleanMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format(
						"The %s field value must be either TRUE or FALSE. Input a valid value. The value is not case-sensitive.\n",
						fieldName),
				rowNum);
		return String.format(
				"\tThe %s field value must be either TRUE or FALSE. Input a valid value. The value is not case-sensitive.\n",
				fieldName);
	}

	String invalidNumberMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format("The %s field does not contain a numeric value. Input a numeric value.\n", fieldName),
				rowNum);
		return String.format("\tThe %s field does not contain a numeric value. Input a numeric value.\n", fieldName);
	}

	/**
	 * As with locators, the summary drops the value so that all bad values for one classification
	 * field are grouped together.
	 */
	String invalidClassificationMessage(String value, String fieldName, int rowNum) {
		StringBuilder sb = new StringBuilder();
		StringBuilder summary = new StringBuilder();
		sb.append(String.format(
				"\tThe value of %s is not an option in the classification for the %s field. Input a valid value.\n",
				value, fieldName));
		summary.append(String.format(
				"The value is not an option in the classification for the %s field. Input a valid value.\n",
				fieldName));
		addErrorToIntegrationSummary(summary.toString(), rowNum);
		return sb.toString();
	}

	String emptyClassificationMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The classification for the %s field was not found or did not contain any values. Add the necessary classification to the environment.\n",
				fieldName), rowNum);
		return String.format(
				"\tThe classification for the %s field was not found or did not contain any values. Add the necessary classification to the environment.\n",
				fieldName);
	}

	/**
	 * The row text names the bad value, while the summary groups all list mismatches for the
	 * field.
	 */
	String invalidListMessage(String value, String fieldName, int rowNum) {
		StringBuilder sb = new StringBuilder();
		StringBuilder summary = new StringBuilder();
		sb.append(String.format("\tThe value of %s is not an option in the list for the %s field. Input a valid value.\n",
				value, fieldName));
		summary.append(String.format("The value is not an option in the list for the %s field. Input a valid value.\n",
				fieldName));
		addErrorToIntegrationSummary(summary.toString(), rowNum);
		return sb.toString();
	}

	String emptyListMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format(
						"The list for the %s field was not found or did not contain any values. Add the necessary list to the environment.\n",
						fieldName),
				rowNum);
		return String.format(
				"\tThe list for the %s field was not found or did not contain any values. Add the necessary list to the environment.\n",
				fieldName);
	}

	String dateNANMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format(
						"The value in the %s field is either out of range for valid dates or not a valid number. Input a valid date.\n",
						fieldName),
				rowNum);
		return String.format(
				"\tThe value in the %s field is either out of range for valid dates or not a valid number. Input a valid date.\n",
				fieldName);
	}

	String timeNANMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format(
						"The value in the %s field is either out of range for valid times or not a valid number. Input a valid time.\n",
						fieldName),
				rowNum);
		return String.format(
				"\tThe value in the %s field is either out of range for valid times or not a valid number. Input a valid time.\n",
				fieldName);
	}

	String durationNANMessage(String fieldName, int rowNum) {
		addErrorToIntegrationSummary(
				String.format(
						"The value in the %s field is either out of range for valid durations or not a valid number. Input a valid duration.\n",
						fieldName),
				rowNum);
		return String.format(
				"\tThe value in the %s field is either out of range for valid durations or not a valid number. Input a valid duration.\n",
				fieldName);
	}

	/**
	 * df is the display format shown to the user and javaDF is the SimpleDateFormat pattern; only
	 * the row text includes the value.
	 */
	String dateParseErrorMessage(String fieldName, String value, String df, String javaDF, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s field cannot be interpreted when using the %s format (Java SimpleDateFormat: %s). Input a valid value or select the appropriate format.\n",
				fieldName, df, javaDF), rowNum);
		return String.format(
				"\tThe %s field with the value of %s cannot be interpreted when using the %s format (Java SimpleDateFormat: %s). Input a valid value or select the appropriate format.\n",
				fieldName, value, df, javaDF);
	}

	/**
	 * Has the same text as dateParseErrorMessage; it is used by the Date and Time branch, whose
	 * formats may include the added time zone part.
	 */
	String dateTimeParseErrorMessage(String fieldName, String value, String df, String javaDF, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s field cannot be interpreted when using the %s format (Java SimpleDateFormat: %s). Input a valid value or select the appropriate format.\n",
				fieldName, df, javaDF), rowNum);
		return String.format(
				"\tThe %s field with the value of %s cannot be interpreted when using the %s format (Java SimpleDateFormat: %s). Input a valid value or select the appropriate format.\n",
				fieldName, value, df, javaDF);
	}

	/**
	 * Takes the expected pattern directly, and the summary leaves out the value.
	 */
	String durationParseErrorMessage(String fieldName, String value, String df, int rowNum) {
		addErrorToIntegrationSummary(String.format(
				"The %s field cannot be interpreted when using the %s format. Input a valid value.\n", fieldName, df),
				rowNum);
		return String.format(
				"\tThe %s field with the value of %s cannot be interpreted when using the %s format. Input a valid value.\n",
				fieldName, value, df);
	}

	/**
	 * The row text appends the exception's string form after the message; the summary keeps only
	 * the pattern so that repeats group together.
	 */
	String dateInvalidMessage(String df, IllegalArgumentException e, int rowNum) {
		addErrorToIntegrationSummary(
				String.format("The %s date format is invalid and cannot be used to parse the date.\n", df), rowNum);
		return String.format(
				"\tThe %s date format is invalid and cannot be used to parse the date. See the following exception report for more information:\n%s\n",
				df, e);
	}

	/**
	 * The summary is keyed by the column's database name, so repeated failures in one column
	 * across rows add up under one entry.
	 */
	String unknownErrorMessage(String fieldName, Exception e, int rowNum) {
		addErrorToIntegrationSummary(
				String.format("An error occurred during the validation of the %s field.\n", fieldName), rowNum);
		return String.format(
				"\tAn error occurred during the validation of the %s field. See the following exception report for more information:\n%s\n",
				fieldName, e);
	}

}
