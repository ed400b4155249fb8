/*
 * Builds the topic ring page as one ListView: its header holds the editor's pick, hot and guess
 * sections, and its rows show either the user's topics or past topics. onCreateView creates every
 * adapter and starts four loads, and onResume loads the user's topics. All results arrive at the
 * one handler, keyed by msg.what. The two header tabs swap the list's adapter, and a tapped topic
 * opens TopicDetailActivity with the type that matches the list on screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.TopicBelongMeAdapter;
import com.evrotia.bookv4.adapter.TopicGuessAdpter;
import com.evrotia.bookv4.adapter.TopicHeadAdapter;
import com.evrotia.bookv4.adapter.TopicHistoryAdapter;
import com.evrotia.bookv4.adapter.TopicHotAdpter;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.logic.TopicBelongMeUtil;
import com.evrotia.bookv4.logic.TopicGuessUtil;
import com.evrotia.bookv4.logic.TopicHeadUtil;
import com.evrotia.bookv4.logic.TopicHistoryUtil;
import com.evrotia.bookv4.logic.TopicHotUtil;
import com.evrotia.bookv4.ui.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题圈（书城第 3 页）：编辑推荐的话题、热门话题、猜你喜欢的话题，下面的列表是我的话题或往期话题；
 * 列表里的话题打开话题详情。
 */
public class FragmentTopicsRing extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created in code, not inflated; it is also the fragment's root view.
	 */
	private ListView listView;
	private TextView mineTv, historyTv;
	private TopicHeadAdapter headAdapter;
	private TopicHotAdpter hotAdapter;
	private TopicGuessAdpter guessAdapter;
	/**
	 * Backs mineAdapter and is refilled by every onResume load.
	 */
	private List<TopicBean> mine = new ArrayList<TopicBean>();
	private TopicBelongMeAdapter mineAdapter;
	private TopicHistoryAdapter historyAdapter;
	/**
	 * Which list is on screen; onItemClick reads it to choose the detail type.
	 */
	private boolean showHistory;

	/** 1 编辑推荐，2 热门，3 猜你喜欢（换一换也发到这里），4 我的话题，273 往期 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				headAdapter.initData((TopicBean) msg.obj);
				break;
			case 2:
				hotAdapter.initData((List<TopicBean>) msg.obj);
				break;
			case 3:
				guessAdapter.initData((List<TopicBean>) msg.obj);
				break;
			case 4:
				// A null result keeps the topics already shown.
				if (msg.obj != null) {
					mine.clear();
					mine.addAll((List<TopicBean>) msg.obj);
					mineAdapter.notifyDataSetChanged();
				}
				break;
			case 273:
				historyAdapter.setData((List<TopicBean>) msg.obj);
				historyAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		listView = new ListView(activity);
		// Passing listView with attach set to false only gives the header its layout params;
		// addHeaderView then places it above the rows.
		View head = inflater.inflate(R.layout.view_topics_ring_head, listView, false);
		listView.addHeaderView(head);
		headAdapter = new TopicHeadAdapter(activity, head.findViewById(R.id.lo_topic_head));
		hotAdapter = new TopicHotAdpter(activity, head.findViewById(R.id.lo_topic_hot));
		// Unlike the other sections, this adapter gets the handler, so its results also arrive as
		// what 3.
		guessAdapter = new TopicGuessAdpter(activity, head.findViewById(R.id.lo_topic_guess), handler);
		mineAdapter = new TopicBelongMeAdapter(activity, mine, null);
		historyAdapter = new TopicHistoryAdapter(activity);
		mineTv = (TextView) head.findViewById(R.id.tv_topic_mine);
		historyTv = (TextView) head.findViewById(R.id.tv_topic_history);
		mineTv.setOnClickListener(this);
		historyTv.setOnClickListener(this);
		// The user's topics are shown first, which matches showHistory starting as false.
		listView.setAdapter(mineAdapter);
		listView.setOnItemClickListener(this);

		new TopicHeadUtil(handler).execute();
		new TopicHotUtil(handler).execute();
		new TopicGuessUtil(handler).execute();
		// Past topics are loaded at the start, so switching to that tab needs no request.
		new TopicHistoryUtil(handler).execute();
		return listView;
	}

	/** 每次回到这一页都重新取我的话题（可能刚发了新话题） */
	@Override
	public void onResume() {
		super.onResume();
		// listView is null before onCreateView. onCreateView does not load the user's topics, so
		// this resume is what loads them.
		if (listView != null) {
			new TopicBelongMeUtil(handler).execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than the history tab, which here is the mine tab, shows the user's
		// topics.
		showHistory = v.getId() == R.id.tv_topic_history;
		listView.setAdapter(showHistory ? historyAdapter : mineAdapter);
		// The selected tab turns _ff8126 and the other _999999.
		historyTv.setTextColor(getResources().getColor(showHistory ? R.color._ff8126 : R.color._999999));
		mineTv.setTextColor(getResources().getColor(showHistory ? R.color._999999 : R.color._ff8126));
	}

	/** 往期是编辑推荐的话题，我的话题是书的话题 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The header row gives no TopicBean, so the instanceof check skips it.
		if (item instanceof TopicBean) {
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("topic", (TopicBean) item);
			// Past topics open as RECOMMEND, which shows the period and hides the like; the user's
			// topics open as EDITOR.
			intent.putExtra(FragmentTopicDiscuss.TYPE, showHistory ? FragmentTopicDiscuss.RECOMMEND : FragmentTopicDiscuss.EDITOR);
			// Started through the activity, so the result for code 16 goes to the activity and not
			// to this fragment.
			getActivity().startActivityForResult(intent, 16);
		}
	}
}
