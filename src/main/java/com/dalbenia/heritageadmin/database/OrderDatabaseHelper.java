/*
 * Keeps a device-side SQLite copy of store orders and their order lines, and rewrites line rows as
 * a picker or delivery user moves quantities between states. Orders sit in business_user_order.
 * Order lines sit in order_items_pending, where a line is split into rows by IsPicked, in
 * order_items_delivery, where it is split by IsReturn, and in order_items; push_notifications
 * holds received notices. The constructor creates the tables and leaves the database field
 * assigned, and every method that uses that field depends on it. Most reads count a query's rows,
 * close that cursor, then run the same query again to walk the rows, parking the result in one of
 * two shared cursor fields. processPendingItem and returnDeliveryItems read a line's rows, then
 * update, delete and insert rows through other public methods here to move quantity between the
 * split rows, recomputing linked free-item quantities on the way.
 */
package com.dalbenia.heritageadmin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.model.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * No method here synchronizes, and many of them share the database and cursor fields, so calls on
 * one instance should not overlap across threads.
 */
public class OrderDatabaseHelper extends DatabaseHelper {

	/**
	 * Assigned by each create...Table call in the constructor and then used by most methods.
	 * getPushNotifications, insertPushNotification, updateNotificationStatuses,
	 * hasPendingNotificationDueSoon and clearBusinessUserOrders fetch a database from the helper
	 * instead.
	 */
	SQLiteDatabase database;
	/**
	 * Shared result cursors, reassigned by many read methods and by processPendingItem and
	 * returnDeliveryItems. A method closes the cursor it parked before calling another method that
	 * reassigns the same field, and new code must keep that order. hasOrderTransaction, for
	 * instance, calls getBusinessUserOrdersWithQr, which assigns and closes businessOrderCursor,
	 * before assigning the field itself.
	 */
	Cursor businessOrderCursor, itemCursor;

	/** Create Table Statements **/

	public static String createBusinessUserOrderSql = "CREATE TABLE IF NOT EXISTS business_user_order("
			+ "BusinessUserOrderId INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "Address1 TEXT NULL,Address2 TEXT NULL,BusinessBranchName TEXT NULL,"
			+ "BusinessName TEXT NULL,BusinessTypeName TEXT NULL,CreatedDate TEXT NULL,"
			+ "CustomerAddressDetailsID INTEGER NULL,customerid INTEGER NULL,"
			+ "CustomerOrderSource TEXT NULL,CustomerOrderStatusID INTEGER NULL,"
			+ "CustomerRemarks TEXT NULL,DeliveryCharges INTEGER NULL,DeliveryDate TEXT NULL,"
			+ "deliverymobile TEXT NULL,deliveryname TEXT NULL,DeliveryPinCode INTEGER NULL,"
			+ "DeliveryPinNo INTEGER NULL,DeliverySlot1 TEXT NULL,DeliverySlot TEXT NULL,"
			+ "Email TEXT NULL,IsDefaultAddress BOOLEAN NULL,Langitude INTEGER NULL,"
			+ "Latitude INTEGER NULL,Locatity TEXT NULL,Mobile TEXT NULL,Name TEXT NULL,"
			+ "NoofItems INTEGER NULL,orderdate TEXT NULL,OrderDetailID INTEGER NULL,"
			+ "PaymentMode TEXT NULL,PaymentModeID INTEGER NULL,sno INTEGER NULL,"
			+ "status1 TEXT NULL,StoreBranchEmail TEXT NULL,StoreBranchPhone TEXT NULL,"
			+ "StoreBranchPincode TEXT NULL,subtotal REAL NULL,Tax INTEGER NULL,"
			+ "Total REAL NULL,TransactionId TEXT NULL,VATPercentage INTEGER NULL,"
			+ "ShipmentId TEXT NULL,UserName_PickUp TEXT NULL,Store TEXT NOT NULL,"
			+ "QRCode TEXT NULL,Distance TEXT NULL,CarriedAssetCount INTEGER NULL,"
			+ "CarriedAssets TEXT NULL,PendingAssets TEXT NULL,Remarks TEXT NULL);";

	/**
	 * Pending picking lines. There is no key column: an order line is found by OrderDetailID,
	 * Store, ItemId and CartID, and may be split into an unpicked row (IsPicked 0) and a picked
	 * row (IsPicked 1), while group updates can also set IsPicked 2. Free-item rows point at their
	 * master line through MasterCartID. Store and the three offer text columns are NOT NULL, so
	 * inserts must supply them; the readers turn a null offer text into an empty string before it
	 * can be written back.
	 */
	public static String createPendingItemsSql = "CREATE TABLE IF NOT EXISTS order_items_pending("
			+ "Description TEXT NULL,BarCode TEXT NULL,BusinessTypeCategoryName TEXT NULL,"
			+ "Discount REAL NULL,ImagePath TEXT NULL,ItemId INTEGER NULL,ItemName TEXT NULL,"
			+ "Price REAL NULL,Quantity INTEGER NULL,Total REAL NULL,IsPicked INTEGER NULL,"
			+ "OrderDetailID INTEGER NULL,Remarks TEXT NULL,Store TEXT NOT NULL,"
			+ "PlanoLabel TEXT NULL,ItemMRPs TEXT NULL,SKUCode TEXT NULL,"
			+ "MinPurchase REAL NULL,MinPurchase_cust REAL NULL,MinPurchaseDisp TEXT NULL,"
			+ "OfferID INTEGER NULL,UOM TEXT NULL,IsModified INTEGER NULL,"
			+ "MasterCartID INTEGER NULL,CartID INTEGER NULL,OfferDescription TEXT NOT NULL,"
			+ "MasterItemName TEXT NOT NULL,FreeItemName TEXT NOT NULL,"
			+ "isgroupoffer INTEGER NULL,OfferQty INTEGER NULL,PurchaseQty INTEGER NULL,"
			+ "GroupNo INTEGER NULL,AvailedOffer INTEGER NULL);";

	/**
	 * Delivery lines, with the pending columns plus IsReturn, which splits a line into kept (0)
	 * and returned (1) rows, and IsChecked. Only this table has those two columns, so code that
	 * reads or writes them first checks which table it is working on.
	 */
	public static String createDeliveryItemsSql = "CREATE TABLE IF NOT EXISTS order_items_delivery("
			+ "Description TEXT NULL,BarCode TEXT NULL,BusinessTypeCategoryName TEXT NULL,"
			+ "Discount REAL NULL,ImagePath TEXT NULL,ItemId INTEGER NULL,ItemName TEXT NULL,"
			+ "Price REAL NULL,Quantity INTEGER NULL,Total REAL NULL,IsPicked INTEGER NULL,"
			+ "IsReturn INTEGER NULL,"
			+ "OrderDetailID INTEGER NULL,Remarks TEXT NULL,Store TEXT NOT NULL,"
			+ "PlanoLabel TEXT NULL,ItemMRPs TEXT NULL,SKUCode TEXT NULL,"
			+ "MinPurchase REAL NULL,MinPurchase_cust REAL NULL,MinPurchaseDisp TEXT NULL,"
			+ "OfferID INTEGER NULL,UOM TEXT NULL,IsModified INTEGER NULL,"
			+ "MasterCartID INTEGER NULL,CartID INTEGER NULL,OfferDescription TEXT NOT NULL,"
			+ "MasterItemName TEXT NOT NULL,FreeItemName TEXT NOT NULL,"
			+ "isgroupoffer INTEGER NULL,OfferQty INTEGER NULL,PurchaseQty INTEGER NULL,"
			+ "GroupNo INTEGER NULL,AvailedOffer INTEGER NULL,IsChecked INTEGER NULL);";

	/**
	 * General order lines, with the same columns as the pending table. Readers reach it whenever
	 * processFrom is not "Pending", and for the readers with a delivery branch, not "Delivery"
	 * either.
	 */
	public static String createOrderItemsSql = "CREATE TABLE IF NOT EXISTS order_items("
			+ "Description TEXT NULL,BarCode TEXT NULL,BusinessTypeCategoryName TEXT NULL,"
			+ "Discount REAL NULL,ImagePath TEXT NULL,ItemId INTEGER NULL,ItemName TEXT NULL,"
			+ "Price REAL NULL,Quantity INTEGER NULL,Total REAL NULL,IsPicked INTEGER NULL,"
			+ "OrderDetailID INTEGER NULL,Remarks TEXT NULL,Store TEXT NOT NULL,"
			+ "PlanoLabel TEXT NULL,ItemMRPs TEXT NULL,SKUCode TEXT NULL,"
			+ "MinPurchase REAL NULL,MinPurchase_cust REAL NULL,MinPurchaseDisp TEXT NULL,"
			+ "OfferID INTEGER NULL,UOM TEXT NULL,IsModified INTEGER NULL,"
			+ "MasterCartID INTEGER NULL,CartID INTEGER NULL,OfferDescription TEXT NOT NULL,"
			+ "MasterItemName TEXT NOT NULL,FreeItemName TEXT NOT NULL,"
			+ "isgroupoffer INTEGER NULL,OfferQty INTEGER NULL,PurchaseQty INTEGER NULL,"
			+ "GroupNo INTEGER NULL,AvailedOffer INTEGER NULL);";

	public static String createConfirmOrderItemsSql = "CREATE TABLE IF NOT EXISTS confirm_order_items("
			+ "ItemId INTEGER NULL,IsPicked INTEGER NULL,OrderDetailID INTEGER NULL,"
			+ "Remarks TEXT NULL,Store TEXT NOT NULL,ServerInDB INTEGER NULL);";

	/**
	 * Notification log. hasPendingNotificationDueSoon reads delivery_date_time by position 5 of
	 * SELECT *, so this column order matters: message, type, path, date_time, transaction_id,
	 * delivery_date_time. picked_status starts at 0 from insertPushNotification and is later set
	 * by updateNotificationStatus.
	 */
	public static String createPushNotificationsSql = "CREATE TABLE IF NOT EXISTS push_notifications("
			+ "message TEXT not null,type TEXT, path TEXT, date_time TEXT not null, "
			+ "transaction_id TEXT, delivery_date_time TEXT, picked_status INTEGER )";

	/**
	 * Runs the CREATE TABLE IF NOT EXISTS statements on every construction. An existing table is
	 * left as it is, so a column added to these strings does not reach a database created earlier.
	 * Each call assigns the database field, which the other methods need.
	 */
	public OrderDatabaseHelper(Context context) {
		super(context);
		createBusinessUserOrderTable();
		createPendingItemsTable();
		createDeliveryItemsTable();
		createOrderItemsTable();
		createPushNotificationsTable();
	}

	/** Creation of tables **/

	private void createBusinessUserOrderTable() {
		Log.i("Query for user table", "" + createBusinessUserOrderSql);
		// The helper's writable database is stored in the field so the query and update methods
		// can use it without opening it again.
		database = this.getWritableDatabase();
		database.execSQL(createBusinessUserOrderSql);
	}

	private void createPendingItemsTable() {
		Log.i("Query for user table", "" + createPendingItemsSql);
		database = this.getWritableDatabase();
		database.execSQL(createPendingItemsSql);
	}

	private void createDeliveryItemsTable() {
		Log.i("Query for user table", "" + createDeliveryItemsSql);
		database = this.getWritableDatabase();
		database.execSQL(createDeliveryItemsSql);
	}

	private void createOrderItemsTable() {
		Log.i("Query for user table", "" + createOrderItemsSql);
		database = this.getWritableDatabase();
		database.execSQL(createOrderItemsSql);
	}

	private void createPushNotificationsTable() {
		database = this.getWritableDatabase();
		database.execSQL(createPushNotificationsSql);
	}

	/** Row count of a cursor used only for its count, which is closed here. **/
	private static int countAndClose(Cursor cursor) {
		// getCount makes the cursor run its query and fill, so the count is exact only after this
		// call. Callers that need the rows run the same query again on a fresh cursor.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public Cursor getPushNotifications() {

		// Returns every notification, unordered, on a cursor left open; the caller reads it and
		// must close it.
		SQLiteDatabase db = this.getWritableDatabase();
		return db.query("push_notifications",
				new String[] { "message", "type", "path", "date_time",
						"transaction_id", "delivery_date_time", "picked_status" },
				null, null, null, null, null);
	}

	/** Check a cart item with quantity is picked **/

	public Boolean isCartItemPicked(int cartId) {

		// True when any pending row with this CartID has IsPicked exactly 1; a row marked 2 by a
		// group update does not count. Only CartID is filtered, so rows of every order and store
		// are searched. No rows gives false.
		Boolean hasPicked = false;

		if (countAndClose(database.rawQuery(
				"SELECT IsPicked FROM order_items_pending WHERE CartID=?",
				new String[] { (String.valueOf(cartId)) })) != 0) {
			itemCursor = database.rawQuery(
					"SELECT IsPicked FROM order_items_pending WHERE CartID=?",
					new String[] { (String.valueOf(cartId)) });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					int isPicked = itemCursor.getInt(itemCursor
							.getColumnIndex("IsPicked"));
					// Stops at the first picked row, closing the cursor before the early return.
					if (isPicked == 1) {
						hasPicked = true;
						itemCursor.close();
						return hasPicked;
					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}

		return hasPicked;

	}

	/** Check a Business User assigned with orders **/

	public Boolean hasOrderTransaction(String userName, String store) {

		// Only the first matching row for the pickup user and store is examined, and with no ORDER
		// BY which row comes first is up to SQLite.
		String transactionId = null;
		Boolean hasFound = true;

		// Building the log text runs getBusinessUserOrdersWithQr, which assigns and closes
		// businessOrderCursor before it is assigned below, and parses Distance for every order row
		// of the store, so a row with a NULL or non-numeric Distance makes this method throw as
		// well.
		Log.d("getBusinessUserOrderDetails",
				")))))))))))" + getBusinessUserOrdersWithQr(store));

		// SQLite reads ?AND as a parameter followed by the keyword, so the missing space does not
		// change the query.
		if (countAndClose(database.rawQuery(
				"SELECT * FROM business_user_order WHERE UserName_PickUp=?AND Store=?",
				new String[] { userName, store })) != 0) {
			businessOrderCursor = database.rawQuery(
					"SELECT * FROM business_user_order WHERE UserName_PickUp=?AND Store=?",
					new String[] { userName, store });

			Log.e("@@@@", "User Exists");
		} else {
			businessOrderCursor = null;
			Log.e("@@@@", "User Not Exists");
		}

		if (businessOrderCursor != null) {
			if (businessOrderCursor.moveToFirst()) {
				transactionId = businessOrderCursor.getString(businessOrderCursor
						.getColumnIndex("TransactionId")) != null ? businessOrderCursor
						.getString(businessOrderCursor.getColumnIndex("TransactionId")) : null;
			}
			businessOrderCursor.close();
		}
		// hasFound is never changed, so the result is whether that row had a TransactionId: a set
		// id gives true, while a missing row or a null id gives false.
		return transactionId != null ? hasFound : !hasFound;
	}

	/** Fetch free item name in voucher order **/

	public String getVoucherFreeItemName(int orderDetailId, String store) {

		// Returns the ItemName of the last delivery row for the order and store whose MasterCartID
		// is 99999999, the same MasterCartID that updateVoucherFreeItemStatus matches. Rows with a
		// null name are skipped, and with no such row the result is an empty string rather than
		// null.
		String itemName = "";

		Cursor orderItemCursor = database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=? AND MasterCartID=?",
				new String[] { String.valueOf(orderDetailId), store,
						String.valueOf(99999999) });

		if (orderItemCursor != null) {
			if (orderItemCursor.getCount() > 0) {
				if (orderItemCursor.moveToFirst()) {

					do {
						if (orderItemCursor.getString(orderItemCursor
								.getColumnIndex("ItemName")) != null) {
							itemName = orderItemCursor.getString(orderItemCursor
									.getColumnIndex("ItemName"));
						}
					} while (orderItemCursor.moveToNext());
				}
			}
			orderItemCursor.close();
		}

		return itemName;
	}

	/** Fetch Transaction Id of the first unassigned order by delivery slot **/

	public String getUnassignedTransactionId(String store) {
		// Matches UserName_PickUp against the four-letter text "null", not SQL NULL;
		// insertBusinessUserOrders leaves the column as SQL NULL when the name is null, and such
		// rows are not found here. Rows sort by DeliverySlot1 as text, so "10:00" would sort
		// before "9:00". The first row's TransactionId is returned, or null when no row matches or
		// it has none.
		String transactionId = null;
		if (countAndClose(database.rawQuery(
				"SELECT * FROM business_user_order WHERE UserName_PickUp=? AND Store=? ORDER BY DeliverySlot1",
				new String[] { "null", store })) != 0) {
			businessOrderCursor = database.rawQuery(
					"SELECT * FROM business_user_order WHERE UserName_PickUp=? AND Store=? ORDER BY DeliverySlot1",
					new String[] { "null", store });
		} else {
			businessOrderCursor = null;
		}

		if (businessOrderCursor != null) {
			if (businessOrderCursor.moveToFirst()) {
				transactionId = businessOrderCursor.getString(businessOrderCursor
						.getColumnIndex("TransactionId")) != null ? businessOrderCursor
						.getString(businessOrderCursor.getColumnIndex("TransactionId")) : null;
			}
			businessOrderCursor.close();
		}
		return transactionId;
	}

	/** Fetch items which are already picked in a selected order **/

	public List<Item> getPickedItems(int isPicked, int orderDetailId,
			String processFrom, String store) {

		// Reads order_items_pending when processFrom equals "Pending" ignoring case and
		// order_items for any other value, so delivery rows are never read here. A null
		// processFrom throws before any query runs.
		List<Item> pickedList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT * FROM order_items_pending WHERE IsPicked=? AND OrderDetailID=? AND Store=?";

		} else {
			SQL_QUERY = "SELECT * FROM order_items WHERE IsPicked=? AND OrderDetailID=? AND Store=?";
		}

		// Every bound argument must be non-null, since SQLiteDatabase rejects a null bind value
		// with IllegalArgumentException, so a null store fails here.
		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(isPicked),
						String.valueOf(orderDetailId), store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY,
					new String[] { String.valueOf(isPicked),
							String.valueOf(orderDetailId), store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					// Every column except IsReturn and IsChecked is copied, neither of which the
					// two source tables have. String columns stay null when NULL, except the three
					// offer texts, which become empty strings, and the store name comes from the
					// argument rather than the row.
					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));
					item.setGroupNo(itemCursor.getInt(itemCursor.getColumnIndex("GroupNo")));
					item.setAviledOffer(itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer")));
					// Rows with a Quantity of 0 or less stay in the table but are left out of the
					// list.
					if (quantity > 0) {
						pickedList.add(item);

					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return pickedList;
	}

	/** Fetch items which are already picked by category in a selected order **/

	public List<Item> getPickedItemsByCategory(int isPicked,
			int orderDetailId, String categoryName, String processFrom,
			String store) {

		// Same mapping and zero-quantity filter as getPickedItems, narrowed to one
		// BusinessTypeCategoryName. Any processFrom other than "Pending" reads order_items.
		List<Item> pickedList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT * FROM order_items_pending WHERE IsPicked=? AND OrderDetailID=? AND BusinessTypeCategoryName=? AND Store=?";

		} else {
			SQL_QUERY = "SELECT * FROM order_items WHERE IsPicked=? AND OrderDetailID=? AND BusinessTypeCategoryName=? AND Store=?";
		}

		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(isPicked),
						String.valueOf(orderDetailId), categoryName,
						store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] {
					String.valueOf(isPicked), String.valueOf(orderDetailId),
					categoryName, store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);

					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));
					item.setGroupNo(itemCursor.getInt(itemCursor.getColumnIndex("GroupNo")));
					item.setAviledOffer(itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer")));
					if (quantity > 0) {
						pickedList.add(item);
					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}

		return pickedList;
	}

	/** Fetch items in a selected order **/

	public List<Item> getItemsByOrder(int orderDetailId, String processFrom,
			String store) {

		// Unlike the picked readers, the filter is on order and store only, so rows of every pick
		// or return status come back. processFrom selects the pending table for "Pending", the
		// delivery table for "Delivery" and order_items for anything else, all compared ignoring
		// case.
		List<Item> allItemsList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT * FROM order_items_pending WHERE OrderDetailID=? AND Store=?";

		} else if (processFrom.equalsIgnoreCase("Delivery")) {
			SQL_QUERY = "SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=?";

		} else {
			SQL_QUERY = "SELECT * FROM order_items WHERE OrderDetailID=? AND Store=?";
		}

		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(orderDetailId), store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] {
					String.valueOf(orderDetailId), store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {

					// IsReturn and IsChecked exist only in the delivery table; for the other
					// tables getColumnIndex would give -1, so both are read only for "Delivery"
					// and stay 0 otherwise, which maps to not returned and unchecked.
					int isCheck = 0, isReturn = 0;

					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));
					if (processFrom.equalsIgnoreCase("Delivery")) {
						isReturn = itemCursor.getInt(itemCursor.getColumnIndex("IsReturn"));
						isCheck = itemCursor.getInt(itemCursor.getColumnIndex("IsChecked"));
					}
					item.setReturned(isReturn);
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));
					item.setGroupNo(itemCursor.getInt(itemCursor.getColumnIndex("GroupNo")));
					item.setAviledOffer(itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer")));
					item.setItemChecked(isCheck != 0);

					if (quantity > 0) {
						allItemsList.add(item);

					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return allItemsList;
	}

	/** Fetch items in a selected order by category **/

	public List<Item> getItemsByOrderAndCategory(int orderDetailId,
			String categoryName, String processFrom, String store) {

		// Reads the pending table for "Pending" and order_items otherwise. There is no delivery
		// branch here, so "Delivery" also reads order_items.
		List<Item> allItemsList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT * FROM order_items_pending WHERE OrderDetailID=? AND BusinessTypeCategoryName=? AND Store=?";

		} else {
			SQL_QUERY = "SELECT * FROM order_items WHERE OrderDetailID=? AND BusinessTypeCategoryName=? AND Store=?";
		}

		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(orderDetailId), categoryName, store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] {
					String.valueOf(orderDetailId), categoryName, store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));
					item.setGroupNo(itemCursor.getInt(itemCursor.getColumnIndex("GroupNo")));
					item.setAviledOffer(itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer")));
					if (quantity > 0) {
						allItemsList.add(item);

					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return allItemsList;
	}

	public void returnDeliveryItems(int itemId, int orderDetailId, int groupNo,
			int isReturn, String store, double price, int quantity, int extraQuantity) {
		// Moves quantity of one delivery item between its kept rows (IsReturn 0) and returned rows
		// (IsReturn 1), with isReturn naming the status that quantity goes to. It reads the item's
		// rows, finds the stored quantity already in the target status, then updates the target
		// rows, removes the opposite rows where needed, and inserts an opposite row for
		// extraQuantity when that is positive. Price and quantity come from the arguments, while
		// GroupNo and the descriptive fields come from the last row read.
		List<Item> returnItemsList = new ArrayList<Item>();
		int returnQty = 0, removeQty = 0;
		Boolean hasReturn = false, hasKept = false;
		itemCursor = null;
		// The rows that describe the item are those already in the target status when any exist,
		// else those in the opposite status. With isReturn outside 0 and 1 and no matching row,
		// itemCursor stays null and the method does nothing.
		if (countAndClose(database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
				new String[] { String.valueOf(orderDetailId),
						String.valueOf(itemId), store,
						String.valueOf(isReturn) })) != 0) {
			itemCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store, String.valueOf(isReturn) });
		} else if (isReturn == 1) {
			itemCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store, String.valueOf(0) });
		} else if (isReturn == 0) {
			itemCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store, String.valueOf(1) });
		}

		// returnQty or removeQty takes the Quantity of the last row already in the target status,
		// and hasReturn or hasKept records that such a row exists. Those flags choose below
		// between merging into an existing target row and converting the opposite rows.
		if (isReturn == 1) {
			Cursor returnCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store, String.valueOf(1) });

			if (returnCursor != null) {
				if (returnCursor.getCount() > 0) {
					hasReturn = true;
					if (returnCursor.moveToFirst()) {
						do {
							returnQty = returnCursor.getInt(returnCursor
									.getColumnIndex("Quantity"));
						} while (returnCursor.moveToNext());
					}
				}
				returnCursor.close();
			}
		} else if (isReturn == 0) {
			Cursor keptCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store, String.valueOf(0) });
			if (keptCursor != null) {
				if (keptCursor.getCount() > 0) {
					hasKept = true;
					if (keptCursor.moveToFirst()) {
						do {
							removeQty = keptCursor.getInt(keptCursor
									.getColumnIndex("Quantity"));
						} while (keptCursor.moveToNext());
					}
				}
				keptCursor.close();
			}
		}
		// uom keeps the last non-null UOM seen across the rows; it stays empty when none has one,
		// which keeps the equalsIgnoreCase calls below from failing.
		String uom = "";
		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				Item item;
				int rowItemId;
				int rowOrderDetailId;
				int qty;
				int rowGroupNo;
				do {
					item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp("");
					if (itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null) {
						uom = itemCursor.getString(itemCursor.getColumnIndex("UOM"));
					}
					item.setUom(uom);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(0);
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : "");
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					rowItemId = itemCursor.getInt(itemCursor.getColumnIndex("ItemId"));
					item.setItemId(rowItemId);
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					// Price and quantity on the item come from the arguments, not the row; the
					// row's own Quantity goes to qty and only decides below whether a re-inserted
					// row is kept.
					item.setPrice(price);
					item.setQuantity(quantity);
					// Total is read with getInt, so a fractional stored total loses its fraction
					// here; every path that inserts the item sets a new total first.
					item.setTotal(itemCursor.getInt(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(0);
					item.setReturned(isReturn);
					rowOrderDetailId = itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID"));
					item.setOrderId(rowOrderDetailId);
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : "");

					item.setStoreName(store);

					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");

					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));
					qty = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					rowGroupNo = itemCursor.getInt(itemCursor.getColumnIndex("GroupNo"));
					int availed = itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer"));
					item.setGroupNo(rowGroupNo);
					item.setAviledOffer(availed);
				} while (itemCursor.moveToNext());
				// Closed here, before the branches below call getItemsByOrder, which reassigns the
				// same itemCursor field. From here on item and the row locals describe the last
				// row read.
				itemCursor.close();

				// The last matching row decides how the quantities are split
				if (isReturn == 1) {

					// Worked case with price 10 and no group: kept row 5, returned row 2, quantity
					// 3, extraQuantity 2. The kept row is deleted, the returned row is set to 5
					// with total 50, then a kept row of 2 with total 20 is inserted.
					if (hasReturn) {

						Log.v("", "list:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
						// The kept rows are deleted first because the non-group update below
						// matches on ItemId without IsReturn and would otherwise give them the
						// merged quantity and returned status as well.
						database.delete("order_items_delivery",
								"OrderDetailID=? AND Store=? AND ItemId=? AND IsReturn=?",
								new String[] { String.valueOf(rowOrderDetailId),
										store, String.valueOf(rowItemId),
										String.valueOf(0) });
						double total = (quantity + returnQty) * price;
						// When the row has a GroupNo above 0 this call only flips IsReturn for the
						// whole group and leaves Price, Quantity and Total untouched, so the
						// merged quantity is not written.
						updateDeliveryItemGroup(rowItemId, rowOrderDetailId, rowGroupNo, store,
								isReturn, price, (quantity + returnQty), total);
						if (extraQuantity > 0) {
							Log.v("", "list1:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
							// For items whose UOM is KG, ignoring case, total is not recomputed
							// from extraQuantity, and the inserted row keeps the total just
							// computed for the updated row.
							if (!uom.equalsIgnoreCase("KG")) {
								total = extraQuantity * price;
							}
							item.setQuantity(extraQuantity);
							item.setTotal(total);
							item.setReturned(0);
							// qty is the stored Quantity of the last read row; when it is 0 the
							// list stays empty and insertDeliveryItems inserts nothing.
							if (qty > 0) {
								returnItemsList.add(item);
							}
							insertDeliveryItems(returnItemsList);
							Log.v("", "list2:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
						}

					} else {
						// No returned row exists, so the read rows are the kept rows, and the
						// update turns every row of the item into a returned row of quantity. With
						// price 10, kept 5, quantity 3 and extraQuantity 2, the row becomes
						// returned 3 with total 30, and a kept row of 2 with total 20 is inserted.
						double total = quantity * price;
						updateDeliveryItemGroup(rowItemId, rowOrderDetailId, rowGroupNo, store,
								isReturn, price, quantity, total);
						if (extraQuantity > 0) {
							if (!uom.equalsIgnoreCase("KG")) {
								total = extraQuantity * price;
							}
							item.setQuantity(extraQuantity);
							item.setTotal(total);
							item.setReturned(0);
							if (qty > 0) {
								returnItemsList.add(item);
							}
							insertDeliveryItems(returnItemsList);

						}

					}
				} else if (isReturn == 0) {
					// Mirror of the return path: the returned rows are deleted, the kept rows get
					// quantity + removeQty and any extra row is inserted as returned. With price
					// 10, returned 4, kept 1, quantity 4 and extraQuantity 0, the kept row becomes
					// 5 with total 50 and nothing is inserted.
					if (hasKept) {

						Log.v("", "list:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
						database.delete("order_items_delivery",
								"OrderDetailID=? AND Store=? AND ItemId=? AND IsReturn=?",
								new String[] { String.valueOf(rowOrderDetailId),
										store, String.valueOf(rowItemId),
										String.valueOf(1) });
						double total = (quantity + removeQty) * price;
						updateDeliveryItemGroup(rowItemId, rowOrderDetailId, rowGroupNo, store,
								isReturn, price, (quantity + removeQty), total);
						if (extraQuantity > 0) {
							Log.v("", "list1:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
							if (!uom.equalsIgnoreCase("KG")) {
								total = extraQuantity * price;
							}
							item.setQuantity(extraQuantity);
							item.setTotal(total);
							item.setReturned(1);
							if (qty > 0) {
								returnItemsList.add(item);
							}
							insertDeliveryItems(returnItemsList);
							Log.v("", "list2:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
						}

					} else {
						// No kept row exists: every row of the item becomes kept with quantity,
						// and a returned row of extraQuantity is inserted when that is positive
						// and the stored quantity was too.
						double total = quantity * price;
						updateDeliveryItemGroup(rowItemId, rowOrderDetailId, rowGroupNo, store,
								isReturn, price, quantity, total);
						if (extraQuantity > 0) {
							if (!uom.equalsIgnoreCase("KG")) {
								total = extraQuantity * price;
							}
							item.setQuantity(extraQuantity);
							item.setTotal(total);
							item.setReturned(1);
							if (qty > 0) {
								returnItemsList.add(item);
							}
							insertDeliveryItems(returnItemsList);

						}

					}
				}
				Log.v("", "list:: " + getItemsByOrder(rowOrderDetailId, "Delivery", store));
			}
		}

	}

	public void processDeliveryItem(int itemId, int orderDetailId,
			int isReturn, String store) {

		// Merges all delivery rows of one item in an order into a single row with the summed
		// quantity and the given IsReturn status, by reading the rows, deleting them and inserting
		// one rebuilt row. Descriptive fields come from the last row read; IsPicked and IsModified
		// are reset to 0 and MinPurchaseDisp to an empty string. With no rows nothing changes.
		List<Item> returnItemsList = new ArrayList<Item>();
		// This local cursor shadows the itemCursor field, so the getItemsByOrder call at the end,
		// which reassigns the field, cannot disturb it.
		Cursor itemCursor = null;

		if (countAndClose(database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=?",
				new String[] { String.valueOf(orderDetailId),
						String.valueOf(itemId), store })) != 0) {
			itemCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND ItemId=? AND Store=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store });
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				int qty = 0;
				Item item;
				int rowItemId;
				do {

					item = new Item();
					String uom = null;
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp("");
					if (itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null) {
						uom = itemCursor.getString(itemCursor.getColumnIndex("UOM"));
					}
					item.setUom(uom);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(0);
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : "");
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					rowItemId = itemCursor.getInt(itemCursor.getColumnIndex("ItemId"));
					item.setItemId(rowItemId);
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					// qty runs over all rows, so after the loop it is the sum; rows of 2 and 3
					// leave it at 5.
					qty = qty + itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));

					double price = itemCursor.getDouble(itemCursor.getColumnIndex("Price"));
					double total = itemCursor.getDouble(itemCursor.getColumnIndex("Total"));
					// For non-KG or missing UOM the total is qty times the row's price using the
					// running sum, so rows of 2 and 3 at price 10 give 50 on the last pass. For KG
					// the last row's stored Total is kept, not a sum.
					if (uom == null || !uom.equalsIgnoreCase("KG")) {
						total = qty * price;
					}
					item.setPrice(price);
					item.setQuantity(qty);
					item.setTotal(total);
					item.setIsPicked(0);
					item.setReturned(isReturn);
					item.setOrderId(orderDetailId);
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : "");
					item.setStoreName(store);

					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");

					item.setIsGroupOffer(itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer")));
					item.setOfferQty(itemCursor.getInt(itemCursor.getColumnIndex("OfferQty")));
					item.setPurchaseQty(itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty")));

					int groupNo = itemCursor.getInt(itemCursor.getColumnIndex("GroupNo"));
					int availed = itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer"));
					item.setGroupNo(groupNo);
					item.setAviledOffer(availed);

				} while (itemCursor.moveToNext());
				itemCursor.close();

				// Merge all rows of the item into one row with the summed quantity
				returnItemsList.add(item);

				// Every row of the item in this order and store is deleted whatever its IsReturn
				// before the merged row goes in, so the item is left with the single inserted row.
				database.delete("order_items_delivery",
						"OrderDetailID=? AND Store=? AND ItemId=?",
						new String[] { String.valueOf(orderDetailId), store, String.valueOf(rowItemId) });

				insertDeliveryItems(returnItemsList);
				Log.v("", "list:: " + getItemsByOrder(orderDetailId, "Delivery", store));
			}
		}

	}

	public void updateDeliveryItemGroup(int itemId, int orderDetailId,
			int groupNo, String store, int isReturn, double price, int quantity, double total) {
		// Writes a return status to delivery rows. For a grouped item (groupNo above 0) every row
		// of the group in this order and store gets isReturn and an unchecked flag, and price,
		// quantity and total are ignored; otherwise every row of the item gets IsReturn, IsChecked
		// 0, Price, Quantity and Total, whatever its previous IsReturn.
		if (groupNo > 0) {
			Cursor cursor = database.rawQuery(
					"UPDATE order_items_delivery SET IsReturn=?, IsChecked=? WHERE OrderDetailID=? AND GroupNo=? AND Store=?",
					new String[] { String.valueOf(isReturn), String.valueOf(0),
							String.valueOf(orderDetailId), String.valueOf(groupNo), store });

			// The UPDATE goes through rawQuery, and its statement runs only when the cursor is
			// first filled, which getCount triggers; getCount must stay before close for the
			// change to apply. The count is of result rows, which an UPDATE does not return, so it
			// does not tell how many rows changed.
			if (cursor.getCount() != 0) {
				Log.d("updateeeeeeee", "" + cursor.getCount());
				cursor.moveToFirst();
			}
			cursor.close();

		} else {
			Cursor cursor = database.rawQuery(
					"UPDATE order_items_delivery SET IsReturn=?, IsChecked=?, Price=?, Quantity=?, Total=? WHERE OrderDetailID=? AND ItemId=? AND Store=?",
					new String[] { String.valueOf(isReturn), String.valueOf(0),
							String.valueOf(price), String.valueOf(quantity), String.valueOf(total),
							String.valueOf(orderDetailId), String.valueOf(itemId), store });

			if (cursor.getCount() != 0) {
				Log.d("updateeeeeeee", "" + cursor.getCount());
				cursor.moveToFirst();
			}
			cursor.close();

		}
	}

	public void updatePendingFreeItemQuantity(int quantity, int masterCartId,
			String store, int isPicked) {

		// Sets Quantity and IsPicked on every pending row whose MasterCartID is the given id in
		// this store, across all orders. processPendingItem passes the master line's CartID, so
		// these are the free-item rows linked to that line.
		Cursor cursor = database.rawQuery(
				"UPDATE order_items_pending SET Quantity=?,IsPicked=? WHERE MasterCartID=? AND Store=?",
				new String[] { String.valueOf(quantity), String.valueOf(isPicked),
						String.valueOf(masterCartId), store });
		// As in updateDeliveryItemGroup, getCount is the call that makes the UPDATE run.
		if (cursor.getCount() != 0) {
			Log.d("updateeeeeeee Free Item Quantity", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();

	}

	public void updateDeliveryChecked(int itemId, int orderDetailId,
			String store, boolean isCheck) {
		// Sets the checked flag on every delivery row of the item, kept and returned rows alike.
		Cursor cursor = database.rawQuery(
				"UPDATE order_items_delivery SET IsChecked=? WHERE OrderDetailID=? AND ItemId=? AND Store=?",
				new String[] { String.valueOf(isCheck ? 1 : 0),
						String.valueOf(orderDetailId), String.valueOf(itemId),
						store });

		if (cursor.getCount() != 0) {
			Log.d("updateeeeeeee", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();
	}

	public void updateVoucherFreeItemStatus(int orderDetailId, String store,
			int isReturn) {
		// Flips IsReturn and clears IsChecked on the voucher free-item rows, found by the same
		// fixed MasterCartID as getVoucherFreeItemName.
		Cursor cursor = database.rawQuery(
				"UPDATE order_items_delivery SET IsReturn=?, IsChecked=? WHERE OrderDetailID=? AND Store=? AND MasterCartID=?",
				new String[] { String.valueOf(isReturn), String.valueOf(0),
						String.valueOf(orderDetailId), store,
						String.valueOf(99999999) });

		if (cursor.getCount() != 0) {
			Log.d("updateVoucherFreeItemNameStatus", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();
	}

	public void updatePendingItemRemarks(String strRemarks, int itemId,
			int orderDetailId, int isPicked, String store, double price) {

		// A null remark is replaced with an empty string because a null bind argument would throw;
		// the numbers are bound as their String.valueOf text and SQLite's column affinity stores
		// them as numbers.
		strRemarks = strRemarks == null ? "" : strRemarks;

		Cursor cursor = database.rawQuery(
				"UPDATE order_items_pending SET Remarks=?,IsPicked=?,Price=? WHERE OrderDetailID=? AND ItemId=? AND Store=?",
				new String[] { strRemarks, String.valueOf(isPicked),
						String.valueOf(price),
						String.valueOf(orderDetailId),
						String.valueOf(itemId), store });

		if (cursor.getCount() != 0) {
			Log.d("updateeeeeeee", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();
	}

	public void updatePendingItem(String strRemarks, int itemId,
			int orderDetailId, int isPicked, String store, double price,
			int quantity, double total, int cartId, double minPurchaseCust,
			String minPurchaseDisp, int isModified, int groupNo, String status, String barCode) {

		// Every pending row of the order line matched by order, item, store and CartID is updated
		// with no IsPicked filter, so if the line has both a picked and an unpicked row both
		// receive these values and the same IsPicked; processPendingItem deletes the other row
		// first where it needs them apart. minPurchaseDisp and barCode are bound directly, so they
		// must not be null.
		strRemarks = strRemarks == null ? "" : strRemarks;

		Cursor cursor = database.rawQuery(
				"UPDATE order_items_pending SET Remarks=?,IsPicked=?,Price=?,Quantity=?,Total=?,MinPurchase_cust=?,MinPurchaseDisp=?,IsModified=?,BarCode=? WHERE OrderDetailID=? AND ItemId=? AND Store=? AND CartID=?",
				new String[] { strRemarks, String.valueOf(isPicked),
						String.valueOf(price),
						String.valueOf(quantity),
						String.valueOf(total),
						String.valueOf(minPurchaseCust),
						minPurchaseDisp,
						String.valueOf(isModified), barCode,
						String.valueOf(orderDetailId),
						String.valueOf(itemId), store,
						String.valueOf(cartId) });

		// getCount runs the UPDATE, as with the other rawQuery updates here.
		if (cursor.getCount() != 0) {
			Log.d("updateeeeeeee", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();

		// Group follow-up, keyed only by GroupNo, so it reaches rows of any order and store that
		// share the number. Unpicking (isPicked 0) resets the whole group, this row included, to
		// 0; picking with status "Review" marks every other item in the group 2; picking with any
		// other status leaves the group alone.
		if (groupNo != 0) {

			if (isPicked == 0) {
				Cursor groupCursor = database.rawQuery(
						"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=?",
						new String[] { String.valueOf(0), String.valueOf(groupNo) });

				if (groupCursor.getCount() != 0) {
					Log.d("updateeeeeeee CHILD_QUERY", "" + groupCursor.getCount());
					groupCursor.moveToFirst();
				}
				groupCursor.close();
			} else if (status.equalsIgnoreCase("Review")) {
				Cursor groupCursor = database.rawQuery(
						"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=? AND ItemId!=?",
						new String[] { String.valueOf(2), String.valueOf(groupNo), String.valueOf(itemId) });

				if (groupCursor.getCount() != 0) {
					Log.d("updateeeeeeee CHILD_QUERY", "" + groupCursor.getCount());
					groupCursor.moveToFirst();
				}
				groupCursor.close();
			}
		}
	}

	public void processPendingItem(String strRemarks, int itemId,
			int orderDetailId, int isPicked, String store, double price,
			int quantity, int altQuantity, int cartId, double minPurchaseCust,
			String minPurchaseDisp, int isModified, String status, String barCode) {

		// Applies one picking action to a pending order line. Status "Items" sets the whole line
		// to isPicked with quantity and splits off altQuantity with the other status when quantity
		// differs from the stored amount. "Found" and "Review" move quantity between the picked
		// and unpicked rows of the line, merging, splitting or deleting rows and recomputing the
		// linked free-item quantity for non-group offers. Any row inserted is built from the last
		// row read.
		List<Item> pendingItemsList = new ArrayList<Item>();

		Boolean hasCart = false, hasRev = false;
		int revQty = 0, carQty = 0;
		strRemarks = strRemarks == null ? "" : strRemarks;

		// "Items" reads every row of the line whatever its IsPicked.
		if (status.equalsIgnoreCase("Items")) {
			if (countAndClose(database.rawQuery(
					"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND CartID=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store,
							String.valueOf(cartId) })) != 0) {
				itemCursor = database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(cartId) });
			} else {
				itemCursor = null;
			}
		} else if (status.equalsIgnoreCase("Review")
				|| status.equalsIgnoreCase("Found")) {

			// The first choice is rows already in the requested isPicked status, and hasCart and
			// hasRev stay false then. Only when none exist does Found fall back to the picked rows
			// (hasCart) and Review to the unpicked rows (hasRev).
			if (countAndClose(database.rawQuery(
					"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
					new String[] { String.valueOf(orderDetailId),
							String.valueOf(itemId), store,
							String.valueOf(isPicked), String.valueOf(cartId) })) != 0) {
				itemCursor = database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(isPicked), String.valueOf(cartId) });
			} else if (status.equalsIgnoreCase("Found")) {
				if (countAndClose(database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(1), String.valueOf(cartId) })) != 0) {

					itemCursor = database.rawQuery(
							"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
							new String[] { String.valueOf(orderDetailId),
									String.valueOf(itemId), store,
									String.valueOf(1), String.valueOf(cartId) });
					hasCart = true;

				} else {
					itemCursor = null;
				}
			} else if (status.equalsIgnoreCase("Review")) {
				if (countAndClose(database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(0), String.valueOf(cartId) })) != 0) {

					itemCursor = database.rawQuery(
							"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
							new String[] { String.valueOf(orderDetailId),
									String.valueOf(itemId), store,
									String.valueOf(0), String.valueOf(cartId) });
					hasRev = true;

				} else {
					itemCursor = null;
				}
			}

			// carQty is the Quantity of the last picked row of the line, 0 when none; it is
			// compared with quantity below to choose between a full and a partial move.
			if (status.equalsIgnoreCase("Found")) {
				Cursor carCursor = null;
				if (countAndClose(database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(1), String.valueOf(cartId) })) != 0) {

					carCursor = database.rawQuery(
							"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
							new String[] { String.valueOf(orderDetailId),
									String.valueOf(itemId), store,
									String.valueOf(1), String.valueOf(cartId) });
				}
				if (carCursor != null) {
					if (carCursor.moveToFirst()) {
						do {
							carQty = carCursor.getInt(carCursor
									.getColumnIndex("Quantity"));
						} while (carCursor.moveToNext());
					}
					carCursor.close();
				}
			}

			// revQty is the Quantity of the last unpicked row of the line, 0 when none, compared
			// with quantity below in the same way as carQty.
			if (status.equalsIgnoreCase("Review")) {
				Cursor revCursor = null;
				if (countAndClose(database.rawQuery(
						"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
						new String[] { String.valueOf(orderDetailId),
								String.valueOf(itemId), store,
								String.valueOf(0), String.valueOf(cartId) })) != 0) {

					revCursor = database.rawQuery(
							"SELECT * FROM order_items_pending WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=?",
							new String[] { String.valueOf(orderDetailId),
									String.valueOf(itemId), store,
									String.valueOf(0), String.valueOf(cartId) });
				}
				if (revCursor != null) {
					if (revCursor.moveToFirst()) {
						do {
							revQty = revCursor.getInt(revCursor
									.getColumnIndex("Quantity"));
						} while (revCursor.moveToNext());
					}
					revCursor.close();
				}
			}
		}

		// uom keeps the last non-null UOM across rows and defaults to an empty string so the KG
		// tests below can call equalsIgnoreCase on it.
		String uom = "";
		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				String remarks = strRemarks;
				Item item;
				int cart_id;
				int offerId;
				int rowItemId;
				int qty;
				int rowOrderDetailId;
				int isGroup;
				int offerQty;
				int purchaseQty;
				int rowQuantity;
				int rowGroupNo;
				// Each pass overwrites these locals, so after the loop they describe the last row
				// read. qty and rowQuantity both hold that row's stored Quantity, read before any
				// update below changes it.
				do {
					// Caller values replace the stored MinPurchaseDisp, IsModified, BarCode,
					// Price, Quantity and IsPicked on the item, and MinPurchase is set from
					// minPurchaseCust; every other field comes from the row.
					item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					cart_id = itemCursor.getInt(itemCursor.getColumnIndex("CartID"));
					item.setCartId(cart_id);
					item.setMinPurchaseDisp(minPurchaseDisp);
					if (itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null) {
						uom = itemCursor.getString(itemCursor.getColumnIndex("UOM"));
					}
					item.setUom(uom);
					offerId = itemCursor.getInt(itemCursor.getColumnIndex("OfferID"));
					item.setOfferId(offerId);
					item.setIsModified(isModified);
					item.setMinPurchase(minPurchaseCust);
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(barCode);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					rowItemId = itemCursor.getInt(itemCursor.getColumnIndex("ItemId"));
					item.setItemId(rowItemId);
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(price);
					item.setQuantity(quantity);

					qty = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setTotal(itemCursor.getInt(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(isPicked);
					rowOrderDetailId = itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID"));
					item.setOrderId(rowOrderDetailId);
					// remarks starts as the passed text and is replaced by any non-null stored
					// Remarks, so the caller's text is used only when the rows' Remarks are NULL;
					// a stored empty remark still wins.
					if (itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null) {
						remarks = itemCursor.getString(itemCursor.getColumnIndex("Remarks"));
					}
					item.setRemarks(remarks);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					isGroup = itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer"));
					item.setIsGroupOffer(isGroup);
					offerQty = itemCursor.getInt(itemCursor.getColumnIndex("OfferQty"));
					item.setOfferQty(offerQty);
					purchaseQty = itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty"));
					item.setPurchaseQty(purchaseQty);

					rowQuantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));

					rowGroupNo = itemCursor.getInt(itemCursor.getColumnIndex("GroupNo"));
					item.setGroupNo(rowGroupNo);
					int availed = itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer"));
					item.setAviledOffer(availed);
				} while (itemCursor.moveToNext());
				itemCursor.close();

				// With price 10, one stored row of 5, quantity 3 and altQuantity 2, the line
				// becomes picked 3 with total 30, and since 3 differs from 5 an unpicked row of 2
				// with total 20 is inserted. When quantity equals the stored amount nothing is
				// inserted.
				if (status.equalsIgnoreCase("Items")) {
					if (isPicked == 1) {
						double totalAmt = quantity * price;
						// With status "Items" and isPicked 1, updatePendingItem's group follow-up
						// leaves the offer group as it is.
						updatePendingItem(remarks, rowItemId,
								rowOrderDetailId, 1, store, price, quantity,
								totalAmt, cart_id, minPurchaseCust,
								minPurchaseDisp, isModified, rowGroupNo, status, barCode);

						if (quantity != qty) {
							// For KG items the inserted row keeps totalAmt as quantity times price
							// instead of altQuantity times price.
							if (!uom.equalsIgnoreCase("KG")) {
								totalAmt = altQuantity * price;
							}
							item.setQuantity(altQuantity);
							item.setTotal(totalAmt);
							item.setIsPicked(0);
							// rowQuantity is the stored Quantity read before the update; when it
							// is 0 the list stays empty and no row is inserted.
							if (rowQuantity > 0) {
								pendingItemsList.add(item);
							}
							insertPendingItems(pendingItemsList);
						}
					} else if (isPicked == 0) {
						// Mirror for unpicking: the line becomes unpicked with quantity, the
						// difference goes into a new picked row of altQuantity, and the update's
						// group follow-up resets IsPicked to 0 across the row's GroupNo.
						double totalAmt = quantity * price;
						updatePendingItem(remarks, rowItemId,
								rowOrderDetailId, 0, store, price, quantity,
								totalAmt, cart_id, minPurchaseCust,
								minPurchaseDisp, isModified, rowGroupNo, status, barCode);

						if (quantity != qty) {

							if (!uom.equalsIgnoreCase("KG")) {
								totalAmt = altQuantity * price;
							}
							item.setQuantity(altQuantity);
							item.setTotal(totalAmt);
							item.setIsPicked(1);
							if (rowQuantity > 0) {
								pendingItemsList.add(item);
							}
							insertPendingItems(pendingItemsList);
						}

					}
				} else if (status.equalsIgnoreCase("Found")) {

					// hasCart means no row had the requested status and the picked rows were read.
					// With price 10, picked 5, quantity 3 and altQuantity 2, the picked row
					// becomes 2 with total 20, and an unpicked row of 3 with total 30 is inserted
					// below.
					if (hasCart) {

						double qtyChange = altQuantity * price;
						// With altQuantity 0 or less the picked rows are deleted instead of
						// shrunk.
						if (altQuantity > 0) {
							updatePendingItem(remarks, rowItemId,
									rowOrderDetailId, 1, store, price,
									altQuantity, qtyChange, cart_id,
									minPurchaseCust, minPurchaseDisp,
									isModified, rowGroupNo, status, barCode);
							if (isGroup == 0 && offerId > 0 && offerQty > 0
									&& purchaseQty > 0) {
								// calcQty is offerQty for each whole multiple of purchaseQty in
								// quantity: quantity 7, purchaseQty 3 and offerQty 1 give (7 − 1)
								// / 3 × 1 = 2. The purchaseQty > 0 test keeps the % and / from
								// dividing by zero, and group offers (isgroupoffer not 0) are left
								// out.
								int calcQty = ((quantity - quantity
										% purchaseQty) / purchaseQty)
										* offerQty;
								updatePendingFreeItemQuantity(calcQty,
										cart_id, store, 1);
							}
						} else {

							// updatePendingItem is not called on this path, so after the delete
							// the group follow-up is done here: unpicking resets the group to 0,
							// and anything else marks the other items of the group 2, without the
							// "Review" test.
							database.delete("order_items_pending",
									"OrderDetailID=? AND Store=? AND ItemId=? AND IsPicked=? AND CartID=?",
									new String[] { String.valueOf(rowOrderDetailId), store,
											String.valueOf(rowItemId),
											String.valueOf(1),
											String.valueOf(cart_id) });
							Cursor groupCursor;
							if (rowGroupNo != 0) {
								if (isPicked == 0) {
									groupCursor = database.rawQuery(
											"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=?",
											new String[] { String.valueOf(0),
													String.valueOf(rowGroupNo) });
								} else {
									groupCursor = database.rawQuery(
											"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=? AND ItemId!=?",
											new String[] { String.valueOf(2),
													String.valueOf(rowGroupNo),
													String.valueOf(rowItemId) });
								}
								if (groupCursor.getCount() != 0) {
									Log.d("updateeeeeeee CHILD_QUERY",
											"" + groupCursor.getCount());
									groupCursor.moveToFirst();
								}
								groupCursor.close();
							}
						}

						// The moved quantity is inserted as an unpicked row; for KG its total
						// stays at qtyChange, altQuantity times price, rather than quantity times
						// price.
						if (quantity > 0) {

							double totalAmt = qtyChange;
							if (!uom.equalsIgnoreCase("KG")) {
								totalAmt = quantity * price;
							}
							item.setQuantity(quantity);
							item.setTotal(totalAmt);
							item.setIsPicked(0);
							if (rowQuantity > 0) {
								pendingItemsList.add(item);
							}
							insertPendingItems(pendingItemsList);
						}
					} else {
						// Rows with the requested status were read here. With isPicked 0, price
						// 10, unpicked row 2, picked 3 and quantity 3, quantity equals carQty, so
						// the picked row is deleted and the read row becomes unpicked 5 with total
						// 50.
						if (quantity == carQty) {
							// The picked row is deleted before updatePendingItem runs because that
							// update matches the line by CartID without IsPicked and would
							// otherwise write the merged quantity and status onto the picked row
							// too.
							database.delete("order_items_pending",
									"OrderDetailID=? AND Store=? AND ItemId=? AND IsPicked=? AND CartID=?",
									new String[] { String.valueOf(rowOrderDetailId), store,
											String.valueOf(rowItemId),
											String.valueOf(1),
											String.valueOf(cart_id) });

							double quantityChange = (quantity + rowQuantity)
									* price;
							updatePendingItem(remarks, rowItemId,
									rowOrderDetailId, 0, store, price,
									(quantity + rowQuantity), quantityChange,
									cart_id, minPurchaseCust,
									minPurchaseDisp, isModified, rowGroupNo, status, barCode);

							if (isGroup == 0 && offerId > 0 && offerQty > 0
									&& purchaseQty > 0) {
								// The free quantity follows the merged unpicked amount, quantity +
								// rowQuantity, using the same multiple-of-PurchaseQty rule.
								int calcQty = (((quantity + rowQuantity)
										- ((quantity + rowQuantity) % purchaseQty)) / purchaseQty)
										* offerQty;
								updatePendingFreeItemQuantity(calcQty,
										cart_id, store, 0);

							}

						} else {
							// Partial move, done by updatePendingItemQuantities, which touches
							// only rows flagged IsModified 1. The unpicked row gets quantity +
							// rowQuantity and the picked row gets carQty − quantity. Example: read
							// row 2, picked 5, quantity 3 gives 5 unpicked and 2 picked. With no
							// picked row (carQty 0) nothing changes.
							if (carQty > 0) {
								updatePendingItemQuantities(remarks,
										rowItemId, rowOrderDetailId, 0, store,
										price, (quantity + rowQuantity),
										(quantity + rowQuantity) * price,
										cart_id, minPurchaseCust,
										minPurchaseDisp, isModified,
										rowGroupNo, status, barCode);

								updatePendingItemQuantities(remarks,
										rowItemId, rowOrderDetailId, 1, store,
										price, (carQty - quantity), (carQty - quantity)
												* price, cart_id,
										minPurchaseCust, minPurchaseDisp,
										isModified, rowGroupNo, status, barCode);

								if (isGroup == 0 && offerId > 0 && offerQty > 0
										&& purchaseQty > 0) {
									int calcQty = (((quantity + rowQuantity)
											- ((quantity + rowQuantity) % purchaseQty)) / purchaseQty)
											* offerQty;
									updatePendingFreeItemQuantity(calcQty,
											cart_id, store, 0);
								}

							}
						}
					}
				} else if (status.equalsIgnoreCase("Review")) {

					// Mirror of hasCart for Review: no row had the requested status, so the
					// unpicked rows were read. They shrink to altQuantity, or are deleted when
					// altQuantity is not positive, and quantity is inserted as a picked row; with
					// price 10, unpicked 5, quantity 3 and altQuantity 2 this leaves unpicked 2
					// with total 20 and picked 3 with total 30.
					if (hasRev) {

						double reviewAmt = altQuantity * price;
						if (altQuantity > 0) {
							// This update passes isPicked 0, so updatePendingItem's follow-up
							// resets the row's GroupNo, if any, to 0.
							updatePendingItem(remarks, rowItemId,
									rowOrderDetailId, 0, store, price,
									altQuantity, reviewAmt, cart_id,
									minPurchaseCust, minPurchaseDisp,
									isModified, rowGroupNo, status, barCode);
							if (isGroup == 0 && offerId > 0 && offerQty > 0
									&& purchaseQty > 0) {
								int calcQty = ((quantity - quantity
										% purchaseQty) / purchaseQty)
										* offerQty;
								updatePendingFreeItemQuantity(calcQty,
										cart_id, store, 1);
							}
						} else {

							// The unpicked rows are deleted, and the group handling below repeats
							// updatePendingItem's rules without its "Review" test.
							database.delete("order_items_pending",
									"OrderDetailID=? AND Store=? AND ItemId=? AND IsPicked=? AND CartID=?",
									new String[] { String.valueOf(rowOrderDetailId), store,
											String.valueOf(rowItemId),
											String.valueOf(0),
											String.valueOf(cart_id) });

							Cursor groupCursor;
							if (rowGroupNo != 0) {
								if (isPicked == 0) {
									groupCursor = database.rawQuery(
											"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=?",
											new String[] { String.valueOf(0),
													String.valueOf(rowGroupNo) });
								} else {
									groupCursor = database.rawQuery(
											"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=? AND ItemId!=?",
											new String[] { String.valueOf(2),
													String.valueOf(rowGroupNo),
													String.valueOf(rowItemId) });
								}
								if (groupCursor.getCount() != 0) {
									Log.d("updateeeeeeee CHILD_QUERY",
											"" + groupCursor.getCount());
									groupCursor.moveToFirst();
								}
								groupCursor.close();
							}
						}

						// For KG items the inserted picked row keeps reviewAmt, altQuantity times
						// price, rather than quantity times price.
						if (quantity > 0) {
							double totalAmt = reviewAmt;
							if (!uom.equalsIgnoreCase("KG")) {
								totalAmt = quantity * price;
							}
							item.setQuantity(quantity);
							item.setTotal(totalAmt);
							item.setIsPicked(1);
							if (rowQuantity > 0) {
								pendingItemsList.add(item);
							}
							insertPendingItems(pendingItemsList);
						}
					} else {
						// The whole unpicked quantity moves to picked. The unpicked row is deleted
						// first, for the same CartID reason as in Found, and the read row becomes
						// picked with quantity + rowQuantity.
						if (quantity == revQty) {

							database.delete("order_items_pending",
									"OrderDetailID=? AND Store=? AND ItemId=? AND IsPicked=? AND CartID=?",
									new String[] { String.valueOf(rowOrderDetailId), store,
											String.valueOf(rowItemId),
											String.valueOf(0),
											String.valueOf(cart_id) });

							double quantityChange = (quantity + rowQuantity)
									* price;
							updatePendingItem(remarks, rowItemId,
									rowOrderDetailId, 1, store, price,
									(quantity + rowQuantity), quantityChange,
									cart_id, minPurchaseCust,
									minPurchaseDisp, isModified, rowGroupNo, status, barCode);
							if (isGroup == 0 && offerId > 0 && offerQty > 0
									&& purchaseQty > 0) {
								int calcQty = (((quantity + rowQuantity)
										- ((quantity + rowQuantity) % purchaseQty)) / purchaseQty)
										* offerQty;
								updatePendingFreeItemQuantity(calcQty,
										cart_id, store, 1);

							}

						} else {
							// Partial move: both rows of the line are deleted and rebuilt by
							// insertion. The picked row gets quantity + rowQuantity and the unpicked
							// row gets revQty − quantity. Example: read row 2, unpicked 5,
							// quantity 3 gives picked 5 and unpicked 2. Each insert is skipped
							// when its quantity is not positive, and both also need a positive
							// stored quantity.
							if (revQty > 0) {
								database.delete("order_items_pending",
										"OrderDetailID=? AND Store=? AND ItemId=? AND CartID=?",
										new String[] { String.valueOf(rowOrderDetailId), store,
												String.valueOf(rowItemId),
												String.valueOf(cart_id) });

								if (quantity + rowQuantity > 0) {

									pendingItemsList.clear();
									item.setQuantity(quantity + rowQuantity);
									item.setTotal((quantity + rowQuantity)
											* price);
									item.setIsPicked(1);
									if (rowQuantity > 0) {
										pendingItemsList.add(item);
									}
									insertPendingItems(pendingItemsList);
								}
								if (revQty - quantity > 0) {
									pendingItemsList.clear();
									item.setQuantity(revQty - quantity);
									item.setTotal((revQty - quantity)
											* price);
									item.setIsPicked(0);
									if (rowQuantity > 0) {
										pendingItemsList.add(item);
									}
									insertPendingItems(pendingItemsList);
								}

								if (isGroup == 0 && offerId > 0 && offerQty > 0
										&& purchaseQty > 0) {
									int calcQty = (((quantity + rowQuantity)
											- ((quantity + rowQuantity) % purchaseQty)) / purchaseQty)
											* offerQty;
									updatePendingFreeItemQuantity(calcQty,
											cart_id, store, 1);
								}

							}
						}
					}
				}
			}
		}
	}

	/** Insert a received push notification **/

	public void insertPushNotification(String message, String type,
			String path, String dateTime, String transactionId,
			String deliveryDateTime) {
		// Adds one notification with picked_status 0, so hasPendingNotificationDueSoon and
		// updateNotificationStatuses see it until its status changes. message and dateTime fill
		// NOT NULL columns; SQLiteDatabase.insert reports a failed insert by returning -1 rather
		// than throwing.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("type", type);
		values.put("path", path);
		values.put("date_time", dateTime);
		values.put("transaction_id", transactionId);
		values.put("delivery_date_time", deliveryDateTime);
		values.put("picked_status", 0);
		db.insert("push_notifications", null, values);
	}

	/** Update quantities of a modified pending item with the given picked status **/

	public void updatePendingItemQuantities(String strRemarks, int itemId,
			int orderDetailId, int isPicked, String store, double price,
			int quantity, double total, int cartId, double minPurchaseCust,
			String minPurchaseDisp, int isModified, int groupNo, String status, String barCode) {

		strRemarks = strRemarks == null ? "" : strRemarks;

		// Narrower than updatePendingItem: the row must also match isPicked and already have
		// IsModified 1, and IsPicked itself is not changed. A row whose IsModified is 0 is left
		// untouched while the group follow-up below still runs, and the isModified argument
		// becomes the row's new flag.
		Cursor cursor = database.rawQuery(
				"UPDATE order_items_pending SET Remarks=?,Price=?,Quantity=?,Total=?,MinPurchase_cust=?,MinPurchaseDisp=?,IsModified=?,BarCode=? WHERE OrderDetailID=? AND ItemId=? AND Store=? AND IsPicked=? AND CartID=? AND IsModified=?",
				new String[] { strRemarks,
						String.valueOf(price),
						String.valueOf(quantity),
						String.valueOf(total),
						String.valueOf(minPurchaseCust),
						minPurchaseDisp,
						String.valueOf(isModified), barCode,
						String.valueOf(orderDetailId),
						String.valueOf(itemId), store,
						String.valueOf(isPicked),
						String.valueOf(cartId), String.valueOf(1) });

		if (cursor.getCount() != 0) {
			Log.d("updateeeeeeee", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();

		// Same GroupNo-only follow-up as in updatePendingItem, reaching matching rows of any order
		// and store.
		if (groupNo != 0) {

			if (isPicked == 0) {
				Cursor groupCursor = database.rawQuery(
						"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=?",
						new String[] { String.valueOf(0), String.valueOf(groupNo) });

				if (groupCursor.getCount() != 0) {
					Log.d("updateeeeeeee CHILD_QUERY", "" + groupCursor.getCount());
					groupCursor.moveToFirst();
				}
				groupCursor.close();
			} else if (status.equalsIgnoreCase("Review")) {
				Cursor groupCursor = database.rawQuery(
						"UPDATE order_items_pending SET IsPicked=? WHERE GroupNo=? AND ItemId!=?",
						new String[] { String.valueOf(2), String.valueOf(groupNo), String.valueOf(itemId) });

				if (groupCursor.getCount() != 0) {
					Log.d("updateeeeeeee CHILD_QUERY", "" + groupCursor.getCount());
					groupCursor.moveToFirst();
				}
				groupCursor.close();
			}
		}
	}

	/** Insert items in Delivery table **/

	public void insertDeliveryItems(List<Item> itemList) {

		// One insert per item, with no transaction, so a failed insert leaves earlier rows in
		// place and the loop goes on. Null strings are left out and stored as SQL NULL, while the
		// offer texts and Store are put even when null, and those NOT NULL columns then make that
		// insert fail. An empty list inserts nothing.
		for (Item item : itemList) {
			ContentValues values = new ContentValues();

			if (item.getBarCode() != null) {
				values.put("BarCode", item.getBarCode());
			}

			if (item.getBusinessTypeCategoryName() != null) {
				values.put("BusinessTypeCategoryName", item.getBusinessTypeCategoryName());
			}

			if (item.getDescription() != null) {
				values.put("Description", item.getDescription());
			}

			values.put("Discount", item.getDiscount());

			if (item.getImagePath() != null) {
				values.put("ImagePath", item.getImagePath());
			}

			values.put("ItemId", item.getItemId());

			if (item.getItemName() != null) {
				values.put("ItemName", item.getItemName());
			}

			if (item.getPlanoLabel() != null) {
				values.put("PlanoLabel", item.getPlanoLabel());
			}

			if (item.getItemMrps() != null) {
				values.put("ItemMRPs", item.getItemMrps());
			}

			if (item.getSkuCode() != null) {
				values.put("SKUCode", item.getSkuCode());
			}

			values.put("Price", item.getPrice());
			values.put("Quantity", item.getQuantity());
			values.put("Total", item.getTotal());
			values.put("IsPicked", item.getPicked());
			values.put("IsReturn", item.isReturned());
			values.put("OrderDetailID", item.getOrderId());
			values.put("Store", item.getStoreName());

			values.put("MinPurchase", item.getMinPurchase());
			values.put("MinPurchase_cust", item.getMinPurchaseCust());
			if (item.getMinPurchaseDisp() != null) {
				values.put("MinPurchaseDisp", item.getMinPurchaseDisp());
			}
			if (item.getUom() != null) {
				values.put("UOM", item.getUom());
			}
			values.put("OfferID", item.getOfferId());
			values.put("IsModified", item.getIsModified());
			values.put("MasterCartID", item.getMasterCartId());
			values.put("CartID", item.getCartId());

			values.put("OfferDescription", item.getOfferDescription());
			values.put("MasterItemName", item.getMasterItemName());
			values.put("FreeItemName", item.getFreeItemName());

			values.put("isgroupoffer", item.getIsGroupOffer());
			values.put("OfferQty", item.getOfferQty());
			values.put("PurchaseQty", item.getPurchaseQty());
			values.put("GroupNo", item.getGroupNo());
			values.put("AvailedOffer", item.getAviledOffer());
			// IsChecked is stored as 1 or 0 from the boolean.
			values.put("IsChecked", item.isItemChecked() ? 1 : 0);

			database.insert("order_items_delivery", null, values);
		}
	}

	/**
	 * Fetch list of orders by store with QR code and asset details
	 **/

	public List<BusinessUserOrderDetails> getBusinessUserOrdersWithQr(
			String store) {
		// Builds one BusinessUserOrderDetails per order row of the store, in the order SQLite
		// returns them, including the QR code and asset columns. Remarks feeds
		// setPickCellStatusText, DeliverySlot1 feeds setDeliverySlot and DeliverySlot feeds
		// setSlot, matching how insertBusinessUserOrders writes them. No rows gives an empty list.
		List<BusinessUserOrderDetails> orderDetailsList = new ArrayList<BusinessUserOrderDetails>();
		if (countAndClose(database.rawQuery(
				"SELECT * FROM business_user_order WHERE Store=? ",
				new String[] { store })) != 0) {
			businessOrderCursor = database.rawQuery(
					"SELECT * FROM business_user_order WHERE Store=? ",
					new String[] { store });
		} else {
			businessOrderCursor = null;
		}

		if (businessOrderCursor != null) {

			// looping through all rows and adding to list
			if (businessOrderCursor.moveToFirst()) {
				do {

					String qrCode = null, address1 = null, address2 = null, businessBranchName = null, businessName = null, businessTypeName = null, createdDate = null, customerOrderSource = null, customerRemarks = null, remarks = null, deliveryDate = null, deliveryMobile = null, deliveryName = null, deliverySlot1 = null, email = null, langitude = null, latitude = null, locality = null, mobile = null, name = null, orderDate = null, paymentMode = null, status1 = null, storeBranchEmail = null, storeBranchPhone = null, storeBranchPincode = null, transactionId = null, shipmentId = null, userNamePickUp = null, deliverySlot = null, distance = null, carriedAssets = null, pendingAssets = null;

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("QRCode")) != null) {
						qrCode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("QRCode"));
					}

					int userOrderId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("BusinessUserOrderId"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1")) != null) {
						address1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2")) != null) {
						address2 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName")) != null) {
						businessBranchName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName")) != null) {
						businessName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName")) != null) {
						businessTypeName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate")) != null) {
						createdDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate"));
					}

					int customerAddressDetailsId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerAddressDetailsID"));

					int customerId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("customerid"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource")) != null) {
						customerOrderSource = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource"));
					}

					int customerOrderStatusId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerOrderStatusID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks")) != null) {
						customerRemarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks")) != null) {
						remarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate")) != null) {
						deliveryDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate"));
					}
					int deliveryCharges = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryCharges"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile")) != null) {
						deliveryMobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname")) != null) {
						deliveryName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname"));
					}

					int deliveryPinCode = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinCode"));

					int deliveryPinNo = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinNo"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1")) != null) {
						deliverySlot1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email")) != null) {
						email = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email"));
					}

					// Any non-zero IsDefaultAddress reads as true; insertBusinessUserOrders stores
					// the boolean as 1 or 0.
					Boolean isDefaultAddress = businessOrderCursor
							.getInt(businessOrderCursor.getColumnIndex("IsDefaultAddress")) != 0;

					// Langitude and Latitude are read as text with no null check, and an integer
					// stored there comes back as its text.
					langitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Langitude"));

					latitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Latitude"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity")) != null) {
						locality = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile")) != null) {
						mobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name")) != null) {
						name = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name"));
					}

					int numberOfItem = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("NoofItems"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate")) != null) {
						orderDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate"));
					}

					int orderDetailId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("OrderDetailID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode")) != null) {
						paymentMode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode"));
					}

					int paymentModeId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("PaymentModeID"));

					int sno = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("sno"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1")) != null) {
						status1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1"));
					}
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail")) != null) {
						storeBranchEmail = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone")) != null) {
						storeBranchPhone = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode")) != null) {
						storeBranchPincode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode"));
					}

					double subTotal = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("subtotal"));

					int tax = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("Tax"));

					double total = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("Total"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId")) != null) {
						transactionId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId"));
					}

					int vatPercentage = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("VATPercentage"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId")) != null) {
						shipmentId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp")) != null) {
						userNamePickUp = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot")) != null) {
						deliverySlot = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot"));
					}
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance")) != null) {
						distance = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance"));
					}

					int carriedAssetCount = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CarriedAssetCount"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CarriedAssets")) != null) {
						carriedAssets = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CarriedAssets"));
					}
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PendingAssets")) != null) {
						pendingAssets = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PendingAssets"));
					}

					BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setAddress1(address1);
					orderDetails.setAddress2(address2);
					orderDetails.setBusinessBranchName(businessBranchName);
					orderDetails.setBusinessName(businessName);
					orderDetails.setBusinessTypeName(businessTypeName);
					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setCreatedDate(createdDate);
					orderDetails.setCustomerAddressDetailsId(customerAddressDetailsId);
					orderDetails.setCustomerId(customerId);
					orderDetails.setCustomerOrderSource(customerOrderSource);
					orderDetails.setCustomerOrderStatusId(customerOrderStatusId);
					orderDetails.setCustomerRemarks(customerRemarks);
					orderDetails.setPickCellStatusText(remarks);
					orderDetails.setDefaultAddress(isDefaultAddress);
					orderDetails.setDeliveryDate(deliveryDate);
					orderDetails.setDeliveryCharges(deliveryCharges);
					orderDetails.setDeliveryMobile(deliveryMobile);
					orderDetails.setDeliveryName(deliveryName);
					orderDetails.setDeliveryPinCode(deliveryPinCode);
					orderDetails.setDeliveryPinNo(deliveryPinNo);
					orderDetails.setDeliverySlot(deliverySlot1);
					orderDetails.setEmail(email);
					orderDetails.setLangitude(langitude);
					orderDetails.setLatitude(latitude);
					orderDetails.setLocality(locality);
					orderDetails.setMobile(mobile);
					orderDetails.setName(name);
					orderDetails.setNoofItems(numberOfItem);
					orderDetails.setOrderDate(orderDate);
					orderDetails.setOrderDetailId(orderDetailId);
					orderDetails.setPaymentMode(paymentMode);
					orderDetails.setPaymentModeId(paymentModeId);
					orderDetails.setSno(sno);
					orderDetails.setStatus1(status1);
					orderDetails.setStoreBranchEmail(storeBranchEmail);
					orderDetails.setStoreBranchPhone(storeBranchPhone);
					orderDetails.setStoreBranchPincode(storeBranchPincode);
					orderDetails.setSubtotal(subTotal);
					orderDetails.setSlot(deliverySlot);
					orderDetails.setTax(tax);
					orderDetails.setTotal(total);
					orderDetails.setTransactionId(transactionId);
					orderDetails.setVatPercentage(vatPercentage);
					orderDetails.setShipmentId(shipmentId);
					orderDetails.setUserNamePickUp(userNamePickUp);
					// Distance is stored as text; parseDouble throws NullPointerException for a
					// NULL Distance and NumberFormatException for text that is not a number, so
					// one such row makes the whole call throw.
					orderDetails.setDistance(Double.parseDouble(distance));
					orderDetails.setStoreName(store);
					orderDetails.setQrcode(qrCode);
					orderDetails.setCarriedAssetsCount(carriedAssetCount);
					orderDetails.setCarriedAssets(carriedAssets);
					orderDetails.setPendingAssets(pendingAssets);

					orderDetailsList.add(orderDetails);

				} while (businessOrderCursor.moveToNext());
			}
			businessOrderCursor.close();
		}

		return orderDetailsList;
	}

	/** Update Notification status (True or False) **/

	public void updateNotificationStatus(String status, String transactionId) {

		// Writes status to picked_status on every notification with this transaction id. The
		// column has INTEGER affinity, so "1" is stored as the integer 1 and still matches a later
		// picked_status=? lookup bound with "0" or "1". A null transactionId cannot be bound.
		Cursor cursor = database.rawQuery(
				"UPDATE push_notifications SET picked_status=? WHERE transaction_id=?",
				new String[] { status, transactionId });

		if (cursor.getCount() != 0) {
			Log.d("updateNotificationStatus", "" + cursor.getCount());
			cursor.moveToFirst();
		}
		cursor.close();
	}

	/** Insert Orders assigned to a Business User **/

	public void insertBusinessUserOrders(
			List<BusinessUserOrderDetails> orderDetailsList) {

		// Appends one order row per element with no duplicate check, so inserting the same list
		// twice gives two rows per order, since BusinessUserOrderId is generated. Null strings are
		// left out and stored as SQL NULL. Store is put even when null, and because that column is
		// NOT NULL a null store makes that row's insert fail.
		for (BusinessUserOrderDetails orderDetails : orderDetailsList) {
			ContentValues values = new ContentValues();

			if (orderDetails.getAddress1() != null) {
				values.put("Address1", orderDetails.getAddress1());
			}

			if (orderDetails.getAddress2() != null) {
				values.put("Address2", orderDetails.getAddress2());
			}

			if (orderDetails.getBusinessBranchName() != null) {
				values.put("BusinessBranchName", orderDetails.getBusinessBranchName());
			}

			if (orderDetails.getBusinessName() != null) {
				values.put("BusinessName", orderDetails.getBusinessName());
			}

			if (orderDetails.getBusinessTypeName() != null) {
				values.put("BusinessTypeName", orderDetails.getBusinessTypeName());
			}

			if (orderDetails.getCreatedDate() != null) {
				values.put("CreatedDate", orderDetails.getCreatedDate());
			}

			values.put("CustomerAddressDetailsID", orderDetails.getCustomerAddressDetailsId());
			values.put("customerid", orderDetails.getCustomerId());

			if (orderDetails.getCustomerOrderSource() != null) {
				values.put("CustomerOrderSource", orderDetails.getCustomerOrderSource());
			}

			values.put("CustomerOrderStatusID", orderDetails.getCustomerOrderStatusId());

			if (orderDetails.getCustomerRemarks() != null) {
				values.put("CustomerRemarks", orderDetails.getCustomerRemarks());
			}

			if (orderDetails.getPickCellStatusText() != null) {
				values.put("Remarks", orderDetails.getPickCellStatusText());
			}

			values.put("DeliveryCharges", orderDetails.getDeliveryCharges());

			if (orderDetails.getDeliveryDate() != null) {
				values.put("DeliveryDate", orderDetails.getDeliveryDate());
			}

			if (orderDetails.getDeliveryMobile() != null) {
				values.put("deliverymobile", orderDetails.getDeliveryMobile());
			}
			if (orderDetails.getDeliveryName() != null) {
				values.put("deliveryname", orderDetails.getDeliveryName());
			}

			values.put("DeliveryPinCode", orderDetails.getDeliveryPinCode());
			values.put("DeliveryPinNo", orderDetails.getDeliveryPinNo());

			if (orderDetails.getDeliverySlot() != null) {
				values.put("DeliverySlot1", orderDetails.getDeliverySlot());
			}

			if (orderDetails.getSlot() != null) {
				values.put("DeliverySlot", orderDetails.getSlot());
			}

			if (orderDetails.getEmail() != null) {
				values.put("Email", orderDetails.getEmail());
			}

			// The boolean is stored as 1 or 0.
			values.put("IsDefaultAddress", orderDetails.isDefaultAddress());

			values.put("Langitude", orderDetails.getLangitude());

			values.put("Latitude", orderDetails.getLatitude());

			if (orderDetails.getLocality() != null) {
				values.put("Locatity", orderDetails.getLocality());
			}

			if (orderDetails.getMobile() != null) {
				values.put("Mobile", orderDetails.getMobile());
			}

			if (orderDetails.getName() != null) {
				values.put("Name", orderDetails.getName());
			}

			values.put("NoofItems", orderDetails.getNoofItems());

			if (orderDetails.getOrderDate() != null) {
				values.put("orderdate", orderDetails.getOrderDate());
			}

			values.put("OrderDetailID", orderDetails.getOrderDetailId());

			if (orderDetails.getPaymentMode() != null) {
				values.put("PaymentMode", orderDetails.getPaymentMode());
			}

			values.put("PaymentModeID", orderDetails.getPaymentModeId());
			values.put("sno", orderDetails.getSno());

			if (orderDetails.getStatus1() != null) {
				values.put("status1", orderDetails.getStatus1());
			}

			if (orderDetails.getStoreBranchEmail() != null) {
				values.put("StoreBranchEmail", orderDetails.getStoreBranchEmail());
			}

			if (orderDetails.getStoreBranchPhone() != null) {
				values.put("StoreBranchPhone", orderDetails.getStoreBranchPhone());
			}

			if (orderDetails.getStoreBranchPincode() != null) {
				values.put("StoreBranchPincode", orderDetails.getStoreBranchPincode());
			}

			values.put("subtotal", orderDetails.getSubtotal());
			values.put("Tax", orderDetails.getTax());
			values.put("Total", orderDetails.getTotal());

			if (orderDetails.getTransactionId() != null) {
				values.put("TransactionId", orderDetails.getTransactionId());
			}

			values.put("VATPercentage", orderDetails.getVatPercentage());

			if (orderDetails.getShipmentId() != null) {
				values.put("ShipmentId", orderDetails.getShipmentId());
			}

			if (orderDetails.getUserNamePickUp() != null) {
				values.put("UserName_PickUp", orderDetails.getUserNamePickUp());
			}

			values.put("Store", orderDetails.getStoreName());
			// Distance goes into a TEXT column; the order readers parse it back with
			// Double.parseDouble.
			values.put("Distance", orderDetails.getDistance());

			if (orderDetails.getQrcode() != null) {
				values.put("QRCode", orderDetails.getQrcode());
			}
			values.put("CarriedAssetCount", orderDetails.getCarriedAssetsCount());
			values.put("CarriedAssets", orderDetails.getCarriedAssets());
			values.put("PendingAssets", orderDetails.getPendingAssets());

			database.insert("business_user_order", null, values);
		}
	}

	/** Insert items into Order table **/

	public void insertOrderItems(List<Item> itemList, String processFrom) {

		// The first item supplies the order id and store for the existing-rows check, so an empty
		// list throws IndexOutOfBoundsException and items of other orders in the list are checked
		// only against the first. If the chosen table already holds any row for that order and
		// store, the whole list is skipped; otherwise every item is inserted.
		int orderId = (itemList.get(0).getOrderId());

		String strStore = (itemList.get(0).getStoreName());

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT * FROM order_items_pending WHERE OrderDetailID=? AND Store=?";
		} else if (processFrom.equalsIgnoreCase("Delivery")) {
			SQL_QUERY = "SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=?";
		} else {
			SQL_QUERY = "SELECT * FROM order_items WHERE OrderDetailID=? AND Store=?";

		}
		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(orderId), strStore })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] {
					String.valueOf(orderId), strStore });
		} else {
			itemCursor = null;
		}

		if (itemCursor == null) {
			for (Item item : itemList) {
				ContentValues values = new ContentValues();

				if (item.getBarCode() != null) {
					values.put("BarCode", item.getBarCode());
				}

				if (item.getBusinessTypeCategoryName() != null) {
					values.put("BusinessTypeCategoryName", item.getBusinessTypeCategoryName());
				}

				if (item.getDescription() != null) {
					values.put("Description", item.getDescription());
				}

				values.put("Discount", item.getDiscount());

				if (item.getImagePath() != null) {
					values.put("ImagePath", item.getImagePath());
				}

				values.put("ItemId", item.getItemId());

				if (item.getItemName() != null) {
					values.put("ItemName", item.getItemName());
				}

				if (item.getPlanoLabel() != null) {
					values.put("PlanoLabel", item.getPlanoLabel());
				}

				if (item.getItemMrps() != null) {
					values.put("ItemMRPs", item.getItemMrps());
				}

				if (item.getSkuCode() != null) {
					values.put("SKUCode", item.getSkuCode());
				}
				values.put("Price", item.getPrice());
				values.put("Quantity", item.getQuantity());
				values.put("Total", item.getTotal());
				values.put("IsPicked", item.getPicked());

				// IsReturn and IsChecked are written only for the delivery table, because a column
				// the other tables lack would make their insert fail.
				if (processFrom.equalsIgnoreCase("Delivery")) {
					values.put("IsReturn", 0);
				}

				values.put("OrderDetailID", item.getOrderId());
				values.put("Store", item.getStoreName());
				values.put("MinPurchase", item.getMinPurchase());
				values.put("MinPurchase_cust", item.getMinPurchaseCust());
				if (item.getMinPurchaseDisp() != null) {
					values.put("MinPurchaseDisp", item.getMinPurchaseDisp());
				}
				if (item.getUom() != null) {
					values.put("UOM", item.getUom());
				}
				values.put("OfferID", item.getOfferId());
				values.put("IsModified", item.getIsModified());
				values.put("MasterCartID", item.getMasterCartId());
				values.put("CartID", item.getCartId());

				values.put("OfferDescription", item.getOfferDescription());
				values.put("MasterItemName", item.getMasterItemName());
				values.put("FreeItemName", item.getFreeItemName());

				values.put("isgroupoffer", item.getIsGroupOffer());
				values.put("OfferQty", item.getOfferQty());
				values.put("PurchaseQty", item.getPurchaseQty());

				values.put("GroupNo", item.getGroupNo());
				values.put("AvailedOffer", item.getAviledOffer());

				if (processFrom.equalsIgnoreCase("Pending")) {
					database.insert("order_items_pending", null, values);
				} else if (processFrom.equalsIgnoreCase("Delivery")) {
					values.put("IsChecked", item.isItemChecked() ? 1 : 0);
					database.insert("order_items_delivery", null, values);
				} else {
					database.insert("order_items", null, values);
				}

			}
		} else {
			// Rows already exist, so the second cursor is closed and nothing is inserted.
			itemCursor.close();
		}
	}

	/** Check has free items in pending items list **/

	public Boolean hasPendingFreeItem(int masterCartId, String store,
			int orderDetailId) {

		// True when the first pending row for this MasterCartID, store and order has a non-zero
		// ItemId; no row or an ItemId of 0 gives false.
		int itemId = 0;
		String SQL_QUERY = "SELECT * FROM order_items_pending WHERE MasterCartID=? AND Store=? AND OrderDetailID=?";

		if (countAndClose(database.rawQuery(
				SQL_QUERY,
				new String[] { String.valueOf(masterCartId), store,
						String.valueOf(orderDetailId) })) != 0) {
			itemCursor = database.rawQuery(
					SQL_QUERY,
					new String[] { String.valueOf(masterCartId), store,
							String.valueOf(orderDetailId) });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				itemId = itemCursor.getInt(itemCursor
						.getColumnIndex("ItemId"));
			}
			itemCursor.close();
		}

		return itemId != 0 ? true : false;
	}

	/** Fetch distinct category name from pending items **/

	public List<Item> getDistinctPendingCategories(int isPicked,
			int orderDetailId, String processFrom, String store) {

		// DISTINCT applies to the whole selected pair, category and OrderDetailID, not only to the
		// parenthesized column; with OrderDetailID fixed by the WHERE clause the pairs differ only
		// by category, and NULL categories collapse into one entry. Quantity is not filtered, so a
		// category whose rows are all 0 still appears, unlike in getPickedItemsByCategory. Each
		// item carries only the category and order id.
		List<Item> pickedList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT DISTINCT(BusinessTypeCategoryName),OrderDetailID FROM order_items_pending WHERE IsPicked=? AND OrderDetailID=? AND Store=?";
		} else {
			SQL_QUERY = "SELECT DISTINCT(BusinessTypeCategoryName),OrderDetailID FROM order_items WHERE IsPicked=? AND OrderDetailID=? AND Store=?";
		}

		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(isPicked),
						String.valueOf(orderDetailId), store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY,
					new String[] { String.valueOf(isPicked),
							String.valueOf(orderDetailId), store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					String businessTypeCategoryName = itemCursor.getString(itemCursor
							.getColumnIndex("BusinessTypeCategoryName")) != null ? itemCursor
							.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName"))
							: null;

					int rowOrderDetailId = itemCursor.getInt(itemCursor
							.getColumnIndex("OrderDetailID"));

					Item item = new Item();
					item.setBusinessTypeCategoryName(businessTypeCategoryName);
					item.setOrderId(rowOrderDetailId);

					pickedList.add(item);

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}

		return pickedList;
	}

	/** Fetch returned items from Delivery table **/

	public List<Item> getReturnedDeliveryItems(int orderDetailId, String store) {

		// Returned delivery rows (IsReturn 1) of the order with positive quantity, mapped with
		// IsReturn and IsChecked since the delivery table has both.
		List<Item> cartItemsList = new ArrayList<Item>();
		if (countAndClose(database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=? AND IsReturn=?",
				new String[] { String.valueOf(orderDetailId), store,
						String.valueOf(1) })) != 0) {
			itemCursor = database.rawQuery(
					"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=? AND IsReturn=?",
					new String[] { String.valueOf(orderDetailId),
							store, String.valueOf(1) });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {

					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));

					int isReturn = itemCursor.getInt(itemCursor.getColumnIndex("IsReturn"));
					int isCheck = itemCursor.getInt(itemCursor.getColumnIndex("IsChecked"));

					item.setReturned(isReturn);
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					int isGroup = itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer"));
					item.setIsGroupOffer(isGroup);
					int offerQty = itemCursor.getInt(itemCursor.getColumnIndex("OfferQty"));
					item.setOfferQty(offerQty);
					int purchaseQty = itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty"));
					item.setPurchaseQty(purchaseQty);

					int groupNo = itemCursor.getInt(itemCursor.getColumnIndex("GroupNo"));
					item.setGroupNo(groupNo);
					int availed = itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer"));
					item.setAviledOffer(availed);
					item.setItemChecked(isCheck != 0);

					if (quantity > 0) {
						cartItemsList.add(item);
					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return cartItemsList;
	}

	/** Fetch distinct category name from Order items table **/

	public List<Item> getDistinctCategories(int orderDetailId,
			String processFrom, String store) {

		// Same DISTINCT pairing as getDistinctPendingCategories over every row of the order
		// whatever its IsPicked; anything other than "Pending" reads order_items.
		List<Item> pickedList = new ArrayList<Item>();

		String SQL_QUERY = null;

		if (processFrom.equalsIgnoreCase("Pending")) {
			SQL_QUERY = "SELECT DISTINCT(BusinessTypeCategoryName),OrderDetailID FROM order_items_pending WHERE OrderDetailID=? AND Store=?";
		} else {
			SQL_QUERY = "SELECT DISTINCT(BusinessTypeCategoryName),OrderDetailID FROM order_items WHERE OrderDetailID=? AND Store=?";
		}

		if (countAndClose(database.rawQuery(SQL_QUERY,
				new String[] { String.valueOf(orderDetailId), store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] {
					String.valueOf(orderDetailId), store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					String businessTypeCategoryName = itemCursor.getString(itemCursor
							.getColumnIndex("BusinessTypeCategoryName")) != null ? itemCursor
							.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName"))
							: null;

					int rowOrderDetailId = itemCursor.getInt(itemCursor
							.getColumnIndex("OrderDetailID"));

					Item item = new Item();
					item.setBusinessTypeCategoryName(businessTypeCategoryName);
					item.setOrderId(rowOrderDetailId);

					pickedList.add(item);

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return pickedList;
	}

	/** Fetch list of orders assigned to Business User by store **/

	public List<BusinessUserOrderDetails> getBusinessUserOrdersByStore(
			String store) {
		// Same mapping as getBusinessUserOrdersWithQr without QRCode and the asset columns, which
		// are not set on the returned objects. A NULL or non-numeric Distance throws here as well.
		List<BusinessUserOrderDetails> orderDetailsList = new ArrayList<BusinessUserOrderDetails>();

		if (countAndClose(database.rawQuery(
				"SELECT * FROM business_user_order WHERE Store=?",
				new String[] { store })) != 0) {
			businessOrderCursor = database.rawQuery(
					"SELECT * FROM business_user_order WHERE Store=?",
					new String[] { store });
		} else {
			businessOrderCursor = null;
		}

		if (businessOrderCursor != null) {

			// looping through all rows and adding to list
			if (businessOrderCursor.moveToFirst()) {
				do {

					String address1 = null, address2 = null, businessBranchName = null, businessName = null, businessTypeName = null, createdDate = null, customerOrderSource = null, customerRemarks = null, remarks = null, deliveryDate = null, deliveryMobile = null, deliveryName = null, deliverySlot1 = null, email = null, langitude = null, latitude = null, locality = null, mobile = null, name = null, orderDate = null, paymentMode = null, status1 = null, storeBranchEmail = null, storeBranchPhone = null, storeBranchPincode = null, transactionId = null, shipmentId = null, userNamePickUp = null, deliverySlot = null, distance = null;

					int userOrderId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("BusinessUserOrderId"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1")) != null) {
						address1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2")) != null) {
						address2 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName")) != null) {
						businessBranchName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName")) != null) {
						businessName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName")) != null) {
						businessTypeName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate")) != null) {
						createdDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate"));
					}

					int customerAddressDetailsId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerAddressDetailsID"));

					int customerId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("customerid"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource")) != null) {
						customerOrderSource = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource"));
					}

					int customerOrderStatusId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerOrderStatusID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks")) != null) {
						customerRemarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks")) != null) {
						remarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate")) != null) {
						deliveryDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate"));
					}
					int deliveryCharges = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryCharges"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile")) != null) {
						deliveryMobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname")) != null) {
						deliveryName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname"));
					}

					int deliveryPinCode = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinCode"));

					int deliveryPinNo = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinNo"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1")) != null) {
						deliverySlot1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email")) != null) {
						email = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email"));
					}

					Boolean isDefaultAddress = businessOrderCursor
							.getInt(businessOrderCursor.getColumnIndex("IsDefaultAddress")) != 0;

					langitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Langitude"));

					latitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Latitude"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity")) != null) {
						locality = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile")) != null) {
						mobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name")) != null) {
						name = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name"));
					}

					int numberOfItem = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("NoofItems"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate")) != null) {
						orderDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate"));
					}

					int orderDetailId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("OrderDetailID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode")) != null) {
						paymentMode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode"));
					}

					int paymentModeId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("PaymentModeID"));

					int sno = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("sno"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1")) != null) {
						status1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1"));
					}
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail")) != null) {
						storeBranchEmail = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone")) != null) {
						storeBranchPhone = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode")) != null) {
						storeBranchPincode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode"));
					}

					double subTotal = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("subtotal"));

					int tax = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("Tax"));

					double total = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("Total"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId")) != null) {
						transactionId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId"));
					}

					int vatPercentage = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("VATPercentage"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId")) != null) {
						shipmentId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp")) != null) {
						userNamePickUp = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp")) != null) {
						userNamePickUp = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot")) != null) {
						deliverySlot = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance")) != null) {
						distance = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance"));
					}

					BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setAddress1(address1);
					orderDetails.setAddress2(address2);
					orderDetails.setBusinessBranchName(businessBranchName);
					orderDetails.setBusinessName(businessName);
					orderDetails.setBusinessTypeName(businessTypeName);
					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setCreatedDate(createdDate);
					orderDetails.setCustomerAddressDetailsId(customerAddressDetailsId);
					orderDetails.setCustomerId(customerId);
					orderDetails.setCustomerOrderSource(customerOrderSource);
					orderDetails.setCustomerOrderStatusId(customerOrderStatusId);
					orderDetails.setCustomerRemarks(customerRemarks);
					orderDetails.setPickCellStatusText(remarks);
					orderDetails.setDefaultAddress(isDefaultAddress);
					orderDetails.setDeliveryDate(deliveryDate);
					orderDetails.setDeliveryCharges(deliveryCharges);
					orderDetails.setDeliveryMobile(deliveryMobile);
					orderDetails.setDeliveryName(deliveryName);
					orderDetails.setDeliveryPinCode(deliveryPinCode);
					orderDetails.setDeliveryPinNo(deliveryPinNo);
					orderDetails.setDeliverySlot(deliverySlot1);
					orderDetails.setEmail(email);
					orderDetails.setLangitude(langitude);
					orderDetails.setLatitude(latitude);
					orderDetails.setLocality(locality);
					orderDetails.setMobile(mobile);
					orderDetails.setName(name);
					orderDetails.setNoofItems(numberOfItem);
					orderDetails.setOrderDate(orderDate);
					orderDetails.setOrderDetailId(orderDetailId);
					orderDetails.setPaymentMode(paymentMode);
					orderDetails.setPaymentModeId(paymentModeId);
					orderDetails.setSno(sno);
					orderDetails.setStatus1(status1);
					orderDetails.setStoreBranchEmail(storeBranchEmail);
					orderDetails.setStoreBranchPhone(storeBranchPhone);
					orderDetails.setStoreBranchPincode(storeBranchPincode);
					orderDetails.setSubtotal(subTotal);
					orderDetails.setSlot(deliverySlot);
					orderDetails.setTax(tax);
					orderDetails.setTotal(total);
					orderDetails.setTransactionId(transactionId);
					orderDetails.setVatPercentage(vatPercentage);
					orderDetails.setShipmentId(shipmentId);
					orderDetails.setUserNamePickUp(userNamePickUp);
					orderDetails.setStoreName(store);
					orderDetails.setDistance(Double.parseDouble(distance));

					orderDetailsList.add(orderDetails);

				} while (businessOrderCursor.moveToNext());
			}
			businessOrderCursor.close();
		}

		return orderDetailsList;
	}

	/** Fetch list of orders assigned to Business User by slot **/

	public List<BusinessUserOrderDetails> getBusinessUserOrdersBySlot(
			String deliverySlot, String store) {
		// deliverySlot is matched against DeliverySlot1. The row's DeliverySlot column is copied
		// to setSlot through slot.
		List<BusinessUserOrderDetails> orderDetailsList = new ArrayList<BusinessUserOrderDetails>();

		if (countAndClose(database.rawQuery(
				"SELECT * FROM business_user_order WHERE DeliverySlot1=? AND Store=?",
				new String[] { deliverySlot, store })) != 0) {
			businessOrderCursor = database.rawQuery(
					"SELECT * FROM business_user_order WHERE DeliverySlot1=? AND Store=?",
					new String[] { deliverySlot, store });
		} else {
			businessOrderCursor = null;
		}

		if (businessOrderCursor != null) {

			// looping through all rows and adding to list
			if (businessOrderCursor.moveToFirst()) {
				do {
					String qrCode = null, address1 = null, address2 = null, businessBranchName = null, businessName = null, businessTypeName = null, createdDate = null, customerOrderSource = null, customerRemarks = null, remarks = null, deliveryDate = null, deliveryMobile = null, deliveryName = null, deliverySlot1 = null, email = null, langitude = null, latitude = null, locality = null, mobile = null, name = null, orderDate = null, paymentMode = null, status1 = null, storeBranchEmail = null, storeBranchPhone = null, storeBranchPincode = null, transactionId = null, shipmentId = null, userNamePickUp = null, slot = null, distance = null;

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("QRCode")) != null) {
						qrCode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("QRCode"));
					}

					int userOrderId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("BusinessUserOrderId"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1")) != null) {
						address1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2")) != null) {
						address2 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Address2"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName")) != null) {
						businessBranchName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessBranchName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName")) != null) {
						businessName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName")) != null) {
						businessTypeName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("BusinessTypeName"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate")) != null) {
						createdDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CreatedDate"));
					}

					int customerAddressDetailsId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerAddressDetailsID"));

					int customerId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("customerid"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource")) != null) {
						customerOrderSource = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerOrderSource"));
					}

					int customerOrderStatusId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("CustomerOrderStatusID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks")) != null) {
						customerRemarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("CustomerRemarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks")) != null) {
						remarks = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Remarks"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate")) != null) {
						deliveryDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliveryDate"));
					}
					int deliveryCharges = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryCharges"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile")) != null) {
						deliveryMobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliverymobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname")) != null) {
						deliveryName = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("deliveryname"));
					}

					int deliveryPinCode = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinCode"));

					int deliveryPinNo = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("DeliveryPinNo"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1")) != null) {
						deliverySlot1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot1"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email")) != null) {
						email = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Email"));
					}

					Boolean isDefaultAddress = businessOrderCursor
							.getInt(businessOrderCursor.getColumnIndex("IsDefaultAddress")) != 0;

					langitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Langitude"));

					latitude = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Latitude"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity")) != null) {
						locality = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Locatity"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile")) != null) {
						mobile = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Mobile"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name")) != null) {
						name = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Name"));
					}

					int numberOfItem = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("NoofItems"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate")) != null) {
						orderDate = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("orderdate"));
					}

					int orderDetailId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("OrderDetailID"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode")) != null) {
						paymentMode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("PaymentMode"));
					}

					int paymentModeId = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("PaymentModeID"));

					int sno = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("sno"));

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1")) != null) {
						status1 = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("status1"));
					}
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail")) != null) {
						storeBranchEmail = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchEmail"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone")) != null) {
						storeBranchPhone = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPhone"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode")) != null) {
						storeBranchPincode = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("StoreBranchPincode"));
					}

					double subTotal = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("subtotal"));

					int tax = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("Tax"));

					double total = businessOrderCursor.getDouble(businessOrderCursor.getColumnIndex("Total"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId")) != null) {
						transactionId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("TransactionId"));
					}

					int vatPercentage = businessOrderCursor.getInt(businessOrderCursor.getColumnIndex("VATPercentage"));
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId")) != null) {
						shipmentId = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("ShipmentId"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp")) != null) {
						userNamePickUp = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("UserName_PickUp"));
					}

					// The store argument was already bound into the query; here it takes each
					// row's Store value, which the WHERE clause makes equal to it, before reaching
					// setStoreName.
					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Store")) != null) {
						store = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Store"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot")) != null) {
						slot = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("DeliverySlot"));
					}

					if (businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance")) != null) {
						distance = businessOrderCursor.getString(businessOrderCursor.getColumnIndex("Distance"));
					}

					BusinessUserOrderDetails orderDetails = new BusinessUserOrderDetails();

					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setAddress1(address1);
					orderDetails.setAddress2(address2);
					orderDetails.setBusinessBranchName(businessBranchName);
					orderDetails.setBusinessName(businessName);
					orderDetails.setBusinessTypeName(businessTypeName);
					orderDetails.setBusinessUserOrderId(userOrderId);
					orderDetails.setCreatedDate(createdDate);
					orderDetails.setCustomerAddressDetailsId(customerAddressDetailsId);
					orderDetails.setCustomerId(customerId);
					orderDetails.setCustomerOrderSource(customerOrderSource);
					orderDetails.setCustomerOrderStatusId(customerOrderStatusId);
					orderDetails.setCustomerRemarks(customerRemarks);
					orderDetails.setPickCellStatusText(remarks);
					orderDetails.setDefaultAddress(isDefaultAddress);
					orderDetails.setDeliveryCharges(deliveryCharges);
					orderDetails.setDeliveryDate(deliveryDate);
					orderDetails.setDeliveryMobile(deliveryMobile);
					orderDetails.setDeliveryName(deliveryName);
					orderDetails.setDeliveryPinCode(deliveryPinCode);
					orderDetails.setDeliveryPinNo(deliveryPinNo);
					orderDetails.setDeliverySlot(deliverySlot1);
					orderDetails.setEmail(email);
					orderDetails.setLangitude(langitude);
					orderDetails.setLatitude(latitude);
					orderDetails.setLocality(locality);
					orderDetails.setMobile(mobile);
					orderDetails.setName(name);
					orderDetails.setNoofItems(numberOfItem);
					orderDetails.setOrderDate(orderDate);
					orderDetails.setOrderDetailId(orderDetailId);
					orderDetails.setPaymentMode(paymentMode);
					orderDetails.setPaymentModeId(paymentModeId);
					orderDetails.setSno(sno);
					orderDetails.setStatus1(status1);
					orderDetails.setStoreBranchEmail(storeBranchEmail);
					orderDetails.setStoreBranchPhone(storeBranchPhone);
					orderDetails.setStoreBranchPincode(storeBranchPincode);
					orderDetails.setSubtotal(subTotal);
					orderDetails.setTax(tax);
					orderDetails.setTotal(total);
					orderDetails.setTransactionId(transactionId);
					orderDetails.setVatPercentage(vatPercentage);
					orderDetails.setShipmentId(shipmentId);
					orderDetails.setUserNamePickUp(userNamePickUp);
					orderDetails.setDistance(Double.parseDouble(distance));
					orderDetails.setStoreName(store);
					orderDetails.setQrcode(qrCode);
					orderDetails.setSlot(slot);

					orderDetailsList.add(orderDetails);

				} while (businessOrderCursor.moveToNext());
			}
			businessOrderCursor.close();
		}

		return orderDetailsList;
	}

	/** Update notification status archived or not **/

	public void updateNotificationStatuses() {
		// Recomputes picked_status for each notification: it becomes 0 when business_user_order
		// has a row with the same TransactionId and CustomerOrderStatusID 1, and 1 when there is
		// none. Each notification triggers an update of every notification sharing its transaction
		// id, so a repeated id is written once per row with the same value.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("push_notifications",
				new String[] { "message", "type", "path", "date_time",
						"transaction_id", "delivery_date_time", "picked_status" },
				null, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String status = "0", trasactionId;
				do {

					trasactionId = cursor.getString(cursor
							.getColumnIndex("transaction_id"));

					Cursor c = null;
					// A NULL transaction_id comes back as null and cannot be bound, so such a
					// notification makes this call throw.
					c = db.rawQuery(
							"SELECT * FROM business_user_order WHERE TransactionId=? AND CustomerOrderStatusID=? ",
							new String[] { trasactionId, String.valueOf(1) });

					// A notification whose transaction has no order row with status 1, either no
					// order row at all or only other statuses, gets "1"; one with such a row gets
					// "0".
					if (c.getCount() == 0) {
						status = "1";
						updateNotificationStatus(status, trasactionId);
					} else if (c.getCount() != 0) {
						status = "0";
						updateNotificationStatus(status, trasactionId);
					}

					c.close();

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/** Insert items into Pending items table **/

	public void insertPendingItems(List<Item> itemList) {

		// Same per-item insert rules as insertDeliveryItems, without IsReturn and IsChecked, which
		// this table lacks. processPendingItem uses it to add the split-off row of an order line.
		for (Item item : itemList) {
			ContentValues values = new ContentValues();

			if (item.getBarCode() != null) {
				values.put("BarCode", item.getBarCode());
			}

			if (item.getBusinessTypeCategoryName() != null) {
				values.put("BusinessTypeCategoryName", item.getBusinessTypeCategoryName());
			}

			if (item.getDescription() != null) {
				values.put("Description", item.getDescription());
			}

			values.put("Discount", item.getDiscount());

			if (item.getImagePath() != null) {
				values.put("ImagePath", item.getImagePath());
			}

			values.put("ItemId", item.getItemId());

			if (item.getItemName() != null) {
				values.put("ItemName", item.getItemName());
			}

			if (item.getPlanoLabel() != null) {
				values.put("PlanoLabel", item.getPlanoLabel());
			}

			if (item.getItemMrps() != null) {
				values.put("ItemMRPs", item.getItemMrps());
			}

			if (item.getSkuCode() != null) {
				values.put("SKUCode", item.getSkuCode());
			}

			values.put("Price", item.getPrice());
			values.put("Quantity", item.getQuantity());
			values.put("Total", item.getTotal());
			values.put("IsPicked", item.getPicked());
			values.put("OrderDetailID", item.getOrderId());
			values.put("Store", item.getStoreName());

			values.put("MinPurchase", item.getMinPurchase());
			values.put("MinPurchase_cust", item.getMinPurchaseCust());
			if (item.getMinPurchaseDisp() != null) {
				values.put("MinPurchaseDisp", item.getMinPurchaseDisp());
			}
			if (item.getUom() != null) {
				values.put("UOM", item.getUom());
			}
			values.put("OfferID", item.getOfferId());
			values.put("IsModified", item.getIsModified());
			values.put("MasterCartID", item.getMasterCartId());
			values.put("CartID", item.getCartId());

			values.put("OfferDescription", item.getOfferDescription());
			values.put("MasterItemName", item.getMasterItemName());
			values.put("FreeItemName", item.getFreeItemName());

			values.put("isgroupoffer", item.getIsGroupOffer());
			values.put("OfferQty", item.getOfferQty());
			values.put("PurchaseQty", item.getPurchaseQty());

			values.put("GroupNo", item.getGroupNo());
			values.put("AvailedOffer", item.getAviledOffer());

			database.insert("order_items_pending", null, values);
		}
	}

	/**
	 * Check any pending notifications exist which has pick up time within 2
	 * hours
	 **/

	public boolean hasPendingNotificationDueSoon() {
		// True when at least one notification with picked_status 0 has a slot start at most
		// 7,200,000 ms from now, that is 2 × 60 × 60 × 1000. Slots already past give a negative
		// difference and count as due as well.
		boolean hasNotify = false;
		Cursor notificationCursor = this.getWritableDatabase().rawQuery(
				"SELECT * FROM push_notifications WHERE picked_status=?",
				new String[] { String.valueOf(0) });

		if (notificationCursor.getCount() != 0) {
			int hasSlotTime = 0;

			if (notificationCursor.moveToFirst()) {
				do {
					// Index 5 is delivery_date_time in the table's column order, which SELECT *
					// returns. A NULL value makes the replace below throw NullPointerException.
					String confirmTime = notificationCursor.getString(5);
					// Once "(" is turned into a space, the text before " to" must parse with "dd
					// MMM yyyy hh:mm a" with English month names. The −1 drops the character before
					// "to". A value without "to" makes substring throw.
					confirmTime = confirmTime.replace("(", " ");
					confirmTime = confirmTime.substring(0,
							confirmTime.indexOf("to") - 1);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd MMM yyyy hh:mm a", Locale.ENGLISH);
					long timeDuration = 0;
					try {
						// A text that fails to parse only prints the stack trace, leaving
						// timeDuration at 0, which the test below counts as due.
						timeDuration = sdf.parse(confirmTime).getTime() - new Date().getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (7200000L >= timeDuration) {
						hasSlotTime = hasSlotTime + 1;
					}

				} while (notificationCursor.moveToNext());
			}

			if (hasSlotTime > 0) {
				hasNotify = true;
			}
		}
		notificationCursor.close();
		return hasNotify;

	}

	/**
	 * Check items with the given return status exist in Delivery table
	 **/

	public boolean hasDeliveryItemsWithReturn(int orderDetailId, String store,
			int isReturn) {

		// Any matching row counts, including rows with quantity 0, which getReturnedDeliveryItems
		// would leave out.
		Cursor cursor = database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=? AND IsReturn=?",
				new String[] { String.valueOf(orderDetailId), store,
						String.valueOf(isReturn) });

		boolean hasData = false;
		if (cursor.getCount() != 0) {
			hasData = true;
		}
		cursor.close();
		return hasData;
	}

	/** Fetch order items by store **/

	public List<Item> getOrderItemsByStore(String store) {

		// Every order_items row of the store across all orders, positive quantities only; IsReturn
		// and IsChecked are not read since this table has neither.
		List<Item> allItemsList = new ArrayList<Item>();

		String SQL_QUERY = "SELECT * FROM order_items WHERE Store=?";

		if (countAndClose(database.rawQuery(SQL_QUERY, new String[] { store })) != 0) {
			itemCursor = database.rawQuery(SQL_QUERY, new String[] { store });
		} else {
			itemCursor = null;
		}

		if (itemCursor != null) {
			if (itemCursor.moveToFirst()) {
				do {
					Item item = new Item();
					item.setMinPurchaseCust(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase_cust")));
					item.setMasterCartId(itemCursor.getInt(itemCursor.getColumnIndex("MasterCartID")));
					item.setCartId(itemCursor.getInt(itemCursor.getColumnIndex("CartID")));
					item.setMinPurchaseDisp(itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MinPurchaseDisp")) : null);
					item.setUom(itemCursor.getString(itemCursor.getColumnIndex("UOM")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("UOM")) : null);
					item.setOfferId(itemCursor.getInt(itemCursor.getColumnIndex("OfferID")));
					item.setIsModified(itemCursor.getInt(itemCursor.getColumnIndex("IsModified")));
					item.setMinPurchase(itemCursor.getDouble(itemCursor.getColumnIndex("MinPurchase")));
					item.setSkuCode(itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("SKUCode")) : null);
					item.setPlanoLabel(itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("PlanoLabel")) : null);
					item.setItemMrps(itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemMRPs")) : null);
					item.setBarCode(itemCursor.getString(itemCursor.getColumnIndex("BarCode")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BarCode")) : null);
					item.setBusinessTypeCategoryName(itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("BusinessTypeCategoryName")) : null);
					item.setDescription(itemCursor.getString(itemCursor.getColumnIndex("Description")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Description")) : null);
					item.setDiscount(itemCursor.getDouble(itemCursor.getColumnIndex("Discount")));
					item.setImagePath(itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ImagePath")) : null);
					item.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ItemId")));
					item.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("ItemName")) : null);
					item.setPrice(itemCursor.getDouble(itemCursor.getColumnIndex("Price")));
					int quantity = itemCursor.getInt(itemCursor.getColumnIndex("Quantity"));
					item.setQuantity(quantity);
					item.setTotal(itemCursor.getDouble(itemCursor.getColumnIndex("Total")));
					item.setIsPicked(itemCursor.getInt(itemCursor.getColumnIndex("IsPicked")));
					item.setOrderId(itemCursor.getInt(itemCursor.getColumnIndex("OrderDetailID")));
					item.setRemarks(itemCursor.getString(itemCursor.getColumnIndex("Remarks")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("Remarks")) : null);

					item.setStoreName(store);
					item.setOfferDescription(itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("OfferDescription")) : "");
					item.setMasterItemName(itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("MasterItemName")) : "");
					item.setFreeItemName(itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) != null
							? itemCursor.getString(itemCursor.getColumnIndex("FreeItemName")) : "");
					int isGroupMaster = itemCursor.getInt(itemCursor.getColumnIndex("isgroupoffer"));
					item.setIsGroupOffer(isGroupMaster);
					int offerQtyMaster = itemCursor.getInt(itemCursor.getColumnIndex("OfferQty"));
					item.setOfferQty(offerQtyMaster);
					int purchaseQtyMaster = itemCursor.getInt(itemCursor.getColumnIndex("PurchaseQty"));
					item.setPurchaseQty(purchaseQtyMaster);
					int groupNoMaster = itemCursor.getInt(itemCursor.getColumnIndex("GroupNo"));
					item.setGroupNo(groupNoMaster);
					int availedOfferMaster = itemCursor.getInt(itemCursor.getColumnIndex("AvailedOffer"));
					item.setAviledOffer(availedOfferMaster);

					if (quantity > 0) {
						allItemsList.add(item);
					}

				} while (itemCursor.moveToNext());
			}
			itemCursor.close();
		}
		return allItemsList;
	}

	/**
	 * Calls processDeliveryItem once per delivery row of the order, passing saveOrder as the new
	 * IsReturn, so each item of the order ends as one merged row with that status. Each call reads
	 * the item's current rows, so an item with several rows is merged by its first call, and a
	 * later call for the same ItemId works on that merged row.
	 */
	public void processDeliveryItems(int orderDetailId, String store, int saveOrder) {
		Cursor cursor = database.rawQuery(
				"SELECT * FROM order_items_delivery WHERE OrderDetailID=? AND Store=?",
				new String[] { String.valueOf(orderDetailId), store });
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					processDeliveryItem(cursor.getInt(cursor.getColumnIndex("ItemId")), orderDetailId, saveOrder, store);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
	}

	/** Clear Business User orders Database **/

	public void clearBusinessUserOrders(String status) {
		// Deletes every order row of every store; the item and notification tables are left as
		// they are.
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM business_user_order");
	}

}
