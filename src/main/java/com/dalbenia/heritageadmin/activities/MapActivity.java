/*
 * Turns the location extras into one geo: URI, trying three sources in order of preference. It
 * hands the URI to whichever app handles ACTION_VIEW and finishes at once, so this screen never
 * draws anything of its own.
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows the delivery place in the device's map app: the delivery coordinates, else the customer's
 * coordinates, else the address and locality as a search; then closes.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		String geo = coordinates(intent.getStringExtra("Delv_Latitude"), intent.getStringExtra("Delv_Langitude"));
		if (geo == null)
			geo = coordinates(intent.getStringExtra("Latitude"), intent.getStringExtra("Langitude"));
		// getStringExtra gives null for a missing extra, and string concatenation prints it as
		// "null", so a missing locality yields the query text "<address>, null".
		if (geo == null)
			geo = "geo:0,0?q=" + Uri.encode(intent.getStringExtra("Address") + ", " + intent.getStringExtra("Locatity"));

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
		finish();
	}

	// "geo:lat,lng?q=lat,lng" (a pin at the point) when both parse and are not 0,0, else null
	private static String coordinates(String latitude, String longitude) {
		if (latitude == null || longitude == null)
			return null;
		try {
			double lat = Double.parseDouble(latitude);
			double lng = Double.parseDouble(longitude);
			if (lat == 0 && lng == 0)
				return null;
			// Example: "17.4" and "78.5" give "geo:17.4,78.5?q=17.4,78.5"; Double's toString turns
			// "17" into 17.0.
			return "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
