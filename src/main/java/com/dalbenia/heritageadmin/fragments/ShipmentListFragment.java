/*
 * Shows the cached orders that share the store name of one order chosen from a list. The list and
 * position arrive through the constructor and are kept as Gson JSON in the arguments, so they
 * survive re-creation. onActivityCreated prefers the list that ShipmentFragment saved under
 * BusinessUserOrderList, takes the store name of the entry at position and binds the ListView.
 * loadOrders queries OrderDatabaseHelper with that store name and sets a ShipmentListAdapter, or
 * shows a toast when nothing is found.
 */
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
import com.dalbenia.heritageadmin.adapter.ShipmentListAdapter;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShipmentListFragment extends BaseFragment {
    Context context;

    ListView shipmentList;
    /**
     * Index into selectedOrders; it must fall within the list read in onActivityCreated, otherwise
     * get throws.
     */
    int position;
    List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
    OrderDatabaseHelper orderRepository = null;
    String orderKey = null;
    SharedPreferences preferences = null;
    List<BusinessUserOrderDetails> selectedOrders;

    public ShipmentListFragment() {
    }

    /**
     * The list is serialized to a JSON string so that it fits in the arguments bundle.
     */
    public ShipmentListFragment(List<BusinessUserOrderDetails> orderList, int position) {
        this.selectedOrders = orderList;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putString("OrderList", new Gson().toJson(orderList));
        arguments.putInt("Position", position);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the list and position when the system re-creates the fragment.
        if (getArguments() != null) {
            selectedOrders = new Gson().fromJson(getArguments().getString("OrderList"),
                    new TypeToken<ArrayList<BusinessUserOrderDetails>>() {
                    }.getType());
            position = getArguments().getInt("Position");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();

        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        Log.e("businessUserOrderList", "businessUserOrderList********" + selectedOrders);
        Log.e("position", "position********" + position);

        Gson gson = new Gson();
        // The saved list overrides the one passed in, so position indexes into whatever order
        // ShipmentFragment last saved, for example after a sort.
        String orderList = preferences.getString("BusinessUserOrderList", null);
        Type type = new TypeToken<ArrayList<BusinessUserOrderDetails>>() {
        }.getType();

        if (orderList != null) {
            selectedOrders = gson.fromJson(orderList, type);
        }
        // selectedOrders is null here if neither the arguments nor the preferences supplied a
        // list.
        Log.e("", "Gson selectedItemsList.size()@@:: " + selectedOrders.size());
        // Only the chosen order's store name is kept, and loadOrders queries the cache by it.
        orderKey = selectedOrders.get(position).getStoreName();
        // bindList finds the ListView before loading, so loadOrders can set its adapter.
        bindList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shipment_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so shipmentList and orderKey are already set; this
        // loads the list again after bindList's first load.
        loadOrders();
    }

    private void loadOrders() {

        orderRepository = new OrderDatabaseHelper(context);

        if (orderRepository != null)
            orders = orderRepository.getBusinessUserOrdersWithQr(orderKey);

        // A null or empty result leaves the previous adapter in place and only shows a toast.
        if (orders == null || orders.size() <= 0) {
            AppUtils.showToast(context, "Orders not available");
        } else {
            shipmentList.setAdapter(new ShipmentListAdapter(context, getActivity(), orders, 0));
        }
    }

    private void bindList() {
        shipmentList = (ListView) getView().findViewById(R.id.lvShipment);
        loadOrders();
    }

}
