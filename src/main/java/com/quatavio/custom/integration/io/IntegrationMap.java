/*
 * Serves a browser-based mapping editor over HTTP: it redirects to the editor page, answers JSON
 * lookups of modules, business objects, GUIs, tabs, sections, fields and actions through the
 * web-service client, and saves or loads map content as a binary field on an integration record.
 * Each public handler reads its input from the held request's parameters and writes to the held
 * response, mostly through JSONUtils.print. When the record named by the record-id parameter has
 * integration type "File to DC", staging information from a Database built on that record narrows
 * the module and business-object lists and adds staging table columns to GUI answers. The
 * three-argument constructor supplies the request and response that these handlers need.
 */
package com.quatavio.custom.integration.io;

import com.quatavio.custom.Integration;
import com.quatavio.custom.integration.AbstractIntegration;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.db.Staging;
import com.quatavio.custom.integration.db.StagingTableColumn;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.ReqUtils;
import com.quatavio.custom.integration.util.ResponseUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.dto.Transition;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;
import com.quatavio.ws.errors.GuiDoesNotExistException;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IntegrationMap extends AbstractIntegration {
	Logger log = Logger.getLogger(IntegrationMap.class);
	// inherits ws client
	private HttpServletRequest request;
	private HttpServletResponse response;

	/**
	 * Passed as isDataMap, true makes getMapTypeFieldName pick the data-map binary field rather
	 * than the response-map field.
	 */
	private static final boolean DATA_MAP = true;
	/**
	 * An empty GUI name makes getGuiWithStagingTableData load the business object's default GUI
	 * instead of searching by name.
	 */
	private static final String DEFAULT_GUI = "";

	/**
	 * The client goes into the inherited field that every lookup and save in this class calls.
	 */
	public IntegrationMap(QuatavioWS client, HttpServletRequest request, HttpServletResponse response) {
		this.client = client;
		this.request = request;
		this.response = response;
	}

	/**
	 * Sets no fields, so request and response stay null and any method that reads a parameter or
	 * prints a response cannot be used on such an instance.
	 */
	protected IntegrationMap() {
	}

	/**
	 * Builds the editor URL from the resource base plus index.htm and the spec-id parameter,
	 * adding out only when non-blank; spec id 42 with out "x" gives
	 * ...index.htm?recordId=42&out=x.
	 */
	public void render() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(ResponseUtils.getResourceURL(Integration.CLASSLOADER, request)).append("index.htm?recordId=").append(request.getParameter(Integration.PARAM_SPEC_ID));
		if (StringUtils.isNotBlank(request.getParameter(Integration.PARAM_OUT))) {
			sb.append("&out="+request.getParameter(Integration.PARAM_OUT));
		}
		response.sendRedirect(sb.toString());
	}

	/**
	 * Same page as render but with response=true placed before recordId and no out parameter.
	 */
	public void renderResponseMap() throws IOException {
		response.sendRedirect(ResponseUtils.getResourceURL(Integration.CLASSLOADER, request) + "index.htm?response=true&recordId=" + request.getParameter(Integration.PARAM_SPEC_ID));
	}

	/**
	 * -1 is the default handed to ReqUtils.getLong, and getStagingObjects treats any value not
	 * above -1 as no record.
	 */
	public Long getRecordId() {
		return ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L);
	}

	/**
	 * Returns null, meaning no filtering, unless the record id is 0 or more and the record's
	 * integration type matches "File to DC" ignoring case; the map is keyed by module name.
	 */
	public Map<String, Staging> getStagingObjects() throws Exception {
		Long recordId = getRecordId();
		if (recordId > -1) {
			IntegrationObject io = getIntegrationObject(recordId);
			if ("File to DC".equalsIgnoreCase(io.getIntegrationType())) {
				Database database = new Database(io);
				return database.getStagingInfo();
			}
		}
		return null;
	}

	/**
	 * Without staging info every module is listed; with it only modules whose trimmed name is a
	 * key of the staging map, giving {"data":[{"id":..,"name":..}]} with trimmed names.
	 */
	public void getModules() throws Exception {
		Module[] mods = client.getModules();
		Map<String, Staging> stagingMap = getStagingObjects();
		JSONArray jsonModules = new JSONArray();
		for (Module mod : mods) {
			if (null == stagingMap) {
				JSONObject jsonModule = new JSONObject();
				jsonModule.put("id", mod.getId());
				jsonModule.put("name", handleModuleNameForExtraCharacters(mod.getName()));
				jsonModules.add(jsonModule);
			} else {
				if (stagingMap.containsKey(handleModuleNameForExtraCharacters(mod.getName()))) {
					JSONObject jsonModule = new JSONObject();
					jsonModule.put("id", mod.getId());
					jsonModule.put("name", handleModuleNameForExtraCharacters(mod.getName()));
					jsonModules.add(jsonModule);
				}
			}
		}
		JSONObject data = new JSONObject();
		data.put("data", jsonModules);
		JSONUtils.print(response, data);
	}

	/**
	 * Lists object types of the trimmed module name in two client calls, first with the flag true
	 * and then false; with staging info an object type is kept only when the module's StagingBo
	 * under its name reports exactly the same BO name.
	 */
	public void getBos() throws ModuleDoesNotExistException, InvalidArgumentException, Exception {
		String moduleName = request.getParameter(Integration.PARAM_MODULE_NAME);

		moduleName = handleModuleNameForExtraCharacters(moduleName);
		BaseObjectType[] bos = client.getObjectTypeListByModuleName(moduleName, true);
		Map<String, Staging> stagingMap = getStagingObjects();
		JSONArray jsonBos = new JSONArray();
		// Ids added in the first pass, checked in the second so a type returned by both calls is
		// listed once, at its first-pass position.
		HashSet<Object> uniqueIds = new HashSet<Object>();
		for (BaseObjectType bo : bos) {
			if (null == stagingMap) {
				JSONObject jsonBo = new JSONObject();
				uniqueIds.add(bo.getId());
				jsonBo.put("id", bo.getId());
				jsonBo.put("name", bo.getName());
				jsonBos.add(jsonBo);
			} else {
				String boName = bo.getName();
				// Looks up the trimmed module name, matching how getModules exposes the module
				// names.
				if (stagingMap.containsKey(moduleName)) {
					Map<String, Staging.StagingBo> boMap = stagingMap.get(moduleName).getBoMap();
					Staging.StagingBo sbo = boMap.get(boName);
					if (null != sbo) {
						if (boName.equals(sbo.getBoName())) {
							JSONObject jsonBo = new JSONObject();
							uniqueIds.add(bo.getId());
							jsonBo.put("id", bo.getId());
							jsonBo.put("name", boName);
							jsonBos.add(jsonBo);
						}
					}
				}
			}
		}

		// The same filtering is repeated here; ids already in uniqueIds are skipped before any
		// filtering.
		bos = client.getObjectTypeListByModuleName(moduleName, false);
		for (BaseObjectType bo : bos) {
			JSONObject jsonBo = new JSONObject();
			Long boId = bo.getId();
			if (!uniqueIds.contains(boId)) {
				if (null == stagingMap) {
					uniqueIds.add(boId);
					jsonBo.put("id", boId);
					jsonBo.put("name", bo.getName());
					jsonBos.add(jsonBo);
				} else {
					String boName = bo.getName();
					if (stagingMap.containsKey(moduleName)) {
						Map<String, Staging.StagingBo> boMap = stagingMap.get(moduleName).getBoMap();
						Staging.StagingBo sbo = boMap.get(boName);
						if (null != sbo) {
							if (boName.equals(sbo.getBoName())) {
								jsonBo = new JSONObject();
								uniqueIds.add(bo.getId());
								jsonBo.put("id", bo.getId());
								jsonBo.put("name", boName);
								jsonBos.add(jsonBo);
							}
						}
					}
				}

			}
		}
		JSONObject data = new JSONObject();
		data.put("data", jsonBos);
		JSONUtils.print(response, data);
	}

	/**
	 * Only leading and trailing whitespace is removed; a null name, such as a missing module-name
	 * parameter in getBos, throws NullPointerException.
	 */
	String handleModuleNameForExtraCharacters(String moduleName) {
		return moduleName.trim();
	}

	/**
	 * Unlike getBos, the module name is passed on untrimmed, and a "staging" entry is added beside
	 * "data" only when getStagingData finds a staging table.
	 */
	public void getGuis() throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception {
		String moduleName = request.getParameter(Integration.PARAM_MODULE_NAME);
		String boName = request.getParameter(Integration.PARAM_BO_NAME);
		GUI[] guis = client.getGUIsByName(boName, moduleName);
		JSONArray jsonGuis = new JSONArray();
		for (GUI gui : guis) {
			JSONObject jsonGui = new JSONObject();
			jsonGui.put("id", gui.getId());
			jsonGui.put("name", gui.getName());
			jsonGui.put("label", gui.getLabel());
			jsonGuis.add(jsonGui);
		}
		JSONObject data = new JSONObject();
		data.put("data", jsonGuis);

		JSONObject stage = getStagingData(boName, moduleName);
		if (stage != null) {
			data.put("staging", stage);
		}
		JSONUtils.print(response, data);
	}

	/**
	 * Takes the record id from the request, defaulting to -1, which the three-argument version
	 * treats as no record.
	 */
	public JSONObject getStagingData(String boName, String moduleName) throws Exception {
		Long recordId = ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L);
		return getStagingData(boName, moduleName, recordId);
	}

	/**
	 * Only record ids above 1 whose record is "File to DC" are looked up; a blank staging table
	 * name also yields null. The result is {"tableName":..,"columns":[..],"columnTypes":[..]}.
	 */
	public JSONObject getStagingData(String boName, String moduleName, Long recordId) throws Exception {
		if (null != recordId && recordId > 1) {
			IntegrationObject io = getIntegrationObject(recordId);
			if ("File to DC".equalsIgnoreCase(io.getIntegrationType())) {
				Database database = getDatabase(io);
				String stagingTableName = database.getStagingTableName(boName, moduleName);
				if (StringUtils.isBlank(stagingTableName)) {
					return null;
				}
				JSONObject json = new JSONObject();
				json.put("tableName", stagingTableName);
				List<StagingTableColumn> stagingTableColumns = database.getStagingTableColumnList(stagingTableName);
				// Filled in step, so index i of both arrays describes the same column.
				JSONArray jsonColumnNameArr = new JSONArray();
				JSONArray jsonColumnTypeArr = new JSONArray();
				for (StagingTableColumn stagingTableColumn : stagingTableColumns) {
					jsonColumnNameArr.add(stagingTableColumn.getColumnName());
					jsonColumnTypeArr.add(stagingTableColumn.getColumnType());
				}
				json.put("columns", jsonColumnNameArr);
				json.put("columnTypes", jsonColumnTypeArr);
				return json;
			}
		}
		return null;
	}
	
	/**
	 * Only getStagingData obtains its Database here; getStagingObjects constructs one directly.
	 */
	Database getDatabase(IntegrationObject io) {
		return new Database(io);
	}

	public JSONObject getGuiWithStagingTableData(Long boId, String boName, String moduleName, Long recordId) throws ObjectTypeDoesNotExistException,
			InvalidArgumentException, Exception {
		return getGuiWithStagingTableData(boId, boName, moduleName, recordId, DEFAULT_GUI);
	}

	/**
	 * With a name, the first GUI of boId whose name matches exactly is used, and
	 * GuiDoesNotExistException is thrown when none does; an empty name loads the default GUI.
	 * Returns {"gui":{id,name,label}} plus "staging" when found.
	 */
	public JSONObject getGuiWithStagingTableData(Long boId, String boName, String moduleName, Long recordId, String guiName)
		throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
		
		GUI gui = null;
		Long guiId = null;
		if (!guiName.isEmpty()) {
			GUI[] guis = client.getGUIs(boId);
			for (GUI guiIter : guis) {				
				if (guiIter.getName().equals(guiName)) {
					gui = guiIter;
					break;
				}
			}			
			if (gui == null) {
				throw new GuiDoesNotExistException("GUI named [" + guiName + "] was not found for Business Object [" + boName + "].");
			}
		} else {			
			guiId = client.getDefaultGuiId(boId);					
			gui = client.getGUI(guiId, -1l);
		}
		JSONObject jsonGui = new JSONObject();
		jsonGui.put("id", gui.getId());
		jsonGui.put("name", gui.getName());
		jsonGui.put("label", gui.getLabel());
		JSONObject data = new JSONObject();
		data.put("gui", jsonGui);
		JSONObject stage = getStagingData(boName, moduleName, recordId);
		if (stage != null) {
			data.put("staging", stage);
		}

		return data;
	}

	/**
	 * Outputs guiId, guiName, guiLabel and tabs; only sections whose type is "FORM SECTION"
	 * ignoring case are kept. A tab with null sections gets no "sections" key and a section with
	 * null fields no "fields" key. A missing GUI id parameter becomes -1.
	 */
	public void getGui() throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
		Long guiId = ReqUtils.getLong(request.getParameter(Integration.PARAM_GUI_ID), -1L);
		GUI gui = client.getGUI(guiId, -1L);
		JSONObject jsonGui = new JSONObject();
		jsonGui.put("guiId", gui.getId());
		jsonGui.put("guiName", gui.getName());
		jsonGui.put("guiLabel", gui.getLabel());

		Tab[] tabs = gui.getTabs();
		JSONArray jsonTabs = new JSONArray();
		for (Tab tab : tabs) {
			JSONObject jsonTab = new JSONObject();
			jsonTab.put("label", tab.getLabel());
			jsonTab.put("name", tab.getName());
			jsonTab.put("id", tab.getId());
			Section[] sections = tab.getSections();
			JSONArray jsonSections = new JSONArray();
			if (sections != null) {
				for (Section section : sections) {
					JSONObject jsonSection = new JSONObject();
					String sectionType = section.getType();
					if ("FORM SECTION".equalsIgnoreCase(sectionType)) {
						jsonSection.put("name", section.getGuiSectionName());
						jsonSection.put("label", section.getLabel());
						Field[] fields = section.getFields();
						JSONArray jsonFields = new JSONArray();
						if (fields != null) {
							for (Field field : fields) {
								JSONObject jsonField = new JSONObject();
								jsonField.put("label", field.getLabel());
								jsonField.put("name", field.getName());
								jsonField.put("required", field.isRequired());
								jsonField.put("readOnly", field.isReadOnly());
								jsonFields.add(jsonField);
							}
							jsonSection.put("fields", jsonFields);
						}
						jsonSections.add(jsonSection);
					}
				}
				jsonTab.put("sections", jsonSections);
			}

			jsonTabs.add(jsonTab);
		}
		jsonGui.put("tabs", jsonTabs);

		JSONUtils.print(response, jsonGui);
	}

	public void getGuiAsJSTree() throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
		Long guiId = ReqUtils.getLong(request.getParameter(Integration.PARAM_GUI_ID), -1L);
		GUI gui = client.getGUI(guiId, -1L);
		JSONUtils.print(response, transformGuiToJSTreeJSON(gui));
	}

	/**
	 * Returns a one-element array holding the root node; each node has HTML "data" text, an "attr"
	 * object whose rel names its level, and "children". The root and the first tab start open. All
	 * section types are included, unlike getGui.
	 */
	protected JSONArray transformGuiToJSTreeJSON(GUI gui) throws JSONException {
		JSONObject jsonGuiData = new JSONObject();
		jsonGuiData.put("data", "<b>" + gui.getLabel() + "</b> (" + gui.getName() + ") [" + gui.getId() + "]");
		JSONObject jsonGuiAttr = new JSONObject();
		jsonGuiAttr.put("rel", "root");
		jsonGuiData.put("attr", jsonGuiAttr);
		jsonGuiData.put("state", "open");

		Tab[] tabs = gui.getTabs();
		JSONArray jsonTabs = new JSONArray();
		int tabCount = 0;
		for (Tab tab : tabs) {
			JSONObject jsonTab = new JSONObject();
			jsonTab.put("data", "<b>" + tab.getLabel() + "</b> (" + tab.getName() + ")");
			JSONObject jsonTabAttr = new JSONObject();
			jsonTabAttr.put("rel", "tab");
			jsonTab.put("attr", jsonTabAttr);
			// The pre-increment makes the count 1 only on the first tab.
			if (++tabCount == 1) {
				jsonTab.put("state", "open");
			}
			Section[] sections = tab.getSections();
			if (sections != null) {
				JSONArray jsonSections = new JSONArray();
				for (Section section : sections) {
					JSONObject jsonSection = new JSONObject();
					jsonSection.put("data", "<b>" + section.getLabel() + "</b> (" + section.getGuiSectionName() + ")");

					JSONObject jsonSectionAttr = new JSONObject();
					String sectionType = section.getType();
					jsonSectionAttr.put("elemType", sectionType);
					// rel is the first word of the section type, so "FORM SECTION" gives "FORM"; a
					// null type throws inside the try and rel becomes "Unknown".
					try {
						jsonSectionAttr.put("rel", sectionType.split(" ")[0]);
					} catch (Exception e) {
						jsonSectionAttr.put("rel", "Unknown");
					}
					jsonSection.put("attr", jsonSectionAttr);

					Field[] fields = section.getFields();
					if (fields != null) {
						JSONArray jsonFields = new JSONArray();
						for (Field f : fields) {
							JSONObject jsonField = new JSONObject();
							String label = getLabel(f);
							jsonField.put("data", label);
							JSONObject jsonFieldAttr = new JSONObject();
							jsonFieldAttr.put("section", f.getSectionName());
							// Each field copies its section's rel and the section's referenced
							// module and object type ids into its own attributes.
							jsonFieldAttr.put("sectionType", jsonSectionAttr.get("rel"));
							jsonFieldAttr.put("refModId", section.getRefModuleId());
							jsonFieldAttr.put("refBoId", section.getRefObjectTypeId());
							jsonFieldAttr.put("name", f.getName());
							jsonFieldAttr.put("read_only", f.isReadOnly());
							jsonFieldAttr.put("locator", f.isLocatorField());
							jsonFieldAttr.put("fieldType", f.getType());
							jsonFieldAttr.put("elemType", "file");
							jsonFieldAttr.put("rel", "field");
							jsonField.put("attr", jsonFieldAttr);
							jsonFields.add(jsonField);
						}
						jsonSection.put("children", jsonFields);
					}

					jsonSections.add(jsonSection);
				}
				jsonTab.put("children", jsonSections);
			}

			jsonTabs.add(jsonTab);
		}
		jsonGuiData.put("children", jsonTabs);

		JSONArray tree = new JSONArray();
		tree.add(jsonGuiData);
		return tree;
	}

	/**
	 * Marks the label with classes for read-only, required and locator flags; a read-only,
	 * required field labelled Cost named cost gives <span class='label read_only
	 * required'>Cost</span> (cost). A locator field also gets an image after the span.
	 */
	private String getLabel(Field f) {
		StringBuilder sb = new StringBuilder();
		String className = "label"; //$NON-NLS-1$
		if (f.isReadOnly()) {
			className += " read_only"; //$NON-NLS-1$
		}
		if (f.isRequired()) {
			className += " required"; //$NON-NLS-1$
		}
		if (f.isLocatorField()) {
			className += " locator"; //$NON-NLS-1$
		}
		sb.append("<span class='").append(className).append("'>").append(f.getLabel()).append("</span>"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		if (f.isLocatorField()) {
			sb.append(" <img src='imgs/locator.png'/> "); //$NON-NLS-1$
		}
		sb.append(" (").append(f.getName()).append(")");
		return sb.toString();
	}

	/**
	 * The GUI id parameter defaults to -1 when missing, and the actions come from the client's
	 * default GUI actions.
	 */
	public void getActions() throws GuiDoesNotExistException, IOException, JSONException {
		Long guiId = ReqUtils.getLong(request.getParameter(Integration.PARAM_GUI_ID), -1L);
		Transition[] transitions = client.getDefaultGUIActions(guiId);
		JSONUtils.print(response, transformActionsToJSON(transitions));
	}

	/**
	 * Each Transition becomes an {"action","label"} pair, in input order, inside a "data" array.
	 */
	protected JSONObject transformActionsToJSON(Transition[] transitions) throws JSONException {
		JSONArray jsonActions = new JSONArray();
		for (Transition transition : transitions) {
			JSONObject jsonAction = new JSONObject();
			jsonAction.put("action", transition.getAction());
			jsonAction.put("label", transition.getLabel());
			jsonActions.add(jsonAction);
		}
		JSONObject data = new JSONObject();
		data.put("data", jsonActions);
		return data;
	}

	/**
	 * Failures never raise here; the inner saveMap turns them into an "Error: ..." message that is
	 * printed like a success message.
	 */
	public void saveMap(boolean isDataMap) throws IOException, JSONException {
		String dataMap = request.getParameter(Integration.PARAM_DATA_MAP);
		Long recordId = ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L); // specRecordId
		JSONObject data = new JSONObject();
		saveMap(dataMap, recordId, isDataMap, data);
		JSONUtils.print(response, data);
	}
	
	/**
	 * Always writes the data-map field and converts an "Error" message back into an IOException
	 * carrying that message.
	 */
	public void saveDataMap(String dataMap, Long recordId) throws IOException, JSONException {
		JSONObject data = new JSONObject();
		saveMap(dataMap, recordId, DATA_MAP, data);
		if (data.getString("message").startsWith("Error")) {
			throw new IOException(data.getString("message"));
		}
	}

	/**
	 * Resolves the integration object for recordId and saves dataMap into the binary field of that
	 * object's own record id. A "Failed" status is turned into an exception, and every exception
	 * is logged and reported as "Error: " plus its message, so data always ends up with a
	 * "message" key.
	 */
	void saveMap(String dataMap, Long recordId, boolean isDataMap, JSONObject data) throws IOException, JSONException {
		ContentService content = getContentService();
		try {
			IntegrationObject io = getIntegrationObject(recordId);
			Response saveResponse = content.saveBinaryField(io.getRecordId(), getMapTypeFieldName(isDataMap), dataMap);
			if ("Failed".equalsIgnoreCase(saveResponse.getStatus())) {
				throw new Exception("Could not save binary content: " + saveResponse.getMessage());
			}
			data.put("message", "Success! File saved correctly.");
		} catch (Exception e) {
			log.error(e, e);
			data.put("message", "Error: " + e.getMessage());
		}
	}
	
	/**
	 * Used by saveMap; getDataMap builds its own ContentService.
	 */
	ContentService getContentService() {
		return new ContentService(client);
	}

	/**
	 * Reads the binary field straight from the record-id parameter, without resolving an
	 * integration object. A null stream yields a "Warning:" message; otherwise the parsed map
	 * replaces data, and on a parse failure the empty object gets an "Error:" message.
	 */
	public void getDataMap(boolean isDataMap) throws IOException, JSONException {
		ContentService content = new ContentService(client);
		Long recordId = ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L); // specRecordId
		JSONObject data = new JSONObject();
		InputStream is = null;
		try {
			is = content.getBinary(recordId, getMapTypeFieldName(isDataMap));
			if (is == null) {
				String msg = "Could not retrieve binary content for record[" + recordId + "].";
				log.warn(msg);
				data.put("message", "Warning: " + msg);
			} else {
				data = transformDataMapToJSON(is);
				is.close();
			}
		} catch (Exception e) {
			log.error(e,e);
			data.put("message", "Error: " + e.getMessage());
		} finally {
			if (is != null) {
				is.close();
			}
		}
		JSONUtils.print(response, data);
	}
	
	/**
	 * The field name chosen here decides whether the data map or the response map is read or
	 * written.
	 */
	private String getMapTypeFieldName(boolean isDataType) {
		if (isDataType) {
			return "triIntegrationMapBI";
		}
		return "triIntegrationResponseMapBI";
	}

	/**
	 * A null stream gives an empty object; otherwise the whole stream is decoded as UTF-8 and
	 * parsed as one JSON object. The stream is not closed here; getDataMap closes it.
	 */
	public JSONObject transformDataMapToJSON(InputStream is) throws Exception {
		JSONObject data = new JSONObject();
		if (is == null) {
			return data;
		}
		data = new JSONObject(new BufferedReader(new InputStreamReader(is, "UTF-8")));
		return data;
	}

	/**
	 * Writes "true" only for a "File to DC" record and nothing otherwise.
	 */
	public void checkIfDC() throws Exception {
		Long recordId = ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L); 
		IntegrationObject io = getIntegrationObject(recordId);
		if ("File to DC".equalsIgnoreCase(io.getIntegrationType())) {
			ResponseUtils.printResponse(response, new StringBuilder("true"));
		}
	}

	/**
	 * Writes "true" only when the record's data-connect validate flag is set, and nothing
	 * otherwise.
	 */
	public void checkIfDCValidate() throws Exception {
		Long recordId = ReqUtils.getLong(request.getParameter(Integration.PARAM_RECORD_ID), -1L); 
		IntegrationObject io = getIntegrationObject(recordId);
		if(io.getDataConnectValidate()) {
			ResponseUtils.printResponse(response, new StringBuilder("true"));
		}
	}

	/**
	 * Collects four display names per available zone id in the default locale. The TreeSet drops
	 * names shared by several zones and sorts the rest, so {"data":[...]} lists each name once in
	 * alphabetical order.
	 */
	public void getTimeZones() throws JSONException, IOException {
		// Named flags for the daylight argument of getDisplayName.
		final boolean DAYLIGHT = true;
		final boolean STANDARD = false;

		SortedSet<String> tzNames = new TreeSet<String>();
		JSONObject data = new JSONObject();
		String[] timeZoneIds = TimeZone.getAvailableIDs();
		for (String tzId : timeZoneIds) {
			TimeZone tz = TimeZone.getTimeZone(tzId);

			String tzDayLong = tz.getDisplayName(DAYLIGHT, TimeZone.LONG);
			String tzDayShort = tz.getDisplayName(DAYLIGHT, TimeZone.SHORT);

			String tzStanLong = tz.getDisplayName(STANDARD, TimeZone.LONG);
			String tzStanShort = tz.getDisplayName(STANDARD, TimeZone.SHORT);

			tzNames.add(tzDayLong);
			tzNames.add(tzDayShort);
			tzNames.add(tzStanLong);
			tzNames.add(tzStanShort);
		}
		JSONArray tzNamesJSON = new JSONArray(tzNames);
		data.put("data", tzNamesJSON);
		JSONUtils.print(response, data);
	}

}
