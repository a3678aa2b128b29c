/*
 * Builds a six-row menu list of icons and titles and attaches it as a SlidingMenu every time a
 * subclass calls setContentView. A tap passes the tapped row's title string, not its index, to the
 * subclass's menuAction.
 */
package com.velnovex.nguyen.tnt;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import config.Language;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives the screen a sliding menu beside its content, set up once the subclass's content is set.
 * A row's click hands its name to menuAction.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * MENU_NAMES and MENU_ICONS are paired by index: the row loop reads MENU_ICONS[i] for every
	 * name, so both arrays must keep the same length and order.
	 */
	private static final String[] MENU_NAMES = { Language.Reading, Language.Exist,
			Language.Mark, Language.Search, Language.CloseSearch, Language.Share };
	private static final int[] MENU_ICONS = { R.drawable.reading, R.drawable.saved,
			R.drawable.mark, R.drawable.search, R.drawable.unsearch, R.drawable.share };

	private SlidingMenu slidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < MENU_NAMES.length; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			// The keys "icon" and "title" must match the from-array given to SimpleAdapter below,
			// or the row views stay empty.
			row.put("icon", MENU_ICONS[i]);
			row.put("title", MENU_NAMES[i]);
			rows.add(row);
		}
		ListView menuList = new ListView(this);
		menuList.setAdapter(new SimpleAdapter(this, rows, R.layout.row, new String[] { "icon",
				"title" }, new int[] { R.id.row_icon, R.id.row_title }));
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes MENU_NAMES directly, which holds only because the rows were
				// built in that same order.
				menuAction(MENU_NAMES[position]);
			}
		});
		// Each call replaces the field with a new menu, so getSlidingMenu returns null until the
		// subclass has set its content.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(menuList);
		slidingMenu.attachToActivity(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public abstract void menuAction(String str);
}
