/*
 * Holds a data map: the module, business object and GUI an integration targets, its date and time
 * format settings, and an ordered list of columns. Each column pairs an internal section and field
 * name with an external path. The stream constructor parses the JSON form, and toJSONDataMap
 * writes it back. It stores ids and column flags as strings, which the constructor reads back
 * through String.valueOf, so the two round-trip. Columns are looked up by external path or by
 * index, and an external path containing the [i] token marks an iterative column, whose prefix
 * getIterativePath returns. Default values are gathered from the columns once and cached.
 */
package com.quatavio.custom.integration.io;

import com.quatavio.ws.errors.InvalidArgumentException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataMap {
	static Logger log = Logger.getLogger(DataMap.class);

	private String moduleName;
	private String boName;
	private String guiName;
	private String actionName;
	private String baseParent;
	
	private Long moduleId;
	private Long boId;
	private Long guiId;
	
	private String stagingName;
	
	private String dcDateFormat;
	private String dcDateTimeFormat;
	private String dcTimeFormat;
	private String dcDurationFormat;
	private String dcTimeZone;
	private String dcDateFormatDisplay;
	private String dcDateTimeFormatDisplay;
	private String dcTimeFormatDisplay;
	private boolean dcFormatIsLenient;
	
	/*
	 * The static string that when found within
	 * the data map represents a replaceable value
	 * [i]: represents an iterative value
	 */
	public static final String TOKEN = "[i]";
	
	private List<DataColumn> columns;
	
	//default values to applied during the INSERT.
	private List<DefaultValuePair> defaultValues;


	public DataMap() {
		
	}
	
	/**
	 * Reads the whole stream as UTF-8 JSON and closes it, but only when parsing finishes; an
	 * exception leaves the stream open. The three ids are required: a missing or non-numeric id
	 * makes the constructor fail, since each goes through new Long on its text.
	 */
	public DataMap(InputStream is) throws Exception{
		BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		
		//parse into JSON Object
		JSONObject data = new JSONObject(in);

		columns = new LinkedList<DataColumn>();
		moduleName = (String) data.get("moduleName");
		// String.valueOf accepts either a JSON number or a numeric string, so both 12 and "12"
		// give 12L, which keeps this in step with toJSONDataMap writing ids as strings.
		moduleId = new Long(String.valueOf(data.get("moduleId")));
		boName = (String) data.get("boName");
		boId = new Long(String.valueOf(data.get("boId")));
		guiName = (String) data.get("guiName");
		guiId = new Long(String.valueOf(data.get("guiId")));
		actionName = (String) data.get("action");
		baseParent = (String) data.get("baseParent");
		stagingName = (String) data.get("stagingName");
		
		//priorily attempt to read these from the json.
		setDcDateFormat(data.has("dcDateFormat") ? data.getString("dcDateFormat") : "");
		setDcDateTimeFormat(data.has("dcDateTimeFormat") ? data.getString("dcDateTimeFormat") : "");
		setDcTimeFormat(data.has("dcTimeFormat")? data.getString("dcTimeFormat") : "");
		setDcDurationFormat(data.has("dcDurationFormat") ? data.getString("dcDurationFormat") : "");
		setDcTimeZone(data.has("dcTimeZone") ? data.getString("dcTimeZone") : "");
		setDcDateFormatDisplay(data.has("dcDateFormatDisplay") ? data.getString("dcDateFormatDisplay") : "");
		setDcDateTimeFormatDisplay(data.has("dcDateTimeFormatDisplay") ? data.getString("dcDateTimeFormatDisplay") : "");
		setDcTimeFormatDisplay(data.has("dcTimeFormatDisplay") ? data.getString("dcTimeFormatDisplay") : "");
		setDcFormatIsLenient(data.has("dcFormatIsLenient") ? data.getBoolean("dcFormatIsLenient") : false);
		

		// Fetch the column profiles
		JSONArray fieldMaps = (JSONArray) data.get("fieldMaps");
		for (int i = 0; i < fieldMaps.size(); i++) {
			//For each column read in the data.
			JSONObject column = (JSONObject) fieldMaps.get(i);

			DataColumn dataColumn = new DataColumn((String) column.get("section"), (String) column.get("name"),
					(String) column.get("external"));
			
			//set the various properties that might exist.
			dataColumn.setReadOnly(new Boolean(String.valueOf(column.get("isReadOnly"))));
			dataColumn.setKey(new Boolean(String.valueOf(column.get("isKey"))));
			dataColumn.setDefaultValue((String) column.get("defaultValue"));
			
			//process locator if it exists.
			try {
				dataColumn.setLocator(new Boolean(String.valueOf(column.get("isLocator"))));
			} catch(Exception e) {
			}
			
			//process date format if it exists.
			try{
				dataColumn.setDateFormat((String)column.get("dateFormat"));
			}catch(Exception e){
			}
			
			//process parent data
			try {
				JSONObject parentData = (JSONObject)column.get("parentData");
				if(parentData != null){
					dataColumn.setParentData(parentData);
				}
			} catch(Exception e) {
			}
			
			//process smart sections
			try{
				JSONObject smartChild = (JSONObject)column.get("smartChild");
				if(smartChild != null){
					dataColumn.setSmartSection(smartChild);
				}
			}catch(Exception e){
			}					
			
			//process parent
			dataColumn.setParent(new Boolean(String.valueOf(column.get("isParent"))));
			dataColumn.setFieldType((String)column.get("fieldType"));
			
			// The index is the column's position in fieldMaps, starting at 0; getDataColumn(int)
			// matches on it.
			dataColumn.setColumnIndex(i);
			columns.add(dataColumn);
		}
		is.close();
	}
	
	/**
	 * Create a JSON object representing the JSON data map object.
	 * @throws JSONException
	 */
	public JSONObject toJSONDataMap() throws JSONException{
		// Ids and column flags are written as strings such as "12" and "false", while
		// dcFormatIsLenient stays a JSON boolean; a column's runtime value is not written.
		JSONObject data = new JSONObject();
		
		data.put("moduleName",moduleName);
		data.put("moduleId",moduleId+"");
		data.put("boName",boName);
		data.put("boId",boId+"");
		data.put("guiName",guiName);
		data.put("guiId",guiId+"");
		data.put("action",actionName);
		data.put("baseParent",baseParent);
		data.put("stagingName", stagingName);
		data.put("dcDateFormat",dcDateFormat);
		data.put("dcDateTimeFormat",dcDateTimeFormat);
		data.put("dcTimeFormat",dcTimeFormat);
		data.put("dcDurationFormat",dcDurationFormat);
		data.put("dcTimeZone",dcTimeZone);		
		data.put("dcDateFormatDisplay",dcDateFormatDisplay);
		data.put("dcDateTimeFormatDisplay",dcDateTimeFormatDisplay);
		data.put("dcTimeFormatDisplay",dcTimeFormatDisplay);
		data.put("dcFormatIsLenient",dcFormatIsLenient);
		
		JSONArray fieldMaps = new JSONArray();
		//build out the columns.
		for (DataColumn dataColumn : this.getColumns()) {
			JSONObject column = new JSONObject();
			
			column.put("section",dataColumn.getSection());
			column.put("name",dataColumn.getName());
			column.put("external",dataColumn.getExternal());
			column.put("isReadOnly",dataColumn.isReadOnly()+"");
			column.put("isKey",dataColumn.isKey()+"");
			column.put("defaultValue",dataColumn.getDefaultValue());
			column.put("isLocator",dataColumn.isLocator()+"");
			column.put("dateFormat",dataColumn.getDateFormat());
			column.put("isParent",dataColumn.isParent()+"");
			column.put("fieldType",dataColumn.getFieldType());
			
			//fetch the parent
			DataColumn.HeaderObject parentData = dataColumn.getParentData();
			// parentData and smartChild are written only when set, matching the constructor, which
			// treats both as optional.
			if(null != parentData){
				column.put("parentData",parentData.toJSONObject());
			}
			
			//fetch the smart section if it exists
			DataColumn.SmartSection smartSection = dataColumn.getSmartSection();
			if(null != smartSection){
				column.put("smartChild",smartSection.toJSONObject());
			}
			
			fieldMaps.add(column);
		}
		data.put("fieldMaps",fieldMaps);		
		return data;
		
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public String getGuiName() {
		return guiName;
	}

	public void setGuiName(String guiName) {
		this.guiName = guiName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getBaseParent() {
		return baseParent;
	}

	public void setBaseParent(String baseParent) {
		this.baseParent = baseParent;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Long getBoId() {
		return boId;
	}

	public void setBoId(Long boId) {
		this.boId = boId;
	}

	public Long getGuiId() {
		return guiId;
	}

	public void setGuiId(Long guiId) {
		this.guiId = guiId;
	}

	public String getStagingName() {
		return stagingName;
	}

	public void setStagingName(String stagingName) {
		this.stagingName = stagingName;
	}

	public List<DataColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<DataColumn> columns) {
		this.columns = columns;
	}	
	
	
	public String getDcDateFormat() {
		return dcDateFormat;
	}

	public void setDcDateFormat(String dcDateFormat) {
		this.dcDateFormat = dcDateFormat;
	}

	public String getDcDateTimeFormat() {
		return dcDateTimeFormat;
	}

	public void setDcDateTimeFormat(String dcDateTimeFormat) {
		this.dcDateTimeFormat = dcDateTimeFormat;
	}

	public String getDcTimeFormat() {
		return dcTimeFormat;
	}

	public void setDcTimeFormat(String dcTimeFormat) {
		this.dcTimeFormat = dcTimeFormat;
	}

	public String getDcDurationFormat() {
		return dcDurationFormat;
	}

	public void setDcDurationFormat(String dcDurationFormat) {
		this.dcDurationFormat = dcDurationFormat;
	}

	public String getDcTimeZone() {
		return dcTimeZone;
	}

	public void setDcTimeZone(String dcTimeZone) {
		this.dcTimeZone = dcTimeZone;
	}
	
	public String getDcDateFormatDisplay() {
		return dcDateFormatDisplay;
	}

	public void setDcDateFormatDisplay(String dcDateFormatDisplay) {
		this.dcDateFormatDisplay = dcDateFormatDisplay;
	}

	public String getDcDateTimeFormatDisplay() {
		return dcDateTimeFormatDisplay;
	}

	public void setDcDateTimeFormatDisplay(String dcDateTimeFormatDisplay) {
		this.dcDateTimeFormatDisplay = dcDateTimeFormatDisplay;
	}

	public String getDcTimeFormatDisplay() {
		return dcTimeFormatDisplay;
	}

	public void setDcTimeFormatDisplay(String dcTimeFormatDisplay) {
		this.dcTimeFormatDisplay = dcTimeFormatDisplay;
	}

	public boolean isDcFormatLenient() {
		return dcFormatIsLenient;
	}

	public void setDcFormatIsLenient(boolean dcFormatIsLenient) {
		this.dcFormatIsLenient = dcFormatIsLenient;
	}
	
	/**
	 * Returns null when no column list was ever set, but throws when columns exist and none
	 * matches. The match ignores case, so "Order/ID" finds a column whose external is "order/id";
	 * a null argument throws NullPointerException.
	 */
	public DataColumn getDataColumn(String external) throws InvalidArgumentException {
		
		if (columns == null) {
			return null;
		}
			
		for (DataColumn dataColumn : columns) {
			if (external.equalsIgnoreCase(dataColumn.getExternal())) {
				return dataColumn; 
			}
		}
				
		throw new InvalidArgumentException("Could not find a dataColumn with the external name of " + 
				"["+external+"]");
	}

	/**
	 * Matches on each column's stored columnIndex, not its list position, so it finds what the
	 * constructor numbered or what setColumnIndex assigned; the null and not-found cases behave as
	 * in the lookup by external name.
	 */
	public DataColumn getDataColumn(int columnIndex) throws InvalidArgumentException {
		
		if (columns == null) {
			return null;
		}
			
		for (DataColumn dataColumn : columns) {
			if (columnIndex == dataColumn.getColumnIndex()) {
				return dataColumn; 
			}
		}
				
		throw new InvalidArgumentException("Could not find a dataColumn with the columnIndex of " + 
				"["+columnIndex+"]");
	}
		
	/**
	 * Built on the first call and cached after that, so columns or defaults changed later are not
	 * reflected. Only columns with both a non-blank default and a non-blank external path
	 * contribute, each as (external path, default, internal name).
	 */
	public List<DefaultValuePair> getDefaultValues(){
		if(null == defaultValues){
			defaultValues = new ArrayList<DefaultValuePair>();
			List<DataColumn> dataColumns = getColumns();
			if(null != dataColumns){
				for(DataColumn dataColumn: dataColumns){
					if(StringUtils.isNotBlank(dataColumn.getDefaultValue()) 
							&&
							StringUtils.isNotBlank(dataColumn.getExternal())){
						defaultValues.add(new DefaultValuePair(dataColumn.getExternal(), dataColumn.getDefaultValue(), dataColumn.getName()));
					}
				}
			}
		}
		return defaultValues;
	}
	
	
	/**
	 * Looks at all of the column and reports back on whether
	 * we either have at least one iterative column
	 */
	public boolean hasIterativeColumn(){
		if(null == columns){
			return false;
		}
		for(DataColumn c : columns){
			if(c.isIterative()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This is usually a response when an iterative column
	 * is found. It identifies the base path to the iterative
	 * field and used during insert.
	 * 
	 * NOTE: This is only valid for a single path to an iterative object
	 * 
	 * @return a String of the path without the iterative reference.
	 * <br />
	 * <b>NULL</b> if no iterative path could be found
	 */
	public String getIterativePath(){
		List<DataColumn> columns = this.getColumns();
		// Takes the first column whose external path holds the token and cuts at the token's first
		// occurrence. For "/GUI/Zone Usage List/[i]/Zone Usage/Name" it returns "/GUI/Zone Usage
		// List/", trailing slash included. Later iterative columns are not checked.
		for(DataColumn column: columns){
			String external = column.getExternal();
			if(StringUtils.contains(external, TOKEN)){
				return external.substring(0, external.indexOf(TOKEN));
			}
		}
		return null;
	}	
	
	/**
	 * Simple class to hold default values for 
	 * mapped fields that we need to write during 
	 * the INSERT process.
	 *
	 */
	public static class DefaultValuePair{
		/**
		 * name holds the column's external path and fieldName its internal name, as filled by
		 * getDefaultValues.
		 */
		String name;
		String value;
		String fieldName;
		
		public DefaultValuePair(String name, String value, String fieldName){
			this.name = name;
			this.value = value;
			this.fieldName = fieldName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}
	}
	
	// Inner class to represent a single DataMap Column.
	static public class DataColumn {
		/**
		 * Fields start as empty strings and false, so a column built with the short constructors
		 * has no null text until a setter stores one.
		 */
		private String section = "";
		private String name = "";
		private String external = "";
		private boolean isKey = false;
		private boolean isReadOnly = false;
		private boolean isLocator = false;
		private boolean isParent = false;
		private int columnIndex = 0;
		private String defaultValue = "";
		/**
		 * It is also left out of toJSONDataMap's output.
		 */
		private String value = ""; // value is set only during runtime.
		private String dateFormat = "";
		private String fieldType = "";
		private SmartSection smartSection;
		private HeaderObject parentData;
		
		/*
		 * The fieldType of a binary type
		 */
		public static final String FIELD_TYPE_BINARY = "Binary";
		public static final String FIELD_TYPE_NOTE = "Note";
		
		public DataColumn() {
		}
		
		public DataColumn(String section, String name, String external) {
			this.section = section;
			this.name = name;
			this.external = external;
		}

		public DataColumn(String section, String name, String external,
				boolean isKey, int columnIndex) {
			this.section = section;
			this.name = name;
			this.external = external;
			this.isKey = isKey;
			this.columnIndex = columnIndex;
		}

		public String getSection() {
			return section;
		}

		public void setSection(String section) {
			this.section = section;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getExternal() {
			return external;
		}

		public void setExternal(String external) {
			this.external = external;
		}

		public boolean isKey() {
			return isKey;
		}

		public void setKey(boolean isKey) {
			this.isKey = isKey;
		}

		public int getColumnIndex() {
			return columnIndex;
		}

		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		public boolean isLocator() {
			return isLocator;
		}

		public void setLocator(boolean isLocator) {
			this.isLocator = isLocator;
		}

		public boolean isReadOnly() {
			return isReadOnly;
		}

		public void setReadOnly(boolean isReadOnly) {
			this.isReadOnly = isReadOnly;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDateFormat() {
			return dateFormat;
		}

		public void setDateFormat(String dateFormat) {
			this.dateFormat = dateFormat;
		}
		
		public SmartSection getSmartSection() {
			return smartSection;
		}

		public void setSmartSection(JSONObject smartSectionJSON) throws JSONException {
			// Builds a new SmartSection each time, replacing any earlier one; a JSON read failure
			// reaches the caller, which in the stream constructor swallows it.
			this.smartSection = new SmartSection(smartSectionJSON);
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public boolean isParent() {
			return isParent;
		}
		
		public void setParent(boolean isParent) {
			this.isParent = isParent;
		}
		
		public void setParentData(JSONObject parentData) throws JSONException {
			this.parentData = new HeaderObject(parentData);
		}
		
		public HeaderObject getParentData() {
			return this.parentData;
		}
		
		/**
		 * @return the fieldType
		 */
		public String getFieldType() {
			return fieldType;
		}

		/**
		 * @param fieldType the fieldType to set
		 */
		public void setFieldType(String fieldType) {
			this.fieldType = fieldType;
		}
		
		/**
		 * @return true if it is a Binary or Note child piece
		 */
		public boolean isBinary() {
			// Exact, case-sensitive comparison, so "binary" or a null fieldType gives false.
			return FIELD_TYPE_BINARY.equals(fieldType) || FIELD_TYPE_NOTE.equals(fieldType);
		}

		/* 
		 * Let's us know if this is a iterative path
		 * or in the case where a parent object is an iterative
		 * object.
		 * 
		 * @return bool
		 */
		public boolean isIterative(){
			// Blank or null paths are never iterative; otherwise any occurrence of the token
			// counts, wherever it sits in the path.
			if(StringUtils.isBlank(external)){
				return false;
			}
			/*
			 * The iterative syntax for a section within an iterative object:
			 * ${/GUI Access/.../Zone Usage List/[i]/Zone Usage/Zone Usage Name}
			 */
			if(external.indexOf(TOKEN) > -1){
				return true;
			}
			return false;
		}
		
		/**
		 * Non-static inner class of DataColumn, so each instance belongs to a column and is made
		 * through setParentData or as a SmartSection. The -1 ids are only field defaults; the JSON
		 * constructor overwrites them and fails on a missing or non-numeric id.
		 */
		public class HeaderObject{
			private String moduleName = "";
			private String boName = "";
			private String guiName = "";
			private String section = "";
			private String name = "";
			/**
			 * value is neither read from nor written to JSON, so it exists only at runtime.
			 */
			private String value = "";
			private Long moduleId = new Long(-1);
			private Long boId = new Long(-1);
			private Long guiId = new Long(-1);			
			
			public HeaderObject(JSONObject object) throws JSONException {
				this.moduleName = (String) object.get("moduleName");
				this.boName = (String) object.get("boName");
				this.guiName = (String) object.get("guiName");
				this.section = (String) object.get("section");
				this.name = (String) object.get("name");
				this.moduleId = new Long(String.valueOf(object.get("moduleId")));
				this.boId = new Long(String.valueOf(object.get("boId")));
				this.guiId = new Long(String.valueOf(object.get("guiId")));	
			}
			
			public JSONObject toJSONObject() throws JSONException{
				// Ids are written as strings such as "-1" or "42", which the constructor parses
				// back.
				JSONObject json = new JSONObject();
				
				json.put("moduleName",this.moduleName);
				json.put("boName",this.boName);
				json.put("guiName",this.guiName);
				json.put("section",this.section);
				json.put("name",this.name);
				json.put("moduleId", this.moduleId+"");
				json.put("boId",this.boId+"");
				json.put("guiId",this.guiId+"");

				return json;
			}
			
			public String getModuleName(){
				return this.moduleName;
			}
			
			public String getBoName(){
				return this.boName;
			}
			
			public String getGuiName(){
				return this.guiName;
			}
			
			public String getSection(){
				return this.section;
			}
			
			public String getName(){
				return this.name;
			}

			public Long getModuleId() {
				return moduleId;
			}
			
			public Long getBoId() {
				return boId;
			}
			
			public Long getGuiId() {
				return guiId;
			}		
			
			public void setModuleId(Long id) {
				this.moduleId = id;
			}
			
			public void setBoId(Long id) {
				this.boId = id;
			}
			
			public void setGuiId(Long id) {
				this.guiId = id;
			}				
			
			public String getValue() {
				return value;
			}
			
			public void setValue(String value) {
				this.value = value;
			}
		}

		public class SmartSection extends HeaderObject{
			private boolean failOnError = true;
			
			public SmartSection(JSONObject smartSection) throws JSONException{
				super(smartSection);
				// This overwrites the field default of true: a missing failOnError key gives
				// false, since only the text true in any letter case yields true.
				this.failOnError = new Boolean(String.valueOf(smartSection.get("failOnError")));
			}
			
			public boolean isFailOnError(){
				return this.failOnError;
			}

			@Override
			public JSONObject toJSONObject() throws JSONException {
				// Starts from the header fields and adds the flag as a string such as "true".
				JSONObject json = super.toJSONObject();
				json.put("failOnError",this.isFailOnError()+"");
				return json;
			}
		}
	}
}
