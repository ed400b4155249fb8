package com.evrotia.bookv4.logic;

import android.content.Context;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.FileUtils;
import com.google.gson.Gson;

import java.io.InputStream;

/**
 * 单本书籍版本: the bundled book's BookInfo, JSON in the assets file "bookinfo.t" (its chapters lie
 * beside it under "&lt;BookId&gt;/").
 */
public class BookInfoUtil {

	public BookInfo getAssets(Context context) {
		BookInfo bookInfo = null;
		try {
			InputStream is = context.getAssets().open("bookinfo.t");
			bookInfo = new Gson().fromJson(FileUtils.ReadTxtFile(is), BookInfo.class);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookInfo == null ? new BookInfo() : bookInfo;
	}
}
