package com.velnovex.nguyen.tnt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import db.Category;

/** Test helper: drives the app's screens the way a person would, waiting on its background work. */
public class Screens {

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Waits until the AsyncTasks queued so far (the list loads) have run, then runs the main looper. */
	public static void settle() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("queued background loads", done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * SettingTable keeps its database helper in a static field, which outlives a test's app data;
	 * dropping it gives each test the fresh settings of a new install.
	 */
	public static void freshSettings() throws Exception {
		Field f = Class.forName("db.SettingTable$DatabaseHelper").getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the launcher activity that the manifest names, as the home screen would, and lets its first loads finish. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> startLauncher() throws Exception {
		freshSettings();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velnovex.nguyen.tnt");
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		ActivityController<Activity> started = (ActivityController<Activity>) Robolectric
				.buildActivity(cls, launch).setup();
		settle();
		return started;
	}

	/**
	 * Taps a row of the story list and picks an item of the context menu it opens, by its index:
	 * 0 "Mở", 1 "Xóa ", 2 "Tải truyện", 3 "Đọc truyện".
	 */
	public static void chooseAction(Activity activity, int row, int item) {
		ListView list = (ListView) activity.findViewById(R.id.clist);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		activity.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Long-presses a row of the story list, as the list itself does, and picks an item of the context menu. */
	public static void longPress(Activity activity, int row, int item) {
		ListView list = (ListView) activity.findViewById(R.id.clist);
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
				ClassParameter.from(View.class, list.getAdapter().getView(row, null, list)),
				ClassParameter.from(int.class, row), ClassParameter.from(long.class, (long) row));
		activity.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Downloads the story in the given row of the story list and waits for its closing toast. */
	public static void download(final Activity activity, int row) throws Exception {
		final String title = ((Category) ((ListView) activity.findViewById(R.id.clist))
				.getAdapter().getItem(row)).getTitle();
		chooseAction(activity, row, 2);
		waitFor("download of " + title,
				() -> ("Đã tải " + title).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The title and author shown in each row of the story list. */
	public static String rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.clist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.title)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.author)).getText()).append('\n');
		}
		return sb.toString();
	}
}
