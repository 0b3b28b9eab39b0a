/*
 * Shows a dashboard of order counts for eight order statuses and sends the user from it to other
 * screens. onCreate reads the user, business user and branch ids from the "preferences" store.
 * Every onResume binds the eight status tiles again and, when the network is up, runs
 * OrderCountsTask. That task makes a SOAP call off the main thread and writes the returned counts
 * into the tiles. Tapping a tile opens MainActivity with the tile's position as the "Index" extra,
 * and the options menu leads to logout, printer setup or logo setup.
 */
package com.dalbenia.heritageadmin.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenia.heritageadmin.utils.AppUtils;
import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("SimpleDateFormat") 
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to each new HomeActivity in onCreate; being static, it outlives the activity that set
	 * it.
	 */
	public static Activity instance = null;
	/**
	 * Created anew by each OrderCountsTask in onPreExecute and dismissed in its onPostExecute.
	 */
	private LoadingDialog progressDialog;

	TextView confirmedCountView, inPickingCountView, pickingCompletedCountView, 
		billingCompletedCountView, readyToDispatchCountView, startDeliveryCountView,
		deliveredCountView, cancelledCountView;
	RelativeLayout confirmedLayout, inPickingLayout, pickingCompletedLayout, 
		billingCompletedLayout, readyToDispatchLayout, startDeliveryLayout,
		deliveredLayout, cancelledLayout;
	
	/**
	 * Read once in onCreate; a missing key gives 0, which is still passed to the count service.
	 */
	int userId, businessUserId, businessBranchId;
	SharedPreferences preferences = null;
	SharedPreferences.Editor preferencesEditor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		instance = this;
		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		// The editor is kept for the logout dialog, which writes through it.
		preferencesEditor = preferences.edit();
		userId = preferences.getInt("UserId", 0);
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
	}

	// Initialize views of the layout
	private void initViewsAndLoadCounts() {
		
		// This runs on every resume, so the views are looked up, listeners are set and the counts
		// are fetched again each time the screen comes back.
		confirmedLayout = (RelativeLayout) findViewById(R.id.rl_confirmed);
		inPickingLayout = (RelativeLayout) findViewById(R.id.rl_in_picking);
		pickingCompletedLayout = (RelativeLayout) findViewById(R.id.rl_picking_completed);
		billingCompletedLayout = (RelativeLayout) findViewById(R.id.rl_billing_completed);
		readyToDispatchLayout = (RelativeLayout) findViewById(R.id.rl_ready_to_dispatch);
		startDeliveryLayout = (RelativeLayout) findViewById(R.id.rl_start_delivery);
		deliveredLayout = (RelativeLayout) findViewById(R.id.rl_delivered);
		cancelledLayout = (RelativeLayout) findViewById(R.id.rl_cancelled);
		
		confirmedCountView = (TextView) findViewById(R.id.txv_confirmed_count);
		inPickingCountView = (TextView) findViewById(R.id.txv_in_picking_count);
		pickingCompletedCountView = (TextView) findViewById(R.id.txv_picking_completed_count);
		billingCompletedCountView = (TextView) findViewById(R.id.txv_billing_completed_count);
		readyToDispatchCountView = (TextView) findViewById(R.id.txv_ready_to_dispatch_count);
		startDeliveryCountView = (TextView) findViewById(R.id.txv_start_delivery_count);
		deliveredCountView = (TextView) findViewById(R.id.txv_delivered_count);
		cancelledCountView = (TextView) findViewById(R.id.txv_cancelled_count);
		
		// The activity itself handles every tile click; onClick tells the tiles apart by comparing
		// view identity.
		confirmedLayout.setOnClickListener(this);
		inPickingLayout.setOnClickListener(this);
		pickingCompletedLayout.setOnClickListener(this);
		billingCompletedLayout.setOnClickListener(this);
		readyToDispatchLayout.setOnClickListener(this);
		startDeliveryLayout.setOnClickListener(this);
		deliveredLayout.setOnClickListener(this);
		cancelledLayout.setOnClickListener(this);
		
		//Initiates an AsyncTask to fetch the orders count by status
		if (AppUtils.isNetworkAvailable(this))
			new OrderCountsTask().execute();
		else
			AppUtils.showToast(this, "Please Check Your Internet Connection");
	}
	
	private void showLogoutDialog(){
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);							
		
		 // Not cancelable, so only the two buttons close the dialog.
		 builder.setMessage("Are you sure do u want to logout?")
			    .setCancelable(false)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	
			        	dialog.cancel();
			        	// The logged-in flag is cleared and committed synchronously before
			        	// LoginPageActivity starts, and finish() removes this screen from the back
			        	// stack.
			        	preferencesEditor.putBoolean("UserLoggedIn", false);
			        	preferencesEditor.commit();
			        	Intent loginIntent = new Intent(HomeActivity.this, LoginPageActivity.class);
			        	startActivity(loginIntent);
			        	finish();
			        }
			    })
			    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			        }
			    })
			    .setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	// Handle click events of each status layout
	@Override
	public void onClick(View v) {

		// Tiles map to 0 to 7 in screen order, and a view that matches none keeps 0, the confirmed
		// position. For example, tapping the delivered tile sends Index 6.
		int currentItem = 0;
		if (v == confirmedLayout)
			currentItem = 0;
		else if (v == inPickingLayout)
			currentItem = 1;
		else if (v == pickingCompletedLayout)
			currentItem = 2;
		else if (v == billingCompletedLayout)
			currentItem = 3;
		else if (v == readyToDispatchLayout)
			currentItem = 4;
		else if (v == startDeliveryLayout)
			currentItem = 5;
		else if (v == deliveredLayout)
			currentItem = 6;
		else if (v == cancelledLayout)
			currentItem = 7;
		
		Intent mainIntent = new Intent(HomeActivity.this, MainActivity.class);
		mainIntent.putExtra("Index", currentItem);
		startActivity(mainIntent);
	}
	
	// Initialize Action Bar
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
		
		getMenuInflater().inflate(R.menu.logout, menu);		
		return true;
	}
	
	// Menu item selection actions
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		
		// Handled items fall through to return true below; any other id goes to the superclass.
		switch (item.getItemId()) {
		
			// The up arrow only closes this screen.
			case android.R.id.home:
				finish();
				break;
				
			case R.id.logout:
				
				showLogoutDialog();
				
				break;
				
			case R.id.printer:
				startActivity(new Intent(this, BluetoothPrinterMain.class));
				break;
				
			case R.id.printer_logo:
				startActivity(new Intent(this, SetLogo.class));
				break;
				
			default:
				return super.onOptionsItemSelected(item);
		}	
		
		return true;
	}
	
	// Activity life cycle methods
	@Override
    public void onResume() {
    	super.onResume();
    	
    	//intitialize the views and invoke the asynctask
    	initViewsAndLoadCounts();
    }
	
	// This class is used to fetch orders count from server by status
	// in background
	
	private class OrderCountsTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Stays null when the call throws or returns no response, which onPostExecute treats as
		 * nothing to show.
		 */
		String result = null;
		SoapObject soapResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new LoadingDialog(HomeActivity.this, R.drawable.spinner_loading_imag);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				
				// Runs on a worker thread; any exception is printed and swallowed, so the method
				// then returns null.
				soapResponse = OrderServiceApi.getCustomerOrdersCountsByStatus(
					getApplicationContext(), businessUserId, businessBranchId, userId);
				Log.e("soapObject", "*********" + soapResponse);
				
				if (soapResponse != null) {

					// The named property of the response holds a JSON array as text.
					result = soapResponse.getProperty("Get_CustomerOrdersCountsByStatus_appResult").toString();
					Log.e("result", "*********" + result);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed whether or not data came back.
			if (progressDialog != null)
				progressDialog.dismiss();
			
			if (result != null) {

				Log.e("Get_CustomerOrdersCountsByStatus_appResult", "*********" + result);

				try {

					JSONArray array = new JSONArray(result);
					if (array.length() > 0) {

						// Array entries 1 to 8 fill the tiles in the same order as onClick's
						// indices 0 to 7, and entry 0 is not read. An index past the array's end
						// throws JSONException, which is caught below, so the tiles after that
						// point keep their previous text.
						confirmedCountView.setText(array.getJSONObject(1).getString("OrdersCount"));
						inPickingCountView.setText(array.getJSONObject(2).getString("OrdersCount"));
						pickingCompletedCountView.setText(array.getJSONObject(3).getString("OrdersCount"));
						billingCompletedCountView.setText(array.getJSONObject(4).getString("OrdersCount"));
						readyToDispatchCountView.setText(array.getJSONObject(5).getString("OrdersCount"));
						startDeliveryCountView.setText(array.getJSONObject(6).getString("OrdersCount"));
						deliveredCountView.setText(array.getJSONObject(7).getString("OrdersCount"));
						cancelledCountView.setText(array.getJSONObject(8).getString("OrdersCount"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
