/*
 * Holds the fixed Vietnamese interface texts as public static String constants, used for labels,
 * prompts, button captions and messages. No instance is needed, and every member is final, so each
 * text is set once when the class is first used.
 */
package config;

public class Language {
	public static final String Search = "Tìm kiếm";
	public static final String About = "Thông tin";
	public static final String Setting = "Cài đặt";
	public static final String Brightness = "Độ sáng";
	public static final String UpdatePost = "Cập nhật bài viết";
	public static final String Reading = "Đang đọc";
	public static final String Loading = "Đang tải ...";
	public static final String Category = "";
	public static final String Read = "Đọc truyện";
	public static final String Down = "Tải truyện";
	public static final String DownloadedCategory = "Truyện đã tải";
	/**
	 * Exist, Del and NoExist end with a space, so a name appended after them stays separated from
	 * the word.
	 */
	public static final String Exist = "Đã tải ";
	public static final String Del = "Xóa ";
	public static final String NoReading = "Chưa đọc";
	public static final String Mark = "Đánh dấu";
	public static final String DelMark = "Xóa đánh dấu";
	public static final String Duplicate = "Đánh dấu bị trùng";
	public static final String NoNet = "Không có net !!!";
	public static final String OpenInternet = "Vui lòng mở Internet và khởi động lại chương trình";
	public static final String Share = "Chia sẻ";
	public static final String TextSizePicker = "Chọn cỡ chữ";
	public static final String TextSize = "Kích cỡ chữ";
	public static final String Cancel = "Hủy";
	public static final String Ok = "Đồng ý";
	public static final String TitleOfShare = "Tiêu đề cần chia sẻ";
	public static final String CloseSearch = "Đóng tìm kiếm";
	public static final String NoExist = "Chưa tải ";
	public static final String Please = "Vui lòng nhập";
	public static final String TextAbout = "Code for food: reader_dev@ mail.example";
	/**
	 * Built once, when this field is initialized, by joining Config.MAX_DOWNLOAD into the
	 * sentence, so the message always shows the limit as it was at that moment.
	 */
	public static final String DownloadLimit = "Chỉ tải "+Config.MAX_DOWNLOAD+" truyện 1 lần";
	public static final String Open = "Mở";
	public static final String UpdateCategory = "Cập nhật danh mục";
	public static final String Already = "Đã tải -> Xóa -> Tải lại?";
	public static final String Option = "Chọn";
}
