package com.evrotia.bookv4.been;

/**
 * 搜索数据
 * <p>
 * 书籍数据
 * </p>
 */
public class BookSearch {
	
	   	public int BookId;					// 书籍id
	    public String Webface;				// 书籍封面图片
	    public String BookName;				// 书名
	    public String Author;				// 作者名字
	    public String PublishName;
	    public String Detail;				// 图书简介
	    public String UpTime;
	    /**
	     * Same field name as in BookInfo and BookHistory, but here it flags reserved local
	     * distribution.
	     */
	    public int dependType;				//是否是预约本地派发书籍 作者 没有派发
		public String Wapallhit;
		public String NewMenu;
		public int Commend;					// 推荐票
		public String Tags;					// 书籍标签
		public int MaxMenuId;				// 最新章节ID
}
