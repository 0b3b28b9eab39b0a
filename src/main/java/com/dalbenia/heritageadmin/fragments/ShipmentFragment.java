/*
 * Fetches the store's final orders from a SOAP service, caches them in SQLite and shows them in a
 * list that can be sorted from the menu. onResume calls fetchOrders, which reads the business user
 * and branch ids from shared preferences and starts OrderFetchTask when the network is available.
 * The task shows a loading dialog and calls OrderServiceApi on a background thread. Back on the
 * main thread, it parses the JSON reply into BusinessUserOrderDetails, replaces the store's cached
 * rows and calls showOrders. showOrders reads the rows back, sorts them, saves the list as JSON
 * under BusinessUserOrderList and binds ShipmentListAdapter. A null reply opens a dialog that
 * finishes the activity.
 */
package com.dalbenia.heritageadmin.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalbenia.heritageadmin.adapter.ShipmentListAdapter;
import com.dalbenia.heritageadmin.activities.BaseFragment;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.fragments.adapters.ShipmentPagerAdapter;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentFragment extends BaseFragment {
    Context context;
    ShipmentListAdapter orderAdapter;
    /**
     * Replaced by the database list in showOrders; the sort menu then sorts this same list in
     * place.
     */
    List<BusinessUserOrderDetails> orders = new ArrayList<BusinessUserOrderDetails>();
    ListView shipmentList;
    OrderDatabaseHelper orderRepository = null;
    TextView ordersText;
    ShipmentPagerAdapter pagerAdapter = null;
    SharedPreferences preferences = null;
    /**
     * Created once in onActivityCreated; both showOrders methods commit the serialized list
     * through it, so onActivityCreated must have run first.
     */
    SharedPreferences.Editor preferencesEditor = null;
    String storeName = null;
    int businessUserId;
    int branchId;

    /**
     * Kept on the fragment rather than the task, so parseOrders can dismiss the dialog that
     * onPreExecute created.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is used for the database helper, the adapters and the image URL
        // resource.
        context = getActivity().getApplicationContext();

        preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        storeName = preferences.getString("Store", "");

        preferencesEditor = preferences.edit();

        // Created here so that onActivityCreated has a helper; fetchOrders replaces it with a new
        // one before each fetch.
        orderRepository = new OrderDatabaseHelper(context);

        ordersText = (TextView) getView().findViewById(R.id.txvOrders);
        ordersText.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu, which adds the sort menu whose entries
        // onOptionsItemSelected maps to sort keys.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.shipment_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sort, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches from the service each time the fragment resumes, so both the list and the cache
        // are rebuilt after the user returns from another screen.
        fetchOrders();
    }

    private void fetchOrders() {
        orderRepository = new OrderDatabaseHelper(context);
        // Both ids default to 0 when their keys are missing, and they become the task's params[0]
        // and params[1].
        businessUserId = preferences.getInt("BusinessUserID", 0);
        branchId = preferences.getInt("BusinessBranchId", 0);

        if (AppUtils.isNetworkAvailable(getActivity()))
            new OrderFetchTask().execute(new Integer[]{businessUserId, branchId});
        else
            AppUtils.showToast(getActivity(), "Please Check Your Internet Connection");

    }

    /**
     * Reads back the rows cached for this store, which the fetch task has just written, sorts them
     * by store name from greatest to least, and binds them.
     */
    private void showOrders() {
        // If orderRepository is null, the list stays empty instead of showing rows from an earlier
        // fetch.
        orders.clear();

        if (orderRepository != null) {
            orders = orderRepository.getBusinessUserOrdersWithQr(storeName);
        }

        Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
            @Override
            public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                return object2.getStoreName().compareTo(object1.getStoreName());
            }

        });

        shipmentList = (ListView) getView().findViewById(R.id.lvShipment);

        if (orders != null && orders.size() > 0) {

            Gson gson = new Gson();
            Log.e("", "put selectedItemsList.size():: " + orders.size());
            // The whole list is serialized with Gson and committed synchronously, so it is saved
            // before the adapter is bound.
            String orderList = gson.toJson(orders);
            preferencesEditor.putString("BusinessUserOrderList", orderList);
            preferencesEditor.commit();

            ordersText.setText("");
            orderAdapter = new ShipmentListAdapter(context, getActivity(), orders, 0);
            shipmentList.setAdapter(orderAdapter);
        } else {
            // Removing the adapter clears rows left from an earlier fetch when the new result is
            // empty.
            shipmentList.setAdapter(null);
            ordersText.setText("Orders Not Available");
        }
    }

    /**
     * Re-sorts the list already in memory without querying; an unknown key leaves the order
     * unchanged and only saves and rebinds.
     */
    private void showOrders(String sort) {

        // Dates are compared as strings, not parsed, so the order follows the text of orderDate;
        // this key puts the least string first.
        if (sort.equalsIgnoreCase("Date_Asc")) {
            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    return object1.getOrderDate().compareTo(object2.getOrderDate());
                }

            });
        } else if (sort.equalsIgnoreCase("Date_Dsc")) {

            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    // The same string comparison with the arguments reversed, so the greatest date
                    // text comes first.
                    return object2.getOrderDate().compareTo(object1.getOrderDate());
                }

            });
        } else if (sort.equalsIgnoreCase("Amount_Asc")) {

            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    // Double.compare orders totals numerically, so 99.5 comes before 120.0, unlike
                    // the string comparison used for dates.
                    return Double.compare(object1.getTotal(), object2.getTotal());
                }

            });
        } else if (sort.equalsIgnoreCase("Amount_Dsc")) {

            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    // Reversed arguments put the largest total first.
                    return Double.compare(object2.getTotal(), object1.getTotal());
                }

            });
        } else if (sort.equalsIgnoreCase("Name_Asc")) {

            // Name keys ignore case; this key puts the least name first.
            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    return object1.getName().compareToIgnoreCase(object2.getName());
                }

            });
        } else if (sort.equalsIgnoreCase("Name_Dsc")) {

            Collections.sort(orders, new Comparator<BusinessUserOrderDetails>() {
                @Override
                public int compare(final BusinessUserOrderDetails object1, final BusinessUserOrderDetails object2) {
                    // Reversed and case-insensitive, so "zeta" comes before "Alpha".
                    return object2.getName().compareToIgnoreCase(object1.getName());
                }

            });
        }

        // The menu sort re-binds the in-memory list without calling the service again.
        shipmentList = (ListView) getView().findViewById(R.id.lvShipment);

        if (orders != null && orders.size() > 0) {
            // The saved list follows the new order, as ShipmentListFragment indexes it by position.
            preferencesEditor.putString("BusinessUserOrderList", new Gson().toJson(orders));
            preferencesEditor.commit();
            orderAdapter = new ShipmentListAdapter(context, getActivity(), orders, 0);
            shipmentList.setAdapter(orderAdapter);
        } else {
            // An empty list is neither saved nor bound; only the message changes.
            ordersText.setText("Orders Not Available");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each menu id maps to one sort key, and returning true marks the selection as
            // handled.
            case R.id.date_asc:
                showOrders("Date_Asc");
                return true;
            case R.id.date_dsc:
                showOrders("Date_Dsc");
                return true;

            case R.id.amount_asc:
                showOrders("Amount_Asc");
                return true;
            case R.id.amount_dsc:
                showOrders("Amount_Dsc");
                return true;

            case R.id.name_asc:
                showOrders("Name_Asc");
                return true;
            case R.id.name_dsc:
                showOrders("Name_Dsc");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shown when the service gives no result; its OK button dismisses the dialog and finishes the
     * hosting activity.
     */
    private void showNetworkErrorDialog() {
        final Dialog nDialog = new Dialog(getActivity());
        nDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nDialog.setContentView(R.layout.network_error_dialog);
        // Because the dialog is cancelable, Back dismisses it without finishing the activity.
        nDialog.setCancelable(true);
        // Get the OK button from the Layout
        TextView okBttn = (TextView) nDialog.findViewById(R.id.txv_ok);

        // Setup click listener
        okBttn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                nDialog.dismiss();
                getActivity().finish();
            }
        });
        nDialog.show();
    }

    /**
     * Takes the business user id and branch id as parameters and returns the raw JSON text, or
     * null, which parseOrders handles on the main thread.
     */
    private class OrderFetchTask extends AsyncTask<Integer, Void, String> {
        /**
         * Stays null when the call throws or returns no SOAP object, and parseOrders treats null
         * as a network failure.
         */
        String resultText;
        JSONObject orderObject = null;
        JSONArray orderArray = null;
        /**
         * Collects every parsed order so the cache is replaced in one step only after the whole
         * reply has parsed.
         */
        List<BusinessUserOrderDetails> parsedOrders = new ArrayList<BusinessUserOrderDetails>();

        SoapObject soapResponse = null;

        public OrderFetchTask() {
            resultText = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts.
            loadingDialog = new LoadingDialog(getActivity(), R.drawable.spinner_loading_imag);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            return callService(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Views and the database are touched here, on the main thread, rather than in
            // doInBackground.
            parseOrders(result);
        }

        protected String callService(Integer ... params) {
            try {
                // The trailing 2 is passed to the service as given, together with the user and
                // branch ids.
                soapResponse = OrderServiceApi.getFinalOrdersByStatusApp(getActivity(), params[0], params[1], 2);
                Log.e("soapObject", "*********" + soapResponse);

                if (soapResponse != null) {
                    // The JSON text is read from this named result property; any exception in the
                    // call or lookup is caught, which leaves resultText null.
                    resultText = soapResponse.getProperty("get_GetFinalOrdersByStatus_AppResult").toString();
                    Log.e("result", "*********" + resultText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultText;
        }

        /**
         * Dismisses the loader, stops if the view is gone, then maps each JSON object to an order.
         * getString, getInt and getDouble throw JSONException for a missing key, which ends the
         * loop before the cache is touched, so the old cached rows remain; only Remarks and
         * ShipmentId are checked with has and may be absent.
         */
        protected void parseOrders(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Once the fragment's view is gone the result is dropped, because showOrders needs
            // getView().
            if (getView() == null) return;

            if (result != null) {
                Log.e("result", "*********" + result);
                try {
                    orderArray = new JSONArray(result);
                    Log.e("jsonArray", "*********" + orderArray);
                    for (int i = 0; i < orderArray.length(); i++) {
                        orderObject = orderArray.getJSONObject(i);

                        BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

                        if (orderObject.getString("Address1") != null)
                            orderDetails.setAddress1(orderObject.getString("Address1"));

                        if (orderObject.getString("Address2") != null)
                            orderDetails.setAddress2(orderObject.getString("Address2"));

                        if (orderObject.getString("BusinessBranchName") != null)
                            orderDetails.setBusinessBranchName(orderObject.getString("BusinessBranchName"));

                        if (orderObject.getString("BusinessName") != null)
                            orderDetails.setBusinessName(orderObject.getString("BusinessName"));

                        if (orderObject.getString("BusinessTypeName") != null)
                            orderDetails.setBusinessTypeName(orderObject.getString("BusinessTypeName"));

                        if (orderObject.getString("CreatedDate") != null)
                            orderDetails.setCreatedDate(orderObject.getString("CreatedDate"));

                        orderDetails.setCustomerAddressDetailsId(orderObject.getInt("CustomerAddressDetailsID"));
                        orderDetails.setCustomerId(orderObject.getInt("customerid"));

                        if (orderObject.getString("CustomerOrderSource") != null)
                            orderDetails.setCustomerOrderSource(orderObject.getString("CustomerOrderSource"));

                        orderDetails.setCustomerOrderStatusId(orderObject.getInt("CustomerOrderStatusID"));

                        if (orderObject.getString("CustomerRemarks") != null)
                            orderDetails.setCustomerRemarks(orderObject.getString("CustomerRemarks"));

                        // Remarks is optional and is stored as the pick-cell status text.
                        if (orderObject.has("Remarks")) {
                            if (orderObject.getString("Remarks") != null)
                                orderDetails.setPickCellStatusText(orderObject.getString("Remarks"));
                        }

                        if (orderObject.getString("Deliverydate") != null)
                            orderDetails.setDeliveryDate(orderObject.getString("Deliverydate"));

                        // Read with getInt, so a fractional value such as 12.5 becomes 12; Tax and
                        // VATPercentage are read the same way.
                        orderDetails.setDeliveryCharges(orderObject.getInt("DeliveryCharges"));

                        if (orderObject.getString("deliverymobile") != null)
                            orderDetails.setDeliveryMobile(orderObject.getString("deliverymobile"));

                        if (orderObject.getString("deliveryname") != null)
                            orderDetails.setDeliveryName(orderObject.getString("deliveryname"));

                        orderDetails.setDeliveryPinCode(orderObject.getInt("DeliveryPinCode"));
                        orderDetails.setDeliveryPinNo(orderObject.getInt("DeliveryPinNo"));


                        if (orderObject.getString("DeliverySlot1") != null)
                            orderDetails.setDeliverySlot(orderObject.getString("DeliverySlot1"));

                        if (orderObject.getString("Email") != null)
                            orderDetails.setEmail(orderObject.getString("Email"));

                        // The flag is read as text, and Boolean.parseBoolean returns true only for
                        // "true" in any letter case.
                        orderDetails.setDefaultAddress(Boolean.parseBoolean(orderObject.getString("IsDefaultAddress")));
                        orderDetails.setLangitude(orderObject.getString("Langitude"));
                        orderDetails.setLatitude(orderObject.getString("Latitude"));

                        if (orderObject.getString("Locatity") != null)
                            orderDetails.setLocality(orderObject.getString("Locatity"));

                        if (orderObject.getString("Mobile") != null)
                            orderDetails.setMobile(orderObject.getString("Mobile"));

                        if (orderObject.getString("Name") != null)
                            orderDetails.setName(orderObject.getString("Name"));

                        orderDetails.setNoofItems(orderObject.getInt("NoofItems"));

                        if (orderObject.getString("orderdate") != null)
                            orderDetails.setOrderDate(orderObject.getString("orderdate"));

                        orderDetails.setOrderDetailId(orderObject.getInt("OrderDetailID"));

                        if (orderObject.getString("PaymentMode") != null)
                            orderDetails.setPaymentMode(orderObject.getString("PaymentMode"));

                        orderDetails.setPaymentModeId(orderObject.getInt("PaymentModeID"));
                        orderDetails.setSno(orderObject.getInt("sno"));

                        if (orderObject.getString("status1") != null)
                            orderDetails.setStatus1(orderObject.getString("status1"));

                        if (orderObject.getString("StoreBranchEmail") != null)
                            orderDetails.setStoreBranchEmail(orderObject.getString("StoreBranchEmail"));

                        if (orderObject.getString("StoreBranchPhone") != null)
                            orderDetails.setStoreBranchPhone(orderObject.getString("StoreBranchPhone"));

                        if (orderObject.getString("StoreBranchPincode") != null)
                            orderDetails.setStoreBranchPincode(orderObject.getString("StoreBranchPincode"));

                        orderDetails.setSubtotal(orderObject.getDouble("subtotal"));
                        orderDetails.setTax(orderObject.getInt("Tax"));
                        // Total is kept as a double, and the amount sort compares this value.
                        orderDetails.setTotal(orderObject.getDouble("Total"));

                        if (orderObject.getString("TransactionId") != null)
                            orderDetails.setTransactionId(orderObject.getString("TransactionId"));

                        orderDetails.setVatPercentage(orderObject.getInt("VATPercentage"));

                        if (orderObject.has("ShipmentId")) {

                            if (orderObject.getString("ShipmentId") != null)
                                orderDetails.setShipmentId(orderObject.getString("ShipmentId"));
                        }
                        orderDetails.setDistance(orderObject.getDouble("Distance"));
                        // Every row is tagged with the current store name, the same value passed
                        // to the cache clear and query below.
                        orderDetails.setStoreName(storeName);

                        if (orderObject.getString("QRCode") != null) {
                            String qrCode = orderObject.getString("QRCode");
                            // Builds a URL from the image_url resource: every ~ is removed,
                            // backslashes become slashes and spaces become %20, so ~\qr\a b.png
                            // becomes the image_url text followed by /qr/a%20b.png.
                            qrCode = context.getResources().getString(R.string.image_url) + qrCode.replace("~", "");
                            qrCode = qrCode.replace("\\", "/").replace(" ", "%20");
                            orderDetails.setQrcode(qrCode);
                        }
                        orderDetails.setPickCellRed(orderObject.getInt("PickCellRed"));
                        orderDetails.setPickCellYellow(orderObject.getInt("PickCellYellow"));

                        parsedOrders.add(orderDetails);
                    }

                    // Populate Sqlite
                    orderRepository.clearBusinessUserOrders(storeName);
                    // The store's rows are cleared only after the whole reply parsed; the new list
                    // is then inserted, and showOrders reads it back.
                    orderRepository.insertBusinessUserOrders(parsedOrders);
                    Log.d("getBusinessUserOrderDetails", "*******" + orderRepository.getBusinessUserOrdersWithQr(storeName));

                    showOrders();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                loadingDialog.dismiss();
                // A null result means the call failed or returned no SOAP object.
                showNetworkErrorDialog();
            }
        }

    }
}
