/*
 * Robolectric tests of BaseActivity's menu as seen from the launcher, and of SavedActivity.
 * menu(i) clicks row i of the ListView that the SlidingMenu holds as its first child. BaseActivity
 * maps that position to MENU_NAMES, so 0 to 5 run from "Đang đọc" to "Chia sẻ", as the first test
 * checks. next pops the launcher's or SavedActivity's started intent, and the activities under
 * test are then built from it.
 */
package com.velnovex.nguyen.tnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import db.Category;
import db.CategoryTableB;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import util.SyncManager;

/** Jobs 10 and 11: the sliding menu's actions from the launcher, and the saved stories screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The text that both the share button and menu row 5 must send.
	 */
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.storyreader";
	private BaseActivity a;

	private static ListView list(Activity x) {
		return (ListView) x.findViewById(R.id.clist);
	}

	/**
	 * The list fills asynchronously, so this polls until the adapter holds the expected count.
	 */
	private static void settle(final Activity x, final int rows) throws Exception {
		Screens.settle();
		Screens.waitFor(rows + " rows", () -> list(x).getCount() == rows);
	}

	private void start() throws Exception {
		a = (BaseActivity) Screens.startLauncher().get();
		// The launcher's first page has three stories.
		settle(a, 3);
	}

	private void menu(int i) {
		ListView l = (ListView) a.getSlidingMenu().getChildAt(0);
		// A real row view is built and passed, matching what a touch would deliver.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	/**
	 * Pops the next started intent, checks its target class and returns it so extras can be read
	 * or the activity built.
	 */
	private Intent next(Activity x, Class<?> cls) {
		Intent in = shadowOf(x).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	private void assertShared() {
		Intent in = shadowOf(a).getNextStartedActivity();
		// Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the text,
		// as Util.shareTextUrl builds it.
		assertEquals(Intent.ACTION_CHOOSER, in.getAction());
		Intent send = in.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The menu button opens and closes the menu; its rows; close search, search, close it again; share. */
	@Test
	public void menuListsActionsSearchesAndShares() throws Exception {
		start();
		View button = a.findViewById(R.id.imgbtnMenu);
		button.performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		ListView l = (ListView) a.getSlidingMenu().getChildAt(0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			names.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.row_title))
					.getText()).append('|');
		}
		assertEquals("Đang đọc|Đã tải |Đánh dấu|Tìm kiếm|Đóng tìm kiếm|Chia sẻ|", names.toString());
		// Closing search also closes the menu, hides the header and shows "Đang tải ..." while the
		// first page loads, with Next shown and Pre hidden.
		menu(4);
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
		assertEquals("Đang tải ...", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgbtnNext).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imgbtnPre).getVisibility());
		settle(a, 3);
		// Next becomes enabled only once loading has settled.
		assertTrue(a.findViewById(R.id.imgbtnNext).isEnabled());
		menu(3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.header).getVisibility());
		button.performClick();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		((EditText) a.findViewById(R.id.inputSearch)).setText("Đêm");
		a.findViewById(R.id.subBtnSearch).performClick();
		// "Đêm" matches exactly one story.
		settle(a, 1);
		menu(4);
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
		settle(a, 3);
		a.findViewById(R.id.imgbtnShare).performClick();
		assertShared();
		menu(5);
		assertShared();
	}

	/** "Đang đọc" without a chapter, then bookmarks open their chapter, then the current one. */
	@Test
	public void readingAndBookmarksOpenChapters() throws Exception {
		start();
		menu(0);
		// With no current chapter, "Đang đọc" only toasts and starts nothing.
		assertEquals("Chưa đọc", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		Screens.download(a, 0);
		String cat = ((Category) list(a).getItemAtPosition(0)).getCategory();
		PostTableB ptb = new PostTableB(a);
		// The first story has two chapters, read in stored order into p1 and p2.
		assertEquals(2, ptb.fetchPostByCategory(cat));
		String p1 = ptb.traversePosts().getPid(), p2 = ptb.traversePosts().getPid();
		ptb.traverseClose();
		SettingTableB stb = new SettingTableB(a);
		stb.addMark("Mốc một", p1, cat);
		stb.addMark("Mốc hai", p2, cat);
		menu(2);
		Screens.waitFor("bookmarks", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[Mốc một, Mốc hai]", Arrays.toString(d.getItems()));
		// Picking the second mark opens its chapter and makes both it and its story current.
		d.clickOnItem(1);
		assertEquals(p2, next(a, DisplayActivity.class).getStringExtra("pid"));
		assertEquals(p2, stb.fetchValByAttr(Setting.ATTR_CUR_POST));
		assertEquals(cat, stb.fetchValByAttr(Setting.ATTR_CUR_CATEGORY));
		// The current post is changed directly, and "Đang đọc" must follow it.
		stb.updateSetting(Setting.ATTR_CUR_POST, p1);
		menu(0);
		assertEquals(p1, next(a, DisplayActivity.class).getStringExtra("pid"));
	}

	/** "Đã tải " lists the downloaded stories, filters them by title, opens (tapped or long-pressed) and deletes one; closing it stops its updates. */
	@Test
	public void savedStoriesFilterOpenAndDelete() throws Exception {
		start();
		Screens.download(a, 0);
		Screens.download(a, 1);
		// Row 1's story is the one later shown as "Đêm trăng".
		String cat = ((Category) list(a).getItemAtPosition(1)).getCategory();
		menu(1);
		ActivityController<SavedActivity> saved = Robolectric.buildActivity(SavedActivity.class,
				next(a, SavedActivity.class)).setup();
		final SavedActivity s = saved.get();
		settle(s, 2);
		String both = Screens.rows(s);
		assertTrue(both, both.contains("Tình yêu mùa hạ | Nguyễn Thu Hà\n"));
		EditText box = (EditText) s.findViewById(R.id.inputSearch);
		// Letters are typed one at a time so the filter runs on each change. Unaccented capitals
		// "DEM" still find "Đêm trăng".
		box.append("D");
		box.append("E");
		box.append("M");
		settle(s, 1);
		assertEquals("Đêm trăng | Trần Minh Anh\n", Screens.rows(s));
		box.setText("");
		settle(s, 2);
		assertEquals(both, Screens.rows(s));
		// The saved list's order is not fixed, so the row of "Đêm trăng" is read from the text.
		int row = both.startsWith("Đêm") ? 0 : 1;
		// Action 0 opens the chapter list with the story's category and title.
		Screens.chooseAction(s, row, 0);
		Intent open = next(s, EntryAvtivity.class);
		assertEquals(cat, open.getStringExtra("category"));
		assertEquals("Đêm trăng", open.getStringExtra("title"));
		// A long press on the other row opens it too.
		Screens.longPress(s, 1 - row, 0);
		assertEquals("Tình yêu mùa hạ", next(s, EntryAvtivity.class).getStringExtra("title"));
		Screens.chooseAction(s, row, 1);
		Screens.waitFor("deletion", () -> "Xóa Đêm trăng".equals(ShadowToast.getTextOfLatestToast()));
		settle(s, 1);
		assertEquals("Tình yêu mùa hạ | Nguyễn Thu Hà\n", Screens.rows(s));
		assertNull(new CategoryTableB(s).fetchCategoryByCategory(cat));
		PostTableB ptb = new PostTableB(s);
		assertEquals(0, ptb.fetchPostByCategory(cat));
		ptb.traverseClose();
		// Destroying the screen must unregister exactly one SyncManager observer.
		int observers = SyncManager.getInstance().countObservers();
		saved.pause().stop().destroy();
		assertEquals(observers - 1, SyncManager.getInstance().countObservers());
	}
}
