/*
 * Checks the daily check-in screen: its month calendar, signing a day, the dolls that signed days
 * earn, the rules dialog, the gift list and the adverts. open() signs a user in through the disk
 * cache and waits for the calendar adapter. day() maps a day of the month to its grid position,
 * with weeks starting on Sunday. Sign-ins are kept on the server, so several tests open a second
 * screen to see what the server stored, and one test cuts the network to see what the device still
 * shows.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.adapter.CalendarAdpter;
import com.evrotia.bookv4.been.AttendanceCalendar;
import com.evrotia.bookv4.been.AttendanceInfo;
import com.evrotia.bookv4.been.WebViewPage;
import com.evrotia.bookv4.cache.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAttendanceActivityTest extends TestSupport {

	/** The check-in screen of the signed-in user ggid, once its calendar has loaded. */
	static UserAttendanceActivity open(String ggid) throws IOException {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
		UserAttendanceActivity a = Robolectric.buildActivity(UserAttendanceActivity.class).setup().get();
		// The calendar adapter is set only once the month has loaded, so a non-null adapter means
		// the cells can be read.
		TestSupport.idleUntil(() -> ((GridView) a.findViewById(R.id.gv_attend_calendar)).getAdapter() != null);
		return a;
	}

	/** The calendar cell of a day of this month (after the blank cells up to its first weekday). */
	static View day(UserAttendanceActivity a, int day) {
		GridView grid = a.findViewById(R.id.gv_attend_calendar);
		// getDayOfWeek().getValue() runs from Monday 1 to Sunday 7, so % 7 gives Sunday 0 blanks
		// and Saturday 6, a Sunday-first week. In a month starting on a Wednesday, day 10 sits at
		// 3 + 10 - 1 = 12.
		int blanks = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		// With no convertView, each call builds a fresh cell from the adapter's current data, so a
		// cell read after a sign shows the new state.
		return grid.getAdapter().getView(blanks + day - 1, null, grid);
	}

	static String status(View cell) {
		return ((TextView) cell.findViewById(R.id.bt_attendance_status)).getText().toString();
	}

	private static void awaitToast(String text) {
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static List<String> cells(Adapter adapter, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, and every row must contain a TextView with the given id.
			out.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static List<String> dolls(UserAttendanceActivity a, int count) {
		GridView grid = a.findViewById(R.id.gv_attend_doll);
		// The doll grid fills asynchronously; waiting for the exact count keeps a partial list
		// from being read.
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == count);
		return cells(grid.getAdapter(), R.id.tv_doll_name);
	}

	@Test
	public void aNewUserOpensCheckInFromTheUserCentreSeesThisMonthAndSignsToday() throws Exception {
		// newUser only registers on the server; the app is signed in afterwards through the login
		// screen.
		String[] user = UserLoginActivityTest.newUser("pw2024");
		ActivityController<MainActivity> main = UserLoginActivityTest.userCentre();
		// The check-in entry is hidden for a visitor and shown once a user is signed in.
		assertEquals(View.GONE, main.get().findViewById(R.id.tv_user_attendance).getVisibility());
		UserLoginActivity login = UserLoginActivityTest.openLogin(main);
		UserLoginActivityTest.type(login, R.id.et_login_name, user[0]);
		UserLoginActivityTest.type(login, R.id.et_login_pwd, "pw2024");
		login.findViewById(R.id.bt_login).performClick();
		UserLoginActivityTest.back(main, login);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_user_attendance).getVisibility());
		main.get().findViewById(R.id.tv_user_attendance).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		UserAttendanceActivity a = Robolectric.buildActivity(UserAttendanceActivity.class, started).setup().get();
		GridView grid = a.findViewById(R.id.gv_attend_calendar);
		TestSupport.idleUntil(() -> grid.getAdapter() != null);

		LocalDate today = LocalDate.now();
		// The header pads the month to two digits, so March reads 03.
		assertEquals(today.getYear() + "年" + String.format("%02d", today.getMonthValue()) + "月",
				((TextView) a.findViewById(R.id.tv_attend_month)).getText().toString());
		// The grid holds the leading blanks plus one cell per day, with no trailing blanks; a
		// 30-day month starting on a Wednesday has 3 + 30 = 33 cells.
		assertEquals(today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + today.lengthOfMonth(), grid.getAdapter().getCount());
		View cell = day(a, today.getDayOfMonth());
		assertEquals(String.valueOf(today.getDayOfMonth()), ((TextView) cell.findViewById(R.id.tv_attendance_date)).getText().toString());
		assertEquals("签到", status(cell));
		assertEquals(0, dolls(a, 0).size());

		// A first sign gives a running total of 1 day and the first doll, and the cell turns to
		// signed on the same screen.
		cell.performClick();
		awaitToast("签到成功，累计签到 1 天，得到玩偶「小书虫」");
		assertEquals("已签到", status(day(a, today.getDayOfMonth())));
		assertEquals(Arrays.asList("小书虫"), dolls(a, 1));
		// the server keeps the day: a new screen shows it signed
		assertEquals("已签到", status(day(open(user[1]), today.getDayOfMonth())));
	}

	@Test
	public void aSecondSignOfTheSameDayIsRefused() throws Exception {
		int today = LocalDate.now().getDayOfMonth();
		UserAttendanceActivity first = open("g1002zhouyu");
		// Both screens load before either signs, so the second still shows today unsigned when it
		// is tapped.
		UserAttendanceActivity second = open("g1002zhouyu");
		day(first, today).performClick();
		// This user already has 3 signed days, so today brings the total to 4.
		awaitToast("签到成功，累计签到 4 天");
		day(second, today).performClick();
		awaitToast("这一天已经签到过了");
		// The refused screen is not refreshed, and its cell keeps the unsigned label.
		assertEquals("签到", status(day(second, today)));
	}

	@Test
	public void eachUsersCalendarIsKeptAndShownOffline() throws Exception {
		int today = LocalDate.now().getDayOfMonth();
		String signer = UserLoginActivityTest.newUser("pw2024")[1], other = UserLoginActivityTest.newUser("pw2024")[1];
		day(open(signer), today).performClick();
		awaitToast("签到成功，累计签到 1 天，得到玩偶「小书虫」");
		// Lets work the sign started in the background finish before the next screens read state.
		TestSupport.awaitBackgroundTasks();
		// A different new user's today stays unsigned, so the record belongs to the signer's ggid
		// alone.
		assertEquals("签到", status(day(open(other), today)));
		// With no active network, the signer's screen can only show today signed from what the
		// device kept.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("已签到", status(day(open(signer), today)));
	}

	@Test
	public void aBlankCellMadeFromADayToSignTakesNoTap() {
		// December 2026 starts on a Tuesday: two blank cells, then the 1st, unsigned and earlier than the 16th
		AttendanceCalendar first = new AttendanceCalendar();
		first.date = "2026-12-01";
		first.weekday = "2";
		first.is_sign = "0";
		first.is_gift = "0";
		first.visiable = true;
		AttendanceInfo month = new AttendanceInfo();
		month.month = "2026-12-16";
		month.attendanceCalendars = Arrays.asList(first);
		// The month holds only the 1st, and null is passed as the adapter's third argument; the
		// 1st has weekday 2, so it sits at position 2 after two blank cells.
		CalendarAdpter calendar = new CalendarAdpter(RuntimeEnvironment.getApplication(), month, null);
		View cell = calendar.getView(2, null, null);
		// An unsigned day earlier than the month's date field shows the make-up label and stays
		// tappable.
		assertEquals("补签", status(cell));
		assertTrue(cell.isEnabled());
		// The 1st's cell is passed back as convertView for blank position 0, so reusing a view
		// must switch it back to disabled; a blank that stayed enabled would accept taps.
		assertFalse(calendar.getView(0, cell, null).isEnabled());
	}

	@Test
	public void theDollsFollowTheSignedDays() throws Exception {
		// 林墨 signed 9 days: the dolls for 1 and 7 days
		assertEquals(Arrays.asList("小书虫", "墨团团"), dolls(open("g1001linmo"), 2));
	}

	@Test
	public void theTipTellsTheRules() throws Exception {
		// The dialog opens at once but its content arrives later, so the wait is on a rule text
		// from the loaded content.
		open("g1001linmo").findViewById(R.id.tv_attend_tip).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		TextView content = tip.findViewById(R.id.dialog_content);
		TestSupport.idleUntil(() -> content.getText().toString().contains("累计签到 7 天，得玩偶「墨团团」"));
		assertEquals("签到说明", ((TextView) tip.findViewById(R.id.tv_dialog_title)).getText().toString());
		// The progress bar is gone once the content has loaded.
		assertEquals(View.GONE, tip.findViewById(R.id.pb_attendance).getVisibility());
	}

	private static Adapter giftList(UserAttendanceActivity a) {
		// The dialog shown before the tap is kept, so the wait ends only when a new dialog
		// appears; otherwise a second call could return the previous list.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.tv_attend_gift).performClick();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_gift_List)).getAdapter();
	}

	@Test
	public void aGiftIsClaimedOnceAndASecondClaimIsRefused() throws Exception {
		UserAttendanceActivity a = open("g1001linmo");
		Adapter gifts = giftList(a);
		assertEquals(Arrays.asList("新手签到礼", "七日签到礼", "全勤签到礼", "新年签到礼"), cells(gifts, R.id.tv_vip_rank));
		// 9 days signed: the first two can be claimed, the third needs 30 days, the fourth has not started
		assertEquals(Arrays.asList("领取", "领取", "未达到条件", "未开始"), cells(gifts, R.id.gift_btn));
		// One button view is kept and tapped twice, so the second tap comes after the first claim
		// on the same row.
		View claim = gifts.getView(1, null, null).findViewById(R.id.gift_btn);
		claim.performClick();
		awaitToast("领取成功：七日签到礼");
		claim.performClick();
		// The refusal comes only as a toast; the list changes only when giftList opens a new
		// dialog.
		awaitToast("这个礼包已经领过了");
		// a claimed gift is no longer listed
		assertEquals(Arrays.asList("新手签到礼", "全勤签到礼", "新年签到礼"), cells(giftList(a), R.id.tv_vip_rank));
	}

	@Test
	public void anAdvertOpensItsPage() throws Exception {
		UserAttendanceActivity a = open("g1001linmo");
		LinearLayout adverts = a.findViewById(R.id.ll_attend_advice);
		// Adverts are added as child views when their data loads, so two children mark the load as
		// done.
		TestSupport.idleUntil(() -> adverts.getChildCount() == 2);
		assertEquals(Arrays.asList("新人作者征稿", "写下你的第一本书"), TestSupport.texts(adverts.getChildAt(0)));
		adverts.getChildAt(1).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(WebViewPage.ADVICE, page.getIntExtra("pageid", 0));
		// The advert's url is the value of TestSupport.server() followed by page/readingclub.
		assertEquals(TestSupport.server() + "page/readingclub", page.getStringExtra("url"));
		assertTrue(page.getStringExtra("title").equals("读书会招募"));
	}
}
