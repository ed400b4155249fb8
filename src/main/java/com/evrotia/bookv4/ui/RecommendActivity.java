/*
 * Shows recommended apps in a list that starts empty and is filled when the handler gets a
 * RECOMMEND message carrying a non-null list. The same handler is also given to RecommendAdapter,
 * so the adapter can post to it. Only RECOMMEND messages that carry data change the rows.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.RecommendAdapter;
import com.evrotia.bookv4.been.Recommend;
import com.evrotia.bookv4.been.Recommends;
import com.evrotia.bookv4.logic.AppRecommendUtil;

import java.util.ArrayList;

/**
 * 应用推荐：AppRecommendUtil 取回的应用列表（先缓存后服务器），点"鼓励"下载应用。
 */
public class RecommendActivity extends Activity {
	/** 本次点过"鼓励"下载的次数 */
	public static int hasUpdateGuli;

	private RecommendAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Recommends recommends = (Recommends) msg.obj;
			// Messages of any other kind, or with no list, are ignored, so a failed fetch leaves
			// the current rows as they are.
			if (msg.what == AppRecommendUtil.RECOMMEND && recommends != null && recommends.list != null) {
				adapter.setDatas(recommends.list);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		((TextView) findViewById(R.id.tv_app_list_title)).setText(R.string.app_recommend);
		// The adapter must exist before the thread starts, because handleMessage calls setDatas on
		// it.
		adapter = new RecommendAdapter(new ArrayList<Recommend>(), this, handler);
		((ListView) findViewById(R.id.lv_app_list)).setAdapter(adapter);
		// AppRecommendUtil 在调用它的线程上请求
		new Thread() {
			@Override
			public void run() {
				// doInBackground is called directly rather than through execute, so the request
				// runs on this new thread.
				new AppRecommendUtil(handler).doInBackground(AppRecommendUtil.RECOMMEND);
			}
		}.start();
	}
}
