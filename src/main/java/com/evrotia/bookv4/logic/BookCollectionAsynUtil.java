/*
 * Keeps the local collection (bookshelf) file in step with the server. Collections are stored as
 * JSON maps from book id to BookInfo, in a file named after the URL-encoded ggid or "tourist", or
 * in a second translate file when dependType is 1. doInBackground dispatches an action code to
 * saving, bulk deletion or single-book deletion. Each action first resolves the user file and then
 * reads it through Get() and rewrites it, so userFlag and dependType must be set before Get() or
 * removeBookById run. Deletions are applied locally first and then sent to the server one book at
 * a time; saves write locally, then report books of type 1.
 */
package com.evrotia.bookv4.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步保存收藏书籍
 */
public class BookCollectionAsynUtil extends
		CommonAsyncTask<Integer, Void, Boolean> {
	private static final String TAG = BookCollectionAsynUtil.class.getSimpleName();
	public static String filepath = AppConfig.SDPATH + "/user/";
	public static String filename =   BookCollectionUtil.filename;
	/**
	 * ggid is static, so every instance shares the value most recently resolved by save,
	 * deleteBook or deleteDate.
	 */
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private static String ggid = null;
	private final String suffix = ".dat";
	private Context context;
	private List<BookInfo> bookCollectList;
	
	private List<BookInfo> native_bookCollectList;
	private List<BookInfo> translate_deleteList;
	
	private String userFlag;
	/**
	 * Selects the file that Get() and removeBookById use: 0 is the main collection file, 1 the
	 * translate file.
	 */
	private int dependType = 0;
	
	/**
	 * Action codes for doInBackground's first argument.
	 */
	public static final int SYN_COLLECTION_LIST = 1;
	public static final int DELETE_COLLECTION_LIST = 2;
	public static final int DELETE_BOOK = 3;
	private Handler handler;
	private boolean isIntroduce;
	/**
	 * Handler message codes; a handler is only set through the four-argument constructor, so other
	 * instances send nothing.
	 */
	public static final int SYN_COLLECTION_LIST_SUCCESS = 1003;
	public static final int DELETE_COLLECTION_LOCAL_SUCCESS = 1004;	
	public static final int ADD_COLLECTION_LOCAL_SUCCESS = 1005;	
	public BookCollectionAsynUtil(Context context, String userFlag) {
		super();
		this.context = context;
		this.userFlag = userFlag;
	}

	public BookCollectionAsynUtil(Context context, List<BookInfo> bookCollectList, String userFlag) {
		super();
		this.context = context;
		this.bookCollectList = bookCollectList;
		this.userFlag = userFlag;
	}

	public BookCollectionAsynUtil(Context context, List<BookInfo> bookCollectList, String userFlag, Handler handler) {
		super();
		this.context = context;
		this.bookCollectList = bookCollectList;
		this.userFlag = userFlag;
		 this.handler = handler;
	}
	
	public BookCollectionAsynUtil(Context context, List<BookInfo> bookCollectList, 
			List<BookInfo> native_bookCollectList,List<BookInfo> translate_deleteList,String userFlag) {
		super();
		this.context = context;
		this.bookCollectList = bookCollectList;
		this.native_bookCollectList = native_bookCollectList;
		this.translate_deleteList = translate_deleteList;
		this.userFlag = userFlag;
	}
	public void setIsIntroduce(boolean isIntroduce){
		this.isIntroduce = isIntroduce;
	}

	/** 直接异步调用保存 */
	public void save(List<BookInfo> bookcol) {
		try {
			// If the cache read or encoding throws, ggid keeps its previous static value.
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Get() reads the file of userFlag, so it names the file written below.
		userFlag = ggid != null && !ggid.equals("") ? ggid : "tourist";
		LinkedHashMap<String, BookInfo> temp = Get();
		if (temp == null) {
			temp = new LinkedHashMap<String, BookInfo>();
		}
		LinkedHashMap<String, BookInfo> book_collect = new LinkedHashMap<String, BookInfo>();
		int i = 0;
		Gson gson = new GsonBuilder().create();
		// The books passed in are placed first in book_collect, and after the loop the remaining
		// old entries are appended. For example, a file holding {5, 7} saved with [7, 9] becomes
		// {7, 9, 5}, so newly saved books lead the map order.
		for (i = 0; i < bookcol.size(); i++) {
			BookInfo bookInfo = null;
			//是单本书
			if(isIntroduce){
				String cacheContent = cacheutils.getDiskCache("BookInfo_"+bookcol.get(i).BookId);
				//先本地看有无该书详细，有的话，先使用
				if(!StringUtils.isEmpty(cacheContent)){
					try {
						bookInfo = gson.fromJson(cacheContent, new TypeToken<BookInfo>() {}.getType());
						if(bookInfo.dependType== 0){
							bookInfo.type = 1;
							bookcol.get(i).type = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					bookInfo = bookcol.get(i);
				}
			}else {
				bookInfo = bookcol.get(i);
			}
			String keyname = Integer.toString(bookInfo.BookId);
			// Removing the old entry stops putAll(temp) from overwriting the fresh object and
			// keeps the new position.
			if (temp.containsKey(keyname)) {
				temp.remove(keyname);
			}
			bookInfo.isDelete = false;
			BookHistory bookHistory = BookHistoryUtil.GetBookId(bookInfo.BookId);
			if(bookHistory!=null){
				bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory.menu_name;
				// For example, MaxMenuId 120 with history at menu 100 gives "20" plus the unread
				// label; with no history, all MaxMenuId chapters count as unread.
				int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
				if(remain_Count<=0){
					bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
				}else {
					bookInfo.unReadInfo = remain_Count+context.getResources().getString(R.string.unread);
				}
			}else{
				bookInfo.unReadInfo = bookInfo.MaxMenuId+context.getResources().getString(R.string.unread);
			}
		//把加入时间也进行赋值
			BookInfo tempBookInfo = BookUtil.getBookInfo(filepath,filename, ""+bookInfo.BookId);
			if(tempBookInfo != null){
				bookInfo.addTime = tempBookInfo.addTime;
			}else {
				bookInfo.addTime = DateUtil.getTimes(new Date());
			}
			LogUtils.debug(TAG, "addTime4  "+bookInfo.BookName);
			book_collect.put(keyname, bookInfo);
		}
		book_collect.putAll(temp);
		String strValue = gson.toJson(book_collect,
				new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType());
		if (ggid != null && !ggid.equals("")) {
			FileUtils.WriterTxtFile(filepath, ggid + "_" + filename, strValue,
					false);
		} else {
			FileUtils.WriterTxtFile(filepath, "tourist_" + filename, strValue,
					false);
		}
		if(handler!=null){
			 handler.sendEmptyMessage(ADD_COLLECTION_LOCAL_SUCCESS);
		}
		
		// Flags the bookrack to reload; the result is only logged.
		boolean isTrue = SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		LogUtils.debug(TAG, "isTrue:" +isTrue);
		
	}

	/**
	 * Returns an empty map when the file is empty, and null when reading or parsing throws;
	 * callers treat null as "cannot update".
	 */
	private LinkedHashMap<String, BookInfo> Get() {
		try {
			LinkedHashMap<String, BookInfo> map = new LinkedHashMap<String, BookInfo>();
			String strValue = "";
			// Any dependType other than 0 or 1 leaves strValue empty, giving an empty map.
			if (dependType == 0) {
				strValue = FileUtils.ReadTxtFile(filepath + userFlag+"_"  + filename);
			} else if (dependType == 1) {
				strValue = FileUtils.ReadTxtFile(filepath + userFlag+"_" 
						+ BookCollectionUtil.translateFilename);
			}
			Log.i("collection", strValue);
			if (!StringUtils.isEmpty(strValue)) {
				Type type = new TypeToken<LinkedHashMap<String, BookInfo>>() {
				}.getType();
				Gson gson = new Gson();
				map = gson.fromJson(strValue, type);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Boolean doInBackground(Integer... integers) {
		// Every branch returns null, so the task's Boolean result carries no outcome; results
		// reach the caller through the handler and the files.
		if (integers[0] == SYN_COLLECTION_LIST) {
			Log.i("collection", "选择了同步");
			saveData(bookCollectList);
		} else if (integers[0] == DELETE_COLLECTION_LIST) {
			Log.i("collection", "选择了删除");
			deleteDate();
		}else if(integers[0] == DELETE_BOOK){
			LogUtils.info("collection", "删除单本书");
			deleteBook();
		}
		return null;
	}
	
	/**
	 * Removes bookCollectList from the main collection file, flags the bookrack for refresh, then
	 * asks the server to delete each book.
	 */
	private void deleteBook(){
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (ggid != null && !ggid.equals("")) {
			userFlag = ggid;
		} else {
			userFlag = "tourist";
		}
		Log.i("collection", "用户类别" + userFlag);
		// Forces the main file, since an earlier deleteDate on a shared field state could have
		// left 1.
		dependType = 0;
		for (int i = 0; i < bookCollectList.size(); i++) {
			removeBookById(userFlag, bookCollectList,true);
		}
		boolean isTrue = SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		LogUtils.debug("collection", "isTrue:" +isTrue);
		
		//发送到服务器
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("delcache", 1);
		params.put("ggid",cacheutils.getDiskCache("ggid"));
		Result result = null;
		try {
			for (int i = 0; i < bookCollectList.size(); i++) {
		    	params.put("book_id", bookCollectList.get(i).BookId);
		    	// If http_get throws AppException, the remaining books are not sent.
		    	result = ApiClient.http_get(ApiUrl.url_delete_collection, params, true, false);
		    	LogUtils.debug(TAG, "删除收藏到服务器--->" + result.Content);
		    	// A successful reply passes only that book to removeBookById, which rewrites the
		    	// file without it.
		    	if (result != null && !result.equals("")&&result.Success) {
		    		List<BookInfo> book_list = new ArrayList<BookInfo>();
		    		book_list.add(bookCollectList.get(i));
		    		removeBookById(userFlag, book_list,true);
		    	}
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the .dat cache file of each native book. The name comes from its path with the
	 * extension replaced and slashes turned into underscores, so "/sdcard/books/a.txt" becomes
	 * "_sdcard_books_a.dat" under BookCollectionUtil.getFilePath().
	 */
	private void deleteNatives(){
		if(native_bookCollectList==null||native_bookCollectList.isEmpty()){
			return;
		}
		for(BookInfo book:native_bookCollectList){
			//由本地文件路径得出缓存文件名
			String pathString = book.nativeFilePath;
			String fileName = pathString.substring(0,pathString.lastIndexOf("."))+suffix;
			fileName = fileName.replace("/", "_");
			
			//删除文件
			final File file = new File(BookCollectionUtil.getFilePath()+fileName);
			file.delete();
		}
	}
	
	/**
	 * 删除已收藏的书籍
	 */
	private boolean deleteDate(){
		//删除本地书籍
		deleteNatives();
		
		
		try {
			ggid = URLEncoder.encode(cacheutils.getDiskCache("ggid"),"utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (ggid != null && !ggid.equals("")) {
			userFlag = ggid;
		} else {
			userFlag = "tourist";
		}
		Log.i("collection", "用户类别" + userFlag);

		// removeBookById writes the file chosen by dependType, so it must be 1 for the translate
		// list and reset to 0 before the main list and the server step.
		dependType=1;
		for (int i = 0; i < translate_deleteList.size(); i++) {
			removeBookById(userFlag, translate_deleteList,true);
		}
		dependType=0;
		for (int i = 0; i < bookCollectList.size(); i++) {
			removeBookById(userFlag, bookCollectList,true);
		}
		//发送到服务器
		Map<String, Object> params = ApiUtil.addRequiredParam();
		params.put("delcache", 1);
		params.put("ggid",cacheutils.getDiskCache("ggid"));
		Result result = null;
		try {
			
			for (int i = 0; i < bookCollectList.size(); i++) {
		    	params.put("book_id", bookCollectList.get(i).BookId);
		    	result = ApiClient.http_get(ApiUrl.url_delete_collection, params, true, false);
		    	LogUtils.debug(TAG, "删除收藏到服务器--->" + result.Content);
		    	if (result != null && !result.equals("")&&result.Success) {
		    		List<BookInfo> book_list = new ArrayList<BookInfo>();
		    		book_list.add(bookCollectList.get(i));
		    		removeBookById(userFlag, book_list,true);
		    	}
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * 删除收藏书籍或者更新删除标记皆可
	 * @param userFlag 用户标识
	 * @param collectionList 待处理的收藏
	 * @param delete 是否删除
	 */
	public boolean removeBookById(String userFlag, List<BookInfo> collectionList,boolean delete) {
		try {
			// Get() reads the file named by the userFlag field while the write below uses the
			// parameter; the callers here pass the field itself, so both name the same file.
			LinkedHashMap<String, BookInfo> book_collect = Get();
			if(book_collect==null){
				return false;
			}
			for (int j = 0; j < collectionList.size(); j++) {
				String keyname = Integer.toString(collectionList.get(j).BookId);
				if (book_collect.containsKey(keyname)) {
					Log.i("collection", "包含-->" + keyname);
					// With delete false the entry stays and is only marked isDelete, which
					// saveData then skips when reporting to the server.
					if (delete) {
						book_collect.remove(keyname);
					} else {
						book_collect.get(keyname).isDelete = true;
						Log.i("collection", "修改状态-->");
						}
				}
			}
			Gson gson = new GsonBuilder().create();
			String strValue = gson.toJson(book_collect,
							new TypeToken<LinkedHashMap<String, BookInfo>>() {}.getType());
			// The rewritten map keeps the original order minus any removed keys.
			if (dependType == 0) {
				FileUtils.WriterTxtFile(filepath,userFlag + "_" + filename,strValue, false);
			} else if (dependType == 1) {
				FileUtils.WriterTxtFile(filepath, userFlag + "_" + BookCollectionUtil.translateFilename,strValue, false);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 读取本地收藏并按收藏时间排序
	public ArrayList<BookInfo> getBookListCache() {
		try {
			LinkedHashMap<String, BookInfo> list = Get();
			if(list == null){
				return null;
			}
			ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
			Iterator<?> iter = list.entrySet().iterator();

			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, BookInfo> entry = (Map.Entry<String, BookInfo>) iter
						.next();
				String key = entry.getKey();
				// Entries are copied in file order first; the sort then orders them by collect
				// time.
				listItem.add(list.get(key));
			}
			// 根据时间排序配置
			Collections.sort(listItem,new CollectSortByDate());
			return listItem;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 根据收藏时间排序
	public class CollectSortByDate implements Comparator<Object> {
		@SuppressLint("SimpleDateFormat")
		private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		@Override
		public int compare(Object d1, Object d2) {
			BookInfo s1 = (BookInfo) d1;
			BookInfo s2 = (BookInfo) d2;
			// When both times are present, the newer one sorts first: an earlier dt1 returns 1, a
			// later one -1 and an equal one 0.
			if (s1.CollectTime != null && !TextUtils.isEmpty(s1.CollectTime)
					&& s2.CollectTime != null
					&& !TextUtils.isEmpty(s2.CollectTime)) {
				Date dt1 = StringUtils.toDate(s1.CollectTime);
				Date dt2 = StringUtils.toDate(s2.CollectTime);
				if (dt1.getTime() < dt2.getTime()) {
					return 1;
				}
				return dt1.getTime() > dt2.getTime() ? -1 : 0;
			} else {
				// Books without a collect time go after those with one.
				return Boolean.compare(TextUtils.isEmpty(s1.CollectTime), TextUtils.isEmpty(s2.CollectTime));
			}
		}
	}
	// 读取本地收藏并按顺序排序
	public ArrayList<BookInfo> getBookListCacheByOrder() {
		try {
			LinkedHashMap<String, BookInfo> list = Get();
			if(list == null){
				return null;
			}
			ArrayList<BookInfo> listItem = new ArrayList<BookInfo>();
			Iterator<?> iter = list.entrySet().iterator();

			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, BookInfo> entry = (Map.Entry<String, BookInfo>) iter
						.next();
				String key = entry.getKey();
				listItem.add(list.get(key));
			}
			// 根据顺序排序配置
			Collections.sort(listItem,new SortByOrderUtil());
			return listItem;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 登录成功后，保存本地已有收藏，到服务器
	 */
	public boolean saveData(List<BookInfo> bookcol) {
		if(bookcol!=null && bookcol.size()>0){
			// save() writes locally and may set type to 1 on entries, which affects the id filter
			// below.
			save(bookcol);
			if(handler!=null){
				 // The success message is sent after the local save but before the server call, so
				 // it does not reflect the server result.
				 handler.sendEmptyMessage(SYN_COLLECTION_LIST_SUCCESS);
			}
			Map<String, Object> param = ApiUtil.addRequiredParam();
			String bookids = "";
			// Builds a comma-terminated id list of books that are not deleted and have type 1; ids
			// 3 and 8 give "3,8,".
			for (int i = 0; i < bookcol.size(); i++) {
				if (!bookcol.get(i).isDelete) {
					if(bookcol.get(i).type == 1){
						bookids = bookids + String.valueOf(bookcol.get(i).BookId) + ",";
					}
				}
			}
			// With no qualifying books, no server request is made; the method returns false either
			// way.
			if(!StringUtils.isEmpty(bookids)){
				param.put("book_id", bookids);
				param.put("ggid", cacheutils.getDiskCache("ggid"));
				ApiUtil.getResult(ApiUrl.url_add_collection, param, false, null);
			}
		}
		return false;
	}
	 
	
}
