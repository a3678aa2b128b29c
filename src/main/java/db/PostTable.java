/*
 * Wraps the SQLite table of posts, kept in its own database file. A private helper creates the
 * table, and each instance opens the database on its first open and closes it when matching close
 * calls bring its counter to zero. The row methods use the shared mDb, so they belong between open
 * and the last close. Rows carry pid, title, category, content, created_at and position in that
 * column order, which PostTableB reads by index; returned cursors must be closed by the caller.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PostTable {
	public static final String KEY_PID = "pid";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CREATED_AT = "created_at";
	/**
	 * The reading position is stored as text, like every other column.
	 */
	public static final String KEY_POS = "position";
	
	private static final String DATABASE_NAME = "1";
	private static final int DATABASE_VERSION = 1;
	/**
	 * All columns are non-null text with pid as primary key, so inserting a second row with the
	 * same pid fails.
	 */
	private static final String DATABASE_TABLE = "post";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE + " ("
			+ KEY_PID + " text primary key not null, "
			+ KEY_TITLE + " text not null, "
			+ KEY_CATEGORY + " text not null, "
			+ KEY_CONTENT + " text not null, "
			+ KEY_CREATED_AT + " text not null, "			
			+ KEY_POS + " text not null"
			+ ");";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Counts open calls on this instance only.
	 */
	private int mOpenCounter = 0;
	private Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper sInstance;
		
		public static synchronized DatabaseHelper getInstance(Context context) {
		    // Builds a new helper on each call, bound to the application context.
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
			// Dropping the table also discards every saved reading position.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public PostTable(Context ctx) {
		this.mCtx = ctx;
	}

	public synchronized PostTable open() throws SQLException {
		mOpenCounter++;
		if(mOpenCounter == 1) {
			// Opening new database
			mDbHelper = DatabaseHelper.getInstance(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}
	/**
	 * Closes a newly built helper; mDb and the counter are left as they are.
	 */
	public void destroy(){
		mDbHelper = DatabaseHelper.getInstance(mCtx);		
		mDbHelper.close();
		
	}
	/**
	 * Must pair with an earlier open; only the close that reaches zero closes mDb.
	 */
	public synchronized void close() {
		mOpenCounter--;
		if(mOpenCounter == 0) {
			// Closing database
			mDb.close();
		}
	}

	// Thêm Post mới vào database
	public long addRow(Post p) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PID, p.getPid());
		initialValues.put(KEY_TITLE, p.getTitle());
		initialValues.put(KEY_CATEGORY, p.getCategory());
		initialValues.put(KEY_CONTENT, p.getContent());
		initialValues.put(KEY_CREATED_AT, p.getCreated_at());
		initialValues.put(KEY_POS, p.getPosition());
		// Returns the new row id, or -1 when the row is refused, such as for a duplicate pid.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	// xóa Post theo ID
	public boolean deleteRow(String id) {
		// pid is the primary key, so at most one row goes; true when it existed.
		return mDb.delete(DATABASE_TABLE, KEY_PID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}
	public boolean deleteRowBycategory(String category) {
		// Removes every post of the category; true when at least one was removed.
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
				KEY_CATEGORY, KEY_CONTENT, KEY_CREATED_AT,KEY_POS }, null, null, null, null,
				null);

	}

	// có rỗng hay không ?
	public boolean isEmpty(){
		Cursor c =  mDb.query(DATABASE_TABLE, new String[] { KEY_PID, KEY_TITLE,
				KEY_CATEGORY, KEY_CONTENT, KEY_CREATED_AT,KEY_POS }, null, null, null, null,
				null);
		boolean r = c.getCount()<=0;
		c.close();
		return r;
	}
	// tìm post theo ID
	public Cursor fetchRow(String id) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CONTENT,
				KEY_CREATED_AT, KEY_POS },  KEY_PID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// tìm post theo chuyên mục, đặt con trỏ ở dòng đầu
	public Cursor fetchRowC(String category) throws SQLException {
		// Positioned on the first matching post, so a caller reads it without moving; with no
		// match the count is zero.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CONTENT,
				KEY_CREATED_AT, KEY_POS },  KEY_CATEGORY + "=?",
				new String[] { String.valueOf(category) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// fetch row follow by Category
	public Cursor fetchRowsByCategory(String category) throws SQLException {
		// Left before its first row, so a moveToNext loop visits every post of the category;
		// fetchRowC instead moves to the first row, and such a loop would skip it.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CONTENT,
				KEY_CREATED_AT, KEY_POS }, KEY_CATEGORY + "=?",
				new String[] { String.valueOf(category) }, null, null, null, null);
		return mCursor;
	}

	// tìm kiếm
	public Cursor search(String word, String keyName)
			throws SQLException {
		// keyName is written into the SQL as a column name, so it should be a KEY_ constant; word
		// is matched anywhere in the value through the surrounding % signs.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
				KEY_PID, KEY_TITLE, KEY_CATEGORY, KEY_CONTENT,
				KEY_CREATED_AT, KEY_POS }, keyName + " LIKE ?",
				new String[] { "%" + word + "%" }, null, null, null, null);
		return mCursor;
	}

	// cập nhật thông tin chi tiết cho Post
	public boolean updateRow(Post p) {
		
		// Rewrites every column except pid, which only picks the row.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, p.getTitle());
		args.put(KEY_CATEGORY, p.getCategory());
		args.put(KEY_CONTENT, p.getContent());
		args.put(KEY_CREATED_AT, p.getCreated_at());
		args.put(KEY_POS, p.getPosition());
		
		return mDb.update(DATABASE_TABLE, args, KEY_PID + "=?",
				new String[] { String.valueOf(p.getPid()) }) > 0;
	}
	public boolean updatePos(String id, String pos) {
		
		// Changes only the position column, so the rest of the row is kept.
		ContentValues args = new ContentValues();
		args.put(KEY_POS, pos);		
		return mDb.update(DATABASE_TABLE, args, KEY_PID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}
	
	
}
