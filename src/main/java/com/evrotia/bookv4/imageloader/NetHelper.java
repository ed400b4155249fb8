/*
 * Classifies the active network as -1 (none, or a type that is neither wifi nor mobile), 2 for
 * wifi, and 0 or 1 for mobile; a network that is still connecting counts as present.
 */
package com.evrotia.bookv4.imageloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetHelper {
	public static final byte Connenction_null = -1;
	public static final byte Connenction_cmnet = 0;
	public static final byte Connenction_cmwap = 1;
	public static final byte Connenction_wifi = 2;

	private static Context mcontext = null;

	public static int getNetworkType(Context context) {
		int type = 0;
		mcontext = context;
		// 获取本地软件连接服务状况，在状态下宁网络状况数据
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();// 激活状态的网络链接信息
		if (info != null
				&& (info.getState() == NetworkInfo.State.CONNECTING || info
						.getState() == NetworkInfo.State.CONNECTED)) {
			// 本地连接不为空，沿直指宋正在连在或已经连接
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// wifi联网
				type = Connenction_wifi;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// A mobile connection with a system proxy host is reported as 1 and one without as
				// 0; callers that test only against -1 treat both as connected.
				if (Proxy.getDefaultHost() != null || Proxy.getHost(context) != null) {
					type = Connenction_cmwap;
				} else {
					type = Connenction_cmnet;
				}
			} else {
				type = Connenction_null;
			}
		} else {
			type = Connenction_null;
		}
		return type;
	}
}
