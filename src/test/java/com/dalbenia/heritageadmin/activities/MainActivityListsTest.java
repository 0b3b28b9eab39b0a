package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import orderservice.StandInOrderService;

public class MainActivityListsTest extends ServiceTestCase {

	/**
	 * Asks the adapter for a fresh view at pos instead of reading the ListView's children, so rows
	 * that are not laid out can still be read.
	 */
	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Joins one field of every adapter row with commas and no spaces, in adapter order; an empty
	 * adapter gives "". For example, rows BGL1008 and BGL1009 give "BGL1008,BGL1009".
	 */
	private static String column(ListView lv, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			s.append(i > 0 ? "," : "").append(text(lv, i, id));
		}
		return s.toString();
	}

	/** The order as the service holds it among those of that status, or null. */
	private JSONObject held(int status, int id) throws Exception {
		// Fetches every order of the given status for arguments 1 and 1 and parses the result
		// property's text as a JSON array. A linear scan then returns the first order whose
		// OrderDetailID matches.
		JSONArray orders = new JSONArray(OrderServiceApi.getFinalOrdersByStatusApp(app, 1, 1, status)
				.getProperty("get_GetFinalOrdersByStatus_AppResult").toString());
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getInt("OrderDetailID") == id) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private void sort(MainActivity a, int item) {
		// Calls onOptionsItemSelected on the first fragment directly, so the item id alone picks
		// the sort. This throws if no fragment is attached.
		a.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(item));
	}

	private ActivityController<MainActivity> start(int index) {
		// setup takes the activity through create, start and resume, so the list's load has
		// already begun when this returns.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", index)).setup();
	}

	/** Comes back to the screen, which reloads its list, and lets a few frames pass. */
	private static void comeBack(ActivityController<MainActivity> c) {
		// The pause and resume cause the reload. idleFor then advances the main looper clock by
		// 100 ms so that posts delayed within that window also run.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private Dialog billDialog(MainActivity a, int pos) {
		// Builds a fresh row view for pos and taps its packing-ready view. If that tap shows
		// nothing, the latest dialog is an older one, which the viewer test relies on.
		ListView lv = (ListView) a.findViewById(R.id.lvShipment);
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.txvPackingReady).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void billingListShowsTheBilledOrders() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(3);
		ListView lv = (ListView) a.findViewById(R.id.lvShipment);
		assertEquals(2, lv.getAdapter().getCount());
		// Billing rows show the transaction id with a B prefix; BGL1008 belongs to the order whose
		// bill number later defaults to GL1008.
		assertEquals("BGL1008,BGL1009", column(lv, R.id.txvTransactionId));
		assertEquals("ARJUN NAIR", text(lv, 0, R.id.txvCustomerName));
		assertTrue(text(lv, 0, R.id.txvTotal).endsWith("1020.0"));
		View web = row(lv, "BGL1009").findViewById(R.id.imgSource);
		assertEquals(R.drawable.web, shadowOf(web.getBackground()).getCreatedFromResId());
		assertTrue(text(lv, 0, R.id.txvCustomerDeliverySlot).endsWith("(10:00 AM to 12:00 PM)"));
		assertEquals("Plot 22, Jubilee Enclave", text(lv, 0, R.id.txvCustomerAddress));
		assertTrue(text(lv, 0, R.id.txvDistance).endsWith("km"));
		// Loading the list also writes both billed orders into the local database, where the QR
		// query reads them back.
		assertEquals(2, new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main").size());
		sort(a, R.id.name_asc);
		assertEquals("ARJUN NAIR,PRIYA SHARMA", column(lv, R.id.txvCustomerName));
		sort(a, R.id.name_dsc);
		assertEquals("PRIYA SHARMA,ARJUN NAIR", column(lv, R.id.txvCustomerName));
		// order 1009 was due yesterday, 1008 today
		sort(a, R.id.date_dsc);
		assertEquals("BGL1008,BGL1009", column(lv, R.id.txvTransactionId));
		sort(a, R.id.date_asc);
		assertEquals("BGL1009,BGL1008", column(lv, R.id.txvTransactionId));
	}

	@Test
	public void packingReadyShipsTheOrderWithTheChosenSource() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(3);
		Dialog bill = billDialog(a, 0);
		// The bill number is prefilled from the order's transaction id; only the amount has to be
		// typed.
		assertEquals("GL1008", ((TextView) bill.findViewById(R.id.edt_billno)).getText().toString());
		((TextView) bill.findViewById(R.id.edt_billamount)).setText("1020");
		bill.findViewById(R.id.txv_ok).performClick();
		idle();
		Dialog sources = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) sources.findViewById(R.id.spn_spinner);
		// OK with a valid bill leads to a source spinner with two entries. The one at index 1 is
		// named in the confirmation message.
		assertEquals(2, spinner.getCount());
		spinner.setSelection(1);
		idle();
		sources.findViewById(R.id.txv_ok).performClick();
		idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Order GL1008 is ready to dispatch with bill GL1008 by Bike Courier", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming finishes this screen and starts the ready-to-dispatch list, Index 4.
		assertTrue(a.isFinishing());
		assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("Index", 0));
		// The service now holds order 1008 under status 2, with the bill number as its ShipmentId.
		assertEquals("GL1008", held(2, 1008).getString("ShipmentId"));
	}

	@Test
	public void readyToDispatchListShowsTheShipments() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(4);
		ListView lv = (ListView) a.findViewById(R.id.lvShipment);
		assertEquals("GL1010,GL1011", column(lv, R.id.txvTransactionId));
		// Each row also shows its shipment id next to the transaction id.
		assertEquals("B7001,B7002", column(lv, R.id.txvShipmentId));
		assertTrue(prefs().getString("BusinessUserOrderList", "").contains("GL1011"));
		sort(a, R.id.amount_dsc);
		assertEquals("GL1011,GL1010", column(lv, R.id.txvTransactionId));
		String saved = prefs().getString("BusinessUserOrderList", "");
		// Sorting rewrites the saved list, so the order in preferences follows the screen.
		assertTrue(saved.indexOf("GL1011") < saved.indexOf("GL1010")); // saved in the order shown
		sort(a, R.id.name_asc);
		assertEquals("MEENA IYER,RAHUL VERMA", column(lv, R.id.txvCustomerName));
		sort(a, R.id.name_dsc);
		assertEquals("RAHUL VERMA,MEENA IYER", column(lv, R.id.txvCustomerName));
		// both were placed yesterday evening, 1010 a minute before 1011
		sort(a, R.id.date_asc);
		assertEquals("GL1010,GL1011", column(lv, R.id.txvTransactionId));
		sort(a, R.id.date_dsc);
		assertEquals("GL1011,GL1010", column(lv, R.id.txvTransactionId));
	}

	@Test
	public void dispatchedListShowsTheOrdersOutForDelivery() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(5);
		ListView lv = (ListView) a.findViewById(R.id.lvShipment);
		assertEquals("GL1012,GL1013", column(lv, R.id.txvTransactionId));
		assertEquals("ARJUN NAIR,PRIYA SHARMA", column(lv, R.id.txvCustomerName));
		sort(a, R.id.name_asc);
		assertEquals("GL1012,GL1013", column(lv, R.id.txvTransactionId));
		sort(a, R.id.name_dsc);
		assertEquals("GL1013,GL1012", column(lv, R.id.txvTransactionId));
	}

	@Test
	public void deliveredListShowsDeliveryPersonAndAssets() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(6);
		// Delivered and cancelled orders use lvDelivered rather than lvShipment.
		ListView lv = (ListView) a.findViewById(R.id.lvDelivered);
		assertEquals(3, lv.getAdapter().getCount());
		View row = row(lv, "GL1014");
		assertEquals("Suresh Babu", ((TextView) row.findViewById(R.id.txv_deliveryboy)).getText().toString());
		assertEquals("Tray: 3, Box: 1", ((TextView) row.findViewById(R.id.txv_carriedassets)).getText().toString());
		assertEquals("Tray: 1, Box: 1", ((TextView) row.findViewById(R.id.txv_pendingassets)).getText().toString());
		assertEquals("No", ((TextView) row.findViewById(R.id.txv_returnedassets)).getText().toString());
		// GL1016 carried no assets, so its whole carried-assets row is hidden rather than showing
		// an empty value.
		assertEquals(View.GONE, row(lv, "GL1016").findViewById(R.id.ll_carriedassets).getVisibility());
		// order 1016 was due yesterday, the others today
		sort(a, R.id.date_dsc);
		// Only GL1016's position is checked, because the two orders due today have no fixed order
		// between them on a date sort.
		assertEquals("GL1016", text(lv, 2, R.id.txvTransactionId));
		sort(a, R.id.date_asc);
		assertEquals("GL1016", text(lv, 0, R.id.txvTransactionId));
		sort(a, R.id.name_asc);
		assertEquals("GL1016,GL1015,GL1014", column(lv, R.id.txvTransactionId)); // Arjun, Meena, Rahul
		sort(a, R.id.name_dsc);
		assertEquals("GL1014,GL1015,GL1016", column(lv, R.id.txvTransactionId));
	}

	@Test
	public void cancelledListShowsTheCancelledOrders() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(7);
		ListView lv = (ListView) a.findViewById(R.id.lvDelivered);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Tray: 2", ((TextView) row(lv, "GL1017").findViewById(R.id.txv_carriedassets)).getText().toString());
		assertEquals(View.GONE, row(lv, "GL1018").findViewById(R.id.ll_deliveryboyname).getVisibility()); // never had one
		// order 1018 was due two days ago, 1017 today
		sort(a, R.id.date_dsc);
		assertEquals("GL1017,GL1018", column(lv, R.id.txvTransactionId));
		sort(a, R.id.date_asc);
		assertEquals("GL1018,GL1017", column(lv, R.id.txvTransactionId));
		sort(a, R.id.name_asc);
		assertEquals("GL1017,GL1018", column(lv, R.id.txvTransactionId)); // Priya, Rahul
		sort(a, R.id.name_dsc);
		assertEquals("GL1018,GL1017", column(lv, R.id.txvTransactionId));
	}

	@Test
	public void readyToDispatchListFollowsEachReload() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> c = start(4);
		idle();
		ListView lv = (ListView) c.get().findViewById(R.id.lvShipment);
		TextView none = (TextView) c.get().findViewById(R.id.txvOrders);
		assertEquals("GL1010,GL1011", column(lv, R.id.txvTransactionId));
		// Assigning a delivery person takes both orders out of ready to dispatch.
		OrderServiceApi.updateOrderDeliveryBoyDetails(app, 1010, 103); // a driver takes both out
		OrderServiceApi.updateOrderDeliveryBoyDetails(app, 1011, 103);
		comeBack(c);
		// Laid-out children are counted rather than adapter rows, so stale rows left on screen
		// would fail this.
		assertEquals(0, lv.getChildCount()); // no rows of the orders gone
		assertEquals("Orders Not Available", none.getText().toString());
		OrderServiceApi.confirmOrderShipmentNew(app, 1008, 101, "GL1008", "1020", 1); // another picker ships 1008
		comeBack(c);
		assertEquals("GL1008", column(lv, R.id.txvTransactionId));
		// Once rows come back, the empty message is cleared to an empty string rather than left in
		// place.
		assertEquals("", none.getText().toString());
	}

	@Test
	public void dispatchedListFollowsEachReload() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> c = start(5);
		idle();
		ListView lv = (ListView) c.get().findViewById(R.id.lvShipment);
		TextView none = (TextView) c.get().findViewById(R.id.txvOrders);
		assertEquals("GL1012,GL1013", column(lv, R.id.txvTransactionId));
		// Locale.ENGLISH keeps the month abbreviation in English whatever the device default is.
		String now = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1012, now, "Suresh Babu"); // both delivered
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1013, now, "Suresh Babu");
		comeBack(c);
		assertEquals(0, lv.getChildCount()); // no rows of the orders gone
		assertEquals("Orders Not Available", none.getText().toString());
		OrderServiceApi.updateOrderDeliveryBoyDetails(app, 1010, 103); // a driver takes 1010 out
		comeBack(c);
		assertEquals("GL1010", column(lv, R.id.txvTransactionId));
		assertEquals("", none.getText().toString());
	}

	@Test
	public void leavingBeforeTheOrdersArriveCrashesNothing() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		for (int index = 3; index <= 7; index++) {
			final List<Runnable> fetches = new ArrayList<Runnable>();
			// Each background task's runnable is stored instead of run, so no fetch can finish
			// before the activity is destroyed. A new list for each index keeps earlier runnables
			// from running twice.
			ShadowPausedAsyncTask.overrideExecutor(new Executor() {
				public void execute(Runnable fetch) {
					fetches.add(fetch);
				}
			});
			ActivityController<MainActivity> c = start(index);
			c.pause().stop().destroy(); // the user leaves while the orders are on their way
			for (Runnable fetch : fetches) {
				// The fetches finish against a destroyed activity. The test passes only if nothing
				// throws and the latest dialog is no longer showing.
				fetch.run();
			}
			idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void dateSortsWorkOnAFrenchDevice() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		Locale device = Locale.getDefault();
		// The French default is set before the lists load, so any date text that the app parses or
		// formats with the default locale would meet French month names. The finally block
		// restores the device locale even when an assertion fails.
		Locale.setDefault(Locale.FRANCE);
		try {
			MainActivity a = openMain(3); // 1009 due yesterday, 1008 today
			ListView lv = (ListView) a.findViewById(R.id.lvShipment);
			sort(a, R.id.date_dsc);
			assertEquals("BGL1008,BGL1009", column(lv, R.id.txvTransactionId));
			sort(a, R.id.date_asc);
			assertEquals("BGL1009,BGL1008", column(lv, R.id.txvTransactionId));
			a = openMain(6); // 1016 due yesterday, the others today
			lv = (ListView) a.findViewById(R.id.lvDelivered);
			sort(a, R.id.date_dsc);
			assertEquals("GL1016", text(lv, 2, R.id.txvTransactionId));
			sort(a, R.id.date_asc);
			assertEquals("GL1016", text(lv, 0, R.id.txvTransactionId));
			a = openMain(7); // 1018 due two days ago, 1017 today
			lv = (ListView) a.findViewById(R.id.lvDelivered);
			sort(a, R.id.date_dsc);
			assertEquals("GL1017,GL1018", column(lv, R.id.txvTransactionId));
			sort(a, R.id.date_asc);
			assertEquals("GL1018,GL1017", column(lv, R.id.txvTransactionId));
		} finally {
			Locale.setDefault(device);
		}
	}

	/**
	 * Fills both fields, taps OK, runs pending work and returns the newest toast's text. Each call
	 * must raise a toast, or it reads the previous one.
	 */
	private static String okWith(Dialog bill, String number, String amount) {
		((TextView) bill.findViewById(R.id.edt_billno)).setText(number);
		((TextView) bill.findViewById(R.id.edt_billamount)).setText(amount);
		bill.findViewById(R.id.txv_ok).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void billNumberAndAmountAreCheckedBeforeAnyCall() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		Dialog bill = billDialog(openMain(3), 0);
		// The checks run in this order: empty number, empty amount, bill number validity, then
		// amount validity. A single-character number fails, 16 characters pass and 17 fail, and an
		// amount of 0.00 is refused.
		assertEquals("Enter Bill Number", okWith(bill, "", ""));
		assertEquals("Enter Bill Amount", okWith(bill, "GL1008", ""));
		assertEquals("Enter Valid Bill Number", okWith(bill, "A", "1020"));
		assertEquals("Enter Valid Bill Amount", okWith(bill, "GL1008-123456789", "0.00")); // 16 characters pass
		assertEquals("Enter Valid Bill Number", okWith(bill, "GL1008-1234567890", "1020")); // 17 do not
		assertTrue(bill.isShowing());
		// Order 1008 is still found among status-5 orders with status 5, so none of the refused
		// attempts reached the service.
		assertEquals(5, held(5, 1008).getInt("CustomerOrderStatusID"));
	}

	@Test
	public void theBranchDeliverySourcesDecideWhatFollows() throws Exception {
		signedIn("viewer", 102, "Anita Rao", 4);
		MainActivity a = openMain(3);
		Dialog loading = ShadowDialog.getLatestDialog();
		billDialog(a, 0);
		// A viewer's tap shows no new dialog, so the latest one is still the dialog shown while
		// the list loaded.
		assertSame(loading, ShadowDialog.getLatestDialog()); // no bill dialog for a viewer

		signedIn("picker", 101, "Ravi Kumar", 2);
		a = openMain(3);
		prefs().edit().putInt("BusinessBranchId", 3).commit(); // a branch without sources: nothing follows
		okWith(billDialog(a, 0), "GL1008", "1020");
		// With no sources, the bill dialog closes, nothing further is shown and the order keeps
		// status 5.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, held(5, 1008).getInt("CustomerOrderStatusID"));

		prefs().edit().putInt("BusinessBranchId", 2).commit(); // one source, sent without asking
		okWith(billDialog(a, 0), "GL1008", "1020");
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		// The service refuses the source it was sent. Dismissing that reply leaves the screen
		// open, unlike a successful dispatch.
		assertEquals("Delivery source is not one of the branch", shadowOf(reply).getMessage().toString());
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyListsSayOrdersNotAvailable() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		prefs().edit().putInt("BusinessBranchId", 2).commit(); // branch 2 has one confirmed order only
		for (int index = 3; index <= 7; index++) {
			assertEquals("Orders Not Available", ((TextView) openMain(index).findViewById(R.id.txvOrders)).getText().toString());
		}
	}

	@Test
	public void eachListShowsTheNetworkErrorWhenTheServiceDoesNotAnswer() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// OrderServiceApi hands back its previous response after a failure: make that one of another operation
		OrderServiceApi.getBranchDeliverySources(app, 1);
		// With the service stopped, each list's load fails. Its error dialog's OK finishes the
		// activity.
		StandInOrderService.stop();
		for (int index = 3; index <= 7; index++) {
			MainActivity a = openMain(index);
			Dialog error = ShadowDialog.getLatestDialog();
			assertTrue(error.isShowing());
			error.findViewById(R.id.txv_ok).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
