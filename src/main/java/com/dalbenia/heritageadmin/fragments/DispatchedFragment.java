/*
 * Shows a store's order list, fetched for the business user and branch saved in preferences. Each
 * resume fetches orders from a SOAP service in the background, replaces this store's rows in the
 * local order database with them, then reads them back and binds them to the list.
 * onActivityCreated must run first, because it sets the preferences, store name, database helper
 * and empty-state label that loadOrders, OrderFetchTask and displayOrders use. The orders field is
 * shared: displayOrders refills it from the database and sorts it by delivery slot, and the
 * options menu later re-sorts that same list in place through sortOrders and rebinds a new
 * adapter.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.DispatchedOrderAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.ShipmentPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchedFragment extends BaseFragment {
	/**
	 * Application context set in onActivityCreated, used for the database helper, the adapters and
	 * the image URL resource.
	 */
	Context context;
	OrderDatabaseHelper orderStore = null;

	/**
	 * Shared by displayOrders and sortOrders. displayOrders points it at the list the database
	 * returns, so an adapter built earlier keeps a different list object.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	ShipmentPagerAdapter pagerAdapter = null;
	SharedPreferences prefs = null;
	ListView listView;
	TextView emptyView;
	DispatchedOrderAdapter listAdapter;
	SharedPreferences.Editor prefsEditor;
	int userId;
	int branchId;
	/**
	 * Read from the "Store" preference, and empty when none is saved. It scopes which database
	 * rows are cleared, inserted and read, and it is copied onto each parsed order.
	 */
	String storeName = null;
	private LoadingDialog loadingDialog;

	/**
	 * Reads the user and branch ids, which are 0 when absent, and passes them in that order, since
	 * doInBackground takes params[0] as the user and params[1] as the branch. Without a network
	 * only a toast is shown and the current list stays as it is. Each call replaces the database
	 * helper made in onActivityCreated with a new one.
	 */
	private void loadOrders() {
		orderStore = new OrderDatabaseHelper(context);
		userId = prefs.getInt("BusinessUserID", 0);
		branchId = prefs.getInt("BusinessBranchId", 0);

		if (AppUtils.isNetworkAvailable(getActivity())) {
			new OrderFetchTask().execute(userId, branchId);
		} else {
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}
	}

	/**
	 * Shown when the fetch gives no result. The dialog can be cancelled, but its OK button closes
	 * the whole host activity, not just the dialog.
	 */
	private void showErrorDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView txv_ok = (TextView) dialog.findViewById(R.id.txv_ok);
		txv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the list from the database rather than from the fetched JSON, so what is shown is
	 * whatever getBusinessUserOrdersWithQr returns for this store.
	 */
	private void displayOrders() {
		// Empties the list the current adapter was built on before the field is pointed at the
		// fresh database list.
		orders.clear();

		if (orderStore != null) {
			orders = orderStore.getBusinessUserOrdersWithQr(storeName);
		}

		// Sorts by delivery slot text, greatest first, because o2 is compared with o1. The compare
		// goes character by character, so "9" sorts ahead of "10".
		Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			@Override
			public int compare(BusinessUserOrderDetails o1,
					BusinessUserOrderDetails o2) {

				return o2.getDeliverySlot()
						.compareTo(o1.getDeliverySlot());
			}

		});
		listView = (ListView) getView().findViewById(R.id.lvShipment);
		if (orders != null && orders.size() > 0) {
			// Stores the sorted list as a JSON string under "BusinessUserOrderList". commit writes
			// it at once, before the adapter is built.
			Gson gson = new Gson();

			Log.e("", "put selectedItemsList.size():: " + orders.size());
			String orderList = gson.toJson(orders);
			prefsEditor.putString("BusinessUserOrderList", orderList);
			prefsEditor.commit();
			emptyView.setText("");
			listAdapter = new DispatchedOrderAdapter(context, getActivity(),
					orders, 0);
			listView.setAdapter(listAdapter);
		} else {
			// The list view lets go of the adapter whose list was cleared above.
			listView.setAdapter(null);
			emptyView.setText("Orders Not Available");
		}

	}

	/**
	 * Runs the SOAP call off the main thread, then parses, stores and displays on the main thread
	 * in onPostExecute. A null result string is the only signal of failure.
	 */
	private class OrderFetchTask
			extends
				AsyncTask<Integer, Void, String> {
		String resultText = null;

		SoapObject serviceResponse;
		JSONObject orderJson = null;
		JSONArray ordersJson = null;
		List<BusinessUserOrderDetails> orderList = new ArrayList<BusinessUserOrderDetails>();

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Passes the user and branch ids from loadOrders plus the fixed status 9. Any
				// exception from the call or from reading the result property is printed and
				// leaves resultText null, which onPostExecute turns into the error dialog.
				serviceResponse = OrderServiceApi.getFinalOrdersByStatusApp(
						getActivity(), params[0], params[1], 9);
				Log.e("soapObject", "*********" + serviceResponse);
				if (serviceResponse != null) {
					resultText = serviceResponse
							.getProperty("get_GetFinalOrdersByStatus_AppResult")
							.toString();
					Log.e("result", "*********" + resultText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the fragment field so onPostExecute can dismiss it.
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The view can be gone if the user left while the call ran. displayOrders needs
			// getView(), so this stops after dismissing the spinner.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);
				try {
					// Each element becomes one order. If an element lacks a key, getString, getInt
					// or getDouble throws JSONException, which jumps to the catch below before the
					// database is touched, so the stored and shown lists stay as they were. Only
					// "Remarks" and "ShipmentId" are checked with has() and may be absent.
					ordersJson = new JSONArray(result);
					Log.e("jsonArray", "*********" + ordersJson);

					for (int i = 0; i < ordersJson.length(); i++) {
						orderJson = ordersJson.getJSONObject(i);
						BusinessUserOrderDetails order = new BusinessUserOrderDetails();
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
							order.setBusinessTypeName(orderJson
									.getString("BusinessTypeName"));
						}
						if (orderJson.getString("CreatedDate") != null) {
							order.setCreatedDate(orderJson
									.getString("CreatedDate"));
						}
						order.setCustomerAddressDetailsId(orderJson
								.getInt("CustomerAddressDetailsID"));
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
						// The server's "Remarks" value is stored as the pick-cell status text.
						if (orderJson.has("Remarks")) {
							if (orderJson.getString("Remarks") != null) {
								order.setPickCellStatusText(orderJson
										.getString("Remarks"));
							}
						}

						if (orderJson.getString("Deliverydate") != null) {
							order.setDeliveryDate(orderJson
									.getString("Deliverydate"));
						}
						order.setDeliveryCharges(orderJson
								.getInt("DeliveryCharges"));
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
						order.setDeliveryPinNo(orderJson
								.getInt("DeliveryPinNo"));
						if (orderJson.getString("DeliverySlot1") != null) {
							order.setDeliverySlot(orderJson
									.getString("DeliverySlot1"));
						}
						if (orderJson.getString("Email") != null) {
							order.setEmail(orderJson.getString("Email"));
						}
						// parseBoolean gives true only for "true" in any letter case; any other
						// text, including "null", gives false.
						order.setDefaultAddress(Boolean.parseBoolean(orderJson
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
						order.setOrderDetailId((orderJson.getInt("OrderDetailID")));
						if (orderJson.getString("PaymentMode") != null) {
							order.setPaymentMode(orderJson
									.getString("PaymentMode"));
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
						order.setVatPercentage(orderJson
								.getInt("VATPercentage"));

						if (orderJson.has("ShipmentId")) {
							if (orderJson.getString("ShipmentId") != null) {
								order.setShipmentId(orderJson.getString("ShipmentId"));
							}
						}

						order.setDistance(orderJson.getDouble("Distance"));
						order.setStoreName(storeName);
						if (orderJson.getString("QRCode") != null) {
							// Example: "~\QR\a b.png" loses its "~" and is appended to the
							// image_url string. Then every backslash becomes "/" and every space
							// becomes "%20" across the whole URL, giving the base followed by
							// "/QR/a%20b.png".
							String relativePath = orderJson.getString("QRCode");
							// Build an absolute image URL from the server-relative path
							String qrCodeUrl = (context.getResources().getString(
									R.string.image_url)
									+ relativePath.replace("~", ""))
									.replace("\\", "/").replace(" ",
											"%20");

							order.setQrcode(qrCodeUrl);
						}
						order.setPickCellRed(orderJson.getInt("PickCellRed"));
						order.setPickCellYellow(orderJson
								.getInt("PickCellYellow"));

						orderList.add(order);
					}
					// Clearing before inserting replaces this store's stored orders with the batch
					// just parsed, so old orders are not kept alongside it.
					orderStore.clearBusinessUserOrders(storeName);
					orderStore.insertBusinessUserOrders(orderList);
					Log.d("getBusinessUserOrderDetails", "*******"
							+ orderStore.getBusinessUserOrdersWithQr(storeName));
					displayOrders();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadingDialog.dismiss();
				showErrorDialog();
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called, so the sort menu appears.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.shipment_list, container, false);
	}

	/**
	 * The fragment lifecycle runs this before onResume, whose loadOrders depends on prefs, and
	 * OrderFetchTask depends on storeName and orderStore.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		storeName = prefs.getString("Store", "");
		prefsEditor = prefs.edit();
		orderStore = new OrderDatabaseHelper(context);
		emptyView = (TextView) getView().findViewById(R.id.txvOrders);
		emptyView.setText("");
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {

		super.onResume();
		// Refetches on every resume, so coming back to this screen replaces the list with fresh
		// server data.
		loadOrders();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// R.menu.sort supplies the item ids handled in onOptionsItemSelected.
		inflater.inflate(R.menu.sort, menu);

	}

	/**
	 * Sorts the shared orders list in place by the given key and binds a new adapter to it. Keys
	 * are matched ignoring case, and an unknown key leaves the order unchanged but still rebinds.
	 * Unlike displayOrders, nothing is written to preferences, and an empty list only sets the
	 * message without detaching the old adapter.
	 */
	private void sortOrders(String order) {
		if (order.equalsIgnoreCase("Date_Asc")) {
			// "Date_Asc" compares o1 to o2, so delivery dates come out earliest first by string
			// order. "Date_Dsc" below gives latest first.
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {

					return o1.getDeliveryDate().compareTo(
							o2.getDeliveryDate());
				}

			});
		} else if (order.equalsIgnoreCase("Date_Dsc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {

					return o2.getDeliveryDate().compareTo(
							o1.getDeliveryDate());
				}

			});
		} else if (order.equalsIgnoreCase("Amount_Asc")) {
			// Amount sorts use Double.compare on getTotal: smallest first here, largest first in
			// "Amount_Dsc".
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {
					return Double.compare(o1.getTotal(), o2.getTotal());
				}

			});
		} else if (order.equalsIgnoreCase("Amount_Dsc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {
					return Double.compare(o2.getTotal(), o1.getTotal());
				}

			});
		} else if (order.equalsIgnoreCase("Name_Asc")) {
			// "Name_Asc" compares o1 to o2, so names run A to Z, ignoring case. "Name_Dsc" runs Z
			// to A.
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {

					return o1.getName().compareToIgnoreCase(o2.getName());

				}

			});
		} else if (order.equalsIgnoreCase("Name_Dsc")) {
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails o1,
								   BusinessUserOrderDetails o2) {

					return o2.getName().compareToIgnoreCase(o1.getName());

				}

			});
		}

		listView = (ListView) getView().findViewById(R.id.lvShipment);
		if (orders != null && orders.size() > 0) {

			listAdapter = new DispatchedOrderAdapter(context, getActivity(),
					orders, 0);
			listView.setAdapter(listAdapter);
		} else {
			emptyView.setText("Orders Not Available");
		}

	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu id maps to one sortOrders key; any other id goes to the superclass.
		switch (item.getItemId()) {
			case R.id.date_asc :
				sortOrders("Date_Asc");
				return true;

			case R.id.date_dsc :
				sortOrders("Date_Dsc");
				return true;

			case R.id.amount_asc :
				sortOrders("Amount_Asc");
				return true;

			case R.id.amount_dsc :
				sortOrders("Amount_Dsc");
				return true;

			case R.id.name_asc :
				sortOrders("Name_Asc");
				return true;

			case R.id.name_dsc :
				sortOrders("Name_Dsc");
				return true;

			default :
				return super.onOptionsItemSelected(item);
		}
	}





}
