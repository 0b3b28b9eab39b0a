/*
 * Lists the day-sheet orders for a chosen range of about 30 days, using month-and-year pickers
 * whose day field is hidden. Picking either end sets the other end 30 days away and calls
 * loadOrders. loadOrders runs OrderLoadTask, which fetches the orders from a SOAP service in the
 * background and parses the JSON array. The parsed orders replace this store's cached rows in
 * OrderDatabaseHelper. showOrders then reads the rows back, sorts them by delivery slot, saves
 * them as JSON in preferences and binds them to the list. The options menu re-sorts the in-memory
 * list. onActivityCreated must run before the onResume load, because it sets up the preferences,
 * the date format, the range and the pickers.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.adapter.DaySheetAdapter;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlySheetFragment extends BaseFragment {


    /**
     * Editor for the shared "preferences" file, created in onActivityCreated; showOrders writes
     * the serialized order list through it.
     */
    SharedPreferences.Editor prefsEditor;
    OrderDatabaseHelper orderDatabase = null;
    SharedPreferences prefs = null;
    private LoadingDialog loadingDialog;
    Context context;

    ListView lvDayList;
    DaySheetAdapter adapter;
    /**
     * Holds the orders most recently read by showOrders; sortOrders reorders this same list.
     */
    List<BusinessUserOrderDetails> orderDetailsList = new ArrayList<BusinessUserOrderDetails>();

    TextView txvOrders;
    TextView txvTo;

    /**
     * Both range ends are kept as text in the df pattern "MMM yyyy dd" and are passed to the
     * service in that form.
     */
    String dateFrom = null;
    String dateTo = null;
    EditText edtTxtFromDate;
    EditText edtTxtToDate;
    DateFormat df;

    /**
     * One calendar is shared by both pickers, so each pick overwrites its year, month and day
     * before the matching handler formats it.
     */
    Calendar myCalendar = Calendar.getInstance();


    /**
     * These three ids are read from preferences on every loadOrders call and passed to the service
     * as the task's parameters.
     */
    int businessUserId;

    int businessBranchId;
    int businessTypeId;

    String storeName;

    DatePickerDialog fromDatePickerDialog;
    DatePickerDialog toDatePickerDialog;

    /**
     * Copies the picked date into myCalendar, then onFromDateSet derives the end date and starts a
     * load.
     */
    DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            onFromDateSet();
        }

    };

    /**
     * Mirror of fromDate for the end of the range; onToDateSet derives the start date.
     */
    DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            onToDateSet();
        }

    };

    /**
     * Builds the start picker once, opening on myCalendar's date at creation time. The anonymous
     * subclass hides the day field after the dialog creates its views, so only month and year can
     * be chosen.
     */
    public void createFromPicker() {
        fromDatePickerDialog = new DatePickerDialog(getActivity(), fromDate,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The id is looked up by its full "package:type/entry" name. A result of 0, or no
                // such view in the picker's layout, leaves the day field visible.
                int resourceId = getContext().getResources().getIdentifier(
                        "android:id/day", null, null);
                if (resourceId != 0) {
                    View dayPickerView = findViewById(resourceId);
                    if (dayPickerView != null) {
                        dayPickerView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Dates after one second before now cannot be picked.
        fromDatePickerDialog.getDatePicker().setMaxDate(
                new Date().getTime() - 1000);
    }

    /**
     * Same construction as createFromPicker, but for the end of the range and wired to the toDate
     * listener.
     */
    public void createToPicker() {
        toDatePickerDialog = new DatePickerDialog(getActivity(), toDate,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                int resourceId = getContext().getResources().getIdentifier(
                        "android:id/day", null, null);
                if (resourceId != 0) {
                    View dayPickerView = findViewById(resourceId);
                    if (dayPickerView != null) {
                        dayPickerView.setVisibility(View.GONE);
                    }
                }
            }
        };

        toDatePickerDialog.getDatePicker().setMaxDate(
                new Date().getTime() - 1000);
    }

    /**
     * The full formatted date goes into dateFrom, while the field shows only the month and year.
     * The end is the start plus 30 days, so it can fall after the pickers' maximum date.
     */
    protected void onFromDateSet() {

        String dateValue = df.format(myCalendar.getTime());

        edtTxtFromDate.setText(dropDayPart(dateValue));
        dateFrom = dateValue;
        Calendar cal = Calendar.getInstance();

        // The formatted text is turned back into a Date with the Date(String) constructor, so df's
        // pattern has to stay readable by it.
        cal.setTime(new Date(dateFrom));
        cal.add(Calendar.DATE, 30);
        Date resultdate = new Date(cal.getTimeInMillis());
        dateTo = df.format(resultdate);
        edtTxtToDate.setText(dropDayPart(dateTo));

        loadOrders();
    }

    /**
     * Same as onFromDateSet in reverse: the picked date becomes dateTo, dateFrom is set 30 days
     * earlier, and then the orders are reloaded.
     */
    private void onToDateSet() {
        String dateValue = df.format(myCalendar.getTime());
        edtTxtToDate.setText(dropDayPart(dateValue));
        dateTo = dateValue;
        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date(dateTo));
        cal.add(Calendar.DATE, -30);
        Date resultdate = cal.getTime();
        dateFrom = df.format(resultdate);
        edtTxtFromDate.setText(dropDayPart(dateFrom));

        loadOrders();

    }

    /**
     * Cuts the text after its last space and keeps that space. For the "MMM yyyy dd" pattern, this
     * leaves the month and year followed by a space. Text with no space becomes empty, because
     * lastIndexOf returns -1 and -1 + 1 is 0.
     */
    private String dropDayPart(String dateValue) {
        return dateValue.substring(0, dateValue.lastIndexOf(" ")
                + 1);
    }

    /**
     * Sorts orderDetailsList in place by the chosen key, then rebinds a new adapter. An unknown
     * key leaves the order unchanged but still rebinds.
     */
    private void sortOrders(String orderType) {
        if (orderType.equalsIgnoreCase("Date_Asc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            // CreatedDate is compared as text, so the order follows character
                            // order rather than calendar order.
                            return c1.getCreatedDate().compareTo(
                                    c2.getCreatedDate());
                        }
                    });
        } else if (orderType.equalsIgnoreCase("Date_Dsc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            return c2.getCreatedDate().compareTo(
                                    c1.getCreatedDate());
                        }
                    });
        } else if (orderType.equalsIgnoreCase("Amount_Asc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            // Totals are compared with Double.compare, which orders doubles
                            // numerically.
                            return Double.compare(c1.getTotal(), c2.getTotal());
                        }
                    });
        } else if (orderType.equalsIgnoreCase("Amount_Dsc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            return Double.compare(c2.getTotal(), c1.getTotal());
                        }
                    });
        } else if (orderType.equalsIgnoreCase("Name_Asc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            // Names are compared ignoring case in both directions.
                            return c1.getName().compareToIgnoreCase(
                                    c2.getName());
                        }
                    });
        } else if (orderType.equalsIgnoreCase("Name_Dsc")) {
            Collections.sort(orderDetailsList,
                    new Comparator<BusinessUserOrderDetails>() {
                        public int compare(BusinessUserOrderDetails c1,
                                           BusinessUserOrderDetails c2) {
                            return c2.getName().compareToIgnoreCase(
                                    c1.getName());
                        }
                    });
        }

        lvDayList = (ListView) getView().findViewById(R.id.lvDaySheet);

        // An empty list clears the adapter and shows the "Orders Not Available" message.
        if (orderDetailsList != null && orderDetailsList.size() > 0) {
            adapter = new DaySheetAdapter(context, getActivity(),
                    orderDetailsList, 0);
            lvDayList.setAdapter(adapter);
            txvOrders.setText("");
        } else {
            lvDayList.setAdapter(null);
            txvOrders.setText("Orders Not Available");
        }

    }

    /**
     * Raw AsyncTask that takes the user, branch and type ids as Integer params and returns the
     * response text. The result is null when the call fails or returns nothing.
     */
    private class OrderLoadTask extends AsyncTask {

        String orderText = null;
        SoapObject response;
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;

        /**
         * Collects one parsed order per JSON element; the whole list is written to the database
         * only after every element parses.
         */
        List<BusinessUserOrderDetails> orderDetails = new ArrayList<BusinessUserOrderDetails>();

        // get UserOrderDetails

        protected void onPreExecute() {
            super.onPreExecute();
            // A new loading dialog replaces the field's reference each time a task starts.
            loadingDialog = new LoadingDialog(getActivity(),
                    R.drawable.spinner_loading_imag);
            loadingDialog.show();

        }

        /**
         * Runs off the main thread and reads dateFrom and dateTo from the fragment at call time.
         * The params are cast to int in the order businessUserId, businessBranchId,
         * businessTypeId.
         */
        protected String doInBackground(Object[] params) {

            try {
                response = OrderServiceApi.getDaySheetOrderDetails(
                        getActivity(), (int) params[0], (int) params[1],
                        (int) params[2], dateFrom, dateTo);
                Log.e("soapObject", "*********" + response);

                if (response != null) {

                    orderText = response
                            .getProperty("get_daysheetorderdetailsResult").toString();
                    Log.e("result", "*********" + orderText);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            return orderText;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {

                loadingDialog.dismiss();
            }
            // If the fragment has lost its view while the task ran, the result is dropped before
            // any view or database work.
            if (getView() == null) return;
            if (result != null) {

                String res = (String) result;
                Log.e("result", "*********" + res);

                try {

                    // The response text must be a JSON array of order objects, and any parse or
                    // key failure is caught below.
                    jsonArray = new JSONArray(res);
                    Log.e("jsonArray", "*********" + jsonArray);
                    // Only Remarks and ShipmentId are checked with has() first. Every other key
                    // read here must be present, and each numeric one must be a number. Otherwise
                    // a JSONException ends the loop, and the cache and list stay as they were.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.getJSONObject(i);
                        BusinessUserOrderDetails userOrder = new BusinessUserOrderDetails();
                        if (jsonObj.getString("Address1") != null) {
                            userOrder.setAddress1(jsonObj.getString("Address1"));
                        }

                        if (jsonObj.getString("Address2") != null) {
                            userOrder.setAddress2(jsonObj.getString("Address2"));
                        }

                        if (jsonObj.getString("BusinessBranchName") != null) {
                            userOrder.setBusinessBranchName(jsonObj
                                    .getString("BusinessBranchName"));
                        }

                        if (jsonObj.getString("BusinessName") != null) {
                            userOrder.setBusinessName(jsonObj
                                    .getString("BusinessName"));
                        }

                        if (jsonObj.getString("BusinessTypeName") != null) {
                            userOrder.setBusinessTypeName(jsonObj
                                    .getString("BusinessTypeName"));
                        }

                        if (jsonObj.getString("CreatedDate") != null) {
                            userOrder.setCreatedDate(jsonObj
                                    .getString("CreatedDate"));
                        }

                        userOrder.setCustomerAddressDetailsId(jsonObj
                                .getInt("CustomerAddressDetailsID"));
                        userOrder.setCustomerId(jsonObj.getInt("customerid"));

                        if (jsonObj.getString("CustomerOrderSource") != null) {
                            userOrder.setCustomerOrderSource(jsonObj
                                    .getString("CustomerOrderSource"));
                        }

                        userOrder.setCustomerOrderStatusId(jsonObj
                                .getInt("CustomerOrderStatusID"));

                        if (jsonObj.getString("CustomerRemarks") != null) {
                            userOrder.setCustomerRemarks(jsonObj
                                    .getString("CustomerRemarks"));
                        }

                        // When present, Remarks is stored as the pick cell status text.
                        if (jsonObj.has("Remarks")) {
                            if (jsonObj.getString("Remarks") != null)
                                userOrder.setPickCellStatusText(jsonObj
                                        .getString("Remarks"));
                        }

                        if (jsonObj.getString("Deliverydate") != null) {
                            userOrder.setDeliveryDate(jsonObj
                                    .getString("Deliverydate"));
                        }

                        userOrder.setDeliveryCharges(jsonObj
                                .getInt("DeliveryCharges"));

                        if (jsonObj.getString("deliverymobile") != null) {
                            userOrder.setDeliveryMobile(jsonObj
                                    .getString("deliverymobile"));
                        }

                        if (jsonObj.getString("deliveryname") != null) {
                            userOrder.setDeliveryName(jsonObj
                                    .getString("deliveryname"));
                        }

                        userOrder.setDeliveryPinCode(jsonObj
                                .getInt("DeliveryPinCode"));
                        userOrder.setDeliveryPinNo(jsonObj
                                .getInt("DeliveryPinNo"));

                        if (jsonObj.getString("DeliverySlot1") != null) {
                            userOrder.setDeliverySlot(jsonObj
                                    .getString("DeliverySlot1"));
                        }

                        if (jsonObj.getString("Email") != null) {
                            userOrder.setEmail(jsonObj.getString("Email"));
                        }

                        // parseBoolean gives true only for the text "true" in any letter case;
                        // anything else becomes false.
                        userOrder.setDefaultAddress(Boolean
                                .parseBoolean(jsonObj
                                        .getString("IsDefaultAddress")));
                        userOrder.setLangitude(jsonObj.getString("Langitude"));
                        userOrder.setLatitude(jsonObj.getString("Latitude"));

                        if (jsonObj.getString("Locatity") != null) {
                            userOrder.setLocality(jsonObj.getString("Locatity"));
                        }

                        if (jsonObj.getString("Mobile") != null) {
                            userOrder.setMobile(jsonObj.getString("Mobile"));
                        }

                        if (jsonObj.getString("Name") != null) {
                            userOrder.setName(jsonObj.getString("Name"));
                        }

                        userOrder.setNoofItems(jsonObj.getInt("NoofItems"));

                        if (jsonObj.getString("orderdate") != null) {
                            userOrder.setOrderDate(jsonObj.getString("orderdate"));
                        }

                        userOrder.setOrderDetailId(jsonObj
                                .getInt("OrderDetailID"));

                        if (jsonObj.getString("PaymentMode") != null) {
                            userOrder.setPaymentMode(jsonObj
                                    .getString("PaymentMode"));
                        }

                        userOrder.setPaymentModeId(jsonObj
                                .getInt("PaymentModeID"));
                        userOrder.setSno(jsonObj.getInt("sno"));

                        if (jsonObj.getString("status1") != null) {
                            userOrder.setStatus1(jsonObj.getString("status1"));
                        }

                        if (jsonObj.getString("StoreBranchEmail") != null) {
                            userOrder.setStoreBranchEmail(jsonObj
                                    .getString("StoreBranchEmail"));
                        }

                        if (jsonObj.getString("StoreBranchPhone") != null) {
                            userOrder.setStoreBranchPhone(jsonObj
                                    .getString("StoreBranchPhone"));
                        }

                        if (jsonObj.getString("StoreBranchPincode") != null) {
                            userOrder.setStoreBranchPincode(jsonObj
                                    .getString("StoreBranchPincode"));
                        }

                        userOrder.setSubtotal(jsonObj.getDouble("subtotal"));
                        userOrder.setTax(jsonObj.getInt("Tax"));
                        userOrder.setTotal(jsonObj.getDouble("Total"));

                        if (jsonObj.getString("TransactionId") != null) {
                            userOrder.setTransactionId(jsonObj
                                    .getString("TransactionId"));
                        }

                        userOrder.setVatPercentage(jsonObj
                                .getInt("VATPercentage"));

                        if (jsonObj.has("ShipmentId")) {
                            if (jsonObj.getString("ShipmentId") != null)
                                userOrder.setShipmentId(jsonObj
                                        .getString("ShipmentId"));
                        }

                        userOrder.setDistance(jsonObj.getDouble("Distance"));

                        // Each order is tagged with the current store, so the clear and read-back
                        // calls below, which filter by store name, see exactly these rows.
                        userOrder.setStoreName(storeName);
                        orderDetails.add(userOrder);
                    }
                    // Clears the store's cached orders before inserting the new ones, so the cache
                    // holds only the latest response.
                    orderDatabase.clearBusinessUserOrders(storeName);
                    orderDatabase.insertBusinessUserOrders(orderDetails);
                    Log.d("getBusinessUserOrderDetails", "*******"
                            + orderDatabase
                            .getBusinessUserOrdersWithQr(storeName));
                    showOrders();
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {

                // The dialog was already dismissed at the top of this method, and showNetworkError
                // then closes the activity when OK is tapped.
                loadingDialog.dismiss();
                showNetworkError();

            }
        }

    }

    /**
     * Reads the ids fresh from preferences, each defaulting to 0. It starts a task only when the
     * network is reachable, and otherwise shows a toast and leaves the list as it is.
     */
    private void loadOrders() {
        // Closes a dialog left from an earlier load before a new task opens its own.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        businessUserId = prefs.getInt("BusinessUserID", 0);
        businessBranchId = prefs.getInt("BusinessBranchId", 0);
        businessTypeId = prefs.getInt("BusinessTypeId", 0);

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // /get UserOrderDetails
            new OrderLoadTask().execute(new Integer[]{businessUserId,
                    businessBranchId, businessTypeId});
        } else {

            AppUtils.showToast(getActivity(),
                    "Please Check Your Internet Connection");
        }

    }

    /**
     * Shows the network error layout in a title-less dialog. Back can dismiss it, and tapping OK
     * both closes it and finishes the host activity.
     */
    private void showNetworkError() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_error_dialog);

        dialog.setCancelable(true);
        TextView txvOk = (TextView) dialog.findViewById(R.id.txv_ok);
        txvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();

            }
        });

        dialog.show();
    }

    /**
     * Reloads the list from the database instead of using the task's parsed list, so the display
     * matches what was stored. It then orders by delivery slot, saves a copy to preferences and
     * binds the adapter.
     */
    public void showOrders() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        adapter = null;
        orderDetailsList.clear();
        if (orderDatabase != null) {
            orderDetailsList = orderDatabase
                    .getBusinessUserOrdersWithQr(storeName);
        }

        // Delivery slots are compared as text in descending order.
        Collections.sort(orderDetailsList,
                new Comparator<BusinessUserOrderDetails>() {
                    public int compare(BusinessUserOrderDetails c1,
                                       BusinessUserOrderDetails c2) {
                        return c2.getDeliverySlot().compareTo(
                                c1.getDeliverySlot());
                    }
                });

        lvDayList = (ListView) getView().findViewById(R.id.lvDaySheet);

        if (orderDetailsList != null && orderDetailsList.size() > 0) {
            // The sorted list is saved as JSON under "BusinessUserOrderList", and commit writes it
            // before the call returns. An empty result writes nothing, so the previous saved list
            // stays.
            Gson gson = new Gson();
            Log.e("", "put selectedItemsList.size():: "
                    + orderDetailsList.size());
            String json = gson.toJson(orderDetailsList);
            prefsEditor.putString("BusinessUserOrderList", json);
            prefsEditor.commit();
            adapter = new DaySheetAdapter(context, getActivity(),
                    orderDetailsList, 0);
            lvDayList.setAdapter(adapter);
            txvOrders.setText("");
        } else {
            lvDayList.setAdapter(null);
            txvOrders.setText("Orders Not Available");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Everything loadOrders and the date handlers need is prepared here, and the lifecycle
        // runs it before the load in onResume.
        super.onActivityCreated(savedInstanceState);

        context = getActivity().getApplicationContext();

        prefs = getActivity().getSharedPreferences("preferences",
                Context.MODE_PRIVATE);

        storeName = prefs.getString("Store", "");

        prefsEditor = prefs.edit();

        orderDatabase = new OrderDatabaseHelper(context);

        txvOrders = (TextView) getView().findViewById(R.id.txvOrders);
        txvOrders.setText("");
        txvTo = (TextView) getView().findViewById(R.id.txvTo);
        edtTxtFromDate = (EditText) getView().findViewById(R.id.edtTxtFromDate);
        edtTxtToDate = (EditText) getView().findViewById(R.id.edtTxtToDate);

        // Each touch event shows the start picker. Returning false lets the field go on handling
        // the touch as usual.
        edtTxtFromDate.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                fromDatePickerDialog.show();

                return false;
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the field is changed only through the
        // picker.
        edtTxtFromDate.setInputType(InputType.TYPE_NULL);

        edtTxtToDate.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                toDatePickerDialog.show();
                return false;
            }
        });

        edtTxtToDate.setInputType(InputType.TYPE_NULL);

        // df must be set before any picker callback runs, because onFromDateSet and onToDateSet
        // format with it.
        df = new SimpleDateFormat("MMM yyyy dd", Locale.ENGLISH);
        Date date = new Date();
        // The default range ends now and starts 30 days earlier; only the month and year of each
        // end are shown.
        dateTo = df.format(date);
        edtTxtToDate.setText(dropDayPart(dateTo));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(dateTo));
        cal.add(Calendar.DATE, -30);
        Date resultdate = cal.getTime();
        dateFrom = df.format(resultdate);
        edtTxtFromDate.setText(dropDayPart(dateFrom));

        // The pickers must exist before the date fields are touched, since the touch listeners
        // call show() on them directly.
        createFromPicker();
        createToPicker();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sort, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Enables the options menu, so onCreateOptionsMenu inflates R.menu.sort and its items
        // reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.daysheet_month_list, container, false);

    }

    /**
     * Maps each sort menu id to a key for sortOrders and returns true when it handled the item.
     * Other ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.date_asc:
                sortOrders("Date_Asc");
                break;

            case R.id.date_dsc:
                sortOrders("Date_Dsc");
                break;

            case R.id.amount_asc:
                sortOrders("Amount_Asc");
                break;

            case R.id.amount_dsc:
                sortOrders("Amount_Dsc");
                break;

            case R.id.name_asc:
                sortOrders("Name_Asc");
                break;

            case R.id.name_dsc:
                sortOrders("Name_Dsc");
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the orders on every resume with the current range, including the first time the
        // fragment is shown.
        loadOrders();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
