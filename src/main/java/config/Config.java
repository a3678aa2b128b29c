/*
 * Static final constants only. Callers that read them are compiled with their values inlined, so a
 * change here takes effect only when those callers are rebuilt.
 */
package config;

/**
 * Limits and service addresses shared by the screens and HttpWork.
 */
public class Config {
	/** Download threads the dispatcher runs at once. */
	public static final int MAX_DOWNLOAD = 3;
	/** Attempts HttpWork makes before it gives up on a request. */
	public static final int MAX_TRY_TIMES = 3;
	/** Chapter-list resumes between two interstitial ads. */
	public static final int MAX_VIEW = 5;

	/**
	 * Service endpoints kept next to the limits so every screen reads the same addresses.
	 */
	public static final String url_all_pids = "http://classifieds.example/android_db/get_all_pids.php";
	public static final String url_all__category_pids = "http://classifieds.example/android_db/get_all_category_pids.php";
}
