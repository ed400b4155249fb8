/*
 * Tests the recommended-apps screen and provides fromUserCentre, which other screen tests use.
 * That helper opens the main activity's user centre, taps a row, checks the recorded intent's
 * target class and builds that screen from the intent. Tapping a row's 咕力 count sets the static
 * RecommendActivity.hasUpdateGuli to 1 and opens the app's APK URL with ACTION_VIEW. The list must
 * hold 3 apps before any row is read.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest extends TestSupport {

	/** A screen as its row of the user centre (the store's 我的 tab) opens it. */
	static <T extends Activity> T fromUserCentre(Class<T> screen, int row) {
		MainActivity main = UserLoginActivityTest.userCentre().get();
		main.findViewById(row).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void theRecommendedAppsLoadAndATapHandsTheAppsDownloadOn() {
		TestSupport.server();
		// hasUpdateGuli is static and outlives a test, so it is reset to 0 before the tap must
		// turn it to 1.
		RecommendActivity.hasUpdateGuli = 0;
		RecommendActivity activity = fromUserCentre(RecommendActivity.class, R.id.tv_user_recommend);
		ListView list = activity.findViewById(R.id.lv_app_list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		// The second app's row shows these texts in layout order.
		assertEquals(Arrays.asList("20", "记账小本", "2.8M", "8600", "随手记下每一笔花销"), TestSupport.texts(row));

		row.findViewById(R.id.tv_guli_count).performClick();
		assertEquals(1, RecommendActivity.hasUpdateGuli);
		// The download is started from the application context, so it is read from the
		// application's shadow.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(ApiUrl.base + "apk/jizhang.apk", download.getDataString());
	}

	@Test
	public void aRowShownAgainForAnotherAppDownloadsThatApp() {
		TestSupport.server();
		RecommendActivity activity = fromUserCentre(RecommendActivity.class, R.id.tv_user_recommend);
		ListView list = activity.findViewById(R.id.lv_app_list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
		// Row 1 is built by recycling row 0's view as the convert view. The tap must still
		// download row 1's APK, so the click must not stay bound to the app the view first showed.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		row.findViewById(R.id.tv_guli_count).performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ApiUrl.base + "apk/jizhang.apk", download.getDataString());
	}
}
