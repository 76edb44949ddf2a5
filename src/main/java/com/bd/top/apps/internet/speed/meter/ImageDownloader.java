/*
 * Fetches an image from a URL over an HttpURLConnection and decodes the response body into a
 * Bitmap. Both methods run the same steps and differ only in which static field keeps the result.
 * Any exception, including a malformed URL or a failed connection, prints its stack trace and
 * returns null.
 */
package com.bd.top.apps.internet.speed.meter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    /**
     * These static fields keep the objects from the most recent download. Both methods and every
     * caller share them, so each call overwrites what the previous one left.
     */
    static Bitmap bitmap;
    static Bitmap bitmapAlt;
    static HttpURLConnection connection;
    static InputStream stream;
    static URL url;

    public static Bitmap downloadBitmap(String imageUrl) {
        try {
            url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            stream = connection.getInputStream();
            // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so a
            // reachable URL can still produce a null result.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap downloadBitmapAlt(String imageUrl) {
        try {
            url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            stream = connection.getInputStream();
            bitmapAlt = BitmapFactory.decodeStream(stream);
            stream.close();
            connection.disconnect();
            return bitmapAlt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
