/*
 * Tests app start. start sets the installed versionCode on the shadow package manager, launches
 * the main activity and waits until the splash is visible. The splash shows the launch image
 * first, caches a start display for the next start and hides when its time is up. An install at 39
 * is offered version 4.0, which downloads and opens the installer, while 40 gets no dialog. Other
 * tests move the old visitor shelf file into the shelf at start, and check that leaving reports
 * the minutes of use while System.exit is refused so the test JVM survives.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.api.ApiUtil;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.FileUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends TestSupport {

	/** Starts the app as installed at versionCode and waits for the splash (the update check runs before it). */
	private static MainActivity start(int versionCode) {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		// The package info is changed in place, so the version the app reads at start is the one
		// given, e.g. 39 is offered the update and 40 is not.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View splash = main.findViewById(R.id.iv_splash);
		TestSupport.idleUntil(() -> splash.getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void theSplashShowsTheLaunchImageThenTheStartDisplayKeptFromTheLastStartUntilItsTimeIsUp() {
		MainActivity main = start(40);
		View splash = main.findViewById(R.id.iv_splash);
		assertEquals(ApiUrl.base + "img/splash_1.png", splash.getTag());
		// The test waits until the cached start display names start_summer before running the
		// clock on.
		TestSupport.idleUntil(() -> CacheUtils.getInstance().getDiskCache("cache_startdisplay").contains("start_summer"));
		// Three seconds on the main looper is enough for the splash's time to pass, so it must
		// then be gone.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, splash.getVisibility());

		// A second start shows the image kept from the first start instead of the launch image.
		View next = start(40).findViewById(R.id.iv_splash);
		assertEquals(ApiUrl.base + "img/start_summer.png", next.getTag());
	}

	@Test
	public void anOlderInstallIsOfferedTheNewVersionWhichDownloadsAndOpensTheInstaller() {
		MainActivity main = start(39);
		ReaderDialog offer = (ReaderDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.update_title, "4.0"),
				((TextView) offer.findViewById(R.id.tv_dialog3_title)).getText().toString());
		offer.findViewById(R.id.bt_dialog3_confirm).performClick();
		// Confirming leaves a dialog showing while the APK downloads; that dialog must be
		// dismissed once the file exists.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		File apk = new File(AppConfig.SDPATH + "download/bookv4_4.0.apk");
		TestSupport.idleUntil(() -> apk.exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The installer intent carries the MIME type of an Android package archive along with the
		// file's path.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSameVersionIsOfferedNothing() {
		start(40);
		// No dialog was shown during this start, so the latest dialog is null.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theOldVisitorShelfFileIsMovedToTheShelfAtStart() throws IOException {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "");
		// The old file is written under the collection path with the visitor file name, holding
		// one book keyed by its id 4.
		FileUtils.WriterTxtFile(BookCollectionAsynUtil.filepath, "tourist_book_collect_3_2.dat",
				"{\"4\":{\"BookId\":4,\"BookName\":\"旧书架上的书\",\"type\":1}}", false);
		// The app has started once already in this test: as after an update from the old version, the
		// migration flag is not set yet when it starts again.
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("first", Context.MODE_PRIVATE).edit().clear().commit();
		// onCreate is called again by hand so the application's start code runs with the flag
		// cleared.
		app.onCreate();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_bookshelf).performClick();
		BookShelfActivity shelf = Robolectric
				.buildActivity(BookShelfActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = shelf.findViewById(R.id.gv_bookshelf);
		// The shelf must hold 2 books, with the moved one in the first cell.
		TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals("旧书架上的书", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.tv_collection_bookname)).getText().toString());
	}

	/** UserUsingTimeUtil ends the process with System.exit once it has reported: here that is refused. */
	private static class NoExit extends SecurityManager {
		/**
		 * checkPermission is left empty so that every other check passes and only exit is refused.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		/**
		 * Volatile because checkExit may run on another thread while the test polls this flag.
		 */
		static volatile boolean refused;

		@Override
		public void checkExit(int status) {
			refused = true;
			// Throwing the SecurityException stops System.exit, so the JVM running the tests lives
			// on.
			throw new SecurityException("the test refuses System.exit");
		}
	}

	@SuppressWarnings("removal")
	@Test
	public void leavingReportsTheMinutesOfUse() throws IOException {
		TestSupport.server();
		CacheUtils.getInstance().setDiskCache("ggid", "g1003chenxi");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The clock moves 7 minutes, the time the report must count.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
		System.setSecurityManager(new NoExit());
		try {
			main.onBackPressed();
			// The wait ends at the refused exit; the process kill is only recorded by Robolectric,
			// so wasKilled can be checked.
			TestSupport.idleUntil(() -> NoExit.refused);
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// The manager is removed in finally so later tests run without it even when an
			// assertion fails.
			System.setSecurityManager(null);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ggid", "g1003chenxi");
		// Asked with time "0", the usage endpoint must answer "7", the minutes reported on
		// leaving.
		params.put("time", "0");
		assertEquals("7", ApiUtil.getResult(ApiUrl.url_user_using_time, params, false, null).Content);
	}
}
