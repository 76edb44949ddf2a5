/*
 * Tests the push-message service in Robolectric against a local HTTP server that serves a small
 * PNG for the notification images. Each test builds a data-message Intent in deliver, starts the
 * service with it, waits until the service stops itself, then reads the notifications posted to
 * NotificationManager. The tests check where the notification's content intent leads when the link
 * is empty, missing, a web address or a market link. They also check that an unreachable image
 * leaves no large icon, and that a market link naming another installed app posts nothing.
 */
package com.bd.top.apps.internet.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bd.top.apps.internet.speed.meter.message.PushMessageService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Full URL of the served image, built only after the server has started and its port is known.
     */
    private String icon;

    @Before
    public void serveAnIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image; its width of 8 is what the first test reads back from the
        // notification's large icon.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free loopback port; the chosen port is read back from
        // getAddress after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // The exact body length is announced, so the whole array is written before the stream
            // closes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bytes);
            }
        });
        server.start();
        icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
    }

    @After
    public void stopServing() {
        // A delay of 0 stops the server at once, so each test gets its own server and port.
        server.stop(0);
    }

    /** Delivers a data message the way the messaging host does and waits until it is handled. */
    private List<Notification> deliver(String link, String image) throws InterruptedException {
        // image and bigimage get the same URL, so one address decides whether both downloads
        // succeed.
        Intent message = new Intent(app, PushMessageService.class).putExtra("from", "/topics/InternetSpeedMeter")
                .putExtra("title", "New version").putExtra("text", "Faster meter").putExtra("image", image)
                .putExtra("bigimage", image).putExtra("buttontext", "Open");
        // A null link leaves the extra out entirely, which is not the same case as the empty
        // string used by the first test.
        if (link != null) message.putExtra("link", link);
        ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, message).create().startCommand(0, 1);
        // Polls every 10 ms, at most 500 times (about five seconds), until the service has called
        // stopSelf; the assertion below fails the test if it never did.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Returns all notifications posted so far in this test, not just the one for this message;
        // the market-link test relies on that running count.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDataMessageWithAnEmptyLinkOpensTheApp() throws Exception {
        Notification notification = deliver("", icon).get(0);

        assertEquals("channel_01", notification.getChannelId());
        assertEquals("New version", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Faster meter", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Width 8 shows that the downloaded PNG itself became the large icon.
        assertEquals(8, notification.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        assertEquals("Open", notification.actions[0].title.toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void anotherLinkOpensWithViewAndAFailedIconLeavesNone() throws Exception {
        // Nothing in the test serves port 1, so the image fetch is expected to fail, and the
        // notification must still be posted, only without a large icon.
        Notification notification = deliver("https://example.org/news", "http://127.0.0.1:1/none.png").get(0);

        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/news", opens.getDataString());
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void aMarketLinkToAnInstalledAppPostsNothingUnlessItIsThisApp() throws Exception {
        // Registers a launcher activity for another package, so getLaunchIntentForPackage finds it
        // and the package counts as installed.
        ComponentName other = new ComponentName("com.example.installed", "com.example.installed.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertNotNull(app.getPackageManager().getLaunchIntentForPackage("com.example.installed"));

        assertTrue(deliver("market://details?id=com.example.installed", icon).isEmpty());
        // After the first delivery posted nothing, a market link to this app's own package still
        // posts one notification.
        assertEquals(1, deliver("market://details?id=" + app.getPackageName(), icon).size());
    }

    @Test
    public void aMessageWithoutALinkOpensTheApp() throws Exception {
        Intent opens = shadowOf(deliver(null, icon).get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
