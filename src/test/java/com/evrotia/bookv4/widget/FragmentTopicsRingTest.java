/*
 * Robolectric tests of MainActivity's topics tab for a user signed in through the ggid disk cache
 * key. The tab's ListView holds the head, hot and guess blocks in its first row and the user's own
 * topics in the rows below. text looks up a view by id inside a given block, so the same child ids
 * can be read from different blocks. The tests check block contents, 换一换 changing the guess,
 * opening topic detail with the EDITOR or RECOMMEND type, and that a row view reused for another
 * topic opens that topic's book.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FragmentTopicsRingTest extends TestSupport {

	private static String text(View root, int block, int id) {
		return ((TextView) root.findViewById(block).findViewById(id)).getText().toString();
	}

	private static MainActivity openTopicsTabAsLinmo() throws Exception {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.rb_topic).performClick();
		return activity;
	}

	@Test
	public void topicsTabShowsTheHeadHotGuessAndMyTopicsAndOpensThem() throws Exception {
		MainActivity activity = openTopicsTabAsLinmo();
		// lo_topic_guess may not be inflated yet, so its presence is checked before anything
		// inside it is read.
		TestSupport.idleUntil(() -> activity.findViewById(R.id.lo_topic_guess) != null
				&& !text(activity.getWindow().getDecorView(), R.id.lo_topic_guess, R.id.tv_hot_topic_comment).isEmpty()
				&& !text(activity.getWindow().getDecorView(), R.id.lo_topic_hot, R.id.tv_hot_topic_comment).isEmpty()
				&& !text(activity.getWindow().getDecorView(), R.id.lo_topic_head, R.id.new_topic_title).isEmpty());
		View root = activity.getWindow().getDecorView();
		assertEquals("第2期：读完一本书后你会做什么", text(root, R.id.lo_topic_head, R.id.new_topic_title));
		// hot by replies plus likes: 102 (5+1), 101 (3+2)
		assertEquals("5", text(root, R.id.lo_topic_hot, R.id.tv_hot_topic_comment));
		assertEquals("3", text(root, R.id.lo_topic_hot, R.id.tv_hot_topic_comment_two));
		// guesses are other users' topics, the next two at each 换一换
		String guessed = text(root, R.id.lo_topic_guess, R.id.tv_current_comment);
		root.findViewById(R.id.guess_huan).performClick();
		TestSupport.idleUntil(() -> !text(root, R.id.lo_topic_guess, R.id.tv_current_comment).equals(guessed));

		// my topics, newest first
		ListView list = (ListView) root.findViewById(R.id.lo_topic_head).getParent().getParent();
		// Four items: the block row and three of the user's topics.
		TestSupport.idleUntil(() -> list.getCount() == 4);
		assertEquals(Arrays.asList("601", "104", "101"), Arrays.asList(id(list, 1), id(list, 2), id(list, 3)));

		// first is the hot block's first entry, topic 102, which ranks highest at 5+1.
		root.findViewById(R.id.lo_topic_hot).findViewById(R.id.first).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", ((TopicBean) detail.getSerializableExtra("topic")).topic_id);
		assertEquals(FragmentTopicDiscuss.EDITOR, detail.getIntExtra(FragmentTopicDiscuss.TYPE, 0));

		// past topics: the periods before the head
		root.findViewById(R.id.tv_topic_history).performClick();
		// The history list has two items, with the earlier period at position 1.
		TestSupport.idleUntil(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 1);
		detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("第1期：你心中最难忘的配角", ((TopicBean) detail.getSerializableExtra("topic")).period);
		assertEquals(FragmentTopicDiscuss.RECOMMEND, detail.getIntExtra(FragmentTopicDiscuss.TYPE, 0));
	}

	@Test
	public void aCoverInARowShownAgainForAnotherTopicOpensThatTopicsBook() throws Exception {
		MainActivity activity = openTopicsTabAsLinmo();
		TestSupport.idleUntil(() -> activity.findViewById(R.id.lo_topic_head) != null);
		ListView list = (ListView) activity.findViewById(R.id.lo_topic_head).getParent().getParent();
		TestSupport.idleUntil(() -> list.getCount() == 4);
		// my topics 601 (on book 6), then 104 (on book 1)
		View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		row.findViewById(R.id.iv_item_hot_topic_user).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
	}

	private static String id(ListView list, int position) {
		// getItemAtPosition counts the block row as position 0.
		return ((TopicBean) list.getItemAtPosition(position)).topic_id;
	}
}
