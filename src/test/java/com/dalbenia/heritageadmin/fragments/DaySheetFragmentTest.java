/*
 * Drives the day-sheet pager on the main screen through its daily, weekly and monthly pages. It
 * checks the dates each page opens with and how many branch orders it lists, the sorts chosen from
 * the options menu, and reloading after a date is picked. It checks that the weekly page stays
 * seven days wide whichever end is picked, and that loads finishing after the activity is
 * destroyed are dropped. The helpers find a page by its exact class among the child fragments of
 * the pager and read views by id, so a page must already be created before a helper reads it. A
 * tapped order opens its item list, and a view-only user cannot open one.
 */
package com.dalbenia.heritageadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.activities.DaySheetItemListActivity;
import com.dalbenia.heritageadmin.activities.LoginPageActivity;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Drawer item 8: the daily, weekly and monthly sheets, and a sheet order's items. */
public class DaySheetFragmentTest extends ServiceTestCase {

	/**
	 * The classes are compared for equality, so a subclass of the requested type is not returned;
	 * the result is null when the pager has not yet created that page.
	 */
	private Fragment page(MainActivity a, Class<?> type) {
		Fragment sheet = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment f : sheet.getChildFragmentManager().getFragments()) {
			if (f.getClass() == type) return f;
		}
		return null;
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lvDaySheet);
	}

	/**
	 * Builds a fresh row view for position i with no view to recycle, so it reads the data the
	 * adapter holds at i whatever is on screen. The row with a transaction-id argument used by tap
	 * is a different method that returns a view.
	 */
	private static String row(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txvTransactionId)).getText().toString();
	}

	/** Touches a date field and sets the day on the picker it opens. */
	private static void pick(Fragment f, int field, Calendar day) {
		// The date fields open their picker on touch, so one ACTION_DOWN is dispatched and the
		// newest dialog is then taken to be that picker.
		f.getView().findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Confirming sends the chosen date to the page; idle() runs before the method returns, so
		// callers read the page after its reload.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Today on the device clock shifted by offset days; Calendar carries the shift over into month
	 * and year, so day(-7) early in a month lands in the month before.
	 */
	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/**
	 * Fixed to English, so the month abbreviations match the fields even while a test has changed
	 * the default locale.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);

	@Test
	public void sheetsListTheBranchOrdersOfTheirRangeSortAndReloadOnAPickedDate() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(8);
		Fragment daily = page(a, DailySheetFragment.class), weekly = page(a, WeekelySheetFragment.class);
		String today = SHOWN.format(day(0).getTime());
		assertEquals(today, text(daily, R.id.edtTxtFromDate));
		assertEquals(today, text(daily, R.id.edtTxtToDate));
		assertEquals(13, list(daily).getAdapter().getCount());   // branch 1's orders due today
		assertEquals(SHOWN.format(day(-7).getTime()), text(weekly, R.id.edtTxtFromDate));
		assertEquals(16, list(weekly).getAdapter().getCount());  // plus yesterday's two and the day before's

		// With amount descending chosen, index 0 and index 12 (the last of the thirteen) must hold
		// these two orders.
		shadowOf(a).clickMenuItem(R.id.amount_dsc);
		assertEquals("GL1008", row(list(daily), 0));
		assertEquals("GL1017", row(list(daily), 12));

		// Picking a from-date on the daily page also moves its to-date to the same day, so the
		// range becomes a single day holding yesterday's two orders.
		pick(daily, R.id.edtTxtFromDate, day(-1));
		assertEquals(text(daily, R.id.edtTxtFromDate), text(daily, R.id.edtTxtToDate));
		assertEquals(2, list(daily).getAdapter().getCount());
		assertEquals("GL1016", row(list(daily), 1));
		// The count stored for the store equals the two orders just shown, not the earlier
		// thirteen, so the reload rewrites the local copy.
		assertEquals(2, new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main").size());

		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		Fragment monthly = page(a, MonthlySheetFragment.class);
		assertEquals(16, list(monthly).getAdapter().getCount());
	}

	/** The list's orders, each as the date or the name the sort option orders by, in the order shown. */
	private static String[] keys(ListView lv, boolean names, boolean created) {
		String[] keys = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < keys.length; i++) {
			BusinessUserOrderDetails o = (BusinessUserOrderDetails) lv.getAdapter().getItem(i);
			// Names are lower-cased, so the check matches a sort that ignores case; dates are
			// compared as the raw strings the model holds.
			keys[i] = names ? o.getName().toLowerCase() : created ? o.getCreatedDate() : o.getDeliveryDate();
		}
		return keys;
	}

	private static void ascending(String[] keys) {
		// Each key must not sort after the next one. The first key must also be strictly before
		// the last, so a list whose keys are all equal cannot pass.
		for (int i = 1; i < keys.length; i++) assertTrue(keys[i - 1] + " before " + keys[i], keys[i - 1].compareTo(keys[i]) <= 0);
		assertTrue(keys[0].compareTo(keys[keys.length - 1]) < 0);
	}

	@Test
	public void weeklyAndMonthlySheetsSortAscendingAsChosenAndOpenUnderAnotherLanguage() {
		// The default locale becomes French and is restored in finally, so the pages must open and
		// sort while default formatting differs from the English fields.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			signedIn("picker", 101, "Ravi Kumar", 2);
			MainActivity a = openMain(8);
			ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
			Fragment weekly = page(a, WeekelySheetFragment.class);
			assertEquals(SHOWN.format(day(-7).getTime()), text(weekly, R.id.edtTxtFromDate));
			pager.setCurrentItem(1);
			idle();
			// The menu sorts are applied after the pager is moved to page 1, the weekly page.
			shadowOf(a).clickMenuItem(R.id.date_asc);
			ascending(keys(list(weekly), false, false));
			shadowOf(a).clickMenuItem(R.id.name_asc);
			ascending(keys(list(weekly), true, false));

			pager.setCurrentItem(2);
			idle();
			Fragment monthly = page(a, MonthlySheetFragment.class);
			// The to-field of the monthly page shows only the month and year, followed by the
			// trailing space that this pattern includes.
			assertEquals(new SimpleDateFormat("MMM yyyy ", Locale.ENGLISH).format(day(0).getTime()), text(monthly, R.id.edtTxtToDate));
			shadowOf(a).clickMenuItem(R.id.date_asc);
			// The monthly date sort is checked against the created date, while the weekly date
			// sort is checked against the delivery date.
			ascending(keys(list(monthly), false, true));
			shadowOf(a).clickMenuItem(R.id.name_asc);
			ascending(keys(list(monthly), true, false));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void sheetLoadsFinishingAfterTheScreenIsLeftAreDropped() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", 8)).setup();
		idle();
		Fragment weekly = page(c.get(), WeekelySheetFragment.class);
		// Touching the to-field opens its picker, and confirming the picker starts a weekly
		// reload.
		weekly.getView().findViewById(R.id.edtTxtToDate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		while (ShadowDialog.getLatestDialog() == picker) shadowOf(Looper.getMainLooper()).runOneTask();
		((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(2);
		c.pause().stop().destroy();                    // both sheets' orders are still on their way
		idle();
		// The test passes only if neither late result fails when it reaches the destroyed
		// activity.
		assertTrue(c.get().isDestroyed());
	}

	@Test
	public void weeklySheetKeepsSevenDaysWhicheverEndIsPicked() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		Fragment weekly = page(openMain(8), WeekelySheetFragment.class);

		Calendar march3 = Calendar.getInstance();
		march3.set(2025, Calendar.MARCH, 3);
		pick(weekly, R.id.edtTxtToDate, march3);
		// Picking an end date moves the start to seven days earlier, here back into the month
		// before.
		assertEquals("Feb 24 2025", text(weekly, R.id.edtTxtFromDate));
		// The range holds no orders, so the adapter is left null and a message is shown instead of
		// an empty list.
		assertNull(list(weekly).getAdapter());
		assertEquals("Orders Not Available", text(weekly, R.id.txvOrders));

		// A start two days ago pushes the end to five days ahead, seven days after the start, so
		// tomorrow's two orders are included and the message is cleared.
		pick(weekly, R.id.edtTxtFromDate, day(-2));
		assertEquals(SHOWN.format(day(5).getTime()), text(weekly, R.id.edtTxtToDate));
		assertEquals(18, list(weekly).getAdapter().getCount());  // tomorrow's two orders come in
		assertEquals("", text(weekly, R.id.txvOrders));
	}

	private static void tap(ListView lv, String transactionId) {
		row(lv, transactionId).findViewById(R.id.llListItem).performClick();
		idle();
	}

	@Test
	public void tappedOrderShowsItsItemsByCategoryWithPickedTotalsThenLogsOut() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = openMain(8);
		tap(list(page(a, DailySheetFragment.class)), "GL1006");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DaySheetItemListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1006, next.getIntExtra("OrderDetailID", 0));

		// The activity is built from the captured intent, so the order id arrives just as it would
		// on a real start.
		DaySheetItemListActivity items = Robolectric.buildActivity(DaySheetItemListActivity.class, next).setup().get();
		assertEquals("GL1006", items.getSupportActionBar().getTitle());
		ExpandableListAdapter groups = ((ExpandableListView) items.findViewById(R.id.lvExp)).getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("Personal Care", groups.getGroup(2));
		assertEquals(2, groups.getChildrenCount(2));             // the toothpaste and its free soap
		// The picked and non-picked values are the totals in string form: the whole 210 counts as
		// picked and nothing as unpicked.
		assertEquals("210.0", ((TextView) items.findViewById(R.id.txvPickedValue)).getText().toString());
		assertEquals("0.0", ((TextView) items.findViewById(R.id.txvNonPickedValue)).getText().toString());

		// Logout asks for confirmation first; only the positive answer clears the flag and starts
		// the login page.
		shadowOf(items).clickMenuItem(R.id.logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The default passed is true, so a missing key would fail this check; the flag must
		// actually be written as false.
		assertFalse(prefs().getBoolean("UserLoggedIn", true));
		assertEquals(LoginPageActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aViewOnlyUserCannotOpenAnOrder() {
		signedIn("viewer", 102, "Anita Rao", 4);
		MainActivity a = openMain(8);
		tap(list(page(a, DailySheetFragment.class)), "GL1006");
		// The viewer's tap starts nothing and fetches no items, so no item rows are stored for the
		// store.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, new OrderDatabaseHelper(app).getOrderItemsByStore("http://main").size());
	}
}
