package com.dalbenia.heritageadmin.fragments.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.OrderDetailActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.fragments.ItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The Items tab of an order being picked (OrderDetailActivity). */
public class PickingListAdapterTest extends ServiceTestCase {

	/** Taps the named item of the tab's list, on a row view the list reuses; returns the items the opened screen gets. */
	private static String tap(Fragment tab, String name) {
		ExpandableListView lv = (ExpandableListView) tab.getView().findViewById(R.id.lvExp);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (((Item) ad.getChild(g, c)).getItemName().equals(name))
					ad.getChildView(g, c, false, ad.getChildView(g, c, false, null, lv), lv).findViewById(R.id.ll).performClick();
		Intent sent = shadowOf(tab.getActivity()).getNextStartedActivity();
		ArrayList<Item> items = sent.getParcelableArrayListExtra("Items");
		String names = "";
		for (Item i : items)
			names += i.getItemName() + "; ";
		return names;
	}

	@Test
	public void eachTapOpensTheUnpickedItemsOnceStartingWithTheTappedOne() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity main = openMain(1);
		row((ListView) main.findViewById(R.id.lvPending), "GL1004").findViewById(R.id.llListItem).performClick();
		idle();
		OrderDetailActivity o = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		Fragment items = null;
		for (Fragment f : o.getSupportFragmentManager().getFragments())
			if (f instanceof ItemsFragment)
				items = f;

		assertEquals("Toned Milk 500 ml; Onion; Basmati Rice 5 kg; ", tap(items, "Toned Milk 500 ml"));
		// back from the picking screen without picking, then another item
		String second = tap(items, "Onion");
		assertEquals(3, second.split("; ").length);
		assertEquals("Onion; ", second.substring(0, 7));
	}
}
