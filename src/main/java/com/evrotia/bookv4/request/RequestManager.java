/*
 * Holds one lazily created cached thread pool, reached through getInstance, and runs each Runnable
 * given to PostRequest on it; the pool starts threads as needed and reuses idle ones.
 */
package com.evrotia.bookv4.request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {

	private static RequestManager instance = null;
	private static byte[] lock = new byte[0];
	private ExecutorService threadPoll;

	private RequestManager() {
		threadPoll = Executors.newCachedThreadPool();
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
		threadPoll.execute(request);
	}
}
