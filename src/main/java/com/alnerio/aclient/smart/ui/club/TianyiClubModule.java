/*
 * Mutable holder for one module entry: id, name and icon, each a string stored and returned
 * unchanged.
 */
package com.alnerio.aclient.smart.ui.club;

/**
 * One club module (id, name, icon) of TianyiClubInfo's module list.
 */
public class TianyiClubModule {
	private String moduleId;
	private String moduleName;
	private String moduleIcon;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleIcon() {
		return moduleIcon;
	}

	public void setModuleIcon(String moduleIcon) {
		this.moduleIcon = moduleIcon;
	}

}
