/*
 * Lists the posts of one category, named in the launching intent, and opens a tapped post in
 * DisplayActivity. A background AsyncTask runs updateList, and so does any sync notification with
 * code 2 and type 6. updateList walks PostTableB's traversal and sends one handler message per
 * row. The handler, on the main thread, clears or appends to postsList and refreshes the adapter.
 * An interstitial ad is requested every Config.MAX_VIEW resumes and shown once it arrives.
 */
package com.velnovex.nguyen.tnt;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import config.Config;

import db.Post;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import util.MapView;
import util.SyncManager;
import util.SyncUpdateMessage;

public class EntryAvtivity extends ListActivity implements Observer, AdListener{

	private PostTableB ptb;
	private Handler handler;
	/**
	 * Rows behind the SimpleAdapter, built by MapView.map; only the handler changes them.
	 */
	private ArrayList<HashMap<String,String>> postsList;
	private TextView tvTitle,tvCount;
	private String category, title;
	private SimpleAdapter adapter;
	private InterstitialAd interstitialAds = null;
	private AdRequest adr = new AdRequest();
	/**
	 * Static, so resumes of every instance of this screen count toward the same ad interval.
	 */
	public static int adsCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.incategory_layout);
		ptb = new PostTableB(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);					
		tvCount = (TextView)findViewById(R.id.tvCount);
		tvCount.setVisibility(View.GONE);

		Intent i = getIntent();
		category = i.getStringExtra("category");
		title = i.getStringExtra("title");
		postsList = new ArrayList<HashMap<String, String>>();
		adapter = MapView.updateListView(this,postsList);
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The id is read back from the row's pid view and saved as the current-post
				// setting before DisplayActivity opens.
				String pid = ((TextView) view.findViewById(R.id.pid))
						.getText().toString();
				SettingTableB stb = new SettingTableB(EntryAvtivity.this);
				stb.updateSetting(Setting.ATTR_CUR_POST, pid);
				Intent in = new Intent(getApplicationContext(),
						DisplayActivity.class);
				in.putExtra("pid", pid);
				// Request code 100; onActivityResult reacts only to a result code of 100.
				startActivityForResult(in, 100);
			}
		});

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 appends the Post in msg.obj as a row with the post and go icons; what 2
				// empties the list.
				if(msg.what == 1){
					Post p = (Post)msg.obj;
					postsList.add(MapView.map(Integer.toString(R.drawable.post),p.getPid(),p.getTitle(),String.valueOf(R.drawable.go)));
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					postsList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Both start once the handler exists, since the task and the observer post rows through it.
		SyncManager.getInstance().addObserver(this);
		new LoadAllPosts().execute();
		
		interstitialAds = new InterstitialAd(this, getString(R.string.adId1));
		interstitialAds.setAdListener(this);

	}

	// One load at a time, its clear queued behind the rows of the load before it.
	private synchronized void updateList(boolean isNew){
		handler.sendMessage(Message.obtain(handler, 2, null));
		// Returns the post count and readies traversePosts; every traversal ends with
		// traverseClose.
		final int nops = ptb.fetchPostByCategory(category);
		runOnUiThread(new Runnable() {			
			public void run() {
				// This runs off the main thread, so the count goes through runOnUiThread; the view
				// stays hidden either way.
				tvCount.setText(String.valueOf(nops));	
				tvCount.setVisibility(View.GONE);
			}
		});		
		Post p = null;			
		while((p = ptb.traversePosts())!=null){			
			handler.sendMessage(Message.obtain(handler, 1, p));		
		}
		ptb.traverseClose();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 restarts this screen with its original intent, which reruns
		// onCreate and reloads the list from the table.
		if (resultCode == 100) {
			Intent intent=getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {					
		SyncManager.getInstance().deleteObserver(this);
		super.onDestroy();			
	}

	public void update(Observable observable, Object data) {
		if( data instanceof SyncUpdateMessage){
			SyncUpdateMessage msg = (SyncUpdateMessage)data;
			// getWhat() must print as an integer, or Integer.valueOf throws NumberFormatException
			// here.
			int type = Integer.valueOf(msg.getWhat().toString());						
			// Only message code 2 together with type 6 reloads; every other combination is
			// ignored.
			if(msg.getMessageCode() == 2 || type == 6){ 
				if (msg.getMessageCode() == 2 && type == 6) {					
					updateList(true);
				} 
			}
		}
	}
	
	class LoadAllPosts extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading caption stays until onPostExecute puts back the title from the intent.
			tvTitle.setText("Đang tải ...");
		}
		
		@Override
		protected String doInBackground(String... args) {
			updateList(false);
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			runOnUiThread(new Runnable() {
				public void run() {
					tvTitle.setText(title);
				}
			});

		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		adsCount++;
		// With a MAX_VIEW of 3, the first and second resumes only raise the count; the third
		// reaches 3, resets it to 0 and requests an ad.
		if(adsCount != 0 && (adsCount%Config.MAX_VIEW == 0)){
			adsCount = 0;
			interstitialAds.loadAd(adr);
		}
	}
	
	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// The interstitial is shown as soon as it has loaded.
		if (interstitialAds.isReady()) {
		    interstitialAds.show();
		}else{
			System.out.println("Failed to load ads");
		}
	}
}
