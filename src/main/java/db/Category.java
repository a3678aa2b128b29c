/*
 * Adds a single text field to Post. Its flag values are strings, so it must be compared with
 * equals, and it stays null until setDownload runs.
 */
package db;

/**
 * A story: one row of the category table and of the story list. It carries a chapter's fields
 * and adds download, "3" while the story is queued and "1" once all its chapters are stored.
 */
public class Category extends Post {

	/**
	 * A fixed serialization version id, so the class can change without breaking already
	 * serialized objects.
	 */
	private static final long serialVersionUID = 1L;
	protected String download;

	public void setDownload(String download) {
		this.download = download;
	}

	public String getDownload() {
		return download;
	}
}
