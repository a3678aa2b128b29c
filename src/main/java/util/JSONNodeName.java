/*
 * Shared string keys for JSON fields and for the row maps that MapView builds and binds to the
 * list layout.
 */
package util;

public class JSONNodeName {
	 public static final String
	 
		TAG_SUCCESS = "success",
		
		TAG_POSTS = "post",
		TAG_CATEGORY = "category",
		TAG_CATEGORIES = "app_category",
		
		TAG_PID = "pid",
		TAG_TITLE = "title",
		TAG_CONTENT = "content",
		TAG_CREATED_AT = "created_at",
		
		TAG_HEART = "heart_image",
		TAG_GO = "go_image",
		TAG_CATEGORY_IMAGE_PATH = "category_image_path";
}
