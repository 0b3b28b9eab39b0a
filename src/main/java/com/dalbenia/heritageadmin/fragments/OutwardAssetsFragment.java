/*
 * Records the trays, boxes, cash and server-listed assets a delivery person carries out for one
 * order, and sends them to a SOAP service. Selections drive a chain of background tasks. Loading
 * delivery boys fills the first spinner, and its selection loads that person's orders. Filling the
 * order spinner then selects an order, which loads its assets as one label and number-field row
 * each. Save collects the non-empty asset fields into JSON and sends them. Afterwards it finishes
 * the main activity and opens the login page. All tasks share the selected ids, the assets list
 * and one loading dialog reference.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoginPageActivity;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.model.IndexedLabel;
import com.dalbenia.heritageadmin.model.Option;
import com.dalbenia.heritageadmin.model.Tag;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutwardAssetsFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Shared by all four tasks: each onPreExecute replaces it with a new dialog and each
	 * onPostExecute dismisses it.
	 */
	private LoadingDialog loadingDialog;

	Spinner deliveryBoySpinner, orderSpinner;
	EditText trayEdit, boxEdit, cashEdit;
	TextView saveButton;

	TableLayout assetsTable;

	String traysValue, boxesValue, cashValue;

	/**
	 * A delivery boy or order id of 0 means nothing is selected, and onClick refuses to save
	 * unless both are positive; the other ids come from preferences and default to 0.
	 */
	int businessUserId, businessBranchId, deliveryBoyId, orderDetailId, userId;

	SharedPreferences preferences = null;
	SharedPreferences.Editor editor;
	Context context;

	String store = null;
	/**
	 * Label of the selected order, sent with the save; reset to empty whenever the order selection
	 * is cleared.
	 */
	String transactionId = "";
	/**
	 * Built on the UI thread in onClick and read by SaveAssetsTask in the background.
	 */
	JSONArray assetsJson = null;
	String userName = null;
	String password = null;

	ArrayList<Option> deliveryBoys = new ArrayList<Option>();
	ArrayList<Tag> orders = new ArrayList<Tag>();
	/**
	 * For each asset, value holds the asset id (also the view id of its input field), label the
	 * name and index the amount the server returned.
	 */
	ArrayList<IndexedLabel> assets = new ArrayList<IndexedLabel>();

	// Tints the cursor of the given EditText through TextView's private fields.
	public static void setCursorColor(EditText view, int color) {
		// Reads the cursor drawable resource id from the TextView, loads it twice and tints both
		// with SRC_IN. It stores the pair in the internal editor's cursor drawable field. Any
		// missing field or access failure is swallowed, leaving the default cursor.
		try {

			Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
			field.setAccessible(true);
			int drawableResId = field.getInt(view);

			field = TextView.class.getDeclaredField("mEditor");
			field.setAccessible(true);
			Object editor = field.get(view);

			Drawable[] drawables = new Drawable[2];
			drawables[0] = view.getContext().getResources()
					.getDrawable(drawableResId);
			drawables[1] = view.getContext().getResources()
					.getDrawable(drawableResId);
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

			field = editor.getClass().getDeclaredField("mCursorDrawable");
			field.setAccessible(true);
			field.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Pressing OK also finishes the host activity, so a failed call ends the screen; being
	 * cancelable, back dismisses the dialog without finishing.
	 */
	private void showNetworkErrorDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);

		TextView textView = (TextView) dialog.findViewById(R.id.txv_ok);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		dialog.show();
	}

	private void initViews() {
		trayEdit = (EditText) getView().findViewById(R.id.edt_trays);
		boxEdit = (EditText) getView().findViewById(R.id.edt_boxes);
		cashEdit = (EditText) getView().findViewById(R.id.edt_cash);
		saveButton = (TextView) getView().findViewById(R.id.txv_save);

		// Only the save button is registered, so onClick does not check which view was clicked.
		saveButton.setOnClickListener(this);

		assetsTable = (TableLayout) getView().findViewById(R.id.tl_assets);

		deliveryBoySpinner = (Spinner) getView().findViewById(
				R.id.spn_deliveryboy);
		orderSpinner = (Spinner) getView().findViewById(R.id.spn_order);

		// Attached before LoadDeliveryBoysTask starts so that the selection made after its adapter
		// is set reaches this listener.
		deliveryBoySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes deliveryBoys, the same list the spinner's adapter wraps;
				// non-positive ids load nothing.
				deliveryBoyId = deliveryBoys.get(position).getId();

				if (deliveryBoyId > 0) {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						new LoadDeliveryOrdersTask().execute();
					} else {
						AppUtils.showToast(getActivity(),
								"Please Check Your Internet Connection");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		orderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The order's label is its transaction id, kept for the save request.
				orderDetailId = orders.get(position).getId();
				transactionId = orders.get(position).getLabel();

				// Assets depend on both the delivery boy and the order, so both ids must be
				// positive.
				if (deliveryBoyId > 0 && orderDetailId > 0) {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						new LoadAssetsTask().execute();
					} else {
						AppUtils.showToast(getActivity(),
								"Please Check Your Internet Connection");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		if (AppUtils.isNetworkAvailable(getActivity())) {
			new LoadDeliveryBoysTask().execute();
		} else {
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}
	}

	// The field's view id is the asset id, used to read it back on save.
	EditText createAssetField(int id, String value) {
		EditText editText = new EditText(context);
		// Fixed width of 100 pixels; layout params and margins here are in pixels.
		LayoutParams params = new TableRow.LayoutParams(100,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		// onClick finds this field again by the asset id, so asset ids must not clash with other
		// view ids in the layout.
		editText.setId(id);
		editText.setText(value);
		editText.setTextColor(getResources().getColor(R.color.dark_gray));
		editText.setLayoutParams(params);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setBackgroundResource(R.drawable.black_border);
		// Numeric input capped at nine characters lets a cash amount of 1000 or more be recorded.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		// Tints the cursor in the same colour as the text.
		setCursorColor(editText, getResources().getColor(R.color.dark_gray));

		return editText;
	}

	/**
	 * Builds the row's caption; for example "Crate" is shown as "Crate : " in 14 sp text.
	 */
	TextView createLabel(String label) {
		TextView textView = new TextView(context);
		LayoutParams params = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		textView.setLayoutParams(params);
		textView.setText(label + " : ");
		textView.setTextColor(getResources().getColor(R.color.dark_gray));
		textView.setTextSize(14);
		textView.setGravity(Gravity.LEFT);
		textView.setPadding(10, 10, 10, 10);
		return textView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity().getApplicationContext();

		// Missing keys fall back to "" or 0, which leaves the ids unset and blocks saving.
		preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();
		store = preferences.getString("Store", "");
		businessUserId = preferences.getInt("BusinessUserID", 0);
		businessBranchId = preferences.getInt("BusinessBranchId", 0);
		userId = preferences.getInt("UserId", 0);
		userName = preferences.getString("Name", "");
		password = preferences.getString("Password", "");

		// Needs getView(), which exists here because onCreateView has already returned the layout.
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (deliveryBoyId > 0 && orderDetailId > 0) {
			traysValue = trayEdit.getText().toString().trim();
			boxesValue = boxEdit.getText().toString().trim();
			cashValue = cashEdit.getText().toString().trim();

			assetsJson = new JSONArray();
			try {
				// Each asset's field is found by its id, and blank fields are skipped. For
				// example, Crate (5) holding "3" and Tub (7) left blank produce only
				// {"AssetID":5,"AssetName":"Crate","AssetValue":"3"}. The value is sent as the
				// typed text.
				for (int i = 0; i < assets.size(); i++) {
					EditText tEdit = (EditText) getView().findViewById(
							assets.get(i).getValue());
					if (tEdit.getText().toString().length() > 0) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("AssetID", assets.get(i).getValue());
						jsonObject.put("AssetName", assets.get(i).getLabel());
						jsonObject.put("AssetValue", tEdit.getText().toString());
						assetsJson.put(jsonObject);
					}
				}
			} catch (JSONException e) {
				// A JSON error ends the loop early; objects already put remain in assetsJson and
				// are still sent if there are any.
				e.printStackTrace();
			}

			// An empty array means every asset field was left blank.
			if (assetsJson.length() > 0) {
				if (AppUtils.isNetworkAvailable(getActivity())) {
					new SaveAssetsTask().execute();
				} else {
					AppUtils.showToast(getActivity(),
							"Please Check Your Internet Connection");
				}
			} else {
				AppUtils.showToast(getActivity(), "No Asset selected");
			}
		} else {
			// The delivery boy is checked first, so only one prompt shows even when neither is
			// chosen.
			if (deliveryBoyId == 0) {
				AppUtils.showToast(getActivity(), "Select Delivery Boy");
			} else if (orderDetailId == 0) {
				AppUtils.showToast(getActivity(), "Select Order");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_outwardassests,
				container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Fetches the delivery boys of businessBranchId. The result property is JSON array text whose
	 * objects carry UserID and Name.
	 */
	private class LoadDeliveryBoysTask extends AsyncTask<Integer, Integer, String> {

		String result = null;
		org.ksoap2.serialization.SoapObject response;

		@Override
		protected String doInBackground(Integer... params) {

			try {
				response = OrderServiceApi.getDeliveryBoys(context, businessBranchId);

				Log.e("soapObject", "*********" + response);
				if (response != null) {
					result = response.getProperty("get_DeliveryBoysResult").toString();
					Log.e("result", "*********" + result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Stays null when the response is null or the call throws; onPostExecute treats null
			// as a network error.
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// The view can be gone by the time the call returns; the views are then not touched.
			if (getView() == null) return;
			if (result != null) {
				Log.e("result", "*********" + result);
				deliveryBoys.clear();
				try {
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);
					for (int i = 0; i < jsonArray.length(); i++) {
						int id = 0;
						String label = "";
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						id = jsonObject.getInt("UserID");
						if (jsonObject.getString("Name") != null) {
							label = jsonObject.getString("Name");
						}

						Option option = new Option();
						option.setId(id);
						option.setLabel(label);

						deliveryBoys.add(option);
					}

					if (deliveryBoys.size() > 0) {
						ArrayAdapter<Option> dataAdapter = new ArrayAdapter<Option>(
								context, R.layout.spinner_item, deliveryBoys);
						dataAdapter.setDropDownViewResource(R.layout.spinner_item);
						deliveryBoySpinner.setAdapter(dataAdapter);
						// Preselects the first entry; the spinner's selection listener then loads
						// that person's orders.
						deliveryBoyId = deliveryBoys.get(0).getId();

						deliveryBoySpinner.setSelection(0);
					} else {
						// With no delivery boys, the order state is reset and the order spinner
						// gets an empty adapter, so no earlier order remains selectable for
						// saving.
						deliveryBoyId = 0;
						orderDetailId = 0;
						transactionId = "";

						orders.clear();

						AppUtils.showToast(getActivity(),
								"No Delivery Boys Found");

						ArrayAdapter<Tag> dataAdapter = new ArrayAdapter<Tag>(
								context, R.layout.spinner_item, orders);
						dataAdapter.setDropDownViewResource(R.layout.spinner_item);
						orderSpinner.setAdapter(dataAdapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadingDialog.dismiss();
				showNetworkErrorDialog();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}
	}

	/**
	 * Loads the orders of the delivery boy whose id is current when doInBackground runs. Each
	 * object carries OrderDetailID and TransactionId.
	 */
	private class LoadDeliveryOrdersTask extends AsyncTask<Integer, Integer, String> {

		String result = null;
		org.ksoap2.serialization.SoapObject response;

		@Override
		protected String doInBackground(Integer... params) {

			try {
				response = OrderServiceApi.getDeliveryBoyOrderDetails(context, businessBranchId, deliveryBoyId);
				Log.e("soapObject", "*********" + response);
				if (response != null) {
					result = response.getProperty("get_DeliveryBoyOrderDetailsResult").toString();
					Log.e("result", "*********" + result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (getView() == null) return;
			if (result != null) {
				Log.e("result", "*********" + result);
				orders.clear();
				try {
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);
					for (int i = 0; i < jsonArray.length(); i++) {
						int id = 0;
						String label = "";
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						id = jsonObject.getInt("OrderDetailID");

						if (jsonObject.getString("TransactionId") != null) {
							label = jsonObject.getString("TransactionId");
						}

						Tag tag = new Tag();
						tag.setId(id);
						tag.setLabel(label);

						orders.add(tag);
					}

					// The first order becomes the selection until the spinner's listener reports
					// another; an empty list clears it.
					if (orders.size() > 0) {
						orderDetailId = orders.get(0).getId();
						transactionId = orders.get(0).getLabel();
					} else {
						orderDetailId = 0;
						transactionId = "";

						AppUtils.showToast(getActivity(), "No Orders Found");
					}

					// Set even for an empty list, replacing the previous delivery boy's orders in
					// the spinner.
					ArrayAdapter<Tag> dataAdapter = new ArrayAdapter<Tag>(
							context, R.layout.spinner_item, orders);
					dataAdapter.setDropDownViewResource(R.layout.spinner_item);
					orderSpinner.setAdapter(dataAdapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadingDialog.dismiss();
				// The previous delivery boy's orders must not be saved with the newly chosen one.
				orders.clear();
				orderSpinner.setAdapter(null);
				orderDetailId = 0;
				transactionId = "";
				showNetworkErrorDialog();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();
		}
	}

	/**
	 * Loads the assets carried for the selected order and delivery boy and rebuilds the table with
	 * one row per asset.
	 */
	private class LoadAssetsTask extends AsyncTask<Integer, Integer, String> {

		String result = null;
		org.ksoap2.serialization.SoapObject response;

		@Override
		protected String doInBackground(Integer... params) {

			try {
				response = OrderServiceApi.getCarriedAssets(context, orderDetailId, deliveryBoyId);
				Log.e("soapObject", "*********" + response);
				if (response != null) {
					result = response.getProperty("get_CarriedAssetsResult").toString();
					Log.e("result", "*********" + result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (getView() == null) return;
			if (result != null) {
				Log.e("result", "*********" + result);
				try {
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);

					// Rows and the assets list are cleared together and refilled in the same
					// order, so each asset matches its field.
					assetsTable.removeAllViews();
					assets.clear();

					for (int i = 0; i < jsonArray.length(); i++) {
						int id = 0, value = 0;
						String label = "";
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						id = jsonObject.getInt("AssetID");
						// A non-positive amount shows as an empty field, for example 4 gives "4"
						// and 0 gives "", so an untouched 0 is not sent on save.
						value = jsonObject.getInt("AssetValue");
						if (jsonObject.getString("AssetName") != null) {
							label = jsonObject.getString("AssetName");
						}

						IndexedLabel item = new IndexedLabel();
						item.setValue(id);
						item.setLabel(label);
						item.setIndex(value);

						assets.add(item);

						TableRow row = new TableRow(context);
						TableLayout.LayoutParams params = new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						params.setMargins(0, 5, 0, 5);
						row.setLayoutParams(params);
						TextView labelText = createLabel(label);
						EditText editText;
						if (value > 0) {
							editText = createAssetField(id, value + "");
						} else {
							editText = createAssetField(id, "");
						}
						row.addView(labelText);
						row.addView(editText);

						assetsTable.addView(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadingDialog.dismiss();
				// The previous order's rows must not be saved under the newly chosen order.
				assetsTable.removeAllViews();
				assets.clear();
				showNetworkErrorDialog();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}
	}

	/**
	 * Sends the transaction id, order, delivery boy, user id and asset JSON, with an empty string
	 * as the last argument. The result property text is shown to the user.
	 */
	private class SaveAssetsTask extends AsyncTask<Integer, Integer, String> {

		String result = null;
		org.ksoap2.serialization.SoapObject response;

		@Override
		protected String doInBackground(Integer... params) {

			try {
				response = OrderServiceApi.insertCarriedAssets(context, transactionId,
						orderDetailId, deliveryBoyId, userId, assetsJson.toString(), "");

				Log.e("soapObject", "*********" + response);
				if (response != null) {
					result = response.getProperty("Insert_CarriedAssetsResult").toString();
					Log.e("result", "*********" + result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				Log.e("result", "*********" + result);

				// The server's result text is shown unchanged, whatever it reports.
				AppUtils.showToast(getActivity(), result);

				// Finishes the main activity through its static reference, then opens the login
				// page with the name and password read from preferences.
				MainActivity.currentActivity.finish();
				Intent sendIntent = new Intent(context, LoginPageActivity.class);
				sendIntent.putExtra("Name", userName);
				sendIntent.putExtra("Password", password);
				startActivity(sendIntent);
			} else {
				loadingDialog.dismiss();
				showNetworkErrorDialog();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(getActivity(),
					R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}
	}
}
