/*
 * Runs the payment step of a delivery. It reads the order from shared preferences and intent
 * extras, then works out the balance after returned items. The user can then record cash, card,
 * two denomination-based coupon modes (SOD and TR) and physical coupons. Each tender dialog writes
 * its own amount field and rebuilds totalCollected as the sum of all five. validatePayment checks
 * that sum against amountPayable with a rule per tender, and submitOrder then builds item and
 * payment JSON that OrderSubmitTask posts over SOAP. Denomination lists come from the server
 * through DenominationLoadTask, which fills the shared dialog table whose fields
 * DenominationWatcher tracks, while GPS fixes supply the coordinates sent with the order.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Denomination;
import com.dalbenia.heritageadmin.model.Item;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LocationListener for GPS fixes and as the click listener for the Delivered
 * button and the five tender rows; onClick tells them apart by comparing view references.
 */
public class PaymentModeActivity extends BaseActivity implements LocationListener, OnClickListener{

	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static Activity currentActivity = null;
	TextView amountPayableView,paymentModeView,paidAmountLabel,returnAmountLabel,paidAmountView,returnAmountView,payableAmountLabel;
	TextView payableAmountView;
	TextView paidAmountSummaryView,cashOnDeliveryAmountView,cardSwipingAmountView,sodexoAmountView,ticketRestaurantAmountView,physicalCouponsAmountView,deliveredButton;
	TextView couponTextView;
	LinearLayout amountPaidLayout,prepaidReturnLayout,mainPaymentModeLayout;
	RelativeLayout cashOnDeliveryRow,cardSwipingRow,sodexoRow,ticketRestaurantRow,physicalCouponsRow;
	
	/**
	 * Each tender dialog is created anew every time it opens; these fields point at the latest one
	 * so the OK handlers and the apply methods can dismiss it.
	 */
	Dialog cashDialog,cardDialog,denominationDialog,physicalCouponDialog;
	/**
	 * Shared by both background tasks; each onPreExecute replaces it with a new spinner dialog,
	 * and each onPostExecute dismisses it.
	 */
	private LoadingDialog loadingDialog;
	LocationManager locationManager;
	Location lastLocation;
	String bestProvider;
    OrderDatabaseHelper orderStore;
	SharedPreferences preferences=null;
	
    CheckBox takeLocationCheckBox;
    /**
     * Written by onLocationChanged and by fetchLocation; both stay 0 until a fix arrives, and
     * OrderSubmitTask sends them only when both are above zero.
     */
    double latitude, longitude;
    /**
     * Follows the take-location check box; it starts true and changes only when the box is
     * toggled, and when false empty coordinates are sent with the order.
     */
    boolean sendLocation=true;
    
    
	/**
	 * Identifiers read from preferences in onCreate; returnedItemCount is filled by computeBalance
	 * with the number of items whose isReturned() is not 1.
	 */
	int orderDetailId,userId,customerId,businessTypeId,businessUserId,returnedItemCount,businessBranchId,paymentModeId;
	/**
	 * Per-tender amounts entered in the dialogs; each is zero until its dialog accepts a value,
	 * and totalCollected is always rebuilt as their sum rather than adjusted, so re-entering a
	 * tender replaces its earlier amount instead of adding to it.
	 */
	double  returnedItemsTotal,totalAmount,cashAmount,cardAmount,sodexoAmount,ticketRestaurantAmount,physicalCouponAmount;
	/**
	 * cashToRecord is the cash figure passed to the server; it is reset to the rounded balance or
	 * to totalCollected at several points and reduced again in submitOrder, so its value depends
	 * on which path ran last.
	 */
	double voucherLimit,deliveryCharges, couponValue,minBillAmount,amountPaidOnline,cashToRecord;
	/**
	 * Balance still owed: computed by computeBalance, possibly raised by the coupon revert dialog,
	 * and the reference for every limit check on the tenders.
	 */
	double amountPayable;
	String userName,transactionId,paymentModeName,storeCode,customerName,couponCode;
	
	/**
	 * Rebuilt on each submitOrder call from the reloaded items and the current tender fields.
	 */
	JSONArray paymentsJson = null,itemsJson=null;
	/**
	 * Accepted denomination counts per mode, keyed by the tender amount as a string with the count
	 * also stored as a string; createDenominationField reads them to prefill a reopened dialog and
	 * submitOrder turns them into AmountXCount text.
	 */
	JSONObject cashDenominations = new JSONObject();
	JSONObject sodexoDenominations = new JSONObject();
	JSONObject ticketDenominations = new JSONObject();
	
	/**
	 * Replaced by loadItems with the list read from the database for this order.
	 */
	List<Item> items = new ArrayList<Item>();
	
	// Online payment page template
	String onlinePaymentUrl = "https://www.payments.example/OnlinePayment.aspx?TotalPaidAmount=AMOUNT&OPTransactionID=TRANID&PaymentGatewayID=2&CName=NAME&OpType=M";
	
	/***************************** PAYMENT MODES *****************************/
	
	// Cash on Delivery
	EditText receivedAmountInput;
	/**
	 * receivedAmountText keeps the last accepted cash text to prefill the cash dialog;
	 * selectedPaymentMode is set to paymentModeName only when paymentModeId is not 1.
	 */
	String receivedAmountText = "",selectedPaymentMode = "Cash";
	TextView billAmountView,changeLabel,changeAmountView,errorView;
	/**
	 * changeDue is the change figure shown in the cash dialog; totalCollected is the sum of all
	 * five tender amounts.
	 */
	double changeDue=0,totalCollected=0;
	/**
	 * How far coupon tenders may exceed amountPayable; with a balance of 300, totals from 300 up
	 * to 350 pass.
	 */
	int overpayTolerance=50;
	
	// Card Swiping
	EditText cardAmountInput,cardMidInput,cardTidInput,cardAuthCodeInput;
	/**
	 * Last card inputs, kept so a reopened card dialog shows what was entered before.
	 */
	String cardAmountText = "",cardMid="",cardTid="",cardAuthCode="";
	/**
	 * Set only by the coupon revert dialog when, with paymentModeId 2, the restored total exceeds
	 * amountPaidOnline; onClick then sends Delivered through validatePayment instead of submitting
	 * at once.
	 */
	boolean paidOnline=false;
	
	// Sodexo & Ticket Restaurant
	TextView denominationTotalView;
	/**
	 * One Denomination per tender amount for each mode, rebuilt by DenominationLoadTask; a list
	 * index equals the id given to its EditText, which is how DenominationWatcher finds the entry
	 * to update.
	 */
	ArrayList<Denomination> cashTenders = new ArrayList<>();
	ArrayList<Denomination> sodexoTenders = new ArrayList<>();
	ArrayList<Denomination> ticketTenders = new ArrayList<>();
	
	/**
	 * Table of the denomination dialog currently open; DenominationLoadTask adds one row per
	 * tender amount to it.
	 */
	TableLayout denominationTable;
	
	// Physical Coupons
	EditText couponCodeInput,couponAmountInput;
	/**
	 * Last physical coupon inputs, kept to prefill the dialog when it opens again.
	 */
	String physicalCouponCode = "",physicalCouponAmountText = "";
	
	/**
	 * Reads order state, computes the balance, binds the views and applies the voucher rule; the
	 * location request comes first so fixes can arrive while the user enters tenders.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentmode);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS updates with no minimum time or distance feed onLocationChanged until onStop removes
        // them.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);
		
		currentActivity = this;
		// Order and user identifiers come from the preferences file; customer, voucher, coupon and
		// online-payment values come from the intent extras.
		preferences = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
		storeCode = preferences.getString("Store","");
    	userId = preferences.getInt("UserId",0);
    	customerId = preferences.getInt("customerid",0);
    	businessTypeId = preferences.getInt("BusinessTypeId",0);
    	businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId",0);
		userName = preferences.getString("UserName", "");
		// The launching intent must carry extras, since the bundle is used without a check; a
		// missing double key reads as 0 and a missing string key as null.
		Bundle bundle = getIntent().getExtras();
		customerName = bundle.getString("Name");
		voucherLimit = bundle.getDouble("VoucherLimitFrom");
		deliveryCharges = bundle.getDouble("DeliveryCharges");
		couponCode = bundle.getString("CouponCode");
		couponValue = bundle.getDouble("CouponValue");
		minBillAmount = bundle.getDouble("MinBillAmount");
		amountPaidOnline = bundle.getDouble("AmountPaidOnline");
		
		orderDetailId  = preferences.getInt("OrderDetailID",0);
		transactionId = preferences.getString("TransactionId", "");
		paymentModeId = preferences.getInt("PaymentModeID", 0);
		paymentModeName = preferences.getString("PaymentMode", "");
		// Total is stored as a string and parsed here; a missing key yields 0.
		totalAmount    = Double.parseDouble(preferences.getString("Total","0"));

		Log.e(logTag, "orderId:: "+orderDetailId+", paymentModeId:: "+paymentModeId+", paymentMode:: "+paymentModeName+", total:: "+totalAmount+", transactionId:: "+transactionId);
		// Must run before bindViews, which displays amountPayable. It must also run before the
		// voucher check, because loadItems inside it creates orderStore.
		amountPayable = computeBalance();
		
		bindViews();
		// Voucher rule: with voucherLimit 400 the threshold is 300, so a balance of 250 opens the
		// free-item prompt, while 320 records status 0 through orderStore at once.
		if(amountPayable > 0 && voucherLimit > 0){
			double voucherThreshold = voucherLimit * 0.75;
			if(amountPayable < voucherThreshold){
				String message = "As amount payable is less than 75% of voucher amount, You should take Voucher Free Item: "+orderStore.getVoucherFreeItemName(orderDetailId, storeCode)+" from customer";
				showCashConfirm(message);
			}else{
				orderStore.updateVoucherFreeItemStatus(orderDetailId, storeCode, 0);
			}
		}
	}
	
	/**
	 * Shows a non-cancelable message; action 1 makes OK continue to confirmCollectedAmount, which
	 * validatePayment uses for cash overpayment, while any other value only closes the alert and
	 * leaves the user on the screen.
	 */
	private void showAlert(String message,final int action){
    	AlertDialog dialog = new AlertDialog.Builder(this)
    			.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                if(action == 1){
		                	confirmCollectedAmount();
		                }
		           }
		       }).show();
    }
	
	/**
	 * Prompts for the voucher free item; OK records status 1 through orderStore, and Cancel closes
	 * the whole activity so payment cannot go on without answering.
	 */
	private void showCashConfirm(String message){
    	AlertDialog dialog = new AlertDialog.Builder(this)
    			.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                orderStore.updateVoucherFreeItemStatus(orderDetailId, storeCode, 1);
		           }
		       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                finish();
		           }
		       }).show();
    }
	
	/**
	 * Adds the reverted coupon back to amountPayable when OK is pressed. With paymentModeId 2 the
	 * restored total is compared with amountPaidOnline: if larger, the difference becomes the new
	 * balance and the tender layout appears; otherwise the surplus is shown as a return. Other
	 * modes just add the coupon back. Because this runs on a later button press, the voucher check
	 * in onCreate has already used the balance without the coupon.
	 */
	private void showCouponRevertDialog(String message){
    	AlertDialog dialog = new AlertDialog.Builder(this)
    			.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                couponTextView.setText("As total amount is less than minimum bill amount customer applied coupon:"+couponCode+" worth "+getResources().getString(R.string.Rs)+String.format("%.2f", couponValue)+" reverted");
		                couponTextView.setVisibility(View.VISIBLE);
		                if(paymentModeId == 2){
		                	prepaidReturnLayout.setVisibility(View.VISIBLE);
		                	paidAmountLabel.setVisibility(View.VISIBLE);
		                	paidAmountView.setVisibility(View.VISIBLE);
		                	paidAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPaidOnline));
		                	payableAmountLabel.setVisibility(View.GONE);
		                	payableAmountView.setVisibility(View.GONE);
		                	// Example: balance 180 plus coupon 50 is 230; with 200 paid online,
		                	// paidOnline becomes true and 30 is left to collect.
		                	if((amountPayable+couponValue) > amountPaidOnline){
		                		paidOnline = true;
		                		// A gross total equal to deliveryCharges is displayed as 0, the
		                		// same display rule bindViews uses.
		                		if(amountPayable+couponValue == deliveryCharges){
		                			amountPayableView.setText(getResources().getString(R.string.Rs)+"0");
		                		}else{
		                			amountPayableView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable+couponValue));
		                		}
		                		amountPayable = (amountPayable+couponValue)-amountPaidOnline;
		                		mainPaymentModeLayout.setVisibility(View.VISIBLE);
		                		returnAmountLabel.setVisibility(View.GONE);
		                		returnAmountView.setVisibility(View.GONE);
		                		payableAmountLabel.setVisibility(View.VISIBLE);
		                		payableAmountView.setVisibility(View.VISIBLE);
		                		payableAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable));
		                	}else{
		                		amountPayable = (amountPayable+couponValue);
		                		returnAmountLabel.setVisibility(View.VISIBLE);
		                		returnAmountView.setVisibility(View.VISIBLE);
		                		returnAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPaidOnline-amountPayable));
		                		if(amountPayable == deliveryCharges){
		                			amountPayableView.setText(getResources().getString(R.string.Rs)+"0");
		                		}else{
		                			amountPayableView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable));
		                		}
		                	}
		                }else{
		                	prepaidReturnLayout.setVisibility(View.GONE);
		                	amountPayable = (amountPayable+couponValue);
		                	if(amountPayable == deliveryCharges){
	                			amountPayableView.setText(getResources().getString(R.string.Rs)+"0");
	                		}else{
	                			amountPayableView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable));
	                		}
		                }
		           }
		       }).show();
    }
	
	/**
	 * Sums denomination times count for the given mode and shows it in the open dialog; CASH and
	 * SOD pick their own lists and any other mode uses the TR list. Example: 2 × 100 and 3 × 50
	 * give Amount 350.00.
	 */
	private void refreshDenominationTotal(String mode){
		double amount = 0;
		if(mode.equalsIgnoreCase("CASH")){
			for(int i=0;i<cashTenders.size();i++){
				if(cashTenders.get(i).getCount() > 0){
					int count = cashTenders.get(i).getCount();
					amount = amount+(cashTenders.get(i).getDenomination()*count);
				}
			}
		}else if(mode.equalsIgnoreCase("SOD")){
			for(int i=0;i<sodexoTenders.size();i++){
				if(sodexoTenders.get(i).getCount() > 0){
					int count = sodexoTenders.get(i).getCount();
					amount = amount+(sodexoTenders.get(i).getDenomination()*count);
				}
			}
		}else{
			for(int i=0;i<ticketTenders.size();i++){
				if(ticketTenders.get(i).getCount() > 0){
					int count = ticketTenders.get(i).getCount();
					amount = amount+(ticketTenders.get(i).getDenomination()*count);
				}
			}
		}
		denominationTotalView.setText("Amount: "+getResources().getString(R.string.Rs)+String.format("%.2f", amount));
	}
	
	/**
	 * Runs on every onResume. A disabled GPS provider takes precedence and shows a blocking dialog
	 * whose OK opens the location settings and whose Cancel closes the activity; only when GPS is
	 * on but the network provider is off does a toast appear instead.
	 */
	private void checkLocationProviders() {
		locationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		boolean enabled=false ;
		 boolean network_enabled=false ;
		try {
			 enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			 network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			network_enabled = false;
		}
		if (!enabled || !network_enabled) {
			if(!enabled){
			
			AlertDialog alertDialog = new AlertDialog.Builder(PaymentModeActivity.this)
			.setMessage("Enable GPS")
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(myIntent);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						finish();
					}
				}).show();
		
	} else if (!network_enabled) {
		Toast.makeText(getApplicationContext(), "Check your network connection", Toast.LENGTH_SHORT).show();
	}

		}
	}
         
	/**
	 * Binds the layout and fills it from the current fields. Its only call is from onCreate,
	 * before any tender is entered, so the zero checks hide every tender line and the paid
	 * summary. It ends by running the coupon revert check.
	 */
	private void bindViews(){
		amountPayableView = (TextView)findViewById(R.id.txv_amount_payable);
		paymentModeView = (TextView)findViewById(R.id.txv_paymentmode);
		paidAmountLabel = (TextView)findViewById(R.id.txv_paidamount_text);
		returnAmountLabel = (TextView)findViewById(R.id.txv_returnamount_text);
		paidAmountView = (TextView)findViewById(R.id.txv_paidamount);
		returnAmountView = (TextView)findViewById(R.id.txv_returnamount);
		payableAmountLabel = (TextView)findViewById(R.id.txv_payableamount_text);
		payableAmountView = (TextView)findViewById(R.id.txv_payableamount);
		deliveredButton = (TextView)findViewById(R.id.txv_delivered);
		
		deliveredButton.setOnClickListener(this);
		payableAmountLabel.setVisibility(View.GONE);
		payableAmountView.setVisibility(View.GONE);
		 takeLocationCheckBox = (CheckBox) findViewById(R.id.rbtn_take_location);
         takeLocationCheckBox
                 .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                     @Override
                     public void onCheckedChanged(CompoundButton buttonView,
                             boolean isChecked) {
                    	 // Only the flag changes here; the coordinates themselves keep being
                    	 // collected either way.
                    	 sendLocation = isChecked;
                     }
                 });     
		prepaidReturnLayout = (LinearLayout)findViewById(R.id.ll_prepaidreturn);
		mainPaymentModeLayout = (LinearLayout)findViewById(R.id.ll_main_payment_mode);
		amountPaidLayout = (LinearLayout)findViewById(R.id.ll_amountpaid);
		cashOnDeliveryRow = (RelativeLayout)findViewById(R.id.rl_cashondelivery);
		cardSwipingRow = (RelativeLayout)findViewById(R.id.rl_card_swiping);
		sodexoRow = (RelativeLayout)findViewById(R.id.rl_sodexo);
		ticketRestaurantRow = (RelativeLayout)findViewById(R.id.rl_ticketrestaurant);
		physicalCouponsRow = (RelativeLayout)findViewById(R.id.rl_physical_coupons);
		paidAmountSummaryView = (TextView)findViewById(R.id.txv_paid_amount);
		cashOnDeliveryAmountView = (TextView)findViewById(R.id.txv_cash_on_delivery_amount);
		cardSwipingAmountView = (TextView)findViewById(R.id.txv_card_swiping_amount);
		sodexoAmountView = (TextView)findViewById(R.id.txv_sodexocoupons_amount);
		ticketRestaurantAmountView = (TextView)findViewById(R.id.txv_ticketrestaurant_amount);
		physicalCouponsAmountView = (TextView)findViewById(R.id.txv_physical_coupons_amount);
		couponTextView = (TextView)findViewById(R.id.txv_coupon_text);
		
		couponTextView.setVisibility(View.GONE);
		if(totalCollected > 0){
			paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
			amountPaidLayout.setVisibility(View.VISIBLE);
		}else{
			amountPaidLayout.setVisibility(View.GONE);
		}
		if(cashAmount > 0){
			cashOnDeliveryAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", cashAmount));
			cashOnDeliveryAmountView.setVisibility(View.VISIBLE);
		}else{
			cashOnDeliveryAmountView.setVisibility(View.GONE);
		}
		if(cardAmount > 0){
			cardSwipingAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", cardAmount));
			cardSwipingAmountView.setVisibility(View.VISIBLE);
		}else{
			cardSwipingAmountView.setVisibility(View.GONE);
		}
		if(sodexoAmount > 0){
			sodexoAmountView.setText(getResources().getString(R.string.Rs)+sodexoAmount);
			sodexoAmountView.setVisibility(View.VISIBLE);
		}else{
			sodexoAmountView.setVisibility(View.GONE);
		}
		if(ticketRestaurantAmount > 0){
			ticketRestaurantAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", ticketRestaurantAmount));
			ticketRestaurantAmountView.setVisibility(View.VISIBLE);
		}else{
			ticketRestaurantAmountView.setVisibility(View.GONE);
		}
		if(physicalCouponAmount > 0){
			physicalCouponsAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", physicalCouponAmount));
			physicalCouponsAmountView.setVisibility(View.VISIBLE);
		}else{
			physicalCouponsAmountView.setVisibility(View.GONE);
		}
		
		cashOnDeliveryRow.setOnClickListener(this);
		cardSwipingRow.setOnClickListener(this);
		sodexoRow.setOnClickListener(this);
		ticketRestaurantRow.setOnClickListener(this);
		physicalCouponsRow.setOnClickListener(this);
		// A balance equal to deliveryCharges is shown as 0 while amountPayable keeps its value;
		// validatePayment submits such an order without checking tenders.
		if(amountPayable == deliveryCharges){
			amountPayableView.setText(getResources().getString(R.string.Rs)+"0");
		}else{
			amountPayableView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable));
		}
		paidAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalAmount));
		returnAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", returnedItemsTotal));
		paymentModeView.setText(paymentModeName);
		
		// Only paymentModeId 1 shows the tender rows at first; other modes show the prepaid
		// summary and take their mode name as selectedPaymentMode.
		if(paymentModeId == 1){
			prepaidReturnLayout.setVisibility(View.GONE);
			mainPaymentModeLayout.setVisibility(View.VISIBLE);
		}else{
			prepaidReturnLayout.setVisibility(View.VISIBLE);
			mainPaymentModeLayout.setVisibility(View.GONE);
			selectedPaymentMode = paymentModeName;
		}
		
		// Coupon revert check, skipped when the balance is zero or equals deliveryCharges.
		// Example: balance 180 and coupon 50 give 230; with minBillAmount 300 the coupon is
		// reverted.
		if(amountPayable > 0 && deliveryCharges != amountPayable){
			if((amountPayable+couponValue) < minBillAmount){
				String message = "As total amount is less than minimum bill amount customer applied coupon:"+couponCode+" worth "+getResources().getString(R.string.Rs)+String.format("%.2f", couponValue)+" reverted";
				showCouponRevertDialog(message);
			}
		}
	}
	
	/**
	 * Creates orderStore as a side effect. The voucher and free-item calls in onCreate depend on
	 * this.
	 */
	private void loadItems(){
		orderStore = new OrderDatabaseHelper(context);
		if(orderStore != null){
			items.clear();
			// The items reference is replaced by the list getItemsByOrder returns for this order,
			// the Delivery filter and the store code.
			items = orderStore.getItemsByOrder(orderDetailId,"Delivery",storeCode);
		}
	}
	
	/**
	 * Subtracts the value of returned items from totalAmount. Returned kg items count their stored
	 * total; others count quantity times discount; returned items with a nonzero master cart id
	 * are counted but add nothing to the total.
	 */
	private double computeBalance(){
		int returnedCount = 0;
		returnedItemsTotal = 0;
		returnedItemCount = 0;
		loadItems();
		if(items !=  null && items.size() > 0){
			for(Item item: items){
				if(item.isReturned() == 1){
					if(item.getMasterCartId() == 0){
						if(item.getUom().equalsIgnoreCase("kg")){
							returnedItemsTotal +=item.getTotal();
						}else{
					        returnedItemsTotal += item.getQuantity()*item.getDiscount();
						}
					}
					returnedCount++;
				}else{
					// returnedItemCount grows for each item whose isReturned() is not 1, and that
					// figure is sent to the server as it stands.
					returnedItemCount++;
				}
			}
		}
		double balance;
		// When every item is returned, or the list is empty, the balance is 0. Otherwise it is
		// rounded to two decimals: 523.456 minus 100 gives 423.46.
		if(returnedCount == items.size()){
			balance = 0;
		}else{
			balance = Math.round((totalAmount-returnedItemsTotal)*100.0)/100.0;
		}
		return balance;
	}
	
	/**
	 * Reloads items from the database, turns each into string-valued JSON, adds one payment entry
	 * per tender with a positive amount and starts OrderSubmitTask. If the reloaded list is null
	 * or empty, nothing is built or sent and no message appears.
	 */
	private void submitOrder(){
		// Load products
		loadItems();
		itemsJson = new JSONArray();
		if(items != null && items.size() > 0){
			// Every value is concatenated onto an empty string, so the server receives strings
			// only, and a null getter result becomes the text null.
			for(Item item : items){
				JSONObject itemJson = new JSONObject();
				try {
					itemJson.put("ItemId", ""+item.getItemId());
					itemJson.put("ItemName", ""+item.getItemName());
					itemJson.put("IsReturn", ""+item.isReturned());
					itemJson.put("Remarks", ""+item.getRemarks());
					itemJson.put("Quantity", ""+item.getQuantity());
					itemJson.put("Price", ""+item.getPrice());
					itemJson.put("ImagePath", ""+item.getImagePath());
					itemJson.put("Discount", ""+item.getDiscount());
					itemJson.put("Total", ""+item.getTotal());
					itemJson.put("OfferID", ""+item.getOfferId());
					itemJson.put("UOM", ""+item.getUom());
					itemJson.put("MinPurchase", ""+item.getMinPurchase());
					itemJson.put("MinPurchaseDisp", ""+item.getMinPurchaseDisp());
					itemJson.put("IsModified", ""+item.getIsModified());
					itemJson.put("AvailedOffer", ""+item.getAviledOffer());
					itemJson.put("GroupNo", ""+item.getGroupNo());
					itemJson.put("MasterCartID", ""+item.getMasterCartId());
					itemJson.put("BarCode", ""+item.getBarCode());
					itemsJson.put(itemJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
			
			
			
			paymentsJson = new JSONArray();
			try {
				if(cashAmount > 0){
					JSONObject paymentJson = new JSONObject();
					paymentJson.put("DeliveryPaymentMode", "Cash");
					// Cash is settled against the balance rounded to a whole amount. Example:
					// balance 449.6 rounds to 450; cash 500 with nothing else gives a 50 excess,
					// so Amount is 450.0, details read Return Amount: 50.0 and cashToRecord drops
					// by 50.
					double roundedPayable = (int) Math.round(amountPayable);
					if(totalCollected == roundedPayable){
						paymentJson.put("DeliveryPaymentModeDetails", "");
						paymentJson.put("Amount", ""+cashAmount);
					}else if(cashAmount >= (totalCollected-roundedPayable)){
						cashToRecord = cashToRecord-(totalCollected-roundedPayable);
						paymentJson.put("DeliveryPaymentModeDetails", "Return Amount: "+(totalCollected-roundedPayable));
						paymentJson.put("Amount", ""+(cashAmount-(totalCollected-roundedPayable)));
					}else{
						cashToRecord = cashToRecord-cashAmount;
						paymentJson.put("DeliveryPaymentModeDetails", "Return Amount: "+cashAmount);
						paymentJson.put("Amount", "0");
					}
					paymentsJson.put(paymentJson);
				}

				if(cardAmount > 0){
					// Card details join the stored MID, TID and auth code into one text exactly as
					// built here.
					String cardDetails = "MID="+cardMid+",TID"+cardTid+",AuthCode"+cardAuthCode;
					JSONObject paymentJson = new JSONObject();
					paymentJson.put("DeliveryPaymentMode", "Card Swiping");
					paymentJson.put("DeliveryPaymentModeDetails", cardDetails);
					paymentJson.put("Amount", ""+cardAmount);
					paymentsJson.put(paymentJson);
				}
				
				if(sodexoAmount > 0){
					String denominationDetails = "";
					Iterator<String> amounts = sodexoDenominations.keys();
					while(amounts.hasNext()){
						String amount = amounts.next();
						try {
							denominationDetails = denominationDetails+amount+"X"+sodexoDenominations.get(amount)+",";
						}catch(JSONException e){
							
						}
					}
					// Every appended pair ends with a comma, so a nonempty string always loses its
					// final character; the result looks like 100X2,50X1 in the iteration order of
					// keys().
					if(denominationDetails.length() > 0){
						int lastComma = denominationDetails.lastIndexOf(",");
						if(lastComma == (denominationDetails.length()-1)){
							denominationDetails = denominationDetails.substring(0, denominationDetails.length()-1);
						}
					}
					JSONObject paymentJson = new JSONObject();
					paymentJson.put("DeliveryPaymentMode", "Sodexo Coupons");
					paymentJson.put("DeliveryPaymentModeDetails", denominationDetails);
					paymentJson.put("Amount", ""+sodexoAmount);
					paymentsJson.put(paymentJson);
				}
				if(ticketRestaurantAmount > 0){
					String denominationDetails = "";
					Iterator<String> amounts = ticketDenominations.keys();
					while(amounts.hasNext()){
						String amount = amounts.next();
						try {
							denominationDetails = denominationDetails+amount+"X"+ticketDenominations.get(amount)+",";
						}catch(JSONException e){
							
						}
					}
					if(denominationDetails.length() > 0){
						int lastComma = denominationDetails.lastIndexOf(",");
						if(lastComma == (denominationDetails.length()-1)){
							denominationDetails = denominationDetails.substring(0, denominationDetails.length()-1);
						}
					}
					JSONObject paymentJson = new JSONObject();
					paymentJson.put("DeliveryPaymentMode", "Ticket Restaurant");
					paymentJson.put("DeliveryPaymentModeDetails", denominationDetails);
					paymentJson.put("Amount", ""+ticketRestaurantAmount);
					paymentsJson.put(paymentJson);
				}
				if(physicalCouponAmount > 0){
					String couponDetails = "CouponCode="+physicalCouponCode;
					JSONObject paymentJson = new JSONObject();
					paymentJson.put("DeliveryPaymentMode", "Physical Coupons");
					paymentJson.put("DeliveryPaymentModeDetails", couponDetails);
					paymentJson.put("Amount", ""+physicalCouponAmount);
					paymentsJson.put(paymentJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			Log.d(logTag, "paymentJsonArray:: "+paymentsJson);
			// The request starts only when a network is available; otherwise a toast is shown and
			// the order stays on this screen.
			if(AppUtils.isNetworkAvailable(context)){
					new OrderSubmitTask(itemsJson.toString(),paymentsJson.toString()).execute();	
			}else{
				AppUtils.showToast(context, "Please Check Your Internet Connection");
			}
		
		}
	}
	
	/**
	 * Submits at once when totalCollected equals the unrounded balance; any difference asks for
	 * confirmation, and Complete sets cashToRecord to totalCollected first. Example: balance 449.6
	 * and cash 450 pass the rounded cash check in validatePayment yet reach this dialog, where
	 * Complete records 450.
	 */
	private void confirmCollectedAmount(){
		if(totalCollected ==amountPayable ){
			submitOrder();
		}else{
			AlertDialog dialog = new AlertDialog.Builder(this)
	    			.setMessage("Collected amount is more than amount payable")
			       .setCancelable(false)
			       .setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                cashToRecord = totalCollected;
			                submitOrder();
			           }
			       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       }).show();
		}
	}



	/**
	 * Checks totalCollected against amountPayable. A zero or negative balance, or one equal to
	 * deliveryCharges, is submitted without any check. Otherwise the first tender with a positive
	 * amount picks the rule, in the order card, cash, coupons; totalCollected still includes every
	 * tender, so any mix that contains card is held to the card rule.
	 */
	private void validatePayment(){
		if(amountPayable > 0){
			if(deliveryCharges == amountPayable){
				submitOrder();
			}else{
				cashToRecord = totalCollected;
				// Card rule: the collected total must equal the balance exactly; any shortfall or
				// excess only shows an alert that does not submit.
				if(cardAmount > 0){ // payment by card
					if(totalCollected == amountPayable){
						confirmCollectedAmount();
					}else if(totalCollected < amountPayable){
						String error = "Collected Amount should be equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable)+", You should take "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable-totalCollected)+" more";
						showAlert(error, 0);
					}else if(totalCollected > amountPayable){
						String error = "Collected Amount should be equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable)+", You should return "+getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected-amountPayable);
						showAlert(error, 0);
					}	
				}else if(cashAmount > 0){ // payment by cash
					// Cash rule: compare with the balance rounded to a whole amount. Example:
					// balance 449.6 gives 450; collecting 500 warns to return 50.00, the smaller
					// of the excess and the cash, and OK goes on to confirmCollectedAmount through
					// action 1.
					cashToRecord = (int) Math.round(amountPayable);
					if(totalCollected == cashToRecord){
						confirmCollectedAmount();
					}else if(totalCollected < cashToRecord){
						String error = "Collected Amount should be equal to "+getResources().getString(R.string.Rs)+cashToRecord+", You should take "+(cashToRecord-totalCollected)+" more";
						showAlert(error, 0);
					}else if(totalCollected > cashToRecord){
						String error = "";
						if(cashAmount >= (totalCollected-cashToRecord)){
							error = "Collected Amount should be equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", cashToRecord)+", You should return "+getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected-cashToRecord);
							showAlert(error, 1);
						}else{
							error = "Collected Amount should be equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", cashToRecord)+", You should return "+getResources().getString(R.string.Rs)+String.format("%.2f", cashAmount);
							showAlert(error, 1);
						}
					}	
				}else if((sodexoAmount > 0 || ticketRestaurantAmount>0) || physicalCouponAmount > 0){ // payment by coupons (collected amount may exceed the balance by at most overpayTolerance)
					// Example: balance 300 accepts totals from 300 to 350; 360 shows an alert to
					// return 60.00, the full excess over the balance rather than over the
					// tolerance.
					if(totalCollected <= (amountPayable+overpayTolerance) && totalCollected >= amountPayable){
						confirmCollectedAmount();
					}else if(totalCollected < amountPayable){
						String error = "Collected Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", (amountPayable+overpayTolerance))+", You should take "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable-totalCollected)+" more";
						showAlert(error, 0);
					}else if(totalCollected > (amountPayable+overpayTolerance)){
						String error = "Collected Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", (amountPayable+overpayTolerance))+", You should return "+getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected-amountPayable);
						showAlert(error, 0);
					}	
				}else{
					// Reached when a balance is owed but no tender has been entered.
					String error = "Paid Amount Should Be "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable);
					showAlert(error, 0);
				}
			}
		}else{
			submitOrder();
		}
			
	}
	
	/**
	 * The card may cover at most the balance, with no tolerance. If it exceeds the balance, the
	 * alert is shown, the card dialog stays open and the card amount is cleared, as for a partly
	 * filled form.
	 */
	private void applyCardPayment(){
		// With the card at or below the balance the dialog closes and the summary and card line
		// refresh; an empty form arrives here with cardAmount 0 and so hides the card line.
		if(cardAmount <= amountPayable){
			
			// Rebuilt from all five tender fields, so this card amount replaces any earlier one.
			totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
			cardDialog.dismiss();
			if(totalCollected > 0){
				paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
				amountPaidLayout.setVisibility(View.VISIBLE);
			}else{
				amountPaidLayout.setVisibility(View.GONE);
			}
			if(cardAmount > 0){
				cardSwipingAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", cardAmount));
				cardSwipingAmountView.setVisibility(View.VISIBLE);
			}else{
				cardSwipingAmountView.setVisibility(View.GONE);
			}
		}else{
			// Example: balance 300 and card 320 reset the card to 0, recompute the total without
			// it and show an alert naming 300.00.
			cardAmount = 0;
			totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
			paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
			amountPaidLayout.setVisibility(totalCollected > 0 ? View.VISIBLE : View.GONE);
			cardSwipingAmountView.setVisibility(View.GONE);
			String error = "Card Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable);
			showAlert(error, 0);
		}
		
	}
	
	/**
	 * Physical coupons may exceed the balance by up to overpayTolerance. Otherwise the dialog
	 * stays open and the coupon amount is cleared, as for a partly filled form.
	 */
	private void applyPhysicalCouponPayment(){
		// Example: balance 300 accepts coupons up to 350; 360 is cleared and the alert names
		// 350.00.
		if(physicalCouponAmount <= amountPayable+overpayTolerance){
			totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
			physicalCouponDialog.dismiss();
			if(totalCollected > 0){
				paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
				amountPaidLayout.setVisibility(View.VISIBLE);
			}else{
				amountPaidLayout.setVisibility(View.GONE);
			}
			if(physicalCouponAmount > 0){
				physicalCouponsAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", physicalCouponAmount));
				physicalCouponsAmountView.setVisibility(View.VISIBLE);
			}else{
				physicalCouponsAmountView.setVisibility(View.GONE);
			}
		}else{
			physicalCouponAmount = 0;
			totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
			paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
			amountPaidLayout.setVisibility(totalCollected > 0 ? View.VISIBLE : View.GONE);
			physicalCouponsAmountView.setVisibility(View.GONE);
			String error = "Physical Coupon Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable+overpayTolerance);
			showAlert(error, 0);
		}
	}
	
	/**
	 * Shown when a background task returns no result; OK closes the activity, while back only
	 * closes the dialog because it is cancelable.
	 */
	private void showNetworkError(){
		final Dialog dialog = new Dialog(PaymentModeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView ok = (TextView) dialog.findViewById(R.id.txv_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds the count field for one tender row, with index as its id so DenominationWatcher can
	 * find the matching Denomination. A count saved by an earlier accepted dialog is written into
	 * both the field and the Denomination directly, because the watcher is attached only after
	 * this returns and does not see this setText. The dialog total is refreshed after each field.
	 */
	EditText createDenominationField(int tenderAmount,int index,String mode){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EditText editText = (EditText) inflater.inflate(R.layout.edittext, null);
		editText.setId(index);
		if(mode.equalsIgnoreCase("CASH")){
			if(cashDenominations.has(tenderAmount+"")){
				try {
					editText.setText(cashDenominations.getInt(tenderAmount+"")+"");
					cashTenders.get(index).setCount(cashDenominations.getInt(tenderAmount+""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(mode.equalsIgnoreCase("SOD")){
			if(sodexoDenominations.has(tenderAmount+"")){
				try {
					editText.setText(sodexoDenominations.getInt(tenderAmount+"")+"");
					sodexoTenders.get(index).setCount(sodexoDenominations.getInt(tenderAmount+""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			if(ticketDenominations.has(tenderAmount+"")){
				try {
					editText.setText(ticketDenominations.getInt(tenderAmount+"")+"");
					ticketTenders.get(index).setCount(ticketDenominations.getInt(tenderAmount+""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		refreshDenominationTotal(mode);
		return editText;
	}
	
	/**
	 * Reads the last known fix from the best provider for an empty Criteria, enabled or not; if
	 * there is none, latitude and longitude keep the values onLocationChanged last set, or 0.
	 */
	public void fetchLocation() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		bestProvider = locationManager
				.getBestProvider(criteria, false);

		lastLocation = locationManager.getLastKnownLocation(bestProvider);

		if (lastLocation != null) {
			longitude = lastLocation.getLongitude();
			latitude = lastLocation.getLatitude();
		}
		Log.e(logTag, "lat:: " + latitude + " lng:: " + longitude);
	}
	
	/**
	 * Prepares a fresh denomination dialog for mode and starts DenominationLoadTask, which fills
	 * the table and shows the dialog only if the server returns at least one denomination. The
	 * table and total fields are reassigned to this dialog first, because the task and
	 * DenominationWatcher write into them.
	 */
	public void showDenominationDialog(final String mode){
		denominationDialog = new Dialog(this);
		denominationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		denominationDialog.setContentView(R.layout.sodexo_details_dialog);
		denominationDialog.setCancelable(true);
		denominationTable = (TableLayout) denominationDialog.findViewById(R.id.tl_denominations);
		denominationTotalView = (TextView)denominationDialog.findViewById(R.id.txv_amount);
		denominationTotalView.setText("Amount: "+getResources().getString(R.string.Rs)+"0");
		
		TextView ok = (TextView) denominationDialog.findViewById(R.id.txv_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// OK recomputes the mode amount from the counts typed into the fields and rebuilds
				// its JSON of accepted counts; only entries with a count above 0 are kept.
				if(mode.equalsIgnoreCase("CASH")){
					cashAmount = 0;
					cashDenominations = new JSONObject();
					for(int i=0;i<cashTenders.size();i++){
						if(cashTenders.get(i).getCount() > 0){
							int count = cashTenders.get(i).getCount();
							cashAmount = cashAmount+(cashTenders.get(i).getDenomination()*count);
							try {
								cashDenominations.put(cashTenders.get(i).getDenomination()+"", cashTenders.get(i).getCount()+"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Cash is accepted here with no limit and resets cashToRecord to the rounded
					// balance.
					cashToRecord = (int) Math.round(amountPayable);
					totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
					if(totalCollected > 0){
						paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
						amountPaidLayout.setVisibility(View.VISIBLE);
					}else{
						amountPaidLayout.setVisibility(View.GONE);
					}
					if(cashAmount > 0){
						cashOnDeliveryAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", cashAmount));
						cashOnDeliveryAmountView.setVisibility(View.VISIBLE);
					}else{
						cashOnDeliveryAmountView.setVisibility(View.GONE);
					}
				
					
					denominationDialog.dismiss();
				}else if(mode.equalsIgnoreCase("SOD")){
					// After a rejection only the amount and JSON go back; the typed counts in the
					// Denomination list stay as entered until the next load clears the list.
					double acceptedAmount = sodexoAmount;
					JSONObject acceptedCounts = sodexoDenominations;
					sodexoAmount = 0;
					sodexoDenominations = new JSONObject();
					for(int i=0;i<sodexoTenders.size();i++){
						if(sodexoTenders.get(i).getCount() > 0){
							int count = sodexoTenders.get(i).getCount();
							sodexoAmount = sodexoAmount+(sodexoTenders.get(i).getDenomination()*count);
							try {
								sodexoDenominations.put(sodexoTenders.get(i).getDenomination()+"", sodexoTenders.get(i).getCount()+"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Sodexo and Ticket Restaurant amounts may exceed the balance by at most
					// overpayTolerance. When they do, the dialog stays open and the last accepted
					// amount and counts are put back. The cash branch above has no such cap.
					if(sodexoAmount <= amountPayable+overpayTolerance){
						totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
						if(totalCollected > 0){
							paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
							amountPaidLayout.setVisibility(View.VISIBLE);
						}else{
							amountPaidLayout.setVisibility(View.GONE);
						}
						if(sodexoAmount > 0){
							sodexoAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", sodexoAmount));
							sodexoAmountView.setVisibility(View.VISIBLE);
						}else{
							sodexoAmountView.setVisibility(View.GONE);
						}
						denominationDialog.dismiss();
					}else{
						sodexoAmount = acceptedAmount;
						sodexoDenominations = acceptedCounts;
						String error = "Sodexo Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable+overpayTolerance);
						showAlert(error, 0);
					}
				}else{
					// Same flow as the SOD branch, applied to the TR list, amount and JSON with
					// the same tolerance check.
					double acceptedAmount = ticketRestaurantAmount;
					JSONObject acceptedCounts = ticketDenominations;
					ticketRestaurantAmount = 0;
					ticketDenominations = new JSONObject();
					for(int i=0;i<ticketTenders.size();i++){
						if(ticketTenders.get(i).getCount() > 0){
							int count = ticketTenders.get(i).getCount();
							ticketRestaurantAmount = ticketRestaurantAmount+(ticketTenders.get(i).getDenomination()*count);
							try {
								ticketDenominations.put(ticketTenders.get(i).getDenomination()+"", ticketTenders.get(i).getCount()+"");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if(ticketRestaurantAmount <= amountPayable+overpayTolerance){
						totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
						if(totalCollected > 0){
							paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
							amountPaidLayout.setVisibility(View.VISIBLE);
						}else{
							amountPaidLayout.setVisibility(View.GONE);
						}
						if(ticketRestaurantAmount > 0){
							ticketRestaurantAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", ticketRestaurantAmount));
							ticketRestaurantAmountView.setVisibility(View.VISIBLE);
						}else{
							ticketRestaurantAmountView.setVisibility(View.GONE);
						}
						denominationDialog.dismiss();
					}else{
						ticketRestaurantAmount = acceptedAmount;
						ticketDenominations = acceptedCounts;
						String error = "Ticket Restaurant Amount should be less than or equal to "+getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable+overpayTolerance);
						showAlert(error, 0);
					}
				}
				Log.v(logTag, "sodexo:: "+sodexoDenominations);
				Log.v(logTag, "tr:: "+ticketDenominations);
				Log.v(logTag, "sodexoAmount:: "+sodexoAmount);
				Log.v(logTag, "trAmount:: "+ticketRestaurantAmount);
			}
		});
		
		// Without a network no dialog appears and only a toast is shown.
		if(AppUtils.isNetworkAvailable(context)){
				new DenominationLoadTask(mode).execute();	
		}else{
			AppUtils.showToast(context, "Please Check Your Internet Connection");
		}
	}
	
	/**
	 * Label at the start of each denomination row, such as 100 X, sized to wrap its text.
	 */
	TextView createAmountLabel(String text){
		TextView textView = new TextView(this);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.dark_gray));
		textView.setTextSize(18);
		textView.setPadding(10, 10, 10, 10);
		return textView;
	}
	
	/**
	 * Builds the cash dialog with the bill amount and the last accepted text. Change is the
	 * collected total minus cashToRecord, capped at the cash part, and is shown only when
	 * positive; onClick sets cashToRecord to the rounded balance before calling, and these figures
	 * depend on it.
	 */
	public void showCashDialog(){
		cashDialog = new Dialog(this);
		cashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cashDialog.setContentView(R.layout.cash_details_dialog);
		cashDialog.setCancelable(true);
		
		receivedAmountInput = (EditText) cashDialog.findViewById(R.id.edt_receivedamount);
		billAmountView = (TextView) cashDialog.findViewById(R.id.txv_billamount);
		changeLabel = (TextView) cashDialog.findViewById(R.id.txv_changetext);
		changeAmountView = (TextView) cashDialog.findViewById(R.id.txv_change);
		errorView = (TextView) cashDialog.findViewById(R.id.txv_error);
		
		billAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", amountPayable));
		receivedAmountInput.setText(receivedAmountText);
		changeLabel.setVisibility(View.GONE);
		changeAmountView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		
		// A reopened dialog shows change for the cash already accepted, before anything new is
		// typed.
		if(receivedAmountText.length() > 0){
			totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
			changeDue = totalCollected-cashToRecord;
			if(changeDue > cashAmount){
				changeDue = cashAmount;
			}
			if(changeDue > 0){
				changeAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", changeDue));
				changeLabel.setVisibility(View.VISIBLE);
				changeAmountView.setVisibility(View.VISIBLE);
			}else{
				changeLabel.setVisibility(View.GONE);
				changeAmountView.setVisibility(View.GONE);
			}
		}else{
			changeLabel.setVisibility(View.GONE);
			changeAmountView.setVisibility(View.GONE);
		}
		
		receivedAmountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				errorView.setVisibility(View.GONE);
				if(s.length() > 0){
					String amountText = s.toString();
					
					// Live change while typing: other tenders plus the typed cash, minus
					// cashToRecord, capped at the typed cash. Example: cashToRecord 450 and card
					// 100 with 400 typed give 50; with card 500 and 30 typed, the 80 surplus is
					// capped to 30. The text goes through Integer.parseInt, so the field is
					// expected to hold a whole number.
					double amt = Integer.parseInt(amountText)+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
					changeDue = amt-cashToRecord;
					if(changeDue > Integer.parseInt(amountText)){
						changeDue = Integer.parseInt(amountText);
					}
					if(changeDue > 0){
						changeAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", changeDue));
						changeLabel.setVisibility(View.VISIBLE);
						changeAmountView.setVisibility(View.VISIBLE);
					}else{
						changeLabel.setVisibility(View.GONE);
						changeAmountView.setVisibility(View.GONE);
					}
				}else{
					changeDue = 0;
					changeLabel.setVisibility(View.GONE);
					changeAmountView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		TextView ok = (TextView) cashDialog.findViewById(R.id.txv_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				// An empty field only shows a toast; the dialog stays open and the earlier cash
				// amount stays in place.
				if(receivedAmountInput.getText().toString().trim().length() > 0){

					receivedAmountText = receivedAmountInput.getText().toString().trim();
					cashToRecord = (int) Math.round(amountPayable);
					// Cash is parsed as a whole number here, while card and coupon amounts are
					// parsed as doubles.
					cashAmount = Integer.parseInt(receivedAmountText);
					totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
					cashDialog.dismiss();
					if(totalCollected > 0){
						paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
						amountPaidLayout.setVisibility(View.VISIBLE);
					}else{
						amountPaidLayout.setVisibility(View.GONE);
					}
					if(cashAmount > 0){
						cashOnDeliveryAmountView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", cashAmount));
						cashOnDeliveryAmountView.setVisibility(View.VISIBLE);
					}else{
						cashOnDeliveryAmountView.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(getApplicationContext(), "Enter Received Amount", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cashDialog.show();
	}
	
	/**
	 * Reopens with the last entered card amount, MID, TID and auth code.
	 */
	public void showCardDialog(){
		cardDialog = new Dialog(this);
		cardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cardDialog.setContentView(R.layout.card_details_dialog);
		cardDialog.setCancelable(true);
		
		cardAmountInput = (EditText) cardDialog.findViewById(R.id.edt_amount);
		cardMidInput = (EditText) cardDialog.findViewById(R.id.edt_mid);
		cardTidInput = (EditText) cardDialog.findViewById(R.id.edt_tid);
		cardAuthCodeInput = (EditText) cardDialog.findViewById(R.id.edt_authcode);
		
		cardAmountInput.setText(cardAmountText);
		cardMidInput.setText(cardMid);
		cardTidInput.setText(cardTid);
		cardAuthCodeInput.setText(cardAuthCode);
		
		TextView ok = (TextView) cardDialog.findViewById(R.id.txv_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cardAmountText = cardAmountInput.getText().toString().trim();
				cardMid = cardMidInput.getText().toString().trim();
				cardTid = cardTidInput.getText().toString().trim();
				cardAuthCode = cardAuthCodeInput.getText().toString().trim();
				// The card amount is cleared before the fields are checked, so a partly filled
				// form leaves no card amount, and the collected total and card line follow. An
				// entirely empty form is applied as no card payment.
				cardAmount = 0;
				
				if(cardAmountText.length() > 0 && cardMid.length() > 0 && cardTid.length() > 0 && cardAuthCode.length() > 0){
					// All four fields are filled, so the amount is parsed as a double and
					// applyCardPayment applies the balance limit.
					cardAmount = Double.parseDouble(cardAmountText);
					applyCardPayment();
				}else if(cardAmountText.length() > 0 || cardMid.length() > 0 || cardTid.length() > 0 || cardAuthCode.length() > 0){
					Toast.makeText(getApplicationContext(), "Please Enter All Values", Toast.LENGTH_SHORT).show();
					totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
					paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
					amountPaidLayout.setVisibility(totalCollected > 0 ? View.VISIBLE : View.GONE);
					cardSwipingAmountView.setVisibility(View.GONE);
				}else{
					applyCardPayment();
				}
			}
		});
		
		cardDialog.show();
	}
	
	/**
	 * Prefilled from the last entries; OK needs code and amount together, and
	 * applyPhysicalCouponPayment applies the tolerance limit.
	 */
	public void showPhysicalCouponDialog(){
		physicalCouponDialog = new Dialog(this);
		physicalCouponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		physicalCouponDialog.setContentView(R.layout.physical_coupon_details_dialog);
		physicalCouponDialog.setCancelable(true);
		
		couponCodeInput = (EditText) physicalCouponDialog.findViewById(R.id.edt_couponcode);
		couponAmountInput = (EditText) physicalCouponDialog.findViewById(R.id.edt_couponamount);
		
		couponCodeInput.setText(physicalCouponCode);
		couponAmountInput.setText(physicalCouponAmountText);
		
		TextView ok = (TextView) physicalCouponDialog.findViewById(R.id.txv_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				physicalCouponCode = couponCodeInput.getText().toString().trim();
				physicalCouponAmountText = couponAmountInput.getText().toString().trim();
				// Same rule as the card dialog: both fields are needed, partial input clears the
				// amount (and the collected total and coupon line follow), and an empty form
				// removes the coupon payment.
				physicalCouponAmount = 0;
				
				// Both fields filled: the amount is parsed as a double and passed on for the limit
				// check.
				if(physicalCouponCode.length() > 0 && physicalCouponAmountText.length() > 0){
					physicalCouponAmount = Double.parseDouble(physicalCouponAmountText);
					applyPhysicalCouponPayment();
				}else if(physicalCouponCode.length() > 0 || physicalCouponAmountText.length() > 0){
					Toast.makeText(getApplicationContext(), "Please Enter All Values", Toast.LENGTH_SHORT).show();
					totalCollected = cashAmount+cardAmount+sodexoAmount+ticketRestaurantAmount+physicalCouponAmount;
					paidAmountSummaryView.setText(getResources().getString(R.string.Rs)+String.format("%.2f", totalCollected));
					amountPaidLayout.setVisibility(totalCollected > 0 ? View.VISIBLE : View.GONE);
					physicalCouponsAmountView.setVisibility(View.GONE);
				}else{
					applyPhysicalCouponPayment();
				}
			}
		});
		
		physicalCouponDialog.show();
	}

	/**
	 * Delivered first refreshes the location. With paymentModeId 1 it always goes through
	 * validatePayment; other modes go through it only when paidOnline is set, and otherwise submit
	 * at once with no tender check.
	 */
	@Override
	public void onClick(View view){
		if(view == deliveredButton){
			fetchLocation();
			if(paymentModeId == 1){
				validatePayment();
			}else{
				if(paidOnline){
					validatePayment();
				}else{
					submitOrder();
				}
			}
			
		}else if(view == cashOnDeliveryRow){
			
			// Cash needs one more confirmation; OK sets cashToRecord to the rounded balance before
			// the cash dialog opens, and the change figures rely on that value.
			AlertDialog dialog = new AlertDialog.Builder(this)
   			.setMessage("Please collect cash from customer")
	       .setCancelable(false)
	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            	cashToRecord = (int) Math.round(amountPayable);
	    			showCashDialog();
	           }
	       }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	                
	           }
	       }).show();
		}else if(view == cardSwipingRow){
			showCardDialog();
		}else if(view == sodexoRow){
			// The denomination dialog opens with the SOD or TR mode string, which selects its
			// list, JSON and limit message.
			showDenominationDialog("SOD");
		}else if(view == ticketRestaurantRow){
			showDenominationDialog("TR");
		}else if(view == physicalCouponsRow){
			showPhysicalCouponDialog();
		}
	}
	
	/**
	 * Posts the order on a background thread. Any non-null result string counts as success; null,
	 * from no response or from an exception, shows the network error dialog.
	 */
	private class OrderSubmitTask extends AsyncTask<Void, Void, String>{
		SoapObject soapResponse;
		String orderJson;
		String paymentJson;
		String result;

		public OrderSubmitTask(String orderJson,String paymentJson){
			this.orderJson = orderJson;
			this.paymentJson = paymentJson;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(PaymentModeActivity.this, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			try {
				Date date = new Date();
				// The current time is formatted as day, short month name, four-digit year and
				// 24-hour time, and sent with the order.
				SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
				String  getLat= "",getLong="";
		        if(sendLocation){
					 // Coordinates are sent only when location sending is on and both values are
					 // above zero; otherwise both go as empty strings.
					 if(latitude > 0 && longitude > 0){
						  getLat = latitude+"";
						  getLong = longitude+"";
					 }
		        }
				
				// The call carries the balance, the count of non-returned items and cashToRecord
				// as they stand when the task runs.
				soapResponse = OrderServiceApi.insertOrderAcknowledgementDetails(PaymentModeActivity.this, orderDetailId, customerId, businessBranchId, this.orderJson, this.paymentJson, format.format(date), userName,amountPayable,returnedItemCount,cashToRecord,getLat,getLong);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null) {
					result = soapResponse.getProperty("Insert_orderacknowledgementdetailsResult").toString();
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
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			// Success closes ViewItemsActivity and DeliveryActivity through their static
			// currentActivity fields, then this activity; both fields must hold live activities,
			// as they are used without a check.
			if (result != null) {// insert success
				Log.e("result", "*********" + result);
				ViewItemsActivity.currentActivity.finish();
				DeliveryActivity.currentActivity.finish();
				finish();
			} else {// insert failed
				loadingDialog.dismiss();
				showNetworkError();
			}
		}

	}
	
	/**
	 * Keeps a Denomination count in step with its field: the field id is the index into the mode
	 * list, an empty field counts as 0, and the dialog total refreshes on every change.
	 */
	private class DenominationWatcher implements TextWatcher {

		private View view;
		private String mode;
	    
		private DenominationWatcher(View view,String mode) {
	        this.view = view;
	        this.mode = mode;
	    }
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int id = view.getId();
			if(mode.equalsIgnoreCase("CASH")){
				if(s.toString().trim().length() > 0){
					cashTenders.get(id).setCount(Integer.parseInt(s.toString().trim()));
				}else{
					cashTenders.get(id).setCount(0);
				}
			}else if(mode.equalsIgnoreCase("SOD")){
				if(s.toString().trim().length() > 0){
					sodexoTenders.get(id).setCount(Integer.parseInt(s.toString().trim()));
				}else{
					sodexoTenders.get(id).setCount(0);
				}
			}else{
				if(s.toString().trim().length() > 0){
					ticketTenders.get(id).setCount(Integer.parseInt(s.toString().trim()));
				}else{
					ticketTenders.get(id).setCount(0);
				}
			}
			refreshDenominationTotal(mode);
		}
		
	}
	
	/**
	 * Fetches the tender amounts for a mode and builds one row per amount in the dialog prepared
	 * by showDenominationDialog.
	 */
	private class DenominationLoadTask extends AsyncTask<Void, Void, String>{
		SoapObject soapResponse;
		String mode;
		String result;

		public DenominationLoadTask(String mode){
			this.mode = mode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(PaymentModeActivity.this, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			try {
				soapResponse = OrderServiceApi.getTenderDenominations(PaymentModeActivity.this, mode);
				Log.e("soapObject", "*********" + soapResponse);
				if (soapResponse != null) {
					result = soapResponse.getProperty("GET_TenderDenominationsResult").toString();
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
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if (result != null) {// success
				try{
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);
					// Clearing the list before adding keeps each list index equal to the loop
					// counter i, which createDenominationField uses as the field id.
					if(mode.equalsIgnoreCase("CASH")){
						cashTenders.clear();
					}else if(mode.equalsIgnoreCase("SOD")){
						sodexoTenders.clear();
					}else{
						ticketTenders.clear();
					}
					denominationTable.removeAllViews();
					for(int i=0;i<jsonArray.length();i++){
						// Each element must be an object with an integer TenderAmount; a JSON
						// error stops the loop and the dialog is not shown.
						int tenderAmount = jsonArray.getJSONObject(i).getInt("TenderAmount");
						Denomination denomination = new Denomination();
						denomination.setDenomination(tenderAmount);
						if(mode.equalsIgnoreCase("CASH")){
							cashTenders.add(denomination);
						}else if(mode.equalsIgnoreCase("SOD")){
							sodexoTenders.add(denomination);
						}else{
							ticketTenders.add(denomination);
						}
						
						TableRow tableRow = new TableRow(PaymentModeActivity.this);
						TableLayout.LayoutParams params =new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.setMargins(0, 0, 0, 10);
						tableRow.setLayoutParams(params);
						tableRow.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
						TextView amount = createAmountLabel(tenderAmount+" X ");
	                	EditText quantity = createDenominationField(tenderAmount,i,mode);
	                	quantity.addTextChangedListener(new DenominationWatcher(quantity,mode));
	                	tableRow.addView(amount);
	                	tableRow.addView(quantity);
	                	denominationTable.addView(tableRow);
					}
					// An empty array leaves the dialog unshown, so the row tap shows nothing.
					if(jsonArray.length() > 0){
					    denominationDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {// load failed
				loadingDialog.dismiss();
				showNetworkError();
			}
		}

	}

	/**
	 * Stores every GPS fix; fetchLocation may later overwrite these with the last known location.
	 */
	@Override
	public void onLocationChanged(Location location) {
		longitude = location.getLongitude();
		latitude = location.getLatitude();
		Log.e(logTag, "lat@@@@:: " + latitude + " lng@@@@:: " + longitude);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Checks providers on every return to the screen, so turning GPS off and coming back brings up
	 * the GPS dialog again.
	 */
	@Override
	public void onResume() {
		checkLocationProviders();

		super.onResume();
	}

	/**
	 * Removes the GPS updates requested in onCreate.
	 */
	@Override
	public void onStop() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
		super.onStop();

	}
	
}
