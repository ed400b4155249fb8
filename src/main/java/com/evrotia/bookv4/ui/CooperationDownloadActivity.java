/*
 * Fetches the list of cooperating apps on a background thread and parses the reply's Content with
 * Gson as a JSON array of DownLoadCooperation. The list is posted to the handler, which fills the
 * ListView on the main thread. A failed request posts null, and the list stays empty.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.CooperationDownloadAdapter;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.been.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 合作应用下载：列表取自服务器，下载由 service.AppService 交给系统的 DownloadManager。
 */
public class CooperationDownloadActivity extends Activity {
	private ListView listView;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				listView.setAdapter(new CooperationDownloadAdapter(CooperationDownloadActivity.this,
						(List<DownLoadCooperation>) msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		((TextView) findViewById(R.id.tv_app_list_title)).setText(R.string.cooperation_download);
		listView = (ListView) findViewById(R.id.lv_app_list);
		new Thread() {
			@Override
			public void run() {
				Result result = ApiUtil.getResult(ApiUrl.url_cooperation_list, ApiUtil.addRequiredParam(), false, null);
				List<DownLoadCooperation> list = null;
				if (result != null) {
					list = new Gson().fromJson(result.Content, new TypeToken<List<DownLoadCooperation>>() {
					}.getType());
				}
				// The handler ignores what (0) and only looks at obj.
				handler.obtainMessage(0, list).sendToTarget();
			}
		}.start();
	}
}
