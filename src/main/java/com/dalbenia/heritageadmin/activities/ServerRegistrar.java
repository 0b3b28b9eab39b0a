/*
 * Both methods only set GCMRegistrar's registered-on-server flag for the context, true on register
 * and false on unregister, and make no network call.
 */
package com.dalbenia.heritageadmin.activities;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * The order service has no operation to register a device: the registration id reaches it as the
 * DeviceToken of the login (LoginPageActivity reads it from GCMRegistrar). This only records
 * whether the current id is meant to be known to the server.
 */
public class ServerRegistrar {

	public static void register(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	public static void unregister(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
