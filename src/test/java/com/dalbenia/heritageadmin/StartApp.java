/*
 * Walks the launch path in order, from splash and permissions through sign-in and home to the work
 * area, and prints what each screen shows. Each step builds the next screen from the intent the
 * previous one started, then idles the main looper so inline tasks settle. texts() walks the view
 * tree, expanding adapter rows and putting the texts of a group with only plain children on one
 * line.
 */
package com.dalbenia.heritageadmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.LoginPageActivity;
import com.dalbenia.heritageadmin.activities.R;
import com.dalbenia.heritageadmin.activities.SplashScreenActivity;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see the README): opens the app at its launcher screen under Robolectric, with
 * the stand-in order service on loopback, allows the permissions, signs in as a seeded user and
 * prints what each screen shows. Not a test: it checks nothing.
 */
public class StartApp extends ServiceTestCase {

	@Test
	public void start() {
		CloseGuard.setReporter((message, allocationSite) -> { }); // no reports of unclosed cursors between the screens
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idle();
		show("Start", splash);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The splash dialog is an AppCompat AlertDialog, and its OK leads to the permission
		// request read below.
		System.out.println("  dialog: " + ((TextView) ask.findViewById(android.R.id.message)).getText() + "  -> OK");
		((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		System.out.println("  system asks for " + asked.length + " permissions  -> Allow");
		shadowOf(app).grantPermissions(asked);
		// Robolectric does not deliver a permission result on its own, so it is passed back by
		// hand. 124 is given as the request code, and new int[n] is all zeros, which is
		// PERMISSION_GRANTED for each permission.
		splash.onRequestPermissionsResult(124, asked, new int[asked.length]);
		idle();
		// Runs delayed main-looper tasks due within the next second, which plain idle() leaves
		// pending.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// Uses the private open(Intent), which builds whatever class the intent names, unlike the
		// inherited open(Class), which asserts a type.
		LoginPageActivity login = (LoginPageActivity) open(shadowOf(splash).getNextStartedActivity());
		show("Sign in", login);
		((EditText) login.findViewById(R.id.edtTxtName)).setText("picker");
		((EditText) login.findViewById(R.id.edtTxtPassword)).setText("pick123");
		System.out.println("  typed picker / pick123  -> Submit");
		// With inline tasks, idle() completes the sign-in call, and the home intent is then
		// waiting on the login shadow.
		login.findViewById(R.id.txvSubmit).performClick();
		idle();

		Activity home = open(shadowOf(login).getNextStartedActivity());
		show("Home", home);
		System.out.println("  tap Confirmed");
		home.findViewById(R.id.rl_confirmed).performClick();
		Activity work = open(shadowOf(home).getNextStartedActivity());
		show("Work area", work);
		ListView drawer = (ListView) work.findViewById(R.id.drawer_list);
		System.out.print("  its drawer:");
		// Relies on each drawer item's toString and separates the entries with " | ".
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			System.out.print((i == 0 ? " " : " | ") + drawer.getAdapter().getItem(i));
		System.out.println();
	}

	private Activity open(Intent intent) {
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The cast is unchecked; a class name that cannot be loaded ends the run with
			// IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(String screen, Activity activity) {
		// Prefers the AppCompat action bar's title and falls back to the window title when there
		// is no such bar.
		CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
				? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
		System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + "): " + title);
		List<String> lines = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), lines, "  ");
		for (String line : lines)
			System.out.println(line);
	}

	/** Visible texts, one line per group of plain views; an empty field shows its hint in brackets. */
	private static void texts(View view, List<String> lines, String indent) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// The order of the checks matters: an AdapterView is a ViewGroup and an EditText is a
		// TextView, so the wider branches would otherwise catch them.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Binds each row on a fresh view and flattens it into one line "row i: a | b", however
			// deep its layout is.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				texts(list.getAdapter().getView(i, null, list), row, "");
				lines.add(indent + "row " + i + ": " + String.join(" | ", row));
			}
		} else if (view instanceof EditText) {
			lines.add(indent + "[" + (((EditText) view).length() > 0 ? ((EditText) view).getText() : ((EditText) view).getHint()) + "]");
		} else if (view instanceof TextView) {
			if (((TextView) view).length() > 0)
				lines.add(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			List<String> inner = new ArrayList<String>();
			// A group is plain when none of its direct children is a ViewGroup. Its texts then
			// share one line, e.g. a label and its value become "Total | 116.0".
			boolean plain = true;
			for (int i = 0; i < group.getChildCount(); i++)
				plain &= !(group.getChildAt(i) instanceof ViewGroup);
			for (int i = 0; i < group.getChildCount(); i++)
				texts(group.getChildAt(i), inner, plain ? "" : indent);
			if (plain && !inner.isEmpty())
				lines.add(indent + String.join(" | ", inner));
			else
				lines.addAll(inner);
		}
	}
}
