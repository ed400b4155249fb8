/*
 * Memory cache of bitmaps shared by the image loaders and keyed by string; the queue records
 * insertion order so the oldest key is evicted first, and all public instance methods are
 * synchronized on the instance.
 */
package com.evrotia.bookv4.imageloader;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * @description 缓存池
 */
public class ImgQueueMap {

	private static ImgQueueMap Instance = null;
	private static byte[] lock = new byte[0];

	private Queue<String> queue = new LinkedList<String>();
	private int maxCount;
	protected HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public synchronized int QueueSize() {
		return queue.size();
	}

	public synchronized int MapSize() {
		return imageCache.size();
	}

	protected ImgQueueMap(int maxCount) {
		this.maxCount = maxCount;
	}

	public static ImgQueueMap GetInstance() {
		// 单例模式
		if (Instance == null) {
			synchronized (lock) {
				if (Instance == null) {
					Instance = new ImgQueueMap(32);
				}
			}
		}
		return Instance;
	}

	/**
	 * Eviction happens only before adding a new key and only when the queue already exceeds
	 * maxCount, so with 32 the cache settles at 33 entries; replacing an existing key keeps its
	 * queue position, and resycle does nothing here.
	 */
	public synchronized void set(String key, Bitmap value) {
		if (!imageCache.containsKey(key)) {
			if (queue.size() > maxCount) {
				String out = queue.poll();
				Bitmap img = imageCache.remove(out);
				resycle(img);
			}
			queue.offer(key);
		}
		imageCache.put(key, value);
	}

	protected void resycle(Bitmap img) {
	}

	public synchronized Bitmap Get(String key) {
		Bitmap result = null;
		if (imageCache.containsKey(key)) {
			result = imageCache.get(key);
		}
		return result;
	}

	public synchronized void Clear() {
		queue.clear();
		imageCache.clear();
	}

}
