/*
 * Builds the bookshelf list on a background task. It merges the locally saved collection file with
 * the server's bookrack list, writes the merged result back, then adds reading progress from the
 * history file and appends transcoded and imported books. doInBackground reads the cache and may
 * post the processed cache early as message 1001. It fetches from the network when forced or when
 * the cache is empty, and always finishes through dealList. onPostExecute delivers the final list
 * as message 20, so a handler can receive two lists per run. The static path fields are shared
 * with isExistCollection, which checks membership without running the task.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.DateUtil;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCollectionUtil extends CommonAsyncTask<Integer, Void, List<BookInfo>> {
	private static final String TAG = BookCollectionUtil.class.getSimpleName();
	/**
	 * Directory holding both the collection file and the transcode file; the static lookup and the
	 * task read the same files through it.
	 */
	public static String filepath = AppConfig.SDPATH + "user/";
	public static String filename = "book_collect_4_0.dat";
	public static String translateFilename = "book_collection_transcode.dat";

	/**
	 * Single shared cache, used here for the "ggid" value that picks the import folder and is sent
	 * with the bookrack request.
	 */
	private static CacheUtils cacheutils = CacheUtils.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Context context;
	/**
	 * When true the server is queried even if the cache already holds books; when false only an
	 * empty cache triggers a fetch.
	 */
	private boolean mustRefresh;
	private Handler handler;

	public BookCollectionUtil(Context context, Handler handler, boolean mustRefresh) {
		this.context = context;
		this.handler = handler;
		this.mustRefresh = mustRefresh;
	}

	/**
	 * An empty ggid maps to the "tourist" folder, so for example ggid "" gives PLUGIN_SDPATH +
	 * "bookbackup/tourist/". dealList calls this once for the folder and again for each file.
	 */
	public static String getFilePath() {
		return AppConfig.PLUGIN_SDPATH + "bookbackup/"
				+ (cacheutils.getDiskCache("ggid").equals("") ? "tourist" : cacheutils.getDiskCache("ggid")) + "/";
	}

	@Override
	protected List<BookInfo> doInBackground(Integer... param) {
		List<BookInfo> list = new ArrayList<BookInfo>();
		list.addAll(getBookInfosFromCache());
		LogUtils.debug(TAG, "缓存" + list + ";mustRefresh:" + mustRefresh);
		// 如果mustRefresh为true或者缓存为空的话,从网络获取
		if (mustRefresh || list.isEmpty()) {
			// The early 1001 message is sent only when cached books exist and the caller passed 0
			// as the first parameter, so the shelf can show cached data while the request runs;
			// with no parameter it is skipped.
			if (!list.isEmpty() && param.length > 0 && param[0] == 0) {
				LogUtils.debug(TAG, "缓存size:" + list.size());
				List<BookInfo> temp = dealList(list);
				// 返回缓存中的处理过的书架数据
				handler.obtainMessage(1001, temp).sendToTarget();
			}
			List<BookInfo> newBooks;
			Map<String, Object> params = ApiUtil.addRequiredParam();
			params.put("pn", 1);
			// Page 1 with a page size of 1000 asks for the whole shelf in one request.
			params.put("ps", 1000);
			params.put("delcache", "1");
			params.put(ApiUrl.ggid, cacheutils.getDiskCache("ggid"));
			com.evrotia.bookv4.been.Result result = ApiUtil.getResult(ApiUrl.url_collect_bookrack, params, false, null);
			// With a null result the cached list goes through dealList unchanged.
			if (result != null) {
				try {
					Type listType = new TypeToken<List<BookInfo>>() {
					}.getType();
					List<BookInfo> fetchedList = gson.fromJson(result.Content, listType);
					newBooks = new ArrayList<BookInfo>();
					if (fetchedList != null && !fetchedList.isEmpty()) {
						LogUtils.debug(TAG, "联网size:" + fetchedList.size());
						for (BookInfo bookInfo : fetchedList) {
							// 已存在的书籍
							BookInfo tempBookInfo = BookUtil.getBookInfo(filepath, filename, bookInfo.BookId + "");
							if (tempBookInfo != null) {
								if (bookInfo.IsNewUpdate == 1) {

									// For an updated book, a failed cached menu check clears
									// isDeleteUpdate; otherwise an update the user already
									// dismissed keeps its local IsNewUpdate and isDeleteUpdate
									// values.
									if (BookUtil.isCacheMaxMenuDataFailure(bookInfo.MaxMenuTime)) {
										bookInfo.isDeleteUpdate = false;
									} else {
										if (tempBookInfo.isDeleteUpdate) {
											LogUtils.debug(TAG, "tempBookInfo.IsNewUpdate:" + tempBookInfo.IsNewUpdate);
											bookInfo.IsNewUpdate = tempBookInfo.IsNewUpdate;
											bookInfo.isDeleteUpdate = tempBookInfo.isDeleteUpdate;
										} else {
											bookInfo.isDeleteUpdate = false;
										}
									}
								}

								// Known books keep their first add time, so refreshing does not
								// reorder the shelf, which dealList sorts by addTime.
								bookInfo.addTime = tempBookInfo.addTime;// 添加时间
								LogUtils.debug(TAG, "addTime0  " + bookInfo.BookName);
								if (tempBookInfo.isDelete) {
									continue;
								} else {
									bookInfo.type = 1;
									newBooks.add(bookInfo);
								}
							} else {// 新书 设置status和添加时间
								// Books seen for the first time get the current time and so sort
								// to the top.
								bookInfo.isDelete = false;
								bookInfo.type = 1;
								bookInfo.addTime = DateUtil.getTimes(new Date());
								LogUtils.debug(TAG, "addTime1  " + bookInfo.BookName);
								newBooks.add(bookInfo);
							}
						}
					}

					// 版本类型：single_book:单书版 ， collection_book:书城版
					String ver_type = context.getString(R.string.version_type);
					// 如果为单书版或者书城版本且是第一次进入程序的话，则将缓存中的书的addTime设为当前时间
					if (ReaderApplication.isFirst
							&& ((!StringUtils.isEmpty(ver_type) && ver_type.equals("single_book")) || (!StringUtils
									.isEmpty(ver_type) && ver_type.equals("collection_book")))) {
						// The flag is cleared before the loop, so this reset runs once until
						// something sets isFirst again.
						ReaderApplication.isFirst = false;
						if (!list.isEmpty()) {
							for (BookInfo bookInfo : list) {
								// These new times are copied onto the matching network books in
								// the next loop, so on first run every known book shares roughly
								// the current time.
								bookInfo.addTime = DateUtil.getTimes(new Date());
								LogUtils.debug(TAG, "addTime2  " + bookInfo.BookName);
							}
						}
					}

					// 已在缓存中的书籍沿用缓存中的addTime，并从缓存列表中替换为网络数据
					List<BookInfo> temp = new ArrayList<BookInfo>();
					// Each network book that matches a cached one by BookId takes its addTime, and
					// the cached object is marked for removal. Cached books the server no longer
					// returns stay. Example: cache {1,2} and server {2,3} give {1, server 2, 3}.
					for (BookInfo newBook : newBooks) {
						for (BookInfo bookInfo : list) {
							if (bookInfo.BookId == newBook.BookId) {
								temp.add(bookInfo);
								newBook.addTime = bookInfo.addTime;// 添加时间
								LogUtils.debug(TAG, "addTime3  " + bookInfo.BookName);
								break;
							}
						}
					}
					// temp holds the very objects taken from list, so removeAll drops them before
					// the network copies are appended.
					list.removeAll(temp);
					list.addAll(newBooks);

					// When cache and server are both empty, nothing is written.
					if (!list.isEmpty()) {
						BookUtil.saveBooks(filepath, filename, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return dealList(list);
	}

	/**
	 * 获取缓存中没有删除的书籍
	 */
	private List<BookInfo> getBookInfosFromCache() {
		List<BookInfo> list = new ArrayList<BookInfo>();
		// 获取缓存中的书籍
		List<BookInfo> list_temp = BookUtil.getBookListCache(filepath, filename);
		// A missing or empty file yields an empty list, which forces a network fetch in
		// doInBackground.
		if (list_temp != null && !list_temp.isEmpty()) {
			for (BookInfo bookInfo : list_temp) {
				if (!bookInfo.isDelete) {
					list.add(bookInfo);
				}
			}
		}
		return list;
	}

	/**
	 * 列表缓存复制(处理已读历史记录及各部电子小说导入的书籍)
	 */
	private List<BookInfo> dealList(List<BookInfo> temp) {
		// A new list is built so appending transcoded and imported books leaves the caller's list
		// alone; the BookInfo objects are shared and changed in place.
		List<BookInfo> list = new ArrayList<BookInfo>();
		list.addAll(temp);
		if (list != null && !list.isEmpty()) {
			int index = 0;
			for (BookInfo bookInfo : list) {
				bookInfo.isDelete = false;// 经过getBookInfosFromCache的去除，网络获取的置为false
				// 读取本地JSON已读记录存放文件，得到当前阅读的章节目录，剩余未读章节数量；
				// 如果没有阅读记录则显示总的章节数目，
				BookHistory bookHistory = BookHistoryUtil.GetBookId(bookInfo.BookId);
				if (bookHistory != null) {
					bookInfo.currentMenu = context.getResources().getString(R.string.label) + bookHistory.menu_name;
					// Example: MaxMenuId 120 and history menu_id 100 give "20" plus the unread
					// label; menu_id 120 or higher gives the no_unread text. Without history the
					// full MaxMenuId count is shown.
					int remain_Count = bookInfo.MaxMenuId - bookHistory.menu_id;
					if (remain_Count <= 0) {
						bookInfo.unReadInfo = context.getResources().getString(R.string.no_unread);
					} else {
						bookInfo.unReadInfo = remain_Count + context.getResources().getString(R.string.unread);
					}
				} else {
					bookInfo.unReadInfo = bookInfo.MaxMenuId + context.getResources().getString(R.string.unread);
				}
				// Only shelf books are counted, before transcoded and imported ones are added; an
				// empty shelf stores 0.
				if (bookInfo.IsNewUpdate == 1) {
					index++;
				}
			}
			// 缓存出书籍更新的数目
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", index);
		} else {
			// 缓存出书籍更新的数目
			SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
		}

		// Transcoded books are appended without progress text and are not counted as updates.
		List<BookInfo> listTemp = BookUtil.getBookListCache(filepath, translateFilename);
		if (listTemp != null && !listTemp.isEmpty()) {
			list.addAll(listTemp);
		}
		// 加载电子小说导入的书籍
		File filePath = new File(getFilePath());
		// A missing folder, or a plain file at that path, skips imports.
		if (filePath != null && filePath.isDirectory()) {
			String[] files = filePath.list();
			if (files != null && files.length > 0) {
				// Each file holds one BookInfo as JSON; when parsing fails or yields null, the file
				// is skipped.
				for (String file : files) {
					String content = FileUtils.ReadTxtFile(getFilePath() + file);
					Type bookInfoType = new TypeToken<BookInfo>() {
					}.getType();
					BookInfo bookInfo = null;
					try {
						bookInfo = gson.fromJson(content, bookInfoType);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bookInfo != null) {
						list.add(bookInfo);
					}
				}
			}
		}
		// BookUtil returns a new list sorted newest first by addTime, hence the reassignment.
		if (!list.isEmpty()) {
			// 按添加时间降序排序
			list = BookUtil.getBookListCacheBySortWithAddtimeByDesc(list);

		}
		return list;
	}

	/**
	 * 是否已经存在指定的收藏书籍
	 * 
	 * @param bookId
	 * @return
	 */
	public static boolean isExistCollection(int bookId) {
		// The key is the id as a decimal string, and no isDelete check happens here; any read
		// error returns false.
		boolean result = false;
		try {
			LinkedHashMap<String, BookInfo> book_collect = BookUtil.getCacheMap(filepath, filename);
			if (book_collect != null) {
				String keyname = Integer.toString(bookId);
				if (book_collect.containsKey(keyname)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<BookInfo> result) {
		super.onPostExecute(result);
		LogUtils.debug(TAG, "onPostExecute result:" + result);
		// Message 20 carries the final list; it may follow an earlier 1001 message from the same
		// run.
		handler.obtainMessage(20, result).sendToTarget();
	}
}
