/*
 * Callbacks for when recording starts and when it finishes, the latter with a url and a second
 * count.
 */
package com.evrotia.bookv4.listener;

public interface RecordListener {
	public void onStartRecord();

	public void onFinishedRecord(String url, int second);
}
