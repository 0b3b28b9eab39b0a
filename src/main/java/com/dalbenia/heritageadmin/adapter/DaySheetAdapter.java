/*
 * Shows orders as list rows and, when a row is tapped or openOrder is called, downloads that
 * order's items before opening a screen for it. getView fills each row and tags it with its
 * position, so the one click listener per inflated row can find its order. openOrder records the
 * order and target screen, then LoadOrderItemsTask fetches the items off the UI thread, parses the
 * JSON array into Item objects and stores them in the local order database. It then saves the
 * order summary to shared preferences and starts the screen; a failed fetch shows a dialog that
 * closes the host activity.
 */
package com.dalbenia.heritageadmin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.DaySheetItemListActivity;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaySheetAdapter extends BaseAdapter {

	/**
	 * The order a row click or openOrder last asked to open. onPostExecute copies its fields into
	 * preferences. getView binds rows through its own local, so redraws leave it alone.
	 */
	BusinessUserOrderDetails selectedOrder;
	/**
	 * Each load task creates a new dialog in onPreExecute and dismisses it in onPostExecute; it
	 * lives on the adapter so both callbacks can reach it.
	 */
	private LoadingDialog loadingDialog;
    OrderDatabaseHelper orderStore= null;
	Context context;
	List<BusinessUserOrderDetails> orders;
	public LayoutInflater inflater;
	FragmentActivity activity;
	int mode;
	/**
	 * Store name from preferences, empty when none is saved; it is stamped on every loaded item
	 * and used to read items back from the database.
	 */
	String store = null;
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	int userTypeId;
	/** The screen a loaded order opens in. */
	Class<?> screen;
	
	public DaySheetAdapter(Context context,FragmentActivity activity, List<BusinessUserOrderDetails> orders,int mode) {
		this.context = context;
		this.orders = orders;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
		this.mode=mode;
		
		prefs=context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
		store=prefs.getString("Store", "");
		// The default passed is the field's own value, still 0 at this point, so a missing
		// UserTypeID reads as 0 and rows stay tappable.
		userTypeId=prefs.getInt("UserTypeID", userTypeId);
	}


	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
        BusinessUserOrderDetails order = (BusinessUserOrderDetails) getItem(position);
		if (convertView == null) 
		{
			holder = new ItemHolder();
			// Inflating with a null root means the layout's own root parameters are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.daysheet_list_item, null);
			holder.llListItem = (LinearLayout) convertView.findViewById(R.id.llListItem);
			holder.txvTransactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
			holder.imgSource =(ImageView) convertView.findViewById(R.id.imgSource);
			holder.imgPaymentMode =(ImageView) convertView.findViewById(R.id.imgPaymentMode);
			holder.txvCustomerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
			holder.txvTotal = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.txvCustomerAddress = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
			holder.txvDistance = (TextView) convertView.findViewById(R.id.txvDistance);
			// The listener is attached only when a row is first inflated; recycled rows keep it
			// and rely on the position tag set on every bind.
			holder.llListItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rows do not open for user type 4
					if(userTypeId != 4) {
					// The tag is refreshed on each bind, so a recycled row opens the order it
					// shows now, not the one it was first inflated for.
					int mposition = (Integer) v.getTag();
	                openOrder(orders.get(mposition), DaySheetItemListActivity.class);
				 }
				}
			});
        convertView.setTag(holder);
		} 
			else 
		   {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Must run on every bind, new or recycled, because the click listener reads the position
		// from this tag.
		holder.llListItem.setTag(position);
        holder.txvTransactionId.setText(order.getTransactionId()+"");
        
        
		// Any source other than MobileApp, in any letter case, gets the web icon.
		if(order.getCustomerOrderSource().equalsIgnoreCase("MobileApp")) {
                 holder.imgSource.setBackgroundResource(R.drawable.mobile);
		}
		else {
                holder.imgSource.setBackgroundResource(R.drawable.web);	
		}
		
		holder.txvCustomerName.setText(order.getName().toUpperCase());
		holder.txvTotal.setText(context.getResources().getString(R.string.Rs) + order.getTotal());
		holder.txvCustomerAddress.setText(order.getAddress1());
		// %.2f rounds to two decimal places, so a distance of 3.456 shows as 3.46km; the default
		// locale chooses the decimal mark.
		holder.txvDistance.setText(String.format("%.2f", order.getDistance()) + "km");
      
		// Only payment mode 1 gets the cash icon; every other id shows the online-payment icon.
		if(order.getPaymentModeId()==1) {
			     holder.imgPaymentMode.setBackgroundResource(R.drawable.cash_icon);
		}
		else {
			    holder.imgPaymentMode.setBackgroundResource(R.drawable.online_payment);
		}
		
	   return convertView;
		
	}
	
	/**
	 * Loads the order's items, as a row tap does, then opens the given screen on it. The billing
	 * and ready-to-dispatch lists open their orders through this too.
	 */
	public void openOrder(BusinessUserOrderDetails order, Class<?> screen) {
		// Both fields are read only when the task finishes, so if another order is opened first,
		// that later call's order and screen are the ones used.
		selectedOrder = order;
		this.screen = screen;
		// Without a connection no task starts and only a toast appears, though selectedOrder and
		// screen have already been replaced.
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadOrderItemsTask(order.getOrderDetailId(),order.getTransactionId()).execute();
		}
		else {
			AppUtils.showToast(activity,"Please Check Your Internet Connection");
		}
	}

	/**
	 * Runs in three stages: the loading dialog appears on the UI thread, the service call runs on
	 * a background thread, and parsing, storage and navigation run back on the UI thread.
	 */
	private class LoadOrderItemsTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * The id and transaction id are fixed when the task is built, so a later openOrder call
		 * does not change which order this task loads.
		 */
		int orderId;
		String transactionId;
		org.ksoap2.serialization.SoapObject soapResult;
		String resultText = null;
		JSONObject orderItemJson = null;
		JSONArray itemsArray = null;
		
		/**
		 * Each task instance starts with its own empty list, so items from an earlier load never
		 * carry over.
		 */
		List<Item> items = new ArrayList<Item>();

		 public LoadOrderItemsTask(int orderId,String transactionId) {
			 this.orderId=orderId;
			 this.transactionId=transactionId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog per run replaces the adapter's reference to any earlier one.
			loadingDialog=new LoadingDialog(activity,R.drawable.spinner_loading_imag);
        	loadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				soapResult = OrderServiceApi.getOrderItemDetails(context,orderId);
				Log.e("soapObject", "*********" + soapResult);
                    
				if (soapResult != null) {
                   // The result property is read as plain text and is expected to hold a JSON
                   // array of item objects.
                   resultText = soapResult.getProperty("get_orderItemdetailsbyOrderIDResult").toString();
					 Log.e("result", "*********" + resultText);
				      
					}
				} catch (Exception ex) {
					// Any failure, including a missing result property, leaves resultText null and
					// sends onPostExecute down the error path.
					ex.printStackTrace();
			}
			return resultText;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loadingDialog!=null){
	        	loadingDialog.dismiss();
	        }
			// A null result means the call failed or returned nothing; an empty JSON array is not
			// null, so it still stores no items and opens the screen.
			if(result !=null) {
				 Log.e("result", "*********" + result);
					try {
						itemsArray = new JSONArray(result);
						Log.e("jsonArray","*********" + itemsArray);
	                    for (int i = 0; i < itemsArray.length(); i++) {
	                    	orderItemJson = itemsArray.getJSONObject(i);
	                		Item item = new Item();
	
	                		// getString throws JSONException for an absent key rather than
	                		// returning null, so a missing field ends the whole parse in the catch
	                		// below: nothing is stored and no screen opens.
	                		if (orderItemJson.getString("BarCode") != null) {
	                			item.setBarCode(orderItemJson.getString("BarCode"));
	                		}
	                		if (orderItemJson.getString("PickingCatName") != null) {
	                			item.setBusinessTypeCategoryName(orderItemJson.getString("PickingCatName"));
	                		}
	                		if (orderItemJson.getString("Description") != null) {
	                			item.setDescription(orderItemJson.getString("Description"));
	                		}
	                		item.setOrderId(orderId);
	                		// getDouble and getInt also throw for absent or non-numeric values,
	                		// with the same outcome.
	                		item.setDiscount(orderItemJson.getDouble("Discount"));
	                		if (orderItemJson.getString("ImagePath") != null) {
	                			item.setImagePath(orderItemJson.getString("ImagePath"));
	                		}
	                		item.setItemId(orderItemJson.getInt("ItemId"));
	                		if (orderItemJson.getString("ItemName") != null) {
	                			item.setItemName(orderItemJson.getString("ItemName"));
	                		}
	                		item.setPrice(orderItemJson.getDouble("Price"));
	                		item.setQuantity(orderItemJson.getInt("Quantity"));
	                		item.setTotal(orderItemJson.getDouble("Total"));
	                		// The service's boolean becomes 1 or 0, the form the item list screens
	                		// compare against.
	                		if (orderItemJson.getBoolean("IsPicked")) {
	                			item.setIsPicked(1);
	
	                		}
	                		else {
	                			item.setIsPicked(0);
	                		}
	                		item.setStoreName(store);
	                		if (orderItemJson.getString("OfferDescription") != null) {
	                			item.setOfferDescription(orderItemJson.getString("OfferDescription"));
	                		}
	                		if (orderItemJson.getString("MasterItemName") != null) {
	                			item.setMasterItemName(orderItemJson.getString("MasterItemName"));
	                		}
	                		if (orderItemJson.getString("FreeItemName") != null) {
	                			item.setFreeItemName(orderItemJson.getString("FreeItemName"));
	                		}
	                		item.setIsGroupOffer(orderItemJson.getInt("isgroupoffer"));
	                		item.setOfferQty(orderItemJson.getInt("OfferQty"));
	                		item.setPurchaseQty(orderItemJson.getInt("PurchaseQty"));
	                		item.setGroupNo(orderItemJson.getInt("GroupNo"));
	                		item.setAviledOffer(orderItemJson.getInt("AvailedOffer"));
	                		items.add(item);
	                	}
	                    orderStore=new OrderDatabaseHelper(context);
	                    if(orderStore != null){
	                    	// Items are written under the status text Shipment_Delivered before
	                    	// the next screen is started.
	                    	orderStore.insertOrderItems(items,"Shipment_Delivered");
	                    	orderStore.getOrderItemsByStore(store);
	                    	// The order summary travels through shared preferences; the ids, the QR
	                    	// code and the status go as intent extras.
	                    	prefsEditor.putString("orderdate", selectedOrder.getOrderDate());
	        				prefsEditor.putString("Address1", selectedOrder.getAddress1());
	        				prefsEditor.putString("deliverymobile", selectedOrder.getDeliveryMobile());
	        				prefsEditor.putString("Email", selectedOrder.getEmail());
	        				prefsEditor.putString("Total", "" + selectedOrder.getTotal());
	        				prefsEditor.putString("DeliverySlot1", selectedOrder.getDeliverySlot());
	        				prefsEditor.putString("PaymentMode", selectedOrder.getPaymentMode());
	        				// commit writes synchronously, so the saved values are in place before
	        				// startActivity runs.
	        				prefsEditor.commit();
	        				// screen is whatever the latest openOrder call passed, such as the
	        				// item list class for a row tap.
	        				Intent intent = new Intent(activity,screen);
	                        intent.putExtra("OrderDetailID", orderId);
	                        intent.putExtra("TransactionId",transactionId);
	                        intent.putExtra("QRCode", selectedOrder.getQrcode());
	                        intent.putExtra("CustomerOrderStatusID", selectedOrder.getCustomerOrderStatusId());
	        				activity.startActivity(intent);
	                    }
					} catch (JSONException e) {
						// A parse failure only prints the stack trace: the dialog is already gone
						// and no message is shown.
						e.printStackTrace();
					}
			}
			else {
				loadingDialog.dismiss();
				// The error dialog's OK closes the host activity, so a failed fetch leaves the
				// screen.
				showNetworkErrorDialog();
			}
		  }
		}
	
	/**
	 * Caches a row's view lookups; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ItemHolder {
		LinearLayout llListItem;
		TextView txvTransactionId;
		ImageView imgSource;
		ImageView imgPaymentMode;
		TextView txvCustomerName;
		TextView txvTotal;
		TextView txvCustomerAddress;
		TextView txvDistance;
	}
	private void showNetworkErrorDialog(){
		final Dialog dialog =new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
        // Cancelable means the back key dismisses the dialog without finishing the activity; only
        // OK does both.
        dialog.setCancelable(true);
        TextView txvOk=(TextView)dialog.findViewById(R.id.txv_ok);
        txvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				activity.finish();
				
			}
		});
        dialog.show();
	 }
}
