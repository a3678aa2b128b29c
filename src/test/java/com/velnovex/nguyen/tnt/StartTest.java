package com.velnovex.nguyen.tnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher opens on page 1 of the catalogue, in search mode. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsFirstPageOfCatalogue() throws Exception {
		final Activity activity = Screens.startLauncher().get();
		assertTrue(activity instanceof CategoryActivity);
		final ListView list = (ListView) activity.findViewById(R.id.clist);
		Screens.waitFor("page 1", () -> list.getAdapter().getCount() == 3
				&& activity.findViewById(R.id.tvTitle).getVisibility() == View.GONE);
		System.out.println(activity.getTitle() + " (" + activity.getLocalClassName() + ")");
		System.out.print(Screens.rows(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
	}
}
