/*
 * Shows the pending orders that share one delivery slot and store, with a menu to re-sort them.
 * The order list and a position come in through the constructor and are also saved as arguments,
 * so onCreate can rebuild them after the system re-creates the fragment. A list that
 * PickedFragment saved in the shared "preferences" file takes their place when present. The chosen
 * order's slot then drives a database query whose result feeds the ListView adapter. onResume runs
 * the query again, and each sort option reorders that result in place and rebinds it.
 */
package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.PendingOrderAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PendingListFragment extends BaseFragment{
	ListView listView;
	List<BusinessUserOrderDetails> orders=new ArrayList<BusinessUserOrderDetails>();
	OrderDatabaseHelper orderDb=null;
	PendingOrderAdapter adapter;
	String deliverySlot=null;
	SharedPreferences preferences=null;
	String store=null;
	Context context;
	List<BusinessUserOrderDetails> orderList;
	int position;
	
	/**
	 * Keeps the list and position in fields and also copies them into the argument bundle, so that
	 * a re-creation through the empty constructor still finds them in onCreate.
	 */
	public PendingListFragment(List<BusinessUserOrderDetails> businessUserOrderList, int position) {
		this.orderList=businessUserOrderList;
		this.position=position;
		Bundle args=new Bundle();
		// The list is stored as a Gson JSON string under "BusinessUserOrderList", the same key
		// onCreate reads back with a matching TypeToken.
		args.putString("BusinessUserOrderList", new Gson().toJson(businessUserOrderList));
		args.putInt("Position", position);
		setArguments(args);
	}

	/**
	 * Used by the system when it re-creates the fragment; onCreate reads the list and position back.
	 */
	public PendingListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments (the empty constructor and nothing restored), the fields keep their
		// defaults: orderList is null and position is 0.
		if(getArguments()!=null){
			// The TypeToken keeps the generic element type, so Gson builds
			// BusinessUserOrderDetails objects rather than generic maps.
			Type type = new TypeToken<ArrayList<BusinessUserOrderDetails>>() {}.getType();
			orderList=new Gson().fromJson(getArguments().getString("BusinessUserOrderList"), type);
			position=getArguments().getInt("Position");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=getActivity().getApplicationContext();
		// This is the same preferences file PickedFragment writes to, so both screens share the
		// "Store" and "BusinessUserOrderList" keys.
		preferences=getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		store=preferences.getString("Store", "");

		
		Log.e("businessUserOrderList", "businessUserOrderList********"+orderList);
		Log.e("position", "position********"+position);
		// The cached list stored by the picked orders screen replaces the one passed in
		Gson gson=new Gson();
		String json = preferences.getString("BusinessUserOrderList", null);
		Type type = new TypeToken<ArrayList<BusinessUserOrderDetails>>() {}.getType();
		// Precondition: at least one source, this cached JSON or the constructor or arguments,
		// must supply a list, because the size log and the get below dereference orderList.
		if (json != null){
			this.orderList = gson.fromJson(json, type);
		}
		Log.e("","Gson selectedItemsList.size()@@:: "+orderList.size());
		// deliverySlot holds the chosen order's delivery slot, and loadOrders filters by that slot and
		// the store.
		deliverySlot=orderList.get(position).getDeliverySlot();
		// onActivityCreated runs after onCreateView, so getView is already non-null when setupList
		// looks up the ListView.
		setupList();
	}
	private void setupList() {		
		listView=(ListView)getView().findViewById(R.id.lvPending);
		loadOrders();
	}
	/**
	 * Sorts the orders field in place and rebinds it. Keys match ignoring case, and an unknown key
	 * leaves the order unchanged but still rebuilds the adapter.
	 */
	private void sortOrders(String sortStirng) {
		if(sortStirng.equalsIgnoreCase("Date_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					// Order dates compare as strings, character by character, so the result
					// follows the text and not a parsed date.
					return p1.getOrderDate().compareTo(p2.getOrderDate());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Date_Dsc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					return p2.getOrderDate().compareTo(p1.getOrderDate());
				}
			});
		}else if(sortStirng.equalsIgnoreCase("Amount_Asc")){
			Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
				@Override
				public int compare(BusinessUserOrderDetails p1, BusinessUserOrderDetails p2) {
					// Double.compare orders the totals numerically, so 120.5 comes before 300.0
					// when ascending.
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
					// Case is ignored, so "alice" and "Alice" tie, and the stable Collections.sort
					// keeps their earlier relative order. Names must be non-null.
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
		
		// A fresh adapter wraps the same sorted list. An empty list only shows a toast.
		listView=(ListView)getView().findViewById(R.id.lvPending);
		if(orders!=null&&orders.size()>0){			
			adapter =new PendingOrderAdapter(context, getActivity(),orders);
			listView.setAdapter(adapter);
		}else{
			AppUtils.showToast(context, "Orders not available");
		}
	}
	/**
	 * Replaces orders with the database rows for this slot and store. When that result is empty it
	 * only shows a toast, and the ListView keeps any adapter it already had.
	 */
	private void loadOrders() {
		orderDb=new OrderDatabaseHelper(context);
		if(orderDb!=null){
			// This replaces the list object, so any menu sort is lost and each reload shows the
			// rows in the database's own order.
			orders=orderDb.getBusinessUserOrdersBySlot(deliverySlot,store);
		}
		if(orders!=null&&orders.size()>0){			
			adapter =new PendingOrderAdapter(context,getActivity(), orders);
			listView.setAdapter(adapter);
		}else{
			AppUtils.showToast(context, "Orders not available");
		}
	}

	/**
	 * onResume follows onActivityCreated, so on first display the orders load twice. On later
	 * returns to this screen it picks up database changes made elsewhere.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadOrders();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Without this call the sort menu callbacks would not reach this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.pending_list, container, false);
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
		// reports whether it handled the item.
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
	@Override
	public void onStart() {
		super.onStart();
	}
}
