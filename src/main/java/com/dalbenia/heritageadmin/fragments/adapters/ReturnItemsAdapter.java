/*
 * Lists the items of a delivered order with a revert control on each paid row, and records a
 * return when that control is tapped. The revert listener reads the row index from the button's
 * tag and copies that item's id, group, quantity, unit and price into shared fields. It then
 * either opens a quantity dialog or records the return at once. Both paths call
 * returnDeliveryItems with those fields, restart ViewItemsActivity with the order details given to
 * the constructor, and finish the current activity. The dialog's spinner and OK button read and
 * write the same fields, so they rely on the revert click having set them first.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ReturnItemsAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    Context context;
    FragmentActivity activity;

    List<Item> items = new ArrayList<Item>();
    /**
     * Holds the position bound last; the revert listener uses the button's tag instead, because
     * this field changes as rows scroll.
     */
    int position;
    SharedPreferences prefs = null;
    String store = null;
    OrderDatabaseHelper orderStore;
    Dialog quantityDialog = null;
    Spinner quantitySpinner;
    /**
     * Each revert tap refills this with the item's quantity counting down to 1, for example 3, 2,
     * 1 for a quantity of 3; it backs the dialog's spinner.
     */
    List<Integer> quantityOptions = new ArrayList<Integer>();
    /**
     * selectedQuantity and returnQuantity are the two counts passed to returnDeliveryItems; the
     * revert tap resets them and the spinner updates them.
     */
    int returnQuantity = 0;
    int selectedQuantity;
    int originalQuantity;
    int maxQuantity;
    int orderDetailId;
    String transactionId;
    int paymentModeId;
    double total;
    int itemId;
    int groupNo;
    String unit = "";
    int carriedAssetCount = 0;
    String carriedAssets = "";
    String name = "";
    ViewPager viewPager;

    double price = 0.0;
    double amount = 0.0;

    double minBillAmount;
    double amountPaidOnline;
    double couponValue;
    String couponCode;
    double deliveryCharges;
    double voucherLimitFrom;
    String paymentMode;

    /**
     * Most order fields are kept only to be copied into the intent that reopens ViewItemsActivity
     * after a return.
     */
    public ReturnItemsAdapter(Context context, FragmentActivity activity, List<Item> items,
                              int orderDetailId, int paymentModeId, String paymentMode, double total,
                              String transactionId, ViewPager viewPager, int carriedAssetCount,
                              String carriedAssets, String name, double voucherLimitFrom,
                              double minBillAmount, double amountPaidOnline, double deliveryCharges,
                              double couponValue, String couponCode) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.orderDetailId = orderDetailId;
        this.paymentModeId = paymentModeId;
        this.paymentMode = paymentMode;
        this.transactionId = transactionId;
        this.total = total;
        this.viewPager = viewPager;
        this.carriedAssets = carriedAssets;
        this.carriedAssetCount = carriedAssetCount;
        this.name = name;

        this.voucherLimitFrom = voucherLimitFrom;
        this.deliveryCharges = deliveryCharges;
        this.minBillAmount = minBillAmount;
        this.amountPaidOnline = amountPaidOnline;
        this.couponValue = couponValue;
        this.couponCode = couponCode;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        store = prefs.getString("Store", "");
    }

    /**
     * Builds a new dialog on each call. OK dismisses it, records the return with the current
     * selectedQuantity and returnQuantity, and then reopens ViewItemsActivity.
     */
    public void showQuantityDialog() {
        quantityDialog = new Dialog(activity);
        quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quantityDialog.setContentView(R.layout.multiple_dialog);
        quantityDialog.setCancelable(true);

        ((TextView) quantityDialog.findViewById(R.id.txv_header)).setText("Select Quantity:");
        ((TextView) quantityDialog.findViewById(R.id.txv_text)).setText("Quantity:");

        ((TextView) quantityDialog.findViewById(R.id.txv_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quantityDialog.dismiss();

                orderStore = new OrderDatabaseHelper(context);
                if (orderStore != null)
                    orderStore.returnDeliveryItems(itemId, orderDetailId, groupNo, 0, store, price, selectedQuantity, returnQuantity);

                Intent intent = new Intent(context, ViewItemsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Name", name);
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
                activity.finish();

            }
        });

        quantitySpinner = (Spinner) quantityDialog.findViewById(R.id.spn_spinner);
        // For a KG unit no adapter is set and the dialog is never shown; with an empty option list
        // it is not shown either.
        if (!unit.equalsIgnoreCase("KG")) {
            ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<Integer>(context, R.layout.spinner_item,
                    quantityOptions);
            quantityAdapter.setDropDownViewResource(R.layout.spinner_item);
            quantitySpinner.setAdapter(quantityAdapter);
            quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The spinner lists quantities from maxQuantity downward. With a quantity of
                    // 5, choosing 3 gives selectedQuantity 3 and returnQuantity 5 - 3 = 2.
                    selectedQuantity = quantityOptions.get(position);
                    returnQuantity = maxQuantity - selectedQuantity;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            if (quantityOptions.size() > 0) {
                quantityDialog.show();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnItemViewHolder holder;
        this.position = position;
        // Inflation and the revert listener happen once per row; a recycled row keeps both and
        // only gets a new tag and new texts below.
        if (convertView == null) {
            holder = new ReturnItemViewHolder();
            convertView = inflater.inflate(R.layout.return_items_list, null);
            holder.itemNameView = (TextView) convertView.findViewById(R.id.txv_itemname);
            holder.quantityView = (TextView) convertView.findViewById(R.id.txv_quntity);
            holder.priceView = (TextView) convertView.findViewById(R.id.txv_price);
            holder.revertButton = (TextView) convertView.findViewById(R.id.txv_revert);
            holder.freeItemView = (TextView) convertView.findViewById(R.id.txv_freeitem);
            holder.revertButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The tag is reset on every bind to the row's current index, so a recycled
                    // button acts on the item it now shows.
                    int position = Integer.parseInt(view.getTag().toString().trim());

                    Item returnItem = items.get(position);

                    itemId = returnItem.getItemId();
                    groupNo = returnItem.getGroupNo();
                    maxQuantity = returnItem.getQuantity();
                    unit = returnItem.getUom();
                    price = returnItem.getPrice();
                    amount = returnItem.getTotal();
                    // Until the spinner changes it, the full quantity counts as the selection,
                    // with nothing left over.
                    selectedQuantity = maxQuantity;
                    returnQuantity = 0;
                    originalQuantity = maxQuantity; // storing original quantity
                    quantityOptions.clear();


                        // A quantity of 0 or less leaves the list empty, which leads to the
                        // direct-return branch below, just as a single unit does.
                        for (int i = maxQuantity; i > 0; i--) {
                            quantityOptions.add(i);
                        }


                        // A choice is offered only when there is more than one unit, groupNo is 0
                        // and the unit is not KG. KG, grouped items and single units are returned
                        // straight away, with selectedQuantity equal to the full quantity.
                        if (quantityOptions.size() > 1) {
                        // Only a multi-unit, non-KG item with groupNo 0 waits for the dialog; the
                        // else branch records the return at once with the full quantity and 0 left
                        // over.
                        if (groupNo == 0 && !unit.equalsIgnoreCase("KG")) {

                            showQuantityDialog();
                        } else {

                            orderStore = new OrderDatabaseHelper(context);
                            if (orderStore != null)
                                orderStore.returnDeliveryItems(itemId, orderDetailId, groupNo, 0, store, price, selectedQuantity, returnQuantity);

                            Intent intent = new Intent(context, ViewItemsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Name", name);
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
                            activity.finish();
                        }
                    } else {

                        orderStore = new OrderDatabaseHelper(context);
                        if (orderStore != null)
                            orderStore.returnDeliveryItems(itemId, orderDetailId, groupNo, 0, store, price, selectedQuantity, returnQuantity);
                        Intent intent = new Intent(context, ViewItemsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Name", name);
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
                        activity.finish();
                    }
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (ReturnItemViewHolder) convertView.getTag();
        }

        // The row's index is stored as an Integer tag, and the listener reads it back as text and
        // parses it.
        holder.revertButton.setTag(position);
        holder.itemNameView.setText(items.get(position).getItemName());
        // KG items show their min-purchase value with a KG suffix instead of a unit count.
        if (items.get(position).getUom().equalsIgnoreCase("kg")) {
            holder.quantityView.setText("Qunatity: " + items.get(position).getMinPurchase() + " KG");
        } else {

        holder.quantityView.setText("Qunatity: " + items.get(position).getQuantity());
        }
        holder.priceView.setText("Amount: " + items.get(position).getTotal());

        // Rows with a positive master cart id are free items: they show the free label and hide
        // both the amount and the revert control, so they cannot be reverted here.
        if (items.get(position).getMasterCartId() > 0) {
            holder.freeItemView.setVisibility(TextView.VISIBLE);
            holder.priceView.setVisibility(TextView.GONE);
            holder.revertButton.setVisibility(TextView.GONE);
        } else {
            holder.freeItemView.setVisibility(TextView.GONE);
            holder.priceView.setVisibility(TextView.VISIBLE);
            holder.revertButton.setVisibility(TextView.VISIBLE);
        }

        // Returned rows (1) get a highlight colour and unreturned rows (0) black; any other value
        // keeps the colour the recycled row last had.
        if (items.get(position).isReturned() == 1) {
            holder.itemNameView.setTextColor(Color.parseColor("#B40404"));
        } else if (items.get(position).isReturned() == 0) {
            holder.itemNameView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    public static class ReturnItemViewHolder {
        TextView itemNameView;
        TextView quantityView;
        TextView priceView;
        TextView revertButton;
        TextView freeItemView;
    }
}
