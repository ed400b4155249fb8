/*
 * Loads notices a page at a time. load asks NoticeUtil for page number page, PAGE_SIZE items long;
 * the handler appends the result, moves page on and uses the page length to decide whether more
 * pages exist. The scroll listener calls load whenever the end of the list is visible, and the
 * loading flag blocks a second request while one is running. deleteItem removes a notice on the
 * server and then from the list.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.MessageAdapter;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.Notice;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.logic.NoticeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的消息: the user's notices and private messages (NoticeUtil, page by page as the list is
 * scrolled to its end) in MessageAdapter, which opens a reply or the feedback screen and asks
 * (ReaderDialog type 4) before deleteItem deletes one. The server counts the notices sent as read.
 */
public class MessageActivity extends Activity {
	private static final int PAGE_SIZE = 20;
	private final List<Notice> notices = new ArrayList<Notice>();
	private MessageAdapter adapter;
	private int page = 1;
	private boolean loading, hasMore = true;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NoticeUtil.GET_NOTICE_LIST) {
				loading = false;
				@SuppressWarnings("unchecked")
				List<Notice> list = (List<Notice>) msg.obj;
				// null: the request failed; the next scroll to the end tries the page again
				if (list != null) {
					notices.addAll(list);
					// A short page ends paging: 20 items may mean more, 13 means the last page.
					// When the last page is exactly full, one more request returns an empty page.
					hasMore = list.size() == PAGE_SIZE;
					page++;
				}
				adapter.setData(notices);
				// The empty text shows whenever nothing has loaded, including after a failed first
				// request.
				findViewById(R.id.tv_message_empty).setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ListView listView = (ListView) findViewById(R.id.lv_message);
		adapter = new MessageAdapter(this, new ArrayList<Notice>());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 keeps an empty list from triggering loads here; the first page comes
				// from the direct load call below.
				if (total > 0 && first + visible >= total && hasMore) {
					load();
				}
			}
		});
		load();
	}

	private void load() {
		if (!loading) {
			loading = true;
			new NoticeUtil(handler).execute(page, PAGE_SIZE);
		}
	}

	/** Deletes the notice id (at position in the list) on the server, then from the list. */
	public void deleteItem(final int position, final String id) {
		new CommonAsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Map<String, Object> param = ApiUtil.addRequiredParam();
				param.put(ApiUrl.ggid, CacheUtils.getInstance().getDiskCache("ggid"));
				param.put("id", id);
				return ApiUtil.getResult2(ApiUrl.deleteNotice, param, false, null);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (result != null && result.Success) {
					// The list may have changed while the request ran, so the row is removed only
					// if the same position still holds this id.
					if (position < notices.size() && id.equals(notices.get(position).id)) {
						notices.remove(position);
					}
					adapter.setData(notices);
				} else {
					Toast.makeText(MessageActivity.this,
							result == null ? getString(R.string.user_failed) : result.ErrorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
