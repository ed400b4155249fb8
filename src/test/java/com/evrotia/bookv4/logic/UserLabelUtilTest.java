/*
 * Each test writes a saved label file with some labels chosen. It then hands saveLocalLabel a
 * fresh server list with nothing chosen. Finally it checks that the merged list carries the old
 * choices over, both in the returned objects and in what a GET_LABEL_SELECT task reads back.
 */
package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;

import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.common.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserLabelUtilTest extends TestSupport {

	/**
	 * Group A holds labels 11 and 12, and group B holds 21, 22 and 23. The %d fills the last
	 * label's selected flag, so 1 marks it chosen and 0 leaves it unchosen.
	 */
	private static final String A = "{\"FtypeId\":\"1\",\"FtypeName\":\"A\",\"Stype\":[{\"StypeId\":\"11\",\"selected\":0},{\"StypeId\":\"12\",\"selected\":%d}]}";
	private static final String B = "{\"FtypeId\":\"2\",\"FtypeName\":\"B\",\"Stype\":[{\"StypeId\":\"21\",\"selected\":0},{\"StypeId\":\"22\",\"selected\":0},{\"StypeId\":\"23\",\"selected\":%d}]}";

	/** A refreshed label list keeps the user's choices, though the server now sends the groups in another order. */
	@Test
	public void refreshedLabelsKeepTheChoices() throws Exception {
		UserLabelUtil util = new UserLabelUtil(RuntimeEnvironment.getApplication(), UserLabelUtil.ADD_LABEL_SELECT, "1");
		FileUtils.WriterTxtFile(UserLabelUtil.filepath, util.filename, "[" + String.format(A, 1) + "," + String.format(B, 1) + "]", false);
		List<UserLabelBig> saved = util.saveLocalLabel("[" + String.format(B, 0) + "," + String.format(A, 0) + "]");
		// The merged list keeps the server's group order, with B first.
		assertEquals("2", saved.get(0).FtypeId);
		// Index 2 of B is label 23 and index 1 of A is label 12, the two chosen in the saved file.
		assertEquals(1, saved.get(0).Stype.get(2).selected);
		assertEquals(1, saved.get(1).Stype.get(1).selected);
		// The chosen ids come back comma-terminated in the merged order: B's 23, then A's 12.
		assertEquals("23,12,", selected());
	}

	/** A choice also survives a refresh that drops another label of its group, so its label moves up. */
	@Test
	public void refreshedLabelsKeepAChoiceWhoseLabelMoved() throws Exception {
		UserLabelUtil util = new UserLabelUtil(RuntimeEnvironment.getApplication(), UserLabelUtil.ADD_LABEL_SELECT, "1");
		FileUtils.WriterTxtFile(UserLabelUtil.filepath, util.filename, "[" + String.format(A, 1) + "]", false);
		List<UserLabelBig> saved = util.saveLocalLabel("[{\"FtypeId\":\"1\",\"FtypeName\":\"A\",\"Stype\":[{\"StypeId\":\"12\",\"selected\":0}]}]");
		// Label 12 was at index 1 and is now at index 0, so the choice follows the id, not the
		// position.
		assertEquals(1, saved.get(0).Stype.get(0).selected);
		assertEquals("12,", selected());
	}

	private static String selected() {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// doInBackground runs on the test thread, yet its answer reaches the recorder as a
		// message, so await must idle the looper to see it.
		new UserLabelUtil(RuntimeEnvironment.getApplication(), recorder, UserLabelUtil.GET_LABEL_SELECT, "1").doInBackground();
		return (String) recorder.await(UserLabelUtil.GET_LABEL_SELECT_SUCCESS).obj;
	}
}
