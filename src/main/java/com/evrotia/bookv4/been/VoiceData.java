package com.evrotia.bookv4.been;

public class VoiceData{
	public String BookName;            //书名
	public int BookId;            //书籍ID
	public int MenuId;            //章节ID
	public String GGId;             //用户ID
	public int BookAudioId;        //书籍语音ID
	public String AudioTitle;      //语音标题
	public String AudioUrl;        //语音地址
	public String Webface;          //书籍封面图片
	public int UserAudioId;        //用户语音ID
	public String userImage;         //用户头像
	public String userName;          //用户名
	
	/**
	 * The last three fields are client-side UI state and are not part of the data from the server.
	 */
	public boolean isPlay;      //语音状态 是否正在播放
	public boolean isLoading;  //语音状态  是否可以清理 正在获取数据的过渡状态
	public boolean isPop;       //右下角说说单机弹出动画   是否正在执行
	
}
