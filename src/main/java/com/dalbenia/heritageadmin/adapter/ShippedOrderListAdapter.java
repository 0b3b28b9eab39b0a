/*
 * Lists shipped orders and lets the logged-in user start a delivery and open it in
 * DeliveryActivity. getView shows who picked up each order; when nobody has, meaning the pickup
 * name is the text "null", it shows a start control instead. Tapping start saves the customer id
 * in preferences. UpdateDeliveryTask then sends the order detail id and the user id through
 * OrderServiceApi on a background thread and, on a non-null reply, opens DeliveryActivity for the
 * order at clickedPosition. Tapping a picked-up row opens DeliveryActivity directly, but only for
 * the user whose name matches the pickup name.
 */
package com.dalbenia.heritageadmin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.DeliveryActivity;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippedOrderListAdapter extends BaseAdapter {

	Context context;

	List<BusinessUserOrderDetails> orders;
	BusinessUserOrderDetails selectedOrder;

	public LayoutInflater inflater;

	Activity activity;

	SharedPreferences preferences = null;
	SharedPreferences.Editor editor = null;
	/**
	 * The logged-in user's id and name from preferences. The id (0 when absent) is sent with the
	 * service call, and the name is compared with each order's pickup name.
	 */
	int userId;
	String userName = null,store;
	/**
	 * Shared by the task: onPreExecute creates and shows it, and onPostExecute dismisses it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Set by the start tap and read by UpdateDeliveryTask.onPostExecute to pick the order to open.
	 * A second start tap before the first task finishes replaces it.
	 */
	int clickedPosition;


	public ShippedOrderListAdapter(Context context, Activity activity, 
			List<BusinessUserOrderDetails> orders) {
		super();
		this.context = context;
		this.orders = orders;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.activity = activity;

		// Same "preferences" file the other adapters open, so "Store" and the user keys are shared
		// with them.
		preferences = context.getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		this.editor = preferences.edit();
		userId = preferences.getInt("UserId", 0);
		userName = preferences.getString("UserName", null);
		store = preferences.getString("Store", "");

	}

	@Override
	public int getCount() {
		return this.orders.size();
	}

	@Override
	public Object getItem(int position) {
		return this.orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		selectedOrder = (BusinessUserOrderDetails)getItem(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shippedorder_list_item, null);

			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llListItem);
			holder.userNamePickupLayout = (RelativeLayout) convertView.findViewById(R.id.llUserNamePickup);
			holder.transactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
			holder.branchName = (TextView) convertView.findViewById(R.id.txvBranchName);
			holder.sourceImage = (ImageView) convertView.findViewById(R.id.imgSource);
			holder.paymentModeImage = (ImageView) convertView.findViewById(R.id.imgPaymentMode);
			holder.customerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
			holder.total = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.customerAddress = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
			holder.deliveryUserName = (TextView) convertView.findViewById(R.id.txvUserNameDelivery);
			holder.deliveryStart = (TextView) convertView.findViewById(R.id.txvDeliveryStart);
			holder.deliverDate = (TextView) convertView.findViewById(R.id.txvDeliverDate);
			holder.deliverSlotTime = (TextView) convertView.findViewById(R.id.txvDeliverSlotTime);
			holder.mobile = (TextView) convertView.findViewById(R.id.txvMobile);
			holder.deliveryMobile = (TextView) convertView.findViewById(R.id.txvDeliveryMobile);
			holder.paymentMode = (TextView) convertView.findViewById(R.id.txvPaymentMode);
			holder.nearestLocation = (TextView) convertView.findViewById(R.id.txvNearestLocation);
			holder.customerRemarks = (TextView) convertView.findViewById(R.id.txv_customer_remarks);
			holder.callCenterRemarks = (TextView) convertView.findViewById(R.id.txv_call_center_remarks);
			holder.mobileIcon = (ImageView) convertView.findViewById(R.id.imgMobile);
			holder.deliveryMobileIcon = (ImageView) convertView.findViewById(R.id.imgDeliveryMobile);
			holder.mobileLayout = (RelativeLayout) convertView.findViewById(R.id.rlMobile);
			holder.deliveryMobileLayout = (RelativeLayout) convertView.findViewById(R.id.rlDeliveryMobile);

			// Attached once per inflated row. The position comes back from the view's tag, set as
			// an Integer on each bind and parsed here from its text form.
			holder.deliveryStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString().trim());
					BusinessUserOrderDetails order = orders.get(pos);
					clickedPosition=pos;
					// The customer id is committed synchronously before the network check, so it
					// is saved even when no request goes out.
					editor.putInt("customerid", order.getCustomerId());
					editor.commit();
					// Without a connection the task is not started, and the user only sees a
					// toast.
					if(AppUtils.isNetworkAvailable(activity)){
						// Runs on AsyncTask's default executor: the loading dialog appears before
						// the request, and DeliveryActivity opens after the reply.
						new UpdateDeliveryTask(order.getOrderDetailId(), order.getTransactionId(), order.getNoofItems(), order.getTotal()).execute();
					}
					else {
						AppUtils.showToast(activity, "Please Check Your Internet Connection");
					}
				}
			});

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString().trim());
					BusinessUserOrderDetails order = orders.get(pos);
					// The row tap acts only after a pickup. A pickup name equal to the text "null"
					// in any letter case means delivery has not started, and the tap does nothing.
					if(!order.getUserNamePickUp().equalsIgnoreCase("null"))
					{
						// Only the user whose name matches the pickup name, ignoring case, can
						// reopen the order; anyone else gets the "Delivery already started" toast.
						if(userName.equalsIgnoreCase(order.getUserNamePickUp())){
							editor.putInt("customerid", order.getCustomerId());
							editor.commit();
							String address="";

							if(order.getAddress1().length()>0){
								address = order.getAddress1();
							}
							if(order.getAddress2().length()>0){
								address = address+", "+order.getAddress2();
							}

							Intent intent=new Intent(context, DeliveryActivity.class);
							// startActivity needs a new task when called from a Context that is
							// not an Activity, which this context may be.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("Name", order.getName());
							intent.putExtra("Mobile", order.getMobile());
							intent.putExtra("deliverymobile", order.getDeliveryMobile());
							intent.putExtra("Total", order.getTotal());
							intent.putExtra("CustomerOrderSource", order.getCustomerOrderSource());
							intent.putExtra("TransactionId", order.getTransactionId());
							intent.putExtra("Address", address);
							intent.putExtra("Locatity", order.getLocality());
							// Location and pin code are joined into one extra, e.g. "Market Road,
							// 123456".
							intent.putExtra("SelectedLocation", order.getSelectedLocation()+", "+order.getDeliveryPinCode());
							intent.putExtra("PaymentModeID", order.getPaymentModeId());
							intent.putExtra("PaymentMode", order.getPaymentMode());
							intent.putExtra("DeliverySlot1", order.getSlot());
							intent.putExtra("Deliverydate", order.getDeliveryDate());
							intent.putExtra("OrderDetailID", order.getOrderDetailId());
							intent.putExtra("Delv_Langitude", order.getDeliveryLangitude());
							intent.putExtra("Delv_Latitude", order.getDeliveryLatitude());
							intent.putExtra("Langitude", order.getLangitude());
							intent.putExtra("Latitude", order.getLatitude());
							intent.putExtra("CarriedAssets", order.getCarriedAssets());
							intent.putExtra("CarriedAssetCount", order.getCarriedAssetsCount());
							intent.putExtra("VoucherLimitFrom", order.getMinBillOrderAmount());
							intent.putExtra("DeliveryCharges", order.getDeliveryCharges());
							intent.putExtra("CouponValue", order.getCouponValue());
							intent.putExtra("CouponCode", order.getCouponCode());
							intent.putExtra("MinBillAmount", order.getMinBillAmount());
							intent.putExtra("AmountPaidOnline", order.getAmountPaidOnline());
							context.startActivity(intent);
						}else{
							AppUtils.showToast(activity,"Delivery already started");
						}
					}
				}
			});


			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		// All four tags are rewritten on each bind, so listeners on a recycled row read the
		// position of the order it now shows.
		holder.itemLayout.setTag(position);
		holder.deliveryStart.setTag(position);
		holder.mobileLayout.setTag(position);
		holder.deliveryMobileLayout.setTag(position);

		holder.transactionId.setText(""+selectedOrder.getTransactionId());
		holder.branchName.setText(""+selectedOrder.getBusinessBranchName());


		if(selectedOrder.getCustomerOrderSource().equalsIgnoreCase("MobileApp")){
			holder.sourceImage.setBackgroundResource(R.drawable.mobile);
		}else{
			holder.sourceImage.setBackgroundResource(R.drawable.web);
		}
		holder.customerName.setText(selectedOrder.getName().toUpperCase());

		String address="";

		// Same joining rule as the tap handler, shown with an "Address: " prefix.
		if(selectedOrder.getAddress1().length()>0){
			address = selectedOrder.getAddress1();
		}
		if(selectedOrder.getAddress2().length()>0){
			address = address+", "+selectedOrder.getAddress2();
		}
		holder.customerAddress.setText("Address: "+address);
		holder.nearestLocation.setText("Nearest Location: "+selectedOrder.getSelectedLocation()+", "+selectedOrder.getDeliveryPinCode());


		// Cash orders (id 1) show the total rounded to a whole number, so 249.5 becomes 250. Other
		// payment modes show the unrounded total, such as 249.5.
		if(selectedOrder.getPaymentModeId()==1){
			holder.paymentModeImage.setBackgroundResource(R.drawable.cash_icon);
			holder.total.setText(context.getResources().getString(R.string.Rs)+Math.round(selectedOrder.getTotal()));
			holder.paymentMode.setText(selectedOrder.getPaymentMode());
		}
		else{
			holder.paymentModeImage.setBackgroundResource(R.drawable.online_payment);
			holder.total.setText(context.getResources().getString(R.string.Rs)+selectedOrder.getTotal());
			holder.paymentMode.setText(selectedOrder.getPaymentMode());
		}
		holder.deliverDate.setText(selectedOrder.getDeliveryDate());
		holder.deliverSlotTime.setText(selectedOrder.getSlot());

		holder.mobile.setText("("+selectedOrder.getMobile()+")");
		holder.deliveryMobile.setText("Mobile No: "+selectedOrder.getDeliveryMobile());

		// A real pickup name shows the picker and hides start. The text "null" shows start
		// instead, the only state in which a tap can launch UpdateDeliveryTask.
		if(!selectedOrder.getUserNamePickUp().equalsIgnoreCase("null")){
			holder.userNamePickupLayout.setVisibility(View.VISIBLE);	
			holder.deliveryStart.setVisibility(View.GONE);
			holder.deliveryUserName.setText(selectedOrder.getUserNamePickUp());
		}else{
			holder.userNamePickupLayout.setVisibility(View.GONE);
			holder.deliveryStart.setVisibility(View.VISIBLE);
		}
		// Remarks show only when non-empty and not the text "null" in any letter case. The other
		// two cases hide the view, so recycled rows do not keep old remarks.
		if(selectedOrder.getCustomerRemarks().length()>0){
			if(!selectedOrder.getCustomerRemarks().equalsIgnoreCase("null")){
				holder.customerRemarks.setText("Customer Remarks: "+selectedOrder.getCustomerRemarks());
				holder.customerRemarks.setVisibility(View.VISIBLE);
			}else{
				holder.customerRemarks.setVisibility(View.GONE);
			}
		}else{
			holder.customerRemarks.setVisibility(View.GONE);
		}
		// Same rule for the call-center remarks, taken from the pick-cell status text.
		if(selectedOrder.getPickCellStatusText().length()>0){
			if(!selectedOrder.getPickCellStatusText().equalsIgnoreCase("null")){
				holder.callCenterRemarks.setText("Call Center Remarks: "+selectedOrder.getPickCellStatusText());
				holder.callCenterRemarks.setVisibility(View.VISIBLE);
			}else{
				holder.callCenterRemarks.setVisibility(View.GONE);
			}
		}else{
			holder.callCenterRemarks.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewHolder {
		LinearLayout itemLayout;
		RelativeLayout userNamePickupLayout;
		TextView transactionId;
		TextView branchName;
		ImageView sourceImage;
		ImageView paymentModeImage;
		TextView customerName;
		TextView total;
		TextView customerAddress;
		TextView deliverDate;
		TextView deliverSlotTime;
		TextView mobile;
		TextView deliveryMobile;
		TextView deliveryUserName;
		TextView deliveryStart;
		TextView paymentMode;
		TextView nearestLocation;
		TextView customerRemarks;
		TextView callCenterRemarks;
		ImageView mobileIcon;
		ImageView deliveryMobileIcon;
		RelativeLayout mobileLayout;
		RelativeLayout deliveryMobileLayout;
	}

	/**
	 * Sends the order detail id and the user id to the order service, then opens DeliveryActivity
	 * for the clicked order when a reply arrives.
	 */
	private class UpdateDeliveryTask extends AsyncTask<Void, Void, String> {

		org.ksoap2.serialization.SoapObject soapObject;
		String result = null;
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		int  orderDetailId,itemCount;
		String transactionId;
		double total;

		public UpdateDeliveryTask(int orderDetailId, String transactionId,int itemCount, double total) {
			this.orderDetailId = orderDetailId;
			this.transactionId = transactionId;
			this.itemCount = itemCount;
			this.total = total;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the loading dialog shows for the
			// whole request.
			progressDialog = new LoadingDialog(activity, R.drawable.spinner_loading_imag);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			try{
				// Any exception from the call or from reading the reply is caught and leaves
				// result null.
				soapObject = OrderServiceApi.updateOrderDeliveryBoyDetails(context, orderDetailId, userId);
				Log.e("soapObject", "*********"+soapObject);
				if(soapObject != null){
					// The reply's "UpdateOrderDeliveryBoyDetailsResult" property is turned into
					// text. A null soapObject skips this and also leaves result null.
					result = soapObject.getProperty("UpdateOrderDeliveryBoyDetailsResult").toString();	
					Log.e("result", "*********"+result);

				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed whatever the outcome. A null result then ends the task with
			// no message and no navigation.
			if(progressDialog != null) progressDialog.dismiss();

			if(result != null){
				Log.e("UpdateOrderDeliveryBoyDetailsResult", "*********"+result);
				// The order is looked up from clickedPosition as it stands now, not from the
				// values kept on the task.
				BusinessUserOrderDetails order = orders.get(clickedPosition);
				String address="";

				if(order.getAddress1().length()>0){
					address = order.getAddress1();
				}
				if(order.getAddress2().length()>0){
					address = address+", "+order.getAddress2();
				}
				// These extras mirror the row-tap Intent key for key, so a key added or renamed in
				// one place has to change in the other as well.
				Intent intent=new Intent(context, DeliveryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Name", order.getName());
				intent.putExtra("Mobile", order.getMobile());
				intent.putExtra("deliverymobile", order.getDeliveryMobile());
				intent.putExtra("Total", order.getTotal());
				intent.putExtra("CustomerOrderSource", order.getCustomerOrderSource());
				intent.putExtra("TransactionId", order.getTransactionId());
				intent.putExtra("Address", address);
				intent.putExtra("Locatity", order.getLocality());
				intent.putExtra("SelectedLocation", order.getSelectedLocation()+", "+order.getDeliveryPinCode());
				intent.putExtra("PaymentModeID", order.getPaymentModeId());
				intent.putExtra("PaymentMode", order.getPaymentMode());
				intent.putExtra("DeliverySlot1", order.getSlot());
				intent.putExtra("Deliverydate", order.getDeliveryDate());
				intent.putExtra("OrderDetailID", order.getOrderDetailId());
				intent.putExtra("Delv_Langitude", order.getDeliveryLangitude());
				intent.putExtra("Delv_Latitude", order.getDeliveryLatitude());
				intent.putExtra("Langitude", order.getLangitude());
				intent.putExtra("Latitude", order.getLatitude());
				intent.putExtra("CarriedAssets", order.getCarriedAssets());
				intent.putExtra("CarriedAssetCount", order.getCarriedAssetsCount());
				intent.putExtra("VoucherLimitFrom", order.getMinBillOrderAmount());
				intent.putExtra("DeliveryCharges", order.getDeliveryCharges());
				intent.putExtra("CouponValue", order.getCouponValue());
				intent.putExtra("CouponCode", order.getCouponCode());
				intent.putExtra("MinBillAmount", order.getMinBillAmount());
				intent.putExtra("AmountPaidOnline", order.getAmountPaidOnline());
				context.startActivity(intent);
			}
		}

	}


}
