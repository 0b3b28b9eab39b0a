/*
 * Runs the app's startup screen: it gets the runtime permissions it needs, reads the installed
 * version, and asks a SOAP service whether that version is current. On Android M and later, the
 * permission request comes first and its result gates the version lookup; older versions go
 * straight to the lookup. The lookup runs only when a network is connected. It uses a background
 * task whose reply either forces an upgrade through the Play Store URL or, after a short pause,
 * routes the user by saved login state. The version fields and the preferences are set before the
 * task runs, and the task and its callbacks read them.
 */
package com.dalbenia.heritageadmin.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SplashScreenActivity extends Activity {
	
	private ConnectivityManager connectivityManager;
	/**
	 * Shown by the background task before the service call and dismissed in every branch of its
	 * result handler.
	 */
	private LoadingDialog loadingDialog;
	
	/**
	 * Holds the login flags, user type and last login time that decide where the user goes after
	 * the version check.
	 */
	SharedPreferences preferences = null;
	
	int userTypeId;
	
	/**
	 * These start as empty strings, so if the package lookup fails, the service call and the
	 * upgrade link use whatever was set before the failure.
	 */
	String versionName = "", packageName = "", playStoreUrl = "";
	
	/**
	 * Matched by the case label in onRequestPermissionsResult; results for any other code fall
	 * through to the default branch.
	 */
	private final int permissionRequestCode = 124;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_screen);
		
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		
		loadingDialog = new LoadingDialog(this, R.drawable.spinner_loading_imag);
		
		// Runtime permissions exist only from Android M on, so older devices skip the request and
		// load the version straight away.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			loadVersionInfo();
		}
		else {
			requestRequiredPermissions();
		}
	}
	
	private void loadVersionInfo() {
		try {
			packageName = getApplicationContext().getPackageName();
			versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
			Log.v("", "versionName:: "+versionName);
			// The store link is the string resource with the package name appended.
			playStoreUrl = getResources().getString(R.string.playstore_url)+packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even after a failed lookup, so the network check and service call still happen with
		// the partly filled fields.
		checkNetworkConnection();
	}
	
	private void showMessageDialog(String message, OnClickListener listener) {
		// Cancel has no listener, so choosing it only closes the dialog and nothing further runs
		// on this screen.
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog)).setMessage(message)
				.setPositiveButton("OK", listener).setNegativeButton("Cancel", null).create();
		dialog.show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case permissionRequestCode: {
				// Initial
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Each permission starts as granted, so permissions that were already held and
				// left out of the request still pass the check below.
				perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.BLUETOOTH_ADMIN, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.BLUETOOTH, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.GET_TASKS, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);

				// Fill with results
				for (int i = 0; i < permissions.length; i++) {
					// Results overwrite the granted defaults only for the permissions that were
					// actually requested.
					perms.put(permissions[i], grantResults[i]);
				}
				// Check that all permissions are granted
				if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
					// Only when all ten permissions are granted does startup continue; otherwise
					// the toast shows and the screen stays open.
					loadVersionInfo();
				} else {
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	//Checks a permission and adds it to the list if not granted
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermission(List<String> permissionsList, String name) {
		// Returns false only for a permission that is missing and has no rationale to show, and
		// every missing permission is added to the list whatever the result.
		if (ActivityCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(name);
			if (!shouldShowRequestPermissionRationale(name))
				return false;
		}
		return true;
	}
	
	//Android M Permission check 
	@TargetApi(Build.VERSION_CODES.M)
	private void requestRequiredPermissions() {
		// Holds the readable names used in the dialog text, and is filled only for permissions
		// where checkPermission returned false.
		List<String> overallPermissionName = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();

		if (!checkPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)) {
			overallPermissionName.add("Read Phone State");
		}
		if (!checkPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
			overallPermissionName.add("Call");
		}
		if (!checkPermission(permissionsList, Manifest.permission.BLUETOOTH_ADMIN)) {
			overallPermissionName.add("Bluetooth");
		}
		if (!checkPermission(permissionsList, Manifest.permission.BLUETOOTH)) {
			overallPermissionName.add("Bluetooth");
		}
		if (!checkPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
			overallPermissionName.add("Location Access");
		}
		if (!checkPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			overallPermissionName.add("GPS");
		}
		if (!checkPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			overallPermissionName.add("Storage Access");
		}
		if (!checkPermission(permissionsList, Manifest.permission.GET_TASKS)) {
			overallPermissionName.add("Tasks");
		}
		if (!checkPermission(permissionsList, Manifest.permission.WAKE_LOCK)) {
			overallPermissionName.add("Wake Lock");
		}
		if (!checkPermission(permissionsList, Manifest.permission.VIBRATE)) {
			overallPermissionName.add("Vibrate");
		}
		
		// Nothing is missing, so the version check starts without asking the user.
		if (permissionsList.size() > 0) {
			if (overallPermissionName.size() > 0) {
				// Builds a comma-separated list; for example, missing phone state and call give
				// "You need to grant access to Read Phone State, Call".
				String message = "You need to grant access to " + overallPermissionName.get(0);
				for (int i = 1; i < overallPermissionName.size(); i++) {
					message = message + ", " + overallPermissionName.get(i);
				}
				showMessageDialog(message, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The answer arrives in onRequestPermissionsResult under the same request
						// code.
						requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
					}
				});
			} else {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
			}
		}
		else {
			loadVersionInfo();
		}
	}
	
	//Method for checking network connection
	private void checkNetworkConnection() {
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Without a connected active network, only a toast is shown and no version check starts,
	    // so the screen stays as it is.
	    if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            new VersionCheckTask().execute();
	    } else {
	         Toast.makeText(getApplicationContext(), "Check your Network Connection", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Reached when the service call gave no result; OK closes the screen, while the back key only
	 * dismisses the dialog because it is cancelable.
	 */
	private void showNetworkErrorDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView txvOk = (TextView) dialog.findViewById(R.id.txv_ok);
		
		txvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SplashScreenActivity.this.finish();
			}
		});
		dialog.show();
	}

	
	/**
	 * Calls the version service off the UI thread, then acts on the reply in onPostExecute.
	 */
	public class VersionCheckTask extends AsyncTask<String, Void, String>{
		
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when the call throws.
		 */
		SoapObject versionResult;
		
		@Override
		protected String doInBackground(String... params) {
			try{
				
				// Exceptions are caught and logged here, so a failed call is seen only as a null
				// result in onPostExecute.
				versionResult = OrderServiceApi.checkVersion(getApplicationContext(), versionName, packageName);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// The returned value is not used; onPostExecute reads versionResult instead.
			return null;

		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(versionResult != null){
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				try {
					
					// If the property is null, nothing further happens and the splash screen stays
					// open.
					if(versionResult.getProperty("versioncheckingResult") != null){
						String versionCheckingResult = versionResult.getProperty("versioncheckingResult").toString();
						Log.v("versionCheckingResult", versionCheckingResult);
						// A value of "0", in any case, triggers the forced upgrade; any other
						// value continues to routing.
						if(versionCheckingResult.equalsIgnoreCase("0")){
							
								// The dialog cannot be cancelled, so OK, which opens the store and
								// closes this screen, is the only way forward.
								AlertDialog.Builder builder=new AlertDialog.Builder(SplashScreenActivity.this);
								builder.setMessage("There is newer version of this application available, click OK to upgrade now?")
								       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
								           @Override
								           @SuppressLint("NewApi")
											public void onClick(DialogInterface dialog, int id) {
								        	   Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(playStoreUrl));
					                   		   startActivity(intent);
					                   		  SplashScreenActivity.this.finish();      
								           }
								       }).setCancelable(false);
									builder.create().show();
						}
						else{
							// Routing waits 1000 ms so the splash screen stays visible briefly.
							new Handler().postDelayed(new Runnable() {
				     			@Override
				     			public void run() {
				     				if (!preferences.getBoolean("UserLoggedIn", false)) {
				     					Intent mainIntent = new Intent(SplashScreenActivity.this, LoginPageActivity.class);
				     					startActivity(mainIntent);
				     					SplashScreenActivity.this.finish();
				     				} else {
				     					// The current field value is the fallback; it is 0 unless
				     					// it was set before.
				     					userTypeId = preferences.getInt("UserTypeID", userTypeId);
				     					// A missing login time defaults to 0, so the elapsed time
				     					// is huge and the user is sent to log in again.
				     					long start = preferences.getLong("Last Login Time", 0);
				     					long now = new Date().getTime();
				     					
				     					// The session is valid for 21600000 ms, which is 6 hours;
				     					// for example, a login 5 hours ago passes and one 7 hours
				     					// ago does not.
				     					if (now- start < (21600000)) {
				     						// User type 3 goes to the shipped orders screen; every
				     						// other type goes to the home screen.
				     						if (userTypeId == 3) {
				     							Intent mainIntent = new Intent(SplashScreenActivity.this, ShippedOrdersActivity.class);
				     							startActivity(mainIntent);	
				     						} else {
				     							Intent mainIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
				     							startActivity(mainIntent);	
				     						}
				     						// the login session is still valid
				     						SplashScreenActivity.this.finish();
				     					} else {
				     						Intent mainIntent = new Intent(SplashScreenActivity.this, LoginPageActivity.class);
				     						startActivity(mainIntent);
				     						SplashScreenActivity.this.finish();
				     						// login again
				     					}
				     				}
				     			}
				     		}, 1000);
						}
					}
							
				} catch (Exception e) {
					// Any exception while reading the reply shows this toast and closes the
					// screen.
					Toast.makeText(SplashScreenActivity.this, "Connection timeout, Try again!!", Toast.LENGTH_LONG).show();
					SplashScreenActivity.this.finish();
					e.printStackTrace();
				}
				
			}
			else{
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				
				// A null result covers both a failed call and an empty reply.
				showNetworkErrorDialog();
			}
		}
			
		}
	
}
