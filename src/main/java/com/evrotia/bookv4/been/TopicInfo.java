package com.evrotia.bookv4.been;

import java.util.List;

/**
 * 广告Bean
 * <p>
 * 数据
 * </p>
 */
public class TopicInfo {
	public List<Advice> list; // 广告列表
	public Advice more; // 更多
}
