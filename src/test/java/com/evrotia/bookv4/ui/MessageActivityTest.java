/*
 * Follows a private message from end to end. One user sends it from the receiver's user card, and
 * the receiver's user centre then shows a badge of 2. The message list holds the message and a
 * system notice. Tapping each row starts a reply or the feedback screen. Deleting the notice needs
 * the dialog's confirm button and is checked against the server's notice list. The count then
 * falls once the main screen resumes. The disk-cached "ggid" decides who the app acts as, so it is
 * switched between the sending and receiving halves.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends TestSupport {

	/**
	 * A new view is built for the row each time, with no convert view, so clicks act on what the
	 * adapter currently holds.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theListOpensFromTheTabANoticeIsDeletedAfterConfirmingAndTheBadgeFalls() throws Exception {
		// newUser returns the name at index 0 and the id at index 1, as the Topic below uses them.
		String[] user = UserLoginActivityTest.newUser("pw1");
		// linmo sends them a private message from their user card
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		Topic author = new Topic();
		author.ggid = user[1];
		author.userName = user[0];
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, new Intent().putExtra("Topic", author))
				.setup().get();
		card.findViewById(R.id.bt_usercard_message).performClick();
		TopicPublishActivity publish = Robolectric
				.buildActivity(TopicPublishActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		((EditText) publish.findViewById(R.id.et_publish_content)).setText("你好，一起读书吧");
		publish.findViewById(R.id.bt_publish_send).performClick();
		// The publish screen finishing is taken as the send having completed.
		TestSupport.idleUntil(publish::isFinishing);

		CacheUtils.getInstance().setDiskCache("ggid", user[1]);
		ActivityController<MainActivity> main = UserLoginActivityTest.userCentre();
		TextView badge = main.get().findViewById(R.id.tv_message_count);
		// The badge must reach 2: the private message just sent plus the notice that the list
		// later shows.
		TestSupport.idleUntil(() -> badge.getText().toString().equals("2"));

		main.get().findViewById(R.id.lo_user_message).performClick();
		IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(MessageActivity.class.getName(), started.intent.getComponent().getClassName());
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, started.intent).setup().get();
		ListView list = messages.findViewById(R.id.lv_message);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(TestSupport.texts(row(list, 0)).contains("你好，一起读书吧"));

		// the private message opens a reply to its sender; the system notice, the feedback screen
		row(list, 0).findViewById(R.id.lo_item_comment).performClick();
		Intent reply = shadowOf(messages).getNextStartedActivity();
		assertEquals(TopicPublishActivity.class.getName(), reply.getComponent().getClassName());
		// The reply is addressed to the sender through the "desggid" extra.
		assertEquals("g1001linmo", reply.getStringExtra("desggid"));
		row(list, 1).findViewById(R.id.lo_item_comment).performClick();
		assertEquals(UserFeedbackActivity.class.getName(),
				shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

		// Cancel is pressed first, and background work is drained so the list still having 2 rows
		// proves nothing was deleted without confirmation.
		row(list, 1).findViewById(R.id.delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_canel).performClick();
		TestSupport.awaitBackgroundTasks();
		TestSupport.idleUntil(() -> true);
		assertEquals(2, list.getAdapter().getCount());
		row(list, 1).findViewById(R.id.delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		// The server's notice list, page 1 of size 10, is queried directly to confirm the deleted
		// notice containing "欢迎" is gone there too.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("ggid", user[1]);
		p.put("pn", 1);
		p.put("ps", 10);
		assertFalse(UserLoginActivityTest.get("getNoticeList", p).contains("欢迎"));

		messages.finish();
		// The main screen is paused and resumed before the wait, and the badge must become hidden
		// rather than show 0.
		main.pause().resume();
		TestSupport.idleUntil(() -> badge.getVisibility() == View.GONE);
	}
}
