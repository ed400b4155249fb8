/*
 * Exercises the publish screen from three entry points: a user card's message button, a book
 * discussion row's join button and a held voice button. Each path builds TopicPublishActivity from
 * the intent the earlier screen started, sends, and waits for the screen to finish with RESULT_OK.
 * It then reads the server's lists to confirm the post is there. Touch events are dispatched by
 * hand, and the recorder's output file is filled in by the test, because the shadowed
 * MediaRecorder writes nothing.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TopicPublishActivityTest extends TestSupport {

	/** Types the text and sends it; the screen closes with RESULT_OK once the server took it. */
	private static void publish(Intent intent, String text) {
		TopicPublishActivity p = Robolectric.buildActivity(TopicPublishActivity.class, intent).setup().get();
		((EditText) p.findViewById(R.id.et_publish_content)).setText(text);
		p.findViewById(R.id.bt_publish_send).performClick();
		// Finishing alone could also be a plain close, so the result code tells an accepted send
		// apart from one.
		TestSupport.idleUntil(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
	}

	@Test
	public void aUsersCardSendsThemAPrivateMessageAndAnEmptyOneIsRefused() throws Exception {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		Topic user = new Topic();
		user.ggid = "g1003chenxi";
		user.userName = "陈夕";
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, new Intent().putExtra("Topic", user)).setup().get();
		card.findViewById(R.id.bt_usercard_message).performClick();
		Intent intent = shadowOf(card).getNextStartedActivity();
		// These two extras, flag 3 and the card owner's ggid as desggid, are all the publish
		// screen receives from the card.
		assertEquals(3, intent.getIntExtra("flag", 0));
		assertEquals("g1003chenxi", intent.getStringExtra("desggid"));

		TopicPublishActivity empty = Robolectric.buildActivity(TopicPublishActivity.class, intent).setup().get();
		empty.findViewById(R.id.bt_publish_send).performClick();
		// The toast is read without any idling, so the empty check happens on the click itself,
		// before any request.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		// A fresh screen built from the same intent carries no state from the refused attempt into
		// the real send.
		publish(intent, "周六读书会见");
	}

	@Test
	public void aNewTopicOnABookShowsInItsDiscussionsAndUnderMine() throws Exception {
		// Book 7 starts with one discussion; after publishing, the second call expects two.
		BookDetailActivity detail = TopicDetailActivityTest.discussions("g1002zhouyu", 7, 1);
		TopicDetailActivityTest.discussionRow(detail, 0).findViewById(R.id.lo_join_topics).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// bookId travels as a String in this intent, not as an int.
		assertEquals("7", intent.getStringExtra("bookId"));

		publish(intent, "长安那一章的雪写得真好");
		BookDetailActivity again = TopicDetailActivityTest.discussions("g1002zhouyu", 7, 2);
		// Both rows are searched because the test does not fix where the new topic sorts.
		String rows = TestSupport.texts(TopicDetailActivityTest.discussionRow(again, 0)).toString()
				+ TestSupport.texts(TopicDetailActivityTest.discussionRow(again, 1));
		assertTrue(rows, rows.contains("长安那一章的雪写得真好"));
		assertTrue(TopicDetailActivityTest.get(ApiUrl.url_topic_get_belong_me + "?ggid=g1002zhouyu").contains("长安那一章的雪写得真好"));
	}

	private static void touch(View v, int action, float y) {
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; x stays at 10
		// and only y changes, so a negative y puts the finger above the button's top edge.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static String dialogText() {
		// The latest dialog is the recording prompt; its texts are collected from the window's
		// decor view and compared in the list's string form, such as [text].
		return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void aHeldButtonRecordsAVoiceTopicAndMovingOffCancelsIt() throws Exception {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "g1003chenxi");
		TopicPublishActivity p = Robolectric.buildActivity(TopicPublishActivity.class, new Intent().putExtra("bookId", "1")).setup().get();
		View voice = p.findViewById(R.id.bt_publish_voice);
		// Pressing shows the recording prompt, moving to y -80 switches it to the cancel prompt,
		// and releasing there dismisses it without sending.
		touch(voice, MotionEvent.ACTION_DOWN, 10);
		assertEquals("[正在录音，松开手指发送]", dialogText());
		touch(voice, MotionEvent.ACTION_MOVE, -80);
		assertEquals("[松开手指，取消发送]", dialogText());
		touch(voice, MotionEvent.ACTION_UP, -80);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The screen staying open shows the cancelled recording was not published.
		assertFalse(p.isFinishing());

		touch(voice, MotionEvent.ACTION_DOWN, 10);
		// the platform's recorder writes the file it was given
		MediaRecorder recorder = ReflectionHelpers.getField(p, "recorder");
		// Three bytes go to the path the activity gave the recorder, so the upload finds a file
		// with content.
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), new byte[] { 1, 2, 3 });
		touch(voice, MotionEvent.ACTION_UP, 10);
		TestSupport.idleUntil(p::isFinishing);
		int voiceTopics = 0;
		// Counts only type-2 topics by g1003chenxi among the first 20 of book 1; exactly one means
		// the held press was sent once and the cancelled one left nothing.
		for (Topic t : new Gson().fromJson(TopicDetailActivityTest.get(ApiUrl.url_get_new_topic_list + "?bookid=1&ps=20"), Topic[].class)) {
			if (t.topicType == 2 && t.ggid.equals("g1003chenxi")) {
				voiceTopics++;
			}
		}
		assertEquals(1, voiceTopics);
	}
}
