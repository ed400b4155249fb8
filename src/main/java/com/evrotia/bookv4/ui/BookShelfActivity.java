/*
 * Shows the shelf in a grid. onResume asks BookCollectionUtil for the books, and the handler keeps
 * them in loaded. show copies them into books in the chosen order and gives the adapter that list
 * plus one empty BookInfo as the add tile. Grid positions index books, so any position at or past
 * books.size() is that tile. The edit button turns check boxes on; the next press deletes the
 * checked books. The sort popup only changes popData flags and calls show again.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookselfAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSelfPopData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookRecommentUtil;
import com.evrotia.bookv4.logic.SortByOrderDescUtil;
import com.evrotia.bookv4.logic.SortByOrderUtil;
import com.evrotia.bookv4.logic.UpdateBookUpdateState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 书架: the signed-in user's shelf (BookCollectionUtil) in BookselfAdapter, whose last tile leads
 * back to the store; edit mode deletes the checked books (BookCollectionAsynUtil); the books
 * recommended under the shelf (BookRecommentUtil). A tap on a book opens it in BookReadActivity.
 */
public class BookShelfActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView gridView;
	private TextView editTv;
	private LinearLayout recommendLl;
	private BookselfAdapter adapter;
	/** The shelf as BookCollectionUtil gave it (newest added first). */
	private List<BookInfo> loaded = new ArrayList<BookInfo>();
	/** The shelf as shown, in the chosen order; the add tile follows it. */
	private List<BookInfo> books = new ArrayList<BookInfo>();
	/** 书架左上角POP: the orders the shelf can be shown in. */
	private List<BookSelfPopData> popData = new ArrayList<BookSelfPopData>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both codes carry the whole shelf list; a null becomes an empty shelf.
			case 1001:// 缓存中的书架，联网结果随后
			case 20:
				loaded = msg.obj == null ? new ArrayList<BookInfo>() : (List<BookInfo>) msg.obj;
				show();
				break;
			case 39:// 书架下推荐的书籍
				showRecommend((List<BookInfo>) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
		gridView = (GridView) findViewById(R.id.gv_bookshelf);
		editTv = (TextView) findViewById(R.id.tv_shelf_edit);
		recommendLl = (LinearLayout) findViewById(R.id.ll_shelf_recommend);
		editTv.setOnClickListener(this);
		findViewById(R.id.tv_shelf_sort).setOnClickListener(this);
		int[] sorts = { R.string.shelf_sort_time, R.string.shelf_sort_order, R.string.shelf_sort_order_desc };
		for (int sort : sorts) {
			BookSelfPopData data = new BookSelfPopData();
			data.text = getString(sort);
			popData.add(data);
		}
		// The first order, time, is selected by default, and show leaves it unsorted.
		popData.get(0).isSelect = true;
		adapter = new BookselfAdapter(this, new ArrayList<BookInfo>(), this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Recommendations load once per creation, while the shelf loads on every resume.
		new BookRecommentUtil(handler).execute();
	}

	/**
	 * Read again on each return (reading, deleting and update marks change it); from the server the
	 * first time in the process or when BookUpdateTipsUtil found updated books.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared as soon as it is read, so one update tip forces only one server
		// reload.
		boolean mustRefresh = ReaderApplication.isFirst
				|| SharePreferenceUtils.getBoolean(this, "bookrack", "books_update_tips");
		SharePreferenceUtils.putBoolean(this, "bookrack", "books_update_tips", false);
		new BookCollectionUtil(this, handler, mustRefresh).execute(0);
	}

	private void show() {
		// Sorting works on a copy, so loaded keeps its original order for the time order and for
		// later sorts.
		books = new ArrayList<BookInfo>(loaded);
		if (popData.get(1).isSelect) {
			Collections.sort(books, new SortByOrderUtil());
		} else if (popData.get(2).isSelect) {
			Collections.sort(books, new SortByOrderDescUtil());
		}
		List<BookInfo> shown = new ArrayList<BookInfo>(books);
		shown.add(new BookInfo());// 最后一格是"添加"
		adapter.setData(shown);
	}

	private void showRecommend(List<BookInfo> list) {
		recommendLl.removeAllViews();
		if (list == null) {
			return;
		}
		for (final BookInfo book : list) {
			TextView tv = new TextView(this);
			tv.setPadding(24, 12, 24, 12);
			tv.setText(book.BookName);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BookShelfActivity.this, BookDetailActivity.class).putExtra("bookInfo", book));
				}
			});
			recommendLl.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:// 去书城找书
			finish();
			break;
		case R.id.tv_shelf_edit:
			// The checked books are deleted on the press that leaves edit mode.
			if (adapter.showCheckBox) {
				deleteChecked();
			}
			adapter.showCheckBox = !adapter.showCheckBox;
			editTv.setText(adapter.showCheckBox ? R.string.shelf_delete : R.string.shelf_edit);
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_shelf_sort:
			showSortPop(v);
			break;
		default:
			break;
		}
	}

	/** Deletes the checked books from the shelf file and the server. */
	private void deleteChecked() {
		List<BookInfo> checked = new ArrayList<BookInfo>();
		List<BookInfo> natives = new ArrayList<BookInfo>();
		for (Map.Entry<Integer, Boolean> entry : adapter.checkMap.entrySet()) {
			// checkMap keys are grid positions in books; a key at or past books.size() (the add
			// tile) is skipped.
			if (entry.getValue() && entry.getKey() < books.size()) {
				BookInfo book = books.get(entry.getKey());
				checked.add(book);
				if (book.nativeFilePath != null) {
					natives.add(book);
				}
			}
		}
		// Cleared before the early return so old checks never carry into the next edit.
		adapter.checkMap.clear();
		if (checked.isEmpty()) {
			return;
		}
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// A user with no ggid is sent as "tourist"; natives holds only the checked books that have
		// a local file path.
		new BookCollectionAsynUtil(this, checked, natives, checked, StringUtils.isEmpty(ggid) ? "tourist" : ggid)
				.execute(BookCollectionAsynUtil.DELETE_COLLECTION_LIST);
		// The books leave the shelf at once, without waiting for the delete task.
		loaded.removeAll(checked);
		show();
	}

	private void showSortPop(View anchor) {
		List<String> texts = new ArrayList<String>();
		for (BookSelfPopData data : popData) {
			texts.add(data.text);
		}
		ListView listView = new ListView(this);
		listView.setBackgroundResource(R.color.white);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, texts));
		for (int i = 0; i < popData.size(); i++) {
			listView.setItemChecked(i, popData.get(i).isSelect);
		}
		// The popup is half the screen wide and focusable; a choice marks exactly one order,
		// dismisses it and redraws the shelf.
		final PopupWindow pop = new PopupWindow(listView, getResources().getDisplayMetrics().widthPixels / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < popData.size(); i++) {
					popData.get(i).isSelect = i == position;
				}
				pop.dismiss();
				show();
			}
		});
		pop.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the add tile is ignored here.
		if (position >= books.size()) {
			return;
		}
		if (adapter.showCheckBox) {
			// Toggles the check; a missing entry counts as unchecked.
			adapter.checkMap.put(position, !Boolean.TRUE.equals(adapter.checkMap.get(position)));
			adapter.notifyDataSetChanged();
			return;
		}
		BookInfo book = books.get(position);
		// A book marked as updated has that mark cleared on the server when it is opened.
		if (book.IsNewUpdate == 1) {
			new UpdateBookUpdateState(book.BookId).execute();
		}
		startActivity(new Intent(this, BookReadActivity.class).putExtra("bookInfo", book));
	}
}
