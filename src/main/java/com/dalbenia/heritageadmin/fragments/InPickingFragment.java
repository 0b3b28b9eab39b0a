/*
 * Loads a branch's orders from a SOAP web service each time the fragment resumes, caches them per
 * store in the local order database, and lists them with a sort menu. onResume calls loadOrders,
 * which starts OrderLoadTask. The task fetches a JSON array string off the UI thread, then parses
 * it on the UI thread into BusinessUserOrderDetails, replaces the store's rows in
 * OrderDatabaseHelper, and calls refreshOrders to read them back and show them. The orders list is
 * shared state: refreshOrders replaces it from the database and sortOrders reorders it in place,
 * and each builds a fresh PendingOrderAdapter. A null service result opens a dialog whose OK
 * button finishes the activity.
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
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.ShipmentPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.utils.AppUtils;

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

public class InPickingFragment extends BaseFragment {

	OrderDatabaseHelper orderDb = null;
	/**
	 * Starts empty, so sorting before the first load only shows the "Orders not available" toast.
	 * refreshOrders swaps in the list the database returns, and sortOrders then works on that
	 * list.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	ListView ordersListView;
	int businessUserId, businessBranchId,userId;
	PendingOrderAdapter adapter;
	ShipmentPagerAdapter pagerAdapter = null;
	TextView ordersCountText;
	/**
	 * Store name from preferences, defaulting to an empty string. It is stamped on every parsed
	 * order and passed to the database clear and read calls, so it decides which cached rows this
	 * screen replaces and shows.
	 */
	String store = null;
	SharedPreferences preferences = null;
	SharedPreferences.Editor editor;
	Context context;
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called, so the sort menu would never appear.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.pending_list, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.sort, menu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context outlives the activity. It is used for the database helper, the
		// adapters and the toasts.
		context = getActivity().getApplicationContext();

		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		store = preferences.getString("Store", "");
		editor = preferences.edit();
		orderDb = new OrderDatabaseHelper(context);
		userId = preferences.getInt("UserId", 0);
		// getView is non-null here because onCreateView returned the inflated layout before this
		// callback runs.
		ordersCountText = (TextView) getView().findViewById(R.id.txvOrders);
		ordersCountText.setText("");
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled sort items return true. Any other item goes to the superclass, and its answer is
		// returned.
		boolean flag = true;
		switch (item.getItemId()) {
			case R.id.date_asc:
				sortOrders("Date_Asc");
				break;
			case R.id.date_dsc:
				sortOrders("Date_Dsc");
				break;
			case R.id.amount_asc:
				sortOrders("Amount_Asc");
				break;
			case R.id.amount_dsc:
				sortOrders("Amount_Dsc");
				break;
			case R.id.name_asc:
				sortOrders("Name_Asc");
				break;
			case R.id.name_dsc:
				sortOrders("Name_Dsc");
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}

		return flag;
	}

	private void loadOrders() {
		orderDb = new OrderDatabaseHelper(context);
		// The IDs are read again on every load, so a change in preferences takes effect on the
		// next resume. Missing keys give 0.
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
		// With no network no task starts, and the list keeps whatever adapter it already had.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			new OrderLoadTask().execute(businessUserId, businessBranchId);
		} else {
			AppUtils.showToast(getActivity(), "Please Check Your Internet Connection");
		}
	}

	/**
	 * Sorts the in-memory orders list by the chosen key, matched case-insensitively, then rebuilds
	 * the adapter. An unknown key skips sorting but still rebuilds.
	 */
	private void sortOrders(String sortby) {

		if (sortby.equalsIgnoreCase("Date_Asc")) {
			// Delivery dates are parsed as a two-digit day, a short month name and a four-digit
			// year.
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy");

			Collections.sort(orders, new Comparator() {
				public int compareDateAsc(final BusinessUserOrderDetails o1,
										  final BusinessUserOrderDetails o2) {
					Date d1 = null;
					Date d2 = null;
					try {
						d1 = dateFormat.parse(o1.getDeliveryDate());
						d2 = dateFormat.parse(o2.getDeliveryDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// If either date fails to parse, the pair compares as equal, so an order with
					// an unreadable date is not moved relative to that neighbour.
					if (d1 != null && d2 != null)
						return d1.compareTo(d2);
					else
						return 0;
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareDateAsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});

		} else if (sortby.equalsIgnoreCase("Date_Dsc")) {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy");

			Collections.sort(orders, new Comparator() {
				public int compareDateDsc(final BusinessUserOrderDetails o1,
										  final BusinessUserOrderDetails o2) {
					Date d1 = null;
					Date d2 = null;
					try {
						d1 = dateFormat.parse(o1.getDeliveryDate());
						d2 = dateFormat.parse(o2.getDeliveryDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Same parsing and fallback as the ascending case, but with d2 and d1 swapped
					// to reverse the order.
					if (d1 != null && d2 != null)
						return d2.compareTo(d1);
					else
						return 0;
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareDateDsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});

		} else if (sortby.equalsIgnoreCase("Amount_Asc")) {
			Collections.sort(orders, new Comparator() {
				public int compareAmountAsc(final BusinessUserOrderDetails o1,
											final BusinessUserOrderDetails o2) {
					final double key1 = o1.getTotal();
					final double key2 = o2.getTotal();

					// With totals 120.5 and 80.0, Double.compare(80.0, 120.5) is negative, so 80.0
					// comes first.
					return Double.compare(key1, key2);
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareAmountAsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});

		} else if (sortby.equalsIgnoreCase("Amount_Dsc")) {

			Collections.sort(orders, new Comparator() {
				public int compareAmountDsc(final BusinessUserOrderDetails o1,
											final BusinessUserOrderDetails o2) {
					final double key1 = o1.getTotal();
					final double key2 = o2.getTotal();

					// The arguments are swapped, so with the same totals 120.5 comes first.
					return Double.compare(key2, key1);
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareAmountDsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});

		} else if (sortby.equalsIgnoreCase("Name_Asc")) {
			Collections.sort(orders, new Comparator() {
				public int compareNameAsc(final BusinessUserOrderDetails o1,
										  final BusinessUserOrderDetails o2) {
					// compareToIgnoreCase makes "alice" and "Alice" tie. A null name on the
					// receiving side throws NullPointerException and aborts the sort.
					return o1.getName().compareToIgnoreCase(o2.getName());
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareNameAsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});

		} else if (sortby.equalsIgnoreCase("Name_Dsc")) {
			Collections.sort(orders, new Comparator() {
				public int compareNameDsc(final BusinessUserOrderDetails o1,
										  final BusinessUserOrderDetails o2) {
					return o2.getName().compareToIgnoreCase(o1.getName());
				}

				@Override
				public int compare(final Object o1, final Object o2) {
					return compareNameDsc((BusinessUserOrderDetails) o1,
							(BusinessUserOrderDetails) o2);
				}
			});
		}

		// The list view is looked up again and a new adapter is built on each sort, rather than
		// the existing adapter being notified.
		ordersListView = (ListView) getView().findViewById(R.id.lvPending);

		// On an empty list only a toast is shown, and the list view keeps its previous adapter.
		if (orders != null && orders.size() > 0) {
			adapter = new PendingOrderAdapter(context, getActivity(), orders);

			ordersListView.setAdapter(adapter);
		} else {
			AppUtils.showToast(context, "Orders not available");

		}

	}

	private void refreshOrders() {
		// The clear runs even when orderDb is null, and in that case the emptied list is what gets
		// sorted and handed on.
		orders.clear();
		if (orderDb != null) {
			orders = orderDb.getBusinessUserOrdersByStore(store);
		}

		// The default order is DeliverySlot strings descending by String.compareTo, which compares
		// character by character, so "9" sorts ahead of "10".
		Collections.sort(orders, new Comparator() {

			public int compareByKeyDesc(final BusinessUserOrderDetails o1,
										final BusinessUserOrderDetails o2) {

				return o2.getDeliverySlot().compareTo(o1.getDeliverySlot());
			}

			@Override
			public int compare(final Object o1, final Object o2) {
				return compareByKeyDesc((BusinessUserOrderDetails) o1,
						(BusinessUserOrderDetails) o2);
			}
		});

		ordersListView = (ListView) getView().findViewById(R.id.lvPending);

		if (orders != null && orders.size() > 0) {
			adapter = new PendingOrderAdapter(context, getActivity(), orders);

			ordersListView.setAdapter(adapter);
		} else {
			AppUtils.showToast(context, "Orders not available");

		}

	}

	@Override
	public void onResume()

	{
		super.onResume();
		// Every resume starts a new load, so returning to this screen always fetches from the
		// service again.
		loadOrders();

	}

	/**
	 * Fetches the orders as a JSON array string in doInBackground. All parsing, database writes
	 * and list updates happen in onPostExecute on the UI thread.
	 */
	private class OrderLoadTask extends AsyncTask<Integer, Void, String> {
		SoapObject so;
		/**
		 * Stays null when the service returns no object or any exception is thrown, and
		 * onPostExecute treats null as a network error.
		 */
		String result = null;
		JSONObject jsonobj = null;
		JSONArray jsonarr = null;

		List<BusinessUserOrderDetails> businessuserOrderDetailsList = new ArrayList<BusinessUserOrderDetails>();
		// Each load keeps its own dialog, so a second load started by a quick resume cannot take
		// the field over and leave the first load's dialog on screen.
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Kept in the task's field so onPostExecute, on the UI thread, can dismiss it.
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {

			try {
				// params[0] is the business user ID and params[1] the branch ID, in the order
				// loadOrders passes them. The fixed 7 and the preference userId are sent as given.
				so = OrderServiceApi.getBranchOrderDetailsByStatus(
						getActivity(), params[0], params[1], 7,userId);

				Log.e("soapObject", "*********" + so);

				if (so != null) {
					result = so.getProperty("get_BusinessBranchorderdetailsbyStatusResult")
							.toString();

					Log.e("result", "*********" + result);
				}
			} catch (Exception e) {
				// Every exception is swallowed here, so any failure reaches onPostExecute as a
				// null result.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The dialog is dismissed before this check so it never stays on screen. If the
			// fragment's view is gone, parsing and refreshing are skipped, because refreshOrders
			// needs getView.
			if (getView() == null) return;

			if (result != null) {
				Log.e("result", "*********" + result);

				try {
					// JSONArray
					jsonarr = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonarr);

					// Add elements to ArrayList of POJO
					for (int i = 0; i < jsonarr.length(); i++) {
						// Keys read with getString, getInt or getDouble and no has check are
						// required. A missing or mistyped one throws JSONException, which leaves
						// the loop before the database is touched, so the previous cache and list
						// stay as they were.
						JSONObject jsonobject = jsonarr.getJSONObject(i);
						final BusinessUserOrderDetails businessuserorderDetails = new BusinessUserOrderDetails();
						// get BusinessUserOrder details
						if (jsonobject.getString("Address1") != null) {
							businessuserorderDetails.setAddress1(jsonobject
									.getString("Address1"));
						}
						if (jsonobject.getString("Address2") != null) {
							businessuserorderDetails.setAddress2(jsonobject
									.getString("Address2"));
						}
						if (jsonobject.getString("BusinessBranchName") != null) {
							businessuserorderDetails
									.setBusinessBranchName(jsonobject
											.getString("BusinessBranchName"));
						}
						if (jsonobject.getString("BusinessName") != null) {
							businessuserorderDetails.setBusinessName(jsonobject
									.getString("BusinessName"));
						}
						if (jsonobject.getString("BusinessTypeName") != null) {
							businessuserorderDetails
									.setBusinessTypeName(jsonobject
											.getString("BusinessTypeName"));
						}
						if (jsonobject.getString("CreatedDate") != null) {
							businessuserorderDetails.setCreatedDate(jsonobject
									.getString("CreatedDate"));
						}
						businessuserorderDetails
								.setCustomerAddressDetailsId(jsonobject
										.getInt("CustomerAddressDetailsID"));
						businessuserorderDetails.setCustomerId(jsonobject
								.getInt("customerid"));
						if (jsonobject.getString("CustomerOrderSource") != null) {
							businessuserorderDetails
									.setCustomerOrderSource(jsonobject
											.getString("CustomerOrderSource"));
						}
						/**** add CustomerOrderStatusID ******/
						businessuserorderDetails
								.setCustomerOrderStatusId(jsonobject
										.getInt("CustomerOrderStatusID"));
						if (jsonobject.getString("CustomerRemarks") != null) {
							businessuserorderDetails
									.setCustomerRemarks(jsonobject
											.getString("CustomerRemarks"));
						}
						// Remarks and ShipmentId are the only keys checked with has first, so they
						// are the only ones that may be absent.
						if (jsonobject.has("Remarks")
								&& jsonobject.getString("Remarks") != null) {
							businessuserorderDetails
									.setPickCellStatusText(jsonobject
											.getString("Remarks"));
						}
						if (jsonobject.getString("Deliverydate") != null) {
							businessuserorderDetails
									.setDeliveryDate(jsonobject
											.getString("Deliverydate"));
						}
						businessuserorderDetails
								.setDeliveryCharges(jsonobject
										.getInt("DeliveryCharges"));
						if (jsonobject.getString("deliverymobile") != null) {
							businessuserorderDetails
									.setDeliveryMobile(jsonobject
											.getString("deliverymobile"));
						}
						if (jsonobject.getString("deliveryname") != null) {
							businessuserorderDetails.setDeliveryName(jsonobject
									.getString("deliveryname"));
						}
						businessuserorderDetails.setDeliveryPinCode(jsonobject
								.getInt("DeliveryPinCode"));
						businessuserorderDetails.setDeliveryPinNo(jsonobject
								.getInt("DeliveryPinNo"));
						if (jsonobject.getString("DeliverySlot1") != null) {
							businessuserorderDetails
									.setDeliverySlot(jsonobject
											.getString("DeliverySlot1"));
						}
						if (jsonobject.getString("Email") != null) {
							businessuserorderDetails.setEmail(jsonobject
									.getString("Email"));
						}
						// parseBoolean gives true only for the text "true" in any letter case.
						// Anything else, including "1", gives false.
						businessuserorderDetails.setDefaultAddress(Boolean
								.parseBoolean(jsonobject
										.getString("IsDefaultAddress")));
						businessuserorderDetails.setLangitude(jsonobject
								.getString("Langitude"));
						businessuserorderDetails.setLatitude(jsonobject
								.getString("Latitude"));
						if (jsonobject.getString("Locatity") != null) {
							businessuserorderDetails.setLocality(jsonobject
									.getString("Locatity"));
						}
						if (jsonobject.getString("Mobile") != null) {
							businessuserorderDetails.setMobile(jsonobject
									.getString("Mobile"));
						}
						if (jsonobject.getString("Name") != null) {
							businessuserorderDetails.setName(jsonobject
									.getString("Name"));
						}
						businessuserorderDetails.setNoofItems(jsonobject
								.getInt("NoofItems"));
						if (jsonobject.getString("orderdate") != null) {
							businessuserorderDetails.setOrderDate(jsonobject
									.getString("orderdate"));
						}
						businessuserorderDetails.setOrderDetailId(jsonobject
								.getInt("OrderDetailID"));
						if (jsonobject.getString("PaymentMode") != null) {
							businessuserorderDetails.setPaymentMode(jsonobject
									.getString("PaymentMode"));
						}
						businessuserorderDetails.setPaymentModeId(jsonobject
								.getInt("PaymentModeID"));
						businessuserorderDetails
								.setSno(jsonobject.getInt("sno"));

						if (jsonobject.getString("status1") != null) {
							businessuserorderDetails.setStatus1(jsonobject
									.getString("status1"));
						}
						if (jsonobject.getString("StoreBranchEmail") != null) {
							businessuserorderDetails
									.setStoreBranchEmail(jsonobject
											.getString("StoreBranchEmail"));
						}
						if (jsonobject.getString("StoreBranchPhone") != null) {
							businessuserorderDetails
									.setStoreBranchPhone(jsonobject
											.getString("StoreBranchPhone"));
						}
						if (jsonobject.getString("StoreBranchPincode") != null) {
							businessuserorderDetails
									.setStoreBranchPincode(jsonobject
											.getString("StoreBranchPincode"));
						}
						businessuserorderDetails.setSubtotal(jsonobject
								.getDouble("subtotal"));
						businessuserorderDetails.setTax(jsonobject
								.getInt("Tax"));
						businessuserorderDetails.setTotal(jsonobject
								.getDouble("Total"));
						if (jsonobject.getString("TransactionId") != null) {
							businessuserorderDetails
									.setTransactionId(jsonobject
											.getString("TransactionId"));
						}
						businessuserorderDetails
								.setVatPercentage(jsonobject
										.getInt("VATPercentage"));

						if (jsonobject.has("ShipmentId")
								&& jsonobject.getString("ShipmentId") != null) {
							businessuserorderDetails.setShipmentId(jsonobject
									.getString("ShipmentId"));
						}

						if (jsonobject.getString("UserName_PickUp") != null) {
							businessuserorderDetails.setUserNamePickUp(jsonobject.getString("UserName_PickUp"));
						}

						if (jsonobject.getString("DeliverySlot") != null) {
							businessuserorderDetails.setSlot(jsonobject.getString("DeliverySlot"));
						}

						// The store comes from preferences, not from the response. The same value
						// is passed to clearBusinessUserOrders and getBusinessUserOrdersByStore,
						// so rows written here are the ones read back.
						businessuserorderDetails.setStoreName(store);

						businessuserorderDetails.setDistance(jsonobject.getDouble("Distance"));
						businessuserorderDetails.setPickCellRed(jsonobject.getInt("PickCellRed"));
						businessuserorderDetails.setPickCellYellow(jsonobject.getInt("PickCellYellow"));

						businessuserOrderDetailsList.add(businessuserorderDetails);

					}
					// Insert & Refresh
					orderDb.clearBusinessUserOrders(store);
					// The store's old rows were cleared just above, so a reload replaces the cache
					// instead of adding duplicates.
					orderDb.insertBusinessUserOrders(businessuserOrderDetailsList);
					Log.d("getBusinessUserOrderDetails", "*******"
							+ orderDb.getBusinessUserOrdersWithQr(store));

					orderDb.updateNotificationStatuses();

					// The list is read back from the database rather than taken from the parsed
					// list, so it shows what was stored, sorted by delivery slot.
					refreshOrders();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				loadingDialog.dismiss();
				// A null result shows the error dialog instead of touching the cache or the list.
				showNetworkErrorDialog();
			}

		}
	}

	// method for showing network error dialog
	private void showNetworkErrorDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		// The dialog is cancelable, so back closes it and leaves the activity open. Only OK
		// finishes the activity.
		dialog.setCancelable(true);

		TextView okTextView = (TextView) dialog.findViewById(R.id.txv_ok);
		okTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Finishing the host activity closes the whole screen, not just this fragment.
				getActivity().finish();
			}
		});

		dialog.show();
	}
}
