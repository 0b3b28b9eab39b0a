// Stands in for the GCM client library's GCMBaseIntentService: an IntentService that hands a
// received push message (com.google.android.c2dm.intent.RECEIVE, extras as sent) to onMessage and
// a REGISTRATION intent's registration_id to onRegistered. onHandleIntent is public so a host
// without a push service (a test) can hand it such an intent directly.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (regId != null) onRegistered(this, regId);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    // messages deleted on the push host before delivery; nothing to do by default
    protected void onDeleted(Context context, int total) {
    }

    // true: the failed operation may be retried
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
