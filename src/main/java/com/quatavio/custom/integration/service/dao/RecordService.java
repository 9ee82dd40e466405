package com.quatavio.custom.integration.service.dao;

import com.quatavio.custom.integration.service.ErrorHandler;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.SoapUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.Record;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.dto.TriggerActions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * RecordService controls SoapRequests when saving and
 * associating records
 * 
 * 
 */
public final class RecordService {
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_SUCCESS = "Successful";
    public static final String STATUS_FAILED = "Failed";

    private static Logger log = Logger.getLogger(RecordService.class);
    private QuatavioWS client; 
    private boolean debug = false;

    /**
     * @param client
     *            The client used to create connection to QUATAVIO
     */
    public RecordService(QuatavioWS client) {
        this.client = client;
    }
    
    public RecordService(QuatavioWS client, boolean debug) {
        this.client = client;
        this.debug = debug;
    }
    /**
     * Summary: Similar to saveRecord(Map<String, MetaRecord>), but sends the
     * MetaRecords in batches. Cancelled MetaRecords are skipped.
     * 
     * @param metaRecordMap
     *            the metaRecordMap Map<String, MetaRecord>
     * @throws Exception
     *             if any failure occurs
     * @param batchsize the number of records to send to QUATAVIO in a single SOAP
     */
    public void saveRecord(Map<String, MetaRecord> metaRecordMap, int batchsize) throws Exception {

        Map<String, MetaRecord> batch = new HashMap<String, MetaRecord>();
        int i = 0;
        
        for (String key : metaRecordMap.keySet()) {
            i++;
            // A batch is sent just before the record that would exceed batchsize is added, so with
            // batchsize 3 the flushes happen on the 4th and 7th records. A batchsize of zero
            // throws ArithmeticException once a second record is reached.
            if (i > 1 && (i - 1) % batchsize == 0) {
                ClassLoaderUtils.Log("calling to process the batch[" + batch.size() + "]", log, debug);
                saveRecord(batch);
                batch = new HashMap<String, MetaRecord>();
            }
            MetaRecord metaRecord = metaRecordMap.get(key);
            if (metaRecord.isCancelled()) {
                // Cancelled records are not counted, so batches are sized by records actually
                // sent. Undoing the increment makes the next record reuse this count.
                i--;
            } else {
                batch.put(key, metaRecord);
            }
        }

        // Sends the remainder. An empty remainder returns early in saveRecord(Map) without calling
        // QUATAVIO.
        saveRecord(batch);
    }
    
    /**
     * Summary: Save a Map of MetaRecords which forms a collection of
     * IntegrationRecords. Then parse each response to update the status,
     * recordId, processDate and message of each MetaRecord.
     * 
     * @param metaRecordMap
     *            the metaRecordMap Map<String, MetaRecord>
     * @throws Exception
     *             if any failure occurs
     */
    public void saveRecord(Map<String, MetaRecord> metaRecordMap) throws Exception {
        if (metaRecordMap==null || metaRecordMap.size()==0) {
            ClassLoaderUtils.Log("Nothing to submit, map is empty.", log, debug);
            return;
        }
        List<IntegrationRecord> irList = new ArrayList<IntegrationRecord>();

        for (String key : metaRecordMap.keySet()) {
            MetaRecord metaRecord = metaRecordMap.get(key);
            IntegrationRecord intRecord = metaRecord.getIntRecord();
            ClassLoaderUtils.Log(SoapUtils.toSoapString(intRecord), log, debug);
            irList.add(intRecord);
        }
        ResponseHelperHeader rhh = null;
        try {
            // All records go out in a single SOAP call, so a transport failure affects the whole
            // map.
            rhh = client.saveRecord(irList.toArray(new IntegrationRecord[irList.size()]));
        } catch (Exception e) {
            log.error(e,e);
            // On failure every MetaRecord in the map is marked failed before the exception is
            // rethrown, so callers see per-record status even though the call throws.
            for (String key : metaRecordMap.keySet()) {
                MetaRecord metaRecord = metaRecordMap.get(key);
                metaRecord.setStatus(RecordService.STATUS_FAILED);
                metaRecord.setMessage(e.getMessage());
            }
            throw e;
        }

        int failed = rhh.getFailed();
        int success = rhh.getSuccessful();
        int total = rhh.getTotal();

        ClassLoaderUtils.Log("Total: " + total + ", Success: " + success + ", Failed: " + failed, log, debug);

        ResponseHelper[] rhs = rhh.getResponseHelpers();

        for (ResponseHelper rh : rhs) {

            String recordName = rh.getName();
            Long recordId = rh.getRecordId();
            String status = rh.getStatus();
            String value = rh.getValue();
            String returnKey = rh.getKey();
            // Responses are matched back by the key QUATAVIO returns, not by position. Responses
            // with an unknown key are ignored, and records without a response keep their previous
            // status.
            MetaRecord metaRecord = metaRecordMap.get(returnKey);
            if (metaRecord!=null) {
                String metaRecordStatus = metaRecord.getStatus();
            	Long returnRecordId = metaRecord.getRecordId();
                // A mismatch is only logged. The recordId returned by QUATAVIO still replaces the
                // stored one below.
                if (returnRecordId != null && returnRecordId > 0 && returnRecordId.compareTo(recordId) != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Record [").append(returnKey).append("] recordId [").append(returnRecordId).append(
                            "] does not match the recordId ").append("returned from saveRecord() [").append(recordId)
                            .append("]");
                    ClassLoaderUtils.Log(sb.toString(), log, debug);
                }
                
                // The error status is compared case-insensitively here but case-sensitively in
                // triggerActions and associateRecords.
                if (RecordService.STATUS_ERROR.equalsIgnoreCase(status)) {
                    StringBuilder sb = new StringBuilder("Record ").append(returnKey).append(" has import status [")
                            .append(status).append("] with RecordId [").append(returnRecordId)
                            .append("] and RecordName [").append(recordName).append("] failed [").append(value)
                            .append("]");
                    ClassLoaderUtils.Log(sb.toString(), log, debug);
                    metaRecord.setStatus(RecordService.STATUS_FAILED);
                    metaRecord.setMessage(sb.toString());
                    metaRecord.setProcessDate(new Date());
                } else { // success
                    // A record already marked failed stays failed even though QUATAVIO saved it.
                    // Only the error log records the discrepancy.
                    if (RecordService.STATUS_FAILED.equalsIgnoreCase(metaRecordStatus)) {
                        log.error(new StringBuilder("MetaRecord with key ["+returnKey+"] in "+metaRecordStatus+" state was saved into QUATAVIO.").toString());
                    } else {
                       metaRecord.setStatus(RecordService.STATUS_SUCCESS);
                    }
                    ClassLoaderUtils.Log("RecordId: " + recordId + ", RecordName: " + recordName, log, debug);
                    // The recordId and processDate are updated for every non-error response,
                    // including records left in the failed state.
                    metaRecord.setRecordId(recordId);
                    metaRecord.setProcessDate(new Date());
                }
            }
        }
    }

    /**
     * Summary: This method is similar to
     * {@link #getRecordDataHeader(Map)} except this one takes
     * only a list of long record ids. This is useful when you have record ids
     * and you want to verify all those record ids exists in QUATAVIO.
     * 
     * @param recordIds
     *            the list of recordIds
     * @return Record[] containing the found records, or null if the list is null or empty
     * @throws Exception
     */
    public Record[] getRecordDataHeaders(List<Long> recordIds) throws Exception {
        if (recordIds==null || recordIds.size()==0) {
            return null;
        }

        long[] recIds = new long[recordIds.size()];
        for (int i = 0; i < recordIds.size(); i++) {
            Long recId = recordIds.get(i);
            if (recId != null) {
                // A null entry is sent as 0 because the array keeps its default value.
                recIds[i] = recId;
            }
        }
 
        return client.getRecordDataHeaders(recIds);
    }


    /**
     * Summary: This takes in a map of MetaRecords and, for those that have a
     * recordId and are not cancelled, verifies the recordId matches a record
     * in QUATAVIO. Each MetaRecord found in QUATAVIO gets the status
     * {@link #STATUS_SUCCESS}.
     * 
     * @param metaRecordMap
     *            a map of MetaRecords
     * @return a map of MetaRecords
     * @throws Exception
     *             NullPointerException if the map is null, or any failure from QUATAVIO
     */
    public Map<String, MetaRecord> getRecordDataHeader(Map<String, MetaRecord> metaRecordMap) throws Exception {
        if(metaRecordMap==null){
            throw new NullPointerException("The MetaRecord map can't be null.");
        }
        
        Map<Long, String> keymap = new HashMap<Long, String>();
        List<Long> recIds = new ArrayList<Long>();

        String key;
        for (Iterator<String> iterator = metaRecordMap.keySet().iterator(); iterator.hasNext();) {
            key = iterator.next();
            MetaRecord metaRecord = metaRecordMap.get(key);

            Long recId = metaRecord.getRecordId();
            // Only positive, non-cancelled recordIds are verified. All other records keep their
            // current status.
            if (recId!=null && recId>=1 && !metaRecord.isCancelled()) {
                recIds.add(metaRecord.getRecordId());
                // The map is keyed by recordId, so when two MetaRecords share an id the later one
                // wins. The lookup below also relies on getKey() matching the key used in
                // metaRecordMap.
                keymap.put(metaRecord.getRecordId(), metaRecord.getKey());
            }
        }
        
        int size = recIds.size();
        
        if (size>0) {
            ClassLoaderUtils.Log("Verifying ["+ size +"] records...", log, debug);
            Record[] records = this.getRecordDataHeaders(recIds);

            if (records == null) {
                // A null result leaves every status untouched.
                return metaRecordMap;
            }

            // Only records returned by QUATAVIO are marked successful. Ids that were not found
            // keep their previous status.
            for (Record rec : records) {
                MetaRecord metaRecord = metaRecordMap.get(keymap.get(rec.getId()));
                metaRecord.setStatus(RecordService.STATUS_SUCCESS);
            }
        } 
        return metaRecordMap;
    }

    /**
     * Summary: This takes in a map of MetaRecords and their record Ids
     * and triggers the action on each of them. MetaRecords whose action
     * failed get the status {@link #STATUS_ERROR} and the error appended to
     * their message.
     * 
     * @param metaRecordMap
     *            a collection of MetaRecords
     * @param actionName
     *            the long form of the action Name
     * @return the given map of MetaRecords
     * @throws Exception
     *             if any failure occurs
     */
    public Map<String, MetaRecord> triggerActions(Map<String, MetaRecord> metaRecordMap, String actionName)
            throws Exception {
        List<TriggerActions> triggerActions = new ArrayList<TriggerActions>();
        Map<Long, String> keymap = new HashMap<Long, String>();

        // Every MetaRecord is sent, including cancelled ones and ones without a recordId. Records
        // that share a recordId map back to the last key.
        for (String key : metaRecordMap.keySet()) {
            MetaRecord metaRecord = metaRecordMap.get(key);
            keymap.put(metaRecord.getRecordId(), metaRecord.getKey());
            triggerActions.add(new TriggerActions(metaRecord.getRecordId(), actionName));
        }

        ResponseHelperHeader rhh = client.triggerActions(triggerActions
                .toArray(new TriggerActions[triggerActions.size()]));

        // Statuses change only when QUATAVIO reports a failure. Successful records keep whatever
        // status they had.
        if (rhh != null && rhh.isAnyFailed()) {
            ResponseHelper[] rhs = rhh.getResponseHelpers();

            for (ResponseHelper rh : rhs) {

                if (RecordService.STATUS_ERROR.equals(rh.getStatus())) {
                    String key = keymap.get(rh.getRecordId());
                    MetaRecord metaRecord = metaRecordMap.get(key);
                    if (metaRecord!=null) {
                        StringBuilder msgSB = new StringBuilder();
                        // The error is appended so that a message from an earlier save is kept. A
                        // null message is treated as empty.
                        msgSB.append(metaRecord.getMessage()!=null ? metaRecord.getMessage() : "").append(" TriggerActionError:")
                        .append(rh.getValue());
                        metaRecord.setMessage(msgSB.toString());
                        metaRecord.setStatus(RecordService.STATUS_ERROR);
                    } else {
                        log.error(new StringBuilder()
                            .append(" An unknown error occurred while triggering the action[")
                            .append(actionName).append("] on ")
                            .append("recordId[").append(rh.getRecordId()).append("].  Could not ")
                            .append("match up the response to the metaRecord.").toString());
                    }
                }
            }
        }
        
        return metaRecordMap;
    }

    /**
     * Sends all associations of one MetaRecord in a single call and marks the record failed if any
     * association reports an error. A null record or null association list is returned unchanged
     * without calling QUATAVIO.
     */
    public MetaRecord associateRecords(MetaRecord metaRecord) throws Exception {
        if(metaRecord==null){
            return metaRecord;
        }
        
        List<Association> associations = metaRecord.getAssociations();
        if(associations==null) {
            return metaRecord;
        }
        
        ResponseHelperHeader rhh = client.associateRecords(associations.toArray(
                        new Association[associations.size()]));
        
        if(rhh.isAnyFailed()) {
            ResponseHelper[] rhs = rhh.getResponseHelpers();
            for(ResponseHelper rh: rhs) {
                if(RecordService.STATUS_ERROR.equals(rh.getStatus())) {
                    // When several associations fail, the message of the last error is the one
                    // kept.
                    metaRecord.setMessage(rh.getValue());
                    metaRecord.setStatus(STATUS_FAILED);
                }
            }
        }
        
        return metaRecord;
    }

    /**
     * Summary: Wraps the call to triggerActions and packs the response status.
     * Useful for quickly getting a status when triggering actions
     * 
     * @param recordId
     * @param actionName
     * @return ErrorHandler null if status is good, errorHandler if any failures
     *         occurred
     */
    public ErrorHandler triggerActions(Long recordId, String actionName) {
        try {
            ClassLoaderUtils.Log("Calling triggerActions ["+ actionName + "] on record[" + recordId + "]", log, debug);

            ResponseHelperHeader rhh = client.triggerActions(new TriggerActions[] {new TriggerActions(recordId,
                    actionName)});

            if (rhh.isAnyFailed()) {
                ResponseHelper[] rhs = rhh.getResponseHelpers();

                for (ResponseHelper rh : rhs) {
                    // Only the first error response is reported.
                    if (STATUS_ERROR.equals(rh.getStatus())) {
                        return new ErrorHandler("recordId[" + recordId + "]", ErrorHandler.TYPE_ERROR,
                                "An error has occurred while trying to trigger the action of [" + actionName
                                        + "] on the TransactionStatus record --> " + rh.getValue());
                    }
                }
            }
        } catch (Exception e) {
            log.error(e, e);
            return new ErrorHandler("recordId[" + recordId + "]", ErrorHandler.TYPE_ERROR,
                    "An error has occurred while trying to trigger the action of [" + actionName
                            + "] on the TransactionStatus record --> " + e.getMessage());
        }

        return null;
    }

    /**
     * Summary: This takes in an integrationRecord and calls saveRecord. This
     * method does not set the updated state of the MetaRecord.
     * 
     * @param integrationRecord
     * @return ResponseHelperHeader
     * @throws Exception
     *             if any failure occurs
     */
    public ResponseHelperHeader saveRecord(IntegrationRecord integrationRecord) throws Exception {
        ClassLoaderUtils.Log("Calling saveRecord["+SoapUtils.toSoapString(integrationRecord)+"]", log, debug);
        
        return client.saveRecord(new IntegrationRecord[] { integrationRecord });
    }
}
