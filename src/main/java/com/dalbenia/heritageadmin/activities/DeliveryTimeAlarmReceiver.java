/*
 * Reminds the user about unpicked orders. Each broadcast asks the database whether a pending
 * notification is due soon and, if one is, posts a reminder that opens the splash screen in a new
 * task. GCMIntentService schedules this receiver on a repeating alarm, so the check runs again on
 * every alarm tick.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

public class DeliveryTimeAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = DeliveryTimeAlarmReceiver.class.getName();
	OrderDatabaseHelper database = null;

	private void showUnpickedOrdersNotification(Context context) {
		database = new OrderDatabaseHelper(context);

		// When nothing is due, no notification is posted and any earlier reminder stays as it was.
		if(database.hasPendingNotificationDueSoon()) {

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(context
					.getString(R.string.app_name));
			bigTextStyle.bigText("You have unpicked orders, please pick orders");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.appicon)
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(bigTextStyle)
					.setContentText(
							"You have unpicked orders, please pick orders")
							.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
			Intent intent = new Intent(context, SplashScreenActivity.class);
			// CLEAR_TASK together with NEW_TASK discards the app's existing screens and starts the
			// splash screen fresh.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 0 is also used by GCMIntentService, so this reminder and a pushed-message
			// notification replace each other.
			mNM.notify(0, builder.build());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "IN DeliveryTimeAlarmReceiver");

		showUnpickedOrdersNotification(context);

	}
}
