/*
 * Binds a list of order details into report rows for a ListView, reusing recycled rows through a
 * ViewHolder kept in each row's tag. getView reads the order at the row position and fills the
 * header fields. It hides the delivery person block, and shows the asset and collected-amount
 * blocks only when the order has data for them. The adapter keeps the caller's list itself rather
 * than a copy, so changes to that list show up only after the adapter is told the data changed.
 */
package com.dalbenia.heritageadmin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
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

public class ReportListAdapter extends BaseAdapter {

	Context context;

	/**
	 * Backing list: getCount, getItem and getView all index straight into it, so a position
	 * outside 0..size-1 throws from List.get.
	 */
	List<BusinessUserOrderDetails> orders;
	/**
	 * Overwritten on every getView call with the order being bound, so it holds the last row
	 * drawn, not a row the user picked.
	 */
	BusinessUserOrderDetails selectedOrder;

	public LayoutInflater inflater;

	FragmentActivity activity;

	OrderDatabaseHelper db = null;
	String store = null;
	SharedPreferences preferences = null;

	public ReportListAdapter(Context context, FragmentActivity activity, 
			List<BusinessUserOrderDetails> orders) {
		super();
		this.context = context;
		this.orders = orders;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.activity = activity;

		// Opens the private app preferences file named "preferences"; "Store" falls back to an
		// empty string when it was never saved.
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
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
		// The row position doubles as the id, so an id follows the position, not the order, when
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		selectedOrder = (BusinessUserOrderDetails)getItem(position);
		// A null convertView means no recycled row is available: inflate one, look up its child
		// views once and park them in a ViewHolder on the row's tag. A recycled row just gets its
		// holder back.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.report_list_item, null);

			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llListItem);
			holder.deliveryBoyLayout = (LinearLayout) convertView.findViewById(R.id.ll_deliveryboyname);
			holder.returnedAssetsLayout = (LinearLayout) convertView.findViewById(R.id.ll_returnedassets);
			holder.carriedAssetsLayout = (LinearLayout) convertView.findViewById(R.id.ll_carriedassets);
			holder.pendingAssetsLayout = (LinearLayout) convertView.findViewById(R.id.ll_pendingassets);
			holder.collectedAmountLayout = (LinearLayout) convertView.findViewById(R.id.ll_collectedamount);

			holder.transactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
			holder.sourceImage = (ImageView) convertView.findViewById(R.id.imgSource);
			holder.paymentModeImage = (ImageView) convertView.findViewById(R.id.imgPaymentMode);
			holder.customerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
			holder.total = (TextView) convertView.findViewById(R.id.txvTotal);
			holder.shipmentId = (TextView) convertView.findViewById(R.id.txvShipmentId);
			holder.customerAddress = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
			holder.deliveredDate = (TextView) convertView.findViewById(R.id.txvDeliveredDate);
			holder.distance = (TextView) convertView.findViewById(R.id.txvDistance);
			holder.deliveryBoy = (TextView) convertView.findViewById(R.id.txv_deliveryboy);
			holder.returnedAssets = (TextView) convertView.findViewById(R.id.txv_returnedassets);
			holder.carriedAssets = (TextView) convertView.findViewById(R.id.txv_carriedassets);
			holder.pendingAssets = (TextView) convertView.findViewById(R.id.txv_pendingassets);
			holder.collectedAmount = (TextView) convertView.findViewById(R.id.txv_collectedamount);

			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		// The position tag is rewritten on each bind because a recycled row may have shown another
		// order before.
		holder.itemLayout.setTag(position);
		// Concatenating with an empty string turns the transaction id into text whatever its type.
		holder.transactionId.setText(""+selectedOrder.getTransactionId());


		// The source is matched case-insensitively: "MobileApp" or "mobileapp" gets the mobile
		// icon, and any other value gets the web icon.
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

		holder.deliveredDate.setText(selectedOrder.getDeliveryDate());
		// Two decimals then "km": a distance of 3.456 shows as "3.46km". The decimal mark follows
		// the device's default locale.
		holder.distance.setText(String.format("%.2f", selectedOrder.getDistance())+"km");

		// Payment mode id 1 shows the cash icon; every other id shows the online payment icon.
		if(selectedOrder.getPaymentModeId()==1){
			holder.paymentModeImage.setBackgroundResource(R.drawable.cash_icon);
		}
		else{
			holder.paymentModeImage.setBackgroundResource(R.drawable.online_payment);
		}

		
			// The delivery person block is hidden for every row, so deliveryBoy is not filled
			// here.
			holder.deliveryBoyLayout.setVisibility(View.GONE);
		// Asset blocks appear only when the order carried assets. Returned reads "No" while
		// pending asset text remains and "Yes" when it is empty. For example, carried 2 with
		// pending "" gives "Yes" and hides the pending block.
		if(selectedOrder.getCarriedAssetsCount()>0){
			holder.returnedAssetsLayout.setVisibility(View.VISIBLE);
			holder.carriedAssetsLayout.setVisibility(View.VISIBLE);
			// Asset texts carry HTML markup, rendered through Html.fromHtml.
			holder.carriedAssets.setText(Html.fromHtml(selectedOrder.getCarriedAssets()));
			if(selectedOrder.getPendingAssets().length()>0){
				holder.pendingAssetsLayout.setVisibility(View.VISIBLE);
				holder.pendingAssets.setText(Html.fromHtml(selectedOrder.getPendingAssets()));
				holder.returnedAssets.setText("No");
			}else{
				holder.pendingAssetsLayout.setVisibility(View.GONE);
				holder.returnedAssets.setText("Yes");
			}

		}else{
			// Each block's visibility is set in every branch, so a recycled row never keeps the
			// state of the order it showed before.
			holder.returnedAssetsLayout.setVisibility(View.GONE);
			holder.carriedAssetsLayout.setVisibility(View.GONE);
			holder.pendingAssetsLayout.setVisibility(View.GONE);

		}
		// Both conditions must hold: the details are non-empty and the amount is above zero. An
		// amount of 0 hides the block even when details are present.
		if(selectedOrder.getCollectedAmountDetails().length()>0 && selectedOrder.getCollectedAmount()>0){
			holder.collectedAmountLayout.setVisibility(View.VISIBLE);
			holder.collectedAmount.setText(Html.fromHtml(selectedOrder.getCollectedAmountDetails()));
		}
		else{
			holder.collectedAmountLayout.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Holds the row's child views so getView can skip findViewById on recycled rows.
	 */
	public static class ViewHolder {
		LinearLayout itemLayout;
		LinearLayout deliveryBoyLayout;
		LinearLayout returnedAssetsLayout;
		LinearLayout carriedAssetsLayout;
		LinearLayout pendingAssetsLayout;
		LinearLayout collectedAmountLayout;
		TextView transactionId;
		ImageView sourceImage;
		ImageView paymentModeImage;
		TextView customerName;
		TextView total;
		TextView shipmentId;
		TextView customerAddress;
		TextView deliveredDate;
		TextView distance;
		TextView deliveryBoy;
		TextView returnedAssets;
		TextView carriedAssets;
		TextView pendingAssets;
		TextView collectedAmount;
	}
}
