/*
 * Robolectric tests of MainActivity's search tab against the test server. Typing into
 * et_search_key fills lv_search_key with suggestions kept by SearchKeyDaoUtil; the bt_search
 * button, a tapped suggestion or a hot word fills lv_search_result; and a result opens
 * BookDetailActivity. The helpers wait rather than assert at once because the lists fill
 * asynchronously: type waits until every suggestion contains the typed text, and assertResults
 * waits until the result list matches exactly. The last test checks that saved suggestions still
 * appear after a restart with no network.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;
import com.evrotia.bookv4.logic.SearchKeyDaoUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragmentBookSearchTest extends TestSupport {

	/** What a list shows: the strings of an ArrayAdapter, the book names of the results. */
	static List<String> items(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Result rows are maps keyed by "BookName"; any other item, such as a suggestion
			// string, is shown through toString.
			out.add(item instanceof Map ? (String) ((Map<?, ?>) item).get("BookName") : item.toString());
		}
		return out;
	}

	/** Types into the keyword box and waits for the suggestions kept in the database. */
	static List<String> type(Activity page, String text) {
		((EditText) page.findViewById(R.id.et_search_key)).setText(text);
		AdapterView<?> keys = page.findViewById(R.id.lv_search_key);
		// Requiring every suggestion to contain the text skips a stale list from an earlier
		// keyword; an empty visible list also passes allMatch.
		TestSupport.idleUntil(() -> keys.getVisibility() == View.VISIBLE && items(keys).stream().allMatch(k -> k.contains(text)));
		return items(keys);
	}

	/** Waits until the results show exactly these books. */
	public static void assertResults(Activity page, String... names) {
		AdapterView<?> result = page.findViewById(R.id.lv_search_result);
		// Called with no names, this waits for a visible but empty result list.
		TestSupport.idleUntil(() -> result.getVisibility() == View.VISIBLE && items(result).equals(Arrays.asList(names)));
	}

	public static void search(Activity page, String text) {
		((EditText) page.findViewById(R.id.et_search_key)).setText(text);
		page.findViewById(R.id.bt_search).performClick();
	}

	private static MainActivity searchTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.rb_search).performClick();
		// Gives the tab switch one idle pass before the test goes on.
		TestSupport.idleUntil(() -> true);
		return activity;
	}

	@Test
	public void typingSuggestsSearchingListsTheMatchesAndAResultOpensItsDetail() throws Exception {
		TestSupport.server();
		MainActivity page = searchTab();
		AdapterView<?> hot = page.findViewById(R.id.gv_search_hot);
		// Also waits for the database to hold at least one saved key, so the suggestion list has
		// data when the test types.
		TestSupport.idleUntil(() -> hot.getAdapter().getCount() == 4
				&& !new SearchKeyDaoUtil(RuntimeEnvironment.getApplication()).query20SearchKetList("").isEmpty());
		assertEquals(Arrays.asList("九州异闻录", "青锋问道", "春风不渡长安", "月下织梦人"), items(hot));

		// The matching book name comes first, followed by the typed word itself as a suggestion.
		assertEquals(Arrays.asList("九州异闻录", "九州"), type(page, "九州"));
		((AdapterView<?>) page.findViewById(R.id.lv_search_key)).performItemClick(null, 1, 0);
		assertResults(page, "九州异闻录");

		// names and authors; a hot word searches that word
		search(page, "的");
		assertResults(page, "星河尽头的灯塔", "茶香里的小镇", "她的第二次选择");
		search(page, "白");
		assertResults(page, "九州异闻录", "花间词话");
		// Hot item 2 is "春风不渡长安"; tapping it copies the word into the keyword box and searches for
		// it.
		hot.performItemClick(null, 2, 0);
		assertEquals("春风不渡长安", ((EditText) page.findViewById(R.id.et_search_key)).getText().toString());
		assertResults(page, "春风不渡长安");

		// an empty search asks for a word and sends no request: the results stay as they were
		ShadowToast.reset();
		// Two spaces count as empty, so blank input is trimmed before the check.
		search(page, "  ");
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.search_key_empty)));
		assertEquals(Arrays.asList("春风不渡长安"), items(page.findViewById(R.id.lv_search_result)));

		((AdapterView<?>) page.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
		// The detail is started for a result, so getNextStartedActivityForResult is read rather
		// than getNextStartedActivity.
		Intent detail = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);
		// the detail shows the book's votes and tags as from any other list, and downloads its chapters
		BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		assertEquals("推荐票：430", ((TextView) book.findViewById(R.id.tv_book_commend)).getText().toString());
		assertEquals("[古言, 宫廷, 情感]", TestSupport.texts(book.findViewById(R.id.gv_book_tags)).toString());
		CacheUtils.getInstance().setDiskCache("ggid", "g1002zhouyu"); // downloading asks a signed-in user
		book.findViewById(R.id.bt_download).performClick();
		TestSupport.idleUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// Chapters 1 to 3 of book 7 must exist as "7/1.t", "7/2.t" and "7/3.t" under
		// BookOfflineDownLoadUtil.path.
		for (int menu = 1; menu <= 3; menu++) {
			assertTrue(new File(BookOfflineDownLoadUtil.path + "7/" + menu + ".t").exists());
		}
	}

	@Test
	public void aSearchWithNoMatchSaysSo() {
		TestSupport.server();
		MainActivity page = searchTab();
		search(page, "不存在的书");
		assertResults(page);
		// The tip is the search_none string formatted with the searched keyword.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_none, "不存在的书"),
				((TextView) page.findViewById(R.id.tv_search_tip)).getText().toString());
	}

	@Test
	public void suggestionsSurviveARestartWithoutTheServer() {
		TestSupport.server();
		MainActivity first = searchTab();
		// The online run must save keys first, and the first activity is finished before the
		// offline restart.
		TestSupport.idleUntil(() -> !new SearchKeyDaoUtil(RuntimeEnvironment.getApplication()).query20SearchKetList("").isEmpty());
		first.finish();

		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the second start offline, so its suggestions can
		// come only from the database.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("星河尽头的灯塔", "灯塔"), type(searchTab(), "灯塔"));
	}
}
