/*
 * Opens a page in a WebView built in code, with JavaScript on, and hides the progress view once a
 * page finishes loading. A non-empty "scsid" means the page is always loaded live, with the id
 * appended as a sid query parameter. Other pages load from WebViewCache's path when
 * isCacheDataExist accepts it; otherwise they load live and are recorded through setDiskCache.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.cache.WebViewCache;
import com.evrotia.bookv4.common.AppContext;

/**
 * 网页：打开时带着 "pageid"（been.WebViewPage）、"url"、"title"，书城顶部推荐页还带 "scsid"、"bookid"。
 * 带会话 id 的页面随用户而变，直接加载；其余页面经 WebViewCache 缓存。
 */
public class WebActivity extends Activity {
	private WebView webView;
	private WebViewCache webViewCache = new WebViewCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		String url = getIntent().getStringExtra("url");
		String scsid = getIntent().getStringExtra("scsid");
		((TextView) findViewById(R.id.tv_head)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final View progress = findViewById(R.id.pb_attendance);
		webView = new WebView(this);
		((ViewGroup) findViewById(R.id.web_layout)).addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		if (scsid != null && !scsid.equals("")) {
			// The separator keeps an existing query: "a.html" becomes "a.html?sid=S", and
			// "a.html?x=1" becomes "a.html?x=1&sid=S".
			webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "sid=" + scsid);
		} else if (webViewCache.isCacheDataExist(url, 120, AppContext.isNetworkConnected(this))) {
			webView.loadUrl(webViewCache.getCachePath(url));
		} else {
			webView.loadUrl(url);
			webViewCache.setDiskCache(url, null);
		}
	}
}
