/*
 * Queues image requests on a stack and serves them one at a time on a single low-priority
 * HandlerThread. LoadImage and LoadImageFromBook push a task under lock and send a message;
 * ImageHandler then drains the stack, so the newest request runs first unless it was inserted at
 * the bottom. ClearRequest drops pending tasks only, and a task already running still finishes.
 */
package com.evrotia.bookv4.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Stack;

public class AsyFILOImageManager extends AbsAsyImageManager {

	private Stack<LoadImageTask> taskStack = new Stack<AsyFILOImageManager.LoadImageTask>();
	private byte[] lock = new byte[0];
	HandlerThread consumerThread = null;
	Handler consumerHandler = null;

	public class LoadImageTask {
		boolean fromBook = false;
		String imgUrl;
		String imgkey;
		boolean isCache;
		AsyncImageLoadedCallBack callBack;

		public LoadImageTask(String imgUrl, String imgkey,
				AsyncImageLoadedCallBack callBack, boolean isCache) {
			this.imgkey = imgkey;
			this.imgUrl = imgUrl;
			this.callBack = callBack;
			this.isCache = isCache;
		}

		public void Load() {
			if (fromBook) {
				LoadFromBook();
			} else {
				LoadFromNet(imgUrl, imgkey, callBack, isCache);
			}
		}

		/**
		 * Looks only on SD, keyed by the URL, never on the network, and caches a found bitmap in
		 * memory whatever isCache holds.
		 */
		public void LoadFromBook() {
			Bitmap b;
			b = LoadImgFromSD(this.imgUrl);
			if (callBack != null && !callBack.isRecycle()) {
				if (b != null) {
					imgQueueMap.set(this.imgUrl, b);
				}
				CallBackRunnable cbRunnable = new CallBackRunnable(b, callBack,
						imgkey);
				UIHandler.post(cbRunnable);
			}
		}
	}

	public AsyFILOImageManager() {
		consumerThread = new HandlerThread("AsyStackImageManager");
		consumerThread.setPriority(Thread.MIN_PRIORITY);
		consumerThread.start();
		consumerHandler = new ImageHandler(consumerThread.getLooper());
	}

	@Override
	protected Bitmap LoadImage(String imgUrl, String imgkey,
			AsyncImageLoadedCallBack callBack, boolean isCache,
			boolean pushButtom) {
		Bitmap result = LoadImgFromMemery(imgkey);
		if (result == null && imgUrl != null && imgkey.length() > 0) {
			LoadImageTask task = new LoadImageTask(imgUrl, imgkey, callBack,
					isCache);
			synchronized (lock) {
				// Index 0 is the end popped last: with A then B pushed and C added at the bottom,
				// and none taken yet, the order is B, A, C.
				if (pushButtom) {
					taskStack.add(0, task);
				} else {
					taskStack.push(task);
				}
			}
			consumerHandler.sendEmptyMessage(1);
		}
		return result;
	}

	@Override
	public Bitmap LoadImageFromBook(String imgUrl, AsyncImageLoadedCallBack callBack) {
		Bitmap result = LoadImgFromMemery(imgUrl);
		if (result == null) {
			LoadImageTask task = new LoadImageTask(imgUrl, imgUrl, callBack,
					true);
			task.fromBook = true;
			synchronized (lock) {
				taskStack.push(task);
			}
			consumerHandler.sendEmptyMessage(1);
		}
		return result;
	}

	@Override
	public void ClearRequest() {
		synchronized (lock) {
			taskStack.clear();
		}
	}

	private class ImageHandler extends Handler {

		public ImageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each message drains the whole stack, so extra messages sent while draining find it
			// empty; Load runs outside the lock so new requests can be queued during a slow
			// download.
			while (!taskStack.isEmpty()) {
				LoadImageTask obj = null;
				synchronized (lock) {
					if (!taskStack.isEmpty()) {
						obj = taskStack.pop();
					}
				}
				if (obj != null) {
					obj.Load();
				}
			}
			super.handleMessage(msg);
		}

	}

}
