package com.quatavio.custom.integration.service.query;

import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.wrapper.QueryResponseColumnWrapper;
import com.quatavio.custom.integration.service.query.wrapper.QueryResponseHelperWrapper;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.ContinuationToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <B>Description:</B><BR>
 * A class representing the query result set, not unlike the JDBC query result
 * set.  A result set is a series of records that match the given query criteria.  
 * Each qualifying record is represented by a {@link QuatavioRow QuatavioRow}.
 * <p>
 * The result set holds one range of records locally.  When that range is exhausted,
 * the next range is requested from the server by means of the continuation token.
 * <p>
 * The result set is iterated through by means of the {@link #next() next} 
 * method.  Calling next fetches the next record from the underlying collection.  If the end of the
 * range of the locally held collection is encountered the next set of range data is retrieved
 * an iteration continues over the new range data.  This may cause a subsequent call
 * to the server to retrieve the requested data.
 *
 * <p>
 * <B>Usage:</B><BR>
 *	<blockquote><pre> 
 *	 QuatavioResultSet trs = ...
 *	 //iterate through the result set and process records
 *	 while (trs.next()) {
 *		//do something with the record
 *	 }
 * 	</pre></blockquote>
 * <p>
 * 
 */

public class QuatavioResultSet {
	/**
	 * Record id that indicates that no record is available or valid
	 */
	private static final String TABULAR_REPORT_NO_RECORD_ID = "-1";
	private static final String SYSTEM_RECORD_ID_FIELD = "triRecordIdSY";
	private Logger log = Logger.getLogger(QuatavioResultSet.class);
	/**
	 * The list of rows for the fetched result
	 */
	private ArrayList<QuatavioRow> rows;
	/**
	 * The current row being tracked
	 */
	private QuatavioRow row;
	/**
	 * The number of columns per row.  It's the same for all rows
	 */
	private int columnCount = 0;
	/**
	 * The current row to be fetched via next() method
	 */
	private int currentRow = 0;
	/**
	 * The absolute position at which the reading mechanism is relative to the entire
	 * paging set
	 */
	private int recordCount = 0;
	/**
	 * The total number of records read without regard to paging sets
	 */
	private int resultCount = 0;
	
	/**
	 * This flag controls whether or not the result set is done or not
	 */
	private boolean trsDone = false;
	/**
	 * The size of the expected range
	 */
	private int trsSize = 0;
	/**
	 * The expected result set range to start at.  It initially starts at one (1)
	 */
	private int trsStart = 1;
	
	/**
	 * The current iterator of the traversal
	 */
	private Iterator<QuatavioRow> iterator;
	/**
	 * The continuation token representing the current set of result data
	 */
	private ContinuationToken continuationToken;
	/**
	 * Boolean flag indicating that this data set represents the results
	 * of a dynamic query
	 */
	private boolean isDynamic = false;
	/**
	 * Boolean flag indicating that the result data set a metric query or not.
	 */
	private boolean isMetric = false;
	/**
	 * The number of results fetched so far
	 */
	private Integer resultSize = 0;
	/**
	 * The total number of results for the current query
	 */
	private Integer totalResults = 0;
	/**
	 * Possibly an section to be used as a key for the row
	 */
	private String keySection;
	/**
	 * Possibly a field in the section to be used as a key for the row
	 */
	private String keyField;
	/**
	 * The client used by the <strong>QueryService</strong> to execute new paging set requests
	 */
	private QuatavioWS client;
	/**
	 * Boolean flag indicating whether or not to print debugging statements
	 */
	private boolean debug = false;
	
	
	/**
	 * Creates an instance of the QuatavioResultSet class
	 * <p>That a QuatavioWS is passed in to this class enables the 
	 * result set to fetch records in blocks rather than prefetch them
	 * 
	 * @param client The {@link QuatavioWS client} to retrieve the next range of records
	 */
	public QuatavioResultSet(QuatavioWS client) {
		// The client is kept only so that later ranges can be requested through a QueryService.
		super();
		this.client = client;
	}
	
	/**
	 * Creates an instance of the QuatavioResultSet class
	 * <p>That a QuatavioWS is passed in to this class enables the 
	 * result set to fetch records in blocks rather than prefetch them
	 * 
	 * @param client The {@link QuatavioWS client} to retrieve the next range of records
	 * @param debug Boolean flag indicating whether or not logging statements should
	 * be printed out
	 */
	public QuatavioResultSet(QuatavioWS client, boolean debug) {
		super();
		this.client = client;
		this.debug = debug;
	}

	
	/**
	 * Returns the row count or total count of records in the local collection
	 * <p>This is not an absolute count at which position the record is relative to
	 * paging sets but rather the total number of unique data records read.
	 * @return int the total count of records
	 */
	public int getRowCount() {
		return resultCount;
	}
	/**
	 * Method that allows access to the {@link QuatavioRow row} object
	 * representing the current row.
	 * @return {@link QuatavioRow row}
	 * @see QuatavioRow
	 */
	public QuatavioRow getQuatavioRow() {
		return row;
	}
	/**
	 * Method that returns a String (field) value for a given section and 
	 * field name from the current row. 
	 * @param fieldName String - The name of the field whose value is to be queried
	 * @param sectionName String - The name of the section in which the field 
	 * is contained
	 *
	 * @return String - the value of the field
	 * @throws FieldNotFoundException - if the field  or section is not found
	 * @see QuatavioRow
	 */
	public String getField(String fieldName, String sectionName) throws FieldNotFoundException {
		// The current row is null before the first successful next() and after close(), so this
		// needs a row to be positioned.
		return row.getValue(fieldName, sectionName);
	}
	
	/**
	 * <B>Method: </B><BR>
	 * Closes a result set and gets the object ready for garbage collection.
	 *
	 * <p>
	 * <B>Usage: </B><BR>
	 * <blockquote>
	 * <pre>
	 * try {
	 * 	while (trs.next()) {
	 * 	//do something with the records
	 * 	} 
	 * } finally {
	 *	  trs.close();
	 * }
	 * </pre></blockquote>
	 */
	public void close() {
	
		try {
			trsStart = 1;
			trsDone = false;
			row = null;
			rows = null;
			recordCount = 0;
			currentRow = 0;
			// finalize() is declared to throw Throwable, which is why Throwable is caught here.
			// Only the position and local rows are reset; the token, iterator, totals and counters
			// are left as they are.
			finalize();	
		} catch (Exception e) {
		} catch (Throwable e) {
			log.error(e, e);
		}
	}
	
	/**
	 * Moves the cursor to the previous row.  If the cursor is at the start of the local
	 * range, the range is fetched again first.
	 * @return always true
	 * @throws Exception if there was a problem fetching the range
	 */
	public boolean previous() throws Exception {
		if (currentRow == 0)  {
			trsStart = -trsSize;
			rows = null;
			execute();
			currentRow = 0;
		}			
		currentRow--;
		recordCount--;
		row = rows.get(currentRow);
		return true;
	}
	
	
	/**
	 * Fetches the next range of records by means of the continuation token.
	 * If the variable <strong>isMetric</strong> is set, the metric records are queried,
	 * otherwise the records are queried taking <strong>isDynamic</strong> into account.
	 * <p>
	 * If there is no continuation token or no results were returned, the result set is marked as done.
	 *
	 * @throws Exception if there was a problem executing the query
	 */
	public void execute() throws Exception {
		QueryResultWrapper result = null;
		// Without a token nothing is fetched. populateRowSet must seed the first range and token
		// before iteration, or the first next() returns false.
		if (continuationToken != null) {
			//fetch next range
			ClassLoaderUtils.Log("Calling continuation token [" + continuationToken + "]", log, debug);
			QueryService qs = new QueryService(client);
			if (isMetric) 
				result = qs.queryForMetricRecords(continuationToken);
			else
				result = qs.queryForRecords(continuationToken, isDynamic);
			//set the local data to the new range
			populateRowSet(result);
			// Short-circuit order matters here: a null result leaves the iterator as it was,
			// possibly null, so it must not be touched. An empty range also ends the set.
			if (result == null || !iterator.hasNext())
				trsDone = true;
		} else {
			//it's a fixed data range but we've exhausted the rows
			trsDone = true;
		}
	}
	/**
	 * Method that creates the {@link QuatavioResultSet}&nbsp; local collection of rows 
	 *
	 * @param rowList The collection of rows for the trs collection
	 */
	private void setRows(Collection<QuatavioRow> rowList) {
		// The cast only holds for an ArrayList, which is what populateRowSet builds. The iterator
		// comes from the same list, so rows and iterator always cover one range.
		this.rows = (ArrayList<QuatavioRow>)rowList;
		//put into an iterator
		iterator = rowList.iterator();
	}
	
	/**
	 * Moves the cursor to the next row and returns true if there is data. 
	 * Each row arrives as a {@link QuatavioRow QuatavioRow} object
	 * and can be access using the {@link #getQuatavioRow() getQuatavioRow()}
	 * method
	 * <p>
	 * If the result set is complete this method returns false.
	 *
	 * @return true if a next {@link QuatavioRow QuatavioRow} is available 
	 */
	public boolean next() throws Exception {
		//check to see if it is time to go get the next range
		if (iterator == null || !iterator.hasNext()) {
			//execute the next request only if there's another range to request
			execute();
			// The reset happens after the fetch, so currentRow counts rows consumed within the new
			// range. It then grows from 1 upward.
			currentRow = 0;
			// Once trsDone is set, only close() clears it.
			if (trsDone)
				return false;
		}
		//get the next set
		row = iterator.next();
		// currentRow restarts with each range, while recordCount and resultCount run across
		// ranges. With ranges of 50, after the 60th call these are 10, 60 and 60.
		currentRow++;
		recordCount++;
		resultCount++;
		return true;
	}

	/**
	 * Populates the internal representation based on the query response wrapper
	 *
	 * @param qr the {@link QueryResultWrapper QueryResultWrapper} object
	 * 
	 * 
	 */
	public void populateRowSet(QueryResultWrapper qr) {
		if (null == qr) {
			return;	
		} 
		ContinuationToken ct = qr.getContinuationToken();
		Integer results = qr.getTotalResults();
		QueryResponseHelperWrapper[] qrhs = qr.getQueryResponseHelperWrappers();
		// The count comes from the number of helper wrappers in this response, not from the total
		// the server reports.
		Integer resultSize = qrhs.length;
		//set the overall set info pieces
		setContinuationToken(ct);
		setTotalResults(results);
		//need to increment the resultSize
		int sofar = resultSize + getResultSize();
		setResultSize(new Integer(sofar));
		
		// Each range gets a fresh list, so the rows of the previous range are replaced rather than
		// appended.
		Collection<QuatavioRow> rowList = new ArrayList<QuatavioRow>() ;
		//go through the DataInfo and turn into rows/headers
		for (QueryResponseHelperWrapper qrh : qrhs) {
			String recordId = qrh.getRecordId();
			//HOLD TOGETHER
			//Tabular Reports
			//In the case of metric records shown in the tabular display mode, the response record id
			//information is '-1' for all of the records on the response.
			//
			//To show the Record Id of the record of the associated metric BO, we check whether we are
			//working with a metric record and, if so, reach into the columns and column values to find the 
			//system RecordId reflected in the metric record so that we can show that value.
			SystemRecordIdColumn systemRecordIdColumn = handleMetricSystemRecordIdColumnValue(recordId, qrh);
			
			// This is either the system record id found in the columns or the record id the server
			// sent, unchanged.
			recordId = systemRecordIdColumn.getRecordId();
			//END HOLD TOGETHER
			QueryResponseColumnWrapper[] qrcs = qrh.getQueryResponseColumnWrappers();
			//create a row for each dataInfo encountered
			//HOLD TOGETHER 
			qrcs = handleHidingOfMetricSystemRecordIdColumn(systemRecordIdColumn, qrcs);
			//ADHERE TO THIS BLOCK
			QuatavioRow tr = new QuatavioRow();
			// The record id set below may be the substituted system id, and the data values
			// exclude the hidden column.
			tr.setAssociatedRecordId(qrh.getAssocId());
			tr.setAssociatedBoId(qrh.getAssocBoId());
			tr.setDataValues(qrcs);
			tr.setRecordId(recordId);
			tr.setBoId(qrh.getBoId());
			tr.setPrimaryGroupById(qrh.getPrimaryGroupById());
			tr.setPrimaryGroupByName(qrh.getPrimaryGroupByName());
			tr.setPrimaryGroupByLabel(qrh.getPrimaryGroupByLabel());
			tr.setPrimaryGroupByValue(qrh.getPrimaryGroupByValue());
			tr.setPrimaryGroupByDisplayValue(qrh.getPrimaryGroupByDisplayValue());
			tr.setSecondaryGroupById(qrh.getSecondaryGroupById());
			tr.setSecondaryGroupByName(qrh.getSecondaryGroupByName());
			tr.setSecondaryGroupByLabel(qrh.getSecondaryGroupByLabel());
			tr.setSecondaryGroupByValue(qrh.getSecondaryGroupByValue());
			tr.setSecondaryGroupByDisplayValue(qrh.getSecondaryGroupByDisplayValue());
			rowList.add(tr);
		}
		setRows(rowList);
	}
	/**
	 * 
	 * @return the record id to use, with the index of the system record id column and whether to hide it
	 */
	private SystemRecordIdColumn handleMetricSystemRecordIdColumnValue(String recordId, QueryResponseHelperWrapper qrh) {
		int index = 0;
		boolean isHideSystemRecordIdColumn = false;

		// The lookup happens only when both conditions hold. A metric row with a real record id,
		// or a non-metric row, keeps its own id and all of its columns.
		if (qrh.isMetric() && TABULAR_REPORT_NO_RECORD_ID.equals(recordId)) {
			QueryResponseColumnWrapper[] qrcs = qrh.getQueryResponseColumnWrappers();
			for (QueryResponseColumnWrapper qrc : qrcs) {
				// The first column with this exact, case-sensitive name and a non-blank value
				// wins. A blank value is passed over and counting goes on, so the record id stays
				// "-1" and nothing is hidden.
				if (qrc.getName().equals(SYSTEM_RECORD_ID_FIELD) && StringUtils.isNotBlank(qrc.getValue())) {
					recordId = qrc.getValue();
					isHideSystemRecordIdColumn = true;
					break;
				}
				// Only columns that don't match are counted, so after the break the index points
				// at the matched column. If the third column matches, the index is 2. If nothing
				// matches, the index equals the column count but the hide flag stays false, so it
				// is never used.
				index++;
			}
		}
		return new SystemRecordIdColumn(recordId, index, isHideSystemRecordIdColumn);
	}
	
	private QueryResponseColumnWrapper[] handleHidingOfMetricSystemRecordIdColumn(SystemRecordIdColumn systemRecordIdColumn, QueryResponseColumnWrapper[] qrcs) {
		if(systemRecordIdColumn.isHideSystemRecordIdColumn()) {
			// This returns a new array one element shorter and leaves the wrapper's array
			// untouched. The cast holds because the result keeps the component type of the array
			// passed in.
			qrcs = (QueryResponseColumnWrapper[])ArrayUtils.remove(qrcs, systemRecordIdColumn.getIndex());
		}
		return qrcs;
	}
	/**
	 * A convenience method to get the record id from the current row
	 * @return Long
	 */
	public Long getRecordId() {
		return row.getRecordId();
	}
	
	/**
	 * A convenience method to get the associated record id from the current row
	 * @return Long
	 */
	public Long getAssociatedRecordId() {
		return row.getAssociatedRecordId();
	}
	/**
	 * Method that sets the number of objects fetched so far
	 * @param resultSize - the number of objects fetched
	 */
	public void setResultSize(Integer resultSize) {
		this.resultSize = resultSize;
	}
	/**
	 * Method that returns the number of objects fetched so far
	 * @return resultSize - the number of objects fetched
	 */
	public Integer getResultSize() {
		return resultSize;
	}
	/**
	 * Convenience method used to find data element to be used as key value
	 * 
	 * @return String - the value of the key field
	 * @throws FieldNotFoundException If the field for some reason is not
	 * in the data set
	 */
	public String getKeyValue() throws FieldNotFoundException{
		// Arguments go in getField order, field first and then section. Both must be set
		// beforehand.
		return this.getField(keyField, keySection);
	}
	
	/**
	 * Key section used for while looking for a key value in the {@link QuatavioResultSet}
	 * @param keySection - The section note header to be used as a key
	 */
	public void setKeySection(String keySection) {
		this.keySection = keySection;
	}
	/**
	 * Returns the name of the field used as key
	 */
	public String getKeyField() {
		return keyField;
	}
	/**
	 * Key note header within the note used for while looking for a key value in the {@link QuatavioResultSet}
	 * @param keyField  - The note header field to be used as a key
	 */
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	/**
	 * The raw list of rows in the result set
	 * @return ArrayList<QuatavioRow> - the ArrayList of QuatavioRow objects
	 */
	public ArrayList<QuatavioRow> getRows() {
		return rows;
	}
	
	/**
	 * The current {@link QuatavioRow row} object
	 * @return {@link QuatavioRow row}
	 */
	public QuatavioRow getRow() {
		return row;
	}

	/**
	 * The number of columns in the result set
	 * @return int - the number of the columns in the result set
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * The index of the currently retrieved row
	 * @return int - the index of the current row
	 */
	public int getCurrentRow() {
		return currentRow;
	}

	/**
	 * The total number of rows retrieved so far, including
	 * when getting new paging ranges
	 * @return int - the total number of records
	 */
	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * The total count of records returned by the query
	 * @return int - total record count
	 */
	public int getResultCount() {
		return resultCount;
	}

	/**
	 * Indicates that the result collection is exhausted
	 * @return boolean - the result collection is exhausted
	 */
	public boolean isTrsDone() {
		return trsDone;
	}

	/**
	 * @return int - the range size
	 */
	public int getTrsSize() {
		return trsSize;
	}

	/**
	 * @return int - starting range
	 */
	public int getTrsStart() {
		return trsStart;
	}

	/**
	 * Get the continuation ticket returned from the query.
	 *
	 * @return ContinuationToken - the continuation ticket.
	 */
	public ContinuationToken getContinuationToken() {
		return continuationToken;
	}

	/**
	 * Helper method to return a string representation of the ContinuationToken
	 * 
	 * @return String - the token string, or an empty string if there is no token 
	 */
	public String getContinutationTokenAsString() {
		// Returns an empty string rather than null when there is no token.
		if (continuationToken == null)
			return "";
		return continuationToken.getTokenString();
	}
	
	/**
     * Get the total number of results
     *
     */
    public Integer getTotalResults() {
        return totalResults;
    }

    /**
     * Sets the ticket to be used in looking up the next set of results
     *
     * @param continuationToken The continuation ticket to be used
     * 
     */
    private void setContinuationToken(ContinuationToken continuationToken) {
        this.continuationToken = continuationToken;
    }
    
    /**
     * Set the total number of results
     * @param totalResults
     * 
     */
    private void setTotalResults(Integer totalResults) {
        this.totalResults = totalResults;
    }
   
	/**
	 * Represents whether this data set represents a dynamic set of data or not.
	 * This is passed to the {@link QueryService QueryService} when fetching
	 * the next range
	 * @return true, if it is a dynamic set of results
	 */
	public boolean isDynamic() {
		return isDynamic;
	}

	/**
	 * Used to set whether this data represents a dynamic query or not.  
	 * @param isDynamic Boolean indicating whether result data is from a dynamic query or not
	 */
	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}
	/**
	 * @return the isMetric
	 */
	public boolean isMetric() {
		return isMetric;
	}

	/**
	 * @param isMetric the isMetric to set
	 */
	public void setMetric(boolean isMetric) {
		this.isMetric = isMetric;
	}
	
	/**
	 * This holds the record id to show and which column to drop. The index only means something
	 * when the hide flag is true.
	 */
	private class SystemRecordIdColumn {
		private String recordId;
		private int index = 0;
		private boolean isHideSystemRecordIdColumn = false;
		
		private SystemRecordIdColumn(String recordId, int index, boolean isHideSystemRecordIdColumn) {
			this.recordId = recordId;
			this.index = index;
			this.isHideSystemRecordIdColumn = isHideSystemRecordIdColumn;
		}
		private String getRecordId() {
			return recordId;
		}
		private int getIndex() {
			return index;
		}
		private boolean isHideSystemRecordIdColumn() {
			return isHideSystemRecordIdColumn;
		}
	}
}
