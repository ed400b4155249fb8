package com.evrotia.bookv4.imageloader;

import com.evrotia.bookv4.common.EncryptUtils;

/** Names image files on the SD card by the MD5 of their key. */
public class MD5 {
	private static final MD5 instance = new MD5();

	public static MD5 getInstance() {
		return instance;
	}

	public String encode(String key) {
		return new EncryptUtils().getMD5Str(key);
	}
}
