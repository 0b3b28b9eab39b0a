/*
 * Checks the payment table of the summary report on an xhdpi screen: its first cell must be the
 * "Total Collected" label, and its text size must equal the small_textsize dimension as resolved
 * for that density.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The delivery person's summary report on a screen denser than the baseline. */
public class SummaryReportActivityTest extends ServiceTestCase {

	@Test
	@Config(qualifiers = "xhdpi")
	public void tableCellsUseTheSmallTextSize() {
		signedIn("driver", 103, "Suresh Babu", 3);
		SummaryReportActivity s = Robolectric.buildActivity(SummaryReportActivity.class).setup().get();
		idle();
		TableLayout table = (TableLayout) s.findViewById(R.id.tl_paymentwiseamount);
		// Row 0 and cell 0 hold the label, so this lookup breaks if a row or cell is placed before
		// the label.
		TextView cell = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
		assertEquals("Total Collected", cell.getText().toString());
		assertEquals(s.getResources().getDimension(R.dimen.small_textsize), cell.getTextSize(), 0.01f); // 12sp: 24 px
	}
}
