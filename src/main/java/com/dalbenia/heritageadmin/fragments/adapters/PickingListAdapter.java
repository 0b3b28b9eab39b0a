/*
 * Shows an order's items as an expandable list grouped by category, where listType ("Items",
 * "Found" or "Review") decides the row colours and what a tap does. getChildView binds each row
 * and writes the group and child index into the row container's tag. The click listeners are
 * attached only when a row is first inflated, and they read that tag back to find the tapped item
 * through getChild. In "Items" mode a tap on a state-2 item gathers every state-2 item and opens
 * the multi-item picking screen. In "Found" and "Review" mode a tap opens a single-item screen
 * with the item's fields as extras, and every group is expanded whenever its header is drawn.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.ItemDetailsActivity;
import com.dalbenia.heritageadmin.activities.ItemsDetailActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickingListAdapter extends BaseExpandableListAdapter {
    public LayoutInflater inflater;
    /**
     * currentItem, groupPosition and childPosition are rewritten on each bind, so they describe
     * only the row bound last; the listeners use the row tag instead.
     */
    Item currentItem = null;
    String currentGroup;
    int childPosition;
    int groupPosition;
    String imageUrl;
    String listType;
    String store = null;
    SharedPreferences preferences = null;
    /**
     * All taps share these three lists, and each state-2 tap clears them before refilling them.
     */
    ArrayList<Item> selectedItems = new ArrayList<Item>();
    ArrayList<Item> sameCategoryItems = new ArrayList<Item>();
    ArrayList<Item> otherItems = new ArrayList<Item>();
    List<Item> items = new ArrayList<Item>();
    /**
     * Used only to ask whether a free item is pending for the tapped item's cart line in Found and
     * Review mode.
     */
    OrderDatabaseHelper orderStore = null;
    private FragmentActivity activity;
    private HashMap<String, List<Item>> childrenByGroup;
    private List<String> groups;

    /**
     * Leaves the inflater, groups and map unset, so the list methods work only on an adapter built
     * with the other constructor.
     */
    public PickingListAdapter() {
    }

    public PickingListAdapter(FragmentActivity context, List<String> categories, HashMap<String, List<Item>> children, String type) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        this.groups = categories;
        this.childrenByGroup = children;
        this.listType = type;

        // store is the "Store" preference, or an empty string when none is saved; it goes into the
        // pending-free-item lookup.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        store = preferences.getString("Store", "");

        orderStore = new OrderDatabaseHelper(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group index picks a category name, and that name keys into the map, so every name in
        // groups needs an entry in childrenByGroup.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        Log.e("pos", "pos***********" + childPosition);
        PickingViewHolder holder;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        // Fetched before the convertView check because the binding below needs the item for this
        // position whether or not the row is recycled.
        currentItem = (Item) this.getChild(groupPosition, childPosition);
        // Listeners are attached only in the inflation branch, so a recycled row keeps the
        // listener it got when inflated; listType is fixed at construction, so that listener
        // matches the current mode.
        if (convertView != null) {
            holder = (PickingViewHolder) convertView.getTag();
        } else {
            holder = new PickingViewHolder();
            convertView = inflater.inflate(R.layout.item_list, null);

            holder.container = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.quantityView = (TextView) convertView.findViewById(R.id.txvQuantity);
            holder.itemNameView = (TextView) convertView.findViewById(R.id.txvItemName);
            holder.hyphenView = (TextView) convertView.findViewById(R.id.txv_hiphen);
            holder.priceView = (TextView) convertView.findViewById(R.id.txvPrice);

            // Any listType other than the three known values gets no click listener, though its
            // rows are still bound and shown.
            if (listType.equalsIgnoreCase("Items")) {
                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        String childData = view.getTag().toString().trim();
                        // The tag is "group_child", e.g. "1_4". The first number, held in
                        // groupPosition here, goes to getChild as the group index, and the second
                        // goes in as the child index.
                        int groupPosition = Integer.parseInt(childData.substring(0, childData.indexOf("_")));
                        int childPosition = Integer.parseInt(childData.substring(childData.indexOf("_") + 1,
                                childData.length()));
                        final Item item = (Item) PickingListAdapter.this.getChild(groupPosition, childPosition);
                        // Pick state 2 is the only one that opens the picking screen. The tapped
                        // item goes in first, then other state-2 items of its category, then
                        // state-2 items of other categories. The lists are emptied first so an
                        // earlier tap's items are not carried over.
                        if (item.getPicked() == 2) {
                            sameCategoryItems.clear();
                            otherItems.clear();
                            selectedItems.clear();
                            sameCategoryItems.add(item);
                            for (String groupName : childrenByGroup.keySet()) {
                                for (Item pickingItem : childrenByGroup.get(groupName)) {
                                    if (pickingItem.getPicked() == 2 && !pickingItem.equals(item)) {
                                        if (groupName.equalsIgnoreCase(item.getBusinessTypeCategoryName())) {
                                            sameCategoryItems.add(pickingItem);
                                        } else {
                                            otherItems.add(pickingItem);
                                        }
                                    }
                                }
                            }
                            selectedItems.addAll(sameCategoryItems);
                            selectedItems.addAll(otherItems);
                        }


                        // State 2 opens the picking screen at index 0, which is the tapped item
                        // because it was added to the list first. States 0 and 1 show a toast, and
                        // any other state does nothing.
                        if (item.getPicked() == 2) {
                            Intent intent = new Intent(activity, ItemsDetailActivity.class);
                            intent.putExtra("Position", 0);
                            intent.putParcelableArrayListExtra("Items", selectedItems);
                            activity.startActivity(intent);
                        } else if (item.getPicked() == 0 || item.getPicked() == 1) {
                            AppUtils.showToast(activity, "Item has already picked");
                        }


                    }
                });
            } else if (listType.equalsIgnoreCase("Found") || listType.equalsIgnoreCase("Review")) {
                holder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String childData = view.getTag().toString().trim();
                        int groupPosition = Integer.parseInt(childData.substring(0, childData.indexOf("_")));
                        int childPosition = Integer.parseInt(childData.substring(childData.indexOf("_") + 1,
                                childData.length()));
                        Item item = (Item) PickingListAdapter.this.getChild(groupPosition, childPosition);
                        // Sent as "OfferStatus" so the detail screen learns whether this cart line
                        // has a pending free item.
                        Boolean isOfferExists = orderStore.hasPendingFreeItem(item.getCartId(), store, item.getOrderId());

                        // Also stored in the imageUrl field, which each tap overwrites.
                        imageUrl = buildImageUrl(item.getImagePath());
                        Intent intent = new Intent(activity, ItemDetailsActivity.class);
                        intent.putExtra("From", listType);
                        intent.putExtra("OrderDetailID", item.getOrderId());
                        intent.putExtra("ImagePath", imageUrl);
                        intent.putExtra("ItemId", item.getItemId());
                        intent.putExtra("ItemName", item.getItemName());
                        intent.putExtra("Quantity", item.getQuantity());
                        intent.putExtra("Price", item.getPrice());
                        intent.putExtra("PickingCatName", item.getBusinessTypeCategoryName());
                        intent.putExtra("BarCode", item.getBarCode());
                        intent.putExtra("PlanoLabel", item.getPlanoLabel());
                        intent.putExtra("ItemMRPs", item.getItemMrps());
                        intent.putExtra("SKUCode", item.getSkuCode());
                        intent.putExtra("OfferStatus", isOfferExists);
                        intent.putExtra("CartID", item.getCartId());

                        intent.putExtra("UOM", item.getUom());
                        intent.putExtra("MinPurchase", item.getMinPurchase());
                        intent.putExtra("MinPurchaseDisp", item.getMinPurchaseDisp());
                        intent.putExtra("MinPurchase_cust", item.getMinPurchaseCust());
                        intent.putExtra("MasterCartID", item.getMasterCartId());

                        intent.putExtra("OfferDescription", item.getOfferDescription());
                        intent.putExtra("MasterItemName", item.getMasterItemName());
                        intent.putExtra("FreeItemName", item.getFreeItemName());

                        intent.putExtra("isgroupoffer", item.getIsGroupOffer());

                        intent.putExtra("OfferQty", item.getOfferQty());
                        intent.putExtra("PurchaseQty", item.getPurchaseQty());

                        intent.putExtra("OfferID", item.getOfferId());


                        intent.putExtra("GroupNo", item.getGroupNo());

                        activity.startActivity(intent);
                    }
                });
            }
            convertView.setTag(holder);
        }

        // Items mode colours the row by pick state: state 1 takes the colour that Found rows get,
        // state 0 the colour that Review rows get, and state 2 is black. Any other state keeps
        // whatever colour the recycled row last had.
        if (listType.equalsIgnoreCase("Items")) {
            if (currentItem.getPicked() == 1) {
                holder.quantityView.setTextColor(Color.parseColor("#0B610B"));
                holder.itemNameView.setTextColor(Color.parseColor("#0B610B"));
                holder.priceView.setTextColor(Color.parseColor("#0B610B"));
            } else if (currentItem.getPicked() == 0) {
                holder.quantityView.setTextColor(Color.parseColor("#B40404"));
                holder.itemNameView.setTextColor(Color.parseColor("#B40404"));
                holder.priceView.setTextColor(Color.parseColor("#B40404"));
            } else if (currentItem.getPicked() == 2) {
                holder.quantityView.setTextColor(Color.parseColor("#000000"));
                holder.itemNameView.setTextColor(Color.parseColor("#000000"));
                holder.priceView.setTextColor(Color.parseColor("#000000"));
            }
        }
        if (listType.equalsIgnoreCase("Found")) {
            holder.quantityView.setTextColor(Color.parseColor("#0B610B"));
            holder.itemNameView.setTextColor(Color.parseColor("#0B610B"));
            holder.priceView.setTextColor(Color.parseColor("#0B610B"));
        }
        if (listType.equalsIgnoreCase("Review")) {
            holder.quantityView.setTextColor(Color.parseColor("#B40404"));
            holder.itemNameView.setTextColor(Color.parseColor("#B40404"));
            holder.priceView.setTextColor(Color.parseColor("#B40404"));
        }

        // the click listeners read "group_child" back from this tag
        holder.container.setTag(groupPosition + "_" + childPosition);
        holder.itemNameView.setText(currentItem.getItemName());
        // For KG items the quantity text and the hyphen are cleared, and the price line below
        // shows the MinPurchaseDisp text instead of a product.
        if (!currentItem.getUom().equalsIgnoreCase("KG")) {
            holder.quantityView.setText("" + currentItem.getQuantity());
            holder.hyphenView.setVisibility(View.VISIBLE);
        } else {
            holder.quantityView.setText("");
            holder.hyphenView.setVisibility(View.GONE);
        }

        // PRICE
        // Shown again on every bind, since a recycled row may have hidden it for a KG item.
        holder.priceView.setVisibility(View.VISIBLE);
        // A positive master cart id marks a free item, which shows "Free" in place of a price.
        if (currentItem.getMasterCartId() > 0) {
            holder.priceView.setText("Free");
        } else {

            // Non-KG rows read quantity*discount=total. For example, quantity 3, discount 20.0 and
            // total 60.0 show as "3*20.0=60.0".
            if (!currentItem.getUom().equalsIgnoreCase("KG"))
                holder.priceView.setText(currentItem.getQuantity() + "*" + currentItem.getDiscount() + "=" + currentItem.getTotal());
            else {
                if (currentItem.getMinPurchaseDisp() != null) {
                    // The literal text "null" hides the price; a Java null leaves the text as it
                    // was.
                    if (currentItem.getMinPurchaseDisp().equalsIgnoreCase("null")) {
                        holder.priceView.setVisibility(View.GONE);
                    } else {

                        holder.priceView.setVisibility(View.VISIBLE);
                        holder.priceView.setText(currentItem.getMinPurchaseDisp());

                    }
                }


            }

        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild: the category name at groupPosition keys the map, and that
        // list's size is the child count.
        return childrenByGroup.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PickingViewHolder holder;
        // Stored in a field, but only read within this call.
        currentGroup = (String) this.getGroup(groupPosition);

        if (convertView != null) {
            holder = (PickingViewHolder) convertView.getTag();
        } else {
            holder = new PickingViewHolder();
            convertView = inflater.inflate(R.layout.items_category_list, null);

            holder.categoryName = (TextView) convertView.findViewById(R.id.txvBusinessCategoryName);
            convertView.setTag(holder);
        }

        if (currentGroup != null) {
            holder.categoryName.setText(currentGroup);
        }
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across changes to the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as not selectable; taps are handled by the listener on each row's
        // container.
        return false;
    }

    /**
     * Builds the image address from the image_url string resource followed by the path with every
     * "~" removed, backslashes turned into "/" and spaces into "%20". For example, "~\Images\Big
     * Item.jpg" becomes the prefix plus "/Images/Big%20Item.jpg".
     */
    private String buildImageUrl(String path) {
        String imageUrl = "";
        imageUrl = activity.getResources().getString(R.string.image_url) + path.replace("~", "");
        imageUrl = imageUrl.replace("\\", "/");
        imageUrl = imageUrl.replace(" ", "%20");
        return imageUrl;

    }

    /**
     * One holder type serves both layouts: child rows fill the first five views and group headers
     * fill only categoryName.
     */
    private class PickingViewHolder {
        LinearLayout container;
        TextView quantityView;
        TextView itemNameView;
        TextView hyphenView;
        TextView priceView;
        TextView categoryName;
    }
}
