package com.dalbenia.heritageadmin.fragments.adapters;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.DeliveryActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ShippedOrdersActivity;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.fragments.DeliveryItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReturnItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The returns page of the delivery person's items (ViewItemsActivity): reverting returned items. */
public class ReturnItemsAdapterTest extends ServiceTestCase {

	/** The driver opens the list row's order (0: GL1010 to start, 2: GL1012 already started) and its items. */
	private ViewItemsActivity viewItems(int row) {
		signedIn("driver", 103, "Suresh Babu", 3);
		ShippedOrdersActivity list = Robolectric.buildActivity(ShippedOrdersActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lvPending);
		lv.getAdapter().getView(row, null, lv).findViewById(row == 0 ? R.id.txvDeliveryStart : R.id.llListItem).performClick();
		idle();
		open(DeliveryActivity.class).findViewById(R.id.txvViewItems).performClick();
		return open(ViewItemsActivity.class);
	}

	private <T extends Activity> T open(Class<T> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	private static ListView list(ViewItemsActivity v, Class<? extends Fragment> type) {
		for (Fragment f : v.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.lst_deliveryitems);
		throw new AssertionError(type + " not shown");
	}

	private static String names(ListView lv) {
		String names = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names += ((Item) lv.getAdapter().getItem(i)).getItemName() + " x" + ((Item) lv.getAdapter().getItem(i)).getQuantity() + "; ";
		return names;
	}

	/** Taps the named item's Return (answering yes) or Revert button. */
	private static void tap(ListView lv, String name, int button) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Item) lv.getAdapter().getItem(i)).getItemName().equals(name))
				lv.getAdapter().getView(i, null, lv).findViewById(button).performClick();
		if (button == R.id.txv_return)
			ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks that entry of the quantity list shown. */
	private static Dialog choose(int choice) {
		Dialog quantity = ShadowDialog.getLatestDialog();
		((Spinner) quantity.findViewById(R.id.spn_spinner)).setSelection(choice);
		idle();
		return quantity;
	}

	@Test
	public void aKgItemOfSeveralUnitsIsRevertedAtOnce() {
		ViewItemsActivity v = viewItems(2); // GL1012: toothpaste, its free soap, tomato x2 (KG)
		tap(list(v, DeliveryItemsFragment.class), "Tomato", R.id.txv_return);
		v = open(ViewItemsActivity.class);
		tap(list(v, ReturnItemsFragment.class), "Tomato", R.id.txv_revert);
		assertTrue(v.isFinishing());
		v = open(ViewItemsActivity.class);
		assertEquals("", names(list(v, ReturnItemsFragment.class)));
	}

	@Test
	public void aDirectRevertAfterACancelledChoiceRevertsTheWholeItem() {
		ViewItemsActivity v = viewItems(0); // GL1010: salt x3, milk x2
		tap(list(v, DeliveryItemsFragment.class), "Iodised Salt 1 kg", R.id.txv_return);
		choose(0).findViewById(R.id.txv_ok).performClick(); // all 3 returned
		v = open(ViewItemsActivity.class);
		tap(list(v, DeliveryItemsFragment.class), "Toned Milk 500 ml", R.id.txv_return);
		choose(1).findViewById(R.id.txv_ok).performClick(); // 1 of 2 returned
		v = open(ViewItemsActivity.class);
		ListView returned = list(v, ReturnItemsFragment.class);
		assertEquals("Iodised Salt 1 kg x3; Toned Milk 500 ml x1; ", names(returned));

		tap(returned, "Iodised Salt 1 kg", R.id.txv_revert);
		choose(1).cancel(); // 2 of 3 chosen, then backed out
		tap(returned, "Toned Milk 500 ml", R.id.txv_revert);
		v = open(ViewItemsActivity.class);
		assertEquals("Iodised Salt 1 kg x3; ", names(list(v, ReturnItemsFragment.class)));
	}
}
