/*
 * Covers the first screens a user meets: the start screen's permission request, network and
 * version checks and session routing, the sign-in form, and the home counts. start builds the
 * start screen. startGranted grants every permission beforehand, advances the main looper by one
 * second and returns whatever screen was started, or null. askedFor sets both the granted set and
 * the order in which the start screen must request permissions. Users are put in place either
 * through signedIn or by signing in on LoginPageActivity against the service.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbenia.heritageadmin.ServiceTestCase;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Start, sign-in and home: what a user meets first. */
public class SplashScreenActivityTest extends ServiceTestCase {

	private SplashScreenActivity start() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idle();
		return splash;
	}

	/** Grants every permission the start screen asks for, then starts it and waits out its delay. */
	private Intent startGranted() {
		shadowOf(app).grantPermissions(askedFor());
		SplashScreenActivity splash = start();
		// getNextStartedActivity gives null when the start screen stops without opening anything,
		// which the network and version checks rely on.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Order matters: the request test compares the requested array with this list element by
	 * element, and the denial test denies entry 4.
	 */
	private static String[] askedFor() {
		return new String[] { "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
				"android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_TASKS",
				"android.permission.WAKE_LOCK", "android.permission.VIBRATE" };
	}

	private String startedClass(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static String toastText() {
		// Reads the text in the app's toast layout; it throws a NullPointerException when no toast
		// was shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txvToastMessage)).getText().toString();
	}

	private LoginPageActivity signInScreen() {
		shadowOf(app).grantPermissions(askedFor());
		return Robolectric.buildActivity(LoginPageActivity.class).setup().get();
	}

	private static void signIn(LoginPageActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.edtTxtName)).setText(name);
		((EditText) login.findViewById(R.id.edtTxtPassword)).setText(password);
		login.findViewById(R.id.txvSubmit).performClick();
		// idle lets the sign-in call, and any screen it starts, finish before the caller checks.
		idle();
	}

	@Test
	public void startAsksForThePermissionsThenOpensSignIn() {
		SplashScreenActivity splash = start();
		Dialog ask = ShadowDialog.getLatestDialog();
		((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The consent dialog's positive button triggers the permission request that is read back
		// below.
		idle();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(askedFor()), Arrays.asList(asked));

		shadowOf(app).grantPermissions(asked);
		// A new int array is all zeros, which is PERMISSION_GRANTED for every entry.
		splash.onRequestPermissionsResult(124, asked, new int[asked.length]);
		idle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(LoginPageActivity.class.getName(), startedClass(shadowOf(splash).getNextStartedActivity()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkOrOnAnOlderVersionTheStartStops() {
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		NetworkInfo active = network.getActiveNetworkInfo();
		// With no active network the start screen shows a toast and opens nothing.
		shadowOf(network).setActiveNetworkInfo(null);
		assertNull(startGranted());
		assertEquals("Check your Network Connection", ShadowToast.getTextOfLatestToast());

		shadowOf(network).setActiveNetworkInfo(active);
		// With the network restored, versionName 0.9 brings the upgrade alert, and again nothing
		// is started.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		assertNull(startGranted());
		assertEquals("There is newer version of this application available, click OK to upgrade now?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signInChecksTheDetailsThenCachesTheConfirmedOrdersAndOpensHome() {
		LoginPageActivity login = signInScreen();
		// Empty fields and a wrong password each bring their own toast, and neither starts a
		// screen.
		signIn(login, "", "");
		assertEquals("Enter login details", toastText());
		signIn(login, "picker", "wrong");
		assertEquals("Invalid login details", toastText());
		assertNull(shadowOf(login).getNextStartedActivity());

		signIn(login, "picker", "pick123");
		assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
		// The user's id 101 and type 2 are saved, and the confirmed orders are cached in the local
		// database, 3 of them for this store.
		assertEquals(101, prefs().getInt("UserId", 0));
		assertEquals(2, prefs().getInt("UserTypeID", 0));
		assertEquals(3, new OrderDatabaseHelper(app).getBusinessUserOrdersByStore("heritage").size());
	}

	@Test
	public void signingInAgainAfterARestartKeepsTheStore() {
		signIn(signInScreen(), "picker", "pick123");
		// A second sign-in leaves the Store preference and the cached count unchanged, so it adds
		// no duplicate rows.
		signIn(signInScreen(), "picker", "pick123");
		assertEquals("http://heritage", prefs().getString("Store", ""));
		assertEquals(3, new OrderDatabaseHelper(app).getBusinessUserOrdersByStore("heritage").size());
	}

	@Test
	public void aFailedSignInHandedOverByAnotherScreenLeavesTheSignInForm() {
		shadowOf(app).grantPermissions(askedFor());
		// Name and Password extras make the sign-in screen try them as it starts; the failure
		// still leaves the form usable for a normal sign-in.
		LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, new Intent(app, LoginPageActivity.class)
				.putExtra("Name", "picker").putExtra("Password", "wrong")).setup().get();
		idle();
		assertEquals("Invalid login details", toastText());
		signIn(login, "picker", "pick123");
		assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
	}

	@Test
	public void homeShowsTheCountsAndOpensTheWorkAreaAtTheTile() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		int[] counts = { R.id.txv_confirmed_count, R.id.txv_in_picking_count, R.id.txv_picking_completed_count,
				R.id.txv_billing_completed_count, R.id.txv_ready_to_dispatch_count, R.id.txv_start_delivery_count,
				R.id.txv_delivered_count, R.id.txv_cancelled_count };
		StringBuilder shown = new StringBuilder();
		for (int id : counts)
			shown.append(((TextView) home.findViewById(id)).getText()).append(' ');
		// Counts are read in the order of the array above, each followed by a space.
		assertEquals("3 2 2 2 2 2 3 2 ", shown.toString());

		home.findViewById(R.id.rl_delivered).performClick();
		Intent work = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), startedClass(work));
		// The delivered count sits at position 6 of that array, and its tile opens MainActivity
		// with the same Index, 6.
		assertEquals(6, work.getIntExtra("Index", -1));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginPageActivity.class.getName(), startedClass(shadowOf(home).getNextStartedActivity()));
		assertFalse(prefs().getBoolean("UserLoggedIn", true));
		assertTrue(home.isFinishing());
	}

	@Test
	public void aSessionLastsSixHours() {
		signedIn("picker", 101, "Ravi Kumar", 2);
		// Last Login Time five hours ago still opens home, and seven hours ago sends the user to
		// sign in, so the limit lies in between; exactly six is not checked.
		prefs().edit().putLong("Last Login Time", System.currentTimeMillis() - 5 * 3600000L).commit();
		assertEquals(HomeActivity.class.getName(), startedClass(startGranted()));
		prefs().edit().putLong("Last Login Time", System.currentTimeMillis() - 7 * 3600000L).commit();
		assertEquals(LoginPageActivity.class.getName(), startedClass(startGranted()));
	}

	@Test
	public void aDeliveryPersonGoesToTheDeliveryListOthersHome() {
		signedIn("driver", 103, "Suresh Babu", 3);
		// Type 3 starts at the delivery list and type 4 at home, both from the start screen and
		// after a real sign-in as a delivery person.
		assertEquals(ShippedOrdersActivity.class.getName(), startedClass(startGranted()));
		signedIn("viewer", 102, "Anita Rao", 4);
		assertEquals(HomeActivity.class.getName(), startedClass(startGranted()));
		LoginPageActivity login = signInScreen();
		signIn(login, "driver", "drive123");
		assertEquals(ShippedOrdersActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
	}

	@Test
	public void oneDeniedPermissionStopsTheStart() {
		SplashScreenActivity splash = start();
		String[] asked = askedFor();
		int[] results = new int[asked.length];
		// Only entry 4, ACCESS_FINE_LOCATION in askedFor, is denied, and that single denial brings
		// the toast and stops any screen from starting.
		results[4] = PackageManager.PERMISSION_DENIED;
		splash.onRequestPermissionsResult(124, asked, results);
		idle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
