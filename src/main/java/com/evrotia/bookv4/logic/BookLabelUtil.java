package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书签: all bookmarks in one local file, a JSON list, newest first.
 */
public class BookLabelUtil {
	private static String filepath = AppConfig.SDPATH + "/user/";
	private static String filename = "book_label.dat";
	private static final Type TYPE = new TypeToken<List<BookLabel>>() {
	}.getType();

	private List<BookLabel> Get() {
		List<BookLabel> list = null;
		String strValue = FileUtils.ReadTxtFile(filepath + filename);
		try {
			if (!StringUtils.isEmpty(strValue)) {
				list = new Gson().fromJson(strValue, TYPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list == null ? new ArrayList<BookLabel>() : list;
	}

	private void Save(List<BookLabel> list) {
		FileUtils.WriterTxtFile(filepath, filename, new Gson().toJson(list, TYPE), false);
	}

	/** 添加书签 */
	public void AddBookLabel(BookLabel label) {
		List<BookLabel> list = Get();
		list.add(0, label);
		Save(list);
	}

	/** 获取指定书的书签 */
	public List<BookLabel> GetBookLabelList(int book_id) {
		List<BookLabel> labels = new ArrayList<BookLabel>();
		for (BookLabel label : Get()) {
			if (label.book_id == book_id) {
				labels.add(label);
			}
		}
		return labels;
	}

	/** 删除书签: the first of the book's bookmarks that begins at buf_begin. */
	public boolean RemoveBookLabelByBookId(int book_id, int buf_begin) {
		List<BookLabel> list = Get();
		for (BookLabel label : list) {
			if (label.book_id == book_id && label.buf_begin == buf_begin) {
				list.remove(label);
				Save(list);
				return true;
			}
		}
		return false;
	}
}
