/*
 * Binds dispatched orders to list rows showing the transaction id, a red or yellow flag, source
 * and payment icons, customer name, total, shipment id, address and distance. Rows are reused
 * through DispatchedHolder, and the flag's visibility is set on every bind so recycled rows stay
 * correct. No click handling is attached here.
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

public class DispatchedOrderAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call, so it holds the order bound most recently.
	 */
	BusinessUserOrderDetails selectedOrder;
	Context context;
	List<BusinessUserOrderDetails> orders;
	public LayoutInflater inflater;
	FragmentActivity activity;
	OrderDatabaseHelper orderStore= null;
	int mode;
	String store = null;
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	int userTypeId;
	
	public DispatchedOrderAdapter(Context context,FragmentActivity activity, List<BusinessUserOrderDetails> orders,int mode) {
		this.context = context;
		this.orders = orders;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=activity;
		this.mode=mode;
		
		prefs=context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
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
		DispatchedHolder holder;
		selectedOrder = (BusinessUserOrderDetails) getItem(position);
		// Views are looked up only on first inflation; later binds take them from the holder in
		// the tag.
		if (convertView == null) {
			holder = new DispatchedHolder();
			convertView = inflater.inflate(R.layout.dispatched_order_list, null);
			holder.llListItem = (LinearLayout) convertView
					.findViewById(R.id.llListItem);
			holder.txvTransactionId = (TextView) convertView
					.findViewById(R.id.txvTransactionId);
			holder.imgColor=(ImageView) convertView
					.findViewById(R.id.imgcolor);
			holder.imgSource = (ImageView) convertView
					.findViewById(R.id.imgSource);
			holder.imgPaymentMode = (ImageView) convertView
					.findViewById(R.id.imgPaymentMode);
			holder.txvCustomerName = (TextView) convertView
					.findViewById(R.id.txvCustomerName);
			holder.txvTotal = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.txvShipmentId = (TextView) convertView
					.findViewById(R.id.txvShipmentId);
			holder.txvCustomerAddress = (TextView) convertView
					.findViewById(R.id.txvCustomerAddress);
			holder.txvDistance = (TextView) convertView
					.findViewById(R.id.txvDistance);
			convertView.setTag(holder);
		} else {
			holder = (DispatchedHolder) convertView.getTag();
		}

		holder.llListItem.setTag(position);
		holder.txvTransactionId.setText(selectedOrder.getTransactionId() + "");
		
		// Red wins when both flags are 1; yellow shows only when red is not 1.
		if(selectedOrder.getPickCellRed()==1) {
        	holder.imgColor.setBackgroundResource(R.drawable.red_bg);
        	holder.imgColor.setVisibility(View.VISIBLE);
        }
        else if(selectedOrder.getPickCellYellow()==1){
        	holder.imgColor.setBackgroundResource(R.drawable.yellow_bg);
        	holder.imgColor.setVisibility(View.VISIBLE);
        }
		else {
			// Explicitly hidden so a recycled row does not keep the previous order's flag.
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
		// Rounded to two decimals, so 0.4 becomes 0.40km.
		holder.txvDistance.setText(String.format("%.2f", selectedOrder.getDistance()) + "km");

		// Only payment mode 1 shows the cash icon; every other id shows the online icon.
		if (selectedOrder.getPaymentModeId() == 1) {
			holder.imgPaymentMode.setBackgroundResource(R.drawable.cash_icon);
		} else {
			holder.imgPaymentMode.setBackgroundResource(R.drawable.online_payment);
		}

		return convertView;

	}

	/**
	 * Caches one dispatched row's views; stored as the row view's tag.
	 */
	public static class DispatchedHolder {
		LinearLayout llListItem;
		TextView txvTransactionId;
		ImageView imgSource;
		ImageView imgColor;
		ImageView imgPaymentMode;
		TextView txvCustomerName;
		TextView txvTotal;
		TextView txvShipmentId;
		TextView txvCustomerAddress;
		TextView txvDistance;
	}

}
