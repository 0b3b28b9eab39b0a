/*
 * Shows one page per order, each a ShipmentListFragment built from the full order list and the
 * page index, with the order's delivery slot as the page title. The list is held by reference, so
 * getCount follows the list's current size.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbenia.heritageadmin.fragments.ShipmentListFragment;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

public class ShipmentPagerAdapter extends FragmentPagerAdapter {
    List<BusinessUserOrderDetails> orders;

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Fragment getItem(int position) {

        return new ShipmentListFragment(orders, position);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return orders.get(position).getDeliverySlot();
    }

    public ShipmentPagerAdapter(FragmentManager fm, List<BusinessUserOrderDetails> orders) {
        super(fm);
        this.orders = orders;
    }

}
