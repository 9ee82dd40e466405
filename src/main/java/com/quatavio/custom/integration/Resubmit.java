/*
 * Serializes a failed integration record into text of key=value lines, and later, as a workflow
 * custom task, reads that text back, rebuilds the record and saves it again. The static
 * toResubmitString methods and ResubmitRecord write header attributes and one SectionKey line per
 * field or smart-section row. getResubRecordAsProperty and toIntegrationRecord parse the stored
 * text through Properties and turn each key back into fields or find sections. execute drives
 * resubmitRecord, which saves the rebuilt record and hands the outcome to handleResponse.
 * handleResponse marks the failure record complete or failed and moves one count from failed to
 * successful on the instance record. resubmitRecord must run first because it sets the service
 * field that the later steps save through.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.dao.RecordService;
import com.quatavio.custom.integration.service.query.FilterDataType;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.ServiceUtils;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Resubmit extends AbstractIntegration implements CustomBusinessConnectTask {

	/**
	 * Counter fields on the instance record, read and rewritten by
	 * updateIntegrationInstanceCounts.
	 */
	private static final String FIELD_RECORDS_FAILED_NU="triRecordsFailedNU";
	private static final String FIELD_RECORDS_SUCCESSFUL_NU="triRecordsSuccessfulNU";
	
	/**
	 * Named query, run with dynamic off and filtered on the record id, that fetches the current
	 * counters of one instance record.
	 */
	private static final String QUERY_INTEGRATION_INSTANCES = "triIntegration - get Instances";
	
	/**
	 * Keys of the header lines: ResubmitRecord.toString writes them, and toIntegrationRecord and
	 * resubmitRecord read them back, so a rename must be made on both sides to keep stored texts
	 * readable.
	 */
	private static final String PROJECT_ID = "projectId";
	private static final String PARENT_ID = "parentId";
	private static final String OBJECT_TYPE_NAME = "objectTypeName";
	private static final String OBJECT_TYPE_ID = "objectTypeId";
	private static final String OBJECT_PATH = "objectPath";
	private static final String NAME = "name";
	private static final String MODULE_ID = "moduleId";
	private static final String KEY = "key";
	private static final String ID = "id";
	private static final String GUI_ID = "guiId";
	private static final String ACTION_NAME = "actionName";
	private static final String IO_RECORD_ID = "ioRecordId";
	static final String INSTANCE_RECORD_ID = "instanceId";

	public static final String MODULE_NAME = "triIntegration";
	/**
	 * Object type of the failure record that holds the stored text and receives the complete or
	 * failed outcome.
	 */
	public static final String BO_NAME = "triIntegrationInstanceFailure";
	public static final String BO_NAME_INSTANCE = "triIntegrationInstance";
	
	public static final String FIELD_NOTE_NO ="triNoteNO";
	public static final String FIELD_ERROR_TX ="triErrorTX";
	public static final String FIELD_NAME_TX ="triNameTX";
	
	public static final String FIELD_INTEGRATION_INSTANCE_TX="triIntegrationInstanceTX";
	public static final String FIELD_RECORD_ID_SY ="triRecordIdSY";
	
	public static final String SECTION_GENERAL = "General";
	
	public static final String ACTION_COMPLETE = "triComplete";
	public static final String ACTION_FAIL = "triFailed";
	
	private static Logger LOG = Logger.getLogger(Resubmit.class);

	/**
	 * Loaded lazily by addSmartSection and then kept, so it stays null until a smart-section key
	 * is parsed. resubmitRecord uses a local of its own instead. Once set, later calls on this
	 * instance reuse it whatever ioRecordId they pass.
	 */
	protected IntegrationObject io =null;
	/**
	 * Set by resubmitRecord with the integration object's debug flag. handleResponse and
	 * updateIntegrationInstanceCounts save through it, so they need resubmitRecord to run first.
	 */
	private  RecordService service = null;

	public boolean execute(QuatavioWS client, long userId, Record[] records) {
		long threadId = Thread.currentThread().getId();

		// Any exception from reading, rebuilding or saving is caught here and the task reports
		// false; the finally log runs on both paths.
		try {
			client.register(userId);
			
			LOG.info("["+threadId+"] registering clientId: ["+userId+"] for Resubmit custom task.");

			// Kept in inherited fields; resubmitRecord passes this client on to ContentService and
			// RecordService.
			this.client = client;
			this.userId = userId;

			return resubmitRecord(checkAndReturnRecordId(records));
		} catch (Exception e) {
			LOG.error(e,e);
		} finally {
			LOG.info("["+threadId+"] integration completed.");
		}	
		
		return false;
	}

	
	/**
	 * Loads the stored text of the failure record, rebuilds and saves the original record, and
	 * returns handleResponse's verdict. Errors while fetching or parsing the text or loading the
	 * integration object propagate to execute; only the rebuild-and-save step is caught.
	 */
	protected boolean resubmitRecord(Long failureRecordId) throws Exception{
		
		ContentService content = new ContentService(client);
		InputStream inputStream = content.getResubmitData(failureRecordId);		
		Properties props = getResubRecordAsProperty(inputStream);
	
		// Both ids are required; a missing key gives Long.valueOf(null), which throws
		// NumberFormatException.
		Long instanceRecordId = Long.valueOf(props.getProperty(INSTANCE_RECORD_ID));		
		// This local shadows the io field; only its debug flag is used here.
		IntegrationObject io = getIntegrationObject(Long.valueOf(props.getProperty(IO_RECORD_ID)));
	
		service = new RecordService(client, io.isDebug());
		
		ResponseHelperHeader rhh;
		
		try {
			IntegrationRecord record = toIntegrationRecord(props);
			rhh = service.saveRecord(record);
		}catch (Exception e)
		{
			// A failed conversion or save becomes a header with one failed helper carrying the
			// exception text, so handleResponse writes that text to the failure record like any
			// other save failure.
			rhh = new ResponseHelperHeader();
			rhh.setAnyFailed(true);
			rhh.setFailed(1);
			
			ResponseHelper rh = new ResponseHelper();
			rh.setValue(e.getMessage());
			rh.setStatus("Failed");
		
			rhh.setResponseHelpers(new ResponseHelper[]{rh});
		}
		
		ClassLoaderUtils.Log("[Success: "+rhh.getSuccessful()+"], [Failed: "+rhh.getFailed()+"]", LOG, io.isDebug());
		
		return  handleResponse( rhh,  failureRecordId,  instanceRecordId);
	}

	//figure out what to do then send it back to the service
	protected boolean handleResponse(ResponseHelperHeader rhh, Long failureRecordId, Long instanceRecordId) 
	{
		// On failure the error text goes onto the failure record and the result is false even when
		// that write succeeds. On success the record is marked complete and the instance counters
		// move by one.
		IntegrationRecord resubRecord;
		
		if (rhh.isAnyFailed())
		{
			try {
				resubRecord = getIntegrationRecordForResubmission(rhh, failureRecordId, ACTION_FAIL);
				// A failed write of the error text is only logged.
				service.saveRecord(resubRecord);
			} catch (Exception e) {
				LOG.error(e,e);
			}
			
			return false;
		}
			
		
		try {
			resubRecord = getIntegrationRecordForResubmission(rhh, failureRecordId, ACTION_COMPLETE);
			service.saveRecord(resubRecord);
			
			// Runs only after the completion write, so a counter error returns false with the
			// failure record already marked successful. With success +1 and failed -1, an instance
			// at 5 successful and 3 failed becomes 6 and 2.
			updateIntegrationInstanceCounts(instanceRecordId,1, -1);
			
		} catch (Exception e) {
			LOG.error(e,e);
			return false;
		}

		return true;
	}
	
	
	/**
	 * Reads the current counters of the instance record and writes them back shifted by the given
	 * deltas; if the query returns no row, nothing is saved.
	 */
	private void updateIntegrationInstanceCounts(Long instanceRecordId, int success, int failed) throws Exception
	{
		QueryService queryService = getQueryService();
		QuatavioQuery query = new QuatavioQuery();
		
		query.setModuleName(MODULE_NAME);
		query.setBoNames(new String[]{BO_NAME_INSTANCE});
		query.setQueryName(QUERY_INTEGRATION_INSTANCES);
		query.setDynamic(false);

		try
		{
			query.addFilter(
					SECTION_GENERAL,
					FIELD_RECORD_ID_SY,
					FilterDataType.getFilterDataType(FilterDataType.DATA_TYPE_TEXT),
					FilterDataType.getFilterDataType(FilterDataType.OPERATOR_EQUALS),
					String.valueOf(instanceRecordId));
		} catch (Exception e) {
			// A filter error is only logged, and the query still runs without the filter.
			LOG.error("Could not apply filter to query["+QUERY_INTEGRATION_INSTANCES+"]"+e,e);
		}
		
		QuatavioResultSet trs = queryService.queryForRecords("executing: ["+QUERY_INTEGRATION_INSTANCES+"]", query);
		
		// Only the first row is used.
		if (trs != null && trs.next())
		{
			// Counters must be integer text; a blank or non-numeric value throws
			// NumberFormatException, which handleResponse turns into false.
			int currentSuccess = Integer.parseInt(trs.getField(FIELD_RECORDS_SUCCESSFUL_NU,SECTION_GENERAL));
			int currentFail = Integer.parseInt(trs.getField(FIELD_RECORDS_FAILED_NU,SECTION_GENERAL));
			
			// Absolute new values are written, not deltas, so the read and the save are two
			// separate calls.
			IntegrationRecord ir = getIntegrationRecordForInstanceUpdate(instanceRecordId, (currentSuccess + success), (currentFail + failed));
			service.saveRecord(ir);			
		}
		
	}
	
	/**
	 * Builds a partial update of the instance record holding only the two counters in General,
	 * with the id fields taken from getIds for the instance object type.
	 */
	public IntegrationRecord getIntegrationRecordForInstanceUpdate (Long recordId, int success, int failed) throws Exception
	{
		ServiceUtils.ObjectId objId = getIds(MODULE_NAME, BO_NAME_INSTANCE);

		IntegrationRecord ir = new IntegrationRecord();
		ir.setId(recordId);
		// Going through String converts whatever numeric type getModuleId returns into an Integer;
		// a value beyond the int range throws NumberFormatException.
		ir.setModuleId(Integer.valueOf(String.valueOf(objId.getModuleId())));
		ir.setObjectTypeId(objId.getBoId());
		ir.setObjectTypeName(objId.getBoName());	

		IntegrationSection section = new IntegrationSection(SECTION_GENERAL);

		IntegrationField[] fields = new IntegrationField[]{
				new IntegrationField(FIELD_RECORDS_SUCCESSFUL_NU, String.valueOf(success)),
				new IntegrationField(FIELD_RECORDS_FAILED_NU, String.valueOf(failed))};

		section.setFields(fields);		
		ir.setSections(new IntegrationSection[]{section});	
		
		return ir;
	}
	
	//this will use general and set the notes section back on the object
	private IntegrationRecord getIntegrationRecordForResubmission(ResponseHelperHeader rhh, Long resubmitRecordId, String action) throws Exception 
	{

		ServiceUtils.ObjectId objId = getIds(MODULE_NAME, BO_NAME);

		IntegrationRecord ir = new IntegrationRecord();
		IntegrationField[] fields;
		// Only the first response helper is read, on both paths; a header with an empty helper
		// array throws here, and handleResponse catches that and reports false.
		ResponseHelper rh = rhh.getResponseHelpers()[0];

		ir.setId(resubmitRecordId);
		ir.setModuleId(Integer.valueOf(String.valueOf(objId.getModuleId())));
		ir.setObjectTypeId(objId.getBoId());
		ir.setObjectTypeName(objId.getBoName());	

		IntegrationSection section = new IntegrationSection(SECTION_GENERAL);

		
		
		// The action argument only chooses the fields and is not set as the record's action name;
		// any other value leaves General with no fields set.
		if (ACTION_FAIL.equals(action))
		{
			fields = new IntegrationField[]{
					new IntegrationField(FIELD_ERROR_TX, rh.getValue())};

			section.setFields(fields);
		}else if (ACTION_COMPLETE.equals(action))
		{
			// Completion clears the error and note fields and sets the name to Successful.
			fields = new IntegrationField[]{
					new IntegrationField(FIELD_ERROR_TX, ""),
					new IntegrationField(FIELD_NOTE_NO, ""),
					new IntegrationField(FIELD_NAME_TX, "Successful")
					};

			section.setFields(fields);
		}

		
		
		ir.setSections(new IntegrationSection[]{section});	
		
		return ir;
	}

	public static String toResubmitStringLineBreak(Long ioRecordId, ResultsHelper.FailureRecord record, Long instanceRecordId){
		return toResubmitString(ioRecordId, record, instanceRecordId, "\n", null);
	}

	public static String toResubmitStringHtmlBreak(Long ioRecordId, ResultsHelper.FailureRecord record, Long instanceRecordId){
		return toResubmitString(ioRecordId, record, instanceRecordId, "<br>", null);
	}

	public static String toResubmitStringHtmlBreak(Long ioRecordId, ResultsHelper.FailureRecord record, Long instanceRecordId, DataMap map){
		return toResubmitString(ioRecordId, record, instanceRecordId, "<br>", map);
	}
	/**
	 * Adds section lines from the record and, when map is non-null, from the map's smart-section
	 * columns, then ends every line with lineBreak, including the last.
	 */
	public static String toResubmitString(Long ioRecordId, ResultsHelper.FailureRecord record, Long instanceRecordId, String lineBreak, DataMap map)
	{
		ResubmitRecord resub = new ResubmitRecord(record, ioRecordId, instanceRecordId);
		resub.populateSections(map);
		return resub.toString(lineBreak);
	}

	/**
	 * Holds one failed record and writes it as header lines followed by one SectionKey line per
	 * field or smart section, in the order the keys were added.
	 */
	static class ResubmitRecord
	{

		private String failureValue;
		private Long ioRecordId;
		private IntegrationRecord ir;
		private List<SectionKey> sections = new ArrayList<SectionKey>();
		private Long instanceRecordId;

		private static final String EQUALS = "=";
		private static final String DELIMITER = "|";

		public ResubmitRecord (ResultsHelper.FailureRecord record, Long ioRecordId, Long instanceRecordId)
		{
			this.ioRecordId = ioRecordId;
			this.ir = record.getRecord().getIntRecord();
			// Becomes the value of the smart sections added from the data map.
			this.failureValue = record.getValue();
			this.instanceRecordId = instanceRecordId;
		}

		/**
		 * Adds a default key for each field of each section that has fields, then smart keys from
		 * find sections, then smart keys for map columns whose section had no find rows. A section
		 * that has fields is never read as a find section.
		 */
		public void populateSections (DataMap map)
		{
			IntegrationSection[] recordSections = this.ir.getSections();

			// Without record sections the map is not consulted either, so the output has header
			// lines only.
			if (null == recordSections)
			{
				return;
			}

			String sectionName = "";
			Set<String> addedSections = new HashSet<String>();
			List<SectionKey> smartSections = new ArrayList<SectionKey>();
			for (IntegrationSection section :recordSections )
			{
				sectionName = section.getName();
				IntegrationField[] fields = section.getFields();
				if (null != fields)
				{
					for (IntegrationField field: fields)
					{
						// Default keys built here get the APPEND action, but toString writes no
						// action for them.
						this.sections.add(new SectionKey(SectionKey.SECTION_TYPE_DEFAULT,
								sectionName, field.getName(), SectionKey.APPEND, field.getValue()));
					}
				} else
					if (SectionKey.FIND.equalsIgnoreCase(section.getType()))
					{
						// Only sections with no fields whose type equals find, ignoring case, are
						// read as smart. Each row becomes its own key with the row's record id and
						// a null value, so toString writes a line such as
						// smart_section|Location|APPEND|1234=null.
						IntegrationRows[] rows = section.getRows();
						if (null != rows)
						{
							for (IntegrationRows row : rows)
							{
								smartSections.add(new SectionKey(SectionKey.SECTION_TYPE_SMART,
										sectionName, null, row.getAction(), row.getRecordId()));
								addedSections.add(sectionName);
							}
						}
					}
			}
			// Smart keys are collected separately so that they follow all default keys in the
			// output.
			this.sections.addAll(smartSections);
			if (map == null)
			{
				return;
			}

			//add the smart sections from the map that were not already added from the record
			List<DataMap.DataColumn> columns = map.getColumns();
			if (null == columns)
			{
				return;
			}
			for (DataMap.DataColumn column : columns)
			{
				sectionName = column.getSection();
				DataMap.DataColumn.SmartSection section = column.getSmartSection();
				// addedSections is not updated in this loop, so two smart columns of the same
				// section each add a key, and both write the same line.
				if (null != section && !addedSections.contains(sectionName))
				{
					// No record id is known here, so the line reads type|name|APPEND=failureValue
					// and addSmartSection has to look the id up from that value.
					this.sections.add(new SectionKey(SectionKey.SECTION_TYPE_SMART,
							sectionName, null, SectionKey.APPEND, this.failureValue));
				}				
			}
		}

		/**
		 * Header values are written raw; only name and objectPath turn null into an empty string,
		 * so other null attributes appear as the text null.
		 */
		public String toString(String lineBreak)
		{
			StringBuilder sb = new StringBuilder();

			sb.append(ACTION_NAME).append(EQUALS).append(ir.getActionName()).append(lineBreak);
			sb.append(GUI_ID).append(EQUALS).append(ir.getGuiId()).append(lineBreak);
			sb.append(ID).append(EQUALS).append(ir.getId()).append(lineBreak);
			sb.append(KEY).append(EQUALS).append(ir.getKey()).append(lineBreak);
			sb.append(MODULE_ID).append(EQUALS).append(ir.getModuleId()).append(lineBreak);

			sb.append(NAME).append(EQUALS).append(StringUtils.defaultIfEmpty(ir.getName(),"")).append(lineBreak);
			sb.append(OBJECT_PATH).append(EQUALS).append(StringUtils.defaultIfEmpty(ir.getObjectPath(),"")).append(lineBreak);

			sb.append(OBJECT_TYPE_ID).append(EQUALS).append(ir.getObjectTypeId()).append(lineBreak);
			sb.append(OBJECT_TYPE_NAME).append(EQUALS).append(ir.getObjectTypeName()).append(lineBreak);
			sb.append(PARENT_ID).append(EQUALS).append(ir.getParentId()).append(lineBreak);
			sb.append(PROJECT_ID).append(EQUALS).append(ir.getProjectId()).append(lineBreak);
			// These two ids let resubmitRecord find the integration object and the instance record
			// again.
			sb.append(IO_RECORD_ID).append(EQUALS).append(this.ioRecordId).append(lineBreak);
			sb.append(INSTANCE_RECORD_ID).append(EQUALS).append(instanceRecordId).append(lineBreak);
			
			//these are the actual sections
			for (SectionKey section : this.sections)
			{
				sb.append(section.toString()).append(lineBreak);
			}

			return sb.toString();
		}
	}

	/**
	 * One section line, whose key joins with '|' either the type, section name and field name, or
	 * the type, section name, action and an optional record id.
	 */
	static class SectionKey
	{

		public static final String APPEND = "APPEND";
		public static final String SECTION_TYPE_DEFAULT = "section";
		public static final String SECTION_TYPE_SMART = "smart_section";
		public static final String FIND ="find";

		private String sectionType;
		private String sectionName;
		private String fieldName;
		private String action;
		private String value;
		private Long recordId;

		/**
		 * Parses a key written by toString. It needs at least three '|' parts, and fewer throw
		 * ArrayIndexOutOfBoundsException. A fourth part on a smart key must be a number. A name
		 * containing '|' splits into extra parts and shifts the rest.
		 */
		public SectionKey (String key, String value)
		{

			// Pattern.quote is needed because '|' alone is regex alternation and would split
			// between every character.
			String[] keys = key.split(Pattern.quote(ResubmitRecord.DELIMITER));

			this.sectionType = keys[0];
			this.sectionName = keys[1];

			if (SECTION_TYPE_DEFAULT.equals(this.sectionType))
			{
				this.fieldName = keys[2];
			} else if (SECTION_TYPE_SMART.equals(this.sectionType))
			{
				this.action  = keys[2];
				// Without a fourth part, recordId stays null and addSmartSection looks the id up
				// from the value.
				if (keys.length > 3)
				{
					this.recordId = Long.valueOf(keys[3]);
				}
			}
			this.value = value;

		}

		/**
		 * Value form, used for default keys and for map-derived smart keys; recordId stays null.
		 */
		public SectionKey (String sectionType, String sectionName, String fieldName,
				String action,	String value)
		{
			this.sectionType = sectionType;
			this.sectionName = sectionName;
			this.fieldName = fieldName;
			this.action = action;
			this.value = value;
		}

		/**
		 * Row form, used for smart keys from find sections; value stays null.
		 */
		public SectionKey (String sectionType, String sectionName, String fieldName,
				String action,	Long recordId)
		{
			this.sectionType = sectionType;
			this.sectionName = sectionName;
			this.fieldName = fieldName;
			this.action = action;
			this.recordId = recordId;
		}

		public boolean isSmart(){return SECTION_TYPE_SMART.equals(this.sectionType);}
		public boolean isDefault(){return SECTION_TYPE_DEFAULT.equals(this.sectionType);}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getSectionType() {
			return sectionType;
		}

		public String getSectionName() {
			return sectionName;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getAction() {
			return action;
		}

		public Long getRecordId() {return recordId;}

		@Override
		public String toString()
		{
			//smart sections: type|name|action[|recordId]=value
			//other sections: type|name|field=value

			StringBuilder sb = new StringBuilder();


			sb.append(getSectionType()).append(ResubmitRecord.DELIMITER)
			.append(getSectionName()).append(ResubmitRecord.DELIMITER);

			if (isSmart())
			{
				sb.append(getAction());

				if (getRecordId() != null)
				{
					sb.append(ResubmitRecord.DELIMITER).append(getRecordId());
				}
			} else
			{
				sb.append(getFieldName());
			}
			sb.append(ResubmitRecord.EQUALS).append(getValue());

			return sb.toString();
		}
	}

	/**
	 * Drops the fixed wrapper, escapes characters that Properties treats specially, and then makes
	 * each '<br />' a line end, so every key=value pair becomes one entry.
	 */
	public Properties getResubRecordAsProperty(InputStream inputStream) throws IOException {
		Properties props = null;

		//reads the inputstream into a string

		String submissionString = IOUtils.toString(inputStream, "UTF-8");
		
		//trims the string, then strips the first 3 and last 4 characters off
		submissionString = submissionString.trim();
		// After trimming, the text must be at least 7 characters long; shorter input throws
		// StringIndexOutOfBoundsException, and exactly 7 leaves an empty string and empty
		// Properties.
		submissionString = submissionString.substring(3, submissionString.length()-4);
		//values are written as they are: keep their backslashes and line breaks from being read as escapes and line ends
		submissionString = StringUtils.replaceEach(submissionString, new String[]{"\\", "\r", "\n"}, new String[]{"\\\\", "\\r", "\\n"});
		//convert the records back into newlines
		submissionString = StringUtils.replace(submissionString, "<br />", String.valueOf('\n'));

		props = new Properties();
		// Properties.load ends a key at the first unescaped '=', ':' or whitespace, so section or
		// field names with spaces or colons do not come back as written.
		props.load(new StringReader(submissionString));

		return props;
	}

	/**
	 * Rebuilds the record from the parsed Properties. guiId, id, moduleId, objectTypeId, parentId,
	 * projectId and ioRecordId must each be present and numeric; a missing key or the text null
	 * throws NumberFormatException.
	 */
	public IntegrationRecord toIntegrationRecord(Properties props) throws Exception
	{
		
		IntegrationRecord ir = new IntegrationRecord();

		ir.setActionName((String) props.get(ACTION_NAME));
		ir.setGuiId(Long.valueOf(props.getProperty(GUI_ID)));
		ir.setId(Long.valueOf(props.getProperty(ID)));
		ir.setKey(props.getProperty(KEY));
		ir.setModuleId(Integer.valueOf(props.getProperty(MODULE_ID)));
		ir.setName(props.getProperty(NAME));
		ir.setObjectPath(props.getProperty(OBJECT_PATH));
		ir.setObjectTypeId(Long.valueOf(props.getProperty(OBJECT_TYPE_ID)));
		ir.setObjectTypeName(props.getProperty(OBJECT_TYPE_NAME));
		ir.setParentId(Long.valueOf(props.getProperty(PARENT_ID)));
		ir.setProjectId(Long.valueOf(props.getProperty(PROJECT_ID)));

		Long ioRecordId = Long.valueOf(props.getProperty(IO_RECORD_ID));

		Set<Object> keys = props.keySet();

		String sectionName = null;

		Map<String, ArrayList<IntegrationField>> fields = new LinkedHashMap<String, ArrayList<IntegrationField>>();
		ArrayList<IntegrationSection> sections = new ArrayList<IntegrationSection>();

		// Properties iterates in hash order, not file order, so section order and field order
		// within a section do not follow the stored text; the LinkedHashMap only keeps the
		// first-seen order of this loop.
		for( Object o : keys)
		{
			String key = (String) o;

			if (StringUtils.isNotEmpty(key))
			{
				String value = props.getProperty(key);

				// Header keys such as actionName match neither prefix and are skipped;
				// smart_section does not start with section, so the two branches never overlap.
				if (key.startsWith(SectionKey.SECTION_TYPE_DEFAULT))
				{
					String[] keyValues = key.split(Pattern.quote(ResubmitRecord.DELIMITER));
					sectionName = keyValues[1];
					if (!fields.containsKey(sectionName))
					{
						fields.put(sectionName, new ArrayList<IntegrationField>());
					}
					fields.get(sectionName).add(new IntegrationField(keyValues[2], value));

				} else if (key.startsWith(SectionKey.SECTION_TYPE_SMART))
				{
					//smart sections need the record id looked up for their value

					String message = addSmartSection( ioRecordId,  sections,  key,  value);
					// A failed lookup without fail-on-error only drops that smart section and logs
					// the reason; with fail-on-error it throws out of the whole conversion.
					if (StringUtils.isNotBlank(message))
					{
						LOG.error(message);
					}
				}
			}
		}

		// Field sections are appended after the loop, so every find section comes before every
		// field section in the saved record.
		for (Map.Entry<String, ArrayList<IntegrationField>> entry : fields.entrySet())
		{
			IntegrationSection is = new IntegrationSection(entry.getKey());
			is.setFields(entry.getValue().toArray(new IntegrationField[entry.getValue().size()]));
			sections.add(is);
		}
		
		ir.setSections(sections.toArray(new IntegrationSection[sections.size()]));

		return ir;
	}

	/**
	 * Resolves one smart key into a find section with a single row, using the first data-map
	 * column whose section matches and which has a smart section. If no column matches, nothing is
	 * added and null is returned.
	 */
	protected String addSmartSection(Long ioRecordId, List<IntegrationSection> sections, String key, String value) throws Exception {

		String errorMessage = null;
		// A load error is only logged; the getDataMap call below then throws on the null field,
		// which ends the conversion.
		if (io == null)
		{
			try {
				io = getIntegrationObject(ioRecordId);
			} catch (Exception e) {
				LOG.error(e,e);
			}
		}

		DataMap map = io.getDataMap(this.client);

		SectionKey section = new SectionKey(key, value);

		for (DataMap.DataColumn column : map.getColumns())
		{
			if (section.getSectionName().equals(column.getSection()))
			{
				DataMap.DataColumn.SmartSection ss = column.getSmartSection();
				if (null == ss)
				{
					continue;
				}

				// A record id written in the key takes precedence; otherwise getRecordId looks it
				// up from the stored value.
				Long recordId = (section.getRecordId() != null) ? section.getRecordId() : getRecordId(ss, section.getValue());
				
				if (recordId == null)
				{
					errorMessage = "Could not get recordId for smartSection["+column.getSection()+"] and value["+section.getValue()+"]";
					if (ss.isFailOnError())
					{
						throw new Exception(errorMessage);
					}				
					
				}else
				{
					IntegrationRows row = new IntegrationRows();
					row.setAction(section.getAction());
					row.setRecordId(recordId);
					sections.add(new IntegrationSection(SectionKey.FIND, column.getSection(), new IntegrationRows[]{row}));				
				}
				
				// Stops at the first matching smart column, whether or not an id was found.
				break;
			}
		}
		
		return errorMessage;
	}
	
}
