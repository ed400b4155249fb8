/*
 * Switches one area between three panels (hot keys, suggestions from the local table, search
 * results), and show() keeps exactly one of them visible. Typing queries the table on a new thread
 * and posts the list tagged with the text that was typed. A search records searchedKey, writes it
 * into the field if needed, and runs BookSearchUtil on a thread; its page comes back to the same
 * handler. While the field holds searchedKey, text events and late suggestion replies are ignored,
 * so the results stay in view.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSearch;
import com.evrotia.bookv4.been.SearchKey;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookSearchHotKeyUtil;
import com.evrotia.bookv4.logic.BookSearchUtil;
import com.evrotia.bookv4.logic.SearchKeyDaoUtil;
import com.evrotia.bookv4.logic.SearchKeyUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页（书城第五页，也是 BookSearchActivity 的全部内容）：热门搜索（BookSearchHotKeyUtil），
 * 输入时从数据库给出的搜索建议（SearchKeyDaoUtil；表过期时由 SearchKeyUtil 重新取回），
 * 以及 BookSearchUtil 的搜索结果；点结果打开书籍详情。
 */
public class FragmentBookSearch extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

	/**
	 * Local what code for suggestion replies; it must differ from the hot-key and search codes
	 * handled by the same handler.
	 */
	private static final int GET_SEARCH_KEYS = 1;
	private static final int PAGE_SIZE = 20;

	private Activity activity;
	private EditText keyEt;
	private TextView tipTv;
	private GridView hotGv;
	private ListView keyLv, resultLv;
	private ArrayAdapter<String> hotAdapter, keyAdapter;
	private SimpleAdapter resultAdapter;
	private List<BookSearch> results = new ArrayList<BookSearch>();
	/**
	 * Mirrors results row for row, so a position in resultLv indexes results directly.
	 */
	private List<Map<String, String>> resultRows = new ArrayList<Map<String, String>>();
	/** 最近一次搜索的关键词：输入框里是它时，显示的是结果而不是建议 */
	private String searchedKey;

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BookSearchHotKeyUtil.GET_HOT_KEY_SUCESS:
				hotAdapter.clear();
				// Cleared first so that a second reply replaces the keys instead of adding to
				// them.
				hotAdapter.addAll((List<String>) msg.obj);
				break;
			// For example, typing "ab" and then "abc" starts two queries; if the "ab" reply
			// arrives last, "typed" no longer matches the field and the reply is dropped.
			case GET_SEARCH_KEYS:
				// 只显示输入框里现在这段文字的建议：查询期间文字可能已改、已清空或已搜索
				if (currentKey().equals(msg.getData().getString("typed")) && !currentKey().equals(searchedKey)) {
					showKeys((List<SearchKey>) msg.obj);
				}
				break;
			case BookSearchUtil.GET_SEARCH_LIST:
				showResults((List<BookSearch>) msg.obj);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_book_search, container, false);
		keyEt = (EditText) view.findViewById(R.id.et_search_key);
		tipTv = (TextView) view.findViewById(R.id.tv_search_tip);
		hotGv = (GridView) view.findViewById(R.id.gv_search_hot);
		keyLv = (ListView) view.findViewById(R.id.lv_search_key);
		resultLv = (ListView) view.findViewById(R.id.lv_search_result);
		hotAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		keyAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		resultAdapter = new SimpleAdapter(activity, resultRows, R.layout.item_search_result,
				new String[] { "BookName", "Author", "Detail" },
				new int[] { R.id.tv_search_book_name, R.id.tv_search_book_author, R.id.tv_search_book_detail });
		hotGv.setAdapter(hotAdapter);
		keyLv.setAdapter(keyAdapter);
		resultLv.setAdapter(resultAdapter);
		hotGv.setOnItemClickListener(this);
		keyLv.setOnItemClickListener(this);
		resultLv.setOnItemClickListener(this);
		view.findViewById(R.id.bt_search).setOnClickListener(this);
		keyEt.addTextChangedListener(this);
		keyEt.setOnEditorActionListener(this);

		// Calls both tasks' doInBackground directly, in order, on one plain thread: the hot keys
		// first, then the suggestion-table refresh if isExpired.
		new Thread() {
			@Override
			public void run() {
				new BookSearchHotKeyUtil(handler).doInBackground();
				// 搜索建议存在数据库里，表空或过期时才向服务器重新取
				if (new SearchKeyDaoUtil(activity).isExpired()) {
					new SearchKeyUtil(activity).doInBackground();
				}
			}
		}.start();
		return view;
	}

	private String currentKey() {
		return keyEt.getText().toString().trim();
	}

	/** 热门搜索、搜索建议、搜索结果三者只显示其一 */
	private void show(View panel, String tip) {
		hotGv.setVisibility(panel == hotGv ? View.VISIBLE : View.GONE);
		keyLv.setVisibility(panel == keyLv ? View.VISIBLE : View.GONE);
		resultLv.setVisibility(panel == resultLv ? View.VISIBLE : View.GONE);
		tipTv.setText(tip);
		tipTv.setVisibility(tip == null ? View.GONE : View.VISIBLE);
	}

	private void showKeys(List<SearchKey> keys) {
		keyAdapter.clear();
		// No suggestions falls back to the hot keys with their tip, instead of an empty list.
		if (keys == null || keys.isEmpty()) {
			show(hotGv, getString(R.string.search_hot));
			return;
		}
		for (SearchKey key : keys) {
			keyAdapter.add(key.keyStr);
		}
		show(keyLv, null);
	}

	private void search(String key) {
		key = key.trim();
		if (StringUtils.isEmpty(key)) {
			Toast.makeText(activity, R.string.search_key_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		searchedKey = key;
		// setText triggers afterTextChanged, which returns early only because searchedKey was set
		// just above; setting it after setText would show suggestions over the results.
		if (!key.equals(currentKey())) {
			keyEt.setText(key);
			keyEt.setSelection(keyEt.length());
		}
		final String searchKey = key;
		new Thread() {
			@Override
			public void run() {
				// Always asks for page 1 of PAGE_SIZE rows; the remaining arguments are passed as
				// they stand.
				new BookSearchUtil(handler, 1, PAGE_SIZE, searchKey, "0", 0).doInBackground();
			}
		}.start();
	}

	/** null：请求失败 */
	private void showResults(List<BookSearch> list) {
		if (list == null) {
			Toast.makeText(activity, R.string.search_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// Both lists are cleared and refilled together to keep them the same length; a null result
		// returns above and leaves the previous results in place.
		results.clear();
		resultRows.clear();
		for (BookSearch book : list) {
			results.add(book);
			Map<String, String> row = new HashMap<String, String>();
			row.put("BookName", book.BookName);
			row.put("Author", book.Author);
			row.put("Detail", book.Detail);
			resultRows.add(row);
		}
		resultAdapter.notifyDataSetChanged();
		show(resultLv, list.isEmpty() ? getString(R.string.search_none, searchedKey)
				: getString(R.string.search_count, list.size()));
	}

	@Override
	public void onClick(View v) {
		search(currentKey());
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		search(currentKey());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == hotGv) {
			search(hotAdapter.getItem(position));
		} else if (parent == keyLv) {
			search(keyAdapter.getItem(position));
		} else {
			Gson gson = new Gson();
			// Copies the BookSearch into a BookInfo through a JSON round trip, so fields with
			// matching names carry over and the rest keep their defaults.
			BookInfo bookInfo = gson.fromJson(gson.toJson(results.get(position)), BookInfo.class);
			Intent intent = new Intent(activity, BookDetailActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			// 在书城里由 FragmentBookStoreNew 发起，结果经它的 onActivityResult 转给本页
			Fragment host = getParentFragment() != null ? getParentFragment() : this;
			host.startActivityForResult(intent, 32021);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int before, int count, int after) {
	}

	/** 输入时从数据库查出包含所输文字的建议（最多 20 条） */
	@Override
	public void afterTextChanged(Editable s) {
		final String typed = s.toString().trim();
		// searchedKey is assigned only in search(), so this check holds across edits until the
		// next search.
		if (typed.equals(searchedKey)) {
			return;
		}
		// An empty field goes straight back to the hot keys without querying the table.
		if (typed.length() == 0) {
			show(hotGv, getString(R.string.search_hot));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(GET_SEARCH_KEYS, new SearchKeyDaoUtil(activity).query20SearchKetList(typed));
				msg.getData().putString("typed", typed);
				msg.sendToTarget();
			}
		}.start();
	}
}
