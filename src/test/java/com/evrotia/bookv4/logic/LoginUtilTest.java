/*
 * Each test logs in through LoginUtil against the stub server and reads the outcome from two
 * places: the Result carried by the USER_LOGIN message and the ggid entry of the disk cache.
 */
package com.evrotia.bookv4.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;


import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest extends TestSupport {

	/**
	 * The Result rides in the message's obj; await fails after 15 s if no USER_LOGIN message
	 * comes.
	 */
	private Result login(String name, String password) {
		TestSupport.server();
		TestSupport.Recorder handler = new TestSupport.Recorder();
		new LoginUtil(RuntimeEnvironment.getApplication(), handler).execute(name, password);
		return (Result) handler.await(LoginUtil.USER_LOGIN).obj;
	}

	@Test
	public void rightPasswordStoresTheTokenUnderGgid() {
		Result result = login("linmo", "lin123");
		assertTrue(result.Success);
		assertEquals("g1001linmo", CacheUtils.getInstance().getDiskCache("ggid"));
	}

	@Test
	public void wrongPasswordReportsFailureAndStoresNothing() {
		Result result = login("linmo", "lin123x");
		assertNotNull(result);
		assertFalse(result.Success);
		// An absent entry is expected to read back as the empty string, and clearFiles leaves none
		// from the previous test.
		assertEquals("", CacheUtils.getInstance().getDiskCache("ggid"));
	}
}
