package com.evrotia.bookv4.ui;

import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.widget.FragmentBookSearchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest extends TestSupport {

	/** The plug-in list's search: the store's search page as a screen of its own. */
	@Test
	public void searchesOnItsOwnScreen() {
		TestSupport.server();
		BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
		FragmentBookSearchTest.search(activity, "季远舟");
		FragmentBookSearchTest.assertResults(activity, "星河尽头的灯塔");
	}
}
