/*
 * Robolectric tests of a story opened from the launcher. openStory downloads the third story
 * (three chapters) and opens its chapter list, and read opens a DisplayActivity for row i from the
 * intent the list starts. page, text, html and settings look into the fragment the pager currently
 * shows, and setting and marks read SettingTableB afresh each time. The ads test reads
 * EntryAvtivity.adsCount directly.
 */
package com.velnovex.nguyen.tnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import config.Config;

import db.Setting;
import db.SettingTableB;

import util.SyncManager;
import util.SyncUpdateMessage;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import view.TextSizePickerDialog;

/** Jobs 5, 6, 7 and 14: a story downloaded from the launcher, its chapter list, the reader and its settings, ads. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private static final String STORY = "Yêu anh từ cái nhìn đầu tiên";
	private Activity home;
	private ActivityController<EntryAvtivity> entry;

	private ListView openStory() throws Exception {
		// adsCount is static, so it is reset before each story opens, making the counts below
		// start from the open itself.
		EntryAvtivity.adsCount = 0;
		home = Screens.startLauncher().get();
		Screens.download(home, 2);
		Screens.chooseAction(home, 2, 0);
		entry = Robolectric.buildActivity(EntryAvtivity.class, shadowOf(home).getNextStartedActivity()).setup();
		TextView title = entry.get().findViewById(R.id.tvTitle);
		// The list is ready once the title bar shows the story title.
		Screens.waitFor("chapter list", () -> STORY.equals(title.getText().toString()));
		return entry.get().getListView();
	}

	private ActivityController<DisplayActivity> read(int i) {
		ListView list = entry.get().getListView();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return Robolectric.buildActivity(DisplayActivity.class, shadowOf(entry.get()).getNextStartedActivity())
				.setup();
	}

	private static View page(Activity a) {
		ViewPager p = a.findViewById(R.id.pager);
		// instantiateItem for the current position returns the fragment already held there, so its
		// view is the one on screen.
		return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String setting(String attr) {
		return new SettingTableB(RuntimeEnvironment.getApplication()).fetchValByAttr(attr);
	}

	private static String marks() {
		return new SettingTableB(RuntimeEnvironment.getApplication()).getMark().toString();
	}

	private static String html(View page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	private static WebView rendered(View page) throws Exception {
		WebView w = page.findViewById(R.id.webView);
		// The WebView's provider is wrapped in a proxy that answers getContentHeight with 1000 and
		// forwards every other call, so a scroll of 400 can become a fraction of the height and
		// then 400 again.
		Object real = ReflectionHelpers.getField(w, "mProvider");
		Class<?> c = Class.forName("android.webkit.WebViewProvider");
		ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c},
				(p, m, a) -> m.getName().equals("getContentHeight") ? 1000 : m.invoke(real, a)));
		return w;
	}

	private static AlertDialog settings(View page, int item) {
		page.findViewById(R.id.imgbtnSetting).performClick();
		// Returns the newest dialog, the one the clicked item opened. Items are 0 text size, 1
		// mark, 2 remove mark and 3 brightness.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cài đặt", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void mark(View page, String name) {
		AlertDialog d = settings(page, 1);
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so posted toasts and table writes finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 5: "Mở" lists a downloaded story's chapters in stored order, also after two reloads close together; a story not downloaded gives "Chưa tải ". */
	@Test
	public void openListsChaptersOfDownloadedStoryOnly() throws Exception {
		ListView list = openStory();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(text(list.getAdapter().getView(i, null, list), R.id.title)).append('|');
		}
		assertEquals("Chương 1: Quán cà phê|Chương 2: Gặp lại|Chương 3: Lời tỏ tình|", rows.toString());
		// Two sync-done messages back to back must still leave three rows, not a doubled list.
		entry.get().update(SyncManager.getInstance(), new SyncUpdateMessage(2, 6));
		entry.get().update(SyncManager.getInstance(), new SyncUpdateMessage(2, 6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		// Action 0 on a story not downloaded toasts "Chưa tải " and starts nothing.
		Screens.chooseAction(home, 0, 0);
		assertEquals("Chưa tải ", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/** Job 6: a tapped chapter opens in the reader, swiping moves on, a rotation keeps the chapter, and the reading position comes back. */
	@Test
	public void readerShowsChapterSwipesAndRestoresPosition() throws Exception {
		ListView list = openStory();
		ActivityController<DisplayActivity> c = read(0);
		String pid = text(list.getAdapter().getView(0, null, list), R.id.pid);
		assertEquals(pid, c.getIntent().getStringExtra("pid"));
		// Opening a chapter makes it the current post.
		assertEquals(pid, setting(Setting.ATTR_CUR_POST));
		View p = page(c.get());
		assertEquals(STORY, text(p, R.id.tvTitle));
		assertEquals("Chương 1: Quán cà phê", text(p, R.id.tvTitle1));
		assertTrue(html(p).contains("<p>Sáng thứ hai, Mai vội vã bước vào quán cà phê quen.</p>"));
		assertTrue(html(p).contains("<p>Cô va phải một người đàn ông, ly cà phê đổ lên áo anh.</p>"));
		assertEquals(20, ((WebView) p.findViewById(R.id.webView)).getSettings().getDefaultFontSize());

		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		p = page(c.get());
		assertEquals("Chương 2: Gặp lại", text(p, R.id.tvTitle1));
		assertTrue(html(p).contains("<p>Hóa ra anh là trưởng phòng mới của công ty cô.</p>"));
		assertEquals(text(list.getAdapter().getView(1, null, list), R.id.pid), setting(Setting.ATTR_CUR_POST));
		// recreate rebuilds the activity as a rotation would, and the pager must still show
		// chapter 2.
		c.recreate();
		p = page(c.get());
		assertEquals("Chương 2: Gặp lại", text(p, R.id.tvTitle1));

		WebView w = rendered(p);
		w.scrollTo(0, 400);
		// Closing the reader after scrolling 400 saves the position.
		c.pause().stop().destroy();
		p = page(read(1).get());
		assertEquals("Chương 2: Gặp lại", text(p, R.id.tvTitle1));
		WebView back = rendered(p);
		shadowOf(back).getWebViewClient().onPageFinished(back, "");
		// onPageFinished starts the restore, and the clock is moved 600 ms so a delayed scroll can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(400, back.getScrollY());
		// The closed reader's WebView must have been paused and destroyed.
		Screens.waitFor("the left reader's WebView paused and destroyed",
				() -> shadowOf(w).wasOnPauseCalled() && shadowOf(w).wasDestroyCalled());
	}

	/** Job 7: the settings button sets the text size and adds, refuses, renames and removes bookmarks. */
	@Test
	public void settingsChangeTextSizeAndBookmarks() throws Exception {
		openStory();
		ActivityController<DisplayActivity> c = read(0);
		View a = page(c.get());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgbtnSetting).getVisibility());
		settings(a, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TextSizePickerDialog);
		GridView g = d.findViewById(R.id.gridViewColors);
		// Grid item 4 sets size 24 on the WebView and stores "24".
		g.performItemClick(g.getAdapter().getView(4, null, g), 4, 4);
		assertEquals(24, ((WebView) a.findViewById(R.id.webView)).getSettings().getDefaultFontSize());
		assertEquals("24", setting(Setting.ATTR_FONT_SIZE));

		// A mark entry is its name followed by "m_" + pid + ";" + category of the current chapter.
		String key = "m_" + setting(Setting.ATTR_CUR_POST) + ";" + setting(Setting.ATTR_CUR_CATEGORY);
		// An empty name is refused with "Vui lòng nhập" and stores nothing.
		mark(a, "");
		assertEquals("Vui lòng nhập", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", marks());
		mark(a, "Quán");
		assertEquals("[Quán" + key + "]", marks());
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The same name on chapter 2 is refused as a duplicate, and the list is unchanged.
		mark(page(c.get()), "Quán");
		assertEquals("Đánh dấu bị trùng", ShadowToast.getTextOfLatestToast());
		assertEquals("[Quán" + key + "]", marks());
		// A new name on chapter 1 replaces its mark instead of adding a second one.
		mark(a, "Cà phê");
		assertEquals("[Cà phê" + key + "]", marks());
		settings(a, 2);
		assertEquals("[]", marks());
		assertEquals("Độ sáng", shadowOf(settings(a, 3)).getTitle().toString());
	}

	/** Job 14: the chapter list asks for an interstitial every MAX_VIEW resumes; the reader holds a banner. */
	@Test
	public void chapterListAsksForAdEveryMaxViewResumesAndReaderHasBanner() throws Exception {
		openStory();
		assertEquals(1, EntryAvtivity.adsCount);
		// With MAX_VIEW 5 the count wraps: the open gives 1, resumes 2 to 4 give 2 to 4, the fifth
		// gives 0 and the sixth 1.
		for (int i = 2; i <= 2 * Config.MAX_VIEW; i++) {
			entry.pause().resume();
			assertEquals(i % Config.MAX_VIEW, EntryAvtivity.adsCount);
		}
		// The reader page holds a banner AdView.
		assertTrue(page(read(0).get()).findViewById(R.id.adView) instanceof AdView);
	}
}
