/*
 * Pairs a reading-habit label with a selection flag; the fields are public and are also reachable
 * through the getters and setters.
 */
package com.evrotia.bookv4.been;

public class ReadSettingHabit {
	/**
	 * 阅读习惯实体类
	 */
	
		public String habit;
		public boolean isSelect;
		public String getHabit() {
			return habit;
		}
		public void setHabit(String habit) {
			this.habit = habit;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
}
