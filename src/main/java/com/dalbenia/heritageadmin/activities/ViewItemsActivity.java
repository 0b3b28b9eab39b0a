/*
 * Copies the order's figures from the intent extras into fields and writes the ones later screens
 * need into the shared preferences. It then either builds the two-page pager at once or first runs
 * DeliveryItemsTask. That task fetches the order lines from the order service off the main thread,
 * turns the JSON reply into Item rows and stores them through OrderDatabaseHelper. Only after that
 * does it set the pager adapter. Both pages receive the same order figures plus the ViewPager
 * itself.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.DeliveryItemsFragment;
import com.dalbenia.heritageadmin.fragments.ReturnItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * One order's items for delivery (page 0) and its returned items (page 1). The items are fetched
 * once into the local delivery table; the screen is relaunched after every return and then reads
 * only the local rows. The order figures are saved to the preferences the payment screen reads.
 */
public class ViewItemsActivity extends BaseActivity {

	/**
	 * Set in onCreate; the payment screen finishes it once the delivery is acknowledged.
	 */
	public static Activity currentActivity = null;

	/**
	 * All taken from the intent extras in onCreate, except store, which is read from the
	 * preferences. The adapter passes them unchanged to both fragments.
	 */
	String customerName, transactionId, paymentMode, carriedAssets, couponCode, store;
	int orderDetailId, paymentModeId, carriedAssetCount;
	double total, voucherLimitFrom, deliveryCharges, couponValue, minBillAmount, amountPaidOnline;
	ViewPager viewPager;
	OrderDatabaseHelper orderStore;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it stays null when the local rows
	 * already exist and no task runs.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewitems);
		currentActivity = this;

		// getExtras gives null for an intent without extras, so the screen must be started with
		// them. Absent keys read as 0, 0.0 or null.
		Bundle extras = getIntent().getExtras();
		customerName = extras.getString("Name");
		orderDetailId = extras.getInt("OrderDetailID");
		transactionId = extras.getString("TransactionId");
		paymentModeId = extras.getInt("PaymentModeID");
		paymentMode = extras.getString("PaymentMode");
		total = extras.getDouble("Total");
		carriedAssets = extras.getString("CarriedAssets");
		carriedAssetCount = extras.getInt("CarriedAssetCount");
		voucherLimitFrom = extras.getDouble("VoucherLimitFrom");
		deliveryCharges = extras.getDouble("DeliveryCharges");
		couponValue = extras.getDouble("CouponValue");
		couponCode = extras.getString("CouponCode");
		minBillAmount = extras.getDouble("MinBillAmount");
		amountPaidOnline = extras.getDouble("AmountPaidOnline");

		SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		store = preferences.getString("Store", "");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("OrderDetailID", orderDetailId);
		editor.putString("TransactionId", transactionId);
		editor.putInt("PaymentModeID", paymentModeId);
		editor.putString("PaymentMode", paymentMode);
		// Total is stored as text, e.g. 250.5 becomes "250.5", and OrderDetailActivity parses it
		// back with Double.parseDouble.
		editor.putString("Total", "" + total);
		// commit writes synchronously, so the values are in place before the next screen reads
		// them.
		editor.commit();

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		orderStore = new OrderDatabaseHelper(getApplicationContext());
		// Rows exist once the first load has run; returns only move them between kept and returned.
		if (orderStore.hasDeliveryItemsWithReturn(orderDetailId, store, 0)
				|| orderStore.hasDeliveryItemsWithReturn(orderDetailId, store, 1)) {
			viewPager.setAdapter(new ItemsPagerAdapter(getSupportFragmentManager()));
		} else {
			// On a first visit the adapter is set only when the task ends, so the pager stays
			// empty while the spinner shows.
			new DeliveryItemsTask().execute();
		}
	}

	private class DeliveryItemsTask extends AsyncTask<Void, Void, String> {

		/**
		 * resultText stays null if the call throws or returns no response, and onPostExecute
		 * treats that as a network error.
		 */
		SoapObject soapResponse;
		String resultText = null;
		List<Item> items = new ArrayList<Item>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(context, R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Runs on a background thread. Any exception is printed and leaves resultText null.
			try {
				soapResponse = OrderServiceApi.getFinalOrderItemDetailsForDelivery(context, orderDetailId);
				if (soapResponse != null) {
					// The response's result property holds the JSON array as text.
					resultText = soapResponse.getProperty("get_finalorderItemdetailsbyOrderID_DeliveryResult").toString();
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
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null result means there was no usable reply. The error dialog then offers nothing
			// but closing this screen.
			if (result != null) {
				try {
					// Builds one Item per array element. A missing key or a wrong type throws
					// JSONException, which ends the loop and skips the insert, because both sit
					// inside the same try.
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemJson = jsonArray.getJSONObject(i);
						Item item = new Item();
						item.setBarCode(itemJson.getString("BarCode"));
						item.setBusinessTypeCategoryName(itemJson.getString("PickingCatName"));
						item.setDescription(itemJson.getString("Description"));
						// The order id and store come from this screen, not from the JSON.
						item.setOrderId(orderDetailId);
						item.setDiscount(itemJson.getDouble("Discount"));
						item.setImagePath(itemJson.getString("ImagePath"));
						item.setItemId(itemJson.getInt("ItemId"));
						item.setItemName(itemJson.getString("ItemName"));
						item.setPrice(itemJson.getDouble("Price"));
						item.setQuantity(itemJson.getInt("Quantity"));
						item.setTotal(itemJson.getDouble("Total"));
						// The JSON boolean is stored as 1 or 0.
						item.setIsPicked(itemJson.getBoolean("IsPicked") ? 1 : 0);
						item.setStoreName(store);
						item.setPlanoLabel(itemJson.getString("PlanoLabel"));
						item.setItemMrps(itemJson.getString("ItemMRPs"));
						item.setSkuCode(itemJson.getString("SKUCode"));
						item.setMinPurchaseDisp(itemJson.getString("MinPurchaseDisp"));
						item.setUom(itemJson.getString("UOM"));
						item.setMinPurchase(itemJson.getDouble("MinPurchase"));
						item.setOfferId(itemJson.getInt("OfferID"));
						// Freshly fetched rows always start unmodified.
						item.setIsModified(0);
						item.setMasterCartId(itemJson.getInt("MasterCartID"));
						item.setCartId(itemJson.getInt("CartID"));
						item.setMinPurchaseCust(itemJson.getDouble("MinPurchase_cust"));
						item.setOfferDescription(itemJson.getString("OfferDescription"));
						item.setMasterItemName(itemJson.getString("MasterItemName"));
						item.setFreeItemName(itemJson.getString("FreeItemName"));
						item.setIsGroupOffer(itemJson.getInt("isgroupoffer"));
						item.setOfferQty(itemJson.getInt("OfferQty"));
						item.setPurchaseQty(itemJson.getInt("PurchaseQty"));
						item.setGroupNo(itemJson.getInt("GroupNo"));
						item.setAviledOffer(itemJson.getInt("AvailedOffer"));
						items.add(item);
					}
					// Reached only after every element has parsed, so a partially built list is
					// never stored.
					orderStore.insertDeliveryItems(items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is set even after a JSONException, so the pages open with whatever
				// rows the store already holds.
				viewPager.setAdapter(new ItemsPagerAdapter(getSupportFragmentManager()));
			} else {
				showNetworkError();
			}
		}
	}

	private void showNetworkError() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		// The dialog is cancelable, so Back closes only the dialog and leaves the empty screen,
		// while OK closes both.
		dialog.setCancelable(true);
		TextView okText = (TextView) dialog.findViewById(R.id.txv_ok);
		okText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Every getItem call builds a new fragment with the same order figures and the ViewPager
	 * itself.
	 */
	private class ItemsPagerAdapter extends FragmentPagerAdapter {

		String[] titles = { "Items", "Returned" };

		ItemsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the delivery list; every other position, only 1 here, is the returned
			// list.
			if (position == 0) {
				return new DeliveryItemsFragment(orderDetailId, paymentModeId, paymentMode, total, transactionId, viewPager,
						carriedAssetCount, carriedAssets, customerName, voucherLimitFrom, deliveryCharges, minBillAmount,
						amountPaidOnline, couponValue, couponCode);
			}
			return new ReturnItemsFragment(orderDetailId, paymentModeId, paymentMode, total, transactionId, viewPager,
					carriedAssetCount, carriedAssets, customerName, voucherLimitFrom, deliveryCharges, minBillAmount,
					amountPaidOnline, couponValue, couponCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
