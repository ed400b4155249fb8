/*
 * Holds one package name, set only by the constructor and read through a getter, with no setter.
 */
package com.evrotia.bookv4.been;

/**
 * 已安装的插件：包名取自 PackageManager
 */
public class PluginBean {
	private String pakageName;

	public PluginBean(String pakageName) {
		this.pakageName = pakageName;
	}

	public String getPakageName() {
		return pakageName;
	}
}
