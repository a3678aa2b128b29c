package db;

/**
 * Column indexes match the id, attr, value order that SettingTable queries select.
 */
public class Setting {
	/* class de luu cac constant ve setting */
	public static int ID = 0;
	public static int ATTR = 1;
	public static int VAL = 2;

	public static String ATTR_CUR_CATEGORY = "cur_category";
	public static String ATTR_CUR_POST = "cur_post";
	
	public static String ATTR_FONT_SIZE = "font_size";
	
	public static String SETTING_NULL = "null";
}
