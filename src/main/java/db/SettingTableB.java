/*
 * Wraps SettingTable so each call builds a fresh instance, opens it, runs one operation and closes
 * it, leaving nothing open between calls. Besides plain settings it stores marks: a mark is a row
 * whose attr is the mark name and whose value is "m_", val1, ";" and val2, so val1 "4" and val2
 * "17" give "m_4;17".
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class SettingTableB {
	private Context cxt;

	public SettingTableB(Context _cxt) {
		cxt = _cxt;
	}

	public void destroy() {
		SettingTable ht = new SettingTable(cxt);
		ht.destroy();
	}

	public void deleteSetting(String attr) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		ht.deleteRow(attr);
		ht.close();		
	}

	public void deleteAllSettings() {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		ht.deleteAllRows();
		ht.close();		
	}

	/**
	 * A row for attr must exist, because getString reads the row fetchRow moved to; Setting.VAL is
	 * index 2, the value column.
	 */
	public String fetchValByAttr(String attr) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		Cursor c = ht.fetchRow(attr);
		String r = c==null? "" : c.getString(Setting.VAL);
		if (c != null) c.close();
		ht.close();
		return r;		
	}

	public long addSetting(String attr, String val) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		long r = ht.addRow(attr, val);
		ht.close();
		return r;		
	}

	public boolean updateSetting(String attr, String val) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		boolean r = ht.updateRow(attr, val);
		ht.close();
		return r;		
	}

	public boolean isEmpty() {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		boolean r = ht.isEmpty();
		ht.close();
		return r;		
	}

	/**
	 * True when any row, whatever its attr, holds the value built from val1 and val2.
	 */
	public boolean isContain(String val1, String val2) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		Cursor c = ht.fetchRowByVal("m_" + val1 + ";" + val2);
		int r = c.getCount();
		c.close();
		ht.close();
		return r > 0;		
	}

	/**
	 * Looks val1 up as an attr, not as a value.
	 */
	public boolean isContain(String val1) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		Cursor c = ht.fetchRowByAttr(val1);
		int r = c.getCount();
		c.close();
		ht.close();
		return r > 0;		
	}

	public long addMark(String mark, String val1, String val2) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		long r = ht.addRow(mark, "m_" + val1 + ";" + val2);
		ht.close();
		return r;		
	}

	public boolean updateMark(String mark, String val1, String val2) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		// Relabels the row already holding this mark value; when no row holds it, nothing changes
		// and false is returned.
		boolean r = ht.updateRowByVal(mark, "m_" + val1 + ";" + val2);
		ht.close();
		return r;		
	}

	public boolean delMark(String val1, String val2) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		boolean r = ht.deleteRowByVal("m_" + val1 + ";" + val2);
		ht.close();
		return r;		
	}

	/**
	 * val1 is a LIKE pattern over values, so passing "m_4;%" removes every mark whose val1 is 4.
	 */
	public boolean delMark(String val1) {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		boolean r = ht.deleteAllRowByVal(val1);
		ht.close();
		return r;		
	}

	public ArrayList<String> getMark() {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		ArrayList<String> list = new ArrayList<String>();
		// In LIKE the underscore matches any single character, so only the rows whose value really
		// starts with "m_" are kept.
		Cursor r = ht.search("m_");
		// Each entry is the attr joined directly to the value, so attr "a" and value "m_4;17" give
		// "am_4;17".
		while (r.moveToNext()) {
			if (r.getString(Setting.VAL).startsWith("m_"))
				list.add(r.getString(Setting.ATTR) + r.getString(Setting.VAL));
		}
		r.close();
		ht.close();

		return list;		
	}

	/* Logs every stored setting row.
	 */
	public void test() {
		SettingTable ht = new SettingTable(cxt);
		ht.open();
		Cursor c = ht.fetchAllRows();
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				Log.i("Settings", c.getString(Setting.ID) + c.getString(Setting.ATTR) + c.getString(Setting.VAL));
			}
		}
		if (c != null) c.close();
		ht.close();
	}
}
