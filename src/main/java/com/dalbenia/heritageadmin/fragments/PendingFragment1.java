/*
 * Shows a branch's pending orders as a sortable list. Each resume reads the business user and
 * branch ids from preferences and, when online, starts a SortableOrderLoadTask that fetches orders
 * in the background. On the main thread the task parses the JSON array and replaces the stored
 * rows for the current store. It then calls updateNotificationStatuses on the database helper and
 * calls showOrders, which reads the rows back, sorts them by delivery slot and binds them to a
 * PendingOrderAdapter. Picking a sort menu item goes through onOptionsItemSelected to sortOrders,
 * which re-sorts the in-memory orders and rebinds the list without fetching again.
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

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.PendingOrderAdapter;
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

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment1 extends BaseFragment {
	Context appContext;
	OrderDatabaseHelper orderStore = null;
	/**
	 * Shared by showOrders and sortOrders; a menu sort reorders whatever the last showOrders call
	 * loaded.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();

	ShipmentPagerAdapter pagerAdapter = null;
	PendingOrderAdapter listAdapter;
	private LoadingDialog progressDialog;
	int businessUserId, businessBranchId;
	TextView ordersText;
	/**
	 * Read once in onActivityCreated, unlike the business ids, which are read again on each load.
	 */
	int userId;

	ListView ordersList;
	SharedPreferences preferences = null;
	String storeName = null;

	SharedPreferences.Editor preferencesEditor;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		// Defaults to an empty string; it is set on every parsed order and passed to the database
		// clear and read calls.
		storeName = preferences.getString("Store", "");
		preferencesEditor = preferences.edit();
		orderStore = new OrderDatabaseHelper(appContext);
		userId = preferences.getInt("UserId", 0);
		// The view already exists here because onCreateView runs before onActivityCreated.
		ordersText = (TextView) getView().findViewById(R.id.txvOrders);
		ordersText.setText("");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the sort entries whose ids onOptionsItemSelected maps to sort options.
		inflater.inflate(R.menu.sort, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked and the sort menu does not
		// appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.pending_list, container, false);
	}

	private void loadOrders() {
		// A new helper replaces the one from onActivityCreated on every load.
		orderStore = new OrderDatabaseHelper(appContext);
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
		// Offline, only a toast appears and the list keeps its previous contents.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			new SortableOrderLoadTask().execute(businessUserId, businessBranchId);
		} else {
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on each resume refreshes the list whenever the fragment returns to the front.
		loadOrders();

	}

	private class SortableOrderLoadTask extends
			AsyncTask<Integer, Void, String> {

		SoapObject soapResponse;
		String resultJson = null;
		JSONObject currentOrder = null;
		JSONArray orderArray = null;
		List<BusinessUserOrderDetails> orderList = new ArrayList<BusinessUserOrderDetails>();
		// Each load keeps its own dialog, so a second load started by a quick resume cannot take
		// the field over and leave the first load's dialog on screen.
		private LoadingDialog progressDialog;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The literal 1 is passed on every load, together with the userId read in
				// onActivityCreated.
				soapResponse = OrderServiceApi
						.getBranchOrderDetailsByStatus(getActivity(), params[0],
								params[1], 1,
								userId);
				Log.e("soapObject", "*********" + soapResponse);

				if (soapResponse != null) {
					resultJson = soapResponse.getProperty(
							"get_BusinessBranchorderdetailsbyStatusResult")
							.toString();
					Log.e("result", "*********" + resultJson);

				}

			} catch (Exception e) {
				// Any failure, including a missing result property, leaves resultJson null, so
				// onPostExecute shows the network error dialog.
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The spinner is dismissed before the view check, so it closes even when the view has
			// already been destroyed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Without a view, showOrders would fail on findViewById, so late results are dropped.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);
				try {
					// A non-array body throws JSONException, caught below, and the stored rows
					// stay as they were.
					orderArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + orderArray);

					for (int i = 0; i < orderArray.length(); i++) {
						currentOrder = orderArray.getJSONObject(i);

						BusinessUserOrderDetails curOrder = new BusinessUserOrderDetails();

						// getString and getInt throw JSONException for an absent key, so one
						// missing field stops the whole batch before any database call; only
						// Remarks and ShipmentId are checked with has() first.
						if (currentOrder.getString("Address1") != null)
							curOrder.setAddress1(currentOrder
									.getString("Address1"));
						if (currentOrder.getString("Address2") != null)
							curOrder.setAddress2(currentOrder
									.getString("Address2"));
						if (currentOrder.getString("BusinessBranchName") != null)
							curOrder.setBusinessBranchName(currentOrder
									.getString("BusinessBranchName"));
						if (currentOrder.getString("BusinessName") != null)
							curOrder.setBusinessName(currentOrder
									.getString("BusinessName"));
						if (currentOrder.getString("BusinessTypeName") != null)
							curOrder.setBusinessTypeName(currentOrder
									.getString("BusinessTypeName"));
						if (currentOrder.getString("CreatedDate") != null)
							curOrder.setCreatedDate(currentOrder
									.getString("CreatedDate"));
						curOrder.setCustomerAddressDetailsId(currentOrder
								.getInt("CustomerAddressDetailsID"));
						curOrder.setCustomerId(currentOrder
								.getInt("customerid"));
						if (currentOrder.getString("CustomerOrderSource") != null)
							curOrder.setCustomerOrderSource(currentOrder
									.getString("CustomerOrderSource"));
						curOrder.setCustomerOrderStatusId(currentOrder
								.getInt("CustomerOrderStatusID"));
						if (currentOrder.getString("CustomerRemarks") != null)
							curOrder.setCustomerRemarks(currentOrder
									.getString("CustomerRemarks"));
						if (currentOrder.has("Remarks")
								&& currentOrder.getString("Remarks") != null)
							curOrder.setPickCellStatusText(currentOrder
									.getString("Remarks"));
						if (currentOrder.getString("Deliverydate") != null)
							curOrder.setDeliveryDate(currentOrder
									.getString("Deliverydate"));
						curOrder.setDeliveryCharges(currentOrder
								.getInt("DeliveryCharges"));
						if (currentOrder.getString("deliverymobile") != null)
							curOrder.setDeliveryMobile(currentOrder
									.getString("deliverymobile"));
						if (currentOrder.getString("deliveryname") != null)
							curOrder.setDeliveryName(currentOrder
									.getString("deliveryname"));
						curOrder.setDeliveryPinCode(currentOrder
								.getInt("DeliveryPinCode"));
						curOrder.setDeliveryPinNo(currentOrder
								.getInt("DeliveryPinNo"));
						if (currentOrder.getString("DeliverySlot1") != null)
							curOrder.setDeliverySlot(currentOrder
									.getString("DeliverySlot1"));
						if (currentOrder.getString("Email") != null)
							curOrder.setEmail(currentOrder.getString("Email"));
						// Only "true" in any letter case gives true; every other text becomes
						// false.
						curOrder.setDefaultAddress(Boolean
								.parseBoolean(currentOrder
										.getString("IsDefaultAddress")));
						curOrder.setLangitude(currentOrder
								.getString("Langitude"));
						curOrder.setLatitude(currentOrder.getString("Latitude"));
						if (currentOrder.getString("Locatity") != null)
							curOrder.setLocality(currentOrder
									.getString("Locatity"));
						if (currentOrder.getString("Mobile") != null)
							curOrder.setMobile(currentOrder.getString("Mobile"));
						if (currentOrder.getString("Name") != null)
							curOrder.setName(currentOrder.getString("Name"));
						curOrder.setNoofItems(currentOrder.getInt("NoofItems"));
						if (currentOrder.getString("orderdate") != null)
							curOrder.setOrderDate(currentOrder
									.getString("orderdate"));
						curOrder.setOrderDetailId(currentOrder
								.getInt("OrderDetailID"));
						if (currentOrder.getString("PaymentMode") != null)
							curOrder.setPaymentMode(currentOrder
									.getString("PaymentMode"));
						curOrder.setPaymentModeId(currentOrder
								.getInt("PaymentModeID"));
						curOrder.setSno(currentOrder.getInt("sno"));
						if (currentOrder.getString("status1") != null)
							curOrder.setStatus1(currentOrder
									.getString("status1"));
						if (currentOrder.getString("StoreBranchEmail") != null)
							curOrder.setStoreBranchEmail(currentOrder
									.getString("StoreBranchEmail"));
						if (currentOrder.getString("StoreBranchPhone") != null)
							curOrder.setStoreBranchPhone(currentOrder
									.getString("StoreBranchPhone"));
						if (currentOrder.getString("StoreBranchPincode") != null)
							curOrder.setStoreBranchPincode(currentOrder
									.getString("StoreBranchPincode"));
						curOrder.setSubtotal(currentOrder.getDouble("subtotal"));
						curOrder.setTax(currentOrder.getInt("Tax"));
						curOrder.setTotal(currentOrder.getDouble("Total"));
						if (currentOrder.getString("TransactionId") != null)
							curOrder.setTransactionId(currentOrder.getString("TransactionId"));
						curOrder.setVatPercentage(currentOrder
								.getInt("VATPercentage"));

						if (currentOrder.has("ShipmentId") && currentOrder.getString("ShipmentId") != null)
							curOrder.setShipmentId(currentOrder.getString("ShipmentId"));

						if (currentOrder.getString("UserName_PickUp") != null)
							curOrder.setUserNamePickUp(currentOrder.getString("UserName_PickUp"));

						 // Both DeliverySlot1 and DeliverySlot must be present; they feed two
						 // different setters.
						 if(currentOrder.getString("DeliverySlot") != null){
							 curOrder.setSlot(currentOrder.getString("DeliverySlot"));
						 }

						curOrder.setStoreName(storeName);
						curOrder.setDistance(currentOrder.getDouble("Distance"));
	                    
						// Both pick-cell counters must be numbers or numeric strings, or the batch
						// stops here.
						curOrder.setPickCellRed(currentOrder.getInt("PickCellRed"));
						curOrder.setPickCellYellow(currentOrder.getInt("PickCellYellow"));

						// orderList belongs to this task instance and a new task runs for each
						// load, so the list starts empty.
						orderList.add(curOrder);
					}

					// The rows are replaced only after every element parsed, so a bad element
					// never leaves the store empty.
					orderStore.clearBusinessUserOrders(storeName);
					orderStore.insertBusinessUserOrders(orderList);
					Log.d("getBusinessUserOrderDetails",
							"*******"
									+ orderStore
											.getBusinessUserOrdersWithQr(storeName));
					// Called after the new rows are inserted and before showOrders reads them back
					// for display.
					orderStore.updateNotificationStatuses();
					showOrders();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result means the service call failed; the error dialog offers to close
				// the activity.
				progressDialog.dismiss();
				showNetworkError();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the main thread before doInBackground starts; this task alone dismisses
			// it.
			progressDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}

	private void showOrders() {
		orders.clear();
		if (orderStore != null)
			orders = orderStore.getBusinessUserOrdersByStore(storeName);

		// Latest delivery slot first
		Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			// Compares slot strings character by character in reverse, so a slot of "10-12" is
			// listed before "08-10".
			public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
				return order2.getDeliverySlot().compareTo(order1.getDeliverySlot());
			}
		});
		ordersList = (ListView) getView().findViewById(R.id.lvPending);
		// On an empty list only a toast appears and the old adapter stays, so the list keeps its
		// earlier rows.
		if (orders != null && orders.size() > 0) {
			listAdapter = new PendingOrderAdapter(appContext,getActivity(), orders);
			ordersList.setAdapter(listAdapter);
		}
		else {
			AppUtils.showToast(appContext,
					"Orders not available");
		}
	}


	/**
	 * The option is matched ignoring case; an unknown option leaves the order unchanged but still
	 * rebinds the list.
	 */
	private void sortOrders(String sortOption) {
		if (sortOption.equalsIgnoreCase("Date_Asc")) {
			// Parses delivery dates in the form day, short month name, four-digit year, using the
			// default locale's month names.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					int compareResult = 0;
					Date date1, date2;
					date1 = date2 = null;
					try {
						// date2 is parsed first, so if it fails date1 stays null as well and the
						// pair compares as equal.
						date2 = dateFormat.parse(order2.getDeliveryDate());
						date1 = dateFormat.parse(order1.getDeliveryDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Any pair with an unparsable date returns 0, so those orders keep their
					// relative position in the stable sort.
					if (date1 != null && date2 != null) {
						// Ascending: the earlier delivery date comes first.
						compareResult = date1.compareTo(date2);
					}
					return compareResult;
				}

			});
		} else if (sortOption.equalsIgnoreCase("Date_Dsc")) {
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					int compareResult = 0;
					Date date1, date2;
					date1 = date2 = null;
					try {
						date2 = dateFormat.parse(order2.getDeliveryDate());
						date1 = dateFormat.parse(order1.getDeliveryDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date1 != null && date2 != null) {
						// Descending: date2 against date1 puts the later delivery date first.
						compareResult = date2.compareTo(date1);
					}
					return compareResult;
				}
			});
		} else if (sortOption.equalsIgnoreCase("Amount_Asc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					// Double.compare orders totals numerically: with totals 120.5 and 99.0 it
					// returns a positive value, so 99.0 comes first.
					return Double.compare(order1.getTotal(), order2.getTotal());
				}

			});
		} else if (sortOption.equalsIgnoreCase("Amount_Dsc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					return Double.compare(order2.getTotal(), order1.getTotal());
				}

			});
		} else if (sortOption.equalsIgnoreCase("Name_Asc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					// Case is ignored, so "alice" comes before "Bob".
					return order1.getName().compareToIgnoreCase(order2.getName());
				}
			});
		} else if (sortOption.equalsIgnoreCase("Name_Dsc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					return order2.getName().compareToIgnoreCase(order1.getName());
				}
			});
		}
		// Each sort builds a new adapter so the list redraws in the new order.
		ordersList = (ListView) getView().findViewById(R.id.lvPending);
		if (orders != null && orders.size() > 0) {
			listAdapter = new PendingOrderAdapter(appContext, getActivity(), orders);
			ordersList.setAdapter(listAdapter);
		} else {
			AppUtils.showToast(appContext, "Orders not available");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * OK closes the dialog and finishes the host activity; back or an outside tap only closes the
	 * dialog.
	 */
	private void showNetworkError() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView txvOK = (TextView) dialog.findViewById(R.id.txv_ok);
		txvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		dialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the six sort items to mark them handled; any other item is passed to the
		// superclass.
		boolean result = true;
		String sortOption = "";

		switch (item.getItemId()) {
		case R.id.date_asc:
			sortOption = "Date_Asc";
			break;

		case R.id.date_dsc:
			sortOption = "Date_Dsc";
			break;

		case R.id.amount_asc:
			sortOption = "Amount_Asc";
			break;

		case R.id.amount_dsc:
			sortOption = "Amount_Dsc";

			break;
			
		case R.id.name_asc:
			sortOption = "Name_Asc";
			break;

		case R.id.name_dsc:
			sortOption = "Name_Dsc";
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		// sortOption stays empty only in the default branch, so sortOrders runs just for the sort
		// items.
		if(!"".equalsIgnoreCase(sortOption))
			sortOrders(sortOption);
		return result;
	}

}
