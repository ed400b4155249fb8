/*
 * Holds a resource id and a selection flag; the getters return the same public fields.
 */
package com.evrotia.bookv4.been;

/**
 * 阅读设置选项(背景、翻页特效): bg is the string resource of the option's name, isSelect marks the
 * chosen one.
 */
public class ReadSettingBg {
	public int bg;
	public boolean isSelect;

	public int getBg() {
		return bg;
	}

	public boolean isSelect() {
		return isSelect;
	}
}
