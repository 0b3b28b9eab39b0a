/*
 * Reads the picked order from shared preferences rather than from intent extras and keeps its id,
 * item count, total and transaction id in fields. The pager adapter passes those fields to a new
 * fragment for each of the three tabs. The static instance is assigned in onCreate so other code
 * can reach the running screen.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalbenia.heritageadmin.fragments.FoundFragment;
import com.dalbenia.heritageadmin.fragments.ItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReviewFragment;

/**
 * The order being picked: its Items, Found and Review tabs. The order comes from the preferences
 * the start of picking wrote; the "Position" extra selects the first tab shown.
 */
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Refers to the most recently created screen; it is assigned in onCreate and never cleared
	 * here.
	 */
	public static Activity instance = null;

	int orderDetailId, noOfItems;
	double total;
	String transactionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_pager);
		instance = this;

		SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		orderDetailId = prefs.getInt("OrderDetailID", 0);
		noOfItems = prefs.getInt("NoofItems", 0);
		// Total is stored as text, so it is parsed here; a missing key gives "0" and therefore
		// 0.0.
		total = Double.parseDouble(prefs.getString("Total", "0"));
		transactionId = prefs.getString("TransactionId", "");
		getSupportActionBar().setTitle(transactionId);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));
	}

	private class OrderPagerAdapter extends FragmentPagerAdapter {

		String[] titles = { "Items", "Found", "Review" };

		OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a page whose fragment does not exist yet.
			// Every position other than 0 and 1 gets the Review tab, although getCount yields only
			// 0 to 2.
			switch (position) {
			case 0:
				return new ItemsFragment(orderDetailId, noOfItems, total);
			case 1:
				return new FoundFragment(orderDetailId, noOfItems, total, transactionId);
			default:
				return new ReviewFragment(orderDetailId, noOfItems, total);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
