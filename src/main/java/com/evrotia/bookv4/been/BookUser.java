package com.evrotia.bookv4.been;

/**
 * 用户Bean
 * <p>
 * 用户数据
 * </p>
 */
public class BookUser {

	public String userName;
	public String tel;
	public String password;
	public String ggid;//用户ID
	public String site_nick_name; //昵称
	public String face_pic;// 头像url
	public String all_grade;//含金量
	/**
	 * Two separate balances: balance is the general one and doudou holds the Apple payment
	 * balance.
	 */
	public int balance;//余额
	public String has_user_info;//判断是否有注册信息
	public int doudou;//苹果支付余额
	public String next_grade;//升级所需含金量
	public int level;//用户等级
	/**
	 * Stored as an int flag, not a boolean.
	 */
	public int isBindMobile;//是否绑定手机
	public int userRecommendNum;//今日用户推荐票
	public String ggid_code;//授权加密code

}
