/*
 * Inflates the shared tab_pager layout and gives its ViewPager a SheetPagerAdapter with three page
 * titles; the adapter decides which fragment each page gets.
 */
package com.dalbenia.heritageadmin.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.fragments.adapters.SheetPagerAdapter;

/**
 * Hosts the daily, weekly and monthly sheets as pages.
 */
public class DaySheetFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_pager, container, false);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// getChildFragmentManager nests the sheet fragments under this fragment, so they are
		// managed with it rather than directly by the activity.
		viewPager.setAdapter(new SheetPagerAdapter(getChildFragmentManager(),
				new String[] { "Daily", "Weekly", "Monthly" }));
		return view;
	}
}
