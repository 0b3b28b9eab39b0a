package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.model.Item;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BillingListActivityTest extends ServiceTestCase {

	private static Item item(String category, String name, int quantity, double total, int picked) {
		Item i = new Item();
		i.setOrderId(1008);
		i.setStoreName("http://main");
		i.setBusinessTypeCategoryName(category);
		i.setItemName(name);
		i.setQuantity(quantity);
		i.setTotal(total);
		i.setIsPicked(picked);
		i.setOfferDescription("");
		i.setMasterItemName("");
		i.setFreeItemName("");
		return i;
	}

	/** Order 1008 as a day sheet row leaves it: its lines in the local database, its summary in the prefs. */
	private BillingListActivity open(int status) {
		signedIn("picker", 101, "Ravi Kumar", 2);
		new OrderDatabaseHelper(app).insertOrderItems(Arrays.asList(item("Rice & Grains", "Basmati Rice 5 kg", 2, 880, 1),
				item("Beverages", "Assam Tea 250 g", 1, 140, 0)), "Shipment_Delivered");
		prefs().edit().putString("orderdate", "Dec 13 2026 06:08 PM").putString("Address1", "Plot 22, Jubilee Enclave")
				.putString("deliverymobile", "9876500004").putString("Email", "arjun@mail.example")
				.putString("Total", "1020.0").putString("DeliverySlot1", "14 Dec 2026(10:00 AM to 12:00 PM)").commit();
		Intent intent = new Intent(app, BillingListActivity.class).putExtra("OrderDetailID", 1008)
				.putExtra("TransactionId", "GL1008").putExtra("QRCode", app.getString(R.string.image_url) + "QR/GL1008.png")
				.putExtra("CustomerOrderStatusID", status);
		BillingListActivity a = Robolectric.buildActivity(BillingListActivity.class, intent).setup().get();
		idle();
		return a;
	}

	@Test
	public void showsTheOrderLinesAndShipsIt() {
		MainActivity main = openMain(3);
		BillingListActivity a = open(5);
		assertEquals(2, ((ExpandableListView) a.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());
		assertEquals("880.0", ((TextView) a.findViewById(R.id.txvPickedValue)).getText().toString());
		assertEquals("140.0", ((TextView) a.findViewById(R.id.txvNonPickedValue)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imgQrcode).getVisibility());

		a.findViewById(R.id.txvPackingReady).performClick();
		Dialog bill = ShadowDialog.getLatestDialog();
		assertEquals("GL1008", ((TextView) bill.findViewById(R.id.edt_billno)).getText().toString());
		((TextView) bill.findViewById(R.id.edt_billamount)).setText("1020");
		bill.findViewById(R.id.txv_ok).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.txv_ok).performClick(); // the first of the two sources
		idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Order GL1008 is ready to dispatch with bill GL1008 by Store Van", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing() && main.isFinishing());
		assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("Index", 0));
		// the service now holds the order as ready to dispatch, with its bill number
		assertTrue(OrderServiceApi.getFinalOrdersByStatusApp(app, 1, 1, 2).getProperty("get_GetFinalOrdersByStatus_AppResult")
				.toString().contains("\"ShipmentId\":\"GL1008\""));
	}

	@Test
	public void status6ShowsTheWaitingMessageInsteadOfPackingReady() {
		BillingListActivity a = open(6);
		assertEquals(View.GONE, a.findViewById(R.id.txvPackingReady).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txvWaitnigMsg).getVisibility());
	}
}
