/*
 * Places a PendingFragment straight into MainActivity's content_frame as a signed-in picker and
 * runs it through three lifecycle cases in one test: a pause and resume before its first load
 * answers, a recreation, and a switch to another list mid-load. Every step is followed by idle()
 * before anything is checked.
 */
package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pending orders paged by delivery slot (PendingFragment with a PendingListFragment per page). */
public class PickingListsTest extends ServiceTestCase {

	/** No drawer section shows PendingFragment today, so it is put in the work area as a section is. */
	private static void show(MainActivity a, Fragment f) {
		// commitNow applies the replacement at once, so the fragment is attached before the next
		// call on the controller.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commitNow();
	}

	@Test
	public void pendingPagesLoadWithoutALeftoverDialogAndSurviveRecreationAndLeaving() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", 0)).setup();
		idle();

		// Resumed again before the first load answered: both loading dialogs go.
		show(main.get(), new PendingFragment());
		main.pause().resume();
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());

		// Rotation re-creates the pages, each with its own slot's order.
		main.recreate();
		idle();
		int pages = 0;
		for (Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof PendingFragment)
				for (Fragment page : f.getChildFragmentManager().getFragments())
					if (page instanceof PendingListFragment) {
						assertEquals(1, ((ListView) page.getView().findViewById(R.id.lvPending)).getAdapter().getCount());
						pages++;
					}
		// Two pages means one PendingListFragment per slot came back after recreation, each with
		// exactly one row in lvPending.
		assertEquals(2, pages);

		// Left for another list while its orders load.
		show(main.get(), new PendingFragment());
		// Nothing is asserted after this: the step passes as long as leaving mid-load throws
		// nothing.
		show(main.get(), new PendingFragment1());
		idle();
	}
}
