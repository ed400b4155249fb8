package com.evrotia.bookv4.been;

public class PluginInfo {
	public String Id; // 插件标识
	public String Title; // 标题
	public String DownUrl; // 下载路径
	public String Size; // 文件大小
	/**
	 * Stored as a string: "0" means show and "1" means hide.
	 */
	public String isHide; // 是否显示 0，显示。1隐藏
	/**
	 * Client-side flag that starts false.
	 */
	public boolean hasOccur = false;
}
