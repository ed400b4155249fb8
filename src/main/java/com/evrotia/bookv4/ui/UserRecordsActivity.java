/*
 * Shows one ListView that switches between two adapters, each backed by a list that only grows.
 * Paging state is kept per list in three parallel arrays, indexed 0 for recharges and 1 for
 * spending. load() checks and sets that state, and loaded() clears it when a page arrives through
 * the handler. Scrolling to the end asks for the next page of the tab in view. Both lists start
 * loading in onCreate, so switching tabs shows data that is already fetched.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.ConsumerRecordsAdapter;
import com.evrotia.bookv4.adapter.ReChargeRecordsAdapter;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.logic.RechargeCountUtil;
import com.evrotia.bookv4.logic.RechargeRecordUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's records: the recharges of the last three months in all, and two lists, the
 * recharges (RechargeRecordUtil, with the user's total spending) and the spending (rewards, bought
 * VIP chapters), each fetched a page at a time as the list is scrolled to its end.
 */
public class UserRecordsActivity extends Activity {
	private static final int PAGE_SIZE = 10;
	/**
	 * This screen's own what code, used to bring the spending page back through the same handler
	 * as RechargeRecordUtil's replies; it must not equal any other code that handler switches on.
	 */
	private static final int USE_CONSUMER_LIST = 2003;

	private final List<RechargeRecords> recharges = new ArrayList<RechargeRecords>();
	private final List<ConsumerRecords> consumers = new ArrayList<ConsumerRecords>();
	private ReChargeRecordsAdapter rechargeAdapter;
	private ConsumerRecordsAdapter consumerAdapter;
	private ListView listView;
	/** Pages fetched, whether another may follow, whether a fetch is under way: [recharge, consumer]. */
	private final int[] pages = new int[2];
	private final boolean[] more = { true, true };
	private final boolean[] loading = new boolean[2];
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_records);
		((TextView) findViewById(R.id.tv_head)).setText(R.string.user_records);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rechargeAdapter = new ReChargeRecordsAdapter(this, recharges);
		consumerAdapter = new ConsumerRecordsAdapter(this, consumers);
		listView = (ListView) findViewById(R.id.lv_records);
		listView.setEmptyView(findViewById(R.id.tv_records_empty));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 keeps an empty list from asking for pages. The condition holds on
				// every scroll callback while the end is in view, and load()'s loading flag drops
				// the repeats.
				if (total > 0 && first + visible >= total) {
					load(tab);
				}
			}
		});
		final View rechargeTab = findViewById(R.id.tv_tab_recharge);
		final View consumerTab = findViewById(R.id.tv_tab_consumer);
		View.OnClickListener tabs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than the spending tab counts as tab 0.
				tab = v == consumerTab ? 1 : 0;
				rechargeTab.setSelected(tab == 0);
				consumerTab.setSelected(tab == 1);
				listView.setAdapter(tab == 0 ? rechargeAdapter : consumerAdapter);
			}
		};
		rechargeTab.setOnClickListener(tabs);
		consumerTab.setOnClickListener(tabs);
		// Selecting the recharge tab by hand sets tab, the selection state and the first adapter
		// before any load starts.
		tabs.onClick(rechargeTab);
		new RechargeCountUtil(this, handler).execute();
		load(0);
		load(1);
	}

	/** Fetches the next page of list 0 (recharges) or 1 (spending). */
	private void load(final int which) {
		// A request in flight, or a short last page, stops further requests; with PAGE_SIZE 10, a
		// page of 7 rows sets more to false for good.
		if (loading[which] || !more[which]) {
			return;
		}
		loading[which] = true;
		if (which == 0) {
			// pages counts the pages already added, so the first call asks for page 1 and the
			// third asks for page 3.
			new RechargeRecordUtil(this, handler, pages[0] + 1, PAGE_SIZE).execute();
			return;
		}
		new CommonAsyncTask<Void, Void, List<ConsumerRecords>>() {
			@Override
			protected List<ConsumerRecords> doInBackground(Void... none) {
				Map<String, Object> params = ApiUtil.addRequiredParam();
				params.put("pn", pages[1] + 1);
				params.put("ps", PAGE_SIZE);
				params.put("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
				Result result = ApiUtil.getResult(ApiUrl.url_user_consumer_record, params, false, null);
				try {
					// A missing Result and JSON that Gson cannot parse both give null, which
					// loaded() treats as the end of the list.
					return result == null ? null : new Gson().<List<ConsumerRecords>>fromJson(result.Content,
							new TypeToken<List<ConsumerRecords>>() {
							}.getType());
				} catch (RuntimeException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ConsumerRecords> list) {
				// Posted rather than applied here, so both lists are finished by the same handler
				// code.
				handler.obtainMessage(USE_CONSUMER_LIST, list).sendToTarget();
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void loaded(int which, List<?> page, List<?> into) {
		loading[which] = false;
		// A full page keeps more true. A null page sets more to false and does not advance pages,
		// so scrolling asks for nothing more.
		more[which] = page != null && page.size() == PAGE_SIZE;
		if (page != null) {
			pages[which]++;
			((List<Object>) into).addAll(page);
		}
		(which == 0 ? rechargeAdapter : consumerAdapter).notifyDataSetChanged();
	}

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RechargeCountUtil.USE_RECHARGE_COUNT:
				// The count text is set only when a value came back.
				if (msg.obj != null) {
					((TextView) findViewById(R.id.tv_records_count)).setText(getString(R.string.records_count, msg.obj));
				}
				break;
			case RechargeRecordUtil.USER_RECHARGE_LIST_TOTAL:
				((TextView) findViewById(R.id.tv_records_total)).setText(getString(R.string.records_total, msg.obj));
				break;
			case RechargeRecordUtil.USE_RECHARGE_LIST:
				loaded(0, (List<RechargeRecords>) msg.obj, recharges);
				break;
			case USE_CONSUMER_LIST:
				loaded(1, (List<ConsumerRecords>) msg.obj, consumers);
				break;
			default:
				break;
			}
		}
	};
}
