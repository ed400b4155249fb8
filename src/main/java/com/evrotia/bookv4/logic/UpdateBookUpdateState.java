/*
 * Clears the update mark for one book in the collection file under SDPATH/user/. It then flags the
 * bookrack for refresh and lowers the stored count of updated books by one.
 */
package com.evrotia.bookv4.logic;

import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.BookUtil;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;

/**
 * 在后台更新书架书籍更新状态
 */
public class UpdateBookUpdateState extends CommonAsyncTask<Void,Void,Void> {

	private static String filepath=AppConfig.SDPATH+"/user/";
	private String filename;
	private int boodId;
	
	
	public UpdateBookUpdateState(int boodId) {
		this.boodId = boodId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The file name is taken from BookCollectionUtil each time the task runs, not when it is
		// built.
		this.filename=BookCollectionUtil.filename;
		BookUtil.deleUpdate(boodId, filepath,filename);
		SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
		// The count defaults to 0 when no value is stored, in which case -1 is written back.
		int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
		SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", count - 1);
		return null;
	}

}
