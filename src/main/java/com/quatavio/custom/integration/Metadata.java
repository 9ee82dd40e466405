/*
 * Builds JSON descriptions of the columns of a staging table and reads form hierarchy data.
 * getFieldMetadata sorts each column name into a fixed category by its prefix or suffix. Only a
 * column with no underscore is mapped to a field name through the database. That field is then
 * searched for in the GUI's form sections, and the database's metadata row is laid over the
 * result. getParents walks a hierarchy JSON tree, such as one returned by
 * getHierarchyMetadataByModuleName, to collect the names of the forms that hold a given form.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.pub.internal.callerservices.InternalRESTCallerServiceUtil;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.log4j.Logger;

public class Metadata {
	private static Logger LOG = Logger.getLogger(Metadata.class);

	/**
	 * Depth-first walk over "childrenForms". For each child whose form name matches formName
	 * (ignoring case), it adds parentName, the name of the node being visited, or the child's
	 * moduleName when that node is marked hierarchicalRoot; duplicates are skipped. Any exception,
	 * for example a missing key, abandons the rest of that node's children and returns what has
	 * been gathered so far. Example: for root → A → B and formName "B", recursing into A with
	 * parentName "A" finds B and adds "A" unless A is a hierarchical root.
	 */
	public static List<String> getParents(List<String> parentList,
			JSONObject hierarchyNode, String parentName, String formName) {
		try {
			JSONArray children = hierarchyNode.getJSONArray("childrenForms");
			if (children.length() > 0) {
				for (int i = 0; i < children.length(); i++) {
					JSONObject child = children.getJSONObject(i);
					JSONObject childForm = child.getJSONObject("form");
					String childName = childForm.getString("name");
					if (childName.equalsIgnoreCase(formName)) {
						boolean hierarchicalRoot = hierarchyNode
								.getBoolean("hierarchicalRoot");
						if (hierarchicalRoot) {
							// The reassigned parentName stays in effect for the later children of
							// this same node.
							parentName = childForm.getString("moduleName");
						}
						if (!parentList.contains(parentName))
							parentList.add(parentName);
					}
					// Recursion happens whether or not the child matched, and the child's name
					// becomes the parent name one level down.
					getParents(parentList, child, childName, formName);
				}
			}
			return parentList;
		} catch (Exception ignore) {
			return parentList;
		}
	}

	/**
	 * Returns the parsed hierarchy, or null after logging if the call or the JSON parsing fails.
	 */
	public static JSONObject getHierarchyMetadataByModuleName(String moduleName) {
		try {
			String apiURL = "/api/p/v1/forms/hierarchy?moduleName=" + moduleName;
			String jsonResponse = InternalRESTCallerServiceUtil.call(apiURL);
			return new JSONObject(jsonResponse);
		} catch (Exception e) {
			LOG.error(e, e);
		}
		return null;
	}

	/**
	 * Returns one entry per column name, keyed by that name, or null if fetching the GUI or its
	 * tabs fails.
	 */
	public static HashMap<String, JSONObject> getFieldMetadata(
			QuatavioWS client, Database db, String moduleName, String boName,
			String[] fieldColumnNames, Long guiId) {

		try {
			GUI gui = client.getGUI(guiId, -1L);
			Tab[] tabs = gui.getTabs();
			HashMap<String, JSONObject> metaMap = new HashMap();

			for (int i = 0; i < fieldColumnNames.length; i++) {

				// found records whether a matching GUI field was seen; it gates the breaks out of
				// the nested loops and the fallback defaults.
				JSONObject jsonField = new JSONObject();
				boolean found = false;
				String fieldColumnName = fieldColumnNames[i];
				try {
					jsonField.put("dbColumnName", fieldColumnName);
				
					// The order of these checks matters: DC_PATH is tested before the DC_ prefix,
					// and "DC_X_F" counts as staging, not format. Example: "WEIGHT_UOM" becomes a
					// UOM auxiliary column, and "A_B" becomes Smart Section.
					if (fieldColumnName.equalsIgnoreCase("DC_PATH")) {
						setDefaultFieldValues(jsonField, "Parent Hierarchy Path", "DC_PATH", "", "false", "true", "DataConnect Staging Column");
					} else if (fieldColumnName.startsWith("DC_")) {
						setDefaultFieldValues(jsonField, fieldColumnName, fieldColumnName, "", "false", "false", "DataConnect Staging Column");
					} else if (fieldColumnName.endsWith("_F")) {
						setDefaultFieldValues(jsonField, fieldColumnName, fieldColumnName, "", "false", "false", "DataConnect Format Column");
					} else if (fieldColumnName.endsWith("_UOM") || fieldColumnName.endsWith("_UOMTYP")) {
						setDefaultFieldValues(jsonField, fieldColumnName, fieldColumnName, "", "false", "false", "UOM Auxiliary Column");
					} else if (fieldColumnName.contains("_")) {
						setDefaultFieldValues(jsonField, fieldColumnName, fieldColumnName, "", "false", "false", "Smart Section");
					} else {
						// Only the first name found is used; an empty list or an empty name falls
						// back to the column name.
						ArrayList<String> fieldNameAL = db.getFieldNameFromColumnName(boName, moduleName, fieldColumnName);
						String fieldName = "";
						if (fieldNameAL.isEmpty()) {
							fieldName = fieldColumnName;
						} else {
							fieldName = fieldNameAL.get(0);
							if (fieldName.isEmpty()) {
								fieldName = fieldColumnName;
							}
						}

						// Searches every tab, then only sections of type "FORM SECTION", then
						// their fields, matching the name without regard to case; the first match
						// wins and the found checks break out of all three loops.
						for (Tab tab : tabs) {
							Section[] sections = tab.getSections();

							if (sections != null) {
								for (Section section : sections) {
									String sectionType = section.getType();
									if ("FORM SECTION"
											.equalsIgnoreCase(sectionType)) {
										Field[] fields = section.getFields();
										if (fields != null) {
											for (Field field : fields) {
												String guiFieldName = field
														.getName();
												if (guiFieldName
														.equalsIgnoreCase(fieldName)) {
													found = true;
													jsonField.put(
															"sectionLabel",
															section.getLabel());
													jsonField.put("tabLabel",
															tab.getLabel());
													jsonField.put("label",
															field.getLabel());
													jsonField.put("name",
															guiFieldName);
													jsonField.put("required", Boolean.valueOf(field.isRequired()));
													jsonField.put("type", field.getType());
													jsonField.put("rootClassId", String.valueOf(field.getGuiRootClassificationId()));

													String className = "";
													try {
														// Keeps the text after the last backslash, so
														// "A\\B\\Cls" gives "Cls" and a name without a
														// backslash is kept whole; if the call throws, the
														// raw name is used.
														className = field.getGuiRootClassificationName().substring(field.getGuiRootClassificationName().lastIndexOf('\\') + 1);

													} catch (Exception ignore) {
														className = field.getGuiRootClassificationName();
													}
													jsonField.put("rootClass", className);
													jsonField.put("listId", field.getListId());
													break;
												}
											}
											if (found) {
												break;
											}
										}
									}
								}
								if (found) {
									break;
								}
							}
						}
						// With no GUI match, the entry is labelled NA and typed NOT SUPPORTED,
						// though the database metadata below may still overwrite its name and
						// type.
						if (!found) {
							setDefaultFieldValues(jsonField, "NA", fieldName,
									"", "false", "false", "NOT SUPPORTED");
						}
						// The database row is applied after the GUI values, so its name and type
						// replace those taken from the GUI.
						ArrayList<String[]> ibsMetadataAL = db.getMetadata(
								fieldName, moduleName, boName);
						if (ibsMetadataAL.isEmpty()) {
							LOG.error("Meta-data look-up failed for field ["
									+ fieldName + "] in business object ["
									+ boName
									+ "]. Field meta-data may be missing key properties.");
						} else {
							if (ibsMetadataAL.size() > 1) {
								LOG.warn("More than 1 meta-data record was found for field ["
										+ fieldName
										+ "] in business object ["
										+ boName
										+ "]. Arbitrarily using the first record found "
										+ "which may not contain the correct meta-data.");
							}
							String[] ibsMetadata =  ibsMetadataAL.get(0);
							addIBSMetadata(jsonField, db, ibsMetadata, fieldName, boName);
						}
					}
					// Every column gets an entry, and the catch below stores even a partly filled
					// one.
					metaMap.put(fieldColumnName, jsonField);
				} catch (Exception e) {
					LOG.error(e, e);
					metaMap.put(fieldColumnName, jsonField);
				}
			}
			return metaMap;
		} catch (Exception e) {
			LOG.error(e, e);
		}
		return null;
	}

	/**
	 * Fills every key a column entry carries, with flags stored as strings; a failing put is
	 * swallowed, leaving the keys set before it.
	 */
	private static void setDefaultFieldValues(JSONObject jsonField,
			String label, String name, String size, String isLocator,
			String required, String dataType) {
		try {
			jsonField.put("tabLabel", "NA");
			jsonField.put("sectionLabel", "NA");
			jsonField.put("size", size);
			jsonField.put("locator", isLocator);
			jsonField.put("label", label);
			jsonField.put("name", name);

			jsonField.put("required", required);
			jsonField.put("stagingKey", "false");
			jsonField.put("type", dataType);
			jsonField.put("rootClassId", "");
			jsonField.put("rootClass", "");
			jsonField.put("listId", "");
		} catch (Exception ignore) {
		}
	}

	/**
	 * Indexes used from the row: 0 name, 1 type, 2 size, 3 locator flag, 4 staging key flag, 5
	 * root class id, 6 root class, 7 list id.
	 */
	private static void addIBSMetadata(JSONObject jsonField, Database db,
			String[] ibsMetadata, String fieldName, String boName)
			throws JSONException {
		jsonField.put("name", ibsMetadata[0]);
		jsonField.put("type", ibsMetadata[1]);

		String type = ibsMetadata[1];
		if (type.equalsIgnoreCase("Text")) {
			// Size is kept only for "Text" types; every other type gets an empty size.
			jsonField.put("size", ibsMetadata[2]);
		} else {
			jsonField.put("size", "");
		}

		// With several locator rows, their table names are joined by commas with the trailing
		// comma removed, so T1 and T2 give "T1,T2". The object name then comes from index 4 of the
		// first row plus "(Module)".
		if (ibsMetadata[3].equals("1")) {
			ArrayList<String[]> locMetadataList = db.getLocatorFieldMetadata(
					ibsMetadata[0], boName);
			if (locMetadataList.isEmpty()) {
				jsonField.put("locator", "false");
			} else {
				jsonField.put("locator", "true");
				String[] locBaseMetadata = locMetadataList.get(0);
				jsonField.put("locColumnName", locBaseMetadata[1]);

				if (locMetadataList.size() == 1) {
					jsonField.put("locTableName", locBaseMetadata[2]);
					jsonField.put("locObjName", locBaseMetadata[3]);
				} else {
					StringBuilder tableNamesSB = new StringBuilder();
					for (String[] locMetadata : locMetadataList) {
						tableNamesSB.append(locMetadata[2] + ',');
					}
					int stringLength = tableNamesSB.length();
					tableNamesSB.delete(stringLength - 1, stringLength);
					jsonField.put("locTableName", tableNamesSB.toString());
					jsonField.put("locObjName", locBaseMetadata[4] + "(Module)");
				}
			}
		} else {
			jsonField.put("locator", "false");
		}
		// A staging key also forces required to "true"; otherwise the required value set earlier
		// is left as it is.
		if (ibsMetadata[4].equals("1")) {
			jsonField.put("required", "true");
			jsonField.put("stagingKey", "true");
		} else {
			jsonField.put("stagingKey", "false");
		}
		// A GUI root class id is kept only if it parses to a positive integer, so "", "0" or "-1"
		// are replaced. Non-numeric text throws NumberFormatException, which the caller logs
		// before storing the partial entry.
		if ((!jsonField.has("rootClassId"))
				|| (jsonField.isNull("rootClassId"))
				|| (jsonField.getString("rootClassId").isEmpty())
				|| (Integer.valueOf(jsonField.getString("rootClassId"))
						.intValue() <= 0)) {
			jsonField.put("rootClassId", ibsMetadata[5]);
		}
		if ((!jsonField.has("rootClass"))
				|| (jsonField.isNull("rootClass"))
				|| (jsonField.getString("rootClass").isEmpty())) {
			jsonField.put("rootClass", ibsMetadata[6]);
		}
		// listId is always taken from the database row, overwriting any GUI value.
		jsonField.put("listId", ibsMetadata[7]);
	}
}
