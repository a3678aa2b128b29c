/*
 * Stand-in for the sliding-menu library, which no registry serves: it holds the menu view beside
 * the activity's content, and toggle() opens or closes it. Only what BaseActivity and
 * CategoryActivity call.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Puts the menu, closed, to the left of the content.
	 */
	public void setMenu(View menu) {
		this.menu = menu;
		menu.setVisibility(GONE);
		addView(menu, 0, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 2 / 3,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's content view into this one, beside the menu, in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = frame.getChildAt(0);
		frame.removeView(content);
		addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		frame.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		menu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}
}
