/*
 * Robolectric tests of the user centre's profile actions, each run against a newly created
 * account. They cover changing the nickname, avatar and bound phone, changing the password, and
 * sending feedback. Each test creates the user with signedIn and opens the main screen through
 * UserLoginActivityTest.userCentre. It then clicks rows that open AlertDialog forms, which form
 * fills and confirms. Server work is asynchronous, so every check waits with TestSupport.idleUntil
 * on a toast text or a changed view or field rather than asserting right after a click.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserLoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FragmentUserCenterTwoTest extends TestSupport {

	/** The 我的 tab of a new signed-in user, once their profile shows; {phone, ggid}. */
	private static String[] signedIn(String password) throws Exception {
		String[] user = UserLoginActivityTest.newUser(password);
		// This helper only creates the account and puts its second element under the disk-cache
		// key "ggid"; it opens no screen. Callers must therefore call it before building the user
		// centre.
		CacheUtils.getInstance().setDiskCache("ggid", user[1]);
		return user;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is not in the activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a row's form, fills its fields in order and confirms. */
	private static void form(MainActivity main, int row, String... values) {
		main.findViewById(row).performClick();
		// The row's click must open the dialog at once, because the latest AlertDialog is taken as
		// its form.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] fields = { R.id.et_form_1, R.id.et_form_2, R.id.et_form_3 };
		// At most three values are allowed, since a fourth would run past fields. Fields without a
		// value keep their text.
		for (int i = 0; i < values.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void nicknameAvatarAndBoundPhoneChangeTheProfile() throws Exception {
		signedIn("pw1");
		MainActivity main = UserLoginActivityTest.userCentre().get();
		// Wait for the profile to load, because the forms and the face_pic reads below need
		// userInfo.
		TestSupport.idleUntil(() -> ReaderApplication.getInstance().userInfo != null);

		form(main, R.id.tv_user_nickname, "新昵称");
		TestSupport.idleUntil(() -> text(main, R.id.tv_user_name).equals("新昵称"));

		// Read before the upload so that the wait below can see face_pic change.
		String face = ReaderApplication.getInstance().userInfo.face_pic;
		main.findViewById(R.id.iv_user_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// ACTION_IMAGE_CAPTURE without an output uri returns its picture as a Bitmap in the "data"
		// extra, so the result carries an 8x8 ARGB_8888 bitmap there.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		TestSupport.idleUntil(() -> !face.equals(ReaderApplication.getInstance().userInfo.face_pic));
		// the profile's picture is the one uploaded
		byte[] uploaded = Files.readAllBytes(new File(AppConfig.SDPATH + "cache/avatar.jpg").toPath());
		// openStream fetches the picture over the network from the URL the profile now holds, so
		// the bytes compared are the ones the server serves.
		try (InputStream shown = new URL(ReaderApplication.getInstance().userInfo.face_pic).openStream()) {
			assertArrayEquals(uploaded, shown.readAllBytes());
		}

		String phone = UserLoginActivityTest.newPhone();
		main.findViewById(R.id.tv_user_bind_phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_form_1)).setText(phone);
		dialog.findViewById(R.id.bt_form_code).performClick();
		// The code can only be read once the server has sent it, so wait for this toast first.
		TestSupport.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) dialog.findViewById(R.id.et_form_2)).setText(UserLoginActivityTest.smsCode(phone));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> text(main, R.id.tv_user_phone).equals("已绑定手机 " + phone));
	}

	@Test
	public void aWrongOldPasswordIsRefusedTheRightOneChangesIt() throws Exception {
		String[] user = signedIn("old1");
		MainActivity main = UserLoginActivityTest.userCentre().get();
		// The old password is wrong and the new ones match, so only the refusal toast may appear.
		form(main, R.id.tv_user_password, "old2", "new1", "new1");
		TestSupport.idleUntil(() -> "修改失败：原密码错误或两次输入的新密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		form(main, R.id.tv_user_password, "old1", "new1", "new1");
		TestSupport.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		TestSupport.Recorder handler = new TestSupport.Recorder();
		// Signs in again outside the UI with the new password, so the change is checked at the
		// server and not only in the app's state.
		new LoginUtil(RuntimeEnvironment.getApplication(), handler).execute(user[0], "new1");
		// The message recorded for USER_LOGIN carries a Result in obj, and its Success must be
		// true.
		assertTrue(((Result) handler.await(LoginUtil.USER_LOGIN).obj).Success);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		signedIn("pw1");
		ActivityController<MainActivity> main = UserLoginActivityTest.userCentre();
		main.get().findViewById(R.id.tv_user_feedback).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UserFeedbackActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric records started intents without launching them, so the feedback screen is
		// built here from the recorded intent.
		UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, started).setup().get();
		feedback.findViewById(R.id.bt_feedback_send).performClick();
		TestSupport.idleUntil(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// An empty send must leave the feedback screen open.
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望能调大字体 & 加夜间模式");
		feedback.findViewById(R.id.bt_feedback_send).performClick();
		// A successful send closes the feedback screen, and the toast is checked only after it
		// finishes.
		TestSupport.idleUntil(feedback::isFinishing);
		assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
		// The user centre must still show a name after the round trip to the feedback screen.
		assertNotEquals("", text(main.get(), R.id.tv_user_name));
	}
}
