/*
 * Binds order details into shipment rows for a ListView, reusing recycled rows through a
 * ViewHolder stored in each row's tag. Each row shows a colour flag from the pick-cell status, the
 * source and payment icons, and the customer and shipment fields. A tap hands the tapped order to
 * a DaySheetAdapter built over the same list and list mode, unless the user type saved in
 * preferences is 4.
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

import com.dalbenia.heritageadmin.activities.ItemListActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.List;

public class ShipmentListAdapter extends BaseAdapter {

	Context context;

	List<BusinessUserOrderDetails> orders;
	BusinessUserOrderDetails selectedOrder;

	public LayoutInflater inflater;

	FragmentActivity activity;
	/**
	 * listMode is only passed on to the DaySheetAdapter built on a tap; userTypeId is read once,
	 * at construction.
	 */
	int listMode,userTypeId;
	OrderDatabaseHelper db = null;
	String store = null;
	SharedPreferences preferences = null;
	SharedPreferences.Editor editor = null;


	public ShipmentListAdapter(Context context, FragmentActivity activity, List<BusinessUserOrderDetails> orders,
			int listMode) {
		super();
		this.context = context;
		this.orders = orders;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.activity = activity;
		this.listMode = listMode;

		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		this.editor = preferences.edit();
		store = preferences.getString("Store", "");
		// The field is still 0 when it is passed as the default, so a missing "UserTypeID" yields
		// 0 and taps stay enabled.
		userTypeId = preferences.getInt("UserTypeID", userTypeId);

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
		// No recycled row: inflate one, cache its views in a new holder and attach the tap
		// listener. A recycled row reuses its holder and the listener it already carries.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shipment_list_item, null);

			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llListItem);
			holder.transactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
			holder.sourceImage = (ImageView) convertView.findViewById(R.id.imgSource);
			holder.colorIndicator = (ImageView) convertView.findViewById(R.id.imgcolor);
			holder.paymentModeImage = (ImageView) convertView.findViewById(R.id.imgPaymentMode);
			holder.customerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
			holder.total = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.shipmentId = (TextView) convertView.findViewById(R.id.txvShipmentId);
			holder.customerAddress = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
			holder.distance = (TextView) convertView.findViewById(R.id.txvDistance);
			// A tap on the row opens the order's items and receipt, loaded as a day sheet row
			// loads them.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// User type 4 gets no action on tap; any other type, including the default 0,
					// opens the order.
					if (userTypeId != 4) {
						// A new DaySheetAdapter is created on each tap only to reach openOrder,
						// with the position unboxed from the row's Integer tag.
						new DaySheetAdapter(context, activity, orders, listMode).openOrder(orders.get((Integer) v.getTag()),
								ItemListActivity.class);
					}
				}
			});

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Rewritten on each bind so the listener on a recycled row picks the order now shown.
		holder.itemLayout.setTag(position);
		holder.transactionId.setText(""+selectedOrder.getTransactionId());

		// Red wins over yellow: an order flagged both ways shows the red background, and an order
		// with neither flag hides the indicator.
		if(selectedOrder.getPickCellRed()==1){
			holder.colorIndicator.setBackgroundResource(R.drawable.red_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		}
		else if(selectedOrder.getPickCellYellow()==1){
			holder.colorIndicator.setBackgroundResource(R.drawable.yellow_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		}
		else{
			holder.colorIndicator.setVisibility(View.GONE);
		}

		// Case-insensitive match: only "MobileApp" in any letter case gets the mobile icon; every
		// other source gets the web icon.
		if(selectedOrder.getCustomerOrderSource().equalsIgnoreCase("MobileApp")){
			holder.sourceImage.setBackgroundResource(R.drawable.mobile);
		}else{
			holder.sourceImage.setBackgroundResource(R.drawable.web);
		}
		holder.customerName.setText(selectedOrder.getName().toUpperCase());
		// Currency symbol from R.string.Rs, followed by the total as Java converts it to text.
		holder.total.setText(context.getResources().getString(R.string.Rs)+selectedOrder.getTotal());
		holder.shipmentId.setText(selectedOrder.getShipmentId());			

		holder.customerAddress.setText(selectedOrder.getAddress1());

		// Two decimals then "km", in the default locale: 12.0 shows as "12.00km".
		holder.distance.setText(String.format("%.2f", selectedOrder.getDistance())+"km");

		// Id 1 is cash; any other id gets the online payment icon.
		if(selectedOrder.getPaymentModeId()==1){
			holder.paymentModeImage.setBackgroundResource(R.drawable.cash_icon);
		}
		else{
			holder.paymentModeImage.setBackgroundResource(R.drawable.online_payment);
		}



		return convertView;

	}

	public static class ViewHolder {
		LinearLayout itemLayout;
		TextView transactionId;
		ImageView sourceImage;
		ImageView colorIndicator;
		ImageView paymentModeImage;
		TextView customerName;
		TextView total;
		TextView shipmentId;
		TextView customerAddress;
		TextView distance;

	}


}
