package com.quatavio.custom;

import com.quatavio.custom.integration.ExternalIntegration;
import com.quatavio.custom.integration.Version;
import com.quatavio.custom.integration.io.IntegrationMap;
import com.quatavio.custom.integration.io.Query;
import com.quatavio.custom.integration.util.ResponseUtils;
import com.quatavio.pub.adapter.IConnect;
import com.quatavio.ws.QuatavioWS;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Main launching point for the QUATAVIO Integration Builder features. Integration Objects can be created as
 * application connectors that launch data integrations with external systems (i.e. file, database, HTTP) or other
 * QUATAVIO systems.
 * 
 */
public class Integration implements IConnect {

	private Logger log = Logger.getLogger(Integration.class);

	/**
	 * Direct this request to the location to render the basic UI of the integration builder.
	 */
	private static final String ACTION_MAP = "map";
	/**
	 * Direct this request to the location where only the response mapping UI should be rendered.
	 */
	private static final String ACTION_RESPONSE_MAP = "rmap";

	/**
	 * Type: <code>String</code><br />
	 * Test action; it is accepted but performs nothing.
	 */
	private static final String ACTION_TEST = "test";
	
	
	private static final String ACTION_QUERY = "query";

	// control the when, and how the IO will fire
	// IO Control Action button functionality
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getMods - Get all the record definitions</li>
	 * </ul>
	 */
	private static final String ACTION_GET_MODS = "getMods";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getBos - Get all the BOs for a record definition</li>
	 * </ul>
	 */
	private static final String ACTION_GET_BOS = "getBos";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getGuis - Get all the guis for a record definition</li>
	 * </ul>
	 */
	private static final String ACTION_GET_GUIS = "getGuis";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getGui- Get all the gui for a gui</li>
	 * </ul>
	 */
	private static final String ACTION_GET_GUI = "getGui";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getGuiTree - Get the field information for a gui and build a
	 * JS Tree from the information</li>
	 * </ul>
	 */
	private static final String ACTION_GET_GUI_TREE = "getGuiTree";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getActions - Get all the actions that are enabled for a specific
	 * record definition</li>
	 * </ul>
	 */
	private static final String ACTION_GET_ACTIONS = "getActions";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>saveMap - saves the data map information for the given call io</li>
	 * </ul>
	 */
	private static final String ACTION_SAVE_MAP = "saveMap";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getMap - gets the data map information for the given call io</li>
	 * </ul>
	 */
	private static final String ACTION_GET_MAP = "getMap";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>saveRMap - saves the data map information for the given response io</li>
	 * </ul>
	 */
	private static final String ACTION_SAVE_RESPONSE_MAP = "saveRMap";
	/**
	 * Type: <code>String</code><br />
	 * Action that a user wants to do from the call page (cIO button click)
	 * <ul>
	 * <li>getRMap - gets the data map information for the given response io</li>
	 * </ul>
	 */
	private static final String ACTION_GET_RESPONSE_MAP = "getRMap";
	/**
	 * determines whether to take an action on an integration or to call an
	 * action on a record
	 */
	public static final String ACTION_IONAME = "ioName";
	/**
	 * Action to determine if a module is a Data Center or not.
	 */
	private static final String ACTION_CHECK_DC = "checkDc";
	/**
	 * Action to validate the data center field.
	 */
	private static final String ACTION_CHECK_DC_VALIDATE = "checkDcValidate";
	
	private static final String ACTION_GET_TIME_ZONES = "getTimeZones";
	
	public static final String PARAM_MODULE_NAME = "modName";
	public static final String PARAM_BO_NAME = "boName";
	public static final String PARAM_GUI_ID = "guiId";
	public static final String PARAM_DATA_MAP = "dataMap";
	public static final String PARAM_RECORD_ID = "recordId";
	public static final String PARAM_SPEC_ID = "specId";
	public static final String PARAM_OUT = "out";

	public static final String CLASSLOADER = "Integration";

	/*
	 * (non-Javadoc)
	 * @see com.quatavio.pub.adapter.IConnect#execute(com.quatavio.ws.QuatavioWS,
	 * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void execute(QuatavioWS client, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String action = request.getParameter("action");
		try {
			if (StringUtils.isNotBlank(action)) {
				IntegrationMap map = new IntegrationMap(client, request, response);
				if (ACTION_MAP.equalsIgnoreCase(action)) {
					map.render();
				} else if (ACTION_RESPONSE_MAP.equalsIgnoreCase(action)) {
					map.renderResponseMap();
				} else if (ACTION_GET_MODS.equalsIgnoreCase(action)) {
					map.getModules();
				} else if (ACTION_GET_BOS.equalsIgnoreCase(action)) {
					map.getBos();
				} else if (ACTION_GET_GUIS.equalsIgnoreCase(action)) {
					map.getGuis();
				} else if (ACTION_GET_GUI.equalsIgnoreCase(action)) {
					map.getGui();
				} else if (ACTION_GET_GUI_TREE.equalsIgnoreCase(action)) {
					map.getGuiAsJSTree();
				} else if (ACTION_GET_ACTIONS.equalsIgnoreCase(action)) {
					map.getActions();
				} else if (ACTION_SAVE_MAP.equalsIgnoreCase(action)) {
					map.saveMap(true);
				} else if (ACTION_GET_MAP.equalsIgnoreCase(action)) {
					map.getDataMap(true);
				} else if (ACTION_SAVE_RESPONSE_MAP.equalsIgnoreCase(action)) {
					map.saveMap(false);
				} else if (ACTION_GET_RESPONSE_MAP.equalsIgnoreCase(action)) {
					map.getDataMap(false);
				} else if(ACTION_TEST.equalsIgnoreCase(action)) {
					// the test action is accepted but does nothing
				} else if(ACTION_QUERY.equalsIgnoreCase(action)) {
					Query query = new Query(client, request, response);
					query.render();
				} else if(ACTION_CHECK_DC.equalsIgnoreCase(action)) {
					map.checkIfDC();
				} else if(ACTION_CHECK_DC_VALIDATE.equalsIgnoreCase(action)) {
					map.checkIfDCValidate();
				} else if(ACTION_GET_TIME_ZONES.equalsIgnoreCase(action)) {
					map.getTimeZones();
				}
				
			} else {
				String ioName = request.getParameter(ACTION_IONAME);
				if (StringUtils.isNotBlank(ioName)) {
					new ExternalIntegration(client, request, response);
				} else {
					 ResponseUtils.printPlainResponse(response, getVersion());
				}
			}
		} catch (Exception e) {
			log.error(e, e);
			ResponseUtils.printPlainResponse(response, new StringBuilder(StringUtils.defaultString(e.getMessage())));
		}

	}

	protected StringBuilder getVersion() throws IOException {
		return new StringBuilder(Version.getVersion());
	}
}
