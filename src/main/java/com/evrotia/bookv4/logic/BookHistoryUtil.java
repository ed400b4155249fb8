/*
 * Keeps per-book reading history in a JSON file that maps book id strings to BookHistory records,
 * with static helpers and a background task over the same file. The constructors prepare state:
 * one builds a fresh record from reading position, one wraps or creates a record for saving, and
 * the handler ones serve reads. doInBackground picks an action from its first Integer parameter,
 * and onPostExecute posts the result with that same code as the message what, except after a save.
 * Every call rereads the whole file, and every write rewrites it. Saving also sets preference
 * flags for first reading and current reading.
 */
package com.evrotia.bookv4.logic;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**************************************************************
 * BookHistoryUtil 异步任务处理相关操作
 *************************************************************/
public class BookHistoryUtil extends CommonAsyncTask<Integer, Void, Object> {
	/**
	 * These codes serve as the task's first parameter and as the what of the reply message.
	 */
	public static final int HISTORY_SAVE = 4;
	public static final int HISTORY_GET_LAST = 5;
	public static final int HISTORY_GET_BOOKID = 6;
	public static final int HISTORY_GET_LIST = 7;

	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = "book_history.dat";
	private BookHistory his;
	private BookInfo bookInfo;
	private Handler handler;
	private int book_id;
	/**
	 * Stays 0 until the task runs; onPostExecute posts nothing for 0 or HISTORY_SAVE.
	 */
	private int style = 0;

	public BookHistoryUtil() {

	}

	public BookHistoryUtil(Handler handler) {
		this.handler = handler;
	}

	public BookHistoryUtil(Handler handler, int book_id) {
		this.book_id = book_id;
		this.handler = handler;
	}

	/**
	 * 保存浏览记录
	 * 
	 * @param bookInfo
	 * @param menu_id
	 * @param menu_name
	 * @param beg
	 * @param end
	 * @param percent
	 * @param beginContent
	 */
	public BookHistoryUtil(BookInfo bookInfo, int menu_id, String menu_name, int beg, int end, String percent, String beginContent) {
		// read_time uses this fixed pattern because HistorySortByDate parses it back with
		// StringUtils.toDate; save overwrites it with the same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		his = new BookHistory();
		this.bookInfo = bookInfo;
		his.author_name = bookInfo.Author;
		his.book_id = bookInfo.BookId;
		his.book_name = bookInfo.BookName;
		his.image_url = bookInfo.Webface;
		his.menu_id = menu_id;
		his.menu_name = menu_name;
		his.read_time = sdf.format(new Date());
		his.buf_begin = beg;
		his.buf_end = end;
		his.percent = percent;
		his.read_content = beginContent;
		his.nativeFilePath = bookInfo.nativeFilePath;
		his.dependType = bookInfo.dependType;
	}

	/**
	 * 保存阅读记录
	 * 
	 * @param bookInfo
	 * @param his
	 */
	public BookHistoryUtil(BookInfo bookInfo, BookHistory his) {
		this.bookInfo = bookInfo;

		// Without a record, a minimal one with book identity and no reading position is saved.
		if (his == null) {
			his = new BookHistory();
			his.book_id = bookInfo.BookId;
			his.book_name = bookInfo.BookName;
			his.nativeFilePath = bookInfo.nativeFilePath;
			his.dependType = bookInfo.dependType;
		}

		this.his = his;
	}

	/**
	 * 保存阅读记录
	 */
	public void saveHistory() {
		save(bookInfo, his);
	}

	/**
	 * 保存阅读记录
	 */
	private static void save(BookInfo bookInfo, BookHistory his) {
		// 更新阅读时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// read_time is refreshed on every save, so the book just saved sorts first in GetList.
		his.read_time = sdf.format(new Date());
		// 获取浏览记录
		LinkedHashMap<String, BookHistory> history = Get();
		if (history == null || history.size() <= 0) {
			history = new LinkedHashMap<String, BookHistory>();
		}
		// 记录浏览记录
		String keyname = Integer.toString(his.book_id);
		// Removing before put moves the key to the end of the LinkedHashMap's insertion order; a
		// plain put would keep the old position.
		if (history.containsKey(keyname)) {
			history.remove(keyname);
		}
		history.put(keyname, his);
		Gson gson = new GsonBuilder().create();
		Type t = new TypeToken<LinkedHashMap<String, BookHistory>>() {
		}.getType();
		String strValue = gson.toJson(history, t);
		FileUtils.WriterTxtFile(filepath, filename, strValue, false);

		// 读取缓存的书籍信息
		if (bookInfo != null) {
			CacheUtils cacheutils = CacheUtils.getInstance();
			String cacheContent = cacheutils.getDiskCache("BookInfo_" + bookInfo.BookId);
			BookInfo b = null;
			if (!StringUtils.isEmpty(cacheContent)) {
				try {
					Type listType = new TypeToken<BookInfo>() {
					}.getType();
					b = gson.fromJson(cacheContent, listType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// 第一次阅读
		if (!SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack",
				"first_current_3_2")) {
			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_current_3_2",
					true);

			SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack",
					"refresh_current_tips", true);
		}

		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);

	}

	/**
	 * 获取阅读记录
	 */
	public static LinkedHashMap<String, BookHistory> Get() {
		LinkedHashMap<String, BookHistory> history = new LinkedHashMap<String, BookHistory>();
		// A missing or empty file gives an empty map. Corrupt JSON throws before assignment, so
		// the file is deleted and the empty map is returned.
		String strValue = FileUtils.ReadTxtFile(filepath + filename);
		try {
			if (!StringUtils.isEmpty(strValue)) {
				Type t = new TypeToken<LinkedHashMap<String, BookHistory>>() {
				}.getType();
				Gson gson = new Gson();
				history = gson.fromJson(strValue, t);
			}
		} catch (Exception e) {
			File file = new File(filepath + filename);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}
		return history;
	}

	/**
	 * 获取指定ID的阅读记录
	 */
	public static BookHistory GetBookId(int book_id) {
		BookHistory history = null;

		LinkedHashMap<String, BookHistory> allHistory = Get();
		if (allHistory != null && allHistory.size() > 0) {
			// Keys are the book id as a decimal string, matching save.
			String keyname = Integer.toString(book_id);
			if (allHistory.containsKey(keyname)) {
				history = allHistory.get(keyname);
			}
		}
		return history;
	}

	public void getBookId() {
		// Runs the file lookup off the caller's thread for the constructor's book_id; the result
		// reaches the receiver through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = handler.obtainMessage(HISTORY_GET_BOOKID, GetBookId(book_id));
				message.sendToTarget();
			}
		}).start();
	}

	/**
	 * 移除指定的ID
	 */
	public boolean RemoveBookId(int book_id) {
		// The file is rewritten only when the key existed, and the return value reports whether it
		// did.
		boolean rs = false;
		LinkedHashMap<String, BookHistory> history = Get();
		if (history != null && history.size() > 0) {
			String keyname = Integer.toString(book_id);
			if (history.containsKey(keyname)) {
				history.remove(keyname);
				Gson gson = new GsonBuilder().create();
				Type t = new TypeToken<LinkedHashMap<String, BookHistory>>() {
				}.getType();
				String strValue = gson.toJson(history, t);
				FileUtils.WriterTxtFile(filepath, filename, strValue, false);
				rs = true;
			}
		}
		return rs;
	}

	/**
	 * 获取浏览记录列表
	 * 
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList<BookHistory> GetList() {
		LinkedHashMap<String, BookHistory> list = Get();
		ArrayList<BookHistory> listItem;
		// Returns null rather than an empty list when there is no history; GetLastBookHistory
		// checks for that.
		if (list != null && list.size() > 0) {
			listItem = new ArrayList<BookHistory>();
			Iterator iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				BookHistory his = list.get(key);
				listItem.add(his);
			}
			// Sorted newest first, so index 0 is the last book read.
			Collections.sort(listItem, new HistorySortByDate());
		} else {
			listItem = null;
		}
		return listItem;
	}

	/**
	 * 获取最后一次阅读记录
	 * 
	 * @return
	 */
	public BookHistory GetLastBookHistory() {
		ArrayList<BookHistory> booklist = GetList();
		if (booklist != null && booklist.size() > 0) {
			return booklist.get(0);
		}
		return null;
	}

	/**************************************************************
	 * 异步任务处理
	 *************************************************************/
	@Override
	protected Object doInBackground(Integer... params) {
		// params[0] is required. For HISTORY_GET_BOOKID, params[1] is the id rather than the
		// book_id field, as in execute(HISTORY_GET_BOOKID, 42).
		style = params[0];
		if (style == HISTORY_GET_LAST) {
			return GetLastBookHistory();
		} else if (style == HISTORY_SAVE) {
			save(bookInfo, his);
		} else if (style == HISTORY_GET_BOOKID) {
			return GetBookId(params[1]);
		} else if (style == HISTORY_GET_LIST) {
			return GetList();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (style == HISTORY_SAVE || style == 0) {
			return;
		}
		Message message = null;

		if (style == HISTORY_GET_LAST) {
			message = handler.obtainMessage(HISTORY_GET_LAST, result);
		} else if (style == HISTORY_GET_BOOKID) {
			message = handler.obtainMessage(HISTORY_GET_BOOKID, result);
		} else if (style == HISTORY_GET_LIST) {
			message = handler.obtainMessage(HISTORY_GET_LIST, result);
		}

		message.sendToTarget();

	}

	/***********************************************************************************
	 * HistorySortByDate提供浏览记录的时间排序功能
	 **********************************************************************************/
	@SuppressWarnings("rawtypes")
	public class HistorySortByDate implements Comparator {
		/**
		 * Orders by parsed read_time descending: a later time returns -1 and sorts first, and
		 * equal times return 0.
		 */
		public int compare(Object object1, Object object2) {

			BookHistory b1 = (BookHistory) object1;
			BookHistory b2 = (BookHistory) object2;

			Date date1 = StringUtils.toDate(b1.read_time);
			Date date2 = StringUtils.toDate(b2.read_time);
			if (date1.getTime() > date2.getTime()) {
				return -1;
			} else if (date1.getTime() < date2.getTime()) {
				return 1;
			} else {
				return 0;
			}

		}
	}

}
