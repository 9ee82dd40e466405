/*
 * Groups staging entries under one module name and id, keying each entry by its bo name in a
 * mutable map. addStagingBo builds the inner StagingBo and stores it, and getBoMap returns that
 * same map, so callers' changes show here.
 */
package com.quatavio.custom.integration.db;

import java.util.HashMap;
import java.util.Map;

public class Staging {

	private String moduleName;
	private Long moduleId;
	private Map<String, StagingBo> boMap = new HashMap<String, StagingBo>();

	public Staging(String moduleName, Long moduleId) {
		this.moduleName = moduleName;
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Map<String, StagingBo> getBoMap() {
		return boMap;
	}

	public void setBoMap(Map<String, StagingBo> boMap) {
		this.boMap = boMap;
	}
	
	/**
	 * A repeated boName replaces the earlier entry, since HashMap.put overwrites by key.
	 */
	public void addStagingBo(String boName, Long boId, String stagingName) {
		boMap.put(boName, new StagingBo(boName, boId, stagingName));
	}

	/**
	 * Non-static inner class, so creating one needs a Staging instance; its fields are set only
	 * here.
	 */
	public class StagingBo {
		private String boName;
		private String stagingName;
		private Long boId;

		public StagingBo(String boName, Long boId, String stagingName) {
			this.boName = boName;
			this.boId = boId;
			this.stagingName = stagingName;
		}

		public String getBoName() {
			return boName;
		}

		public String getStagingName() {
			return stagingName;
		}

		public Long getBoId() {
			return boId;
		}
	}
}
