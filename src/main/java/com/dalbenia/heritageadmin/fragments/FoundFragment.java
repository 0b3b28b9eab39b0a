/*
 * Shows one order's items grouped by category, with running picked counts and totals, and submits
 * the order's items to a SOAP billing call. The order id, item count, order total and transaction
 * id come in through the constructor and are kept in the arguments bundle, so onCreate can restore
 * them after the system re-creates the fragment. onActivityCreated reads the user's ids from
 * preferences, finds the views and calls loadItems, which fills the list and counters through
 * showItems. submitOrder builds a JSON array from the stored items and hands it to
 * SubmitOrderTask, whose success result restarts MainActivity.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.CategoryListAdapter;
import com.dalbenia.heritageadmin.fragments.adapters.PickingListAdapter;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends BaseFragment {
    Context context;
    OrderDatabaseHelper orderStore;

    List<String> categories;
    ExpandableListView itemsList;
    HashMap<String, List<Item>> itemsByCategory;
    TextView itemsEmptyView, itemCountView, orderTotalView, pickedCountView, confirmButton;
    TextView nonPickedLabel, nonPickedCountView;
    LinearLayout nonPickedLayout;
    /**
     * Reused for two different lists: the category rows from loadItems and the order's full item
     * list in submitOrder.
     */
    List<Item> pickedItems = new ArrayList<>();
    List<Item> categoryItems = new ArrayList<>();
    PickingListAdapter expandableAdapter;

    int orderDetailId;
    int itemCount;
    double orderTotal;
    TextView scanView;
    String transactionId;

    CategoryListAdapter categoryAdapter = null;
    JSONArray ordersJson = null;
    SharedPreferences preferences = null;
    String userName = null;
    String password = null;
    String storeName = null;
    /**
     * These counters are only added to in showItems; onResume zeroes them before it reloads.
     */
    int pickedCount = 0;
    int pickedQuantity = 0;
    int userId;
    double pickedTotal = 0;
    int customerId = 0;
    int businessTypeId = 0;
    int businessUserId = 0;
    int businessBranchId = 0;
    private LoadingDialog loadingDialog;

    /**
     * Set again for each item in submitOrder; it ends false only when an item with picked value 2
     * was found.
     */
    Boolean allPicked = true;

    /**
     * The bundle keys here must match the ones read back in onCreate.
     */
    public FoundFragment(int orderDetailId, int itemCount, double orderTotal, String transactionId) {
        this.orderDetailId = orderDetailId;
        this.itemCount = itemCount;
        this.orderTotal = orderTotal;
        this.transactionId = transactionId;
        Bundle args = new Bundle();
        args.putInt("SourceId", orderDetailId);
        args.putInt("ItemCount", itemCount);
        args.putDouble("OrderTotal", orderTotal);
        args.putString("PickupRef", transactionId);
        setArguments(args);
    }

    /**
     * Used by the system when it re-creates the fragment; onCreate reads the order values back.
     */
    public FoundFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the no-argument constructor was used without setArguments;
        // the fields then keep their defaults of 0 and null.
        if (getArguments() != null) {
            orderDetailId = getArguments().getInt("SourceId");
            itemCount = getArguments().getInt("ItemCount");
            orderTotal = getArguments().getDouble("OrderTotal");
            transactionId = getArguments().getString("PickupRef");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items, container, false);
    }

    /**
     * The lifecycle runs this before onResume, so showItems here creates categories and
     * itemsByCategory before onResume clears them. On first display both methods load the items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();

        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);

        storeName = preferences.getString("Store", "");
        userId = preferences.getInt("UserId", 0);
        userName = preferences.getString("Name", "");
        password = preferences.getString("Password", "");
        customerId = preferences.getInt("customerid", 0);
        businessTypeId = preferences.getInt("BusinessTypeId", 0);
        businessUserId = preferences.getInt("BusinessUserID", 0);
        businessBranchId = preferences.getInt("BusinessBranchId", 0);
        scanView = (TextView) getView().findViewById(R.id.txvScan);

        itemsEmptyView = (TextView) getView().findViewById(R.id.txvItems);
        itemsList = (ExpandableListView) getView().findViewById(R.id.lvExp);
        confirmButton = (TextView) getView().findViewById(R.id.txvConfirmOrder);
        itemCountView = (TextView) getView().findViewById(R.id.txvNoofItems);
        pickedCountView = (TextView) getView().findViewById(R.id.txvPickedItemsCount);
        nonPickedLabel = (TextView) getView().findViewById(R.id.txvNonPickedItems);
        nonPickedCountView = (TextView) getView().findViewById(R.id.txvNonPickedItemsCount);
        nonPickedLayout = (LinearLayout) getView().findViewById(R.id.llNonPickedItems);
        orderTotalView = (TextView) getView().findViewById(R.id.txvOrderTotal);
        itemCountView.setText("" + itemCount);
        orderTotalView.setText("" + orderTotal);
        // This label and nonPickedCountView show the picked total, not a count of unpicked items.
        nonPickedLabel.setText("Picked Items Total : ");
        scanView.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        // Confirm is enabled here and disabled only when a submit task starts.
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        loadItems();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without zeroing, the second load on first display, after the one in onActivityCreated,
        // would add each picked item's count, quantity and total again and double them.
        pickedCount = 0;
        pickedQuantity = 0;
        pickedTotal = 0;
        categories.clear();
        itemsByCategory.clear();
        loadItems();
    }

    private void loadItems() {
        // Replaces any earlier helper; submitOrder uses the helper set here.
        orderStore = new OrderDatabaseHelper(context);
        if (orderStore != null) {
            pickedItems.clear();

            // Returns one Item per category row, and showItems uses only its category name.
            pickedItems = orderStore.getDistinctPendingCategories(1, orderDetailId, "Pending", storeName);

        }
        showItems();
    }

    /**
     * Fetches each category's pending items, adds those with picked value 1 to the counters, and
     * maps the category name to its items. Example: picked items with quantities 3 and 2 and
     * totals 40.0 and 12.5 show "2/5" and "52.50". The adapter is rebuilt in both branches, so an
     * empty order also replaces the old list.
     */
    private void showItems() {
        categories = new ArrayList<>();
        itemsByCategory = new HashMap<>();

        for (Item item : pickedItems) {

            String category = item.getBusinessTypeCategoryName();
            categories.add(category);

            categoryItems = orderStore.getPickedItemsByCategory(1, orderDetailId, category, "Pending", storeName);
            for (Item itemdata : categoryItems) {
                if (itemdata.getPicked() == 1) {
                    pickedCount += 1;
                    pickedQuantity += itemdata.getQuantity();
                    pickedTotal += itemdata.getTotal();
                }
            }

            itemsByCategory.put(category, categoryItems);
        }
        pickedCountView.setText(pickedCount + "/" + pickedQuantity);
        nonPickedCountView.setText(String.format("%.2f", pickedTotal));

        if ((categories.size() > 0) && (itemsByCategory.size() > 0)) {

            itemsEmptyView.setText("");
            expandableAdapter = new PickingListAdapter(getActivity(), categories, itemsByCategory, "Found");
            itemsList.setAdapter(expandableAdapter);
        } else {
            expandableAdapter = new PickingListAdapter(getActivity(), categories, itemsByCategory, "Found");
            itemsList.setAdapter(expandableAdapter);
            itemsEmptyView.setText("Items not available");
        }

    }

    private void showErrorDialog() {
        // The OK button closes the host activity, not just the dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_error_dialog);
        dialog.setCancelable(true);
        TextView txv_ok = (TextView) dialog.findViewById(R.id.txv_ok);
        txv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds the payload from the database, not from the on-screen list. Items are appended
     * until one with picked value 2 stops the loop. For picked values 1, 0, 2, two items are
     * appended, allPicked ends false and only a toast is shown. A null or empty item list does
     * nothing and shows no message.
     */
    protected void submitOrder() {
        if (orderStore != null) {
            pickedItems.clear();

            pickedItems = orderStore.getItemsByOrder(orderDetailId, "Pending", storeName);
        }

        if ((pickedItems != null) && (pickedItems.size() > 0)) {
            ordersJson = new JSONArray();
            for (Item item : pickedItems) {

                if (item.getPicked() == 2) {
                    allPicked = false;
                    break;
                } else {

                    appendItemJson(item);
                    allPicked = true;
                }
            }

            if (allPicked) {

                Log.d("jsonArray", ordersJson.toString());
                if (AppUtils.isNetworkAvailable(context)) {
                    // Disabling the button before the task starts stops a second tap from sending
                    // the order twice while the call runs.
                    confirmButton.setEnabled(false);
                    new SubmitOrderTask(ordersJson.toString()).execute();
                } else {
                    Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }

            } else {

                AppUtils.showToast(getActivity(), "Please pick all items");
            }

        }
    }

    /**
     * Every value is sent as a string via + "", so a null field becomes "null" and numbers become
     * their decimal text. Items go into the ordersJson field, which submitOrder creates before the
     * loop; a JSONException drops only that item.
     */
    private void appendItemJson(Item item) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ItemId", item.getItemId() + "");
            jsonObject.put("ItemName", item.getItemName() + "");
            jsonObject.put("IsPicked", item.getPicked() + "");
            jsonObject.put("Remarks", item.getRemarks() + "");
            jsonObject.put("Quantity", item.getQuantity() + "");
            jsonObject.put("Price", item.getPrice() + "");
            jsonObject.put("ImagePath", item.getImagePath() + "");
            jsonObject.put("Discount", item.getDiscount() + "");
            jsonObject.put("Total", item.getTotal() + "");
            jsonObject.put("OfferID", item.getOfferId() + "");
            jsonObject.put("UOM", item.getUom() + "");
            jsonObject.put("MinPurchase", item.getMinPurchaseCust() + "");
            jsonObject.put("MinPurchaseDisp", item.getMinPurchaseDisp() + "");
            jsonObject.put("IsModified", item.getIsModified() + "");
            jsonObject.put("AvailedOffer", item.getAviledOffer() + "");
            jsonObject.put("GroupNo", item.getGroupNo() + "");
            jsonObject.put("MasterCartID", item.getMasterCartId() + "");
            jsonObject.put("BarCode", item.getBarCode() + "");

            ordersJson.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the JSON payload with the order, customer, business, branch and user ids and the
     * transaction id. Any exception leaves responseText null.
     */
    private class SubmitOrderTask extends AsyncTask<Void, Void, String> {

        String orderJson, responseText;
        SoapObject serviceResponse;

        public SubmitOrderTask(String orderJson) {

            this.orderJson = orderJson;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                serviceResponse = OrderServiceApi.confirmOrderBilling(
                        getActivity(), orderDetailId, customerId, businessTypeId,businessUserId,businessBranchId, userId,
                        orderJson, transactionId);
                Log.e("soapObject", "*********" + serviceResponse);
                if (serviceResponse != null) {
                    responseText = serviceResponse.getProperty("ConfirmOrderBillingResult").toString();
                    Log.e("result", "*********" + responseText);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return responseText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new LoadingDialog(getActivity(), R.drawable.spinner_loading_imag);
            loadingDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }


            // Any non-null result counts as success. The static MainActivity instance is finished,
            // "PickupStart" is set to "false", and a new MainActivity opens with Index 2 before
            // this activity closes.
            if (result != null) {
                Log.e("result", "*********" + result);
                MainActivity.currentActivity.finish();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PickupStart", "false");
                editor.commit();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("Index", 2);
                startActivity(intent);
                getActivity().finish();
            } else {
                loadingDialog.dismiss();
                showErrorDialog();
            }

        }
    }


}
