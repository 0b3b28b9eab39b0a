/*
 * Shows one order's delivered shipment items, grouped by category in an expandable list, with
 * running totals of picked and non-picked value. onCreate reads the store, the order id and the
 * transaction id. bindViews then reads the order's details from shared preferences and calls
 * loadItems, which fetches the category list and hands off to refreshTotals. refreshTotals queries
 * each category's items, sums their totals by picked flag and installs a new adapter. onResume
 * repeats the whole load, so the list and sums follow database changes made while another screen
 * was in front.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.adapter.ItemsExpandableAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DaySheetItemListActivity extends BaseActivity{
	ItemsExpandableAdapter adapter;
	List<String> groupKeys;
	HashMap<String, List<Item>> itemsByGroup;
	List<Item> shipmentItems = new ArrayList<Item>();
	List<Item> groupItems = new ArrayList<Item>();
	double pickedAmount = 0, nonPickedAmount = 0,total;
	ExpandableListView orderListView;
	TextView pickedValueView, nonPickedValueView;
	OrderDatabaseHelper database;
	String transactionId, orderDate, address,deliverySlot, mobile, email, store;
	/**
	 * Static, so it outlives this instance: when the launching intent has no extras, onCreate
	 * leaves the id from an earlier instance in place and every query uses it.
	 */
	static int orderDetailId;

	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	Bundle extras;
	DateFormat dateFormat;
	/**
	 * Shared by formatOrderDate and currentDate; each call overwrites the value the other left
	 * here.
	 */
	String formattedDate = null;
	String currentDate = null;
	String currentTime = null;
	
	/**
	 * Empty input returns "". Otherwise the text before the last space, minus one more character,
	 * is parsed as "MMM dd yyyy" with English month names and rewritten as "dd-MM-yyyy"; text that
	 * does not parse is returned unchanged. The result is also stored in the shared formattedDate
	 * field.
	 */
	private String formatOrderDate(String toFormatDate) {
		if (toFormatDate.length() > 0) {
			SimpleDateFormat sdf;
			String splitDate = "";

			// The input needs at least one space. For input of the form 'Mon dd yyyy, time', the
			// last space sits just after the comma, so ending one character earlier drops the
			// comma and leaves 'Mon dd yyyy' for the parser.
			splitDate = toFormatDate.substring(0, toFormatDate.lastIndexOf(" ") - 1);

			sdf = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);

			Date convertedDate = null;
			try {
				convertedDate = sdf.parse(splitDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Output uses the device's default locale, while the parse above is fixed to English
			// so that English month abbreviations match on any device.
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");

			formattedDate = convertedDate != null ? dateFormat.format(convertedDate) : toFormatDate;
		} else {
			formattedDate = "";
		}
		return formattedDate;
	}

	private void bindViews() {
		orderListView = (ExpandableListView) findViewById(R.id.lvExp);

		pickedValueView = (TextView) findViewById(R.id.txvPickedValue);
		nonPickedValueView = (TextView) findViewById(R.id.txvNonPickedValue);
		
		// Order fields come from shared preferences, not from the intent extras; missing keys fall
		// back to empty strings.
		orderDate=prefs.getString("orderdate", "");
		address=prefs.getString("Address1", "");
		mobile=prefs.getString("deliverymobile", "");
		email=prefs.getString("Email", "");
		// Total is stored as text: the default '0' gives 0.0, while non-numeric text makes
		// parseDouble throw NumberFormatException and onCreate fails.
		total=Double.parseDouble(prefs.getString("Total", "0"));
		deliverySlot=prefs.getString("DeliverySlot1", "");
		// Must run before currentDate, which overwrites the shared formattedDate field; orderDate
		// keeps its own copy of this result.
		orderDate=formatOrderDate(orderDate);
		currentDate=currentDate();
		currentTime=currentTime();

		loadItems();
	}
    private String currentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		// Time of day in 24-hour form, e.g. 14:05:09.
		currentTime = sdf.format(new java.util.Date().getTime());
		return currentTime;
   }
private String currentDate(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		// US locale keeps the month abbreviation in English whatever the device language.
		formattedDate = sdf.format(new java.util.Date().getTime());
	return formattedDate;
}
	private void loadItems() {

		
		// A new helper is built on every load, including each one from onResume.
		database = new OrderDatabaseHelper(this);
		// Reads only items with status Shipment_Delivered for this order and the stored preference
		// store; each returned Item supplies one category name.
		if (database != null)
			shipmentItems = database.getDistinctCategories(orderDetailId,
					"Shipment_Delivered", store);

		refreshTotals();
	}

	private void refreshTotals() {
		// Fresh collections on every call, so the adapter built below never sees groups from a
		// previous load; the totals restart from zero for the same reason.
		groupKeys = new ArrayList<String>();
		itemsByGroup = new HashMap<String, List<Item>>();

		groupItems.clear();
		pickedAmount = 0;
		nonPickedAmount = 0;
		for (Item item : shipmentItems) {
			String currCategory = item.getBusinessTypeCategoryName();
			// A category returned twice is listed twice as a group key, while the map keeps a
			// single entry for it because put replaces the earlier list.
			groupKeys.add(currCategory);

			// One query per category; the list the helper returns becomes that group's children in
			// the map.
			groupItems = database.getItemsByOrderAndCategory(orderDetailId,
					currCategory, "Shipment_Delivered", store);
			for (Item i : groupItems) {
				// Flag 1 counts as picked and any other value as non-picked. Example: items of 50
				// with flag 1 and 30 with flag 0 give 50.0 picked and 30.0 non-picked.
				if (i.getPicked() == 1)
					pickedAmount += i.getTotal();
				else
					nonPickedAmount += i.getTotal();
			}
			itemsByGroup.put(currCategory, groupItems);

		}

		// Concatenation prints the raw double, e.g. 80.0 rather than 80.00.
		pickedValueView.setText("" + pickedAmount);
		nonPickedValueView.setText("" + nonPickedAmount);
		adapter = new ItemsExpandableAdapter(DaySheetItemListActivity.this,
				groupKeys, itemsByGroup);

		// Each reload installs a new adapter rather than updating the old one.
		orderListView.setAdapter(adapter);

		
	}

	private void confirmLogout() {
		new AlertDialog.Builder(DaySheetItemListActivity.this)
				.setMessage("Are you sure do u want to logout?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								// commit writes synchronously, so the logged-out flag is stored
								// before the login screen starts.
								prefsEditor.putBoolean("UserLoggedIn", false);
								prefsEditor.commit();
								
								
								Intent intent = new Intent(
										DaySheetItemListActivity.this,
										LoginPageActivity.class);
								startActivity(intent);
								// Finishing removes this screen, so Back from the login screen
								// does not return to it.
								finish();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daysheet_item_list);
		
		extras = getIntent().getExtras();
		prefs =getSharedPreferences("preferences",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	
		store = prefs.getString("Store", "");
		
		if (extras != null) {
			// A missing OrderDetailID key gives 0.
			orderDetailId = extras.getInt("OrderDetailID");
			transactionId = extras.getString("TransactionId");
		}
		
		getSupportActionBar().setTitle(transactionId);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs after prefs and store are set, because bindViews and loadItems read both.
		bindViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.logout:
			confirmLogout();
			handled = true;
			break;
		// The Up arrow enabled in onCreate just closes this screen.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}

		// Items not matched above go to the base class.
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// This also runs right after onCreate, so on first start the items are loaded a second
		// time here; on return from another screen it refreshes the list and totals.
		super.onResume();
		
		shipmentItems.clear();
		loadItems();

	}
}
