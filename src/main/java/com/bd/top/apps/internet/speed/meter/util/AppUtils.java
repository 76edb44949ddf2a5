/*
 * Stateless helpers for rounding, for date formatting and comparison in the device's default time
 * zone, and for reading the connected Wi-Fi SSID. startOfDay is the normalisation TrafficDao uses
 * both when storing daily rows and when looking them up.
 */
package com.bd.top.apps.internet.speed.meter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /**
     * Rounds through BigDecimal.valueOf, which starts from the double's shortest decimal text. So
     * 2.675 with places 2 becomes 2.68, where binary rounding could give 2.67. A negative places
     * value is rejected.
     */
    public static double roundDouble(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static String formatDate(long timeInMillis, String pattern) {
        // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so callers on
        // different threads never share one. It uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(new Date(timeInMillis));
    }

    public static String getConnectedWifiSsid(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the SSID only while Wi-Fi is connected, and null otherwise.
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getSSID();
        }

        return null;
    }

    /**
     * True only when day, month and year all match today in the default time zone; the same date a
     * year earlier returns false.
     */
    public static boolean isSameDay(long timeInMillis) {
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTimeInMillis(timeInMillis);

        Calendar today = Calendar.getInstance();
        return today.get(Calendar.DATE) == thatDay.get(Calendar.DATE)
                && today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR);
    }

    /**
     * Month and year must both match the current ones; the same month in another year returns
     * false.
     */
    public static boolean isSameMonth(long timeInMillis) {
        Calendar thatMonth = Calendar.getInstance();
        thatMonth.setTimeInMillis(timeInMillis);

        Calendar thisMonth = Calendar.getInstance();
        return thisMonth.get(Calendar.MONTH) == thatMonth.get(Calendar.MONTH)
                && thisMonth.get(Calendar.YEAR) == thatMonth.get(Calendar.YEAR);
    }

    /**
     * Clears the time-of-day fields in the default time zone. Example: 15:42:10.500 becomes
     * 00:00:00.000 on the same date. The result depends on the device's zone, so a value stored
     * under one zone may not equal a lookup made under another.
     */
    public static long startOfDay(long inputTimeInMills)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(inputTimeInMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }
}
