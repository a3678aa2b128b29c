/*
 * Abstract serializable base for a post record: it keeps the record's text fields and leaves their
 * getters and setters to subclasses, which must sit in this package because the abstract methods
 * are package-private.
 */
package db;

import java.io.Serializable;

public abstract class BasePost  implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable as long as the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 46543445L;
	protected String pid;
	protected String title;
	protected String category_url_path;
	protected String category_image_path;
	protected String category;
	protected String content;
	protected String created_at;
	protected String author;
	/**
	 * Starts at "0" and, unlike the other fields, has no abstract accessor here.
	 */
	protected String position="0";
	
	abstract void setPid(String id);
	abstract void setTitle(String title);
	abstract void setCategory_url_path(String category_url_path);
	abstract void setCategory_image_path(String category_image_path);
	abstract void setCategory(String category);
	abstract void setContent(String content);
	abstract void setCreated_at(String created_at);
	abstract void setAuthor(String author);
	abstract String getPid();
	abstract String getTitle();
	abstract String getCategory_url_path();
	abstract String getCategory_image_path();
	abstract String getCategory();
	abstract String getContent();
	abstract String getCreated_at();
	abstract String getAuthor();
}
