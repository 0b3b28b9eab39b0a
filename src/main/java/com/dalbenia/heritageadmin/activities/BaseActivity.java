package com.dalbenia.heritageadmin.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.util.Calendar;

/**
 * Schedules the alarm screen 20 seconds after this activity pauses or stops while the
 * "PickupStart" preference is "true", and cancels it when this or another such screen comes to
 * the front.
 */
public abstract class BaseActivity extends ActionBarActivity {

	final Context context = this;
	protected static final String logTag = BaseActivity.class.getName();
	SharedPreferences prefs;
	String timeOut, pickupStart;
	private AlarmManager alarmManager;
	private PendingIntent pendingAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Non-null only after onPause or onStop has scheduled an alarm in this instance.
		if (alarmManager!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("time_out", "false");
			editor.commit();
			Log.d(logTag, "onDestroy time_out: false and alarm cancel");
			alarmManager.cancel(pendingAlarm);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("on pause ", "on pause");
		
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			if (pickupStart.equalsIgnoreCase("true")) {
				Log.d(logTag, "onStop ");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(getApplicationContext(),AlarmReceiver.class);
				intent.setAction("com.dalbenia.alarm.ACTION");
				// The request code, action and receiver are the same each time, so this returns
				// the same PendingIntent and set() replaces any pending alarm rather than adding a
				// second.
				pendingAlarm = PendingIntent.getBroadcast(this, 111, intent,0);
				// schedule the alarm broadcast 20 seconds from now
				alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+ 20*1000, pendingAlarm);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(logTag, "onResume");
		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			if (pickupStart.equalsIgnoreCase("true") && alarmManager!=null) {
				Log.d(logTag, "onResume time_out: false and alarm cancel");
				alarmManager.cancel(pendingAlarm);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cancels on return to the foreground even if PickupStart has changed since the alarm was
		// scheduled. The alarm is shared by every screen, so this also cancels the one the screen
		// that opened this one scheduled on pausing. Cancelling the PendingIntent as well tells
		// that screen's onStop that no countdown is running.
		PendingIntent scheduled = PendingIntent.getBroadcast(this, 111, new Intent(getApplicationContext(),
				AlarmReceiver.class).setAction("com.dalbenia.alarm.ACTION"), PendingIntent.FLAG_NO_CREATE);
		if (scheduled != null) {
			Log.d(logTag, "onStart");
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(scheduled);
			scheduled.cancel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(logTag, "onStop ");
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			// Only restarts the countdown onPause started, not one another screen has cancelled
			// since by coming to the front (see onStart).
			if (pickupStart.equalsIgnoreCase("true") && PendingIntent.getBroadcast(this, 111, new Intent(
					getApplicationContext(), AlarmReceiver.class).setAction("com.dalbenia.alarm.ACTION"),
					PendingIntent.FLAG_NO_CREATE) != null) {
				Log.d(logTag, "onStop ");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(getApplicationContext(),AlarmReceiver.class);
				intent.setAction("com.dalbenia.alarm.ACTION");
				// 20*1000 = 20000 ms on the elapsed clock, which keeps counting during sleep.
				// ELAPSED_REALTIME does not wake the device, so the broadcast may arrive late.
				pendingAlarm = PendingIntent.getBroadcast(this, 111, intent,0);
				// schedule the alarm broadcast 20 seconds from now
				alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+ 20*1000, pendingAlarm);
			}
		}
	}
}
