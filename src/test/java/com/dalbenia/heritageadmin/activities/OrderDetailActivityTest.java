/*
 * Robolectric tests walk a picker through one order. The order is opened from MainActivity's
 * in-picking list, and tapping an item in the Items tab opens ItemsDetailActivity's pages. Items
 * are marked by scans, spinner dialogs, weight dialogs and remarks, and the order is finally
 * confirmed. Each completed step starts a new ItemsDetailActivity with the items still unpicked.
 * follow rebuilds that activity from a parcelled copy of the started intent and destroys the
 * finished one. Results are checked on screen through toasts, dialog texts and tab counts, in
 * OrderDatabaseHelper rows keyed by order, item and picked flag, and, after confirming, through
 * OrderServiceApi.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import barcode.scanner.device.api.BarcodeScanner;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.FoundFragment;
import com.dalbenia.heritageadmin.fragments.ItemsDetailFragment;
import com.dalbenia.heritageadmin.fragments.ItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReviewFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Picking one order: the Items pages, the Found and Review tabs, and confirming it to billing. */
public class OrderDetailActivityTest extends ServiceTestCase {

	/**
	 * The current order screen. openOrder replaces it, and tests pause, resume or recreate it
	 * around ItemDetailsActivity so its tabs reload.
	 */
	private ActivityController<OrderDetailActivity> order;
	/**
	 * The current picking pages, or null before the first follow. follow destroys it once it is
	 * finishing and then replaces it.
	 */
	private ActivityController<ItemsDetailActivity> pages;

	/** Signs the picker in and opens the order from MainActivity's in-picking list, as the row tap does. */
	private OrderDetailActivity openOrder(int orderId) {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Every order other than 1004 is first assigned to in-charge 101, the id given to
		// signedIn, before MainActivity loads its list.
		if (orderId != 1004)
			OrderServiceApi.updateOrderPickUpInchargeDetails(app, orderId, 101);
		MainActivity main = openMain(1);
		// Finds the list row by its "GL" + id text and clicks its inner layout, which starts
		// OrderDetailActivity.
		row((ListView) main.findViewById(R.id.lvPending), "GL" + orderId).findViewById(R.id.llListItem).performClick();
		idle();
		order = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		return order.get();
	}

	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
		// Returns the first attached fragment of the type, or null if none is attached.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** Taps the named item of a tab's list, on a row view the list reuses; returns the intent the tap started. */
	private static Intent tap(Fragment tab, String name) {
		ExpandableListView lv = (ExpandableListView) tab.getView().findViewById(R.id.lvExp);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// Each matching child is drawn twice, the second time with the first view passed back as
		// convertView. The click therefore lands on a reused row, where listeners bound only on
		// fresh views would be missed. If several children carry the name, each one is clicked.
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (((Item) ad.getChild(g, c)).getItemName().equals(name))
					ad.getChildView(g, c, false, ad.getChildView(g, c, false, null, lv), lv).findViewById(R.id.ll).performClick();
		// The first started activity not yet taken from the shadow, or null if the click started
		// nothing.
		return shadowOf(tab.getActivity()).getNextStartedActivity();
	}

	/** Starts ItemsDetailActivity from the intent a screen started, delivered as the system does, ending the finished one. */
	private ItemsDetailActivity follow(Intent sent) {
		// A round trip through a Parcel makes the Item extras fresh copies, as the system delivers
		// them. Changes made on the picking screen therefore cannot reach the sender's objects
		// through shared references.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the Item class loader, the parcelled Item list in the extras could not be
		// unmarshalled.
		delivered.setExtrasClassLoader(Item.class.getClassLoader());
		// Tears down the previous pages once they are finishing, so only one picking screen is
		// live at a time.
		if (pages != null && pages.get().isFinishing())
			pages.pause().stop().destroy();
		pages = Robolectric.buildActivity(ItemsDetailActivity.class, delivered).setup();
		idle();
		return pages.get();
	}

	private ItemsDetailActivity next(Activity a) {
		return follow(shadowOf(a).getNextStartedActivity());
	}

	/** Presses "Found" on the given page. */
	private static void found(ItemsDetailActivity a, int page) {
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(page);
		idle();
		// The ViewPager also attaches the fragments of neighbouring pages, so the fragment is
		// picked by its item-name text matching the item at page, not by its position.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof ItemsDetailFragment && ((TextView) f.getView().findViewById(R.id.txv_itemname)).getText()
					.equals(a.items.get(page).getItemName()))
				f.getView().findViewById(R.id.txv_mark_as_found).performClick();
		idle();
	}

	private static void scan(ItemsDetailActivity a, String code) {
		// The code is handed to BarcodeScanner before the scan menu item is pressed, so that press
		// reads it.
		BarcodeScanner.deliver(code);
		shadowOf(a).clickMenuItem(R.id.scan);
		idle();
	}

	/** Chooses an entry in the spinner dialog shown and presses its OK. */
	private static void choose(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner s = (Spinner) d.findViewById(R.id.spn_spinner);
		// Calls the selection listener directly, with position as both position and id, so the
		// choice counts as a user selection before OK is pressed.
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
		d.findViewById(R.id.txv_ok).performClick();
		idle();
	}

	private static void remark(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstv_items)).performItemClick(null, position, position);
		idle();
	}

	private static void weigh(Dialog d, String weight) {
		((EditText) d.findViewById(R.id.edt_weight)).setText(weight);
		d.findViewById(R.id.txv_ok).performClick();
		idle();
	}

	private static String toast() {
		// The toast uses a custom layout, so its text is read from txvToastMessage. A plain toast
		// such as "Item not matched" is read with getTextOfLatestToast instead.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	private static String names(ItemsDetailActivity a) {
		// Joins names with a trailing "; ", e.g. "Onion; Basmati Rice 5 kg; ".
		String names = "";
		for (Item i : a.items)
			names += i.getItemName() + "; ";
		return names;
	}

	private Item stored(int orderId, int itemId, int picked) {
		// One item id can have several rows told apart by the picked flag, which takes the values
		// 0, 1 and 2 here. For example, a short pick leaves item 208 with a picked row of 3 and an
		// unpicked row of 1. Returns null when no row matches.
		for (Item i : new OrderDatabaseHelper(app).getItemsByOrder(orderId, "Pending", "http://main"))
			if (i.getItemId() == itemId && i.getPicked() == picked)
				return i;
		return null;
	}

	@Test
	public void pickingMarksEachItemWithItsDialogsThenOpensFound() {
		OrderDetailActivity o = openOrder(1004);
		assertEquals("GL1004", o.getSupportActionBar().getTitle());
		// The tap hands the picking screen every unpicked item, starting with the one tapped.
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Toned Milk 500 ml"));
		assertEquals("Toned Milk 500 ml; Onion; Basmati Rice 5 kg; ", names(a));

		// The scanner device reads codes against the page's barcodes; milk is ordered twice.
		scan(a, "1234");
		// A code matching no barcode on the page is refused with a plain toast.
		assertEquals("Item not matched", ShadowToast.getTextOfLatestToast());
		scan(a, "8909");
		// Entry 0 picks both ordered milks, as the stored quantity of 2 below confirms.
		choose(0);
		assertEquals("Item has been picked", toast());

		a = next(a);
		// The next pages hold only what is left unpicked, so milk is gone.
		assertEquals("Onion; Basmati Rice 5 kg; ", names(a));
		found(a, 0);
		Dialog weight = ShadowDialog.getLatestDialog();
		// The limits run from 10% under to 25% over the ordered weight: for 1 kg, 1 × 0.9 = 0.900
		// and 1 × 1.25 = 1.250.
		assertEquals("Enter weighed quantity between 0.900kg to 1.250kg",
				((TextView) weight.findViewById(R.id.txv_quantity_limits)).getText().toString());
		weigh(weight, "1.200");

		a = next(a);
		found(a, 0);
		choose(1); // price 475.0 of "450.0,475.0"
		choose(1); // barcode 8902 of "8901,8902"
		assertEquals("Items Completed", toast());
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), back.getComponent().getClassName());
		// After the last item the order screen is reopened at tab position 1, and the old order
		// screen finishes.
		assertEquals(1, back.getIntExtra("Position", 0));
		assertTrue(o.isFinishing());

		assertEquals(2, stored(1004, 208, 1).getQuantity());
		// The weighed 1.2 kg replaces the customer quantity, and the display text is rebuilt from
		// it.
		assertEquals(1.2, stored(1004, 205, 1).getMinPurchaseCust(), 0.0001);
		assertTrue(stored(1004, 205, 1).getMinPurchaseDisp().startsWith("1.2 kg - Rs. "));
		assertEquals(475.0, stored(1004, 202, 1).getPrice(), 0.001);
		assertEquals("8902", stored(1004, 202, 1).getBarCode());
	}

	@Test
	public void pickedItemsAreReviewedInEachTabThenConfirmSendsTheOrderToBilling() throws Exception {
		OrderDetailActivity o = openOrder(1001);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Iodised Salt 1 kg"));
		assertEquals("Iodised Salt 1 kg; Tomato; Basmati Rice 5 kg; ", names(a));
		scan(a, "8901001");
		// Entry 1 picks 1 of the 2 salts, and the remark that follows records why the pick is
		// short.
		choose(1); // 1 of 2
		remark(0);
		a = next(a);
		found(a, 0);
		weigh(ShadowDialog.getLatestDialog(), "0.500");
		a = next(a);
		found(a, 0);
		choose(1); // price 475.0 of "450.0,475.0"
		choose(1); // barcode 8902
		assertEquals("Items Completed", toast());

		// Rebuilds the order screen from the intent that "Items Completed" started.
		order = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		idle();
		o = order.get();
		assertEquals("1/1", ((TextView) fragment(o, ReviewFragment.class).getView()
				.findViewById(R.id.txvNonPickedItemsCount)).getText().toString());

		// Found -> not found, with a remark.
		Intent change = tap(fragment(o, FoundFragment.class), "Basmati Rice 5 kg");
		// The order screen is paused while the item screen is in front and resumed afterwards, so
		// its tabs reload from the database.
		order.pause();
		ItemDetailsActivity d = Robolectric.buildActivity(ItemDetailsActivity.class, change).setup().get();
		d.findViewById(R.id.txv_replace_or_refund_item).performClick();
		remark(0);
		assertEquals("Marked as not found", toast());
		assertTrue(d.isFinishing());
		order.resume();
		idle();
		// Moving the rice to not found raises the Review count from 1/1 to 2/2.
		assertEquals("2/2", ((TextView) fragment(o, ReviewFragment.class).getView()
				.findViewById(R.id.txvNonPickedItemsCount)).getText().toString());

		// Review -> found again, at the second MRP.
		change = tap(fragment(o, ReviewFragment.class), "Basmati Rice 5 kg");
		order.pause();
		d = Robolectric.buildActivity(ItemDetailsActivity.class, change).setup().get();
		d.findViewById(R.id.txv_mark_as_found).performClick();
		choose(1);
		choose(1);
		assertEquals("Item has been picked", toast());
		order.resume();
		idle();

		fragment(o, FoundFragment.class).getView().findViewById(R.id.txvConfirmOrder).performClick();
		idle();
		Intent main = shadowOf(o).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Confirming returns to MainActivity at index 2 and clears PickupStart to "false".
		assertEquals(2, main.getIntExtra("Index", 0));
		assertEquals("false", prefs().getString("PickupStart", null));
		// After confirming, the order appears in the final-orders list fetched with status 8.
		assertTrue(OrderServiceApi.getFinalOrdersByStatusApp(app, 1, 1, 8)
				.getProperty("get_GetFinalOrdersByStatus_AppResult").toString().contains("GL1001"));
		JSONArray billed = new JSONArray(OrderServiceApi.getFinalOrderItemDetailsForDelivery(app, 1001)
				.getProperty("get_finalorderItemdetailsbyOrderID_DeliveryResult").toString());
		// The short-picked salt is billed at quantity 1 with the remark chosen by remark(0).
		assertEquals("Iodised Salt 1 kg 1 Stock not found", billed.getJSONObject(0).getString("ItemName") + " "
				+ billed.getJSONObject(0).getInt("Quantity") + " " + billed.getJSONObject(0).getString("Remarks"));
		assertEquals(475.0, billed.getJSONObject(1).getDouble("Price"), 0.001);
		// The rice, found again at the second MRP, is billed at 475.0 each, and its total of 475.0
		// matches a quantity of 1.
		assertEquals(475.0, billed.getJSONObject(1).getDouble("Total"), 0.001);
		assertEquals(3, billed.length());
	}

	@Test
	public void weighedItemNeedsThreeDecimalsWithinTenPercentUnderAndQuarterOver() {
		OrderDetailActivity o = openOrder(1004);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Onion"));
		found(a, 0);
		Dialog weight = ShadowDialog.getLatestDialog();
		// "1.25" has only two decimals and is refused; the weight needs three.
		weigh(weight, "1.25");
		assertEquals("Enter Correct Weight", toast());
		// 0.899 is just below 0.900 and 1.251 just above 1.250. Each raises an alert, and the row
		// with picked flag 2 stays in place.
		for (String outside : new String[] { "0.899", "1.251" }) {
			weigh(weight, outside);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("Picked quantity is more or less"));
			assertNotNull(stored(1004, 205, 2));
		}
		// The lower bound itself is accepted, so the limits are inclusive.
		weigh(weight, "0.900");
		assertEquals("Item has been picked", toast());
		assertEquals(0.9, stored(1004, 205, 1).getMinPurchaseCust(), 0.0001);
	}

	@Test
	public void freeItemWaitsForItsMasterLineAndSurvivesAShortPick() {
		OrderDetailActivity o = openOrder(1002);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Sandal Soap 100 g"));
		assertEquals("Sandal Soap 100 g; Herbal Toothpaste 150 g; Toned Milk 500 ml; ", names(a));
		found(a, 0);
		// The free soap is refused until its master line is picked, and its row with picked flag 2
		// stays.
		assertEquals("Please pick master item first", toast());
		assertNotNull(stored(1002, 207, 2));

		// 3 of the 4 milks, scanned on the last page: the free soap stays to be picked.
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
		scan(a, "8909");
		choose(1);
		remark(0);
		// The short pick splits the milk into 3 picked and 1 unpicked, yet the next pages no
		// longer offer milk.
		assertEquals(3, stored(1002, 208, 1).getQuantity());
		assertEquals(1, stored(1002, 208, 0).getQuantity());

		a = next(a);
		assertEquals("Sandal Soap 100 g; Herbal Toothpaste 150 g; ", names(a));
		found(a, 1);
		choose(0); // one of the toothpaste's three barcodes
		a = next(a);
		assertEquals("Sandal Soap 100 g; ", names(a));
		// Once the milk line is picked, the soap is accepted with quantity 1.
		found(a, 0);
		assertEquals("Items Completed", toast());
		assertEquals(1, stored(1002, 207, 1).getQuantity());
	}

	@Test
	public void shortPickOnTheLastPageKeepsTheOtherItems() {
		OrderDetailActivity o = openOrder(1003);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Assam Tea 250 g"));
		assertEquals("Assam Tea 250 g; Cream Biscuits 200 g; ", names(a));
		found(a, 1);
		// Entry 1 is 2 of the 3 biscuits, entry 0 of the price spinner is 50.0, and remark 1 is
		// stored as the item's remark.
		choose(1); // 2 of 3
		choose(0); // price 50.0
		remark(1);
		assertEquals("MRP mismatch", stored(1003, 203, 1).getRemarks());
		// Only the tea remains, though the short pick was made on the last page.
		assertEquals("Assam Tea 250 g; ", names(next(a)));
	}

	@Test
	public void confirmIsRefusedWhileAnItemIsUnpicked() throws Exception {
		OrderDetailActivity o = openOrder(1004);
		// Changes item 202 of order 1004 directly through the database helper, leaving it unpicked
		// when confirm is pressed.
		new OrderDatabaseHelper(app).updatePendingItemRemarks("", 202, 1004, 1, "http://main", 440);
		((ViewPager) o.findViewById(R.id.viewPager)).setCurrentItem(1);
		idle();
		fragment(o, FoundFragment.class).getView().findViewById(R.id.txvConfirmOrder).performClick();
		idle();
		assertEquals("Please pick all items", toast());
		// Refusing to confirm starts no activity, and the order stays in the status 7 list for
		// in-charge 101.
		assertEquals(null, shadowOf(o).getNextStartedActivity());
		assertTrue(OrderServiceApi.getBranchOrderDetailsByStatus(app, 1, 1, 7, 101)
				.getProperty("get_BusinessBranchorderdetailsbyStatusResult").toString().contains("GL1004"));
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Presses "Replace or refund" on the given page and chooses the first remark. */
	private static void notFound(ItemsDetailActivity a, int page) {
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(page);
		idle();
		// Chooses the fragment by its name text, as found does, because neighbouring pages'
		// fragments are attached too.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof ItemsDetailFragment && text(f, R.id.txv_itemname).equals(a.items.get(page).getItemName()))
				f.getView().findViewById(R.id.txv_replace_or_refund_item).performClick();
		idle();
		remark(0);
	}

	@Test
	public void orderTabsAndItemPagesKeepTheirOrderWhenTheScreenIsRecreated() {
		openOrder(1004);
		order.recreate();
		idle();
		OrderDetailActivity o = order.get();
		// After recreation the Items tab still counts 3 items.
		assertEquals("3", text(fragment(o, ItemsFragment.class), R.id.txvNoofItems));
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Toned Milk 500 ml"));

		// Recreating the pages must keep the tapped milk at page 0 for found(a, 0) to reach it.
		pages.recreate();
		idle();
		a = pages.get();
		found(a, 0);
		choose(0); // 2 of 2
		assertEquals("Item has been picked", toast());
		assertEquals(2, stored(1004, 208, 1).getQuantity());
	}

	@Test
	public void weighedItemsArePickedOnADeviceWritingDecimalCommas() {
		Locale before = Locale.getDefault();
		try {
			OrderDetailActivity o = openOrder(1004);
			ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Onion"));
			// German is set only after the lists are built, so the numbers typed and formatted
			// from here on use decimal commas.
			Locale.setDefault(Locale.GERMANY);
			// The page's Found button: 0.950 kg at 30.0 is 28.5.
			found(a, 0);
			weigh(ShadowDialog.getLatestDialog(), "0.950");
			assertEquals("Item has been picked", toast());
			assertEquals(0.95, stored(1004, 205, 1).getMinPurchaseCust(), 0.0001);

			// Found -> not found, then Review -> found again, weighed 1.050 kg.
			order.pause().resume();
			((ViewPager) o.findViewById(R.id.viewPager)).setCurrentItem(1);
			idle();
			Intent change = tap(fragment(o, FoundFragment.class), "Onion");
			ItemDetailsActivity d = Robolectric.buildActivity(ItemDetailsActivity.class, change).setup().get();
			d.findViewById(R.id.txv_replace_or_refund_item).performClick();
			remark(0);
			order.pause().resume();
			idle();
			change = tap(fragment(o, ReviewFragment.class), "Onion");
			d = Robolectric.buildActivity(ItemDetailsActivity.class, change).setup().get();
			d.findViewById(R.id.txv_mark_as_found).performClick();
			weigh(ShadowDialog.getLatestDialog(), "1.050");
			assertEquals("Item has been picked", toast());
			assertTrue(d.isFinishing());
			// Restored before the next order is opened, so that order loads under the device
			// locale, then German is set again before the scan.
			Locale.setDefault(before);

			// A scan on the weighed page: 0.555 kg of tomato at 40.0 is 22.2.
			o = openOrder(1001);
			a = follow(tap(fragment(o, ItemsFragment.class), "Tomato"));
			Locale.setDefault(Locale.GERMANY);
			scan(a, "2100204");
			weigh(ShadowDialog.getLatestDialog(), "0.555");
			assertEquals("Item has been picked", toast());
			assertEquals(0.555, stored(1001, 204, 1).getMinPurchaseCust(), 0.0001);
		} finally {
			// Restores the locale even when an assertion fails, so later tests are not run in
			// German.
			Locale.setDefault(before);
		}
	}

	@Test
	public void scannedItemKeptAtItsOwnPriceIsNotMarkedChanged() {
		OrderDetailActivity o = openOrder(1003);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Cream Biscuits 200 g"));
		scan(a, "8903");
		choose(0); // 3 of 3
		// Keeping the item's own price leaves isModified at 0.
		choose(0); // price 50.0 of "50.0,55.0", the item's own
		assertEquals("Item has been picked", toast());
		assertEquals(0, stored(1003, 203, 1).getIsModified());
	}

	@Test
	public void itemOpenedFromTheItemsListCanBeMarkedFound() {
		OrderDetailActivity o = openOrder(1004);
		ItemsDetailActivity a = follow(tap(fragment(o, ItemsFragment.class), "Toned Milk 500 ml"));
		notFound(a, 0);
		order.pause().resume();
		((ViewPager) o.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		// The item screen as the Items list opens it (ItemListAdapter sends From "Items").
		Intent change = tap(fragment(o, ReviewFragment.class), "Toned Milk 500 ml").putExtra("From", "Items");
		ItemDetailsActivity d = Robolectric.buildActivity(ItemDetailsActivity.class, change).setup().get();
		d.findViewById(R.id.txv_mark_as_found).performClick();
		// Entry 1 picks 1 of the 2 milks, as the stored quantity confirms.
		choose(1); // 1 of 2
		assertEquals("Item has been picked", toast());
		assertTrue(d.isFinishing());
		assertEquals(1, stored(1004, 208, 1).getQuantity());
	}

	@Test
	public void eachTapOpensTheUnpickedItemsOnceStartingWithTheTappedOne() {
		Fragment items = fragment(openOrder(1004), ItemsFragment.class);
		// The intents are read without building the picking screen, so nothing is picked between
		// the two taps.
		assertEquals("Toned Milk 500 ml; Onion; Basmati Rice 5 kg; ", names(tap(items, "Toned Milk 500 ml")));
		String second = names(tap(items, "Onion"));   // back from the picking screen without picking, then another item
		// "A; B; C; " splits into 3 names because the trailing empty piece is dropped, so no item
		// appears twice.
		assertEquals(3, second.split("; ").length);
		assertTrue(second.startsWith("Onion; "));
	}

	/** The names of the items a tap hands the picking screen. */
	private static String names(Intent sent) {
		String names = "";
		// Reads the "Items" list straight from the started intent, with no parcel round trip.
		for (Item i : sent.<Item>getParcelableArrayListExtra("Items"))
			names += i.getItemName() + "; ";
		return names;
	}
}
