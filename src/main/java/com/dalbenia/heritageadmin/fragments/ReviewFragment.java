/*
 * Shows the pending lines of one order in an expandable list grouped by category, with the count,
 * quantity and value of lines not yet picked. The order id, item count and total come in through
 * the constructor and are also stored in the arguments bundle, so onCreate can restore them when
 * the system re-creates the fragment. onActivityCreated reads the store name from shared
 * preferences, binds the views and calls loadItems. loadItems queries the distinct pending
 * categories from OrderDatabaseHelper and hands them to refreshSummary, which fetches each
 * category's items, sums the not-picked ones and builds the adapter. onResume zeroes the counters
 * and clears the groups before loading again, and buildOrderJson fills orderJson from every
 * pending item of the order.
 */
package com.dalbenia.heritageadmin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.CategoryListAdapter;
import com.dalbenia.heritageadmin.fragments.adapters.PickingListAdapter;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFragment extends BaseFragment {

    LinearLayout pickedItemsLayout;

    ExpandableListView itemsList;
    TextView itemCountText, orderTotalText;
    TextView itemsMessage, scanText;
    TextView pickedItemsText;
    TextView nonPickedCountText;
    TextView pickedCountText;
    TextView confirmButton;
    /**
     * Holds the category rows from loadItems; buildOrderJson replaces it with the order's
     * individual pending item rows.
     */
    List<Item> storeItems = new ArrayList<Item>();

    /**
     * Reassigned for each category in refreshSummary, and that same list object is stored in
     * itemsByGroup, so after the loop it refers to the last category's items.
     */
    List<Item> pendingItems = new ArrayList<Item>();

    PickingListAdapter adapter;
    CategoryListAdapter categoryAdapter = null;

    Context context;
    JSONArray orderJson = null;

    /**
     * Maps each category name to its items, while groupNames keeps the categories in the order the
     * query returned them; a repeated name would appear twice in groupNames but keep only its last
     * list here.
     */
    HashMap<String, List<Item>> itemsByGroup;
    List<String> groupNames;

    SharedPreferences preferences = null;
    int userId;
    String userName = null;
    String password = null;
    String storeName = null;

    OrderDatabaseHelper orderStore;

    int itemCount;
    double orderTotal;
    int orderDetailId;

    /**
     * Sums over items whose picked flag is 0; refreshSummary only adds to them, which is why
     * onResume resets them before each reload.
     */
    int nonPickedCount = 0;
    int nonPickedQuantity = 0;
    double nonPickedTotal = 0;

    /**
     * The order id is stored under the key BusinessId, and onCreate reads it back under that key.
     */
    public ReviewFragment(int orderDetailId, int count, double total) {
        this.orderDetailId = orderDetailId;
        this.itemCount = count;
        this.orderTotal = total;
        Bundle args = new Bundle();
        args.putInt("BusinessId", orderDetailId);
        args.putInt("ItemCount", count);
        args.putDouble("OrderTotal", total);
        setArguments(args);
    }

    /**
     * Used by the system when it re-creates the fragment; onCreate reads the order values back.
     */
    public ReviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderDetailId = getArguments().getInt("BusinessId");
            itemCount = getArguments().getInt("ItemCount");
            orderTotal = getArguments().getDouble("OrderTotal");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();

        // Missing keys fall back to an empty store name and a user id of 0; storeName then filters
        // every database query in this class.
        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        storeName = preferences.getString("Store", "");

        userId = preferences.getInt("UserId", 0);
        userName = preferences.getString("Name", "");
        password = preferences.getString("Password", "");

        scanText = (TextView) getView().findViewById(R.id.txvScan);

        itemsMessage = (TextView) getView().findViewById(R.id.txvItems);
        itemsList = (ExpandableListView) getView().findViewById(R.id.lvExp);

        confirmButton = (TextView) getView().findViewById(R.id.txvConfirmOrder);

        itemCountText = (TextView) getView().findViewById(R.id.txvNoofItems);
        pickedItemsLayout = (LinearLayout) getView().findViewById(R.id.llPickedItems);
        nonPickedCountText = (TextView) getView().findViewById(R.id.txvNonPickedItemsCount);
        pickedItemsText = (TextView) getView().findViewById(R.id.txvPickedItems);
        pickedCountText = (TextView) getView().findViewById(R.id.txvPickedItemsCount);
        orderTotalText = (TextView) getView().findViewById(R.id.txvOrderTotal);

        confirmButton.setVisibility(View.GONE);
        itemCountText.setText("" + itemCount);
        // The passed count and total are shown as given, while the not-picked total is formatted
        // to two decimals.
        orderTotalText.setText("" + orderTotal);
        pickedItemsText.setText("NP Items Total : ");

        scanText.setVisibility(View.GONE);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildOrderJson();
            }
        });

        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.items, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        nonPickedCount = 0;
        nonPickedQuantity = 0;
        nonPickedTotal = 0;
        // refreshSummary creates these lists during onActivityCreated, which runs before the first
        // onResume, so they are not null here.
        groupNames.clear();
        itemsByGroup.clear();
        loadItems();
    }

    private void loadItems() {


        // The helper is kept in orderStore so that refreshSummary and buildOrderJson reuse it.
        orderStore = new OrderDatabaseHelper(context);

        if (orderStore != null) {
            storeItems.clear();
            // Each returned Item stands for one category, and only its category name is read
            // later.
            storeItems = orderStore.getDistinctPendingCategories(0, orderDetailId, "Pending", storeName);
        }

        refreshSummary();
    }

    /**
     * Queries each category's pending items, adds those with picked equal to 0 to the counters,
     * and stores the list under the category name. For example, items (picked 0, quantity 2, total
     * 50.0) and (picked 0, quantity 1, total 12.5) display as 2/3 and 62.50.
     */
    private void refreshSummary() {
        groupNames = new ArrayList<String>();
        itemsByGroup = new HashMap<String, List<Item>>();

        for (Item category : storeItems) {
            String categoryName = category.getBusinessTypeCategoryName();

            groupNames.add(categoryName);

            pendingItems = orderStore.getPickedItemsByCategory(0, orderDetailId, categoryName, "Pending", storeName);

            for (Item item : pendingItems) {
                if (item.getPicked() == 0) {
                    nonPickedCount++;
                    nonPickedQuantity += item.getQuantity();
                    nonPickedTotal += item.getTotal();
                }
            }

            itemsByGroup.put(categoryName, pendingItems);

        }

        // Shows the line count, then the summed quantity.
        nonPickedCountText.setText(nonPickedCount + "/" + nonPickedQuantity);
        pickedCountText.setText(String.format("%.2f", nonPickedTotal));

        // With no categories, an empty adapter in Found mode is still set so the list clears, and
        // a message explains it; otherwise the adapter runs in Review mode.
        if (groupNames.size() > 0 && itemsByGroup.size() > 0) {
            itemsMessage.setText("");
            adapter = new PickingListAdapter(getActivity(), groupNames, itemsByGroup, "Review");
            itemsList.setAdapter(adapter);
        } else {
            adapter = new PickingListAdapter(getActivity(), groupNames, itemsByGroup, "Found");
            itemsList.setAdapter(adapter);
            itemsMessage.setText("Items not available");
        }

    }

    //Builds the picking status of the pending items as JSON
    protected void buildOrderJson() {

        if (orderStore != null) {
            storeItems.clear();
            // Unlike loadItems, this query returns every pending item of the order rather than one
            // row per category.
            storeItems = orderStore.getItemsByOrder(orderDetailId, "Pending", storeName); //fetch all pending items
        }

        // With no pending items, orderJson is left as it was, which is null if it was never built.
        if (storeItems != null && storeItems.size() > 0) {
            orderJson = new JSONArray();

            for (Item item : storeItems) {

                JSONObject obj = new JSONObject();

                // An item whose fields fail to serialize is skipped after its stack trace is
                // printed, and the remaining items are still added.
                try {
                    obj.put("ItemId", item.getItemId());
                    obj.put("IsPicked", item.getPicked());
                    obj.put("Remarks", item.getRemarks());
                    orderJson.put(obj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


}
