/*
 * Plain setters and getters over fields declared in BasePost. Nothing is checked or converted, so
 * every value, including the numeric position, is stored and returned as the exact text it was set
 * with. Storage code and the reader screens read and write these fields directly through these
 * accessors, so a getter returns whatever the last setter was given, including null. Changing a
 * field's type means changing its setter and getter as a pair.
 */
package db;

/**
 * A chapter: one row of the post table. position is the saved reading position, a fraction of
 * the content height kept as text.
 */
public class Post extends BasePost {

	/**
	 * A fixed serialization version id, so serialized chapters stay readable when fields are
	 * added.
	 */
	private static final long serialVersionUID = 1L;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCategory_url_path(String category_url_path) {
		this.category_url_path = category_url_path;
	}

	public void setCategory_image_path(String category_image_path) {
		this.category_image_path = category_image_path;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory_url_path() {
		return category_url_path;
	}

	public String getCategory_image_path() {
		return category_image_path;
	}

	public String getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getAuthor() {
		return author;
	}

	public String getPosition() {
		return position;
	}
}
