/*
 * Binds pending orders to list rows and runs the pickup flow that starts from those rows. getView
 * fills a row from a BusinessUserOrderDetails and attaches tap handlers only when it inflates a
 * new row; the handlers find their order through position tags that are refreshed on every bind.
 * Tapping the pickup control may ask for confirmation, then runs UpdatePickupTask, whose non-null
 * result starts OrderItemsTask. Tapping a row already assigned to the signed-in user runs
 * OrderItemsTask directly. OrderItemsTask turns the server's JSON into Item records, stores them
 * in the local database, writes the order's figures to shared preferences and opens
 * OrderDetailActivity, with both tasks sharing the progressDialog field.
 */
package com.dalbenia.heritageadmin.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderDetailActivity;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Adapter for Pending Order list
 */

public class PendingOrderAdapter extends BaseAdapter {
	Context context;
	List<BusinessUserOrderDetails> orders;
	public LayoutInflater inflater;
	FragmentActivity activity;
	/**
	 * Created from the activity here, then replaced with a helper built from context when
	 * OrderItemsTask finishes parsing.
	 */
	OrderDatabaseHelper db = null;
	SharedPreferences prefs = null;
	/**
	 * One editor shared by the click handlers and both tasks; every write path calls commit before
	 * going on.
	 */
	SharedPreferences.Editor prefsEditor = null;
	String userName = null;
	/**
	 * Read in the constructor; defaults to 0 when the "UserId" key is absent, because the field
	 * still holds its initial value then.
	 */
	int userId;
	String storeName = null;
	/**
	 * Overwritten on every getView call, so it is only meaningful during that call; the click
	 * handlers look orders up by tag instead.
	 */
	BusinessUserOrderDetails currentOrder;
	/**
	 * Holds whichever task's dialog was shown most recently; each onPreExecute replaces it and
	 * each onPostExecute dismisses it.
	 */
	private LoadingDialog progressDialog;
	/**
	 * A value of 4 hides the pickup control and makes both the pickup and row tap handlers do
	 * nothing.
	 */
	int userType;

	/**
	 * Reads the user and store identity from the "preferences" file once, so later changes to
	 * those keys are not seen by this adapter.
	 */
	public PendingOrderAdapter(final Context context,
			FragmentActivity activity, List<BusinessUserOrderDetails> objects) {
		super();
		this.context = context;
		this.orders = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		db = new OrderDatabaseHelper(activity);
		prefs = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);

		prefsEditor = prefs.edit();
		userId = prefs.getInt("UserId", userId);
		userType = prefs.getInt("UserTypeID",userType);
		userName = prefs.getString("UserName", null);
		storeName = prefs.getString("Store", "");

	}

	/**
	 * Shows Network Error Message
	 */
	private void showNetworkErrorDialog() {
		// Tapping OK dismisses the dialog and finishes the host activity; because the dialog is
		// cancelable, back only dismisses it.
		final Dialog networkErrorDialog = new Dialog(activity);
		networkErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		networkErrorDialog.setContentView(R.layout.network_error_dialog);
		networkErrorDialog.setCancelable(true);
		TextView txvOk = (TextView) networkErrorDialog
				.findViewById(R.id.txv_ok);
		txvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				networkErrorDialog.dismiss();
				activity.finish();
			}
		});
		networkErrorDialog.show();
	}

	/**
	 * Shows a alert dialog to confirm a phone call
	 * 
	 * @param phoneNumber
	 *            phone number where phone call to be made
	 */
	private void showCallDialog(final String phoneNumber) {
		// Asks before dialing, because the positive button places the call at once.
		new AlertDialog.Builder(activity)
				.setTitle("Alert")
				.setMessage("Call: " + phoneNumber)
				.setCancelable(false)
				.setPositiveButton(R.string.call,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
								// ACTION_CALL calls the number directly without showing the
								// dialer, which needs the CALL_PHONE permission to be granted.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								// NEW_TASK lets the adapter's context start the call even when it
								// is not an activity.
								callIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								callIntent.setData(Uri.parse("tel:"
										+ phoneNumber));
								context.startActivity(callIntent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
							}
						}).show();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the list position, not the order's id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		currentOrder = (BusinessUserOrderDetails) this.getItem(i);
		PendingViewHolder holder;
		// Listeners are attached only here, once per inflated row; a recycled row keeps them, so
		// they must not capture this call's position or order.
		if (convertView == null) {
			holder = new PendingViewHolder();

			convertView = inflater.inflate(R.layout.pending_list_item, null);

			holder.listItemLayout = (LinearLayout) convertView
					.findViewById(R.id.llListItem);

			holder.pickupUserLayout = (RelativeLayout) convertView
					.findViewById(R.id.llUserNamePickup);

			holder.transactionIdText = (TextView) convertView
					.findViewById(R.id.txvTransactionId);
			holder.colorIndicator = (ImageView) convertView
					.findViewById(R.id.imgcolor);
			holder.sourceImage = (ImageView) convertView
					.findViewById(R.id.imgSource);
			holder.paymentModeImage = (ImageView) convertView
					.findViewById(R.id.imgPaymentMode);
			holder.customerName = (TextView) convertView
					.findViewById(R.id.txvCustomerName);
			holder.totalText = (TextView) convertView
					.findViewById(R.id.txvTotal);
			holder.customerAddress = (TextView) convertView
					.findViewById(R.id.txvCustomerAddress);
			holder.pickupUserName = (TextView) convertView
					.findViewById(R.id.txvUserNamePickUp);
			holder.pickupStart = (TextView) convertView
					.findViewById(R.id.txvPickUpStart);
			holder.deliverySlotTime = (TextView) convertView
					.findViewById(R.id.txvDeliverSlotTime);
			holder.distance = (TextView) convertView
					.findViewById(R.id.txvDistance);
			holder.deliveryMobile = (TextView) convertView
					.findViewById(R.id.txvDeliveryMobile);
			holder.registeredMobile = (TextView) convertView
					.findViewById(R.id.txvRegisteredMobile);
			holder.customerRemarks = (TextView)convertView.findViewById(R.id.txv_customer_remarks);
			holder.callCenterRemarks = (TextView)convertView.findViewById(R.id.txv_call_center_remarks);
			holder.deliveryMobileIcon = (ImageView) convertView
					.findViewById(R.id.imgDeliveryMobile);
			holder.registeredMobileIcon = (ImageView) convertView
					.findViewById(R.id.imgRegisteredMobile);
			holder.deliveryMobileLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlDeliveryMobile);
			holder.registeredMobileLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlRegisteredMobile);
			holder.deliveryMobileLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The tag is reset to the current position on every bind, so a
							// recycled row calls the number of the order it now shows.
							int position = (Integer) view.getTag();
							showCallDialog(orders.get(position)
									.getDeliveryMobile());
						}
					});
			holder.registeredMobileLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int position = (Integer) view.getTag();
							showCallDialog(orders.get(position).getMobile());
						}
					});

			holder.pickupStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// For any other user type, the handler looks up the order, works out how far
					// away its slot is and decides whether to confirm.
					if(userType != 4)
						{
					int position = (Integer) v.getTag();
					String orderText=null;
					Boolean checkSlot=true;
					 orderText = db
							.getUnassignedTransactionId(storeName);
					int orderId;
					int itemCount;
					double total;
					final int customerId;
					final BusinessUserOrderDetails order = orders.get(position);
					 orderId = order.getOrderDetailId();
					String transactionId = order.getTransactionId();
					itemCount = order.getNoofItems();
					total = order.getTotal();
					customerId = order.getCustomerId();
					// slot text starts with "<start time> <am/pm> to ..."
					String slot = order.getSlot();
					// Example: slot "10:00 AM to 12:00 PM" gives startTime "10:00" and meridiem
					// "AM" (from index 6 up to one before "to"), so deliveryDate becomes the
					// delivery date followed by " 10:00:00 AM", which matches the pattern below.
					// The slot must contain a space and "to" after it.
					String startTime = slot.substring(0, slot.indexOf(" "));
					String meridiem = slot.substring(slot.indexOf(" ") + 1,
							slot.indexOf("to") - 1);
					String slotDate = order.getDeliveryDate();
					String deliveryDate = slotDate + " " + startTime + ":00 "
							+ meridiem;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd MMM yyyy hh:mm:ss aa");


					// If parsing fails, diff stays 0, so the order is picked with no confirmation;
					// a slot that has already started gives a negative diff with the same effect.
					long diff = 0;
					try {
						Date d2 = sdf.parse(deliveryDate);
						Date d1 = new Date();
						// in milliseconds
						diff = d2.getTime() - d1.getTime();
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					// A new pickup is allowed only when the database holds no order transaction
					// for this user and store; otherwise a toast tells them to finish their first
					// order.
					if(!db.hasOrderTransaction(userName,storeName)){
					// within two hours of the slot start no confirmation is asked
					if (diff <= 7200000L) {
						
							// The customer id is committed before the network check, so it is
							// saved even when the task does not run.
							prefsEditor.putInt("customerid", customerId);
							prefsEditor.commit();
							if (AppUtils.isNetworkAvailable(activity)) {
								new UpdatePickupTask(orderId, transactionId, itemCount, total).execute();
							} else {
								AppUtils.showToast(
										activity,
										"Please Check Your Internet Connection");
							}
					} else {
						// Slots more than two hours away need an explicit yes; the yes branch
						// repeats the immediate path using the captured order's getters.
						new AlertDialog.Builder(activity)
								.setMessage(
										"Are you sure you want to pick this order?")
								.setCancelable(false)
								.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												dialogInterface.dismiss();
												prefsEditor.putInt(
														"customerid", customerId);
												prefsEditor.commit();
												if (AppUtils
														.isNetworkAvailable(activity)) {
													new UpdatePickupTask(
															order.getOrderDetailId(),
															order.getTransactionId(),
															order.getNoofItems(),
															order.getTotal()).execute();
												} else {
													AppUtils.showToast(
															activity,
															"Please Check Your Internet Connection");
												}
											}
										})
								.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int i) {
												dialogInterface.dismiss();
											}
										})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
					
					
					}else{
						AppUtils.showToast(activity, "Please Complete your first order");
					}
				}
				}
			});

			holder.listItemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(userType != 4)
						{
					int position = (Integer) v.getTag();
					int orderId;
					int itemCount;
					double total;
					final int customerId;
					final BusinessUserOrderDetails order = orders.get(position);
					// The picker name is the literal text "null" when nobody has taken the order;
					// taps on such rows do nothing here, since they are picked through the pickup
					// control.
					if (!order.getUserNamePickUp()
							.equalsIgnoreCase("null")) {
						// Only the user who picked the order can reopen it; anyone else gets
						// "Order already started".
						if (userName.equalsIgnoreCase(order.getUserNamePickUp())) {
							orderId = order.getOrderDetailId();
							String transactionId = order.getTransactionId();
							itemCount = order.getNoofItems();
							total = order.getTotal();
							customerId = order.getCustomerId();
							Log.e("UpdateOrderPickUpInchargeDetailsResult",
									"*********"
											+ db.getBusinessUserOrdersByStore(storeName));
							prefsEditor.putInt("customerid", customerId);
							prefsEditor.commit();
							if (AppUtils.isNetworkAvailable(activity)) {
								// UpdatePickupTask is skipped because this user is already
								// assigned; the items are fetched again and the detail screen is
								// opened.
								new OrderItemsTask(orderId, transactionId, itemCount, total).execute();
							} else {
								AppUtils.showToast(
										activity,
										"Please Check Your Internet Connection");
							}
						} else {
							AppUtils.showToast(activity,
									"Order already started");
						}
					}
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (PendingViewHolder) convertView.getTag();
		}

		// Tags are refreshed on every bind so the handlers attached at inflation resolve the order
		// now shown.
		holder.listItemLayout.setTag(i);
		holder.pickupStart.setTag(i);
		holder.deliveryMobileLayout.setTag(i);
		holder.registeredMobileLayout.setTag(i);
		holder.transactionIdText.setText(""
				+ currentOrder.getTransactionId());

		// Red wins when both flags are 1; with neither flag the indicator is removed from the
		// layout.
		if (currentOrder.getPickCellRed() == 1) {
			holder.colorIndicator.setBackgroundResource(R.drawable.red_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		} else if (currentOrder.getPickCellYellow() == 1) {
			holder.colorIndicator.setBackgroundResource(R.drawable.yellow_bg);
			holder.colorIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.colorIndicator.setVisibility(View.GONE);
		}
		if (currentOrder.getCustomerOrderSource().equalsIgnoreCase(
				"MobileApp")) {
			holder.sourceImage.setBackgroundResource(R.drawable.mobile);
		} else {
			holder.sourceImage.setBackgroundResource(R.drawable.web);
		}
		// The name, source, picker name and both remarks must be non-null strings, since methods
		// are called on them directly.
		holder.customerName.setText(currentOrder.getName().toUpperCase());
		holder.totalText.setText(context.getResources().getString(
				R.string.Rs)
				+ currentOrder.getTotal());
		holder.customerAddress.setText(currentOrder.getAddress1());
		// Two decimals, e.g. 3.456 is shown as "3.46km".
		holder.distance
				.setText(String.format("%.2f", currentOrder.getDistance())
						+ "km");
		if (currentOrder.getPaymentModeId() == 1) {
			holder.paymentModeImage
					.setBackgroundResource(R.drawable.cash_icon);
		} else {
			holder.paymentModeImage
					.setBackgroundResource(R.drawable.online_payment);
		}

		// An assigned order hides the pickup control and shows the picker's name; the call icons
		// appear only when that picker is the signed-in user.
		if (!currentOrder.getUserNamePickUp()
				.equalsIgnoreCase("null")) {
			holder.pickupUserLayout.setVisibility(View.VISIBLE);
			holder.pickupStart.setVisibility(View.GONE);
			holder.pickupUserName.setText(currentOrder
					.getUserNamePickUp());

			if (userName.equalsIgnoreCase(currentOrder
					.getUserNamePickUp())) {

				holder.deliveryMobileIcon
						.setVisibility(View.VISIBLE);
				holder.registeredMobileIcon
						.setVisibility(View.VISIBLE);
			} else {
				holder.deliveryMobileIcon.setVisibility(View.GONE);
				holder.registeredMobileIcon
						.setVisibility(View.GONE);
			}
		} else {
			holder.pickupUserLayout.setVisibility(View.GONE);
			// Unassigned orders show the pickup control to every user type except 4.
			if(userType == 4)
			holder.pickupStart.setVisibility(View.GONE);
			else
				holder.pickupStart.setVisibility(View.VISIBLE);
			holder.deliveryMobileIcon.setVisibility(View.GONE);
			holder.registeredMobileIcon.setVisibility(View.GONE);
		}

		holder.deliverySlotTime.setText(currentOrder
				.getDeliverySlot());
		holder.deliveryMobile.setText(currentOrder
				.getDeliveryMobile());
		holder.registeredMobile.setText(currentOrder.getMobile());
		// Remarks are shown only when non-empty and not the literal text "null"; otherwise the
		// view is hidden so a recycled row does not keep old text.
		if (currentOrder.getCustomerRemarks().length() > 0) {
			if(!currentOrder.getCustomerRemarks().equalsIgnoreCase("null")) {
				holder.customerRemarks.setText("Customer Remarks: " + currentOrder.getCustomerRemarks());
				holder.customerRemarks.setVisibility(View.VISIBLE);
			} else holder.customerRemarks.setVisibility(View.GONE);
		} else holder.customerRemarks.setVisibility(View.GONE);

		if (currentOrder.getPickCellStatusText().length() > 0) {
			if(!currentOrder.getPickCellStatusText().equalsIgnoreCase("null")) {
				holder.callCenterRemarks.setText("Call Center Remarks: " + currentOrder.getPickCellStatusText());
				holder.callCenterRemarks.setVisibility(View.VISIBLE);
			} else holder.callCenterRemarks.setVisibility(View.GONE);
		} else holder.callCenterRemarks.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Assign pickup to the logged in user
	 */
	private class UpdatePickupTask extends AsyncTask<Void, Void, String> {
		/**
		 * Stays null unless the response carries the result property, so any failure reaches
		 * onPostExecute as null.
		 */
		String resultText = null;
		org.ksoap2.serialization.SoapObject soapResponse;
		JSONObject itemJson = null;
		JSONArray jsonArray = null;
		int orderId, itemCount;
		double total;
		String transactionId;

		public UpdatePickupTask(int orderId, String transactionId,
				int itemCount, double total) {
			super();
			this.orderId = orderId;
			this.transactionId = transactionId;
			this.itemCount = itemCount;
			this.total = total;
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				// Assigns the order to the signed-in user through the server; any exception is
				// printed and leaves resultText null.
				soapResponse = OrderServiceApi.updateOrderPickUpInchargeDetails(
						context, orderId, userId);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null) {
					resultText = soapResponse.getProperty(
							"UpdateOrderPickUpInchargeDetailsResult")
							.toString();
					Log.e("result", "*********" + resultText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result only dismisses the dialog, with no message; any non-null text counts
			// as success, whatever it says.
			if (result != null) {
				Log.e("UpdateOrderPickUpInchargeDetailsResult", "*********"
						+ result);
				// Chains straight into fetching the items, whose onPreExecute shows a fresh
				// progress dialog in the shared field.
				if (AppUtils.isNetworkAvailable(activity)) {
					new OrderItemsTask(orderId, transactionId, itemCount, total).execute();
				} else {
					AppUtils.showToast(
							activity,
							"Please Check Your Internet Connection");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(activity,
					R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}

	/**
	 * Fetches order items from server and store it into local database
	 */
	private class OrderItemsTask extends AsyncTask<Void, Void, String> {

		/**
		 * Stays null on a missing response or an exception, which onPostExecute treats as a
		 * network error.
		 */
		String resultText = null;
		org.ksoap2.serialization.SoapObject soapResponse;
		JSONObject itemJson = null;
		JSONArray jsonArray = null;
		int orderId, itemCount;
		double total;
		String transactionId;
		/**
		 * Filled once per run; each task instance is executed only once, so the list never holds
		 * items from an earlier run.
		 */
		List<Item> items = new ArrayList<>();

		public OrderItemsTask(int orderId, String transactionId, int itemCount,
				double total) {
			super();
			this.orderId = orderId;
			this.transactionId = transactionId;
			this.itemCount = itemCount;
			this.total = total;
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				// Fetches the order's items as a JSON array string for the given order id.
				soapResponse = OrderServiceApi.getOrderItemDetails(context,
						orderId);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null) {
					resultText = soapResponse.getProperty(
							"get_orderItemdetailsbyOrderIDResult").toString();
					Log.e("result", "*********" + resultText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				Log.e("result", "*********" + result);
				// Never changes, so the detail screen is always opened with position 0.
				int displayOrder=0;
				try {
					// A missing key or a value of the wrong type throws JSONException, which
					// abandons the whole batch: nothing is inserted, nothing is saved and no
					// screen opens.
					jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);
					for (int i = 0; i < jsonArray.length(); i++) {
						itemJson = jsonArray.getJSONObject(i);
						Item item = new Item();

						if (itemJson.getString("BarCode") != null) {
							item.setBarCode(itemJson
									.getString("BarCode"));
						}
						if (itemJson
								.getString("PickingCatName") != null) {
							item.setBusinessTypeCategoryName(itemJson
						.getString("PickingCatName"));
				}

						if (itemJson.getString("Description") != null) {
							item.setDescription(itemJson
									.getString("Description"));
						}
						// The order id comes from the task, not the JSON, so every item is linked
						// to the order that was requested.
						item.setOrderId(orderId);
						item.setDiscount(itemJson
								.getDouble("Discount"));
						if (itemJson.getString("ImagePath") != null) {
							item.setImagePath(itemJson.getString("ImagePath"));
						}
						item.setItemId(itemJson.getInt("ItemId"));
						if (itemJson.getString("ItemName") != null) {
							item.setItemName(itemJson.getString("ItemName"));
						}
						item.setPrice(itemJson.getDouble("Price"));
						item.setQuantity(itemJson.getInt("Quantity"));
						item.setTotal(itemJson.getDouble("Total"));
						// Every fetched item starts with the same picked status of 2 and is tagged
						// with this adapter's store name.
						item.setIsPicked(2);
						item.setStoreName(storeName);
						item.setPlanoLabel(itemJson
								.getString("PlanoLabel"));
						item.setItemMrps(itemJson.getString("ItemMRPs"));

						if (itemJson.getString("SKUCode") != null) {
							item.setSkuCode(itemJson.getString("SKUCode"));
						}
						if (itemJson.getString("MinPurchaseDisp") != null) {
							item.setMinPurchaseDisp(itemJson.getString("MinPurchaseDisp"));
						}
						if (itemJson.getString("UOM") != null) {
							item.setUom(itemJson.getString("UOM"));
						}
						item.setMinPurchase(itemJson.getDouble("MinPurchase"));
						item.setOfferId(itemJson
								.getInt("OfferID"));
						// Every item also starts with a modified flag of 0.
						item.setIsModified(0);
						item.setMasterCartId(itemJson
								.getInt("MasterCartID"));
						item.setCartId(itemJson.getInt("CartID"));
						item.setMinPurchaseCust(itemJson
								.getDouble("MinPurchase_cust"));

						if (itemJson
								.getString("OfferDescription") != null) {
							item.setOfferDescription(itemJson
									.getString("OfferDescription"));
						}
						if (itemJson
								.getString("MasterItemName") != null) {
							item.setMasterItemName(itemJson
									.getString("MasterItemName"));
						}
						if (itemJson
								.getString("FreeItemName") != null) {
							item.setFreeItemName(itemJson
									.getString("FreeItemName"));
						}
						item.setIsGroupOffer(itemJson.getInt("isgroupoffer"));
						item.setOfferQty(itemJson.getInt("OfferQty"));
						item.setPurchaseQty(itemJson
								.getInt("PurchaseQty"));
						item.setGroupNo(itemJson.getInt("GroupNo"));
						item.setAviledOffer(itemJson.getInt("AvailedOffer"));

						items.add(item);
					}
					db = new OrderDatabaseHelper(context);
					if (db != null) {

						// PickupStart is committed as "true" before the items are inserted.
						prefsEditor = prefs.edit();
						prefsEditor.putString("PickupStart",
								"true");
						prefsEditor.commit();

						// An empty array still records the order and opens the detail screen, just
						// with no items inserted.
						if (items.size() > 0) {
							db.insertOrderItems(items, "Pending");
						}
						Intent pickingIntent = new Intent(activity,
								OrderDetailActivity.class);
						pickingIntent
								.putExtra("Position", displayOrder);

						// These values are committed before startActivity; Total is stored as
						// text, e.g. 450.5 becomes "450.5".
						prefsEditor.putInt("OrderDetailID", orderId);
						prefsEditor.putString("TransactionId",
								transactionId);
						prefsEditor.putInt("NoofItems", itemCount);
						prefsEditor.putString("Total", total + "");
						prefsEditor.commit();
						activity.startActivity(pickingIntent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The dialog was already dismissed above; the error dialog finishes the activity
				// when the user taps OK.
				progressDialog.dismiss();
				showNetworkErrorDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog(activity,
					R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}

	/**
	 * wrapper class for pending order list item views
	 */
	public static class PendingViewHolder {

		/**
		 * Holds the row's views so a recycled row is bound again without repeated findViewById
		 * calls; filled once at inflation and kept as the row's tag.
		 */
		TextView transactionIdText, customerName, totalText, customerAddress,
				pickupUserName, pickupStart, deliverySlotTime, distance,
				deliveryMobile, registeredMobile,customerRemarks,callCenterRemarks;
		ImageView sourceImage, colorIndicator, paymentModeImage,
				deliveryMobileIcon, registeredMobileIcon;
		RelativeLayout pickupUserLayout, deliveryMobileLayout,
				registeredMobileLayout;
		LinearLayout listItemLayout;
	}
}
