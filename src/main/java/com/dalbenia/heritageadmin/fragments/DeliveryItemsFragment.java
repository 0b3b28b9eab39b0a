/*
 * Shows the items of one order being delivered, read from the local database for the saved store,
 * together with the item count, total quantity and carried assets. The constructor puts the
 * order's values both into fields and into the fragment arguments, and onCreate reads them back
 * when the system re-creates the fragment. onActivityCreated finds the views and opens the
 * database before onResume calls loadItems, which needs both. "Return All" marks the order's
 * delivery items through the database and opens ViewItemsActivity, finishing this activity.
 * Continue opens PaymentModeActivity with the name and amount values.
 */
package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.PaymentModeActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.DeliveryItemsAdapter;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

public class DeliveryItemsFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = DeliveryItemsFragment.class.getName();
    Context context;
    RelativeLayout continueLayout;
    TextView returnAllView;
    ListView itemsList;
    DeliveryItemsAdapter itemAdapter;
    TextView itemsCountView;
    TextView quantityView;
    TextView assetsCountView;
    TextView assetsView;
    OrderDatabaseHelper orderStore;
    SharedPreferences preferences = null;
    SharedPreferences.Editor editor = null;
    String storeName = null;
    /**
     * Replaced by the query result on each load; it is also the list handed to the adapter.
     */
    List<Item> items = new ArrayList<Item>();
    int userId = 0;
    int customerId = 0;
    int businessTypeId = 0;
    int businessUserId = 0;
    int branchId = 0;
    /**
     * Recomputed from zero on every load, so repeated resumes do not add up.
     */
    int quantity = 0;
    int pendingCount = 0;
    int carriedAssetCount = 0;
    String userName = "";
    String carriedAssets = "";
    String customerName = "";
    TextView continueView;


    int orderDetailId;
    int paymentModeId;
    String paymentMode;
    String transactionId;
    double total;
    /**
     * Held only in this field. It is not written to the arguments, so it is null after the system
     * re-creates the fragment.
     */
    ViewPager pager;
    double voucherLimitFrom;
    double deliveryCharges;
    double minBillAmount;
    double amountPaidOnline;
    double couponValue;
    String couponCode;

    /**
     * Lets the system re-create the fragment; onCreate then reads the order fields back from the
     * arguments. Only the pager is not kept.
     */
    public DeliveryItemsFragment() {

    }

    /**
     * These values are held in fields and in the arguments, and passed on to the items adapter and
     * to the extras of the next activity.
     */
    public DeliveryItemsFragment(int orderDetailId, int paymentModeId,
                                 String paymentMode, double total, String transactionId, ViewPager pager,
                                 int carriedAssetCount, String carriedAssets, String customerName,
                                 double voucherLimitFrom, double deliveryCharges, double minBillAmount, double amountPaidOnline,double couponValue,String couponCode) {

        this.orderDetailId = orderDetailId;
        this.paymentModeId = paymentModeId;
        this.paymentMode = paymentMode;
        this.transactionId = transactionId;
        this.total = total;
        this.pager = pager;
        this.carriedAssets = carriedAssets;
        this.carriedAssetCount = carriedAssetCount;
        this.customerName = customerName;

        this.voucherLimitFrom = voucherLimitFrom;
        this.deliveryCharges = deliveryCharges;
        this.minBillAmount = minBillAmount;
        this.amountPaidOnline = amountPaidOnline;
        this.couponValue=couponValue;
        this.couponCode=couponCode;

        // Each key here is read back under the same name in onCreate; a key renamed in only one
        // place silently reads as 0 or null.
        Bundle arguments = new Bundle();
        arguments.putInt("OrderDetailID", orderDetailId);
        arguments.putInt("PaymentModeID", paymentModeId);
        arguments.putString("PaymentMode", paymentMode);
        arguments.putDouble("Total", total);
        arguments.putString("TransactionId", transactionId);
        arguments.putInt("CarriedAssetCount", carriedAssetCount);
        arguments.putString("CarriedAssets", carriedAssets);
        arguments.putString("Name", customerName);
        arguments.putDouble("VoucherLimitFrom", voucherLimitFrom);
        arguments.putDouble("DeliveryCharges", deliveryCharges);
        arguments.putDouble("MinBillAmount", minBillAmount);
        arguments.putDouble("AmountPaidOnline", amountPaidOnline);
        arguments.putDouble("CouponValue", couponValue);
        arguments.putString("CouponCode", couponCode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was created without them, and then the fields
        // keep their defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            orderDetailId = arguments.getInt("OrderDetailID");
            paymentModeId = arguments.getInt("PaymentModeID");
            paymentMode = arguments.getString("PaymentMode");
            total = arguments.getDouble("Total");
            transactionId = arguments.getString("TransactionId");
            carriedAssetCount = arguments.getInt("CarriedAssetCount");
            carriedAssets = arguments.getString("CarriedAssets");
            customerName = arguments.getString("Name");
            voucherLimitFrom = arguments.getDouble("VoucherLimitFrom");
            deliveryCharges = arguments.getDouble("DeliveryCharges");
            minBillAmount = arguments.getDouble("MinBillAmount");
            amountPaidOnline = arguments.getDouble("AmountPaidOnline");
            couponValue = arguments.getDouble("CouponValue");
            couponCode = arguments.getString("CouponCode");
        }
    }

    /**
     * Queries the order's delivery items for this store, sums their quantities and builds the
     * adapter, which receives every order value so rows can act on the order.
     */
    private void loadItems() {


        // orderStore is set in onActivityCreated. If it were null, the previous items and their
        // counts would be shown again.
        if (orderStore != null) {
            items.clear();
            items = orderStore.getItemsByOrder(orderDetailId, "Delivery",
                    storeName);

        }

        // Example: two items with quantities 2 and 3 show "No of Items: 2" and "Quantity: 5".
        quantity = 0;
        for (int i = 0; i < items.size(); i++) {

            quantity = quantity + items.get(i).getQuantity();

        }

        itemsCountView.setText("No of Items: " + items.size());
        quantityView.setText("Quantity: " + quantity);

        itemAdapter = new DeliveryItemsAdapter(context, getActivity(), items,
                orderDetailId, paymentModeId, paymentMode, total, transactionId,
                pager,carriedAssetCount,carriedAssets,customerName,voucherLimitFrom,minBillAmount,amountPaidOnline, deliveryCharges,couponValue,couponCode);
        itemsList.setAdapter(itemAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity().getApplicationContext();
        // The same "preferences" file the order fragments read, so Store gives the key the items
        // are stored under.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();


        storeName = preferences.getString("Store", "");
        userId = preferences.getInt("UserId", 0);
        customerId = preferences.getInt("customerid", 0);
        businessTypeId = preferences.getInt("BusinessTypeId", 0);
        businessUserId = preferences.getInt("BusinessUserID", 0);
        branchId = preferences.getInt("BusinessBranchId", 0);
        userName = preferences.getString("UserName", "");

        itemsList = (ListView) getView().findViewById(R.id.lst_deliveryitems);
        returnAllView = (TextView) getView().findViewById(R.id.txv_all);
        returnAllView.setText("Return All");
        returnAllView.setOnClickListener(this);


        continueLayout = (RelativeLayout) getView().findViewById(R.id.rl_continue);
        continueLayout.setVisibility(View.VISIBLE);

        continueView = (TextView) getView().findViewById(R.id.txv_continue);
        continueView.setVisibility(View.VISIBLE);
        continueView.setOnClickListener(this);


        itemsCountView = (TextView) getView().findViewById(R.id.txv_itemscount);
        quantityView = (TextView) getView().findViewById(R.id.txv_totalquantity);

        assetsCountView = (TextView) getView().findViewById(R.id.txv_assetscount);
        assetsView = (TextView) getView().findViewById(R.id.txv_assets);

        // The asset count and text come from the constructor or the arguments, not from the
        // database.
        assetsCountView.setText("No of Assets: " + carriedAssetCount);
        assetsView.setText(carriedAssets);

        orderStore = new OrderDatabaseHelper(context);

        // Return All appears only when this query finds matching items for the order and store,
        // and stays hidden otherwise.
        if (orderStore.hasDeliveryItemsWithReturn(orderDetailId, storeName, 0)) {
            returnAllView.setVisibility(View.VISIBLE);
        } else {
            returnAllView.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.activity_deliveryitems, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so items changed in another screen are re-read when this one
        // returns.
        loadItems();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View view) {

        if (view == returnAllView) {

            // Updates the database before ViewItemsActivity starts, so that screen reads the
            // changed items.
            orderStore.processDeliveryItems(orderDetailId, storeName, 1);

            Intent intent = new Intent(context, ViewItemsActivity.class);

            // The intent is started from the application context and not from an activity, and
            // Android requires a new-task flag in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Name", customerName);
            intent.putExtra("OrderDetailID",
                    orderDetailId);
            intent.putExtra("TransactionId", transactionId);
            intent.putExtra("PaymentModeID", paymentModeId);
            intent.putExtra("PaymentMode", paymentMode);
            intent.putExtra("Total", total);
            intent.putExtra("CarriedAssets", carriedAssets);
            intent.putExtra("CarriedAssetCount", carriedAssetCount);

            intent.putExtra("VoucherLimitFrom", voucherLimitFrom);
            intent.putExtra("DeliveryCharges", deliveryCharges);
            intent.putExtra("CouponValue",couponValue);
            intent.putExtra("CouponCode",couponCode);
            intent.putExtra("MinBillAmount", minBillAmount);
            intent.putExtra("AmountPaidOnline", amountPaidOnline);
            context.startActivity(intent);
            // Finishing the host means back from ViewItemsActivity does not return to this item
            // list.
            getActivity().finish();
        } else if (view == continueView) {

            Log.v(TAG, "mContinue");

            Log.e(TAG, "orderId:: " + orderDetailId + ", paymentModeId:: " + paymentModeId + ", paymentMode:: " + paymentMode + ", total:: " + total + ", transactionId:: " + transactionId);

            // Unlike the Return All path, this intent carries no order id, payment mode or total,
            // and the host activity is not finished.
            Intent resultIntent = new Intent(context, PaymentModeActivity.class);
            resultIntent.putExtra("Name", customerName);
            resultIntent.putExtra("VoucherLimitFrom", voucherLimitFrom);
            resultIntent.putExtra("DeliveryCharges", deliveryCharges);
            resultIntent.putExtra("CouponValue",couponValue);
            resultIntent.putExtra("CouponCode",couponCode);
            resultIntent.putExtra("MinBillAmount", minBillAmount);
            resultIntent.putExtra("AmountPaidOnline", amountPaidOnline);
            startActivity(resultIntent);


        }



    }

}
