/*
 * Each time it resumes, fetches the store's orders from a SOAP service, replaces the store's rows
 * in the local order database with them, and lists what the database then returns. The user and
 * branch ids come from the shared "preferences" file. Parsing and writing the database run in
 * FetchOrdersTask.onPostExecute, which hands off to showCachedOrders. That method sorts the rows
 * by delivery slot, saves them as JSON for PendingListFragment and binds PickedOrderAdapter. A
 * null service result opens a dialog whose OK button closes the hosting activity. The options menu
 * re-sorts the shown list in place.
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
import com.dalbenia.heritageadmin.adapter.PickedOrderAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.ShipmentPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickedFragment extends BaseFragment{
	ListView shipmentList;
	OrderDatabaseHelper orderDb=null;
	List<BusinessUserOrderDetails> orders=new ArrayList<BusinessUserOrderDetails>();
	ShipmentPagerAdapter pagerAdapter=null;
	SharedPreferences preferences=null;
	/**
	 * Editor used by showCachedOrders to write the shared order list JSON.
	 */
	SharedPreferences.Editor editor;
	PickedOrderAdapter adapter;
	TextView ordersText,emptyText;
	Context context;
	String store=null;
	/**
	 * Read again from preferences on every fetch, with 0 when the key is missing.
	 */
	int businessUserId,branchId;
	private LoadingDialog loadingDialog;

	/**
	 * This only binds views and preferences. Fetching waits for onResume, which runs after this,
	 * so preferences and orderDb are ready by then.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=getActivity().getApplicationContext();
		preferences=getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		store=preferences.getString("Store", "");
		editor=preferences.edit();
		orderDb=new OrderDatabaseHelper(context);
		ordersText=(TextView)getView().findViewById(R.id.txvOrders);
		emptyText=(TextView)getView().findViewById(R.id.txv_text);
		// Both texts start cleared, and the first fetch result decides which one shows.
		emptyText.setVisibility(View.GONE);
		ordersText.setText("");
	}
	/**
	 * Builds a new database helper on each call and reads the ids fresh. Without a network it only
	 * shows a toast, and the list keeps whatever it last showed.
	 */
	private void fetchOrders(){
		orderDb=new OrderDatabaseHelper(context);
		businessUserId=preferences.getInt("BusinessUserID", 0);
		branchId=preferences.getInt("BusinessBranchId", 0);
		if(AppUtils.isNetworkAvailable(getActivity())){
			// The two ids reach doInBackground as params[0] and params[1].
			new FetchOrdersTask().execute(businessUserId,branchId);
		}else{
			AppUtils.showToast(getActivity(), "Please Check Your Internet Connection");
		}
	}
	/**
	 * Network work runs in doInBackground. The dialog, parsing, database writes and list binding
	 * run on the main thread in onPreExecute and onPostExecute.
	 */
	private class FetchOrdersTask extends AsyncTask<Integer, Void, String>{
		String result=null;
		SoapObject response;
		JSONObject item = null;
		JSONArray jsonArray = null;
		List<BusinessUserOrderDetails> orderList = new ArrayList<BusinessUserOrderDetails>();
		// Each load keeps its own dialog, so a second load started by a quick resume cannot take
		// the field over and leave the first load's dialog on screen.
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}
		@Override
		protected String doInBackground(Integer... params) {
			try {				
				// Any exception is caught and logged, leaving result null. onPostExecute treats
				// that the same as a null response and shows the network error dialog.
				response=OrderServiceApi.getFinalOrdersByStatusApp(getActivity(),params[0],params[1],8);
				Log.e("soapObject","*********"+response);
				if(response!=null){
					// This property carries the order array as a JSON string, which onPostExecute
					// parses.
					result=response.getProperty("get_GetFinalOrdersByStatus_AppResult").toString();
					Log.e("result","*********"+result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			// If the view is gone by the time the call returns, parsing and caching are skipped,
			// because showCachedOrders needs the view.
			if (getView() == null) return;

			if(result!=null){
				Log.e("result","*********"+result);
				try {	
					// Text that is not a JSON array throws JSONException, which is caught below
					// and leaves the database and list untouched.
					jsonArray = new JSONArray(result);
					Log.e("jsonArray","*********"+jsonArray);

					// Each array element becomes one order. getString, getInt and getDouble throw
					// JSONException on a missing key, so one missing required key stops the loop
					// before anything is written. Only Remarks and ShipmentId are checked with has
					// first and may be absent.
					for(int i=0;i<jsonArray.length();i++){
						item = jsonArray.getJSONObject(i);
						BusinessUserOrderDetails order=new BusinessUserOrderDetails();
						if(item.getString("Address1")!=null)
							order.setAddress1(item.getString("Address1"));
						if(item.getString("Address2")!=null)
							order.setAddress2(item.getString("Address2"));
						if(item.getString("BusinessBranchName")!=null)
							order.setBusinessBranchName(item.getString("BusinessBranchName"));
						if(item.getString("BusinessName")!=null)
							order.setBusinessName(item.getString("BusinessName"));
						if(item.getString("BusinessTypeName")!=null)
							order.setBusinessTypeName(item.getString("BusinessTypeName"));
						if(item.getString("CreatedDate")!=null)
							order.setCreatedDate(item.getString("CreatedDate"));
						order.setCustomerAddressDetailsId(item.getInt("CustomerAddressDetailsID"));
						order.setCustomerId(item.getInt("customerid"));
						if(item.getString("CustomerOrderSource")!=null)
							order.setCustomerOrderSource(item.getString("CustomerOrderSource"));
						order.setCustomerOrderStatusId(item.getInt("CustomerOrderStatusID"));
						if(item.getString("CustomerRemarks")!=null)
							order.setCustomerRemarks(item.getString("CustomerRemarks"));
						// The Remarks value is stored as the pick cell status text.
						if(item.has("Remarks")&&item.getString("Remarks")!=null)
							order.setPickCellStatusText(item.getString("Remarks"));
						if(item.getString("Deliverydate")!=null)
							order.setDeliveryDate(item.getString("Deliverydate"));
						order.setDeliveryCharges(item.getInt("DeliveryCharges"));
						if(item.getString("deliverymobile")!=null)
							order.setDeliveryMobile(item.getString("deliverymobile"));
						if(item.getString("deliveryname")!=null)
							order.setDeliveryName(item.getString("deliveryname"));
						order.setDeliveryPinCode(item.getInt("DeliveryPinCode"));
						order.setDeliveryPinNo(item.getInt("DeliveryPinNo"));
						if(item.getString("DeliverySlot1")!=null)
							order.setDeliverySlot(item.getString("DeliverySlot1"));
						if(item.getString("Email")!=null)
							order.setEmail(item.getString("Email"));
						// parseBoolean gives true only for "true" in any letter case; any other
						// text gives false.
						order.setDefaultAddress(Boolean.parseBoolean(item.getString("IsDefaultAddress")));
						order.setLangitude(item.getString("Langitude"));
						order.setLatitude(item.getString("Latitude"));
						if(item.getString("Locatity")!=null)
							order.setLocality(item.getString("Locatity"));
						if(item.getString("Mobile")!=null)
							order.setMobile(item.getString("Mobile"));
						if(item.getString("Name")!=null)
							order.setName(item.getString("Name"));
						order.setNoofItems(item.getInt("NoofItems"));
						if(item.getString("orderdate")!=null)
							order.setOrderDate(item.getString("orderdate"));
						order.setOrderDetailId(item.getInt("OrderDetailID"));
						if(item.getString("PaymentMode")!=null)
							order.setPaymentMode(item.getString("PaymentMode"));
						order.setPaymentModeId(item.getInt("PaymentModeID"));
						order.setSno(item.getInt("sno"));
						if(item.getString("status1")!=null)
							order.setStatus1(item.getString("status1"));
						if(item.getString("StoreBranchEmail")!=null)
							order.setStoreBranchEmail(item.getString("StoreBranchEmail"));
						if(item.getString("StoreBranchPhone")!=null)
							order.setStoreBranchPhone(item.getString("StoreBranchPhone"));
						if(item.getString("StoreBranchPincode")!=null)
							order.setStoreBranchPincode(item.getString("StoreBranchPincode"));
						order.setSubtotal(item.getDouble("subtotal"));
						order.setTax(item.getInt("Tax"));
						order.setTotal(item.getDouble("Total"));
						if(item.getString("TransactionId")!=null)
							order.setTransactionId(item.getString("TransactionId"));
						order.setVatPercentage(item.getInt("VATPercentage"));
						if(item.has("ShipmentId")&&item.getString("ShipmentId")!=null)
							order.setShipmentId(item.getString("ShipmentId"));
						order.setDistance(item.getDouble("Distance"));
						// The store comes from preferences and not from the response, so every
						// parsed order carries the current store.
						order.setStoreName(store);
						// Worked example: QRCode "~\QR\order 1.png" becomes image_url + "\QR\order
						// 1.png", then image_url + "/QR/order 1.png", then image_url +
						// "/QR/order%201.png". The backslash and space replacements also apply to
						// the image_url prefix.
						if(item.getString("QRCode")!=null){
							String qr=item.getString("QRCode");
							qr=context.getResources().getString(R.string.image_url)+qr.replace("~", "");
							qr=qr.replace("\\", "/");
							qr=qr.replace(" ", "%20");
							order.setQrcode(qr);
						}
						order.setPickCellRed(item.getInt("PickCellRed"));
						order.setPickCellYellow(item.getInt("PickCellYellow"));
						orderList.add(order);
					}
					// Clearing happens only after the whole array parsed, so a failed parse keeps
					// the previous rows. Clearing before inserting leaves the store's rows
					// matching exactly this response.
					orderDb.clearBusinessUserOrders(store);
					orderDb.insertBusinessUserOrders(orderList);
					Log.d("getBusinessUserOrderDetails","*******"+orderDb.getBusinessUserOrdersWithQr(store));
					// The display reads back through getBusinessUserOrdersWithQr rather than using
					// orderList directly.
					showCachedOrders();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}else{
				loadingDialog.dismiss();
				// A null result opens the network error dialog, whose OK button closes the hosting
				// activity.
				showNetworkError();
			}
		}
	}
	/**
	 * Rebuilds orders from the database, sorts them by delivery slot descending, saves them for
	 * the pending screen and binds them, or shows the empty state.
	 */
	private void showCachedOrders(){
		orders.clear();
		if(orderDb!=null){
			orders=orderDb.getBusinessUserOrdersWithQr(store);
		}
		// Slots compare as strings in reverse, so "B" comes before "A". Each order's delivery slot
		// must be non-null.
		Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			@Override
			public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
				return p2.getDeliverySlot().compareTo(p1.getDeliverySlot());
			}
		});
		shipmentList=(ListView)getView().findViewById(R.id.lvShipment);
		if(orders!=null&&orders.size()>0){
			// emptyText is shown exactly when there are orders. ordersText is not reset on this
			// branch.
			emptyText.setVisibility(View.VISIBLE);
			// Saved for the pending list screen, which reads it back
			Gson gson=new Gson();
			Log.e("","put selectedItemsList.size():: "+orders.size());
			// PendingListFragment prefers this copy over its own list and indexes into it with its
			// position, so that position must refer to this slot-sorted order.
			String json=gson.toJson(orders);
			editor.putString("BusinessUserOrderList", json);
			// commit writes synchronously, so the JSON is stored before this method goes on to
			// bind the adapter.
			editor.commit();
			adapter =new PickedOrderAdapter(context, getActivity(),orders,0);
			shipmentList.setAdapter(adapter);		
		}else{
			// When there are no orders, the saved JSON keeps the previous list and the adapter is
			// removed from the list view.
			emptyText.setVisibility(View.GONE);
			ordersText.setText("Orders Not Available");
			shipmentList.setAdapter(null);
		}
	}

	/**
	 * The dialog is cancellable, so Back only closes it. The OK text closes the dialog and
	 * finishes the activity.
	 */
	private void showNetworkError() {		
		final Dialog dialog= new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView txv_butOK = (TextView) dialog.findViewById(R.id.txv_ok);
		txv_butOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call the sort menu callbacks would not reach this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.picked_orders, container, false);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);		
		inflater.inflate(R.menu.sort, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		// Six menu ids map to sort keys. Any other id goes to the superclass, whose return value
		// reports whether it was handled.
		switch (item.getItemId()) {
		case R.id.date_asc:
			sortOrders("Date_Asc");
			consumed=true;
			break;
		case R.id.date_dsc:
			sortOrders("Date_Dsc");
			consumed=true;
			break;

		case R.id.amount_asc:
			sortOrders("Amount_Asc");
			consumed=true;
			break;
		case R.id.amount_dsc:
			sortOrders("Amount_Dsc");
			consumed=true;
			break;
		case R.id.name_asc:
			sortOrders("Name_Asc");
			consumed=true;
			break;
		case R.id.name_dsc:
			sortOrders("Name_Dsc");
			consumed=true;
			break;
		default:
			consumed=super.onOptionsItemSelected(item);
			
		}
		return consumed;
	}
	
	/**
	 * Sorts the shown orders in place, much like the pending screen, but dates come from the
	 * created date. The saved JSON is not rewritten, so the pending screen keeps the slot order.
	 */
	private void sortOrders(String sortStirng) {
		if(sortStirng.equalsIgnoreCase("Date_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					// Created dates compare as strings, character by character, not as parsed
					// dates.
					return p1.getCreatedDate().compareTo(p2.getCreatedDate());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Date_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					return p2.getCreatedDate().compareTo(p1.getCreatedDate());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Amount_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					// Double.compare orders totals numerically, so 99.0 comes before 150.25 when
					// ascending.
					return Double.compare(p1.getTotal(), p2.getTotal());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Amount_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					return Double.compare(p2.getTotal(), p1.getTotal());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Name_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					return p1.getName().compareToIgnoreCase(p2.getName());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Name_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					return p2.getName().compareToIgnoreCase(p1.getName());
				}
			});
		}
		
		// A fresh adapter wraps the re-sorted list. The empty branch leaves the current adapter in
		// place.
		shipmentList=(ListView)getView().findViewById(R.id.lvShipment);
		if(orders!=null&&orders.size()>0){
			emptyText.setVisibility(View.VISIBLE);
			adapter =new PickedOrderAdapter(context, getActivity(),orders,0);
			shipmentList.setAdapter(adapter);
		}else{
			emptyText.setVisibility(View.GONE);
			ordersText.setText("Orders Not Available");
		}
	}	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a new fetch with its own dialog, so the list and the cache refresh
		// each time the screen returns.
		fetchOrders();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
}
