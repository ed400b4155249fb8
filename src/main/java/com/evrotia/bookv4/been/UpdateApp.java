/*
 * Describes an available app update and fetches it from the server. The static get method signs
 * bookid, mid and pid with an MD5 of their concatenation plus a shared key. It then URL-encodes
 * the version name and mid, sends an HTTP GET, and parses a successful, non-empty response into an
 * UpdateApp. A failure at any step yields null instead of an exception.
 */
package com.evrotia.bookv4.been;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateApp implements Serializable {
	/**
	 * 升级
	 */
	private static final long serialVersionUID = -1932598399864546800L;
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String updateLog;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public static UpdateApp get(int bid, String mid, int pid,
			String curVersionName, int curVersionCode, String readType) {
		EncryptUtils encryptUtils = new EncryptUtils();
		// The hash is built from the raw values before encoding; for example, bid 12, mid "a" and
		// pid 3 hash the string "12a3" followed by md5key.
		String md5pass = encryptUtils.getMD5Str(bid + mid + Integer.toString(pid)
				+ ApiUrl.md5key);

		// Encoding comes after hashing, so the signature covers the unencoded mid. If encoding
		// throws, whatever was not yet encoded is sent as is.
		try {
			curVersionName = URLEncoder.encode(curVersionName, "UTF-8");
			mid = URLEncoder.encode(mid, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, bid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.VersionName, curVersionName);
		params.put(ApiUrl.VersionCode, curVersionCode);
		params.put("readType", readType);
		Result response = null;
		UpdateApp model = null;
		// An AppException is printed and leaves response null, so the method returns null.
		try {
			response = ApiClient.http_get(ApiUrl.url_updateapp, params, false,
					false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		if (null != response) {
			if (response.Success) {
				// A failed response, or a missing or empty content string, also leaves model null.
				if (response.Content != null && !response.Content.equals("")) {
					Type type = new TypeToken<UpdateApp>() {
					}.getType();
					Gson gson = new Gson();
					model = gson.fromJson(response.Content, type);
				}
			}
		}
		return model;
	}
}
