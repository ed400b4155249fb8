package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * Serializable topic. Fields are public and the accessors below add no checks, so either route
 * sets any value.
 */
public class Topic implements Serializable {

	/**
	 * Keep fixed, or serialized topics will no longer deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public String bookId;//电子书ID
	public String topicName;//话题名称
	public String userImage;//作者图像地址
	public String topicId; //话题ID
	public String topicContent;//话题内容介绍
	public int userLevel;//作者等级
	/**
	 * bookName and BookName (further down) are two separate fields because Java names are
	 * case-sensitive. getBookName returns only the lowercase one.
	 */
	public String bookName; // 电子书名称
	public String ggid;//作者Id
	/**
	 * Allowed values are 1 image, 2 text, 3 audio and 4 no topic. setTopicType does not enforce
	 * this range.
	 */
	public int topicType;//话题类型 1,图片话题  2,文字话题（无图片）3:音频话题  4:No Topic
	/**
	 * Client-side playback state that starts false.
	 */
	public boolean playing = false;//是否正在播放
	/**
	 * 0 is the normal style and 1 is pinned.
	 */
	public int topStyle;//样式	0 普通样式 1 置顶话题（固定宽度，高度100%,底部按钮显示）
	public String userName;//作者名称
	public String topicTime;//话题发布时间
	public String bookImage;//电子书图片地址
	public String topicFrom;//话题来源
	public String currComment;//最新评论内容
	/**
	 * zanCount is the total like count, enableZan says whether liking is allowed, and isZan says
	 * whether this user has liked it.
	 */
	public int zanCount;//赞个数（点赞）
	public boolean enableZan; //是否可以点赞
	public boolean isZan; //是否赞了该话题，推荐话题用
	public String BookName;//话题对应电子书书名
	public String Webface;//话题对应电子书封面
	public int commentCount;//评论个数
	 
	/**
	 * @return ggid 作者Id
	 */
	public String getGgid() {
		return ggid;
	}

	/**
	 * 设置作者Id
	 * 
	 * @param ggid
	 */
	public void setGgid(String ggid) {
		this.ggid = ggid;
	}
	/**
	 * @return bookId 电子书ID
	 */
	public String getBookId() {
		return bookId;
	}

	/**
	 * 设置电子书ID
	 * 
	 * @param bookId
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * @return topicName 话题名称
	 */
	public String getTopicName() {
		return topicName;
	}

	/**
	 * 设置话题名称
	 * 
	 * @param topicName
	 */
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	/**
	 * @return userImage 作者图像地址
	 */
	public String getUserImage() {
		return userImage;
	}

	/**
	 * 设置作者图像地址
	 * 
	 * @param userImage
	 */
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}
	
	/**
	 * @return topicId 话题ID
	 */
	public String getTopicId() {
		return topicId;
	}

	/**
	 * 设置话题ID
	 * 
	 * @param topicId
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	
	/**
	 * @return topicContent 话题内容介绍
	 */
	public String getTopicContent() {
		return topicContent;
	}

	/**
	 * @param topicContent
	 */
	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}
	/**
	 * @return userLevel 作者等级
	 */
	public int getUserLevel() {
		return userLevel;
	}

	/**
	 * 设置作者等级
	 * 
	 * @param userLevel
	 */
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
	
	/**
	 * @return bookName 电子书名称
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 *设置电子书名称
	 * 
	 * @param bookName
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	
	/**
	 * @return topicType 话题类型
	 */
	public int getTopicType() {
		return topicType;
	}

	/**
	 *设置话题类型
	 * 
	 * @param topicType
	 */
	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}
	
	/**
	 * @return playing 是否正在播放
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 *设置是否正在播放
	 * 
	 * @param playing
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	/**
	 * @return topStyle 样式
	 */
	public int getTopStyle() {
		return topStyle;
	}

	/**
	 *设置样式
	 * 
	 * @param topStyle
	 */
	public void setTopStyle(int topStyle) {
		this.topStyle = topStyle;
	}
	/**
	 * @return userName 作者名称
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 设置作者名称
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * @return topicTime 话题发布时间
	 */
	public String getTopicTime() {
		return topicTime;
	}

	/**
	 * 设置话题发布时间
	 * 
	 * @param topicTime
	 */
	public void setTopicTime(String topicTime) {
		this.topicTime = topicTime;
	}
	/**
	 * @return bookImage 电子书图片地址
	 */
	public String getBookImage() {
		return bookImage;
	}

	/**
	 * 设置电子书图片地址
	 * 
	 * @param bookImage
	 */
	public void setBookImage(String bookImage) {
		this.bookImage = bookImage;
	}
	
	/**
	 * @return topicFrom 话题来源
	 */
	public String getTopicFrom() {
		return topicFrom;
	}

	
	/**
	 * 设置话题来源
	 * 
	 * @param topicFrom
	 */
	public void setTopicFrom(String topicFrom) {
		this.topicFrom = topicFrom;
	}
	/**
	 * @return currComment 最新评论
	 */
	public String getCurrComment() {
		return currComment;
	}

	
	/**
	 * 最新评论
	 * 
	 * @param currComment
	 */
	public void setCurrComment(String currComment) {
		this.currComment = currComment;
	}
	
	/**
	 * @return zanCount //获取赞个数
	 */
	public int getZanCount() {
		return zanCount;
	}

	
	/**
	 * 赞个数
	 * 
	 * @param zanCount
	 */
	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}
	
	
	/**
	 * @return commentCount //评论个数
	 */
	public int getCommentCount() {
		return commentCount;
	}

	
	/**
	 * 评论个数
	 * 
	 * @param commentCount
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	
	/**
	 * @return enableZan //是否可以点赞
	 */
	public boolean isEnableZan() {
		return enableZan;
	}

	
	/**
	 * 是否可以点赞
	 * 
	 * @param enableZan
	 */
	public void setEnableZan(boolean enableZan) {
		this.enableZan = enableZan;
	}
	
	/**
	 * @return isZan //是否赞过
	 */
	public boolean isZan() {
		return isZan;
	}

	
	/**
	 * 是否赞过
	 * 
	 * @param isZan
	 */
	public void setZan(boolean isZan) {
		this.isZan = isZan;
	}
	
	/**
	 * @return Webface //话题对应电子书封面
	 */
	public String getWebface() {
		// Returns the capitalised Webface field.
		return this.Webface;
	}

	/**
	 * 话题对应电子书封面
	 * 
	 * @param Webface
	 */
	public void setWebface(String Webface) {
		this.Webface = Webface;
	}
}
