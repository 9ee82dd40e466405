package com.quatavio.custom.integration;

import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.ActionItem;
import com.quatavio.ws.dto.ApplicationInfo;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.AssociationDefinition;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.AssociationRecord;
import com.quatavio.ws.dto.AvailableAction;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.ChildRecord;
import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.ConversionGroup;
import com.quatavio.ws.dto.Currency;
import com.quatavio.ws.dto.CurrencyConversionRate;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.GroupBy;
import com.quatavio.ws.dto.HierarchyObjectType;
import com.quatavio.ws.dto.HttpSession;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.KeywordSearchResult;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.ListType;
import com.quatavio.ws.dto.MetricQueryFilter;
import com.quatavio.ws.dto.MetricQueryResponseColumn;
import com.quatavio.ws.dto.MetricQueryResponseHelper;
import com.quatavio.ws.dto.MetricQueryResult;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.dto.ObjectType;
import com.quatavio.ws.dto.ObjectTypeAction;
import com.quatavio.ws.dto.Project;
import com.quatavio.ws.dto.QueryMultiBoResponseColumn;
import com.quatavio.ws.dto.QueryMultiBoResponseHelper;
import com.quatavio.ws.dto.QueryMultiBoResult;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.Record;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.dto.State;
import com.quatavio.ws.dto.Transition;
import com.quatavio.ws.dto.TriggerActions;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.ContentField;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.errors.AccessException;
import com.quatavio.ws.errors.ActionDoesNotExistException;
import com.quatavio.ws.errors.ActionItemInvalidException;
import com.quatavio.ws.errors.GuiDoesNotExistException;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.InvalidContinuationTokenException;
import com.quatavio.ws.errors.ListDoesNotExistException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.ProjectDoesNotExistException;
import com.quatavio.ws.errors.QueryDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

/**
 * Dummy implementation of the QuatavioWS interface.
 */
public class QuatavioWSMock extends TestCase implements QuatavioWS {
	/**
	 * Accept the given action items.
	 * 
	 * @param actionItems
	 *            the action items to accept
	 */
	public void acceptActionItems(ActionItem[] actionItems)
			throws ActionItemInvalidException, Exception {
	}

	/**
	 * Associate records... source to target.
	 */
	@Override
	public ResponseHelperHeader associateRecords(Association[] associations)
			throws Exception {
		// Like most methods here, returns null without recording the call, so a caller gets no
		// data and no error.
		return null;
	}

	/**
	 * Copy the source document to the target document
	 * 
	 * @param sourceId
	 *            Source record id
	 * @param targetId
	 *            Target record id
	 */
	public String copy(Long sourceId, Long targetId)
			throws InvalidContentException, InvalidDocumentTypeException,
			AccessException, RecordDoesNotExistException {
		return null;
	}

	/**
	 * Deassociate records... source to target.
	 */
	public ResponseHelperHeader deassociateRecords(Association[] associations)
			throws Exception {
		return null;
	}

	/**
	 * Delete document. Param content fileName and path need to be populated.
	 */
	@Override
	public Response delete(Content content) throws InvalidContentException,
			InvalidDocumentTypeException {
		return null;
	}

	/**
	 * Delete the list of currencyConversionRates
	 */
	public ResponseHelperHeader deleteCurrencyConversionRates(long[] rateIds)
			throws InvalidArgumentException, Exception {
		return null;
	}

	@Override
	public Response download(Content content) throws InvalidContentException,
			InvalidDocumentTypeException, AccessException {
		// The integration map field is always served from test.txt under the test resources,
		// whatever record or file name is asked for, and marked Success.
		if ("triIntegrationMapBI".equals(content.getFieldName())) { // the test data map
			Response map = new Response(new Content(content.getRecordId(), new DataHandler(new FileDataSource(
					new File("src/test/resources/com/quatavio/custom/integration/test.txt"))), content.getFieldName(), content.getFileName(), null));
			map.setStatus("Success");
			return map;
		}
		// Any other field is read from web/ plus the requested file name, relative to the working
		// directory; its status is left unset.
		Response response = new Response(new Content(content.getRecordId(),
				new DataHandler(new FileDataSource(new File("web/"
						+ content.getFileName()))), content.getFieldName(),
				content.getFileName(), content.getPath()));
		return response;
	}

	/**
	 * Download the contents.
	 */
	public Response[] downloadTo(Collection contents) {
		return null;
	}

	/**
	 * Get list of action items that are assigned to the logged in user.
	 */
	public ActionItem[] getActionItems() throws Exception {
		return null;
	}

	/**
	 * get Record associations This web service can be used to get the record
	 * associations based upon depth specified.
	 */
	public AssociationRecord[] getAllAssociatedRecords(long[] recordIds,
			String associationName, int depth) throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, RecordDoesNotExistException,
			Exception {
		return null;
	}

	/**
	 * Get Application Information
	 */
	public ApplicationInfo getApplicationInfo() {
		return null;
	}

	/**
	 * get Record associations
	 */
	@Override
	public Association[] getAssociatedRecords(long recordId, String associationName, int depth)
			throws ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Get AssociationDefinitions of specified object type.
	 */
	public AssociationDefinition[] getAssociationDefinitions(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Get AssociationDefinitions of specified module object type.
	 */
	public AssociationDefinition[] getAssociationDefinitionsByName(
			String moduleName, String objectTypeName) throws ObjectTypeDoesNotExistException,
			InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Retrieves the set of actions that can be performed on the records
	 */
	public AvailableAction[] getAvailableActions(long[] recordIds)
			throws InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Get the check sum of the document
	 * 
	 * @return Long
	 * 
	 */
	public Long getChecksum(Content content) throws InvalidContentException,
			InvalidDocumentTypeException, AccessException {
		return null;
	}

	/**
	 * Get the child records of a specified record
	 */
	public ChildRecord[] getChildren(long recordId)
			throws RecordDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Retrieves the content definitions.
	 * 
	 * @param moduleName
	 *            The module's name.
	 * @param objectTypeName
	 *            The object's name.
	 * @return The ContentField
	 * 
	 */
	public ContentField[] getContentFieldsDefinition(String moduleName,
			String objectTypeName) throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, AccessException {
		return null;
	}

	/**
	 * Get the content length from the FileServer or ECM.
	 */
	public Long getContentLength(Content content)
			throws InvalidContentException, InvalidDocumentTypeException,
			AccessException {
		return null;
	}

	/**
	 * Retrieves a list of currency types.
	 */
	public Currency[] getCurrencies() throws Exception {
		return null;
	}

	/**
	 * Retrieves a list of conversion groups.
	 */
	public ConversionGroup[] getCurrencyConversionGroups() throws Exception {
		return null;
	}

	/**
	 * Retrieves a list of currency conversion rates.
	 */
	public CurrencyConversionRate[] getCurrencyConversionRates()
			throws Exception {
		return null;
	}

	/**
	 * Get the default GUI definition such as labels, section names, field
	 * widths,
	 * 
	 */
	@Override
	public GUI getDefaultGUI(long objectTypeId)
			throws RecordDoesNotExistException, GuiDoesNotExistException,
			Exception {
		return null;
	}

	/**
	 * Get transition information fro the default GUI.
	 * 
	 */
	@Override
	public Transition[] getDefaultGUIActions(long guiId)
			throws GuiDoesNotExistException {
		return null;
	}

	/**
	 * Get the default GUI definition such as labels, section names, field
	 * widths,
	 */
	public GUI getDefaultGUIStructure(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Returns the id of the Default GUI.
	 */
	@Override
	public long getDefaultGuiId(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		// Ids asked of this mock come back as 0.
		return 0;
	}

	/**
	 * Get the GUI definition, such as labels, section names, field widths,
	 * etc...
	 */
	@Override
	public GUI getGUI(long recordId, long guiId)
			throws RecordDoesNotExistException, GuiDoesNotExistException,
			Exception {
		return null;
	}

	/**
	 * Retrieves a list of valid State and Transition values for the associated
	 * Object Type.
	 * 
	 * @param recordId
	 *            The record's Id.
	 * @param serverId
	 *            The server's Id.
	 * @return The State
	 */
	public State[] getGUIStateTransitions(long recordId, long serverId)
			throws InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Get all the GUIs based upon object type
	 */
	@Override
	public GUI[] getGUIs(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Get all the GUIs based upon object type
	 */
	@Override
	public GUI[] getGUIsByName(String moduleName, String objectTypeName)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Get Hierarchy Meta data for specified HierarchyObjectType.
	 */
	public HierarchyObjectType getHierarchyMetadata(long objectTypeId,
			long moduleId) throws ModuleDoesNotExistException,
			InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Get Hierarchy Meta data for specified HierarchyObjectType.
	 */
	public HierarchyObjectType getHierarchyMetadataByModuleId(long moduleId)
			throws ModuleDoesNotExistException, Exception {
		return null;
	}

	/**
	 * Get Hierarchy Meta data for specified HierarchyObjectType.
	 */
	public HierarchyObjectType getHierarchyMetadataByModuleName(String moduleName)
			throws ModuleDoesNotExistException, Exception {
		return null;
	}

	/**
	 * Get an HttpSession for use during single-sign on
	 */
	public HttpSession getHttpSession() {
		return null;
	}

	/**
	 * Get the list and its items. List name, List items.
	 * 
	 */
	public ListType[] getListByTypes(long[] objectTypeIds)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException {
		return null;
	}

	/**
	 * Get the list items that can be used to populate combo box etc..
	 * 
	 */
	@Override
	public ListItem[] getListItems(long objectTypeId)
			throws ListDoesNotExistException, InvalidArgumentException {
		return null;
	}

	/**
	 * Return the module id, for specified module name.
	 */
	@Override
	public int getModuleId(String moduleName) throws ModuleDoesNotExistException,
			Exception {
		return 0;
	}

	/**
	 * Retrieves a list of modules.
	 */
	@Override
	public Module[] getModules() throws Exception {
		return null;
	}

	/**
	 * Get the object type
	 */
	public ObjectType getObjectType(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Get the allowable action for an object type
	 */
	public ObjectTypeAction getObjectTypeActions(long moduleId,
			long objectTypeId, long recordId, long stateId)
			throws InvalidArgumentException {
		return null;
	}

	public ObjectType getObjectTypeByName(String moduleName,
			String objectTypeName) throws ObjectTypeDoesNotExistException,
			Exception, InvalidArgumentException {
		return null;
	}

	/**
	 * Return the object type id, for specified record type name.
	 */
	@Override
	public long getObjectTypeId(String moduleName, String objectTypeName)
			throws ObjectTypeDoesNotExistException, Exception {
		return 0;
	}

	/**
	 * Return objectTypes for specified module.
	 */
	@Override
	public BaseObjectType[] getObjectTypeListByModuleId(long moduleId,
			boolean flag) throws ModuleDoesNotExistException,
			InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Return objectTypes for specified module.
	 */
	@Override
	public BaseObjectType[] getObjectTypeListByModuleName(String moduleName,
			boolean flag) throws ModuleDoesNotExistException,
			InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Return the project id for specified project.
	 */
	public long getProjectId(String projectName) throws Exception {
		return 0;
	}

	/**
	 * Retrieves a list of projects.
	 */
	public Project[] getProjects() throws Exception {
		return null;
	}

	/**
	 * Get Record Data Headers...
	 */
	@Override
	public Record[] getRecordDataHeaders(long[] recordIds)
			throws RecordDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Retrieves the state of the records identified by the array of Long
	 * record_id, setting up the status field of the Record to that state.
	 */
	public State[] getRecordState(long[] recordIds)
			throws InvalidArgumentException, Exception {
		return null;
	}

	/**
	 * Gets the required gui fields for the provided GUI id.
	 * 
	 * @param guiId
	 *            The GUI's id.
	 * @return The ResponseHelperHeader
	 */
	public ResponseHelperHeader getRequiredGuiFieldNames(long guiId)
			throws Exception {
		return null;
	}

	/**
	 * Gets the RootRecordId to be populated as a Drop Down for the Browsing
	 */
	public ResponseHelper getRootRecordId(String moduleName, String objectType)
			throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * get Target Record's Ids This web service can be used to get the target
	 * records id based upon source record's id and association name
	 */
	public Association[] getTargetRecords(long recordId, String associationName)
			throws Exception {
		return null;
	}

	/**
	 * Get The License information for the User
	 */
	public ResponseHelper[] getUserLicenses() {
		return null;
	}

	/**
	 * Performs keyword search of records in Quatavio
	 */
	public KeywordSearchResult[] keywordSearch(long projectId, long moduleId,
			long objectTypeId, String searchValue)
			throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			InvalidArgumentException {
		return null;
	}

	/**
	 * Creates CurrencyConversionRates or updates a CurrencyConversionRate
	 */
	public CurrencyConversionRate[] putCurrencyConversionRates(
			CurrencyConversionRate[] rates) throws InvalidArgumentException,
			Exception {
		return null;
	}

	/**
	 * Registering a record has no effect here.
	 */
	@Override
	public void register(long recordId) throws Exception {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.quatavio.ws.QuatavioWS#runDynamicQuery(java.lang.String,java.lang.String
	 * , java.lang.String[], java.lang.String[], java.lang.String,
	 * java.lang.String, int, com.quatavio.ws.dto.DisplayLabel[],
	 * com.quatavio.ws.dto.DisplayLabel[],
	 * com.quatavio.ws.dto.FieldSortOrder[],com.quatavio.ws.dto.Filter[],com.quatavio
	 * .ws.dto.AssociationFilter[], int, int)
	 */

	@Override
	public QueryResult runDynamicQuery(String projectName, String moduleName,
			String[] objectTypeNames, String[] guiNames, String associatedModuleName,
			String associatedObjectTypeName, int projectScope,
			DisplayLabel[] displayFields, DisplayLabel[] associatedDisplayFields,
			FieldSortOrder[] fieldSortOrders, Filter[] filters,
			AssociationFilter[] associationFilters, int start, int maximumResults)
			throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, InvalidArgumentException, Exception {

		// Display fields first, then associated display fields; both arrays must be non-null.
		ArrayList<DisplayLabel> fieldList = new ArrayList<DisplayLabel>();
		for (DisplayLabel field : displayFields)
			fieldList.add(field);

		for (DisplayLabel assocField : associatedDisplayFields)
			fieldList.add(assocField);

		// With fieldMapList still null this yields one row of "123"; once it is set, the labels
		// are ignored and its rows come back.
		return dummyData(fieldList);
	}

	@Override
	public QueryResult runDynamicQueryContinue(
			ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception {
		return null;
	}

	public QueryResult runNamedQuery(String projectName, String moduleName,
			String objectTypeName, String queryName, Filter[] filters,
			int startIndex, int pageSize)
			throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, QueryDoesNotExistException,
			InvalidArgumentException, Exception {
		// No labels, so the rows come from fieldMapList, filled with the two test rows on first
		// use.
		return dummyData(null);
	}

	/**
	 * Generic method for Dummy Data Table
	 */
	public QueryResult dummyData(ArrayList<DisplayLabel> fieldList)
			throws Exception {
		// Starting value for empty cells: a random whole number from 0 to 9999.
		String value = String.valueOf(Math.round(Math.floor(Math.random()
				* 10000)));

		QueryResponseHelper qrh = null;
		QueryResponseColumn qrc = null;
		ArrayList<QueryResponseColumn> al = new ArrayList<QueryResponseColumn>();

		// Test data is filled only when neither rows nor labels are given; after that fieldMapList
		// stays set for every later call.
		if (fieldMapList == null && fieldList == null) {
			populateTestData();
		}

		QueryResponseHelper[] qrhs = null;

		// Rows already set win over the labels passed in.
		if (fieldMapList != null) {
			qrhs = new QueryResponseHelper[fieldMapList.size()];
			int i = 0;

			for (HashMap<String, String> fieldMap : fieldMapList) {
				al = new ArrayList<QueryResponseColumn>();

				// Columns follow the map's key order, which holds as inserted only for
				// LinkedHashMaps such as the test data.
				for (String field : fieldMap.keySet()) {
					qrc = new QueryResponseColumn();
					qrc.setName(field);
					qrc.setLabel(field);
					qrc.setSection("general");
					String val = fieldMap.get(field);
					// An empty cell repeats the last non-empty value seen, across columns and
					// rows; e.g. a row with id "7" and name "" gives name "7". Only before any
					// value is seen does it get the random number.
					if (StringUtils.isNotEmpty(val))
						value = val;
					qrc.setValue(value);

					al.add(qrc);
				}

				qrh = new QueryResponseHelper();
				// Record ids are the row positions counted from 1: "1", "2", ...
				qrh.setRecordId(i + 1 + "");
				qrh.setQueryResponseColumns((QueryResponseColumn[]) al
						.toArray(new QueryResponseColumn[al.size()]));
				qrhs[i++] = qrh;
			}
		}
		else
		{
			// Without rows set: one row, every column "123", record id "123".
			for (DisplayLabel field : fieldList) {
				qrc = new QueryResponseColumn();
				qrc.setName(field.getFieldName());
				qrc.setLabel(field.getLabel());
				qrc.setSection(field.getSectionName());
				qrc.setValue("123");

				al.add(qrc);
			}

			qrh = new QueryResponseHelper();
			qrh.setQueryResponseColumns((QueryResponseColumn[]) al
					.toArray(new QueryResponseColumn[al.size()]));
			qrh.setRecordId("123");
			qrhs = new QueryResponseHelper[] { qrh };
		}

		QueryResult qr = new QueryResult();
		qr.setQueryResponseHelpers(qrhs);
		// Total equals the rows returned; there is no paging.
		qr.setTotalResults(qrhs.length);

		return qr;
	}

	/**
	 * Multi-BO version of dummyData.
	 * 
	 * Generic method for Dummy Data Table
	 */
	public QueryMultiBoResult dummyDataMultiBoQuery(
			ArrayList<DisplayLabel> fieldList) throws Exception {
		// Same steps as dummyData, with the same carried value for empty cells.
		String value = String.valueOf(Math.round(Math.floor(Math.random()
				* 10000)));

		QueryMultiBoResponseHelper qrh = null;
		QueryMultiBoResponseColumn qrc = null;
		// The list keeps its single-BO element type; the raw casts below add multi-BO columns to
		// it, and toArray copies them into the multi-BO array.
		ArrayList<QueryResponseColumn> al = new ArrayList<QueryResponseColumn>();

		if (fieldMapList == null && fieldList == null) {
			populateTestData();
		}

		QueryMultiBoResponseHelper[] qrhs = null;

		if (fieldMapList != null) {
			qrhs = new QueryMultiBoResponseHelper[fieldMapList.size()];
			int i = 0;

			for (HashMap<String, String> fieldMap : fieldMapList) {
				al = new ArrayList<QueryResponseColumn>();

				for (String field : fieldMap.keySet()) {
					qrc = new QueryMultiBoResponseColumn();
					qrc.setName(field);
					qrc.setLabel(field);
					qrc.setSection("general");

					String val = fieldMap.get(field);
					if (StringUtils.isNotEmpty(val))
						value = val;

					// Multi-BO columns get the value as both display value and value.
					qrc.setDisplayValue(value);
					qrc.setValue(value);
					((ArrayList) al).add(qrc);
				}

				qrh = new QueryMultiBoResponseHelper();
				qrh.setRecordId(i + 1 + "");
				qrh.setQueryMultiBoResponseColumns((QueryMultiBoResponseColumn[]) al
						.toArray(new QueryMultiBoResponseColumn[al.size()]));
				qrhs[i++] = qrh;
			}
		}
		else
		{
			for (DisplayLabel field : fieldList) {
				qrc = new QueryMultiBoResponseColumn();
				qrc.setName(field.getFieldName());
				qrc.setLabel(field.getLabel());
				qrc.setSection(field.getSectionName());
				qrc.setDisplayValue("123");
				qrc.setValue("123");

				((ArrayList) al).add(qrc);
			}

			qrh = new QueryMultiBoResponseHelper();
			qrh.setQueryMultiBoResponseColumns((QueryMultiBoResponseColumn[]) al
					.toArray(new QueryMultiBoResponseColumn[al.size()]));
			qrh.setRecordId("123");
			qrhs = new QueryMultiBoResponseHelper[] { qrh };
		}

		QueryMultiBoResult qr = new QueryMultiBoResult();
		qr.setQueryMultiBoResponseHelpers(qrhs);
		qr.setTotalResults(qrhs.length);

		return qr;
	}

	/*
	 * METRIC QUERY DUMMY MOCK...
	 */

	/**
	 * Generic method for Dummy Data Table
	 */
	public MetricQueryResult dummyMetricData() throws Exception {
		String value = String.valueOf(Math.round(Math.floor(Math.random()
				* 10000)));

		MetricQueryResponseHelper qrh = null;
		MetricQueryResponseColumn qrc = null;
		ArrayList<QueryResponseColumn> al = new ArrayList<QueryResponseColumn>();

		// Always the two fixed metric rows; fieldMapList plays no part.
		List<Map<String, String>> metricMapList = populateMetricTestData();

		MetricQueryResponseHelper[] qrhs = null;

		qrhs = new MetricQueryResponseHelper[metricMapList.size()];
		int i = 0;

		for (Map<String, String> fieldMap : metricMapList) {
			al = new ArrayList<QueryResponseColumn>();
			// Numbers the aggregate columns of a row from 1: headCountA 1, headCountB 2,
			// headCountC 3.
			int aggCounter = 1;
			for (String field : fieldMap.keySet()) {
				qrc = new MetricQueryResponseColumn();
				qrc.setName(field);
				qrc.setLabel(field);
				String val = fieldMap.get(field);
				if (StringUtils.isNotEmpty(val))
					value = val;
				qrc.setValue(value);

				// The record id column is the only one not aggregated.
				if (field.equals("triRecordIdSY")) {
					qrc.setAggregate("false");
				} else {
					qrc.setAggregate("true");
					// The first row gets one fixed colour and numbered icon URLs; later rows get
					// numbered colours and one fixed icon.
					if (i == 0) {
						qrc.setThresholdRangeColor("#FFFF66");
						qrc.setThresholdRangeIconUrl("FakeIconUrl#"
								+ aggCounter);
					} else {
						qrc.setThresholdRangeColor("#FakeColor#" + aggCounter);
						qrc.setThresholdRangeIconUrl("/images/threshold_Positive.gif");
					}
					aggCounter++;
				}

				((ArrayList) al).add(qrc);
			}

			qrh = new MetricQueryResponseHelper();
			// Every metric row has record id "-1".
			qrh.setRecordId("-1");
			qrh.setMetricQueryResponseColumns((MetricQueryResponseColumn[]) al
					.toArray(new MetricQueryResponseColumn[al.size()]));
			qrhs[i++] = qrh;
		}

		MetricQueryResult qr = new MetricQueryResult();
		qr.setMetricQueryResponseHelpers(qrhs);
		qr.setTotalResults(qrhs.length);

		return qr;
	}

	/**
	 * Rows returned by the dummy queries; filled with test data when null.
	 */
	public List<HashMap<String, String>> fieldMapList = null;

	/**
	 * Two rows of id, name and date, in that column order; no cell is empty, so the random value
	 * never shows in them.
	 */
	private void populateTestData() {
		ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("id", "123456");
		map.put("name", "Hotel");
		map.put("date", "1234567890");
		al.add(map);
		map = new LinkedHashMap<String, String>();
		map.put("id", "654EEE");
		map.put("name", "Office");
		map.put("date", "1234567890");
		al.add(map);

		fieldMapList = al;
	}

	/**
	 * Two rows, record id first and then three head counts; this key order decides which columns
	 * are numbered as aggregates 1-3.
	 */
	private List<Map<String, String>> populateMetricTestData() {
		ArrayList<Map<String, String>> al = new ArrayList<Map<String, String>>();
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("triRecordIdSY", "111"); // Tri Rec ID SY
		map.put("headCountA", "111111"); // HeadCount A
		map.put("headCountB", "222222"); // HeadCount B
		map.put("headCountC", "333333"); // HeadCount C
		al.add(map);
		map = new LinkedHashMap<String, String>();
		map.put("triRecordIdSY", "222"); // Tri Rec ID SY
		map.put("headCountA", "444444"); // HeadCount A
		map.put("headCountB", "555555"); // HeadCount B
		map.put("headCountC", "666666"); // HeadCount C
		al.add(map);

		return al;
	}

	public QueryResult runNamedQueryContinue(ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception {
		return null;
	}

	@Override
	public ResponseHelperHeader saveRecord(IntegrationRecord[] records)
			throws Exception {
		// Every save fails, so any path that saves records gets this exception.
		throw new Exception("NOT IMPLEMENTED MOCK SAVE RECORD...");
	}

	public ResponseHelper terminateSession(long sessionId) throws Exception {
		return null;
	}

	@Override
	public ResponseHelperHeader triggerActions(TriggerActions[] triggers)
			throws RecordDoesNotExistException,
			ActionDoesNotExistException, Exception {

		// Echoes one helper per trigger with its record id and action name, in order; no state is
		// changed and nothing is marked failed. An empty array gives an empty list.
		ResponseHelperHeader rhh = new ResponseHelperHeader();
		List<ResponseHelper> rhs = new ArrayList<ResponseHelper>();
		ResponseHelper rh = null;

		for (TriggerActions ta : triggers) {
			rh = new ResponseHelper();
			rh.setRecordId(ta.getRecordId());
			rh.setName(ta.getActionName());

			rhs.add(rh);
		}

		rhh.setResponseHelpers(rhs.toArray(new ResponseHelper[rhs.size()]));

		return rhh;
	}

	/**
	 * Upload the contents.
	 */
	@Override
	public Response upload(Content content) throws InvalidContentException,
			InvalidDocumentTypeException, AccessException {
		return null;
	}

	@Override
	public QueryMultiBoResult runNamedQueryMultiBo(String projectName,
			String moduleName, String objectTypeName, String queryName,
			Filter[] filters, int startIndex, int pageSize)
			throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, QueryDoesNotExistException,
			InvalidArgumentException, Exception {
		return null;
	}

	@Override
	public QueryMultiBoResult runNamedQueryMultiBoContinue(
			ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception {
		return null;
	}

	/**
	 * Upload the contents.
	 */
	public Response[] uploadFrom(Collection<Content> contentCollection) {
		return null;
	}

	/**
	 * METRIC QUERY WEB SERVICES
	 * */

	@Override
	public MetricQueryResult runNamedMetricQuery(String projectName,
			String moduleName, String queryName, MetricQueryFilter[] filters,
			GroupBy groupBy, int startIndex, int pageSize)
			throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, RecordDoesNotExistException,
			QueryDoesNotExistException, InvalidArgumentException, Exception {
		// Ignores the query, filters, grouping and paging and always returns the fixed metric
		// rows.
		return dummyMetricData();
	}

	@Override
	public MetricQueryResult runNamedMetricQueryContinue(
			ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception {
		return null;
	}

	@Override
	public String getNamedQueryType(String projectName, String moduleName,
			String queryName) throws ModuleDoesNotExistException,
			QueryDoesNotExistException, Exception {
		return null;
	}

	public QueryMultiBoResult runNamedQueryMultiBoLocalized(String projectName,
			String moduleName, String objectTypeName, String queryName,
			Filter[] filters, int startIndex, int pageSize)
			throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, QueryDoesNotExistException,
			InvalidArgumentException, Exception {
		// The localized multi-BO query returns dummy rows, while the plain runNamedQueryMultiBo
		// returns null.
		return dummyDataMultiBoQuery(null);
	}
}
