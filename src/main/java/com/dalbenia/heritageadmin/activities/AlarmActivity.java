package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;

public class AlarmActivity extends Activity {

	// Kept here so the dialog's listener can stop it and so it stops when this screen is destroyed,
	// as on rotation, where the new screen starts its own.
	private Ringtone r;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.alarm);

		// The ringtone plays until that button is pressed or this screen is destroyed.
		r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		r.play();

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(400);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back presses and outside taps cannot dismiss the dialog and leave the
		// ringtone playing.
		builder.setMessage("Your order is in progress!!!!")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								AlarmActivity.this.finish();
								r.stop();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		r.stop();
	}
}
