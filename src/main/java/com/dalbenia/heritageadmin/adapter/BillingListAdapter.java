/*
 * Lists bills as rows and drives a shipment-confirmation flow that starts from a row's
 * packing-ready control. A tap opens a bill-details dialog. Valid input starts a task that loads
 * the branch's delivery sources. With one source the shipment is posted at once; with several, a
 * spinner dialog asks for one first. The server's reply is shown in a dialog, and status 1
 * restarts MainActivity. Bill number, amount, chosen source and the loading dialog are fields
 * shared by the dialogs and both tasks, so only one flow should run at a time. User type 4 gets
 * rows that ignore both taps.
 */
package com.dalbenia.heritageadmin.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.activities.BillingListActivity;
import com.dalbenia.heritageadmin.activities.LoadingDialog;
import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.OrderServiceApi;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.model.Entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingListAdapter extends BaseAdapter
{

    Context context;

    EditText billNumberField;
    EditText billAmountField;

    /**
     * Set from the bill dialog and read later, in the background, by ShipmentTask.
     */
    String billNumber;
    String billAmount;

    private LoadingDialog loadingDialog;
    OrderDatabaseHelper orderStore = null;

    BusinessUserOrderDetails currentBill;
    /**
     * Source id sent with the shipment. It starts at 1 and keeps its last value across bills until
     * a source list or the spinner sets it again.
     */
    int deliverySourceId = 1;
    String store = null;
    SharedPreferences preferences = null;
    Editor preferencesEditor = null;
    FragmentActivity activity;
    Dialog billDetailsDialog = null;
    Dialog deliverySourceDialog = null;

    List<BusinessUserOrderDetails> bills;
    public LayoutInflater inflater;
    /**
     * Filled by DeliverySourcesTask and shown by the spinner. The same list object is reused, so
     * spinner positions map straight onto it.
     */
    ArrayList<Entry> deliverySources = new ArrayList<Entry>();
    /**
     * Passed unchanged to the DaySheetAdapter built when a row is tapped.
     */
    int listMode;
    int userTypeId;

    public BillingListAdapter(Context context, FragmentActivity activity, List<BusinessUserOrderDetails> bills,
                              int listMode)
    {
        super();
        this.context = context;
        this.bills = bills;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.listMode = listMode;
        // Private preferences file shared with the rest of the app by name.
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        store = preferences.getString("Store", "");
        // The fallback is the field itself, which is still 0 here, so a missing key gives user
        // type 0.
        userTypeId = preferences.getInt("UserTypeID", userTypeId);





    }

    /**
     * Pressing OK also finishes the host activity, so a failed request closes the whole screen.
     */
    private void showNetworkErrorDialog()
    {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_error_dialog);
        dialog.setCancelable(true);
        TextView txvOk = (TextView) dialog.findViewById(R.id.txv_ok);
        txvOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                activity.finish();

            }
        });
        dialog.show();
    }

    /**
     * The action is the server's Status. Only 1 leaves this screen; any other value just closes
     * the dialog.
     */
    private void showMessageDialog(String message, final int action)
    {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        if (action == 1)
                        {
                            // The running MainActivity is closed, the PickupStart flag is
                            // committed, and then a fresh MainActivity opens with Index 4. This
                            // activity finishes last.
                            MainActivity.currentActivity.finish();
                            preferencesEditor.putString("PickupStart", "false");
                            preferencesEditor.commit();
                            Intent i = new Intent(context, MainActivity.class);
                            // Needed because the context may not be an Activity, and starting an
                            // activity from any other context requires a new task.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("Index", 4);
                            context.startActivity(i);
                            activity.finish();
                        }

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    /**
     * Posts the shipment confirmation for one bill with the billNumber, billAmount and
     * deliverySourceId held in the adapter when the task runs.
     */
    private class ShipmentTask extends AsyncTask<Void, Void, String>
    {

        org.ksoap2.serialization.SoapObject soapObject;
        String result;
        BusinessUserOrderDetails bill;

        ShipmentTask(BusinessUserOrderDetails bill)
        {
            super();
            this.bill = bill;
        }

        protected String postShipment(Void... params)
        {
            try
            {
                // A missing UserId sends 0.
                int businessUserId = preferences.getInt("UserId", 0);

                org.ksoap2.serialization.SoapObject soapResponse = OrderServiceApi
                        .confirmOrderShipmentNew(context, bill.getOrderDetailId(), businessUserId, billNumber, billAmount, deliverySourceId);
                Log.e("soapObject", "*********" + soapResponse);
                if (soapResponse != null)
                {

                    this.result = soapResponse.getProperty("ConfirmOrderShipmentNewResult").toString();
                    Log.e("result", "*********" + this.result);

                }
            }
            catch (Exception e)
            {
                // Any exception leaves result null, which onPostExecute treats as a network
                // failure.
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }


            // A non-null result is expected to be a JSON array whose first object has Status and
            // Message. For example [{"Status":1,"Message":"Done"}] shows "Done", and OK then
            // restarts MainActivity.
            if (result != null)
            {
                Log.e("result", "*********" + result);
                try
                {
                    JSONObject jObject = new JSONArray(result).getJSONObject(0);
                    int status = jObject.getInt("Status");
                    String message = jObject.getString("Message");
                    showMessageDialog(message, status);
                }
                catch (JSONException e)
                {
                    // Malformed JSON only prints a trace. The spinner is already gone and no
                    // dialog appears.
                    e.printStackTrace();
                }

            }
            else
            {
                loadingDialog.dismiss();
                showNetworkErrorDialog();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Stored in the shared field so either task's onPostExecute can dismiss it.
            loadingDialog = new LoadingDialog(activity, R.drawable.spinner_loading_imag);
//          Show the loading spinner
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(Void... params)
        {
            return postShipment(params);
        }

    }

    /**
     * Opens the dialog where the bill number and amount are entered, with the number prefilled
     * from the bill's transaction id. OK checks both values, then loads delivery sources. Failed
     * checks show a toast and keep the dialog open.
     */
    public void showBillDetailsDialog(final BusinessUserOrderDetails bill)
    {

        billDetailsDialog = new Dialog(activity);
        billDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        billDetailsDialog.setContentView(R.layout.bill_details_dialog);
        billDetailsDialog.setCancelable(true);

        billNumberField = (EditText) billDetailsDialog.findViewById(R.id.edt_billno);
        billAmountField = (EditText) billDetailsDialog.findViewById(R.id.edt_billamount);

        billNumberField.setText(bill.getTransactionId());

        TextView txvOk = (TextView) billDetailsDialog.findViewById(R.id.txv_ok);
        txvOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Trimmed values go into the shared fields, so ShipmentTask sends exactly what
                // passed the checks.
                billNumber = billNumberField.getText().toString().trim();
                billAmount = billAmountField.getText().toString().trim();

                if (billNumber.length() > 0 && billAmount.length() > 0)
                {



                    // After trimming, the bill number must have 2 to 16 characters: "7" fails,
                    // "B1" passes, and 17 characters fail.
                    if (billNumber.length()>1&&billNumber.length()<17)
                    {

                       // Only zero is rejected, so "0.00" fails and negative amounts pass. Text
                       // that is no number, such as "." or "-", counts as zero.
                       double amount = 0;
                       try
                       {
                           amount = Double.parseDouble(billAmount);
                       }
                       catch (NumberFormatException e)
                       {
                           amount = 0;
                       }
                       if (amount!=0)
                       {

                           // The dialog closes before the network check. When offline, only a
                           // toast shows and the user must tap packing-ready again.
                           billDetailsDialog.dismiss();
                           if (AppUtils.isNetworkAvailable(context))
                           {
                               new DeliverySourcesTask(bill).execute();
                           }
                           else
                           {
                               Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                           }

                       }
                       else
                       {

                           Toast.makeText(context, "Enter Valid Bill Amount", Toast.LENGTH_SHORT).show();

                       }

                    }
                    else
                    {

                        Toast.makeText(context, "Enter Valid Bill Number", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    // When both fields are empty, only the bill-number message appears.
                    if (billNumber.length() == 0)
                    {
                        Toast.makeText(context, "Enter Bill Number", Toast.LENGTH_SHORT).show();
                    }
                    else if (billAmount.length() == 0)
                    {
                        Toast.makeText(context, "Enter Bill Amount", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        billDetailsDialog.show();
    }

    /**
     * Lets the user choose among several delivery sources. The spinner writes the chosen id into
     * deliverySourceId, and OK posts the shipment.
     */
    public void showDeliverySourceDialog(final BusinessUserOrderDetails bill)
    {

        deliverySourceDialog = new Dialog(activity);
        deliverySourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deliverySourceDialog.setContentView(R.layout.delivery_source_type_dialog);
        // Not cancelable, so OK is the only way out and the shipment is always attempted.
        deliverySourceDialog.setCancelable(false);
        Spinner deliverySourceSpinner = (Spinner) deliverySourceDialog.findViewById(R.id.spn_spinner);
        ArrayAdapter<Entry> deliverySourceAdapter = new ArrayAdapter<Entry>(context,
                android.R.layout.simple_spinner_item, deliverySources);
        deliverySourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliverySourceSpinner.setAdapter(deliverySourceAdapter);
        deliverySourceSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes deliverySources, the same list the spinner adapter shows.
                deliverySourceId = deliverySources.get(position).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        TextView txvOk = (TextView) deliverySourceDialog.findViewById(R.id.txv_ok);
        txvOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes first. When offline, the flow ends with a toast.
                deliverySourceDialog.dismiss();

                if (AppUtils.isNetworkAvailable(context))
                {
                    new ShipmentTask(bill).execute();

                }
                else
                {
                    Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        deliverySourceDialog.show();
    }

    /**
     * Loads the delivery sources for the branch saved in preferences, then picks the next step
     * from how many come back.
     */
    private class DeliverySourcesTask extends AsyncTask<String, String, String>
    {

        org.ksoap2.serialization.SoapObject soapObject;
        String result;
        BusinessUserOrderDetails bill;

        DeliverySourcesTask(BusinessUserOrderDetails bill)
        {
            super();
            this.bill = bill;
        }

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                // A missing BusinessBranchId sends 0.
                int businessBranchId = preferences.getInt("BusinessBranchId", 0);
                org.ksoap2.serialization.SoapObject soapResponse = OrderServiceApi.getBranchDeliverySources(context, businessBranchId);
                Log.e("soapObject", "*********" + soapResponse);
                if (soapResponse != null)
                {

                    this.result = soapResponse.getProperty("get_BranchDeliverySourcesResult").toString();
                    Log.e("result", "*********" + this.result);
                }
            }
            catch (Exception e)
            {
                // Any exception leaves result null, which leads to the network error dialog.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }



            if (result != null)
            {
                try
                {
                    // Cleared before parsing so the list holds only this response. If parsing
                    // throws part way, the entries added so far remain.
                    deliverySources.clear();
                    JSONArray jArray = new JSONArray(result);
                    // Each object needs DeliverySourceID, DeliverySourceName and
                    // DeliverySourceCode. A missing key throws JSONException, and the flow stops
                    // without a message.
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject jObject = jArray.getJSONObject(i);
                        Entry item = new Entry();
                        item.setId(jObject.getInt("DeliverySourceID"));
                        item.setTitle(jObject.getString("DeliverySourceName"));
                        item.setSubtitle(jObject.getString("DeliverySourceCode"));
                        deliverySources.add(item);
                    }
                    // An empty array ends the flow silently: no shipment and no dialog.
                    if (deliverySources.size() > 0)
                    {

                        // With exactly one source, its id is used without asking. For example
                        // [{"DeliverySourceID":3,…}] sets deliverySourceId to 3 and posts the
                        // shipment.
                        if (deliverySources.size() == 1)
                        {
                            deliverySourceId = deliverySources.get(0).getId();


                            if (AppUtils.isNetworkAvailable(context))
                            {
                                new ShipmentTask(bill).execute();

                            }
                            else
                            {
                                Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }


                        }
                        else
                        {

                            showDeliverySourceDialog(bill);
                        }

                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
            else
            {

                // Closes the screen once the user presses OK.
                showNetworkErrorDialog();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            loadingDialog = new LoadingDialog(activity, R.drawable.spinner_loading_imag);
//          Show the loading spinner
            loadingDialog.show();

        }

    }
    @Override
    public int getCount()
    {
        return bills.size();
    }

    @Override
    public Object getItem(int position)
    {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are just positions, so they change when the list changes.
        return position;
    }

    /**
     * Rows are recycled through a ViewHolder. Click listeners are attached only when a row is
     * inflated and read the bill position from view tags, which are reset on every bind so a
     * recycled row acts on its current bill.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Holds the bill being bound. Each call overwrites it.
        currentBill = (BusinessUserOrderDetails) getItem(position);

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.billing_list, null);
            holder.itemsLayout = (LinearLayout) convertView.findViewById(R.id.llListItem);
            holder.transactionId = (TextView) convertView.findViewById(R.id.txvTransactionId);
            holder.sourceIcon = (ImageView) convertView.findViewById(R.id.imgSource);
            holder.colorIcon = (ImageView) convertView.findViewById(R.id.imgcolor);
            holder.paymentIcon = (ImageView) convertView.findViewById(R.id.imgPaymentMode);
            holder.customerName = (TextView) convertView.findViewById(R.id.txvCustomerName);
            holder.total = (TextView) convertView.findViewById(R.id.txvTotal);
            holder.deliverySlot = (TextView) convertView.findViewById(R.id.txvCustomerDeliverySlot);
            holder.address = (TextView) convertView.findViewById(R.id.txvCustomerAddress);
            holder.distance = (TextView) convertView.findViewById(R.id.txvDistance);

            holder.packingReady = (TextView) convertView.findViewById(R.id.txvPackingReady);
            // A tap on the row opens the bill's items, loaded as a day sheet row loads them.
            holder.itemsLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // User type 4 gets no action from a row tap.
                    if (userTypeId != 4)
                    {
                        // A new DaySheetAdapter is built on each tap only to reuse its openOrder,
                        // which is given BillingListActivity as the class to open.
                        new DaySheetAdapter(context, activity, bills, listMode).openOrder(bills.get((Integer) v.getTag()),
                                BillingListActivity.class);
                    }
                }
            });
            holder.packingReady.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // User type 4 cannot start the shipment flow.
                    if (userTypeId!=4)
                    {
                        int pos = (Integer) v.getTag();
                        BusinessUserOrderDetails bill = bills.get(pos);
                        showBillDetailsDialog(bill);

                    }

                }

            });

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must run on every bind, not only at inflation, or a recycled row would keep the position
        // of the bill it showed before.
        holder.itemsLayout.setTag(position);
        holder.packingReady.setTag(position);
        holder.transactionId.setText("B" + currentBill.getTransactionId());
        // Red wins when both flags are 1. With neither flag set, the icon is hidden.
        if (currentBill.getPickCellRed() == 1)
        {
            holder.colorIcon.setBackgroundResource(R.drawable.red_bg);
            holder.colorIcon.setVisibility(View.VISIBLE);
        }
        else if (currentBill.getPickCellYellow() == 1)
        {
            holder.colorIcon.setBackgroundResource(R.drawable.yellow_bg);
            holder.colorIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.colorIcon.setVisibility(View.GONE);
        }

        // Compared without case, so "mobileapp" also counts. Every other source gets the web icon.
        if (currentBill.getCustomerOrderSource().equalsIgnoreCase("MobileApp"))
        {
            holder.sourceIcon.setBackgroundResource(R.drawable.mobile);
        }
        else
        {
            holder.sourceIcon.setBackgroundResource(R.drawable.web);
        }
        holder.customerName.setText(currentBill.getName().toUpperCase());
        holder.total.setText(context.getResources().getString(R.string.Rs) + currentBill.getTotal());
        holder.deliverySlot.setText(currentBill.getDeliverySlot());
        holder.address.setText(currentBill.getAddress1());
        // Two decimals in the device's default locale: 3.14159 shows "3.14km", and some locales
        // use a comma as the decimal mark.
        holder.distance.setText(String.format("%.2f", currentBill.getDistance()) + "km");

        // Payment mode 1 gets the cash icon. Any other id gets the online-payment icon.
        if (currentBill.getPaymentModeId() == 1)
        {
            holder.paymentIcon.setBackgroundResource(R.drawable.cash_icon);
        }
        else
        {
            holder.paymentIcon.setBackgroundResource(R.drawable.online_payment);
        }

        return convertView;
    }

    /**
     * Used for view holding
     */
    public static class ViewHolder
    {
        TextView transactionId;
        TextView customerName;
        TextView total;
        TextView deliverySlot;
        TextView address;
        TextView distance;
        TextView packingReady;
        LinearLayout itemsLayout;
        ImageView sourceIcon;
        ImageView colorIcon;
        ImageView paymentIcon;

    }


}
