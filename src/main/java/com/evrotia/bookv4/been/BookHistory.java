package com.evrotia.bookv4.been;

/**
 * 本地阅读记录Bean
 *
 */
public class BookHistory {

	/**
	 * Progress is stored as chapter id plus paragraph range, and percent holds the same progress
	 * as text.
	 */
	public int book_id;//书Id
	public int menu_id;//章节Id	
	public String read_time; //阅读时间 
	public String image_url;//小书图片
	public int buf_begin;//阅读进度段落Id
	public int buf_end;//阅读进度结尾Id
	public String menu_name;//章节名称
	public String book_name;//书名
	public String author_name;//作者
	public String percent;//字符进度格式
	/**
	 * dependType 0 means a local file, which is the case nativeFilePath is listed for.
	 */
	public int dependType;//来源(0，1，2)  //0本地书籍,1爱看书网书籍,2掌上书苑
	public String nativeFilePath;//本地文件路径
	public String read_content;

}
