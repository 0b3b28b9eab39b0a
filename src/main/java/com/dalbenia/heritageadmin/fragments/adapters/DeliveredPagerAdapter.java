/*
 * Pages through delivered orders, one page per order, titled by that order's delivery slot. Each
 * page is a new DeliveredListFragment given the whole list and its own index. The list size sets
 * the page count, and getPageTitle reads the same list.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbenia.heritageadmin.fragments.DeliveredListFragment;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

public class DeliveredPagerAdapter extends FragmentPagerAdapter {

	List<BusinessUserOrderDetails> orders;

	public DeliveredPagerAdapter(FragmentManager fm, List<BusinessUserOrderDetails> orders) {
		super(fm);
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Fragment getItem(int index) {
		return new DeliveredListFragment(orders, index);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return orders.get(position).getDeliverySlot();
	}
}
