/*
 * Drives the order list that MainActivity shows at drawer index 3 against the seeded service. A
 * picker opens order GL1008's lines, confirms the bill and dispatches it, after which the order
 * appears at index 4. A viewer's tap on the same row starts nothing.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingListActivityTest extends ServiceTestCase {

	/** Taps the Billing Completed row of order GL1008. */
	private Intent tapBill(MainActivity main) {
		// Any row whose id ends in "BGL1008" matches; the click goes to the row's llListItem
		// layout.
		row((ListView) main.findViewById(R.id.lvShipment), "BGL1008").findViewById(R.id.llListItem).performClick();
		idle();
		// Null when the tap started no activity, as for the viewer.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theBilledRowOpensTheOrderLinesAndShipsIt() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity main = openMain(3);
		BillingListActivity a = Robolectric.buildActivity(BillingListActivity.class, tapBill(main)).setup().get();
		idle();
		assertEquals("GL1008", a.getSupportActionBar().getTitle());
		ExpandableListAdapter lines = ((ExpandableListView) a.findViewById(R.id.lvExp)).getExpandableListAdapter();
		assertEquals(2, lines.getGroupCount());
		String shown = "";
		// Both groups are read and checked with contains, because the test does not fix the order
		// of the groups.
		for (int g = 0; g < 2; g++) {
			Item item = (Item) lines.getChild(g, 0);
			shown += lines.getGroup(g) + " / " + item.getItemName() + " x" + item.getQuantity() + " (" + item.getTotal() + "); ";
		}
		assertTrue(shown, shown.contains("Rice & Grains / Basmati Rice 5 kg x2 (880.0); "));
		assertTrue(shown, shown.contains("Beverages / Assam Tea 250 g x1 (140.0); "));
		// 1020.0 is the sum of the two line totals, 880.0 + 140.0.
		assertEquals("1020.0", ((TextView) a.findViewById(R.id.txvPickedValue)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgQrcode).getVisibility());

		a.findViewById(R.id.txvPackingReady).performClick();
		Dialog bill = ShadowDialog.getLatestDialog();
		assertEquals("GL1008", ((TextView) bill.findViewById(R.id.edt_billno)).getText().toString());
		((TextView) bill.findViewById(R.id.edt_billamount)).setText(".");
		// A lone "." is not a valid amount, so OK only shows a toast and the dialog stays open.
		bill.findViewById(R.id.txv_ok).performClick();
		assertEquals("Enter Valid Bill Amount", ShadowToast.getTextOfLatestToast());
		assertTrue(bill.isShowing());
		((TextView) bill.findViewById(R.id.edt_billamount)).setText("1020");
		bill.findViewById(R.id.txv_ok).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_ok).performClick(); // the first of the two sources
		idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Order GL1008 is ready to dispatch with bill GL1008 by Store Van", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming finishes both the billing screen and the list and reopens the list at index
		// 4.
		assertTrue(a.isFinishing() && main.isFinishing());
		assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("Index", 0));
		// the order is now under Ready to Dispatch, with its bill number
		ListView ready = (ListView) openMain(4).findViewById(R.id.lvShipment);
		// Row 0 is taken as the dispatched order; both ids show GL1008, the bill number the dialog
		// proposed.
		View row = ready.getAdapter().getView(0, null, ready);
		assertEquals("GL1008", ((TextView) row.findViewById(R.id.txvTransactionId)).getText().toString());
		assertEquals("GL1008", ((TextView) row.findViewById(R.id.txvShipmentId)).getText().toString());
	}

	@Test
	public void aViewerTapsTheRowInVain() {
		signedIn("viewer", 102, "Anita Rao", 4);
		// User type 4 gets no activity from the same tap, so tapBill returns null.
		assertEquals(null, tapBill(openMain(3)));
	}
}
