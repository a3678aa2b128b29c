/*
 * Starts a thread that runs Truyenngontinh on the intent's url. Its listener hands each fetched
 * Post to the UI thread, which appends it to posts. showPage is the only place that changes
 * curPage and the shown title and HTML. posts and curPage are touched only on the UI thread,
 * because the download thread reaches them only through runOnUiThread.
 */
package com.velnovex.nguyen.tnt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import db.BaseStory;
import db.Post;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a story from the site without saving it: its chapters are fetched in the background and
 * kept in memory, and the chapter at curPage shows as soon as it arrives. Pre and Next move
 * between the chapters fetched so far.
 */
public class OnlineDisplayActivity extends Activity {

	private ArrayList<Post> posts = new ArrayList<Post>();
	private int curPage;
	private TextView txtTitle, txtTitle1;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_post);
		final String url = getIntent().getStringExtra("url");
		final String title = getIntent().getStringExtra("title");
		// curPage arrives as a string extra, and Integer.valueOf throws NumberFormatException if
		// it is missing or not a number.
		curPage = Integer.valueOf(getIntent().getStringExtra("curPage"));

		txtTitle = (TextView) findViewById(R.id.tvTitle);
		txtTitle1 = (TextView) findViewById(R.id.tvTitle1);
		webView = (WebView) findViewById(R.id.webView);
		txtTitle.setText(title);
		((ImageButton) findViewById(R.id.imgbtnPre))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Pre and Next only ask for a neighbour page. showPage refuses pages
						// outside posts, so Pre on the first chapter does nothing, and so does
						// Next past the last chapter fetched so far.
						showPage(curPage - 1);
					}
				});
		((ImageButton) findViewById(R.id.imgbtnNext))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showPage(curPage + 1);
					}
				});

		final BaseStory.OnStoryDownloadEventListener keepInMemory = new BaseStory.OnStoryDownloadEventListener() {
			public void storyDownloadEvent(final Post p) {
				// A null post is dropped, so a null delivery never reaches posts.
				if (p != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							posts.add(p);
							// The requested chapter shows the moment it arrives. With curPage 2,
							// the third post added makes size 3 == 2 + 1. Posts before and after
							// it display nothing by themselves.
							if (posts.size() == curPage + 1) {
								showPage(curPage);
							}
						}
					});
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				try {
					new Truyenngontinh(keepInMemory).truyenngontinh(url, null, url);
				} catch (final IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							txtTitle.setText("Failed " + title);
						}
					});
				}
			}
		}).start();
	}

	private void showPage(int page) {
		// Bounds check for both buttons and for the arrival path: a page not yet fetched, or below
		// 0, leaves curPage and the display unchanged.
		if (page < 0 || page >= posts.size()) {
			return;
		}
		curPage = page;
		Post p = posts.get(page);
		txtTitle1.setText(p.getTitle());
		// The content is wrapped in html tags and loaded with an empty base URL and UTF-8
		// encoding.
		webView.loadDataWithBaseURL("", "<html>" + p.getContent() + "</html>", "text/html",
				"UTF-8", "");
	}
}
