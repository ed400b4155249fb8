/*
 * Returning true from isRecycle cancels a pending load and its callback.
 */
package com.evrotia.bookv4.imageloader;

public interface IAsyncListenser {
	
	/**
	 * 取消的处理
	 */
	public boolean isRecycle();
	
}
