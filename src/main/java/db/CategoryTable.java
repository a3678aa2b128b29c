/*
 * Wraps the SQLite table of categories. A private helper creates the table, and each instance
 * opens the database on its first open call and closes it when matching close calls bring its
 * counter back to zero. The row methods all use the shared mDb handle, so they belong between open
 * and the last close. Fetch and search methods return cursors the caller must close, with columns
 * in the order pid, title, category, created_at, image path, download, author.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoryTable {
	public static final String KEY_PID = "pid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_CATEGORY_IMAGE_PATH = "category_image_path";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_DOWNLOAD = "download";

	/**
	 * Database file name; posts are kept in a different file, so each table has its own helper and
	 * version.
	 */
	private static final String DATABASE_NAME = "2";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing every stored category.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Every column of the table below is non-null text and pid is the primary key, so an insert
	 * with a null field or an existing pid is rejected.
	 */
	private static final String DATABASE_TABLE = "category";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE + " (" + KEY_PID
			+ " text primary key not null, " + KEY_TITLE + " text not null, "
			+ KEY_CATEGORY + " text not null, " + KEY_CREATED_AT
			+ " text not null, " + KEY_CATEGORY_IMAGE_PATH
			+ " text not null, " + KEY_DOWNLOAD + " text not null, "
			+ KEY_AUTHOR + " text not null" + ");";

	private static DatabaseHelper sInstance;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Counts open calls on this instance only; each new CategoryTable starts at zero.
	 */
	private int mOpenCounter = 0;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public static synchronized DatabaseHelper getInstance(Context context) {
			// Builds a new helper on each call, bound to the application context rather than to
			// any activity passed in.
			return new DatabaseHelper(context.getApplicationContext());		  	
		  }
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public CategoryTable(Context ctx) {
		this.mCtx = ctx;
	}

	public synchronized CategoryTable open() throws SQLException {
		mOpenCounter++;
		if(mOpenCounter == 1) {
			// Opening new database
			mDbHelper = DatabaseHelper.getInstance(mCtx);	
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}
	/**
	 * Closes a newly built helper without touching mDb or the open counter.
	 */
	public void destroy(){
		mDbHelper = DatabaseHelper.getInstance(mCtx);	
		mDbHelper.close();
	}
	/**
	 * Each call must match an earlier open; only the call that brings the count back to zero
	 * closes mDb.
	 */
	public synchronized void close() {
		mOpenCounter--;
		if(mOpenCounter == 0) {
			// Closing database
			mDb.close(); 
		}
	}

	// thêm Category mới vào database
	public long addRow(Category p) {
		// Returns the new row id, or -1 when SQLite refuses the row, for example for a duplicate
		// pid.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PID, p.getPid());
		initialValues.put(KEY_TITLE, p.getTitle());
		initialValues.put(KEY_CATEGORY, p.getCategory());
		initialValues.put(KEY_CREATED_AT, p.getCreated_at());
		initialValues.put(KEY_CATEGORY_IMAGE_PATH, p.getCategory_image_path());
		initialValues.put(KEY_DOWNLOAD, p.getDownload());
		initialValues.put(KEY_AUTHOR, p.getAuthor());

		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	// xóa Category theo category
	public boolean deleteRow(String category) {
		// Category is not unique, so every row with that category goes; true when at least one row
		// was removed. String.valueOf turns a null argument into the text "null".
		return mDb.delete(DATABASE_TABLE, KEY_CATEGORY + "=?",
				new String[] { String.valueOf(category) }) > 0;
	}
	// xóa toàn bộ các dòng trong bảng
	public boolean deleteAllRows() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}
	// lấy toàn bộ các dòng trong bảng
	public Cursor fetchAllRows() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_PID, KEY_TITLE,
				KEY_CATEGORY, KEY_CREATED_AT, KEY_CATEGORY_IMAGE_PATH,
				KEY_DOWNLOAD, KEY_AUTHOR }, null, null, null, null,
				null);

	}
	public boolean isEmpty(){
		Cursor c = mDb.query(DATABASE_TABLE, new String[] { KEY_PID, KEY_TITLE,
				KEY_CATEGORY, KEY_CREATED_AT, KEY_CATEGORY_IMAGE_PATH,
				KEY_DOWNLOAD, KEY_AUTHOR }, null, null, null, null,
				null);
		boolean r = c.getCount()<=0;
		c.close();
		return r;
	}

	// tìm Category theo ID
	public Cursor fetchRowByKeyId(String id) throws SQLException {
		// The cursor is moved to its first row; when nothing matches it is not on a row and
		// reading a column fails.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CREATED_AT,
				KEY_CATEGORY_IMAGE_PATH, KEY_DOWNLOAD, KEY_AUTHOR }, KEY_PID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// tìm Category theo category
	public Cursor fetchRowByKeyCategory(String category) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CREATED_AT,
				KEY_CATEGORY_IMAGE_PATH, KEY_DOWNLOAD, KEY_AUTHOR }, KEY_CATEGORY + "=?",
				new String[] { String.valueOf(category) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor search(String word, String keyName)
			throws SQLException {
		// keyName goes into the SQL text as a column name, so it should be one of the KEY_
		// constants; word is bound with % on both sides, so "an" matches any value containing
		// "an". The cursor is left before its first row.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CREATED_AT,
				KEY_CATEGORY_IMAGE_PATH, KEY_DOWNLOAD, KEY_AUTHOR }, keyName + " LIKE ?",
				new String[] { "%" + word + "%" }, null, null, null, null);
		return mCursor;
	}

	// cập nhật các thông tin chi tiết theo ID Category
	public boolean updateRow(Category p) {
		
		// pid only selects the row and cannot be changed here; true when a row with that pid
		// existed.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, p.getTitle());
		args.put(KEY_CATEGORY, p.getCategory());
		args.put(KEY_CREATED_AT, p.getCreated_at());
		args.put(KEY_CATEGORY_IMAGE_PATH, p.getCategory_image_path());
		args.put(KEY_DOWNLOAD, p.getDownload());
		args.put(KEY_AUTHOR, p.getAuthor());
		
		return mDb.update(DATABASE_TABLE, args, KEY_PID + "=?",
				new String[] { String.valueOf(p.getPid()) }) > 0;
	}

}
