/*
 * Tests the plugin list. Each row shows a plugin name and an action label that depends on whether
 * its package is installed in the shadow package manager, and installs are checked again on
 * resume. The installed search plugin's action opens the book search, which is then searched. A
 * missing plugin's action shows a dialog whose submit downloads its APK into the download folder
 * under AppConfig.SDPATH and starts the installer.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.widget.FragmentBookSearchTest;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.widget.ReaderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest extends TestSupport {

	/**
	 * Waits for the adapter to be set, which marks the list as loaded, then returns the list.
	 */
	private static ListView plugins(PluginActivity activity) {
		ListView list = activity.findViewById(R.id.lv_app_list);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void theListShowsWhichPluginsAreInstalledAndTheSearchPluginOpensTheSearch() {
		TestSupport.server();
		PackageInfo transcoding = new PackageInfo();
		transcoding.packageName = "com.evrotia.transcodingplugin";
		// A PackageInfo with only a package name is installed, and that is enough for the row to
		// count as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(transcoding);
		PluginActivity activity = RecommendActivityTest.fromUserCentre(PluginActivity.class, R.id.tv_user_plugin);
		ListView list = plugins(activity);
		assertEquals(4, list.getAdapter().getCount());
		// Each row's texts in order are the name then the action label. Only installed row 1
		// offers to search, and the last row is a placeholder.
		String[][] rows = { { "本地阅读", "安装" }, { "转码阅读", "立即搜索" }, { "听书", "安装" }, { "更多插件", "敬请期待" } };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(Arrays.asList(rows[i]), TestSupport.texts(list.getAdapter().getView(i, null, list)));
		}

		// Building row 1 again and clicking its action area starts the search screen, which the
		// test then builds from the recorded intent.
		list.getAdapter().getView(1, null, list).findViewById(R.id.action_layout).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());
		BookSearchActivity searchScreen = Robolectric.buildActivity(BookSearchActivity.class, search).setup().get();
		assertTrue(searchScreen.findViewById(R.id.et_search_key).isShown());
		// The search helpers from FragmentBookSearchTest run a query and check its result on the
		// opened screen.
		FragmentBookSearchTest.search(searchScreen, "季远舟");
		FragmentBookSearchTest.assertResults(searchScreen, "星河尽头的灯塔");
	}

	@Test
	public void aPluginRemovedWhileAwayShowsAsNotInstalledOnReturn() {
		TestSupport.server();
		PackageInfo transcoding = new PackageInfo();
		transcoding.packageName = "com.evrotia.transcodingplugin";
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(transcoding);
		ActivityController<PluginActivity> screen = Robolectric.buildActivity(PluginActivity.class).setup();
		ListView list = plugins(screen.get());
		assertEquals(Arrays.asList("转码阅读", "立即搜索"), TestSupport.texts(list.getAdapter().getView(1, null, list)));

		// The package is removed between pause and resume on the same list. The label can only
		// change if the screen checks installs again when it resumes.
		screen.pause();
		packages.removePackage(transcoding.packageName);
		screen.resume();
		assertEquals(Arrays.asList("转码阅读", "安装"), TestSupport.texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void aPluginDownloadsAfterTheDialogAndOpensTheInstaller() {
		TestSupport.server();
		PluginActivity activity = RecommendActivityTest.fromUserCentre(PluginActivity.class, R.id.tv_user_plugin);
		ListView list = plugins(activity);
		// Row 0's view is kept so its progress bar can be read once the download has ended.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.action_layout).performClick();
		ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_dialog2_submit).performClick();

		File apk = new File(AppConfig.SDPATH + "download/nativereaderplugin.apk");
		// The file existing is taken as the end of the download, and the progress must then read
		// 100.
		TestSupport.idleUntil(() -> apk.exists());
		assertEquals(100, ((android.widget.ProgressBar) row.findViewById(R.id.download_progress)).getProgress());
		// The installer is started from the application context, so it is read from the
		// application's shadow, not the activity's.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// More than 60000 bytes shows the served APK was written, not an empty file.
		assertTrue(apk.length() > 60000);
	}
}
