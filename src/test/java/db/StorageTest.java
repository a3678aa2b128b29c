package db;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.Surface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import com.velnovex.nguyen.tnt.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import util.DataWrapper;
import util.ScreenRotate;
import util.Util;

/** The storage the jobs rest on (story, chapter and setting tables) and the util helpers they use. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	static final String A = "http://truyenngontinh.com/truyen-a/", B = "http://truyenngontinh.com/truyen-b/";
	final Context cx = RuntimeEnvironment.getApplication();

	static <T extends Post> T bean(T p, String pid, String cat) {
		p.setPid(pid);
		p.setTitle("T" + pid);
		p.setCategory(cat);
		p.setContent("<p>" + pid + "</p>");
		p.setCreated_at("1");
		p.setCategory_image_path("0");
		p.setAuthor("Hà");
		return p;
	}

	@Before
	public void freshSettings() throws Exception {
		Screens.freshSettings();
	}

	/** Every call has closed the cursors it opened. */
	static void noCursorLeftOpen() {
		for (Throwable t : ShadowCloseGuard.getErrors()) assertFalse(t.toString(), ("" + t).contains("Cursor"));
	}

	/** A story row: added once, found by category and pid, listed, searched, marked downloaded, deleted; no cursor left open. */
	@Test
	public void storyRow() {
		CategoryTableB t = new CategoryTableB(cx);
		Category c = bean(new Category(), "a", A);
		c.setDownload("3");
		assertTrue(t.addCategory(c) >= 0);
		assertEquals(-1, t.addCategory(c));
		assertEquals("Ta 3", t.fetchCategoryByCategory(A).getTitle() + " " + t.fetchCategoryByCategory(A).getDownload());
		assertNull(t.fetchCategoryByCategory(B));
		c.setDownload("1");
		assertTrue(t.updateCategory(c));
		assertEquals("1", t.fetchCategoryByCategory(A).getDownload());
		assertEquals(A, t.fetchCategoryByPid("a").getCategory());
		Hashtable<String, String> h = new Hashtable<>();
		t.getCategories(h);
		t.getDownloadCategories(h);
		ArrayList<Category> found = new ArrayList<>();
		t.search("ta", new ArrayAdapter<String>(cx, 0), found);
		assertEquals("{" + A + "=1} 1", h + " " + found.size());
		t.deleteCategory(A);
		assertNull(t.fetchCategoryByCategory(A));
		assertTrue(t.isEmpty());
		noCursorLeftOpen();
	}

	/** A story's chapters in stored order, without other stories' chapters; position; delete. */
	@Test
	public void chapters() {
		PostTableB t = new PostTableB(cx);
		for (String pid : new String[] {"13", "11", "b1", "12"}) t.addPost(bean(new Post(), pid, pid.startsWith("b") ? B : A));
		assertEquals(3, t.fetchPostByCategory(A));
		String s = "";
		for (int i = 0; i < 3; i++) s += t.traversePosts().getPid() + " ";
		t.traverseClose();
		assertEquals("13 11 12 ", s);
		assertTrue(t.updatePosById("11", "0.5"));
		assertFalse(t.updatePosById("x", "0.5"));
		Post p = t.fetchPostByPid("11");
		assertEquals("T11 <p>11</p> 0.5 " + A, p.getTitle() + " " + p.getContent() + " " + p.getPosition() + " " + p.getCategory());
		assertNull(t.fetchPostByPid("x"));
		t.deletePostBycategory(A);
		assertEquals(0, t.fetchPostByCategory(A));
		t.traverseClose();
		assertNotNull(t.fetchPostByPid("b1"));
	}

	/** Settings seeded and changed; a bookmark added, refused twice, renamed, deleted; a story's marks deleted; no cursor left open. */
	@Test
	public void settingsAndMarks() {
		SettingTableB t = new SettingTableB(cx);
		assertTrue(t.isEmpty());
		t.addSetting(Setting.ATTR_CUR_CATEGORY, A);
		t.addSetting(Setting.ATTR_FONT_SIZE, "20");
		assertFalse(t.isEmpty());
		assertTrue(t.updateSetting(Setting.ATTR_FONT_SIZE, "25"));
		assertEquals("25", t.fetchValByAttr(Setting.ATTR_FONT_SIZE));
		assertTrue(t.addMark("hay", "11", A) > 0);
		assertTrue(t.isContain("11", A) && t.isContain("hay") && !t.isContain("12", A));
		assertEquals(-1, t.addMark("hay", "12", A));
		assertTrue(t.updateMark("đẹp", "11", A));
		assertFalse(t.isContain("hay"));
		t.addMark("x", "12", A);
		t.addMark("y", "b1", B);
		assertEquals(Arrays.asList("đẹpm_11;" + A, "xm_12;" + A, "ym_b1;" + B), t.getMark());
		assertTrue(t.delMark("11", A));
		assertEquals(Arrays.asList("xm_12;" + A, "ym_b1;" + B), t.getMark());
		assertTrue(t.delMark("m_%" + A));
		assertEquals(Arrays.asList("ym_b1;" + B), t.getMark());
		assertEquals(A, t.fetchValByAttr(Setting.ATTR_CUR_CATEGORY));
		noCursorLeftOpen();
	}

	/** unAccent, distinct chapter keys, orientation lock and a story list carried in an Intent. */
	@Test
	public void utilHelpers() {
		assertEquals("Dem trang Tinh YEU dd", Util.unAccent("Đêm trăng Tình YÊU đđ"));
		long last = 0;
		for (int i = 0; i < 2000; i++) {
			long t = Long.parseLong(Util.getCurrentTime());
			assertTrue(t > last);
			last = t;
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenRotate.lockScreenOrientation(a);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		ScreenRotate.unlockScreenOrientation(a);
		assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		a = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		ScreenRotate.lockScreenOrientation(a);
		assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, a.getRequestedOrientation());

		ArrayList<Category> list = new ArrayList<>(Arrays.asList(bean(new Category(), "a", A), bean(new Category(), "b", B)));
		Intent in = new Intent().putExtra("dc", new DataWrapper(list)), copy = new Intent();
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		p.setDataPosition(0);
		copy.readFromParcel(p);
		ArrayList<Category> got = ((DataWrapper) copy.getSerializableExtra("dc")).getCategory();
		assertNotSame(list, got);
		assertEquals("Ta Hà " + B, got.get(0).getTitle() + " " + got.get(0).getAuthor() + " " + got.get(1).getCategory());
	}
}
