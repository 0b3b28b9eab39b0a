/*
 * Opens the billing list as a signed-in picker and taps "packing ready" on order GL1008, which
 * opens the bill dialog. Text that is not a number is then typed as the amount and confirmed with
 * OK. Each attempt must give the same toast and leave the dialog open, so a refused amount never
 * closes the bill.
 */
package com.dalbenia.heritageadmin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drawer item 3, the billing list: the bill details asked for by "packing ready". */
public class BillingListAdapterTest extends ServiceTestCase {

	@Test
	public void anAmountThatIsNoNumberIsRefused() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(3);
		ListView lv = (ListView) a.findViewById(R.id.lvShipment);
		row(lv, "GL1008").findViewById(R.id.txvPackingReady).performClick();
		Dialog bill = ShadowDialog.getLatestDialog();
		// A lone dot and a lone minus sign can both be typed into a number field, but neither one
		// parses as a number.
		for (String amount : new String[] { ".", "-" }) {
			((TextView) bill.findViewById(R.id.edt_billamount)).setText(amount);
			bill.findViewById(R.id.txv_ok).performClick();
			assertEquals("Enter Valid Bill Amount", ShadowToast.getTextOfLatestToast());
			assertTrue(bill.isShowing());
		}
	}
}
