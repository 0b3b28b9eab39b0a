package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.DeliveredOrderAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cached orders for one delivery slot. The position selects the slot from the list
 * DeliveredFragment saved in preferences.
 */
public class DeliveredListFragment extends BaseFragment {

	OrderDatabaseHelper orderStore = null;
	List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
	DeliveredOrderAdapter adapter;
	ListView listView;
	SharedPreferences preferences = null;
	String deliverySlot = null;
	Context context;
	List<BusinessUserOrderDetails> orderList;
	int position;

	public DeliveredListFragment() {

	}

	/**
	 * The list and index are stored here and in the arguments; the list is used only when no saved
	 * JSON exists.
	 */
	public DeliveredListFragment(
			List<BusinessUserOrderDetails> businessUserOrderList, int index) {

		orderList = businessUserOrderList;
		position = index;
		Bundle arguments = new Bundle();
		arguments.putString("OrderList", new Gson().toJson(businessUserOrderList));
		arguments.putInt("Position", index);
		setArguments(arguments);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brings back the list and index when the system re-creates the fragment.
		if (getArguments() != null) {
			orderList = new Gson().fromJson(getArguments().getString("OrderList"),
					new TypeToken<ArrayList<BusinessUserOrderDetails>>() {
					}.getType());
			position = getArguments().getInt("Position");
		}
	}

	private void setupList() {

		listView = (ListView) this.getView().findViewById(R.id.lvDelivered);
		bindAdapter();

	}

	/**
	 * deliverySlot here holds the selected delivery slot, not the "Store" preference, so the database
	 * query is keyed by that slot. This runs from both onActivityCreated and onResume, so the
	 * adapter is bound twice on first display.
	 */
	private void bindAdapter() {

		orderStore = new OrderDatabaseHelper(context);
		if (orderStore != null) {
			orders = orderStore.getBusinessUserOrdersWithQr(deliverySlot);

		}
		if (orders != null && orders.size() > 0) {

			adapter = new DeliveredOrderAdapter(context, getActivity(), orders,
					position);
			listView.setAdapter(adapter);

		} else {

			AppUtils.showToast(context, "Orders not available");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Initialise Context
		context = getActivity().getApplicationContext();

		preferences = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);

		Log.e("businessUserOrderList", "businessUserOrderList********"
				+ orderList);
		Log.e("position", "position********" + position);
		Gson gson = new Gson();

		// Saved JSON, when present, replaces the constructor list. position must be less than the
		// size of the list finally used, or get() throws IndexOutOfBoundsException.
		String json = preferences.getString("BusinessUserOrderList", null);
		Type type = new TypeToken<ArrayList<BusinessUserOrderDetails>>() {
		}.getType();

		if (json != null) {
			orderList = gson.fromJson(json, type);
		}

		Log.e("", "Gson selectedItemsList.size()@@:: " + orderList.size());

		deliverySlot = orderList.get(position).getDeliverySlot();

		setupList();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Defines the xml file for the fragment
		return inflater.inflate(R.layout.delivered_list, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		bindAdapter();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
