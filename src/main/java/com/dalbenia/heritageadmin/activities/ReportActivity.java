/*
 * Shows a delivery report: the orders a SOAP service returns for the stored user id and a chosen
 * delivery date, listed with a total count. onCreate reads the store name and user id from the
 * "preferences" shared preferences, puts today's date in the date field and starts the first load.
 * Picking another date goes through dateSetListener and showSelectedDate back into loadOrders.
 * Each load runs a new ReportLoadTask, which calls the service off the main thread, parses the
 * JSON array into BusinessUserOrderDetails objects in the shared orders list, then hands off to
 * showOrders, or to showNetworkError when no result came back.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.adapter.ReportListAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

	/**
	 * Shared by every load: ReportLoadTask.onPostExecute refills it and showOrders hands it to a
	 * new ReportListAdapter.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	ListView ordersListView;
	ReportListAdapter orderAdapter;
	ActionBarActivity activity;
	Context appContext;
	TextView ordersText;
	TextView noOrdersText;
	EditText deliveryDateEdit;
	DatePickerDialog datePickerDialog;
	SharedPreferences preferences = null;
	SharedPreferences.Editor prefsEditor;
	String store = null;
	Calendar calendar = Calendar.getInstance();
	DateFormat dateFormat;
	/**
	 * The date sent to the service, always in dateFormat's MM/dd/yyyy form, and the text shown in
	 * deliveryDateEdit.
	 */
	String selectedDate = null;
	private LoadingDialog loadingDialog;
	int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		getSupportActionBar().setTitle("Delivery App");

		appContext = getApplicationContext();
		activity = this;
		loadingDialog = new LoadingDialog(activity,
				R.drawable.spinner_loading_imag);
		preferences = getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		// A missing Store preference gives an empty store name on every order, and a missing
		// UserId sends 0 to the report service.
		store = preferences.getString("Store", "");
		userId = preferences.getInt("UserId", 0);
		prefsEditor = preferences.edit();

		ordersText = (TextView) findViewById(R.id.txvOrders);
		noOrdersText = (TextView) findViewById(R.id.txv_nooforders);
		noOrdersText.setVisibility(View.GONE);
		ordersListView = (ListView) findViewById(R.id.lvPending);
		ordersText.setText("");

		deliveryDateEdit = (EditText) findViewById(R.id.edt_deliverydate);

		// Any touch on the field opens the picker. setupDatePicker creates datePickerDialog later
		// in onCreate, before the screen can receive touches. Returning false lets the field
		// handle the touch as well.
		deliveryDateEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				datePickerDialog.show();
				return false;
			}
		});
		// With no input type the keyboard does not open, so the date changes only through the
		// picker.
		deliveryDateEdit.setInputType(InputType.TYPE_NULL);
		dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date = new Date();
		selectedDate = dateFormat.format(date);
		deliveryDateEdit.setText(selectedDate);
		// setupDatePicker passes dateSetListener, which as a field initializer already exists
		// before onCreate runs.
		setupDatePicker();
		ordersListView.setVisibility(View.VISIBLE);
		ordersText.setVisibility(View.GONE);
		// The first load uses today's date, set above.
		loadOrders();
	}
	
	// set up the listener
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			// monthOfYear is zero-based like Calendar.MONTH, so it goes in unchanged.
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				showSelectedDate();
			}
		};
		
		/**
		 * The MM/dd/yyyy pattern drops the time of day still held in calendar, so only the picked
		 * day reaches the service.
		 */
		private void showSelectedDate() {
			selectedDate = dateFormat.format(calendar.getTime());
			deliveryDateEdit.setText(selectedDate);
			loadOrders();
		}

		// load orders from server
		private void loadOrders() {
			// Without a connection no task starts, so the list keeps the previous date's rows
			// while the field already shows the new date.
			if (AppUtils.isNetworkAvailable(activity)) {
				new ReportLoadTask().execute();
			} else {
				AppUtils.showToast(activity,
						"Please Check Your Internet Connection");
			}
		}

		// show loaded orders
		private void showOrders() {
			// noOrdersText carries the count, for example "Total No Of Orders: 3" for three
			// orders; ordersText is used only for the empty message.
			if (orders != null && orders.size() > 0) {
				ordersListView.setVisibility(View.VISIBLE);
				noOrdersText.setVisibility(View.VISIBLE);
				ordersText.setVisibility(View.GONE);
				noOrdersText.setText("Total No Of Orders: " + orders.size());
				// A fresh adapter over the same list is set on each load.
				orderAdapter = new ReportListAdapter(appContext, activity, orders);
				ordersListView.setAdapter(orderAdapter);
			} else {
				ordersListView.setVisibility(View.GONE);
				noOrdersText.setVisibility(View.GONE);
				ordersText.setVisibility(View.VISIBLE);
				ordersText.setText("No Orders available");
			}
		}

		// async task for loading the delivery report
		private class ReportLoadTask extends AsyncTask<Void, Void, String> {

			/**
			 * These fields belong to one task instance; loadOrders creates a new task each time,
			 * since an AsyncTask runs only once.
			 */
			String result = null;
			JSONObject orderJson = null;
			JSONArray orderArray = null;
			SoapObject soapResponse;
			@Override
			protected String doInBackground(Void... params) {

				try {
					// Runs off the main thread. Any exception from the call or the property read
					// leaves result null, which onPostExecute turns into the network error dialog.
					soapResponse = OrderServiceApi.getDeliveryBoyReport(ReportActivity.this, userId,
							selectedDate);
					Log.e("soapObject", "*********" + soapResponse);
					if (soapResponse != null) {
						result = soapResponse
								.getProperty("get_DeliveryBoyReport_AppResult")
								.toString();
						Log.e("result", "*********" + result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog shown in onPreExecute is closed before the result is examined,
				// whatever the outcome.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (result != null) {
					Log.e("result", "*********" + result);
					try {
						// The result must be a JSON array of order objects. If it is not, or
						// an order lacks a required key, the chosen date shows no orders and a
						// message.
						orderArray = new JSONArray(result);
						Log.e("jsonArray", "*********" + orderArray);
						// The previous date's orders are dropped only after the text has parsed as
						// an array; rows added before a later JSONException are dropped again in
						// the catch.
						orders.clear();
						for (int i = 0; i < orderArray.length(); i++) {
							orderJson = orderArray.getJSONObject(i);
							BusinessUserOrderDetails order = new BusinessUserOrderDetails();
							// getString and getInt throw JSONException for a missing key rather
							// than returning null, so every key read here without has() is
							// required. One missing key aborts the whole load.
							if (orderJson.getString("Address1") != null) {
								order.setAddress1(orderJson.getString("Address1"));
							}
							if (orderJson.getString("Address2") != null) {
								order.setAddress2(orderJson.getString("Address2"));
							}
							if (orderJson.getString("BusinessBranchName") != null) {
								order.setBusinessBranchName(orderJson
										.getString("BusinessBranchName"));
							}
							if (orderJson.getString("BusinessName") != null) {
								order.setBusinessName(orderJson
										.getString("BusinessName"));
							}
							if (orderJson.getString("BusinessTypeName") != null) {
								order.setBusinessTypeName(orderJson.getString("BusinessTypeName"));
							}
							if (orderJson.getString("CreatedDate") != null) {
								order.setCreatedDate(orderJson.getString("CreatedDate"));
							}
							// getInt and getDouble also accept numeric strings; getInt truncates a
							// fractional value, so 12.5 becomes 12.
							order.setCustomerAddressDetailsId(orderJson.getInt("CustomerAddressDetailsID"));
							order.setCustomerId(orderJson.getInt("customerid"));
							if (orderJson.getString("CustomerOrderSource") != null) {
								order.setCustomerOrderSource(orderJson
										.getString("CustomerOrderSource"));
							}
							order.setCustomerOrderStatusId(orderJson
									.getInt("CustomerOrderStatusID"));
							if (orderJson.getString("CustomerRemarks") != null) {
								order.setCustomerRemarks(orderJson
										.getString("CustomerRemarks"));
							}
							if (orderJson.getString("Deliverydate") != null) {
								order.setDeliveryDate(orderJson.getString("Deliverydate"));
							}

							order.setDeliveryCharges(orderJson.getInt("DeliveryCharges"));
							if (orderJson.getString("deliverymobile") != null) {
								order.setDeliveryMobile(orderJson
										.getString("deliverymobile"));
							}
							if (orderJson.getString("deliveryname") != null) {
								order.setDeliveryName(orderJson
										.getString("deliveryname"));
							}
							order.setDeliveryPinCode(orderJson
									.getInt("DeliveryPinCode"));
							order.setDeliveryPinNo(orderJson.getInt("DeliveryPinNo"));
							if (orderJson.getString("DeliverySlot1") != null) {
								order.setDeliverySlot(orderJson.getString("DeliverySlot1"));
							}
							if (orderJson.getString("Email") != null) {
								order.setEmail(orderJson.getString("Email"));
							}

							// parseBoolean gives true only for "true" in any letter case; any
							// other text, including "1", gives false.
							order.setDefaultAddress(Boolean
									.parseBoolean(orderJson
											.getString("IsDefaultAddress")));
							order.setLangitude(orderJson.getString("Langitude"));
							order.setLatitude(orderJson.getString("Latitude"));
							if (orderJson.getString("Locatity") != null) {
								order.setLocality(orderJson.getString("Locatity"));
							}

							if (orderJson.getString("Mobile") != null) {
								order.setMobile(orderJson.getString("Mobile"));
							}
							if (orderJson.getString("Name") != null) {
								order.setName(orderJson.getString("Name"));
							}
							order.setNoofItems(orderJson.getInt("NoofItems"));

							if (orderJson.getString("orderdate") != null) {
								order.setOrderDate(orderJson.getString("orderdate"));
							}
							order.setOrderDetailId(orderJson
									.getInt("OrderDetailID"));

							if (orderJson.getString("PaymentMode") != null) {
								order.setPaymentMode(orderJson.getString("PaymentMode"));
							}
							order.setPaymentModeId(orderJson
									.getInt("PaymentModeID"));

							order.setSno(orderJson.getInt("sno"));
							if (orderJson.getString("status1") != null) {
								order.setStatus1(orderJson.getString("status1"));
							}
							if (orderJson.getString("StoreBranchEmail") != null) {
								order.setStoreBranchEmail(orderJson
										.getString("StoreBranchEmail"));
							}
							if (orderJson.getString("StoreBranchPhone") != null) {
								order.setStoreBranchPhone(orderJson
										.getString("StoreBranchPhone"));
							}
							if (orderJson.getString("StoreBranchPincode") != null) {
								order.setStoreBranchPincode(orderJson
										.getString("StoreBranchPincode"));
							}
							order.setSubtotal(orderJson.getDouble("subtotal"));

							order.setTax(orderJson.getInt("Tax"));
							order.setTotal(orderJson.getDouble("Total"));

							if (orderJson.getString("TransactionId") != null) {
								order.setTransactionId(orderJson
										.getString("TransactionId"));
							}
							order.setVatPercentage(orderJson.getInt("VATPercentage"));
							// ShipmentId is the one optional key: when it is absent, has() skips
							// it and the order is left without a shipment id.
							if (orderJson.has("ShipmentId") ) {
								if(orderJson.getString("ShipmentId") != null)
								{
									order.setShipmentId(orderJson.getString("ShipmentId"));
								}
							}
							order.setDistance(orderJson.getDouble("Distance"));
							// Every order gets the store name read from preferences, not a value
							// from the response.
							order.setStoreName(store);
							order.setCarriedAssetsCount(orderJson.getInt("CarriedAssetCount"));
							if(orderJson.getString("CarriedAssets") !=null){
								order.setCarriedAssets(orderJson.getString("CarriedAssets"));
							}
							if(orderJson.getString("PendingAssets") != null){
							order.setPendingAssets(orderJson.getString("PendingAssets"));
							}
							// UserName_Delivery feeds the pick-up user name and
							// DeliveryPaymentMode the collected-amount details; these keys and
							// setters do not share names.
							if(orderJson.getString("UserName_Delivery") != null){
								order.setUserNamePickUp(orderJson.getString("UserName_Delivery"));
							}
							if(orderJson.getString("DeliveryPaymentMode") != null){
							order.setCollectedAmountDetails(orderJson.getString("DeliveryPaymentMode"));
							}
							order.setCollectedAmount(orderJson.getDouble("Delivery_TotalBillAmount_Round"));
							orders.add(order);
						}
						showOrders();
					} catch (JSONException e) {
						e.printStackTrace();
						// The list and views are emptied before the toast, so the screen shows
						// neither partial nor stale orders.
						orders.clear();
						showOrders();
						AppUtils.showToast(activity, "Could not read the report for this date");
					}
				} else {
					// A null result means the call failed or returned nothing, not an empty
					// report; an empty array goes through showOrders instead.
					showNetworkError();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before doInBackground starts.
				loadingDialog.show();
			}
		}
		
		// show network error
		private void showNetworkError() {

			// Tapping OK closes the whole report screen; because the dialog is cancelable, Back
			// dismisses only the dialog and leaves the screen open.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.network_error_dialog);
			dialog.setCancelable(true);
			TextView okText = (TextView) dialog.findViewById(R.id.txv_ok);
			okText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		}
		
		// create the date picker, limited to dates up to now
		public void setupDatePicker() {
			// The dialog opens on calendar's date at creation time, which is the current day
			// because onCreate calls setupDatePicker once, before any pick.
			datePickerDialog = new DatePickerDialog(this, dateSetListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// The maximum is one second before the current time, so today stays selectable and
			// later days do not.
			datePickerDialog.getDatePicker().setMaxDate(
					new Date().getTime() - 1000);
		}

}
