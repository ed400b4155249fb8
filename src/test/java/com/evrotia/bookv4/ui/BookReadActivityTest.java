/*
 * Each test opens BookReadActivity for a book id with a chosen user in the ggid cache and waits
 * for the progress line to fill. It then turns pages, opens the chapter or bookmark panel, or buys
 * a chapter. Results are read from the title, the percent line and saved files, and an empty
 * percent line means no chapter is shown. The order tests start BooVipOrderUtil tasks and let both
 * finish before the looper delivers either reply.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.widget.BookReadPreview;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;





@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadActivityTest extends TestSupport {

	/** Opens the book for the user and waits until a chapter shows (or is refused). */
	private static ActivityController<BookReadActivity> open(String ggid, int bookId) throws IOException {
		// Only the id is set on the BookInfo, so everything else the reader shows comes from the
		// server; the controller is returned so a test can drive the lifecycle.
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		BookInfo book = new BookInfo();
		book.BookId = bookId;
		ActivityController<BookReadActivity> reader = Robolectric
				.buildActivity(BookReadActivity.class, new Intent().putExtra("bookInfo", book)).setup();
		// Waits up to 15 s; a book whose first chapter never shows fails here.
		TestSupport.idleUntil(() -> !text(reader.get(), R.id.tv_read_percent).isEmpty());
		return reader;
	}

	private static String text(BookReadActivity reader, int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	private static void click(BookReadActivity reader, int id) {
		reader.findViewById(id).performClick();
	}

	/**
	 * The null view and the position used as the id reach the list's item listener as a plain tap
	 * on that row.
	 */
	private static void pick(BookReadActivity reader, int listId, int position) {
		((AdapterView<?>) reader.findViewById(listId)).performItemClick(null, position, position);
	}

	private static void tapRight(BookReadActivity reader) {
		// The page view is the first child of the page frame.
		View page = ((ViewGroup) reader.findViewById(R.id.fl_read_page)).getChildAt(0);
		float x = page.getWidth() - 10;
		// Down and up at the same point, 10 px from the right edge and 50 px down, with no move
		// between them, make a tap on the right side.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
	}

	@Test
	public void opensAtTheFirstChapterAndTheNextPageTurns() throws IOException {
		BookReadActivity reader = open("g1001linmo", 1).get();
		assertEquals("第一章 守塔人", text(reader, R.id.tv_read_title));
		assertEquals("0.0%", text(reader, R.id.tv_read_percent));
		tapRight(reader);
		assertEquals("第一章 守塔人", text(reader, R.id.tv_read_title));
		// One turn stays in chapter one but moves the percent.
		assertNotEquals("0.0%", text(reader, R.id.tv_read_percent));
	}

	@Test
	public void theChapterListJumpsToAnotherChapter() throws IOException {
		BookReadActivity reader = open("g1001linmo", 1).get();
		click(reader, R.id.tv_read_menu);
		assertEquals(3, ((AdapterView<?>) reader.findViewById(R.id.lv_read_menu)).getAdapter().getCount());
		// Position 2 is the third chapter.
		pick(reader, R.id.lv_read_menu, 2);
		assertEquals("第三章 回声", text(reader, R.id.tv_read_title));
		// Progress must read 0.0% once the new chapter has loaded.
		TestSupport.idleUntil(() -> text(reader, R.id.tv_read_percent).equals("0.0%"));
	}

	@Test
	public void leavingAndReopeningResumesAtTheSamePlace() throws IOException {
		ActivityController<BookReadActivity> first = open("g1001linmo", 1);
		tapRight(first.get());
		String percent = text(first.get(), R.id.tv_read_percent);
		// Pausing, stopping and destroying lets the screen store its place, and the second open
		// must show the same chapter and percent.
		first.pause().stop().destroy();
		BookReadActivity again = open("g1001linmo", 1).get();
		assertEquals("第一章 守塔人", text(again, R.id.tv_read_title));
		assertEquals(percent, text(again, R.id.tv_read_percent));
	}

	@Test
	public void aBookmarkIsAddedAndRemoved() throws IOException {
		BookReadActivity reader = open("g1001linmo", 1).get();
		click(reader, R.id.tv_read_add_label);
		click(reader, R.id.tv_read_label);
		AdapterView<?> labels = reader.findViewById(R.id.lv_read_label);
		assertEquals(1, labels.getAdapter().getCount());
		// The delete button of a freshly inflated row removes bookmark 0.
		labels.getAdapter().getView(0, null, labels).findViewById(R.id.label_delete_btn).performClick();
		TestSupport.idleUntil(() -> labels.getAdapter().getCount() == 0);
		// Closing and reopening the panel reloads the list, which must stay empty, so the delete
		// lasted.
		click(reader, R.id.tv_read_label);
		click(reader, R.id.tv_read_label);
		assertEquals(0, labels.getAdapter().getCount());
	}

	@Test
	public void aBackgroundSettingChangesThePreview() throws IOException {
		BookReadActivity reader = open("g1001linmo", 1).get();
		click(reader, R.id.tv_read_setting);
		// The preview is the first child of the preview frame.
		BookReadPreview preview = (BookReadPreview) ((ViewGroup) reader.findViewById(R.id.fl_read_preview)).getChildAt(0);
		assertEquals(0xffffffff, preview.getM_backColor());
		// Background item 3 must change the preview's back colour from its starting value.
		pick(reader, R.id.gv_read_bg, 3);
		assertEquals(0xff3c3c3c, preview.getM_backColor());
	}

	@Test
	public void anUnboughtVipChapterAsksToBuyAndStaysLockedWhileUnpaid() throws IOException {
		BookReadActivity reader = open("g1002zhouyu", 6).get();
		click(reader, R.id.tv_read_menu);
		// Position 2 is chapter 3, a paid chapter this user has not bought.
		pick(reader, R.id.lv_read_menu, 2);
		View vip = reader.findViewById(R.id.ll_read_vip);
		// The test waits for the price line before it asserts the buy panel.
		TestSupport.idleUntil(() -> text(reader, R.id.tv_read_vip_info).contains("10 咕力"));
		assertTrue(vip.isShown());
		click(reader, R.id.bt_read_vip_buy);
		TestSupport.idleUntil(() -> text(reader, R.id.tv_read_vip_info).equals(reader.getString(R.string.read_buy_failed)));
		assertTrue(vip.isShown());
		// After the refused purchase, no chapter text is shown and chapter 3 is not saved.
		assertEquals("", text(reader, R.id.tv_read_percent));
		assertFalse(FileUtils.checkFileExists(AppConfig.SDPATH + "bookcon/6/3.t"));
		click(reader, R.id.tv_read_vip_tip);
		// The tip opens a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void buyingBeforeThePriceArrivesKeepsTheScreenAndOnlyAPaidOrderOpens() throws IOException {
		BookReadActivity poor = open("g1002zhouyu", 6).get();
		click(poor, R.id.tv_read_menu);
		pick(poor, R.id.lv_read_menu, 2);
		TestSupport.idleUntil(() -> poor.findViewById(R.id.ll_read_vip).isShown());
		click(poor, R.id.bt_read_vip_buy);
		TestSupport.awaitBackgroundTasks(); // price and order both end before the screen sees either
		// The failure must land even though the price reply and the order's refusal arrive in the
		// same idle.
		TestSupport.idleUntil(() -> text(poor, R.id.tv_read_vip_info).equals(poor.getString(R.string.read_buy_failed)));
		assertTrue(poor.findViewById(R.id.ll_read_vip).isShown());
		assertEquals("", text(poor, R.id.tv_read_percent));

		BookReadActivity rich = open("g1001linmo", 6).get();
		click(rich, R.id.tv_read_menu);
		// Position 3 is chapter 4, another paid chapter, for a user who can pay.
		pick(rich, R.id.lv_read_menu, 3);
		TestSupport.idleUntil(() -> rich.findViewById(R.id.ll_read_vip).isShown());
		click(rich, R.id.bt_read_vip_buy);
		TestSupport.awaitBackgroundTasks(); // price and order both end before the screen sees either
		TestSupport.idleUntil(() -> !text(rich, R.id.tv_read_percent).isEmpty());
		// A paid order opens the chapter and hides the buy panel.
		assertFalse(rich.findViewById(R.id.ll_read_vip).isShown());
	}

	@Test
	public void aPriceAndAnOrderEndingTogetherComeUnderTheirOwnIds() throws IOException {
		TestSupport.server();
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		BookInfo book = new BookInfo();
		book.BookId = 6;
		// The first argument picks the request, and the order run passes one more argument than
		// the price run.
		new BooVipOrderUtil(RuntimeEnvironment.getApplication(), recorder, book).execute("order", "g1002zhouyu", "6", "3", "0", "0");
		new BooVipOrderUtil(RuntimeEnvironment.getApplication(), recorder, book).execute("vipinfo", "g1002zhouyu", "6", "3", "0");
		TestSupport.awaitBackgroundTasks(); // both end before the handler sees either
		// Both replies must arrive as two separate messages to the same handler.
		TestSupport.idleUntil(() -> recorder.messages.size() == 2);
		assertTrue(recorder.find(1004).obj instanceof Result);
		// The ids keep the two replies apart: a Result under 1004 and a List under 1003.
		assertTrue(recorder.find(1003).obj instanceof List);
	}

	@Test
	public void anEncryptedChapterIsDecrypted() throws IOException {
		BookReadActivity reader = open("g1003chenxi", 9).get();
		assertEquals("第一章 织梦坊", text(reader, R.id.tv_read_title));
		// The saved chapter file already holds plain text, starting with the title and a newline.
		assertTrue(FileUtils.ReadTxtFile(AppConfig.SDPATH + "bookcon/9/1.t").startsWith("第一章 织梦坊\n"));
	}
}
