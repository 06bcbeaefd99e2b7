package com.norbefen.gnrapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * The wake lock taken by startWakefulService is held until completeWakefulIntent is called with
 * this intent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hand the message to GcmIntentService, keeping the device awake until it is done
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Reports the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
