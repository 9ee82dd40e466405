// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws;

import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.GroupBy;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.MetricQueryFilter;
import com.quatavio.ws.dto.MetricQueryResult;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.dto.QueryMultiBoResult;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.Record;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.dto.Transition;
import com.quatavio.ws.dto.TriggerActions;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.errors.AccessException;
import com.quatavio.ws.errors.ActionDoesNotExistException;
import com.quatavio.ws.errors.GuiDoesNotExistException;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.InvalidContinuationTokenException;
import com.quatavio.ws.errors.ListDoesNotExistException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.ProjectDoesNotExistException;
import com.quatavio.ws.errors.QueryDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

public interface QuatavioWS {

	ResponseHelperHeader associateRecords(Association[] associations)
			throws Exception;

	Response delete(Content content)
			throws InvalidContentException, InvalidDocumentTypeException;

	Response download(Content content)
			throws InvalidContentException, InvalidDocumentTypeException, AccessException;

	Association[] getAssociatedRecords(long recordId, String associationName, int depth)
			throws ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException,
			InvalidArgumentException, Exception;

	GUI getDefaultGUI(long objectTypeId)
			throws RecordDoesNotExistException, GuiDoesNotExistException, Exception;

	Transition[] getDefaultGUIActions(long guiId)
			throws GuiDoesNotExistException;

	long getDefaultGuiId(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception;

	GUI getGUI(long recordId, long guiId)
			throws RecordDoesNotExistException, GuiDoesNotExistException, Exception;

	GUI[] getGUIs(long objectTypeId)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception;

	GUI[] getGUIsByName(String moduleName, String objectTypeName)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception;

	ListItem[] getListItems(long objectTypeId)
			throws ListDoesNotExistException, InvalidArgumentException;

	int getModuleId(String moduleName)
			throws ModuleDoesNotExistException, Exception;

	Module[] getModules()
			throws Exception;

	long getObjectTypeId(String moduleName, String objectTypeName)
			throws ObjectTypeDoesNotExistException, Exception;

	BaseObjectType[] getObjectTypeListByModuleId(long moduleId, boolean flag)
			throws ModuleDoesNotExistException, InvalidArgumentException, Exception;

	BaseObjectType[] getObjectTypeListByModuleName(String moduleName, boolean flag)
			throws ModuleDoesNotExistException, InvalidArgumentException, Exception;

	Record[] getRecordDataHeaders(long[] recordIds)
			throws RecordDoesNotExistException, InvalidArgumentException, Exception;

	void register(long recordId)
			throws Exception;

	QueryResult runDynamicQuery(String projectName, String moduleName,
			String[] objectTypeNames, String[] guiNames, String associatedModuleName,
			String associatedObjectTypeName, int projectScope, DisplayLabel[] displayFields,
			DisplayLabel[] associatedDisplayFields, FieldSortOrder[] fieldSortOrders, Filter[] filters,
			AssociationFilter[] associationFilters, int start, int maximumResults)
			throws ProjectDoesNotExistException, ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, InvalidArgumentException, Exception;

	QueryResult runDynamicQueryContinue(ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception;

	ResponseHelperHeader saveRecord(IntegrationRecord[] records)
			throws Exception;

	ResponseHelperHeader triggerActions(TriggerActions[] triggers)
			throws RecordDoesNotExistException, ActionDoesNotExistException, Exception;

	Response upload(Content content)
			throws InvalidContentException, InvalidDocumentTypeException, AccessException;

	QueryMultiBoResult runNamedQueryMultiBo(String projectName, String moduleName,
			String objectTypeName, String queryName, Filter[] filters, int startIndex, int pageSize)
			throws ProjectDoesNotExistException, ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, QueryDoesNotExistException, InvalidArgumentException,
			Exception;

	QueryMultiBoResult runNamedQueryMultiBoContinue(ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception;

	MetricQueryResult runNamedMetricQuery(String projectName, String moduleName,
			String queryName, MetricQueryFilter[] filters, GroupBy groupBy, int startIndex,
			int pageSize)
			throws ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException,
			QueryDoesNotExistException, InvalidArgumentException, Exception;

	MetricQueryResult runNamedMetricQueryContinue(ContinuationToken continuationToken)
			throws InvalidContinuationTokenException, Exception;

	String getNamedQueryType(String projectName, String moduleName, String queryName)
			throws ModuleDoesNotExistException, QueryDoesNotExistException, Exception;
}
