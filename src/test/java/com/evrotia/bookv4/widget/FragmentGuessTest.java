/*
 * Robolectric test of the guess tab. Boys' and girls' label groups load from the test server, and
 * tapping labels in the gv_label grids chooses them. lv_label_book then lists matching books five
 * to a page, and tv_guess_more loads the rest. books reads the BookName of each adapter item, and
 * awaitBooks waits until the list equals the given names, including the empty case. The choice
 * persists across a new MainActivity, and tapping each chosen label again unchooses it.
 */
package com.evrotia.bookv4.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentGuessTest extends TestSupport {

	private static MainActivity guessTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the tab click happens here; callers wait for the labels themselves.
		activity.findViewById(R.id.rb_guess).performClick();
		return activity;
	}

	private static List<String> books(MainActivity activity) {
		AdapterView<?> list = activity.findViewById(R.id.lv_label_book);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BookInfo) list.getAdapter().getItem(i)).BookName);
		}
		return names;
	}

	private static void awaitBooks(MainActivity activity, String... names) {
		TestSupport.idleUntil(() -> books(activity).equals(Arrays.asList(names)));
	}

	/** Taps label `label` of group `group` in the boys' (lo_label_boy) or girls' labels. */
	private static void tap(MainActivity activity, int groups, int group, int label) {
		// groups is the id of lo_label_boy or lo_label_girl; each child is one group holding a
		// gv_label grid, and label is a position within that grid.
		ViewGroup item = (ViewGroup) ((ViewGroup) activity.findViewById(groups)).getChildAt(group);
		((AdapterView<?>) item.findViewById(R.id.gv_label)).performItemClick(null, label, 0);
	}

	@Test
	public void chosenLabelsListTheirBooksPageByPageAndABookOpensItsDetail() {
		TestSupport.server();
		MainActivity activity = guessTab();
		// Both sides need their two groups loaded before any tap, or getChildAt would return null.
		TestSupport.idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.lo_label_boy)).getChildCount() == 2
				&& ((ViewGroup) activity.findViewById(R.id.lo_label_girl)).getChildCount() == 2);
		// texts flattens every group's labels in order, four per group here.
		assertEquals(Arrays.asList("幻想", "科幻", "仙侠", "玄幻", "现实", "历史", "悬疑", "都市"),
				TestSupport.texts(activity.findViewById(R.id.lo_label_boy)));

		tap(activity, R.id.lo_label_boy, 0, 1); // 仙侠
		awaitBooks(activity, "青锋问道");
		tap(activity, R.id.lo_label_boy, 1, 1); // 悬疑
		tap(activity, R.id.lo_label_boy, 1, 2); // 都市
		tap(activity, R.id.lo_label_girl, 1, 0); // 治愈
		// most read first, five a page
		awaitBooks(activity, "青锋问道", "星河尽头的灯塔", "月下织梦人", "雾港侦探社", "茶香里的小镇");
		View more = activity.findViewById(R.id.tv_guess_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// After the second page all seven books show and the more button hides, since no further
		// page remains.
		more.performClick();
		awaitBooks(activity, "青锋问道", "星河尽头的灯塔", "月下织梦人", "雾港侦探社", "茶香里的小镇", "她的第二次选择", "山城快递员");
		assertEquals(View.GONE, more.getVisibility());

		((AdapterView<?>) activity.findViewById(R.id.lv_label_book)).performItemClick(null, 5, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(10, ((BookInfo) detail.getSerializableExtra("bookInfo")).BookId);

		// the choice is kept: the next start lists the same books; unchoosing all of them empties the list
		MainActivity again = guessTab();
		awaitBooks(again, "青锋问道", "星河尽头的灯塔", "月下织梦人", "雾港侦探社", "茶香里的小镇");
		// The girls' groups must load before the tap on lo_label_girl, even though the books
		// already show from the saved choice.
		TestSupport.idleUntil(() -> ((ViewGroup) again.findViewById(R.id.lo_label_girl)).getChildCount() == 2);
		// The same four taps as before; tapping a chosen label unchooses it.
		tap(again, R.id.lo_label_boy, 0, 1);
		tap(again, R.id.lo_label_boy, 1, 1);
		tap(again, R.id.lo_label_boy, 1, 2);
		tap(again, R.id.lo_label_girl, 1, 0);
		awaitBooks(again);
		// With no label chosen, the tip shows the guess_choose_label string.
		assertEquals(again.getString(R.string.guess_choose_label), ((TextView) again.findViewById(R.id.tv_guess_tip)).getText().toString());
	}
}
