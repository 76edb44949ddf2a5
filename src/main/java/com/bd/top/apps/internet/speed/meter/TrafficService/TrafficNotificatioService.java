/*
 * Runs a once-per-second loop that reads the device's TrafficStats counters and turns the change
 * since the last read into per-second deltas. It adds those deltas to today's TrafficRecord
 * through TrafficDao, creating the record when none exists yet. It then reposts a foreground
 * notification. The notification shows download speed, the connected Wi-Fi SSID with a signal
 * percentage, and today's mobile and Wi-Fi totals. onStartCommand must run before the loop gives
 * correct deltas, because it seeds the "last" counters. A bound client can send message 1 through
 * the Messenger to remove the notification and stop the service.
 */
package com.bd.top.apps.internet.speed.meter.TrafficService;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bd.top.apps.internet.speed.meter.MainActivity;
import com.bd.top.apps.internet.speed.meter.R;
import com.bd.top.apps.internet.speed.meter.db.TrafficDao;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.bd.top.apps.internet.speed.meter.util.AppUtils;
import com.bd.top.apps.internet.speed.meter.util.DebugLog;

import java.util.Calendar;

public class TrafficNotificatioService extends Service {

    public NotificationCompat.Builder notificationBuilder;

    public Handler handler;

    /**
     * These hold the counters read on the current tick.
     */
    public long mobileRxBytes;

    public long mobileTxBytes;

    public long totalRxBytes;

    public long totalTxBytes;

    /**
     * These hold the counters from the previous tick, or from onStartCommand. Each delta is the
     * current value minus this one.
     */
    public long lastMobileRxBytes;

    public long lastMobileTxBytes;

    public long lastTotalRxBytes;

    public long lastTotalTxBytes;

    public Runnable updateRunnable;

    /**
     * These are today's running totals from the stored record, recomputed from zero on every tick.
     */
    public long mobileUsageToday;

    public long totalUsageToday;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created on the thread that runs onCreate, so each tick of updateRunnable
        // runs on that thread.
        handler = new Handler();
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                DebugLog.log("running");
                mobileRxBytes = TrafficStats.getMobileRxBytes();
                mobileTxBytes = TrafficStats.getMobileTxBytes();
                totalRxBytes = TrafficStats.getTotalRxBytes();
                totalTxBytes = TrafficStats.getTotalTxBytes();
                // Each delta is the traffic since the previous tick, about one second. The run
                // then makes the current values the new baseline.
                long mobileRxDelta = mobileRxBytes - lastMobileRxBytes;
                long mobileTxDelta = mobileTxBytes - lastMobileTxBytes;
                long totalRxDelta = totalRxBytes - lastTotalRxBytes;
                long totalTxDelta = totalTxBytes - lastTotalTxBytes;
                lastMobileRxBytes = mobileRxBytes;
                lastMobileTxBytes = mobileTxBytes;
                lastTotalRxBytes = totalRxBytes;
                lastTotalTxBytes = totalTxBytes;
                String networkName = AppUtils.getConnectedWifiSsid(TrafficNotificatioService.this);
                String ssidName = TextUtils.isEmpty(networkName) ? "" : networkName;
                TrafficDao dao = TrafficDao.getInstance(getApplicationContext());
                // Records are keyed by the start of the current day. When no record exists for
                // that key, a new one is inserted, so a new day begins with a fresh record.
                TrafficRecord record = dao.getTrafficByDate(AppUtils.startOfDay(Calendar.getInstance().getTimeInMillis()));
                mobileUsageToday = 0L;
                totalUsageToday = 0L;
                if (record != null) {
                    record.mobileBytesReceived += mobileRxDelta;
                    record.mobileBytesTransmitted += mobileTxDelta;
                    record.totalBytesReceived += totalRxDelta;
                    record.totalBytesTransmitted += totalTxDelta;
                    mobileUsageToday = mobileUsageToday + (record.mobileBytesReceived + record.mobileBytesTransmitted);
                    totalUsageToday = totalUsageToday + (record.totalBytesReceived + record.totalBytesTransmitted);
                    dao.updateTraffic(record);
                } else {
                    TrafficRecord newRecord = new TrafficRecord();
                    newRecord.date = AppUtils.startOfDay(Calendar.getInstance().getTimeInMillis());
                    newRecord.mobileBytesReceived = mobileRxDelta;
                    newRecord.mobileBytesTransmitted = mobileTxDelta;
                    newRecord.totalBytesReceived = totalRxDelta;
                    newRecord.totalBytesTransmitted = totalTxDelta;
                    mobileUsageToday = mobileUsageToday + (newRecord.mobileBytesReceived + newRecord.mobileBytesTransmitted);
                    totalUsageToday = totalUsageToday + (newRecord.totalBytesReceived + newRecord.totalBytesTransmitted);
                    dao.insertTraffic(newRecord);
                }
                String signalStrength = "";
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // Unless Wi-Fi is enabled, the signal text stays empty.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    // The signal text is filled only when a scan result has the same BSSID as the
                    // current connection. The level comes from calculateSignalLevel on a 0–99
                    // scale.
                    for (ScanResult result : wifiManager.getScanResults()) {
                        if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                            int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(),
                                    100);
                            level -= 3;
                            signalStrength = String.valueOf(level) + "%";
                        }
                    }
                }
                // The speed shown is totalRxDelta, the bytes received on this tick. Wi-Fi usage is
                // passed as today's total minus today's mobile usage.
                updateNotification(ssidName, signalStrength, totalRxDelta, mobileUsageToday,
                        totalUsageToday - mobileUsageToday);
                // The runnable schedules itself again, so the loop runs until onDestroy removes
                // the pending callback.
                handler.postDelayed(updateRunnable, 1000L);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand");
        // Taking the baselines here keeps the first tick's delta down to one second of traffic
        // rather than the whole counter value.
        lastMobileRxBytes = TrafficStats.getMobileRxBytes();
        lastMobileTxBytes = TrafficStats.getMobileTxBytes();
        lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        lastTotalTxBytes = TrafficStats.getTotalTxBytes();
        // Any pending tick is removed before a new one is posted, so repeated start commands do
        // not run parallel loops.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 1000L);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then seeds the baselines again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");
        handler.removeCallbacks(updateRunnable);
    }

    private void updateNotification(String ssidName, String signalStrength, long speed, long mobileUsage, long wifiUsage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Without a stored color, opaque red is used.
        int prefsTextColor = preferences.getInt("color", Color.RED);
        // Integer division picks the unit. For example, 1500 gives "1 KB/s" and 3000000 gives "2
        // MB/s".
        String speedText = speed < 1024 ? speed + " B/s" : speed < 1048576 ? (speed / 1024) + " KB/s" : (speed / 1024 / 1024) + " MB/s";
        String mobileText = AppUtils.roundDouble((mobileUsage / 1024.0d) / 1024.0d, 1) + " MB";
        String wifiText = AppUtils.roundDouble((wifiUsage / 1024.0d) / 1024.0d, 1) + " MB";
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);


        notificationBuilder = new NotificationCompat.Builder(this).setContentIntent(contentIntent).setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_SECRET).setOngoing(true).setPriority(Integer.MAX_VALUE).setColor(prefsTextColor);

        // The speed icons are consecutive drawables, so the icon id is a base id plus an offset from the speed
        int bytesPerSecond = (int) speed;
        // Below 1024 B/s, the icon is always wkb000.
        if (bytesPerSecond < 1024) {
            try {
                notificationBuilder.setSmallIcon(R.drawable.wkb000);

            } catch (Exception e) {
                Log.e("NotificationHandler", "Error creating notification for speed " + bytesPerSecond);
                return;
            }
        } else if (bytesPerSecond >= 0x100000) {

            if (bytesPerSecond <= 10485760) {
                // From 1 MiB/s up to 10 MiB/s, the offset is tenths of a MiB, rounded. For
                // example, 2097152 gives 2.0 × 10 + 0.5 = 20.5, which becomes 20, so the icon is
                // wkb990 + 20.
                notificationBuilder.setSmallIcon(R.drawable.wkb990 + (int) (((float) bytesPerSecond / 0x100000) * 10.0f + 0.5d));
            } else if (bytesPerSecond > 103809024) {

                // Above 103809024 bytes (99 MiB/s), a single fixed icon is used.
                notificationBuilder.setSmallIcon(R.drawable.wmb190);

            } else {

                // From 10 MiB/s to 99 MiB/s, the offset is whole MiB, rounded. For example,
                // 20971520 gives wmb090 + 20.
                notificationBuilder.setSmallIcon(R.drawable.wmb090 + (int) (((float) bytesPerSecond / 0x100000) + 0.5d));

            }
        } else {

            // Between 1 KB/s and 1 MB/s, the offset is the whole number of KB, added to the id of
            // wkb000, so the drawable order must not change.
            notificationBuilder.setSmallIcon(R.drawable.wkb000 + bytesPerSecond / 1024);
            // Above 1022976 bytes (999 KiB/s), the per-KB icon set above is replaced by wmb010.
            if (bytesPerSecond > 1022976) {

                notificationBuilder.setSmallIcon(R.drawable.wmb010);
            }
        }
        notificationBuilder.setContentTitle(getString(R.string.notification_title, speedText, (ssidName + " " + signalStrength)));
        notificationBuilder.setContentText(getString(R.string.notification_content, mobileText, wifiText));

        // The same notification id 100 is used on every tick, so each call replaces the previous
        // notification.
        startForeground(100, notificationBuilder.build());
    }

    /**
     * Removes the foreground notification and then stops the service. onDestroy then cancels the
     * pending tick.
     */
    private void shutdown() {
        stopForegroundNotification();
        stopSelf();
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * The binder returned by onBind carries this Messenger. Its messages are handled by
     * ServiceMessageHandler.
     */
    final Messenger messenger = new Messenger(new ServiceMessageHandler());



    class ServiceMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message code 1 stops the service. Any other code goes to the default Handler
                // behavior.
                case 1:
                    shutdown();
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }
}
