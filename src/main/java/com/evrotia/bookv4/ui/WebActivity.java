package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A web page, opened with the extras "pageid", "url" and "title".
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
