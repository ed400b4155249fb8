/*
 * Serializable book record made only of public fields, with no methods, so callers fill and read
 * the fields directly. Every field starts at the Java default (null, 0 or false) except
 * IsNewMenuHasOrder, which is set to false explicitly. The isDelete and isDeleteUpdate flags hold
 * per-item selection state alongside the book data.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * <p>
 * 书籍Bean
 * </p>
 */
public class BookInfo implements Serializable {

	/**
	 * Fixed serialization id: changing it makes BookInfo objects serialized earlier fail to
	 * deserialize, including those nested inside TopicBean or UserCard.
	 */
	private static final long serialVersionUID = 8666561754786625537L;
	public int BookId;					// 书籍id
	public String Webface;				// 书籍封面图片
	public String BookName;				// 书名
	public String Author;				// 作者名字
	public String PublishName;
	public String Detail;				// 图书简介
	public String scsid;				// 收藏ID
	public int type;					// 图书类型:-1表书签，-2表未完成
	public int Status;					// 状态
	public int Commend;
	public String CollectTime;
	public String Wapallhit;
	public int free_web_max_menu_id;
	public String MaxMenuTime;
	public String NewMenu;
	public String Wapallcollect;
	public String Wordsum;
	public int MaxMenuId;				// 最新章节ID
	public String SubmitTime;
	public String Tags;					// 书籍标签
	public String FtypeName;
	public String Attribution;
	public String typeSort;
	public int IsNewMenuVip; 		// 连载章节(0:免费 >1:VIP)
	public boolean IsNewMenuHasOrder = false; // 是否已订阅
	public int IsNewUpdate;
	/**
	 * An int tag, not an enum, so any value outside 0 to 2 is stored without complaint.
	 */
	public int dependType;//来源(0，1，2)  //0本地书籍,1爱看书网书籍,2掌上书苑
	public String nativeFilePath;//本地文件路径
	
	//-----------------阅读会调用的实体类----------------------
	public String currentMenu;
	public int order;//订阅
	public String title;
	public String url;//地址
	public String addTime;//添加时间
	
	public boolean isDelete;//删除选择状态
	public boolean isDeleteUpdate;//更新选择状态
	public String recommend;
	public String recommend2;
	public String unReadInfo;

}
