/*
 * Gives a fragment the same 20-second pickup alarm BaseActivity keeps: while the "PickupStart"
 * preference reads "true" in any case, pausing or stopping schedules a broadcast to AlarmReceiver,
 * and starting or resuming cancels it. Every schedule uses request code 111 with the same receiver
 * and action as BaseActivity, so all screens and fragments share one alarm and a new schedule
 * replaces the pending one. alarmManager stays null until this fragment first schedules, and the
 * cancel paths check it first.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Calendar;

public abstract class BaseFragment extends Fragment {

	protected static final String logTag = BaseFragment.class.getName();
	SharedPreferences prefs;
	String timeOut,pickupStart;
	/**
	 * Set only when this fragment schedules; onStart, onResume and onDestroy read null as "never
	 * scheduled here".
	 */
	private AlarmManager alarmManager;
	private PendingIntent pendingAlarm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getActivity().getSharedPreferences("preferences",
				Context.MODE_PRIVATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a fragment that has scheduled resets "time_out" and cancels; commit writes the
		// preference before returning.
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
		
		// Without the key nothing is scheduled, and likewise for any value other than "true".
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			// A fragment paused because it is swapped out (removed, or detached by a pager) while
			// its screen stays in front schedules nothing.
			if (pickupStart.equalsIgnoreCase("true") && !isRemoving() && !isDetached()) {
				Log.d(logTag, "onStop ");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				
				Intent intent = new Intent(getActivity().getApplicationContext(),AlarmReceiver.class);
				intent.setAction("com.dalbenia.alarm.ACTION");
				// With flags 0 an existing matching PendingIntent is returned, so set moves the
				// shared alarm instead of adding a second; it fires 20 * 1000 = 20000 ms of
				// elapsed time after this call.
				pendingAlarm = PendingIntent.getBroadcast(getActivity(), 111, intent,0);
				// schedule the alarm broadcast 20 seconds from now
				alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+ 20*1000, pendingAlarm);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(logTag, "onResume");
		prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			// Cancels only while the flag is still "true" and this fragment has scheduled;
			// otherwise a pending alarm keeps running.
			if (pickupStart.equalsIgnoreCase("true") && alarmManager!=null) {
				Log.d(logTag, "onResume time_out: false and alarm cancel");
				alarmManager.cancel(pendingAlarm);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cancels whatever the current PickupStart value, provided this fragment has scheduled.
		if (alarmManager!=null) {
			Log.d(logTag, "onStart");
			alarmManager.cancel(pendingAlarm);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(logTag, "onStop ");
		if (prefs.contains("PickupStart")) {
			pickupStart = prefs.getString("PickupStart", "");
			Log.e(logTag, "Resume time_out:: " + timeOut);
			// Only restarts a countdown still running: none is once another screen has come to the
			// front (BaseActivity.onStart cancels it), or when onPause scheduled none.
			if (pickupStart.equalsIgnoreCase("true") && PendingIntent.getBroadcast(getActivity(), 111, new Intent(
					getActivity().getApplicationContext(), AlarmReceiver.class).setAction("com.dalbenia.alarm.ACTION"),
					PendingIntent.FLAG_NO_CREATE) != null) {
				Log.d(logTag, "onStop ");
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				
				Intent intent = new Intent(getActivity().getApplicationContext(),AlarmReceiver.class);
				intent.setAction("com.dalbenia.alarm.ACTION");
				pendingAlarm = PendingIntent.getBroadcast(getActivity(), 111, intent,0);
				// schedule the alarm broadcast 20 seconds from now
				alarmManager.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+ 20*1000, pendingAlarm);
			}
		}
	}
}
