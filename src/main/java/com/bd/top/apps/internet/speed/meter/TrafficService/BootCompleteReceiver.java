/*
 * Starts TrafficNotificatioService each time this receiver gets a broadcast, unless the
 * "stop_service" preference is true. A missing preference counts as false, so the service starts
 * by default.
 */
package com.bd.top.apps.internet.speed.meter.TrafficService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bd.top.apps.internet.speed.meter.util.DebugLog;
import com.bd.top.apps.internet.speed.meter.util.PreferenceStore;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("onReceive");
        if (!PreferenceStore.getBoolean(context, "stop_service", false)) {
            Intent serviceIntent = new Intent(context, TrafficNotificatioService.class);
            context.startService(serviceIntent);
        }
    }
}
