/*
 * Walks PostTableB's cursor over every chapter of the category that the "pid" chapter belongs to,
 * collecting them into posts and noting the index where pid appears. posts then backs a ViewPager
 * of OnePost fragments, and each page selection writes that chapter's pid to ATTR_CUR_POST.
 */
package com.velnovex.nguyen.tnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import db.Post;
import db.PostTableB;
import db.Setting;
import db.SettingTableB;

import java.util.ArrayList;

/**
 * Pages through the chapters of the story that the chapter "pid" belongs to, in stored order,
 * starting at that chapter. The chapter shown becomes the current one.
 */
public class DisplayActivity extends FragmentActivity {

	private ArrayList<Post> posts = new ArrayList<Post>();
	private SettingTableB stb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity);
		stb = new SettingTableB(this);
		PostTableB ptb = new PostTableB(this);

		String pid = getIntent().getStringExtra("pid");
		ptb.fetchPostByCategory(ptb.fetchPostByPid(pid).getCategory());
		Post p = null;
		int current = 0;
		// traversePosts yields rows until it returns null, and traverseClose must follow to end
		// the walk.
		while ((p = ptb.traversePosts()) != null) {
			if (p.getPid().equals(pid)) {
				// current is the index p is about to take. If pid is the third row, posts.size()
				// is 2 here, so the pager opens on page 2. If no row matches, the pager opens on
				// page 0.
				current = posts.size();
			}
			posts.add(p);
		}
		ptb.traverseClose();

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter reads posts on demand, so posts must be complete before setAdapter, and it
		// must not change afterwards.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets only the pid, and a new fragment is built whenever the adapter
				// asks for that position.
				return new OnePost(posts.get(position).getPid());
			}

			@Override
			public int getCount() {
				return posts.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return posts.get(position).getTitle();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				stb.updateSetting(Setting.ATTR_CUR_POST, posts.get(position).getPid());
			}
		});
		pager.setCurrentItem(current);
	}
}
