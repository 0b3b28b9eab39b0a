/*
 * Shows a store's orders in a list, fetched from a SOAP service on a background task, cached in
 * the local order database and displayed from the rows read back from that cache. The fetch runs
 * only with a network connection and behind a loading dialog. A null reply opens an error dialog
 * whose OK button closes the host activity. Parsed orders replace the store's cached rows, are
 * sorted by delivery slot, saved as JSON in shared preferences and bound to the list adapter, and
 * the options menu re-sorts the in-memory list by date, amount or name. The preferences, store
 * name, database helper and empty-state view are set in onActivityCreated, before onResume starts
 * a load.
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
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.DeliveredPagerAdapter;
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

public class CancelledFragment extends BaseFragment{
	
	ListView ordersList;
	DeliveredOrderAdapter ordersAdapter;
	OrderDatabaseHelper orderDb = null;
	/**
	 * Orders currently shown. refreshOrders replaces this list with the database result and
	 * sortOrders reorders it in place, so the adapter always wraps whichever list was last
	 * assigned here.
	 */
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	DeliveredPagerAdapter pagerAdapter = null;
	TextView emptyText;
	SharedPreferences prefs = null;
	/**
	 * Read from the "Store" preference, or empty if absent. It keys both the cache clear and the
	 * cache read, and it is set on every parsed order.
	 */
	String storeName = null;
	Context appContext ;
	
	int businessUserId, businessBranchId;
	/**
	 * Shared with LoadOrdersTask, which creates it before the fetch and dismisses it when the
	 * result arrives.
	 */
	private LoadingDialog loadingDialog;
	
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Reads the user and branch ids and starts a fetch. It is called on every resume, so returning
	 * to the fragment reloads from the service.
	 */
	private void loadOrders () {
		
		
		// A fresh helper is made for each load, replacing the one set in onActivityCreated, and
		// the task's result handler uses whichever is current.
		orderDb = new OrderDatabaseHelper(appContext);
		
		// Ids missing from preferences default to 0 and are still sent to the service.
		businessUserId = prefs.getInt("BusinessUserID", 0);
		businessBranchId = prefs.getInt("BusinessBranchId", 0);
		
		// With no connection only a toast appears, and the list keeps whatever it showed before.
		if(AppUtils.isNetworkAvailable(getActivity())){
		new LoadOrdersTask().execute(businessUserId, businessBranchId);
		}else{
			AppUtils.showToast(getActivity(), "Please Check Your Internet Connection");
		}
	}
	
	/**
	 * Reorders the rows already in memory by the chosen key without refetching, then rebuilds the
	 * adapter. A key that matches no branch leaves the order unchanged but still rebuilds.
	 */
	private void sortOrders(String sortKey){
		if(sortKey.equalsIgnoreCase("Date_Asc")){
		// The pattern is that of Deliverydate, whose month names are English whatever the
		// device's language.
		final SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Collections.sort(orders, new Comparator(){
			public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){			
				Date date1 = null ;
				Date date2 = null;
				try {
					date2 = format.parse(o2.getDeliveryDate());
					 date1 = format.parse(o1.getDeliveryDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If either date failed to parse, the pair compares equal instead of the sort
				// failing.
				if(date2 == null  || date1 == null)
					return 0;
					
				return date1.compareTo(date2);
			}
			@Override
			public int compare(Object o1, Object o2) {
				
				return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
			}
	
		});
		}else if(sortKey.equalsIgnoreCase("Date_Dsc")){
			// Same as the ascending case with the operands swapped at the final compare, so later
			// delivery dates come first.
			final SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
			Collections.sort(orders, new Comparator(){
				public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){			
					Date date1 = null ;
					Date date2 = null;
					try {
						date2 = format.parse(o2.getDeliveryDate());
						 date1 = format.parse(o1.getDeliveryDate());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(date2 == null  || date1 == null)
						return 0;
						
					return date2.compareTo(date1);
				}
				@Override
				public int compare(Object o1, Object o2) {
					
					return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
				}
		
			});
		}else if(sortKey.equalsIgnoreCase("Amount_Asc")){
			// Totals are compared as doubles: with totals 250.0 and 99.5, Double.compare(250.0,
			// 99.5) is positive, so the 99.5 order is placed first.
			Collections.sort(orders, new Comparator(){
				public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){
					
					return Double.compare(o1.getTotal(), o2.getTotal());
				}
				@Override
				public int compare(Object o1, Object o2) {
					
					return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
				}
		
			});	
		}else if(sortKey.equalsIgnoreCase("Amount_Dsc")){
			Collections.sort(orders, new Comparator(){
				public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){
					// Arguments reversed, so the same pair puts the 250.0 order first.
					return Double.compare(o2.getTotal(), o1.getTotal());
				}
				@Override
				public int compare(Object o1, Object o2) {
						return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
				}
		
			});	
			
		}else if(sortKey.equalsIgnoreCase("Name_Asc")){
			Collections.sort(orders, new Comparator(){
				public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){
					// Case is ignored, so "alice" comes before "Bob" even though plain compareTo
					// would put the lowercase name after the uppercase one.
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
				@Override
				public int compare(Object o1, Object o2) {
					
					return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
				}
		
			});
			
		}
		else if(sortKey.equalsIgnoreCase("Name_Dsc")){
			Collections.sort(orders, new Comparator(){
				public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){
						// Reverse of the name-ascending order.
						return o2.getName().compareToIgnoreCase(o1.getName());
				}
				@Override
				public int compare(Object o1, Object o2) {
					
					return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
				}
		
			});
		
		}
		// The list view is looked up again on each call, so this needs the fragment's view to
		// exist.
		ordersList = (ListView)getView().findViewById(R.id.lvDelivered);
		// On an empty list only the message is set, and the adapter is left as it was.
		if(orders != null && orders.size() > 0){
			
			ordersAdapter = new DeliveredOrderAdapter(appContext,getActivity(), orders,0);
			ordersList.setAdapter(ordersAdapter);	
		}
		else {
			emptyText.setText("Orders Not Available");
		}
	}
	/**
	 * Rebuilds the displayed list from the database cache for the current store rather than from
	 * the parsed reply, so what is shown is exactly what was stored.
	 */
	private void refreshOrders() {
		
		orders.clear();
		// If no helper exists, the cleared list stays empty and the empty message is shown.
		if(orderDb != null)
			orders = orderDb.getBusinessUserOrdersWithQr(storeName);
		// Delivery slots are compared as text in descending order. For "9" against "10", the first
		// characters decide, so the "9" slot is listed before the "10" slot.
		Collections.sort(orders, new Comparator(){
			public int compareOrders(BusinessUserOrderDetails o1,BusinessUserOrderDetails o2){
					return o2.getDeliverySlot().compareTo(o1.getDeliverySlot());
			}
			@Override
			public int compare(Object o1, Object o2) {
				
				return compareOrders((BusinessUserOrderDetails)o1,(BusinessUserOrderDetails)o2);
			}
	
		});
		ordersList = (ListView)getView().findViewById(R.id.lvDelivered);
		
		if(orders != null && orders.size() > 0){
			
			Gson gson = new Gson();
			Log.e("", "put selectedItemsList.size():: " + orders.size());
			// The whole sorted list is stored as Gson JSON under "BusinessUserOrderList", and
			// commit writes it synchronously before the list is bound.
			String orderList = gson.toJson(orders);
			prefsEditor.putString("BusinessUserOrderList", orderList);
			prefsEditor.commit();
			
			// Clears any empty-state message left by an earlier load.
			emptyText.setText("");
			ordersAdapter = new DeliveredOrderAdapter(appContext,getActivity(), orders,0);
			ordersList.setAdapter(ordersAdapter);	
		}
		else {
			// Removing the adapter clears rows from an earlier load when the store now has no
			// orders.
			ordersList.setAdapter(null);
			emptyText.setText("Orders Not Available");
		}
	}
	
	/**
	 * Fetches orders for the user and branch ids passed to execute, parses the reply on the main
	 * thread and hands the rows to the database.
	 */
	private class LoadOrdersTask extends AsyncTask<Integer, Long, String>{

		String result = null;
		JSONObject currentOrder= null;
		JSONArray orderArray = null;
		/**
		 * Separate from the fragment's list of the same name. It only collects parsed rows for the
		 * database insert.
		 */
		List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
		SoapObject soapObject;
		
		@Override
		protected String doInBackground(Integer... obj) {

			try{
				// Index 0 is the user id and index 1 the branch id, in the order loadOrders passes
				// them.
				soapObject = OrderServiceApi.getFinalOrdersByStatusApp(getActivity(),obj[0],obj[1],3);
				Log.e("soapObject","*********"+soapObject);
				if(soapObject !=null){
					// Any exception from the call or the property read is caught and leaves result
					// null, which onPostExecute treats as a network failure.
					result = soapObject.getProperty("get_GetFinalOrdersByStatus_AppResult").toString();
					Log.e("result","*********"+result);			
				}			
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Created before the background work starts, so it stays on screen for the whole call.
			loadingDialog = new LoadingDialog(getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loadingDialog != null)
				loadingDialog.dismiss();
			// The dialog is dismissed first so it never stays open when the view is already gone.
			// In that case nothing is parsed or cached.
			if (getView() == null) return;
			
			if(result != null){
				Log.e("result","*********"+result);	
				
				try {
					// The reply is expected to be a JSON array of order objects.
					orderArray = new JSONArray(result);
					Log.e("jsonArray","*********"+orderArray);
					
					// getString, getInt and getDouble throw JSONException for an absent key, so
					// one order missing any required field ends the loop. The catch below then
					// skips the cache update and the refresh entirely. Only Remarks and ShipmentId
					// are checked with has, and UserName_Delivery with isNull.
					for( int i= 0 ; i<orderArray.length() ; i++ ){						
						currentOrder = orderArray.getJSONObject(i);						
						BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();
						if(currentOrder.getString("Address1") != null)
							orderDetails.setAddress1(currentOrder.getString("Address1"));
						
						if(currentOrder.getString("Address2") != null)
							orderDetails.setAddress2(currentOrder.getString("Address2"));
						
						if(currentOrder.getString("BusinessBranchName") != null)
							orderDetails.setBusinessBranchName(currentOrder.getString("BusinessBranchName"));
						
						if(currentOrder.getString("BusinessName") != null)
							orderDetails.setBusinessName(currentOrder.getString("BusinessName"));
						
						if(currentOrder.getString("BusinessTypeName") != null)
							orderDetails.setBusinessTypeName(currentOrder.getString("BusinessTypeName"));
						
						if(currentOrder.getString("CreatedDate") != null)
							orderDetails.setCreatedDate(currentOrder.getString("CreatedDate"));
						
						orderDetails.setCustomerAddressDetailsId(currentOrder.getInt("CustomerAddressDetailsID"));
						orderDetails.setCustomerId(currentOrder.getInt("customerid"));
						
						if(currentOrder.getString("CustomerOrderSource") != null)
							orderDetails.setCustomerOrderSource(currentOrder.getString("CustomerOrderSource"));
						
						orderDetails.setCustomerOrderStatusId(currentOrder.getInt("CustomerOrderStatusID"));
						
						if(currentOrder.getString("CustomerRemarks") != null)
							orderDetails.setCustomerRemarks(currentOrder.getString("CustomerRemarks"));
						
						if((currentOrder.has("Remarks")) && currentOrder.getString("Remarks") != null)
							orderDetails.setPickCellStatusText(currentOrder.getString("Remarks"));
						
						if(currentOrder.getString("Deliverydate") != null)
							orderDetails.setDeliveryDate(currentOrder.getString("Deliverydate"));
						
						orderDetails.setDeliveryCharges(currentOrder.getInt("DeliveryCharges"));
						
						if(currentOrder.getString("deliverymobile") != null)
							orderDetails.setDeliveryMobile(currentOrder.getString("deliverymobile"));
						
						if(currentOrder.getString("deliveryname") != null)
							orderDetails.setDeliveryName(currentOrder.getString("deliveryname"));
						
						orderDetails.setDeliveryPinCode(currentOrder.getInt("DeliveryPinCode"));
						orderDetails.setDeliveryPinNo(currentOrder.getInt("DeliveryPinNo"));
						if(currentOrder.getString("DeliverySlot1") != null)
							orderDetails.setDeliverySlot(currentOrder.getString("DeliverySlot1"));
						
						if(currentOrder.getString("Email") != null)
							orderDetails.setEmail(currentOrder.getString("Email"));
						
						// parseBoolean yields true only for the text "true" in any case, and any
						// other value, including "1", gives false.
						orderDetails.setDefaultAddress(Boolean.parseBoolean(currentOrder.getString("IsDefaultAddress")));
						orderDetails.setLangitude(currentOrder.getString("Langitude"));
						orderDetails.setLatitude(currentOrder.getString("Latitude"));
						
						if(currentOrder.getString("Locatity") != null)
							orderDetails.setLocality(currentOrder.getString("Locatity"));
						
						if(currentOrder.getString("Mobile") != null)
							orderDetails.setMobile(currentOrder.getString("Mobile"));
						
						if(currentOrder.getString("Name") != null)
							orderDetails.setName(currentOrder.getString("Name"));
						
						orderDetails.setNoofItems(currentOrder.getInt("NoofItems"));
						
						if(currentOrder.getString("orderdate") != null)
							orderDetails.setOrderDate(currentOrder.getString("orderdate"));
						
						orderDetails.setOrderDetailId(currentOrder.getInt("OrderDetailID"));
						
						if(currentOrder.getString("PaymentMode") != null)
							orderDetails.setPaymentMode(currentOrder.getString("PaymentMode"));
						
						orderDetails.setPaymentModeId(currentOrder.getInt("PaymentModeID"));
						orderDetails.setSno(currentOrder.getInt("sno"));
						
						if(currentOrder.getString("status1") != null)
							orderDetails.setStatus1(currentOrder.getString("status1"));
						
						if(currentOrder.getString("StoreBranchEmail") != null)
							orderDetails.setStoreBranchEmail(currentOrder.getString("StoreBranchEmail"));
							
						if(currentOrder.getString("StoreBranchPhone") != null)
							orderDetails.setStoreBranchPhone(currentOrder.getString("StoreBranchPhone"));
							
						if(currentOrder.getString("StoreBranchPincode") != null)
							orderDetails.setStoreBranchPincode(currentOrder.getString("StoreBranchPincode"));
						
						orderDetails.setSubtotal(currentOrder.getDouble("subtotal"));
						// getInt truncates a fractional number, so a Tax of 12.5 is stored as 12.
						orderDetails.setTax(currentOrder.getInt("Tax"));
						orderDetails.setTotal(currentOrder.getDouble("Total"));
						
						if(currentOrder.getString("TransactionId") != null)
							orderDetails.setTransactionId(currentOrder.getString("TransactionId"));
						
						orderDetails.setVatPercentage(currentOrder.getInt("VATPercentage"));
						if(currentOrder.has("ShipmentId") && currentOrder.getString("ShipmentId") != null)
							orderDetails.setShipmentId(currentOrder.getString("ShipmentId"));
						
						orderDetails.setDistance(currentOrder.getDouble("Distance"));
						// The store name comes from preferences, not the reply, so the cached rows
						// match the key used to clear and read them.
						orderDetails.setStoreName(storeName);
						orderDetails.setCarriedAssetsCount(currentOrder.getInt("CarriedAssetCount"));
						
						if(currentOrder.getString("CarriedAssets") != null)
							orderDetails.setCarriedAssets(currentOrder.getString("CarriedAssets"));
						
						if(currentOrder.getString("PendingAssets") != null)
							orderDetails.setPendingAssets(currentOrder.getString("PendingAssets"));
							
						// No delivery person is a JSON null, shown as no name.
						orderDetails.setUserNamePickUp(currentOrder.isNull("UserName_Delivery") ? "" : currentOrder.getString("UserName_Delivery"));
						orderDetails.setPickCellRed(currentOrder.getInt("PickCellRed"));
						orderDetails.setPickCellYellow(currentOrder.getInt("PickCellYellow"));
						orders.add(orderDetails);
						
					}	
					
					// Replace the cached orders of this store with the freshly loaded ones
					orderDb.clearBusinessUserOrders(storeName);
					orderDb.insertBusinessUserOrders(orders);
					Log.d("getBusinessUserOrderDetails", "*******"+orderDb.getBusinessUserOrdersWithQr(storeName));
					// Reads back what was just inserted, sorts it, saves it to preferences and
					// binds it.
					refreshOrders();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
				else{
					// Reached when the service call failed or returned nothing.
					loadingDialog.dismiss();
					showNetworkError();
				}
		
		
			
			
			
		}
		
		
	}
	/**
	 * Shows an error dialog without a title bar. Tapping OK closes both the dialog and the host
	 * activity, while back only closes the dialog because it is cancelable.
	 */
	private void showNetworkError(){

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		
		TextView tv = (TextView)dialog.findViewById(R.id.txv_ok);	
	
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
				
			}
		});
		
	
	
	dialog.show();
	
	}
	/**
	 * Sets up the preferences, store name, database helper, editor and empty text that loadOrders,
	 * refreshOrders and sortOrders read. It runs before onResume, which starts the first load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		prefs = this.getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		storeName  = prefs.getString("Store", "");
		
		orderDb = new OrderDatabaseHelper(appContext);
		
		prefsEditor = prefs.edit();
		
		(emptyText = (TextView)getView().findViewById(R.id.txvOrders)).setText("");
	}

	/**
	 * Each sort item maps to one key of sortOrders and consumes the event, and other items go to
	 * the superclass.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    // Adds the sort items to the menu. They appear because onCreateView enables the options
	    // menu.
	    inflater.inflate(R.menu.sort, menu);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this, the menu callbacks above are not invoked for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.delivered_list, container, false);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Loads on every resume, including the first, after onActivityCreated has set up the
		// preferences and helper.
		loadOrders();
	}
	@Override
	public void onStart() {		
		super.onStart();
	}
}
