/*
 * Finds the list of the daily sheet, which sits inside the child fragments of the pager fragment,
 * and keeps the order GL1006 as the adapter holds it. It taps that row and scrolls far down before
 * the details of the tapped order finish loading. The intent that is started and the saved
 * preferences must still describe the tapped order, not a row the scroll brought into view.
 */
package com.dalbenia.heritageadmin.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.fragments.DailySheetFragment;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import org.junit.Test;

/** Drawer item 8, the daily sheet: a tapped order opens with its own summary. */
public class DaySheetAdapterTest extends ServiceTestCase {

	@Test
	public void aScrollWhileTheTappedOrderLoadsKeepsThatOrdersSummary() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(8);
		Fragment sheet = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView lv = null;
		// The sheet hosts its pages as child fragments, so the list is looked up through the child
		// fragment manager; the list stays null when no daily page is attached.
		for (Fragment f : sheet.getChildFragmentManager().getFragments())
			if (f instanceof DailySheetFragment)
				lv = (ListView) f.getView().findViewById(R.id.lvDaySheet);
		BusinessUserOrderDetails tapped = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((BusinessUserOrderDetails) lv.getAdapter().getItem(i)).getTransactionId().endsWith("GL1006"))
				tapped = (BusinessUserOrderDetails) lv.getAdapter().getItem(i);

		row(lv, "GL1006").findViewById(R.id.llListItem).performClick();
		// The list moves four times its height before idle() lets the pending load finish, so the
		// tapped row is well out of view when the result arrives.
		lv.scrollListBy(lv.getHeight() * 4); // the list scrolls before the items arrive
		idle();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1006, next.getIntExtra("OrderDetailID", 0));
		assertEquals(tapped.getQrcode(), next.getStringExtra("QRCode"));
		assertEquals(tapped.getAddress1(), prefs().getString("Address1", null));
		// Total is read back as a string, so the expected value is the total of the order turned
		// into text by the same concatenation.
		assertEquals("" + tapped.getTotal(), prefs().getString("Total", null));
	}
}
