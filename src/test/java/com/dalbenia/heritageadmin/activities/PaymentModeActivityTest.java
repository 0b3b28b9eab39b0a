/*
 * Drives the driver's path from the delivery list through the items screen to payment by clicking
 * views as a user would, then checks the screens, the local order database, preferences and the
 * delivery report. viewItems starts a list row's order and opens its items. page and row find a
 * fragment's list and build row views, and returnRow and the tender helpers fill in and confirm
 * the dialogs. A confirmed return finishes ViewItemsActivity, and the tests reopen it after every
 * return or revert before reading its pages. Amounts follow from the order data: GL1010 totals
 * Rs.146.00 and one returned salt is Rs.20.
 */
package com.dalbenia.heritageadmin.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.DeliveryItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReturnItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Items and returns (ViewItemsActivity) and payment (PaymentModeActivity), reached as the app reaches them. */
public class PaymentModeActivityTest extends ServiceTestCase {

	/**
	 * Kept so a test can check that delivering also finishes the delivery screen that led to
	 * payment.
	 */
	private DeliveryActivity delivery;

	/** The driver starts the list row's order and opens its items. Rows: GL1010 cash, GL1011 prepaid with a coupon. */
	private ViewItemsActivity viewItems(int row) {
		signedIn("driver", 103, "Suresh Babu", 3);
		ShippedOrdersActivity list = Robolectric.buildActivity(ShippedOrdersActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lvPending);
		// Builds the row straight from the adapter, with no recycled view, and clicks its start
		// control. idle then runs the work that click queued on the main looper before the next
		// screen is taken.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.txvDeliveryStart).performClick();
		idle();
		delivery = open(DeliveryActivity.class);
		delivery.findViewById(R.id.txvViewItems).performClick();
		return open(ViewItemsActivity.class);
	}

	/**
	 * Returns the view of the first attached fragment of the given type, or throws an
	 * AssertionError naming the type when the activity holds none.
	 */
	private static View page(ViewItemsActivity v, Class<? extends Fragment> type) {
		for (Fragment f : v.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type + " not shown");
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.lst_deliveryitems);
	}

	private static View row(View page, int position) {
		// Each call asks the adapter for a fresh row view, so clicks go through the listeners the
		// adapter binds for that position and text reflects its current data.
		return list(page).getAdapter().getView(position, null, list(page));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Return on the row, yes, and (choice >= 0) that entry of the quantity list. */
	private static void returnRow(View page, int position, int choice) {
		row(page, position).findViewById(R.id.txv_return).performClick();
		// The first alert confirms the return, and only after idle is the quantity dialog the
		// latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		if (choice >= 0) {
			// choice is a position in the spinner, not a quantity. The idle after selecting lets
			// queued selection handling run before OK is pressed.
			Dialog quantity = ShadowDialog.getLatestDialog();
			((Spinner) quantity.findViewById(R.id.spn_spinner)).setSelection(choice);
			idle();
			quantity.findViewById(R.id.txv_ok).performClick();
		}
	}

	private List<Item> localRows() {
		// Reads order 1010's item rows from the local database the items screen edits, so ticks,
		// splits and merges the screen saves can be seen.
		return new OrderDatabaseHelper(app).getItemsByOrder(1010, "Delivery", "http://main");
	}

	private PaymentModeActivity payment(ViewItemsActivity v) {
		// Continue on the delivery page is the only route to PaymentModeActivity used in these
		// tests.
		page(v, DeliveryItemsFragment.class).findViewById(R.id.txv_continue).performClick();
		return open(PaymentModeActivity.class);
	}

	@Test
	public void itemsAreLoadedOnceTickedReturnedAndReverted() {
		ViewItemsActivity v = viewItems(0); // GL1010: salt x3, milk x2
		View items = page(v, DeliveryItemsFragment.class);
		assertEquals("No of Items: 2", text(items, R.id.txv_itemscount));
		// Salt 3 plus milk 2 gives the total quantity of 5.
		assertEquals("Quantity: 5", text(items, R.id.txv_totalquantity));
		row(items, 1).findViewById(R.id.chk_item).performClick();
		// The tick is written to the local row at once, before any continue.
		assertTrue(localRows().get(1).isItemChecked());

		returnRow(items, 0, 2); // quantity list 3, 2, 1: one salt
		// A confirmed return finishes the items screen, so it is reopened to see the split.
		assertTrue(v.isFinishing());
		v = open(ViewItemsActivity.class);
		assertEquals(3, localRows().size()); // kept 2 + returned 1 + milk: the relaunch does not load again
		View returned = page(v, ReturnItemsFragment.class);
		assertEquals("Qunatity: 1", text(row(returned, 0), R.id.txv_quntity));

		row(returned, 0).findViewById(R.id.txv_revert).performClick();
		v = open(ViewItemsActivity.class);
		// After reopening, the revert has emptied the returned page.
		assertEquals(0, list(page(v, ReturnItemsFragment.class)).getAdapter().getCount());
		assertEquals(2, localRows().size()); // the returned salt is merged back into its kept row

		page(v, DeliveryItemsFragment.class).findViewById(R.id.txv_all).performClick(); // Return All
		v = open(ViewItemsActivity.class);
		// With every line returned, Return All hides itself and both lines move to the returned
		// page.
		assertEquals(View.GONE, page(v, DeliveryItemsFragment.class).findViewById(R.id.txv_all).getVisibility());
		assertEquals(2, list(page(v, ReturnItemsFragment.class)).getAdapter().getCount());
		page(v, ReturnItemsFragment.class).findViewById(R.id.txv_all).performClick(); // Revert All
		v = open(ViewItemsActivity.class);
		assertEquals(0, list(page(v, ReturnItemsFragment.class)).getAdapter().getCount());

		PaymentModeActivity p = payment(v);
		// With nothing returned the full Rs.146.00 is payable, and the same total is kept as the
		// preference string "146.0".
		assertEquals("Rs.146.00", text(p, R.id.txv_amount_payable));
		assertEquals("146.0", prefs().getString("Total", null));
	}

	@Test
	public void paymentAfterAReturnDeliversTheLowerBalance() {
		ViewItemsActivity v = viewItems(0);
		returnRow(page(v, DeliveryItemsFragment.class), 0, 2); // one salt, Rs.20
		v = open(ViewItemsActivity.class);
		PaymentModeActivity p = payment(v);
		// Rs.146 less one Rs.20 salt leaves Rs.126.00 to collect.
		assertEquals("Rs.126.00", text(p, R.id.txv_amount_payable));

		p.findViewById(R.id.rl_cashondelivery).performClick();
		// Cash on delivery asks for confirmation first, and the amount dialog is the latest dialog
		// only after yes and idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		Dialog cash = ShadowDialog.getLatestDialog();
		((EditText) cash.findViewById(R.id.edt_receivedamount)).setText("126");
		cash.findViewById(R.id.txv_ok).performClick();
		p.findViewById(R.id.txv_delivered).performClick();
		idle();
		// Cash equal to the balance lets delivery finish the payment, items and delivery screens
		// together.
		assertTrue(p.isFinishing() && v.isFinishing() && delivery.isFinishing());

		// A freshly built ReportActivity lists the order just delivered, with its collected
		// tender.
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		idle();
		ListView lv = (ListView) report.findViewById(R.id.lvPending);
		View delivered = lv.getAdapter().getView(0, null, lv);
		assertEquals("GL1010", text(delivered, R.id.txvTransactionId));
		assertEquals("Cash: 126.00", text(delivered, R.id.txv_collectedamount));
	}

	/**
	 * Opens the card tender dialog, fills amount, MID, TID and auth code, presses OK and returns
	 * the dialog, which stays showing when the entry is refused.
	 */
	private static Dialog card(PaymentModeActivity p, String amount, String mid, String tid, String authCode) {
		p.findViewById(R.id.rl_card_swiping).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		((EditText) card.findViewById(R.id.edt_amount)).setText(amount);
		((EditText) card.findViewById(R.id.edt_mid)).setText(mid);
		((EditText) card.findViewById(R.id.edt_tid)).setText(tid);
		((EditText) card.findViewById(R.id.edt_authcode)).setText(authCode);
		card.findViewById(R.id.txv_ok).performClick();
		return card;
	}

	@Test
	public void tendersAreCheckedBeforeDelivered() throws Exception {
		PaymentModeActivity p = payment(viewItems(0)); // Rs.146.00 to collect
		// A card amount above the Rs.146.00 balance brings an alert, and the dialog stays open.
		assertTrue(card(p, "200", "M1", "T1", "A1").isShowing());
		assertEquals("Card Amount should be less than or equal to Rs.146.00", alert());
		// Blank MID, TID and auth code bring a toast instead of an alert.
		card(p, "100", "", "", "");
		assertEquals("Please Enter All Values", ShadowToast.getTextOfLatestToast());
		card(p, "100", "M1", "T1", "A1");
		assertEquals("Rs.100.00", text(p, R.id.txv_card_swiping_amount));
		p.findViewById(R.id.txv_delivered).performClick();
		// Rs.100 by card against Rs.146 leaves 146 - 100 = 46 to take, so delivery is refused.
		assertEquals("Collected Amount should be equal to Rs.146.00, You should take Rs.46.00 more", alert());
		assertFalse(p.isFinishing());
		// After the refusal, the service still lists the order as out for delivery for user 103.
		assertTrue(OrderServiceApi.getDeliveryBoyOrderDetails(app, 1, 103).getProperty("get_DeliveryBoyOrderDetailsResult").toString().contains("GL1010"));

		p.findViewById(R.id.rl_sodexo).performClick();
		idle();
		Dialog sodexo = ShadowDialog.getLatestDialog();
		TableLayout tenders = (TableLayout) sodexo.findViewById(R.id.tl_denominations);
		assertEquals(3, tenders.getChildCount()); // 50, 100, 250
		((EditText) ((TableRow) tenders.getChildAt(2)).getChildAt(1)).setText("1");
		// The second cell of row 2 is the count of 250s, so entering 1 makes Rs.250.00.
		assertEquals("Amount: Rs.250.00", text(sodexo.getWindow().getDecorView(), R.id.txv_amount));
		sodexo.findViewById(R.id.txv_ok).performClick();
		// The Rs.250.00 total is over the limit the alert states, so this tender is refused.
		assertEquals("Sodexo Amount should be less than or equal to Rs.196.00", alert());
	}

	/**
	 * Opens the physical coupon dialog, enters code and amount, presses OK and returns the dialog
	 * so the caller can dismiss it.
	 */
	private static Dialog coupon(PaymentModeActivity p, String code, String amount) {
		p.findViewById(R.id.rl_physical_coupons).performClick();
		Dialog coupon = ShadowDialog.getLatestDialog();
		((EditText) coupon.findViewById(R.id.edt_couponcode)).setText(code);
		((EditText) coupon.findViewById(R.id.edt_couponamount)).setText(amount);
		coupon.findViewById(R.id.txv_ok).performClick();
		return coupon;
	}

	/** Delivered, and the alert that refuses it. */
	private static String delivered(PaymentModeActivity p) {
		p.findViewById(R.id.txv_delivered).performClick();
		// The refusal keeps payment open, and the returned message is that of the latest alert.
		assertFalse(p.isFinishing());
		return alert();
	}

	@Test
	public void aRefusedTenderEntryLeavesTheCollectedTotalTrue() {
		PaymentModeActivity p = payment(viewItems(0)); // Rs.146.00 to collect
		p.findViewById(R.id.rl_sodexo).performClick();
		idle();
		Dialog sodexo = ShadowDialog.getLatestDialog();
		((EditText) ((TableRow) ((TableLayout) sodexo.findViewById(R.id.tl_denominations)).getChildAt(2)).getChildAt(1)).setText("1");
		sodexo.findViewById(R.id.txv_ok).performClick(); // Rs.250 is refused; the user closes the dialog
		sodexo.dismiss();
		p.findViewById(R.id.rl_cashondelivery).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		Dialog cash = ShadowDialog.getLatestDialog();
		((EditText) cash.findViewById(R.id.edt_receivedamount)).setText("46");
		cash.findViewById(R.id.txv_ok).performClick();
		card(p, "100", "M1", "T1", "A1");
		// Cash 46 plus card 100 make Rs.146.00 paid, which shows the refused Rs.250 was never
		// counted.
		assertEquals("Rs.146.00", text(p, R.id.txv_paid_amount));

		card(p, "100", "M1", "T1", "").dismiss(); // a field left empty clears the card
		assertEquals(View.GONE, p.findViewById(R.id.txv_card_swiping_amount).getVisibility());
		// With the card cleared, only the Rs.46 cash still counts.
		assertEquals("Rs.46.00", text(p, R.id.txv_paid_amount));
		// 100.0 more is 146.0 less the 46 cash still counted; the message writes amounts in this
		// unpadded form.
		assertEquals("Collected Amount should be equal to Rs.146.0, You should take 100.0 more", delivered(p));

		coupon(p, "C1", "100");
		// A Rs.100 coupon fills the same gap the card did.
		assertEquals("Rs.146.00", text(p, R.id.txv_paid_amount));
		coupon(p, "", "100").dismiss(); // so does the coupon with its code left empty
		assertEquals(View.GONE, p.findViewById(R.id.txv_physical_coupons_amount).getVisibility());
		assertEquals("Rs.46.00", text(p, R.id.txv_paid_amount));
		assertEquals("Collected Amount should be equal to Rs.146.0, You should take 100.0 more", delivered(p));

		card(p, "100", "M1", "T1", "A1");
		p.findViewById(R.id.txv_delivered).performClick();
		idle();
		// Cash 46 and card 100 now match the balance, so delivery is accepted.
		assertTrue(p.isFinishing());
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
		idle();
		ListView lv = (ListView) report.findViewById(R.id.lvPending);
		// The report puts each tender on its own line with two decimals, and the card line carries
		// its MID, TID and auth code as entered.
		assertEquals("Cash: 46.00\nCard Swiping: 100.00 (MID=M1,TIDT1,AuthCodeA1)",
				text(lv.getAdapter().getView(0, null, lv), R.id.txv_collectedamount));
	}

	@Test
	public void couponIsRevertedWhenReturnsTakeTheBillBelowItsMinimum() {
		ViewItemsActivity v = viewItems(1); // GL1011: rice 440 + tea 140 paid online, coupon SAVE50 for bills of 500
		// Returns GL1011's second line, tea at 140; -1 leaves the quantity dialog untouched.
		returnRow(page(v, DeliveryItemsFragment.class), 1, -1);
		v = open(ViewItemsActivity.class);
		PaymentModeActivity p = payment(v);
		// The coupon alert is kept before alert() reads it, because its button must be pressed to
		// go on.
		AlertDialog revert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("As total amount is less than minimum bill amount customer applied coupon:SAVE50 worth Rs.50.00 reverted", alert());
		revert.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, p.findViewById(R.id.txv_coupon_text).getVisibility());
		// 580 less the returned 140 is 440, below the 500 minimum, so the Rs.50 coupon is
		// withdrawn: Rs.490.00 is 440 plus 50, and Rs.90.00 is 140 less 50.
		assertEquals("Rs.490.00", text(p, R.id.txv_amount_payable));
		assertEquals("Rs.90.00", text(p, R.id.txv_returnamount));
	}
}
