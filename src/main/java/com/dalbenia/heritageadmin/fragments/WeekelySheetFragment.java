/*
 * Shows the orders of a date range, a week back from today by default, and lets the user pick
 * either end of the range or re-sort the list from the options menu. onActivityCreated binds the
 * views, fills both date fields and builds the two date pickers; onResume and every date pick then
 * call loadOrders, which runs OrderLoadTask. The task fetches a JSON array over SOAP in the
 * background, parses it on the UI thread, replaces the rows stored for this store, and calls
 * displayOrders to read them back, sort them, cache them in preferences and bind them to the list.
 * The fromDate and toDate fields, as shown text, are what the task sends to the service.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.adapter.DaySheetAdapter;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekelySheetFragment extends BaseFragment{
  

	  ListView listView;
	  TextView ordersText;
	  DaySheetAdapter adapter;
	  
	  /**
	   * Local store of parsed orders, keyed by storeName; OrderLoadTask writes to it and
	   * displayOrders reads it back, so the list always shows stored rows, not the raw reply.
	   */
	  OrderDatabaseHelper orderStore = null;
	  SharedPreferences.Editor prefsEditor;
	  SharedPreferences prefs=null;
	  
	
	  /**
	   * In-memory list bound to the adapter; displayOrders replaces it with the stored rows, and
	   * sortOrders reorders it in place without touching the store.
	   */
	  List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	  
	 
	  Context context;
	  
	  private LoadingDialog progressDialog;
	 
	  /**
	   * Read again from preferences on each loadOrders call, with 0 when a key is missing, then
	   * passed to the task as its three parameters.
	   */
	  int userId;
	  int businessTypeId;
	  int branchId;
 	  String storeName;
	
	EditText fromDateInput;
	EditText toDateInput;
 	TextView toLabel;
 	
 	
	/**
	 * Range ends as "MMM dd yyyy" text, kept in step with the two input fields and read by
	 * OrderLoadTask when it calls the service.
	 */
	String fromDate=null;
	String toDate=null;
 
	/**
	 * Shared by both date listeners, which write the picked day into it before the matching
	 * handler formats it; the pickers are built from its values, which are the creation time's
	 * date.
	 */
	Calendar calendar=Calendar.getInstance();

	/** Days between the first and the last day of the range: a week here, 0 for the daily sheet. */
	int rangeDays = 7;
 	
	 public WeekelySheetFragment() {
	        // Required empty public constructor
	    }

 
	/**
	 * Copies the picked start day into the shared calendar, then lets onFromDateSelected derive
	 * the end day and reload.
	 */
	DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			onFromDateSelected();
		}
		
	};


	/**
	 * Same as the start listener, but the picked day becomes the end of the range.
	 */
	DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
 
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			onToDateSelected();
 
		}
	};

	DateFormat dateFormat;
	DatePickerDialog fromDatePicker;
	DatePickerDialog toDatePicker;

	
	/**
	 * Must run before onResume's loadOrders, because it sets prefs, orderStore, the input fields
	 * and the pickers that loading and display use.
	 */
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		 
		// The application context outlives this fragment's activity and is what the store and the
		// adapter receive.
		context = getActivity().getApplicationContext();

		  prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		  storeName = prefs.getString("Store","");
 		 
		
		 
		
		  prefsEditor = prefs.edit();
		  orderStore = new OrderDatabaseHelper(context);

		  ordersText = (TextView) getView().findViewById(R.id.txvOrders);
		ordersText.setText("");

		toLabel = (TextView) getView().findViewById(R.id.txvTo);
		
		fromDateInput = (EditText) getView().findViewById(R.id.edtTxtFromDate);
		toDateInput = (EditText) getView().findViewById(R.id.edtTxtToDate);

		// Touching the field opens the start picker; returning false lets the touch go on to the
		// field as usual.
		fromDateInput.setOnTouchListener(new View.OnTouchListener() {
			
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fromDatePicker.show();
				return false;
			}
		});
		// TYPE_NULL keeps the soft keyboard from opening, so a day can only be entered through the
		// picker.
		fromDateInput.setInputType(InputType.TYPE_NULL);
		
		
		toDateInput.setOnTouchListener(new View.OnTouchListener() {
 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toDatePicker.show();
				return false;
			}
		});
		toDateInput.setInputType(InputType.TYPE_NULL);
 
  
		
		// The one format for every date string here: shown in the fields, parsed back, and sent to
		// the service.
		dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
		
		Date today=new Date();
 
		toDate=dateFormat.format(today);
		
		toDateInput.setText(toDate);
		 
		// The default range ends today and starts rangeDays earlier
		Calendar calendar=Calendar.getInstance();
		// Formatting today and parsing it back drops the time of day, so the default start is
		// midnight rangeDays before today.
		calendar.setTime(new Date(toDate));
		calendar.add(Calendar.DAY_OF_MONTH, -rangeDays);
		Date date=calendar.getTime();
		
		fromDate=dateFormat.format(date);
		
		fromDateInput.setText(fromDate);
		
		
		// The pickers are built last, after both fields hold their default days.
		createFromDatePicker();
		createToDatePicker();
		
		
	}
	
	public void createFromDatePicker()
	{
		fromDatePicker = new DatePickerDialog(getActivity(), 
				  this.fromDateListener,calendar.get(calendar.YEAR),calendar.get(calendar.MONTH),calendar.get(calendar.DAY_OF_MONTH));
		
		// Max date is one second before the picker is built, so no day after today can be picked.
		fromDatePicker.getDatePicker().setMaxDate(new Date().getTime() - 1000);
		
		
	}
	
	public void createToDatePicker()
	{
		// Opens at the shared calendar's day, like the start picker, not at the end day shown in
		// its field.
		toDatePicker = new DatePickerDialog(getActivity(), this.toDateListener,calendar.get(calendar.YEAR),calendar.get(calendar.MONTH),calendar.get(calendar.DAY_OF_MONTH));
		
		toDatePicker.getDatePicker().setMaxDate(new Date().getTime() - 1000);
		
				
	}
	
	/**
	 * Picking a start day forces the end day to rangeDays later, so the range keeps its length.
	 * For example, day 10 gives day 17 on the weekly sheet, and the Calendar rolls into the next month when needed.
	 * The orders are then reloaded for the new range.
	 */
	protected void onFromDateSelected() {
		
		// The field is read back into fromDate so the two always hold the same text for the next
		// steps.
		fromDateInput.setText(dateFormat.format(calendar.getTime()));
		fromDate=fromDateInput.getText().toString().trim();
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(fromDate));
		calendar.add(Calendar.DAY_OF_MONTH, rangeDays);
		Date date=calendar.getTime();
		
		toDate=dateFormat.format(date);
		
		toDateInput.setText(toDate);
		
		loadOrders();
		
	}

	/**
	 * This mirrors onFromDateSelected: picking an end day forces the start day to rangeDays
	 * earlier and reloads the orders.
	 */
	private void onToDateSelected() {
		
		// Formats the day the listener just stored in the shared calendar, then keeps toDate equal
		// to the field's text.
		toDateInput.setText(dateFormat.format(calendar.getTime()));
		toDate=toDateInput.getText().toString().trim();
 
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(toDate));
		calendar.add(Calendar.DAY_OF_MONTH, -rangeDays);
		Date date=calendar.getTime();
		
		fromDate=dateFormat.format(date);
		
		fromDateInput.setText(fromDate);
		
		loadOrders();
		
	}
		
	/**
	 * Called only because onCreateView sets setHasOptionsMenu; the sort menu's items are handled
	 * in onOptionsItemSelected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);  
	    inflater.inflate(R.menu.sort, menu);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {

		// Without this call the sort menu would never be built for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.daysheet_week_list, container, false);
	}
	
	
	
	/**
	 * Reorders the current in-memory orders by the given key, then rebuilds the adapter so the
	 * list shows the new order. A key that matches no branch leaves the order as it was but still
	 * rebinds the list.
	 */
	private void sortOrders(String sortType)
	{
		
		// Delivery dates compare as strings, so the order follows the text, not the calendar.
		// Date_Asc puts the smaller string first and Date_Dsc the greater.
		if(sortType.equalsIgnoreCase("Date_Asc"))
		{
				Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
					       
					@Override
					public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
						
						
						return order1.getDeliveryDate().compareTo(order2.getDeliveryDate());
						
						
						
					}
					
				});
		}
		else if(sortType.equalsIgnoreCase("Date_Dsc"))
		{
				Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
					       
					@Override
					public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
						
						
						return order2.getDeliveryDate().compareTo(order1.getDeliveryDate());
						
						
						
					}
					
				});
		}
		else if(sortType.equalsIgnoreCase("Amount_Asc"))
		{
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			       
				@Override
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
					
					
					return Double.compare(order1.getTotal(), order2.getTotal());
					
				}
				
			});
		}
		else if(sortType.equalsIgnoreCase("Amount_Dsc"))
		{
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			        @Override
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
						
						return Double.compare(order2.getTotal(), order1.getTotal());
						
					}
					
				});
		}
		else if(sortType.equalsIgnoreCase("Name_Asc"))
		{
			// Name_Asc puts the smaller name first, ignoring case. An order with no name makes the
			// comparison throw.
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			        @Override
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
						
						return order1.getName().compareToIgnoreCase(order2.getName());
						
					}
					
				});
		}
		else if(sortType.equalsIgnoreCase("Name_Dsc"))
		{
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
			        @Override
				public int compare(BusinessUserOrderDetails order1, BusinessUserOrderDetails order2) {
						
						return order2.getName().compareToIgnoreCase(order1.getName());
						
					}
					
				});
		}
		
		 
		
		// A fresh adapter is made instead of notifying the old one, so the list always reflects
		// the just-sorted list.
		listView = (ListView)getView().findViewById(R.id.lvDaySheet);
		// An empty result clears the list and shows a message instead, the same rule that
		// displayOrders uses.
		if (orders!= null && orders.size() > 0) {
			adapter = new DaySheetAdapter(context, getActivity(), orders,0);
			listView.setAdapter(adapter);
			ordersText.setText("");
		} else {
			listView.setAdapter(null);
			ordersText.setText("Orders Not Available");
		}
		
		
		
	}
		

	 
	/**
	 * Each of the six sort items maps to one key for sortOrders; any other item goes to the
	 * superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
                return super.onOptionsItemSelected(item);
        }
 
        // Returning true marks the sort item as handled.
        return true;
    }

    /**
     * Loading here refreshes the orders each time the fragment comes back to the foreground, as
     * well as the first time it is shown.
     */
    @Override
	public void onResume() {
		super.onResume();


 		loadOrders();
		 
	}

	
	/**
	 * Starts a fresh load for the current range, or shows a toast when there is no network; any
	 * loading dialog still open from an earlier load is dismissed first.
	 */
	private void loadOrders()
	{
		if(progressDialog!=null)
			progressDialog.dismiss();
 	
 		userId = prefs.getInt("BusinessUserID", 0);
  		branchId=prefs.getInt("BusinessBranchId",0);
  		businessTypeId=prefs.getInt("BusinessTypeId", 0);
  		
 		// Nothing is fetched offline, so the list keeps whatever it last showed.
 		if(AppUtils.isNetworkAvailable(getActivity())){
			new OrderLoadTask().execute(userId, branchId, businessTypeId);
		} else {
			AppUtils.showToast(getActivity(),"Please Check Your Internet Connection");
		}
		
	}
	
 
	/**
	 * Shows a dialog with no title, built from the network error layout; its OK button closes the
	 * dialog and finishes the host activity.
	 */
	private void showNetworkError() {
		
		final Dialog dialog=new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
 		TextView button=(TextView) dialog.findViewById(R.id.txv_ok);
 		button.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
			public void onClick(View v) {
				dialog.dismiss();
				 // Finishing the activity also closes this fragment, so the user leaves the sheet
				 // after a failed load.
				 getActivity().finish();
 			}
  		});
 		
 		dialog.show();
 	}
	
	
	
	 /**
	  * Runs one load: shows a loading dialog, calls the service off the UI thread, and parses the
	  * reply on the UI thread. Each execute uses a new instance, so its fields start empty on
	  * every load.
	  */
	 private class OrderLoadTask extends AsyncTask<Integer, Void, String> {
		 String result=null;
		 JSONObject currentItem=null;
		 JSONArray jsonArray=null;
 		 /**
 		  * Collects the orders of this reply only; it starts empty because each load makes a new
 		  * task.
 		  */
 		 List<BusinessUserOrderDetails> parsedOrders=new ArrayList<BusinessUserOrderDetails>();
		 
		 SoapObject soapResult;
 	    @Override
	        protected String doInBackground(Integer... inputParams) {
	            int userId = inputParams[0];
	            int branchId=inputParams[1];
	            int businessTypeId=inputParams[2];
	            
 	           

	            try {
					
 	            	  
	            	  

					// The range text is read from the fragment's fields at call time, so the range
					// shown when the task runs is the one sent.
					soapResult=OrderServiceApi.getDaySheetOrderDetails(getActivity(),userId, branchId, businessTypeId,
	                		fromDate, toDate);
					
					
					
					Log.e("soapObject", "*********"+soapResult);
					if(soapResult!=null){
						// Only the named result property is kept, as a string holding a JSON array
						// of orders.
						result=soapResult.getProperty("get_daysheetorderdetailsResult").toString();
						Log.e("result", "*********"+result);
					}
					
				} catch (Exception e) {
					// Any failure leaves result null, which onPostExecute treats as a network
					// error.
					e.printStackTrace();
				}
	            
	            return result;

	        }

	        /**
	         * Runs on the UI thread after the service call; a null result shows the network error
	         * dialog, otherwise the array is parsed and stored and the list is refreshed.
	         */
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            
	            if(progressDialog!=null)
			 		progressDialog.dismiss();
	            // If the fragment no longer has a view, nothing is parsed or stored, so no view
	            // lookup can fail.
	            if(getView()==null) return;
	            
	            if(result!=null){
	            	
	            	Log.e("result", "*********"+result);
		            try {
		           
		                 
		            	
		            	// Each element must be an object; a parse error in any element ends the
		            	// whole loop in the catch below, so nothing is stored and the list is not
		            	// refreshed.
		            	jsonArray=new JSONArray(result);
	            		
		            	Log.e("jsonArray", "*********"+jsonArray);
		            	
	            		for(int i=0;i<jsonArray.length();i++)
						{
	            			currentItem=jsonArray.getJSONObject(i);
							
							
							BusinessUserOrderDetails order=new BusinessUserOrderDetails();
							 
	                    	// getString, getInt and getDouble throw JSONException for a missing
	                    	// key, so every key read without a has check must be present in each
	                    	// element.
	                    	if(currentItem.getString("Address1")!=null)
	                    		order.setAddress1(currentItem.getString("Address1"));
	                    	
	                    	if(currentItem.getString("Address2")!=null)
	                    		order.setAddress2(currentItem.getString("Address2"));
	                    	
	                    	if(currentItem.getString("BusinessBranchName")!=null)
	                    		order.setBusinessBranchName(currentItem.getString("BusinessBranchName"));
	                    	
	                    	
	                    	if(currentItem.getString("BusinessName")!=null)
	                    		order.setBusinessName(currentItem.getString("BusinessName"));
	                    	
	                    	
	                    	if(currentItem.getString("BusinessTypeName")!=null)
	                    		order.setBusinessTypeName(currentItem.getString("BusinessTypeName"));
	                    	
	                    	
	                    	if(currentItem.getString("CreatedDate")!=null)
	                    		order.setCreatedDate(currentItem.getString("CreatedDate"));
	                    	
	                    	// Numeric fields are read with getInt or getDouble, which also accept
	                    	// numbers sent as numeric text.
	                    	order.setCustomerAddressDetailsId(currentItem.getInt("CustomerAddressDetailsID"));
	                    		
	                    	order.setCustomerId( currentItem.getInt("customerid"));
	                    	
	                    	if(currentItem.getString("CustomerOrderSource")!=null)
	                    		order.setCustomerOrderSource(currentItem.getString("CustomerOrderSource"));
	                    	
	                    	order.setCustomerOrderStatusId(currentItem.getInt("CustomerOrderStatusID"));
	                    	
	                    	if(currentItem.getString("CustomerRemarks")!=null)
	                    		order.setCustomerRemarks(currentItem.getString("CustomerRemarks"));
	                    	
	                    	// Remarks may be absent, so it is read only after has; its text is
	                    	// stored as the pick cell status text.
	                    	if(currentItem.has("Remarks"))
							{
								if(currentItem.getString("Remarks")!=null)
									order.setPickCellStatusText(currentItem.getString("Remarks"));
							}
	                    	
	                    	if(currentItem.getString("Deliverydate")!=null)
	                    		order.setDeliveryDate(currentItem.getString("Deliverydate"));
	                    	
	                    	order.setDeliveryCharges(currentItem.getInt("DeliveryCharges"));
	                    	
	                    	if(currentItem.getString("deliverymobile")!=null)
	                    		order.setDeliveryMobile(currentItem.getString("deliverymobile"));
	                    	
	                    	if(currentItem.getString("deliveryname")!=null)
	                    		order.setDeliveryName(currentItem.getString("deliveryname"));
	                    	
	                    	order.setDeliveryPinCode(currentItem.getInt("DeliveryPinCode"));
	                    	
	                    	order.setDeliveryPinNo(currentItem.getInt("DeliveryPinNo"));
	                    	
	                    	if(currentItem.getString("DeliverySlot1")!=null)
	                    		order.setDeliverySlot(currentItem.getString("DeliverySlot1"));
	                    	
	                    	if(currentItem.getString("Email")!=null)
	                    		order.setEmail(currentItem.getString("Email"));
	                    	
	                    	// The flag is read as text and parsed, so only "true", in any case,
	                    	// gives true.
	                    	order.setDefaultAddress(Boolean.parseBoolean(currentItem.getString("IsDefaultAddress")));
	                    	
	                    	// Coordinates are kept as text, exactly as the service sent them.
	                    	order.setLangitude(currentItem.getString("Langitude"));
	                    	
	                    	order.setLatitude(currentItem.getString("Latitude"));
	                    	
	                    	if(currentItem.getString("Locatity")!=null)
	                    		order.setLocality(currentItem.getString("Locatity"));
	                    	
	                    	if(currentItem.getString("Mobile")!=null)
	                    		order.setMobile(currentItem.getString("Mobile"));
	                    	
	                    	if(currentItem.getString("Name")!=null)
	                    		order.setName(currentItem.getString("Name"));
	                    	
	                    	order.setNoofItems(currentItem.getInt("NoofItems"));
	                    	
	                    	
	                    	
	                    	if(currentItem.getString("orderdate")!=null)
	                    		order.setOrderDate(currentItem.getString("orderdate"));
	                    	
	                    	order.setOrderDetailId(currentItem.getInt("OrderDetailID"));
	                    	
	                    	if(currentItem.getString("PaymentMode")!=null)
	                    		order.setPaymentMode(currentItem.getString("PaymentMode"));
	                    	
	                    	order.setPaymentModeId(currentItem.getInt("PaymentModeID"));
	                    	
	                    	order.setSno(currentItem.getInt("sno"));
	                    	
	                    	if(currentItem.getString("status1")!=null)
	                    		order.setStatus1(currentItem.getString("status1"));
	                    	
	                    	if(currentItem.getString("StoreBranchEmail")!=null)
	                    		order.setStoreBranchEmail(currentItem.getString("StoreBranchEmail"));
	                    	
	                    	if(currentItem.getString("StoreBranchPhone")!=null)
	                    		order.setStoreBranchPhone(currentItem.getString("StoreBranchPhone"));
	                    	
	                    	if(currentItem.getString("StoreBranchPincode")!=null)
	                    		order.setStoreBranchPincode(currentItem.getString("StoreBranchPincode"));
	                    	
	                    	order.setSubtotal(currentItem.getDouble("subtotal"));
	                    	
	                    	// Tax and VAT percentage are read as ints, while subtotal, total and
	                    	// distance are doubles.
	                    	order.setTax(currentItem.getInt("Tax"));
	                    	
	                    	order.setTotal(currentItem.getDouble("Total"));
	                    	
	                    	
	                    	if(currentItem.getString("TransactionId")!=null)
	                    		order.setTransactionId(currentItem.getString("TransactionId"));
	                    	order.setVatPercentage(currentItem.getInt("VATPercentage"));
	                    	
	                    	// ShipmentId may also be absent, so it gets the same has check as
	                    	// Remarks.
	                    	if(currentItem.has("ShipmentId"))
							{
								if(currentItem.getString("ShipmentId")!=null)
									order.setShipmentId(currentItem.getString("ShipmentId"));
							}
	                    	order.setDistance(currentItem.getDouble("Distance"));
	                    	
	                    	// The store name comes from preferences, not from the reply, so every
	                    	// order parsed here is stored under the current store.
	                    	order.setStoreName(storeName);
	                    	
	                    	parsedOrders.add(order);
							
						}
	            		
	            		// Replace the stored orders of this store with the freshly loaded ones
	            		orderStore.clearBusinessUserOrders(storeName);
	                    orderStore.insertBusinessUserOrders(parsedOrders);
		            	  
	                    // Reads the rows back only to log them; the list itself is filled by
	                    // displayOrders.
	                    Log.d("getBusinessUserOrderDetails", "*******"+orderStore.getBusinessUserOrdersWithQr(storeName));
		           
	                        // Runs only after the new rows are stored, so the list shows this
	                        // reply's orders.
	                        displayOrders();
		            
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            	
	            	
	            } else {
	            	// A null result means the service call failed or returned nothing; the dialog
	            	// is closed before the error dialog is shown.
	            	progressDialog.dismiss();
	            	showNetworkError();
	            }

	            
	        }
	        

	        /**
	         * Runs on the UI thread before doInBackground; the dialog it creates is what
	         * onPostExecute, loadOrders and displayOrders dismiss.
	         */
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            
	            
	             	progressDialog=new LoadingDialog(getActivity(),
							R.drawable.spinner_loading_imag);
					progressDialog.show();
           
	            
	        }

	    }

	/**
	 * Rebuilds the list from the stored rows of this store, sorted by delivery slot, saves them as
	 * JSON in preferences, and binds a new adapter; with no rows it shows the empty message
	 * instead.
	 */
	public void displayOrders() 
	{
		
	// Also closes the loading dialog when this runs outside OrderLoadTask.
	if(progressDialog!=null)
		progressDialog.dismiss();
	
	adapter=null;
	
	// The old list is emptied first, so if orderStore is null the list shows no orders rather than
	// stale ones.
	orders.clear();
	 
		if (orderStore != null)
			orders = orderStore.getBusinessUserOrdersWithQr(storeName);
 
			// Delivery slots compare as strings, the greater first; with slots "A" and "B", "B"
			// comes first.
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				       
				@Override
				public int compare(BusinessUserOrderDetails lhs, BusinessUserOrderDetails rhs) {
					
					return rhs.getDeliverySlot().compareTo(lhs.getDeliverySlot());
							
				}
		});
			
			listView = (ListView)getView().findViewById(R.id.lvDaySheet);
			// Only a list with orders is cached and shown; an empty one clears the adapter and
			// leaves the previous cached JSON in preferences.
			if (orders!= null && orders.size() > 0) {
 			Gson gson=new Gson();
			
	 		Log.e("", "put selectedItemsList.size():: "+ orders.size());
			 
	 		// Gson writes the whole sorted list as one JSON array string.
	 		String ordersJson=gson.toJson(orders);
	 		
	  		
	 		// Saved under BusinessUserOrderList with commit, which writes at once before the list
	 		// is bound.
	 		prefsEditor.putString("BusinessUserOrderList", ordersJson);
			prefsEditor.commit();
		            
		 		
				// The last argument 0 is passed as is to DaySheetAdapter.
				adapter = new DaySheetAdapter(context, getActivity(), orders,0);
				listView.setAdapter(adapter);
				ordersText.setText("");
			} else {
				listView.setAdapter(null);
				ordersText.setText("Orders Not Available");
			}
	  
			

	
	}

	/**
	 * Adds nothing beyond the superclass call; loading starts in onResume.
	 */
	@Override
	public void onStart() {
		super.onStart();
  		
	}

}
