/*
 * Covers sign-in and registration from the user centre. The cases are SMS registration with a
 * wrong code and then the right one, password sign-in that moves a visitor's saved shelf to the
 * account, a profile reply of the wrong shape, and QQ sign-in. The static helpers are shared with
 * UserAttendanceActivityTest: newUser registers through the API directly, userCentre opens the 我的
 * tab, and openLogin and back drive the login screen and return to the centre. Whether a sign-in
 * happened is read from the ggid in CacheUtils' disk cache.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookUserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends TestSupport {

	/**
	 * Unlike TopicDetailActivityTest.get, a failed request returns null instead of the body.
	 */
	public static String get(String endpoint, Map<String, Object> params) throws Exception {
		Result r = ApiClient.http_get(ApiUrl.base + endpoint, params, true, false);
		return r.Success ? r.Content : null;
	}

	/** A mobile number no user has yet. */
	public static String newPhone() {
		// nextInt(899999999) gives 0 to 899999998, so the tail runs from 100000000 to 999999998
		// and always has nine digits, which makes an 11-digit number starting with 13; it is
		// random and not checked against existing users.
		return "13" + (100000000 + new Random().nextInt(899999999));
	}

	/** The SMS code the stand-in outbox holds for the phone. */
	public static String smsCode(String phone) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("mobile", phone);
		// Keeps only the digits of the outbox reply, so the code comes back whatever text
		// surrounds it; a failed request returns null here and this call throws.
		return get("sms_outbox", p).replaceAll("\\D", "");
	}

	/** Registers a new user on the server, as the app does; {phone, ggid}. */
	public static String[] newUser(String password) throws Exception {
		TestSupport.server();
		String phone = newPhone();
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("mobile", phone);
		p.put("type", "1");
		// The reply to the verification request becomes the checkCode of the registration.
		String check = get("url_get_verification_vode", p);
		// Cleared so that only the registration fields are sent.
		p.clear();
		p.put("login_name", phone);
		p.put("login_pwd", password);
		p.put("mobileCode", smsCode(phone));
		p.put("checkCode", check);
		p.put("isMobile", "1");
		String content = get("url_new_user_regist", p);
		// The regex swaps the whole reply for the ggid_code value; if the pattern finds no match,
		// replaceAll returns the reply unchanged in that slot.
		return new String[] { phone, content.replaceAll(".*\"ggid_code\":\"([^\"]+)\".*", "$1") };
	}

	/** MainActivity on the 我的 tab. */
	public static ActivityController<MainActivity> userCentre() {
		TestSupport.server();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rb_contract).performClick();
		TestSupport.idleUntil(() -> true);
		return main;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The login screen as the user centre's button opens it. */
	static UserLoginActivity openLogin(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.bt_user_login).performClick();
		// The login screen is started for a result, so it is taken from
		// getNextStartedActivityForResult and its class is checked before it is built.
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserLoginActivity.class, started.intent).setup().get();
	}

	/** The login screen closed signed in; the user centre comes back to the front. */
	static void back(ActivityController<MainActivity> main, UserLoginActivity login) {
		TestSupport.idleUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Pausing and resuming the main activity mirrors the login screen closing on top of it, so
		// the centre's resume runs with the new sign-in.
		main.pause().resume();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void visitorRegistersWithTheSmsCodeAWrongCodeRefusedAndSeesProfileAndBadge() throws Exception {
		ActivityController<MainActivity> main = userCentre();
		assertEquals("游客", text(main.get(), R.id.tv_user_name));
		UserLoginActivity login = openLogin(main);
		String phone = newPhone();
		type(login, R.id.et_regist_phone, phone);
		login.findViewById(R.id.bt_regist_code).performClick();
		TestSupport.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = smsCode(phone);
		type(login, R.id.et_regist_pwd, "pw2024");
		// A code that surely differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(login, R.id.et_regist_code, code.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.bt_regist).performClick();
		TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused registration stores no ggid, and a missing entry reads back as an empty
		// string.
		assertEquals("", CacheUtils.getInstance().getDiskCache("ggid"));

		type(login, R.id.et_regist_code, code);
		login.findViewById(R.id.bt_regist).performClick();
		back(main, login);
		// Both the phone as the name and a message badge of 1 appear only after the profile loads,
		// so the wait covers both together.
		TestSupport.idleUntil(() -> text(main.get(), R.id.tv_user_name).equals(phone)
				&& text(main.get(), R.id.tv_message_count).equals("1"));
		assertEquals("已绑定手机 " + phone, text(main.get(), R.id.tv_user_phone));
	}

	@Test
	public void aWrongPasswordIsRefusedTheRightOneSignsInAndMovesTheVisitorsShelf() throws Exception {
		String[] user = newUser("secret1");
		BookInfo book = new BookInfo();
		book.BookId = 3;
		book.BookName = "visitor's book";
		book.type = 1;
		List<BookInfo> books = new ArrayList<BookInfo>();
		books.add(book);
		// The visitor's shelf is saved under the tourist file name before anyone signs in.
		new BookCollectionAsynUtil(RuntimeEnvironment.getApplication(), books, "tourist").save(books);
		File visitorShelf = new File(BookCollectionAsynUtil.filepath + "tourist_" + BookCollectionAsynUtil.filename);
		assertTrue(visitorShelf.exists());

		ActivityController<MainActivity> main = userCentre();
		UserLoginActivity login = openLogin(main);
		type(login, R.id.et_login_name, user[0]);
		type(login, R.id.et_login_pwd, "secret2");
		login.findViewById(R.id.bt_login).performClick();
		TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.et_login_pwd, "secret1");
		login.findViewById(R.id.bt_login).performClick();
		back(main, login);
		assertEquals(user[1], CacheUtils.getInstance().getDiskCache("ggid"));
		// After sign-in the visitor file is removed and its book reaches the new ggid's server
		// shelf; both happen in the background, hence the waits.
		TestSupport.idleUntil(() -> !visitorShelf.exists());
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("ggid", user[1]);
		TestSupport.idleUntil(() -> {
			try {
				return get("url_collect_bookrack", p).contains("\"BookId\":3");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		TestSupport.idleUntil(() -> text(main.get(), R.id.tv_user_name).equals(user[0]));
	}

	@Test
	public void aProfileReplyThatIsNotAUserIsNotCachedAndTheLoginStillCloses() throws Exception {
		String[] user = newUser("secret1");
		UserLoginActivity login = openLogin(userCentre());
		type(login, R.id.et_login_name, user[0]);
		type(login, R.id.et_login_pwd, "secret1");
		String userInfo = ApiUrl.url_user_info;
		// url_user_info is a shared static field; pointing it at a book list makes the profile
		// reply something other than a user, and the finally block restores it so later tests are
		// unaffected.
		ApiUrl.url_user_info = ApiUrl.url_boutipue_limited; // a list of books
		try {
			login.findViewById(R.id.bt_login).performClick();
			TestSupport.idleUntil(login::isFinishing);
		} finally {
			ApiUrl.url_user_info = userInfo;
		}
		// The wrong-shaped reply left nothing under BookUserUtil.key, even though the login still
		// closed.
		assertEquals("", CacheUtils.getInstance().getDiskCache(BookUserUtil.key));
	}

	@Test
	public void qqSignInThroughTheStandInSignsInTheSameUserEachTime() {
		ActivityController<MainActivity> main = userCentre();
		UserLoginActivity login = openLogin(main);
		login.findViewById(R.id.bt_login_qq).performClick();
		back(main, login);
		// QQ sign-in yields a ggid without any password.
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		assertNotEquals("", ggid);
		TestSupport.idleUntil(() -> text(main.get(), R.id.tv_user_name).startsWith("QQ用户"));

		// With the ggid removed and a login screen built from an empty intent, a second QQ sign-in
		// must yield the same ggid.
		CacheUtils.getInstance().removeDiskCache("ggid");
		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		again.findViewById(R.id.bt_login_qq).performClick();
		TestSupport.idleUntil(again::isFinishing);
		assertEquals(ggid, CacheUtils.getInstance().getDiskCache("ggid"));
	}
}
