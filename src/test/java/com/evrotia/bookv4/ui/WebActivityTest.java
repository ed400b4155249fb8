/*
 * Robolectric tests of WebActivity, which opens a page from the intent extras pageid, url, title
 * and scsid. open builds and sets up the activity with those extras, and loaded reads the last URL
 * loaded by the WebView inside web_layout. The first test shows that a second open of the same
 * page loads the WebViewCache file rather than the server URL once that file exists. The second
 * gets a sid through ScsidUtil for a signed-in ggid and checks that it is appended to the URL as a
 * query parameter.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.cache.WebViewCache;
import com.evrotia.bookv4.logic.ScsidUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends TestSupport {

	private static WebActivity open(int pageid, String url, String title, String scsid) {
		Intent intent = new Intent().putExtra("pageid", pageid).putExtra("url", url).putExtra("title", title)
				.putExtra("scsid", scsid);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static String loaded(WebActivity a) {
		// Reads child 0 of web_layout as the WebView, so the layout must keep the WebView first.
		return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.web_layout)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void opensThePageWithItsTitleAndNextTimeFromTheCache() {
		String url = TestSupport.server() + "page/summer";
		WebActivity a = open(WebViewPage.INDEX_ADVICE, url, "夏日读书月", null);
		assertEquals("夏日读书月", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
		assertEquals(url, loaded(a));
		String cached = new WebViewCache().getCachePath(url);
		TestSupport.idleUntil(() -> new File(cached.substring("file://".length())).exists());
		assertEquals(cached, loaded(open(WebViewPage.INDEX_ADVICE, url, "夏日读书月", null)));
	}

	@Test
	public void theSessionIdFromScsidUtilOpensThePageAsTheUser() throws Exception {
		String url = TestSupport.server() + "page/vipweek";
		// ScsidUtil reads the signed-in user from the disk cache key "ggid", so it is set before
		// execute.
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		TestSupport.Recorder handler = new TestSupport.Recorder();
		new ScsidUtil(handler, new BookInfo()).execute();
		String sid = ((BookInfo) handler.await(ScsidUtil.GET_SID).obj).scsid;
		WebActivity a = open(WebViewPage.TOP_BANNER_RECOM, url, "会员周", sid);
		assertEquals(url + "?sid=" + sid, loaded(a));
		// Fetches the loaded URL directly to confirm that the server takes the sid as that user.
		assertTrue(ApiClient.http_get(loaded(a), null, true, false).Content.contains("当前用户：林墨"));
	}
}
