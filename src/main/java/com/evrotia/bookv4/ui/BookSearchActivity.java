/*
 * Hosts the search page FragmentBookSearch full screen; the fragment is added only on a fresh
 * start, because after a restart the fragment manager restores it.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrotia.bookv4.widget.FragmentBookSearch;

/**
 * 搜索（插件列表的“立即搜索”打开）：与书城的搜索页是同一页 FragmentBookSearch。
 */
public class BookSearchActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentBookSearch()).commit();
		}
	}
}
