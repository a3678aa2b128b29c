package util;

import static org.junit.Assert.*;

import com.velnovex.nguyen.tnt.R;

import config.Config;
import db.BasePost;
import db.Category;
import db.Post;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: HttpWork's calls to the JSON service, answered by the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class HttpWorkTest {
	static final String U = "http://truyenngontinh.com/truyen-";

	static String join(Iterable<BasePost> q, boolean content) {
		String s = "";
		for (BasePost b : q) s += (b instanceof Category ? ((Post) b).getTitle() : ((Post) b).getPid())
				+ (content ? ((Post) b).getContent().startsWith("<p>") : "") + ";";
		return s;
	}

	/** A chapter by pid, all chapters of the app or of one story, the app's stories, a story's chapter rows. */
	@Test
	public void readsService() throws Exception {
		Post p = HttpWork.bgGetPostByPid("tinh-yeu-mua-ha-2");
		assertEquals("Chương 2: Hẹn ước " + U + "tinh-yeu-mua-ha/", p.getTitle() + " " + p.getCategory());
		assertTrue(p.getContent(), p.getContent().startsWith("<p>Chiều nào hai người"));
		assertNull(HttpWork.bgGetPostByPid("tinh-yeu-mua-ha-3"));
		JacksonParser failed = new JacksonParser();
		failed.parser("{\"success\":0,\"post\":[]}");
		assertEquals(0, failed.success);
		assertEquals(16, HttpWork.bgGetAllPostPids("tnt").size());
		assertEquals("nguoi-yeu-cu-1true;nguoi-yeu-cu-2true;nguoi-yeu-cu-3true;",
				join(HttpWork.bgGetAllPostPids("tnt", U + "nguoi-yeu-cu/", true), true));
		assertTrue(HttpWork.bgGetAllPostPids("other").isEmpty());
		assertEquals("Tình yêu mùa hạ;Đêm trăng;Yêu anh từ cái nhìn đầu tiên;Con đường về nhà;Mùa thu Hà Nội;"
				+ "Hoa sen trong gió;Người yêu cũ;", join(HttpWork.bgGetAllCategoryPids("tnt"), false));
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		HttpWork.bgGetPost(Config.url_all_pids, U + "dem-trang/", rows);
		assertEquals(2, rows.size());
		assertEquals(MapView.map("" + R.drawable.post, "dem-trang-1", "Chương 1: Trăng rằm", "" + R.drawable.go), rows.get(0));
		assertEquals("dem-trang-2 Chương 2: Tiếng đàn", rows.get(1).get("pid") + " " + rows.get(1).get("title"));
		rows.clear();
		HttpWork.bgGetPost(Config.url_all_pids, U + "khong-co/", rows);
		assertTrue(rows.isEmpty());
	}

	/** A service that takes the connection and never answers: MAX_TRY_TIMES tries, then null. */
	@Test
	public void silentServiceGivesNull() throws Exception {
		List<Socket> held = new Vector<>();
		Properties saved = (Properties) System.getProperties().clone();
		try (ServerSocket ss = new ServerSocket(0, 9, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) held.add(ss.accept());
				} catch (Exception e) {
				}
			}).start();
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", "" + ss.getLocalPort());
			assertNull(HttpWork.bgGetAllCategoryPids("tnt"));
			assertEquals(Config.MAX_TRY_TIMES, held.size());
		} finally {
			System.setProperties(saved);
			for (Socket s : held) s.close();
		}
	}
}
