/*
 * Differs from WeekelySheetFragment only in setting the inherited rangeDays to 0 when it is
 * constructed.
 */
package com.dalbenia.heritageadmin.fragments;

/**
 * The day sheet for a single day: the weekly sheet with a range of no extra days, so both dates
 * stay on the chosen day.
 */
public class DailySheetFragment extends WeekelySheetFragment {

	public DailySheetFragment() {
		rangeDays = 0;
	}
}
