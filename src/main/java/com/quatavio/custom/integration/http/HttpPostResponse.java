/*
 * Turns the body of an HTTP response held in a Message into MetaRecord objects, keyed by each
 * record's key, using the column mappings of a DataMap. process stores the response map in a
 * field. It then splits an XML response into one fragment per element matched by the map's
 * iterative path, or treats the whole body as a single record. Each fragment goes through
 * populate, which wraps a fresh IntegrationRecord in a MetaRecord, and then populateFields.
 * populateFields reads every column's value by JSON path, XPath or the whole body, depending on
 * the message's response type. populateFields reads the responseMap field, so process must run
 * first; a failing column marks the record Failed instead of throwing.
 */
package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.BaseIntegration;
import com.quatavio.custom.integration.http.MessageWrapper.Message;
import com.quatavio.custom.integration.http.MessageWrapper.Message.ResponseType;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.io.DataMap.DataColumn.SmartSection;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.DateUtils;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.custom.integration.util.PathNotFoundException;
import com.quatavio.custom.integration.util.XMLUtil;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

public class HttpPostResponse extends BaseIntegration {

    private static final Logger LOG = Logger.getLogger(HttpPostResponse.class);
    private Message message;
    /**
     * Null until process assigns it; populateFields reads its columns from here rather than taking
     * the map as an argument.
     */
    private DataMap responseMap;

    /**
     * debug and client are assigned to fields that are not declared here; debug is the flag passed
     * to most ClassLoaderUtils.Log calls below.
     */
    public HttpPostResponse(Message message, QuatavioWS client, boolean isDebug) {
        this.message = message;
        this.debug = isDebug;
        this.client = client;
    }

    /**
     * Process response according to the responseMap.
     */
    public Map<String, MetaRecord> process(DataMap responseMap) throws PathNotFoundException, DocumentException, JSONException, InvalidResponseMapException {
        this.responseMap = responseMap;
        // -1 means no existing record; it is replaced only when the message updates the same
        // object it was exported from.
        long recordId = -1L;
        String actionName = responseMap.getActionName();
        Map<String, MetaRecord> map = new HashMap<String, MetaRecord>();
        String response = message.getMessageResponse();

        if (message.isUpdateToSameObject()) {
            recordId = message.getExportedRecordId();
            //Update should not specify action
            actionName = "";
        }
        // Splitting only happens for XML, so a JSON or flat response with an iterative column
        // still yields one record built from the whole body.
        if (responseMap.hasIterativeColumn() && (message.getResponseType() == ResponseType.XML)) {
            String iteratorPath = responseMap.getIterativePath();
            Document doc = XMLUtil.createDocument(response);
            List<Node> nodes = doc.selectNodes(iteratorPath);

            // Only element nodes become records; attributes or text nodes matched by the iterative
            // path are skipped.
            for (Node n : nodes) {
                if (n instanceof Element) {
                    Element element = (Element) n;
                    // The element is serialised back to text so populateFields parses it as its
                    // own document, e.g. a column path //link[i]/@hint becomes //link/@hint and is
                    // read from that one link element.
                    String iterativeResponse = element.asXML();
                    ClassLoaderUtils.Log(iterativeResponse, LOG, debug);
                    // Iterated records keep id -1 unless a key column finds an existing record.
                    MetaRecord meta = populate(newIr(responseMap, actionName), iterativeResponse);
                    // Records whose keys collide overwrite earlier ones, so duplicates leave only
                    // the last match in the map.
                    map.put(meta.getKey(), meta);
                }
            }
        } else {
            IntegrationRecord ir = newIr(responseMap, actionName);
            ir.setId(recordId);
            MetaRecord meta = populate(ir, response);
            map.put(meta.getKey(), meta);
        }
        return map;
    }

    /**
     * Creates a new integration record for the response map.
     */
    private IntegrationRecord newIr(DataMap responseMap, String actionName) {
        // The action name is blank for updates to the same object and otherwise comes from the
        // response map.
        return new IntegrationRecord(responseMap.getModuleId().intValue(), responseMap.getBoId(), responseMap.getBoName(), responseMap.getGuiId(), -1L, -1L, actionName);
    }

    protected MetaRecord populate(IntegrationRecord ir, String response) throws PathNotFoundException, DocumentException, JSONException, InvalidResponseMapException {
        MetaRecord meta = new MetaRecord(ir);
        return populateFields(meta, response);
    }

    public MetaRecord populateFields(MetaRecord meta, String response) throws PathNotFoundException, DocumentException, JSONException, InvalidResponseMapException {
        // Uses the responseMap field, so calling this without a prior process call has no map to
        // read.
        List<DataColumn> columns = responseMap.getColumns();

        // An empty column list is rejected before the response is parsed at all.
        if (null == columns || columns.size() == 0) {
            throw new InvalidResponseMapException("No columns defined in ResponseMap. Please be sure to include at least one mapped column.");
        }

        String sectionName = null;
        Object value = null;
        // Parsed lazily on the first XML column and reused for the rest, so the body is parsed at
        // most once per call.
        Document doc = null;
        String defaultValue = "";
        
        for (DataColumn column : columns) {
            sectionName = (null == sectionName) ? column.getSection() : sectionName;
            try {
                defaultValue = column.getDefaultValue();

                // A non-blank default replaces anything in the response, e.g. the test column with
                // default "1223" yields "1223" whatever its XPath finds.
                if (StringUtils.isNotBlank(defaultValue)) {
                    value = defaultValue;
                } else {
                    String externalPath = column.getExternal();
                    // In FLAT mode every mapped column receives the entire response body.
                    if (ResponseType.FLAT.equals(message.getResponseType())) {
                        value = response;
                    } else if (ResponseType.JSON.equals(message.getResponseType())) {
                        value = JSONUtils.getJSONPathValue(response, externalPath);
                    } else if (ResponseType.XML.equals(message.getResponseType())) {
                        if (null == doc) {
                            doc = XMLUtil.createDocument(response);
                        }
                        // Removes the [i] token so a path written for iteration also works on a
                        // single fragment.
                        externalPath = trimIterativeTokens(externalPath);
                        value = XMLUtil.getXPathValue(doc, externalPath);
                    }
                }

                // Non-null values are stringified and trimmed; a missing value stays null.
                value = null == value ? null : StringUtils.trimToEmpty(String.valueOf(value));
                
                // A positive id from the lookup turns the record into an update of that record and
                // clears the action name; the key column is still added as a field below.
                if (column.isKey()) {
                    Long recordId = getRecordId(responseMap, column.getSection(), column.getName(), (String) value);
                    ClassLoaderUtils.Log("Applying recordId[" + recordId + "] for update.", LOG, debug);
                    if (recordId > 0L) {
                        meta.setRecordId(recordId);
                        meta.getIntRecord().setActionName("");
                    }
                }

                // Smart-section columns never become plain fields: a found id adds a "find"
                // section with one APPEND row, and a missing id fails the record only when
                // failOnError is set, otherwise the column is skipped.
                SmartSection ss = column.getSmartSection();
                if (ss != null) {
                    Long recordId = getRecordId(ss, (String) value);
                    if (recordId == null && ss.isFailOnError()) {
                        recordId = -1L;
                        String msg = "Could not get recordId for smartSection[" + column.getSection() + "] with value[" + value + "]. Record was not saved.";
                        LOG.error(msg);
                        meta.setStatus("Failed");
                        meta.setMessage(msg);
                        // Processing goes on with later columns, so the record keeps its other
                        // fields while marked Failed.
                        continue;
                    }
                    if (recordId != null) {
                        IntegrationRows integrationRow = new IntegrationRows();
                        integrationRow.setAction("APPEND");
                        integrationRow.setRecordId(recordId);
                        meta.addIntegrationSection(new IntegrationSection("find", column.getSection(), new IntegrationRows[] { integrationRow }));
                    }
                    continue;
                }

                // Read-only columns still take part in the key and smart-section lookups above,
                // but are never written as fields.
                if (column.isReadOnly()) {
                    continue;
                }

                // A parent column only sets the parent record id and is not stored as a field;
                // when no id is found it is merely logged.
                if (column.isParent()) {
                    Long recordId = getRecordId(column.getParentData(), (String) value);
                    if (recordId == null) {
                        ClassLoaderUtils.Log("Could not find recordId for parent[" + value + "]", LOG, debug);
                        continue;
                    }
                    ClassLoaderUtils.Log("Applying parentRecordIdId[" + recordId + "] for upsert.", LOG, debug);
                    meta.setParentRecordId(recordId);
                    continue;
                }
                
                String val = String.valueOf(value);
                // Each value goes through DateUtils.checkDateFormat, with its column, before being
                // stored under the column's section and name.
                val = DateUtils.checkDateFormat(column, val);
                meta.addIntegrationField(column.getSection(), column.getName(), val);
            } catch (Exception e) {
                meta.setStatus("Failed");
                String msg = "WARNING: Could not add field[" + column.getName() + "] as response. " + e.getMessage();
                meta.setMessage(msg);
                ClassLoaderUtils.Log(msg, LOG, true);
            }
        }
        return meta;
    }

    /**
     * StringUtils.remove deletes every [i] occurrence, not just the first.
     */
    private String trimIterativeTokens(String externalPath) {
        if (externalPath.contains("[i]")) {
            return StringUtils.remove(externalPath, "[i]");
        }
        return externalPath;
    }

    public Message getMessage() {
        return message;
    }

}
