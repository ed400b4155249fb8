/*
 * Robolectric tests of the records screen reached from the user centre. open drives the tap from
 * QifuWebActivityTest's user centre and waits until both sum labels have text, and rows renders
 * each adapter row to its texts joined by " / ". The first test checks the three-month sum and the
 * recharge list. The second posts a reward through RewardUtil against the test server before
 * opening the screen, so that reward must appear among the spending rows along with a bought
 * chapter.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.logic.RewardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRecordsActivityTest extends TestSupport {

	/** The records screen as the 我的 tab's row opens it for user ggid, once its sums have come. */
	static UserRecordsActivity open(String ggid) throws Exception {
		UserRecordsActivity a = QifuWebActivityTest.tap(QifuWebActivityTest.userCentre(ggid), R.id.tv_user_records,
				UserRecordsActivity.class);
		// Both labels fill asynchronously and an empty string means not yet loaded, so the wait
		// needs both to be non-empty.
		TestSupport.idleUntil(() -> text(a, R.id.tv_records_count).length() > 0 && text(a, R.id.tv_records_total).length() > 0);
		return a;
	}

	static String text(UserRecordsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of the shown list as "record / date". */
	static List<String> rows(UserRecordsActivity a) {
		ListView list = a.findViewById(R.id.lv_records);
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built with a null convertView, so no recycled view carries old
			// texts; a row comes out as, for example, "充值 30 元，得 3000 咕力 / 2015-06-20 09:01:00".
			out.add(String.join(" / ", TestSupport.texts(adapter.getView(i, null, list))));
		}
		return out;
	}

	@Test
	public void theCountTakesTheLastThreeMonthsAndTheListEveryPaidRechargeWithTheTotalSpent() throws Exception {
		UserRecordsActivity a = open("g1003chenxi"); // one recharge of 30 yuan, paid in 2015; 90 guli of rewards
		// The sums can arrive before the list, so the test waits separately for at least one row.
		TestSupport.idleUntil(() -> rows(a).size() > 0);
		assertEquals("近三个月充值：0 元", text(a, R.id.tv_records_count));
		assertEquals("[充值 30 元，得 3000 咕力 / 2015-06-20 09:01:00]", rows(a).toString());
		// Strips every non-digit so the label reduces to a bare number; the check is a lower
		// bound, so extra spending by the same user still passes.
		int spent = Integer.parseInt(text(a, R.id.tv_records_total).replaceAll("\\D", ""));
		assertTrue(spent >= 90);
	}

	@Test
	public void aRewardAndABoughtVipChapterAreAmongTheSpending() throws Exception {
		TestSupport.server();
		TestSupport.Recorder handler = new TestSupport.Recorder();
		new RewardUtil(RuntimeEnvironment.getApplication(), handler, 1, 7, "g1001linmo").execute();
		// The reward must have succeeded (obj true) before the screen opens, or the first spending
		// row would not be this reward.
		assertEquals(true, handler.await(RewardUtil.USER_REWARD).obj);
		UserRecordsActivity a = open("g1001linmo");
		a.findViewById(R.id.tv_tab_consumer).performClick();
		assertTrue(a.findViewById(R.id.tv_tab_consumer).isSelected());
		// More than one row is needed: the reward plus at least the bought chapter.
		TestSupport.idleUntil(() -> rows(a).size() > 1);
		List<String> rows = rows(a);
		assertTrue(rows.get(0), rows.get(0).startsWith("打赏《星河尽头的灯塔》7 咕力 / "));
		assertTrue(rows.contains("订阅《九州异闻录》第三章 白泽之眼 10 咕力 / 2015-06-26 20:05:00"));
		// newest first across rewards and purchases
		List<String> dates = new ArrayList<String>();
		for (String row : rows) {
			// Keeps the text after the last " / ", which is the date; lastIndexOf still finds the
			// date if the record text itself holds " / ".
			dates.add(row.substring(row.lastIndexOf(" / ") + 3));
		}
		List<String> newestFirst = new ArrayList<String>(dates);
		newestFirst.sort(Collections.reverseOrder());
		// Dates in "yyyy-MM-dd HH:mm:ss" form sort as strings in time order, so reverse string
		// order equals newest first.
		assertEquals(newestFirst, dates);
	}
}
