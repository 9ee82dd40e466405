package com.quatavio.custom.integration.io;

import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helper class used to capture the message and status of individual metadata
 * record actions; i.e. create, update, and delete.
 * 
 * Maintains total good and bad information.
 * 
 */
public class ResultsHelper {
	private static final Logger LOG = Logger.getLogger(ResultsHelper.class);

	/**
	 * The total is good plus bad. Warnings are counted separately and never enter getTotal().
	 */
	private int good = 0;
	private int bad = 0;
	private int warn = 0;
	/**
	 * Stays null until the first non-blank addToMessage call, and the string getters return "" in
	 * that case.
	 */
	private StringBuilder message;
	private String invalidRecordFileString;
	private boolean isIntegrationSuccessful;
	/**
	 * Null until the first failure is recorded, so getFailures() may return null. The same holds
	 * for responseRecordIds.
	 */
	private List<FailureRecord> failures;
	private List<Long> responseRecordIds;

	public ResultsHelper() {
		isIntegrationSuccessful = true;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public void setBad(int bad) {
		this.bad = bad;
	}

	public void addGood(int good) {
		this.good += good;
	}

	public void addBad(int bad) {
		this.bad += bad;
	}

	public void addWarn(int warn) {
		this.warn += warn;
	}

	public String getInvalidRecordFileString() {
		return invalidRecordFileString;
	}

	public void setInvalidRecordFileString(String invalidRecordFileString) {
		this.invalidRecordFileString = invalidRecordFileString;
	}

	public void markIntegrationFailed() {
		isIntegrationSuccessful = false;
	}

	public boolean isIntegrationSuccessful() {
		return isIntegrationSuccessful;
	}

	/**
	 * Add a record to the failures list for reporting purposes.
	 * 
	 * @param record
	 *            The record that failed.
	 * @param errorMessage
	 *            The error message thrown by QUATAVIO.
	 */
	public void addFailureRecord(MetaRecord record, String errorMessage) {
		addFailureRecord(record, errorMessage, null);
	}

	/**
	 * Add a record to the failures list for reporting purposes.
	 * 
	 * @param record
	 *            The record that failed.
	 * @param errorMessage
	 *            The error message thrown by QUATAVIO.
	 * @param value
	 *            The QUATAVIO record's Object Path or UUID.
	 */
	public void addFailureRecord(MetaRecord record, String errorMessage, String value) {		
		addFailureRecord(record, errorMessage, value, FailureRecord.ROW_NUMBER_NOT_SPECIFIED);
	}

	/**
	 * Add a record to the failures list for reporting purposes.
	 * 
	 * @param record
	 *            The record that failed.
	 * @param errorMessage
	 *            The error message thrown by QUATAVIO.
	 * @param value
	 *            The QUATAVIO record's Object Path or UUID.
	 * @param rowNumber
	 *            The track ID of the record used in the Integration Manager or
	 *            Integration Designer.
	 */
	public void addFailureRecord(MetaRecord record, String errorMessage, String value, int rowNumber) {
		// A rejected call throws before anything changes, so neither the list nor the bad count
		// moves.
		if (null == record || StringUtils.isEmpty(errorMessage)) {
			throw new IllegalArgumentException("MetaRecord and error message are required.");
		}

		if (null == failures) {
			failures = new ArrayList<FailureRecord>();
		}

		// The record is copied so that later changes to the caller's record do not alter what the
		// report shows. Each stored failure also adds one to bad.
		failures.add(new FailureRecord(record.copy(), errorMessage, value, rowNumber));
		addBad(1);
	}

	/**
	 * Get the collection of failed record information. The collection might be
	 * null.
	 * 
	 * @return A collection of failed records.
	 */
	public List<FailureRecord> getFailures() {
		return this.failures;
	}

	/**
	 * Set the list of QUATAVIO response Record IDs.
	 * 
	 * @param responseRecordIds
	 *            A list of QUATAVIO record IDs, used for retrieving binary
	 *            files.
	 */
	public void setResponseRecordIds(List<Long> responseRecordIds) {
		this.responseRecordIds = responseRecordIds;
	}

	/**
	 * Add a QUATAVIO response Record IDs to a list of IDs, used for retrieving
	 * binary files.
	 * 
	 * Note: null is not added.
	 * 
	 * @param recordId
	 *            A QUATAVIO record's ID.
	 */
	public void addResponseRecordId(Long recordId) {
		if (null == recordId) {
			return;
		}

		if (null == responseRecordIds) {
			responseRecordIds = new ArrayList<Long>();
		}

		responseRecordIds.add(recordId);
	}

	/**
	 * Get the list of QUATAVIO response Record IDs.
	 * 
	 * @return A list of QUATAVIO response Record IDs.
	 */
	public List<Long> getResponseRecordIds() {
		return this.responseRecordIds;
	}

	public int getTotal() {
		return good + bad;
	}

	public int getGood() {
		return good;
	}

	public int getBad() {
		return bad;
	}

	public int getWarn() {
		return warn;
	}

	public StringBuilder getMessage() {
		return message;
	}

	public String getMessageAsString() {
		if (message == null) {
			return "";
		}
		return message.toString();
	}

	/**
	 * Caps the text at 690 characters plus "...". A 700-character message gives 690 + 3 = 693
	 * characters, and one of exactly 690 is returned whole. The count includes the leading newline
	 * that every entry gets.
	 */
	public String getTruncatedMessageAsString() {
		if (message == null) {
			return "";
		}

		String s = StringUtils.substring(message.toString(), 0, 690);

		if (message.length() > 690) {
			s += "...";
		}

		return s;
	}

	public void addToMessage(String s) {
		if (StringUtils.isBlank(s)) {
			return;
		}

		if (message == null) {
			message = new StringBuilder();
		}

		// Every entry, the first included, starts with a newline, so the message always begins
		// with "\n".
		message.append("\n").append(s);
	}

	/**
	 * Adds the header's successful count to good. Rows with status "Error" (in any case) are
	 * logged and recorded as failures only when the header reports failures. bad grows by one per
	 * such row, not by the header's failed count. Every non-null response record ID is kept,
	 * whatever the status.
	 */
	public void process(ResponseHelperHeader rhh, MetaRecord record, boolean isDebug) {
		addGood(rhh.getSuccessful());
		int failed = rhh.getFailed();
		ResponseHelper rhs[] = rhh.getResponseHelpers();
		for (ResponseHelper rh : rhs) {
			if (failed > 0) {
				String status = rh.getStatus();
				if ("Error".equalsIgnoreCase(status)) {
					addToMessage("[" + rh.getRecordId() + "]" + rh.getValue());
					try {
						// The status itself, i.e. "Error", becomes the failure text because the
						// row detail already went into the message. This throws only when record
						// is null.
						addFailureRecord(record, status);
					} catch (IllegalArgumentException ex) {						
						// The failure is already in the message; it is just not kept as a failure record.
					}
				}
			}
			addResponseRecordId(rh.getRecordId()); // the saved record: a new one has no id before
		}

		if (isDebug) {
			ClassLoaderUtils.Log("[Success: " + rhh.getSuccessful() + "], [Failed: " + failed + "]", LOG, isDebug);
		}
	}

	/**
	 * Snapshot of one failed record, with its error text cut to fit ERROR_TEXT_FIELD_SIZE.
	 */
	public static class FailureRecord {
		/**
		 * Constant value representing that the track ID is not specified, and
		 * should not be output.
		 */
		public static final int ROW_NUMBER_NOT_SPECIFIED = 0;

		/**
		 * The maximum number of characters allowed in the Integration Manager's
		 * text field for capturing a failure record's error message.
		 */
		public static final int ERROR_TEXT_FIELD_SIZE = 999;

		private String errorMessage;
		private MetaRecord record;
		private String value;
		private int rowNumber;

		/**
		 * Class to store failed attempts to create or update QUATAVIO records.
		 * 
		 * @param record
		 *            The record that failed.
		 * @param errorMessage
		 *            The error message thrown by QUATAVIO.
		 * @param value
		 *            The QUATAVIO record's Object Path or UUID.
		 */
		public FailureRecord(MetaRecord record, String errorMessage, String value) {
			this(record, errorMessage, value, ROW_NUMBER_NOT_SPECIFIED);
		}

		/**
		 * Class to store failed attempts to create or update QUATAVIO records.
		 * 
		 * @param record
		 *            The record that failed.
		 * @param errorMessage
		 *            The error message thrown by QUATAVIO.
		 * @param value
		 *            The QUATAVIO record's Object Path or UUID.
		 * @param rowNumber
		 *            The track ID of the record used in the Integration Manager
		 *            or Integration Designer.
		 */
		public FailureRecord(MetaRecord record, String errorMessage, String value,	int rowNumber) {
			this.record = record;
			// errorMessage must not be null here. addFailureRecord checks that, but direct callers
			// must check it themselves.
			this.errorMessage = truncateErrorMessage(errorMessage);
			this.value = value;
			setRowNumber(rowNumber);
		}

		public String getErrorMessage() {
			return this.errorMessage;
		}

		protected void setErrorMessage(String errorMessage) {
			this.errorMessage = truncateErrorMessage(errorMessage);
		}

		/**
		 * Messages up to the limit are kept as they are. Longer ones keep ERROR_TEXT_FIELD_SIZE -
		 * 4 characters plus "...", so 1000 characters become 995 + 3 = 998, one under the field
		 * size.
		 */
		private String truncateErrorMessage(String errorMessage) {
			return errorMessage.length() > ERROR_TEXT_FIELD_SIZE ? StringUtils
					.substring(errorMessage, 0, ERROR_TEXT_FIELD_SIZE - 4)
					+ "..." : errorMessage;
		}

		public MetaRecord getRecord() {
			return this.record;
		}

		protected void setRecord(MetaRecord record) {
			this.record = record;
		}

		public String getValue() {
			return this.value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getRowNumber() {
			return rowNumber;
		}

		public void setRowNumber(int rowNumber) {			
			this.rowNumber = rowNumber;
		}
	}

	/**
	 * Merges another result into this one. bad is added directly rather than through
	 * addFailureRecord, so the merged failures are not counted twice. The failure list receives
	 * the same FailureRecord objects, not copies. Response record IDs are not merged, and the
	 * other message is appended as one entry with its own extra leading newline.
	 */
	public void add(ResultsHelper results) {
		this.addBad(results.getBad());
		this.addGood(results.getGood());
		this.addWarn(results.getWarn());
		this.addToMessage(results.getMessageAsString());
		this.addFailures(results.getFailures());
		// A failed integration stays failed, because nothing in this class sets the flag back to
		// true.
		if (!results.isIntegrationSuccessful()) {
			markIntegrationFailed();
		}
	}

	private void addFailures(List<FailureRecord> failRecords) {
		if (null == failRecords) {
			return;
		}

		if (null == failures) {
			failures = new ArrayList<FailureRecord>();
		}

		failures.addAll(failRecords);
	}
	
}
