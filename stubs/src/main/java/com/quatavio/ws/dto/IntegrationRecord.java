// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class IntegrationRecord {
	private String actionName;
	private long guiId;
	private long id;
	private String key;
	private int moduleId;
	private String name;
	private String objectPath;
	private long objectTypeId;
	private String objectTypeName;
	private long parentId;
	private long projectId;
	private IntegrationSection[] sections;

	public IntegrationRecord() {
	}

	public IntegrationRecord(int moduleId, long objectTypeId, String objectTypeName, long guiId, long id,
			long projectId, String actionName) {
		this.moduleId = moduleId;
		this.objectTypeId = objectTypeId;
		this.objectTypeName = objectTypeName;
		this.guiId = guiId;
		this.id = id;
		this.projectId = projectId;
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public long getGuiId() {
		return guiId;
	}

	public void setGuiId(long guiId) {
		this.guiId = guiId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}

	public long getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(long objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public IntegrationSection[] getSections() {
		return sections;
	}

	public void setSections(IntegrationSection[] sections) {
		this.sections = sections;
	}
}
