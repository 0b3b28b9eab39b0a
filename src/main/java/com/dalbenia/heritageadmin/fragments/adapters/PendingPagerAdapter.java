/*
 * Shows one page per order, titled with that order's delivery slot. Each page is a
 * PendingListFragment given the whole order list and its own index. FragmentPagerAdapter calls
 * getItem only for pages it has no fragment for, so a page that was already built keeps its
 * fragment.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbenia.heritageadmin.fragments.PendingListFragment;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

public class PendingPagerAdapter extends FragmentPagerAdapter {
    List<BusinessUserOrderDetails> orders;

    public PendingPagerAdapter(FragmentManager fm, List<BusinessUserOrderDetails> orders) {
        super(fm);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Fragment getItem(int position) {

        return new PendingListFragment(orders, position);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return orders.get(position).getDeliverySlot();
    }

}
