/*
 * Reads and rewrites the per-user bookshelf file as a whole through Gson, keyed by each book id as
 * a decimal string. Every call works out the file name again from the cached ggid, so a change of
 * user switches files. Each change loads the full map, alters it and writes it all back. The
 * file's modification time also serves to judge whether a book's newest chapter is newer than the
 * shelf.
 */
package com.evrotia.bookv4.common;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The bookshelf file: a JSON map of book id to BookInfo, one file per user, named
 * "&lt;URL-encoded ggid or tourist&gt;_&lt;filename&gt;" in the given folder, as BookCollectionAsynUtil writes it.
 */
public class BookUtil {
	/**
	 * The TypeToken keeps the generic type, so Gson builds a LinkedHashMap of BookInfo values that
	 * keeps the file's key order.
	 */
	private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, BookInfo>>() {
	}.getType();

	private static String userFile(String filepath, String filename) {
		// Read from the disk cache on every call, so the file always follows the user signed in at
		// that moment.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		String user = "tourist";
		if (!StringUtils.isEmpty(ggid)) {
			try {
				// Encoding makes the ggid fit in a file name. A "/" becomes "%2F", for example, so
				// the file stays inside the folder.
				user = URLEncoder.encode(ggid, "utf-8");
			} catch (java.io.UnsupportedEncodingException e) {
				user = ggid;
			}
		}
		// filepath must end in a separator. For example "dir/" with user "tourist" and filename
		// "shelf" gives "dir/tourist_shelf".
		return filepath + user + "_" + filename;
	}

	public static LinkedHashMap<String, BookInfo> getCacheMap(String filepath, String filename) {
		String text = FileUtils.ReadTxtFile(userFile(filepath, filename));
		// A missing or empty file gives null, not an empty map; the methods below handle both.
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		// Malformed JSON makes Gson throw, and nothing here catches it.
		return new Gson().fromJson(text, MAP_TYPE);
	}

	public static BookInfo getBookInfo(String filepath, String filename, String bookId) {
		LinkedHashMap<String, BookInfo> map = getCacheMap(filepath, filename);
		return map == null ? null : map.get(bookId);
	}

	public static List<BookInfo> getBookListCache(String filepath, String filename) {
		LinkedHashMap<String, BookInfo> map = getCacheMap(filepath, filename);
		// Never returns null: the values are copied into a new list in the map's order.
		return map == null ? new ArrayList<BookInfo>() : new ArrayList<BookInfo>(map.values());
	}

	/** Writes the books over their entries; entries not in the list (books marked deleted) stay. */
	public static void saveBooks(String filepath, String filename, List<BookInfo> books) {
		LinkedHashMap<String, BookInfo> map = getCacheMap(filepath, filename);
		if (map == null) {
			map = new LinkedHashMap<String, BookInfo>();
		}
		for (BookInfo book : books) {
			// Keyed by the decimal BookId. A book already on the shelf is replaced and keeps its
			// place, and a new one is added at the end.
			map.put(Integer.toString(book.BookId), book);
		}
		write(filepath, filename, map);
	}

	private static void write(String filepath, String filename, LinkedHashMap<String, BookInfo> map) {
		File file = new File(userFile(filepath, filename));
		// Splits the resolved path back into the folder (with a trailing "/") and the file name,
		// the form FileUtils takes.
		FileUtils.WriterTxtFile(file.getParent() + "/", file.getName(), new Gson().toJson(map, MAP_TYPE), false);
	}

	/**
	 * True when the newest chapter (MaxMenuTime, "yyyy-MM-dd HH:mm:ss") came after the shelf file was
	 * last written, so an update mark dismissed before it no longer holds.
	 */
	public static boolean isCacheMaxMenuDataFailure(String MaxMenuTime) {
		if (StringUtils.isEmpty(MaxMenuTime)) {
			return false;
		}
		File file = new File(userFile(BookCollectionUtil.filepath, BookCollectionUtil.filename));
		// Returns true when there is no file, or when the chapter time in milliseconds is later
		// than the file's last write. Example: a chapter at 10:00 and a file written at 09:00 give
		// true.
		return !file.exists() || StringUtils.toDate(MaxMenuTime).getTime() > file.lastModified();
	}

	/** Newest added first; books without an add time last. */
	public static List<BookInfo> getBookListCacheBySortWithAddtimeByDesc(List<BookInfo> list) {
		// Sorts a copy, so the caller's list keeps its order.
		List<BookInfo> sorted = new ArrayList<BookInfo>(list);
		Collections.sort(sorted, new Comparator<BookInfo>() {
			@Override
			public int compare(BookInfo a, BookInfo b) {
				// Comparing b to a gives newest first. Long.compare avoids the overflow a
				// subtraction could hit.
				return Long.compare(addTime(b), addTime(a));
			}
		});
		return sorted;
	}

	private static long addTime(BookInfo book) {
		try {
			// Null, empty or non-numeric text makes parseLong throw, which gives 0 and sorts the
			// book last.
			return Long.parseLong(book.addTime);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Clears the book's update mark: the user has seen the update. */
	public static void deleUpdate(int bookId, String filepath, String filename) {
		LinkedHashMap<String, BookInfo> map = getCacheMap(filepath, filename);
		BookInfo book = map == null ? null : map.get(Integer.toString(bookId));
		if (book != null) {
			// Both flags are changed and the whole map is written back. An unknown id or a missing
			// file writes nothing.
			book.IsNewUpdate = 0;
			book.isDeleteUpdate = true;
			write(filepath, filename, map);
		}
	}
}
