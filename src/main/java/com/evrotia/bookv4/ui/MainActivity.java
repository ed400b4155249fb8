/*
 * Hosts the store fragment, committed with commitNow so it is attached before onStart calls
 * showData on it; StartUp runs the start screen and version check. Back does not call super, so it
 * never closes the activity itself; it only reports the minutes since the activity was created.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.logic.UserUsingTimeUtil;
import com.evrotia.bookv4.widget.FragmentBookStoreNew;

/**
 * The launcher: hosts the store (FragmentBookStoreNew) and opens the bookshelf.
 */
public class MainActivity extends FragmentActivity {
	private FragmentBookStoreNew bookStore;
	private final long startTime = SystemClock.elapsedRealtime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bookStore = new FragmentBookStoreNew();
		getSupportFragmentManager().beginTransaction().add(R.id.main_content, bookStore).commitNow();
		// 启动画面和版本检查
		new StartUp(this).start();
	}

	/** The store's view exists from here on; showData builds its pages once. */
	@Override
	protected void onStart() {
		super.onStart();
		bookStore.showData();
	}

	public FragmentBookStoreNew getBookStore() {
		return bookStore;
	}

	/** Opens the bookshelf. */
	public void openBookshelf() {
		startActivity(new Intent(this, BookShelfActivity.class));
	}

	/** Leaving the app reports how long it was used (the task then ends the process). */
	@Override
	public void onBackPressed() {
		// Whole minutes, rounded down: 150 seconds reports "2".
		long minutes = (SystemClock.elapsedRealtime() - startTime) / 60000;
		new UserUsingTimeUtil(Long.toString(minutes), new Handler()).execute();
	}
}
