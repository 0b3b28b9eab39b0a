/*
 * Shows a list of one delivery user's orders for a business and branch, fetched again each time
 * the screen resumes. A background task calls a SOAP order service, parses the JSON array it
 * returns into BusinessUserOrderDetails objects and hands them to a list adapter. Two lists are
 * kept: allOrders holds the last fetch and orders holds what the ListView shows, which the search
 * box filters and the menu sorts. Stored preferences supply the user, business, branch and store
 * values, plus a login flag that logout clears. If the call yields no result, an error dialog
 * closes the screen.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.adapter.ShippedOrderListAdapter;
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

/**
 * The activity is its own search listener, so onCreateOptionsMenu can register it directly on the
 * SearchView from the menu.
 */
public class ShippedOrdersActivity extends BaseActivity implements SearchView.OnQueryTextListener{
	
	
	/**
	 * Shared with the fetch task: onPreExecute creates and shows it, and onPostExecute dismisses
	 * it.
	 */
	private LoadingDialog loadingDialog;
	Context appContext;
	SearchView searchView;
	int businessUserId;
	int businessBranchId;
	int userId;
	ActionBarActivity activity;
	SharedPreferences.Editor editor;
	ShippedOrderListAdapter ordersAdapter;
	ListView ordersListView;
	TextView ordersEmptyText;
	/**
	 * The list the ListView shows. A search swaps in a new filtered list, and a sort reorders it
	 * in place.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	/**
	 * The full result of the last fetch. Each search filters from it, and an empty query puts it
	 * back as orders.
	 */
	List<BusinessUserOrderDetails> allOrders = new ArrayList<BusinessUserOrderDetails>();
	SharedPreferences preferences = null;
	/**
	 * Store name read from preferences in onCreate and copied into every parsed order. It stays
	 * null until onCreate runs.
	 */
	String store=null;
	/**
	 * Asks for confirmation. Only the positive button clears the login flag and goes to the login
	 * screen.
	 */
	private void showLogoutDialog(){
		new AlertDialog.Builder(ShippedOrdersActivity.this)
	    .setMessage("Are you sure do u want to logout?")
	    .setCancelable(false)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	            // commit writes synchronously, so the logged-out flag is saved before the login
	            // screen starts and this screen finishes.
	            editor.putBoolean("UserLoggedIn", false);
		    	editor.commit();
		    	Intent intent = new Intent(ShippedOrdersActivity.this, LoginPageActivity.class);
		    	startActivity(intent);
		    	ShippedOrdersActivity.this.finish();
	        }
	     })
	    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	           dialog.cancel();
	        }
	     })
	     .setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	/**
	 * Runs the order fetch off the UI thread. It takes the business user id and branch id as its
	 * two Integer parameters and returns the raw JSON text, or null on any failure.
	 */
	private class OrdersFetchTask extends AsyncTask<Integer, String, String>{

		SoapObject soapResponse;
		String result=null;
		JSONObject orderJson = null;
		JSONArray orderArray = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the activity rather than the application context, because a dialog needs a
			// window to attach to.
			loadingDialog = new LoadingDialog(activity, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
                // params[0] and params[1] are the business user id and branch id in the order
                // loadOrders passes them. The value 2 and userId are passed as they stand.
                soapResponse = OrderServiceApi.getFinalOrdersByStatusDeliveryApp(ShippedOrdersActivity.this, params[0], params[1], 2,userId);
                Log.e("soapObject", "*********"+soapResponse);
                // A null response, or any exception in the call, leaves result null, which
                // onPostExecute treats as a connection error.
                if(soapResponse != null){
                    result = soapResponse.getProperty("get_GetFinalOrdersByStatus_DeliveryAppResult").toString();
                    Log.e("result", "*********"+result);
                }
                
            } catch (Exception e) {
              e.printStackTrace();
            }
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The guard skips dismissal when the dialog was never shown or is already gone.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(result != null){
				Log.e("result", "*********"+result);
				try {
					// An empty array clears orders and, through refreshOrderList, shows the
					// empty-list text.
					orderArray = new JSONArray(result);
					Log.e("jsonArray", "*********"+orderArray);
					// Clearing first makes a new fetch replace the old orders instead of appending
					// to them.
					orders.clear();
					for(int i=0; i<orderArray.length(); i++){
						orderJson = orderArray.getJSONObject(i);
						BusinessUserOrderDetails order = new BusinessUserOrderDetails();
						// getString and getInt throw JSONException when a key is missing. That
						// jumps to the catch below, leaving orders with only the orders parsed so
						// far and skipping the refresh.
						if(orderJson.getString("Address1") != null){
							order.setAddress1(orderJson.getString("Address1"));
						}
						if(orderJson.getString("Address2") != null){
							order.setAddress2(orderJson.getString("Address2"));
						}
						if(orderJson.getString("BusinessBranchName") != null){
							order.setBusinessBranchName(orderJson.getString("BusinessBranchName"));
						}
						if(orderJson.getString("BusinessName") != null){
							order.setBusinessName(orderJson.getString("BusinessName"));
						}
						if(orderJson.getString("BusinessTypeName") != null){
							order.setBusinessTypeName(orderJson.getString("BusinessTypeName"));
						}
						if(orderJson.getString("CreatedDate") != null){
							order.setCreatedDate(orderJson.getString("CreatedDate"));
						}
						order.setCustomerAddressDetailsId(orderJson.getInt("CustomerAddressDetailsID"));
						order.setCustomerId(orderJson.getInt("customerid"));
						if(orderJson.getString("CustomerOrderSource") != null){
							order.setCustomerOrderSource(orderJson.getString("CustomerOrderSource"));
						}
						order.setCustomerOrderStatusId(orderJson.getInt("CustomerOrderStatusID"));
						if(orderJson.getString("CustomerRemarks") != null){
							order.setCustomerRemarks(orderJson.getString("CustomerRemarks"));
						}
						// Remarks and ShipmentId are the only keys checked with has, so they alone
						// may be absent without aborting the parse.
						if(orderJson.has("Remarks") && orderJson.getString("Remarks") != null){
							order.setPickCellStatusText(orderJson.getString("Remarks"));
						}
						
						if(orderJson.getString("Deliverydate") != null){
							order.setDeliveryDate(orderJson.getString("Deliverydate"));
						}
						order.setDeliveryCharges(orderJson.getInt("DeliveryCharges"));
						if(orderJson.getString("deliverymobile") != null){
							order.setDeliveryMobile(orderJson.getString("deliverymobile"));
						}
						if(orderJson.getString("deliveryname") != null){
							order.setDeliveryName(orderJson.getString("deliveryname"));
						}
						order.setDeliveryPinCode(orderJson.getInt("DeliveryPinCode"));
						order.setDeliveryPinNo(orderJson.getInt("DeliveryPinNo"));
						if(orderJson.getString("DeliverySlot1") != null){
							order.setSlot(orderJson.getString("DeliverySlot1"));
						}
						if(orderJson.getString("Email") != null){
							order.setEmail(orderJson.getString("Email"));
						}
						// The value is read as text, so only the word true, in any letter case,
						// gives true. Any other value gives false.
						order.setDefaultAddress(Boolean.parseBoolean(orderJson.getString("IsDefaultAddress")));
						order.setLangitude(orderJson.getString("Langitude"));
						order.setLatitude(orderJson.getString("Latitude"));
						if(orderJson.getString("Locatity") != null){
							order.setLocality(orderJson.getString("Locatity"));
						}
						if(orderJson.getString("Mobile") != null){
							order.setMobile(orderJson.getString("Mobile"));
						}
						if(orderJson.getString("Name") != null){
							order.setName(orderJson.getString("Name"));
						}
						order.setNoofItems(orderJson.getInt("NoofItems"));
						if(orderJson.getString("orderdate") != null){
							order.setOrderDate(orderJson.getString("orderdate"));
						}
						order.setOrderDetailId(orderJson.getInt("OrderDetailID"));
						if(orderJson.getString("PaymentMode") != null){
							order.setPaymentMode(orderJson.getString("PaymentMode"));
						}
						order.setPaymentModeId(orderJson.getInt("PaymentModeID"));
						order.setSno(orderJson.getInt("sno"));
						if(orderJson.getString("status1") != null){
							order.setStatus1(orderJson.getString("status1"));
						}
						if(orderJson.getString("StoreBranchEmail") != null){
							order.setStoreBranchEmail(orderJson.getString("StoreBranchEmail"));
						}
						if(orderJson.getString("StoreBranchPhone") != null){
							order.setStoreBranchPhone(orderJson.getString("StoreBranchPhone"));
						}
						if(orderJson.getString("StoreBranchPincode") != null){
							order.setStoreBranchPincode(orderJson.getString("StoreBranchPincode"));
						}
						order.setSubtotal(orderJson.getDouble("subtotal"));
						order.setTax(orderJson.getInt("Tax"));
						order.setTotal(orderJson.getDouble("Total"));
						if(orderJson.getString("TransactionId") != null){
							order.setTransactionId(orderJson.getString("TransactionId"));
						}
						order.setVatPercentage(orderJson.getInt("VATPercentage"));
						if(orderJson.has("ShipmentId") &&orderJson.getString("ShipmentId") != null){
							order.setShipmentId(orderJson.getString("ShipmentId"));
						}
						
						if(orderJson.getString("UserName_Delivery") != null){
							order.setUserNamePickUp(orderJson.getString("UserName_Delivery"));
						}
						if(orderJson.getString("Delv_Latitude") != null){
							order.setDeliveryLatitude(orderJson.getString("Delv_Latitude"));
						}
						if(orderJson.getString("Delv_Langitude") != null){
							order.setDeliveryLangitude(orderJson.getString("Delv_Langitude"));
						}
						if(orderJson.getString("Delv_Locality") != null){
							order.setDeliveryLocality(orderJson.getString("Delv_Locality"));
						}
						if(orderJson.getString("SelectedLocation") != null){
							order.setSelectedLocation(orderJson.getString("SelectedLocation"));
						}
						if(orderJson.getString("DeliverySlot") != null){
							order.setDeliverySlot(orderJson.getString("DeliverySlot"));
						}
						// Every order gets the same store name from preferences, not a value from
						// the response.
						order.setStoreName(store);
						order.setCarriedAssetsCount(orderJson.getInt("CarriedAssetCount"));
						if(orderJson.getString("CarriedAssets") != null){
							order.setCarriedAssets(orderJson.getString("CarriedAssets"));
						}
						order.setMinBillOrderAmount(orderJson.getDouble("VoucherLimitFrom"));
						if(orderJson.getString("CouponCode") != null){
							order.setCouponCode(orderJson.getString("CouponCode"));
						}
						order.setMinBillAmount(orderJson.getDouble("MinBillAmount"));
						order.setAmountPaidOnline(orderJson.getDouble("AmountPaidOnline"));
						order.setCouponValue(orderJson.getDouble("CouponValue"));
						orders.add(order);
					}
					// Both fields now refer to one list object. A later sort of orders therefore
					// also reorders allOrders, and the next fetch's clear empties both, until a
					// search assigns orders a new list.
					allOrders = orders;
					refreshOrderList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Reached on a null result from the service call. A JSON parse failure does not
				// reach here.
				showConnectionErrorDialog();
			}
		}
		
	}
	
	
	/**
	 * Reads the ids again on every call, so changes saved by other screens are picked up on
	 * resume. With no network it only shows a toast and leaves the current list as it is.
	 */
	private void loadOrders() {
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
		if(AppUtils.isNetworkAvailable(activity)){
			new OrdersFetchTask().execute(businessUserId, businessBranchId);
		}else{
			AppUtils.showToast(activity, "Please Check Your Internet Connection");
		}
	}
	/**
	 * Sorts orders in place by the menu's key, compared ignoring case, then sets a new adapter. An
	 * unrecognised key leaves the order unchanged but still resets the adapter.
	 */
	private void sortOrders(final String sortBy){
		if(sortBy.equalsIgnoreCase("Date_Asc")){
			// Parses delivery dates written as a two-digit day, an English short month name and a
			// four-digit year. The format is built once per sort, not once per comparison.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	            	Date d2 = null, d1=null;
	            	try{
	            	d2 = dateFormat.parse(w2.getDeliveryDate());
	            	d1 = dateFormat.parse(w1.getDeliveryDate());
	            	}catch (ParseException e) {
						e.printStackTrace();
					}
	                // Comparing d1 to d2 puts earlier dates first. A date that fails to parse
	                // compares as equal to everything.
	                return (d2 != null && d1 != null)? d1.compareTo(d2) : 0;
	            }
	        });
		}else if(sortBy.equalsIgnoreCase("Date_Dsc")){
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	            	Date d2 = null, d1=null;
	            	try{
		            	d2 = dateFormat.parse(w2.getDeliveryDate());
		            	d1 = dateFormat.parse(w1.getDeliveryDate());
	            	}catch (ParseException e) {
						e.printStackTrace();
					}
	                // Comparing d2 to d1 puts later dates first.
	                return (d2 != null && d1 != null)? d2.compareTo(d1) : 0;
	            }
	        });
		}else if(sortBy.equalsIgnoreCase("Amount_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	            	// Double.compare orders by total with the smaller first, and it handles equal
	            	// and NaN values without the rounding of a subtraction.
	            	return Double.compare(w1.getTotal(), w2.getTotal());
	            }
	        });
		}else if(sortBy.equalsIgnoreCase("Amount_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	            	return Double.compare(w2.getTotal(), w1.getTotal());
	            }
	        });
		}else if(sortBy.equalsIgnoreCase("Name_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	                // Comparing w1 to w2 sorts names from A to Z, ignoring case.
	                return w1.getName().compareToIgnoreCase(w2.getName());
	            }
	        });
		}else if(sortBy.equalsIgnoreCase("Name_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
	            public int compare(BusinessUserOrderDetails w1, BusinessUserOrderDetails w2) {
	                // This sorts names from Z to A, ignoring case.
	                return w2.getName().compareToIgnoreCase(w1.getName());
	            }
	        });
		}
		// The view is looked up again on each sort. When orders is empty, only a toast is shown
		// and the list view keeps its previous adapter.
		ordersListView = (ListView) findViewById(R.id.lvPending);
		if(orders != null && orders.size()>0){
			ordersAdapter = new ShippedOrderListAdapter(appContext, activity, orders);
			ordersListView.setAdapter(ordersAdapter);
		}else{
			AppUtils.showToast(appContext, "Orders not available");
		}
	}
	
	/**
	 * Shows the list with a new adapter over orders when there are any. Otherwise it hides the
	 * list and shows the empty-state text instead.
	 */
	private void refreshOrderList(){
		if(orders != null && orders.size()>0){
			ordersListView.setVisibility(View.VISIBLE);
    		ordersEmptyText.setVisibility(View.GONE);
    		ordersAdapter = new ShippedOrderListAdapter(appContext, activity, orders);
			ordersListView.setAdapter(ordersAdapter);
		}else{
			ordersListView.setVisibility(View.GONE);
    		ordersEmptyText.setVisibility(View.VISIBLE);
    		ordersEmptyText.setText("No Orders available");
		}
	}
	
	private void showConnectionErrorDialog(){
		// A titleless custom dialog. Its OK view closes the dialog and then the whole screen, so
		// the user leaves rather than retrying.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		// Cancelling with Back only dismisses the dialog, leaving the activity open with its old
		// list.
		dialog.setCancelable(true);
	 	final TextView doneButton = (TextView)dialog.findViewById(R.id.txv_ok);
	    doneButton.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    		ShippedOrdersActivity.this.finish();
	    	}    
	    });
	    dialog.show();
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView carry out its default submit action, since filtering
		// already happens as the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Matches when the query appears, ignoring case, in any of eight fields. For example, the
		// query 12 matches an order whose pin code is 4123, because the pin code int is turned
		// into text first.
		if(query.length()>0){
			ArrayList<BusinessUserOrderDetails> tempList = new ArrayList<BusinessUserOrderDetails>();
			for(int i =0;i<allOrders.size();i++){
				BusinessUserOrderDetails order = allOrders.get(i);
				String name = order.getName();
				String mobile = order.getMobile(); 
				String pincode = String.valueOf(order.getDeliveryPinCode());
				String branchname = order.getBusinessBranchName();
				String location = order.getSelectedLocation();
				String address1 = order.getAddress1();
				String address2 = order.getAddress2();
				String transactionId = order.getTransactionId();
				if(name.toLowerCase().contains(query.toLowerCase())||
						mobile.toLowerCase().contains(query.toString().toLowerCase())||
						pincode.toLowerCase().contains(query.toLowerCase())||
						branchname.toLowerCase().contains(query.toLowerCase())||
						location.toLowerCase().contains(query.toString().toLowerCase())||
						address1.toLowerCase().contains(query.toLowerCase())||
						address2.toLowerCase().contains(query.toLowerCase())||
						transactionId.toLowerCase().contains(query.toLowerCase())){
					tempList.add(order);
				}
			}
			// A fresh list is shown, so sorting search results does not touch allOrders.
			orders = tempList;
		}else{
			// Clearing the search restores the full fetched list as the shown list.
			orders = allOrders;
		}
		refreshOrderList();
		// Returning false lets the SearchView apply its own default handling as well.
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_list);
		getSupportActionBar().setTitle("Delivery App");
		appContext = getApplicationContext();
		activity = this;
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		store = preferences.getString("Store", "");

		editor = preferences.edit();
		ordersEmptyText = (TextView) findViewById(R.id.txvOrders);
		ordersListView = (ListView) findViewById(R.id.lvPending);
		// Starts with the list visible and the empty text hidden until the first fetch decides
		// which one to show.
		ordersEmptyText.setText("");
		ordersListView.setVisibility(View.VISIBLE);
		ordersEmptyText.setVisibility(View.GONE);
		// Read once here, while the business and branch ids are read again on every load.
		userId=preferences.getInt("UserId", 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.deliveryboy_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Looks up the search field inside the SearchView by its id so its text and hint colours
		// can be set to white.
		EditText et = (EditText)searchView.findViewById(R.id.search_src_text);
        et.setTextColor(getResources().getColor(R.color.white));
        et.setHintTextColor(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(this);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each sort item maps to a key string that sortOrders matches. The report items open other
		// screens on top of this one.
		switch (item.getItemId()) {
		case R.id.logout:
			showLogoutDialog();
			break;
		case R.id.my_report:
			startActivity(new Intent(ShippedOrdersActivity.this, ReportActivity.class));
			break;
		case R.id.summary_report:
			startActivity(new Intent(ShippedOrdersActivity.this, SummaryReportActivity.class));
			break;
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
			// Unhandled items go to the superclass. Every handled item returns true to mark the
			// selection as consumed.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume means that returning from the report screens, or to the app,
		// reloads the orders and drops any current search filter or sort.
		loadOrders();
	}
	
}
