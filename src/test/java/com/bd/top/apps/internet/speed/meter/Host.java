package com.bd.top.apps.internet.speed.meter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bd.top.apps.internet.speed.meter.db.TrafficDao;
import com.bd.top.apps.internet.speed.meter.db.TrafficDbHelper;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.bd.top.apps.internet.speed.meter.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** What the device gives the app in the tests: a fresh database, a Wi-Fi scan list, AsyncTasks run in line. */
final class Host {
    static final long MB = 1024 * 1024;

    static void prepare() throws Exception {
        // The database singletons outlive Robolectric's per-test application; each test opens its own.
        for (Class<?> type : new Class<?>[] {TrafficDao.class, TrafficDbHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) instanceof TrafficDbHelper) ((TrafficDbHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Stores a row for the day daysBack before today. */
    static void store(int daysBack, long mobileReceived, long totalReceived) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        TrafficRecord record = new TrafficRecord();
        record.date = AppUtils.startOfDay(day.getTimeInMillis());
        record.mobileBytesReceived = mobileReceived;
        record.totalBytesReceived = totalReceived;
        TrafficDao.getInstance(RuntimeEnvironment.getApplication()).insertTraffic(record);
    }

    /** Lets animations such as the drawer's run: they move only in draw passes. */
    static void settle(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private Host() {
    }
}
