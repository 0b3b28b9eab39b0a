/*
 * Records which carried assets a delivery person brings back for a delivered order. On start it
 * reads session values from shared preferences and fetches delivery persons into the first
 * spinner. Selecting a person fetches their delivered orders into the second spinner, and
 * selecting an order fetches the carried assets, building one table row per asset whose entry
 * field uses the asset id as its view id. Tapping the returned label reads those fields back by
 * id, enforces full cash return, builds a JSON array and submits it. The four tasks share
 * deliveryBoyId, orderId, carriedAssets, returnAssets and loadingDialog, which each task replaces
 * in onPreExecute.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.LoginPageActivity;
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

/**
 * Only returnedText is registered with this listener, so onClick here always means the returned
 * label was tapped.
 */
public class InwardAssetsFragment extends BaseFragment implements OnClickListener {

	Spinner deliveryBoySpinner, orderSpinner;
	TextView returnedText, orderStatusText, paymentDetailsText;
	TableLayout assetsTable;
	LinearLayout orderStatusLayout, paymentDetailsLayout;
	Context appContext;

	/**
	 * deliveryBoyId and orderId stay 0 until a positive id is selected, and onClick refuses to
	 * submit while either is 0.
	 */
	int businessUserId, branchId, userId, deliveryBoyId, orderId;
	SharedPreferences preferences;
	Editor editor;
	String store = null, transactionId = "";
	ArrayList<Option> deliveryBoys = new ArrayList<Option>();
	ArrayList<Tag> orders = new ArrayList<Tag>();
	/**
	 * Each IndexedLabel stores asset id as value, asset name as label, carried amount as index and
	 * previously returned amount as limit.
	 */
	ArrayList<IndexedLabel> carriedAssets = new ArrayList<IndexedLabel>();
	/**
	 * Shared by all tasks; each onPreExecute creates a new one, and each onPostExecute dismisses
	 * whichever one the field holds at that moment.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Rebuilt on every tap of the returned label and read later by submitReturn and
	 * ReturnSubmitTask.
	 */
	JSONArray returnAssets = null;

	/**
	 * Kept only to pass on to the login page after a successful submit.
	 */
	String name = null, password = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_inwardassests,
				container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		appContext = this.getActivity().getApplicationContext();

		// Missing keys fall back to 0 or an empty string; branchId feeds both the delivery person
		// and the order requests.
		preferences = this.getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		store = preferences.getString("Store", "");
		businessUserId = preferences.getInt("BusinessUserID", 0);
		branchId = preferences.getInt("BusinessBranchId", 0);
		userId = preferences.getInt("UserId", 0);
		name = preferences.getString("Name", "");
		password = preferences.getString("Password", "");

		// setupViews calls getView(), which is only available once onCreateView has returned the
		// inflated layout.
		setupViews();
	}

	private void setupViews() {

		assetsTable = (TableLayout) getView().findViewById(R.id.tl_assets);
		orderStatusLayout = (LinearLayout) getView().findViewById(
				R.id.ll_orderstatus);
		paymentDetailsLayout = (LinearLayout) getView().findViewById(
				R.id.ll_paymentdetails);
		orderStatusText = (TextView) getView()
				.findViewById(R.id.txv_orderstatus);
		paymentDetailsText = (TextView) getView().findViewById(
				R.id.txv_paymentdetails);

		returnedText = (TextView) getView().findViewById(R.id.txv_returned);
		returnedText.setOnClickListener(this);

		deliveryBoySpinner = (Spinner) getView()
				.findViewById(R.id.spn_deliveryboy);
		orderSpinner = (Spinner) getView().findViewById(R.id.spn_order);

		// These stay hidden until a carried-assets response decides what to show.
		orderStatusLayout.setVisibility(View.GONE);
		returnedText.setVisibility(View.GONE);
		paymentDetailsLayout.setVisibility(View.GONE);

		deliveryBoySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// This also runs when DeliveryBoysTask installs its adapter and selects position
				// 0, which is how the order list loads without a user tap.
				deliveryBoyId = deliveryBoys.get(position).getId();
				// A non-positive id skips the order request.
				if (deliveryBoyId > 0) {
					if (AppUtils
							.isNetworkAvailable(InwardAssetsFragment.this
									.getActivity())) {
						new OrdersTask().execute();
					} else {
						AppUtils.showToast(
								InwardAssetsFragment.this.getActivity(),
								"Please Check Your Internet Connection");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		orderSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// The selected order's transaction id comes from the Tag label.
				orderId = orders.get(position).getId();
				transactionId = orders.get(position).getLabel();
				// CarriedAssetsTask reads both ids, so it only starts once both are positive.
				if (deliveryBoyId > 0 && orderId > 0) {
					if (AppUtils
							.isNetworkAvailable(InwardAssetsFragment.this
									.getActivity())) {
						new CarriedAssetsTask().execute();
					} else {
						AppUtils.showToast(
								InwardAssetsFragment.this.getActivity(),
								"Please Check Your Internet Connection");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Starts the chain: delivery persons, then orders, then carried assets.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			new DeliveryBoysTask().execute();
		} else {
			AppUtils.showToast(getActivity(),
					"Please Check Your Internet Connection");
		}

	}

	/**
	 * This method is responsible to set cursor color
	 *
	 * @param editText Edittext view
	 * @param color    color to set
	 */
	public static void setCursorColor(EditText editText, int color) {
		// Reads private TextView fields by reflection; any failure, such as NoSuchFieldException
		// when a field is absent, is swallowed and the cursor keeps its default look.
		try {
			// Get the cursor resource id
			Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
			field.setAccessible(true);
			int drawableResId = field.getInt(editText);

			// Get the editor
			Field editorField = TextView.class.getDeclaredField("mEditor");
			editorField.setAccessible(true);
			Object editor = editorField.get(editText);

			// Get the cursor drawable field of the editor
			Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
			cursorField.setAccessible(true);

			// Get the drawables and set a color filter
			Drawable[] drawables = {
					editText.getContext().getResources().getDrawable(drawableResId),
					editText.getContext().getResources().getDrawable(drawableResId)};
			// SRC_IN keeps the drawable's shape and replaces its color, so both cursor entries
			// take the given color.
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

			// Set the drawables
			cursorField.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Fetches delivery persons for branchId; the result is the get_DeliveryBoysResult property as
	 * text, or null when the response is null or any exception is thrown.
	 */
	private class DeliveryBoysTask extends AsyncTask<Integer, Void, String> {
		org.ksoap2.serialization.SoapObject response;
		String result = null;

		@Override
		protected String doInBackground(Integer... params) {

			try {
				response = OrderServiceApi.getDeliveryBoys(appContext, branchId);
				Log.e("soapObject", "*********" + response);
				if (response != null) {

					// The text is expected to be a JSON array of objects with UserID and Name.
					result = response.getProperty("get_DeliveryBoysResult").toString();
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

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A detached fragment has no view, so the list and spinner are left untouched.
			if (getView() == null) return;
			if (result != null) {
				Log.e("result", "*********" + result);
				// Cleared before parsing so repeated runs don't duplicate entries; if parsing
				// throws, entries parsed before the error remain and no adapter is set.
				deliveryBoys.clear();
				try {
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);

					for (int i = 0; i < jsonArray.length(); i++) {

						String deliveryBoyName = "";
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int userId = jsonObject.getInt("UserID");
						if (jsonObject.getString("Name") != null) {
							deliveryBoyName = jsonObject.getString("Name");
						}

						Option option = new Option();
						option.setId(userId);
						option.setLabel(deliveryBoyName);

						deliveryBoys.add(option);
					}

					if (deliveryBoys.size() > 0) {
						ArrayAdapter<Option> assignDelAdapter = new ArrayAdapter<Option>(
								appContext, R.layout.spinner_item, deliveryBoys);
						assignDelAdapter
								.setDropDownViewResource(R.layout.spinner_item);
						deliveryBoySpinner.setAdapter(assignDelAdapter);

						// The id is stored before selection so it is valid even before the
						// selection callback runs.
						deliveryBoyId = deliveryBoys.get(0).getId();
						deliveryBoySpinner.setSelection(0);

					} else {

						// With no delivery persons, the ids are reset and the order spinner is
						// emptied so no earlier orders remain selectable.
						deliveryBoyId = 0;
						orderId = 0;
						transactionId = "";
						AppUtils.showToast(InwardAssetsFragment.this
								.getActivity(), "No Delivery Boys Found");

						orders.clear();
						ArrayAdapter<Tag> ordersAdapter = new ArrayAdapter<Tag>(
								appContext, R.layout.spinner_item, orders);
						ordersAdapter
								.setDropDownViewResource(R.layout.spinner_item);
						orderSpinner.setAdapter(ordersAdapter);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				// A null result covers a null response, an exception or a missing property; the
				// dialog's OK button closes the host activity.
				loadingDialog.dismiss();
				showNetworkErrorDialog();

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadingDialog = new LoadingDialog(InwardAssetsFragment.this
					.getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}

	}

	/**
	 * Fetches delivered orders for branchId and the deliveryBoyId current when the background work
	 * runs.
	 */
	private class OrdersTask extends AsyncTask<Integer, Void, String> {
		org.ksoap2.serialization.SoapObject response;
		String result = null;

		@Override
		protected String doInBackground(Integer... params) {

			try {

				response = OrderServiceApi.getDeliveredOrderDetails(appContext,
						branchId, deliveryBoyId);
				Log.e("soapObject", "*********" + response);
				if (response != null) {

					result = response.getProperty("get_DeliveredOrderDetailsResult")
							.toString();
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

						String orderTransactionId = "";
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each order gives its OrderDetailID as the Tag id and its TransactionId
						// as the label.
						int orderDetailId = jsonObject.getInt("OrderDetailID");
						if (jsonObject.getString("TransactionId") != null) {
							orderTransactionId = jsonObject
									.getString("TransactionId");
						}

						Tag tag = new Tag();
						tag.setId(orderDetailId);
						tag.setLabel(orderTransactionId);
						orders.add(tag);
					}

					// orderId is preset to the first order; installing the adapter below then
					// selects it and its listener starts CarriedAssetsTask.
					if (orders.size() > 0) {
						orderId = orders.get(0).getId();
						transactionId = orders.get(0).getLabel();

					} else {

						orderId = 0;
						transactionId = "";
						AppUtils.showToast(InwardAssetsFragment.this
								.getActivity(), "No Orders Found");

					}

					// The adapter is installed even when empty so the spinner drops orders of the
					// previous delivery person.
					ArrayAdapter<Tag> ordersAdapter = new ArrayAdapter<Tag>(
							appContext, R.layout.spinner_item, orders);
					ordersAdapter
							.setDropDownViewResource(R.layout.spinner_item);
					orderSpinner.setAdapter(ordersAdapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				loadingDialog.dismiss();
				showNetworkErrorDialog();

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadingDialog = new LoadingDialog(InwardAssetsFragment.this
					.getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}

	}

	/**
	 * Fetches the assets carried for orderId and deliveryBoyId and rebuilds the entry table from
	 * them.
	 */
	private class CarriedAssetsTask extends AsyncTask<Integer, Void, String> {
		org.ksoap2.serialization.SoapObject response;
		String result = null;

		@Override
		protected String doInBackground(Integer... params) {

			try {

				response = OrderServiceApi.getCarriedAssetsDetails(appContext,
						orderId, deliveryBoyId);
				Log.e("soapObject", "*********" + response);
				if (response != null) {

					result = response.getProperty("get_CarriedAssetsDetailsResult")
							.toString();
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

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (getView() == null) return;
			if (result != null) {
				Log.e("result", "*********" + result);
				// Old rows are removed first, so their entry fields and view ids disappear before
				// new ones are added.
				assetsTable.removeAllViews();
				try {
					JSONArray jsonArray = new JSONArray(result);
					Log.e("jsonArray", "*********" + jsonArray);

					// Payment details come from the first row only and are rendered as HTML; an
					// empty string hides the section.
					if (jsonArray.length() > 0) {
						JSONObject jObj = jsonArray.getJSONObject(0);
						String paymentDetails = jObj
								.getString("PaymentDetails");

						if (paymentDetails.length() > 0) {
							paymentDetailsLayout.setVisibility(View.VISIBLE);
							paymentDetailsText.setText(Html
									.fromHtml(paymentDetails));
						} else {
							paymentDetailsLayout.setVisibility(View.GONE);
						}
					}

					// Status id and text are overwritten per row, so the last row's values decide
					// what is shown.
					int orderStatusID = 0;
					carriedAssets.clear();
					String orderStatus = "";

					for (int i = 0; i < jsonArray.length(); i++) {

						String assetName = "";

						JSONObject jsonObject = jsonArray.getJSONObject(i);

						final int assetId = jsonObject.getInt("AssetID");
						int assetValue = jsonObject.getInt("AssetValue");
						int returnAssetValue = jsonObject
								.getInt("ReturnAssetValue");
						orderStatusID = jsonObject.getInt("CustomerOrderStatusID");
						if (jsonObject.getString("AssetName") != null) {
							assetName = jsonObject.getString("AssetName");
						}
						if (jsonObject.getString("CustomerOrderStatus") != null) {
							orderStatus = jsonObject
									.getString("CustomerOrderStatus");
						}

						IndexedLabel indexedLabel = new IndexedLabel();
						indexedLabel.setValue(assetId);
						indexedLabel.setLabel(assetName);
						// Carried amount goes to index and previously returned amount to limit;
						// onClick compares entries against index.
						indexedLabel.setIndex(assetValue);
						indexedLabel.setLimit(returnAssetValue);

						carriedAssets.add(indexedLabel);

						TableRow tableRow = new TableRow(getActivity());

						TextView labelTxtvew = createLabelView(assetName + " : ", 0.3f);
						TextView valueTxtview = createLabelView(assetValue + "", 0.3f);
						EditText editText = null;

						// A positive earlier return prefills the field, e.g. 300 shows "300"; zero
						// or less leaves it blank so the user must type a value.
						if (returnAssetValue > 0) {
							// The asset id becomes the EditText's view id, which onClick uses to
							// find the field again.
							editText = createAssetEditText(assetId, returnAssetValue + "", 0.3f);
						} else {
							editText = createAssetEditText(assetId, "", 0.3f);
						}

						tableRow.addView(labelTxtvew);
						tableRow.addView(valueTxtview);
						tableRow.addView(editText);

						assetsTable.addView(tableRow);
					}

					// An empty status string, including the case of no rows, hides the status
					// section.
					if (orderStatus.length() > 0) {
						orderStatusText.setText(orderStatus);
						orderStatusLayout.setVisibility(View.VISIBLE);
					} else {
						orderStatusLayout.setVisibility(View.GONE);
					}
					if (jsonArray.length() > 0) {

						// The returned label appears only for status 3 or 4 when at least one
						// asset came back.
						if (orderStatusID == 4 || orderStatusID == 3)
							returnedText.setVisibility(View.VISIBLE);
						else
							returnedText.setVisibility(View.GONE);

					} else {
						// With no assets the table stays empty and the returned label is hidden.
						AppUtils.showToast(InwardAssetsFragment.this
								.getActivity(), "No Assets Found");
						returnedText.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				loadingDialog.dismiss();
				showNetworkErrorDialog();

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadingDialog = new LoadingDialog(InwardAssetsFragment.this
					.getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}

	}

	@Override
	public void onClick(View v) {
		// Both a delivery person and an order must be selected before anything is checked or sent.
		if (deliveryBoyId > 0 && orderId > 0) {

			boolean checkValues = false;
			boolean partialValues = false;
			// A fresh array each tap, so entries from an earlier tap never carry over.
			returnAssets = new JSONArray();

			try {

				// Walks carriedAssets in order. A blank non-cash field is left out of the payload;
				// a blank or short cash field stops the loop. For example, cash carried 1000 and
				// 800 entered gives due 200, so checkValues is set and nothing is submitted.
				for (int i = 0; i < carriedAssets.size(); i++) {

					EditText edittext = (EditText) getView().findViewById(
							carriedAssets.get(i).getValue());
					if (edittext.getText().toString().trim().length() > 0) {

						// Shortfall is carried value minus entered value. For example, 500 carried
						// and 300 entered gives 200 due and marks the return partial. Entering 600
						// gives -100, which counts as fully returned. Input is digits only and at
						// most nine long, so parseInt cannot overflow.
						int dueValue = carriedAssets.get(i).getIndex()
								- Integer.parseInt(edittext.getText().toString());
						// A shortfall on any asset marks the return partial, which later asks for
						// confirmation.
						if (dueValue > 0) {
							partialValues = true;
							// Cash has to be returned in full
							if (carriedAssets.get(i).getLabel().equalsIgnoreCase(
									"cash")) {
								checkValues = true;
								break;
							}
						}

						// Each filled field adds one object; AssetValue holds the entered text and
						// ReturnAssetValue the same number as an int.
						JSONObject JSobject = new JSONObject();
						JSobject.put("AssetID", carriedAssets.get(i).getValue());
						JSobject.put("AssetName", carriedAssets.get(i).getLabel());
						JSobject.put("AssetValue", edittext.getText()
								.toString());
						JSobject.put("ReturnAssetValue", Integer
								.parseInt(edittext.getText().toString()));

						returnAssets.put(JSobject);
					} else {
						// A blank cash field counts the same as a short one and blocks the submit.
						if (carriedAssets.get(i).getLabel().equalsIgnoreCase("cash")) {
							checkValues = true;
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The cash rule wins over the partial warning; partial returns need a Yes before
			// submitReturn runs, and full returns are submitted at once.
			if (checkValues) {
				new AlertDialog.Builder(this.getActivity())
						.setMessage("You should return total cash amount")
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			} else if (partialValues) {

				new AlertDialog.Builder(this.getActivity())
						.setMessage(
								"Not returned all assets, Are you sure do u want to complete?")
						.setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
										submitReturn();

									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			} else {
				submitReturn();
			}

		} else {
			// deliveryBoyId is checked first, so a missing delivery person hides a missing order.
			if (deliveryBoyId == 0) {
				AppUtils.showToast(this.getActivity(),
						"Select Delivery Boy");
			} else if (orderId == 0) {
				AppUtils.showToast(this.getActivity(), "Select Order");
			}
		}
	}

	/**
	 * Sends only when at least one field was filled; with every field blank and no cash asset, the
	 * array is empty and only a toast appears.
	 */
	private void submitReturn() {
		if (returnAssets.length() > 0) {
			if (AppUtils
					.isNetworkAvailable(InwardAssetsFragment.this
							.getActivity())) {
				new ReturnSubmitTask().execute();
			} else {
				AppUtils
						.showToast(
								InwardAssetsFragment.this.getActivity(),
								"Please Check Your Internet Connection");
			}
		} else {
			AppUtils.showToast(InwardAssetsFragment.this.getActivity(),
					"No Asset selected");
		}
	}

	/**
	 * Posts orderId, deliveryBoyId and returnAssets serialised as a JSON string.
	 */
	private class ReturnSubmitTask extends AsyncTask<Integer, Void, String> {
		org.ksoap2.serialization.SoapObject response;
		String result = null;

		@Override
		protected String doInBackground(Integer... params) {

			try {

				response = OrderServiceApi.getReturnCarriedAssetsDetails(
						InwardAssetsFragment.this.getActivity(), orderId,
						deliveryBoyId, returnAssets.toString());
				Log.e("soapObject", "*********" + response);
				if (response != null) {

					// Any non-null property value counts as success; its text is shown to the user
					// as is.
					result = response.getProperty(
							"get_Return_CarriedAssetsDetailsResult").toString();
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

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				Log.e("result", "*********" + result);

				AppUtils.showToast(InwardAssetsFragment.this.getActivity(),
						result);
				// After success the main activity is finished through its static reference and the
				// login page opens with the stored name and password.
				MainActivity.currentActivity.finish();
				Intent intent = new Intent(appContext, LoginPageActivity.class);
				intent.putExtra("Name", name);
				intent.putExtra("Password", password);
				startActivity(intent);

			} else {

				// A null result shows the network error dialog, whose OK button finishes the host
				// activity.
				loadingDialog.dismiss();
				showNetworkErrorDialog();

			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			loadingDialog = new LoadingDialog(InwardAssetsFragment.this
					.getActivity(), R.drawable.spinner_loading_imag);
			loadingDialog.show();

		}

	}

	/**
	 * Title-less and cancelable, so Back only closes the dialog while OK also finishes the host
	 * activity.
	 */
	private void showNetworkErrorDialog() {

		final Dialog dialog = new Dialog(this.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_error_dialog);
		dialog.setCancelable(true);
		TextView ok_button = (TextView) dialog.findViewById(R.id.txv_ok);
		ok_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				InwardAssetsFragment.this.getActivity().finish();

			}
		});

		dialog.show();
	}

	/**
	 * The field is a fixed 80 pixels wide with margins and takes the given id, which must match
	 * the asset id that onClick looks up.
	 */
	EditText createAssetEditText(int id, String value, float weight) {
		EditText editText = new EditText(appContext);
		LayoutParams params = new LayoutParams(80,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 5, 10, 5);
		editText.setId(id);
		editText.setText(value);
		editText.setTextSize(14);
		editText.setTextColor(getResources().getColor(R.color.dark_gray));
		editText.setLayoutParams(params);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setBackgroundResource(R.drawable.black_border);
		// Nine digits let a cash amount of 1000 or more be returned in full and keep the parse in
		// onClick from overflowing.
		editText.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(9)
		});
		// The cursor is tinted to match the text color; if the reflection in setCursorColor fails,
		// the default cursor stays.
		setCursorColor(editText, getResources().getColor(R.color.dark_gray));
		return editText;
	}

	/**
	 * Width 0 with a weight makes the row divide its width among cells by weight share.
	 */
	TextView createLabelView(String label, float weight) {
		TextView view = new TextView(getActivity());
		view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		view.setText(label);
		view.setTextColor(getResources().getColor(R.color.dark_gray));
		view.setTextSize(14);
		view.setPadding(10, 5, 10, 5);
		return view;
	}
}
