/*
 * Pages through items, one page per item, each titled with the item's name.
 */
package com.dalbenia.heritageadmin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbenia.heritageadmin.fragments.ItemsDetailFragment;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;

public class ItemsPagerAdapter extends FragmentPagerAdapter {

	ArrayList<Item> items = new ArrayList<Item>();

	public ItemsPagerAdapter(Context context, FragmentManager fm,ArrayList<Item> items) {
		super(fm);
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Fragment getItem(int position) {
		// Each new page gets its position and the whole list; FragmentPagerAdapter calls this only
		// for positions that have no fragment yet.
		return new ItemsDetailFragment(position, items);
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).getItemName();
	}



}
