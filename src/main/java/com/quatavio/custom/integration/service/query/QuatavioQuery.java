/*
 * Holds the parameters of a web-service query and renders them as a SOAP request envelope string.
 * Callers fill an instance through the setters and add methods, or derive a new instance from a
 * DataMap, an IntegrationObject or module and object names. A derived query takes start and size
 * from the instance it was built from, and, depending on the path, its project and data scope as
 * well. The add methods grow their arrays by rebuilding them, so arrays handed out earlier keep
 * their old contents. toSoapString picks one of four operations from the dynamic, metric and
 * localized flags and emits nodes in a fixed order, with the dynamic flag taking precedence over
 * the metric flag for the operation element.
 */
package com.quatavio.custom.integration.service.query;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.BinaryObject;
import com.quatavio.custom.integration.setup.GenerateSQL;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.GroupBy;
import com.quatavio.ws.dto.MetricQueryFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Instances are mutable; getQuery, getDynamicQuery and getStaticQuery return new instances and
 * leave this one unchanged.
 */
public class QuatavioQuery {
	/**
	 * Null marker for an unset group-by. removeGroupBy restores it, and toSoapString compares
	 * against it by reference, so a null group-by simply leaves out the groupBy node.
	 */
	private static final GroupBy GROUP_BY_NOT_DEFINED = null;
	private long projectId = 1L;
	private String moduleName = null;
	/**
	 * These arrays default to empty rather than null. toSoapString checks only boNames and
	 * guiNames for null and iterates the display, sort, filter and association arrays directly.
	 */
	private String[] boNames = {};
	private String[] guiNames = {};
	private DisplayLabel[] displayFields = {};
	private AssociationFilter[] associationFilters = {};
	private DisplayLabel[] associatedDisplayFields = {};
	private Filter[] filters = {};
	private MetricQueryFilter[] metricQueryFilters = {};
	private GroupBy groupBy = GROUP_BY_NOT_DEFINED;
	private FieldSortOrder[] fieldSortOrders = {};
	private String associatedModuleName = "";
	private String associatedBoName = "";
	public String project = "";
	private String boName = null;
	private boolean isDynamic = true;
	private long queryId = -1;
	private String queryName;
	private int start = 0;
	/**
	 * By default a query asks for the first 999 rows: start is sent as ws:start and size as
	 * ws:maximumResultCount.
	 */
	private int size = 999;
	private boolean isMetric = false;
	private boolean isLocalized = false;
	/**
	 * Sent as ws:projectScope, and only for dynamic queries.
	 */
	private int dataScope = FilterDataType.SCOPE_ALL_PROJECTS_INT;
	private String keySection;
	private String keyField;
	
        private static List<BinaryObject> binaries;
	/**
	 * Create a copy of the given object
	 */
	public QuatavioQuery(QuatavioQuery query) {
		// Copies every instance field by plain assignment, so arrays and their element objects are
		// shared with the source, not cloned. Because the add methods replace an array instead of
		// writing into it, adding a filter to the copy leaves the source's filters alone. Changing
		// a shared Filter object, however, is seen by both. The static binaries list is not part
		// of the copy.
		associatedDisplayFields = query.getAssociatedDisplayFields();
		associatedBoName = query.getAssociatedBoName();
		associationFilters = query.getAssociatedFilters();
		associatedModuleName = query.getAssociatedModuleName();
		boName = query.getBoName();
		boNames = query.getBoNames();
		dataScope = query.getDataScope();
		displayFields = query.getDisplayFields();
		fieldSortOrders = query.getFieldSortOrders();
		filters = query.getFilters();
		groupBy = query.getGroupBy();
		guiNames = query.getGuiNames();
		isDynamic = query.isDynamic();
		isLocalized = query.isLocalized();
		isMetric = query.isMetric();
		keyField = query.getKeyField();
		keySection = query.getKeySection();
		metricQueryFilters = query.getMetricQueryFilters();
		moduleName = query.getModuleName();
		project = query.getProject();
		projectId = query.getProjectId();
		queryId = query.getQueryId();
		queryName = query.getQueryName();
		size = query.getSize();
		start = query.getStart();
	}

	public Filter[] getFilters() {
		return filters;
	}
	public MetricQueryFilter[] getMetricQueryFilters() {
		return metricQueryFilters;
	}

	public GroupBy getGroupBy() {
		return groupBy;
	}
	public DisplayLabel[] getDisplayFields() {
		return displayFields;
	}

	/**
	 * Returns the same array as getAssociationFilters.
	 */
	public AssociationFilter[] getAssociatedFilters() {
		return associationFilters;
	}

	public DisplayLabel[] getAssociatedDisplayFields(){
		return associatedDisplayFields;
	}

	public FieldSortOrder[] getFieldSortOrders() {
		return fieldSortOrders;
	}

	public QuatavioQuery() {
	}

	/**
	 * Rejects null with a NullPointerException carrying a message before any field is read, then
	 * unpacks the QueryFilter into the five-argument overload.
	 */
	public void addFilter(QueryFilter queryFilter) {
                if (queryFilter == null) throw new NullPointerException("You cannot add an empty QueryFilter.");
                addFilter(queryFilter.getSectionName(), queryFilter
                                .getFieldName(), queryFilter.getDataType(), queryFilter
                                .getOperatorType(), queryFilter.getFilterValue());
        }

	/**
	 * Appends a new Filter at the end. A null or empty array becomes a one-element array;
	 * otherwise the entries are copied into a list, the new one is added last and a fresh array is
	 * built. For example, two existing filters give a new array of three, while the old
	 * two-element array stays unchanged for anyone still holding it. Duplicates are not detected,
	 * so adding the same condition twice sends it twice.
	 */
	public void addFilter(String sectionName, String fieldName, int dataType, int operatorType, String filterValue) {
		Filter f = new Filter();
		f.setSectionName(sectionName);
		f.setFieldName(fieldName);
		f.setOperator(operatorType);
		f.setValue(filterValue);
		f.setDataType(dataType);

		if (filters == null || filters.length == 0) {
			filters = new Filter[] { f };
		} else {
			List<Filter> filterList = new ArrayList<Filter>();
			for (Filter filter : filters) {
				filterList.add(filter);
			}
			filterList.add(f);
			filters = filterList.toArray(new Filter[filterList.size()]);
		}
	}

	/**
	 * Maps a QueryFilter onto an AssociationFilter: the bo name becomes the object type name and
	 * the filter value becomes the run-time data. A null argument fails with a
	 * NullPointerException at the first getter call. The filter is appended with the same
	 * copy-and-rebuild scheme as addFilter.
	 */
	public void addAssociationFilter(QueryFilter queryFilter) {
		AssociationFilter f = new AssociationFilter();
		f.setAssociationName(queryFilter.getAssociationName());
		f.setModuleName(queryFilter.getModuleName());
		f.setObjectTypeName(queryFilter.getBoName());
		f.setRunTimeData(queryFilter.getFilterValue());
		f.setReverseAssociation(queryFilter.isReverseAssociation());

		if (associationFilters == null || associationFilters.length == 0) {
			associationFilters = new AssociationFilter[] { f };
		} else {
			List<AssociationFilter> filterList = new ArrayList<AssociationFilter>();
			for (AssociationFilter associationFilter : associationFilters) {
				filterList.add(associationFilter);
			}
			filterList.add(f);
			associationFilters = filterList.toArray(new AssociationFilter[filterList.size()]);
		}
	}

	/**
	 * Wraps the arguments in a QueryFilter only to reuse the overload above, so runTimeData ends
	 * up as the association filter's run-time data.
	 */
	public void addAssociationFilter(String associationName, boolean reverseAssociation, String boName, String moduleName, String runTimeData) {
                QueryFilter filter = new QueryFilter();
                filter.setAssociationName(associationName);
                filter.setReverseAssociation(reverseAssociation);
                filter.setBoName(boName);
                filter.setModuleName(moduleName);
                filter.setFilterValue(runTimeData);

		addAssociationFilter(filter);
	}

	/**
	 * Sort fields keep the order of the calls. No field label is set here, yet toSoapString still
	 * writes a fieldLabel node from whatever getFieldLabel returns.
	 */
	public void addOrderFields(String sectionName, String fieldName, int dataType) {
		FieldSortOrder fso = new FieldSortOrder();
		fso.setSectionName(sectionName);
		fso.setFieldName(fieldName);
		fso.setDataType(dataType);

		if (fieldSortOrders == null || fieldSortOrders.length == 0) {
			fieldSortOrders = new FieldSortOrder[] { fso };
		} else {
			List<FieldSortOrder> sortOrderList = new ArrayList<FieldSortOrder>();
			for (FieldSortOrder fieldSortOrder : fieldSortOrders) {
				sortOrderList.add(fieldSortOrder);
			}
			sortOrderList.add(fso);
			fieldSortOrders = sortOrderList.toArray(new FieldSortOrder[sortOrderList.size()]);
		}
	}

	/**
	 * Display fields keep the order of the calls; the label given here is what toSoapString sends
	 * as dto:label.
	 */
	public void addDisplayFields(String sectionName, String fieldName, String label) {
		DisplayLabel df = new DisplayLabel();
		df.setSectionName(sectionName);
		df.setFieldName(fieldName);
		df.setLabel(label);

		if (displayFields == null || displayFields.length == 0) {
			displayFields = new DisplayLabel[] { df };
		} else {
			List<DisplayLabel> displayFieldList = new ArrayList<DisplayLabel>();
			for (DisplayLabel displayLabel : displayFields) {
				displayFieldList.add(displayLabel);
			}
			displayFieldList.add(df);
			displayFields = displayFieldList.toArray(new DisplayLabel[displayFieldList.size()]);
		}
	}

	/**
	 * The label is stored, but toSoapString sends only the field and section names for associated
	 * display fields.
	 */
	public void addAssociatedDisplayFields(String sectionName, String fieldName, String label) {
		DisplayLabel adf = new DisplayLabel();
		adf.setSectionName(sectionName);
		adf.setFieldName(fieldName);
		adf.setLabel(label);

		if (associatedDisplayFields == null || associatedDisplayFields.length == 0) {
			associatedDisplayFields = new DisplayLabel[] { adf };
		} else {
			List<DisplayLabel> displayFieldList = new ArrayList<DisplayLabel>();
			for (DisplayLabel associatedDisplayLabel : associatedDisplayFields) {
				displayFieldList.add(associatedDisplayLabel);
			}
			displayFieldList.add(adf);
			associatedDisplayFields = displayFieldList.toArray(new DisplayLabel[displayFieldList.size()]);
		}
	}

	public AssociationFilter[] getAssociationFilters() {
		return associationFilters;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isMetric() {
		return isMetric;
	}
	public void setMetric(boolean isMetric) {
		this.isMetric = isMetric;
	}

	public boolean isLocalized() {
		return isLocalized;
	}

	/**
	 * A one-way switch with no setter to clear it. It changes the operation only for named
	 * non-metric queries, to runNamedQueryMultiBoLocalized.
	 */
	public void markLocalized() {
		this.isLocalized = true;
	}

	public long getQueryId() {
		return queryId;
	}
	public void setQueryId(long queryId) {
		this.queryId = queryId;
	}
	public String getQueryName() {
		return queryName;
	}
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	/**
	 * Has the same effect as setQueryName.
	 */
	public void setQueryNameFilter(String queryName) {
		this.queryName = queryName;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public long getProjectId() {
		return projectId;
	}
	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}
	public int getDataScope() {
		return dataScope;
	}
	public void setDataScope(int dataScope) {
		this.dataScope = dataScope;
	}
	public String getAssociatedBoName() {
		return associatedBoName;
	}
	public void setAssociatedBoName(String associatedBoName) {
		this.associatedBoName = associatedBoName;
	}
	public String getAssociatedModuleName() {
		return associatedModuleName;
	}
	public void setAssociatedModuleName(String associatedModuleName) {
		this.associatedModuleName = associatedModuleName;
	}
	public String[] getBoNames() {
		return boNames;
	}
	public void setBoNames(String[] boNames) {
		this.boNames = boNames;
	}
	public String getBoName() {
		return boName;
	}
	public void setBoName(String boName) {
		this.boName = boName;
	}
	public String[] getGuiNames() {
		return guiNames;
	}
	public void setGuiNames(String[] guiNames) {
		this.guiNames = guiNames;
	}
	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	/**
	 * Delegates with the all-projects scope obtained from FilterDataType and with this instance's
	 * project.
	 */
	public QuatavioQuery getQuery (String modName, String[] boNames, String[] guiNames) throws Exception {
		return getQuery(modName, boNames, guiNames, FilterDataType.getFilterDataType (FilterDataType.SCOPE_ALL_PROJECTS));
	}
	public QuatavioQuery getQuery (String modName, String[] boNames, String[] guiNames, int scope) {
		return getQuery(modName, boNames, guiNames, scope, this.project);
	}
	/**
	 * Builds a fresh dynamic query from the given names, scope and project, copying only start and
	 * size from this instance. Filters, display fields and sort orders of this instance are not
	 * carried over.
	 */
	public QuatavioQuery getQuery (String modName, String[] boNames, String[] guiNames, int scope, String project) {
		QuatavioQuery tq = new QuatavioQuery();
		tq.setModuleName(modName);
		tq.setBoNames(boNames);
		tq.setGuiNames(guiNames);
		tq.setDataScope(scope);
		tq.setProject(project);
		tq.setDynamic(true);
		tq.setSize (this.size);
		tq.setStart (this.start);
		return tq;
	}

	public QuatavioQuery getDynamicQuery(DataMap dataMap) {
		return getDynamicQuery (dataMap, null);
	}
	/**
	 * The binaries parameter shadows the static field of the same name, so binary columns are
	 * collected into the caller's list, and a null list skips the collecting. Module, object type
	 * and GUI name come from the DataMap; data scope, project, start and size come from this
	 * instance.
	 */
	public QuatavioQuery getDynamicQuery(DataMap dataMap, List <BinaryObject> binaries) {
		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(true);
		query.setModuleName(dataMap.getModuleName());
		query.setBoNames(new String[] {dataMap.getBoName()});
		query.setGuiNames(new String[] {dataMap.getGuiName()});
		query.setDataScope(dataScope);
		query.setProject(this.project);
		query.setSize(this.size);
		query.setStart(this.start);

		List<DataMap.DataColumn> columns = dataMap.getColumns();
		for (DataMap.DataColumn column: columns) {
			// A column that GenerateSQL reports as a document-manager content column for its
			// default value loses its name and is typed Binary before the branch below.
			if (GenerateSQL.isDocMgrContentColumn(dataMap, column.getDefaultValue())) {
				column.setName(null);
				column.setFieldType("Binary");
			}
			// Each column takes exactly one branch. Binary columns go to the binaries list when
			// one is given. Otherwise a column with a non-blank default value is skipped, and any
			// other column becomes a display field labelled with its external name. With a null
			// list, a binary column falls through to the default-value test instead.
			if (column.isBinary() && binaries != null)
				binaries.add(new BinaryObject(column));
			else
			if (StringUtils.isNotBlank(column.getDefaultValue())) continue;
			else
				query.addDisplayFields(column.getSection(), column.getName(), column.getExternal());
		}
		return query;
	}
	/**
	 * Builds a named query with isDynamic false. For a module query the name comes from
	 * getQueryNameTX and boNames is set empty, which makes toSoapString write an empty
	 * objectTypeName node; otherwise the single bo name is used. Project and data scope keep their
	 * defaults, and only start and size come from this instance.
	 */
	public QuatavioQuery getStaticQuery(IntegrationObject io) {
		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(false);
		query.setModuleName(io.getModuleName());
		String name = io.getQueryName();
		if (io.isModuleQuery()) {
			name = io.getQueryNameTX();
			query.setBoNames(new String[0]);
		} else {
			query.setBoNames(new String[] {io.getBoName()});
		}
		query.setQueryName(name);
		query.setSize(this.size);
		query.setStart(this.start);
		return query;
	}

	public String getKeyField() {
		return keyField;
	}
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	public String getKeySection() {
		return keySection;
	}
	public void setKeySection(String keySection) {
		this.keySection = keySection;
	}
	public void setFilters(Filter[] filters) {
		this.filters = filters;
	}
	/**
	 * This overload sets metricQueryFilters and leaves filters as they are. A bare null argument
	 * is ambiguous between the two setFilters overloads and needs a cast.
	 */
	public void setFilters(MetricQueryFilter[] metricQueryFilters) {
		this.metricQueryFilters = metricQueryFilters;
	}
	public void setGroupBy(GroupBy groupBy) {
		this.groupBy = groupBy;
	}
	/**
	 * Resets to an empty array instead of null, so toSoapString still emits an empty filters node.
	 */
	public void removeFilters () {
		this.filters = new Filter[] {};
	}
	public void removeMetricQueryFilters () {
		this.metricQueryFilters = new MetricQueryFilter[] {};
	}
	public void removeGroupBy () {
		this.groupBy = GROUP_BY_NOT_DEFINED;
	}
	public void removeAssociationFilters () {
		this.associationFilters = new AssociationFilter[] {};
	}
	/**
	 * Replaces the whole display-field array, discarding anything added through addDisplayFields.
	 */
	public void setDisplayLabel(DisplayLabel[] displayFields) {
		this.displayFields = displayFields;
	}

	/**
	 * Builds the envelope by string concatenation, escaping each text value with xml(). The
	 * operation element is chosen in this order: dynamic first, then metric, then localized or
	 * plain named query. The closing tag at the end repeats the same choice, so both places must
	 * change together.
	 */
	public String toSoapString() {
		StringBuilder sb = new StringBuilder();
		sb
			.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.quatavio.com\" xmlns:dto=\"http://dto.ws.quatavio.com\">")
			.append("<soapenv:Header/>")
			.append("<soapenv:Body>");

		if (isDynamic) { // runDynamicQuery
			sb.append("<ws:runDynamicQuery>");
		} else if (isMetric) {
			sb.append("<ws:runNamedMetricQuery>");
		} else {
			if (isLocalized) sb.append("<ws:runNamedQueryMultiBoLocalized>");
			else sb.append("<ws:runNamedQueryMultiBo>");
		}

		// add project name if this is a normal query, metric queries do not have a projectName node
		if (!isMetric) {
			sb.append("<ws:projectName>")
				.append(xml(project))
				.append("</ws:projectName>");
		}

		sb.append("<ws:moduleName>")
			.append(xml(moduleName))
			.append("</ws:moduleName>");

		// Dynamic queries send every bo and GUI name, the associated module and object type, the
		// scope, and the display and sort lists. Named queries send only the first bo name and the
		// query name.
		if (isDynamic) {
			sb.append("<ws:objectTypeNames>");
				if (boNames != null)
					for (String boName: boNames) {
						sb.append("<ws:string>").append(xml(boName)).append("</ws:string>");
					}
			sb.append("</ws:objectTypeNames>")
				.append("<ws:guiNames>");
				if (guiNames != null)
					for (String guiName: guiNames) {
						sb.append("<ws:string>").append(xml(guiName)).append("</ws:string>");
					}
			sb.append("</ws:guiNames>")
				.append("<ws:associatedModuleName>")
					.append(xml(associatedModuleName))
					.append("</ws:associatedModuleName>")
				.append("<ws:associatedObjectTypeName>")
					.append(xml(associatedBoName))
					.append("</ws:associatedObjectTypeName>")
				.append("<ws:projectScope>")
					.append(dataScope)
					.append("</ws:projectScope>")
				.append("<ws:displayFields>");
					for (DisplayLabel field : displayFields) {
						sb.append("<dto:DisplayLabel>")
							.append("<dto:fieldName>").append(xml(field.getFieldName())).append("</dto:fieldName>")
							.append("<dto:label>").append(xml(field.getLabel())).append("</dto:label>")
							.append("<dto:sectionName>").append(xml(field.getSectionName())).append("</dto:sectionName>")
						.append("</dto:DisplayLabel>");
					}
			sb.append("</ws:displayFields>")
				.append("<ws:associatedDisplayFields>");
					for (DisplayLabel field : associatedDisplayFields) {
						sb.append("<dto:DisplayLabel>")
							.append("<dto:fieldName>").append(xml(field.getFieldName())).append("</dto:fieldName>")
							.append("<dto:sectionName>").append(xml(field.getSectionName())).append("</dto:sectionName>")
						.append("</dto:DisplayLabel>");
					}
			sb.append("</ws:associatedDisplayFields>")
				.append("<ws:fieldSortOrders>");
					for (FieldSortOrder fso : fieldSortOrders) {
						sb.append("<dto:FieldSortOrder>")
							.append("<dto:dataType>").append(fso.getDataType()).append("</dto:dataType>")
							.append("<dto:fieldLabel>").append(xml(fso.getFieldLabel())).append("</dto:fieldLabel>")
							.append("<dto:fieldName>").append(xml(fso.getFieldName())).append("</dto:fieldName>")
							.append("<dto:sectionName>").append(xml(fso.getSectionName())).append("</dto:sectionName>")
						.append("</dto:FieldSortOrder>");
					}
			sb.append("</ws:fieldSortOrders>");
		} else {
			// For example, boNames {"A","B"} sends only A, and an empty or null array gives the
			// self-closing objectTypeName.
			if (boNames != null && boNames.length > 0) {
				sb.append("<ws:objectTypeName>").append(xml(boNames[0])).append("</ws:objectTypeName>");
			} else {
				sb.append("<ws:objectTypeName/>");
			}

			sb.append("<ws:queryName>")
				.append(xml(queryName))
				.append("</ws:queryName>");
		}

		// The filter node depends on isMetric alone, so a query flagged both dynamic and metric
		// sends metricQueryFilters inside runDynamicQuery, with no projectName.
		sb.append((isMetric) ?  "<ws:metricQueryFilters>" : "<ws:filters>");
		if (!isMetric) {
			for (Filter filter : filters) {
				sb.append("<dto:Filter>")
					.append("<dto:dataType>").append(filter.getDataType()).append("</dto:dataType>")
					.append("<dto:fieldName>").append(xml(filter.getFieldName())).append("</dto:fieldName>")
					.append("<dto:operator>").append(filter.getOperator()).append("</dto:operator>")
					.append("<dto:sectionName>").append(xml(filter.getSectionName())).append("</dto:sectionName>")
					.append("<dto:value>").append(xml(filter.getValue())).append("</dto:value>")
				.append("</dto:Filter>");
			}
		} else { // metric
			for (MetricQueryFilter filter : metricQueryFilters) {
				sb.append("<dto:metricQueryFilter>")
					.append("<dto:fieldName>").append(xml(filter.getFieldName())).append("</dto:fieldName>")
					.append("<dto:value>").append(xml(filter.getValue())).append("</dto:value>")
				.append("</dto:metricQueryFilter>");
			}
		}
		sb.append((isMetric()) ? "</ws:metricQueryFilters>" : "</ws:filters>");

		// Association filters are sent only for dynamic queries; reverseAssociation is appended as
		// the text true or false.
		if (isDynamic) {
			sb.append("<ws:associationFilters>");
			for (AssociationFilter filter : associationFilters) {
				sb.append("<dto:AssociationFilter>")
					.append("<dto:associationName>").append(xml(filter.getAssociationName())).append("</dto:associationName>")
					.append("<dto:moduleName>").append(xml(filter.getModuleName())).append("</dto:moduleName>")
					.append("<dto:objectTypeName>").append(xml(filter.getObjectTypeName())).append("</dto:objectTypeName>")
					.append("<dto:reverseAssociation>").append(filter.isReverseAssociation()).append("</dto:reverseAssociation>")
					.append("<dto:runTimeData>").append(xml(filter.getRunTimeData())).append("</dto:runTimeData>")
				.append("</dto:AssociationFilter>");
			}
			sb.append("</ws:associationFilters>");
		}

		// A group-by is written only for metric queries, and only when one is set.
		if (isMetric) {
			if (groupBy != GROUP_BY_NOT_DEFINED) {
				sb.append("<ws:groupBy>");

				sb.append("<dto:fieldName>").append(xml(groupBy.getFieldName())).append("</dto:fieldName>");
				sb.append("<dto:value>").append(xml(groupBy.getValue())).append("</dto:value>");

				sb.append("</ws:groupBy>");
			}
		}

		// Start and size are written for every operation.
		sb
			.append("<ws:start>").append(start).append("</ws:start>")
			.append("<ws:maximumResultCount>").append(size).append("</ws:maximumResultCount>");

		if (isDynamic) {
			sb.append("</ws:runDynamicQuery>");
		} else if (isMetric) {
			sb.append("</ws:runNamedMetricQuery>");
		} else {
			if (isLocalized) sb.append("</ws:runNamedQueryMultiBoLocalized>");
			else sb.append("</ws:runNamedQueryMultiBo>");
		}

		sb.append("</soapenv:Body>")
			.append("</soapenv:Envelope>");

		return sb.toString();
	}

	/**
	 * Turns null into an empty string and otherwise escapes XML special characters in the value's
	 * string form, so "a<b" becomes "a&lt;b". Numbers and booleans are appended directly, without
	 * going through this method.
	 */
	private static String xml(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeXml(String.valueOf(value));
	}
}
