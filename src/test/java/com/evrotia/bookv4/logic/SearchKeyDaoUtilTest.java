/*
 * Saves suggestion rows through SearchKeyDaoUtil and reads them back by substring query. One
 * sequence checks order, replacement by key id and expiry together.
 */
package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.SearchKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchKeyDaoUtilTest extends TestSupport {

	private static SearchKey key(String id, String text, long date, int rank) {
		SearchKey k = new SearchKey();
		k.keyId = id;
		k.keyStr = text;
		k.keyDate = date;
		k.rankId = rank;
		return k;
	}

	/**
	 * Joining text, date and rank lets a single equals check all three fields and their order.
	 */
	private static List<String> texts(List<SearchKey> keys) {
		List<String> out = new ArrayList<String>();
		for (SearchKey k : keys) {
			out.add(k.keyStr + "/" + k.keyDate + "/" + k.rankId);
		}
		return out;
	}

	/** Rows in rank order, matched anywhere in the text; a key id written again replaces its row; week-old rows go. */
	@Test
	public void theSuggestionTableIsWrittenAndReadBack() {
		SearchKeyDaoUtil dao = new SearchKeyDaoUtil(RuntimeEnvironment.getApplication());
		assertTrue(dao.isExpired());
		// Dates are in seconds, so a week is 7 × 24 × 3600 = 604800 of them.
		long now = System.currentTimeMillis() / 1000, week = 7L * 24 * 3600;
		// Key 3 is exactly a week old and key 4 is sixty seconds younger, so only key 3 falls out
		// as week-old.
		assertTrue(dao.saveKeys(Arrays.asList(key("1", "星河尽头的灯塔", now, 2), key("2", "灯塔", now, 1),
				key("3", "旧灯塔", now - week, 3), key("4", "长安", now - week + 60, 4))));
		// Keys 1 and 2 contain the query, key 1 in the middle of its text, and they come back by
		// rank: 1 before 2.
		assertEquals(Arrays.asList("灯塔/" + now + "/1", "星河尽头的灯塔/" + now + "/2"), texts(dao.query20SearchKetList("灯塔")));
		assertFalse(dao.isExpired());

		assertTrue(dao.saveKeys(Arrays.asList(key("2", "灯塔", now, 5))));
		// An empty query matches every kept row, in rank order 2, 4 and 5, so key 2 now comes last
		// under its new rank.
		assertEquals(Arrays.asList("星河尽头的灯塔/" + now + "/2", "长安/" + (now - week + 60) + "/4", "灯塔/" + now + "/5"),
				texts(dao.query20SearchKetList("")));
	}
}
