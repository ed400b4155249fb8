/*
 * Shows a recharge web page in a WebView, takes order requests from the page's JavaScript, and
 * hands each order to an external payment plugin app. The flow runs in this order: the page calls
 * pay.clickToOrder, QifuUtil reports order parameters back through messageHandler, submitOrder
 * posts them to the create-order API, and orderCallback checks the reply's signature. Once the
 * signature checks out, a receiver is registered for the order's token and the plugin is started,
 * or its APK is installed or downloaded first. The plugin's result broadcast opens
 * PayResultActivity, whose result can reload the page. The canOrder flag is shared across these
 * steps so that only one order runs at a time.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.QifuUtil;
import com.evrotia.bookv4.widget.ErrMsgView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FilePermissions;
import unnamed.PayApkDownloader;
import unnamed.PayPluginConfig;

/**
 * One activity serves as the page host, the JavaScript bridge and the order pipeline, so the
 * fields below are shared across UI callbacks, async task callbacks and broadcasts, all of which
 * run on the main thread.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class QifuWebActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private WebView webView;
	private RelativeLayout webLayout;

	private Handler messageHandler;
	private ErrMsgView errorView;
	private ReaderApplication application;
	private ProgressBar progressBar;

	private int bookId;
	// Read from the disk cache in initPayPage; an empty value sends the user to login. It is also
	// passed to QifuUtil and PayResultActivity.
	private String ggid;
	// Only WebViewPage.PAY makes initPayPage load anything; any other value leaves the WebView
	// blank.
	private int pageId;
	// Starts as the "url" extra, but the PAY branch replaces it with the built recharge URL, which
	// refresh and reload after a result then reuse.
	private String pageUrl;
	private String androidId;

	private int menuId = 0;
	private Context context;

	private String mobileVersion;
	private String imei;
	private ProgressDialog progressDialog;
	// Set from each QIFU_RESULT message. verifySign reads sec_key from it, the download reads
	// mer_code and the result receiver reads the amount and trade code; each of these falls back
	// to an empty value when it is null.
	QifuParams payOrder = null;
	private int platformId;
	// One-order-at-a-time gate. clickToOrder clears it, and it is set again on every failure path,
	// when the plugin is missing, and when any result broadcast arrives.
	private boolean canOrder = true;
	private AppContext appContext;
	private PayResultReceiver payReceiver;
	private CommonAsyncTask<Void, Void, Result> orderRequest;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		application = (ReaderApplication) this.getApplication();
		ggid = "";
		context = this;

		initViews();
		setupWebView();
		initPayPage();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head);

		webLayout = (RelativeLayout) findViewById(R.id.web_layout);
		// Built with the application context and added in code rather than from the layout;
		// onDestroy removes it from webLayout before destroying it.
		webView = new WebView(application);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webLayout.addView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		// Without extras the ids stay 0 and pageUrl stays null.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pageId = extras.getInt("pageid", 0);
			pageUrl = extras.getString("url");
			bookId = extras.getInt("bookid", 0);
			menuId = extras.getInt("menuid", 0);
		}
		progressBar = (ProgressBar) this.findViewById(R.id.pb_attendance);
		errorView = (ErrMsgView) findViewById(R.id.errmsg_view);
		findViewById(R.id.read_errmsg_refresh).setOnClickListener(this);
		findViewById(R.id.read_net_setting).setOnClickListener(this);
	}

	private void initPayPage() {
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		appContext = AppContext.getInstance();
		androidId = appContext.GetAndroidId(0);
		mobileVersion = appContext.GetMobileVersion();
		imei = appContext.getAndroidIMEI();
		platformId = appContext.GetPlatformId();
		// The fields are concatenated with no separators before hashing, e.g. bookId 12 and menuId
		// 0 give "120" followed by androidId, platformId and the key.
		String params = "" + bookId + menuId + androidId + platformId + ApiUrl.md5key;
		String sign = new EncryptUtils().getMD5Str(params);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(ApiUrl.bookid, bookId);
		map.put(ApiUrl.mid, androidId);
		map.put(ApiUrl.pid, platformId);
		map.put(ApiUrl.pass, sign);
		map.put(ApiUrl.m_ver, mobileVersion);
		map.put(ApiUrl.imei, imei);
		switch (pageId) {
		case WebViewPage.PAY:
			titleView.setText(R.string.user_recharge);
			// Without a ggid, openLoginForBook starts the login screen and finishes this activity,
			// so nothing is loaded.
			if (StringUtils.isEmpty(ggid)) {
				openLoginForBook(WebViewPage.PAY);
			} else {
				map.put("ggid", ggid);
				pageUrl = ApiClient.buildUrl(ApiUrl.url_360pay_recharge, map);
				loadUrl(webView, pageUrl);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			return;
		case R.id.read_errmsg_refresh:
			// onReceivedError hides the WebView, so a refresh has to show it again before
			// reloading pageUrl.
			if (errorView.getVisibility() == View.VISIBLE) {
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			loadUrl(webView, pageUrl);
			return;
		case R.id.read_net_setting:
			Intent wifiIntent = new Intent();
			// Above API level 10 the generic wireless settings action is used; older systems get
			// an explicit settings component with a VIEW action.
			if (Build.VERSION.SDK_INT > 10) {

				wifiIntent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				ComponentName comp = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				wifiIntent.setComponent(comp);
				wifiIntent.setAction("android.intent.action.VIEW");
			}
			startActivity(wifiIntent);
			return;
		default:
			return;
		}
	}

	// Every URL is logged at error level, including the query string that carries the signed
	// parameters.
	public void loadUrl(WebView webView, String url) {
		Log.e("qifuWeb", "url:" + url);
		webView.loadUrl(url);
	}

	@SuppressLint("HandlerLeak")
	private void setupWebView() {
		// Receives two kinds of messages: page progress from the chrome client, where msg.what is
		// the percentage, and QifuUtil's order result.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Progress of 40 or more hides the bar and anything lower shows it, e.g. 35
					// shows and 40 hides. Every message, QIFU_RESULT included, passes through this
					// check first.
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}
				if (msg.what == QifuUtil.QIFU_RESULT) {
					payOrder = (QifuParams) msg.obj;
					// A null result means there is no order to submit, so the gate is reopened
					// instead.
					if (payOrder != null) {
						submitOrder(payOrder.mer_code,
								payOrder.mer_trade_code, payOrder.rec_amount,
								payOrder.product_name, payOrder.notify_url,
								payOrder.sign_type, payOrder.sign,
								payOrder.ret_params);
					} else {
						canOrder = true;
					}
				}
				super.handleMessage(msg);
			}
		};

		// 在WebView中处理各种请求
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// 链接在当前WebView中继续加载
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(final WebView view,
					final int errorCode, final String description,
					final String failingUrl) {
				// No network shows error_04_str with online false; otherwise error_03_str with
				// online true. Either way the WebView is hidden until refresh.
				AppContext appContext = AppContext.getInstance();
				if (!appContext.isNetworkConnected()) {
					showError(getString(R.string.error_04_str), false);
				} else {
					showError(getString(R.string.error_03_str), true);
				}
				webView.setVisibility(View.GONE);
			}
		});

		// 页面加载进度交给handler更新进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view,
					final int newProgress) {
				// The progress value travels as msg.what, which is why the handler compares what
				// against 40.
				messageHandler.sendEmptyMessage(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposes PayJsInterface to page scripts under the global name "pay".
		webView.addJavascriptInterface(new PayJsInterface(), "pay");
	}

	private void startOrderTask(String orderGgid, int orderType) {
		// orderType travels as a string, and QifuUtil reports back through messageHandler with
		// QIFU_RESULT.
		new QifuUtil(this, messageHandler).execute(orderGgid, orderType + "");
	}

	// 劫持底部[返回按钮]方法，支付结果页直接退出，否则在WebView内后退
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			// getUrl is lower-cased, so the status-page match ignores case.
			if (webView.getUrl().toLowerCase().contains("paynew/pay_status")) {
				super.onBackPressed();
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			} else {
				webView.goBack();
			}
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 13333 is the request code used when PayResultReceiver opens PayResultActivity; only the
		// RELOAD_PAY_PAGE result reloads the recharge page.
		if (requestCode == 13333
				&& resultCode == PayResultActivity.RELOAD_PAY_PAGE) {
			loadUrl(webView, pageUrl);
		}
	}

	private void openLoginForBook(int id) {
		Intent intent;
		switch (id) {
		case WebViewPage.PAY:
			// Only BookId is set on the BookInfo handed to login; this activity then finishes.
			BookInfo bookCacheInfo = new BookInfo();
			bookCacheInfo.BookId = bookId;
			intent = new Intent(QifuWebActivity.this, UserLoginActivity.class);
			intent.putExtra("bookInfo", bookCacheInfo);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void submitOrder(String mer_code, String mer_trade_code,
			String rec_amount, String product_name, String notify_url,
			String sign_type, String sign, String retParams) {
		// A LinkedHashMap keeps the parameters in insertion order for the post. bus_amount is
		// filled with the same value as rec_amount.
		final Map<String, Object> orderParameters = new LinkedHashMap<String, Object>();
		orderParameters.put("mer_code", mer_code);
		orderParameters.put("mer_trade_code", mer_trade_code);
		orderParameters.put("notify_url", notify_url);
		orderParameters.put("product_name", product_name);
		orderParameters.put("rec_amount", rec_amount + "");
		orderParameters.put("sign_type", sign_type);
		orderParameters.put("bus_amount", rec_amount + "");
		orderParameters.put("ret_params", retParams);
		orderParameters.put("sign", sign);
		orderRequest = new CommonAsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... none) {
				try {
					// An AppException becomes a null Result, which onPostExecute reports as status
					// 2.
					return ApiClient._post(ApiUrl.url_360pay_createOrder, orderParameters, null, false);
				} catch (AppException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result answer) {
				JSONObject data = null;
				try {
					// A reply that fails to parse still reports status 1 but with null data, which
					// orderCallback treats as a failed order.
					data = answer == null ? null : new JSONObject(answer.Content);
				} catch (JSONException e) {
					LogUtils.error("QifuWebActivity", "JSONException " + e);
				}
				orderCallback.onResult(answer == null ? 2 : 1, data);
			}
		};
		orderRequest.execute();
	}

	/** 360pay's answer to an order: status 1 when it answered, 2 on a network failure. */
	interface HttpCallback {
		void onResult(int status, JSONObject data);
	}

	// Runs on the main thread from onPostExecute. Every path that does not start the plugin
	// reopens canOrder.
	private HttpCallback orderCallback = new HttpCallback() {
		@Override
		public void onResult(int status, JSONObject data) {
			if (status == 1) {
				if (data != null) {
					HashMap<String, String> dataMap = new HashMap<String, String>();
					String result = null;
					try {
						result = data.getString("result_code");
						LogUtils.info("QifuWebActivity", result + " ; "
								+ data.getString("result_msg"));
					} catch (JSONException e) {
						LogUtils.error("QifuWebActivity", "JSONException " + e);
					}
					String token = null;
					String seckey = null;
					// The record is read only when result_code is "0000"; otherwise token and
					// seckey stay null and the order fails below.
					if (result != null && "0000".equals(result)) {
						try {
							JSONObject record = data.getJSONObject("record");
							// Every field of record goes into dataMap as a string, including sign,
							// because verifySign recomputes the signature over all of them.
							Iterator<String> iterator = record.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String value = record.getString(key);
								dataMap.put(key, value);
								if (key.equals("seckey")) {
									seckey = value;
								} else if (key.equals("token")) {
									token = value;
								}
							}
						} catch (JSONException e) {
							LogUtils.error("QifuWebActivity", "JSONException " + e);
						}
					}

					// A missing token or a missing seckey each count as a failed order.
					if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
						Toast.makeText(QifuWebActivity.this, "下订单失败", Toast.LENGTH_LONG)
								.show();
						canOrder = true;
					} else {
						if (!verifySign(dataMap)) {
							Toast.makeText(QifuWebActivity.this, "验签失败",
									Toast.LENGTH_LONG).show();
							canOrder = true;
						} else {
							// The receiver is registered before the plugin starts so the plugin's
							// result broadcast has a listener. canOrder stays false on this path
							// until that broadcast arrives.
							registerPayReceiver(token);
							launchPayPlugin(token, seckey);
							progressBar.setVisibility(View.GONE);
						}
					}
				} else {
					canOrder = true;
					Toast.makeText(QifuWebActivity.this, "下订单失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				showOrderError(status);
				canOrder = true;
			}

		}
	};

	private void showOrderError(int status) {
		// Chooses the toast text by status; 2, 4 and 5 share the same network-failure message.
		if (status == 2) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败",
					Toast.LENGTH_LONG).show();
		} else if (status == 3) {
			Toast.makeText(QifuWebActivity.this, "超时连接，下订单失败",
					Toast.LENGTH_LONG).show();
		} else if (status == 5) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败",
					Toast.LENGTH_LONG).show();
		} else if (status == 4) {
			Toast.makeText(QifuWebActivity.this, "网络异常，下订单失败",
					Toast.LENGTH_LONG).show();
		} else if (status == -1) {
			Toast.makeText(QifuWebActivity.this, "查询订单已经取消",
					Toast.LENGTH_LONG).show();
		}
	}

	private void registerPayReceiver(String token) {
		IntentFilter filter = new IntentFilter();
		// The action is the order's token followed by a fixed suffix, so only broadcasts for this
		// order reach the receiver.
		filter.addAction(token + "com.qihoopay.result");
		// Any receiver left from an earlier order is unregistered before the field is replaced.
		unregisterPayReceiver();
		payReceiver = new PayResultReceiver();
		this.registerReceiver(payReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the pay receiver, closes the download dialog and destroys the WebView so
		// none outlive the activity.
		unregisterPayReceiver();
		dismissProgressDialog();
		webLayout.removeView(webView);
		webView.destroy();
	}

	private void unregisterPayReceiver() {
		if (payReceiver != null)
			this.unregisterReceiver(payReceiver);
	}

	// 校验签名的安全性
	private boolean verifySign(HashMap<String, String> dataMap) {
		// 对其要验证的参数进行排序
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
				dataMap.entrySet());
		// Keys are sorted in ascending String order. For example, {token=t, amount=5, sign=s,
		// seckey=k} becomes "amount=5&seckey=k&token=t" once sign is skipped.
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> o1,
					Map.Entry<String, String> o2) {
				return (o1.getKey().toString().compareTo(o2.getKey()));
			}
		});
		String sign = "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> map : infoIds) {
			String key = map.getKey();
			if ("sign".equals(key)) {
				sign = map.getValue();
				continue;
			}
			sb.append(map.getKey()).append("=").append(map.getValue())
					.append("&");
		}
		// Removes the trailing "&" left by the loop.
		sb.deleteCharAt(sb.length() - 1);
		// The order's sec_key is appended before hashing, and the MD5 must equal the record's own
		// sign value.
		sb.append(payOrder != null ? payOrder.sec_key : "");
		String md5Sign = new EncryptUtils().getMD5Str(sb.toString());
		LogUtils.info("QifuWebActivity", "sign=" + md5Sign + "order.sign=" + sign);
		return md5Sign.equals(sign);
	}

	// 获得手机里的安装的插件，如果不存在插件则会从应用里包中找，最后再次没有就会下载
	private void launchPayPlugin(String token, String seckey) {
		// Three outcomes: start the installed plugin, offer to install a cached or bundled APK, or
		// download the APK while a progress dialog shows.
		String action = findPayPlugin();
		if (TextUtils.isEmpty(action)) {
			canOrder = true;
			// The path is stored in the shared PayPluginConfig field, where copyAssetApk and
			// showInstallDialog read it back.
			PayPluginConfig.apkPath = getCacheDir().getAbsolutePath()
					+ "/tempqihoopay.apk";
			File tempFile = new File(PayPluginConfig.apkPath);
			// A file already copied or downloaded earlier is offered for install straight away.
			if (tempFile.exists()) {
				showInstallDialog(this);
			} else {
				try {
					// An IOException here, e.g. no bundled asset, switches to downloading;
					// ApkDownloadHandler then reacts to the download's messages.
					copyAssetApk("QihooPay.apk");
					Log.d("QifuWebActivity", "assets中有捆绑支付Apk可以使用");
					showInstallDialog(this);
				} catch (IOException e) {
					Log.d("QifuWebActivity",
							"assets中无捆绑支付Apk可以使用，需要联网下载安装支付Apk");
					showProgressDialog();
					PayApkDownloader downloader = new PayApkDownloader(this,
							new ApkDownloadHandler(this));
					downloader.download(payOrder!=null?payOrder.mer_code:"");
				}
			}
		} else {
			// The intent is pinned to the plugin's package and carries the token, the seckey and
			// this app's package name.
			Intent launcher = new Intent(action);
			launcher.setPackage("com.qihoo360pp.qihoopay");
			launcher.putExtra("token", token);
			launcher.putExtra("seckey", seckey);
			launcher.putExtra("pkg", getPackageName());
			startActivity(launcher);
		}
	}

	// 发现安装的插件，找到了则直接返回插件action，否则返回null
	private String findPayPlugin() {
		// 获取所有包信息
		PackageManager pm = getPackageManager();
		// Scans every installed package for the plugin's package name, ignoring case, and returns
		// a fixed action when it is found.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			if (pi.packageName
					.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
				return "com.qihoopay.pay";
			}
		}
		return null;
	}

	private void copyAssetApk(String apkName) throws IOException {
		// Copies the asset into the APK path through a 1 KB buffer until read returns 0 or less.
		InputStream is = getAssets().open(apkName);
		File temp = new File(PayPluginConfig.apkPath);

		temp.createNewFile();
		FileOutputStream os = new FileOutputStream(temp);
		byte[] buf = new byte[1024];
		int read = 0;
		while ((read = is.read(buf)) > 0) {
			os.write(buf, 0, read);
		}
		os.close();
		is.close();
	}
	
	private void showInstallDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.info_str));
		builder.setMessage(getResources().getString(
				R.string.pay_order_install_360));
		builder.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FilePermissions.chmod("644",PayPluginConfig.apkPath);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://"+PayPluginConfig.apkPath),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel_str),
				null);
		builder.show();
	}
	
	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled by the user and is closed by
		// ApkDownloadHandler or onDestroy.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getResources().getString(
					R.string.pay_order_check));
			progressDialog.setMessage(getResources().getString(
					R.string.pay_order_check_tip));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 页面JS调用该函数进行下订单
	 */
	public class PayJsInterface {
		@JavascriptInterface
		public void clickToOrder(final int orderType) {
			webView.post(new Runnable() {

				@Override
				public void run() {
					if (canOrder) {
						progressBar.setVisibility(View.VISIBLE);
						canOrder = false;
						startOrderTask(ggid, orderType);
					}
				}
			});
		}
	}

	/**
	 * 显示错误信息
	 */
	public void showError(String msg, boolean online) {
		// Only fills the view while it is hidden, so the first error text stays until a refresh
		// hides it.
		if (errorView.getVisibility() == View.GONE) {
			errorView.SetMsgText(msg, online);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// 100 opens PayResultActivity with the ggid, amount and trade code, 200 shows the
			// failure text, and anything else shows the unknown-result text; all three reopen
			// canOrder.
			int pay_state = bundle.getInt("pay_state");
			if (pay_state == 100) {
				Intent intent2 = new Intent(QifuWebActivity.this,PayResultActivity.class);
				intent2.putExtra("ggid", ggid);
				intent2.putExtra("money", payOrder!=null?payOrder.rec_amount:"");
				intent2.putExtra("mer_trade_code", payOrder!=null?payOrder.mer_trade_code:"");
				
				startActivityForResult(intent2,
						13333);
				canOrder = true;
				Toast.makeText(
						QifuWebActivity.this,
						getResources().getString(R.string.pay_order_success),
						Toast.LENGTH_SHORT).show();
			} else if (pay_state == 200) {
				Toast.makeText(
						QifuWebActivity.this,
						getResources().getString(R.string.pay_order_failed),
						Toast.LENGTH_LONG).show();
				canOrder = true;
			} else {
				canOrder = true;
				Toast.makeText(QifuWebActivity.this,
						getResources().getString(R.string.pay_order_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ApkDownloadHandler extends Handler {
		/**
		 * A weak reference lets a running download avoid holding the activity.
		 */
		private WeakReference<QifuWebActivity> activityRef;

		public ApkDownloadHandler(QifuWebActivity activity) {
			activityRef = new WeakReference<QifuWebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			QifuWebActivity activity = activityRef.get();
			// The progress dialog closes for every message. 1 offers the install dialog, 2 and 3
			// show fixed toasts, and 4 shows msg.obj's text when it is present.
			int what = msg.what;
			activity.dismissProgressDialog();
			if (what == 1) {
				activity.showInstallDialog(activity);
			} else if (what == 3) {
				Toast.makeText(activity,context.getResources().getString(R.string.pay_download_apk_low),Toast.LENGTH_SHORT).show();
			} else if (what == 2){
				Toast.makeText(activity,context.getResources().getString(R.string.pay_download_apk_new),Toast.LENGTH_SHORT).show();
			} else if (what == 4) {
				if (msg.obj != null) {
					Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
