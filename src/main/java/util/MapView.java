/*
 * Builds one list row as a map and binds a list of such rows to the list_item layout through a
 * SimpleAdapter.
 */
package util;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.velnovex.nguyen.tnt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MapView {
	/**
	 * The four keys match the from-array in updateListView, which sends each value to the view of
	 * the same name.
	 */
	static public final HashMap<String, String> map(String icon, String id, String name, String go) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("heart_image", icon);											  
		map.put("pid", id);
		map.put(JSONNodeName.TAG_TITLE, name);
		map.put("go_image", go);	    
		return map;
	}
	
	public static SimpleAdapter updateListView(Activity activity, ArrayList<HashMap<String, String>> postsList)
	{
		/**
		 * Updating parsed JSON data into ListView
		 * */
		SimpleAdapter adapter = new SimpleAdapter(
				activity, postsList,
				R.layout.list_item, new String[] { "heart_image", JSONNodeName.TAG_PID, JSONNodeName.TAG_TITLE,
				"go_image"},
				new int[] { R.id.heart_image, R.id.pid, R.id.title, R.id.go_image })
		;														

		return adapter;
	}
}
