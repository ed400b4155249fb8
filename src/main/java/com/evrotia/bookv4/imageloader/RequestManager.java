/*
 * Holds the application context used by image loading and runs submitted tasks on a cached thread
 * pool; Init must be called first, since until then PostRequest silently drops requests and
 * getContext returns null.
 */
package com.evrotia.bookv4.imageloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
	private static RequestManager instance = null;
	private static byte[] lock = new byte[0];
	private ExecutorService threadPoll = Executors.newCachedThreadPool();
	private Context mContext = null;

	private RequestManager() {
	}

	public void Init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RequestManager();
				}
			}
		}
		return instance;
	}

	public void PostRequest(Runnable request) {
		if (mContext != null) {
			threadPoll.execute(request);
		}
	}

	public Context getContext() {
		return mContext;
	}

	public int getNetworkType() {
		return NetHelper.getNetworkType(mContext);
	}

}
