/*
 * Opens the alarm screen when a broadcast with this action arrives, which BaseActivity and
 * BaseFragment schedule; a broadcast with any other action does nothing.
 */
package com.dalbenia.heritageadmin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	private final String alarmAction = "com.dalbenia.alarm.ACTION";
	SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("on receiver", "saving to default");
		prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		if (alarmAction.equals(intent.getAction())) {
			Intent alarmIntent = new Intent(context, AlarmActivity.class);
			// An activity started from a receiver's context needs its own task.
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(alarmIntent);
		}
	}
}
