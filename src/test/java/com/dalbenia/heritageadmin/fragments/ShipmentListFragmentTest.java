package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A store's orders page, shown after the ready-to-dispatch list (drawer item 4) saved its orders. */
public class ShipmentListFragmentTest extends ServiceTestCase {

	@Test
	public void showsTheStoresOrdersAgainAfterRecreation() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		openMain(4);
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
				new ShipmentListFragment(new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main"), 0)).commit();
		idle();
		assertEquals(2, rows(c.get()));
		// Recreation brings the fragment back through the framework rather than through this
		// constructor, so the second count shows whether the rows survive it.
		c.recreate();
		idle();
		assertEquals(2, rows(c.get()));
	}

	private static int rows(FragmentActivity a) {
		Fragment page = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertNotNull(page.getView());
		ListView lv = (ListView) page.getView().findViewById(R.id.lvShipment);
		// A list with no adapter counts as 0 rows, so the check fails on the count instead of
		// throwing.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}
}
