/*
 * Robolectric tests of the boutique page on MainActivity's first tab. started launches the app
 * against the test server and waits until the banner has four dots and several blocks have text,
 * and next waits for and takes the next started activity's intent. The tests cover block contents
 * and taps, cached adverts, the banner's scsid path through ScsidUtil, the banner timer stopping
 * after destroy, offline fallback to cached lists, a malformed reply leaving the cache intact, and
 * the message shown offline with no cache. Tests share state through CacheUtils' disk cache and
 * the static ApiUrl fields, so they set or restore these around each run.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.logic.BoutiqueHeadUtil;
import com.evrotia.bookv4.logic.BoutiqueLimitedUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FragmentBoutiqueTest extends TestSupport {

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The app started and its boutique page filled: the four banner dots and the last ranked block. */
	private static MainActivity started() {
		TestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Also waits on textView3 and the last female and hot items, because the blocks fill
		// independently and four dots alone do not mean the lists are filled.
		TestSupport.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.ll_point)).getChildCount() == 4
				&& !text(activity, R.id.textView3).isEmpty() && !text(activity, R.id.tv_index_female_5).isEmpty()
				&& !text(activity, R.id.tv_index_hot_name_2).isEmpty());
		return activity;
	}

	private static Intent next(MainActivity activity) {
		// The peek leaves the intent queued so the following get returns it; the wait covers
		// starts that come only after asynchronous work such as fetching a sid.
		TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void blocksFillFromTheServerAndTapsOpenTheBookAndTheAdvert() {
		MainActivity activity = started();
		int[] ids = { R.id.textView1, R.id.textView3, R.id.tv_index_rank_1_book_name, R.id.tv_index_male_name_1,
				R.id.tv_index_female_name_1, R.id.tv_index_sellwell_name_1, R.id.tv_index_public_name_1,
				R.id.tv_index_hot_name_1 };
		// limited 2, 8, 12; all by hits; male by hits; female; all by sales; published by hits; 4th newest
		String[] names = { "青锋问道", "云端书信", "九州异闻录", "九州异闻录", "春风不渡长安", "九州异闻录", "雾港侦探社", "月下织梦人" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(names[i], text(activity, ids[i]));
		}

		// iv_index_linearL1 is the first limited item, book 2 in the "limited 2, 8, 12" order
		// above.
		activity.findViewById(R.id.iv_index_linearL1).performClick();
		Intent detail = next(activity);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);

		activity.findViewById(R.id.tv_advice_one).performClick();
		Intent web = next(activity);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/page/newauthor"));
	}

	/** The adverts the server last gave were one (cached): the second image, empty, opens nothing. */
	@Test
	public void withOneAdvertTheEmptySecondImageOpensNothing() throws Exception {
		// Puts a one-entry advert list under "boutique_adrecom_4.1.2" before the app starts, with
		// its url built from the test server address.
		CacheUtils.getInstance().setDiskCache("boutique_adrecom_4.1.2",
				"{\"list\":[{\"title\":\"读书会招募\",\"url\":\"" + TestSupport.server() + "page/readingclub\"}]}");
		MainActivity activity = started();
		activity.findViewById(R.id.tv_advice_two).performClick();
		// The empty second advert starts no activity, so the queue stays empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.tv_advice_one).performClick();
		assertTrue(next(activity).getStringExtra("url").endsWith("/page/readingclub"));
	}

	/** A banner entry that carries a scsid first gets the signed-in user's sid (ScsidUtil). */
	@Test
	public void bannerWithScsidOpensItsPageWithTheUsersSid() throws Exception {
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		MainActivity activity = started();
		ReaderGallery gallery = activity.findViewById(R.id.banner_gallery);
		gallery.setSelection(203); // entry 3 of 4: the "vipweek" page
		// One idle pass lets the selection settle before the click reads getSelectedItemPosition.
		TestSupport.idleUntil(() -> true);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		Intent web = next(activity);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/page/vipweek"));
		// The sid is fetched before the start, which is why next waits instead of reading the
		// intent at once.
		assertTrue(web.getStringExtra("scsid").startsWith("sid"));
	}

	/** The banner turns by itself every 5 s; once the store is closed its timer no longer runs. */
	@Test
	public void closingTheStoreStopsTheBannerTimer() throws InterruptedException {
		TestSupport.server();
		ActivityController<MainActivity> store = Robolectric.buildActivity(MainActivity.class).setup();
		ReaderGallery gallery = store.get().findViewById(R.id.banner_gallery);
		TestSupport.idleUntil(() -> gallery.getAdapter() != null);
		// Destroy goes through pause and stop in lifecycle order; the position is read afterwards,
		// and 5.5 s is just over one 5 s turn.
		store.pause().stop().destroy();
		int shown = gallery.getSelectedItemPosition();
		Thread.sleep(5500);
		// The idle pass runs any posts that are due; an unchanged position shows that none of them
		// moved the banner.
		TestSupport.idleUntil(() -> true);
		assertEquals(shown, gallery.getSelectedItemPosition());
	}

	@Test
	public void offlineTheBannerShowsTheCachedBooks() {
		started();
		Context app = RuntimeEnvironment.getApplication();
		// started() fills the cache first; with no active network, the second MainActivity can
		// fill the banner dots only from that cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.ll_point)).getChildCount() == 4);
	}

	/** An outdated cache and a reply that is not a book list: the cache stays, nothing new is posted. */
	@Test
	public void aReplyThatIsNotABookListKeepsTheCachedList() {
		started();
		String[] keys = { "boutique_limited_3.2", "boutique_head_3.2" };
		String[] cached = new String[2];
		for (int i = 0; i < 2; i++) {
			cached[i] = CacheUtils.getInstance().getDiskCache(keys[i]);
			// Backdates each cache file by three hours (3 * 3600000 ms) so that the cached lists
			// count as outdated and are requested again.
			new File(AppConfig.SDPATH + "cache/cache_" + keys[i] + ".data").setLastModified(System.currentTimeMillis() - 3 * 3600000);
		}
		String limited = ApiUrl.url_boutipue_limited, head = ApiUrl.url_boutipue_head;
		// Both list URLs point at the advert URL, whose reply is an object rather than a book
		// list; the finally block restores them so that later tests use the right endpoints.
		ApiUrl.url_boutipue_limited = ApiUrl.url_boutipue_head = ApiUrl.url_boutipue_adRecom; // the adverts, an object
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		try {
			// The test relies on the constructors reading the swapped URLs before the finally
			// block restores them.
			new BoutiqueLimitedUtil(RuntimeEnvironment.getApplication(), recorder);
			new BoutiqueHeadUtil(RuntimeEnvironment.getApplication(), recorder);
		} finally {
			ApiUrl.url_boutipue_limited = limited;
			ApiUrl.url_boutipue_head = head;
		}
		// Three messages are awaited; the second and third carry null, so no new list was posted.
		TestSupport.idleUntil(() -> recorder.messages.size() == 3);
		assertNull(recorder.messages.get(1).obj);
		assertNull(recorder.messages.get(2).obj);
		// The disk cache still holds the exact strings saved before, so the bad reply did not
		// overwrite them.
		for (int i = 0; i < 2; i++) {
			assertEquals(cached[i], CacheUtils.getInstance().getDiskCache(keys[i]));
		}
	}

	@Test
	public void offlineWithNoCacheThePageSaysSo() {
		// listFiles returns null when the directory does not exist, hence the check.
		File[] cached = new File(AppConfig.SDPATH, "cache").listFiles();
		if (cached != null) {
			for (File f : cached) {
				f.delete();
			}
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String offline = app.getString(R.string.error_04_str);
		TestSupport.idleUntil(() -> ShadowToast.showedToast(offline));
		// textView1 stays empty because nothing was cached to fill it.
		assertEquals("", text(activity, R.id.textView1));
	}
}
