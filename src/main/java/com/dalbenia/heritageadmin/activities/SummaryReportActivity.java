/*
 * Shows a user's day summary report for a chosen date and delivery hour slot, with the data
 * fetched by three SOAP service calls that run in AsyncTasks. onCreate reads the user id from
 * preferences and calls initViews, which wires the views, sets the date to today and starts
 * HourSlotsTask. When the slots arrive, the first slot is selected and DaySummaryTask fills in the
 * totals and the payment-mode table. Picking a date reloads the slots, picking a slot reloads the
 * summary, and "return all" runs PendingAssetsTask, which then reloads the summary. The tasks read
 * the shared fields userId, selectedDate and slotId when they run, so those fields must be set
 * before a task is executed.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.model.Category;
import com.dalbenia.heritageadmin.utils.AppUtils;
import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryReportActivity extends BaseActivity {
	SharedPreferences preferences = null;
	SharedPreferences.Editor prefsEditor;
	private LoadingDialog loadingDialog;
	/**
	 * Read from preferences in onCreate, with 0 when the "UserId" key is absent, and sent with
	 * every service call.
	 */
	int userId;
	TextView slotText,grossAmountText,ordersCountText, noDataText;
	TableLayout paymentTable;
    LinearLayout mainLayout, subLayout, subSubLayout;
    LinearLayout pendingAssetsLayout;
    TextView pendingAssetsText, returnAllText;
    /**
     * HTML text from the latest summary's PendingAssets field. It stays empty until a summary
     * loads, so the return-all click does nothing before then.
     */
    String pendingAssets = "";
    EditText deliveryDateEdit;

    /**
     * Date in MM/dd/yyyy form that is passed to all three service calls. It is set to today in
     * onCreate and initViews, and to the picked date in updateDate.
     */
    String selectedDate = "";
    DateFormat dateFormat;

    DatePickerDialog datePickerDialog;
    /**
     * Holds the picked date. It starts at the current moment, and dateSetListener replaces only
     * the year, month and day.
     */
    Calendar calendar = Calendar.getInstance();

    Dialog slotDialog;
    RelativeLayout deliverySlotsLayout;
    ListView slotsListView;

    /**
     * Filled by HourSlotsTask and used as the backing list of slotAdapter, so a ListView position
     * is also an index into this list.
     */
    ArrayList<Category> hourSlots = new ArrayList<Category>();
    ArrayAdapter<Category> slotAdapter;
    /**
     * Id of the chosen slot, 0 until the first slot list loads or the user picks a slot.
     */
    int slotId;

    /**
     * DatePicker and Calendar both count months from zero, so the month is stored without
     * adjustment. updateDate then formats the date and reloads the slots.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            updateDate();
        }
    };

    /**
     * Hides the result panels until data arrives, wires every listener and ends by loading slots.
     * It needs setContentView to have run and loadingDialog to exist, because the slot task shows
     * that dialog before it fetches.
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_mainll);

        subLayout = (LinearLayout) findViewById(R.id.ll_sub);
        subLayout.setVisibility(View.GONE);

        subSubLayout = (LinearLayout) findViewById(R.id.ll_subsub);
        subSubLayout.setVisibility(View.GONE);

        pendingAssetsLayout = (LinearLayout) findViewById(R.id.ll_pendingassets);
        pendingAssetsLayout.setVisibility(View.GONE);

        deliverySlotsLayout = (RelativeLayout)findViewById(R.id.rl_delivery_slots);
        slotText = (TextView)findViewById(R.id.txv_slot);
        grossAmountText = (TextView)findViewById(R.id.txv_grossamount);
        ordersCountText = (TextView)findViewById(R.id.txv_orderscount);

        noDataText = (TextView) findViewById(R.id.txv_nodata);
        noDataText.setVisibility(View.GONE);

        pendingAssetsText = (TextView) findViewById(R.id.txv_pendingassets);

        returnAllText = (TextView) findViewById(R.id.txv_returnall);
        returnAllText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Return-all acts only when pending assets are listed. A case-sensitive "Cash"
                // anywhere in the HTML blocks the request and shows a notice instead.
                if (pendingAssets.length() > 0) {
                    if (pendingAssets.contains("Cash")) {
                        new AlertDialog.Builder(SummaryReportActivity.this)
                                .setMessage("You should return cash first.")
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        loadPendingAssets();
                    }
                }
            }
        });
        paymentTable = (TableLayout)findViewById(R.id.tl_paymentwiseamount);

        deliveryDateEdit = (EditText) findViewById(R.id.edt_deliverydate);
        // The picker opens on touch, and returning false lets the touch continue through normal
        // handling. The TYPE_NULL input type set below keeps the soft keyboard from opening for
        // this field.
        deliveryDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                datePickerDialog.show();
                return false;
            }
        });
        deliveryDateEdit.setInputType(InputType.TYPE_NULL);
        // Resets selectedDate to today, using the same pattern that onCreate uses.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date today = new Date();
        selectedDate = dateFormat.format(today);
        deliveryDateEdit.setText(selectedDate);

        // Must run before the user can touch the date field, because the touch listener shows
        // datePickerDialog.
        setupDatePicker();

        // Built once and reused. Each slot load gives its list a new adapter.
        slotDialog = new Dialog(SummaryReportActivity.this);
        slotDialog.setContentView(R.layout.delivery_time_selection_layout);
        slotDialog.setCancelable(true);
        slotDialog.setTitle("Select Delivery Time:");

        slotsListView = (ListView)slotDialog.findViewById(R.id.lstv_items);
        slotsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long arg3) {
                slotDialog.dismiss();
                // slotId is updated before loadDaySummary so that the new task reads the chosen
                // slot.
                slotId = hourSlots.get(index).getId();
                slotText.setText(hourSlots.get(index).getName());

                loadDaySummary();
            }
        });

        deliverySlotsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!slotDialog.isShowing()) {
                    slotDialog.show();
                }
			}
		});

        // First load, for today's date.
        loadHourSlots();
    }

    /**
     * Formats the calendar into selectedDate and reloads the slots. That load in turn selects the
     * first slot and reloads the summary.
     */
    private void updateDate() {
        selectedDate = dateFormat.format(calendar.getTime());
        deliveryDateEdit.setText(selectedDate);

        loadHourSlots();
    }

    /**
     * Each of the three load methods checks connectivity first. When offline it only shows a toast
     * and starts no request.
     */
    private void loadHourSlots() {
        if (AppUtils.isNetworkAvailable(SummaryReportActivity.this)) {
            new HourSlotsTask().execute();
        } else {
            AppUtils.showToast(SummaryReportActivity.this,
                    "Please Check Your Internet Connection");
        }
    }

    private void loadPendingAssets() {
        if (AppUtils.isNetworkAvailable(SummaryReportActivity.this)) {
            new PendingAssetsTask().execute();
        } else {
            AppUtils.showToast(SummaryReportActivity.this,
                    "Please Check Your Internet Connection");
        }
    }

	private void loadDaySummary() {
		if (AppUtils.isNetworkAvailable(SummaryReportActivity.this)) {
			new DaySummaryTask().execute();
		} else {
			AppUtils.showToast(SummaryReportActivity.this,
					"Please Check Your Internet Connection");
		}
	}

	/**
	 * Raw AsyncTask: doInBackground delegates to fetch, and onPostExecute casts the result to
	 * String and passes it to handleResult. fetch runs off the main thread and reads userId,
	 * selectedDate and slotId as they are at that moment.
	 */
	private class DaySummaryTask extends AsyncTask {
		String result = null;
        SoapObject response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		/**
		 * Returns the string form of the result property. It returns null when the response is
		 * null or any exception is thrown, and handleResult turns that null into the network error
		 * dialog.
		 */
		protected String fetch(Void... params) {
			try {
				response = OrderServiceApi.getDeliveryBoyDaySummaryReport(
						getApplicationContext(),
						userId, selectedDate, slotId);
				Log.e("soapObject", "*********"+response);
				if (response != null) {
					result = response.getProperty("get_DeliveryBoyDaySummaryReportResult")
							.toString();
					Log.e("result", "*********" + result);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetch();
		}

		/**
		 * Dismisses the loading dialog first, so it closes whatever the parse outcome.
		 */
		protected void handleResult(String result) {
			super.onPostExecute(result);

			if ((loadingDialog != null) && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			if (result != null) {
				Log.e("result", "*********" + result);

				try {
					// Expects an object with an OverAll array, whose first element holds the
					// totals, and a PaymentModes array of DeliveryPaymentMode/Amount objects.
					JSONObject daySummaryObject = new JSONObject(result);

					String totalAmount = daySummaryObject.getJSONArray("OverAll").getJSONObject(0).getString("Delivery_TotalBillAmount");
                    String roundedAmount = daySummaryObject.getJSONArray("OverAll").getJSONObject(0).getString("Delivery_TotalBillAmount_Round");
					// Amounts are shown to two decimals after the currency string, so "1234.5"
					// becomes "1234.50". String.format uses the default locale, so the decimal
					// separator follows the device settings.
					grossAmountText.setText(getResources().getString(R.string.Rs)+String.format("%.2f", Double.parseDouble(totalAmount)));
					ordersCountText.setText(daySummaryObject.getJSONArray("OverAll").getJSONObject(0).getString("NoOrders"));
					
					JSONArray paymentModes = daySummaryObject.getJSONArray("PaymentModes");

					// Stored in the field so that the return-all click sees the latest value. It
					// is rendered as HTML.
					pendingAssets = daySummaryObject.getJSONArray("OverAll").getJSONObject(0).getString("PendingAssets");
					if (pendingAssets.length() > 0) {
						pendingAssetsLayout.setVisibility(View.VISIBLE);
						pendingAssetsText.setText(Html.fromHtml(pendingAssets));
					} else {
						pendingAssetsLayout.setVisibility(View.GONE);
					}

					// Clears the table before rebuilding it, so repeated loads replace rows
					// instead of appending them.
					paymentTable.removeAllViews();
	
					// The table has a bold "Total Collected" row, one row per payment mode, and a
					// bold "Net Total" row. Both bold rows show the rounded amount, so a rounded
					// value of "1235" appears as "1235.00" in each.
					TableRow row = new TableRow(SummaryReportActivity.this);
					TextView label = createCell("Total Collected", 0.5f, Gravity.LEFT, Typeface.BOLD);
					TextView value = createCell(getResources().getString(R.string.Rs)+String.format("%.2f", Double.parseDouble(roundedAmount)), 0.5f, Gravity.RIGHT, Typeface.BOLD);
	
					row.addView(label);
					row.addView(value);
	
					paymentTable.addView(row);

					for (int i = 0; i < paymentModes.length(); i++) {
						JSONObject paymentObject = paymentModes.getJSONObject(i);
						String paymentType = paymentObject.getString("DeliveryPaymentMode");
						String paymentAmount = paymentObject.getString("Amount");

						row = new TableRow(SummaryReportActivity.this);
						label = createCell(paymentType, 0.5f,Gravity.LEFT, Typeface.NORMAL);
						value = createCell(getResources().getString(R.string.Rs)+String.format("%.2f", Double.parseDouble(paymentAmount)), 0.5f, Gravity.RIGHT, Typeface.NORMAL);
		
						row.addView(label);
						row.addView(value);
		
						paymentTable.addView(row);
					}
					
					row = new TableRow(SummaryReportActivity.this);
					label = createCell("Net Total", 0.5f,Gravity.LEFT, Typeface.BOLD);
					value = createCell(getResources().getString(R.string.Rs)+String.format("%.2f", Double.parseDouble(roundedAmount)), 0.5f, Gravity.RIGHT, Typeface.BOLD);
	
					row.addView(label);
					row.addView(value);
	
					paymentTable.addView(row);

                    // Reached only when every field has parsed, so the totals panel is made
                    // visible only after a complete build.
                    subSubLayout.setVisibility(View.VISIBLE);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			} else {
				// A null result shows a dialog whose OK button closes this screen.
				showNetworkError();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}
	}

    /**
     * Asks the service to return all pending assets for the current user, date and slot. It shows
     * the reply as a toast and then reloads the summary so the pending list refreshes.
     */
    private class PendingAssetsTask extends AsyncTask {
        String result = null;
        SoapObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        /**
         * The same null-on-failure rule as DaySummaryTask.fetch applies here.
         */
        protected String fetch(Void... params) {
            try {
                response = OrderServiceApi.getPendingReturnAssets(getApplicationContext(),
                        userId, selectedDate, slotId);
                Log.e("soapObject", "*********"+response);
                if (response != null) {
                    result = response.getProperty("get_ReturnAllPendingAssetsResult").toString();
                    Log.e("result", "*********" + result);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch();
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (result != null) {
                Log.e("result", "*********" + result);

                // The toast shows the service's reply text unchanged.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                // Reloading refreshes pendingAssets and the payment table after the return.
                loadDaySummary();
            } else {
                showNetworkError();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Fetches the slot list for userId and selectedDate. slotId is not sent, because this task
     * chooses it.
     */
    private class HourSlotsTask extends AsyncTask {
        String result = null;
        SoapObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        protected String fetch(Void... params) {
            try {
                response = OrderServiceApi.getDeliveryHourSlots(getApplicationContext(),
                        userId, selectedDate);
                Log.e("soapObject", "*********"+response);
                if (response != null) {
                    result = response.getProperty("get_DeliveryHourSlotsResult").toString();
                    Log.e("result", "*********" + result);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch();
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);

            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (result != null) {
                Log.e("result", "*********" + result);

                try {
                    // Expects a JSON array of objects that each carry HourSlotID and SlotName. The
                    // list is cleared first, so slots from an earlier date do not linger.
                    JSONArray jsonArray = new JSONArray(result);
                    hourSlots.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject slotObject = jsonArray.getJSONObject(i);
                        int id = slotObject.getInt("HourSlotID");
                        String name = slotObject.getString("SlotName");

                        Category category = new Category();
                        category.setId(id);
                        category.setName(name);

                        hourSlots.add(category);
                    }

                    slotAdapter = null;
                    slotAdapter = new ArrayAdapter<Category>(getApplicationContext(),
                            R.layout.slots_spinner_item, hourSlots);
                    // A fresh adapter is attached each time over the same hourSlots list.
                    slotsListView.setAdapter(slotAdapter);
                    slotAdapter.notifyDataSetChanged();

                    // When slots exist, the first one is chosen automatically and its summary
                    // loaded. With an empty list the summary panel is hidden, the no-data text is
                    // shown and slotId keeps its previous value.
                    if (hourSlots.size() > 0) {
                        // select the first slot and load its summary
                        slotId = hourSlots.get(0).getId();
                        slotText.setText(hourSlots.get(0).getName());

                        loadDaySummary();

                        subLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        subLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                showNetworkError();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Builds a new dialog on each call. Its OK button dismisses the dialog and finishes the
     * activity, while back or an outside tap only dismisses it, since the dialog is cancelable.
     */
    private void showNetworkError() {
        final Dialog networkDialog = new Dialog(SummaryReportActivity.this);
        networkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        networkDialog.setContentView(R.layout.network_error_dialog);
        networkDialog.setCancelable(true);

        TextView okTextView = (TextView) networkDialog
                .findViewById(R.id.txv_ok);
        okTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                networkDialog.dismiss();
                finish();
            }
        });

        networkDialog.show();
    }

	/**
	 * Zero width plus a weight lets two 0.5 cells split the row evenly. The text size is the
	 * dimension already converted to pixels. The 15 px vertical padding is in raw pixels.
	 */
	TextView createCell(String text, float weight, int gravity, int typeface) {
		TextView textView = new TextView(SummaryReportActivity.this);
		textView.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, weight));
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.dark_gray));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_textsize));
		// A null typeface with a style applies that style to the default font.
		textView.setTypeface(null, typeface);
		textView.setPadding(0, 15, 0, 15);
		textView.setGravity(gravity);

		return textView;
	}

    /**
     * The picker opens at the calendar's current date, which is the present moment on the first
     * call.
     */
    public void setupDatePicker() {

        // The max date is one second before now, so today stays selectable and later days do not.
        datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // future dates cannot be picked
        datePickerDialog.getDatePicker().setMaxDate(
                (new Date()).getTime() - 1000);

    }
	
	/**
	 * The order matters: the layout first, then loadingDialog, then userId, and initViews last,
	 * because initViews starts HourSlotsTask, whose onPreExecute shows loadingDialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summaryreport);
		
		loadingDialog = new LoadingDialog(SummaryReportActivity.this,
				R.drawable.spinner_loading_imag);
		
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();

		// Defaults to 0 when no user id is stored.
		userId = preferences.getInt("UserId", 0);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date today = new Date();
        selectedDate = dateFormat.format(today);
		initViews();
	}
}
