// Stands in for the GCM client library's GCMRegistrar. There is no push service here: the
// registration id is a local one, kept in SharedPreferences and handed to the app's
// GCMIntentService as a REGISTRATION intent, as the push host would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    // push messages need API level 8 or later
    public static void checkDevice(Context context) {
        // This stub tests the API level only. The library's check also throws when the device
        // lacks the Google services framework package.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (is " + Build.VERSION.SDK_INT + ")");
        }
    }

    // the manifest must register GCMBroadcastReceiver, which hands push intents to the service
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers of package " + packageName);
        }
        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) return;
            }
        }
        throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName() + " in the manifest of " + packageName);
    }

    // the kept registration id, or "" when not registered
    public static String getRegistrationId(Context context) {
        // The id is returned as stored, unlike the library, which clears it when the app's version
        // code changes.
        return preferences(context).getString(KEY_REG_ID, "");
    }

    // makes a local registration id, keeps it and delivers it to <package>.GCMIntentService
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        preferences(context).edit().putString(KEY_REG_ID, regId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, serviceClassName(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    // the app's service that receives the push intents
    static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
