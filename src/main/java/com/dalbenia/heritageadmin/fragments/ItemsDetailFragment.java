/*
 * Shows one item of an order's pick list and records whether the picker found it, and how much.
 * The item's values are copied into fields when the views are bound. The weight, quantity, price
 * and barcode dialogs then overwrite those fields in a chain. Each path ends in pickItem or the
 * remarks dialog, which write the result through OrderDatabaseHelper. After a write, the activity
 * is restarted with the items still to pick, or control returns to OrderDetailActivity when none
 * remain. onActivityCreated must read the store before bindViews runs, and bindViews needs the
 * view inflated by onCreateView.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.ItemsDetailActivity;
import com.dalbenia.heritageadmin.activities.OrderDetailActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.AmountLabel;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemsDetailFragment extends BaseFragment {

    Context context;
    /**
     * The pager's list for this screen, indexed by itemPosition. advanceAfterPick passes it to
     * orderItemsFirst, which clears and refills it in place, so its order and contents change
     * after a pick.
     */
    ArrayList<Item> items = null;

    OrderDatabaseHelper orderStore = null;
    Dialog remarksDialog;
    /**
     * Refilled with the fixed remark texts each time showRemarksDialog runs.
     */
    List<String> remarksList = new ArrayList<String>();
    /**
     * Stays null unless a remark was chosen in the remarks dialog, so a full pick is written with
     * a null remark.
     */
    String remark = null;
    ArrayAdapter<String> remarksAdapter;

    SharedPreferences preferences = null;
    SharedPreferences.Editor preferencesEditor = null;

    TextView nameView;
    TextView priceView;
    TextView quantityView;
    TextView markFoundView;
    String imageUrl;
    ImageView itemIcon;

    /**
     * Read from the shared preference key "Store", defaulting to an empty string. It is passed to
     * every database call that takes a store.
     */
    String store = null;
    /**
     * Unit price from the item, replaced by the chosen entry in showPriceDialog. applyWeight
     * computes the weighed total into a local variable, so this field keeps the unit price.
     */
    double price;
    /**
     * Starts at the full ordered quantity in bindViews and is lowered only by the quantity
     * spinner.
     */
    int pickedQuantity;
    int itemPosition;

    String note = null;
    TextView replaceView;
    TextView planoLabelView;
    TextView skuView;
    TextView barcodeView;
    TextView categoryView;
    TextView orderedQuantityView;

    TextView offerView;
    TextView offerNameView;
    TextView freeItemView;
    RelativeLayout planoLayout;

    /**
     * Snapshots taken in bindViews so the dialogs can tell whether the picker changed price,
     * quantity or weight.
     */
    double originalPrice; int originalQuantity; double orderedWeight;

    Spinner priceSpinner;
    String priceText = null;
    List<String> priceChoices = new ArrayList<String>();
    double selectedPrice;

    Spinner barcodeSpinner;
    String barcodeText = null;
    String selectedBarcode;
    List<String> barcodeChoices = new ArrayList<String>();

    Spinner quantitySpinner;
    List<Integer> quantityChoices = new ArrayList<Integer>();
    int orderedQuantity;
    /**
     * Ordered minus picked quantity, set only by the quantity spinner, so it stays 0 for full
     * picks.
     */
    int remainingQuantity = 0;
    ArrayList<AmountLabel> weightOptions = null;

    Boolean offerStatus; double pickedWeight;
    String enteredWeight = "0";

    /**
     * isChanged becomes 1 when the recorded price, quantity, weight or barcode departs from what
     * was ordered, and is passed to processPendingItem.
     */
    double minPurchase; String priceLabel; int isChanged = 0;

    double weighedQuantity;
    /**
     * Offer settings copied from the item in bindViews, which drive the free-quantity arithmetic
     * in updatePackQuantity and pickItem.
     */
    int isGroupOffer = 0; int offerQty = 0; int purchaseQty = 0; int offerId = 0;
    /**
     * Free quantity computed for a partial pick in pickItem. advanceAfterPick later reads it to
     * resize or drop the linked free item.
     */
    int adjustedQuantity;
    int masterCartId = 0; int groupNo = 0;

    String offerDescription;
    String masterItemName;
    String freeItemName;

    /**
     * One field is shared by the price, barcode and quantity dialogs, and each show method
     * replaces it with a new Dialog.
     */
    Dialog multipleDialog = null;
    Dialog weightDialog = null;

    /**
     * Keeps the position and list both in fields and in the arguments bundle, so a re-created
     * fragment gets them back in onCreate.
     */
    public ItemsDetailFragment(int position, ArrayList<Item> items) {
        this.itemPosition = position;
        this.items = items;
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putParcelableArrayList("Items", items);
        setArguments(args);
    }

    /**
     * Used by the system when it re-creates the fragment; onCreate reads the position and items
     * back.
     */
    public ItemsDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present after either constructor path once the system restores the
        // fragment. Reading them here overwrites the fields with the same values.
        if (getArguments() != null) {
            itemPosition = getArguments().getInt("Position");
            items = getArguments().getParcelableArrayList("Items");
        }
    }

    // Keeps only items with picked state 2, those of the given item's category first
    private ArrayList<Item> orderItemsFirst(int itemId, ArrayList<Item> cartItems) {
        // Example: when the picked item is in "Dairy", entries with picked state 2 in "Dairy" come
        // first, then the other state-2 entries in their existing order. Entries in any other
        // picked state are dropped.
        ArrayList<Item> categoryItems = new ArrayList<Item>();
        ArrayList<Item> otherItems = new ArrayList<Item>();

        // If no entry has the given item id, the category stays empty, and only items whose
        // category name is empty ignoring case go first.
        String category = "";
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getItemId() == itemId) {
                category = cartItems.get(i).getBusinessTypeCategoryName();
                break;
            }
        }

        for (Item item : cartItems) {
            if (item.getPicked() == 2) {
                if (category.equalsIgnoreCase(item.getBusinessTypeCategoryName())) {
                    categoryItems.add(item);
                } else {
                    otherItems.add(item);
                }
            }
        }

        // The list passed in is emptied and refilled rather than copied, so the caller's
        // reference, here the fragment's items, sees the new order.
        cartItems.clear();
        if (categoryItems.size() > 0) {
            cartItems.addAll(categoryItems);
        }
        if (otherItems.size() > 0) {
            cartItems.addAll(otherItems);
        }

        return cartItems;
    }

    /**
     * The parameter is used only in the message and does not change the pickedQuantity field. On
     * yes, the same chain runs as after the quantity dialog: the price choice when several prices
     * exist, else the barcode choice when several barcodes exist, else pickItem directly.
     */
    private void confirmPick(final int pickedQuantity) {

        new AlertDialog.Builder(getActivity() )
                .setMessage("Are you sure u picked " + pickedQuantity + " item(s)" )
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        if(priceChoices.size() > 1)
                        {
                            showPriceDialog();
                        }
                        else if (barcodeChoices.size() > 1) {
                            showBarcodeDialog();
                        }
                        else {
                            pickItem();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener(){

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                })
        .setIcon(android.R.drawable.ic_dialog_alert )
        .show();
    }

    /**
     * Removes the handled item from the list, and for "Found" resizes its linked free item. It
     * then restarts ItemsDetailActivity at position 0 with what is left, or returns to the order
     * screen when nothing is left.
     */
    private void advanceAfterPick(int itemId, ArrayList<Item> items, String statusType, int groupNo) {

        // Read before orderItemsFirst reorders the list, because itemPosition refers to the list's
        // order as the fragment received it.
        int cartId = items.get(itemPosition).getCartId();
        items = orderItemsFirst(itemId, items);
        ArrayList<Item> remainingItems = null;

        // For "Review", a new list is built that leaves out the item. When it belongs to a group,
        // every other item of that group is left out too: with groupNo 3, all items in group 3 are
        // skipped.
        if (statusType.equalsIgnoreCase("Review")) {
            remainingItems = new ArrayList<Item>();

            for (int i = 0; i < items.size(); i++) {
                if (groupNo > 0) {
                    if (items.get(i).getGroupNo() != groupNo && items.get(i).getItemId() != itemId) {
                        remainingItems.add(items.get(i));
                    }
                }
                else {
                    if (items.get(i).getItemId() != itemId) {
                        remainingItems.add(items.get(i));
                    }
                }
            }
        }
        else {
            // For other statuses remainingItems is the same list object, and only the first entry with a
            // matching item id is removed.
            remainingItems = items;
            for (int i = 0; i < remainingItems.size(); i++) {
                if (remainingItems.get(i).getItemId() == itemId) {
                    remainingItems.remove(i);
                    break;
                }
            }
        }

        // For Found, the first item linked to the picked one through its master cart id
        // gets adjustedQuantity, or is dropped when that is 0 or less.
        if (statusType.equalsIgnoreCase("Found")) {
            // adjustedQuantity is set only on pickItem's partial-pick path. Otherwise it holds the
            // field default 0 or an earlier value, and 0 or less removes the linked item.
            for (int i = 0; i < remainingItems.size(); i++) {
                if (cartId == remainingItems.get(i).getMasterCartId()) {
                    if (adjustedQuantity > 0) {
                        remainingItems.get(i).setQuantity(adjustedQuantity);
                    }
                    else {
                        // The loop breaks right after remove, so the index shift from removing at
                        // i does not skip entries.
                        remainingItems.remove(i);
                    }

                    break;
                }
            }
        }

        // Refreshes the pager through the adapter held in a static field of ItemsDetailActivity.
        ItemsDetailActivity.pagerAdapter.notifyDataSetChanged();

        // The current activity is finished after starting the new one, so the pager is rebuilt
        // from remainingItems rather than updated in place.
        if (remainingItems != null && remainingItems.size() > 0) {
            // Position 0 is the first remaining item, which orderItemsFirst put in the same
            // category as the one just handled when any remain.
            Intent intent = new Intent(context, ItemsDetailActivity.class);
            intent.putExtra("Position", 0);
            intent.putParcelableArrayListExtra("Items", remainingItems);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
        else {
            AppUtils.showToast(getActivity(), "Items Completed");
            Intent intent= new Intent(context, OrderDetailActivity.class);
            intent.putExtra("Position", 1);

            // Any OrderDetailActivity recorded in the static instance field is finished before a
            // new one is started with position 1.
            if(OrderDetailActivity.instance !=null){
                OrderDetailActivity.instance.finish();
            }

            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Example: the path "~\Images\big tea.png" loses its tilde, gets the image_url string
     * prefixed, and becomes ".../Images/big%20tea.png" after slashes are flipped and spaces
     * escaped.
     */
    private String buildImageUrl(String path) {
        String imageString = "";

        imageString = getResources().getString(R.string.image_url) + path.replace("~", "");
        imageString = imageString.replace("\\", "/").replace(" ", "%20");

        return  imageString;
    }

    // Sets the free quantity of items linked to this master item from the picked quantity
    private void updatePackQuantity(int masterCartId) {

        // Free quantity counts whole packs only. Example: 7 picked with purchaseQty 3 and
        // offerQty 2 gives (7 - 1) / 3 = 2 packs, so 4 free. The purchaseQty check keeps the
        // division and modulo off zero.
        if ((isGroupOffer == 0) && (offerId > 0) && (offerQty > 0) && (purchaseQty > 0)) {
            int quantity = ((pickedQuantity - (pickedQuantity % purchaseQty)) / purchaseQty) * offerQty;

            // Every item whose master cart id matches gets the new free quantity, not just the
            // first match.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getMasterCartId() == masterCartId) {
                    items.get(i).setQuantity(quantity);
                }
            }
        }
    }

    /**
     * Shows a blocking alert with a single OK button that only closes it. The weight dialog uses
     * it to report an out-of-range weight while staying open.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(getActivity() )
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

        })
        .setIcon(android.R.drawable.ic_dialog_alert )
        .show();
    }

    /**
     * Needs getView, so it runs from onActivityCreated after onCreateView has inflated the layout.
     * It wires the two action listeners, fills the views, and copies the item's values into the
     * fields the dialogs and pickItem share.
     */
    private void bindViews() {
        itemIcon = (ImageView) getView().findViewById(R.id.img_itemicon);
        nameView = (TextView) getView().findViewById(R.id.txv_itemname);
        markFoundView = (TextView) getView().findViewById(R.id.txv_mark_as_found);
        quantityView = (TextView) getView().findViewById(R.id.txv_quantity);
        priceView = (TextView) getView().findViewById(R.id.txv_price);
        priceSpinner = (Spinner) getView().findViewById(R.id.priceSpinner);
        quantitySpinner = (Spinner) getView().findViewById(R.id.quantitySpinner);
        categoryView = (TextView) getView().findViewById(R.id.txv_categoryName);
        orderedQuantityView = (TextView) getView().findViewById(R.id.txvOrderedQuantity);
        barcodeView = (TextView) getView().findViewById(R.id.txvBarcode);
        planoLabelView = (TextView) getView().findViewById(R.id.txvPlanoLabel);
        skuView = (TextView) getView().findViewById(R.id.txvSKUCode);
        replaceView = (TextView) getView().findViewById(R.id.txv_replace_or_refund_item);
        planoLayout = (RelativeLayout) getView().findViewById(R.id.rl_plano_gram);
        offerView = (TextView) getView().findViewById(R.id.txv_offertext);
        offerNameView = (TextView) getView().findViewById(R.id.txv_offername);
        freeItemView = (TextView) getView().findViewById(R.id.txv_freeitemname);


        markFoundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Items measured in KG go through the weight dialog. All others are picked by
                // count.
                if (!items.get(itemPosition).getUom().equalsIgnoreCase("KG")) {
                    if (orderedQuantity > 1) {
                        // Choices run from the ordered quantity down to 1, so for 3 the spinner
                        // lists 3, 2, 1 with the full quantity first.
                        quantityChoices.clear();
                        for (int i = orderedQuantity; i > 0; i--) {
                            quantityChoices.add(i);
                        }

                        // masterCartId holds the master cart id and groupNo the group number.
                        // A linked item is confirmed at its full ordered quantity, with no partial
                        // choice.
                        if (masterCartId > 0) {
                            confirmPick(orderedQuantity);
                        }
                        else if (groupNo > 0) {
                            // Only offers with isGroupOffer 0, an offer id and an offer quantity let the
                            // picker choose a partial quantity. Other grouped or offer items are
                            // confirmed at full quantity.
                            if ((isGroupOffer == 0) && (offerId > 0) && (offerQty > 0)) {
                                showQuantityDialog();
                            }
                            else {
                                confirmPick(orderedQuantity);
                            }
                        }
                        else if (offerId > 0) {
                            if ((isGroupOffer == 0) && (offerId > 0) && (offerQty > 0)) {
                                showQuantityDialog();
                            }
                            else {
                                confirmPick(orderedQuantity);
                            }
                        }
                        else {
                            // A plain item with more than one unit ordered lets the picker choose
                            // how many were found.
                            showQuantityDialog();
                        }
                    }
                    else if(priceChoices.size() > 1) {
                        showPriceDialog();
                    }
                    else if (barcodeChoices.size() > 1) {
                        showBarcodeDialog();
                    }
                    else {
                        pickItem();
                    }
                }
                else {
                    showWeightDialog();
                }
            }
        });

        replaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the remarks dialog in "Review" mode, which records the item as not found.
                showRemarksDialog("Review");
            }
        });

        // Created here, so before bindViews runs the remarks dialog's null check skips the
        // database write.
        orderStore = new OrderDatabaseHelper(context);
        imageUrl = buildImageUrl(items.get(itemPosition).getImagePath());

        // Loads the item image scaled and center-cropped to 100 by 100 into the icon.
        Picasso.with(context).load(imageUrl).resize(100, 100).centerCrop().into(itemIcon);
        nameView.setText(items.get(itemPosition).getItemName());
        quantityView.setText("" + items.get(itemPosition).getQuantity());
        priceView.setText("" + items.get(itemPosition).getPrice());
        categoryView.setText(items.get(itemPosition).getBusinessTypeCategoryName());
        barcodeView.setText(items.get(itemPosition).getBarCode());
        planoLabelView.setText(items.get(itemPosition).getPlanoLabel());
        skuView.setText(items.get(itemPosition).getSkuCode());


        // KG items show the minimum-purchase display text instead of a unit count.
        if (items.get(itemPosition).getUom().equalsIgnoreCase("KG")) {
            orderedQuantityView.setText(items.get(itemPosition).getMinPurchaseDisp());
        }
        else {
            orderedQuantityView.setText("" + items.get(itemPosition).getQuantity());
        }

        // Items linked to a master item hide the replace action, so they can only be marked found.
        if (items.get(itemPosition).getMasterCartId() > 0) {
            replaceView.setVisibility(View.GONE);
        }
        else {
            replaceView.setVisibility(View.VISIBLE);
        }

        // The planogram row is hidden both for a null label and for the literal text "null".
        if (items.get(itemPosition).getPlanoLabel() != null) {
            if (!items.get(itemPosition).getPlanoLabel().equalsIgnoreCase("null")) {
                planoLayout.setVisibility(View.VISIBLE);
            }
            else {
                planoLayout.setVisibility(View.GONE);
            }
        }
        else {
            planoLayout.setVisibility(View.GONE);
        }

        // Working values start as the item's ordered values. The dialogs later overwrite them
        // before pickItem writes them.
        orderedQuantity = items.get(itemPosition).getQuantity();
        price = items.get(itemPosition).getPrice();
        priceText = items.get(itemPosition).getItemMrps();

        minPurchase = items.get(itemPosition).getMinPurchase();
        priceLabel = items.get(itemPosition).getMinPurchaseDisp();
        pickedWeight = items.get(itemPosition).getMinPurchaseCust();
        barcodeText = items.get(itemPosition).getBarCode();

        isGroupOffer = items.get(itemPosition).getIsGroupOffer();
        offerQty = items.get(itemPosition).getOfferQty();
        purchaseQty = items.get(itemPosition).getPurchaseQty();
        offerId = items.get(itemPosition).getOfferId();
        offerDescription = items.get(itemPosition).getOfferDescription();
        masterItemName = items.get(itemPosition).getMasterItemName();
        freeItemName = items.get(itemPosition).getFreeItemName();
        masterCartId = items.get(itemPosition).getMasterCartId();
        groupNo = items.get(itemPosition).getGroupNo();

        // Kept separate from the working values so later comparisons against the ordered values
        // still work after a dialog changes them.
        originalQuantity = orderedQuantity;
        originalPrice = price;
        orderedWeight = pickedWeight;

        offerView.setVisibility(View.GONE);
        offerNameView.setVisibility(View.GONE);
        freeItemView.setVisibility(View.GONE);

        offerStatus = orderStore.hasPendingFreeItem(items.get(itemPosition).getCartId(), store, items.get(itemPosition).getOrderId());
        priceSpinner.setVisibility(View.GONE);
        priceView.setVisibility(View.VISIBLE);
        quantityView.setVisibility(View.VISIBLE);
        quantitySpinner.setVisibility(View.GONE);

        // A full ordered quantity is the default, so skipping the quantity dialog records a
        // complete pick.
        pickedQuantity = orderedQuantity;

        // Comma-separated texts become the dialog choices. A text without commas gives one entry,
        // and the price or barcode dialog then never opens.
        priceChoices = Arrays.asList(priceText.split(","));
        barcodeChoices = Arrays.asList(barcodeText.split(","));

        // This selection applies to the layout's hidden spinner. showPriceDialog later points
        // priceSpinner at the spinner inside its own dialog.
        priceSpinner.setSelection(0);
    }

    /**
     * Both branches do the same work, but an item linked to a master item first requires the
     * master's cart entry to be picked. A full pick is written with status 1 and moves on. A
     * partial pick first recomputes the free quantity, then asks for a remark for the shortfall.
     */
    private void pickItem() {
        if (items.get(itemPosition).getMasterCartId() > 0) {

            if (orderStore.isCartItemPicked(items.get(itemPosition).getMasterCartId()) ) {
                // Passes this item's own cart id, so items whose master cart id is this item get
                // their free quantity from pickedQuantity.
                updatePackQuantity(items.get(itemPosition).getCartId());
                if (pickedQuantity == items.get(itemPosition).getQuantity()) {

                    orderStore.processPendingItem(remark, items.get(itemPosition).getItemId(), items.get(itemPosition).getOrderId(), 1,
                            store, price, pickedQuantity, remainingQuantity, items.get(itemPosition).getCartId(),
                            pickedWeight, priceLabel, isChanged, "Items", barcodeText);

                    AppUtils.showToast(context, "Item has been picked");
                    // An empty status makes advanceAfterPick remove only this item, with no group
                    // removal and no free-item resizing.
                    advanceAfterPick(items.get(itemPosition).getItemId(), items, "", items.get(itemPosition).getGroupNo());
                } else {
                    if ((isGroupOffer == 0) && (offerId > 0) && (offerQty > 0) && (purchaseQty > 0) ) {
                        // Example: 5 picked with purchaseQty 2 and offerQty 1 gives (5 - 1) / 2 =
                        // 2 packs, so 2 free. This value is stored and later read by
                        // advanceAfterPick.
                        adjustedQuantity = ((pickedQuantity - (pickedQuantity % purchaseQty)) / purchaseQty) * offerQty;
                        orderStore.updatePendingFreeItemQuantity(adjustedQuantity, items.get(itemPosition).getCartId(), store, 1);
                    }

                    // The database write for a partial pick happens in the remarks dialog once a
                    // reason is chosen.
                    showRemarksDialog("Found");
                }
            }
            else {
                AppUtils.showToast(context, "Please pick master item first");
            }
        }
        else {
            updatePackQuantity(items.get(itemPosition).getCartId());

            if (pickedQuantity == items.get(itemPosition).getQuantity()) {

                orderStore.processPendingItem(remark, items.get(itemPosition).getItemId(), items.get(itemPosition).getOrderId(), 1,
                        store, price, pickedQuantity, remainingQuantity, items.get(itemPosition).getCartId(),
                        pickedWeight, priceLabel, isChanged, "Items", barcodeText);

                AppUtils.showToast(context, "Item has been picked");
                advanceAfterPick(items.get(itemPosition).getItemId(), items, "", items.get(itemPosition).getGroupNo());
            } else {
                if ((isGroupOffer == 0) && (offerId > 0) && (offerQty > 0) && (purchaseQty > 0) ) {
                    adjustedQuantity = ((pickedQuantity - (pickedQuantity % purchaseQty)) / purchaseQty) * offerQty;
                    orderStore.updatePendingFreeItemQuantity(adjustedQuantity, items.get(itemPosition).getCartId(), store, 1);
                }

                showRemarksDialog("Found");
            }
        }
    }

    private void applyWeight() {
        // This local shadows the price field, so the unit price passed to processPendingItem is
        // unchanged. Only priceLabel carries the weighed total.
        double price;
        price = items.get(itemPosition).getPrice() * pickedWeight;

        // English symbols keep the decimal point as '.', so parseDouble can read the formatted
        // text back. CEILING rounds up: 45.5 per kg at 1.234 kg is 56.147, giving 56.15.
        DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        formatter.setRoundingMode(RoundingMode.CEILING);
        price = Double.parseDouble(formatter.format(price));
        // Example label: "1.234 kg - Rs. 56.15".
        priceLabel = pickedWeight + " kg - Rs. " + String.format("%.2f", price).replace(".000", "");
        // A weighed pick is always marked changed, even when the weight equals the ordered weight.
        isChanged = 1;

        // weightDialog must already exist, so this is called only from the weight dialog's OK
        // handler.
        weightDialog.dismiss();

        // The price choice is skipped for weighed items. Only a barcode choice may follow.
        if(barcodeChoices.size() > 1) {
            showBarcodeDialog();
        }
        else {
            pickItem();
        }
    }

    public void showWeightDialog() {

        weightDialog = new Dialog(getActivity());

        weightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        weightDialog.setContentView(R.layout.weight_dialog);
        weightDialog.setCancelable(true);
        // Reset on each opening so an earlier entry is not reused.
        enteredWeight = "0";
        weighedQuantity = 0;

        final EditText weightInput = (EditText) weightDialog.findViewById(R.id.edt_weight);
        final TextView orderedQuantityText = (TextView) weightDialog.findViewById(R.id.txv_ordered_quantity);
        final TextView orderedQuantityLimit = (TextView) weightDialog.findViewById(R.id.txv_quantity_limits);

        // Accepted range: 10% below to 25% above the ordered weight
        final double lowerQuantity = orderedWeight - (orderedWeight * .10);
        // Example: an ordered 2.000 kg accepts 1.800 kg to 2.500 kg.
        final double higherQuantity = orderedWeight + (orderedWeight * .25);

        orderedQuantityText.setText("Ordered Quantity : " + String.format("%.3f", orderedWeight) + "kg" );
        orderedQuantityLimit.setText("Enter weighed quantity between " + String.format("%.3f", lowerQuantity) + "kg to " + String.format("%.3f", higherQuantity) + "kg" );

        TextView btnOk = (TextView) weightDialog.findViewById(R.id.txv_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                enteredWeight = weightInput.getText().toString().trim();
                if (enteredWeight.length() > 0) {
                    // The text after the first dot must be exactly three characters: "1.250" is
                    // accepted and "1.25" gets "Enter Correct Weight".
                    String weightDecimal = enteredWeight.substring(enteredWeight.indexOf(".") + 1, enteredWeight.length());

                    if (weightDecimal.length() == 3) {
                        weighedQuantity = Double.parseDouble(enteredWeight);
                        pickedWeight = weighedQuantity;

                        // The range is enforced only when a price label exists, is not the text
                        // "null", and an ordered weight is set. Otherwise any three-decimal weight
                        // is accepted.
                        if (priceLabel != null && orderedWeight != 0 ) {
                            if (priceLabel.equalsIgnoreCase("null")) {
                                applyWeight();
                            }
                            else {
                                if (lowerQuantity <= pickedWeight && pickedWeight <= higherQuantity) {
                                    applyWeight();
                                }
                                else {
                                    // The dialog stays open so the picker can re-weigh and enter
                                    // again.
                                    showMessage("Picked quantity is more or less than the customer ordered quantity, Please check customer ordered quantity");
                                }
                            }
                        }
                        else {
                            applyWeight();
                        }

                    } else {
                        AppUtils.showToast(context, "Enter Correct Weight");
                    }
                } else {
                    AppUtils.showToast(context, "Enter Weight");
                }
            }
        });
        weightDialog.show();
    }

    /**
     * Offers two fixed reasons. Choosing one writes the item with status 1 for "Found" (a partial
     * pick) or 0 for "Review" (not found), then advances. The status string also selects the
     * removal rules in advanceAfterPick.
     */
    public void showRemarksDialog(final String status) {

        remarksList.clear();
        remarksList.add("Stock not found");
        remarksList.add("MRP mismatch");
        remarksDialog = new Dialog(getActivity());
        remarksDialog.setContentView(R.layout.list_view_layout);

        if (status.equalsIgnoreCase("Found")) {
            remarksDialog.setTitle("Select remarks for remaining quantity:");
        }
        else if (status.equalsIgnoreCase("Review")) {
            remarksDialog.setTitle("Select Remarks:");
        }

        remarksDialog.setCancelable(true);
        ListView remarksListView = (ListView) remarksDialog.findViewById(R.id.lstv_items);

        remarksListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Stored in the field so it is also the remark passed to processPendingItem.
                remark = remarksList.get(position);
                if (orderStore != null) {

                    // Runs for both statuses, so free items linked to this one are resized from
                    // pickedQuantity even when it is marked not found.
                    updatePackQuantity(items.get(itemPosition).getCartId());
                    if (status.equalsIgnoreCase("Found")) {
                        orderStore.processPendingItem(remark, items.get(itemPosition).getItemId(), items.get(itemPosition).getOrderId(), 1,
                                store, price, pickedQuantity, remainingQuantity, items.get(itemPosition).getCartId(),
                                pickedWeight, priceLabel, isChanged, "Items", barcodeText);

                        AppUtils.showToast(context, "Item has been picked");
                    }
                    else if(status.equalsIgnoreCase("Review")) {
                        orderStore.processPendingItem(remark, items.get(itemPosition).getItemId(), items.get(itemPosition).getOrderId(), 0,
                                store, price, pickedQuantity, remainingQuantity, items.get(itemPosition).getCartId(),
                                pickedWeight, priceLabel, isChanged, "Items", barcodeText);

                        AppUtils.showToast(getActivity(), "Marked as not found");
                    }
                    // Passing the status lets "Review" drop the whole group and "Found" resize the
                    // linked free item.
                    advanceAfterPick(items.get(itemPosition).getItemId(), items, status, items.get(itemPosition).getGroupNo());
                }
                remarksDialog.dismiss();
            }
        });

        remarksAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, remarksList);
        remarksListView.setAdapter(remarksAdapter);

        if (remarksList.size() > 0) {
            remarksDialog.show();
        } else {
            Toast.makeText(getActivity(), "Remarks Not Available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chosen price is applied only if the spinner reported a selection. Otherwise
     * selectedPrice stays 0, and OK only closes the dialog, ending the chain without a pick.
     */
    public void showPriceDialog() {

        multipleDialog = new Dialog(getActivity());

        multipleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        multipleDialog.setContentView(R.layout.multiple_dialog);
        multipleDialog.setCancelable(true);
        selectedPrice = 0;

        TextView txvHeader = (TextView) multipleDialog.findViewById(R.id.txv_header);
        txvHeader.setText("Select Price:");

        TextView txvText = (TextView) multipleDialog.findViewById(R.id.txv_text);
        txvText.setText("Price:");

        TextView btnOk = (TextView) multipleDialog.findViewById(R.id.txv_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleDialog.dismiss();

                // A price equal to the original clears isChanged, which may undo a change flagged
                // earlier in the chain.
                if (selectedPrice > 0) {
                    price = selectedPrice;

                    if (originalPrice != price) {
                        isChanged = 1;
                    }
                    else {
                        isChanged = 0;
                    }

                    if (barcodeChoices.size() > 1) {
                        showBarcodeDialog();
                    }
                    else {
                        pickItem();
                    }
                }
            }
        });

        priceSpinner = (Spinner) multipleDialog.findViewById(R.id.spn_spinner);
        ArrayAdapter<String > priceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, priceChoices);

        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setAdapter(priceAdapter);

        priceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choices are parsed as doubles, so each comma-separated part of the price text
                // must be numeric.
                selectedPrice = Double.parseDouble(priceChoices.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (priceChoices.size() > 0) {
            multipleDialog.show();
        }
    }

    /**
     * Same pattern as the price dialog. An empty selectedBarcode means OK only closes the dialog.
     */
    public void showBarcodeDialog() {

        multipleDialog = new Dialog(getActivity());

        multipleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        multipleDialog.setContentView(R.layout.multiple_dialog);
        multipleDialog.setCancelable(true);
        selectedBarcode = "";

        TextView txvHeader = (TextView) multipleDialog.findViewById(R.id.txv_header);
        txvHeader.setText("Select Barcode:");

        TextView txvText = (TextView) multipleDialog.findViewById(R.id.txv_text);
        txvText.setText("Barcode:");

        TextView btnOk = (TextView) multipleDialog.findViewById(R.id.txv_ok);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleDialog.dismiss();

                if (selectedBarcode.length() > 0){
                    // The chosen single barcode replaces the comma-separated list that would
                    // otherwise be written by processPendingItem.
                    barcodeText = selectedBarcode;
                    // Any chosen barcode marks the pick as changed, including the first entry.
                    isChanged = 1;

                    pickItem();
                }
            }
        });

        barcodeSpinner = (Spinner) multipleDialog.findViewById(R.id.spn_spinner);
        ArrayAdapter<String > barcodeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, barcodeChoices);

        barcodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        barcodeSpinner.setAdapter(barcodeAdapter);

        barcodeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedBarcode = barcodeChoices.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (barcodeChoices.size() > 0) {
            multipleDialog.show();
        }
    }

    /**
     * Shows the quantity choice. OK then continues to the price choice, the barcode choice or
     * pickItem, in that order of need. For KG items it offers the weight options instead,
     * preselecting the one whose label matches the current priceLabel.
     */
    public void showQuantityDialog() {

        multipleDialog = new Dialog(getActivity());

        multipleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        multipleDialog.setContentView(R.layout.multiple_dialog);
        multipleDialog.setCancelable(true);


        TextView txvHeader = (TextView) multipleDialog.findViewById(R.id.txv_header);
        txvHeader.setText("Select Quantity:");

        TextView txvText = (TextView) multipleDialog.findViewById(R.id.txv_text);
        txvText.setText("Quantity:");

        TextView btnOk = (TextView) multipleDialog.findViewById(R.id.txv_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleDialog.dismiss();

                if (priceChoices.size() > 1) {
                    showPriceDialog();
                }
                else if (barcodeChoices.size() > 1) {
                    showBarcodeDialog();
                }
                else {
                    pickItem();
                }
            }
        });

        quantitySpinner = (Spinner) multipleDialog.findViewById(R.id.spn_spinner);
        ArrayAdapter<Integer> quantityAdapter;

        if (items.get(itemPosition).getUom().equalsIgnoreCase("KG")) {

            quantityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, weightOptions);

            quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            quantitySpinner.setAdapter(quantityAdapter);

            for (int i = 0; i < weightOptions.size(); i++) {
                AmountLabel opt = weightOptions.get(i);
                String priceLabel = opt.getLabel();

                // this.priceLabel is the field. The local priceLabel holds the option's label.
                if (this.priceLabel.equalsIgnoreCase(priceLabel) ) {
                    int position = weightOptions.indexOf(opt);
                    quantitySpinner.setSelection(position);
                    break;
                }
            }

            quantitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    pickedWeight = weightOptions.get(i).getAmount();
                    priceLabel = weightOptions.get(i).getLabel();

                    // Choosing the ordered weight clears isChanged again.
                    if (orderedWeight != pickedWeight) {
                        isChanged = 1;
                    }
                    else {
                        isChanged = 0;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (weightOptions.size() > 0) {
                multipleDialog.show();
            }
        }
        else {
            // quantityChoices was filled in descending order by the mark-found listener before
            // this dialog opens.
            quantityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, quantityChoices);

            quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            quantitySpinner.setAdapter(quantityAdapter);

            quantitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Example: ordered 5 and picked 3 gives remainingQuantity 2 and isChanged 1,
                    // and the replace action is hidden.
                    pickedQuantity = quantityChoices.get(i);
                    remainingQuantity = orderedQuantity - pickedQuantity;

                    if (originalQuantity != pickedQuantity) {
                        isChanged = 1;
                        replaceView.setVisibility(View.GONE);
                    }
                    else {
                        isChanged = 0;
                        replaceView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (quantityChoices.size() > 0) {
                multipleDialog.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context outlives the activity. It is used for toasts, the database
        // helper, Picasso and intents.
        context = getActivity().getApplicationContext();

        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The store must be read before bindViews, which passes it to hasPendingFreeItem.
        store = preferences.getString("Store", "");
        bindViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The attach flag is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_itemsdetail_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
