/*
 * Shows a billing list of orders for a business user and branch. Each time the fragment resumes,
 * it reads the ids from the "preferences" SharedPreferences and, when a network is up, runs
 * FetchOrdersTask. The task fetches a JSON array from the SOAP service in the background, then on
 * the UI thread parses it into BusinessUserOrderDetails, replaces this store's rows in
 * OrderDatabaseHelper and calls displayOrders. displayOrders reads the rows back from the
 * database, saves them to preferences as JSON and binds them to the ListView through
 * BillingListAdapter. onActivityCreated must run before any of this, since it sets the context,
 * preferences, editor and ordersText the later steps use.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.BillingListAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.ShipmentPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingFragment extends BaseFragment {

	ListView listView;
	BillingListAdapter adapter;
	Context context;

	OrderDatabaseHelper dbHelper = null;

	/**
	 * displayOrders replaces this list with the one read from the database, and the sort menu
	 * reorders that list in place.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	TextView ordersText;

	ShipmentPagerAdapter pagerAdapter = null;

	SharedPreferences preferences = null;
	SharedPreferences.Editor editor;
	/**
	 * Defaults to an empty string when "Store" is unset; the same value scopes the database clear
	 * and load and is copied into every parsed order.
	 */
	String storeName = null;

	int businessUserId;
	int branchId;

	/**
	 * A new dialog is created for each fetch in onPreExecute and dismissed in onPostExecute.
	 */
	private LoadingDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context outlives the activity and is the one passed to the database
		// helper, the adapters and the resource lookup for QR URLs.
		context = getActivity().getApplicationContext();
		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		storeName = preferences.getString("Store", "");

		// Kept for displayOrders, which writes the serialized order list through it.
		editor = preferences.edit();
		// loadOrders replaces this helper with a new instance on every resume.
		dbHelper = new OrderDatabaseHelper(context);

		// getView() is non-null here because onCreateView has already returned the inflated
		// billing layout.
		ordersText = (TextView) getView().findViewById(R.id.txvOrders);
		ordersText.setText("");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// The sort menu's items are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.sort, menu);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked, and the sort menu would not
		// appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.billing, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Maps each sort menu item to a key for sortOrders and returns true to consume the click;
		// any other item falls through to the superclass.
		switch (item.getItemId()) {
		case R.id.date_asc:
			sortOrders("Date_Asc");
			return true;
		case R.id.date_dsc:
			sortOrders("Date_Dsc");
			return true;

		case R.id.amount_asc:
			sortOrders("Amount_Asc");
			return true;

		case R.id.amount_dsc:
			sortOrders("Amount_Dsc");
			return true;

		case R.id.name_asc:
			sortOrders("Name_Asc");
			return true;

		case R.id.name_dsc:
			sortOrders("Name_Dsc");
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning to this screen always reloads from the service.
		loadOrders();
	}

	private void loadOrders() {

		dbHelper = new OrderDatabaseHelper(context);

		// Both ids are read fresh on each load and fall back to 0 when the keys are missing.
		businessUserId = preferences.getInt("BusinessUserID", 0);
		branchId = preferences.getInt("BusinessBranchId", 0);

		// With no network, no task runs and only a toast is shown; the list keeps whatever adapter
		// it already had.
		if (AppUtils.isNetworkAvailable(getActivity()))
			new FetchOrdersTask().execute(businessUserId, branchId);
		else
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
	}

	/**
	 * Sorts the orders field in place using a key matched case-insensitively, then rebinds a new
	 * adapter. An unrecognised key leaves the order unchanged but still rebinds. Collections.sort
	 * is stable, so items that compare equal, including date pairs that fail to parse, keep their
	 * relative order.
	 */
	private void sortOrders(String sortOrder) {
		if (sortOrder.equalsIgnoreCase("Date_Asc")) {
			// Parses delivery dates such as "05 Jan 2016" with English month names, as the
			// service sends them, whatever the device's language. If either date of a pair
			// fails to parse, the comparison returns 0.
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {

							Date o1Date = null;
							Date o2Date = null;

							try {
								o1Date = sdf.parse(o1.getDeliveryDate());
								o2Date = sdf.parse(o2.getDeliveryDate());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (o1Date != null && o2Date != null)
								return o1Date.compareTo(o2Date);
							else
								return 0;
						}
					});
		} else if (sortOrder.equalsIgnoreCase("Date_Dsc")) {
			// Same parsing as the ascending case, with o2 compared to o1 so later delivery dates
			// come first.
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {

							Date o1Date = null;
							Date o2Date = null;

							try {
								o1Date = sdf.parse(o1.getDeliveryDate());
								o2Date = sdf.parse(o2.getDeliveryDate());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							if (o1Date != null && o2Date != null)
								return o2Date.compareTo(o1Date);
							else
								return 0;
						}
					});
		} else if (sortOrder.equalsIgnoreCase("Amount_Asc")) {
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {
							// Orders by total ascending: totals of 300.0, 120.5 and 45.0 end up as
							// 45.0, 120.5, 300.0.
							return Double.compare(o1.getTotal(), o2.getTotal());
						}
					});
		} else if (sortOrder.equalsIgnoreCase("Amount_Dsc")) {
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {
							// Swapping the operands reverses the ascending order, so the largest
							// total comes first.
							return Double.compare(o2.getTotal(), o1.getTotal());
						}
					});
		} else if (sortOrder.equalsIgnoreCase("Name_Asc")) {
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {
							// Compares names ignoring case, so "alice" sorts before "Bob" because
							// 'a' comes before 'b'.
							return o1.getName().compareToIgnoreCase(o2.getName());
						}
					});
		} else if (sortOrder.equalsIgnoreCase("Name_Dsc")) {
			Collections.sort(orders,
					new Comparator<BusinessUserOrderDetails>() {
						public int compare(BusinessUserOrderDetails o1,
								BusinessUserOrderDetails o2) {
							// Same comparison with the operands swapped, giving Z to A.
							return o2.getName().compareToIgnoreCase(o1.getName());
						}
					});
		}

		// A new adapter is built over the reordered list so the ListView shows the new order.
		listView = (ListView) getView().findViewById(R.id.lvShipment);

		if (orders != null && orders.size() > 0) {
			adapter = new BillingListAdapter(context, getActivity(), orders, 0);
			listView.setAdapter(adapter);
		} else {
			ordersText.setText("Orders Not Available");
		}
	}

	private void displayOrders() {

		// Empties the current list first; if dbHelper is null, the list stays empty and the "not
		// available" branch runs.
		orders.clear();

		if (dbHelper != null)
			orders = dbHelper.getBusinessUserOrdersWithQr(storeName);

		listView = (ListView) getView().findViewById(R.id.lvShipment);
		if (orders != null && orders.size() > 0) {
			
			Gson gson = new Gson();

			Log.e("", "put selectedItemsList.size():: " + orders.size());

			// Serializes the whole list with Gson and stores it under "BusinessUserOrderList" in
			// the same preferences file; commit() writes synchronously on the UI thread.
			String json = gson.toJson(orders);

			editor.putString("BusinessUserOrderList", json);
			editor.commit();

			// Clears any "Orders Not Available" message left from an earlier empty load.
			ordersText.setText("");
			adapter = new BillingListAdapter(context, getActivity(), orders , 0);
			listView.setAdapter(adapter);

		} else {
			// Detaches the previous adapter so stale rows disappear when the database has nothing
			// for this store.
			listView.setAdapter(null);
			ordersText.setText("Orders Not Available");
		}
	}

	/**
	 * Shown when the service returned no result. Its OK button dismisses the dialog and finishes
	 * the hosting activity; cancelling with Back only closes the dialog.
	 */
	private void showNetworkErrorDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);

		TextView txv_ok = (TextView) dialog.findViewById(R.id.txv_ok);

		txv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		dialog.show();

	}

	/**
	 * The SOAP call runs off the UI thread, with params[0] as the business user id and params[1]
	 * as the branch id. Parsing, database writes and view updates all happen in onPostExecute on
	 * the UI thread.
	 */
	private class FetchOrdersTask extends
			AsyncTask<Integer, Integer, String> {

		SoapObject soapObject = null;
		String result = null;
		JSONObject json = null;
		JSONArray jsonArray = null;
		/**
		 * Task-local list, separate from the fragment's orders field; it only collects the parsed
		 * rows for the database insert.
		 */
		List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();

		@Override
		protected String doInBackground(Integer... params) {

			try {

				soapObject = OrderServiceApi.getFinalOrdersByStatusApp(
						getActivity(), params[0], params[1], 5);

				Log.e("soapObject", "*********" + soapObject);

				// A null SOAP response or any exception leaves result null, which onPostExecute
				// handles by showing the network error dialog.
				if (soapObject != null) {
					// The property's string form must be a JSON array of order objects for the
					// parse below.
					result = soapObject.getProperty(
							"get_GetFinalOrdersByStatus_AppResult").toString();

					Log.e("result", "*********" + result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts.
			progressDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (progressDialog != null)
				progressDialog.dismiss();
			// If the fragment's view is gone by the time the call finishes, the task stops after
			// dismissing the dialog, so nothing touches a destroyed view.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);
				try {
					// A non-array payload throws JSONException here; the catch below then skips
					// the database update and leaves the displayed list unchanged.
					jsonArray = new JSONArray(result);

					Log.e("jsonArray", "*********" + jsonArray);

					for (int i = 0; i < jsonArray.length(); i++) {
						json = jsonArray.getJSONObject(i);

						BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

						// JSONObject.getString throws JSONException when a key is absent, so any
						// missing required field aborts parsing of the entire array. A JSON null
						// value comes back as the string "null".
						if (json.getString("Address1") != null)
							orderDetails.setAddress1(json.getString("Address1"));

						if (json.getString("Address2") != null)
							orderDetails.setAddress2(json.getString("Address2"));

						if (json.getString("BusinessBranchName") != null)
							orderDetails.setBusinessBranchName(json
									.getString("BusinessBranchName"));

						if (json.getString("BusinessName") != null)
							orderDetails.setBusinessName(json
									.getString("BusinessName"));

						if (json.getString("BusinessTypeName") != null)
							orderDetails.setBusinessTypeName(json
									.getString("BusinessTypeName"));

						if (json.getString("CreatedDate") != null)
							orderDetails.setCreatedDate(json
									.getString("CreatedDate"));

						orderDetails.setCustomerAddressDetailsId(json
								.getInt("CustomerAddressDetailsID"));

						orderDetails.setCustomerId(json.getInt("customerid"));

						if (json.getString("CustomerOrderSource") != null)
							orderDetails.setCustomerOrderSource(json
									.getString("CustomerOrderSource"));

						orderDetails.setCustomerOrderStatusId(json
								.getInt("CustomerOrderStatusID"));

						if (json.getString("CustomerRemarks") != null)
							orderDetails.setCustomerRemarks(json
									.getString("CustomerRemarks"));

						// Remarks and ShipmentId are the only fields checked with has(), so they
						// alone may be absent without aborting the parse.
						if (json.has("Remarks"))
							if (json.getString("Remarks") != null)
								orderDetails.setPickCellStatusText(json
										.getString("Remarks"));

						if (json.getString("Deliverydate") != null)
							orderDetails.setDeliveryDate(json
									.getString("Deliverydate"));

						orderDetails.setDeliveryCharges(json
								.getInt("DeliveryCharges"));

						if (json.getString("deliverymobile") != null)
							orderDetails.setDeliveryMobile(json
									.getString("deliverymobile"));

						if (json.getString("deliveryname") != null)
							orderDetails.setDeliveryName(json
									.getString("deliveryname"));

						orderDetails.setDeliveryPinCode(json
								.getInt("DeliveryPinCode"));

						orderDetails.setDeliveryPinNo(json
								.getInt("DeliveryPinNo"));

						if (json.getString("DeliverySlot1") != null)
							orderDetails.setDeliverySlot(json
									.getString("DeliverySlot1"));

						if (json.getString("Email") != null)
							orderDetails.setEmail(json.getString("Email"));

						// parseBoolean yields true only for "true" in any letter case; "1", "null"
						// or anything else becomes false.
						orderDetails.setDefaultAddress(Boolean.parseBoolean(json
								.getString("IsDefaultAddress")));
						orderDetails.setLangitude(json.getString("Langitude"));
						orderDetails.setLatitude(json.getString("Latitude"));

						if (json.getString("Locatity") != null)
							orderDetails.setLocality(json.getString("Locatity"));

						if (json.getString("Mobile") != null)
							orderDetails.setMobile(json.getString("Mobile"));

						if (json.getString("Name") != null)
							orderDetails.setName(json.getString("Name"));

						orderDetails.setNoofItems(json.getInt("NoofItems"));

						if (json.getString("orderdate") != null)
							orderDetails.setOrderDate(json
									.getString("orderdate"));

						orderDetails
								.setOrderDetailId(json.getInt("OrderDetailID"));

						if (json.getString("PaymentMode") != null)
							orderDetails.setPaymentMode(json
									.getString("PaymentMode"));

						orderDetails
								.setPaymentModeId(json.getInt("PaymentModeID"));
						orderDetails.setSno(json.getInt("sno"));

						if (json.getString("status1") != null)
							orderDetails.setStatus1(json.getString("status1"));

						if (json.getString("StoreBranchEmail") != null)
							orderDetails.setStoreBranchEmail(json
									.getString("StoreBranchEmail"));

						if (json.getString("StoreBranchPhone") != null)
							orderDetails.setStoreBranchPhone(json
									.getString("StoreBranchPhone"));

						if (json.getString("StoreBranchPincode") != null)
							orderDetails.setStoreBranchPincode(json
									.getString("StoreBranchPincode"));

						orderDetails.setSubtotal(json.getDouble("subtotal"));
						// getInt truncates fractional values, so a Tax of 12.75 is stored as 12,
						// while subtotal, Total and Distance keep their decimals through
						// getDouble.
						orderDetails.setTax(json.getInt("Tax"));
						orderDetails.setTotal(json.getDouble("Total"));

						if (json.getString("TransactionId") != null)
							orderDetails.setTransactionId(json
									.getString("TransactionId"));

						orderDetails.setVatPercentage(json
								.getInt("VATPercentage"));

						if (json.has("ShipmentId"))
							if (json.getString("ShipmentId") != null)
								orderDetails.setShipmentId(json
										.getString("ShipmentId"));

						orderDetails.setDistance(json.getDouble("Distance"));
						orderDetails.setStoreName(storeName);

						// Builds an absolute image URL: the R.string.image_url base plus the path
						// with every '~' removed, then all backslashes turned into '/' and spaces
						// into %20. For example, "~\Images\qr 1.png" becomes base +
						// "/Images/qr%201.png".
						if (json.getString("QRCode") != null) {
							String qrCode = json.getString("QRCode");

							qrCode = context.getResources().getString(
									R.string.image_url)
									+ qrCode.replace("~", "");
							qrCode = qrCode.replace("\\", "/").replace(" ",
									"%20");
							orderDetails.setQrcode(qrCode);
						}

						orderDetails.setPickCellRed(json.getInt("PickCellRed"));
						orderDetails.setPickCellYellow(json
								.getInt("PickCellYellow"));

						orders.add(orderDetails);

					}

					// Clears this store's cached rows before inserting the fresh list, so orders
					// the service no longer returns drop out of the database.
					dbHelper.clearBusinessUserOrders(storeName);
					dbHelper.insertBusinessUserOrders(orders);

					Log.d("getBusinessUserOrderDetails",
							"*******"
									+ dbHelper
											.getBusinessUserOrdersWithQr(storeName));

					// The screen shows the list as read back from the database, not the task's own
					// parsed list.
					displayOrders();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				progressDialog.dismiss();
				// A null result means the call failed or returned nothing, and the user is offered
				// only the dialog that closes this screen.
				showNetworkErrorDialog();
			}
		}
	}
}
