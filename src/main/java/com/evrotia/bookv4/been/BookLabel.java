/*
 * Plain holder; buf_begin finds the page only within the chapter text it was measured in.
 */
package com.evrotia.bookv4.been;

/**
 * 书签: a place in a book, the chapter and the offset in its text where the marked page begins.
 */
public class BookLabel {
	public int book_id;//书Id
	public int menu_id;//章节Id
	public String menu_name;//章节名称
	public int buf_begin;//页首在章节内容中的位置
	public String read_time;//添加时间
	public String read_content;//页首文字
}
