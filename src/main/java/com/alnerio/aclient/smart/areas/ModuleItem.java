/*
 * Describes one home-page module as read from a city config: its id, name and key, a type,
 * addresses, icon state, the client version it needs, its working city, three free parameters, a
 * description and option flags. The options arrive as a bit field and are unpacked at once into
 * ModuleOptions. setOptions builds a new options object rather than changing the old one, and the
 * field starts with every flag off.
 */
package com.alnerio.aclient.smart.areas;

/**
 * 首页模块 (ModuleInfo)：type 0 本地功能, 1 WAP页面, 2 外部应用
 */
public class ModuleItem {

	private String moduleId;
	private String moduleName;
	private String moduleKey;
	/**
	 * The class comment gives 0 local function, 1 WAP page, 2 external app; the setter does not
	 * restrict the value to these.
	 */
	private int type;
	private String moduleUrl;
	private String iconUrl;
	/**
	 * The city-config parser sets this when the icon version differs from the one it saw last time
	 * for this module key.
	 */
	private boolean iconUpdate;
	private String needClientVersion;
	private String workCityId;
	private String parameter_a;
	private String parameter_b;
	private String parameter_c;
	private String description;
	/**
	 * Starts from value 0, so both flags stay false until setOptions is called.
	 */
	private ModuleOptions options = new ModuleOptions(0);

	/**
	 * 模块选项：bit 0 需要网络, bit 1 记录访问日志
	 */
	public static class ModuleOptions {
		private boolean needNetwork;
		private boolean needModuleLog;

		public ModuleOptions(long value) {
			// Bit 0 drives needNetwork and bit 1 drives needModuleLog; higher bits are ignored.
			// For example, 3 (binary 11) turns on both flags, and 2 (binary 10) turns on only
			// needModuleLog.
			needNetwork = (value & 1) == 1;
			needModuleLog = ((value >> 1) & 1) == 1;
		}

		public boolean isNeedNetwork() {
			return needNetwork;
		}

		public boolean isNeedModuleLog() {
			return needModuleLog;
		}
	}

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

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getModuleUrl() {
		return moduleUrl;
	}

	public void setModuleUrl(String moduleUrl) {
		this.moduleUrl = moduleUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isIconUpdate() {
		return iconUpdate;
	}

	public void setIconUpdate(boolean iconUpdate) {
		this.iconUpdate = iconUpdate;
	}

	public String getNeedClientVersion() {
		return needClientVersion;
	}

	public void setNeedClientVersion(String needClientVersion) {
		this.needClientVersion = needClientVersion;
	}

	public String getWorkCityId() {
		return workCityId;
	}

	public void setWorkCityId(String workCityId) {
		this.workCityId = workCityId;
	}

	public String getParameter_a() {
		return parameter_a;
	}

	public void setParameter_a(String parameter_a) {
		this.parameter_a = parameter_a;
	}

	public String getParameter_b() {
		return parameter_b;
	}

	public void setParameter_b(String parameter_b) {
		this.parameter_b = parameter_b;
	}

	public String getParameter_c() {
		return parameter_c;
	}

	public void setParameter_c(String parameter_c) {
		this.parameter_c = parameter_c;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ModuleOptions getOptions() {
		return options;
	}

	/**
	 * Takes the raw bit field and replaces the options object, so a ModuleOptions fetched earlier
	 * through getOptions keeps the old flags.
	 */
	public void setOptions(long options) {
		this.options = new ModuleOptions(options);
	}
}
