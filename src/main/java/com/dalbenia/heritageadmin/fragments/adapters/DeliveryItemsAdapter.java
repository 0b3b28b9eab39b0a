/*
 * Shows an order's delivery items as rows with a check box and a return action, and writes both to
 * OrderDatabaseHelper. Checking a row saves its checked flag against the item, order detail and
 * store. Tapping return copies that item into shared fields and asks for confirmation. It then
 * either opens showQuantityDialog to pick how many to return or returns the whole quantity at
 * once. After the return, the order's details go to a fresh ViewItemsActivity and the current
 * activity finishes, so the list is rebuilt from the database.
 */
package com.dalbenia.heritageadmin.fragments.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.ViewItemsActivity;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

public class DeliveryItemsAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	Context context;
	FragmentActivity activity;
	List<Item> items = new ArrayList<Item>();
	SharedPreferences preferences = null;
	/**
	 * Read once when the adapter is built from the "Store" preference, with an empty default, and
	 * passed with every database write.
	 */
	String store = null;
	Dialog quantityDialog = null;
	Spinner quantitySpinner;
	/**
	 * Overwritten by each getView call, so it only tracks the last row drawn. The listeners take
	 * their row from the view tag instead.
	 */
	int position;
	int itemId;
	int itemType;
	int orderDetailId;
	int paymentModeId;
	String paymentMode;
	/**
	 * itemId through totalAmount describe the item whose return was tapped last. Once a return is
	 * tapped, selectedQuantity plus remainingQuantity always equals quantity.
	 */
	int initialQuantity, selectedQuantity;
	double price, total;
	/**
	 * The counts offered by the spinner, from the full quantity down to 1. It is cleared and
	 * refilled on each confirmed return.
	 */
	List<Integer> quantityOptions = new ArrayList<Integer>();
	OrderDatabaseHelper orderStore;
	int remainingQuantity = 0;
	int quantity;
	int carriedAssetCount = 0;
	String unit = "";
	String carriedAssets = "";
	String transactionId;
	double totalAmount = 0;
	String customerName = "";
	ViewPager viewPager;
	double voucherLimitFrom;
	double deliveryCharges;
	double minBillAmount;
	double amountPaidOnline;
	double couponValue;
	String couponCode;

	/**
	 * Keeps every order detail so it can be passed on to ViewItemsActivity after a return.
	 */
	public DeliveryItemsAdapter(Context context, FragmentActivity activity,
			List<Item> items, int orderDetailId, int paymentModeId,
			String paymentMode, double total, String transactionId,
			ViewPager viewPager, int carriedAssetCount, String carriedAssets,
			String customerName, double VoucherLimitFrom,
			double MinBillAmount, double AmountPaidOnline, double DeliveryCharges, double CouponValue,
			String CouponCode
			) {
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
		this.customerName = customerName;
		this.voucherLimitFrom=VoucherLimitFrom;
		this.deliveryCharges = DeliveryCharges;
		this.minBillAmount = MinBillAmount;
		this.amountPaidOnline = AmountPaidOnline;
		this.couponValue = CouponValue;
		this.couponCode = CouponCode;
		// The inflater, store preference and database helper all come from context, so context
		// must be non-null.
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		store = preferences.getString("Store", "");
		orderStore = new OrderDatabaseHelper(context);
	}

	/**
	 * Builds a dialog whose spinner lists quantityOptions. Picking an entry sets selectedQuantity
	 * and remainingQuantity, and OK returns that amount, then reopens ViewItemsActivity and
	 * finishes the current activity. Example: quantity 5, pick 3, so 3 are returned and 2 remain.
	 * For a KG unit the spinner gets no adapter and the dialog is not shown. Otherwise it only
	 * appears when there is at least one option.
	 */
	public void showQuantityDialog() {
		quantityDialog = new Dialog(activity);
		quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		quantityDialog.setContentView(R.layout.multiple_dialog);
		quantityDialog.setCancelable(true);
		TextView dialogHeader = (TextView) quantityDialog.findViewById(R.id.txv_header);
		dialogHeader.setText("Select Quantity:");
		TextView dialogText = (TextView) quantityDialog.findViewById(R.id.txv_text);
		dialogText.setText("Quantity:");

		TextView okButton = (TextView) quantityDialog.findViewById(R.id.txv_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quantityDialog.dismiss();
				orderStore = new OrderDatabaseHelper(context);
				if (orderStore != null) {
					// Every return call in this adapter passes the literal 1, together with the
					// store, the unit price and the split between returned and remaining quantity.
					orderStore.returnDeliveryItems(itemId,
							orderDetailId, itemType, 1, store, price,
							selectedQuantity, remainingQuantity);
				}
				// The extras rebuild the screen for the same order with the same totals, so it
				// shows the returned item. FLAG_ACTIVITY_NEW_TASK is needed when startActivity is
				// called on a Context that is not an activity.
				Intent intent = new Intent(context, ViewItemsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("OrderDetailID", orderDetailId);
				intent.putExtra("Name", customerName);
				intent.putExtra("TransactionId", transactionId);
				intent.putExtra("PaymentModeID", paymentModeId);
				intent.putExtra("PaymentMode", paymentMode);
				intent.putExtra("CarriedAssets", carriedAssets);
				intent.putExtra("CarriedAssetCount", carriedAssetCount);
				intent.putExtra("Total", total);
				intent.putExtra("VoucherLimitFrom", voucherLimitFrom);
				intent.putExtra("DeliveryCharges", deliveryCharges);
				intent.putExtra("CouponValue", couponValue);
				intent.putExtra("CouponCode", couponCode);
				intent.putExtra("MinBillAmount", minBillAmount);
				intent.putExtra("AmountPaidOnline", amountPaidOnline);
				context.startActivity(intent);
				// Finishing leaves the new ViewItemsActivity in place of this one rather than
				// stacked above it.
				activity.finish();
			}
		});

		quantitySpinner = (Spinner) quantityDialog.findViewById(R.id.spn_spinner);
		if (!unit.equalsIgnoreCase("KG")) {
			ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<Integer>(
					context, R.layout.spinner_item, quantityOptions);
			quantityAdapter.setDropDownViewResource(R.layout.spinner_item);
			quantitySpinner.setAdapter(quantityAdapter);
			quantitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the index into quantityOptions, which counts down, so index 0 is the
					// full quantity. Example: quantity 4 gives options 4, 3, 2, 1; index 2 returns
					// 2 and leaves 2.
					selectedQuantity = quantityOptions.get(arg2);
					remainingQuantity = quantity
							- selectedQuantity;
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

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Listeners are attached only when a view is first inflated. Each reads its row index from a
	 * view tag that is reset on every bind, so a recycled view acts on the item it now shows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		DeliveryItemViewHolder holder;
		if (convertView == null) {
			holder = new DeliveryItemViewHolder();
			convertView = inflater.inflate(R.layout.delivery_items_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.txv_itemname);
			holder.quantityView = (TextView) convertView.findViewById(R.id.txv_quntity);
			holder.priceView = (TextView) convertView.findViewById(R.id.txv_price);
			holder.returnView = (TextView) convertView.findViewById(R.id.txv_return);
			holder.freeItemView = (TextView) convertView.findViewById(R.id.txv_freeitem);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_item);
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The tag is the row index set in getView. Binding calls setChecked after
					// setting the tag, so when a recycled box changes state this fires for the new
					// row and writes back the flag that row already holds.
					int position = Integer
							.parseInt(buttonView.getTag().toString().trim());
					items.get(position).setItemChecked(isChecked);
					if (isChecked) {
						items.get(position).getCheckBox().setBackgroundResource(R.drawable.checked_checkbox);
					} else {
						items.get(position).getCheckBox().setBackgroundResource(R.drawable.unchecked_checkbox);
					}
					// Saves the check against this item, order detail and store.
					orderStore.updateDeliveryChecked(
							items.get(position).getItemId(), orderDetailId,
							store, isChecked);
				}
			});

			holder.returnView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString().trim());
					Item item = items.get(position);
					// Copies the tapped item into fields for the confirmation and quantity
					// dialogs. selectedQuantity starts at the full quantity, which is what gets
					// returned when no quantity is picked, with nothing left over.
					itemId = item.getItemId();
					itemType = item.getGroupNo();
					quantity = item.getQuantity();
					unit = item.getUom();
					price = item.getPrice();
					totalAmount = item.getTotal();
					selectedQuantity = quantity;
					remainingQuantity = 0;
					initialQuantity = quantity;

					String returnMessage = "";
					// A positive master cart id marks a free item. Only the prompt differs; the
					// return then runs the same way.
					if (items.get(position).getMasterCartId() > 0) {
						returnMessage = "This is Free Item, Are you sure you want to return " + item.getItemName();
					} else {
						returnMessage = "Are you sure you want to return " + item.getItemName();
					}

					// setCancelable(false) means only Yes or No closes the prompt.
					new AlertDialog.Builder(activity).setMessage(returnMessage)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											// Example: quantity 3 fills the list with 3, 2, 1.
											// Quantity 1 gives one option, and quantity 0 or less
											// gives none; both take the else branch below with
											// selectedQuantity still equal to quantity.
											quantityOptions.clear();
											for (int i = quantity; i > 0; i--) {
												quantityOptions.add(i);
											}
											// Only a non-KG group 0 item with more than one unit
											// lets the user pick a quantity. Otherwise the full
											// quantity is returned straight away.
											if (quantityOptions.size() > 1) {
												if (itemType == 0 && !unit.equalsIgnoreCase("KG")) {
													showQuantityDialog();
												} else {
													// For KG items and other groups, selectedQuantity is
													// still the full quantity set on tap and
													// remainingQuantity is 0.
													orderStore = new OrderDatabaseHelper(context);
													if (orderStore != null) {
														orderStore.returnDeliveryItems(itemId,
																orderDetailId, itemType, 1, store, price,
																selectedQuantity, remainingQuantity);
													}
													Intent intent = new Intent(context, ViewItemsActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("Name", customerName);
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
												if (orderStore != null) {
													orderStore.returnDeliveryItems(itemId,
															orderDetailId, itemType, 1, store, price,
															selectedQuantity, remainingQuantity);
												}

												Intent intent = new Intent(context, ViewItemsActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("OrderDetailID", orderDetailId);
												intent.putExtra("Name", customerName);
												intent.putExtra("TransactionId", transactionId);
												intent.putExtra("PaymentModeID", paymentModeId);
												intent.putExtra("PaymentMode", paymentMode);
												intent.putExtra("CarriedAssets", carriedAssets);
												intent.putExtra("CarriedAssetCount", carriedAssetCount);
												intent.putExtra("Total", total);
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
									})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert)
									.show();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (DeliveryItemViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind, new or recycled, so the listeners created at inflation
		// always find the row this view now shows.
		holder.returnView.setTag(position);
		holder.checkBox.setTag(position);

		// The item keeps this row's checkbox so the check listener can restyle it. The background
		// shows the flag; the checked state is set to match so a tap flips this item's flag.
		items.get(position).setCheckBox(holder.checkBox);
		holder.checkBox.setChecked(items.get(position).isItemChecked());

		// The background is set here as well, because the check listener only restyles it when the
		// state actually changes.
		if (items.get(position).isItemChecked()) {
			items.get(position).getCheckBox().setBackgroundResource(R.drawable.checked_checkbox);
		} else {
			items.get(position).getCheckBox().setBackgroundResource(R.drawable.unchecked_checkbox);
		}

		holder.nameView.setText(items.get(position).getItemName());
		// KG items show getMinPurchase with a KG suffix instead of the unit count.
		if (items.get(position).getUom().equalsIgnoreCase("kg")) {
			holder.quantityView.setText("Qunatity: "
					+ items.get(position).getMinPurchase() + " KG");
		} else {
			holder.quantityView.setText("Qunatity: " + items.get(position).getQuantity());
		}
		holder.priceView.setText("Amount: " + items.get(position).getTotal());
		// Free items always keep the return action and hide the price, while paid items hide the
		// return action once returned. Returned names are red and the rest black. An isReturned
		// value other than 0 or 1 leaves the recycled view's colour and visibility as they were.
		if (items.get(position).getMasterCartId() > 0) {
			holder.freeItemView.setVisibility(View.VISIBLE);
			holder.priceView.setVisibility(View.GONE);
			holder.returnView.setVisibility(View.VISIBLE);
			if (items.get(position).isReturned() == 1) {
				holder.nameView.setTextColor(Color.parseColor("#B40404"));
			} else if (items.get(position).isReturned() == 0) {
				holder.nameView.setTextColor(Color.parseColor("#000000"));
			}
		} else {
			holder.freeItemView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.VISIBLE);
			if (items.get(position).isReturned() == 1) {
				holder.nameView.setTextColor(Color.parseColor("#B40404"));
				holder.returnView.setVisibility(View.GONE);
			} else if (items.get(position).isReturned() == 0) {
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.returnView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public static class DeliveryItemViewHolder {
		TextView nameView, quantityView, priceView, returnView, freeItemView;
		CheckBox checkBox;
	}
}
