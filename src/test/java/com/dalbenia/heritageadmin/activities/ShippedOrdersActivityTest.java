/*
 * Checks the delivery person's order list, the delivery screen and the daily and summary reports,
 * with Robolectric building each screen for a user put in place by signedIn. signedInList keeps
 * the list activity in a field so tests can drive its search view and options menu directly, and
 * row builds fresh row views from the adapter. Results are confirmed on screen and also by
 * querying OrderServiceApi, so a tap that must reach the service, such as starting or delivering
 * an order, shows up in the out-for-delivery list or in the day's report. Toasts with their own
 * view are read through toast(), and plain ones through ShadowToast.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The delivery person's list, the delivery screen and the two reports, against the stand-in. */
public class ShippedOrdersActivityTest extends ServiceTestCase {

	/**
	 * Set by signedInList; tests that use the menu or the search view must call it first.
	 */
	private ShippedOrdersActivity list;

	private ListView signedInList() {
		// User type 3 is the one sent to this list at start; the id 103 decides which started
		// orders count as one's own.
		signedIn("driver", 103, "Suresh Babu", 3);
		list = Robolectric.buildActivity(ShippedOrdersActivity.class).setup().get();
		idle();
		return (ListView) list.findViewById(R.id.lvPending);
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String outForDelivery() throws Exception {
		// Asks the service which orders user 103 has out for delivery; callers search the raw
		// result text for an order code.
		return OrderServiceApi.getDeliveryBoyOrderDetails(app, 1, 103).getProperty("get_DeliveryBoyOrderDetailsResult").toString();
	}

	@Test
	public void listShowsReadyAndStartedOrdersWithSearchSortAndMenu() {
		ListView lv = signedInList();
		// Row 0 still offers Start. Row 2 was started by the signed-in user and row 3 by someone
		// else, so each shows the name of the person who started it.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("GL1010", text(row(lv, 0), R.id.txvTransactionId));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.txvDeliveryStart).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.txvDeliveryStart).getVisibility());
		assertEquals("Suresh Babu", text(row(lv, 2), R.id.txvUserNameDelivery));
		assertEquals("Imran Khan", text(row(lv, 3), R.id.txvUserNameDelivery));

		list.searchView.setQuery("500081", false); // pincode of GL1012 and GL1013
		assertEquals(2, lv.getAdapter().getCount());
		// Clearing the query brings back all four rows before the sort is applied.
		list.searchView.setQuery("", false);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.amount_dsc));
		// Amount descending puts GL1011 first and GL1010 last.
		assertEquals("GL1011", text(row(lv, 0), R.id.txvTransactionId));
		assertEquals("GL1010", text(row(lv, 3), R.id.txvTransactionId));

		list.onOptionsItemSelected(new RoboMenuItem(R.id.my_report));
		assertEquals(ReportActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onOptionsItemSelected(new RoboMenuItem(R.id.summary_report));
		assertEquals(SummaryReportActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		// Logout asks first; only the positive button, after idle, opens sign-in, clears
		// UserLoggedIn and finishes the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginPageActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("UserLoggedIn", true));
		assertTrue(list.isFinishing());
	}

	/**
	 * Applies a sort from the menu and returns the shown order codes, separated by spaces, so a
	 * whole ordering is compared in one assert.
	 */
	private String sortedBy(ListView lv, int menuItem) {
		list.onOptionsItemSelected(new RoboMenuItem(menuItem));
		String ids = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) ids += text(row(lv, i), R.id.txvTransactionId) + " ";
		return ids.trim();
	}

	@Test
	public void namesAndAmountsSortBothWays() {
		ListView lv = signedInList(); // Verma 116, Iyer 580, Nair 170, Sharma 120
		assertEquals("GL1012 GL1011 GL1013 GL1010", sortedBy(lv, R.id.name_asc));
		// Each descending order is the exact reverse of its ascending one.
		assertEquals("GL1010 GL1013 GL1011 GL1012", sortedBy(lv, R.id.name_dsc));
		assertEquals("GL1010 GL1013 GL1012 GL1011", sortedBy(lv, R.id.amount_asc));
		assertEquals("GL1011 GL1012 GL1013 GL1010", sortedBy(lv, R.id.amount_dsc));
	}

	@Test
	public void startSendsTheOrderOutAndOpensItsDeliveryScreen() throws Exception {
		ListView lv = signedInList();
		row(lv, 0).findViewById(R.id.txvDeliveryStart).performClick();
		idle();
		// The started intent is taken from the application's record of started activities.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DeliveryActivity.class.getName(), started.getComponent().getClassName());
		// The delivery screen gets order id 1010 as OrderDetailID, and customer id 502 is saved to
		// preferences.
		assertEquals(1010, started.getIntExtra("OrderDetailID", 0));
		assertEquals(502, prefs().getInt("customerid", 0));
		// Start also reaches the service, which now lists GL1010 as out for delivery.
		assertTrue(outForDelivery().contains("GL1010"));

		row(lv, 2).findViewById(R.id.llListItem).performClick(); // own started order opens directly
		assertEquals(1012, shadowOf(app).getNextStartedActivity().getIntExtra("OrderDetailID", 0));
		row(lv, 3).findViewById(R.id.llListItem).performClick(); // started by another
		assertEquals("Delivery already started", toast());
		// Nothing is started for an order someone else began.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deliveryScreenCallsMapsAndMarksDelivered() throws Exception {
		ListView lv = signedInList();
		row(lv, 2).findViewById(R.id.llListItem).performClick();
		// Builds the delivery screen from the very intent the list started, so it receives
		// OrderDetailID 1012.
		DeliveryActivity d = Robolectric.buildActivity(DeliveryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("ARJUN NAIR", text(d.getWindow().getDecorView(), R.id.txvCustomerName));
		assertEquals("Rs.160", text(d.getWindow().getDecorView(), R.id.txvTotal));

		d.findViewById(R.id.rlMobile).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// Calling asks first; yes then starts ACTION_CALL with a tel: URI for the shown number.
		assertEquals("Call: 9876500004", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:9876500004", dial.getDataString());

		d.findViewById(R.id.ll_locateaddress).performClick();
		// MapActivity is built from the intent the delivery screen started; it passes on a geo:
		// view intent and finishes itself.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		Intent view = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("geo:17.4435,78.3772?q=17.4435,78.3772", view.getDataString());
		assertTrue(map.isFinishing());

		d.findViewById(R.id.txvDelivered).performClick();
		AlertDialog collect = ShadowAlertDialog.getLatestAlertDialog();
		// Delivered first asks for cash to be collected; confirming shows the delivered toast and
		// closes the screen.
		assertEquals("Please collect cash from customer", shadowOf(collect).getMessage().toString());
		collect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Order GL1012 delivered", toast());
		assertTrue(d.isFinishing());
		// The service drops GL1012 from the out-for-delivery list and lists it in today's report,
		// with the date as MM/dd/yyyy.
		assertFalse(outForDelivery().contains("GL1012"));
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		assertTrue(OrderServiceApi.getDeliveryBoyReport(app, 103, today).getProperty("get_DeliveryBoyReport_AppResult").toString().contains("GL1012"));
	}

	@Test
	public void myReportListsTheChosenDaysDeliveries() {
		signedIn("driver2", 104, "Imran Khan", 3);
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class).setup().get();
		idle();
		// User 104 has no deliveries today, shown as the "No Orders available" text.
		assertEquals("No Orders available", text(r.getWindow().getDecorView(), R.id.txvOrders));

		// A touch down on the date field, not a click, opens the date picker.
		r.findViewById(R.id.edt_deliverydate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Choosing yesterday reloads the report for that date, which holds one order.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(yesterday.getTime()), text(r.getWindow().getDecorView(), R.id.edt_deliverydate));
		assertEquals("Total No Of Orders: 1", text(r.getWindow().getDecorView(), R.id.txv_nooforders));
		ListView lv = (ListView) r.findViewById(R.id.lvPending);
		assertEquals("GL1016", text(row(lv, 0), R.id.txvTransactionId));
	}

	@Test
	public void summaryReportTotalsASlotAndReturnsItsPendingAssets() {
		signedIn("driver", 103, "Suresh Babu", 3);
		SummaryReportActivity s = Robolectric.buildActivity(SummaryReportActivity.class).setup().get();
		idle();
		View screen = s.getWindow().getDecorView();
		// The summary opens on the first slot, with its gross amount, order count and pending
		// assets per order.
		assertEquals("Before 12:00 PM", text(screen, R.id.txv_slot));
		assertEquals("Rs.524.00", text(screen, R.id.txv_grossamount));
		assertEquals("1", text(screen, R.id.txv_orderscount));
		assertEquals("GL1014 - Tray: 1, Box: 1", text(screen, R.id.txv_pendingassets));

		s.findViewById(R.id.txv_returnall).performClick();
		idle();
		// Return All succeeds here and hides the pending assets section.
		assertEquals("Pending assets of 1 order(s) returned", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, s.findViewById(R.id.ll_pendingassets).getVisibility());

		s.findViewById(R.id.rl_delivery_slots).performClick();
		ListView slots = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstv_items);
		// Picks the second slot, given as position 1 and id 1.
		slots.performItemClick(null, 1, 1);
		idle();
		assertEquals("12:00 PM to 04:00 PM", text(screen, R.id.txv_slot));
		TableLayout table = (TableLayout) s.findViewById(R.id.tl_paymentwiseamount);
		// Row 0 of the table is skipped; rows 1 to 3 each hold a label and an amount, and card 100
		// plus cash 170 make the net total of 270.
		assertEquals("Card SwipingRs.100.00", rowText(table, 1));
		assertEquals("CashRs.170.00", rowText(table, 2));
		assertEquals("Net TotalRs.270.00", rowText(table, 3));
	}

	@Test
	public void returnAllIsRefusedWhileCashIsPending() throws Exception {
		signedIn("driver", 103, "Suresh Babu", 3);
		// GL1012 carries cash change (asset "Cash") and is delivered now
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1012, new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date()), "Suresh Babu");
		SummaryReportActivity s = Robolectric.buildActivity(SummaryReportActivity.class).setup().get();
		idle();
		TextView pending = (TextView) s.findViewById(R.id.txv_pendingassets);
		// Walks the slot list from position 1 and stops only once the pending text names GL1012,
		// so that order must be pending in some slot.
		for (int i = 1; !pending.getText().toString().contains("GL1012"); i++) {
			s.findViewById(R.id.rl_delivery_slots).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstv_items)).performItemClick(null, i, i);
			idle();
		}
		s.findViewById(R.id.txv_returnall).performClick();
		idle();
		// With cash among the pending assets, Return All brings an alert instead of a toast, and
		// the cash stays listed.
		assertEquals("You should return cash first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(toast());
		assertTrue(pending.getText().toString().contains("Cash: 500"));
	}

	/** The text of the latest toast (the app's toasts carry their own view). */
	static String toast() {
		// Null when no toast was shown; otherwise the text is read from the toast's own view
		// rather than from a plain message.
		return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.txvToastMessage);
	}

	private static String rowText(TableLayout table, int index) {
		TableRow row = (TableRow) table.getChildAt(index);
		// Joins the label and amount cells with nothing between them, giving strings such as Card
		// SwipingRs.100.00.
		return ((TextView) row.getChildAt(0)).getText() + "" + ((TextView) row.getChildAt(1)).getText();
	}
}
