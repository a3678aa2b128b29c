/*
 * Shows one stored post in a WebView, with its category and title shortened into two headers.
 * onCreateView loads the post by the pid argument and wraps its content in HTML with a line-height
 * style. Once the page finishes, it scrolls to the fraction that onPause saved through PostTableB.
 * A settings button opens a menu for font size, adding, renaming or deleting a mark kept in
 * SettingTableB (each change followed by SyncManager.sync(7)), and window brightness. WebView
 * pause and destroy run on the main thread after the zoom-controls timeout.
 */
package com.velnovex.nguyen.tnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import db.CategoryTableB;
import db.Post;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import util.SyncManager;

import view.TextSizePickerDialog;

public class OnePost extends Fragment {
	private TextView txtTitle,txtTitle1;
	private WebView webView;
	private String pid; // post id
	/**
	 * Loaded in onCreateView; the scroll, mark and pause code all read it.
	 */
	private Post p;

	private final int USER_MOBILE = 0;
	private final int USER_DESKTOP = 1;
	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";
	ImageButton imgbtnSetting;
	private CategoryTableB ctb;
	private SettingTableB stb;
	private PostTableB ptb;

	private ContentResolver cResolver;
	private Window window;

	/**
	 * On the 0 to 255 scale of SCREEN_BRIGHTNESS, read in onCreateView and changed by the seek
	 * bar; stays 0 if the setting can't be read.
	 */
	private int brightness;

	private AdView adView;

	// The system recreates a fragment through this one, with the arguments it was given.
	public OnePost() {
	}

	/**
	 * Stores the id in the arguments because onCreateView reads pid only from there.
	 */
	public OnePost(String id) {
		ptb = null;
		pid = id;
		Bundle args = new Bundle();
		args.putString("pid", id);
		setArguments(args);
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.one_post, container, false);
		pid = getArguments().getString("pid");
		txtTitle = (TextView) root.findViewById(R.id.tvTitle);
		txtTitle1 = (TextView) root.findViewById(R.id.tvTitle1);
		webView = (WebView) root.findViewById(R.id.webView);
		imgbtnSetting = (ImageButton) root.findViewById(R.id.imgbtnSetting);

		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}

		ptb = new PostTableB(getActivity());
		stb = new SettingTableB(getActivity());
		ctb = new CategoryTableB(getActivity());

		p = ptb.fetchPostByPid(pid);
		// The header category comes from the current-category setting, not from the post.
		String category = stb.fetchValByAttr(Setting.ATTR_CUR_CATEGORY);
		String categoryTitle = ctb.fetchCategoryByCategory(category).getTitle();
		String[] tmp = categoryTitle.split(" ");
		// Category titles over eight words keep their first six plus " ...", so a ten-word title
		// becomes six words and the ellipsis.
		if (tmp.length > 8) {
			categoryTitle = tmp[0]+" "+tmp[1]+" "+tmp[2]+" "+tmp[3]+" "+tmp[4]+" "+tmp[5]+" ...";
		}
		
		String title = p.getTitle();
		tmp = title.split(" ");
		// Post titles over eight words keep their first nine plus " ...", so a nine-word title
		// only gains the ellipsis and a twelve-word one loses three words.
		if (tmp.length > 8) {
			title = tmp[0]+" "+tmp[1]+" "+tmp[2]+" "+tmp[3]+" "+tmp[4]+" "+tmp[5]+" "+tmp[6]+" "+tmp[7]+" "+tmp[8]+" ...";
		}
		txtTitle1.setText(title);
		txtTitle.setText(categoryTitle);
		imgbtnSetting.setVisibility(View.VISIBLE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgent(USER_MOBILE);
		// The stored font size must be an integer string, or Integer.valueOf throws.
		webView.getSettings().setDefaultFontSize(
				Integer.valueOf(stb.fetchValByAttr(Setting.ATTR_FONT_SIZE)));
		webView.setWebChromeClient(new WebChromeClient() {

		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginsEnabled(true);
		} else {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The saved position is a fraction of the page, and 0 means no restore. With
				// content height 2000, top 100 and pos 0.25, the scroll lands at 100 + 1900 × 0.25
				// = 575, applied 600 ms after the load finishes.
				final float pos = Float.valueOf(p.getPosition());
				if (pos != 0) {
					view.postDelayed(new Runnable() {

						public void run() {
							float webviewsize = webView.getContentHeight()
									- webView.getTop();
							float positionInWV = webviewsize * pos;
							int positionY = Math.round(webView.getTop()
									+ positionInWV);
							webView.scrollTo(0, positionY);
						}
					}, 600);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("youtube")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				return true;
			}
		});

		StringBuilder html = new StringBuilder("");

		// Turns each backslash-escaped quote into a plain quote; Pattern.quote makes the backslash
		// literal in the regex.
		String content = p.getContent().replaceAll(Pattern.quote("\\\""), "\"");
		// Newer systems get the bare content on a software-layered view with no cache. Older ones
		// wrap it in a body tiled with the one_piece drawable and use cache before network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			html.append(content);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			html.append("<body style=\"background-image:url(file:///android_res/drawable/one_piece.png); " +
					"background-repeat:repeat;\">" + content + "</body>");
		}

		String line_height = "<style> html.line_space {line-height: 140%;} </style>";
		// The page ends up as the style, then the html tag with class line_space, the content and
		// the closing tag; the style comes first because it is inserted at 0 last.
		html.insert(0, "<html class=\"line_space\">");
		html.append("</html>");
		html.insert(0, line_height);
		webView.loadDataWithBaseURL("", html.toString(), mimeType, encoding, "");

		TextSizePickerDialog.OnTextSizePickerEventListener textSizePick = new TextSizePickerDialog.OnTextSizePickerEventListener() {
			// A picked size applies to the open page and is saved, so the next post opens at that
			// size too.
			public void textSizePickerEvent(int size) {
				webView.getSettings().setDefaultFontSize(size);
				stb.updateSetting(Setting.ATTR_FONT_SIZE,
						String.valueOf(size));
			}
		};

		imgbtnSetting = (ImageButton) root.findViewById(R.id.imgbtnSetting);
		imgbtnSetting.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Indexes 0 to 3 mean font size, add or rename mark, delete mark and brightness in
				// the handler below.
				String[] items = { "Kích cỡ chữ", "Đánh dấu", "Xóa đánh dấu",
						"Độ sáng" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("Cài đặt");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Dialog txd = new TextSizePickerDialog(
									getActivity(), textSizePick);
							txd.show();
						} else if (which == 1) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									getActivity());

							alert.setTitle("Đánh dấu");

							final EditText input = new EditText(getActivity());
							alert.setView(input);

							alert.setPositiveButton("Đồng ý",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											String value = input.getText()
													.toString();
											// Empty names are refused. If this post and category
											// already have a mark, it is renamed to the value.
											// Otherwise a name already in use is refused as a
											// duplicate, and any other name is added as a new
											// mark.
											if (value.length() == 0) {
												Toast.makeText(getActivity(),
														"Vui lòng nhập", Toast.LENGTH_LONG)
														.show();
											} else if (stb.isContain(p.getPid(),
													p.getCategory())) {
												stb.updateMark(value,
														p.getPid(),
														p.getCategory());
												SyncManager.getInstance().sync(7);
											} else {
												if (stb.isContain(value)) {
													Toast.makeText(
															getActivity(),
															"Đánh dấu bị trùng",
															Toast.LENGTH_LONG).show();
												} else {
													stb.addMark(value,
															p.getPid(),
															p.getCategory());
													SyncManager
															.getInstance()
															.sync(7);
												}
											}

										}
									});

							alert.setNegativeButton("Hủy",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										
										}
									});

							alert.show();
						} else if (which == 2) {
							// Deletion, and its sync(7), happen only when a mark exists for this
							// post and category.
							if (stb.isContain(p.getPid(), p.getCategory())) {
								stb.delMark(p.getPid(), p.getCategory());
								SyncManager.getInstance().sync(7);
							}
						} else if (which == 3){
							AlertDialog.Builder popDialog = new AlertDialog.Builder(getActivity());
							SeekBar seek = new SeekBar(getActivity());
							// Spans 0 to 255 like the system setting and starts at the value read
							// in onCreateView.
							seek.setMax(255);
							seek.setKeyProgressIncrement(1);
							seek.setProgress(brightness);
							popDialog.setTitle("Độ sáng");
							popDialog.setView(seek);

							seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) {
									// Values of 20 or less are held at 20, so the screen never
									// goes fully dark.
									if(progress <=20){
										brightness = 20;
									}else
										brightness = progress;
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {

								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									// Apply the change
									WindowManager.LayoutParams layoutpars = window.getAttributes();
									// Applied when the finger lifts, to this window only: 128
									// gives 128 / 255 ≈ 0.50.
									layoutpars.screenBrightness = brightness / (float)255;
									window.setAttributes(layoutpars);
								}

							});
							popDialog.setPositiveButton("Đồng ý",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
							popDialog.create();
							popDialog.show();
						}
					}
				});
				builder.show();
			}

		});

		cResolver = getActivity().getContentResolver();
		window = getActivity().getWindow();
		try {
			// On failure brightness keeps its earlier value and the error is only logged.
			brightness = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			Log.e("Error", "Cannot access system brightness");
			e.printStackTrace();
		}
		adView = (AdView) root.findViewById(R.id.adView);
		adView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				adView.setVisibility(View.GONE);
				
			}

		});
		adView.loadAd(new AdRequest());

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the WebView's state so onCreateView can restore it on recreation.
		webView.saveState(outState);
	}

	// Save scroll position
	@Override
	public void onPause() {
		super.onPause();

		float positionTopView = webView.getTop();
		float contentHeight = webView.getContentHeight();
		float currentScrollPosition = webView.getScrollY();
		// Saved as a fraction of the content height: scroll 600, top 100 and height 2000 give 500
		// / 2000 = 0.25. A height of 0 gives NaN or Infinity from float division, not an
		// exception.
		float percentWebview = (currentScrollPosition - positionTopView)
				/ contentHeight;
		ptb.updatePosById(p.getPid(), String.valueOf(percentWebview));

        final long timeout = ViewConfiguration.getZoomControlsTimeout();
        // Captured now, since the delayed task runs after this callback, when getActivity may
        // return null once the fragment is detached.
        final Activity activity = getActivity();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() { 
            @SuppressLint("NewApi")
			@Override
            public void run() {
                timer.cancel(); // its one task is running: the timer's thread can end
                activity.runOnUiThread(new Runnable() {                     
                    @Override
                    public void run() {
                    	webView.onPause();
                    }
                });
            }
        }, timeout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deferred like the pause in onPause: the WebView is destroyed on the main thread after
		// the zoom-controls timeout.
		final long timeout = ViewConfiguration.getZoomControlsTimeout();
		final Activity activity = getActivity();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() { 
            @Override
            public void run() {
                timer.cancel(); // its one task is running: the timer's thread can end
                activity.runOnUiThread(new Runnable() {                     
                    @Override
                    public void run() {
                    	webView.destroy();
                    }
                });
            }
        }, timeout);
	}
}
