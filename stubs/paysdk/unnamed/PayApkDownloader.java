/*
 * Stand-in for the 360pay pay SDK that the app bundles (the download of its pay plug-in), which
 * can't be had: no plug-in can be fetched here, so it reports a message (what 4) to the handler,
 * the way the SDK reports a failed download. See README "Stand-ins".
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public class PayApkDownloader {
	private final Handler handler;

	public PayApkDownloader(Context context, Handler handler) {
		this.handler = handler;
	}

	public void download(String merCode) {
		handler.obtainMessage(4, "支付插件无法下载，请稍后重试").sendToTarget();
	}
}
