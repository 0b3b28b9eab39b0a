/*
 * Checks that an order's item screens open from the day sheet and from the ready-to-dispatch list
 * after the default locale is switched to Russian, and that each still shows its picked value with
 * a dot decimal. Each screen is reached by clicking a list row and then building the activity from
 * the intent that the list started. The locale is changed only after both lists have loaded, and
 * the after-hook puts it back.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.fragments.DailySheetFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/** An order's item screens, opened from the day sheet and from Ready to Dispatch, on a device that is not in English. */
public class ItemListActivityTest extends ServiceTestCase {

	/**
	 * Captured when the test instance is created, before the test body changes the default, so
	 * restoreLocale can undo the change.
	 */
	private final Locale deviceLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	/**
	 * Reads a TextView's text by id; this throws ClassCastException if the id names another kind
	 * of view.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void itemScreensOpenWhenTheDeviceIsNotInEnglish() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity main = openMain(8);
		MainActivity ready = openMain(4);
		Locale.setDefault(new Locale("ru", "RU")); // set after the lists load: their own dates are another job
		// The day sheet ListView sits in a child fragment of the content frame's fragment, so the
		// child fragments are searched. If none is a DailySheetFragment, daySheet stays null and
		// the row lookup below fails.
		Fragment sheet = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView daySheet = null;
		for (Fragment f : sheet.getChildFragmentManager().getFragments()) {
			if (f instanceof DailySheetFragment) daySheet = (ListView) f.getView().findViewById(R.id.lvDaySheet);
		}
		row(daySheet, "GL1006").findViewById(R.id.llListItem).performClick();
		idle();
		// getNextStartedActivity only hands back the recorded intent, so the screen is built from
		// it here and runs under the Russian default.
		DaySheetItemListActivity sheetItems = Robolectric.buildActivity(DaySheetItemListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Russian uses a comma as its decimal separator, so a value formatted by the default
		// locale would read 210,0 rather than this dot form.
		assertEquals("210.0", text(sheetItems, R.id.txvPickedValue));

		row((ListView) ready.findViewById(R.id.lvShipment), "GL1010").findViewById(R.id.llListItem).performClick();
		idle();
		ItemListActivity items = Robolectric.buildActivity(ItemListActivity.class, shadowOf(ready).getNextStartedActivity()).setup().get();
		// A second idle runs any work queued during setup before the picked value is read.
		idle();
		assertEquals("116.0", text(items, R.id.txvPickedValue));
	}
}
