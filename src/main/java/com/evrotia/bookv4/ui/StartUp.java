/*
 * Adds a hidden splash ImageView over the activity's content. start() then launches an update
 * check, a lookup of the cached start display and a fetch of the splash URL. All of them report
 * through one Handler bound to this object, whose handleMessage picks the splash image and follows
 * the apk download. splashShown stops a fetched image from replacing a start display already
 * shown. The offered update is kept in a field, so the dialog's confirm click can find its
 * download URL.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.StartDisplay;
import com.evrotia.bookv4.been.UpdateApp;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.logic.DownLoadApkUtil;
import com.evrotia.bookv4.logic.LaunchSplushUtil;
import com.evrotia.bookv4.logic.StartDisplayUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * MainActivity 启动时的工作：检查新版本（有新版本时提示下载，ReaderDialog 类型 4 询问、类型 5 显示下载），
 * 以及启动画面：上次取回的启动页（StartDisplayUtil 的缓存）在它的时间段内优先，否则用 LaunchSplushUtil
 * 取回的图片，盖在主界面上 3 秒或到点击为止。
 */
public class StartUp implements Handler.Callback, ReaderDialog.OnDialogClickListener {
	/**
	 * Milliseconds the splash stays up before hideSplash runs, unless it is tapped first.
	 */
	private static final long SPLASH_TIME = 3000;

	private final Activity activity;
	private final Handler handler = new Handler(this);
	private final ImageView splash;
	/**
	 * Set by showSplash and read only in the LaunchSplushUtil case.
	 */
	private boolean splashShown;
	/**
	 * Kept from offerUpdate until the confirm click, which reads its download URL.
	 */
	private UpdateApp update;
	/**
	 * Created on confirm; dismissed by the DOWNLOAD_FAILED or DOWNLOAD_FINISHED message.
	 */
	private ReaderDialog downloadDialog;

	/**
	 * Also run directly by a tap on the splash. The delayed run posted later then sets GONE again,
	 * which changes nothing.
	 */
	private final Runnable hideSplash = new Runnable() {
		@Override
		public void run() {
			splash.setVisibility(View.GONE);
		}
	};

	public StartUp(Activity activity) {
		this.activity = activity;
		// The activity must already hold its layout when this constructor runs, since the splash
		// is added to its content root.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Inflated without attaching, then added by hand. Because it is added last, it is drawn
		// above the existing children.
		splash = (ImageView) activity.getLayoutInflater().inflate(R.layout.view_splash, content, false);
		content.addView(splash);
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSplash.run();
			}
		});
	}

	/**
	 * info.versionCode is both sent to the server and compared with the code it returns. An update
	 * is offered only for a strictly greater code: installed 40 and returned 41 shows the dialog;
	 * returned 40 does nothing.
	 */
	public void start() {
		final AppContext app = AppContext.getInstance();
		final PackageInfo info = app.getPackageInfo();
		// 串行执行：启动页的消息到达时，版本检查已有结果
		new CommonAsyncTask<Void, Void, UpdateApp>() {
			@Override
			protected UpdateApp doInBackground(Void... params) {
				return UpdateApp.get(0, app.GetAndroidId(0), app.GetPlatformId(), info.versionName, info.versionCode,
						activity.getString(R.string.version_type));
			}

			@Override
			protected void onPostExecute(UpdateApp result) {
				if (result != null && result.getVersionCode() > info.versionCode) {
					offerUpdate(result);
				}
			}
		}.execute();
		// These two requests start after the update task, and their results arrive through the
		// same handler.
		new StartDisplayUtil(handler).execute();
		new LaunchSplushUtil(info.versionCode, AppContext.isNetworkConnected(activity), app.GetAndroidId(0),
				app.GetPlatformId(), handler).execute();
	}

	private void showSplash(String url) {
		// Set before the image loads, so a later LaunchSplushUtil message is ignored even if this
		// image fails to load.
		splashShown = true;
		splash.setTag(url);
		splash.setVisibility(View.VISIBLE);
		FinalBitmap.create(activity).display(splash, url);
		// Timed from this call, so the splash hides 3000 ms after the image was requested, not
		// after it finished loading.
		handler.postDelayed(hideSplash, SPLASH_TIME);
	}

	private void offerUpdate(UpdateApp result) {
		update = result;
		// Passing this as the listener sends both buttons to onDialogClick, which acts only on
		// DIALOG_CONFIRM.
		new ReaderDialog(activity, R.style.readerDialog, ReaderDialog.DIALOG_TEXT_TWO_TEXT_BUTTON,
				activity.getString(R.string.update_title, result.getVersionName()), result.getUpdateLog(),
				activity.getString(R.string.update_now), activity.getString(R.string.update_later), this).show();
	}

	/** 确认更新：下载到 download 目录下的 "名字.t"，完成后改名为 .apk 并打开安装 */
	@Override
	public void onDialogClick(int p) {
		if (p != ReaderDialog.DIALOG_CONFIRM) {
			return;
		}
		downloadDialog = new ReaderDialog(activity, R.style.readerDialog, ReaderDialog.DIALOG_LOADING_APK);
		downloadDialog.show();
		String url = update.getDownloadUrl();
		// The file downloads under a temporary ".t" name. A URL ending in /reader.apk gives the
		// name reader.t.
		String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf(".apk")) + ".t";
		// The outcome comes back to this handler as DOWNLOAD_FAILED or DOWNLOAD_FINISHED.
		new DownLoadApkUtil(handler, 0, null).execute(url, name, "-1");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case StartDisplayUtil.GET_START_DISPLAY:
			StartDisplay display = (StartDisplay) msg.obj;
			// start_time and end_time are compared in seconds, so the milliseconds are divided by
			// 1000. Both ends of the window count as inside.
			long now = System.currentTimeMillis() / 1000;
			if (display != null && display.img != null && now >= display.start_time && now <= display.end_time) {
				showSplash(display.img);
			}
			break;
		case LaunchSplushUtil.GET_SPLUSH_URL_SUCESS:
			if (!splashShown) {
				try {
					// Only the first element of "data" is used. A missing key or an empty array
					// throws JSONException, which is only logged, and the splash stays hidden.
					showSplash(new JSONObject((String) msg.obj).getJSONArray("data").getJSONObject(0)
							.getJSONObject("hvalue").getString("imgurl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case DownLoadApkUtil.DOWNLOAD_FAILED:
			downloadDialog.dismiss();
			Toast.makeText(activity, R.string.apk_download_error, Toast.LENGTH_SHORT).show();
			break;
		case DownLoadApkUtil.DOWNLOAD_FINISHED:
			downloadDialog.dismiss();
			// The message object is cast to an Object[] whose second element is the file name
			// given to execute, such as "reader.t".
			String name = (String) ((Object[]) msg.obj)[1];
			File dir = new File(AppConfig.SDPATH + AppContext.DOWNLOAD_PATH);
			// Cuts the two-character ".t" suffix and adds ".apk", so "reader.t" becomes
			// "reader.apk".
			File apk = new File(dir, name.substring(0, name.length() - 2) + ".apk");
			// If the rename fails, no installer is opened and no message is shown.
			if (new File(dir, name).renameTo(apk)) {
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer.
				activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
						"application/vnd.android.package-archive"));
			}
			break;
		default:
			break;
		}
		// Returning true marks every message as handled, including unknown ones.
		return true;
	}
}
