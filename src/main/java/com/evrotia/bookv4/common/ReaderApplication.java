package com.evrotia.bookv4.common;

import android.app.Application;

import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.imageloader.AbsAsyImageManager;
import com.evrotia.bookv4.imageloader.RequestManager;
import com.evrotia.bookv4.logic.BookUpdateTipsUtil;
import com.evrotia.bookv4.logic.VersionUpdationUtil;
import com.evrotia.bookv4.widget.FragmentUserCenterTwo;

import java.util.HashMap;

/**
 * The application: app-wide state and the start-up work.
 */
public class ReaderApplication extends Application {
	private static ReaderApplication instance;

	/** True until the shelf has been loaded once in this process. */
	public static boolean isFirst = true;

	/** The signed-in user, or null. */
	public BookUser userInfo;
	/** The user centre while it is shown, or null. */
	public FragmentUserCenterTwo userCenterView;
	/** The offline downloads under way, by book id. */
	private final HashMap<String, Object> downloads = new HashMap<String, Object>();

	public static ReaderApplication getInstance() {
		return instance;
	}

	public HashMap<String, Object> gethashMap() {
		return downloads;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isFirst = true;
		AppConfig.getAppConfig(this);
		RequestManager.getInstance().Init(this);
		AbsAsyImageManager.GetInstance().init(this);
		new VersionUpdationUtil(this).adaptCollection();
		// 书架书籍是否有更新: the shelf then loads from the server
		new BookUpdateTipsUtil().execute();
	}
}
