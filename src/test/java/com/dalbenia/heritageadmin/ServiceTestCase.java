/*
 * Base class for the Robolectric tests. Before each test it starts StandInOrderService on port
 * 8085 and makes AsyncTasks run inline; after each test it stops the service. The helpers sign a
 * user in by writing the preferences directly, open MainActivity or the last started activity with
 * the main looper idled, and find an order row in a list.
 */
package com.dalbenia.heritageadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbenia.heritageadmin.activities.MainActivity;
import com.dalbenia.heritageadmin.activities.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

import orderservice.StandInOrderService;

/**
 * Runs each test against the stand-in order service on the port that R.string.service_url names,
 * with fresh seed data, and runs the app's AsyncTasks in line so each screen settles at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestCase {

	protected Application app;

	@Before
	public void startService() throws Exception {
		StandInOrderService.start(8085);
		// Inline execution runs doInBackground on the calling thread. Results posted to the main
		// looper still need idle() before they are delivered.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopService() {
		StandInOrderService.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/** Leaves the preferences a sign-in of a seeded user of business 1, branch 1 leaves. */
	protected void signedIn(String name, int userId, String userName, int userTypeId) {
		// Store, password and login time are fixed; callers vary only the name, the ids and the
		// user type, e.g. type 2 for the picker and 4 for the viewer in the billing test.
		prefs().edit().putString("Name", name).putString("Password", "x").putString("Store", "http://main")
				.putBoolean("UserLoggedIn", true).putInt("UserId", userId).putString("UserName", userName)
				.putInt("BusinessUserID", 1).putInt("BusinessBranchId", 1).putInt("BusinessTypeId", 1)
				.putInt("UserTypeID", userTypeId).putLong("Last Login Time", new Date().getTime()).commit();
	}

	/** Opens the work area at a drawer section, as the home tiles do. */
	protected MainActivity openMain(int index) {
		// setup() runs create, start, resume and visible. idle() then lets the screen's posted
		// work and inline tasks finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Index", index)).setup().get();
		idle();
		return main;
	}

	/** Builds the activity the app last started, after checking that it is of the given type. */
	protected <T extends Activity> T open(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// opened only once.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	/** The row of an order list whose transaction id ends with the given one, bound on a row view the list reuses. */
	protected static View row(ListView list, String transactionId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called twice, and the first call's view is passed back as convertView,
			// which tests that binding a reused row still shows the right order.
			View row = list.getAdapter().getView(i, list.getAdapter().getView(i, null, list), list);
			// Matches by suffix, e.g. "GL1010" matches any id ending in it; returns null when no
			// row matches.
			if (((TextView) row.findViewById(R.id.txvTransactionId)).getText().toString().endsWith(transactionId))
				return row;
		}
		return null;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
