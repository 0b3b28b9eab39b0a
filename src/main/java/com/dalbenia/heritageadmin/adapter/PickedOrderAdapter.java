/*
 * Binds picked orders to read-only list rows, using the same view-holder recycling as the pending
 * list but without click handlers or network work. Each bind shows the transaction id with a "B"
 * prefix, the red or yellow flag, order source, name, total, delivery slot, address, distance and
 * payment mode of the order at that position.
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

/**
 * Custom Adapter for Picked Order list
 */

public class PickedOrderAdapter extends BaseAdapter {
	Context context;
	List<BusinessUserOrderDetails> orders;
	public LayoutInflater inflater;
	FragmentActivity activity;
	int listMode;
	BusinessUserOrderDetails currentOrder;
	OrderDatabaseHelper db = null;
	String storeName = null;
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	int userType;
	/**
	 * Reads the store name and user type from the "preferences" file once; userType defaults to 0
	 * when that key is missing.
	 */
	public PickedOrderAdapter(final Context context, FragmentActivity activity,
			List<BusinessUserOrderDetails> objects, int listMode) {
		super();
		this.context = context;
		this.orders = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.listMode = listMode;
		prefs = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);

		prefsEditor = prefs.edit();
		storeName = prefs.getString("Store", "");
		userType = prefs.getInt("UserTypeID",userType);

	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		// Overwritten on every call and only meaningful while it runs.
		currentOrder = (BusinessUserOrderDetails) this.getItem(i);
		PickedViewHolder holder;
		// Views are looked up only when a new row is inflated; recycled rows reuse the holder kept
		// in their tag.
		if (convertView == null) {
			holder = new PickedViewHolder();

			convertView = inflater.inflate(R.layout.picked_order_list, null);

			holder.listItemLayout = (LinearLayout) convertView
					.findViewById(R.id.llListItem);
			holder.transactionIdText = (TextView) convertView
					.findViewById(R.id.txvTransactionId);
			holder.colorIndicator = (ImageView) convertView
					.findViewById(R.id.imgcolor);
			holder.sourceImage = (ImageView) convertView
					.findViewById(R.id.imgSource);
			holder.paymentModeImage = (ImageView) convertView
					.findViewById(R.id.imgPaymentMode);
			holder.customerName = (TextView) convertView
					.findViewById(R.id.txvCustomerName);
			holder.totalText = (TextView) convertView
					.findViewById(R.id.txvTotal);
			holder.deliverySlot = (TextView) convertView
					.findViewById(R.id.txvCustomerDeliverySlot);
			holder.customerAddress = (TextView) convertView
					.findViewById(R.id.txvCustomerAddress);
			holder.distance = (TextView) convertView
					.findViewById(R.id.txvDistance);

			convertView.setTag(holder);
		} else {
			holder = (PickedViewHolder) convertView.getTag();
		}

		// The row's tag is updated to its current position each time it is bound.
		holder.listItemLayout.setTag(i);
		// Example: a transaction id of 1234 is shown as "B1234".
		holder.transactionIdText.setText("B" + currentOrder.getTransactionId());

		// Red takes precedence when both flags are 1; with neither flag the indicator is removed
		// from the layout.
		if (currentOrder.getPickCellRed() == 1) {
			holder.colorIndicator.setBackgroundResource(R.drawable.red_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		} else if (currentOrder.getPickCellYellow() == 1) {
			holder.colorIndicator.setBackgroundResource(R.drawable.yellow_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.colorIndicator.setVisibility(View.GONE);
		}
		// The source, name and other string fields must be non-null, since methods are called on
		// them directly.
		if (currentOrder.getCustomerOrderSource().equalsIgnoreCase("MobileApp")) {
			holder.sourceImage.setBackgroundResource(R.drawable.mobile);
		} else {
			holder.sourceImage.setBackgroundResource(R.drawable.web);
		}
		holder.customerName.setText(currentOrder.getName().toUpperCase());
		holder.totalText.setText(context.getResources().getString(R.string.Rs)
				+ currentOrder.getTotal());
		holder.deliverySlot.setText(currentOrder.getDeliverySlot());
		holder.customerAddress.setText(currentOrder.getAddress1());
		// Two decimals, e.g. 3.456 is shown as "3.46km".
		holder.distance
				.setText(String.format("%.2f", currentOrder.getDistance())
						+ "km");
		// A payment mode id of 1 shows the cash icon; any other id shows the online payment icon.
		if (currentOrder.getPaymentModeId() == 1) {
			holder.paymentModeImage
					.setBackgroundResource(R.drawable.cash_icon);
		} else {
			holder.paymentModeImage
					.setBackgroundResource(R.drawable.online_payment);
		}

		return convertView;
	}

	/**
	 * wrapper class for picked order list item views
	 */
	public static class PickedViewHolder {
		TextView transactionIdText, customerName, totalText, customerAddress,
				deliverySlot, distance;
		ImageView sourceImage, colorIndicator, paymentModeImage;
		LinearLayout listItemLayout;
	}
}
