/*
 * Groups one highlighted Topic with a list of the user's Topics.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class IndexTopic {
	public Topic hotTopic;   //热点推荐
	public List<Topic> myTopicList;//我的话题列表
}
