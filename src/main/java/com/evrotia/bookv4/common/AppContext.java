/*
 * Gathers device, network and app helpers on one lazily created instance. Most of them use
 * ReaderApplication.getInstance() as their Context. They check connectivity and classify the
 * network type, build a device id with a fallback, read the IMEI, model and release, fetch package
 * info, and parse the platform id from a string resource. Static helpers test for mounted external
 * storage, showing a toast when it is absent, and open a URL through a view intent. The NETTYPE
 * constants are the values getNetworkType returns, and 0 means no network.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.Locale;

public class AppContext {
	private static AppContext appContext;
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	public static final String PREFERENCE_BOOKV4="com.evrotia.bookv4";
	public static final String APPEXCEPTION="appexception";
	public static final String NATIVE_BOOK_ID="native_book_id";
	public static  final String NATIVE_BOOK_PATH="native_book_path";
	public static final String DOWNLOAD_PATH="download";
	
	/**
	 * Built from AppConfig.SDPATH when the class is first loaded.
	 */
	public static String user_filepath=AppConfig.SDPATH+"user/";
	public static int isShowImage=1;
	
	public static AppContext getInstance() {
		if (appContext == null) {
			appContext = new AppContext();
		}
		return appContext;
	}

	/**
	 * 检测当前网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		// Returns true only when an active network exists and its state is CONNECTED; a network
		// that is merely connecting gives false.
		ConnectivityManager cm = (ConnectivityManager) ReaderApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting()
				&& ni.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * 检测当前网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// Same check using the caller's Context, so it does not depend on ReaderApplication.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting()
				&& ni.getState() == NetworkInfo.State.CONNECTED;
	}


	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2=CMWAP网络 3=CMNET网络
	 */
	public int getNetworkType() {
		// Mobile with extra info "cmnet" in any letter case gives 3. Mobile with other non-empty
		// extra info gives 2. Mobile with empty extra info gives 0. Wifi gives 1, and any other
		// type gives 0.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) ReaderApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {

				if (extraInfo.toLowerCase(Locale.getDefault()).equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 获取设备id
	 * @return
	 */
	public String GetAndroidId(int bookid) {
		String android_id = Settings.Secure.getString(ReaderApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to release plus model plus bookid; for example release "9", model "X1" and
		// bookid 7 give "9X17".
		if (android_id == null || android_id.length() == 0)
			android_id = Build.VERSION.RELEASE + Build.MODEL + bookid;
		
		if (StringUtils.isEmpty(android_id)) {
			android_id = "";
		}
		return android_id;
	}

	/**
	 * 获取android手机唯一标识码
	 * 
	 * @return
	 */
	public String getAndroidIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) ReaderApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// When StringUtils.isEmpty reports the id empty, an empty string is returned in its place.
		if (StringUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public String GetMobileVersion() {
		return Build.MODEL;
	}

	/**
	 * 获取设备平台版本号
	 * 
	 * @return
	 */
	public String GetAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取APP信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = ReaderApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							ReaderApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On a failed lookup a blank PackageInfo is returned, whose fields keep their defaults,
		// such as versionCode 0 and versionName null.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * 获取平台号
	 * 
	 * @return
	 */
	public int GetPlatformId() {
		// Throws NumberFormatException if the platformid string resource is not an integer.
		return Integer.parseInt(ReaderApplication.getInstance().getString(
				R.string.platformid));
	}

	/**
	 * 判断是否有SD卡
	 * 
	 * @return
	 */
	public static boolean isExistSD(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		} else {
			// Returning false also shows a long toast, so the context passed must be able to show
			// one.
			Toast.makeText(context, R.string.download_no_sd, Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}
	
	/**
	 * 切换到市场下载
	 * @param url
	 */
	public static void downApp(String url)
	{
		try {
			// A null or empty url does nothing.
			if(!TextUtils.isEmpty(url))
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				// Needed because the activity is started from the application context, not from an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				ReaderApplication.getInstance().startActivity(intent);
			}
		} catch (Exception e) {
			// Exceptions such as no app handling the URL are printed and swallowed, so the caller
			// gets no signal of failure.
			e.printStackTrace();
		}
	}
}
