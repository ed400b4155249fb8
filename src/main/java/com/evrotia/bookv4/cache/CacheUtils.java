/*
 * Manages files under AppConfig.SDPATH and AppConfig.PLUGIN_SDPATH: key-named cache files that are
 * written, read, removed and checked for staleness by modification time; per-user data files; and
 * tourist-owned collection, import, offline-backup and translate data, which are renamed to or
 * from a user id. The instance methods are reached through getInstance, which keeps one shared
 * object. The static methods need no instance. A key maps to "cache/cache_<key>.data", and
 * setDiskCache, getDiskCache, removeDiskCache and isCacheDataFailure all build that same path, so
 * they agree only when given the same key.
 */
package com.evrotia.bookv4.cache;

import android.util.Log;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookCollectionUtil;

import java.io.File;
import java.io.IOException;

public class CacheUtils {

	/**
	 * Stays null until the first getInstance call and then holds the single shared instance.
	 */
	static CacheUtils cacheUtils;
	
	private CacheUtils() {
		
	}
	
	
	/**
	 * Creates the instance on the first call only; each later call returns that same object.
	 */
	public static CacheUtils getInstance(){
		if(cacheUtils == null){
			cacheUtils = new CacheUtils();
		}
		return cacheUtils;
	}
	
	
	/**
	 * 判断缓存数据是否失效
	 * 
	 * @param key 缓存键
	 * @param cache_time_minutes 缓存时间 单位：分钟
	 * @return
	 */
	public boolean isCacheDataFailure(String key, int cache_time_minutes) {
		// The cache counts as stale when the file is missing or older than the limit in minutes, so
		// 30 gives 1,800,000 ms. The product is int arithmetic:
		// values above 35791 wrap, and then every existing file counts as stale.
		boolean failure = false;
		File data = new File(AppConfig.SDPATH + "cache/cache_"+ key + ".data");
		if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > (cache_time_minutes * 60000))
			failure = true;
		else if (!data.exists())
			failure = true;
		Log.i("3GBOOK", data.getPath() + "文件是否失效====>" +failure);
		return failure;
	}
	
	/**
	 * 判断缓存数据是否失效
	 * 
	 * @param path 缓存文件路径
	 * @param cache_time_minutes 缓存时间 单位：分钟
	 * @return
	 */
	public boolean isCacheDataFailurePath(String path, int cache_time_minutes) {
		// Applies the same staleness rule as isCacheDataFailure, but to a full path. For example,
		// with 10 minutes (600000 ms), a file last modified 11 minutes ago gives true. A missing
		// file also gives true.
		boolean failure = false;
		File data = new File(path);
		if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > (cache_time_minutes * 60000))
			failure = true;
		else if (!data.exists())
			failure = true;
		Log.i("3GBOOK", path + "文件是否失效====>" +failure);
		return failure;
	}
	
	/**
	 * 清除缓存
	 * 
	 * @param key
	 * @return
	 */
	public static boolean deletPersonalCache(String key) {
		// Returns true as soon as the file exists. The result of delete() is not checked, so true
		// means only that the file was found.
		boolean isSuccess = false;
		File file = new File(AppConfig.SDPATH + "/user/"+ key
				+ ".data");
		if (file.exists()){
			file.delete();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Type 1 moves the tourist data to names built from ggid, and type 2 moves ggid's data back to
	 * the tourist names. Any other type leaves all four items alone. Each helper runs on its own,
	 * and their boolean results are dropped here.
	 */
	public static void renameToursit(String ggid,int type){
		renameToursitCollection(ggid, type);
		renameToursitImport(ggid, type);
		renameToursitOfflineBackup(ggid, type);
		renameToursitTranslate(ggid, type);
	}
	
	/**
	 * With type 1 and a null or empty ggid, nothing is renamed and the result is false. True means
	 * the source file existed and a rename was attempted, since renameTo's result is not checked.
	 * For example, ggid "abc" turns "tourist_"+translateFilename into "abc_"+translateFilename in
	 * BookCollectionUtil.filepath.
	 */
	private static boolean renameToursitTranslate(String ggid,int type){
		if(type == 1){
			File file = new File(BookCollectionUtil.filepath + "tourist_"+ BookCollectionUtil.translateFilename);
			if (file.exists()){
				if(ggid != null && !ggid.equals("")){
					file.renameTo(new File(BookCollectionUtil.filepath + ggid + "_" + BookCollectionUtil.translateFilename));
					return true;
				}else{
					return false;
				}
				
			}
		}else if(type == 2){
			File file = new File(BookCollectionUtil.filepath + ggid + "_"+ BookCollectionUtil.translateFilename);
			if (file.exists()){
				file.renameTo(new File(BookCollectionUtil.filepath + "tourist_" + BookCollectionUtil.translateFilename ));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Renames a whole bookbackup entry under PLUGIN_SDPATH, between the name "tourist" and the
	 * user id, with the same result rules as the translate helper.
	 */
	private static boolean renameToursitOfflineBackup(String ggid,int type){
		if(type == 1){
			File file = new File(AppConfig.PLUGIN_SDPATH + "/bookbackup/tourist");
			if (file.exists()){
				if(ggid != null && !ggid.equals("")){
					file.renameTo(new File(AppConfig.PLUGIN_SDPATH +  "/bookbackup/" + ggid));
					return true;
				}else{
					return false;
				}
				
			}
		}else if(type == 2){
			File file = new File(AppConfig.PLUGIN_SDPATH + "/bookbackup/"+ ggid);
			if (file.exists()){
				file.renameTo(new File(AppConfig.PLUGIN_SDPATH + "/bookbackup/tourist"));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Renames the collection file in the user folder between the "tourist_" prefix and the
	 * "<ggid>_" prefix.
	 */
	private static boolean renameToursitCollection(String ggid,int type){
		if(type == 1){
			File file = new File(AppConfig.SDPATH + "/user/tourist_"+ BookCollectionUtil.filename);
			if (file.exists()){
				if(ggid != null && !ggid.equals("")){
					file.renameTo(new File(AppConfig.SDPATH +  "/user/" + ggid + "_" + BookCollectionUtil.filename));
					return true;
				}else{
					return false;
				}
				
			}
		}else if(type == 2){
			File file = new File(AppConfig.SDPATH + "/user/"+ ggid + "_" + BookCollectionUtil.filename);
			if (file.exists()){
				file.renameTo(new File(AppConfig.SDPATH + "/user/tourist_" +BookCollectionUtil.filename));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Renames the bookbackup directory under SDPATH (not the plugin root) between "tourist" and
	 * the user id.
	 */
	private static boolean renameToursitImport(String ggid,int type){
		if(type == 1){
			File file = new File(AppConfig.SDPATH +"bookbackup/tourist/");
			if (file.exists()){
				if(ggid != null && !ggid.equals("")){
					file.renameTo(new File(AppConfig.SDPATH +  "bookbackup/" + ggid +"/"));
					return true;
				}else{
					return false;
				}
				
			}
		}else if(type == 2){
			File file = new File(AppConfig.SDPATH +"bookbackup/"+ ggid+"/");
			if (file.exists()){
				file.renameTo(new File(AppConfig.SDPATH + "bookbackup/tourist/"));
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 设置数据缓存
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void setDiskCache(String key, String value) throws IOException {
		// Writes to the same path that getDiskCache reads, so the modification time set here is
		// what isCacheDataFailure later measures.
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "cache/", "cache_" + key + ".data", value , false);
	}
	
	/**
	 * 获取缓存数据
	 * 
	 * @param key
	 * @return
	 */
	public String getDiskCache(String key) {
		// Stays null when the read throws, so callers get null instead of an exception.
		String content = null;
		try {
			content = FileUtils.ReadTxtFile(AppConfig.SDPATH + "cache/cache_" + key + ".data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	/**
	 * 删除缓存数据
	 * 
	 * @param key
	 * @return
	 */
	public boolean removeDiskCache(String key) {
		// Stays false when removal throws.
		boolean removeFlag = false;
		try {
			removeFlag = FileUtils.RemoveTxtFile(AppConfig.SDPATH + "cache/cache_" + key + ".data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return removeFlag;
	}
}
