// Stands in for the GCM client library's GCMBroadcastReceiver: the receiver the manifest registers
// for the c2dm RECEIVE and REGISTRATION intents; it hands each one to <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, GCMRegistrar.serviceClassName(context));
        // Unlike the library's receiver, no wake lock is taken.
        context.startService(service);
    }
}
