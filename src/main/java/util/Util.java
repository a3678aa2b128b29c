/*
 * Static helpers. The only shared state is lastTime, guarded by getCurrentTime being synchronized.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import config.Language;

import java.text.Normalizer;

public class Util {
	private static long lastTime = 0;

	/**
	 * The current time in milliseconds as text. It serves as a downloaded chapter's pid, so a call
	 * made within the same millisecond as the one before gets the next value instead.
	 */
	public static synchronized String getCurrentTime() {
		// Ensures strictly rising values. Two calls while the clock reads 1000 give 1000 and then
		// max(1000, 1001) = 1001, and if the clock goes back, values keep climbing from lastTime.
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return String.valueOf(lastTime);
	}

	/**
	 * Offers the text to the apps that can share it, through a chooser.
	 */
	public static void shareTextUrl(Activity activity, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, Language.TitleOfShare);
		share.putExtra(Intent.EXTRA_TEXT, url);
		activity.startActivity(Intent.createChooser(share, Language.Share));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Vietnamese text without its marks: "Tình yêu" gives "Tinh yeu", and đ gives d.
	 */
	public static String unAccent(String s) {
		// NFD splits each accented letter into a base letter and combining marks, and the regex
		// deletes the marks. "ì" becomes "i" plus a mark, and then just "i".
		String noMarks = Normalizer.normalize(s, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		// đ and Đ are letters of their own with no decomposition, so NFD leaves them and they are
		// replaced explicitly.
		return noMarks.replace('đ', 'd').replace('Đ', 'D');
	}
}
