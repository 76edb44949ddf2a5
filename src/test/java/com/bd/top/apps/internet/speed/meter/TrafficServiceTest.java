/*
 * Tests the traffic-monitoring foreground service with Robolectric's TrafficStats counters and a
 * manually advanced main looper. The counters are cumulative: count adds each tick's bytes to
 * running totals, so the bytes added before a one-second idle are that second's traffic. The tests
 * cover the notification's title and text built from speed, Wi-Fi name and signal, and the small
 * icon chosen for each rate. They also cover today's row written to the database, stopping and
 * starting from the menus and on boot, and stopping through a bound Messenger.
 */
package com.bd.top.apps.internet.speed.meter;

import static com.bd.top.apps.internet.speed.meter.Host.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.NavigationView;

import com.bd.top.apps.internet.speed.meter.TrafficService.TrafficNotificatioService;
import com.bd.top.apps.internet.speed.meter.db.TrafficDao;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.bd.top.apps.internet.speed.meter.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TrafficServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running totals of received bytes; they start above zero, so the counters already hold
     * traffic before any tick.
     */
    private int mobile = 5000, total = 9000;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Publishes the starting totals, with zero sent bytes, before any service or activity
        // runs.
        count(0, 0);
    }

    private void count(int mobileBytes, int totalBytes) {
        mobile += mobileBytes;
        total += totalBytes;
        ShadowTrafficStats.setMobileRxBytes(mobile);
        // Sent-byte counters stay zero, so every expected speed and total comes from received
        // bytes alone.
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    private ServiceController<TrafficNotificatioService> start(Intent intent) {
        // Checks that a captured Intent targets TrafficNotificatioService, so starting it proves
        // what the app asked for; a null Intent makes this throw and fails the test.
        assertEquals(TrafficNotificatioService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(TrafficNotificatioService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Adds the bytes, then advances the main looper clock by one second so work due in that second
     * runs, and returns the foreground notification current after that.
     */
    private Notification tick(ServiceController<TrafficNotificatioService> service, int mobileBytes, int totalBytes) {
        count(mobileBytes, totalBytes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void mainActivityStartsMonitoringThatStoresTodayAndShowsTheSpeed() {
        // A connected Wi-Fi network named HomeNet with RSSI -50, also present in the scan list,
        // gives the title its quoted name and signal percentage.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setRssi(-50);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "", -50, 2412)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The launch is what starts the service; its Intent is taken from the started-service
        // queue and run here.
        Host.launch();
        ServiceController<TrafficNotificatioService> service = start(shadowOf(app).getNextStartedService());

        // First second: 1 MB mobile out of 2 MB + 2048 bytes in total. The title shows 2 MB/s, and
        // the text shows the rest, 1 MB + 2048 bytes, as Wi-Fi: 1.0 MB.
        Notification first = tick(service, (int) MB, 2 * (int) MB + 2048);
        assertEquals(100, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("2 MB/s \"HomeNet\" 96%", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mobile: 1.0 MB, Wi-Fi: 1.0 MB", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Second tick: 2048 bytes in one second reads 2 KB/s.
        Notification second = tick(service, 0, 2048);
        assertEquals("2 KB/s \"HomeNet\" 96%", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2131165342 + 2, second.getSmallIcon().getResId());
        // Today's row holds both ticks: mobile 1 MB, total 2 MB + 2048 + 2048 = 2 MB + 4096.
        TrafficRecord today = TrafficDao.getInstance(app).getTrafficByDate(System.currentTimeMillis());
        assertEquals(MB, today.mobileBytesReceived);
        assertEquals(2 * MB + 4096, today.totalBytesReceived);
        // The newest entry from getRecentTraffic(2) must be the first row inserted, id 1.
        assertEquals(1, TrafficDao.getInstance(app).getRecentTraffic(2).get(0).id);
    }

    @Test
    public void theSpeedIconFollowsTheSpeedAndAlwaysNamesAnIcon() {
        ServiceController<TrafficNotificatioService> service = start(new Intent(app, TrafficNotificatioService.class));
        // Pairs of bytes per second and expected icon. 1023 bytes gives the lowest KB icon,
        // 1022976 (999 × 1024) the highest KB icon, and one byte more the first MB icon. 2.5 MB
        // must be 25 ids past wkb990. 99 MB maps to wmb189 and one byte more to wmb190.
        int[][] speedsAndIcons = {
                {1023, R.drawable.wkb000},
                {1022976, R.drawable.wkb999},
                {1022977, R.drawable.wmb010},
                {(int) (2.5 * MB), R.drawable.wkb990 + 25},
                {(int) (10 * MB), R.drawable.wmb100},
                {(int) (50 * MB), R.drawable.wmb140},
                {(int) (99 * MB), R.drawable.wmb189},
                {(int) (99 * MB) + 1, R.drawable.wmb190},
        };
        for (int[] speedAndIcon : speedsAndIcons) {
            int icon = tick(service, 0, speedAndIcon[0]).getSmallIcon().getResId();
            assertEquals(speedAndIcon[1], icon);
            // Whatever the rate, the icon must be a real resource whose name is w, then k or m,
            // then b and three digits.
            assertTrue(app.getResources().getResourceEntryName(icon).matches("w[km]b\\d{3}"));
        }
    }

    @Test
    public void stopAndStartFromTheMenusSetTheFlagAndTheService() {
        MainActivity activity = Host.launch();
        // Drops the start made by the launch, so the queues hold only what the menu items cause.
        shadowOf(app).clearStartedServices();
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // nav_stop must save stop_service as true and stop the service.
        navigation.getMenu().performIdentifierAction(R.id.nav_stop, 0);
        assertTrue(PreferenceStore.getBoolean(app, "stop_service", false));
        assertEquals(TrafficNotificatioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        navigation.getMenu().performIdentifierAction(R.id.nav_start, 0);
        // nav_start clears the flag and starts the service; start both runs it and checks the
        // Intent's target.
        assertFalse(PreferenceStore.getBoolean(app, "stop_service", true));
        start(shadowOf(app).getNextStartedService());

        // The options-menu stopservice item must do the same as nav_stop.
        shadowOf(activity).clickMenuItem(R.id.stopservice);
        assertTrue(PreferenceStore.getBoolean(app, "stop_service", false));
        assertEquals(TrafficNotificatioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void messageOneToTheBoundServiceStopsItAndItsNotification() throws Exception {
        Intent intent = new Intent(app, TrafficNotificatioService.class);
        ServiceController<TrafficNotificatioService> service = start(intent);
        // One tick first, so the service has posted its foreground notification before the stop
        // message arrives.
        tick(service, 0, 1);

        // Sends a message with what = 1 through the Messenger made from onBind's binder; idling
        // the main looper lets it be handled.
        new Messenger(service.get().onBind(intent)).send(Message.obtain(null, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootStartsTheServiceUnlessItWasStopped() {
        // With stop_service unset, the boot broadcast must start the service; start fails if no
        // Intent was queued.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        start(shadowOf(app).getNextStartedService());

        // Once the flag is set, a second boot must start nothing.
        PreferenceStore.putBoolean(app, "stop_service", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
