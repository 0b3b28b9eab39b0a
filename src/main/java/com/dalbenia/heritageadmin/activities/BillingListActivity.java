/*
 * Shows the delivered items of one order grouped by category, with running totals of picked and
 * non-picked item value, and lets staff confirm the shipment with a bill number and amount.
 * onCreate loads login data from shared preferences and order ids from the intent extras into
 * fields, then initViews reads the order's display values and builds the list from the local order
 * database through loadDeliveredOrders and buildOrderGroups, which onResume repeats. Confirming
 * runs a chain: showBillDialog validates the input, FetchDeliverySourcesTask fetches the branch's
 * delivery sources and either uses the only one or asks through showDeliverySourceDialog, and
 * ConfirmShipmentTask sends the shipment, whose Status decides in showResultDialog whether the
 * screen closes. The bill fields, the chosen source id and the loading dialog are fields shared
 * across these steps.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.adapter.BillingItemsAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Entry;
import com.dalbenia.heritageadmin.model.Item;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingListActivity extends BaseActivity
{

	int userId;
	/**
	 * Static, so shared by every instance; businessBranchId comes from preferences and is sent by
	 * FetchDeliverySourcesTask, while customerOrderStatusId comes from the extras and keeps the
	 * previous launch's value when a launch has no extras.
	 */
	static int businessBranchId;
	static int customerOrderStatusId;

	String address;
	String orderDate;
	String currentTime;
	String currentDate;
	/**
	 * Written as a side effect by both formatOrderDate and currentDate, so it holds whichever ran
	 * last; initViews calls currentDate after formatOrderDate.
	 */
	String formattedDate;
	String mobile;
	String email;
	double total;
	String deliverySlot;

	SharedPreferences	prefs			= null;
	Editor				prefsEditor		= null;

	/**
	 * Static like the ids above: set from the OrderDetailID extra and kept across instances when
	 * no extras arrive; it keys each local query and the shipment confirmation.
	 */
	static int			orderDetailId;
	/**
	 * Store code from preferences, passed to each local database query together with
	 * orderDetailId.
	 */
	String				storeCode		= null;
	ExpandableListView	orderList;
	List<String>		groupKeys;
	HashMap<String, List<Item>>	itemsByGroup;
	BillingItemsAdapter adapter;
	/**
	 * Reassigned per category in buildOrderGroups, so after a build it refers to the last
	 * category's list.
	 */
	List<Item>				orderItems		= new ArrayList<Item>();
	List<Item>				deliveredOrders	= new ArrayList<Item>();
	OrderDatabaseHelper store;
	/**
	 * Sums of getTotal() over items with getPicked() == 1 and over all other items, reset to 0 on
	 * each rebuild.
	 */
	double pickedTotal = 0, nonPickedTotal = 0;
	DateFormat outputDateFormat;

	TextView pickedValueView, nonPickedValueView; 
	
	ImageView qrCodeView;
	TextView packingReadyView;
	TextView waitingMessageView;
	
	/**
	 * From the QRCode extra; when null or empty the QR image view is hidden instead of loaded.
	 */
	String qrCodeUrl = null;
	
	Dialog billDialog = null;
	EditText billNumberInput;
	EditText billAmountInput;
	
	Dialog deliverySourceDialog = null;
	ArrayList<Entry> deliverySources = new ArrayList<Entry>();
	
	String userName = null;
	String password = null;
	/**
	 * From the TransactionId extra; used as the action bar title and to prefill the bill number.
	 */
	String transactionId;
	String billNumber;
	String billAmount;
	/**
	 * Sent with the shipment; starts at 1 and is replaced by the single fetched source's id or by
	 * the spinner choice.
	 */
	int deliverySourceId = 1;
	Bundle extras;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog and its onPostExecute
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;
	
	private String formatOrderDate(String orderDate)
	{
		// An empty value returns an empty string; a non-empty value is cut before the last space,
		// so it needs a space after its first characters.
		if (orderDate.length() > 0)
		{
			// Keeps the text up to one character before the last space; parse reads only as much
			// of the start as fits "MMM dd yyyy" and ignores trailing characters.
			String strDate = orderDate.substring(0, orderDate.lastIndexOf(" ") - 1);

			Date date = null;
			DateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
			try
			{
				date = formatter.parse(strDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			// Output is day-month-year with dashes, e.g. a parsed 5 March 2015 becomes
			// "05-03-2015"; the field is written as well as returned.
			outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
			formattedDate = outputDateFormat.format(date);
		}
		else
		{
			formattedDate = "";
		}

		return formattedDate;
	}

	private void showResultDialog(String message, final int status)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Status 1 means the shipment was accepted: the existing MainActivity is finished,
				// PickupStart is reset to "false", and a new MainActivity opens with Index 4
				// before this screen closes. Any other status leaves the screen open and
				// re-enables the packing-ready button that was disabled before the request.
				if (status == 1)
				{
					MainActivity.currentActivity.finish();

					Editor editPrefs = prefs.edit();
					editPrefs.putString("PickupStart", "false");
					editPrefs.commit();
					
					Intent intent = new Intent(BillingListActivity.this, MainActivity.class);
					intent.putExtra("Index", 4);
					startActivity(intent);
					finish();
				}	
				else
				{
					packingReadyView.setEnabled(true);
				}

			}
		})

				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Must run after onCreate has loaded prefs and the extras, because it reads both.
	 */
	private void initViews()
	{
		orderList = (ExpandableListView) findViewById(R.id.lvExp);
		pickedValueView = (TextView) findViewById(R.id.txvPickedValue);
		nonPickedValueView = (TextView) findViewById(R.id.txvNonPickedValue);
		qrCodeView = (ImageView) findViewById(R.id.imgQrcode);
		packingReadyView = (TextView) findViewById(R.id.txvPackingReady);
		waitingMessageView = (TextView) findViewById(R.id.txvWaitnigMsg);
		
		orderDate = prefs.getString("orderdate", "");
		address = prefs.getString("Address1", "");
		mobile = prefs.getString("deliverymobile", "");
		email = prefs.getString("Email", "");
		// Total is stored as a string and must hold a number; "0" is used when the key is absent.
		total = Double.parseDouble(prefs.getString("Total", "0"));
		deliverySlot = prefs.getString("DeliverySlot1", "");
		
		orderDate = formatOrderDate(orderDate);
		currentDate = currentDate();
		currentTime = currentTime();
		
		// Status 6 hides the packing-ready button and shows the waiting message instead; any other
		// status, including 0 when never set, shows the button.
		if(customerOrderStatusId == 6) {
			packingReadyView.setVisibility(View.GONE);
			waitingMessageView.setVisibility(View.VISIBLE);
		} else {
			packingReadyView.setVisibility(View.VISIBLE);
			waitingMessageView.setVisibility(View.GONE);
		}
		
		// Re-enabled on every build; the button is disabled while a confirmation request runs and
		// showResultDialog re-enables it on a status other than 1.
		packingReadyView.setEnabled(true);
		packingReadyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBillDialog();
			}
		});
		
		if(qrCodeUrl != null && qrCodeUrl.length() > 0) {
			Picasso.with(getApplicationContext()).load(qrCodeUrl).into(qrCodeView);
		} else {
			qrCodeView.setVisibility(View.GONE);
		}
		
		// onResume calls loadDeliveredOrders again right after onCreate, so the first start builds
		// the list twice.
		loadDeliveredOrders();

	}

	private String currentTime()
	{
		java.util.Date date = new java.util.Date();

		// 24-hour clock in US locale, e.g. "14:05:09"; stored in currentTime as well as returned.
		currentTime = new SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(date.getTime());

		return currentTime;
	}

	private String currentDate()
	{
		java.util.Date date = new java.util.Date();

		// Produces e.g. "07-Mar-2015", and overwrites formattedDate, the same field
		// formatOrderDate writes.
		formattedDate = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.US).format(date.getTime());

		return formattedDate;

	}

	private void loadDeliveredOrders()
	{
		store = new OrderDatabaseHelper(this);
		if (store != null)
		{
			// Only getBusinessTypeCategoryName() of each returned Item is used below, as the group
			// key.
			deliveredOrders = store.getDistinctCategories(orderDetailId, "Shipment_Delivered", storeCode);
		}

		buildOrderGroups();
	}

	private void buildOrderGroups()
	{
		groupKeys = new ArrayList<String>();
		itemsByGroup = new HashMap<String, List<Item>>();
		orderItems.clear();
		pickedTotal = 0;
		nonPickedTotal = 0;
		String key;

		// For each category, fetches its items, adds each item's total to the picked or non-picked
		// sum, and maps the category name to its list; e.g. items (picked, 40) and (not picked,
		// 10) give 40.0 and 10.0.
		for (Item deliveredItem : deliveredOrders)
		{
			key = deliveredItem.getBusinessTypeCategoryName();
			groupKeys.add(key);
			orderItems = store.getItemsByOrderAndCategory(orderDetailId, key, "Shipment_Delivered", storeCode);
			for(Item item: orderItems) {
				if(item.getPicked() == 1) {
					pickedTotal += item.getTotal();
				} else {
					nonPickedTotal += item.getTotal();
				}
			}
			itemsByGroup.put(key, orderItems);
		}
		// String concatenation prints the double in Java's default form, so 40 shows as "40.0".
		pickedValueView.setText(pickedTotal + "");
		nonPickedValueView.setText(nonPickedTotal + "");
		// A new adapter is set on each rebuild, so the list shows the latest query.
		adapter = new BillingItemsAdapter(this, groupKeys, itemsByGroup);
		orderList.setAdapter(adapter);
	}

	private void showNetworkError()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);

		TextView okText = (TextView) dialog.findViewById(R.id.txv_ok);
		okText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Pressing OK also closes this screen; cancelling with back only hides the dialog.
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	private void confirmLogout()
	{
		new AlertDialog.Builder(this)
		.setMessage("Are you sure do u want to logout?")
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				
				// Only the logged-in flag is cleared; the stored name and password stay in
				// preferences.
				prefsEditor.putBoolean("UserLoggedIn", false);
				prefsEditor.commit();
				
				Intent intent = new Intent(BillingListActivity.this, LoginPageActivity.class);
				startActivity(intent);
				finish();
			}
		})

				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void showBillDialog()
	{
		billDialog = new Dialog(this);
		billDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		billDialog.setContentView(R.layout.bill_details_dialog);
		billDialog.setCancelable(true);
		
		billNumberInput = (EditText) billDialog.findViewById(R.id.edt_billno);
		billAmountInput = (EditText) billDialog.findViewById(R.id.edt_billamount);
		
		// Prefilled with the order's transaction id, which the user may edit.
		billNumberInput.setText(transactionId);

		TextView okText = (TextView) billDialog.findViewById(R.id.txv_ok);
		okText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				billNumber = billNumberInput.getText().toString().trim();
				billAmount = billAmountInput.getText().toString().trim();
				// Both fields must be non-empty after trimming; then the bill number must be 2 to
				// 16 characters and the amount must parse to a non-zero number. E.g. "A" fails the
				// length check and "0" fails the amount check, while "12.50" or "-5" passes. The
				// dialog is dismissed only when all checks pass.
				if (billNumber.length() > 0 && billAmount.length() > 0)
				{
					if(billNumber.length() > 1 && billNumber.length() < 17) {
						// An amount that is not a number, such as a lone ".", counts as zero.
						double amount;
						try {
							amount = Double.parseDouble(billAmount);
						} catch (NumberFormatException e) {
							amount = 0;
						}
						if(amount != 0) {
							billDialog.dismiss();
							
							if (AppUtils.isNetworkAvailable(BillingListActivity.this))
							{
								// The bill number and amount stay in fields for
								// ConfirmShipmentTask, which runs once the delivery source is
								// known.
								new FetchDeliverySourcesTask().execute();
						    } 
						    else
						    {
							    Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
						    }
						} else {
							Toast.makeText(getApplicationContext(), "Enter Valid Bill Amount", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Enter Valid Bill Number", Toast.LENGTH_SHORT).show();
					}
					
				}
				else
				{
					// When both fields are empty, only the bill number message is shown.
					if (billNumber.length()  == 0) {
						Toast.makeText(getApplicationContext(), "Enter Bill Number", Toast.LENGTH_SHORT).show();
					}
					else if(billAmount.length() == 0) {
						Toast.makeText(getApplicationContext(), "Enter Bill Amount", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		billDialog.show();
	}
	
	public void showDeliverySourceDialog()
	{
		deliverySourceDialog = new Dialog(this);
		deliverySourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deliverySourceDialog.setContentView(R.layout.delivery_source_type_dialog);
		// Not cancelable, so the dialog ends only through OK, which proceeds with whatever
		// deliverySourceId holds.
		deliverySourceDialog.setCancelable(false);
		
		Spinner spinner = (Spinner)deliverySourceDialog.findViewById(R.id.spn_spinner);
		
		ArrayAdapter<Entry> adapter = new ArrayAdapter<Entry>(this,android.R.layout.simple_spinner_item, deliverySources);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions match deliverySources because the adapter wraps that same list.
				deliverySourceId = deliverySources.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> view)
			{}
		});

		TextView okText = (TextView) deliverySourceDialog.findViewById(R.id.txv_ok);
		okText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deliverySourceDialog.dismiss();
				
				if (AppUtils.isNetworkAvailable(BillingListActivity.this))
				{
					// Disabled while the request runs so a second tap cannot start the flow again;
					// showResultDialog re-enables it unless the status is 1.
					packingReadyView.setEnabled(false);
					new ConfirmShipmentTask().execute();
			    } 
			    else
			    {
				    Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
			    }
			}
		});

		deliverySourceDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing_list_item);

		extras = getIntent().getExtras();

		// The editor is created once and reused by confirmLogout.
		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		storeCode = prefs.getString("Store", "");
		userName = prefs.getString("Name", "");
		password = prefs.getString("Password", "");
		// Defaults of 0 are used when no ids are stored.
		userId = prefs.getInt("UserId", 0);
		businessBranchId = prefs.getInt("BusinessBranchId", 0);

		// Without extras, transactionId and qrCodeUrl stay null and the static ids keep their
		// previous values.
		if (extras != null)
		{
			orderDetailId = extras.getInt("OrderDetailID");
			transactionId = extras.getString("TransactionId");
			qrCodeUrl = extras.getString("QRCode");
			customerOrderStatusId = extras.getInt("CustomerOrderStatusID");
		}

		// The title is the transaction id, so it is null when no extras arrived.
		getSupportActionBar().setTitle(transactionId);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.logout:
			confirmLogout();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Rebuilds the groups and totals from the database on every resume.
		deliveredOrders.clear();
		loadDeliveredOrders();
	}
	
	/**
	 * Fetches the branch's delivery sources over SOAP and, on the UI thread, picks the next step
	 * of the confirmation flow.
	 */
	private class FetchDeliverySourcesTask extends AsyncTask<String, Void, String>
	{
		String result;
		SoapObject soapResponse;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			loadingDialog = new LoadingDialog(BillingListActivity.this, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}
		
		@Override
    	protected String doInBackground(String... params)
	    {
			try
			{
				// An exception or a null response leaves result null, which onPostExecute treats
				// as a network error.
				soapResponse = OrderServiceApi.getBranchDeliverySources(BillingListActivity.this, businessBranchId);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null)
				{
					// The SOAP property holds a JSON array as text.
					result = soapResponse.getProperty("get_BranchDeliverySourcesResult").toString();
					Log.e("result", "*********" + result);
				}	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}

			if (result != null)
			{
				JSONArray jarray;         
				
				try
				{
					// Cleared first so repeated confirmations do not accumulate entries.
					deliverySources.clear();
					jarray = new JSONArray(result);
					
					for (int i = 0; i < jarray.length(); i++)
					{
						JSONObject jsonObject = jarray.getJSONObject(i);
						Entry entry = new Entry();

						// Each element needs all three keys; a missing one throws JSONException,
						// which ends the loop with the list partly filled and no dialog shown.
						entry.setId(jsonObject.getInt("DeliverySourceID"));
						entry.setTitle(jsonObject.getString("DeliverySourceName"));
						entry.setSubtitle(jsonObject.getString("DeliverySourceCode"));

						deliverySources.add(entry);
					}
					
					// No sources means nothing further happens; exactly one is used without
					// asking; two or more open the spinner dialog.
					if(deliverySources.size() > 0) {
						if(deliverySources.size() == 1) {
							deliverySourceId = deliverySources.get(0).getId();
							
							if (AppUtils.isNetworkAvailable(BillingListActivity.this))
							{
								packingReadyView.setEnabled(false);
								new ConfirmShipmentTask().execute();
						    } 
						    else
						    {
							    Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
						    }
						} else {
							showDeliverySourceDialog();
						}
						
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}			
			}
			else
			{
				// The network error dialog finishes this activity when its OK is pressed.
				showNetworkError();
			}
	   }
	}

	/**
	 * Sends orderDetailId, userId, the bill number and amount, and deliverySourceId, then shows
	 * the server's reply.
	 */
	private class ConfirmShipmentTask extends AsyncTask<Void, Void, String>
	{
		String result;
		SoapObject soapResponse;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			loadingDialog = new LoadingDialog(BillingListActivity.this, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}
		
		@Override
    	protected String doInBackground(Void... params)
	    {
			try
			{
				soapResponse = OrderServiceApi.confirmOrderShipmentNew(BillingListActivity.this, orderDetailId, userId, billNumber, billAmount, deliverySourceId);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null)
				{
					result = soapResponse.getProperty("ConfirmOrderShipmentNewResult").toString();
					Log.e("result", "*********" + result);
				}	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}

			if (result != null)
			{
				Log.e("result", "*********" + result);
				JSONArray jarray;         
				
				try
				{
					jarray = new JSONArray(result);
					// Only the first object of the reply array is read; its Status and Message
					// drive showResultDialog.
					JSONObject jsonObject = jarray.getJSONObject(0);
					int status = jsonObject.getInt("Status");
					String message = jsonObject.getString("Message");

					showResultDialog(message, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}			
			}
			else
			{
				loadingDialog.dismiss();
				showNetworkError();
			}
	   }
	}
}
