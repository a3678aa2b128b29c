/*
 * Robolectric tests that start the launcher through Screens, act on its list rows with
 * Screens.chooseAction, download and longPress, and then check visible rows, toasts, dialogs, the
 * title bar and the PostTableB, CategoryTableB and SettingTableB tables. Network loss and HTTP
 * failure are simulated through ConnectivityManager's shadow and JVM proxy properties, and each
 * test puts them back before its final download.
 */
package com.velnovex.nguyen.tnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import config.Config;

import db.Category;
import db.CategoryTableB;
import db.Post;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 (no network), 2, 3, 4, 8 and 9 from the launcher: paging, search, download, delete, reading online. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * The third listed story's title. It is the failure text after "Failed ", a search result and
	 * the online reader's title.
	 */
	private static final String LONG = "Yêu anh từ cái nhìn đầu tiên";
	/**
	 * Expected text of the second listing page, checked both when arriving by Next and when coming
	 * back by Pre.
	 */
	private static final String P2 = "Con đường về nhà | Phạm Văn Long\nMùa thu Hà Nội | Nguyễn Thu Hà\n"
			+ "Hoa sen trong gió | Vũ Thanh Mai\n";

	/**
	 * Settles after the click so background loading finishes before the next assertion.
	 */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Screens.settle();
	}

	/**
	 * Joins the rows and both visibility codes into one string so a single assertEquals reports
	 * all three. On the last page this expects rows + "0" + "8" (VISIBLE 0, GONE 8).
	 */
	private static void shows(Activity a, String rows, int pre, int next) {
		assertEquals(rows + pre + next, Screens.rows(a) + a.findViewById(R.id.imgbtnPre).getVisibility()
				+ a.findViewById(R.id.imgbtnNext).getVisibility());
	}

	private static String story(Activity a, int row) {
		// The Category's category field is the key that the post, category and mark tables use for
		// a story.
		return ((Category) ((ListView) a.findViewById(R.id.clist)).getAdapter().getItem(row)).getCategory();
	}

	private static List<Post> posts(Activity a, String story) {
		PostTableB ptb = new PostTableB(a);
		List<Post> ps = new ArrayList<>();
		// fetchPostByCategory returns the row count, so the loop reads exactly that many posts and
		// then closes the walk.
		for (int n = ptb.fetchPostByCategory(story); n > 0; n--) {
			ps.add(ptb.traversePosts());
		}
		ptb.traverseClose();
		return ps;
	}

	private static String shown(Activity o) {
		// Title and last loaded HTML joined, so one startsWith checks both. The HTML begins right
		// after the title with "<html>".
		return ((TextView) o.findViewById(R.id.tvTitle1)).getText()
				+ shadowOf((WebView) o.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	/** With no network the launcher shows the "Remind" alert; each download then says so and gives back its slot and row. */
	@Test
	public void noNetworkShowsRemind() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before the final download.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = Screens.startLauncher().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Remind", shadowOf(d).getTitle());
		// Runs MAX_DOWNLOAD + 1 = 4 times, one more than the download slots. A failed attempt that
		// kept its slot would leave the fourth without a toast, and the count check would time
		// out.
		for (int i = 1; i <= Config.MAX_DOWNLOAD + 1; i++) {
			Screens.chooseAction(a, 0, 2);
			final int n = i;
			Screens.waitFor("answer " + n, () -> ShadowToast.shownToastCount() == n);
			assertEquals("Không có net !!!", ShadowToast.getTextOfLatestToast());
		}
		shadowOf(cm).setActiveNetworkInfo(net);
		// With the network back, a real download of the same row must succeed, proving the
		// failures left the row usable.
		Screens.download(a, 0);
	}

	/** After the menu's "Đóng tìm kiếm", Next and Pre walk the three listing pages. */
	@Test
	public void pagesThroughCatalogue() throws Exception {
		Activity a = Screens.startLauncher().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String p1 = Screens.rows(a);
		a.findViewById(R.id.imgbtnMenu).performClick();
		((ListView) ((BaseActivity) a).getSlidingMenu().getChildAt(0)).performItemClick(null, 4, 4);
		Screens.settle();
		assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
		// On the first page Pre is hidden and Next shown, and on the last page the reverse.
		shows(a, p1, View.GONE, View.VISIBLE);
		click(a, R.id.imgbtnNext);
		shows(a, P2, View.VISIBLE, View.VISIBLE);
		click(a, R.id.imgbtnNext);
		shows(a, "Người yêu cũ | Đỗ Quang Huy\n", View.VISIBLE, View.GONE);
		click(a, R.id.imgbtnPre);
		shows(a, P2, View.VISIBLE, View.VISIBLE);
	}

	/** Search words give the stories the search engine matches; an empty word clears the list. */
	@Test
	public void searchListsMatches() throws Exception {
		Activity a = Screens.startLauncher().get();
		EditText in = a.findViewById(R.id.inputSearch);
		in.setText("yêu");
		click(a, R.id.subBtnSearch);
		String by = " | truyen ngon tinh\n";
		assertEquals("Tình yêu mùa hạ" + by + LONG + by + "Người yêu cũ" + by, Screens.rows(a));
		in.setText("");
		click(a, R.id.subBtnSearch);
		assertEquals("", Screens.rows(a));
		assertEquals(0, ((ListView) a.findViewById(R.id.clist)).getCount());
	}

	/** A failed "Tải truyện" keeps nothing; then it stores the chapters in order with "N% title" in the title bar; a repeat only says "Đã tải ". */
	@Test
	public void downloadStoresChapters() throws Exception {
		Activity a = Screens.startLauncher().get();
		List<String> bar = new ArrayList<>();
		((TextView) a.findViewById(R.id.tvTitle)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int b, int c, int d) {
			}

			public void onTextChanged(CharSequence s, int b, int c, int d) {
				if (s.toString().contains("%")) {
					bar.add(s.toString());
				}
			}

			public void afterTextChanged(Editable e) {
			}
		});
		// The properties are cloned so the finally block can restore them. The proxy points at a
		// port whose socket is closed when the try block ends, so the HTTP connection is refused
		// and the download fails.
		Properties saved = (Properties) System.getProperties().clone();
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		try {
			Screens.chooseAction(a, 2, 2);
			Screens.waitFor("failure", () -> ("Failed " + LONG).equals(((TextView) a.findViewById(R.id.tvTitle)).getText().toString()));
		} finally {
			System.setProperties(saved);
		}
		// With direct connections restored, the same story downloads fully, proving the failure
		// stored nothing that blocks it.
		Screens.download(a, 2);
		String t = "% Yêu anh từ ...";
		// Three chapters give 33, 66 and 100 percent (1/3, 2/3 and 3/3 of 100, rounded down), each
		// followed by the shortened title.
		assertEquals(Arrays.asList("33" + t, "66" + t, "100" + t), bar);
		List<Post> ps = posts(a, story(a, 2));
		// Chapters must come back in site order.
		assertEquals("Chương 1: Quán cà phêChương 2: Gặp lạiChương 3: Lời tỏ tình",
				ps.get(0).getTitle() + ps.get(1).getTitle() + ps.get(2).getTitle());
		assertTrue(ps.get(0).getContent().matches("<p>Sáng thứ hai.*</p>\\s*<p>Cô va phải.*áo anh.</p>"));
		// The story's download flag is "1" once all chapters are stored.
		assertEquals("1", new CategoryTableB(a).fetchCategoryByCategory(story(a, 2)).getDownload());
		Screens.chooseAction(a, 2, 2);
		assertEquals("Đã tải ", ShadowToast.getTextOfLatestToast());
		// A repeated download adds no duplicate chapters.
		assertEquals(3, posts(a, story(a, 2)).size());
	}

	/** "Xóa " removes the chapters, row and marks and resets the current story; not downloaded gives "Chưa tải", also for a long-pressed row. */
	@Test
	public void deleteRemovesStory() throws Exception {
		Activity a = Screens.startLauncher().get();
		Screens.download(a, 0);
		String s = story(a, 0);
		// The second chapter's pid is used for both the current post and the mark, so deletion
		// must clear both.
		String pid = posts(a, s).get(1).getPid();
		SettingTableB stb = new SettingTableB(a);
		stb.updateSetting(Setting.ATTR_CUR_CATEGORY, s);
		stb.updateSetting(Setting.ATTR_CUR_POST, pid);
		stb.addMark("Mốc", pid, s);
		// A mark on another story, with pid "1", must survive the deletion.
		stb.addMark("Khác", "1", story(a, 1));
		Screens.chooseAction(a, 0, 1);
		Screens.waitFor("delete", () -> "Xóa Tình yêu mùa hạ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, posts(a, s).size());
		assertNull(new CategoryTableB(a).fetchCategoryByCategory(s));
		// Marks print as name + "m_" + pid + ";" + category.
		assertEquals(Arrays.asList("Khácm_1;" + story(a, 1)), stb.getMark());
		assertEquals(Setting.SETTING_NULL + Setting.SETTING_NULL,
				stb.fetchValByAttr(Setting.ATTR_CUR_CATEGORY) + stb.fetchValByAttr(Setting.ATTR_CUR_POST));
		// Deleting again finds nothing stored and answers "Chưa tải".
		Screens.chooseAction(a, 0, 1);
		assertEquals("Chưa tải Tình yêu mùa hạ", ShadowToast.getTextOfLatestToast());
		// A long press on a never-downloaded row takes the same "Chưa tải" path.
		Screens.longPress(a, 1, 1);
		assertEquals("Chưa tải Đêm trăng", ShadowToast.getTextOfLatestToast());
	}

	/** "Đọc truyện" reads the story online: chapter 1 shows, Next and Pre move, nothing is stored. */
	@Test
	public void readsOnline() throws Exception {
		Activity a = Screens.startLauncher().get();
		Screens.chooseAction(a, 2, 3);
		// Robolectric only records the started intent, so the online reader is built from it by
		// hand.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlineDisplayActivity.class.getName(), in.getComponent().getClassName());
		Activity o = Robolectric.buildActivity(OnlineDisplayActivity.class, in).setup().get();
		TextView t1 = o.findViewById(R.id.tvTitle1);
		Screens.waitFor("chapter 1", () -> t1.length() > 0);
		assertEquals(LONG, ((TextView) o.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(shown(o).startsWith("Chương 1: Quán cà phê<html><p>Sáng thứ hai"));
		// Next is clicked again on each poll until chapter 2 has arrived, because showPage ignores
		// pages not yet fetched.
		Screens.waitFor("chapter 2", () -> {
			o.findViewById(R.id.imgbtnNext).performClick();
			return shown(o).startsWith("Chương 2: Gặp lại<html><p>Hóa ra anh");
		});
		o.findViewById(R.id.imgbtnPre).performClick();
		assertTrue(shown(o).startsWith("Chương 1: Quán cà phê<html><p>Sáng thứ hai"));
		// Reading online stores no chapters.
		assertTrue(new PostTableB(a).isEmpty());
	}
}
