/*
 * Binds delivered orders to list rows, showing order details plus a colour flag, the pickup person
 * and asset-return status. getView reuses inflated rows through DeliveredHolder and sets every
 * optional section's visibility on each bind, so a recycled row never keeps sections from the
 * order it showed before. Rows get no click handling here. Preferences supply the store name and
 * user type at construction.
 */
package com.dalbenia.heritageadmin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

public class DeliveredOrderAdapter extends BaseAdapter
{
	/**
	 * Reassigned on each getView call, so it holds whichever order was bound most recently, not
	 * one the user picked.
	 */
	BusinessUserOrderDetails selectedOrder;
	Context context;
	List<BusinessUserOrderDetails> orders;
	public LayoutInflater inflater;
	FragmentActivity activity;
	int mode;
	OrderDatabaseHelper orderStore= null;
	String store = null;
	SharedPreferences prefs = null;
	int userTypeId; 

	public DeliveredOrderAdapter(Context context,FragmentActivity activity, List<BusinessUserOrderDetails> orders,int mode) {
		this.context = context;
		this.orders = orders;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
		this.mode=mode;
		prefs=context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		store=prefs.getString("Store", "");
		// The default passed is the field's current value, still 0, so a missing UserTypeID reads
		// as 0.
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
	   DeliveredHolder holder;
	   selectedOrder = (BusinessUserOrderDetails) getItem(position);
	    // Lookups happen only when a row is first inflated; the holder kept in the tag serves
	    // later binds.
	    if (convertView == null) {
		    holder = new DeliveredHolder();
			convertView = inflater.inflate(R.layout.delivered_list_item, null);
			
			holder.llListItem = (LinearLayout) convertView.findViewById(R.id.llListItem);
			holder.llDeliveryBoyName=(LinearLayout) convertView.findViewById(R.id.ll_deliveryboyname);
			holder.llReturnedAssets=(LinearLayout) convertView.findViewById(R.id.ll_returnedassets);
			holder.llCarriedAssets=(LinearLayout) convertView.findViewById(R.id.ll_carriedassets);
			holder.llPendingAssets=(LinearLayout) convertView.findViewById(R.id.ll_pendingassets);
			holder.txvTransactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
			holder.imgSource = (ImageView) convertView.findViewById(R.id.imgSource);
			holder.imgColor = (ImageView) convertView.findViewById(R.id.imgcolor);
			holder.imgPaymentMode = (ImageView) convertView.findViewById(R.id.imgPaymentMode);
			holder.txvCustomerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
			holder.txvTotal = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.txvShipmentId = (TextView) convertView.findViewById(R.id.txvShipmentId);
			holder.txvCustomerAddress = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
			holder.txvDeliveredDate = (TextView) convertView.findViewById(R.id.txvDeliveredDate);
			holder.txvDistance = (TextView) convertView.findViewById(R.id.txvDistance);
			holder.txvDeliveryBoy= (TextView) convertView.findViewById(R.id.txv_deliveryboy);
			holder.txvReturnedAssets=(TextView) convertView.findViewById(R.id.txv_returnedassets);
			holder.txvCarriedAssets=(TextView) convertView.findViewById(R.id.txv_carriedassets);
			holder.txvPendingAssets=(TextView) convertView.findViewById(R.id.txv_pendingassets);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (DeliveredHolder) convertView.getTag();
		}
		
		holder.llListItem.setTag(position);
		holder.txvTransactionId.setText(selectedOrder.getTransactionId() + "");
		
		// Red takes precedence: an order with both flags at 1 shows only the red background.
		if(selectedOrder.getPickCellRed()==1){
			holder.imgColor.setBackgroundResource(R.drawable.red_bg);
			holder.imgColor.setVisibility(View.VISIBLE);
		}
		else if(selectedOrder.getPickCellYellow()==1){
			holder.imgColor.setBackgroundResource(R.drawable.yellow_bg);
			holder.imgColor.setVisibility(View.VISIBLE);
			}
		else {
			// Hiding the flag explicitly matters because a recycled row may still show the flag of
			// its previous order.
			holder.imgColor.setVisibility(View.GONE);
		}
		
			
		// Any source other than MobileApp, in any letter case, gets the web icon.
		if (selectedOrder.getCustomerOrderSource().equalsIgnoreCase("MobileApp")) {
			holder.imgSource.setBackgroundResource(R.drawable.mobile);
		} else {
			holder.imgSource.setBackgroundResource(R.drawable.web);
		}

		holder.txvCustomerName.setText(selectedOrder.getName().toUpperCase());
		holder.txvTotal.setText(context.getResources().getString(R.string.Rs) + selectedOrder.getTotal());
		holder.txvShipmentId.setText(selectedOrder.getShipmentId());
		holder.txvCustomerAddress.setText(selectedOrder.getAddress1());
		holder.txvDeliveredDate.setText(selectedOrder.getDeliveryDate());
		// Two decimal places, so 12.5 shows as 12.50km.
		holder.txvDistance.setText(String.format("%.2f", selectedOrder.getDistance()) + "km");

		// Only payment mode 1 shows the cash icon; any other id shows the online icon.
		if (selectedOrder.getPaymentModeId() == 1) {
			holder.imgPaymentMode.setBackgroundResource(R.drawable.cash_icon);
		} else {
			holder.imgPaymentMode.setBackgroundResource(R.drawable.online_payment);
		}
		
		// The pickup person section appears only for a non-empty name; an empty name hides it.
		if(selectedOrder.getUserNamePickUp().length()>0){
			holder.llDeliveryBoyName.setVisibility(View.VISIBLE);
			holder.txvDeliveryBoy.setText(selectedOrder.getUserNamePickUp());
		}
		else{
			holder.llDeliveryBoyName.setVisibility(View.GONE);
		}
		
		// Asset rows show only when at least one asset was carried. For example, a count of 2 with
		// empty pending text shows the carried assets, returned Yes and no pending row; non-empty
		// pending text shows it and sets returned to No.
		if(selectedOrder.getCarriedAssetsCount()>0){
			holder.llReturnedAssets.setVisibility(View.VISIBLE);
			holder.llCarriedAssets.setVisibility(View.VISIBLE);
			holder.txvCarriedAssets.setText(selectedOrder.getCarriedAssets());
			
			if(selectedOrder.getPendingAssets().length()>0){
				holder.llPendingAssets.setVisibility(View.VISIBLE);
				holder.txvPendingAssets.setText(selectedOrder.getPendingAssets());
				holder.txvReturnedAssets.setText("No");
			}
			else{
				holder.llPendingAssets.setVisibility(View.GONE);
				holder.txvReturnedAssets.setText("Yes");
			}
		}
		else{
			// With no carried assets all three asset sections are hidden, which also clears what a
			// recycled row showed.
			holder.llReturnedAssets.setVisibility(View.GONE);
			holder.llCarriedAssets.setVisibility(View.GONE);
			holder.llPendingAssets.setVisibility(View.GONE);
		}

		return convertView;
	 }
	
	/**
	 * Caches one delivered row's views; kept in the row's tag.
	 */
	public static class DeliveredHolder{
		LinearLayout llListItem;
		LinearLayout llDeliveryBoyName;
		LinearLayout llReturnedAssets;
		LinearLayout llCarriedAssets;
		LinearLayout llPendingAssets;
		TextView txvTransactionId;
		ImageView imgSource;
		ImageView imgColor;
		ImageView imgPaymentMode;
		TextView txvCustomerName;
		TextView txvTotal;
		TextView txvShipmentId;
		TextView txvCustomerAddress;
		TextView txvDeliveredDate;
		TextView txvDistance;
		TextView txvDeliveryBoy;
		TextView txvReturnedAssets;
		TextView txvCarriedAssets;
		TextView txvPendingAssets;
	}

}
