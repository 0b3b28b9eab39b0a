/*
 * Stores the orders of a slot by opening the delivered list, then places a DeliveredListFragment
 * built from those orders in a bare FragmentActivity and recreates that activity. The fragment
 * manager must bring back a DeliveredListFragment that has a view, even though the system rebuilds
 * a restored fragment without the constructor arguments it was first given.
 */
package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A delivery slot's page, shown after the delivered list (drawer item 6) saved its orders. */
public class DeliveredListFragmentTest extends ServiceTestCase {

	@Test
	public void theSlotPageComesBackAfterRecreation() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		openMain(6);
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
				new DeliveredListFragment(new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main"), 0)).commit();
		idle();
		c.recreate();
		idle();
		Fragment page = c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(page instanceof DeliveredListFragment);
		assertNotNull(page.getView());
	}
}
