/*
 * One ranking row: total, user id, image, level, name and rank.
 */
package com.evrotia.bookv4.been;

public class RewardRank {
	public String total;
	public String ggid;
	public String userImage;
	public int userLevel;
	public String username;
	public String sick;// 排名
}
