/*
 * Tests the partner-app download screen reached from the user centre. A row's button starts
 * AppService. The service's start command enqueues a DownloadManager request and records its id in
 * the static AppService.downloadIdList. A second press of the same button cancels that download.
 * Both tests read that static map and the shadow download manager. The second test checks that a
 * button still cancels its own download after the adapter has built another row.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CooperationDownloadActivityTest extends TestSupport {

	/** The partner apps' screen, opened from the user centre, once its list has loaded. */
	private static CooperationDownloadActivity partnerApps() {
		// The server is started before the screen opens so the list request has something to
		// answer it.
		TestSupport.server();
		CooperationDownloadActivity activity = RecommendActivityTest.fromUserCentre(CooperationDownloadActivity.class,
				R.id.tv_user_cooperation);
		// A non-null adapter is taken as the sign that the list has loaded and the screen is
		// ready.
		TestSupport.idleUntil(() -> ((ListView) activity.findViewById(R.id.lv_app_list)).getAdapter() != null);
		return activity;
	}

	@Test
	public void aPartnerAppDownloadIsStartedByTheServiceAndCanBeCancelled() {
		CooperationDownloadActivity activity = partnerApps();
		ListView list = activity.findViewById(R.id.lv_app_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		Button button = row.findViewById(R.id.bt_cooperation_download);
		assertEquals(TestSupport.texts(row).get(0), "听书坊");

		// Storage is reported mounted before any click so the download may start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		button.performClick();
		assertEquals(activity.getString(R.string.download_cancel), button.getText().toString());
		Intent start = shadowOf(activity).getNextStartedService();
		// Robolectric only records started services, so the recorded intent is replayed into a
		// newly built service to run its start command.
		Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		assertEquals(1, shadow.getRequestCount());
		// Only one request exists, so the map's first key is that download's id, and it maps to
		// "c2" for this row.
		long id = AppService.downloadIdList.keySet().iterator().next();
		assertEquals("c2", AppService.downloadIdList.get(id));
		assertEquals(ApiUrl.base + "apk/tingshu.apk", shadowOf(shadow.getRequest(id)).getUri().toString());

		// The same button, now reading cancel, stops the download; the empty map shows the
		// service's record was cleared too.
		button.performClick();
		assertEquals(activity.getString(R.string.download_start), button.getText().toString());
		assertTrue(AppService.downloadIdList.isEmpty());
	}

	@Test
	public void aDownloadingRowIsCancelledEvenWhenAnIdleRowWasShownAfterIt() {
		CooperationDownloadActivity activity = partnerApps();
		ListView list = activity.findViewById(R.id.lv_app_list);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only row 1's button is kept; row 0 is built afterwards to see whether building another
		// row disturbs it.
		Button button = list.getAdapter().getView(1, null, list).findViewById(R.id.bt_cooperation_download);
		button.performClick();
		Robolectric.buildService(AppService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);

		list.getAdapter().getView(0, null, list);
		button.performClick();
		assertEquals(activity.getString(R.string.download_start), button.getText().toString());
		assertTrue(AppService.downloadIdList.isEmpty());
		// No further service start shows the cancel did not start a new download.
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
