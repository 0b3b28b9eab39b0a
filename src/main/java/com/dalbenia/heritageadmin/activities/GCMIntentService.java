/*
 * Handles Google Cloud Messaging callbacks. A pushed message is saved to the local database with
 * its receive time, and the repeating unpicked-orders alarm is scheduled if it does not exist yet.
 * The message is then shown as a toast and as a notification, with a downloaded picture when the
 * push carries an image path. Registration and unregistration hand the registration id to
 * ServerRegistrar. The error callbacks log and show a toast, and the deleted-messages callback
 * also posts a notification.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dalbenia.heritageadmin.utils.AppUtils;
import com.dalbenia.heritageadmin.database.OrderDatabaseHelper;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * A null or empty imagePath gives a text-only notification. A non-empty path is downloaded
	 * synchronously on the calling thread.
	 */
	private static void showNotification(Context context, String message, String type, String imagePath) {
		NotificationCompat.Builder builder = null;
		if (imagePath != null && imagePath.length() > 0) {
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
			bigPictureStyle.setSummaryText(message);

			Bitmap remote_picture = null;

			try {
				// A failed download leaves the picture null, and the notification is still posted
				// with the summary text.
				remote_picture = BitmapFactory.decodeStream(new URL(imagePath).openStream());

			} catch (IOException e) {
				e.printStackTrace();
			}      

			bigPictureStyle.bigPicture(remote_picture);
			builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.appicon)
			.setContentTitle(context.getString(R.string.app_name))
			.setStyle(bigPictureStyle)
			.setContentText(message).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
			bigTextStyle.bigText(message);
			builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.appicon)
			.setContentTitle(context.getString(R.string.app_name))
			.setStyle(bigTextStyle)
			.setContentText(message).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
		}
		Intent intent = new Intent(context, SplashScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// from this class.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 means each new notification replaces the previous one, including the reminder from
		// DeliveryTimeAlarmReceiver, which uses the same id.
		mNM.notify(0, builder.build());
	}

	@Override
	protected void onDeleted(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
		// total is the number of messages the server discarded; it is inserted into the
		// gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		AppUtils.showToast(context, message);
		// An empty image path selects the text-only style.
		showNotification(context, message, "", "");
	}

	@Override 
	protected void onMessage(Context context, Intent intent) { 
		Log.i("GCMIntentService", "Received message");

		// The push must carry extras; absent keys give null values, which are stored and shown as
		// they are.
		String message = intent.getExtras().getString("message");
		String messagetype = intent.getExtras().getString("type");
		String coupanImagePath = intent.getExtras().getString("ImagePath");
		String transactionId = intent.getExtras().getString("TransactionID");
		String deliveryDateTime = intent.getExtras().getString("DeliveryDateTime");

		AppUtils.showToast(context, message);

		// 12-hour clock with an AM/PM marker in the default locale, e.g. 02:05:09 PM for the time
		// part.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");
		String receivedDate = sdf.format(new Date());

		OrderDatabaseHelper dbHelper = new OrderDatabaseHelper(context);
		dbHelper.insertPushNotification(message, messagetype, coupanImagePath, receivedDate, transactionId, deliveryDateTime);
		dbHelper.close();

		// Schedule the repeating unpicked-orders reminder unless it is already scheduled
		Intent serviceIntent = new Intent(context, DeliveryTimeAlarmReceiver.class);
		boolean isServiceRunning = false;
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this finds only one
		// made earlier for the same receiver and request code 0; an existing one is taken to mean
		// the alarm is scheduled.
		isServiceRunning = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_NO_CREATE) != null;
		if(!isServiceRunning) {
			// Same intent and request code as the check above, so the next message finds this one
			// and does not schedule a second alarm.
			PendingIntent appIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, 0);
			AlarmManager alarmManager= (AlarmManager) getSystemService(ALARM_SERVICE);
			// The first tick fires at once, then every 10 * 60 * 1000 = 600000 ms, i.e. 10
			// minutes, waking the device if it is asleep.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(),
					(10 * 60 * 1000) , appIntent);
		}

		AppUtils.showToast(context, message);
		showNotification(context, message, messagetype, coupanImagePath);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		AppUtils.showToast(context, getString(R.string.gcm_recoverable_error, errorId));

		// Returning the base class's answer leaves the retry decision to it.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public void onError(Context context, String errorId) {

		Log.i("GCMIntentService", "Received error: " + errorId);
		AppUtils.showToast(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	public void onRegistered(Context context, String regId) {
		Log.i("GCMIntentService", "Device registered: regId = " + regId);
		AppUtils.showToast(context,"Your device registred with GCM");
		// Hands the new registration id to ServerRegistrar; unregistration below passes the old id
		// the same way.
		ServerRegistrar.register(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i("GCMIntentService", "Device unregistered");
		AppUtils.showToast(context, getString(R.string.gcm_unregistered));
		ServerRegistrar.unregister(context, regId);
	}
}
