/*
 * Tests the recharge page opened from the user centre's row. The page is shown in a WebView that
 * is the web layout's last child. Its buttons call the page's "pay" JavaScript interface, which
 * places an order and hands it to a billing service. The helpers fetch the page's HTML again
 * through ApiClient to check what it shows and offers. The tests cover: an order the billing
 * service answers unpaid, a paid order whose result reloads the page and reaches the records, a
 * signature that fails to verify, a load error with refresh, and a visitor sent to sign in. The
 * billing service is closed after every test so one test's key does not carry into the next.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.cache.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.QihooPay;
import stubs.QihooPayPlugin;

@RunWith(RobolectricTestRunner.class)
public class QifuWebActivityTest extends TestSupport {

	@After
	public void closeTheBillingService() {
		QihooPay.close();
	}

	/** The app's start, 我的 tab, as user ggid ("" for a visitor). */
	static MainActivity userCentre(String ggid) throws Exception {
		TestSupport.server();
		// The cached "ggid" is set before the user centre is built, so the screens opened from it
		// act as that user.
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		return UserLoginActivityTest.userCentre().get();
	}

	/** What the user centre's row opens, once the screen is up. */
	static <T extends android.app.Activity> T tap(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		// Robolectric only records the started intent, so the screen is built here from it after
		// its target class is checked.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The pay page as the 我的 tab's 充值 row opens it for user ggid ("" for a visitor). */
	static QifuWebActivity open(String ggid) throws Exception {
		return tap(userCentre(ggid), R.id.tv_user_recharge, QifuWebActivity.class);
	}

	static WebView webView(QifuWebActivity a) {
		ViewGroup layout = a.findViewById(R.id.web_layout);
		// The WebView is taken as the layout's last child rather than found by id.
		return (WebView) layout.getChildAt(layout.getChildCount() - 1);
	}

	static String page(QifuWebActivity a) throws Exception {
		// Robolectric's WebView does not fetch content, so the page's HTML is requested again from
		// the last loaded URL.
		return ApiClient.http_get(shadowOf(webView(a)).getLastLoadedUrl(), null, true, false).Content;
	}

	/** Presses the page's button of money yuan: it calls the page's "pay" interface. */
	static void order(QifuWebActivity a, int money) throws Exception {
		// Checking the markup first ties the call to an amount the page offers, e.g. 10 must
		// appear as window.pay.clickToOrder(10).
		assertTrue(page(a).contains("window.pay.clickToOrder(" + money + ")"));
		((QifuWebActivity.PayJsInterface) shadowOf(webView(a)).getJavascriptInterface("pay")).clickToOrder(money);
	}

	static void awaitToast(String text) {
		// Waits until the latest toast has exactly this text; an earlier toast with other text
		// does not end the wait.
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theOrderOfASignedInUserFailsWhileTheBillingServiceAnswersUnpaidAndStaysUnpaid() throws Exception {
		// No billing service is opened in this test, and the order must fail.
		QifuWebActivity a = open("g1001linmo");
		assertEquals("充值", text(a, R.id.tv_head));
		assertTrue(shadowOf(webView(a)).getLastLoadedUrl().startsWith(ApiUrl.url_360pay_recharge + "?"));
		assertTrue(page(a).contains("林墨，余额 "));
		order(a, 10);
		awaitToast("下订单失败");
		// The order kept on the activity holds the amount as the string "10", and its 32-character
		// sign is set even though the order failed.
		assertEquals("10", a.payOrder.rec_amount);
		assertEquals(32, a.payOrder.sign.length());

		// The result screen is built by hand with the order's trade code. It shows "正在查询…" while
		// it asks, so the wait ends when that text changes.
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, new Intent()
				.putExtra("ggid", "g1001linmo").putExtra("money", "10")
				.putExtra("mer_trade_code", a.payOrder.mer_trade_code)).setup().get();
		TestSupport.idleUntil(() -> !text(result, R.id.tv_pay_state).equals("正在查询…"));
		assertEquals("未到账", text(result, R.id.tv_pay_state));
		assertEquals("充值金额：10 元", text(result, R.id.tv_pay_money));
	}

	@Test
	public void aPaidOrderShowsInTheResultThePageTheCountAndTheRecords() throws Exception {
		TestSupport.server();
		// The billing service is opened with the merchant key here, so its answers verify; the
		// refused-signature test opens it with another key.
		QihooPay.open("bookv4-merchant-key");
		String ggid = UserLoginActivityTest.newUser("pw")[1];
		QifuWebActivity a = open(ggid);
		QihooPayPlugin.install(a);
		assertTrue(page(a).contains("，余额 0 咕力"));
		order(a, 30);
		ShadowActivity shadow = shadowOf(a);
		// The order is handed on asynchronously, so the test waits until an activity start is
		// pending before taking it.
		TestSupport.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent launch = shadow.getNextStartedActivity();
		assertEquals(QihooPayPlugin.PACKAGE, launch.getPackage());
		assertEquals("com.qihoopay.pay", launch.getAction());

		QihooPayPlugin.pay(a, launch);
		awaitToast("支付成功");
		ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
		// The result screen is started for result with request code 13333, and the same intent is
		// fed back below.
		assertEquals(13333, shown.requestCode);
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shown.intent).setup().get();
		TestSupport.idleUntil(() -> text(result, R.id.tv_pay_state).startsWith("已到账"));
		assertEquals("充值金额：30 元", text(result, R.id.tv_pay_money));
		result.findViewById(R.id.bt_pay_done).performClick();
		assertEquals(PayResultActivity.RELOAD_PAY_PAGE, shadowOf(result).getResultCode());
		String url = shadowOf(webView(a)).getLastLoadedUrl();
		// The WebView is pointed at about:blank so that seeing the recharge URL again proves the
		// RELOAD_PAY_PAGE result reloaded it.
		webView(a).loadUrl("about:blank");
		shadow.receiveResult(shown.intent, PayResultActivity.RELOAD_PAY_PAGE, null);
		assertEquals(url, shadowOf(webView(a)).getLastLoadedUrl());
		// 30 yuan became 3000 咕力, i.e. 100 per yuan, which the records row below repeats.
		assertTrue(page(a).contains("，余额 3000 咕力"));

		UserRecordsActivity records = UserRecordsActivityTest.open(ggid);
		TestSupport.idleUntil(() -> UserRecordsActivityTest.rows(records).size() > 0);
		assertEquals("近三个月充值：30 元", UserRecordsActivityTest.text(records, R.id.tv_records_count));
		List<String> rows = UserRecordsActivityTest.rows(records);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).startsWith("充值 30 元，得 3000 咕力 / "));
	}

	@Test
	public void anAnswerWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		TestSupport.server();
		// With a key other than the merchant's, the answer fails signature checking: a toast
		// refuses it and no external activity starts.
		QihooPay.open("not-the-merchant-key");
		QifuWebActivity a = open("g1001linmo");
		QihooPayPlugin.install(a);
		order(a, 10);
		awaitToast("验签失败");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aLoadErrorShowsTheErrorViewWhoseRefreshReloadsThePage() throws Exception {
		QifuWebActivity a = open("g1001linmo");
		WebView web = webView(a);
		String url = shadowOf(web).getLastLoadedUrl();
		String broken = TestSupport.server() + "page/nowhere";
		// The client is driven by hand: first a navigation to the broken URL, then an error with
		// code -2 for it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, broken);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", broken);
		View error = a.findViewById(R.id.errmsg_view);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("页面加载失败，请点击刷新", text(a, R.id.tv_errmsg));
		a.findViewById(R.id.read_errmsg_refresh).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Refresh hides the error view and loads the page's original URL again, not the broken
		// one.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aVisitorIsSentToSignIn() throws Exception {
		QifuWebActivity a = open("");
		// A visitor does not keep the page: it starts the sign-in screen and finishes itself.
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
