/*
 * Pages through three sheet fragments, daily, weekly and monthly, at positions 0, 1 and 2, titled
 * from the given array. The array's length sets the page count. Any position past 2 gets null from
 * getItem.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.fragments.DailySheetFragment;
import com.dalbenia.heritageadmin.fragments.MonthlySheetFragment;
import com.dalbenia.heritageadmin.fragments.WeekelySheetFragment;

public class SheetPagerAdapter extends FragmentPagerAdapter {

	String[] titles = null;

	public SheetPagerAdapter(FragmentManager fm, String[] items) {
		super(fm);
		titles = items;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is made on each call. FragmentPagerAdapter calls getItem only when it
		// holds no fragment for that position.
		BaseFragment baseFragment = null;

		switch (position) {
		case 0:
			Log.e("", "Daily");
			baseFragment = new DailySheetFragment();
			break;
		case 1:
			Log.e("", "Weekly");
			baseFragment = new WeekelySheetFragment();
			break;
		case 2:
			Log.e("", "Monthly");
			baseFragment = new MonthlySheetFragment();
			break;
		default:
			break;
		}
		return baseFragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each title is taken straight from the array by position.
		return titles[position];
	}
}
