/*
 * Builds one notification record and saves it through the web-service client. sendNotification
 * stores type, subject and message on the instance and skips empty messages. getIntegrationRecord
 * first has getIds check the configured names and resolve the module and object ids in one lookup.
 * It then assembles a record with two sections: type and subject in one, the message in the other.
 * Names default to the constants below and can be changed through setters before sending, while
 * ids and the last-sent values are overwritten on every send.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ResponseHelperHeader;

import java.util.ArrayList;

import javax.naming.ConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Notification {

	Logger log = Logger.getLogger(Notification.class);
	
	/**
	 * Each name defaults to its NOTIFY_ constant; a setter that stores null makes validateMetaData
	 * throw when the next record is built.
	 */
	private String moduleName = NOTIFY_MOD;
	private String boName = NOTIFY_BO;
	private String sectionName = NOTIFY_SECTION_RECORD_INFO;
	private String typeFieldName = NOTIFY_FIELD_TYPE;
	private String subjectFieldName = NOTIFY_FIELD_SUBJECT;
	private String messageSectionName = NOTIFY_SECTION_GENERAL;
	private String messageFieldName = NOTIFY_FIELD_ERROR_MSG;
	private boolean sendOnlyOnError = false;
	private String actionName = NOTIFY_ACTION_CREATE;

	/**
	 * Filled by getIds on each record build rather than cached; moduleId is narrowed to int when
	 * placed on the record.
	 */
	private Long moduleId;
	private Long boId;

	/**
	 * Arguments of the latest sendNotification call, read by getIntegrationRecord instead of being
	 * passed, so an overriding subclass sees the same values.
	 */
	protected String type;
	protected String subject;
	protected String message;
	private QuatavioWS client;

	// default configuration
	public static final String NOTIFY_MOD = "triIntegration";
	public static final String NOTIFY_BO = "triIntegrationNotification";
	public static final String NOTIFY_GUI = "triIntegrationNotification";
	public static final String NOTIFY_SECTION_RECORD_INFO = "RecordInformation";
	public static final String NOTIFY_FIELD_TYPE = "triIntegrationTypeLI";
	public static final String NOTIFY_FIELD_SUBJECT = "triTopicTX";
	public static final String NOTIFY_SECTION_GENERAL = "General";
	public static final String NOTIFY_FIELD_ERROR_MSG = "triErrorMessageNO";
	public static final String NOTIFY_ACTION_CREATE = "triCreate";

	public Notification(QuatavioWS client) {
		this.client = client;
	}

	/**
	 * Returns null without any remote call when message is null or "", though type and subject are
	 * still stored. Otherwise the record is logged in SOAP form and saved as a one-element array,
	 * and exceptions from validation, id lookup or saving propagate to the caller.
	 */
	public ResponseHelperHeader sendNotification(String type, String subject, String message) throws Exception {
		this.type = type;
		this.subject = subject;
		this.message = message;

		if (StringUtils.isEmpty(message))
			return null;

		IntegrationRecord intRecord = getIntegrationRecord();

		ClassLoaderUtils.Log("Sending out notification: " + SoapUtils.toSoapString(intRecord), log, true);
		return client.saveRecord(new IntegrationRecord[] { intRecord });
	}

	/**
	 * Ids are resolved again on every call, so each notification costs one lookup call before the
	 * save.
	 */
	protected IntegrationRecord getIntegrationRecord() throws Exception {
		getIds();

		IntegrationRecord ir = new IntegrationRecord();
		ir.setModuleId(moduleId.intValue());
		ir.setObjectTypeId(boId);
		ir.setObjectTypeName(boName);

		ir.setActionName(actionName);

		// record info
		ArrayList<IntegrationField> fields = new ArrayList<IntegrationField>();
		fields.add(new IntegrationField(typeFieldName, type));
		fields.add(new IntegrationField(subjectFieldName, subject));
		ArrayList<IntegrationSection> sections = new ArrayList<IntegrationSection>();
		// Section order is fixed: record information first, then the message section.
		IntegrationSection is = new IntegrationSection(sectionName);
		is.setFields(fields.toArray(new IntegrationField[0]));
		sections.add(is);

		// error message
		fields = new ArrayList<IntegrationField>();
		fields.add(new IntegrationField(messageFieldName, message));
		is = new IntegrationSection(messageSectionName);
		is.setFields(fields.toArray(new IntegrationField[0]));
		sections.add(is);

		ir.setSections(sections.toArray(new IntegrationSection[0]));

		return ir;
	}

	/**
	 * Validation runs before the remote lookup, so a missing name fails with
	 * ConfigurationException before any request is made with null names.
	 */
	private void getIds() throws Exception {

		validateMetaData();

		ServiceUtils su = new ServiceUtils(this.client);
		ServiceUtils.ObjectId objId = su.getIds(this.moduleName, this.boName);

		// get ids in one web service invocation
		moduleId = objId.getModuleId();
		boId = objId.getBoId();
	}

	/**
	 * Collects one line per null name, so null boName and messageFieldName give a two-line message
	 * in one exception; empty strings are not treated as missing.
	 */
	void validateMetaData() throws ConfigurationException {
		String s = " for Notification object must be set.\n";
		StringBuilder sb = new StringBuilder();
		if (this.moduleName == null) {
			sb.append("moduleName").append(s);
		}
		if (this.boName == null) {
			sb.append("boName").append(s);
		}
		if (this.sectionName == null) {
			sb.append("sectionName").append(s);
		}
		if (this.messageSectionName == null) {
			sb.append("messageSectionName").append(s);
		}
		if (this.typeFieldName == null) {
			sb.append("typeFieldName").append(s);
		}
		if (this.subjectFieldName == null) {
			sb.append("subjectFieldName").append(s);
		}
		if (this.messageFieldName == null) {
			sb.append("messageFieldName").append(s);
		}
		s = sb.toString();
		if (s != null && s.trim().length() > 0) {
			throw new ConfigurationException(s);
		}
	}

	/* ************* */
	/* * setters * */
	/* ************* */

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setTypeFieldName(String typeFieldName) {
		this.typeFieldName = typeFieldName;
	}

	public void setSubjectFieldName(String subjectFieldName) {
		this.subjectFieldName = subjectFieldName;
	}

	public void setMessageSectionName(String messageSectionName) {
		this.messageSectionName = messageSectionName;
	}

	public void setMessageFieldName(String messageFieldName) {
		this.messageFieldName = messageFieldName;
	}

	public void setSendOnlyOnError(boolean sendOnlyOnError) {
		this.sendOnlyOnError = sendOnlyOnError;
	}

	public boolean isSendOnlyOnError() {
		return this.sendOnlyOnError;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

}
