/*
 * Drives the topic detail screen under Robolectric against the server that TestSupport.server()
 * sets up, and checks each step on screen and again by reading the server's JSON back through
 * ApiClient. The helpers store the signed-in ggid in the disk cache before building an activity.
 * They open the detail either straight from a TopicBean or through a book's discussions tab. They
 * wait with TestSupport.idleUntil for the asynchronous loads. TopicPublishActivityTest reuses get,
 * discussions and discussionRow, so their signatures are shared between the two classes.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookNewTopicUtil;
import com.evrotia.bookv4.widget.FragmentTopicDiscuss;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest extends TestSupport {

	/**
	 * Returns the reply body without looking at Result.Success, so a failed request still hands
	 * back whatever Content holds.
	 */
	static String get(String url) throws Exception {
		return ApiClient.http_get(url, null, true, false).Content;
	}

	/** The detail as the topics tab opens it, for the signed-in user ggid. */
	private static TopicDetailActivity open(String ggid, TopicBean topic, int type) throws Exception {
		// The ggid is in the disk cache before the activity is built, so it is already there when
		// setup() creates and starts the screen.
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		// The extras carry the topic itself and the tab type it came from; these tests pass
		// RECOMMEND or EDITOR.
		Intent intent = new Intent().putExtra("topic", topic).putExtra(FragmentTopicDiscuss.TYPE, type);
		return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
	}

	/** A book's detail screen, for the signed-in user ggid, on its discussions tab once it lists count. */
	static BookDetailActivity discussions(String ggid, int bookId, int count) throws Exception {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		BookInfo book = null;
		// Looks the book up among the first 20 rank-list entries and keeps the last match. A book
		// outside that page leaves book null, and the detail screen is then built with a null
		// bookInfo extra.
		for (BookInfo b : new Gson().fromJson(get(ApiUrl.url_rank_list + "?ps=20"), BookInfo[].class)) {
			if (b.BookId == bookId) book = b;
		}
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookInfo", book)).setup().get();
		// Opening the tab starts an asynchronous load, and the wait ends only when the wrapped
		// adapter holds exactly count rows, so callers must pass the count the book will show.
		detail.findViewById(R.id.tv_tab_discuss).performClick();
		TestSupport.idleUntil(() -> discussionList(detail).getCount() == count);
		return detail;
	}

	/**
	 * getView with no convertView inflates a new row on each call, so taps on it run the listeners
	 * the adapter set on that row, not on a row shown on screen.
	 */
	static View discussionRow(BookDetailActivity detail, int position) {
		return discussionList(detail).getView(position, null, null);
	}

	private static Adapter discussionList(BookDetailActivity detail) {
		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// added; unwrapping makes position 0 the first discussion instead of a header.
		return ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.lv_book_detail)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Read without unwrapping, so positions here match items only while these lists carry no
	 * header or footer views.
	 */
	private static Adapter list(TopicDetailActivity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	private static void send(TopicDetailActivity a, String text) {
		((EditText) a.findViewById(R.id.et_topic_reply)).setText(text);
		a.findViewById(R.id.bt_topic_send).performClick();
	}

	private static void awaitToast(String text) {
		// Calling equals on the expected text keeps the check false, instead of throwing, while no
		// toast has been shown and the latest text is null.
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theEditorTopicShowsItsRepliesAndTakesARepliesAndComments() throws Exception {
		TestSupport.server();
		TopicBean head = new Gson().fromJson(get(ApiUrl.url_topic_get_head), TopicBean.class);
		TopicDetailActivity a = open("g1002zhouyu", head, FragmentTopicDiscuss.RECOMMEND);
		assertEquals("第2期：读完一本书后你会做什么", ((TextView) a.findViewById(R.id.tv_topic_detail_title)).getText().toString());
		Adapter replies = list(a, R.id.lv_topic_discuss);
		// Replies load asynchronously after setup, so the count is awaited before any item is
		// read.
		TestSupport.idleUntil(() -> replies.getCount() == 2);
		assertEquals("林墨", ((TopicBean) replies.getItem(0)).user_name);

		// a replier's avatar opens their card, and a private message from it reaches them
		replies.getView(0, null, null).findViewById(R.id.iv_item_hot_topic_user).performClick();
		// The avatar tap only records the started intent; the card is built from that intent, so
		// it gets exactly the extras the reply row sent.
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The count label is filled when the card's data arrives, so a non-empty label marks the
		// load as done before the list size is checked.
		TestSupport.idleUntil(() -> !((TextView) card.findViewById(R.id.tv_usercard_count)).getText().toString().isEmpty());
		assertEquals(2, ((ListView) card.findViewById(R.id.lv_usercard)).getAdapter().getCount());
		card.findViewById(R.id.bt_usercard_message).performClick();
		TopicPublishActivity message = Robolectric.buildActivity(TopicPublishActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		((EditText) message.findViewById(R.id.et_publish_content)).setText("你的回复很好");
		message.findViewById(R.id.bt_publish_send).performClick();
		// The publish screen finishes once the send is through; only then is the recipient's
		// notice list queried.
		TestSupport.idleUntil(message::isFinishing);
		assertTrue(get(ApiUrl.getNoticeList + "?ggid=g1001linmo").contains("你的回复很好"));

		// Whitespace-only text counts as empty: it gives the toast and adds no reply, which is why
		// the next send makes the count 3 and not 4.
		send(a, "  ");
		awaitToast("内容不能为空");
		send(a, "把喜欢的句子抄下来");
		// A new reply is appended after the two loaded ones, so the signed-in user's reply is at
		// index 2.
		TestSupport.idleUntil(() -> replies.getCount() == 3);
		assertEquals("周屿", ((TopicBean) replies.getItem(2)).user_name);
		assertTrue(get(ApiUrl.url_topic_get_topic_review + "?topic_id=h2").contains("把喜欢的句子抄下来"));

		// a comment on linmo's reply, then a reply to that comment
		replies.getView(0, null, null).findViewById(R.id.iv_item_comment).performClick();
		// The comment icon puts the input into comment mode, shown by a hint naming the reply's
		// author; the next send goes to that reply instead of to the topic.
		assertEquals("评论@林墨", ((EditText) a.findViewById(R.id.et_topic_reply)).getHint().toString());
		send(a, "好习惯");
		Adapter comments = list(a, R.id.lv_topic_comment);
		TestSupport.idleUntil(() -> comments.getCount() == 1);
		// Read from the item object the adapter holds, whose count field now shows the one
		// comment.
		assertEquals(1, ((TopicBean) replies.getItem(0)).count);
		// Tapping a comment row targets that comment, so the next send answers it and becomes the
		// second row of the comment list.
		comments.getView(0, null, null).findViewById(R.id.rl_item_comment).performClick();
		send(a, "我也试试");
		TestSupport.idleUntil(() -> comments.getCount() == 2);
		Comment second = (Comment) comments.getItem(1);
		assertEquals("周屿", second.replyUserString);
		// commentId holds the id of the reply being commented on, while replyUserString names the
		// writer of the second comment.
		assertEquals("8001", second.commentId);
		// The substring fixes the field order and spelling of the server's JSON for that reply, so
		// a change in serialisation breaks the match even when the data is right.
		assertTrue(get(ApiUrl.url_topic_get_topic_review + "?topic_id=h2").contains("\"id\":\"8001\",\"topic_id\":\"h2\",\"content\":\"先在书架上标一个记号，过几天再重读结尾。\",\"user_name\":\"林墨\",\"user_level\":5,\"userImage\":"));
	}

	@Test
	public void aVoiceReplyUploadsItsRecording() throws Exception {
		TestSupport.server();
		// The voice file must exist on disk before BookNewTopicUtil is handed it.
		FileUtils.WriterTxtFile(AppConfig.SDPATH + "voice/", "1.amr", "#!AMR\n", false);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// execute() runs in the background and reports through the Recorder; await waits for the
		// SEND_TOPIC message, whose obj carries the reply that came back.
		new BookNewTopicUtil(recorder, "h1", "g1002zhouyu", new File(AppConfig.SDPATH + "voice/1.amr")).execute();
		TopicBean reply = (TopicBean) recorder.await(BookNewTopicUtil.SEND_TOPIC).obj;
		assertEquals("h1", reply.topic_id);
		assertEquals("周屿", reply.user_name);
	}

	@Test
	public void aLikeCountsOnceAndASecondIsRefused() throws Exception {
		TestSupport.server();
		TopicBean[] chenxi = new Gson().fromJson(get(ApiUrl.url_topic_get_belong_me + "?ggid=g1003chenxi"), TopicBean[].class);
		TopicBean topic103 = null, topic101 = null;
		for (TopicBean t : chenxi) {
			if (t.topic_id.equals("103")) topic103 = t;
		}
		TopicDetailActivity a = open("g1002zhouyu", topic103, FragmentTopicDiscuss.EDITOR);
		TextView zan = a.findViewById(R.id.tv_topic_detail_zan);
		zan.performClick();
		TestSupport.idleUntil(() -> zan.getText().toString().equals("赞 1"));
		zan.performClick();
		awaitToast("你已经赞过了");

		// 101 was liked by zhouyu before: the server refuses
		ShadowToast.reset();
		TopicBean[] linmo = new Gson().fromJson(get(ApiUrl.url_topic_get_belong_me + "?ggid=g1001linmo"), TopicBean[].class);
		for (TopicBean t : linmo) {
			if (t.topic_id.equals("101")) topic101 = t;
		}
		// ShadowToast.reset() above cleared the first screen's toast, so the awaited text can only
		// come from this screen's tap.
		TopicDetailActivity b = open("g1002zhouyu", topic101, FragmentTopicDiscuss.EDITOR);
		b.findViewById(R.id.tv_topic_detail_zan).performClick();
		awaitToast("你已经赞过了");
		// The refused like leaves the label as plain 赞 with no count.
		assertEquals("赞", ((TextView) b.findViewById(R.id.tv_topic_detail_zan)).getText().toString());
	}

	@Test
	public void aBookDiscussionsCommentButtonOpensTheTopic() throws Exception {
		// Book 6 lists two discussions.
		BookDetailActivity detail = discussions("g1001linmo", 6, 2);
		discussionRow(detail, 0).findViewById(R.id.iv_item_comment).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The comment icon passes a Topic, not a TopicBean, under the key Topic, and the detail
		// screen is built from that form as well.
		assertEquals("601", ((Topic) intent.getSerializableExtra("Topic")).topicId);

		TopicDetailActivity a = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		assertEquals("林墨在《九州异闻录》中说", ((TextView) a.findViewById(R.id.tv_topic_detail_title)).getText().toString());
		assertEquals("赞 1", ((TextView) a.findViewById(R.id.tv_topic_detail_zan)).getText().toString());
		send(a, "第二卷什么时候出？");
		// A single reply brings the list to 3, so the topic already showed two replies.
		TestSupport.idleUntil(() -> list(a, R.id.lv_topic_discuss).getCount() == 3);
		// the book's discussion counts the reply
		for (Topic t : new Gson().fromJson(get(ApiUrl.url_get_new_topic_list + "?bookid=6"), Topic[].class)) {
			// Every other topic of book 6 must keep a commentCount of 0, so the reply is counted
			// on 601 alone.
			assertEquals(t.topicId.equals("601") ? 3 : 0, t.commentCount);
		}
	}
}
