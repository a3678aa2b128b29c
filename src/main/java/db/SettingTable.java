/*
 * Keeps string settings in an SQLite table of id, attr and value rows, where attr is unique, so
 * each attribute has at most one row. All instances share one DatabaseHelper, which creates the
 * table on first use and drops and rebuilds it, losing every row, when the version changes. Each
 * instance counts its own open calls: only the first open fetches the writable database and only
 * the matching last close closes it, so open must precede any query. Cursors list columns as id,
 * attr, value, the order the Setting index constants follow.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingTable {
	public static final String KEY_ROWID = "id";
	public static final String KEY_ATTR = "attr";
	public static final String KEY_VALUE = "value";

	private static final String DATABASE_TABLE = "settings";
	private static final String DATABASE_NAME = "3";

	private static final int DATABASE_VERSION = 1;

	/**
	 * The UNIQUE constraint on attr makes inserting an attr that already exists fail;
	 * SQLiteDatabase.insert then returns -1 rather than throwing.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_ATTR
			+ " text not null, " + KEY_VALUE + " text not null, UNIQUE ("
			+ KEY_ATTR + ")" +
			");";


	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	/**
	 * Counts opens not yet matched by close on this instance only; every new instance starts at
	 * zero.
	 */
	private int mOpenCounter = 0;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static DatabaseHelper sInstance;

		public static synchronized DatabaseHelper
		getInstance(Context context) {
			// Use the application context, which will ensure that you
			// don't accidentally leak an Activity's context.
			if (sInstance == null) {
				sInstance = new DatabaseHelper(context.getApplicationContext());
			}
			return sInstance;
		}

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SettingTable(Context ctx) {
		mCtx = ctx;
	}

	public synchronized SettingTable open() throws SQLException {
		mOpenCounter++;                                       
		if(mOpenCounter == 1) {                               
			// Opening new database
			mDbHelper = DatabaseHelper.getInstance(mCtx);                                               
			mDb  = mDbHelper.getWritableDatabase();
		}                                                     
		return this;
	}
	/**
	 * Closes the helper that every SettingTable instance shares, not only this instance's handle.
	 */
	public void destroy() {
		mDbHelper = DatabaseHelper.getInstance(mCtx);
		mDbHelper.close();	
	}
	public synchronized void close() {
		mOpenCounter--;                                       
		if(mOpenCounter == 0) {                               
			// Closing database
			mDb.close();
		}                                                     
	}
	/**
	 * Returns the new row id, or -1 when the insert fails, for example on a duplicate attr.
	 */
	public long addRow(String attr, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ATTR, attr);
		initialValues.put(KEY_VALUE, value);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	public boolean deleteRow(String attr) {
		return mDb.delete(DATABASE_TABLE, KEY_ATTR + "=?", new String[] {String.valueOf(attr)}) > 0;		
	}
	public boolean deleteRowByVal(String val) {
		return mDb.delete(DATABASE_TABLE, KEY_VALUE + "=?", new String[] {String.valueOf(val)}) > 0;		
	}
	/**
	 * val goes to LIKE unchanged, so % and _ in it act as wildcards and ASCII case is ignored;
	 * without wildcards it is an exact, case-insensitive match.
	 */
	public boolean deleteAllRowByVal(String val) {
		return mDb.delete(DATABASE_TABLE, KEY_VALUE + " LIKE ?", new String[] {String.valueOf(val)}) > 0;		
	}
	public boolean deleteAllRows() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}
	public Cursor fetchAllRows() {
		return mDb.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ATTR, KEY_VALUE}, null, null, null, null,
				KEY_ROWID + " DESC");
	}
	public boolean isEmpty() {
		Cursor c = mDb.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_ATTR, KEY_VALUE}, null, null, null, null, null);
		boolean r = c.getCount() <= 0;
		c.close();
		return r;
	}
	/**
	 * Moves to the first row before returning so columns can be read at once; the other fetch and
	 * search methods return cursors before their first row, to walk with moveToNext.
	 */
	public Cursor fetchRow(String attr) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ATTR, KEY_VALUE
		}, KEY_ATTR + "=?", new String[] {String.valueOf(attr)}, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	public Cursor fetchRowByVal(String val) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ATTR, KEY_VALUE
		}, KEY_VALUE + "=?", new String[] {String.valueOf(val)}, null, null, null, null);
		return mCursor;
	}
	public Cursor fetchRowByAttr(String attr) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ATTR, KEY_VALUE
		}, KEY_ATTR + "=?", new String[] {String.valueOf(attr)}, null, null, null, null);
		return mCursor;
	}
	/**
	 * keyattr is pasted into the SQL as a column name, while word is bound and wrapped in %, so
	 * "ab" matches anywhere, as in "xaby".
	 */
	public Cursor search(String word, String keyattr) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ATTR, KEY_VALUE
		}, keyattr + " LIKE ?", new String[] {"%" + word + "%"}, null, null, null, null);
		return mCursor;
	}
	public boolean updateRow(String attr, String value) {
		ContentValues args = new ContentValues();
		args.put(KEY_ATTR, attr);
		args.put(KEY_VALUE, value);
		return mDb.update(DATABASE_TABLE, args, KEY_ATTR + "=?", new String[] {String.valueOf(attr)}) > 0;		
	}
	/**
	 * Finds rows by their current value and gives them the new attr; the value written back is the
	 * one matched, so only attr changes. Example: updateRowByVal("b", "m_1;2") relabels the row
	 * holding "m_1;2" to attr "b".
	 */
	public boolean updateRowByVal(String attr, String value) {
		ContentValues args = new ContentValues();
		args.put(KEY_ATTR, attr);
		args.put(KEY_VALUE, value);
		return mDb.update(DATABASE_TABLE, args, KEY_VALUE + "=?", new String[] {String.valueOf(value)}) > 0;		
	}
	public Cursor search(String word) throws SQLException {
		Cursor mCursor =
				mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_ATTR, KEY_VALUE
				}, KEY_VALUE + " LIKE ?", new String[] {word + "%"}, null,
				null, null, null);
		return mCursor;
	}
}
