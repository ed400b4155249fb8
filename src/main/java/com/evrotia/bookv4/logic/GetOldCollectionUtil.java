package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the collections that older versions saved: JSON maps of book id to book, one per file.
 */
public class GetOldCollectionUtil {
	private final String[] paths;

	public GetOldCollectionUtil(String[] paths) {
		this.paths = paths;
	}

	public List<BookInfo> getCollection() {
		List<BookInfo> books = new ArrayList<BookInfo>();
		for (String path : paths) {
			String text = FileUtils.ReadTxtFile(path);
			if (StringUtils.isEmpty(text)) {
				continue;
			}
			try {
				LinkedHashMap<String, BookInfo> map = new Gson().fromJson(text,
						new TypeToken<LinkedHashMap<String, BookInfo>>() {
						}.getType());
				if (map != null) {
					books.addAll(map.values());
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return books;
	}
}
