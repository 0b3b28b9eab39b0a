/*
 * Wraps each operation of one SOAP web service (orders, billing, delivery staff, carried assets,
 * version check, login) in a static method that returns the raw SoapObject reply. Every public
 * method builds a request named after the operation and adds namespace-qualified, typed parameters
 * in a fixed order, with the API key last. It then passes the request, a SOAP action and the
 * service URL read from string resources to callService. callService makes a blocking HTTP call
 * and yields the reply body, or null on a SOAP fault. Results pass through the shared static
 * lastResponse field, and each public method catches any Exception, so failures reach callers as
 * return values rather than throws.
 */
package com.dalbenia.heritageadmin.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalbenia.heritageadmin.activities.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class OrderServiceApi {

    /**
     * Shared by every public method: each one assigns the result of callService here and then
     * returns this field. callService clears it before sending, so if the call throws, the
     * assignment never happens and the method returns null, not an earlier call's reply.
     */
    static SoapObject lastResponse = null;
    /**
     * Sent as the last parameter, under the element name apikey, of every request built in this
     * class, so all operations receive this one value and changing it affects every call at once.
     */
    static String apiKey = "YOUR_API_KEY";
    /**
     * Used three ways in every call: as the namespace of the request element, as the namespace of
     * each PropertyInfo, and as the prefix of the SOAP action string. Changing it therefore moves
     * all three together. The action is this string with the operation name appended directly and
     * no separator added, so the trailing slash here is what divides the two parts.
     */
    static String Namespace = "http://tempuri.org/";
    static SharedPreferences prefs=null;


    /**
     * Fetches item details for one order from get_orderItemdetailsbyOrderID, sending
     * orderDetailsID under the element name OrderDetailID followed by the key. Both the request
     * and the reply are logged at verbose level.
     */
    public static SoapObject getOrderItemDetails(Context context, int orderDetailsID) {
        SoapObject request = new SoapObject(Namespace, "get_orderItemdetailsbyOrderID");

        // Each parameter is a PropertyInfo carrying an element name, a value, a declared type and
        // a namespace; setting the namespace on each one qualifies the element in the same
        // namespace as the request. The int argument is autoboxed, so an id of 42 is stored as
        // Integer 42 and written as the text 42.
        PropertyInfo OrderDetailID = new PropertyInfo();
        OrderDetailID.namespace = Namespace;
        OrderDetailID.setName("OrderDetailID");
        OrderDetailID.setValue(orderDetailsID);
        OrderDetailID.setType(Integer.class);
        request.addProperty(OrderDetailID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_orderItemdetailsbyOrderID Request :", request.toString());

        try {
            // The service URL is looked up from resources on every call, so the context must be
            // non-null. The lookup happens inside the try, so a failing lookup is caught like any
            // other exception.
            lastResponse = callService(Namespace + "get_orderItemdetailsbyOrderID", request, context.getResources().getString(R.string.service_url));
            // On a SOAP fault callService returns null, so this toString throws a
            // NullPointerException; the catch below prints it, and the method returns the null
            // already assigned to lastResponse.
            Log.v("get_orderItemdetailsbyOrderID response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }


    /**
     * Calls UpdateOrderPickUpInchargeDetails with two Integer parameters, OrderDetailID then
     * UserID, followed by the key. Unlike most methods here, it logs neither the request nor the
     * reply. A null return is therefore the only sign of a fault or a caught exception, and
     * callers must check for null before reading properties.
     */
    public static SoapObject updateOrderPickUpInchargeDetails(Context context,int orderDetailID,int userID){

        SoapObject request = new SoapObject(Namespace, "UpdateOrderPickUpInchargeDetails");

        PropertyInfo OrderDetailID = new PropertyInfo();
        OrderDetailID.namespace = Namespace;
        OrderDetailID.setName("OrderDetailID");
        OrderDetailID.setValue(orderDetailID);
        OrderDetailID.setType(Integer.class);
        request.addProperty(OrderDetailID);

        PropertyInfo UserID = new PropertyInfo();
        UserID.namespace = Namespace;
        UserID.setName("UserID");
        UserID.setValue(userID);
        UserID.setType(Integer.class);
        request.addProperty(UserID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        try {
            lastResponse = callService(Namespace + "UpdateOrderPickUpInchargeDetails", request,  context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }


    /**
     * Requests orders filtered by business user, branch and status from
     * get_GetFinalOrdersByStatus_App. The three ints are sent as BusinessUserID, BusinessBranchId
     * and CustomerOrderStatusID. XML element names are matched case-sensitively, so spellings such
     * as the lowercase d in BusinessBranchId must be kept exactly when this code is edited.
     * Nothing is logged, and the caller receives whatever lastResponse holds, which is null after
     * a fault.
     */
    public static SoapObject getFinalOrdersByStatusApp(Context context, int businessuserId,int businessbranchID,int CustomerOrderStatusID){

        SoapObject request = new SoapObject(Namespace, "get_GetFinalOrdersByStatus_App");

        PropertyInfo BusinessUserID = new PropertyInfo();
        BusinessUserID.namespace = Namespace;
        BusinessUserID.setName("BusinessUserID");
        BusinessUserID.setValue(businessuserId);
        BusinessUserID.setType(Integer.class);
        request.addProperty(BusinessUserID);

        PropertyInfo BusinessBranchId = new PropertyInfo();
        BusinessBranchId.namespace = Namespace;
        BusinessBranchId.setName("BusinessBranchId");
        BusinessBranchId.setValue(businessbranchID);
        BusinessBranchId.setType(Integer.class);
        request.addProperty(BusinessBranchId);

        PropertyInfo CustomerOrderstatusID = new PropertyInfo();
        CustomerOrderstatusID.namespace = Namespace;
        CustomerOrderstatusID.setName("CustomerOrderStatusID");
        CustomerOrderstatusID.setValue(CustomerOrderStatusID);
        CustomerOrderstatusID.setType(Integer.class);
        request.addProperty(CustomerOrderstatusID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        try {

            lastResponse = callService(Namespace + "get_GetFinalOrdersByStatus_App", request, context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Uses the same three filters as getFinalOrdersByStatusApp plus a fourth value, and sends them
     * to get_BusinessBranchorderdetailsbyStatus. The PickUpInchargeID argument travels under the
     * element name UserID, so that is how the service receives it. The elements appear in the
     * order of the addProperty calls: BusinessUserID, BusinessBranchId, CustomerOrderStatusID,
     * UserID, apikey.
     */
    public static SoapObject getBranchOrderDetailsByStatus(Context context, int businessuserId,int businessbranchID,int CustomerOrderStatusID,int PickUpInchargeID){

        SoapObject request = new SoapObject(Namespace, "get_BusinessBranchorderdetailsbyStatus");

        PropertyInfo BusinessUserID = new PropertyInfo();
        BusinessUserID.namespace = Namespace;
        BusinessUserID.setName("BusinessUserID");
        BusinessUserID.setValue(businessuserId);
        BusinessUserID.setType(Integer.class);
        request.addProperty(BusinessUserID);

        PropertyInfo BusinessBranchId = new PropertyInfo();
        BusinessBranchId.namespace = Namespace;
        BusinessBranchId.setName("BusinessBranchId");
        BusinessBranchId.setValue(businessbranchID);
        BusinessBranchId.setType(Integer.class);
        request.addProperty(BusinessBranchId);

        PropertyInfo CustomerOrderstatusID = new PropertyInfo();
        CustomerOrderstatusID.namespace = Namespace;
        CustomerOrderstatusID.setName("CustomerOrderStatusID");
        CustomerOrderstatusID.setValue(CustomerOrderStatusID);
        CustomerOrderstatusID.setType(Integer.class);
        request.addProperty(CustomerOrderstatusID);

        PropertyInfo InchargeID = new PropertyInfo();
        InchargeID.namespace = Namespace;
        InchargeID.setName("UserID");
        InchargeID.setValue(PickUpInchargeID);
        InchargeID.setType(Integer.class);
        request.addProperty(InchargeID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);
        try {
            lastResponse = callService(Namespace + "get_BusinessBranchorderdetailsbyStatus", request, context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Sends ConfirmOrderBilling with six Integer identifiers followed by two strings.
     * OrderItemsjson is passed through as one opaque string; nothing here builds or checks the
     * JSON, so the caller must serialize the items before calling. TransactionId is likewise sent
     * exactly as the caller supplies it.
     */
    public static SoapObject confirmOrderBilling(Context context, int OrderDetailsID,int CustomerID,int BusinessTypeID,int BusinessUserID,int BusinessBranchID, int UserID, String OrderItemsjson,
                                        String TransactionId){
        SoapObject request = new SoapObject(Namespace, "ConfirmOrderBilling");

        PropertyInfo OrderDetailsID_obj = new PropertyInfo();
        OrderDetailsID_obj.namespace = Namespace;
        OrderDetailsID_obj.setName("OrderDetailsID");
        OrderDetailsID_obj.setValue(OrderDetailsID);
        OrderDetailsID_obj.setType(Integer.class);
        request.addProperty(OrderDetailsID_obj);

        PropertyInfo CustomerID_obj = new PropertyInfo();
        CustomerID_obj.namespace = Namespace;
        CustomerID_obj.setName("CustomerID");
        CustomerID_obj.setValue(CustomerID);
        CustomerID_obj.setType(Integer.class);
        request.addProperty(CustomerID_obj);

        PropertyInfo BusinessTypeID_obj = new PropertyInfo();
        BusinessTypeID_obj.namespace = Namespace;
        BusinessTypeID_obj.setName("BusinessTypeID");
        BusinessTypeID_obj.setValue(BusinessTypeID);
        BusinessTypeID_obj.setType(Integer.class);
        request.addProperty(BusinessTypeID_obj);

        PropertyInfo BusinessUserID_obj = new PropertyInfo();
        BusinessUserID_obj.namespace = Namespace;
        BusinessUserID_obj.setName("BusinessUserID");
        BusinessUserID_obj.setValue(BusinessUserID);
        BusinessUserID_obj.setType(Integer.class);
        request.addProperty(BusinessUserID_obj);

        PropertyInfo BusinessBranchID_obj = new PropertyInfo();
        BusinessBranchID_obj.namespace = Namespace;
        BusinessBranchID_obj.setName("BusinessBranchID");
        BusinessBranchID_obj.setValue(BusinessBranchID);
        BusinessBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessBranchID_obj);

        PropertyInfo UserID_obj = new PropertyInfo();
        UserID_obj.namespace = Namespace;
        UserID_obj.setName("UserID");
        UserID_obj.setValue(UserID);
        UserID_obj.setType(Integer.class);
        request.addProperty(UserID_obj);

        PropertyInfo OrderItemsjson_obj = new PropertyInfo();
        OrderItemsjson_obj.namespace = Namespace;
        OrderItemsjson_obj.setName("OrderItemsjson");
        OrderItemsjson_obj.setValue(OrderItemsjson);
        OrderItemsjson_obj.setType(String.class);
        request.addProperty(OrderItemsjson_obj);

        PropertyInfo TransactionId_obj = new PropertyInfo();
        TransactionId_obj.namespace = Namespace;
        TransactionId_obj.setName("TransactionId");
        TransactionId_obj.setValue(TransactionId);
        TransactionId_obj.setType(String.class);
        request.addProperty(TransactionId_obj);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        // Logging the request here writes every property, including the items JSON and the
        // transaction id, to logcat at verbose level. The reply is logged after the call only if
        // one arrived.
        Log.v("ConfirmOrderBilling Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "ConfirmOrderBilling", request, context.getResources().getString(R.string.service_url));
            Log.v("ConfirmOrderBilling response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Queries get_daysheetorderdetails for one business user, branch and business type over a date
     * range. FromDate and ToDate are forwarded as plain strings without parsing, so this method
     * accepts any text, including empty text. Their format is a matter between the caller and the
     * service, and nothing here validates it.
     */
    public static SoapObject getDaySheetOrderDetails(Context context, int BusinessUserID, int BusinessUserBranchID, int BusinessTypeID, String FromDate, String ToDate){

        SoapObject request = new SoapObject(Namespace, "get_daysheetorderdetails");

        PropertyInfo BusinessUserID_obj = new PropertyInfo();
        BusinessUserID_obj.namespace = Namespace;
        BusinessUserID_obj.setName("BusinessUserID");
        BusinessUserID_obj.setValue(BusinessUserID);
        BusinessUserID_obj.setType(Integer.class);
        request.addProperty(BusinessUserID_obj);

        PropertyInfo BusinessUserBranchID_obj = new PropertyInfo();
        BusinessUserBranchID_obj.namespace = Namespace;
        BusinessUserBranchID_obj.setName("BusinessUserBranchID");
        BusinessUserBranchID_obj.setValue(BusinessUserBranchID);
        BusinessUserBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessUserBranchID_obj);

        PropertyInfo BusinessTypeID_obj = new PropertyInfo();
        BusinessTypeID_obj.namespace = Namespace;
        BusinessTypeID_obj.setName("BusinessTypeID");
        BusinessTypeID_obj.setValue(BusinessTypeID);
        BusinessTypeID_obj.setType(Integer.class);
        request.addProperty(BusinessTypeID_obj);

        PropertyInfo FromDate_obj = new PropertyInfo();
        FromDate_obj.namespace = Namespace;
        FromDate_obj.setName("FromDate");
        FromDate_obj.setValue(FromDate);
        FromDate_obj.setType(String.class);
        request.addProperty(FromDate_obj);

        PropertyInfo ToDate_obj = new PropertyInfo();
        ToDate_obj.namespace = Namespace;
        ToDate_obj.setName("ToDate");
        ToDate_obj.setValue(ToDate);
        ToDate_obj.setType(String.class);
        request.addProperty(ToDate_obj);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("user_login Request :", request.toString());
        try {
            lastResponse = callService(Namespace + "get_daysheetorderdetails", request,  context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Records a delivery through Insert_orderacknowledgementdetails with the full set of fields.
     * The numeric totals and the item count are converted with String.valueOf and sent as strings.
     * For example, 150.5 becomes "150.5", a whole 150.0 becomes "150.0", and noofItems 3 becomes
     * "3". A double of ten million or more switches to exponent form, so 12000000.0 is sent as
     * "1.2E7". The coordinates already arrive as strings and are passed through untouched.
     */
    public static SoapObject insertOrderAcknowledgementDetails(Context context,int orderDetailID,int customerID,int businessBranchID,String orderItemsJson,
                                                      String orderPaymentsJson,String deliveryDateTime,String deliveredBy,double deliveryTotal ,
                                                      int noofItems, double deliveryTotalBillAmount, String orderdeliverylatitude, String orderdeliverylangitude){
        SoapObject request = new SoapObject(Namespace, "Insert_orderacknowledgementdetails");

        PropertyInfo OrderDetailsID_obj = new PropertyInfo();
        OrderDetailsID_obj.namespace = Namespace;
        OrderDetailsID_obj.setName("OrderDetailID");
        OrderDetailsID_obj.setValue(orderDetailID);
        OrderDetailsID_obj.setType(Integer.class);
        request.addProperty(OrderDetailsID_obj);

        PropertyInfo CustomerID_obj = new PropertyInfo();
        CustomerID_obj.namespace = Namespace;
        CustomerID_obj.setName("CustomerID");
        CustomerID_obj.setValue(customerID);
        CustomerID_obj.setType(Integer.class);
        request.addProperty(CustomerID_obj);

        PropertyInfo BusinessBranchID_obj = new PropertyInfo();
        BusinessBranchID_obj.namespace = Namespace;
        BusinessBranchID_obj.setName("BusinessBranchID");
        BusinessBranchID_obj.setValue(businessBranchID);
        BusinessBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessBranchID_obj);

        PropertyInfo OrderItemsJson_obj = new PropertyInfo();
        OrderItemsJson_obj.namespace = Namespace;
        OrderItemsJson_obj.setName("OrderItemsjson");
        OrderItemsJson_obj.setValue(orderItemsJson);
        OrderItemsJson_obj.setType(String.class);
        request.addProperty(OrderItemsJson_obj);

        PropertyInfo OrderPaymentsjson_obj = new PropertyInfo();
        OrderPaymentsjson_obj.namespace = Namespace;
        OrderPaymentsjson_obj.setName("OrderPaymentsjson");
        OrderPaymentsjson_obj.setValue(orderPaymentsJson);
        OrderPaymentsjson_obj.setType(String.class);
        request.addProperty(OrderPaymentsjson_obj);

        PropertyInfo DeliveryDateTime_obj = new PropertyInfo();
        DeliveryDateTime_obj.namespace = Namespace;
        DeliveryDateTime_obj.setName("DeliveryDateTime");
        DeliveryDateTime_obj.setValue(deliveryDateTime);
        DeliveryDateTime_obj.setType(String.class);
        request.addProperty(DeliveryDateTime_obj);

        PropertyInfo DeliveredBy_obj = new PropertyInfo();
        DeliveredBy_obj.namespace = Namespace;
        DeliveredBy_obj.setName("DeliveredBy");
        DeliveredBy_obj.setValue(deliveredBy);
        DeliveredBy_obj.setType(String.class);
        request.addProperty(DeliveredBy_obj);

        PropertyInfo Latitude = new PropertyInfo();
        Latitude.namespace = Namespace;
        Latitude.setName("Latitude");
        Latitude.setValue(orderdeliverylatitude);
        Latitude.setType(String.class);
        request.addProperty(Latitude);

        // The orderdeliverylangitude value is sent under the element name Langitude. Element names
        // are compared exactly, so that spelling is part of what the service receives.
        PropertyInfo Langitude = new PropertyInfo();
        Langitude.namespace = Namespace;
        Langitude.setName("Langitude");
        Langitude.setValue(orderdeliverylangitude);
        Langitude.setType(String.class);
        request.addProperty(Langitude);

        PropertyInfo Delivery_Total_obj = new PropertyInfo();
        Delivery_Total_obj.namespace = Namespace;
        Delivery_Total_obj.setName("Delivery_Total");
        Delivery_Total_obj.setValue(String.valueOf(deliveryTotal));
        Delivery_Total_obj.setType(String.class);
        request.addProperty(Delivery_Total_obj);

        // DeliveryRemarks, CustomerRemarks and DeliveryBoyPhone are not parameters of this method;
        // each is always sent as an empty string.
        PropertyInfo Delivery_Remarks_obj = new PropertyInfo();
        Delivery_Remarks_obj.namespace = Namespace;
        Delivery_Remarks_obj.setName("DeliveryRemarks");
        Delivery_Remarks_obj.setValue("");
        Delivery_Remarks_obj.setType(String.class);
        request.addProperty(Delivery_Remarks_obj);

        PropertyInfo CustomerRemarks_obj = new PropertyInfo();
        CustomerRemarks_obj.namespace = Namespace;
        CustomerRemarks_obj.setName("CustomerRemarks");
        CustomerRemarks_obj.setValue("");
        CustomerRemarks_obj.setType(String.class);
        request.addProperty(CustomerRemarks_obj);

        PropertyInfo Delivery_TotalBillAmount_Round_obj = new PropertyInfo();
        Delivery_TotalBillAmount_Round_obj.namespace = Namespace;
        Delivery_TotalBillAmount_Round_obj.setName("Delivery_TotalBillAmount_Round");
        Delivery_TotalBillAmount_Round_obj.setValue(String.valueOf(deliveryTotalBillAmount));
        Delivery_TotalBillAmount_Round_obj.setType(String.class);
        request.addProperty(Delivery_TotalBillAmount_Round_obj);

        PropertyInfo Delivery_TotalBillAmount_obj = new PropertyInfo();
        Delivery_TotalBillAmount_obj.namespace = Namespace;
        Delivery_TotalBillAmount_obj.setName("Delivery_TotalBillAmount");
        Delivery_TotalBillAmount_obj.setValue(String.valueOf(deliveryTotal));
        Delivery_TotalBillAmount_obj.setType(String.class);
        request.addProperty(Delivery_TotalBillAmount_obj);

        PropertyInfo NoofItems_obj = new PropertyInfo();
        NoofItems_obj.namespace = Namespace;
        NoofItems_obj.setName("NoofItems");
        NoofItems_obj.setValue(String.valueOf(noofItems));
        NoofItems_obj.setType(String.class);
        request.addProperty(NoofItems_obj);

        PropertyInfo Delivery_DeliveryBoyPhone_obj = new PropertyInfo();
        Delivery_DeliveryBoyPhone_obj.namespace = Namespace;
        Delivery_DeliveryBoyPhone_obj.setName("DeliveryBoyPhone");
        Delivery_DeliveryBoyPhone_obj.setValue("");
        Delivery_DeliveryBoyPhone_obj.setType(String.class);
        request.addProperty(Delivery_DeliveryBoyPhone_obj);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("Insert_orderacknowledgementdetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "Insert_orderacknowledgementdetails", request, context.getResources().getString(R.string.service_url));
            Log.v("Insert_orderacknowledgementdetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Sends an order id, a delivery person's id and an assets JSON string to
     * get_Return_CarriedAssetsDetails. AssetsJSON is forwarded unchanged as a single string, so
     * any structure it needs must be built by the caller. Request and reply are both logged.
     */
    public static SoapObject getReturnCarriedAssetsDetails(Context context, int CustomerOrderDetailsID, int DeliveryBoyID, String AssetsJSON){
        SoapObject request = new SoapObject(Namespace, "get_Return_CarriedAssetsDetails");

        PropertyInfo customerOrderDetailsID = new PropertyInfo();
        customerOrderDetailsID.namespace = Namespace;
        customerOrderDetailsID.setName("CustomerOrderDetailsID");
        customerOrderDetailsID.setValue(CustomerOrderDetailsID);
        customerOrderDetailsID.setType(Integer.class);
        request.addProperty(customerOrderDetailsID);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo assetsJSON = new PropertyInfo();
        assetsJSON.namespace = Namespace;
        assetsJSON.setName("AssetsJSON");
        assetsJSON.setValue(AssetsJSON);
        assetsJSON.setType(String.class);
        request.addProperty(assetsJSON);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_Return_CarriedAssetsDetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_Return_CarriedAssetsDetails", request, context.getResources().getString(R.string.service_url));
            Log.v("get_Return_CarriedAssetsDetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Confirms a shipment through ConfirmOrderShipmentNew. BillingOrderID and FinalBillAmount are
     * typed String, while the three ids are Integer, so the caller decides how an amount is
     * written, for example "250.00" or "250", and that text is sent as given. No logging happens
     * here, so a null return is the only sign of a SOAP fault or a caught exception.
     */
    public static SoapObject confirmOrderShipmentNew(Context context, int orderDetailsID,int userID,String billingOrderID,String finalBillAmount,
                                            int deliverySourceID){

        SoapObject request = new SoapObject(Namespace, "ConfirmOrderShipmentNew");

        PropertyInfo OrderDetailsID = new PropertyInfo();
        OrderDetailsID.namespace = Namespace;
        OrderDetailsID.setName("OrderDetailsID");
        OrderDetailsID.setValue(orderDetailsID);
        OrderDetailsID.setType(Integer.class);
        request.addProperty(OrderDetailsID);

        PropertyInfo UserID = new PropertyInfo();
        UserID.namespace = Namespace;
        UserID.setName("UserID");
        UserID.setValue(userID);
        UserID.setType(Integer.class);
        request.addProperty(UserID);

        PropertyInfo BillingOrderID = new PropertyInfo();
        BillingOrderID.namespace = Namespace;
        BillingOrderID.setName("BillingOrderID");
        BillingOrderID.setValue(billingOrderID);
        BillingOrderID.setType(String.class);
        request.addProperty(BillingOrderID);

        PropertyInfo FinalBillAmount = new PropertyInfo();
        FinalBillAmount.namespace = Namespace;
        FinalBillAmount.setName("FinalBillAmount");
        FinalBillAmount.setValue(finalBillAmount);
        FinalBillAmount.setType(String.class);
        request.addProperty(FinalBillAmount);

        PropertyInfo DeliverySourceID = new PropertyInfo();
        DeliverySourceID.namespace = Namespace;
        DeliverySourceID.setName("DeliverySourceID");
        DeliverySourceID.setValue(deliverySourceID);
        DeliverySourceID.setType(Integer.class);
        request.addProperty(DeliverySourceID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        try {
            lastResponse = callService(Namespace + "ConfirmOrderShipmentNew", request,  context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Asks get_DeliveryBoyReport_App for one delivery person's report on a given date. The date
     * element is spelled in lowercase here, date, while the summary, slot and pending-asset
     * methods send Date. XML element names are case-sensitive, so each spelling must stay with its
     * own operation.
     */
    public static SoapObject getDeliveryBoyReport(Context context, int DeliveryBoyID, String date){
        SoapObject request = new SoapObject(Namespace, "get_DeliveryBoyReport_App");

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Date = new PropertyInfo();
        Date.namespace = Namespace;
        Date.setName("date");
        Date.setValue(date);
        Date.setType(String.class);
        request.addProperty(Date);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryBoyReport_App Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_DeliveryBoyReport_App", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryBoyReport_App response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }
    /**
     * Sends a delivery person, a date string and an hour slot id to
     * get_DeliveryBoyDaySummaryReport. getPendingReturnAssets builds its request from the same
     * three values, in the same order and under the same element names (DeliveryBoyID, Date,
     * HourSlotID), so both can be driven from one selection.
     */
    public static SoapObject getDeliveryBoyDaySummaryReport(Context context, int DeliveryBoyID, String date,int HourSlotID){

        SoapObject request = new SoapObject(Namespace, "get_DeliveryBoyDaySummaryReport");

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Date = new PropertyInfo();
        Date.namespace = Namespace;
        Date.setName("Date");
        Date.setValue(date);
        Date.setType(String.class);
        request.addProperty(Date);

        PropertyInfo HoursSlotID = new PropertyInfo();
        HoursSlotID.namespace = Namespace;
        HoursSlotID.setName("HourSlotID");
        HoursSlotID.setValue(HourSlotID);
        HoursSlotID.setType(Integer.class);
        request.addProperty(HoursSlotID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryBoyDaySummaryReport Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_DeliveryBoyDaySummaryReport", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryBoyDaySummaryReport response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Calls the same Insert_orderacknowledgementdetails operation as
     * insertOrderAcknowledgementDetails, but with a shorter parameter list. It sends
     * OrderDetailID, DeliveryDateTime and DeliveredBy, then MID, TID and AuthCode fixed to empty
     * strings, then the key. Both methods spell the same action string separately, so renaming the
     * operation requires a change in both places.
     */
    public static SoapObject insertOrderDeliveryAcknowledgement(Context context,int orderDetailID,String deliveryDatetime,String deliveredBy){

        SoapObject request = new SoapObject(Namespace, "Insert_orderacknowledgementdetails");

        PropertyInfo OrderDetailID = new PropertyInfo();
        OrderDetailID.namespace = Namespace;
        OrderDetailID.setName("OrderDetailID");
        OrderDetailID.setValue(orderDetailID);
        OrderDetailID.setType(Integer.class);
        request.addProperty(OrderDetailID);

        PropertyInfo DeliveryDateTime = new PropertyInfo();
        DeliveryDateTime.namespace = Namespace;
        DeliveryDateTime.setName("DeliveryDateTime");
        DeliveryDateTime.setValue(deliveryDatetime);
        DeliveryDateTime.setType(String.class);
        request.addProperty(DeliveryDateTime);

        PropertyInfo DeliveredBy = new PropertyInfo();
        DeliveredBy.namespace = Namespace;
        DeliveredBy.setName("DeliveredBy");
        DeliveredBy.setValue(deliveredBy);
        DeliveredBy.setType(String.class);
        request.addProperty(DeliveredBy);

        PropertyInfo MID = new PropertyInfo();
        MID.namespace = Namespace;
        MID.setName("MID");
        MID.setValue("");
        MID.setType(String.class);
        request.addProperty(MID);

        PropertyInfo TID = new PropertyInfo();
        TID.namespace = Namespace;
        TID.setName("TID");
        TID.setValue("");
        TID.setType(String.class);
        request.addProperty(TID);

        PropertyInfo AuthCode = new PropertyInfo();
        AuthCode.namespace = Namespace;
        AuthCode.setName("AuthCode");
        AuthCode.setValue("");
        AuthCode.setType(String.class);
        request.addProperty(AuthCode);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("Insert_orderacknowledgementdetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "Insert_orderacknowledgementdetails", request,  context.getResources().getString(R.string.service_url));
            Log.v("Insert_orderacknowledgementdetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Looks up denominations for one tender name through GET_TenderDenominations. TenderName is
     * the only input besides the key and is sent as given. The operation name's uppercase GET
     * prefix must be kept exactly, because the same string forms both the request element name and
     * the action.
     */
    public static SoapObject getTenderDenominations(Context context, String TenderName){
        SoapObject request = new SoapObject(Namespace, "GET_TenderDenominations");

        PropertyInfo TenderName_obj = new PropertyInfo();
        TenderName_obj.namespace = Namespace;
        TenderName_obj.setName("TenderName");
        TenderName_obj.setValue(TenderName);
        TenderName_obj.setType(String.class);
        request.addProperty(TenderName_obj);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("GET_TenderDenominations Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "GET_TenderDenominations", request,  context.getResources().getString(R.string.service_url));
            Log.v("GET_TenderDenominations response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Records carried assets through Insert_CarriedAssets. The Java parameter TransactionID is
     * sent under the element name TransactionId, the spelling confirmOrderBilling also uses. After
     * it come the order, delivery person and pick-up manager ids as Integers, then AssetNameJSON
     * and Remarks as caller-built strings, and finally the key.
     */
    public static SoapObject insertCarriedAssets(Context context,String TransactionID,int CustomerOrderDetailsID, int DeliveryBoyID, int PickupManagerID,
                                        String AssetNameJSON,String remarks){

        SoapObject request = new SoapObject(Namespace, "Insert_CarriedAssets");

        PropertyInfo TransactionId = new PropertyInfo();
        TransactionId.namespace = Namespace;
        TransactionId.setName("TransactionId");
        TransactionId.setValue(TransactionID);
        TransactionId.setType(String.class);
        request.addProperty(TransactionId);

        PropertyInfo customerOrderDetailsID = new PropertyInfo();
        customerOrderDetailsID.namespace = Namespace;
        customerOrderDetailsID.setName("CustomerOrderDetailsID");
        customerOrderDetailsID.setValue(CustomerOrderDetailsID);
        customerOrderDetailsID.setType(Integer.class);
        request.addProperty(customerOrderDetailsID);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo pickUpManagerID = new PropertyInfo();
        pickUpManagerID.namespace = Namespace;
        pickUpManagerID.setName("PickupManagerID");
        pickUpManagerID.setValue(PickupManagerID);
        pickUpManagerID.setType(Integer.class);
        request.addProperty(pickUpManagerID);

        PropertyInfo assetNameJSON = new PropertyInfo();
        assetNameJSON.namespace = Namespace;
        assetNameJSON.setName("AssetNameJSON");
        assetNameJSON.setValue(AssetNameJSON);
        assetNameJSON.setType(String.class);
        request.addProperty(assetNameJSON);

        PropertyInfo Remarks = new PropertyInfo();
        Remarks.namespace = Namespace;
        Remarks.setName("Remarks");
        Remarks.setValue(remarks);
        Remarks.setType(String.class);
        request.addProperty(Remarks);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("Insert_CarriedAssets Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "Insert_CarriedAssets", request, context.getResources().getString(R.string.service_url));
            Log.v("Insert_CarriedAssets response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Sends the caller's current version and package name to versionchecking under the element
     * names usercurrentversion and packagename. Both are strings, so a numeric version code must
     * be converted first, for example 27 passed as "27". This method does not compare versions
     * itself; it only returns the service's reply.
     */
    public static SoapObject checkVersion(Context context, String versionCode, String appName){
        SoapObject request = new SoapObject(Namespace, "versionchecking");

        PropertyInfo usercurrentversion = new PropertyInfo();
        usercurrentversion.namespace = Namespace;
        usercurrentversion.setName("usercurrentversion");
        usercurrentversion.setValue(versionCode);
        usercurrentversion.setType(String.class);
        request.addProperty(usercurrentversion);

        PropertyInfo packageName = new PropertyInfo();
        packageName.namespace = Namespace;
        packageName.setName("packagename");
        packageName.setValue(appName);
        packageName.setType(String.class);
        request.addProperty(packageName);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("versionchecking Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "versionchecking", request,context.getResources().getString(R.string.service_url));
            Log.v("versionchecking response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Logs in through UserLogin_All with the user name, the password and three device fields, all
     * sent as strings. The user name is sent under the element name uname. Unlike the other
     * methods, this one logs the service URL rather than the request before calling.
     */
    public static SoapObject userLoginAll(Context context, String username, String password, String deviceID,String deviceToken, String deviceType) {
        SoapObject request = new SoapObject(Namespace, "UserLogin_All");

        PropertyInfo userName = new PropertyInfo();
        userName.namespace = Namespace;
        userName.setName("uname");
        userName.setValue(username);
        userName.setType(String.class);
        request.addProperty(userName);

        PropertyInfo Password = new PropertyInfo();
        Password.namespace = Namespace;
        Password.setName("Password");
        Password.setValue(password);
        Password.setType(String.class);
        request.addProperty(Password);

        PropertyInfo DeviceID = new PropertyInfo();
        DeviceID.namespace = Namespace;
        DeviceID.setName("DeviceID");
        DeviceID.setValue(deviceID);
        DeviceID.setType(String.class);
        request.addProperty(DeviceID);

        PropertyInfo DeviceToken = new PropertyInfo();
        DeviceToken.namespace = Namespace;
        DeviceToken.setName("DeviceToken");
        DeviceToken.setValue(deviceToken);
        DeviceToken.setType(String.class);
        request.addProperty(DeviceToken);

        PropertyInfo DeviceType = new PropertyInfo();
        DeviceType.namespace = Namespace;
        DeviceType.setName("DeviceType");
        DeviceType.setValue(deviceType);
        DeviceType.setType(String.class);
        request.addProperty(DeviceType);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("","URL:: "+context.getResources().getString(R.string.service_url));
        try {
            lastResponse = callService(Namespace + "UserLogin_All", request,context.getResources().getString(R.string.service_url));
            Log.v("UserLogin_Pickup response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Wraps the request in a SOAP serialization envelope, posts it to url with the given action,
     * and returns the body of the reply. The call is synchronous, so the calling thread blocks for
     * the whole round trip, and callers should keep it off Android's main thread. IOException and
     * XmlPullParserException from the transport or parsing propagate to the public methods, which
     * catch them. A normal reply comes back as a SoapObject.
     */
    private static SoapObject callService(String SOAP_ACTION, SoapObject request, String url)throws IOException,
            XmlPullParserException {
        lastResponse = null;
        SoapObject response = null;
        // SOAP 1.1 is selected; in this version the action travels as the SOAPAction HTTP header,
        // which is why each caller builds it from the namespace plus the operation name.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);
        // Switches ksoap2 to the encoding it provides for .NET-style services, which governs how
        // the namespace-qualified parameters set in the public methods are written.
        envelope.dotNet = true;
        envelope.bodyOut = (request);

        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";

        // A new transport is created for every call, so no transport object is shared between
        // operations.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
        androidHttpTransport.debug = true;
        // Blocks until the HTTP exchange completes and the reply has been parsed into
        // envelope.bodyIn. Network failures surface here as IOException, and malformed reply XML
        // as XmlPullParserException.
        androidHttpTransport.call(SOAP_ACTION, envelope);

        // a SOAP fault is only logged and yields a null response
        if (envelope.bodyIn instanceof SoapFault) {
            Log.i("if ", ((SoapFault) envelope.bodyIn).faultstring);
        } else {
            // For a normal reply, bodyIn is the SoapObject for the operation's response element,
            // and callers read their result properties from it.
            response = (SoapObject) envelope.bodyIn;
        }
        return response;
    }

    /**
     * Has the same request shape as getOrderItemDetails, one OrderDetailID plus the key, but
     * targets get_finalorderItemdetailsbyOrderID_Delivery. Both the request and the reply are
     * logged at verbose level.
     */
    public static SoapObject getFinalOrderItemDetailsForDelivery(Context context, int orderDetailsID) {
        SoapObject request = new SoapObject(Namespace, "get_finalorderItemdetailsbyOrderID_Delivery");

        PropertyInfo OrderDetailID = new PropertyInfo();
        OrderDetailID.namespace = Namespace;
        OrderDetailID.setName("OrderDetailID");
        OrderDetailID.setValue(orderDetailsID);
        OrderDetailID.setType(Integer.class);
        request.addProperty(OrderDetailID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_finalorderItemdetailsbyOrderID_Delivery Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_finalorderItemdetailsbyOrderID_Delivery", request, context.getResources().getString(R.string.service_url));
            Log.v("get_finalorderItemdetailsbyOrderID_Delivery response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }


    /**
     * Takes the same parameters as updateOrderPickUpInchargeDetails, OrderDetailID then UserID,
     * but targets UpdateOrderDeliveryBoyDetails. Unlike that method, it logs both the request and
     * the reply.
     */
    public static SoapObject updateOrderDeliveryBoyDetails(Context context,int orderDetailID,int userID){
        SoapObject request = new SoapObject(Namespace, "UpdateOrderDeliveryBoyDetails");

        PropertyInfo OrderDetailID = new PropertyInfo();
        OrderDetailID.namespace = Namespace;
        OrderDetailID.setName("OrderDetailID");
        OrderDetailID.setValue(orderDetailID);
        OrderDetailID.setType(Integer.class);
        request.addProperty(OrderDetailID);

        PropertyInfo UserID = new PropertyInfo();
        UserID.namespace = Namespace;
        UserID.setName("UserID");
        UserID.setValue(userID);
        UserID.setType(Integer.class);
        request.addProperty(UserID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("UpdateOrderDeliveryBoyDetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "UpdateOrderDeliveryBoyDetails", request, context.getResources().getString(R.string.service_url));
            Log.v("UpdateOrderDeliveryBoyDetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Fetches order counts per status from Get_CustomerOrdersCountsByStatus_app. The Java argument
     * names do not match the element names: businessId is sent as BusinessUserID, and
     * businessUserId is sent as BusinessUserBranchID. Whatever the caller puts in the second
     * argument is what the service receives as the branch element. userID is sent as UserID.
     */
    public static SoapObject getCustomerOrdersCountsByStatus(Context context,int businessId,int businessUserId,int userID){

        SoapObject request = new SoapObject(Namespace, "Get_CustomerOrdersCountsByStatus_app");

        PropertyInfo BusinessUserID = new PropertyInfo();
        BusinessUserID.namespace = Namespace;
        BusinessUserID.setName("BusinessUserID");
        BusinessUserID.setValue(businessId);
        BusinessUserID.setType(Integer.class);
        request.addProperty(BusinessUserID);

        PropertyInfo BusinessUserBranchID = new PropertyInfo();
        BusinessUserBranchID.namespace = Namespace;
        BusinessUserBranchID.setName("BusinessUserBranchID");
        BusinessUserBranchID.setValue(businessUserId);
        BusinessUserBranchID.setType(Integer.class);
        request.addProperty(BusinessUserBranchID);

        PropertyInfo UserID = new PropertyInfo();
        UserID.namespace = Namespace;
        UserID.setName("UserID");
        UserID.setValue(userID);
        UserID.setType(Integer.class);
        request.addProperty(UserID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("Get_CustomerOrdersCountsByStatus_app Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "Get_CustomerOrdersCountsByStatus_app", request, context.getResources().getString(R.string.service_url));
            Log.v("Get_CustomerOrdersCountsByStatus_app response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Sends the same three filters as getFinalOrdersByStatusApp plus a UserID element to
     * get_GetFinalOrdersByStatus_DeliveryApp. Unlike the non-delivery variant, it logs both the
     * request and the reply.
     */
    public static SoapObject getFinalOrdersByStatusDeliveryApp(Context context, int businessUserId,int businessbranchID,int CustomerOrderStatusID,int UserID){

        SoapObject request = new SoapObject(Namespace, "get_GetFinalOrdersByStatus_DeliveryApp");

        PropertyInfo BusinessUserID = new PropertyInfo();
        BusinessUserID.namespace = Namespace;
        BusinessUserID.setName("BusinessUserID");
        BusinessUserID.setValue(businessUserId);
        BusinessUserID.setType(Integer.class);
        request.addProperty(BusinessUserID);

        PropertyInfo BusinessBranchId = new PropertyInfo();
        BusinessBranchId.namespace = Namespace;
        BusinessBranchId.setName("BusinessBranchId");
        BusinessBranchId.setValue(businessbranchID);
        BusinessBranchId.setType(Integer.class);
        request.addProperty(BusinessBranchId);

        PropertyInfo CustomerOrderstatusID = new PropertyInfo();
        CustomerOrderstatusID.namespace = Namespace;
        CustomerOrderstatusID.setName("CustomerOrderStatusID");
        CustomerOrderstatusID.setValue(CustomerOrderStatusID);
        CustomerOrderstatusID.setType(Integer.class);
        request.addProperty(CustomerOrderstatusID);

        PropertyInfo UserId = new PropertyInfo();
        UserId.namespace = Namespace;
        UserId.setName("UserID");
        UserId.setValue(UserID);
        UserId.setType(Integer.class);
        request.addProperty(UserId);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_GetFinalOrdersByStatus_DeliveryApp Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_GetFinalOrdersByStatus_DeliveryApp", request, context.getResources().getString(R.string.service_url));
            Log.v("get_GetFinalOrdersByStatus_DeliveryApp response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Lists hour slots for one delivery person on one date through get_DeliveryHourSlots. The date
     * is forwarded as an unparsed string under the element name Date, so an empty or misformatted
     * date reaches the service unchanged; nothing here validates it.
     */
    public static SoapObject getDeliveryHourSlots(Context context, int DeliveryBoyID, String Date){

        SoapObject request = new SoapObject(Namespace, "get_DeliveryHourSlots");

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo date = new PropertyInfo();
        date.namespace = Namespace;
        date.setName("Date");
        date.setValue(Date);
        date.setType(String.class);
        request.addProperty(date);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryHourSlots Request :", request.toString());
        try{
            lastResponse = callService(Namespace + "get_DeliveryHourSlots", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryHourSlots response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * The Java method name and the operation name differ, so use the get_ReturnAllPendingAssets
     * string when matching log lines to code; both the request and the reply are logged under it.
     * The hour slot int is boxed and sent as an Integer, so slot 3 is written as the text 3.
     */
    public static SoapObject getPendingReturnAssets(Context context, int DeliveryBoyID, String Date, int HourSlotID){
        SoapObject request = new SoapObject(Namespace, "get_ReturnAllPendingAssets");
        PropertyInfo DeliveryBoyID_Obj = new PropertyInfo();
        DeliveryBoyID_Obj.namespace = Namespace;
        DeliveryBoyID_Obj.setName("DeliveryBoyID");
        DeliveryBoyID_Obj.setValue(DeliveryBoyID);
        DeliveryBoyID_Obj.setType(Integer.class);
        request.addProperty(DeliveryBoyID_Obj);

        PropertyInfo date = new PropertyInfo();
        date.namespace = Namespace;
        date.setName("Date");
        date.setValue(Date);
        date.setType(String.class);
        request.addProperty(date);

        PropertyInfo hourSlotID = new PropertyInfo();
        hourSlotID.namespace = Namespace;
        hourSlotID.setName("HourSlotID");
        hourSlotID.setValue(HourSlotID);
        hourSlotID.setType(Integer.class);
        request.addProperty(hourSlotID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_ReturnAllPendingAssets Request :", request.toString());
        try  {
            lastResponse = callService(Namespace + "get_ReturnAllPendingAssets", request, context.getResources().getString(R.string.service_url));
            Log.v("get_ReturnAllPendingAssets response :",lastResponse.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Retrieves delivery sources for one branch from get_BranchDeliverySources, sending only
     * BusinessBranchID and the key. Nothing is logged here, so a null return leaves no trace in
     * logcat beyond callService's fault message or the printed stack trace.
     */
    public static SoapObject getBranchDeliverySources(Context context, int BusinessBranchID){

        SoapObject request = new SoapObject(Namespace, "get_BranchDeliverySources");

        PropertyInfo BusinessBranch = new PropertyInfo();
        BusinessBranch.namespace = Namespace;
        BusinessBranch.setName("BusinessBranchID");
        BusinessBranch.setValue(BusinessBranchID);
        BusinessBranch.setType(Integer.class);
        request.addProperty(BusinessBranch);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);


        try {
            lastResponse = callService(Namespace + "get_BranchDeliverySources", request, context.getResources().getString(R.string.service_url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Fetches carried assets through get_CarriedAssets. Its order-id element is
     * Picker_CustomerOrderDetailsID, not the CustomerOrderDetailsID used by
     * getCarriedAssetsDetails and insertCarriedAssets, so that name must be kept separate if
     * request building is ever shared between them.
     */
    public static SoapObject getCarriedAssets(Context context, int Picker_CustomerOrderDetailsID, int DeliveryBoyID){
        SoapObject request = new SoapObject(Namespace, "get_CarriedAssets");

        PropertyInfo Picker_CustomerOrderDetails_ID = new PropertyInfo();
        Picker_CustomerOrderDetails_ID.namespace = Namespace;
        Picker_CustomerOrderDetails_ID.setName("Picker_CustomerOrderDetailsID");
        Picker_CustomerOrderDetails_ID.setValue(Picker_CustomerOrderDetailsID);
        Picker_CustomerOrderDetails_ID.setType(Integer.class);
        request.addProperty(Picker_CustomerOrderDetails_ID);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_CarriedAssets Request :", request.toString());
        try {
            lastResponse = callService(Namespace + "get_CarriedAssets", request, context.getResources().getString(R.string.service_url));
            Log.v("get_CarriedAssets response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Lists delivery staff for one branch through get_DeliveryBoys. The request shape,
     * BusinessBranchID plus the key, matches getBranchDeliverySources; only the operation name
     * differs, and this method also logs.
     */
    public static SoapObject getDeliveryBoys(Context context, int BusinessBranchID){

        SoapObject request = new SoapObject(Namespace, "get_DeliveryBoys");
        PropertyInfo BusinessBranchID_obj = new PropertyInfo();
        BusinessBranchID_obj.namespace = Namespace;
        BusinessBranchID_obj.setName("BusinessBranchID");
        BusinessBranchID_obj.setValue(BusinessBranchID);
        BusinessBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessBranchID_obj);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryBoys Request :", request.toString());
        try {
            lastResponse = callService(Namespace + "get_DeliveryBoys", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryBoys response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Requests one delivery person's orders within a branch from get_DeliveryBoyOrderDetails,
     * sending BusinessBranchID before DeliveryBoyID, followed by the key.
     */
    public static SoapObject getDeliveryBoyOrderDetails(Context context, int BusinessBranchID, int DeliveryBoyID){

        SoapObject request = new SoapObject(Namespace, "get_DeliveryBoyOrderDetails");

        PropertyInfo BusinessBranchID_obj = new PropertyInfo();
        BusinessBranchID_obj.namespace = Namespace;
        BusinessBranchID_obj.setName("BusinessBranchID");
        BusinessBranchID_obj.setValue(BusinessBranchID);
        BusinessBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessBranchID_obj);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryBoyOrderDetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_DeliveryBoyOrderDetails", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryBoyOrderDetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Differs from getDeliveryBoyOrderDetails only in the operation name,
     * get_DeliveredOrderDetails, used for both the request element and the action. The two
     * parameters are identical and appear in the same order.
     */
    public static SoapObject getDeliveredOrderDetails(Context context, int BusinessBranchID, int DeliveryBoyID){
        SoapObject request = new SoapObject(Namespace, "get_DeliveredOrderDetails");

        PropertyInfo BusinessBranchID_obj = new PropertyInfo();
        BusinessBranchID_obj.namespace = Namespace;
        BusinessBranchID_obj.setName("BusinessBranchID");
        BusinessBranchID_obj.setValue(BusinessBranchID);
        BusinessBranchID_obj.setType(Integer.class);
        request.addProperty(BusinessBranchID_obj);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_DeliveryBoyOrderDetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_DeliveredOrderDetails", request, context.getResources().getString(R.string.service_url));
            Log.v("get_DeliveryBoyOrderDetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;
    }

    /**
     * Fetches carried-asset details for one order and delivery person from
     * get_CarriedAssetsDetails. The order element is CustomerOrderDetailsID here, the same name
     * getReturnCarriedAssetsDetails uses, but no AssetsJSON string is sent.
     */
    public static SoapObject getCarriedAssetsDetails(Context context, int CustomerOrderDetailsID, int DeliveryBoyID){
        SoapObject request = new SoapObject(Namespace, "get_CarriedAssetsDetails");

        PropertyInfo CustomerOrderDetailsID_obj = new PropertyInfo();
        CustomerOrderDetailsID_obj.namespace = Namespace;
        CustomerOrderDetailsID_obj.setName("CustomerOrderDetailsID");
        CustomerOrderDetailsID_obj.setValue(CustomerOrderDetailsID);
        CustomerOrderDetailsID_obj.setType(Integer.class);
        request.addProperty(CustomerOrderDetailsID_obj);

        PropertyInfo deliveryBoyID = new PropertyInfo();
        deliveryBoyID.namespace = Namespace;
        deliveryBoyID.setName("DeliveryBoyID");
        deliveryBoyID.setValue(DeliveryBoyID);
        deliveryBoyID.setType(Integer.class);
        request.addProperty(deliveryBoyID);

        PropertyInfo Apikey = new PropertyInfo();
        Apikey.namespace = Namespace;
        Apikey.setName("apikey");
        Apikey.setValue(apiKey);
        Apikey.setType(String.class);
        request.addProperty(Apikey);

        Log.v("get_CarriedAssetsDetails Request :", request.toString());

        try {
            lastResponse = callService(Namespace + "get_CarriedAssetsDetails", request, context.getResources().getString(R.string.service_url));
            Log.v("get_CarriedAssetsDetails response :",lastResponse.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastResponse;
    }
}
