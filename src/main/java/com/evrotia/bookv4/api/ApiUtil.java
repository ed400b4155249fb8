/*
 * Wraps ApiClient calls with a connectivity check and an offline fallback to the disk cache, and
 * builds the device and app parameters that requests carry. When offline, each result method
 * returns a Result holding only the cached string for key if hasCacheInsteadof is set and the
 * cache has data, and null otherwise. When online it calls the server once, and an AppException is
 * printed and becomes null. The variants differ in which ApiClient call they make and in how
 * strictly they accept the reply.
 */
package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiUtil {

	// url请求数据，返回Result对象
	public static Result getResult(String url, Map<String, Object> params,
			boolean hasCacheInsteadof, String key) {
		// Returns a network result only when Success is true and Content is non-empty, and null
		// otherwise, so a null return covers being offline without a cache hit, a request error
		// and a rejected reply alike.
		Result result = null;
		Result httpResult = null;
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			// A cache miss with hasCacheInsteadof set does not return here. It falls through to
			// the second connectivity check, which returns null while the device is still offline.
			if (hasCacheInsteadof && !StringUtils.isEmpty(key)) {
				String temp = CacheUtils.getInstance().getDiskCache(key);// 获取缓存数据
				if (!StringUtils.isEmpty(temp)) {
					httpResult = new Result();
					httpResult.Content = temp;
					return httpResult;
				}
			} else {
				return result;
			}
		}
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			try {
				// An AppException leaves httpResult null, so the acceptance test below yields null
				// instead of throwing.
				httpResult = ApiClient.http_get(url, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (httpResult != null && httpResult.Success
					&& httpResult.Content != null
					&& !httpResult.Content.equals("")) {
				result = httpResult;
			}
		}
		return result;
	}
	public static Result getResult(String url, Map<String, Object> params,
								   boolean hasCacheInsteadof, String key,boolean isKeepChangeLine) {
		// Same flow as the four-argument getResult, but it calls the five-argument http_get with
		// true as its fourth argument and forwards isKeepChangeLine.
		Result result = null;
		Result httpResult = null;
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (hasCacheInsteadof && !StringUtils.isEmpty(key)) {
				String temp = CacheUtils.getInstance().getDiskCache(key);// 获取缓存数据
				if (!StringUtils.isEmpty(temp)) {
					httpResult = new Result();
					httpResult.Content = temp;
					return httpResult;
				}
			} else {
				return result;
			}
		}
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			try {
				httpResult = ApiClient.http_get(url, params, true, true,isKeepChangeLine);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (httpResult != null && httpResult.Success
					&& httpResult.Content != null
					&& !httpResult.Content.equals("")) {
				result = httpResult;
			}
		}
		return result;
	}

	public static Result getResult2(String url, Map<String, Object> params,
			boolean hasCacheInsteadof, String key) {
		// Unlike getResult, any non-null reply is returned, even one with Success false or empty
		// Content, so callers must check Success themselves.
		Result result = null;
		Result httpResult = null;
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (hasCacheInsteadof && !StringUtils.isEmpty(key)) {
				String temp = CacheUtils.getInstance().getDiskCache(key);// 获取缓存数据
				if (!StringUtils.isEmpty(temp)) {
					httpResult = new Result();
					httpResult.Content = temp;
					return httpResult;
				}
			} else {
				return result;
			}
		}
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			try {
				httpResult = ApiClient.http_get(url, params, true, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (null != httpResult) {
				result = httpResult;
			}
		}
		return result;
	}

	public static Result getResultByPost(String url, Map<String, Object> params,
				Map<String, File> files,boolean hasCacheInsteadof, String key) {
		// The POST form of getResult sends params and files through ApiClient._post and applies
		// the same Success and non-empty Content test. When offline it still falls back to the
		// cached string, and the files are not sent.
		Result result = null;
		Result httpResult = null;
		if (!AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			if (hasCacheInsteadof && !StringUtils.isEmpty(key)) {
				String temp = CacheUtils.getInstance().getDiskCache(key);// 获取缓存数据
				if (!StringUtils.isEmpty(temp)) {
					httpResult = new Result();
					httpResult.Content = temp;
					return httpResult;
				}
			} else {
				return result;
			}
		}
		if (AppContext.isNetworkConnected(ReaderApplication.getInstance())) {
			try {
				httpResult = ApiClient._post(url, params, files, false);
			} catch (AppException e) {
				e.printStackTrace();
			}
			if (httpResult != null && httpResult.Success
					&& httpResult.Content != null
					&& !httpResult.Content.equals("")) {
				result = httpResult;
			}
		}
		return result;
	}

	/**
	 * 为URL加入必须要有的参数
	 */
	public static Map<String, Object> addRequiredParam() {
		// pass is the MD5 of mid, pid, imei and m_ver joined without separators, followed by a
		// fixed suffix. With mid "abc", pid 3, imei "123" and m_ver "X1", the hashed text is
		// "abc3123X1" plus that suffix. m_ver and s_ver are URL-encoded as UTF-8 before being
		// stored, but the hash uses the raw m_ver.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		AppContext appcontext = AppContext.getInstance();
		int VersionCode = appcontext.getPackageInfo().versionCode;
		String mid = appcontext.GetAndroidId(0);
		String imei = appcontext.getAndroidIMEI();
		String m_ver = appcontext.GetMobileVersion();
		int pid = appcontext.GetPlatformId();
		String s_ver = appcontext.GetAndroidVersion();
		String VersionName = appcontext.getPackageInfo().versionName;
		String pass = "";
		try {
			pass = new EncryptUtils().getMD5Str(mid + pid + imei + m_ver + "3gbook");
			paramMap.put(ApiUrl.pass, pass);
			paramMap.put(ApiUrl.pid, pid);
			paramMap.put(ApiUrl.mid, mid);
			paramMap.put(ApiUrl.imei, imei);
			paramMap.put(ApiUrl.VersionCode, VersionCode);
			paramMap.put(ApiUrl.VersionName, VersionName);
			paramMap.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			paramMap.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return paramMap;
	}
	/**
	 * Differs from addRequiredParam only in the pass value: the joined text is URL-encoded before
	 * hashing, so the two passes match only when encoding changes nothing. With m_ver "Pixel 5",
	 * this method hashes "Pixel+5" where addRequiredParam hashes "Pixel 5".
	 */
	public static Map<String, Object> addRequiredParamByPost() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		AppContext appcontext = AppContext.getInstance();
		int VersionCode = appcontext.getPackageInfo().versionCode;
		String mid = appcontext.GetAndroidId(0);
		String imei = appcontext.getAndroidIMEI();
		String m_ver = appcontext.GetMobileVersion();
		int pid = appcontext.GetPlatformId();
		String s_ver = appcontext.GetAndroidVersion();
		String VersionName = appcontext.getPackageInfo().versionName;
		String pass = "";
		try {
			paramMap.put(ApiUrl.pid, pid);
			paramMap.put(ApiUrl.mid, mid);
			paramMap.put(ApiUrl.imei, imei);
			paramMap.put(ApiUrl.VersionCode, VersionCode);
			paramMap.put(ApiUrl.VersionName, VersionName);
			pass = URLEncoder.encode(mid + pid + imei + m_ver + "3gbook","utf-8");
			pass = new EncryptUtils().getMD5Str(pass);
			paramMap.put(ApiUrl.pass, pass);
			paramMap.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "utf-8"));
			paramMap.put(ApiUrl.s_ver, URLEncoder.encode(s_ver, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return paramMap;
	}
}
