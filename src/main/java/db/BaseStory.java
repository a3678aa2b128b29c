/*
 * Keeps a download callback, given once at construction, that receives the Post a story download
 * event concerns.
 */
package db;

public class BaseStory {
	protected OnStoryDownloadEventListener storyDownloadEventListener;
    public BaseStory(OnStoryDownloadEventListener storyDownloadEventListener) {
        this.storyDownloadEventListener = storyDownloadEventListener;
    }    
    public static interface OnStoryDownloadEventListener {
        public void storyDownloadEvent(Post s);
    }
    
}
