package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callbacks run when an image load ends; autoClear tells the implementation whether to remove the
 * task from the queue.
 */
public interface Displayer {
	/**
	 * 图片加载失败后回调
	 * 
	 * @param imageView
	 * @param FailBitmap
	 * @param autoClear
	 *            是否自动从队列中移除任务
	 */
	void loadFailDisplay(ImageView imageView, Bitmap FailBitmap, boolean autoClear);

	/**
	 * 图片加载成功后回调
	 * 
	 * @param imageView
	 * @param bitmap
	 * @param config
	 * @param autoClear
	 *            是否自动从队列中移除任务
	 */
	void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config, boolean autoClear);
}
