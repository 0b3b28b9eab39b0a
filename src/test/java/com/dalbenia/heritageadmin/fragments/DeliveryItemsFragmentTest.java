/*
 * Follows the driver from the shipped orders list through the delivery screen into the list of the
 * order's items, and then recreates that last activity. The text helper searches the activity's
 * fragments for the items page and fails the test when none is attached. After recreation the item
 * and quantity counts must match, and the asset text must equal what it showed before.
 */
package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.DeliveryActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ShippedOrdersActivity;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The items page of ViewItemsActivity, reached as the driver reaches it. */
public class DeliveryItemsFragmentTest extends ServiceTestCase {

	private static String text(ViewItemsActivity v, int id) {
		for (Fragment f : v.getSupportFragmentManager().getFragments()) {
			if (f instanceof DeliveryItemsFragment) {
				return ((TextView) f.getView().findViewById(id)).getText().toString();
			}
		}
		// Failing here separates a missing page from a wrong value.
		throw new AssertionError("items page not shown");
	}

	@Test
	public void theOrdersItemsStayAfterRotation() {
		signedIn("driver", 103, "Suresh Babu", 3);
		ShippedOrdersActivity list = Robolectric.buildActivity(ShippedOrdersActivity.class).setup().get();
		idle();
		ListView lv = (ListView) list.findViewById(R.id.lvPending);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.txvDeliveryStart).performClick(); // GL1010
		idle();
		// The delivery start is read from the application's started-activity record and passed on
		// to build DeliveryActivity.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DeliveryActivity.class.getName(), next.getComponent().getClassName());
		DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, next).setup().get();
		idle();
		// The intent from the view-items tap is fed straight into the next controller.
		delivery.findViewById(R.id.txvViewItems).performClick();
		ActivityController<ViewItemsActivity> c = Robolectric.buildActivity(ViewItemsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		idle();
		assertEquals("No of Items: 2", text(c.get(), R.id.txv_itemscount));
		// Only the asset text's equality across recreation is checked, not its value.
		String assets = text(c.get(), R.id.txv_assetscount);
		// recreate() destroys the activity and its fragments and rebuilds them, so the counts must
		// survive that and not rely on the first instance.
		c.recreate();
		idle();
		assertEquals("No of Items: 2", text(c.get(), R.id.txv_itemscount));
		assertEquals("Quantity: 5", text(c.get(), R.id.txv_totalquantity));
		assertEquals(assets, text(c.get(), R.id.txv_assetscount));
	}
}
