/*
 * Shows the items of one sales order grouped by category in an expandable list, with running
 * picked and not-picked counts. The order id, item count and order total come in through the
 * constructor and are read back from the fragment arguments in onCreate. loadItems reads the
 * categories from OrderDatabaseHelper for that order, with status "Pending" and the store name
 * saved in the "preferences" file. populateCategories then fetches each category's items, tallies
 * them and builds the adapter. onActivityCreated loads once with status 0, and every onResume
 * resets the counters and reloads with status 1. A barcode scan result marks the matching items as
 * picked in the database.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.adapters.CategoryListAdapter;
import com.dalbenia.heritageadmin.fragments.adapters.PickingListAdapter;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Keeps the order being picked, the views it fills and the per-load tallies in fields that
 * loadItems and onActivityResult share.
 */
public class ItemsFragment
        extends BaseFragment {

    /**
     * Used by the system when it re-creates the fragment; onCreate then reads the order id, item
     * count and order total back from the arguments the other constructor saved.
     */
    public ItemsFragment() {

    }

    /**
     * Stores the order values in the fields and also in an arguments bundle, so a fragment rebuilt
     * through the empty constructor gets the same values back in onCreate.
     */
    public ItemsFragment(int orderId, int noOfItems,
                         double orderTotal) {
        this.salesOrderId = orderId;
        this.noOfItems = noOfItems;
        this.orderTotal = orderTotal;
        Bundle args = new Bundle();
        // The keys "OrderId", "NoOfItems" and "OrderTotal" must match the ones onCreate reads.
        args.putInt("OrderId", orderId);
        args.putInt("NoOfItems", noOfItems);
        args.putDouble("OrderTotal", orderTotal);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields keep their defaults, so the order id is 0 and the
        // lookups match the rows stored under id 0.
        if (getArguments() != null) {
            salesOrderId = getArguments().getInt("OrderId");
            noOfItems = getArguments().getInt("NoOfItems");
            orderTotal = getArguments().getDouble("OrderTotal");
        }
    }

    /**
     * Holds the application context, not the activity, and is used to open the database and the
     * shared preferences.
     */
    Context context;

    OrderDatabaseHelper orderDatabase;
    /**
     * Holds the category rows from the last loadItems call; each row is used only for its category
     * name.
     */
    List<Item> categoryItems = new ArrayList<Item>();
    TextView txvConfirmOrder;
    TextView txvNoofItems;
    TextView txvPickedItemsCount;
    TextView txvOrderTotal;
    TextView txvNonPickedItemsCount;
    ExpandableListView lvExp;
    PickingListAdapter listAdapter;

    int salesOrderId;
    int noOfItems;
    double orderTotal;

    TextView txvScan;
    TextView txvItems;

    CategoryListAdapter categoryAdapter = null;

    SharedPreferences preferences = null;
    String storeName = null;


    /**
     * Tallies grow across every category of one load and are reset only in onResume, which runs
     * before its own reload.
     */
    int pickedCount = 0;
    int nonPickedCount = 0;
    /**
     * These hold summed quantities, not item counts, so the texts read as count/quantity.
     */
    int pickedTotal = 0;
    int nonPickedTotal = 0;

    /**
     * Builds the prompt and shows it, then returns the shown dialog. Yes opens a market search for
     * the scanner package, and No only closes the prompt.
     */
    private static AlertDialog showScannerInstallDialog(
            final Activity activity,
            CharSequence title,
            CharSequence message, CharSequence buttonYes,
            CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri = Uri
                                .parse("market://search?q=pname:com.google.zxing.client.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // If no app can handle market links, the click is dropped silently.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            // Hmm, market is not installed
                        }
                    }
                });
        downloadDialog.setNegativeButton(buttonNo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        return downloadDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() returns the inflated layout and every id below
        // must exist in R.layout.items.
        context = getActivity().getApplicationContext();

        preferences = context.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);

        // The store name is an empty string when no store has been saved yet, and it is passed to
        // every database query in this fragment.
        storeName = preferences
                .getString("Store", "");


        txvScan = (TextView) getView().findViewById(R.id.txvScan);
        txvItems = (TextView) getView().findViewById(R.id.txvItems);
        lvExp = (ExpandableListView) getView().findViewById(R.id.lvExp);
        txvConfirmOrder = (TextView) getView().findViewById(
                R.id.txvConfirmOrder);
        txvNoofItems = (TextView) getView().findViewById(R.id.txvNoofItems);
        txvPickedItemsCount = (TextView) getView().findViewById(
                R.id.txvPickedItemsCount);
        txvNonPickedItemsCount = (TextView) getView().findViewById(
                R.id.txvNonPickedItemsCount);
        txvOrderTotal = (TextView) getView().findViewById(R.id.txvOrderTotal);
        // The confirm control is kept hidden here, and the scan control is hidden just below, even
        // though its click listener is still attached.
        txvConfirmOrder.setVisibility(View.GONE);

        txvNoofItems.setText("" + noOfItems);
        txvOrderTotal.setText("" + orderTotal);

        txvScan.setVisibility(View.GONE);

        txvScan.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The scanner is started by its intent action, and request code 0 is the one
                // onActivityResult checks for.
                try {
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException anfe) {


                    // showScannerInstallDialog has already shown the dialog before it returns.
                    showScannerInstallDialog(getActivity(), "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();

                }

            }
        });

        // The lifecycle runs onResume right after this call, and onResume reloads with status 1.
        // That reload replaces what this status-0 load displayed.
        loadItems(0);

    }

    /**
     * Status 0 reads the pending categories and the items already picked, passing the constant 2
     * to the helper. Any other status reads all categories and items of the order. Both queries
     * use "Pending" and the store name.
     */
    private void loadItems(int status) {
        orderDatabase = new OrderDatabaseHelper(context);
        if (orderDatabase != null) {
            if (status == 0)
                categoryItems = orderDatabase
                        .getDistinctPendingCategories(2, salesOrderId, "Pending", storeName);
            else
                categoryItems = orderDatabase
                        .getDistinctCategories(salesOrderId, "Pending", storeName);
        }
        populateCategories(status);
    }

    List<String> categoryNames;
    HashMap<String, List<Item>> itemsByCat;
    List<Item> items = new ArrayList<Item>();

    /**
     * Rebuilds the category name list and the name-to-items map from categoryItems. It adds to the
     * counters and sets the adapter only when both the list and the map are non-empty.
     */
    private void populateCategories(int status) {
        categoryNames = new ArrayList<String>();
        itemsByCat = new HashMap<String, List<Item>>();
        for (Item categoryVo : categoryItems) {
            String catName = categoryVo.getBusinessTypeCategoryName();
            categoryNames.add(catName);
            if (status == 0)
                items = orderDatabase
                        .getPickedItemsByCategory(2,salesOrderId,catName,"Pending", storeName);
            else
                items = orderDatabase
                        .getItemsByOrderAndCategory(salesOrderId,catName,"Pending", storeName);

            // Only picked values of exactly 1 or 0 are tallied, and any other value counts in
            // neither. For example, picked items with quantities 3 and 2 plus one unpicked item
            // with quantity 4 show "2/5" and "1/4".
            for (Item item : items) {
                if (item.getPicked() == 1) {
                    pickedCount = pickedCount + 1;
                    pickedTotal = pickedTotal + item.getQuantity();
                } else if (item.getPicked() == 0) {
                    nonPickedCount = nonPickedCount + 1;
                    nonPickedTotal = nonPickedTotal + item.getQuantity();
                }
            }

            // The texts are rewritten after every category, so the last category leaves the final
            // totals. With no categories at all, the texts keep their previous values.
            txvPickedItemsCount.setText(pickedCount + "/" + pickedTotal);
            txvNonPickedItemsCount.setText(nonPickedCount + "/" + nonPickedTotal);

            // A category name that appears twice is listed twice in categoryNames, while the map
            // keeps only the later list.
            itemsByCat.put(catName, items);
        }
        // With no categories, the previous adapter stays on the list view and only the message
        // text changes.
        if (categoryNames.size() > 0 && itemsByCat.size() > 0) {

            txvItems.setText("");
            listAdapter = new PickingListAdapter(getActivity(), categoryNames, itemsByCat, "Items");
            lvExp.setAdapter(listAdapter);
        } else {
            txvItems.setText("Items not available");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counters must be zeroed here because populateCategories only adds to them.
        categoryItems.clear();
        pickedCount = 0;
        nonPickedCount = 0;
        pickedTotal = 0;
        nonPickedTotal = 0;
        loadItems(1);
    }

    /**
     * Handles only request code 0 with RESULT_OK. The scanned text is compared case-insensitively
     * with the barcode of every item in itemsByCat, and items without a barcode are skipped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode == getActivity().RESULT_OK) {
                String contents=null;
                String format=null;

                contents = intent.getStringExtra("SCAN_RESULT");
                format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                Log.d("contents********",contents);
                Set<String> keys=itemsByCat.keySet();
                for(String key:keys){
                    List<Item> itemList=itemsByCat.get(key);
                    for(Item item:itemList){
                        String barCode=item.getBarCode();
                        if(barCode!=null) {

                            // Every matching item in every category is handled, so a barcode
                            // shared by two items updates both and shows two toasts.
                            if (contents.equalsIgnoreCase(barCode)) {
                                if(item.getPicked()!=1) {
                                    // Writes picked status 1 while passing the item's current
                                    // remarks and price through. The displayed list and counters
                                    // change only when loadItems runs again.
                                    orderDatabase
                                            .updatePendingItemRemarks(item.getRemarks(), item.getItemId(),
                                                    salesOrderId, 1, storeName, item.getPrice());
                                    AppUtils.showToast(getActivity(), "Item has been picked");
                                }else{
                                    AppUtils.showToast(getActivity(), "Item already has been picked");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        return inflater.inflate(R.layout.items, container, false);
    }


}
