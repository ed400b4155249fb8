/*
 * Single-field holder for the login token string returned on sign-up.
 */
package com.evrotia.bookv4.been;

/**
 * 注册结果：Content of url_new_user_regist on success; ggid_code is the new user's login token.
 */
public class RegistResult {
	public String ggid_code;
}
