/*
 * Runs all label and book work in order on one single-thread executor: reading the saved labels,
 * saving a toggled label, reading the current selection and fetching books. The main-thread
 * handlers then decide what to show. Label replies rebuild their group container. The selection
 * reply stores styleId and restarts at page 1. Book replies fill the list unless they belong to an
 * older selection or page. onDestroy shuts the executor down, and after that the handler ignores
 * selection replies.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.LabelAdapter;
import com.evrotia.bookv4.adapter.LabelBookAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.UserLabelBookUtil;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 猜你喜欢（书城第二页）：男生（attr "1"）和女生的标签组（UserLabelUtil + LabelAdapter），选中的标签
 * 存在本地文件里；所选标签下的书（UserLabelBookUtil + LabelBookAdapter）分页显示，点书打开详情。
 */
public class FragmentGuess extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int PAGE_SIZE = 5;

	private Activity activity;
	private View mainView;
	private TextView tipTv, moreTv;
	private LabelBookAdapter bookAdapter;
	private List<BookInfo> books = new ArrayList<BookInfo>();
	/** 选中的标签 id，逗号相连（UserLabelUtil.GET_LABEL_SELECT） */
	private String styleId = "";
	/**
	 * The page last asked for; loadBooks sets it before the request, and each reply is matched
	 * against it.
	 */
	private int page;
	/** 标签文件先读后写：读写与请求依次在这一个线程里做 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isShutdown keeps a reply that arrives after onDestroy from reaching loadBooks, whose
			// worker.execute would then throw RejectedExecutionException.
			if (msg.what == UserLabelUtil.GET_LABEL_SELECT_SUCCESS && !worker.isShutdown()) {
				styleId = (String) msg.obj;
				loadBooks(1);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		mainView = inflater.inflate(R.layout.fragment_guess, container, false);
		tipTv = (TextView) mainView.findViewById(R.id.tv_guess_tip);
		moreTv = (TextView) mainView.findViewById(R.id.tv_guess_more);
		moreTv.setOnClickListener(this);
		ListView bookLv = (ListView) mainView.findViewById(R.id.lv_label_book);
		bookAdapter = new LabelBookAdapter(activity, books);
		bookLv.setAdapter(bookAdapter);
		bookLv.setOnItemClickListener(this);
		loadLabels("1", R.id.lo_label_boy);
		loadLabels("2", R.id.lo_label_girl);
		// Queued behind both label loads on the worker, so the first selection read runs after
		// they have.
		selectionChanged("1");
		return mainView;
	}

	/** 先收到本地保存的标签，再收到服务器刷新后的（本地仍新鲜或请求失败时为 null） */
	private void loadLabels(final String attr, final int containerId) {
		final Handler labelHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == UserLabelUtil.GET_USER_LABEL_SUCCESS && msg.obj != null) {
					// Each reply replaces the whole container, so the server's groups take the
					// place of the saved ones.
					showLabels(attr, (ViewGroup) mainView.findViewById(containerId), (List<UserLabelBig>) msg.obj);
				}
			}
		};
		worker.execute(new Runnable() {
			@Override
			public void run() {
				new UserLabelUtil(activity, labelHandler, UserLabelUtil.GET_USER_LABEL, attr).doInBackground(attr);
			}
		});
	}

	private void showLabels(final String attr, ViewGroup container, List<UserLabelBig> groups) {
		container.removeAllViews();
		for (final UserLabelBig group : groups) {
			View item = LayoutInflater.from(activity).inflate(R.layout.item_label_group, container, false);
			((TextView) item.findViewById(R.id.tv_label_group)).setText(group.FtypeName);
			final LabelAdapter adapter = new LabelAdapter(activity, group.Stype);
			GridView grid = (GridView) item.findViewById(R.id.gv_label);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final UserLabel label = group.Stype.get(position);
					// Flips between 1 and 0; any other value becomes 1.
					label.selected = label.selected == 1 ? 0 : 1;
					adapter.notifyDataSetChanged();
					// The change shows at once and is saved on the worker. The selection read
					// queued by selectionChanged runs after the save, so it sees the new choice.
					worker.execute(new Runnable() {
						@Override
						public void run() {
							new UserLabelUtil(activity, UserLabelUtil.ADD_LABEL_SELECT, attr).doInBackground(group.FtypeId, label);
						}
					});
					selectionChanged(attr);
				}
			});
			container.addView(item);
		}
	}

	/** 读出两组里选中的标签 id，再从第一页取书 */
	private void selectionChanged(final String attr) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				new UserLabelUtil(activity, handler, UserLabelUtil.GET_LABEL_SELECT, attr).doInBackground();
			}
		});
	}

	private void loadBooks(final int pn) {
		// page is set before the empty check and before the request, so a reply for an earlier
		// page stops matching at once.
		page = pn;
		moreTv.setVisibility(View.GONE);
		// With no label selected, the list is emptied without any request and the tip asks the
		// user to choose labels.
		if (StringUtils.isEmpty(styleId)) {
			books.clear();
			bookAdapter.setData(books);
			tipTv.setText(R.string.guess_choose_label);
			tipTv.setVisibility(View.VISIBLE);
			return;
		}
		// A copy of styleId taken at request time, compared with the field when the reply arrives.
		final String style = styleId;
		// 只显示当前所选标签、当前页的回复：选择已变的旧回复丢掉
		final Handler booksHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == UserLabelBookUtil.BOUTIQUE_GUESS_LABEL_SUCCESS && style.equals(styleId) && pn == page) {
					showBooks((List<BookInfo>) msg.obj);
				}
			}
		};
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Size and page number go as strings, for example "5" and "2" for the second page.
				new UserLabelBookUtil(activity, booksHandler, pn == 1).doInBackground(style, "" + PAGE_SIZE, "" + pn);
			}
		});
	}

	/** null：这一页没有书（或请求失败）；满一页时可再取下一页 */
	private void showBooks(List<BookInfo> list) {
		// Page 1 replaces the list and later pages append; a null page adds nothing and hides the
		// more button.
		if (page == 1) {
			books.clear();
		}
		if (list != null) {
			books.addAll(list);
		}
		bookAdapter.setData(books);
		tipTv.setText(R.string.guess_none);
		tipTv.setVisibility(books.isEmpty() && !StringUtils.isEmpty(styleId) ? View.VISIBLE : View.GONE);
		// Shown only after a full page: 5 books shows it, while 3 books or none hides it.
		moreTv.setVisibility(list != null && list.size() == PAGE_SIZE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		worker.shutdown();
	}

	@Override
	public void onClick(View v) {
		// Uses the current styleId; loadBooks hides the button at once, so a second tap before the
		// reply cannot skip a page.
		loadBooks(page + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, BookDetailActivity.class);
		intent.putExtra("bookInfo", (BookInfo) bookAdapter.getItem(position));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
}
