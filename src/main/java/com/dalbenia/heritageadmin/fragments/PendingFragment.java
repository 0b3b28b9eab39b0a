/*
 * Shows a branch's pending orders in a tabbed pager. Each resume reads the business user and
 * branch ids from shared preferences and, when the network is up, starts an OrderLoadTask that
 * calls the order service off the main thread. Back on the main thread, the task parses the
 * returned JSON array into BusinessUserOrderDetails objects and replaces the stored rows for the
 * current store in OrderDatabaseHelper. It then calls showOrders, which reads those rows back,
 * saves them as JSON in preferences and hands them to a PendingPagerAdapter. onActivityCreated
 * runs before the first resume and sets the preferences, editor, database helper and message text
 * that the later steps use.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.PendingPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment extends BaseFragment {
	Context appContext;
	OrderDatabaseHelper orderStore = null;
	/**
	 * Orders for the current store as last read back from the database; showOrders replaces this
	 * reference on every successful load.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();

	PendingPagerAdapter pagerAdapter = null;
	private LoadingDialog progressDialog;
	int businessUserId, businessBranchId;
	TextView ordersText;

	SharedPreferences preferences = null;
	/**
	 * Store key from preferences (empty when none is saved); it is set on every parsed order and
	 * passed to the database clear and read calls.
	 */
	String storeName = null;

	SharedPreferences.Editor preferencesEditor;
	ViewPager viewPager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		storeName = preferences.getString("Store", "");
		preferencesEditor = preferences.edit();
		orderStore = new OrderDatabaseHelper(appContext);
		// The view already exists here because onCreateView runs before onActivityCreated.
		ordersText = (TextView) getView().findViewById(R.id.txvOrders);
		ordersText.setText("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pending, container, false);
	}

	private void loadOrders() {
		// Both ids default to 0 when absent and are read again on each load, so a changed value is
		// used at the next resume.
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
		// Offline, only a toast appears and no task starts, so the pager keeps whatever it showed
		// before, or nothing on first open.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			new OrderLoadTask().execute(businessUserId, businessBranchId);
		} else {
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume refreshes the orders each time the fragment returns to the
		// front.
		loadOrders();

	}

	/**
	 * Takes the user id and branch id as parameters and yields the raw JSON text, or null when the
	 * call fails.
	 */
	private class OrderLoadTask extends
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
				int userId = preferences.getInt("UserId", 0);
				// The literal 1 is passed unchanged on every load, together with the UserId read
				// from preferences.
				soapResponse = OrderServiceApi.getBranchOrderDetailsByStatus(
						getActivity(), params[0], params[1],
						1, userId);
				Log.e("soapObject", "*********" + soapResponse);

				if (soapResponse != null) {
					resultJson = soapResponse.getProperty(
							"get_BusinessBranchorderdetailsbyStatusResult")
							.toString();
					Log.e("result", "*********" + resultJson);

				}

			} catch (Exception e) {
				// Any exception, including a missing result property, ends up here with resultJson
				// still null, so onPostExecute shows the network error dialog.
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The spinner is dismissed before the view check, so it closes even when the
			// fragment's view is gone.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// With no view, showOrders would fail on findViewById, so results that arrive late are
			// dropped.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);
				try {
					// A body that is not a JSON array throws JSONException, caught below; the
					// database is then neither cleared nor refilled.
					orderArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + orderArray);

					for (int i = 0; i < orderArray.length(); i++) {
						currentOrder = orderArray.getJSONObject(i);

						BusinessUserOrderDetails curOrder = new BusinessUserOrderDetails();

						// getString and getInt throw JSONException for an absent key, so one
						// missing field stops the whole batch before the database is touched; only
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
						// getInt also accepts numeric strings; a non-numeric value throws like a
						// missing key.
						curOrder.setCustomerAddressDetailsId(currentOrder
								.getInt("CustomerAddressDetailsID"));
						curOrder.setCustomerId(currentOrder.getInt("customerid"));
						if (currentOrder.getString("CustomerOrderSource") != null)
							curOrder.setCustomerOrderSource(currentOrder
									.getString("CustomerOrderSource"));
						curOrder.setCustomerOrderStatusId(currentOrder
								.getInt("CustomerOrderStatusID"));
						if (currentOrder.getString("CustomerRemarks") != null)
							curOrder.setCustomerRemarks(currentOrder
									.getString("CustomerRemarks"));

						if (currentOrder.has("Remarks") && currentOrder.getString("Remarks") != null)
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
						// parseBoolean gives true only for "true" in any letter case; every other
						// text becomes false.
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

						curOrder.setDistance(currentOrder.getDouble("Distance"));
						// The store comes from preferences, not from the JSON, so all rows of this
						// batch carry the same store.
						curOrder.setStoreName(storeName);

						// orderList belongs to this task instance, and each load runs a new task,
						// so the list starts empty every time.
						orderList.add(curOrder);
					}

					// Clearing happens only after the whole array parsed, so a parse failure never
					// leaves the store's rows empty.
					orderStore.clearBusinessUserOrders(storeName);
					orderStore.insertBusinessUserOrders(orderList);
					Log.d("getBusinessUserOrderDetails",
							"*******"
									+ orderStore
											.getBusinessUserOrdersWithQr(storeName));

					// showOrders reads the rows back from the database instead of using orderList,
					// so the pager shows what was stored.
					showOrders();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result means the service call failed or threw; the error dialog offers to
				// close the activity.
				progressDialog.dismiss();
				showNetworkError();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Created on the main thread before doInBackground starts; this task alone owns the
			// reference and dismisses it.
			progressDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}

	private void showOrders() {
		orders.clear();
		if (orderStore != null)
			orders = orderStore.getBusinessUserOrdersByStore(storeName);

		// Styles the tab strip on every load; only children present at this moment get the larger
		// text.
		PagerTabStrip pagerTabStrip = (PagerTabStrip) getView().findViewById(R.id.pagerTabStrip);
		pagerTabStrip.setDrawFullUnderline(true);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.dark_red));
		pagerTabStrip.setTextColor(getResources().getColor(R.color.dark_red));

		for (int i = 0; i < pagerTabStrip.getChildCount(); ++i) {
	        View nextChild = pagerTabStrip.getChildAt(i);
	        if (nextChild instanceof TextView) {
	            TextView textViewToConvert = (TextView) nextChild;
	            // setTextSize with a plain number uses sp units, so the tab titles become 18sp.
	            textViewToConvert.setTextSize(18);
	        }
	    }
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);

		// A null list from the helper skips the pager and shows the not-available text.
		if (orders != null) {

			Gson gson = new Gson();
			Log.e("",
					"put selectedItemsList.size():: " + orders.size());
			// The whole list is serialized with Gson and written under BusinessUserOrderList;
			// commit writes it synchronously before the adapter is built.
			String itemJson = gson.toJson(orders);
			preferencesEditor.putString("BusinessUserOrderList", itemJson);

			preferencesEditor.commit();

			// A new adapter replaces the old one on every load; the child fragment manager is used
			// because the pages live inside this fragment.
			pagerAdapter = new PendingPagerAdapter(getChildFragmentManager(), orders);
			viewPager.setAdapter(pagerAdapter);

			if (orders.size() > 0)
				ordersText.setText("");
			else
				ordersText.setText("Orders Not Available");
		} else
			ordersText.setText("Orders Not Available");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * OK closes the dialog and finishes the host activity; back or an outside tap only closes the
	 * dialog, since it is cancelable.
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

}
