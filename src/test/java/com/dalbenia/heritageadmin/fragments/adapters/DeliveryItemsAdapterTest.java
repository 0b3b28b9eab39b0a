/*
 * Each test signs in as a driver and walks from ShippedOrdersActivity through DeliveryActivity to
 * ViewItemsActivity. It then works the DeliveryItemsFragment and ReturnItemsFragment lists by
 * clicking views taken straight from their adapters. A confirmed return or revert finishes the
 * activity, so the tests reopen ViewItemsActivity before reading the lists again.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.DeliveryActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ShippedOrdersActivity;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.DeliveryItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReturnItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The delivery person's items page (ViewItemsActivity): ticking, returning and reverting items. */
public class DeliveryItemsAdapterTest extends ServiceTestCase {

	/** The driver opens the list row's order (0: GL1010 to start, 2: GL1012 already started) and its items. */
	private ViewItemsActivity viewItems(int row) {
		signedIn("driver", 103, "Suresh Babu", 3);
		ShippedOrdersActivity list = Robolectric.buildActivity(ShippedOrdersActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lvPending);
		// Row 0 is clicked on txvDeliveryStart and any other row on llListItem, since the order at
		// row 0 is not yet started.
		lv.getAdapter().getView(row, null, lv).findViewById(row == 0 ? R.id.txvDeliveryStart : R.id.llListItem).performClick();
		idle();
		open(DeliveryActivity.class).findViewById(R.id.txvViewItems).performClick();
		return open(ViewItemsActivity.class);
	}

	private static ListView list(ViewItemsActivity v, Class<? extends Fragment> type) {
		for (Fragment f : v.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.lst_deliveryitems);
		throw new AssertionError(type + " not shown");
	}

	private static String names(ListView lv) {
		String names = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Item item = (Item) lv.getAdapter().getItem(i);
			// One entry per row, "name xN; ", with " returned" added when isReturned() is 1. For
			// example "Tomato x2 returned; ", and "" for an empty list.
			names += item.getItemName() + " x" + item.getQuantity() + (item.isReturned() == 1 ? " returned" : "") + "; ";
		}
		return names;
	}

	/** Taps Return on the named item's kept row and answers yes. */
	private static void returnItem(ListView lv, String name) {
		// Rows whose item is already returned are skipped, so for a partly returned item only the
		// row still kept is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Item) lv.getAdapter().getItem(i)).getItemName().equals(name) && ((Item) lv.getAdapter().getItem(i)).isReturned() == 0)
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.txv_return).performClick();
		// For an item of several units a quantity dialog follows, worked by choose(). Tomato x2, a
		// KG item, is returned whole here with no such dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps Revert on the named item's returned row. */
	private static void revertItem(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Item) lv.getAdapter().getItem(i)).getItemName().equals(name))
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.txv_revert).performClick();
		idle();
	}

	/** Picks that entry of the quantity list shown. */
	private static Dialog choose(int choice) {
		// Per the tests' notes, entry i means the quantity minus i: for salt x3, 0 is all 3 and 1
		// is 2; for milk x2, 1 is 1. The dialog is returned so the caller can click txv_ok or
		// cancel it.
		Dialog quantity = ShadowDialog.getLatestDialog();
		((Spinner) quantity.findViewById(R.id.spn_spinner)).setSelection(choice);
		idle();
		return quantity;
	}

	private Item stored(String name) {
		// Only order 1010 (GL1010) is read, so ticks are checked as stored rather than as shown;
		// an unknown name gives null.
		for (Item i : new OrderDatabaseHelper(app).getItemsByOrder(1010, "Delivery", "http://main"))
			if (i.getItemName().equals(name))
				return i;
		return null;
	}

	@Test
	public void aKgItemOfSeveralUnitsIsReturnedAndRevertedAtOnce() {
		ViewItemsActivity v = viewItems(2); // GL1012: toothpaste, its free soap, tomato x2 (KG)
		returnItem(list(v, DeliveryItemsFragment.class), "Tomato");
		assertTrue(v.isFinishing());
		v = open(ViewItemsActivity.class);
		assertEquals("Tomato x2 returned; ", names(list(v, ReturnItemsFragment.class)));
		revertItem(list(v, ReturnItemsFragment.class), "Tomato");
		assertTrue(v.isFinishing());
		v = open(ViewItemsActivity.class);
		assertEquals("", names(list(v, ReturnItemsFragment.class)));
	}

	@Test
	public void aTickOnAReusedRowAndAReturnAfterACancelledChoiceActOnTheirOwnItem() {
		ViewItemsActivity v = viewItems(0); // GL1010: salt x3, milk x2
		ListView items = list(v, DeliveryItemsFragment.class);
		// Row 1's view is then passed back as row 0's convertView, so the same View is rebound to
		// salt. Each tick must still reach its own item, as the two stored() checks show.
		View reused = items.getAdapter().getView(1, null, items);
		reused.findViewById(R.id.chk_item).performClick(); // milk ticked
		items.getAdapter().getView(0, reused, items).findViewById(R.id.chk_item).performClick(); // the row now shows salt
		assertTrue(stored("Iodised Salt 1 kg").isItemChecked());
		assertTrue(stored("Toned Milk 500 ml").isItemChecked());

		returnItem(items, "Iodised Salt 1 kg");
		choose(1).findViewById(R.id.txv_ok).performClick(); // 2 of 3 returned, 1 kept
		v = open(ViewItemsActivity.class);
		items = list(v, DeliveryItemsFragment.class);
		returnItem(items, "Toned Milk 500 ml");
		choose(1).cancel(); // 1 of 2 chosen, then backed out
		// Only salt's kept row is clicked, and its single unit goes on one confirmation. The
		// cancelled choice of 1 for milk must not carry over to it.
		returnItem(items, "Iodised Salt 1 kg"); // the single kept salt
		v = open(ViewItemsActivity.class);
		// The 2 returned before and the 1 just returned show as one row of 3, and milk keeps both
		// units.
		assertEquals("Iodised Salt 1 kg x3 returned; Toned Milk 500 ml x2; ", names(list(v, DeliveryItemsFragment.class)));
	}

	@Test
	public void aDirectRevertAfterACancelledChoiceRevertsTheWholeItem() {
		ViewItemsActivity v = viewItems(0); // GL1010: salt x3, milk x2
		returnItem(list(v, DeliveryItemsFragment.class), "Iodised Salt 1 kg");
		choose(0).findViewById(R.id.txv_ok).performClick(); // all 3 returned
		v = open(ViewItemsActivity.class);
		returnItem(list(v, DeliveryItemsFragment.class), "Toned Milk 500 ml");
		choose(1).findViewById(R.id.txv_ok).performClick(); // 1 of 2 returned
		v = open(ViewItemsActivity.class);
		ListView returned = list(v, ReturnItemsFragment.class);
		assertEquals("Iodised Salt 1 kg x3 returned; Toned Milk 500 ml x1 returned; ", names(returned));

		revertItem(returned, "Iodised Salt 1 kg");
		choose(1).cancel(); // 2 of 3 chosen, then backed out
		// Milk has one returned unit, so its revert needs no choice. It must revert that whole
		// item and leave salt's 3 untouched despite the cancelled choice.
		revertItem(returned, "Toned Milk 500 ml");
		v = open(ViewItemsActivity.class);
		assertEquals("Iodised Salt 1 kg x3 returned; ", names(list(v, ReturnItemsFragment.class)));
	}
}
