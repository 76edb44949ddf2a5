package com.bd.top.apps.internet.speed.meter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric as a launcher does (not part of the test suite; see README): the
 * launcher activity is taken from the manifest, the services it starts are started, the app's
 * clock runs a few seconds, then the screen and the foreground notification are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device's Wi-Fi scan list is empty, never null as Robolectric's is before it is set
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, 1));
        }
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
        for (ServiceController<? extends Service> service : services) {
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            if (notification != null) {
                System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** Prints each shown TextView's text, the TextViews of one row on one line. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!(group.getChildAt(i) instanceof TextView)) row = null;
                if (row != null && group.getChildAt(i).isShown()) row.append(((TextView) group.getChildAt(i)).getText()).append("    ");
            }
            if (row != null && row.length() > 0) System.out.println(row.toString().trim());
            else for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
