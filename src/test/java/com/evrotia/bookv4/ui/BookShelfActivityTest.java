/*
 * Tests open BookShelfActivity for a user set in the ggid cache and read its grid of tiles, the
 * last of which is always the add tile. Shelf contents come from the stub server and from .dat
 * files placed in BookCollectionUtil's folder. add and serverShelf talk to the server directly,
 * add going through BookCollectionAsynUtil. Server-side changes are polled for, because they land
 * from background tasks.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;

import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;



import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest extends TestSupport {

	/**
	 * The user goes into the cache before setup, when the shelf loads.
	 */
	private static BookShelfActivity shelf(String ggid) throws IOException {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		return Robolectric.buildActivity(BookShelfActivity.class).setup().get();
	}

	/** The shelf's book names once it holds count tiles (the last one adds books). */
	private static List<String> names(BookShelfActivity shelf, int count) {
		GridView grid = shelf.findViewById(R.id.gv_bookshelf);
		// Waits for exactly count tiles, so a shelf that settles at another size times out after
		// 15 s; the loop stops short of the add tile.
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count - 1; i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_collection_bookname))
					.getText().toString());
		}
		return names;
	}

	private static String serverShelf(String ggid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ggid", ggid);
		// Reads the user's shelf straight from the server as JSON text.
		return ApiUtil.getResult(ApiUrl.url_collect_bookrack, params, false, null).Content;
	}

	/** As the detail screen adds a store book (type 1) to the shelf. */
	private static void add(String ggid, int... ids) {
		TestSupport.server();
		List<BookInfo> books = new ArrayList<BookInfo>();
		for (int id : ids) {
			BookInfo book = new BookInfo();
			book.BookId = id;
			book.type = 1;
			books.add(book);
		}
		BookCollectionAsynUtil util = new BookCollectionAsynUtil(RuntimeEnvironment.getApplication(), books, ggid,
				new TestSupport.Recorder());
		// setIsIntroduce(true) is set, as the detail screen does, before the sync runs.
		util.setIsIntroduce(true);
		util.execute(BookCollectionAsynUtil.SYN_COLLECTION_LIST);
		// Polls until the last id shows up on the server shelf; the comma after the id stops 8
		// from matching 80.
		TestSupport.idleUntil(() -> serverShelf(ggid).contains("\"BookId\":" + ids[ids.length - 1] + ","));
	}

	@Test
	public void opensFromTheStoreListsTheUsersShelfAndOpensABook() throws IOException {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bookshelf).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class, intent).setup().get();
		// Three books plus the add tile; the names are sorted because the shelf's order is not
		// under test.
		List<String> names = names(shelf, 4);
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		assertEquals(Arrays.asList("九州异闻录", "星河尽头的灯塔", "春风不渡长安"), sorted);

		LinearLayout recommend = shelf.findViewById(R.id.ll_shelf_recommend);
		TestSupport.idleUntil(() -> recommend.getChildCount() > 0);
		// No recommended book may already be on the shelf.
		assertTrue(Collections.disjoint(names, TestSupport.texts(recommend)));

		GridView grid = shelf.findViewById(R.id.gv_bookshelf);
		// Tile 0 opens the reader with that tile's book.
		grid.performItemClick(null, 0, 0);
		Intent read = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(names.get(0), ((BookInfo) read.getSerializableExtra("bookInfo")).BookName);
	}

	@Test
	public void anImportedBookShowsAndAPartlyWrittenOneIsSkipped() throws IOException {
		CacheUtils.getInstance().setDiskCache("ggid", "g1001linmo");
		File dir = new File(BookCollectionUtil.getFilePath());
		dir.mkdirs();
		// One file is complete with BookId -1, and the other is cut off mid-key. Five tiles means
		// the user's three server books, the complete import and the add tile, so the cut file
		// adds nothing.
		Files.write(new File(dir, "a.dat").toPath(), "{\"BookId\":-1,\"BookName\":\"导入的书\"}".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "b.dat").toPath(), "{\"BookId\":-2,\"Book".getBytes(StandardCharsets.UTF_8));
		try {
			assertTrue(names(shelf("g1001linmo"), 5).contains("导入的书"));
		} finally {
			// The files are removed here even when the assertion fails.
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
	}

	@Test
	public void aBookAddedFromItsDetailShowsAndDeletingEmptiesTheShelfAndTheServer() throws IOException {
		String ggid = "g1002zhouyu";
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		// Book 3 goes on the server shelf before the screen opens, so the shelf shows it on load.
		add(ggid, 3);
		BookShelfActivity shelf = shelf(ggid);
		assertTrue(names(shelf, 4).contains("铁骑北望"));

		GridView grid = shelf.findViewById(R.id.gv_bookshelf);
		// The first edit click enters edit mode, the three item clicks mark every book, and the
		// second edit click deletes them, leaving only the add tile.
		shelf.findViewById(R.id.tv_shelf_edit).performClick();
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
		}
		shelf.findViewById(R.id.tv_shelf_edit).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		// The delete reaches the server in the background, so its empty list is polled for.
		TestSupport.idleUntil(() -> serverShelf(ggid).equals("[]"));
		assertEquals(Collections.emptyList(), names(shelf(ggid), 1));
		// Books 2 and 8 go back on this user's server shelf, since clearFiles resets only local
		// files.
		add(ggid, 2, 8);
	}

	/** A book imported from 掌上书苑 (source 2) hides its chapter line; the book sorted into its tile shows its own. */
	@Test
	public void aBookSortedIntoAnImportedBooksTileShowsItsChapterLine() throws IOException {
		CacheUtils.getInstance().setDiskCache("ggid", "g1003chenxi");
		File imported = new File(BookCollectionUtil.getFilePath() + "_sdcard_novel.dat");
		imported.getParentFile().mkdirs();
		// The book's fields put it in the first tile under the default sort, which the wait below
		// checks.
		Files.write(imported.toPath(), ("{\"BookId\":90001,\"BookName\":\"导入的小说\",\"dependType\":2,\"order\":1,"
				+ "\"addTime\":\"99999999999999\"}").getBytes(StandardCharsets.UTF_8));
		try {
			BookShelfActivity shelf = shelf("g1003chenxi");
			GridView grid = shelf.findViewById(R.id.gv_bookshelf);
			// More than two children means the grid has laid out its tiles.
			TestSupport.idleUntil(() -> grid.getChildCount() > 2 && TestSupport.texts(grid.getChildAt(0)).contains("导入的小说"));
			// The imported book's tile hides its chapter line.
			assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.currentRead).getVisibility());
			shelf.findViewById(R.id.tv_shelf_sort).performClick();
			// The sort choices appear as a ListView in the latest popup window.
			ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			sorts.performItemClick(null, 1, 1);// 按订阅升序：导入的书排到最后
			// An always-true condition still idles the looper once, so the re-sorted grid is
			// rebound before it is read.
			TestSupport.idleUntil(() -> true);
			View first = grid.getChildAt(0);
			assertFalse(TestSupport.texts(first).contains("导入的小说"));
			// The book now first in the grid shows its own chapter line, so the hidden line from
			// the imported book does not stay on the tile.
			assertEquals(View.VISIBLE, first.findViewById(R.id.currentRead).getVisibility());
		} finally {
			imported.delete();
		}
	}

	@Test
	public void withNoUserTheShelfHoldsOnlyTheAddTileWhichLeadsBackToTheStore() throws IOException {
		BookShelfActivity shelf = shelf("");
		// With no user, the shelf has no books, only the add tile.
		assertEquals(Collections.emptyList(), names(shelf, 1));
		LinearLayout recommend = shelf.findViewById(R.id.ll_shelf_recommend);
		// Recommendations still load, five of them.
		TestSupport.idleUntil(() -> recommend.getChildCount() == 5);
		GridView grid = shelf.findViewById(R.id.gv_bookshelf);
		// The grid must lay out its single child before the add button can be found.
		TestSupport.idleUntil(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.add).performClick();
		// Tapping add finishes the shelf screen.
		assertTrue(shelf.isFinishing());
	}
}
