/*
 * Opens BookDetailActivity for books taken from the stub server's rank list and drives it by
 * clicks. Each test then waits on what the screen, a toast, a started intent or the server itself
 * shows. The acting user is the ggid disk-cache entry. It is set before the screen is built, and
 * some tests change it afterwards so the next click acts as another user.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;
import com.evrotia.bookv4.logic.VoiceInformalUtil;
import com.evrotia.bookv4.widget.ReaderGallery;
import com.google.gson.Gson;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends TestSupport {

	private static String get(String url) throws Exception {
		return ApiClient.http_get(url, null, true, false).Content;
	}

	/** The detail screen of a seeded book (as the server lists it), for the signed-in user ggid. */
	private static BookDetailActivity open(String ggid, int bookId) throws Exception {
		// The server must run before the rank-list request, and the user must be in the cache
		// before setup, when the screen loads.
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		// Only the first 20 listed books are searched; the matching BookInfo goes in whole as the
		// bookInfo extra.
		for (BookInfo b : new Gson().fromJson(get(ApiUrl.url_rank_list + "?ps=20"), BookInfo[].class)) {
			if (b.BookId == bookId) {
				return Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookInfo", b)).setup().get();
			}
		}
		throw new AssertionError("no book " + bookId);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Adapter list(BookDetailActivity a) {
		// The ListView wraps its adapter to hold header views; the wrapped adapter counts and
		// returns only the items.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_book_detail)).getAdapter()).getWrappedAdapter();
	}

	private static void awaitToast(String text) {
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsTheBookWithTagsRelatedBooksAndRewardRankAndOpensWhatItLinks() throws Exception {
		BookDetailActivity a = open("g1001linmo", 1);
		assertEquals("星河尽头的灯塔", text(a, R.id.tv_book_name));
		assertEquals("作者：季远舟", text(a, R.id.tv_book_author));
		assertEquals("[科幻, 太空, 悬疑]", TestSupport.texts(a.findViewById(R.id.gv_book_tags)).toString());
		ReaderGallery gallery = a.findViewById(R.id.gl_book_related);
		// The related gallery and the reward rank load separately, so the wait needs both.
		TestSupport.idleUntil(() -> gallery.getAdapter() != null && !text(a, R.id.tv_reward_name_1).isEmpty());
		// fans by total reward: 林墨 120 (盟主, red), 陈夕 50 (掌门), 周屿 2 (粉丝, grey), then free slots
		assertEquals("林墨", text(a, R.id.tv_reward_name_1));
		assertEquals("盟主", text(a, R.id.tv_fans_key_1));
		// Colours are compared as the ints the colour resources resolve to.
		assertEquals(a.getResources().getColor(R.color._ff5959), ((TextView) a.findViewById(R.id.tv_fans_key_1)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color._999999), ((TextView) a.findViewById(R.id.tv_fans_key_3)).getCurrentTextColor());
		assertEquals("虚位以待", text(a, R.id.tv_reward_name_tip_4));
		assertTrue(text(a, R.id.tv_reward_top).contains("林墨"));

		ShadowActivity shadow = shadowOf(a);
		// getView with no convert view inflates a fresh row bound to item 0; clicking its image
		// starts the related book for a result.
		gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.iv_book_realte1).performClick();
		ShadowActivity.IntentForResult related = shadow.getNextStartedActivityForResult();
		assertEquals(32021, related.requestCode);
		// The related book must not be the one on screen.
		assertNotEquals(1, ((BookInfo) related.intent.getSerializableExtra("bookInfo")).BookId);

		a.findViewById(R.id.bt_read).performClick();
		// getNextStartedActivity takes intents off a queue, so each start is read once and in
		// order.
		Intent read = shadow.getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, ((BookInfo) read.getSerializableExtra("bookInfo")).BookId);

		// a fan opens the user card, which loads that user's card and voice notes
		a.findViewById(R.id.lo_reward_top_1).performClick();
		// The user card is built from the very intent the click started.
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, shadow.getNextStartedActivity()).setup().get();
		TestSupport.idleUntil(() -> !text(card, R.id.tv_usercard_count).isEmpty());
		assertEquals("林墨", text(card, R.id.tv_usercard_name));
		assertEquals(2, ((ListView) card.findViewById(R.id.lv_usercard)).getAdapter().getCount());
	}

	@Test
	public void voteAndAddToShelfReachTheServer() throws Exception {
		BookDetailActivity a = open("g1003chenxi", 2);
		// The count is read before the click, and the shown count must then be exactly one higher.
		int commend = a.bookInfo.Commend;
		a.findViewById(R.id.bt_vote).performClick();
		awaitToast("推荐成功");
		assertEquals("推荐票：" + (commend + 1), text(a, R.id.tv_book_commend));

		a.findViewById(R.id.bt_add_shelf).performClick();
		awaitToast("已加入书架");
		TestSupport.idleUntil(() -> {
			try {
				// The shelf is checked on the server by polling, since the add runs in the
				// background; the trailing comma keeps BookId 2 from matching 20 or 21.
				return get(ApiUrl.url_collect_bookrack + "?ggid=g1003chenxi").contains("\"BookId\":2,");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void rewardIsTakenFromTheBalanceAndRefusedWhenItIsTooLow() throws Exception {
		BookDetailActivity a = open("g1001linmo", 7);
		// The first child of the reward buttons gives the 10-unit reward.
		View tenGuli = ((ViewGroup) a.findViewById(R.id.lo_reward_buttons)).getChildAt(0);
		tenGuli.performClick();
		awaitToast("打赏成功");
		TestSupport.idleUntil(() -> text(a, R.id.tv_reward_last).startsWith("林墨 打赏了 10 咕力"));

		CacheUtils.getInstance().setDiskCache("ggid", "g1002zhouyu"); // balance 5
		// The same button now acts for whoever is cached at click time, with no new screen.
		tenGuli.performClick();
		awaitToast("余额不足，请先充值");
	}

	@Test
	public void aRewardWithoutANetworkSaysItFailed() throws Exception {
		BookDetailActivity a = open("g1001linmo", 7);
		// With no active network, the reward must still end in the failure toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ViewGroup) a.findViewById(R.id.lo_reward_buttons)).getChildAt(0).performClick();
		awaitToast("打赏失败");
	}

	@Test
	public void aSecondLikeOfADiscussionIsRefusedByTheServer() throws Exception {
		BookDetailActivity first = open("g1002zhouyu", 1);
		// A second screen built from the same intent loads its own discussion list, so both lists
		// are read before either like is sent.
		BookDetailActivity second = Robolectric.buildActivity(BookDetailActivity.class, first.getIntent()).setup().get();
		BookDetailActivity[] screens = { first, second };
		for (BookDetailActivity a : screens) {
			a.findViewById(R.id.tv_tab_discuss).performClick();
			TestSupport.idleUntil(() -> list(a).getCount() > 0);
		}
		Topic[] liked = new Topic[2];
		for (int s = 0; s < 2; s++) {
			Adapter list = list(screens[s]);
			for (int i = 0; i < list.getCount(); i++) {
				if (((Topic) list.getItem(i)).topicId.equals("104")) {
					liked[s] = (Topic) list.getItem(i);
					assertFalse(liked[s].isZan);
					// The row view is bound to the same Topic object the adapter holds, so the
					// like updates liked[s] in place.
					list.getView(i, null, null).findViewById(R.id.lo_item_zan).performClick();
				}
			}
			Topic topic = liked[s];
			// isZan turns true on both screens, even where the server refuses; the counts below
			// tell the two cases apart.
			TestSupport.idleUntil(() -> topic.isZan);
		}
		assertEquals(1, liked[0].zanCount);
		// the second screen's list predates the like: the server answers "is_hit"
		assertEquals(0, liked[1].zanCount);
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceTabListsTheBooksVoiceNotes() throws Exception {
		// An empty ggid opens the screen with no signed-in user.
		BookDetailActivity a = open("", 1);
		a.findViewById(R.id.tv_tab_voice).performClick();
		TestSupport.idleUntil(() -> list(a).getCount() == 3);
		assertEquals("[周屿, 开头那段我读了三遍]", TestSupport.texts(list(a).getView(0, null, null)).toString());
	}

	@Test
	public void aVoiceReplyThatIsNotAListIsNotCachedSoTheNextLoadListsTheVoices() throws Exception {
		BookDetailActivity a = open("", 1);
		String voices = ApiUrl.getBookAudioList;
		// The URL is a static field; finally restores it so later requests reach the voice list
		// again, even if await times out.
		ApiUrl.getBookAudioList = ApiUrl.url_boutipue_adRecom; // the adverts, an object
		try {
			TestSupport.Recorder first = new TestSupport.Recorder();
			new VoiceInformalUtil(a, first).execute("1", "1", "20");
			// Waiting for the result makes the wrong-shaped reply finish before the tab asks for
			// the voices.
			first.await(VoiceInformalUtil.VOICE_INFORMAL_RESULT);
		} finally {
			ApiUrl.getBookAudioList = voices;
		}
		a.findViewById(R.id.tv_tab_voice).performClick();
		// Three voices mean the bad reply left nothing in the cache to stand in for the list.
		TestSupport.idleUntil(() -> list(a).getCount() == 3);
	}

	@Test
	public void vipChaptersAreDownloadedOnlyOncePaid() throws Exception {
		BookDetailActivity a = open("g1002zhouyu", 6); // balance 5, chapters 3-5 cost 37
		a.findViewById(R.id.bt_download).performClick();
		View pay = a.findViewById(R.id.bt_vip_pay);
		TestSupport.idleUntil(() -> pay.getVisibility() == View.VISIBLE);
		// The info line counts the three chapters to buy, 3 to 5.
		assertTrue(text(a, R.id.tv_vip_info).startsWith("共 3 章需购买"));
		pay.performClick();
		awaitToast("购买失败");
		// Chapters are saved as the menu number plus .t in a folder named by the book id, so
		// chapter 3 of book 6 is 6/3.t.
		assertFalse(new File(BookOfflineDownLoadUtil.path + "6/3.t").exists());

		CacheUtils.getInstance().setDiskCache("ggid", "g1003chenxi"); // balance 120
		// The download starts again for a user who can pay; afterwards files 1 to 5 all exist, the
		// two free chapters and the three bought.
		a.findViewById(R.id.bt_download).performClick();
		TestSupport.idleUntil(() -> pay.getVisibility() == View.VISIBLE);
		pay.performClick();
		awaitToast("下载完成");
		for (int menu = 1; menu <= 5; menu++) {
			assertTrue(new File(BookOfflineDownLoadUtil.path + "6/" + menu + ".t").exists());
		}
	}

	@Test
	public void aDownloadWhoseChaptersGetNoAnswerIsNotReportedFinished() throws Exception {
		BookDetailActivity a = open("g1001linmo", 1); // a free book on the user's shelf
		String down = ApiUrl.url_get_menu_down;
		ApiUrl.url_get_menu_down = "http://127.0.0.1:1/url_get_menu_down"; // nothing answers there
		try {
			a.findViewById(R.id.bt_download).performClick();
			// the download's last step
			TestSupport.idleUntil(() -> shadowOf(a.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "download_action".equals(i.getAction())));
		} finally {
			// Restored even if the broadcast never comes, so later tests download from the stub
			// again.
			ApiUrl.url_get_menu_down = down;
		}
		// The broadcast ends the download either way, and the toast must not claim success for
		// chapters that never arrived.
		assertNotEquals("下载完成", ShadowToast.getTextOfLatestToast());
	}
}
