/*
 * Fetches one order status (4) for the logged-in business user and branch from a SOAP service,
 * parses the JSON array it returns into BusinessUserOrderDetails, and replaces this store's orders
 * in the local database with them. It then reads the orders back, sorts them by delivery slot,
 * saves them to preferences as JSON and binds them to the list. onActivityCreated must run before
 * onResume, because the load triggered there uses the preferences, context and text view it sets
 * up. Each resume starts a new fetch. The options menu re-sorts the in-memory list and rebinds it
 * without fetching again.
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
import com.dalbenia.heritageadmin.adapter.DeliveredOrderAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.DeliveredPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.utils.AppUtils;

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

public class DeliveredFragment extends BaseFragment {

	/**
	 * Created again on every load; it is the store that clearOrders, insert and the read-back all
	 * go through.
	 */
	OrderDatabaseHelper orderStore = null;
	/**
	 * Shared by displayOrders and sortOrders; displayOrders swaps in the list read from the
	 * database, and the menu sorts then reorder that same list in place.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	DeliveredOrderAdapter adapter;
	DeliveredPagerAdapter pagerAdapter = null;
	ListView listView;
	TextView ordersText;
	SharedPreferences preferences = null;
	SharedPreferences.Editor editor;
	Context context;
	/**
	 * The store key used to clear, insert and query the local orders, and copied into each parsed
	 * order.
	 */
	String storeName = null;
	int businessUserId;
	int branchId;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, so it lives in the fragment instead of
	 * the task.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Shown when the fetch gave no result. OK dismisses the dialog and finishes the hosting
	 * activity. Because the dialog is cancelable, back dismisses it without finishing.
	 */
	private void showNetworkError() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView mOK = (TextView) dialog.findViewById(R.id.txv_ok);

		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity().getApplicationContext();
		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		// When the key is absent this falls back to the given default, and that value becomes the
		// store key for every database call.
		storeName = preferences.getString("Store", "");
		orderStore = new OrderDatabaseHelper(context);

		editor = preferences.edit();

		ordersText = (TextView) this.getView().findViewById(R.id.txvOrders);

		// Cleared here; displayOrders later sets it to the empty-list message or clears it again.
		ordersText.setText("");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sort, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without this call onCreateOptionsMenu is never invoked, and the sort menu would not
		// appear.
		setHasOptionsMenu(true);
		// Defines the xml file for the fragment
		return inflater.inflate(R.layout.delivered_list, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Each menu item maps to the type string that sortOrders compares against, ignoring case.
		// An id not listed goes to the superclass.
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

		// Runs on every resume, so coming back to the screen refetches and rebuilds the list.
		loadOrders();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void loadOrders() {

		orderStore = new OrderDatabaseHelper(context);

		// Missing ids default to 0 and are still sent to the service.
		businessUserId = preferences.getInt("BusinessUserID", 0);
		branchId = preferences.getInt("BusinessBranchId", 0);

		if (AppUtils.isNetworkAvailable(getActivity())) {
			// An AsyncTask instance can run only once, so each load creates a new task. The two
			// ids arrive in doInBackground as params[0] and params[1].
			new FetchOrdersTask().execute(businessUserId, branchId);

		} else {
			// When offline, nothing is fetched and the list keeps whatever it last showed.
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}

	}

	private class FetchOrdersTask extends AsyncTask<Integer, String, String> {
		String result = null;
		SoapObject soapResponse;
		JSONObject orderObject = null;
		JSONArray orderArray = null;
		/**
		 * Collects the orders parsed from one response; the whole list is written to the database
		 * only after every element has parsed.
		 */
		List<BusinessUserOrderDetails> fetchedOrders = new ArrayList<BusinessUserOrderDetails>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// 4 is the order status id requested for this list
				soapResponse = OrderServiceApi.getFinalOrdersByStatusApp(
						getActivity(), params[0], params[1], 4);
				// Any exception from the call or the property lookup is caught below and leaves
				// result null, so onPostExecute shows the network error dialog.
				Log.e("soapObject", "*********" + soapResponse);

				if (soapResponse != null) {

					result = soapResponse.getProperty("get_GetFinalOrdersByStatus_AppResult").toString();

					Log.e("result", "*********" + result);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			// The task can finish after the fragment's view is gone. Returning here keeps the code
			// from touching views that no longer exist.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);

				try {

					// Every key read below with getString, getInt or getDouble and no has() check
					// must be present and convertible, or a JSONException is thrown. That
					// exception is caught once for the whole loop, so one bad element means no
					// orders are stored and the list is not refreshed.
					orderArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + orderArray);
					for (int i = 0; i < orderArray.length(); i++) {

						orderObject = orderArray.getJSONObject(i);

						BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

						if (!orderObject.getString("Address1").equals(null)) {
							orderDetails.setAddress1(orderObject
									.getString("Address1"));
						}
						if (!orderObject.getString("Address2").equals(null)) {
							orderDetails.setAddress2(orderObject
									.getString("Address2"));
						}
						if (!orderObject.getString("BusinessBranchName")
								.equals(null)) {
							orderDetails.setBusinessBranchName(orderObject
									.getString("BusinessBranchName"));
						}
						if (!orderObject.getString("BusinessName").equals(null)) {
							orderDetails.setBusinessName(orderObject
									.getString("BusinessName"));
						}
						if (!orderObject.getString("BusinessTypeName").equals(
								null)) {
							orderDetails.setBusinessTypeName(orderObject
									.getString("BusinessTypeName"));
						}
						if (!orderObject.getString("CreatedDate")
								.equals(null)) {
							orderDetails.setCreatedDate(orderObject
									.getString("CreatedDate"));
						}
						orderDetails.setCustomerAddressDetailsId(orderObject
								.getInt("CustomerAddressDetailsID"));
						orderDetails.setCustomerId(orderObject
								.getInt("customerid"));
						if (!orderObject.getString("CustomerOrderSource")
								.equals(null)) {
							orderDetails.setCustomerOrderSource(orderObject
									.getString("CustomerOrderSource"));
						}
						orderDetails.setCustomerOrderStatusId(orderObject
								.getInt("CustomerOrderStatusID"));
						if (!orderObject.getString("CustomerRemarks").equals(
								null)) {
							orderDetails.setCustomerRemarks(orderObject
									.getString("CustomerRemarks"));
						}
						// Only Remarks and ShipmentId are checked with has(), so they are the only
						// optional string keys. Remarks goes into the pick-cell status text.
						if (orderObject.has("Remarks")) {
							if (!orderObject.getString("Remarks").equals(null)) {
								orderDetails
										.setPickCellStatusText(orderObject
												.getString("Remarks"));
							}
						}

						if (!orderObject.getString("Deliverydate").equals(null)) {
							orderDetails.setDeliveryDate(orderObject
									.getString("Deliverydate"));
						}

						orderDetails.setDeliveryCharges(orderObject
								.getInt("DeliveryCharges"));

						if (!orderObject.getString("deliverymobile").equals(
								null)) {
							orderDetails.setDeliveryMobile(orderObject
									.getString("deliverymobile"));
						}
						if (!orderObject.getString("deliveryname").equals(null)) {
							orderDetails.setDeliveryName(orderObject
									.getString("deliveryname"));
						}

						orderDetails.setDeliveryPinCode(orderObject
								.getInt("DeliveryPinCode"));

						orderDetails.setDeliveryPinNo(orderObject
								.getInt("DeliveryPinNo"));

						if (!orderObject.getString("DeliverySlot1").equals(
								null)) {
							orderDetails.setDeliverySlot(orderObject
									.getString("DeliverySlot1"));
						}

						if (!orderObject.getString("Email").equals(null)) {
							orderDetails.setEmail(orderObject.getString("Email"));
						}

						// parseBoolean returns true only for "true" in any letter case; every
						// other string gives false.
						orderDetails.setDefaultAddress(Boolean
								.parseBoolean(orderObject
										.getString("IsDefaultAddress")));

						orderDetails.setLangitude(orderObject
								.getString("Langitude"));

						orderDetails.setLatitude(orderObject
								.getString("Latitude"));

						if (!orderObject.getString("Locatity").equals(null)) {
							orderDetails.setLocality(orderObject
									.getString("Locatity"));
						}

						if (!orderObject.getString("Mobile").equals(null)) {
							orderDetails.setMobile(orderObject.getString("Mobile"));
						}
						if (!orderObject.getString("Name").equals(null)) {
							orderDetails.setName(orderObject.getString("Name"));
						}

						orderDetails.setNoofItems(orderObject
								.getInt("NoofItems"));

						if (!orderObject.getString("orderdate").equals(null)) {
							orderDetails.setOrderDate(orderObject
									.getString("orderdate"));
						}

						orderDetails.setOrderDetailId(orderObject
								.getInt("OrderDetailID"));
						if (!orderObject.getString("PaymentMode").equals(null)) {
							orderDetails.setPaymentMode(orderObject
									.getString("PaymentMode"));
						}
						orderDetails.setPaymentModeId(orderObject
								.getInt("PaymentModeID"));
						orderDetails.setSno(orderObject.getInt("sno"));
						if (!orderObject.getString("status1").equals(null)) {
							orderDetails
									.setStatus1(orderObject.getString("status1"));
						}
						if (!orderObject.getString("StoreBranchEmail").equals(
								null)) {
							orderDetails.setStoreBranchEmail(orderObject
									.getString("StoreBranchEmail"));
						}
						if (!orderObject.getString("StoreBranchPhone").equals(
								null)) {
							orderDetails.setStoreBranchPhone(orderObject
									.getString("StoreBranchPhone"));
						}
						if (!orderObject.getString("StoreBranchPincode")
								.equals(null)) {
							orderDetails.setStoreBranchPincode(orderObject
									.getString("StoreBranchPincode"));
						}

						orderDetails.setSubtotal(orderObject
								.getDouble("subtotal"));

						// getInt converts a number by truncation, so a Tax of 12.5 is stored as
						// 12. Total and subtotal are read as doubles and keep their fractions.
						orderDetails.setTax(orderObject.getInt("Tax"));
						orderDetails.setTotal(orderObject.getDouble("Total"));

						if (!orderObject.getString("TransactionId").equals(null)) {
							orderDetails.setTransactionId(orderObject
									.getString("TransactionId"));
						}

						orderDetails.setVatPercentage(orderObject
								.getInt("VATPercentage"));

						if (orderObject.has("ShipmentId")) {
							if (!orderObject.getString("ShipmentId").equals(
									null)) {
								orderDetails.setShipmentId(orderObject
										.getString("ShipmentId"));
							}
						}

						orderDetails.setDistance(orderObject
								.getDouble("Distance"));

						orderDetails.setStoreName(storeName);

						orderDetails.setCarriedAssetsCount(orderObject
								.getInt("CarriedAssetCount"));

						if (!orderObject.getString("CarriedAssets")
								.equals(null)) {
							orderDetails.setCarriedAssets(orderObject
									.getString("CarriedAssets"));
						}

						if (!orderObject.getString("PendingAssets").equals(null)) {
							orderDetails.setPendingAssets(orderObject
									.getString("PendingAssets"));
						}

						// isNull is true both for a missing key and for a JSON null, and either
						// case stores an empty string.
						orderDetails.setUserNamePickUp(orderObject.isNull("UserName_Delivery") ? ""
								: orderObject.getString("UserName_Delivery"));
						orderDetails.setPickCellRed(orderObject
								.getInt("PickCellRed"));
						orderDetails.setPickCellYellow(orderObject
								.getInt("PickCellYellow"));


						fetchedOrders.add(orderDetails);

					}

					// Clearing before inserting makes the fetch a full replacement: orders from
					// the previous fetch that are not in this response do not stay in the store.
					orderStore.clearBusinessUserOrders(storeName);
					orderStore.insertBusinessUserOrders(fetchedOrders);
					// This read-back is only logged; displayOrders queries the store again on its
					// own.
					List<BusinessUserOrderDetails> businessUserOrderList = orderStore
							.getBusinessUserOrdersWithQr(storeName);

					Log.d("getBusinessUserOrderDetails", "*******"
							+ businessUserOrderList);

					displayOrders();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				loadingDialog.dismiss();
				showNetworkError();
			}
		}

	}

	/**
	 * Rebuilds the visible list from the local database, not from the parsed response, so rows
	 * come back as the store returns them for storeName.
	 */
	private void displayOrders() {
		orders.clear();

		if (orderStore != null) {
			// If orderStore is null, orders stays as the list just cleared, and the empty message
			// is shown.
			orders = orderStore.getBusinessUserOrdersWithQr(storeName);

		}

		// Default order is by delivery slot string, descending. Strings compare character by
		// character, so a slot starting with "B" comes before one starting with "A".
		Collections.sort(orders,
				new Comparator<BusinessUserOrderDetails>() {

					@Override
					public int compare(BusinessUserOrderDetails order1,
									   BusinessUserOrderDetails order2) {
						return order2.getDeliverySlot().compareTo(
								order1.getDeliverySlot());
					}

				});

		listView = (ListView) this.getView().findViewById(R.id.lvDelivered);

		if (orders != null && orders.size() > 0) {

			Gson gson = new Gson();
			Log.e("", "put selectedItemsList.size():: " + orders.size());
			String orderList = gson.toJson(orders);
			// The slot-sorted list is saved under this key, and DeliveredListFragment reads it
			// back to pick the selected order's delivery slot. commit writes synchronously before
			// the adapter is built.
			editor.putString("BusinessUserOrderList", orderList);
			editor.commit();

			ordersText.setText("");
			adapter = new DeliveredOrderAdapter(context, getActivity(), orders,
					0);
			listView.setAdapter(adapter);

		} else {

			// Clears the adapter so rows from an earlier load disappear when the store now has no
			// orders.
			listView.setAdapter(null);
			ordersText.setText("Orders Not Available");

		}

	}

	/**
	 * Sorts the current in-memory list in place and binds a new adapter. It neither refetches nor
	 * updates the saved JSON, which stays in slot order. A type that matches no branch leaves the
	 * order unchanged and only rebinds.
	 */
	private void sortOrders(String type) {

		if (type.equalsIgnoreCase("Date_Asc")) {

			// The pattern is that of Deliverydate: day, month abbreviation, year. Month names are
			// parsed in English, as the service sends them. If either date fails to parse, the pair
			// compares as equal.
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy", Locale.ENGLISH);

			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					Date date1 = null;
					Date date2 = null;

					try {

						date2 = dateFormat.parse(order2.getDeliveryDate());
						date1 = dateFormat.parse(order1.getDeliveryDate());

					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (date2 != null && date1 != null) {

						return date1.compareTo(date2);

					} else {
						return 0;
					}

				}

			});

		} else if (type.equalsIgnoreCase("Date_Dsc")) {
			// Same pattern and parse fallback as the ascending case, with the comparison reversed
			// so later dates come first.
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					Date date1 = null;
					Date date2 = null;

					try {

						date2 = dateFormat.parse(order2.getDeliveryDate());
						date1 = dateFormat.parse(order1.getDeliveryDate());

					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (date2 != null && date1 != null) {

						return date2.compareTo(date1);

					} else {
						return 0;
					}

				}

			});

		} else if (type.equalsIgnoreCase("Amount_Asc")) {

			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					// Double.compare orders by total, so totals of 120.5 and 80 give 80 first here
					// and 120.5 first in the descending case.
					return Double.compare(order1.getTotal(), order2.getTotal());

				}

			});

		} else if (type.equalsIgnoreCase("Amount_Dsc")) {

			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					return Double.compare(order2.getTotal(), order1.getTotal());

				}

			});

		} else if (type.equalsIgnoreCase("Name_Asc")) {

			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					// Compares names ignoring letter case, so "abc" and "ABC" sort as equal.
					return (order1.getName()
							.compareToIgnoreCase(order2.getName()));

				}

			});

		} else if (type.equalsIgnoreCase("Name_Dsc")) {

			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {

				@Override
				public int compare(BusinessUserOrderDetails order1,
								   BusinessUserOrderDetails order2) {

					return (order2.getName().compareToIgnoreCase(order1
							.getName()));

				}

			});

		}

		listView = (ListView) this.getView().findViewById(R.id.lvDelivered);

		if (orders != null && orders.size() > 0) {

			adapter = new DeliveredOrderAdapter(context, getActivity(), orders,
					0);

			listView.setAdapter(adapter);

		} else {

			// Unlike displayOrders, this branch leaves the previous adapter in place and only sets
			// the message.
			ordersText.setText("Orders Not Available");

		}

	}

}
