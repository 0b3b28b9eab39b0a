package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityPickingTest extends ServiceTestCase {

	private MainActivity open(int index) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", index)).setup().get();
		idle();
		return a;
	}

	private static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void confirmedOrdersAreListedCachedSortedAndCallable() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = open(0);
		ListView list = (ListView) a.findViewById(R.id.lvPending);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main").size());
		shadowOf(a).clickMenuItem(R.id.amount_dsc);
		list = (ListView) a.findViewById(R.id.lvPending);
		for (int i = 0; i < 3; i++)
			System.out.println(((TextView) row(list, i).findViewById(R.id.txvTransactionId)).getText() + " " + ((TextView) row(list, i).findViewById(R.id.txvTotal)).getText());
		View r = row(list, 0);
		r.findViewById(R.id.rlDeliveryMobile).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		System.out.println(call);
	}

	@Test
	public void startPicking() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = open(0);
		ListView list = (ListView) a.findViewById(R.id.lvPending);
		View r = row(list, 0);
		System.out.println(((TextView) r.findViewById(R.id.txvTransactionId)).getText());
		r.findViewById(R.id.txvPickUpStart).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println(next + " " + next.getExtras() + " " + prefs().getAll());
		OrderDetailActivity o = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		idle();
		System.out.println(o.getSupportActionBar().getTitle());
	}

	@Test
	public void inPickingAndPicked() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		MainActivity a = open(1);
		ListView list = (ListView) a.findViewById(R.id.lvPending);
		System.out.println("inpicking " + list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			System.out.println(((TextView) r.findViewById(R.id.txvTransactionId)).getText() + " " + ((TextView) r.findViewById(R.id.txvUserNamePickUp)).getText());
			r.findViewById(R.id.llListItem).performClick();
			idle();
			System.out.println(toast() + " " + shadowOf(a).getNextStartedActivity());
		}
		a = open(2);
		list = (ListView) a.findViewById(R.id.lvShipment);
		System.out.println("picked " + list.getAdapter().getCount());
		for (com.dalbenia.heritageadmin.model.BusinessUserOrderDetails o : new OrderDatabaseHelper(app).getBusinessUserOrdersWithQr("http://main"))
			System.out.println(o.getTransactionId() + " " + o.getQrcode());
	}
}
