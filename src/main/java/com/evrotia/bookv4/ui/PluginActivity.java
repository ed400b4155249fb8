/*
 * Fetches the plugin list off the UI thread through PluginListUtil, then pairs it in a PlugAdapter
 * with the package names installed on the device. onResume rebuilds the installed list, so the
 * adapter reflects packages added or removed while the user was away. Until the first list arrives
 * the adapter is null and onResume does nothing.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.PlugAdapter;
import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.logic.PluginListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件中心：PluginListUtil 取回的插件列表，已装的插件从 PackageManager 读出；回到本页时重新读。
 */
public class PluginActivity extends Activity {
	private ListView listView;
	private PlugAdapter adapter;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PluginListUtil.GET_PLUGIN_LIST) {
				// The adapter is built only when the list arrives. The message object is cast to
				// an ArrayList of PluginInfo.
				adapter = new PlugAdapter(PluginActivity.this, (ArrayList<PluginInfo>) msg.obj, installedPlugins());
				listView.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		((TextView) findViewById(R.id.tv_app_list_title)).setText(R.string.plugin_center);
		listView = (ListView) findViewById(R.id.lv_app_list);
		new PluginListUtil(handler).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until the first GET_PLUGIN_LIST message, so the onResume that follows onCreate
		// skips the refresh.
		if (adapter != null) {
			adapter.setDatas(installedPlugins());
		}
	}

	/**
	 * Wraps the name of every installed package in a PluginBean, not just plugins; flags 0 asks
	 * for no extra package details.
	 */
	private List<PluginBean> installedPlugins() {
		List<PluginBean> plugins = new ArrayList<PluginBean>();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			plugins.add(new PluginBean(info.packageName));
		}
		return plugins;
	}
}
