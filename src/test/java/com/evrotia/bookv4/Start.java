/*
 * Runs as one JUnit method, so Robolectric supplies the activity, the 360x640dp xhdpi screen and
 * native drawing. Real time passes first while the main looper is idled, so background loads can
 * post their results. Then three seconds of looper time pass so delayed messages fire. Only after
 * both is the decor view read for its texts and drawn.
 */
package com.evrotia.bookv4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evrotia.bookv4.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the replacement server, then MainActivity under Robolectric; prints what
 * the screen shows and writes target/screen.png. Not one of the tests (run with -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("Replacement server at " + TestSupport.server());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait is wall-clock, not looper time: idleUntil keeps idling and sleeping until three
		// real seconds have gone, which gives the AsyncTask threads time to answer.
		long end = System.currentTimeMillis() + 3000;
		TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
		// The splash image covers the store for its first 3 s (ui.StartUp).
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		System.out.println("The screen shows:");
		for (String text : TestSupport.texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The target folder must already exist, or opening the stream fails and nothing is
		// written.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}
}
