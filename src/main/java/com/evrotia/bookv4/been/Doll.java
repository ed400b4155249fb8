/*
 * Plain holder of two strings; img holds an image address, not image data.
 */
package com.evrotia.bookv4.been;

/**
 * 签到得到的玩偶：名字和图片地址。
 */
public class Doll {
	public String name;
	public String img;
}
