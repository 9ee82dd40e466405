/*
 * Serializes one IntegrationRecord into a complete SOAP saveRecord envelope held in a String, in
 * fixed element order: record header fields, then each section's fields, name, rows and type, with
 * each row holding its action, fields, recordId and rowIndex. Text values pass through
 * StringEscapeUtils.escapeXml, while numeric ids are appended unescaped. Optional elements are
 * dropped when their getter returns null. The method is static and builds everything in a local
 * StringBuilder, so calls share no state.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This is a static helper class that is used to perform various operations
 * that formats something that can be used in a SOAP request.
 */
public class SoapUtils {

	/**
	 * This converts an IntegrationRecord into a SOAP variant of the record.
	 * @param intRecord
	 * 			IntegrationRecord that is to be converted.
	 * @return	The intRecord formatted into a SOAP message of type String
	 */
	public static String toSoapString(IntegrationRecord intRecord) {
		StringBuilder sb = new StringBuilder();
		Long guiId = intRecord.getGuiId();
		String name = intRecord.getName();
		long recId = intRecord.getId();
		String actionName = intRecord.getActionName();
		String objectPath = intRecord.getObjectPath();
		Long parentId = intRecord.getParentId();
		Long projectId = intRecord.getProjectId();
		// The soapenv, ws and dto prefixes are declared only on the envelope, so every element
		// appended below must use one of these three prefixes.
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.quatavio.com\" xmlns:dto=\"http://dto.ws.quatavio.com\">")
		.append("<soapenv:Header/>")
		.append("<soapenv:Body>")
		.append("<ws:saveRecord>")
		.append("<ws:IntegrationRecords>")
		.append("<dto:IntegrationRecord>")
		.append("<dto:actionName>").append(actionName == null ? "" : StringEscapeUtils.escapeXml(actionName)).append("</dto:actionName>");
		// guiId is optional: a null Long leaves the element out entirely instead of writing an
		// empty tag.
		if (guiId != null) {
			sb.append("<dto:guiId>").append(guiId).append("</dto:guiId>");
		}
		// Any id that is not positive is sent as -1, so a record with id 0 produces
		// <dto:id>-1</dto:id>, while id 42 produces <dto:id>42</dto:id>.
		sb.append("<dto:id>").append(recId > 0 ? recId : "-1").append("</dto:id>")
		.append("<dto:key>").append(StringEscapeUtils.escapeXml(intRecord.getKey())).append("</dto:key>")
		.append("<dto:moduleId>").append(intRecord.getModuleId()).append("</dto:moduleId>");
		if (name != null) {
			sb.append("<dto:name>").append(StringEscapeUtils.escapeXml(name)).append("</dto:name>");
		}
		if (objectPath != null) {
			sb.append("<dto:objectPath>").append(StringEscapeUtils.escapeXml(objectPath)).append("</dto:objectPath>");
		}
		sb.append("<dto:objectTypeId>").append(intRecord.getObjectTypeId()).append("</dto:objectTypeId>")
		.append("<dto:objectTypeName>").append(StringEscapeUtils.escapeXml(intRecord.getObjectTypeName())).append("</dto:objectTypeName>");
		if (parentId != null) {
			sb.append("<dto:parentId>").append(parentId).append("</dto:parentId>");
		}
		if (projectId != null) {
			sb.append("<dto:projectId>").append(projectId).append("</dto:projectId>");
		}
		sb.append("<dto:sections>"); 
		// Sections are written in the order the record returns them, and the dto:sections wrapper
		// is written even when no sections follow.
		for (IntegrationSection section : intRecord.getSections()) {
			sb.append("<dto:IntegrationSection>")
			.append("<dto:fields>");
			IntegrationField[] intFields = section.getFields();
			if (intFields != null) {
				for (IntegrationField field : intFields) {
					String value = field.getValue();
					sb.append("<dto:IntegrationField>")
					.append("<dto:name>").append(StringEscapeUtils.escapeXml(field.getName())).append("</dto:name>");
					// A null value becomes the self-closing <dto:value/>, whereas an empty string
					// gives <dto:value></dto:value>.
					if (value == null) {
						sb.append("<dto:value/>");
					} else {
						sb.append("<dto:value>").append(StringEscapeUtils.escapeXml(value)).append("</dto:value>");
					}
					sb.append("</dto:IntegrationField>");
				}
			}
			sb.append("</dto:fields>")
			.append("<dto:name>").append(StringEscapeUtils.escapeXml(section.getName())).append("</dto:name>")
			.append("<dto:rows>");
			IntegrationRows[] intRows = section.getRows();
			if (intRows != null) {
				for (IntegrationRows row : intRows) {
					sb.append("<dto:IntegrationRows>")
					.append("<dto:action>").append(StringEscapeUtils.escapeXml(row.getAction())).append("</dto:action>")
					.append("<dto:fields>");
					// The intFields variable is reused here to hold the row's own fields, separate
					// from the section-level fields written above.
					intFields = row.getFields();
					if (intFields != null) {
						for (IntegrationField field : intFields) {
							String value = field.getValue();
							sb.append("<dto:IntegrationField>")
							.append("<dto:name>").append(StringEscapeUtils.escapeXml(field.getName())).append("</dto:name>");
							if (value == null) {
								sb.append("<dto:value/>");
							} else {
								sb.append("<dto:value>").append(StringEscapeUtils.escapeXml(value)).append("</dto:value>");
							}
							sb.append("</dto:IntegrationField>");
						}
					}
					sb.append("</dto:fields>");
					// recordId and rowIndex come after the row's fields and are each left out when
					// null.
					Long rowRecId = row.getRecordId();
					if (rowRecId != null) {
						sb.append("<dto:recordId>").append(rowRecId).append("</dto:recordId>");
					}
					Integer rowIndx = row.getRowIndex(); 
					if (rowIndx != null) {
						sb.append("<dto:rowIndex>").append(rowIndx).append("</dto:rowIndex>");
					}
					sb.append("</dto:IntegrationRows>");
				}
			}
			sb.append("</dto:rows>");
			// The section type is written after the rows and is left out when null.
			String sectionType = section.getType();
			if (sectionType != null) {
				sb.append("<dto:type>").append(StringEscapeUtils.escapeXml(sectionType)).append("</dto:type>");
			}
			sb.append("</dto:IntegrationSection>");
		}//end sections
		// The closing tags are appended in reverse order of the opening tags above, so any element
		// added to the header must be closed here as well.
		sb.append("</dto:sections>")
		.append("</dto:IntegrationRecord>")
		.append("</ws:IntegrationRecords>")
		.append("</ws:saveRecord>")
		.append("</soapenv:Body>")
		.append("</soapenv:Envelope>");
		return sb.toString();
	}

}
