/*
 * Covers MainActivity's first three drawer sections for a signed-in picker: confirmed orders
 * (Index 0), in picking (1) and picked (2), read back through adapter-built row views. Sorts go
 * through the activity's own menu, and the ListView is looked up again after each one. Starting an
 * order is checked through its confirmation alert, the intent it starts, the values saved to
 * preferences and the local database, and the service's own in-picking list. The last tests switch
 * sections and pause and resume before loads answer, then check that the list still fills and that
 * no dialog is left showing.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pick-up incharge's order lists in MainActivity: confirmed, in picking and picked. */
public class MainActivityPickingTest extends ServiceTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the transaction ids with single spaces; trim drops the trailing space, and an empty
	 * adapter gives "".
	 */
	private static String ids(ListView list) {
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids += text(list.getAdapter().getView(i, null, list), R.id.txvTransactionId) + " ";
		return ids.trim();
	}

	private static String toast() {
		// Toasts here carry a custom view, so their text is read from txvToastMessage. This fails
		// if no toast has been shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	private JSONArray inPicking() throws Exception {
		// Asks the service directly, bypassing the local cache, for status 7 and user 101, and
		// parses the result text as a JSON array.
		return new JSONArray(OrderServiceApi.getBranchOrderDetailsByStatus(app, 1, 1, 7, 101)
				.getProperty("get_BusinessBranchorderdetailsbyStatusResult").toString());
	}

	@Test
	public void confirmedOrdersAreListedCachedSortedAndCalled() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(0);
		ListView list = (ListView) a.findViewById(R.id.lvPending);
		assertEquals(3, list.getAdapter().getCount());
		// Loading also caches all three orders in the local database under the store key.
		assertEquals(3, new OrderDatabaseHelper(app).getBusinessUserOrdersByStore("http://main").size());

		shadowOf(a).clickMenuItem(R.id.amount_dsc);
		list = (ListView) a.findViewById(R.id.lvPending);
		// amount_dsc puts GL1001 first, so its total is the largest of the three.
		assertEquals("GL1001 GL1003 GL1002", ids(list));

		row(list, "GL1002").findViewById(R.id.rlDeliveryMobile).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping the mobile field asks before calling. Confirming starts ACTION_CALL with a tel:
		// URI for the same number.
		assertEquals("Call: 9876500012", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9876500012", call.getDataString());
	}

	@Test
	public void startingAnOrderAssignsItLoadsItsItemsAndOpensIt() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(0);
		// GL1003 is due tomorrow morning, more than two hours away: the picker is asked first.
		row((ListView) a.findViewById(R.id.lvPending), "GL1003").findViewById(R.id.txvPickUpStart).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to pick this order?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("Position", -1));
		// The started order's id, transaction id, item count, total and customer are saved to
		// preferences. Its two items are cached as Pending.
		assertEquals(1003, prefs().getInt("OrderDetailID", 0));
		assertEquals("GL1003", prefs().getString("TransactionId", null));
		assertEquals(2, prefs().getInt("NoofItems", 0));
		assertEquals("310.0", prefs().getString("Total", null));
		assertEquals(503, prefs().getInt("customerid", 0));
		assertEquals(2, new OrderDatabaseHelper(app).getItemsByOrder(1003, "Pending", "http://main").size());
		// The service now lists GL1003 first among this picker's status-7 orders, under the
		// picker's pickup name.
		JSONObject assigned = inPicking().getJSONObject(0);
		assertEquals("GL1003", assigned.getString("TransactionId"));
		assertEquals("Ravi Kumar", assigned.getString("UserName_PickUp"));

		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, opened).setup().get();
		assertEquals("GL1003", order.getSupportActionBar().getTitle());

		// Back in the in-picking list, the picker reopens the order from its row.
		MainActivity list = openMain(1);
		// Reopening from the row starts the detail screen again without any prompt.
		row((ListView) list.findViewById(R.id.lvPending), "GL1003").findViewById(R.id.llListItem).performClick();
		idle();
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inPickingOrdersShowTheirPickerAndRefuseOthers() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(1);
		ListView list = (ListView) a.findViewById(R.id.lvPending);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, new OrderDatabaseHelper(app).getBusinessUserOrdersByStore("http://main").size());
		assertEquals("Ravi Kumar", text(row(list, "GL1004"), R.id.txvUserNamePickUp));
		// The start button is hidden for orders that are already being picked.
		assertEquals(View.GONE, row(list, "GL1004").findViewById(R.id.txvPickUpStart).getVisibility());

		shadowOf(a).clickMenuItem(R.id.name_asc);
		list = (ListView) a.findViewById(R.id.lvPending);
		assertEquals("GL1004 GL1005", ids(list));

		row(list, "GL1005").findViewById(R.id.llListItem).performClick();
		idle();
		// Tapping GL1005 gives a toast and starts no activity.
		assertEquals("Order already started", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pickedOrdersCarryTheirQrCodeUrl() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(2);
		ListView list = (ListView) a.findViewById(R.id.lvShipment);
		assertEquals(2, list.getAdapter().getCount());
		// Every cached picked order's QR URL ends with its transaction id plus .png.
		for (BusinessUserOrderDetails order : new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main"))
			assertEquals("http://127.0.0.1:8085/QR/" + order.getTransactionId() + ".png", order.getQrcode());

		shadowOf(a).clickMenuItem(R.id.amount_dsc);
		assertEquals("BGL1006 BGL1007", ids((ListView) a.findViewById(R.id.lvShipment)));
	}

	private static String sorted(MainActivity a, int option, int list) {
		// The list is found again after the click, so each call reads whatever the sort left on
		// screen.
		shadowOf(a).clickMenuItem(option);
		return ids((ListView) a.findViewById(list));
	}

	@Test
	public void confirmedOrdersSortByDateAndNameInTheChosenDirection() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(0);
		// GL1003 (Meena) is due tomorrow; GL1001 (Priya) and GL1002 (Rahul) today.
		assertEquals("GL1003 GL1001 GL1002", sorted(a, R.id.name_asc, R.id.lvPending));
		assertEquals("GL1002 GL1001 GL1003", sorted(a, R.id.name_dsc, R.id.lvPending));
		assertEquals("GL1002 GL1001 GL1003", sorted(a, R.id.date_asc, R.id.lvPending));
		assertEquals("GL1003 GL1002 GL1001", sorted(a, R.id.date_dsc, R.id.lvPending));
	}

	@Test
	public void inPickingOrdersSortByDateAndNameInTheChosenDirection() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Assigning GL1003 to this picker first gives the in-picking list three orders across two
		// due days.
		OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1003, 101);
		MainActivity a = openMain(1);
		// GL1003 (Meena) is due tomorrow; GL1004 (Arjun) and GL1005 (Priya) today.
		assertEquals("GL1004 GL1003 GL1005", sorted(a, R.id.name_asc, R.id.lvPending));
		assertEquals("GL1005 GL1003 GL1004", sorted(a, R.id.name_dsc, R.id.lvPending));
		assertEquals("GL1005 GL1004 GL1003", sorted(a, R.id.date_asc, R.id.lvPending));
		assertEquals("GL1003 GL1005 GL1004", sorted(a, R.id.date_dsc, R.id.lvPending));
	}

	@Test
	public void pickedOrdersSortByDateAndNameInTheChosenDirection() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(2);
		// BGL1006 (Rahul) was placed yesterday, BGL1007 (Meena) today.
		assertEquals("BGL1007 BGL1006", sorted(a, R.id.name_asc, R.id.lvShipment));
		assertEquals("BGL1006 BGL1007", sorted(a, R.id.name_dsc, R.id.lvShipment));
		// Created dates compare as "MMM dd yyyy" text, which follows the calendar within a month.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
			assertEquals("BGL1006 BGL1007", sorted(a, R.id.date_asc, R.id.lvShipment));
			assertEquals("BGL1007 BGL1006", sorted(a, R.id.date_dsc, R.id.lvShipment));
		}
	}

	/** Picks a drawer section; its list starts loading, and nothing else runs yet. */
	private static void section(MainActivity a, int index) {
		// The drawer click starts the section's fragment, and executePendingTransactions attaches
		// it at once. Because idle is not called, its load stays unanswered.
		ListView drawer = (ListView) a.findViewById(R.id.drawer_list);
		drawer.performItemClick(null, index, index);
		a.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void leavingAListWhileItsOrdersLoadIsSafe() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(2);
		// Three sections are left before their loads answer. After idle, only section 0's list
		// must be on screen with its three orders.
		section(a, 0);
		section(a, 1); // confirmed orders left while loading
		section(a, 2); // in picking left while loading
		section(a, 0); // picked left while loading
		idle();
		assertEquals(3, ((ListView) a.findViewById(R.id.lvPending)).getAdapter().getCount());
	}

	@Test
	public void aListResumedWhileItsOrdersLoadLeavesNoLoadingDialog() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", 0)).setup();
		idle();
		for (int index = 0; index <= 2; index++) {
			section(main.get(), index);
			// Resuming before the first load answers must not leave a loading dialog showing once
			// all pending work has run.
			main.pause().resume(); // back on the list before its first load answered
			idle();
			for (Dialog d : ShadowDialog.getShownDialogs())
				assertFalse("section " + index, d.isShowing());
		}
	}
}
