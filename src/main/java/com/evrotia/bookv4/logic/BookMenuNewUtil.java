package com.evrotia.bookv4.logic;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.CommonAsyncTask;

import java.util.List;

/**
 * Loads a book's chapter list again from the server (after a purchase or a download), so that the
 * cached list carries the new buy flags. Executed, it hands the list to the handler.
 */
public class BookMenuNewUtil extends CommonAsyncTask<Void, Void, List<BookMenu>> {
	public static final int GET_NEW_MENU = 0x31;

	private final Context context;
	private final int bookId;
	private final Handler handler;
	private final boolean isRefresh;

	public BookMenuNewUtil(Context context, int bookId, Handler handler, boolean isRefresh) {
		this.context = context;
		this.bookId = bookId;
		this.handler = handler;
		this.isRefresh = isRefresh;
	}

	@Override
	protected List<BookMenu> doInBackground(Void... params) {
		return new BookMenuUtil().getList(context, bookId, isRefresh, CacheUtils.getInstance().getDiskCache("ggid"),
				AppContext.isNetworkConnected(context));
	}

	@Override
	protected void onPostExecute(List<BookMenu> result) {
		super.onPostExecute(result);
		handler.obtainMessage(GET_NEW_MENU, result).sendToTarget();
	}
}
