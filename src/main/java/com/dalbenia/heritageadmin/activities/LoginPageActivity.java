/*
 * Signs a user in against the order service and, for most users, preloads their branch's orders
 * into the local database before moving on. onCreate first gathers the device id, the GCM
 * registration id and a manufacturer/model string, because every login request sends them. A login
 * starts from the submit button, or at once when the launching intent carries Name and Password
 * extras. LoginTask saves the returned user ids in the "preferences" file. It then opens
 * ShippedOrdersActivity for user type 3, or runs BusinessOrdersTask, which replaces the stored
 * orders for the current store and opens HomeActivity. Both tasks share the one progressDialog
 * field.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageActivity extends Activity
{
	/**
	 * Local order database; BusinessOrdersTask clears and refills it for the current store.
	 */
	OrderDatabaseHelper orderStore = null;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity currentActivity = null;

	SharedPreferences prefs = null;

	private LoadingDialog progressDialog;

	EditText nameField, passwordField, storeField;

	TextView submitButton;

	Bundle extras = null;

	/**
	 * Editor over the same "preferences" file as prefs. The click handler and LoginTask write
	 * through it, and BusinessOrdersTask reads back through prefs what LoginTask committed.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Credentials taken from the launching intent for an immediate login.
	 */
	String extraName = null, extraPassword = null;

	String store = "heritage";

	/**
	 * Filled from the login response and persisted to preferences. userTypeId picks the next
	 * screen, and businessUserId and businessBranchId become BusinessOrdersTask's arguments.
	 */
	int userId;
	String userName="";
	int businessUserId;
	int businessBranchId;
	int businessTypeId;
	int userTypeId;
	
	/**
	 * Device details gathered in onCreate and sent with every login request.
	 */
	String deviceId = "", gcmRegId = "", deviceModel = "",
			deviceManufacturer = "", deviceInfo = "";

	/**
	 * Reads the device identifier from the telephony service; the result is sent as deviceId with
	 * each login.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceId(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * Looks up the form views in the homepage layout, so it must run after setContentView. The
	 * name field accepts only what AppUtils' filter allows, capped at 30 characters.
	 */
	private void bindViews()
	{
		nameField = (EditText) findViewById(R.id.edtTxtName);
		passwordField = (EditText) findViewById(R.id.edtTxtPassword);
		storeField = (EditText) findViewById(R.id.edtTxtStore);
		submitButton = (TextView) findViewById(R.id.txvSubmit);

		nameField.setFilters(new InputFilter[] { AppUtils.createLetterFilter(), 
												new InputFilter.LengthFilter(30) });

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Both values are trimmed, so input made only of spaces counts as empty and shows
				// the "Enter login details" toast. The third check reads the store field, not
				// storeField.
				String name = nameField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();

				if (name.length() != 0 && password.length() != 0 && store.length() != 0)
				{

					// Clearing first drops everything an earlier session saved, such as UserId and
					// BusinessUserID, so a failed new login cannot leave the previous user's ids
					// behind. The credentials and the UserLoggedIn flag are then stored before the
					// request is sent.
					prefsEditor.clear();
					prefsEditor.commit();

					prefsEditor.putString("Name", name);
					prefsEditor.putString("Password", password);
					prefsEditor.putString("Store", "http://" + store);
					prefsEditor.putBoolean("UserLoggedIn", true);
					prefsEditor.commit();

					if (AppUtils.isNetworkAvailable(LoginPageActivity.this))
						new LoginTask().execute(name, password);
					 else
						AppUtils.showToast(LoginPageActivity.this, "Please Check Your Internet Connection");
					 

				} else
					AppUtils.showToast(LoginPageActivity.this, "Enter login details");
			}
		});
	}

	/**
	 * Shown when the orders request returns nothing. Pressing OK also finishes this activity,
	 * while back (the dialog is cancelable) only closes the dialog.
	 */
	private void showNetworkErrorDialog()
	{
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);

		TextView ok = (TextView) dialog.findViewById(R.id.txv_ok);

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}
	
	/**
	 * Returns the stored GCM registration id, and asks for one when none is stored. checkDevice
	 * and checkManifest throw when the device or manifest cannot use GCM, which would abort
	 * onCreate. register only starts registration and the id arrives later, so on a first run the
	 * second read can still be empty, and that value is what the login sends.
	 */
	public String registerGcm(Context context) {
		
		final String SENDER_ID = "YOUR_GCM_SENDER_ID";
		
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		
		String registrationId = GCMRegistrar.getRegistrationId(context);
		System.out.println("GCM Reg id is ======>"+registrationId);
		
		if(registrationId.equals("")){
			GCMRegistrar.register(context, new String[]{SENDER_ID});
			System.out.println("GCM Reg id is ======>blank");
			registrationId = GCMRegistrar.getRegistrationId(context);
			System.out.println("GCM Reg id is ======>"+registrationId);
		}else{
			Log.v("GCM Already register","Already registered");
		}
		return registrationId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Device id, GCM id and deviceInfo must be set before any LoginTask starts, because login
		// reads these fields. Example: manufacturer M and model X give deviceInfo "Android,M,X".
		deviceId = getDeviceId(this);
		gcmRegId = registerGcm(LoginPageActivity.this);

		deviceModel = android.os.Build.MODEL;
		deviceManufacturer = android.os.Build.MANUFACTURER;
		deviceInfo = "Android," + deviceManufacturer + "," + deviceModel;
		System.out.println("mAboutdeviceTotal  " + deviceInfo);

		currentActivity = this;

		orderStore = new OrderDatabaseHelper(this);

		// Must be opened before bindViews, whose click handler writes through prefsEditor.
		prefs = getSharedPreferences("preferences", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if (! prefs.getString("Store", "").equalsIgnoreCase(""))
			store = prefs.getString("Store", "").replace("http://", "");

		extras = getIntent().getExtras();

		// Extras mean the caller supplied credentials, so the login starts without the user
		// pressing submit; the form is still shown so the user can retry.
		if (extras != null)
		{
			extraName = extras.getString("Name");

			extraPassword = extras.getString("Password");

			setContentView(R.layout.homepage);
			bindViews();

			if (AppUtils.isNetworkAvailable(LoginPageActivity.this))
				new LoginTask().execute(extraName, extraPassword);
			 else
				AppUtils.showToast(LoginPageActivity.this, "Please Check Your Internet Connection");
			 
		} else
		{
			setContentView(R.layout.homepage);
			bindViews();
		}
	}

	/**
	 * Runs the login SOAP call off the main thread and handles the JSON reply on it.
	 */
	private class LoginTask extends AsyncTask<String, Integer, String>
	{
		SoapObject soapResponse;

		String result = null;

		JSONObject row = null;
		JSONArray rows = null;

		/**
		 * Sends name and password (credentials[0] and [1]) along with the device fields. Any
		 * exception, including a missing UserLogin_AllResult property, is only printed, so the
		 * method returns null unless a result string was read.
		 */
		protected String login(String... credentials)
		{
			try
			{
				soapResponse = OrderServiceApi.userLoginAll(LoginPageActivity.this, 
										credentials[0], credentials[1], 
										deviceId, gcmRegId, deviceInfo);

				Log.e("soapObject", "*********" + soapResponse);

				if (soapResponse != null)
				{
					result = soapResponse.getProperty("UserLogin_AllResult").toString();
					Log.e("result", "*********" + result);

				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected String doInBackground(String... credentials)
		{
			return login(credentials);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			
			// Dismissed first, so every branch below, including a JSON error, ends with the
			// spinner gone.
			if (progressDialog != null)
				progressDialog.dismiss();
			
			// A null result, an empty string or an empty array all mean a rejected login and show
			// the same toast. Malformed JSON only prints the stack trace and leaves the user on
			// the form.
			if (result != null)
			{
				if(result.length() != 0)
				{
					Log.e("result", "*********" + result);
	
					try
					{
						rows = new JSONArray(result);
						
						Log.e("jsonArray", "*********" + rows);
						
						if(rows != null)
						{
							if(rows.length()>0)
							{
								// Each row overwrites the fields and preferences, so with several
								// rows the last one decides the ids and the next screen. getInt
								// throws on a missing key, which lands in the catch and navigates
								// nowhere.
								for (int i = 0; i < rows.length(); i++)
								{
									row = rows.getJSONObject(i);
	
									userId = row.getInt("UserId");
									businessUserId = row.getInt("BusinessUserID");
									businessBranchId = row.getInt("BusinessBranchId");
									businessTypeId = row.getInt("BusinessTypeId");
									userTypeId = row.getInt("UserTypeID");
									if(row.has("UserName")){
										userName = row.getString("UserName");
									}
									
									
									prefsEditor.putInt("UserId", userId);
									prefsEditor.putString("UserName", userName);
									prefsEditor.putInt("BusinessUserID", businessUserId);
									prefsEditor.putInt("BusinessBranchId", businessBranchId);
									prefsEditor.putInt("BusinessTypeId", businessTypeId);
									prefsEditor.putInt("UserTypeID", userTypeId);
									// Stored as epoch milliseconds at the moment the reply is
									// handled.
									prefsEditor.putLong("Last Login Time", new Date().getTime());
									
									// Committed inside the loop, so UserId is already saved when
									// BusinessOrdersTask reads it back.
									prefsEditor.commit();
									
								}
								// User type 3 skips order loading entirely. Any other type loads
								// its branch's orders first; e.g. BusinessUserID 5 and
								// BusinessBranchId 2 start BusinessOrdersTask(5, 2).
								if (userTypeId == 3) {
									Intent intent = new Intent(LoginPageActivity.this,ShippedOrdersActivity.class);
									startActivity(intent);
									finish();
								}else{
									new BusinessOrdersTask().execute(businessUserId, businessBranchId);	
								}
								
							}else
							   AppUtils.showToast(LoginPageActivity.this, "Invalid login details");
							 
							
						}else
							AppUtils.showToast(LoginPageActivity.this, "Invalid login details");
						 
	
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}else
					AppUtils.showToast(LoginPageActivity.this, "Invalid login details");
				
			}else
				AppUtils.showToast(LoginPageActivity.this, "Invalid login details");
			
		}

		/**
		 * Creates the spinner shown until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new LoadingDialog(LoginPageActivity.this, R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}

	/**
	 * Fetches the branch's orders, stores them for the current store and opens HomeActivity.
	 */
	private class BusinessOrdersTask extends AsyncTask<Integer, Integer, String>
	{
		SoapObject soapResponse;

		String result = null;

		JSONObject row = null;
		JSONArray rows = null;

		List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();

		/**
		 * params[0] is businessUserId and params[1] is businessBranchId; the fixed 1 is passed
		 * through unchanged. UserId comes from preferences and defaults to 0 if LoginTask saved
		 * none. Exceptions are printed and leave result null.
		 */
		protected String fetchOrders(Integer... params)
		{
			try
			{
				int userId  = prefs.getInt("UserId", 0);
				soapResponse = OrderServiceApi.getBranchOrderDetailsByStatus(
								LoginPageActivity.this, params[0],
								params[1], 1,userId);

				Log.e("soapObject", "*********" + soapResponse);

				if (soapResponse != null)
				{
					result = soapResponse.getProperty("get_BusinessBranchorderdetailsbyStatusResult").toString();
					Log.e("result", "*********" + result);

				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected String doInBackground(Integer... params)
		{
			return fetchOrders(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			if (progressDialog != null)
				progressDialog.dismiss();

			// Only a null result is treated as a network failure, and its dialog finishes the
			// activity. Any non-null result, even one that fails to parse, leads on to
			// HomeActivity.
			if (result != null)
			{
				Log.e("result", "*********" + result);

				try
				{
					rows = new JSONArray(result);
					Log.e("jsonArray", "*********" + rows);

					// Orders are collected in memory and written only after the whole array
					// parses, so one bad row leaves the database unchanged.
					for (int i = 0; i < rows.length(); i++)
					{
						row = rows.getJSONObject(i);

						BusinessUserOrderDetails order = new BusinessUserOrderDetails();

						// Fields read with getString, getInt or getDouble are required: a missing
						// key throws JSONException and aborts the batch. Only Remarks and
						// ShipmentId are checked with has first and may be absent.
						if (row.getString("Address1") != null)
							order.setAddress1(row.getString("Address1"));

						if (row.getString("Address2") != null)
							order.setAddress2(row.getString("Address2"));

						if (row.getString("BusinessBranchName") != null)
							order.setBusinessBranchName(row.getString("BusinessBranchName"));

						if (row.getString("BusinessName") != null)
							order.setBusinessName(row.getString("BusinessName"));

						if (row.getString("BusinessTypeName") != null)
							order.setBusinessTypeName(row.getString("BusinessTypeName"));

						if (row.getString("CreatedDate") != null)
							order.setCreatedDate(row.getString("CreatedDate"));

						order.setCustomerAddressDetailsId(row.getInt("CustomerAddressDetailsID"));

						order.setCustomerId(row.getInt("customerid"));

						if (row.getString("CustomerOrderSource") != null)
							order.setCustomerOrderSource(row.getString("CustomerOrderSource"));

						order.setCustomerOrderStatusId(row.getInt("CustomerOrderStatusID"));

						if (row.getString("CustomerRemarks") != null)
							order.setCustomerRemarks(row.getString("CustomerRemarks"));

						// The Remarks value is stored as the pick-cell status text.
						if(row.has("Remarks")){
							if (row.getString("Remarks") != null)
								order.setPickCellStatusText(row.getString("Remarks"));
						}

						if (row.getString("Deliverydate") != null)
							order.setDeliveryDate(row.getString("Deliverydate"));

						order.setDeliveryCharges(row.getInt("DeliveryCharges"));

						if (row.getString("deliverymobile") != null)
							order.setDeliveryMobile(row.getString("deliverymobile"));

						if (row.getString("deliveryname") != null)
							order.setDeliveryName(row.getString("deliveryname"));

						order.setDeliveryPinCode(row.getInt("DeliveryPinCode"));

						order.setDeliveryPinNo(row.getInt("DeliveryPinNo"));
						
						if (row.getString("DeliverySlot1") != null)
							order.setDeliverySlot(row.getString("DeliverySlot1"));

						if (row.getString("Email") != null)
							order.setEmail(row.getString("Email"));

						// Boolean.parseBoolean gives true only for "true" in any letter case, so
						// "1" or "yes" become false.
						order.setDefaultAddress(Boolean.parseBoolean(row.getString("IsDefaultAddress")));

						order.setLangitude(row.getString("Langitude"));

						order.setLatitude(row.getString("Latitude"));

						if (row.getString("Locatity") != null)
							order.setLocality(row.getString("Locatity"));

						if (row.getString("Mobile") != null)
							order.setMobile(row.getString("Mobile"));

						if (row.getString("Name") != null)
							order.setName(row.getString("Name"));

						order.setNoofItems(row.getInt("NoofItems"));

						if (row.getString("orderdate") != null)
							order.setOrderDate(row.getString("orderdate"));

						order.setOrderDetailId(row.getInt("OrderDetailID"));

						if (row.getString("PaymentMode") != null)
							order.setPaymentMode(row.getString("PaymentMode"));

						order.setPaymentModeId(row.getInt("PaymentModeID"));

						order.setSno(row.getInt("sno"));

						if (row.getString("status1") != null)
							order.setStatus1(row.getString("status1"));

						if (row.getString("StoreBranchEmail") != null)
							order.setStoreBranchEmail(row.getString("StoreBranchEmail"));

						if (row.getString("StoreBranchPhone") != null)
							order.setStoreBranchPhone(row.getString("StoreBranchPhone"));

						if (row.getString("StoreBranchPincode") != null)
							order.setStoreBranchPincode(row.getString("StoreBranchPincode"));
						
						order.setSubtotal(row.getDouble("subtotal"));

						// org.json's getInt converts numbers with intValue, so a Tax of 4.5 is
						// stored as 4; numeric strings are accepted too.
						order.setTax(row.getInt("Tax"));

						order.setTotal(row.getDouble("Total"));

						if (row.getString("TransactionId") != null)
							order.setTransactionId(row.getString("TransactionId"));

						order.setVatPercentage(row.getInt("VATPercentage"));
						
						if (row.has("ShipmentId")) {
							if (row.getString("ShipmentId") != null)
								order.setShipmentId(row.getString("ShipmentId"));
						}
						if (row.getString("UserName_PickUp") != null)
							order.setUserNamePickUp(row.getString("UserName_PickUp"));
						
						
						 // Each order is tagged with the store key so the per-store clear below
						 // can find it.
						 order.setStoreName(store);
						 order.setDistance(row.getDouble("Distance"));
						 
						 

					
						orders.add(order);
					}

					// Clearing before inserting replaces this store's orders instead of appending
					// to them. Reversing the two calls would delete the fresh rows.
					orderStore.clearBusinessUserOrders(store);
					orderStore.insertBusinessUserOrders(orders);
					Log.d("getBusinessUserOrderDetails","*******" + orderStore.getBusinessUserOrdersByStore(store));
	
					orderStore.updateNotificationStatuses();
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				// Runs even after a JSONException, so the user reaches HomeActivity with the
				// orders stored before.
				Intent intent = new Intent(LoginPageActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();

			} else
			{
				progressDialog.dismiss();
				showNetworkErrorDialog();
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new LoadingDialog(LoginPageActivity.this, R.drawable.spinner_loading_imag);
			progressDialog.show();
		}
	}
}
