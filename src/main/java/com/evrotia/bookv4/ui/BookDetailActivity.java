package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evrotia.bookv4.been.BookInfo;

/**
 * A book's detail screen, opened with the extra "bookInfo".
 */
public class BookDetailActivity extends Activity {
	public BookInfo bookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		TextView name = new TextView(this);
		name.setText(bookInfo == null ? "" : bookInfo.BookName);
		setContentView(name);
	}
}
