/*
 * Carries one order's record as a mutable bean: customer and delivery contacts, store and branch
 * details, amounts, coupon, slot, location, pickup and asset fields. Only the implicit no-argument
 * constructor exists, so an instance starts with Java defaults and is filled one setter at a time,
 * in any order. No setter validates or converts its argument, and no accessor computes one field
 * from another; each one stores or returns a single field. toString is the only method that reads
 * many fields at once, joining them into a single line.
 */
package com.dalbenia.heritageadmin.model;

public class BusinessUserOrderDetails {

    /**
     * All fields are package-private, so code in this package can read or write them without the
     * accessors. Until set, each int and double reads 0, each String null and isDefaultAddress
     * false, so an unset amount or id cannot be told apart from a real zero.
     */
    int businessUserOrderId;
    String address1;
    String address2;
    String businessBranchName;
    String businessName;
    String businessTypeName;
    /**
     * createdDate, deliveryDate and orderDate are plain strings that nothing in this class parses
     * or checks. Any date arithmetic has to parse them first. Sorting the raw text gives date
     * order only when every value shares a zero-padded, year-first layout.
     */
    String createdDate;
    int customerAddressDetailsId;
    int customerId;
    String customerOrderSource;
    int customerOrderStatusId;
    String customerRemarks;
    /**
     * deliveryCharges is an int, unlike subtotal and total, so it holds whole units only; see
     * setDeliveryCharges.
     */
    int deliveryCharges;
    String deliveryDate;
    String deliveryMobile;
    String deliveryName;
    /**
     * Both delivery pin fields are ints, while storeBranchPincode is a String. An int drops
     * leading zeros, so text such as 012345 parsed into deliveryPinCode reads back as 12345,
     * whereas the store value keeps its digits as given.
     */
    int deliveryPinCode;
    int deliveryPinNo;
    String deliverySlot;
    String email;
    /**
     * Under JavaBeans naming, the boolean pair isDefaultAddress() and setDefaultAddress() exposes
     * a property named defaultAddress, not isDefaultAddress, which matters to any tool that maps
     * properties by name.
     */
    boolean isDefaultAddress;
    /**
     * Coordinates are kept as strings, both here and in deliveryLangitude and deliveryLatitude.
     * Turning one into a number needs parsing, and Double.parseDouble throws NullPointerException
     * on an unset value and NumberFormatException on non-numeric text.
     */
    String langitude;
    String latitude;
    String locality;
    String mobile;
    String name;
    /**
     * noofItems is stored as given; nothing in this class counts or checks it.
     */
    int noofItems;
    String orderDate;
    int orderDetailId;
    String paymentMode;
    int paymentModeId;
    int sno;
    String status1;
    String storeBranchEmail;
    String storeBranchPhone;
    String storeBranchPincode;
    /**
     * subtotal, total and the other money fields are binary doubles, so sums can carry rounding
     * error. For example, 0.1 + 0.2 evaluates to 0.30000000000000004, which shows up when totals
     * are compared or displayed.
     */
    double subtotal;
    /**
     * tax and vatPercentage are ints, so only whole numbers fit; a rate such as 12.5 cannot be
     * held without losing its fraction.
     */
    int tax;
    double total;
    String transactionId;
    int vatPercentage;
    String shipmentId;
    String userNamePickUp;
    String storeName;
    String qrcode;
    String pickItemStatus;
    String selectedLocation;
    String deliveryLangitude;
    String deliveryLatitude;
    String deliveryLocality;
    String slot;
    /**
     * distance is a plain double; this class fixes no unit for it and does not compute it from the
     * coordinate strings.
     */
    double distance;
    /**
     * carriedAssetsCount is stored apart from the carriedAssets and pendingAssets strings. No
     * method counts entries in those strings, so keeping the count in step is up to whoever sets
     * them.
     */
    int carriedAssetsCount;
    String carriedAssets;
    String pendingAssets;
    /**
     * minBillOrderAmount and minBillAmount are independent fields with independent setters;
     * neither is derived from the other or compared against total here.
     */
    double minBillOrderAmount;
    /**
     * collectedAmountDetails is free text stored separately from collectedAmount, and nothing here
     * checks that the two agree.
     */
    String collectedAmountDetails;
    double collectedAmount;
    double minBillAmount;
    double amountPaidOnline;
    double couponValue;
    String couponCode;
    /**
     * pickCellRed and pickCellYellow are ints rather than booleans. They are set independently of
     * each other and of pickCellStatusText, and this class places no range on them.
     */
    String pickCellStatusText;
    int pickCellRed;
    int pickCellYellow;

    /**
     * Getters and setters are interleaved in no fixed order; each reads or writes exactly one
     * field and has no other effect.
     */
    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setLangitude(String langitude) {
        this.langitude = langitude;
    }

    public int getCustomerAddressDetailsId() {
        return customerAddressDetailsId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCustomerOrderSource() {
        return customerOrderSource;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getCustomerOrderStatusId() {
        return customerOrderStatusId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerRemarks() {
        return customerRemarks;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getDeliveryCharges() {
        return deliveryCharges;
    }

    /**
     * paymentMode text and paymentModeId are set through separate setters, and nothing keeps the
     * two matched.
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getDeliveryMobile() {
        return deliveryMobile;
    }

    public void setStoreBranchEmail(String storeBranchEmail) {
        this.storeBranchEmail = storeBranchEmail;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public void setStoreBranchPhone(String storeBranchPhone) {
        this.storeBranchPhone = storeBranchPhone;
    }

    public int getDeliveryPinCode() {
        return deliveryPinCode;
    }

    public void setStoreBranchPincode(String storeBranchPincode) {
        this.storeBranchPincode = storeBranchPincode;
    }

    public int getDeliveryPinNo() {
        return deliveryPinNo;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getDeliverySlot() {
        return deliverySlot;
    }

    public String getEmail() {
        return email;
    }

    public boolean isDefaultAddress() {
        return isDefaultAddress;
    }

    public String getLangitude() {
        return langitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocality() {
        return locality;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getNoofItems() {
        return noofItems;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getOrderDetailId() {
        return orderDetailId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public int getPaymentModeId() {
        return paymentModeId;
    }

    public String getPickCellStatusText() {
        return pickCellStatusText;
    }

    public void setMinBillAmount(double minBillAmount) {
        this.minBillAmount = minBillAmount;
    }

    public void setPickCellRed(int pickCellRed) {
        this.pickCellRed = pickCellRed;
    }

    public void setPickCellStatusText(String pickCellStatusText) {
        this.pickCellStatusText = pickCellStatusText;
    }

    /**
     * The parameter is named defaultAddress, so the assignment needs no this. to reach the field
     * isDefaultAddress.
     */
    public void setDefaultAddress(boolean defaultAddress) {
        isDefaultAddress = defaultAddress;
    }

    public int getSno() {
        return sno;
    }

    public String getStatus1() {
        return status1;
    }

    public String getStoreBranchEmail() {
        return storeBranchEmail;
    }

    public String getStoreBranchPhone() {
        return storeBranchPhone;
    }

    public String getStoreBranchPincode() {
        return storeBranchPincode;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public int getTax() {
        return tax;
    }

    public double getTotal() {
        return total;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getVatPercentage() {
        return vatPercentage;
    }

    public int getPickCellRed() {
        return pickCellRed;
    }

    public void setAmountPaidOnline(double amountPaidOnline) {
        this.amountPaidOnline = amountPaidOnline;
    }

    public void setPickCellYellow(int pickCellYellow) {
        this.pickCellYellow = pickCellYellow;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getPickCellYellow() {
        return pickCellYellow;
    }

    /**
     * Only stores the value. It does not reduce total or subtotal, and couponCode has to be set
     * through its own setter.
     */
    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCarriedAssetsCount(int carriedAssetsCount) {
        this.carriedAssetsCount = carriedAssetsCount;
    }

    public void setCollectedAmountDetails(String collectedAmountDetails) {
        this.collectedAmountDetails = collectedAmountDetails;
    }

    public double getMinBillAmount() {
        return minBillAmount;
    }

    public void setCollectedAmount(double collectedAmount) {
        this.collectedAmount = collectedAmount;
    }

    public void setBusinessUserOrderId(int businessUserOrderId) {
        this.businessUserOrderId = businessUserOrderId;
    }

    public void setPendingAssets(String pendingAssets) {
        this.pendingAssets = pendingAssets;
    }

    public double getAmountPaidOnline() {
        return amountPaidOnline;
    }

    public void setMinBillOrderAmount(double minBillOrderAmount) {
        this.minBillOrderAmount = minBillOrderAmount;
    }

    public void setCustomerAddressDetailsId(int customerAddressDetailsId) {
        this.customerAddressDetailsId = customerAddressDetailsId;
    }

    public void setCarriedAssets(String carriedAssets) {
        this.carriedAssets = carriedAssets;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setSelectedLocation(String selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    /**
     * Stores the value as given and recomputes nothing. subtotal, tax, deliveryCharges,
     * couponValue and total stay consistent only if the caller sets each one.
     */
    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public void setCustomerOrderStatusId(int customerOrderStatusId) {
        this.customerOrderStatusId = customerOrderStatusId;
    }

    public double getCollectedAmount() {
        return collectedAmount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Accepts an int only, so a double charge needs an explicit cast. The cast truncates toward
     * zero, so (int) 49.99 stores 49.
     */
    public void setDeliveryCharges(int deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public void setDeliveryLangitude(String deliveryLangitude) {
        this.deliveryLangitude = deliveryLangitude;
    }

    public String getCollectedAmountDetails() {
        return collectedAmountDetails;
    }

    /**
     * Leading zeros are already gone once a pin reaches this int parameter:
     * Integer.parseInt("012345") gives 12345.
     */
    public void setDeliveryPinCode(int deliveryPinCode) {
        this.deliveryPinCode = deliveryPinCode;
    }

    public void setDeliveryLatitude(String deliveryLatitude) {
        this.deliveryLatitude = deliveryLatitude;
    }

    public double getMinBillOrderAmount() {
        return minBillOrderAmount;
    }

    public void setDeliveryPinNo(int deliveryPinNo) {
        this.deliveryPinNo = deliveryPinNo;
    }

    public void setDeliveryLocality(String deliveryLocality) {
        this.deliveryLocality = deliveryLocality;
    }

    public String getPendingAssets() {
        return pendingAssets;
    }

    public void setNoofItems(int noofItems) {
        this.noofItems = noofItems;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getCarriedAssetsCount() {
        return carriedAssetsCount;
    }

    public void setOrderDetailId(int orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getCarriedAssets() {
        return carriedAssets;
    }

    public void setPaymentModeId(int paymentModeId) {
        this.paymentModeId = paymentModeId;
    }

    public void setUserNamePickUp(String userNamePickUp) {
        this.userNamePickUp = userNamePickUp;
    }

    public double getDistance() {
        return distance;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getSlot() {
        return slot;
    }

    /**
     * Whole numbers only; (int) 7.8 stores 7 because the cast truncates.
     */
    public void setTax(int tax) {
        this.tax = tax;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Like setTax, this takes an int, so the caller must round or truncate a fractional percentage
     * before the call.
     */
    public void setVatPercentage(int vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getDeliveryLangitude() {
        return deliveryLangitude;
    }

    public void setBusinessBranchName(String businessBranchName) {
        this.businessBranchName = businessBranchName;
    }

    public String getDeliveryLatitude() {
        return deliveryLatitude;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUserNamePickUp() {
        return userNamePickUp;
    }

    public void setCustomerOrderSource(String customerOrderSource) {
        this.customerOrderSource = customerOrderSource;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setCustomerRemarks(String customerRemarks) {
        this.customerRemarks = customerRemarks;
    }

    public String getAddress1() {
        return address1;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getAddress2() {
        return address2;
    }

    public void setDeliveryMobile(String deliveryMobile) {
        this.deliveryMobile = deliveryMobile;
    }

    public String getBusinessBranchName() {
        return businessBranchName;
    }

    public void setDeliveryName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setDeliverySlot(String deliverySlot) {
        this.deliverySlot = deliverySlot;
    }

    /**
     * Produces a single-line dump of every field except pickCellStatusText, in declaration order.
     * It includes names, phone numbers, email and address text, so the output carries the
     * customer's contact data.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as null when unset; numbers and the
        // boolean print bare. The labels for customerAddressDetailsId, customerOrderStatusId,
        // orderDetailId and paymentModeId end in upper-case ID, so code reading this text must
        // match those spellings rather than the field names.
        return "BusinessUserOrderDetails{" +
                "businessUserOrderId=" + businessUserOrderId +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", businessBranchName='" + businessBranchName + '\'' +
                ", businessName='" + businessName + '\'' +
                ", businessTypeName='" + businessTypeName + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", customerAddressDetailsID=" + customerAddressDetailsId +
                ", customerId=" + customerId +
                ", customerOrderSource='" + customerOrderSource + '\'' +
                ", customerOrderStatusID=" + customerOrderStatusId +
                ", customerRemarks='" + customerRemarks + '\'' +
                ", deliveryCharges=" + deliveryCharges +
                ", deliveryDate='" + deliveryDate + '\'' +
                ", deliveryMobile='" + deliveryMobile + '\'' +
                ", deliveryName='" + deliveryName + '\'' +
                ", deliveryPinCode=" + deliveryPinCode +
                ", deliveryPinNo=" + deliveryPinNo +
                ", deliverySlot='" + deliverySlot + '\'' +
                ", email='" + email + '\'' +
                ", isDefaultAddress=" + isDefaultAddress +
                ", langitude='" + langitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", locality='" + locality + '\'' +
                ", mobile='" + mobile + '\'' +
                ", name='" + name + '\'' +
                ", noofItems=" + noofItems +
                ", orderDate='" + orderDate + '\'' +
                ", orderDetailID=" + orderDetailId +
                ", paymentMode='" + paymentMode + '\'' +
                ", paymentModeID=" + paymentModeId +
                ", sno=" + sno +
                ", status1='" + status1 + '\'' +
                ", storeBranchEmail='" + storeBranchEmail + '\'' +
                ", storeBranchPhone='" + storeBranchPhone + '\'' +
                ", storeBranchPincode='" + storeBranchPincode + '\'' +
                ", subtotal=" + subtotal +
                ", tax=" + tax +
                ", total=" + total +
                ", transactionId='" + transactionId + '\'' +
                ", vatPercentage=" + vatPercentage +
                ", shipmentId='" + shipmentId + '\'' +
                ", userNamePickUp='" + userNamePickUp + '\'' +
                ", storeName='" + storeName + '\'' +
                ", qrcode='" + qrcode + '\'' +
                ", pickItemStatus='" + pickItemStatus + '\'' +
                ", selectedLocation='" + selectedLocation + '\'' +
                ", deliveryLangitude='" + deliveryLangitude + '\'' +
                ", deliveryLatitude='" + deliveryLatitude + '\'' +
                ", deliveryLocality='" + deliveryLocality + '\'' +
                ", slot='" + slot + '\'' +
                ", distance=" + distance +
                ", carriedAssetsCount=" + carriedAssetsCount +
                ", carriedAssets='" + carriedAssets + '\'' +
                ", pendingAssets='" + pendingAssets + '\'' +
                ", minBillOrderAmount=" + minBillOrderAmount +
                ", collectedAmountDetails='" + collectedAmountDetails + '\'' +
                ", collectedAmount=" + collectedAmount +
                ", minBillAmount=" + minBillAmount +
                ", amountPaidOnline=" + amountPaidOnline +
                ", couponValue=" + couponValue +
                ", couponCode='" + couponCode + '\'' +
                ", pickCellRed=" + pickCellRed +
                ", pickCellYellow=" + pickCellYellow +
                '}';
    }
}
