/*
 * Covers the outward page, where a picker records the assets a delivery person carries with an
 * order, and the inward page, which shows carried counts beside returned ones. Saves and returns
 * go to the order service, and held() reads its record back as name=carried/returned so the test
 * can check what was stored. Counts are typed into the asset table by id, and a successful save or
 * return shows a toast and finishes to login. Other cases refuse incomplete cash, confirm partial
 * returns, drop a previous choice after a failed load, and ignore loads that finish after destroy.
 */
package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.LoginPageActivity;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import orderservice.StandInOrderService;

/** Drawer items 9 and 10: assets a delivery person carries out with an order, and brings back. */
public class OutwardInwardAssetsFragmentTest extends ServiceTestCase {

	private static String selected(MainActivity a, int spinner) {
		// getSelectedItem gives null on an empty spinner, and String.valueOf turns that into
		// "null" without throwing.
		return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
	}

	/** Row i of the asset table: its cells' texts joined by "|". */
	private static String row(MainActivity a, int i) {
		TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.tl_assets)).getChildAt(i);
		StringBuilder s = new StringBuilder();
		// A cell with empty text leaves an empty piece, so "Box : |1|" means the returned cell is
		// blank.
		for (int k = 0; k < r.getChildCount(); k++) s.append(k > 0 ? "|" : "").append(((TextView) r.getChildAt(k)).getText());
		return s.toString();
	}

	private static void enter(MainActivity a, int assetId, String count) {
		((EditText) a.findViewById(R.id.tl_assets).findViewById(assetId)).setText(count);
	}

	private static String toast() {
		// The toast uses its own view, so the message is read from that view's text field.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	/** The message of the alert dialog showing now, or null. */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so an alert that was already answered cannot satisfy
		// a later assertNull.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The asset counts the service holds for an order: "name=carried/returned,...". */
	private String held(int orderId, int deliveryBoyId) throws Exception {
		// The service is called directly with the order and delivery person ids, and its result
		// property is parsed as a JSON array with one object per asset.
		JSONArray rows = new JSONArray(OrderServiceApi.getCarriedAssetsDetails(app, orderId, deliveryBoyId)
				.getProperty("get_CarriedAssetsDetailsResult").toString());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			// For example, four trays carried and none returned become "Tray=4/0".
			s.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("AssetName")).append('=')
					.append(rows.getJSONObject(i).getInt("AssetValue")).append('/').append(rows.getJSONObject(i).getInt("ReturnAssetValue"));
		}
		return s.toString();
	}

	private void finishedToLogin(MainActivity a) {
		// Success both finishes the main activity and starts the login page.
		assertTrue(a.isFinishing());
		assertEquals(LoginPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void outwardSavesTheCountsCarriedWithTheChosenOrder() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(9);
		assertEquals("Suresh Babu", selected(a, R.id.spn_deliveryboy));
		assertEquals("GL1012", selected(a, R.id.spn_order));
		// The first delivery person and that person's first order are preselected, and row 2 shows
		// the cash of 500 carried.
		assertEquals("Cash : |500", row(a, 2));
		// the counts are typed in the table only: the fragment sends nothing of the three loose fields
		assertEquals(View.GONE, a.findViewById(R.id.edt_trays).getVisibility());

		((Spinner) a.findViewById(R.id.spn_deliveryboy)).setSelection(1);
		idle();
		assertEquals("GL1013", selected(a, R.id.spn_order));
		assertEquals("Box : |1", row(a, 1));
		// Clearing Box, the only prefilled count, leaves no asset to save, so the save is refused.
		enter(a, 2, "");
		a.findViewById(R.id.txv_save).performClick();
		assertEquals("No Asset selected", toast());

		enter(a, 1, "4");
		enter(a, 2, "1");
		a.findViewById(R.id.txv_save).performClick();
		idle();
		assertEquals("Assets recorded for order GL1013: Tray: 4, Box: 1", toast());
		// Tray 4 and Box 1 saved for GL1013 under person 104 come back with carried set and
		// returned at zero.
		assertEquals("Tray=4/0,Box=1/0", held(1013, 104));
		finishedToLogin(a);
	}

	@Test
	public void outwardSaveAsksForTheOrderWhenThePersonHasNoneOut() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Acknowledging delivery of GL1012 takes it off the outward list, so the order spinner is
		// empty and the save asks for an order.
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1012, now(), "Suresh Babu");
		MainActivity a = openMain(9);
		assertEquals("Suresh Babu", selected(a, R.id.spn_deliveryboy));
		assertEquals(0, ((Spinner) a.findViewById(R.id.spn_order)).getCount());
		a.findViewById(R.id.txv_save).performClick();
		assertEquals("Select Order", toast());
	}

	@Test
	public void inwardShowsCarriedAndReturnedAndRecordsAConfirmedPartialReturn() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(10);
		assertEquals("GL1014", selected(a, R.id.spn_order));
		// The inward rows read name|carried|returned: three trays out and two back, one box out
		// and none back.
		assertEquals("Tray : |3|2", row(a, 0));
		assertEquals("Box : |1|", row(a, 1));
		assertEquals("Delivered", ((TextView) a.findViewById(R.id.txv_orderstatus)).getText().toString());
		assertEquals("Cash: 524.00", ((TextView) a.findViewById(R.id.txv_paymentdetails)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txv_returned).getVisibility());

		// Three trays are typed but no box is returned, so the return is short and asks for
		// confirmation first.
		enter(a, 1, "3");
		enter(a, 2, "0");
		a.findViewById(R.id.txv_returned).performClick();
		assertEquals("Not returned all assets, Are you sure do u want to complete?", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Returned assets recorded for order GL1014; pending Box: 1", toast());
		// After the positive answer the trays count as fully back while the box stays pending, as
		// the toast says.
		assertEquals("Tray=3/3,Box=1/0", held(1014, 103));
		finishedToLogin(a);
	}

	@Test
	public void inwardReturnInsistsOnTheCashInFull() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Acknowledging GL1012 moves it to the inward list, where its cash row asks for the full
		// carried amount back.
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1012, now(), "Suresh Babu");
		MainActivity a = openMain(10);
		assertEquals("GL1012", selected(a, R.id.spn_order));
		assertEquals("Cash : |500|", row(a, 1));
		View returned = a.findViewById(R.id.txv_returned);

		enter(a, 1, "2");
		returned.performClick();                       // no cash entered
		assertEquals("You should return total cash amount", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		enter(a, 3, "300");
		returned.performClick();                       // part of the cash
		assertEquals("You should return total cash amount", alert());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Neither refused attempt wrote anything; both returned counts are still zero.
		assertEquals("Tray=2/0,Cash=500/0", held(1012, 103));

		enter(a, 1, "1");
		enter(a, 3, "500");
		returned.performClick();                       // all the cash, a tray short
		assertEquals("Not returned all assets, Are you sure do u want to complete?", alert());
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining the confirmation stores nothing either.
		assertEquals("Tray=2/0,Cash=500/0", held(1012, 103));

		enter(a, 1, "2");
		returned.performClick();
		// Full trays and the full cash need no confirmation, and both returned counts now equal
		// those carried.
		assertNull(alert());
		assertEquals("Tray=2/2,Cash=500/500", held(1012, 103));
	}

	@Test
	public void outwardSaveAfterAFailedLoadKeepsNothingOfThePreviousChoice() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(9);
		// With the service stopped, choosing the second person fails to load; cancelling that
		// dialog must leave no order selected from before.
		StandInOrderService.stop();
		((Spinner) a.findViewById(R.id.spn_deliveryboy)).setSelection(1);
		idle();                                        // Imran Khan's orders fail to load
		ShadowDialog.getLatestDialog().cancel();
		a.findViewById(R.id.txv_save).performClick();
		assertEquals("Select Order", toast());         // GL1012 is not saved with Imran Khan

		StandInOrderService.start(8085);
		// After the restart GL1010 is given to person 103 as well, so the order spinner lists it
		// at position 0 ahead of GL1012.
		OrderServiceApi.updateOrderDeliveryBoyDetails(app, 1010, 103);   // Suresh Babu takes GL1010 out too
		a = openMain(9);
		((Spinner) a.findViewById(R.id.spn_order)).setSelection(1);
		idle();
		assertEquals("Tray : |2", row(a, 0));          // GL1012's
		// Stopping the service again makes the switch back to GL1010 fail while the table still
		// holds the rows of GL1012.
		StandInOrderService.stop();
		((Spinner) a.findViewById(R.id.spn_order)).setSelection(0);
		idle();                                        // GL1010's assets fail to load
		assertEquals("GL1010", selected(a, R.id.spn_order));
		ShadowDialog.getLatestDialog().cancel();
		a.findViewById(R.id.txv_save).performClick();
		assertEquals("No Asset selected", toast());    // GL1012's tray and cash are not saved under GL1010
	}

	@Test
	public void assetsLoadsFinishingAfterTheScreenIsLeftAreDropped() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", 10)).setup();
		// The dialog showing after setup is kept so the loop below can tell when the selection's
		// load shows a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		((Spinner) c.get().findViewById(R.id.spn_order)).setSelection(1);
		while (ShadowDialog.getLatestDialog() == before) shadowOf(Looper.getMainLooper()).runOneTask();
		c.pause().stop().destroy();                    // the order's assets are still on their way
		idle();
		// The test passes only if the late asset result does not fail when it reaches the
		// destroyed activity.
		assertTrue(c.get().isDestroyed());
	}

	@Test
	public void inwardTakesBackACashAmountOfAThousandOrMore() throws Exception {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(9);
		// A four-digit cash amount is saved outward together with the prefilled two trays.
		enter(a, 3, "1500");
		a.findViewById(R.id.txv_save).performClick();
		idle();
		assertEquals("Tray=2/0,Cash=1500/0", held(1012, 103));
		OrderServiceApi.insertOrderDeliveryAcknowledgement(app, 1012, now(), "Suresh Babu");

		a = openMain(10);
		assertEquals("GL1012", selected(a, R.id.spn_order));
		enter(a, 1, "2");
		enter(a, 3, "1500");
		a.findViewById(R.id.txv_returned).performClick();
		// Returning 1500 against 1500 carried is the full cash, so no alert appears and both
		// counts are recorded as back.
		assertNull(alert());
		assertEquals("Tray=2/2,Cash=1500/1500", held(1012, 103));
	}

	private static String now() {
		// Gives the timestamp in the format passed to the acknowledgement call, with US month
		// names so it does not depend on the default locale.
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date());
	}
}
