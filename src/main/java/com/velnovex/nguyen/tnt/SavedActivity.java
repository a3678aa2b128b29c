/*
 * Shows the saved categories in a filterable list and lets the user open or delete one through a
 * context menu. LoadAllCategories runs updateList on a background thread, which clears the view,
 * optionally refills bkPostsList from ctb, and sends each row to a UI-thread handler.
 * SearchAllProducts replays bkPostsList through the same handler, keeping only the matching
 * titles. Tapping or long-pressing a row stores its ViewHolder in holder, which the menu actions
 * then read. The activity also observes SyncManager and reloads when a message with code 2 and
 * type 5 arrives.
 */
package com.velnovex.nguyen.tnt;

import adapter.CategoryListAdapter;
import adapter.CategoryListAdapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import db.Category;
import db.CategoryTableB;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import util.SyncManager;
import util.SyncUpdateMessage;
import util.Util;

public class SavedActivity extends Activity implements Observer {

	private String searchWord;
	private ListView clist;
	private ArrayList<Category> postsList;
	/**
	 * Holds the full result of the last database load; searches and reloads with isNew false read
	 * this copy instead of ctb.
	 */
	private ArrayList<Category> bkPostsList;
	private CategoryListAdapter adapter;

	/**
	 * Set by the item listeners before the context menu opens; onContextItemSelected and
	 * deletePost depend on it naming the chosen row.
	 */
	private ViewHolder holder;

	private PostTableB ptb;
	private CategoryTableB ctb;
	private SettingTableB stb;
	private int nops = 0;
	private Handler handler;
	private EditText inputSearch;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		SyncManager.getInstance().addObserver(this);

		ptb = new PostTableB(SavedActivity.this);
		stb = new SettingTableB(SavedActivity.this);
		ctb = new CategoryTableB(SavedActivity.this);

		/**
		 * Filter
		 * */
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		inputSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputSearch.setText("");
			}
		});
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box restores the whole list from bkPostsList (false skips the
				// database). Any other text is copied into searchWord before the search task reads
				// it.
				if (s.length() == 0) {
					new LoadAllCategories().execute(false);
				} else {
					searchWord = inputSearch.getText().toString();
					new SearchAllProducts().execute();

				}

			}
		});
		/**
		 * Fetch all posts
		 * */
		postsList = new ArrayList<Category>();
		bkPostsList = new ArrayList<Category>();
		adapter = new CategoryListAdapter(this, postsList, false);

		// what 1 appends the Category in obj and refreshes the view. what 2 empties the list, on the
		// UI thread, so the view empties before new rows arrive.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					Category c = (Category) msg.obj;
					postsList.add(c);
					adapter.notifyDataSetChanged();
				} else {
					if (msg.what == 2) {
						postsList.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		// Only the first element is read, and true makes updateList reread ctb.
		Boolean[] myTaskParams = { true, true, true };
		new LoadAllCategories().execute(myTaskParams);

		clist = (ListView) findViewById(R.id.clist);
		clist.setAdapter(adapter);

		registerForContextMenu(clist);
		clist.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,

			int position, long id) {
				// The row's ViewHolder is the tag of its status view, so this records which
				// category the menu will act on.
				holder = (ViewHolder) view.findViewById(R.id.status).getTag();
				openContextMenu(clist);
			}
		});
		clist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press opens the context menu too, so it keeps its row the same way.
				holder = (ViewHolder) view.findViewById(R.id.status).getTag();
				// Returning false leaves the long click unconsumed, so the context menu registered
				// on clist still opens.
				return false;
			}
		});

	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.clist) {
			menu.setHeaderTitle("Chọn");
			String[] menuItems = { "Mở", "Xóa " };

			for (int i = 0; i < menuItems.length; i++) {

				// Item ids equal the array index, which onContextItemSelected uses to find the
				// label again, so both arrays must list the labels in the same order.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();
		String[] menuItems = { "Mở", "Xóa " };
		String menuItemName = menuItems[menuItemIndex];

		if (menuItemName.equals("Mở")) {
			String category = holder.category.getCategory();
			// The category must still exist in ctb to be opened. If it does, it becomes the
			// current-category setting and EntryAvtivity starts with request code 100. If not,
			// only a toast is shown.
			Category c = ctb.fetchCategoryByCategory(category);
			if (c != null) {
				String title = holder.category.getTitle();
				stb.updateSetting(Setting.ATTR_CUR_CATEGORY, category);
				Intent in = new Intent(getApplicationContext(),
						EntryAvtivity.class);
				in.putExtra("category", category);
				in.putExtra("title", title);
				startActivityForResult(in, 100);
			} else
				Toast.makeText(getApplicationContext(), "Chưa tải ", Toast.LENGTH_LONG).show();
		} else {
			if (menuItemName.equals("Xóa ")) {
				// deletePost works on its own thread, and it reloads the list again itself once
				// that work finishes.
				deletePost(holder);
				Boolean[] myTaskParams = { true, true, true };
				new LoadAllCategories().execute(myTaskParams);
			}
		}

		return true;
	}

	class LoadAllCategories extends AsyncTask<Boolean, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Boolean... args) {
			// This runs off the UI thread, so rows reach postsList only through handler messages.
			boolean isNew = args[0];
			updateList(isNew);

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
		}

	}

	class SearchAllProducts extends AsyncTask<String, String, String> {

		int nops = 0;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			boolean searching = false;

			// The handler processes messages in order, so the clear sent first empties the view
			// before any matching row is added.
			nops = 0;

			if (searchWord.length() > 0) {
				searching = true;
			}

			handler.sendMessage(Message.obtain(handler, 2, null));

			if (bkPostsList.size() > 0) {
				for (Category c : bkPostsList) {

					if (!searching && c != null) {
						handler.sendMessage(Message.obtain(handler, 1, c));
						nops++;
					} else if (searching
							&& c != null
							&& Util.unAccent(c.getTitle().toLowerCase())
									.contains(
											Util.unAccent(searchWord)
													.toLowerCase())) {
						handler.sendMessage(Message.obtain(handler, 1, c));
						nops++;
					}
				}

			}

			return null;
		}

		protected void onPostExecute(String file_url) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		SyncManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	// Update list, one load at a time, since the traversal of ctb is shared
	private synchronized void updateList(boolean isNew) {
		// Synchronized because the background task, deletePost's UI callback and the sync observer
		// can all call this. The lock keeps one traversal of ctb at a time.
		nops = 0;

		handler.sendMessage(Message.obtain(handler, 2, null));
		if (isNew) {
			// With isNew the backup list is rebuilt during the traversal. traverseCategories
			// returns null after the last row, and the traversal is then closed.
			bkPostsList.clear();
			if (ctb.fetchCategories() > 0) {

				while (true) {
					Category c = ctb.traverseCategories();
					if (c == null)
						break;
					handler.sendMessage(Message.obtain(handler, 1, c));
					nops++;
					bkPostsList.add(c);
				}

				ctb.traverseClose();
			} else
				handler.sendMessage(Message.obtain(handler, 2, null));
		} else {
			// Without isNew the rows come from the backup list only, with no database access.
			for (Category c : bkPostsList) {
				handler.sendMessage(Message.obtain(handler, 1, c));
				nops++;
			}
		}
	}

	public void downloadPost(final ViewHolder holder) {

	}

	// Delete post
	public void deletePost(final ViewHolder holder) {
		Category c = ctb.fetchCategoryByCategory(holder.category.getCategory());
		if (c != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {

					ptb.deletePostBycategory(holder.category.getCategory());
					ctb.deleteCategory(holder.category.getCategory());

					// If the deleted category was the current one, the current category and post
					// settings are reset and sync(10) is requested.
					if (stb.fetchValByAttr(Setting.ATTR_CUR_CATEGORY).equals(
							holder.category.getCategory())) {
						stb.updateSetting(Setting.ATTR_CUR_CATEGORY,
								Setting.SETTING_NULL);
						stb.updateSetting(Setting.ATTR_CUR_POST, Setting.SETTING_NULL);
						SyncManager.getInstance().sync(10);
					}
					// Also removes the marks matching the m_% prefix joined with this category.
					stb.delMark("m_%" + holder.category.getCategory());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// This reload runs on the UI thread, so the ctb traversal happens
							// there.
							updateList(true);
							Toast.makeText(getApplicationContext(),
									"Xóa " + holder.category.getTitle(), Toast.LENGTH_LONG)
									.show();
						}
					});

				}

			});

			thread.start();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Đang tải ..." + holder.category.getTitle(), Toast.LENGTH_LONG)
							.show();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 restarts this activity with its original intent, so everything
		// loads again.
		if (resultCode == 100) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void update(Observable arg0, Object data) {
		if (data instanceof SyncUpdateMessage) {
			SyncUpdateMessage msg = (SyncUpdateMessage) data;
			// getWhat must hold an integer string, or Integer.valueOf throws.
			int type = Integer.valueOf(msg.getWhat().toString());
			if ((msg.getMessageCode() == 2)
					|| (type == 5)) {
				// The outer test admits either condition, but the nested checks reload only when
				// the message code is 2 and the type is 5.
				if (msg.getMessageCode() == 2) {
					if (type == 5) {
						updateList(true);

					}
				}
			}
		}
	}

	public void menuAction(String category) {

	}

}
