package com.evrotia.bookv4.cache;

import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebViewCache {

	/**
	 * Folder relative to AppConfig.SDPATH, used by all three methods.
	 */
	private String WebViewCacheFolder = "webviewcache/";

	/**
	 * 获取网页缓存文件路径
	 * 
	 * @param url
	 * @return
	 */
	public String getCachePath(String url) {
		String url_md5 = new EncryptUtils().getMD5Str(url);
		return "file://" + AppConfig.SDPATH + WebViewCacheFolder + url_md5 + ".html";
	}

	/**
	 * 判断缓存数据是否存在且可用
	 * 
	 * @param url 网页地址
	 * @param cache_time_millis 缓存时间 单位：分钟
	 * @param isnet 是否联网，联网时检查缓存是否过期
	 * @return
	 */
	public boolean isCacheDataExist(String url, int cache_time_millis, boolean isnet) {
		// When offline, any existing file counts as usable whatever its age. When online, it must
		// be younger than the limit. For example, 5 minutes becomes 300000 ms: a file 4 minutes
		// old gives true and one 6 minutes old gives false. The parameter is in minutes and is
		// reused to hold milliseconds.
		boolean data_exist = true;
		String url_md5 = new EncryptUtils().getMD5Str(url);
		// cache_time_millis*1000*60
		cache_time_millis = cache_time_millis * 60000;
		File data = new File(AppConfig.SDPATH + WebViewCacheFolder + url_md5 + ".html");
		if (data.exists()) {
			if(isnet){
				if((System.currentTimeMillis() - data.lastModified()) < cache_time_millis){
					data_exist = true;
				}else{
					data_exist = false;
				}
			}
		}else if (!data.exists()){
			data_exist = false;
		}
		return data_exist;
	}

	/**
	 * 在后台线程中下载网页并写入缓存
	 * 
	 * @param url
	 * @param params
	 */
	public void setDiskCache(final String url, final Map<String, Object> params) {
		// Computed on the caller's thread before the download thread starts.
		final String url_md5 = new EncryptUtils().getMD5Str(url);
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {

					// Copies the caller's map into a new one, so adding the webview key leaves the
					// caller's map unchanged.
					Map<String,Object> query = new HashMap<String, Object>();
					if (params != null) {
						query.putAll(params);
					}
					query.put("webview", 1);
					Result result = null;
					try {
						// An AppException is printed and leaves result null, so nothing is written
						// and any earlier cache file stays as it was.
						result = ApiClient.http_get(url, query, true, false);
					} catch (AppException e) {
						e.printStackTrace();
					}
					if (result != null && !StringUtils.isEmpty(result.Content)
							) {
						FileUtils.WriterTxtFile(AppConfig.SDPATH + WebViewCacheFolder, url_md5 + ".html",
								result.Content , false);
					}
				}
			};
			// Returns at once, so the file may not exist yet when isCacheDataExist is called
			// straight afterwards.
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
