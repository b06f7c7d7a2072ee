/*
 * Helpers for Robolectric tests that drive the app as a user would, against a backend server
 * running in the test process. Call server() first in each test so the app gets replies from
 * freshly seeded data. Server replies reach the app on the main looper, so waitFor runs that
 * looper until a condition holds; toast, clickToast and login are built on it. follow, open and
 * tab turn the intents an activity recorded into created, resumed activities. texts, text and find
 * read the view tree, and get reads or changes server state from outside the app.
 */
package com.bravanor.thumb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.ParkingServer;

/** Test helpers: the replacement server in-process, waiting on the main looper, following intents. */
public final class AppRun {

	/**
	 * Only static helpers; no instances.
	 */
	private AppRun() {
	}

	/** Starts the replacement server (once) and reseeds it. */
	public static void server() {
		try {
			ParkingServer.start();
			// Reset follows start on every call, so each test begins from the seeded data whatever
			// an earlier test changed.
			ParkingServer.reset();
		} catch (java.io.IOException e) {
			// Wrapping the checked IOException lets @Before methods call this without a throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (server replies arrive on it), at most 30 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				// Running every task queued on the main looper first lets reply callbacks update
				// the app; without it the condition could never change.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The deadline is checked after the condition, so a condition that turns true on
				// the last pass still succeeds.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in 30 s");
				}
				// The short sleep gives background network threads time to finish between passes.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so the timeout, or an assertion failing inside the condition,
			// reaches JUnit unwrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a toast and returns its text. */
	public static String toast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and returns the toast the click leads to. */
	public static String clickToast(View view) {
		// Clearing earlier toasts makes sure the text returned comes from this click and not from
		// an earlier step.
		ShadowToast.reset();
		view.performClick();
		return toast();
	}

	/** The next activity that {@code from} started, which must be {@code cls}, created and resumed. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// The intent is taken off the recorded queue, so a second call on the same activity sees
		// the next started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// Compared by class name because the intent holds only the component name.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start, resume and visible before returning
		// it.
		return controller.setup().get();
	}

	/** The activity of the home's current tab, made from the tab's intent (Robolectric's TabHost starts none). */
	public static <T extends Activity> T tab(Home_Activity home, Class<T> cls) {
		// The TabHost shadow gives the current tab spec, and the spec's shadow gives the intent it
		// would start.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Logs in through the login screen as a user does; returns the home screen that it opens. */
	public static Home_Activity login(String phone, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.edt_code)).setText(phone);
		((android.widget.EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishing marks the reply as handled and the home screen as started, so
		// follow can pick up that intent.
		waitFor(() -> login.isFinishing());
		return follow(login, Home_Activity.class);
	}

	/** The texts a user reads on the screen: every shown TextView (buttons and fields too). */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		// Starting from the decor view takes in everything in the window, not just the content
		// layout.
		collect(activity.getWindow().getDecorView(), out);
		// trim drops the newline after the last text.
		return out.toString().trim();
	}

	/** The text of the TextView with that id. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first TextView under {@code v} that shows exactly this text, or null. */
	public static View find(View v, String text) {
		// Matches the whole text exactly and searches depth first, children in index order, so the
		// first match in that order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The ViewGroup check sits in the loop condition, so for a leaf view the loop runs zero
		// times.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A plain GET to the replacement server (to read or change its state as another device would); the body. */
	public static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is read and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out so the result has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
