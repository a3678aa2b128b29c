/*
 * Shows a paged list of stories scraped from a web listing, searches for stories through a web
 * search results page, and lets the user open, download, delete or read a tapped story from a
 * context menu. Background tasks never touch the list directly: they send the handler a what of 2
 * to clear it and a what of 1 for each Category, and the UI thread appends and refreshes. Download
 * requests go into a queue guarded by the so lock. A dispatcher thread starts one Download worker
 * per queued entry while downloadCounter is below Config.MAX_DOWNLOAD, and each worker stores
 * posts through ptb and marks its category row through ctb. The stb settings hold the current
 * category and post, which the menu actions read and deletePost resets.
 */
package com.velnovex.nguyen.tnt;

import adapter.CategoryListAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import config.Config;

import db.BaseStory;
import db.Category;
import db.CategoryTableB;
import db.Post;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.DataWrapper;
import util.SyncManager;
import util.SyncUpdateMessage;
import util.Util;

public class CategoryActivity extends MyActivity implements Observer {

	private ListView clist;
	private CategoryListAdapter adapter;
	/**
	 * The adapter is built on this very list, so rows the handler adds show up after
	 * notifyDataSetChanged. The same list is also handed to SavedActivity from menuAction.
	 */
	private ArrayList<Category> postsList;
	/**
	 * Every row from a network load is appended here and never removed in this class, so a replay
	 * with false shows all rows fetched since the activity started.
	 */
	private ArrayList<Category> bkPostsList;
	/**
	 * Set by a tap or a long press on a row. Every context menu action and deletePost act on the
	 * story in this holder.
	 */
	private CategoryListAdapter.ViewHolder holder;
	private Handler handler;

	/**
	 * Filled by downloadPost and drained by the dispatcher thread, both inside synchronized blocks
	 * on so.
	 */
	private Queue<Download> downloadQueue = new LinkedList<Download>();
	/**
	 * Counts running Download workers. The dispatcher adds one per worker it starts, and each
	 * worker takes one off when it ends.
	 */
	private int downloadCounter;

	/**
	 * Lock object for downloadQueue, downloadCounter and startDownload, which the UI thread, the
	 * dispatcher and the workers all share.
	 */
	private Object so = new Object();

	private String url, title;

	/**
	 * True while the search header is in use. Download completion keeps the header visible while
	 * this is true.
	 */
	private boolean isSearch = false;
	private ArrayList<String> htbMark;

	private SettingTableB stb;
	private CategoryTableB ctb;
	private PostTableB ptb;

	/**
	 * True while a dispatcher thread should keep looping. downloadPost sets it, and the dispatcher
	 * clears it once the queue is empty.
	 */
	private boolean startDownload = false;

	private ImageButton imgbtnPre, imgbtnNext, imgbtnSearch, imgbtnMenu,
			imgbtnShare, subBtnSearch;
	private String searchWord;
	private EditText inputSearch;

	private InterstitialAd interstitialAds = null;
	private AdRequest adr = new AdRequest();

	private TextView txtTitle;
	RelativeLayout header;
	/**
	 * Stays 0 until the first successful network load reads the last page link. isFirst makes that
	 * read happen only once.
	 */
	private int numOfPages = 0;
	private int currentPage = 1;
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ptb = new PostTableB(this);

		stb = new SettingTableB(this);
		// Paired with deleteObserver in onDestroy, so SyncManager stops calling update once the
		// activity is gone.
		SyncManager.getInstance().addObserver(this);
		ctb = new CategoryTableB(this);
		txtTitle = (TextView) findViewById(R.id.tvTitle);
		txtTitle.setVisibility(View.GONE);
		imgbtnMenu = (ImageButton) findViewById(R.id.imgbtnMenu);
		imgbtnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});
		imgbtnShare = (ImageButton) findViewById(R.id.imgbtnShare);
		imgbtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.shareTextUrl(CategoryActivity.this,
						"https://play.google.com/store/apps/details?id=com.example.storyreader");
			}
		});
		imgbtnSearch = (ImageButton) findViewById(R.id.imgbtnSearch);
		imgbtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving search clears the input, hides the header and fetches the current page
				// again. Entering search replays the cached rows instead of fetching.
				if (isSearch) {
					inputSearch.setText("");
					header.setVisibility(View.GONE);
					loadPage(currentPage);
					isSearch = false;
					imgbtnSearch.setImageResource(R.drawable.search);
				} else {
					
					// replay the cached category list
					new LoadAllCategories().execute(false);
					
					isSearch = true;
					inputSearch.setText("");
				
					header.setVisibility(View.VISIBLE);
					
					imgbtnSearch.setImageResource(R.drawable.unsearch);
				}
			}
		});
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		subBtnSearch = (ImageButton) findViewById(R.id.subBtnSearch);
		subBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The word is captured here on the UI thread, because SearchAllProducts reads the
				// field from its background thread.
				searchWord = inputSearch.getText().toString();
				new SearchAllProducts().execute();
			}
		});

		// Tapping the input box does not search. It refetches the current page, which clears the
		// list first.
		inputSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputSearch.setText("");
				new LoadAllCategories().execute(true);
			}
		});
		// On first run the three settings are seeded. Later code compares the current category and
		// post with SETTING_NULL, so those rows must exist.
		if (stb.isEmpty()) {
			stb.addSetting(Setting.ATTR_CUR_CATEGORY, Setting.SETTING_NULL);
			stb.addSetting(Setting.ATTR_CUR_POST, Setting.SETTING_NULL);
			stb.addSetting(Setting.ATTR_FONT_SIZE, "20");
		}

		postsList = new ArrayList<Category>();
		bkPostsList = new ArrayList<Category>();
		adapter = new CategoryListAdapter(this, postsList, true);
		clist = (ListView) findViewById(R.id.clist);
		clist.setAdapter(adapter);
		// Needed both for the long-press menu and for openContextMenu in the tap listener.
		registerForContextMenu(clist);
		clist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The context menu actions read this holder, so they always act on the row tapped
				// or long-pressed most recently.
				holder = (CategoryListAdapter.ViewHolder) view.findViewById(R.id.status).getTag();
				openContextMenu(clist);
			}
		});
		clist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// false lets the long press go on to open the context menu for this row
				holder = (CategoryListAdapter.ViewHolder) view.findViewById(R.id.status).getTag();
				return false;
			}
		});

		header = (RelativeLayout) findViewById(R.id.header);
		header.setVisibility(View.GONE);
		imgbtnPre = (ImageButton) findViewById(R.id.imgbtnPre);
		imgbtnNext = (ImageButton) findViewById(R.id.imgbtnNext);
		// Both arrows stay disabled until a LoadAllCategories pass ends, because onPostExecute is
		// what enables them.
		imgbtnNext.setEnabled(false);
		imgbtnPre.setEnabled(false);
		imgbtnPre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				header.setVisibility(View.GONE);
				// The field itself is decremented before loadPage, because the background fetch
				// builds its address from currentPage and not from the argument.
				loadPage(--currentPage);
			}
		});
		imgbtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				header.setVisibility(View.GONE);
				loadPage(++currentPage);
			}
		});
		
		// Created on the main thread, so rows posted from background tasks are added on the UI
		// thread. A what of 1 appends the Category in obj and refreshes the list. A what of 2
		// empties it.
		handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.what == 1) {
					Category c = (Category) message.obj;
					postsList.add(c);
					adapter.notifyDataSetChanged();
				} else if (message.what == 2) {
					postsList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		};

		// The first load starts even without a network. In that case the fetch fails inside
		// doInBackground and the list stays empty.
		loadPage(currentPage);

		if (!Util.isNetworkAvailable(getApplicationContext())) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Remind");
			alert.setMessage("Vui lòng Mở internet và Khởi động lại app để tải truyện hoặc Đọc truyện đã tải");
			alert.setPositiveButton("OK", null);
			alert.show();
		}

		// These steps run after loadPage set the arrow visibility, so they override it: the
		// activity opens in search mode with the search, next and previous buttons hidden.
		isSearch = true;
		inputSearch.setText("");
	
		header.setVisibility(View.VISIBLE);
	
		imgbtnSearch.setVisibility(View.GONE);
		imgbtnNext.setVisibility(View.GONE);
		imgbtnPre.setVisibility(View.GONE);
	}

	/**
	 * Chooses the arrows from the page number. Below 2 only Next shows, at or past numOfPages only
	 * Previous shows, otherwise both show. Example: with numOfPages 12, page 12 shows only
	 * Previous. While numOfPages is still 0, any page from 2 up counts as the last one. A network
	 * load then follows.
	 */
	protected void loadPage(int currentPage2) {
		if (currentPage2 < 2) {
			imgbtnPre.setVisibility(View.GONE);
			imgbtnNext.setVisibility(View.VISIBLE);
		} else if (currentPage2 >= numOfPages) {
			currentPage2 = numOfPages;
			imgbtnPre.setVisibility(View.VISIBLE);
			imgbtnNext.setVisibility(View.GONE);
		} else {
			imgbtnPre.setVisibility(View.VISIBLE);
			imgbtnNext.setVisibility(View.VISIBLE);
		}
		new LoadAllCategories().execute(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the activity, so the list is refetched after any child activity
		// closes.
		loadPage(currentPage);
		stb.fetchValByAttr(Setting.ATTR_CUR_POST).equals(Setting.SETTING_NULL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child activities are started with request code 100. A child that returns result code 100
		// makes this activity restart itself with its own intent.
		if (resultCode == 100) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.clist) {
			menu.setHeaderTitle("Chọn");
			String[] menuItems = { "Mở", "Xóa ", "Tải truyện", "Đọc truyện" };
			// The item id is the index into this array. onContextItemSelected maps the id back
			// through an identical array, so both must keep the same order and spelling, including
			// the trailing space in the second title.
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String[] menuItems = { "Mở", "Xóa ", "Tải truyện", "Đọc truyện" };

		String menuItemName = menuItems[menuItemIndex];

		// A story can be opened only once a row for it exists in ctb. Its key is saved as the
		// current category before EntryAvtivity starts.
		if (menuItemName.equals("Mở")) {
			String category = holder.category.getCategory();
			Category c = ctb.fetchCategoryByCategory(category);
			if (c != null) {
				String title = holder.category.getTitle();
				stb.updateSetting(Setting.ATTR_CUR_CATEGORY, category);
				
				Intent in = new Intent(getApplicationContext(),
						EntryAvtivity.class);
				in.putExtra("category", category);
				in.putExtra("title", title);
				startActivityForResult(in, 100);
			} else {
				Toast.makeText(getApplicationContext(), "Chưa tải ", Toast.LENGTH_LONG).show();
			}
		} else if (menuItemName.equals("Xóa ")) {
			deletePost(holder);
		} else if (menuItemName.equals("Tải truyện")) {
			String category = holder.category.getCategory();
			Category c = ctb.fetchCategoryByCategory(category);
			if (c != null) {
				Toast.makeText(getApplicationContext(), "Đã tải ", Toast.LENGTH_LONG).show();
			} else {
				downloadPost(holder);
			}
		} else if (menuItemName.equals("Đọc truyện")) {
			// Reading online needs no stored row. The page counts travel as strings: "1" for pages
			// and "0" for curPage.
			Intent in = new Intent(getApplicationContext(),
					OnlineDisplayActivity.class);
			in.putExtra("url", holder.category.getCategory_url_path());
			in.putExtra("pages", "1");
			in.putExtra("title", holder.category.getTitle());
			in.putExtra("curPage", "0");
			startActivityForResult(in, 100);
		}
		return true;
	}

	@Override
	public void downloadPost(CategoryListAdapter.ViewHolder holder) {
		// The row is written with download "3" and created_at "0" before it is queued. A second
		// request for the same story then finds the row and is ignored, and a finished download
		// later sets download to "1".
		Category c = ctb.fetchCategoryByCategory(holder.category.getCategory());
		if (c == null) {
			holder.category.setDownload("3");
			holder.category.setCreated_at("0");
			ctb.addCategory(holder.category);
			synchronized (so) {
				downloadQueue.add(new Download(holder));
			}
			// Only the first request after the dispatcher has stopped starts a new dispatcher
			// thread. Requests made while it runs just join the queue.
			if (startDownload == false) {
				synchronized (so) {
					startDownload = true;
				}
				startDownload();
			}
		}
	}

	private void startDownload() {
		new Thread(new Runnable() {
			public void run() {
				// Each pass with a free slot takes one queued Download, counts it and runs it on
				// its own thread. When the queue is empty afterwards, the flag is cleared and the
				// loop ends. Example: with three queued and a limit of two, two start at once, the
				// loop sleeps in 444 ms steps until a worker finishes, then starts the third and
				// stops.
				while (startDownload) {
					if (downloadCounter < Config.MAX_DOWNLOAD) {
						Download d = null;
						synchronized (so) {
							downloadCounter++;
							d = downloadQueue.poll();
						}
						Thread t = new Thread(d);
						t.start();
						if (downloadQueue.isEmpty()) {
							synchronized (so) {
								startDownload = false;
							}
						}
					} else {
						try {
							Thread.sleep(444);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Downloads one story on its own thread and keeps the category row in step with the outcome.
	 */
	private class Download implements Runnable {
		private CategoryListAdapter.ViewHolder holder;
		private String title;

		public Download(CategoryListAdapter.ViewHolder _holder) {
			super();
			holder = _holder;
		}

		@Override
		public void run() {
			// Without a network the worker drops the row written by downloadPost and ends at once.
			if (!Util.isNetworkAvailable(getApplicationContext())) {
				// Nothing was fetched: the row goes, so the story can be asked for again, and the
				// slot is freed.
				ctb.deleteCategory(holder.category.getCategory());
				synchronized (so) {
					downloadCounter--;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Không có net !!!", Toast.LENGTH_LONG).show();
					}
				});

				return;
			} else {
				BaseStory.OnStoryDownloadEventListener storyDownloadStatusEvent = new BaseStory.OnStoryDownloadEventListener() {

					@Override
					public void storyDownloadEvent(final Post p) {
						if (p != null) {
							ptb.addPost(p);
							title = holder.category.getTitle();
							// Long titles are cut for the progress line. Titles of more than five
							// words keep their first three: "A B C D E F" becomes "A B C ...". The
							// post's created_at value is shown in front of "% ".
							String tmp[] = title.split(" ");
							if (tmp.length > 5) {
								title = tmp[0] + " " + tmp[1] + " " + tmp[2]
										+ " ...";
							}
							runOnUiThread(new Runnable() {
								public void run() {
									txtTitle.setVisibility(View.VISIBLE);
									txtTitle.setText(p.getCreated_at() + "% "
											+ title);
								}
							});
						} else {
							// a null post marks the end of the download
							holder.category.setDownload("1");
							ctb.updateCategory(holder.category);
							runOnUiThread(new Runnable() {
								public void run() {
									txtTitle.setVisibility(View.GONE);
									Toast.makeText(getApplicationContext(),
											"Đã tải " + holder.category.getTitle(),
											Toast.LENGTH_LONG).show();
								}
							});

							// Observers are told through sync(6) once the row has been marked
							// complete.
							SyncManager.getInstance().sync(6);
							runOnUiThread(new Runnable() {
								public void run() {
									if (isSearch == false)
									header.setVisibility(View.GONE);
								}
							});

						}
					}
				};
				Truyenngontinh tnt = new Truyenngontinh(
						storyDownloadStatusEvent);
				try {
					tnt.truyenngontinh(holder.category.getCategory_url_path(), null, holder.category.getCategory_url_path());
				} catch (final IOException e) {
					e.printStackTrace();
					// The story is not kept half downloaded, so a later request downloads it again.
					ptb.deletePostBycategory(holder.category.getCategory());
					ctb.deleteCategory(holder.category.getCategory());
					runOnUiThread(new Runnable() {
						public void run() {
							txtTitle.setText("Failed " + holder.category.getTitle());
						}
					});
				}

				// Runs after both success and IOException, so the slot is always freed for the
				// dispatcher.
				synchronized (so) {
					downloadCounter--;
				}
				// The counter is held at zero or above.
				if (downloadCounter < 0) {
					downloadCounter = 0;
				}
			}
		}
	}

	@Override
	public void deletePost(final CategoryListAdapter.ViewHolder holder) {
		Category p = ctb
				.fetchCategoryByCategory(holder.category.getCategory());
		// Only a downloaded story, meaning one with a row in ctb, can be deleted. The work runs
		// off the UI thread, and only the toast goes back to it.
		if (p != null) {
			new Thread(new Runnable() {
				public void run() {
					// Posts are removed before the category row.
					ptb.deletePostBycategory(holder.category.getCategory());
					ctb.deleteCategory(holder.category.getCategory());
					// When the deleted story is the current one, both the current category and the
					// current post go back to SETTING_NULL, so "Đang đọc" cannot open a removed
					// post.
					if (stb.fetchValByAttr(Setting.ATTR_CUR_CATEGORY).equals(
							holder.category.getCategory())) {
						stb.updateSetting(Setting.ATTR_CUR_CATEGORY,
								Setting.SETTING_NULL);
						stb.updateSetting(Setting.ATTR_CUR_POST,
								Setting.SETTING_NULL);
						SyncManager.getInstance().sync(10);
					}
					// Marks matching this pattern built from the story's key are removed as well.
					stb.delMark("m_%" + holder.category.getCategory());

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"Xóa " + holder.category.getTitle(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}).start();
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Chưa tải " + holder.category.getTitle(), Toast.LENGTH_LONG).show();
				}
			});
		}

	}

	/**
	 * Loads the current page of the story list over HTTP, or replays the
	 * cached list when called with false.
	 * */
	class LoadAllCategories extends AsyncTask<Boolean, String, String> {
		/**
		 * Counts the rows sent to the handler in this pass.
		 */
		int counter = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paging and search stay disabled while a load runs. onPostExecute re-enables them
			// whether the load worked or not.
			imgbtnNext.setEnabled(false);
			imgbtnPre.setEnabled(false);
			imgbtnSearch.setEnabled(false);
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText("Đang tải ...");
		}

		protected String doInBackground(Boolean... args) {
			counter = 0;
			// Clears and refreshes the view, on the UI thread, before any rows arrive, so rows from
			// the previous page never mix with the new ones.
			handler.sendMessage(Message.obtain(handler, 2, null));
			// true fetches from the network. false replays bkPostsList without any request.
			if (args[0]) {

				try {
					Document mainDoc = Jsoup
							.connect(
									"http://truyenngontinh.com/danh-sach-truyen-2/")
							.userAgent(
									"Mozilla/5.0 (Macintosh; U; Intel Mac OS X; de-de) AppleWebKit/523.10.3 (KHTML, like Gecko) Version/3.0.4 Safari/523.10")
							.timeout(100000).get();
					// The page count comes from the last link in the page navigation, as the text
					// between "page/" and the final slash. Example: a link ending "/page/37/"
					// gives pos1 just past "page/", pos2 at the last "/", so numOfPages becomes
					// 37.
					if (isFirst) {
						Element e = mainDoc.select(".page_navi").first();
						String lastLink = e.select("a[href]").last().attr("href");
						int pos1 = lastLink.indexOf("page/")+5;
						int pos2 = lastLink.lastIndexOf("/");
						numOfPages = Integer.valueOf(lastLink.substring(pos1, pos2));
						isFirst = false;
					}
					// The bounds make this loop run once, for currentPage only.
					for (int i = currentPage; i <= currentPage; i++) {
						Document mainDoc1 = Jsoup
								.connect(
										"http://truyenngontinh.com/danh-sach-truyen-2/page/"
												+ String.valueOf(i) + "/")
								.userAgent(
										"Mozilla/5.0 (Macintosh; U; Intel Mac OS X; de-de) AppleWebKit/523.10.3 (KHTML, like Gecko) Version/3.0.4 Safari/523.10")
								.timeout(100000).get();
					Element e = mainDoc1.select(".listing").first();
					Elements ths=e.select("th");
					String url=null;
					String title=null;
					// rows of three cells after the header row: link cell, then author cell
					for(int j=3; j<ths.size(); j++)
					{
						Element subE = ths.get(j);
						if (j % 3 == 0)
						{
							Element ssE = subE.select("a[href]").first();
							url = ssE.attr("href");
							title = ssE.text();
						}
						else if (j % 3 == 1)
						{
							Category c = new Category();
							c.setAuthor(subE.select("a[href]").text());
							
							// The story address serves as pid, as category key and as path, so it
							// is the key that ctb, ptb and the settings all use.
							c.setPid(url);
							c.setCategory(url);
							c.setCategory_url_path(url);
							c.setTitle(title);
							c.setCategory_image_path("0");
							url = null;
							title = null;
							counter++;
							handler.sendMessage(Message.obtain(handler, 1, c));
							bkPostsList.add(c);
						}
					}
				}

					// Any exception skips this return and ends up at the final one, and rows
					// already sent stay in the list.
					return null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// Replayed rows go through the handler like fetched ones, so they too are added on
				// the UI thread after the clear.
				for (Category c : bkPostsList) {
					handler.sendMessage(Message.obtain(handler, 1, c));
					counter++;
				}

			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			imgbtnPre.setEnabled(true);
			imgbtnNext.setEnabled(true);
			imgbtnSearch.setEnabled(true);
			txtTitle.setVisibility(View.GONE);
		}

	}

	class SearchAllProducts extends AsyncTask<String, String, String> {
		int nops = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			header.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... arg) {
			// doInBackground runs off the UI thread, so the button and title changes are posted to
			// it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					subBtnSearch.setEnabled(false);
					txtTitle.setText("Đang tải ...");
				}
			});

			nops = 0;
			handler.sendMessage(Message.obtain(handler, 2, null));
			// An empty word only clears the list.
			if (searchWord.length() > 0) {
				String google = "http://www.google.com.vn/search?q=";
				String search = "truyenngontinh.com";
				String charset = "UTF-8";
				String userAgent = "ExampleBot 1.0 (+http://example.com/bot)";

				// The words are joined with "+" after the site name, and the whole string is
				// URL-encoded into the q parameter. Example: "anh yeu" becomes the site name
				// followed by "+anh+yeu" before encoding.
				String[] subArr = searchWord.trim().split(" ");
				for (int i = 0; i < subArr.length; i++) {
					search += "+" + subArr[i];
				}
				try {
					Elements links = Jsoup
							.connect(
									google
											+ URLEncoder.encode(
													search,
													charset))
							.userAgent(userAgent).get()
							.select("li.g>h3>a");
					for (Element link : links) {
						// The title keeps only the text before the first comma.
						String title = link.text().split(",")[0];
						String url = link.absUrl("href");
						// the target address is the first query parameter of the result link, or
						// the link itself when it has none
						int end = url.indexOf('&');
						url = URLDecoder.decode(url.substring(
								url.indexOf('=') + 1, end < 0 ? url.length() : end),
								"UTF-8");

						// Only absolute http addresses that point at story pages become rows.
						// Everything else is skipped.
						if (!url.startsWith("http"))
							continue;
						if (url.contains("truyenngontinh.com/truyen")) {
							Category c = new Category();

							c.setAuthor("truyen ngon tinh");

							c.setPid(url);
							c.setCategory(url);
							c.setCategory_url_path(url);

							c.setTitle(title);

							c.setCategory_image_path("0");
							nops++;

							handler.sendMessage(Message.obtain(handler, 1, c));
						} else {
							continue;
						}
					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					subBtnSearch.setEnabled(true);
				}
			});

		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof SyncUpdateMessage) {
			SyncUpdateMessage msg = (SyncUpdateMessage) data;
			int type = Integer.valueOf(msg.getWhat().toString());
			if (((msg.getMessageCode() != 2) && (type != 5))
					|| ((msg.getMessageCode() == 2) && (type == 7))) {
			} else if ((msg.getMessageCode() == 2)) {

			}

		}
	}

	@Override
	public void onDestroy() {
		SyncManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void menuAction(String str) {
		// Marks are read afresh on every menu action.
		htbMark = stb.getMark();
		if (str.equals("Đánh dấu")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each mark is split on "m_". The part before it becomes the dialog title, so
					// dialog index i matches htbMark index i.
					final String items[] = new String[htbMark.size()];
					Enumeration<String> enumKey = Collections.enumeration(htbMark);
					int i = 0;
					while (enumKey.hasMoreElements()) {
						items[i] = enumKey.nextElement()
								.split("m_")[0];
						i++;
					}
					runOnUiThread(new Runnable() {
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CategoryActivity.this);
							builder.setTitle("Đánh dấu");
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											// The part after "m_" holds the post id and the
											// category, separated by ";". Example: "Chapter
											// 3m_42;story" opens post "42" and stores "story" as
											// the current category.
											String val[] = htbMark.get(item)
													.split("m_")[1]
													.split(";");
											stb.updateSetting(
													Setting.ATTR_CUR_POST,
													val[0]);
											stb.updateSetting(
													Setting.ATTR_CUR_CATEGORY,
													val[1]);

											Intent in = new Intent(
													getApplicationContext(),
													DisplayActivity.class);
											in.putExtra("pid", val[0]);
											startActivityForResult(in, 100);
										}
									});
							builder.show();

						}
					});

				}
			}).start();

		} else if (str.equals("Đã tải ")) {
			Intent in = new Intent(getApplicationContext(),
					SavedActivity.class);
			// The list shown right now is handed over, which is either the current page or the
			// search results.
			in.putExtra("dc", new DataWrapper(postsList));
			startActivity(in);
		} else if (str.equals("Chia sẻ")) {
			Util.shareTextUrl(
					CategoryActivity.this,
					"https://play.google.com/store/apps/details?id=com.example.storyreader");
		} else if (str.equals("Tìm kiếm")) {
			isSearch = true;
			header.setVisibility(View.VISIBLE);
		} else if (str.equals("Đang đọc")) {
			String pid = stb.fetchValByAttr(Setting.ATTR_CUR_POST);
			// The reader opens only when a current post has been stored. Otherwise a toast appears
			// instead.
			if (!pid.equals(Setting.SETTING_NULL)) {
				Intent in = new Intent(getApplicationContext(),
						DisplayActivity.class);
				in.putExtra("pid", stb.fetchValByAttr(Setting.ATTR_CUR_POST));
				startActivityForResult(in, 100);
			} else {
				Toast.makeText(getApplicationContext(), "Chưa đọc", Toast.LENGTH_LONG).show();
			}
		}
			else if (str.equals("Đóng tìm kiếm")) {
				// Closing search reloads the current page only when search mode is on.
				if (isSearch) {
					header.setVisibility(View.GONE);
					loadPage(currentPage);
					isSearch = false;
				}
				

			}
		// The sliding menu is toggled after every action, including titles that match none of the
		// branches.
		getSlidingMenu().toggle();
	}

}
