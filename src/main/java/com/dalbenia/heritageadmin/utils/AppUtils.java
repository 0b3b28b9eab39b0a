/*
 * Static UI and connectivity helpers: an InputFilter that accepts only ASCII letters, a short
 * centred toast built from a custom layout, and a check that a network is active, available and
 * connected.
 */
package com.dalbenia.heritageadmin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbenia.heritageadmin.activities.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * If any inserted character is outside A–Z or a–z, the whole inserted chunk is rejected,
	 * because returning "" drops it and null keeps it. For example, pasting "ab1" inserts nothing,
	 * while deletions, which have an empty source, always pass.
	 */
	public static InputFilter createLetterFilter() {
		InputFilter letterFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					Pattern mPattern = Pattern
							.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]");
					String character = String.valueOf(source.charAt(i));
					Matcher mMatcher = mPattern.matcher(character);
					if (!mMatcher.matches()) {
						return "";
					}
				}

				return null;
			}
		};

		return letterFilter;
	}

	public static void showToast(Context context, String message) {

		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated without a parent because the Toast supplies its own window for the view.
		View toastView = inflater.inflate(R.layout.layout_custom_toast, null);

		TextView toastText = (TextView) toastView.findViewById(R.id.txvToastMessage);

		toastText.setText(message);

		Toast toast = new Toast(context);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);

		toast.show();

	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; each of the three checks queries
		// getActiveNetworkInfo again.
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}

}
