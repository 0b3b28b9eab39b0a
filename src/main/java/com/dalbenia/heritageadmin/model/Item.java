/*
 * Holds one line item: product text, offer and cart fields, quantities, prices, and in-memory UI
 * state such as a CheckBox and a checked flag. It implements Parcelable so an Item can be passed
 * between Android components. writeToParcel flattens fifteen strings as one array, then discount,
 * fourteen ints and four doubles, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads that same sequence back. The widget references and itemChecked are left out of the
 * Parcel. It also declares Serializable; its remaining methods store or return a single field.
 */
package com.dalbenia.heritageadmin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.Serializable;

public class Item implements Parcelable, Serializable
{
	
	
     /**
      * The fifteen String fields below are exactly the ones packed into the string array in
      * writeToParcel, in this order. Adding one means updating that array, the array size and the
      * indexes in the Parcel constructor together.
      */
     String barCode;
     String businessTypeCategoryName;
     String description;
     String imagePath;
     String itemName;
     String remarks;
     String storeName;
     String planoLabel;
     String itemMrps;
     String skuCode;
     String minPurchaseDisp;
     String uom;
     String offerDescription;
     String masterItemName;
     String freeItemName;
     /**
      * Numeric fields follow in the order writeToParcel writes them: discount, then the fourteen
      * ints from itemId to aviledOffer, then the four doubles from total to minPurchaseCust.
      */
     double discount;
     int itemId;
     int quantity;
     int orderId;
    /**
     * isPicked and isReturned, like isModified and isGroupOffer, are ints rather than booleans;
     * the class attaches no meaning to particular values.
     */
    int isPicked;
	int isReturned;
     int offerId;
     int isModified;
     int masterCartId;
     int cartId;
     int isGroupOffer;
     int offerQty;
     int purchaseQty;
     int groupNo;
     int aviledOffer;
     /**
      * total is stored as given. No method multiplies price by quantity or applies discount, so
      * the caller keeps these consistent.
      */
     double total;
     double price;
     /**
      * minPurchase, minPurchaseCust and the string minPurchaseDisp are set independently; none is
      * derived from another.
      */
     double minPurchase;
     double minPurchaseCust;
    
    
                             
    /**
     * quantityView, itemNameView, checkBox and itemChecked are not written by writeToParcel, so an
     * Item rebuilt from a Parcel has null views and itemChecked false.
     */
    TextView quantityView;
    TextView itemNameView;

    boolean itemChecked;
    
    CheckBox checkBox;
       public String getPlanoLabel() {
		return planoLabel;
	}
    public CheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * Keeps a reference to the given widget; it is not parcelled and does not appear in toString.
	 */
	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
	
	/**
	 * Declaring the Parcel constructor removes Java's implicit no-argument one, so this empty
	 * constructor keeps new Item() available; it leaves every field at its default.
	 */
	public Item()
    {}
       
    public Item(Parcel parcel)
    {
        // Read order must match writeToParcel
        String[] stringValues = new String[15];
        // readStringArray fills the preallocated array in place and requires its length to equal
        // the count written, which is why the array above has exactly fifteen slots to match
        // writeToParcel.
        parcel.readStringArray(stringValues);
        barCode=stringValues[0];
        businessTypeCategoryName=stringValues[1];
           description=stringValues[2];
           imagePath=stringValues[3];
           itemName=stringValues[4];
           remarks=stringValues[5];
           storeName=stringValues[6];
           planoLabel=stringValues[7];
           itemMrps=stringValues[8];
           skuCode=stringValues[9];
           minPurchaseDisp=stringValues[10];
           uom=stringValues[11];
           offerDescription=stringValues[12];
           masterItemName=stringValues[13];
           freeItemName=stringValues[14];
        // Parcel values carry no names, so a swapped pair such as quantity and orderId would
        // silently trade values rather than fail.
        discount=parcel.readDouble();
        itemId = parcel.readInt();
        quantity = parcel.readInt();
        orderId= parcel.readInt();
        isPicked=parcel.readInt();
		isReturned = parcel.readInt();
        offerId= parcel.readInt();
        isModified=parcel.readInt();
        masterCartId=parcel.readInt();
        cartId=parcel.readInt();
        isGroupOffer=parcel.readInt();
        offerQty=parcel.readInt();
        purchaseQty=parcel.readInt();
        groupNo=parcel.readInt();
        aviledOffer=parcel.readInt();
        total=parcel.readDouble();
        price=parcel.readDouble();
        minPurchase=parcel.readDouble();
        minPurchaseCust=parcel.readDouble();

    }

/**
 * Returning 0 marks the flattened data as holding no special objects such as file descriptors.
 */
@Override
public int describeContents() {
	return 0;
}
	
	/**
	 * Android looks up this public static field by the name CREATOR when unparcelling an Item. The
	 * raw Creator type still works because the overrides return Item and Item[] covariantly.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
        @Override
        public Item createFromParcel(Parcel source) 
        {
            return new Item(source);
        }

        
        // Returns an array of the requested size whose slots are all null.
        @Override
        public Item[] newArray(int size) 
        {
            return new Item[size];
        }
    };

	/**
	 * Writes the string array first, then discount, the fourteen ints and the four doubles. flags
	 * is ignored, and any field added here has to be read back at the same position in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeStringArray(new String[]{barCode,
    			businessTypeCategoryName,
    			description,
    			imagePath,
    			itemName,
    			remarks,
    			storeName,
    			planoLabel,
    			itemMrps,
    			skuCode,
    			minPurchaseDisp,
    			uom,
    			offerDescription,
    			masterItemName,
    			freeItemName});
    	dest.writeDouble(discount);
    	dest.writeInt(itemId);
    	dest.writeInt(quantity);
        dest.writeInt(orderId);
        dest.writeInt(isPicked);
		dest.writeInt(isReturned);
        dest.writeInt(offerId);
        dest.writeInt(isModified);
        dest.writeInt(masterCartId);
        dest.writeInt(cartId);
        dest.writeInt(isGroupOffer);
        dest.writeInt(offerQty);
        dest.writeInt(purchaseQty);
        dest.writeInt(groupNo);
        dest.writeInt(aviledOffer);
        dest.writeDouble(total);
        dest.writeDouble(price);
        dest.writeDouble(minPurchase);
        dest.writeDouble(minPurchaseCust);

	}
      
    /**
     * Returns isPicked as an int; under JavaBeans naming this exposes a property called picked.
     */
    public int getPicked() {
		return isPicked;
	}
	   public int getOrderId() {
		return orderId;
	}
	public String getDescription() {
		return description;
	}
	public double getDiscount() {
		return discount;
	}
	public String getImagePath() {
		return imagePath;
	}
	public int getItemId() {
		return itemId;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public double getPrice() {
		return price;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public double getTotal() {
		return total;
	}
	
	
	public double getMinPurchaseCust() {
		return minPurchaseCust;
	}

	public void setMinPurchaseCust(double minPurchaseCust) {
		this.minPurchaseCust = minPurchaseCust;
	}

	public void setReturned(int isReturned) {
		this.isReturned = isReturned;
	}

	public void setOfferDescription(String offerDescription) {
		this.offerDescription = offerDescription;
	}

	/**
	 * Stores the flag only and does not touch checkBox, so the widget state and itemChecked can
	 * differ unless the caller updates both.
	 */
	public void setItemChecked(boolean itemChecked) {
		this.itemChecked = itemChecked;
	}

	public void setMinPurchase(double minPurchase) {
		this.minPurchase = minPurchase;
	}

	public void setAviledOffer(int aviledOffer) {
		this.aviledOffer = aviledOffer;
	}

	public void setMasterItemName(String masterItemName) {
		this.masterItemName = masterItemName;
	}

	public boolean isItemChecked() {
		return itemChecked;
	}

	/**
	 * Returns an int despite the is-prefix. JavaBeans recognises is-getters only for boolean, so
	 * tools that map properties will not treat this as one.
	 */
	public int isReturned() {
		return isReturned;
	}

	public void setDiscount(double discount) {
	this.discount = discount;
}
public void setGroupNo(int groupNo) {
	this.groupNo = groupNo;
}
public void setFreeItemName(String freeItemName) {
	this.freeItemName = freeItemName;
}
public int getAviledOffer() {
	return aviledOffer;
}
public void setPrice(double price) {
	this.price = price;
}
public void setIsGroupOffer(int isGroupOffer) {
	this.isGroupOffer = isGroupOffer;
}
public void setMinPurchaseDisp(String minPurchaseDisp) {
	this.minPurchaseDisp = minPurchaseDisp;
}
public int getGroupNo() {
	return groupNo;
}
public void setTotal(double total) {
	this.total = total;
}
public void setOfferQty(int offerQty) {
	this.offerQty = offerQty;
}
public void setUom(String uom) {
	this.uom = uom;
}
public String getOfferDescription() {
	return offerDescription;
}
public void setPurchaseQty(int purchaseQty) {
	this.purchaseQty = purchaseQty;
}
public void setSkuCode(String skuCode) {
	this.skuCode = skuCode;
}
public String getMasterItemName() {
	return masterItemName;
}
public void setMasterCartId(int masterCartId) {
	this.masterCartId = masterCartId;
}
public void setItemMrps(String itemMrps) {
	this.itemMrps = itemMrps;
}
public String getFreeItemName() {
	return freeItemName;
}
public void setCartId(int cartId) {
	this.cartId = cartId;
}
public void setPlanoLabel(String planoLabel) {
	this.planoLabel = planoLabel;
}
public int getIsGroupOffer() {
	return isGroupOffer;
}
public void setOfferId(int offerId) {
	this.offerId = offerId;
}
public void setStoreName(String storeName) {
	this.storeName = storeName;
}
public int getOfferQty() {
	return offerQty;
}
public void setIsModified(int isModified) {
	this.isModified = isModified;
}
public void setBarCode(String barCode) {
	this.barCode = barCode;
}
public int getPurchaseQty() {
	return purchaseQty;
}
public void setIsPicked(int isPicked) {
	this.isPicked = isPicked;
}
public void setBusinessTypeCategoryName(String businessTypeCategoryName) {
	this.businessTypeCategoryName = businessTypeCategoryName;
}
public void setOrderId(int orderId) {
	this.orderId = orderId;
}
public void setRemarks(String remarks) {
	this.remarks = remarks;
}
public int getMasterCartId() {
	return masterCartId;
}
public void setItemId(int itemId) {
	this.itemId = itemId;
}
public void setDescription(String description) {
	this.description = description;
}
public int getCartId() {
	return cartId;
}
public void setQuantity(int quantity) {
	this.quantity = quantity;
}
public void setImagePath(String imagePath) {
	this.imagePath = imagePath;
}
public String getMinPurchaseDisp() {
	return minPurchaseDisp;
}
public void setItemName(String itemName) {
	this.itemName = itemName;
}
public String getUom() {
	return uom;
}
public int getOfferId() {
	return offerId;
}
public int getIsModified() {
	return isModified;
}
public double getMinPurchase() {
	return minPurchase;
}
public String getSkuCode() {
	return skuCode;
}
public String getItemMrps() {
	return itemMrps;
}




public String getStoreName() {
	return storeName;
}
public String getBarCode() {
	return barCode;
}
public String getBusinessTypeCategoryName() {
	return businessTypeCategoryName;
}
public String getRemarks() {
	return remarks;
}

    /**
     * Lists every field except checkBox in declaration order, some under labels that differ from
     * the field names (SKUCode, UOM, isgroupoffer, quantityTxv, itemNameTxv, isItemChecked). The
     * two TextView fields print through their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "Item{" +
                "barCode='" + barCode + '\'' +
                ", businessTypeCategoryName='" + businessTypeCategoryName + '\'' +
                ", description='" + description + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", itemName='" + itemName + '\'' +
                ", remarks='" + remarks + '\'' +
                ", storeName='" + storeName + '\'' +
                ", planoLabel='" + planoLabel + '\'' +
                ", itemMrps='" + itemMrps + '\'' +
                ", SKUCode='" + skuCode + '\'' +
                ", minPurchaseDisp='" + minPurchaseDisp + '\'' +
                ", UOM='" + uom + '\'' +
                ", offerDescription='" + offerDescription + '\'' +
                ", masterItemName='" + masterItemName + '\'' +
                ", freeItemName='" + freeItemName + '\'' +
                ", discount=" + discount +
                ", itemId=" + itemId +
                ", quantity=" + quantity +
                ", orderId=" + orderId +
                ", isPicked=" + isPicked +
                ", isReturned=" + isReturned +
                ", offerId=" + offerId +
                ", isModified=" + isModified +
                ", masterCartId=" + masterCartId +
                ", cartId=" + cartId +
                ", isgroupoffer=" + isGroupOffer +
                ", offerQty=" + offerQty +
                ", purchaseQty=" + purchaseQty +
                ", groupNo=" + groupNo +
                ", aviledOffer=" + aviledOffer +
                ", total=" + total +
                ", price=" + price +
                ", minPurchase=" + minPurchase +
                ", minPurchaseCust=" + minPurchaseCust +
                ", quantityTxv=" + quantityView +
                ", itemNameTxv=" + itemNameView +
                ", isItemChecked=" + itemChecked +
                '}';
    }
}
