/*
 * Checks that the main activity opens on page 0 with the boutique title. Each bottom tab must move
 * the book store's ViewPager to its page and set the matching title, and the loop ends back on the
 * boutique.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

	@Test
	public void startsOnTheBoutiqueAndEachTabSwitchesPageAndTitle() {
		TestSupport.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = activity.findViewById(R.id.title);
		assertEquals(activity.getString(R.string.book_boutique), title.getText().toString());
		assertEquals(0, activity.getBookStore().getViewPager().getCurrentItem());

		// The three arrays are parallel: tab i must show page pages[i] and title titles[i], so
		// rb_search gives page 4 and book_search.
		int[] tabs = { R.id.rb_guess, R.id.rb_topic, R.id.rb_contract, R.id.rb_search, R.id.rb_boutique };
		int[] pages = { 1, 2, 3, 4, 0 };
		int[] titles = { R.string.book_guess, R.string.book_topic, R.string.book_contract, R.string.book_search,
				R.string.book_boutique };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			TestSupport.idleUntil(() -> true);
			assertEquals(pages[i], activity.getBookStore().getViewPager().getCurrentItem());
			assertEquals(activity.getString(titles[i]), title.getText().toString());
			// Only the guess tab's selected flag is checked, and it must be set exactly when page
			// 1 is shown.
			assertEquals(pages[i] == 1, activity.findViewById(R.id.rb_guess).isSelected());
		}
	}
}
