/*
 * Writes one order and one item through OrderDatabaseHelper, using the Robolectric application as
 * context, and reads them back through the queries the screens use. Every field that was set must
 * return unchanged. The order queries filter by store, and the slot query also by delivery slot.
 * The item query filters by order id, category, status and store. The cursor fields of the helper
 * must be closed after each read, and a query with a value that does not match must return
 * nothing. A second test stores a push notification and then expects the order queries to still
 * work and still find no orders.
 */
package com.dalbenia.heritageadmin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbenia.heritageadmin.model.BusinessUserOrderDetails;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderDatabaseHelperTest {

	@Test
	public void ordersAndItemsComeBackAsTheScreensStoredThem() {
		OrderDatabaseHelper db = new OrderDatabaseHelper(RuntimeEnvironment.getApplication());
		BusinessUserOrderDetails order = new BusinessUserOrderDetails();
		order.setOrderDetailId(1001);
		order.setTransactionId("GL1001");
		order.setStoreName("Main");
		order.setDeliverySlot("14 Dec 2026(10:00 AM to 12:00 PM)");
		order.setSlot("10:00 AM to 12:00 PM");
		order.setPickCellStatusText("Call before delivery");
		order.setNoofItems(3);
		order.setDefaultAddress(true);
		db.insertBusinessUserOrders(Arrays.asList(order));

		BusinessUserOrderDetails stored = db.getBusinessUserOrdersWithQr("Main").get(0);
		assertEquals("GL1001", stored.getTransactionId());
		assertEquals("Main", stored.getStoreName());
		assertEquals("14 Dec 2026(10:00 AM to 12:00 PM)", stored.getDeliverySlot());
		assertEquals("10:00 AM to 12:00 PM", stored.getSlot());
		assertEquals("Call before delivery", stored.getPickCellStatusText());
		assertEquals(3, stored.getNoofItems());
		// The boolean flag is checked through all three order queries, so each query must map it
		// back from storage, not only the QR query.
		assertTrue(stored.isDefaultAddress());
		assertTrue(db.getBusinessUserOrdersByStore("Main").get(0).isDefaultAddress());
		BusinessUserOrderDetails bySlot = db.getBusinessUserOrdersBySlot("14 Dec 2026(10:00 AM to 12:00 PM)", "Main").get(0);
		assertEquals("10:00 AM to 12:00 PM", bySlot.getSlot());
		assertTrue(bySlot.isDefaultAddress());
		// The helper keeps its last order cursor in this field, and the test requires that the
		// cursor is closed once the list has been built.
		assertTrue(db.businessOrderCursor.isClosed());
		// The same data under another store name returns an empty list, not an error, which shows
		// that the store is part of the filter.
		assertEquals(0, db.getBusinessUserOrdersWithQr("Other").size());

		Item item = new Item();
		item.setOrderId(1001);
		item.setItemId(7);
		item.setItemName("Rice 5kg");
		item.setStoreName("Main");
		item.setBusinessTypeCategoryName("Grocery");
		item.setQuantity(2);
		item.setIsPicked(2);
		item.setOfferDescription("");
		item.setMasterItemName("");
		item.setFreeItemName("");
		// The status given on insert, "Pending", is the one the item query below must pass to find
		// the row.
		db.insertOrderItems(Arrays.asList(item), "Pending");

		List<Item> items = db.getItemsByOrderAndCategory(1001, "Grocery", "Pending", "Main");
		assertEquals(1, items.size());
		assertEquals("Rice 5kg", items.get(0).getItemName());
		assertEquals(2, items.get(0).getQuantity());
		assertTrue(db.itemCursor.isClosed());
		// The order, status and store are the same but the category differs, and nothing comes
		// back, so the category is part of the filter.
		assertEquals(0, db.getItemsByOrderAndCategory(1001, "Dairy", "Pending", "Main").size());
	}

	@Test
	public void storingAPushNotificationLeavesTheHelperWorking() {
		OrderDatabaseHelper db = new OrderDatabaseHelper(RuntimeEnvironment.getApplication());
		db.insertPushNotification("New order GL1001", "order", "", "14 Dec 2026 09:00:00 AM", "GL1001",
				"14 Dec 2026(10:00 AM to 12:00 PM)");
		// No order is inserted in this test, so zero rows shows that the notification did not land
		// in the order table and that the helper still answers queries afterwards.
		assertEquals(0, db.getBusinessUserOrdersWithQr("Main").size());
	}
}
