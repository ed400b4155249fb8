/*
 * Wraps a single map, null until assigned, that records one flag per topic id.
 */
package com.evrotia.bookv4.been;

import java.util.Map;

public class TopicZanHistory {
	
	
	public Map<String, Boolean> zanHistory;//话题赞历史记录  String:话题ID  boolean:是否赞过
	
}
