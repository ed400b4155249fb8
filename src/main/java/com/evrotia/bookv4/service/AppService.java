package com.evrotia.bookv4.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 合作应用下载：type 1001 带 "soft"（DownLoadCooperation）时交给系统的 DownloadManager 下载到 SD 卡的
 * download 目录。downloadIdList 记着下载队列号对应的应用 id，下载完成后移除。
 */
public class AppService extends Service {
	public static final int TYPE_DOWNLOAD_COOPERATION = 1001;

	public static Map<Long, String> downloadIdList = new HashMap<Long, String>();
	public static DownloadManager downloadManager;

	private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			downloadIdList.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("type", 0) == TYPE_DOWNLOAD_COOPERATION) {
			DownLoadCooperation soft = (DownLoadCooperation) intent.getSerializableExtra("soft");
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soft.url));
			request.setTitle(soft.name);
			request.setDestinationUri(Uri.fromFile(new File(AppConfig.SDPATH + AppContext.DOWNLOAD_PATH, soft.id + ".apk")));
			downloadIdList.put(downloadManager.enqueue(request), soft.id);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
