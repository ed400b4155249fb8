package com.evrotia.bookv4.been;

/**
 * 启动页Bean
 */
public class StartDisplay {
	public int id;                  // 主键ID
	public String title;             // 图片说明
	public String img;               // 图片地址
	public int type_id;              // 开启类型ID
	public long add_time;             // 添加时间
	/**
	 * start_time and end_time are long timestamps that bound when this start image applies.
	 */
	public long start_time;			 //开始时间戳
	public long end_time;				//结束时间戳

}
