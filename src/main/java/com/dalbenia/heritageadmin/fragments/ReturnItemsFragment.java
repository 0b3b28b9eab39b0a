/*
 * Lists the returned delivery items of one order and offers a "Revert All" action. The order and
 * payment values come through the constructor and are handed both to ReturnItemsAdapter and to the
 * ViewItemsActivity intent. Items are read from the local order database by order id and the store
 * from shared preferences. They are loaded when the activity is created and again on each resume.
 * Revert All updates the database, opens ViewItemsActivity with the same values and closes this
 * screen.
 */
package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.ReturnItemsAdapter;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ReturnItemsFragment extends Fragment implements
		View.OnClickListener {
	Context context;
	ListView itemsList;
	ReturnItemsAdapter adapter;
	RelativeLayout continueLayout;
	TextView revertAll;
	SharedPreferences prefs=null;	
	SharedPreferences.Editor editor=null;
	String store=null;
	String carriedAssets="";
	String customerName="";
	OrderDatabaseHelper orderDb;
	
	int carriedAssetCount=0;
	List<Item> items=new ArrayList<Item>();
	int orderDetailId,paymentModeId;
	String paymentMode;
	String transactionId;
	double total,voucherLimitFrom;
	ViewPager pager;
	double deliveryCharges,minBillAmount,amountPaidOnline,couponValue;
	String couponCode;
	
	public ReturnItemsFragment(){}
	
	/**
	 * The values live only in fields. With the empty constructor they keep their defaults: 0,
	 * null, and "" for the strings set inline.
	 */
	public ReturnItemsFragment(int orderDetailId, int paymentModeId, String paymentMode, double total, String transactionId, ViewPager pager,int carriedAssetCount, String carriedAssets, String customerName,double voucherLimitFrom,double deliveryCharges,double minBillAmount,double amountPaidOnline, double couponValue, String couponCode){
		this.orderDetailId=orderDetailId;
		this.paymentModeId=paymentModeId;
		this.paymentMode=paymentMode;
		this.transactionId=transactionId;
		this.total=total;
		this.pager=pager;
		this.carriedAssets=carriedAssets;
		this.carriedAssetCount=carriedAssetCount;
		this.customerName=customerName;
		this.voucherLimitFrom=voucherLimitFrom;
		this.deliveryCharges=deliveryCharges;
		this.minBillAmount=minBillAmount;
		this.amountPaidOnline=amountPaidOnline;
		this.couponValue=couponValue;
		this.couponCode=couponCode;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context=getActivity().getApplicationContext();
		prefs=context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
		editor=prefs.edit();		
		store=prefs.getString("Store", "");
		itemsList=(ListView)getView().findViewById(R.id.lst_deliveryitems);
		continueLayout=(RelativeLayout)getView().findViewById(R.id.rl_continue);
		// The continue bar is hidden, and the shared txv_all view is relabelled "Revert All".
		continueLayout.setVisibility(View.GONE);
		revertAll=(TextView)getView().findViewById(R.id.txv_all);
		revertAll.setText("Revert All");
		revertAll.setOnClickListener(this);
		orderDb=new OrderDatabaseHelper(context);
		// Revert All is shown only when hasDeliveryItemsWithReturn(orderDetailId, store, 1) is
		// true.
		if(orderDb.hasDeliveryItemsWithReturn(orderDetailId,store,1)){
			revertAll.setVisibility(View.VISIBLE);
		}else{
			revertAll.setVisibility(View.GONE);
		}
		loadItems();		
	}
	
	/**
	 * Replaces items with the returned items for this order and store, then builds a new adapter
	 * that receives the pager and every value given to the constructor.
	 */
	private void loadItems(){
		if(orderDb!=null){
			items.clear();
			items=orderDb.getReturnedDeliveryItems(orderDetailId,store);
		}		
		adapter =new ReturnItemsAdapter(context,getActivity(),items,orderDetailId,paymentModeId,paymentMode,total,transactionId,pager,carriedAssetCount,carriedAssets,customerName,voucherLimitFrom,minBillAmount,amountPaidOnline,deliveryCharges,couponValue,couponCode);
		itemsList.setAdapter(adapter);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_deliveryitems,container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onActivityCreated, so the first display loads twice and later returns
		// pick up database changes.
		loadItems();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Only revertAll registers this listener, so every click here is a Revert All.
	 */
	@Override
	public void onClick(View v) {
		// The database update runs on the main thread and finishes before the next screen starts.
		orderDb.processDeliveryItems(orderDetailId,store,0);
		Intent intent = new Intent(context, ViewItemsActivity.class);
		// The activity is started from the application context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Name", customerName);
		intent.putExtra("OrderDetailID", orderDetailId);
		intent.putExtra("TransactionId", transactionId);
		intent.putExtra("PaymentModeID", paymentModeId);
		intent.putExtra("PaymentMode", paymentMode);
		intent.putExtra("Total", total);
		intent.putExtra("CarriedAssets", carriedAssets);
		intent.putExtra("CarriedAssetCount", carriedAssetCount);
		intent.putExtra("VoucherLimitFrom", voucherLimitFrom);
		intent.putExtra("DeliveryCharges", deliveryCharges);
		intent.putExtra("CouponValue", couponValue);
		intent.putExtra("CouponCode", couponCode);
		intent.putExtra("MinBillAmount", minBillAmount);
		intent.putExtra("AmountPaidOnline", amountPaidOnline);
		context.startActivity(intent);
		// Finishing removes this screen, so Back from ViewItemsActivity does not return here.
		getActivity().finish();
	}
}
