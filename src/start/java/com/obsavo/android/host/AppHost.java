package com.obsavo.android.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host: it starts the activity that the manifest names MAIN/LAUNCHER (Robolectric has
 * already created the manifest's application), runs the main thread's clock, starts each activity that the app asks
 * for, pausing the one before it and destroying it once it has finished, and tells what each screen shows.
 */
public final class AppHost {

	private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

	/** The application that the screens of STACK belong to: each test has a new one. */
	private static Application stackApp;

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-ins, then the launcher activity of the manifest. */
	public static Activity launch() {
		StandIns.ensureRunning();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(launcher);
	}

	/** Starts the activity of an explicit intent, as the next screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		Activity current = current();
		if (current != null) {
			// The screen below is paused and stopped, not destroyed, as when a new activity covers
			// it.
			STACK.get(STACK.size() - 1).pause().stop();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate and resume, and makes the window visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			STACK.add(controller);
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen on top, or null. */
	public static Activity current() {
		// A new test has a new application, so the controllers of the previous one are dropped.
		if (stackApp != app()) {
			STACK.clear();
			stackApp = app();
		}
		dropFinished();
		return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1).get();
	}

	/** Starts the activity that the app asked for last, if any; returns it, or null. */
	public static Activity follow() {
		// Takes the start out of Robolectric's record, so the same intent is not followed twice.
		Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Runs the main thread's clock forward, running what falls due. */
	public static void run(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main thread while background work goes on, until the condition holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the deadline, so one that holds on the first pass
			// returns true even with a zero timeout.
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The texts that a screen shows: its shown text views, then those of a dialog that is open over it. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		// Only the most recent dialog is looked at.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	public static String describe(Activity activity) {
		return activity.getClass().getName() + " " + texts(activity);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void dropFinished() {
		for (int i = STACK.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = STACK.get(i);
			if (controller.get().isFinishing()) {
				STACK.remove(i);
				controller.pause().stop().destroy();
				// Only when the removed activity was on top does the one below come back to the
				// front.
				if (i == STACK.size() && i > 0) {
					STACK.get(i - 1).restart().start().resume();
				}
			}
		}
	}
}
