/*
 * Shows one order's delivery details, all taken from the launching intent's extras, and lets the
 * user call the customer, open the address on a map, view the items or mark the order delivered.
 * onCreate copies every extra into fields before bindViews, because bindViews both fills the views
 * from those fields and builds click handlers that forward them to the next screens. Marking
 * delivered runs AcknowledgeOrderTask, which sends the order id, the current time and the stored
 * user name to the server off the UI thread. The screen closes once the server returns a result.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("SimpleDateFormat")
public class DeliveryActivity extends BaseActivity {

	TextView customerNameView, addressView,nearestLocationView, userNameView, deliveredView,
	deliverySlotView,mobileView,deliveryMobileView, deliveryDateView, transactionIdView,
	paymentModeView, totalView,viewItemsView;
	ImageView mobileIcon, sourceIcon,deliveryMobileIcon, paymentModeIcon;
	RelativeLayout mobileRow,deliveryMobileRow;
	LinearLayout addressRow;
	SharedPreferences preferences = null;
	SharedPreferences.Editor prefsEditor = null;
	String customerName, mobile, deliveryMobile,transactionId,
	deliveryDate,deliverySlot,pickItemStatus,address, locality, customerOrderSource,nearestLocation, userName,paymentMode,
	carriedAssets,deliveryLatitude, deliveryLongitude, latitude, longitude,couponCode;
	
	int paymentModeId,orderDetailId,carriedAssetCount;
	double total,voucherLimit,deliveryCharges,couponValue,minBillAmount,amountPaidOnline;
    
	private LoadingDialog loadingDialog;
	
	/**
	 * Public static, set to the newest instance in onCreate and never cleared in this class, so
	 * anything reading it gets that instance even after it finishes.
	 */
	public static Activity currentActivity = null;

	private void bindViews() {
		
		transactionIdView = (TextView) findViewById(R.id.txvTransactionId);
		sourceIcon = (ImageView) findViewById(R.id.imgSource);
		paymentModeIcon = (ImageView) findViewById(R.id.imgPaymentMode);
		customerNameView = (TextView) findViewById(R.id.txvCustomerName);
		totalView = (TextView) findViewById(R.id.txvTotal);
		addressView = (TextView) findViewById(R.id.txvCustomerAddress);
		nearestLocationView = (TextView) findViewById(R.id.txvNearestLocation);
		userNameView = (TextView) findViewById(R.id.txvUserNameDelivery);
		deliveredView = (TextView) findViewById(R.id.txvDelivered);
		deliverySlotView = (TextView) findViewById(R.id.txvDeliverSlotTime);
		mobileView = (TextView) findViewById(R.id.txvMobile);
		deliveryMobileView = (TextView) findViewById(R.id.txvDeliveryMobile);
		deliveryDateView = (TextView) findViewById(R.id.txvDeliverDate);
		paymentModeView = (TextView) findViewById(R.id.txvPaymentMode);
		viewItemsView = (TextView) findViewById(R.id.txvViewItems);
		
		mobileIcon = (ImageView) findViewById(R.id.imgMobile);
		deliveryMobileIcon = (ImageView) findViewById(R.id.imgDeliveryMobile);

		
		mobileRow = (RelativeLayout) findViewById(R.id.rlMobile);
		deliveryMobileRow = (RelativeLayout) findViewById(R.id.rlDeliveryMobile);
		addressRow=(LinearLayout) findViewById(R.id.ll_locateaddress);
		
		
		// Passes the order, payment, coupon and asset values on to ViewItemsActivity;
		// DeliveryCharges goes out as the double built in onCreate, although it arrived as an int.
		viewItemsView.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					ViewItemsActivity.class);
			intent.putExtra("Name", customerName);
			intent.putExtra("OrderDetailID",orderDetailId);
			intent.putExtra("TransactionId", transactionId);
			intent.putExtra("PaymentModeID", paymentModeId);
			intent.putExtra("PaymentMode", paymentMode);
			intent.putExtra("Total", total);
			intent.putExtra("CarriedAssets",carriedAssets);
			intent.putExtra("CarriedAssetCount", carriedAssetCount);
			intent.putExtra("VoucherLimitFrom",voucherLimit);
			intent.putExtra("DeliveryCharges",deliveryCharges);
			intent.putExtra("CouponValue",couponValue);
			intent.putExtra("CouponCode",couponCode);
			intent.putExtra("MinBillAmount",minBillAmount);
			intent.putExtra("AmountPaidOnline",amountPaidOnline);
			
			startActivity(intent);
		}
		});
		
		addressRow.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
				
			// Both coordinate pairs, the address and the locality are forwarded under the same
			// keys onCreate read them from, spelled as they stand.
			Intent i = new Intent(
				getApplicationContext(), MapActivity.class);
			i.putExtra("Latitude", latitude);
			i.putExtra("Langitude", longitude);
			i.putExtra("Delv_Latitude", deliveryLatitude);
			i.putExtra("Delv_Langitude", deliveryLongitude);
			i.putExtra("Address", address);
			i.putExtra("Locatity", locality);
			startActivity(i);
			}
		});
		
		deliveredView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cash orders get a confirmation dialog first; both paths end in the same network
				// check and AcknowledgeOrderTask.
				if (paymentModeId == 1) { // Cash on delivery
					showCompleteDialog("Please collect cash from customer");
				} else {
					// Without a network the task never starts and only a toast is shown, so the
					// order stays unacknowledged.
					if (AppUtils.isNetworkAvailable(DeliveryActivity.this))
						new AcknowledgeOrderTask().execute();
					else
						AppUtils.showToast(DeliveryActivity.this,"Please Check Your Internet Connection");
				}
			}
		});
		mobileRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCallDialog(mobile);
			}
		});
		deliveryMobileRow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCallDialog(deliveryMobile);
			}
		});

		transactionIdView.setText(transactionId);
		// customerOrderSource must be non-null here; any value other than MobileApp, compared
		// ignoring case, gets the web icon.
		if (customerOrderSource.equalsIgnoreCase("MobileApp"))
			sourceIcon.setBackgroundResource(R.drawable.mobile);
		else
			sourceIcon.setBackgroundResource(R.drawable.web);

		// The Name extra must be present, since toUpperCase is called on it.
		customerNameView.setText(customerName.toUpperCase());
		
		addressView.setText("Delivery Address: "+address);

		// Cash totals are rounded for display, e.g. 123.6 shows as 124, while other modes show the
		// raw double, 123.6.
		if (paymentModeId == 1) {
			paymentModeIcon.setBackgroundResource(R.drawable.cash_icon);
			totalView.setText(getResources().getString(R.string.Rs) + Math.round(total));
		} else {
			paymentModeIcon.setBackgroundResource(R.drawable.online_payment);
			totalView.setText(getResources().getString(R.string.Rs) + total);
		}

		deliverySlotView.setText("Delivery Time: "+deliverySlot);
		deliveryDateView.setText("Delivery Date: "+deliveryDate);
		mobileView.setText("Registered Mobile No: "+mobile);
		deliveryMobileView.setText("Delivery Mobile No: "+deliveryMobile);
		nearestLocationView.setText("Nearest Location: "+nearestLocation);
		paymentModeView.setText(paymentMode);
	}


	private void showCallDialog(final String phoneNumber) {

		new AlertDialog.Builder(DeliveryActivity.this)
				.setTitle("Alert")
				.setMessage("Call: " + phoneNumber)
				.setCancelable(false)
				.setPositiveButton(R.string.call,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// ACTION_CALL dials at once instead of opening the dialer and
								// needs the CALL_PHONE permission; this dialog is the only
								// confirmation before the call.
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent.setData(Uri.parse("tel:"
										+ phoneNumber));
							
								DeliveryActivity.this.startActivity(callIntent);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	private void showCompleteDialog(String message) {

		new AlertDialog.Builder(DeliveryActivity.this)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.complete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Cash orders reach the network check only after the user confirms
						// collection.
						if (AppUtils.isNetworkAvailable(DeliveryActivity.this))
						new AcknowledgeOrderTask().execute();
						else
						AppUtils.showToast(DeliveryActivity.this,"Please Check Your Internet Connection");
					}
				})
		.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).show();
		
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
		
		currentActivity=this;
		
		getSupportActionBar().setTitle("Delivery App");

		preferences = getSharedPreferences("preferences",Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();

		// The user name is sent with the acknowledgement; an absent key sends an empty string.
		userName = preferences.getString("UserName", "");
		
		// Extras are used without a null check, so this screen must be started with them; absent
		// string keys leave null fields and absent number keys leave 0.
		Bundle extras = getIntent().getExtras();
		
			 paymentModeId = extras.getInt("PaymentModeID");
			 orderDetailId = extras.getInt("OrderDetailID");
			 total = extras.getDouble("Total");
			 customerName = extras.getString("Name");
			 mobile = extras.getString("Mobile");
			 deliveryMobile = extras.getString("deliverymobile");
			 transactionId = extras.getString("TransactionId");
			 deliveryDate = extras.getString("Deliverydate");
			 deliverySlot = extras.getString("DeliverySlot1");
			 pickItemStatus = extras.getString("PickItemStatus");
			 address = extras.getString("Address");
			 locality = extras.getString("Locatity");
			 nearestLocation = extras.getString("SelectedLocation");
			 customerOrderSource = extras.getString("CustomerOrderSource");
			 paymentMode = extras.getString("PaymentMode");
			 deliveryLatitude = extras.getString("Delv_Latitude");
	     	 deliveryLongitude = extras.getString("Delv_Langitude");
			 latitude = extras.getString("Latitude");
	     	 longitude = extras.getString("Langitude");
	     	 carriedAssetCount = extras.getInt("CarriedAssetCount");
	     	 carriedAssets = extras.getString("CarriedAssets");
	     	 voucherLimit =extras.getDouble("VoucherLimitFrom");
	     	 // DeliveryCharges arrives as an int and becomes a double through its text, e.g. 40
	     	 // becomes '40' and then 40.0; a missing key gives 0.0.
	     	 deliveryCharges = Double.parseDouble(""+extras.getInt("DeliveryCharges"));
	     	 couponCode = extras.getString("CouponCode");
	     	 couponValue = extras.getDouble("CouponValue");
	     	 minBillAmount=extras.getDouble("MinBillAmount");
	     	 amountPaidOnline=extras.getDouble("AmountPaidOnline");

		bindViews();
	}
	
	/**
	 * result stays null when the call throws or returns null, and onPostExecute treats null as the
	 * signal to keep the screen open.
	 */
	private class AcknowledgeOrderTask extends AsyncTask<Void, Void, String> {
		String result = null;
		SoapObject response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread and kept in the activity field so that onPostExecute can
			// dismiss it.
			loadingDialog = new LoadingDialog(DeliveryActivity.this,
					R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The acknowledgement time is the device clock at send time: day, month
				// abbreviation, year and 24-hour time in the default locale.
				Date todaysDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMM yyyy HH:mm:ss");
				String formattedTodaysDate = sdf.format(todaysDate);

				response = OrderServiceApi.insertOrderDeliveryAcknowledgement(getApplicationContext(),orderDetailId, formattedTodaysDate,userName);
				Log.e("soapObject", "*********" + response);

				if (response != null) {
					// Any exception from the call or from this lookup is caught below, leaving
					// result null.
					result = response.getProperty("Insert_orderacknowledgementdetailsResult").toString();
					Log.e("result", "*********" + result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both outcomes.
			if (loadingDialog != null)
				loadingDialog.dismiss();

			// A null result leaves the screen open with no message, so the user can tap Delivered
			// again; any non-null text, whatever it says, is shown as a toast and the screen
			// closes.
			if (result != null){
				Log.e("Insert_orderacknowledgementdetailsResult","*********"+result);
				AppUtils.showToast(DeliveryActivity.this.getApplicationContext(),result);
				finish();
			}
		}
	}

}
