package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;
import com.dalbenia.heritageadmin.fragments.ItemsDetailFragment;
import com.dalbenia.heritageadmin.fragments.ItemsFragment;
import com.dalbenia.heritageadmin.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends ServiceTestCase {

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	/** Opens the picker's in-picking order from MainActivity's in-picking list, as the row tap does. */
	private OrderDetailActivity openOrder(String transactionId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", 1)).setup().get();
		idle();
		ListView list = (ListView) main.findViewById(R.id.lvPending);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txvTransactionId)).getText().toString().equals(transactionId))
				row.findViewById(R.id.llListItem).performClick();
		}
		idle();
		OrderDetailActivity o = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return o;
	}

	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type, int index) {
		int n = 0;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && n++ == index)
				return type.cast(f);
		return null;
	}

	/** Taps the named item in the Items tab and opens the ItemsDetailActivity it starts. */
	private ItemsDetailActivity tapItem(OrderDetailActivity o, String name) {
		ExpandableListView lv = (ExpandableListView) fragment(o, ItemsFragment.class, 0).getView().findViewById(R.id.lvExp);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				if (((Item) ad.getChild(g, c)).getItemName().equals(name))
					ad.getChildView(g, c, false, null, lv).findViewById(R.id.ll).performClick();
		return follow(o);
	}

	private org.robolectric.android.controller.ActivityController<ItemsDetailActivity> picking;

	/** Starts ItemsDetailActivity from the intent the screen started, as the system delivers it, ending the finished one. */
	private ItemsDetailActivity follow(android.app.Activity from) {
		Intent sent = shadowOf(from).getNextStartedActivity();
		android.os.Parcel parcel = android.os.Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		delivered.setExtrasClassLoader(Item.class.getClassLoader());
		if (picking != null && picking.get().isFinishing())
			picking.pause().stop().destroy();
		picking = Robolectric.buildActivity(ItemsDetailActivity.class, delivered).setup();
		idle();
		return picking.get();
	}

	private static View page(ItemsDetailActivity a, int position) {
		return fragment(a, ItemsDetailFragment.class, position).getView();
	}

	/** Chooses an entry in the latest spinner dialog and presses its OK. */
	private static void choose(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner s = (Spinner) d.findViewById(R.id.spn_spinner);
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
		d.findViewById(R.id.txv_ok).performClick();
		idle();
	}

	private static void remark(int position) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstv_items);
		lv.performItemClick(null, position, position);
		idle();
	}

	private static void weigh(Dialog d, String weight) {
		((EditText) d.findViewById(R.id.edt_weight)).setText(weight);
		d.findViewById(R.id.txv_ok).performClick();
		idle();
	}

	@Test
	public void probe() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		OrderDetailActivity o = openOrder("GL1004");
		System.out.println("title " + o.getSupportActionBar().getTitle());
		ItemsDetailActivity a = tapItem(o, "Toned Milk 500 ml");
		idle();
		for (Item i : a.items) System.out.println("page " + i.getItemName() + " " + i.getQuantity() + " " + i.getUom());
		View p = page(a, 0);
		System.out.println(((TextView) p.findViewById(R.id.txv_itemname)).getText());
		p.findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		choose(0);
		System.out.println("toast " + toast());
		a = follow(a);
		for (Item i : a.items) System.out.println("page " + i.getItemName() + " " + i.getQuantity() + " " + i.getUom());
		p = page(a, 0);
		System.out.println(((TextView) p.findViewById(R.id.txv_itemname)).getText());
		p.findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		Dialog w = ShadowDialog.getLatestDialog();
		System.out.println(((TextView) w.findViewById(R.id.txv_quantity_limits)).getText());
		weigh(w, "1.3");
		System.out.println("toast " + toast());
		weigh(w, "1.300");
		System.out.println("dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		weigh(w, "0.899");
		System.out.println("dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		weigh(w, "1.250");
		System.out.println("toast " + toast());
		a = follow(a);
		p = page(a, 0);
		System.out.println(((TextView) p.findViewById(R.id.txv_itemname)).getText());
		p.findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		choose(1); // price 475
		choose(1); // barcode 8902
		System.out.println("toast " + toast());
		Intent done = shadowOf(a).getNextStartedActivity();
		System.out.println(done + " " + done.getExtras());
		for (Item i : new OrderDatabaseHelper(app).getItemsByOrder(1004, "Pending", "http://main"))
			System.out.println(i.getItemName() + " picked " + i.getPicked() + " q " + i.getQuantity() + " price " + i.getPrice() + " total " + i.getTotal() + " disp " + i.getMinPurchaseDisp() + " cust " + i.getMinPurchaseCust() + " bc " + i.getBarCode() + " mod " + i.getIsModified() + " rm " + i.getRemarks());
	}

	private void dump(ItemsDetailActivity a) {
		for (Item i : a.items) System.out.println("page " + i.getItemName() + " " + i.getQuantity() + " cart " + i.getCartId() + " master " + i.getMasterCartId());
	}

	@Test
	public void probeFound() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1002, 101);
		OrderDetailActivity o = openOrder("GL1002");
		ItemsDetailActivity a = tapItem(o, "Toned Milk 500 ml");
		dump(a);
		page(a, 0).findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		choose(1);
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
		remark(0);
		System.out.println("toast " + toast());
		for (Item i : a.items) System.out.println("old " + i.getItemName() + " " + i.getQuantity() + " cart " + i.getCartId() + " master " + i.getMasterCartId());
		Intent sent = shadowOf(a).peekNextStartedActivity();
		for (Object i : sent.getParcelableArrayListExtra("Items")) System.out.println("sent " + ((Item) i).getItemName());
		a = follow(a);
		dump(a);
	}

	@Test
	public void probeLastPage() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1002, 101);
		OrderDetailActivity o = openOrder("GL1002");
		ItemsDetailActivity a = tapItem(o, "Sandal Soap 100 g");
		dump(a);
		page(a, 0).findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		System.out.println("toast " + toast());
		a.viewPager.setCurrentItem(2);
		idle();
		page(a, 2).findViewById(R.id.txv_mark_as_found).performClick();
		idle();
		choose(1);
		remark(0);
		System.out.println("toast " + toast());
		a = follow(a);
		dump(a);
	}

	@Test
	public void probeScan() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1002, 101);
		OrderDetailActivity o = openOrder("GL1002");
		ItemsDetailActivity a = tapItem(o, "Toned Milk 500 ml");
		dump(a);
		barcode.scanner.device.api.BarcodeScanner.deliver("1234");
		shadowOf(a).clickMenuItem(R.id.scan);
		idle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		barcode.scanner.device.api.BarcodeScanner.deliver("8909");
		shadowOf(a).clickMenuItem(R.id.scan);
		idle();
		choose(1);
		remark(0);
		System.out.println("toast " + toast());
		a = follow(a);
		dump(a);
	}
}
