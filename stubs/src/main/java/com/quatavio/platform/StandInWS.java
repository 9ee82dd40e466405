// Stands in for the Quatavio platform, which can't be had. This is NOT the real platform: it is a
// plain QuatavioWS that does the work over a data folder (data.json + binaries/, see Store and
// README.md (the stand-in platform's data folder)), so that the plug-in's own code can run outside the platform.
// Every call that changes something (saveRecord, triggerActions, associateRecords, upload, delete)
// writes data.json back at once.
package com.quatavio.platform;

import com.quatavio.pub.internal.callerservices.InternalRESTCallerServiceUtil;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.WFStepInfoImpl;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.GroupBy;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.MetricQueryFilter;
import com.quatavio.ws.dto.MetricQueryResponseColumn;
import com.quatavio.ws.dto.MetricQueryResponseHelper;
import com.quatavio.ws.dto.MetricQueryResult;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.dto.QueryMultiBoResponseColumn;
import com.quatavio.ws.dto.QueryMultiBoResponseHelper;
import com.quatavio.ws.dto.QueryMultiBoResult;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.Record;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.dto.Transition;
import com.quatavio.ws.dto.TriggerActions;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.wink.json4j.OrderedJSONObject;

import static com.quatavio.platform.Store.id;
import static com.quatavio.platform.Store.num;
import static com.quatavio.platform.Store.objects;
import static com.quatavio.platform.Store.str;

public class StandInWS implements QuatavioWS {
	/** ResponseHelper statuses: RecordService and ResultsHelper take "Error" as a failure. */
	private static final String SUCCESS = "Success";
	private static final String ERROR = "Error";
	/** Content Response statuses: ContentService wants "Success"; its callers test "Failed". */
	private static final String FAILED = "Failed";

	/** Filter operator and data type codes, as the plug-in's FilterDataType sends them. */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
	static {
		String[] names = { "equals", "not equals", "less than", "less than or equals", "greater than",
				"greater than or equals", "contains", "starts with", "ends with" };
		for (int i = 0; i < names.length; i++) CODES.put(names[i], 10 + i);
		CODES.put("before", 20);
		CODES.put("after", 21);
		CODES.put("in", 22);
		CODES.put("not in", 23);
		CODES.put("number", 310);
		CODES.put("text", 320);
		CODES.put("date", 330);
		CODES.put("datetime", 335);
	}
	private static final int EQUALS = 10, TEXT = 320, NUMBER = 310, DATE = 330, DATE_TIME = 335;

	private final Store store;
	private final Map<String, Pending> pending = new HashMap<String, Pending>();
	private int tokenCount;
	private final Set<Long> registered = new LinkedHashSet<Long>();
	private long userId = 1L;

	/**
	 * Loads dataFolder/data.json; binary field contents live under dataFolder/binaries. Answers the
	 * platform's internal REST calls (InternalRESTCallerServiceUtil) from then on, see {@link #rest}.
	 */
	public StandInWS(File dataFolder) throws IOException, JSONException {
		this.store = new Store(dataFolder);
		InternalRESTCallerServiceUtil.handler = new Function<String, String>() {
			public String apply(String path) {
				return rest(path);
			}
		};
	}

	private static final String FORMS_HIERARCHY = "/api/p/v1/forms/hierarchy?moduleName=";

	/**
	 * The internal REST call the plug-in makes: the forms hierarchy of a module. The stand-in has no
	 * hierarchical modules, so a module's hierarchy has no root "form" nor "childrenForms": "{}".
	 * An unknown module or path gets no answer (null).
	 */
	String rest(String path) {
		if (path == null || !path.startsWith(FORMS_HIERARCHY)) return null;
		return store.module(path.substring(FORMS_HIERARCHY.length()).trim()) == null ? null : "{}";
	}

	/** Writes data.json back (indented). */
	public void save() throws IOException {
		store.save();
	}

	// =====================================================================================
	// Modules, business objects, GUIs, lists
	// =====================================================================================

	@Override
	public Module[] getModules() throws Exception {
		List<Module> out = new ArrayList<Module>();
		for (JSONObject m : store.modules.values()) {
			Module mod = new Module();
			mod.setId(id(m));
			mod.setName(str(m, "name"));
			out.add(mod);
		}
		return out.toArray(new Module[out.size()]);
	}

	@Override
	public int getModuleId(String moduleName) throws ModuleDoesNotExistException, Exception {
		return (int) id(module(moduleName));
	}

	@Override
	public long getObjectTypeId(String moduleName, String objectTypeName) throws ObjectTypeDoesNotExistException, Exception {
		return id(bo(moduleName, objectTypeName));
	}

	/** onlyWithGui: true lists the BOs that have a GUI, false lists them all. */
	@Override
	public BaseObjectType[] getObjectTypeListByModuleName(String moduleName, boolean onlyWithGui)
			throws ModuleDoesNotExistException, InvalidArgumentException, Exception {
		return boList(str(module(moduleName), "name"), onlyWithGui);
	}

	@Override
	public BaseObjectType[] getObjectTypeListByModuleId(long moduleId, boolean onlyWithGui)
			throws ModuleDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject m = store.modules.get(moduleId);
		if (m == null) throw new ModuleDoesNotExistException("No module with id [" + moduleId + "]");
		return boList(str(m, "name"), onlyWithGui);
	}

	private BaseObjectType[] boList(String moduleName, boolean onlyWithGui) {
		List<BaseObjectType> out = new ArrayList<BaseObjectType>();
		for (JSONObject bo : store.bosOf(moduleName)) {
			if (onlyWithGui && store.defaultGui(bo) == null) continue;
			BaseObjectType t = new BaseObjectType();
			t.setId(id(bo));
			t.setName(str(bo, "name"));
			out.add(t);
		}
		return out.toArray(new BaseObjectType[out.size()]);
	}

	@Override
	public GUI[] getGUIs(long objectTypeId) throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject bo = store.bos.get(objectTypeId);
		if (bo == null) throw new ObjectTypeDoesNotExistException("No business object with id [" + objectTypeId + "]");
		return guis(bo);
	}

	/** IntegrationMap passes (boName, moduleName): both orders are taken. */
	@Override
	public GUI[] getGUIsByName(String moduleName, String objectTypeName)
			throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject bo = store.module(moduleName) != null ? store.bo(moduleName, objectTypeName) : null;
		if (bo == null && store.module(objectTypeName) != null) bo = store.bo(objectTypeName, moduleName);
		if (bo == null) {
			throw new ObjectTypeDoesNotExistException("No business object [" + objectTypeName + "] in module [" + moduleName + "]");
		}
		return guis(bo);
	}

	private GUI[] guis(JSONObject bo) {
		List<GUI> out = new ArrayList<GUI>();
		for (JSONObject g : objects(bo, "guis")) out.add(toGui(g));
		return out.toArray(new GUI[out.size()]);
	}

	/** The plug-in calls getGUI(guiId, -1): either argument may be the GUI id; a record id gives the record's GUI. */
	@Override
	public GUI getGUI(long recordId, long guiId) throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
		if (store.guis.containsKey(guiId)) return toGui(store.guis.get(guiId));
		if (store.guis.containsKey(recordId)) return toGui(store.guis.get(recordId));
		JSONObject rec = store.records.get(recordId);
		if (rec == null) throw new GuiDoesNotExistException("No GUI with id [" + guiId + "] or [" + recordId + "]");
		return toGui(guiOf(rec));
	}

	/** Called with a BO id, or (GdprRecordManagerServiceImpl) with a record id. */
	@Override
	public GUI getDefaultGUI(long objectTypeId) throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
		JSONObject bo = store.bos.get(objectTypeId);
		if (bo != null) return toGui(defaultGui(bo));
		JSONObject rec = store.records.get(objectTypeId);
		if (rec == null) throw new RecordDoesNotExistException("No business object or record with id [" + objectTypeId + "]");
		return toGui(guiOf(rec));
	}

	@Override
	public long getDefaultGuiId(long objectTypeId) throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject bo = store.bos.get(objectTypeId);
		if (bo == null) throw new ObjectTypeDoesNotExistException("No business object with id [" + objectTypeId + "]");
		return id(defaultGui(bo));
	}

	@Override
	public Transition[] getDefaultGUIActions(long guiId) throws GuiDoesNotExistException {
		JSONObject g = store.guis.get(guiId);
		if (g == null) throw new GuiDoesNotExistException("No GUI with id [" + guiId + "]");
		List<Transition> out = new ArrayList<Transition>();
		for (JSONObject a : objects(g, "actions")) {
			Transition t = new Transition();
			t.setAction(str(a, "action"));
			t.setLabel(label(a, "action"));
			out.add(t);
		}
		return out.toArray(new Transition[out.size()]);
	}

	/** The items of the list with that id (the parameter is a list id, whatever its name says). */
	@Override
	public ListItem[] getListItems(long listId) throws ListDoesNotExistException, InvalidArgumentException {
		JSONObject l = store.lists.get(listId);
		if (l == null) throw new ListDoesNotExistException("No list with id [" + listId + "]");
		List<ListItem> out = new ArrayList<ListItem>();
		Object items = l.opt("items");
		if (items instanceof JSONArray) {
			for (Object v : (JSONArray) items) {
				ListItem item = new ListItem();
				item.setValue(String.valueOf(v));
				out.add(item);
			}
		}
		return out.toArray(new ListItem[out.size()]);
	}

	private JSONObject module(String name) throws ModuleDoesNotExistException {
		JSONObject m = name == null ? null : store.module(name.trim());
		if (m == null) throw new ModuleDoesNotExistException("No module named [" + name + "]");
		return m;
	}

	private JSONObject bo(String moduleName, String boName) throws ObjectTypeDoesNotExistException {
		JSONObject bo = moduleName == null || boName == null ? null : store.bo(moduleName.trim(), boName.trim());
		if (bo == null) throw new ObjectTypeDoesNotExistException("No business object [" + boName + "] in module [" + moduleName + "]");
		return bo;
	}

	private JSONObject defaultGui(JSONObject bo) throws GuiDoesNotExistException {
		JSONObject g = store.defaultGui(bo);
		if (g == null) throw new GuiDoesNotExistException("Business object [" + str(bo, "name") + "] has no GUI");
		return g;
	}

	private JSONObject guiOf(JSONObject rec) throws GuiDoesNotExistException {
		JSONObject g = store.guiOf(rec);
		if (g == null) throw new GuiDoesNotExistException("Record [" + id(rec) + "] has no GUI");
		return g;
	}

	private GUI toGui(JSONObject g) {
		GUI gui = new GUI();
		gui.setId(id(g));
		gui.setName(str(g, "name"));
		gui.setLabel(label(g, "name"));
		List<Tab> tabs = new ArrayList<Tab>();
		for (JSONObject t : objects(g, "tabs")) {
			Tab tab = new Tab();
			tab.setId(t.opt("id") != null ? num(t.opt("id")) : tabs.size() + 1);
			tab.setName(str(t, "name"));
			tab.setLabel(label(t, "name"));
			List<Section> sections = new ArrayList<Section>();
			for (JSONObject s : objects(t, "sections")) {
				Section sec = new Section();
				sec.setGuiSectionName(str(s, "name"));
				sec.setLabel(label(s, "name"));
				sec.setType(s.opt("type") != null ? str(s, "type") : "FORM SECTION");
				JSONObject ref = s.opt("refBo") != null ? store.bo(str(s, "refModule"), str(s, "refBo")) : null;
				if (ref != null) {
					sec.setRefObjectTypeId(id(ref));
					sec.setRefModuleId(store.moduleIdOf(ref));
				}
				List<Field> fields = new ArrayList<Field>();
				Object specs = s.opt("fields");
				if (specs instanceof JSONArray) {
					for (Object spec : (JSONArray) specs) {
						JSONObject f = store.field(spec);
						Field field = new Field();
						field.setName(str(f, "name"));
						field.setLabel(str(f, "label"));
						field.setType(str(f, "type"));
						field.setSectionName(str(s, "name"));
						field.setListId(num(f.opt("listId")));
						field.setRequired(Store.bool(f, "required"));
						field.setReadOnly(Store.bool(f, "readOnly"));
						field.setLocatorField(Store.bool(f, "locator"));
						if (f.opt("rootClassification") != null) field.setRootClassification(str(f, "rootClassification"));
						if (f.opt("rootClassificationId") != null) field.setRootClassificationId(num(f.opt("rootClassificationId")));
						fields.add(field);
					}
				}
				sec.setFields(fields.toArray(new Field[fields.size()]));
				sections.add(sec);
			}
			tab.setSections(sections.toArray(new Section[sections.size()]));
			tabs.add(tab);
		}
		gui.setTabs(tabs.toArray(new Tab[tabs.size()]));
		return gui;
	}

	private static String label(JSONObject o, String fallbackKey) {
		return o.opt("label") != null ? str(o, "label") : str(o, fallbackKey);
	}

	// =====================================================================================
	// Queries
	// =====================================================================================

	/** One condition: a fixed filter of a named query or a filter handed in by the caller. */
	private static final class Cond {
		final String section, field, value;
		final int op, type;

		Cond(String section, String field, int op, int type, String value) {
			this.section = section;
			this.field = field;
			this.op = op == 0 ? EQUALS : op;
			this.type = type == 0 ? TEXT : type;
			this.value = value == null ? "" : value;
		}
	}

	/** The rows still to hand out for a continuation token. */
	private static final class Pending {
		final String kind;
		final List<?> rest;
		final int size, total;

		Pending(String kind, List<?> rest, int size, int total) {
			this.kind = kind;
			this.rest = rest;
			this.size = size;
			this.total = total;
		}
	}

	/**
	 * Runs the named query: the records of its module/BOs (objectTypeName, when given, picks one
	 * of them), kept by its fixed filters and the filters given, with its columns.
	 */
	@Override
	public QueryMultiBoResult runNamedQueryMultiBo(String projectName, String moduleName, String objectTypeName, String queryName,
			Filter[] filters, int startIndex, int pageSize) throws ProjectDoesNotExistException, ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, RecordDoesNotExistException, QueryDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject q = query(moduleName, queryName);
		List<Cond> conds = fixedFilters(q);
		conds.addAll(conds(filters));
		List<QueryMultiBoResponseHelper> rows = new ArrayList<QueryMultiBoResponseHelper>();
		for (JSONObject rec : select(queryBos(q, objectTypeName), conds, str(q, "association"))) {
			JSONObject bo = store.boOf(rec);
			QueryMultiBoResponseHelper h = new QueryMultiBoResponseHelper();
			h.setRecordId(String.valueOf(id(rec)));
			h.setBoId(String.valueOf(id(bo)));
			List<QueryMultiBoResponseColumn> cols = new ArrayList<QueryMultiBoResponseColumn>();
			for (String[] c : columns(q)) {
				QueryMultiBoResponseColumn col = new QueryMultiBoResponseColumn();
				String v = store.value(rec, c[0], c[1]);
				col.setSection(c[0]);
				col.setName(c[1]);
				col.setLabel(c[2]);
				col.setValue(v);
				col.setDisplayValue(v);
				col.setBo(str(bo, "name"));
				col.setModule(str(bo, "module"));
				cols.add(col);
			}
			h.setQueryMultiBoResponseColumns(cols.toArray(new QueryMultiBoResponseColumn[cols.size()]));
			rows.add(h);
		}
		return multiBoResult(rows, startIndex, pageSize, rows.size());
	}

	@Override
	public QueryMultiBoResult runNamedQueryMultiBoContinue(ContinuationToken token) throws InvalidContinuationTokenException, Exception {
		Pending p = resume(token, "multiBo");
		return multiBoResult(p.rest, 1, p.size, p.total);
	}

	private QueryMultiBoResult multiBoResult(List<?> rows, int start, int size, int total) {
		QueryMultiBoResult r = new QueryMultiBoResult();
		ContinuationToken[] ct = new ContinuationToken[1];
		r.setQueryMultiBoResponseHelpers(page(rows, start, size, total, "multiBo", ct).toArray(new QueryMultiBoResponseHelper[0]));
		r.setContinuationToken(ct[0]);
		r.setTotalResults(total);
		return r;
	}

	/** "Metric" for a metric query, otherwise the query's "type" ("Report" when not given). QueryService compares with "Metric". */
	@Override
	public String getNamedQueryType(String moduleName, String objectTypeName, String queryName)
			throws ModuleDoesNotExistException, QueryDoesNotExistException, Exception {
		JSONObject q = query(moduleName, queryName);
		return q.opt("type") != null ? str(q, "type") : "Report";
	}

	/**
	 * Runs a metric query (QueryService passes module, BO, query name). Without aggregated columns
	 * and without a group-by field it gives one row per record (record id "-1" and a triRecordIdSY
	 * column, as QuatavioResultSet expects); otherwise one row per group with the aggregates
	 * (COUNT, SUM, AVG, MIN, MAX; such a column is named e.g. "COUNT(triRecordIdSY)", so that
	 * QuatavioResultSet does not take it for the record id). The groupBy handed in may name another group-by field and/or
	 * pick one group by its value. A metric filter keeps the records whose field equals its value.
	 */
	@Override
	public MetricQueryResult runNamedMetricQuery(String moduleName, String objectTypeName, String queryName, MetricQueryFilter[] filters,
			GroupBy groupBy, int startIndex, int pageSize) throws ModuleDoesNotExistException, ObjectTypeDoesNotExistException,
			RecordDoesNotExistException, QueryDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject q = query(moduleName, queryName);
		List<Cond> conds = fixedFilters(q);
		if (filters != null) {
			for (MetricQueryFilter f : filters) {
				if (f != null && notBlank(f.getFieldName())) conds.add(new Cond("", f.getFieldName(), EQUALS, TEXT, f.getValue()));
			}
		}
		List<JSONObject> recs = select(queryBos(q, objectTypeName), conds, str(q, "association"));
		List<String[]> cols = columns(q);
		boolean aggregated = false;
		for (String[] c : cols) aggregated |= c[3] != null;
		String groupField = groupBy != null && notBlank(groupBy.getFieldName()) ? groupBy.getFieldName() : str(q, "groupBy");
		List<MetricQueryResponseHelper> rows = new ArrayList<MetricQueryResponseHelper>();
		if (!aggregated && groupField == null) {
			for (JSONObject rec : recs) {
				MetricQueryResponseHelper h = new MetricQueryResponseHelper();
				h.setRecordId("-1");
				h.setBoId(String.valueOf(id(store.boOf(rec))));
				List<MetricQueryResponseColumn> out = new ArrayList<MetricQueryResponseColumn>();
				out.add(metricColumn("triRecordIdSY", "triRecordIdSY", String.valueOf(id(rec)), null));
				for (String[] c : cols) out.add(metricColumn(c[1], c[2], store.value(rec, c[0], c[1]), null));
				h.setMetricQueryResponseColumns(out.toArray(new MetricQueryResponseColumn[out.size()]));
				rows.add(h);
			}
		} else {
			String[] gf = groupField == null ? null : sectionAndField(groupField);
			Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject rec : recs) {
				String key = gf == null ? "" : store.value(rec, gf[0], gf[1]);
				if (!groups.containsKey(key)) groups.put(key, new ArrayList<JSONObject>());
				groups.get(key).add(rec);
			}
			for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
				if (groupBy != null && notBlank(groupBy.getValue()) && !groupBy.getValue().equals(g.getKey())) continue;
				MetricQueryResponseHelper h = new MetricQueryResponseHelper();
				h.setRecordId("-1");
				if (gf != null) {
					h.setPrimaryGroupById(g.getKey());
					h.setPrimaryGroupByName(gf[1]);
					h.setPrimaryGroupByLabel(gf[1]);
					h.setPrimaryGroupByValue(g.getKey());
					h.setPrimaryGroupByDisplayValue(g.getKey());
				}
				List<MetricQueryResponseColumn> out = new ArrayList<MetricQueryResponseColumn>();
				for (String[] c : cols) {
					String v = c[3] == null ? store.value(g.getValue().get(0), c[0], c[1]) : aggregate(c, g.getValue());
					out.add(metricColumn(c[3] == null ? c[1] : c[3].toUpperCase() + "(" + c[1] + ")", c[2], v, c[3]));
				}
				h.setMetricQueryResponseColumns(out.toArray(new MetricQueryResponseColumn[out.size()]));
				rows.add(h);
			}
		}
		return metricResult(rows, startIndex, pageSize, rows.size());
	}

	@Override
	public MetricQueryResult runNamedMetricQueryContinue(ContinuationToken token) throws InvalidContinuationTokenException, Exception {
		Pending p = resume(token, "metric");
		return metricResult(p.rest, 1, p.size, p.total);
	}

	private MetricQueryResult metricResult(List<?> rows, int start, int size, int total) {
		MetricQueryResult r = new MetricQueryResult();
		ContinuationToken[] ct = new ContinuationToken[1];
		r.setMetricQueryResponseHelpers(page(rows, start, size, total, "metric", ct).toArray(new MetricQueryResponseHelper[0]));
		r.setContinuationToken(ct[0]);
		r.setTotalResults(total);
		return r;
	}

	private static MetricQueryResponseColumn metricColumn(String name, String label, String value, String aggregate) {
		MetricQueryResponseColumn c = new MetricQueryResponseColumn();
		c.setName(name);
		c.setLabel(label);
		c.setValue(value);
		c.setDisplayValue(value);
		c.setAggregate(aggregate);
		return c;
	}

	private String aggregate(String[] c, List<JSONObject> recs) throws InvalidArgumentException {
		String fn = c[3].toUpperCase();
		if ("COUNT".equals(fn)) return String.valueOf(recs.size());
		BigDecimal acc = null;
		int n = 0;
		for (JSONObject rec : recs) {
			BigDecimal v = decimal(store.value(rec, c[0], c[1]));
			if (v == null) continue;
			n++;
			if (acc == null) acc = v;
			else if ("SUM".equals(fn) || "AVG".equals(fn)) acc = acc.add(v);
			else if ("MIN".equals(fn)) acc = acc.min(v);
			else if ("MAX".equals(fn)) acc = acc.max(v);
			else throw new InvalidArgumentException("Unknown aggregate [" + c[3] + "]");
		}
		if (acc == null) return "";
		if ("AVG".equals(fn)) acc = acc.divide(BigDecimal.valueOf(n), 10, java.math.RoundingMode.HALF_UP);
		return acc.stripTrailingZeros().toPlainString();
	}

	/**
	 * Selects the records of the module's BOs (all of them when no names are given) that pass the
	 * filters and the association filters, sorted as asked, with the display fields as columns and,
	 * for the first record matched by the association filters, its associated display fields.
	 * The project, project scope and GUI names are not used.
	 */
	@Override
	public QueryResult runDynamicQuery(String projectName, String moduleName, String[] objectTypeNames, String[] guiNames,
			String associatedModuleName, String associatedObjectTypeName, int projectScope, DisplayLabel[] displayFields,
			DisplayLabel[] associatedDisplayFields, FieldSortOrder[] fieldSortOrders, Filter[] filters,
			AssociationFilter[] associationFilters, int start, int maximumResults) throws ProjectDoesNotExistException,
			ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception {
		String module = str(module(moduleName), "name");
		List<JSONObject> bos = new ArrayList<JSONObject>();
		if (objectTypeNames != null) {
			for (String n : objectTypeNames) {
				if (notBlank(n)) bos.add(bo(module, n));
			}
		}
		if (bos.isEmpty()) bos = store.bosOf(module);
		List<JSONObject> recs = new ArrayList<JSONObject>();
		Map<JSONObject, JSONObject> assocOf = new IdentityHashMap<JSONObject, JSONObject>();
		for (JSONObject rec : select(bos, conds(filters), null)) {
			JSONObject other = null;
			boolean keep = true;
			if (associationFilters != null) {
				for (AssociationFilter af : associationFilters) {
					if (af == null) continue;
					JSONObject o = associated(rec, af);
					if (o == null) {
						keep = false;
						break;
					}
					if (other == null) other = o;
				}
			}
			if (!keep) continue;
			recs.add(rec);
			if (other != null) assocOf.put(rec, other);
		}
		if (fieldSortOrders != null && fieldSortOrders.length > 0) Collections.sort(recs, sorter(fieldSortOrders));
		List<QueryResponseHelper> rows = new ArrayList<QueryResponseHelper>();
		for (JSONObject rec : recs) {
			QueryResponseHelper h = new QueryResponseHelper();
			h.setRecordId(String.valueOf(id(rec)));
			h.setBoId(String.valueOf(id(store.boOf(rec))));
			List<QueryResponseColumn> cols = new ArrayList<QueryResponseColumn>();
			addColumns(cols, rec, displayFields);
			JSONObject other = assocOf.get(rec);
			if (other != null) {
				h.setAssocId(String.valueOf(id(other)));
				JSONObject obo = store.boOf(other);
				if (obo != null) h.setAssocBoId(String.valueOf(id(obo)));
				addColumns(cols, other, associatedDisplayFields);
			}
			h.setQueryResponseColumns(cols.toArray(new QueryResponseColumn[cols.size()]));
			rows.add(h);
		}
		return queryResult(rows, start, maximumResults, rows.size());
	}

	@Override
	public QueryResult runDynamicQueryContinue(ContinuationToken token) throws InvalidContinuationTokenException, Exception {
		Pending p = resume(token, "dynamic");
		return queryResult(p.rest, 1, p.size, p.total);
	}

	private QueryResult queryResult(List<?> rows, int start, int size, int total) {
		QueryResult r = new QueryResult();
		ContinuationToken[] ct = new ContinuationToken[1];
		r.setQueryResponseHelpers(page(rows, start, size, total, "dynamic", ct).toArray(new QueryResponseHelper[0]));
		r.setContinuationToken(ct[0]);
		r.setTotalResults(total);
		return r;
	}

	private void addColumns(List<QueryResponseColumn> cols, JSONObject rec, DisplayLabel[] labels) {
		if (labels == null) return;
		for (DisplayLabel d : labels) {
			if (d == null) continue;
			QueryResponseColumn c = new QueryResponseColumn();
			String v = store.value(rec, d.getSectionName(), d.getFieldName());
			c.setSection(d.getSectionName() == null ? "" : d.getSectionName());
			c.setName(d.getFieldName());
			c.setLabel(d.getLabel() == null ? d.getFieldName() : d.getLabel());
			c.setValue(v);
			c.setDisplayValue(v);
			cols.add(c);
		}
	}

	private Comparator<JSONObject> sorter(final FieldSortOrder[] orders) {
		return new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				for (FieldSortOrder o : orders) {
					if (o == null) continue;
					int c = StandInWS.compare(store.value(a, o.getSectionName(), o.getFieldName()),
							store.value(b, o.getSectionName(), o.getFieldName()), o.getDataType());
					if (c != 0) return c;
				}
				return 0;
			}
		};
	}

	/** The one page asked for (start is 1-based; 0 counts as 1; size <= 0 means all); the rest waits behind a token. */
	private List<?> page(List<?> rows, int start, int size, int total, String kind, ContinuationToken[] token) {
		int from = Math.min(Math.max(start, 1) - 1, rows.size());
		int to = size <= 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + size);
		if (to < rows.size()) {
			String t = kind + "-" + (++tokenCount);
			pending.put(t, new Pending(kind, new ArrayList<Object>(rows.subList(to, rows.size())), size, total));
			token[0] = new ContinuationToken(t);
		}
		return rows.subList(from, to);
	}

	private Pending resume(ContinuationToken token, String kind) throws InvalidContinuationTokenException {
		Pending p = token == null ? null : pending.remove(token.getTokenString());
		if (p == null || !p.kind.equals(kind)) {
			throw new InvalidContinuationTokenException("Unknown or used continuation token [" + (token == null ? null : token.getTokenString()) + "]");
		}
		return p;
	}

	private JSONObject query(String moduleName, String queryName) throws QueryDoesNotExistException, ModuleDoesNotExistException {
		JSONObject q = queryName == null ? null : store.queries.get(queryName);
		if (q == null) throw new QueryDoesNotExistException("No query named [" + queryName + "]");
		if (notBlank(moduleName) && !moduleName.trim().equals(str(q, "module"))) {
			module(moduleName);
			throw new QueryDoesNotExistException("Query [" + queryName + "] is not in module [" + moduleName + "]");
		}
		return q;
	}

	/** The query's BOs (all BOs of its module when it names none); a BO name given picks one of them. */
	private List<JSONObject> queryBos(JSONObject q, String boName) throws ObjectTypeDoesNotExistException {
		List<JSONObject> bos = new ArrayList<JSONObject>();
		Object names = q.opt("bos");
		if (names instanceof JSONArray && !((JSONArray) names).isEmpty()) {
			for (Object n : (JSONArray) names) {
				JSONObject bo = store.bo(str(q, "module"), String.valueOf(n));
				if (bo != null) bos.add(bo);
			}
		} else {
			bos.addAll(store.bosOf(str(q, "module")));
		}
		if (!notBlank(boName)) return bos;
		for (JSONObject bo : bos) {
			if (str(bo, "name").equals(boName.trim())) return Collections.singletonList(bo);
		}
		throw new ObjectTypeDoesNotExistException("Query [" + str(q, "name") + "] does not run on business object [" + boName + "]");
	}

	/** Query columns: "Section/field" (label = field) or {"section", "field", "label", "aggregate"}. */
	private static List<String[]> columns(JSONObject q) {
		List<String[]> out = new ArrayList<String[]>();
		Object cs = q.opt("columns");
		if (!(cs instanceof JSONArray)) return out;
		for (Object c : (JSONArray) cs) {
			if (c instanceof JSONObject) {
				JSONObject o = (JSONObject) c;
				String field = str(o, "field");
				out.add(new String[] { o.opt("section") != null ? str(o, "section") : "General", field,
						o.opt("label") != null ? str(o, "label") : field, str(o, "aggregate") });
			} else {
				String[] sf = sectionAndField(String.valueOf(c));
				out.add(new String[] { sf[0], sf[1], sf[1], null });
			}
		}
		return out;
	}

	private static String[] sectionAndField(String s) {
		int i = s.indexOf('/');
		return i < 0 ? new String[] { "", s } : new String[] { s.substring(0, i), s.substring(i + 1) };
	}

	private static List<Cond> fixedFilters(JSONObject q) throws InvalidArgumentException {
		List<Cond> out = new ArrayList<Cond>();
		for (JSONObject f : objects(q, "filters")) {
			out.add(new Cond(str(f, "section"), str(f, "field"), code(f.opt("operator"), EQUALS), code(f.opt("dataType"), TEXT), str(f, "value")));
		}
		return out;
	}

	private static List<Cond> conds(Filter[] filters) {
		List<Cond> out = new ArrayList<Cond>();
		if (filters != null) {
			for (Filter f : filters) {
				if (f != null && f.getFieldName() != null) {
					out.add(new Cond(f.getSectionName(), f.getFieldName(), f.getOperator(), f.getDataType(), f.getValue()));
				}
			}
		}
		return out;
	}

	private static int code(Object v, int otherwise) throws InvalidArgumentException {
		if (v == null) return otherwise;
		if (v instanceof Number) return ((Number) v).intValue();
		Integer c = CODES.get(String.valueOf(v).trim().toLowerCase());
		if (c != null) return c;
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			throw new InvalidArgumentException("Unknown filter operator or data type [" + v + "]");
		}
	}

	/**
	 * The records of these BOs that pass every condition, by record id. The field "$$RECORDID$$"
	 * stands for the record in context: with the query's "association" it keeps the records
	 * associated by that name to the given record, otherwise the record itself.
	 */
	private List<JSONObject> select(Collection<JSONObject> bos, List<Cond> conds, String recordIdAssociation)
			throws InvalidArgumentException {
		Set<JSONObject> boSet = Collections.newSetFromMap(new IdentityHashMap<JSONObject, Boolean>());
		boSet.addAll(bos);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rec : store.records.values()) {
			if (!boSet.contains(store.boOf(rec))) continue;
			boolean keep = true;
			for (Cond c : conds) {
				if ("$$RECORDID$$".equals(c.field)) {
					keep = recordIdAssociation == null ? String.valueOf(id(rec)).equals(c.value.trim())
							: linked(rec, recordIdAssociation, false).contains(store.records.get(parseId(c.value)));
				} else {
					keep = matches(store.value(rec, c.section, c.field), c.op, c.type, c.value);
				}
				if (!keep) break;
			}
			if (keep) out.add(rec);
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(id(a), id(b));
			}
		});
		return out;
	}

	/** Operators: 10 equals, 11 not equals, 12/13 less than (or equals), 14/15 greater than (or equals), 16 contains, 17 starts with, 18 ends with, 20 before, 21 after, 22 in, 23 not in (comma-separated values). */
	static boolean matches(String actual, int op, int type, String expected) throws InvalidArgumentException {
		switch (op) {
		case 10: return compare(actual, expected, type) == 0;
		case 11: return compare(actual, expected, type) != 0;
		case 12: case 20: return compare(actual, expected, type) < 0;
		case 13: return compare(actual, expected, type) <= 0;
		case 14: case 21: return compare(actual, expected, type) > 0;
		case 15: return compare(actual, expected, type) >= 0;
		case 16: return actual.contains(expected);
		case 17: return actual.startsWith(expected);
		case 18: return actual.endsWith(expected);
		case 22: case 23:
			boolean in = false;
			// a value is plain or in single quotes ('' for a quote), as BusinessConnectUtils.toQueryFilterString writes it
			for (String v : expected.split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
				v = v.trim();
				if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) {
					v = v.substring(1, v.length() - 1).replace("''", "'");
				}
				if (compare(actual, v, type) == 0) {
					in = true;
					break;
				}
			}
			return op == 22 ? in : !in;
		default:
			throw new InvalidArgumentException("Unknown filter operator [" + op + "]");
		}
	}

	/** Numbers compare as numbers, dates (milliseconds or yyyy-MM-dd[ HH:mm:ss], MM/dd/yyyy...) as dates, the rest as text. */
	static int compare(String a, String b, int type) {
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		if (type == NUMBER) {
			BigDecimal x = decimal(a), y = decimal(b);
			if (x != null && y != null) return x.compareTo(y);
		} else if (type == DATE || type == DATE_TIME) {
			Long x = millis(a), y = millis(b);
			if (x != null && y != null) return x.compareTo(y);
		}
		return a.compareTo(b);
	}

	private static BigDecimal decimal(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Long millis(String s) {
		if (s == null || s.trim().isEmpty()) return null;
		s = s.trim();
		if (s.matches("-?\\d+")) return Long.valueOf(s);
		String[] formats = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };
		for (String f : formats) {
			SimpleDateFormat fmt = new SimpleDateFormat(f);
			fmt.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			java.util.Date d = fmt.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) return d.getTime();
		}
		return null;
	}

	// =====================================================================================
	// Records, actions, associations
	// =====================================================================================

	/**
	 * Creates (id 0 or -1) or updates each record from its sections: plain sections set field
	 * values, "find" sections with rows link the section to another record (row action REMOVE
	 * unlinks it). The BO is taken by id or by name; the name comes from triNameTX. Then the
	 * named action runs (state change and bound task). One ResponseHelper per record, in order:
	 * recordId, name, key (the IntegrationRecord's key), status "Success" or "Error", value = the error.
	 */
	@Override
	public ResponseHelperHeader saveRecord(IntegrationRecord[] records) throws Exception {
		List<ResponseHelper> out = new ArrayList<ResponseHelper>();
		List<Object[]> actions = new ArrayList<Object[]>();
		for (IntegrationRecord ir : records == null ? new IntegrationRecord[0] : records) {
			ResponseHelper rh = new ResponseHelper();
			out.add(rh);
			if (ir == null) {
				fail(rh, "No record given");
				continue;
			}
			rh.setKey(ir.getKey());
			rh.setRecordId(ir.getId());
			try {
				JSONObject rec = saveOne(ir);
				rh.setRecordId(id(rec));
				rh.setName(str(rec, "name"));
				rh.setStatus(SUCCESS);
				rh.setValue("");
				if (notBlank(ir.getActionName())) actions.add(new Object[] { rec, ir.getActionName().trim(), rh });
			} catch (Exception e) {
				fail(rh, e.getMessage());
			}
		}
		store.save();
		for (Object[] a : actions) {
			String error = runAction((JSONObject) a[0], (String) a[1]);
			if (error != null) fail((ResponseHelper) a[2], error);
		}
		return header(out);
	}

	private JSONObject saveOne(IntegrationRecord ir) throws Exception {
		JSONObject bo = ir.getObjectTypeId() > 0 ? store.bos.get(ir.getObjectTypeId()) : null;
		if (bo == null && notBlank(ir.getObjectTypeName())) {
			JSONObject m = ir.getModuleId() > 0 ? store.modules.get((long) ir.getModuleId()) : null;
			bo = store.bo(m == null ? null : str(m, "name"), ir.getObjectTypeName().trim());
		}
		JSONObject rec = ir.getId() > 0 ? store.records.get(ir.getId()) : null;
		if (ir.getId() > 0 && rec == null) throw new RecordDoesNotExistException("Record [" + ir.getId() + "] does not exist");
		if (bo == null && rec != null && ir.getObjectTypeId() <= 0 && !notBlank(ir.getObjectTypeName())) bo = store.boOf(rec);
		if (bo == null) {
			throw new ObjectTypeDoesNotExistException("No business object with id [" + ir.getObjectTypeId() + "] or name [" + ir.getObjectTypeName() + "]");
		}
		if (rec != null && store.boOf(rec) != bo) {
			throw new InvalidArgumentException("Record [" + ir.getId() + "] is a " + str(rec, "bo") + ", not a " + str(bo, "name"));
		}
		boolean guiGiven = ir.getGuiId() > 0 && store.guiBo.get(ir.getGuiId()) == bo;
		if (notBlank(ir.getActionName()) && transition(bo, guiGiven ? store.guis.get(ir.getGuiId()) : rec == null ? null : store.guiOf(rec),
				ir.getActionName().trim()) == null && binding(bo, ir.getActionName().trim()) == null) {
			throw new ActionDoesNotExistException("Action [" + ir.getActionName() + "] does not exist for business object [" + str(bo, "name") + "]");
		}
		IntegrationSection[] sections = ir.getSections() == null ? new IntegrationSection[0] : ir.getSections();
		for (IntegrationSection s : sections) {
			if (s == null || s.getRows() == null) continue;
			for (IntegrationRows row : s.getRows()) {
				if (row != null && row.getRecordId() != null && row.getRecordId() > 0 && !store.records.containsKey(row.getRecordId())) {
					throw new RecordDoesNotExistException("Record [" + row.getRecordId() + "] for section [" + s.getName() + "] does not exist");
				}
			}
		}
		if (rec == null) rec = store.newRecord(bo);
		if (guiGiven) rec.put((Object) "gui", ir.getGuiId());
		if (ir.getParentId() > 0) rec.put((Object) "parent", ir.getParentId());
		for (IntegrationSection s : sections) {
			if (s == null) continue;
			String section = s.getName() == null ? "General" : s.getName();
			if (s.getFields() != null) {
				JSONObject values = Store.object(Store.object(rec, "fields"), section);
				for (IntegrationField f : s.getFields()) {
					if (f == null || f.getName() == null) continue;
					String v = f.getValue() == null ? "" : f.getValue();
					values.put((Object) f.getName(), v);
					if ("triNameTX".equals(f.getName())) rec.put((Object) "name", v);
				}
			}
			if (s.getRows() != null) {
				for (IntegrationRows row : s.getRows()) {
					if (row == null || row.getRecordId() == null || row.getRecordId() <= 0) continue;
					if ("REMOVE".equalsIgnoreCase(row.getAction())) Store.object(rec, "links").remove(section);
					else Store.object(rec, "links").put((Object) section, row.getRecordId());
				}
			}
		}
		if (!notBlank(str(rec, "name")) && notBlank(ir.getName())) rec.put((Object) "name", ir.getName());
		return rec;
	}

	/** Runs each action on its record and reports per record ("Error" with the reason when it fails). */
	@Override
	public ResponseHelperHeader triggerActions(TriggerActions[] triggers) throws RecordDoesNotExistException, ActionDoesNotExistException, Exception {
		List<ResponseHelper> out = new ArrayList<ResponseHelper>();
		for (TriggerActions t : triggers == null ? new TriggerActions[0] : triggers) {
			ResponseHelper rh = new ResponseHelper();
			out.add(rh);
			if (t == null) {
				fail(rh, "No action given");
				continue;
			}
			rh.setRecordId(t.getRecordId());
			JSONObject rec = store.records.get(t.getRecordId());
			String error = rec == null ? "Record [" + t.getRecordId() + "] does not exist"
					: !notBlank(t.getActionName()) ? "No action name given" : runAction(rec, t.getActionName().trim());
			if (rec != null) rh.setName(str(rec, "name"));
			if (error != null) {
				fail(rh, error);
			} else {
				rh.setStatus(SUCCESS);
				rh.setValue("");
			}
		}
		store.save();
		return header(out);
	}

	/**
	 * Runs an action on a record: the record takes the transition's "toState" (when the GUI's
	 * transition gives one), then the task bound to "<BO>.<action>" runs on it. Returns the error, or null.
	 */
	private String runAction(JSONObject rec, String action) {
		JSONObject bo = store.boOf(rec);
		if (bo == null) return "Record [" + id(rec) + "] has an unknown business object";
		JSONObject tr = transition(bo, store.guiOf(rec), action);
		Object binding = binding(bo, action);
		if (tr == null && binding == null) {
			return "Action [" + action + "] does not exist for business object [" + str(bo, "name") + "]";
		}
		try {
			if (tr != null && tr.opt("toState") != null) {
				rec.put((Object) "state", str(tr, "toState"));
				store.save();
			}
			if (binding == null) return null;
			Object result = runBinding(binding, rec);
			boolean ok = result instanceof Boolean ? (Boolean) result
					: result instanceof CustomParamTaskResultImpl ? ((CustomParamTaskResultImpl) result).getExecutionWasSuccessful() : result != null;
			return ok ? null : "The task bound to [" + str(bo, "name") + "." + action + "] reported a failure";
		} catch (Exception e) {
			return "The task bound to [" + str(bo, "name") + "." + action + "] failed: " + e;
		} catch (LinkageError e) {
			return "The task bound to [" + str(bo, "name") + "." + action + "] failed: " + e;
		}
	}

	/** The transition of that action on the given GUI, else on any GUI of the BO; null if none. */
	private static JSONObject transition(JSONObject bo, JSONObject gui, String action) {
		List<JSONObject> gs = new ArrayList<JSONObject>();
		if (gui != null) gs.add(gui);
		gs.addAll(objects(bo, "guis"));
		for (JSONObject g : gs) {
			for (JSONObject a : objects(g, "actions")) {
				if (action.equals(str(a, "action"))) return a;
			}
		}
		return null;
	}

	private Object binding(JSONObject bo, String action) {
		Object bindings = store.root.opt("workflowBindings");
		return bindings instanceof JSONObject ? ((JSONObject) bindings).opt(str(bo, "name") + "." + action) : null;
	}

	/**
	 * A binding is a task class name, or {"task": class, "param": name, "records": "Assoc[/Assoc...]"}:
	 * the task gets the record (or the records reached by following those associations) and,
	 * for a parameter task, the record as the named parameter.
	 */
	private Object runBinding(Object binding, JSONObject rec) throws Exception {
		String task = String.valueOf(binding);
		String param = null;
		List<JSONObject> recs = Collections.singletonList(rec);
		if (binding instanceof JSONObject) {
			JSONObject b = (JSONObject) binding;
			task = str(b, "task");
			param = str(b, "param");
			if (b.opt("records") != null) {
				for (String name : str(b, "records").split("/")) {
					List<JSONObject> next = new ArrayList<JSONObject>();
					for (JSONObject r : recs) next.addAll(linked(r, name.trim(), false));
					recs = next;
				}
			}
		}
		long[] ids = new long[recs.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = id(recs.get(i));
		Map<String, Long> named = param == null ? null : Collections.singletonMap(param, id(rec));
		return runTask(task, ids, named);
	}

	/**
	 * Runs a workflow task class on records, as the platform's workflow does (nested classes as
	 * Outer$Inner). A CustomBusinessConnectTask gets execute(this, userId, records) and the Boolean
	 * it gives is returned; a CustomParamBusinessConnectTask also gets, for each named record, a
	 * WFVariable(name, WFStepInfoImpl with that result record id), and its CustomParamTaskResult is
	 * returned. The user is the last one registered (1 until one registers).
	 */
	public Object runTask(String className, long[] recordIds, Map<String, Long> namedRecordIds) throws Exception {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Class<?> type = Class.forName(className, true, loader != null ? loader : StandInWS.class.getClassLoader());
		Object task = type.getDeclaredConstructor().newInstance();
		long[] ids = recordIds == null ? new long[0] : recordIds;
		com.quatavio.pub.workflow.Record[] records = new com.quatavio.pub.workflow.Record[ids.length];
		for (int i = 0; i < ids.length; i++) {
			records[i] = new com.quatavio.pub.workflow.Record();
			records[i].setRecordId(ids[i]);
		}
		boolean hasParams = namedRecordIds != null && !namedRecordIds.isEmpty();
		if (task instanceof CustomParamBusinessConnectTask && (hasParams || !(task instanceof CustomBusinessConnectTask))) {
			Map<String, WFVariable> params = new HashMap<String, WFVariable>();
			if (hasParams) {
				for (Map.Entry<String, Long> e : namedRecordIds.entrySet()) {
					WFStepInfoImpl info = new WFStepInfoImpl();
					info.setResultRecordId(e.getValue() == null ? -1L : e.getValue());
					params.put(e.getKey(), new WFVariable(e.getKey(), info));
				}
			}
			return ((CustomParamBusinessConnectTask) task).execute(this, params, userId, records);
		}
		if (task instanceof CustomBusinessConnectTask) {
			return Boolean.valueOf(((CustomBusinessConnectTask) task).execute(this, userId, records));
		}
		throw new IllegalArgumentException(className + " is neither a CustomBusinessConnectTask nor a CustomParamBusinessConnectTask");
	}

	/**
	 * Keeps each association on the record and the reverse one on the associated record (the
	 * reverse name given, else the one "associationReverseNames" gives, else the same name).
	 */
	@Override
	public ResponseHelperHeader associateRecords(Association[] associations) throws Exception {
		List<ResponseHelper> out = new ArrayList<ResponseHelper>();
		for (Association a : associations == null ? new Association[0] : associations) {
			ResponseHelper rh = new ResponseHelper();
			out.add(rh);
			if (a == null) {
				fail(rh, "No association given");
				continue;
			}
			rh.setRecordId(a.getRecordId());
			rh.setName(a.getAssociationName());
			JSONObject from = store.records.get(a.getRecordId());
			JSONObject to = store.records.get(a.getAssociatedRecordId());
			if (from == null || to == null) {
				fail(rh, "Record [" + (from == null ? a.getRecordId() : a.getAssociatedRecordId()) + "] does not exist");
			} else if (!notBlank(a.getAssociationName())) {
				fail(rh, "No association name given");
			} else {
				String name = a.getAssociationName().trim();
				link(from, name, to);
				link(to, notBlank(a.getReverseAssociationName()) ? a.getReverseAssociationName().trim() : reverseOf(name), from);
				rh.setStatus(SUCCESS);
				rh.setValue("");
			}
		}
		store.save();
		return header(out);
	}

	private static void link(JSONObject from, String name, JSONObject to) {
		for (JSONObject a : objects(from, "associations")) {
			if (name.equals(str(a, "name")) && num(a.opt("to")) == id(to)) return;
		}
		JSONObject a = new OrderedJSONObject();
		a.put((Object) "name", name);
		a.put((Object) "to", id(to));
		Store.array(from, "associations").add(a);
	}

	private String reverseOf(String name) {
		Object names = store.root.opt("associationReverseNames");
		Object r = names instanceof JSONObject ? ((JSONObject) names).opt(name) : null;
		return r == null ? name : String.valueOf(r);
	}

	/** The records this one is associated to by that name (any name when blank); reverse: the records associated to this one. */
	private List<JSONObject> linked(JSONObject rec, String name, boolean reverse) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (!reverse) {
			for (JSONObject a : objects(rec, "associations")) {
				JSONObject to = store.records.get(num(a.opt("to")));
				if (to != null && (!notBlank(name) || name.equals(str(a, "name"))) && !out.contains(to)) out.add(to);
			}
		} else {
			for (JSONObject other : store.records.values()) {
				for (JSONObject a : objects(other, "associations")) {
					if (num(a.opt("to")) == id(rec) && (!notBlank(name) || name.equals(str(a, "name"))) && !out.contains(other)) out.add(other);
				}
			}
		}
		return out;
	}

	/** The record an association filter finds for rec: by name, module/BO and run-time data (an id or a record name). */
	private JSONObject associated(JSONObject rec, AssociationFilter af) {
		for (JSONObject o : linked(rec, af.getAssociationName(), af.isReverseAssociation())) {
			JSONObject obo = store.boOf(o);
			if (notBlank(af.getModuleName()) && !af.getModuleName().equals(str(o, "module"))) continue;
			if (notBlank(af.getObjectTypeName()) && (obo == null || !af.getObjectTypeName().equals(str(obo, "name")))) continue;
			String rt = af.getRunTimeData() == null ? "" : af.getRunTimeData().trim();
			if (!rt.isEmpty() && !rt.equals(String.valueOf(id(o))) && !rt.equals(str(o, "name"))) continue;
			return o;
		}
		return null;
	}

	/**
	 * The records associated to this one by that name (all names when blank). A depth above 1
	 * follows the associations of the records found, that many levels.
	 */
	@Override
	public Association[] getAssociatedRecords(long recordId, String associationName, int depth) throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception {
		JSONObject rec = record(recordId);
		List<Association> out = new ArrayList<Association>();
		Set<Long> seen = new LinkedHashSet<Long>();
		seen.add(recordId);
		List<JSONObject> level = Collections.singletonList(rec);
		for (int d = 0; d < Math.max(depth, 1) && !level.isEmpty(); d++) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject from : level) {
				for (JSONObject a : objects(from, "associations")) {
					JSONObject to = store.records.get(num(a.opt("to")));
					if (to == null || (notBlank(associationName) && !associationName.equals(str(a, "name")))) continue;
					out.add(association(from, str(a, "name"), to));
					if (seen.add(id(to))) next.add(to);
				}
			}
			level = next;
		}
		return out.toArray(new Association[out.size()]);
	}

	private Association association(JSONObject from, String name, JSONObject to) {
		Association a = new Association();
		a.setRecordId(id(from));
		a.setAssociatedRecordId(id(to));
		a.setAssociationName(name);
		String reverse = null;
		String expected = reverseOf(name);
		for (JSONObject back : objects(to, "associations")) {
			if (num(back.opt("to")) != id(from)) continue;
			if (reverse == null || expected.equals(str(back, "name"))) reverse = str(back, "name");
		}
		a.setReverseAssociationName(reverse == null ? expected : reverse);
		a.setInverseAssociationName(a.getReverseAssociationName());
		a.setAssociatedRecordName(str(to, "name"));
		JSONObject fbo = store.boOf(from), tbo = store.boOf(to);
		if (fbo != null) {
			a.setSourceModuleId((int) store.moduleIdOf(fbo));
			a.setSourceObjectTypeId(id(fbo));
		}
		if (tbo != null) {
			a.setAssociatedModuleId((int) store.moduleIdOf(tbo));
			a.setAssociatedObjectTypeId(id(tbo));
			a.setObjectTypeName(str(tbo, "name"));
		}
		return a;
	}

	/** Id and name of each record that exists (unknown ids are left out). */
	@Override
	public Record[] getRecordDataHeaders(long[] recordIds) throws RecordDoesNotExistException, InvalidArgumentException, Exception {
		if (recordIds == null) throw new InvalidArgumentException("No record ids given");
		List<Record> out = new ArrayList<Record>();
		for (long id : recordIds) {
			JSONObject rec = store.records.get(id);
			if (rec == null) continue;
			Record r = new Record();
			r.setId(id);
			r.setName(str(rec, "name"));
			out.add(r);
		}
		return out.toArray(new Record[out.size()]);
	}

	/** Notes the user; the tasks run by triggerActions run as the last user registered. */
	@Override
	public void register(long userId) throws Exception {
		registered.add(userId);
		this.userId = userId;
	}

	private JSONObject record(long id) throws RecordDoesNotExistException {
		JSONObject rec = store.records.get(id);
		if (rec == null) throw new RecordDoesNotExistException("Record [" + id + "] does not exist");
		return rec;
	}

	private static long parseId(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1L;
		}
	}

	private static void fail(ResponseHelper rh, String message) {
		rh.setStatus(ERROR);
		rh.setValue(message);
	}

	private static ResponseHelperHeader header(List<ResponseHelper> rhs) {
		int ok = 0;
		for (ResponseHelper rh : rhs) {
			if (SUCCESS.equals(rh.getStatus())) ok++;
		}
		ResponseHelperHeader h = new ResponseHelperHeader();
		h.setTotal(rhs.size());
		h.setSuccessful(ok);
		h.setFailed(rhs.size() - ok);
		h.setAnyFailed(ok < rhs.size());
		h.setResponseHelpers(rhs.toArray(new ResponseHelper[rhs.size()]));
		return h;
	}

	private static boolean notBlank(String s) {
		return s != null && !s.trim().isEmpty();
	}

	// =====================================================================================
	// Binary field contents
	// =====================================================================================

	/** Keeps the content as binaries/<recordId>/<fieldName>/<fileName>, replacing what the field held. */
	@Override
	public Response upload(Content content) throws InvalidContentException, InvalidDocumentTypeException, AccessException {
		check(content, true);
		if (!store.records.containsKey(content.getRecordId())) return response(FAILED, "Record [" + content.getRecordId() + "] does not exist");
		String fileName = notBlank(content.getFileName()) ? new File(content.getFileName().trim()).getName() : content.getFieldName();
		File dir = store.binaryFolder(content.getRecordId(), content.getFieldName());
		try {
			dir.getParentFile().mkdirs();
			Path tmp = Files.createTempFile(dir.getParentFile().toPath(), "upload", ".tmp");
			InputStream in = content.getContent().getInputStream();
			try {
				Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			deleteTree(dir);
			dir.mkdirs();
			Files.move(tmp, new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			store.save();
			return response(SUCCESS, fileName + " (" + new File(dir, fileName).length() + " bytes)");
		} catch (IOException e) {
			throw new InvalidContentException("Could not keep the content of field [" + content.getFieldName() + "] of record ["
					+ content.getRecordId() + "]: " + e.getMessage());
		}
	}

	/**
	 * The field's content (the file name goes in the message). Without a field name: the
	 * record's first binary (a Document's file). A Note field with no file gives its text as
	 * the platform renders it ("<p>...</p>", line breaks as "<br />"). "Failed" when there is nothing.
	 */
	@Override
	public Response download(Content content) throws InvalidContentException, InvalidDocumentTypeException, AccessException {
		check(content, false);
		JSONObject rec = store.records.get(content.getRecordId());
		if (rec == null) return response(FAILED, "Record [" + content.getRecordId() + "] does not exist");
		File f = store.binary(content.getRecordId(), content.getFieldName());
		if (f != null) {
			Response r = response(SUCCESS, f.getName());
			r.setContent(new DataHandler(new FileDataSource(f)));
			return r;
		}
		String field = content.getFieldName();
		JSONObject bo = store.boOf(rec);
		String type = field == null || bo == null ? null : store.fieldType(bo, field);
		String text = field == null ? null : Store.firstValue(rec, field);
		if (notBlank(text) && ("Note".equals(type) || (type == null && field.endsWith("NO")))) {
			String html = "<p>" + text.replaceAll("<br\\s*/?>", "<br />") + "</p>";
			Response r = response(SUCCESS, field + ".htm");
			r.setContent(new DataHandler(bytes(html.getBytes(StandardCharsets.UTF_8), field + ".htm")));
			return r;
		}
		return response(FAILED, "No content in field [" + field + "] of record [" + content.getRecordId() + "]");
	}

	@Override
	public Response delete(Content content) throws InvalidContentException, InvalidDocumentTypeException {
		check(content, false);
		if (!store.records.containsKey(content.getRecordId())) return response(FAILED, "Record [" + content.getRecordId() + "] does not exist");
		if (content.getFieldName() == null) throw new InvalidContentException("No field name given");
		try {
			deleteTree(store.binaryFolder(content.getRecordId(), content.getFieldName()));
			store.save();
		} catch (IOException e) {
			return response(FAILED, e.getMessage());
		}
		return response(SUCCESS, "Deleted");
	}

	private static void check(Content c, boolean upload) throws InvalidContentException {
		if (c == null || c.getRecordId() == null) throw new InvalidContentException("No record id given");
		if (upload && !notBlank(c.getFieldName())) throw new InvalidContentException("No field name given");
		if (upload && c.getContent() == null) throw new InvalidContentException("No content given");
	}

	private static Response response(String status, String message) {
		Response r = new Response();
		r.setStatus(status);
		r.setMessage(message);
		return r;
	}

	private static void deleteTree(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteTree(c);
		}
		if (f.exists() && !f.delete()) throw new IOException("Could not delete " + f);
	}

	private static DataSource bytes(final byte[] data, final String name) {
		return new DataSource() {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(data);
			}

			public OutputStream getOutputStream() throws IOException {
				throw new IOException("read-only");
			}

			public String getContentType() {
				return "text/html";
			}

			public String getName() {
				return name;
			}
		};
	}
}
