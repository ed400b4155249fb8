/*
 * Every wait here polls. Background AsyncTasks post their results to the main looper, and
 * Robolectric runs that looper only when it is idled, so a result becomes visible only inside
 * idleUntil. awaitBackgroundTasks waits for the pool without idling, which lets a test hold back
 * delivery until several tasks have all ended. Recorder joins the two: it keeps every message a
 * task sends, and await idles until a given what arrives.
 */
package com.evrotia.bookv4;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.common.AppConfig;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Shared by the tests and the start: the stub server, waiting for background tasks, reading screens.
 * Tests extend it so that each starts and ends with an empty SD card folder: AppConfig.SDPATH stays the
 * first test's folder, so its files would outlive each test.
 */
public class TestSupport {

	/**
	 * Runs before and after each test of a subclass, so a test starts with an empty folder even if
	 * the one before it failed midway.
	 */
	@Before
	@After
	public void clearFiles() throws IOException {
		// A task still running (a profile load writes the ggid cache) would write into the next test.
		awaitBackgroundTasks();
		Path dir = Paths.get(AppConfig.SDPATH);
		if (Files.exists(dir)) {
			// Reverse order puts each path after its children, so files and subfolders are gone
			// before their folder is deleted; a failed delete is ignored.
			Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Waits, without running the main looper, until no AsyncTask runs or waits (at most 10 s). */
	public static void awaitBackgroundTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		// A task counts while it runs and while it still sits in the queue; on timeout the loop
		// simply ends with no failure, unlike idleUntil.
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String server() {
		return StubServer.startOnce();
	}

	/** Runs the main looper until the condition holds (tasks post their results there), at most 15 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		// The condition is tested before each idle, so one that is already true costs no sleep;
		// the sleep gives worker threads time to post.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs whatever was posted alongside the result that made the condition
		// true, such as a view update that follows it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A handler on the main looper that keeps every message it gets. */
	public static class Recorder extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a message once handleMessage returns, so the copy is what keeps
			// what, arg and obj readable later.
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			messages.add(copy);
		}

		/**
		 * Waits up to 15 s of looping and returns the earliest recorded message with that what.
		 */
		public Message await(int what) {
			idleUntil(() -> find(what) != null);
			return find(what);
		}

		/**
		 * The first match wins; later messages with the same what are kept but never returned, and
		 * null means none has come yet.
		 */
		public Message find(int what) {
			for (Message m : messages) {
				if (m.what == what) {
					return m;
				}
			}
			return null;
		}
	}

	/** The texts of the shown TextViews under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view ends the walk for its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; buttons and other TextView subclasses count too, collected
		// depth-first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
