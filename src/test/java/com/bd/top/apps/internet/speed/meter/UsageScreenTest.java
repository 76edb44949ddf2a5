/*
 * Tests MainActivity's usage screen with Robolectric. Rows stored through Host.store are read back
 * as daily list rows and summed into the 7-day, 30-day and this-month sections, whose visibility
 * is kept in PreferenceStore under last7day, last30day and thismonth. Other tests use the drawer
 * and options menu to check refresh, the clear-data and manage dialogs, the store and share
 * intents, back handling with an open drawer, and the link extra. The last test checks that the
 * recent-traffic list steps back one day at a time across a year boundary.
 */
package com.bd.top.apps.internet.speed.meter;

import static com.bd.top.apps.internet.speed.meter.Host.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bd.top.apps.internet.speed.meter.db.TrafficDao;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.bd.top.apps.internet.speed.meter.util.AppUtils;
import com.bd.top.apps.internet.speed.meter.util.PreferenceStore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UsageScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Reads the text of a TextView under root; it throws if the id is missing or names another
     * kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView makes row views only during layout, so the list is first measured and laid out
     * 1080 px wide and 100000 px tall, enough for the rows these tests ask for. findViewByPosition
     * returns null for a row that was not laid out.
     */
    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * performIdentifierAction runs the drawer item's handler as a tap would, without opening the
     * drawer.
     */
    private static void navigate(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void contentShowsAfterTheAdFailsWithThirtyDaysOfStoredUsage() {
        // Today: 1 MB mobile out of 3 MB total, so the Wi-Fi column shows the remaining 2.0 MB.
        Host.store(0, MB, 3 * MB);
        MainActivity activity = Host.launch();

        // Launching must subscribe to the InternetSpeedMeter messaging topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("InternetSpeedMeter"));
        // The content stays hidden for a while after launch: still GONE at 1900 ms and VISIBLE by
        // 2100 ms. After that, the liner and the ad view are both GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.content_main).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, activity.findViewById(R.id.content_main).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.liner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // Thirty rows although only one day was stored, so the list has a row for each recent day,
        // stored or not.
        assertEquals(30, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View today = row(activity, 0);
        assertEquals("Today", text(today, R.id.tvDate));
        assertEquals("1.0 MB", text(today, R.id.tvMobile));
        assertEquals("2.0 MB", text(today, R.id.tvWifi));
        assertEquals("3.0 MB", text(today, R.id.tvTotal));
        // The row must fill the list's full 1080 px width.
        assertEquals(1080, today.getWidth());
    }

    @Test
    public void sectionsSumTheirDays() {
        // These are the values the manage dialog stores for a section that is on, so all three
        // sections show.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "last7day", 7);
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "last30day", 30);
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "thismonth", 130);
        // Stored rows: today 1 MB mobile of 3 MB, 10 days back 2 MB Wi-Fi, dayOfMonth days back 4
        // MB mobile, and 40 days back 8 MB mobile, which no section may count.
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Host.store(0, MB, 3 * MB);
        Host.store(10, 0, 2 * MB);
        Host.store(dayOfMonth, 4 * MB, 4 * MB); // the last day of last month
        Host.store(40, 8 * MB, 8 * MB);
        MainActivity activity = Host.launch();
        View screen = activity.getWindow().getDecorView();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauout7day).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauout30day).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauoutthismonth).getVisibility());
        // Last 7 days: today's 3 MB, plus last month's last day when it lies under 7 days back. On
        // the 5th this gives 3 + 4 = 7.0 MB.
        assertEquals((3 + (dayOfMonth < 7 ? 4 : 0)) + ".0 MB", text(screen, R.id.tvTotalLast7day));
        // Last 30 days: 3 + 2 = 5 MB, plus 4 MB when dayOfMonth < 30. On the 15th this gives 9.0
        // MB.
        assertEquals((5 + (dayOfMonth < 30 ? 4 : 0)) + ".0 MB", text(screen, R.id.tvTotalLast30day));
        // This month: today's 3 MB, plus the row from 10 days back only when that day still falls
        // in this month (dayOfMonth > 10). On the 15th this gives 5.0 MB, of which 1.0 MB is
        // mobile and 4.0 MB Wi-Fi.
        assertEquals((3 + (dayOfMonth > 10 ? 2 : 0)) + ".0 MB", text(screen, R.id.tvTotalThisMonth));
        assertEquals("1.0 MB", text(screen, R.id.tvMobileThisMonth));
        assertEquals((2 + (dayOfMonth > 10 ? 2 : 0)) + ".0 MB", text(screen, R.id.tvWifiThisMonth));
    }

    @Test
    public void refreshShowsRowsStoredAfterTheFirstLoad() {
        // Launched on an empty table; yesterday's row is stored afterwards, so it can only appear
        // through a reload.
        MainActivity activity = Host.launch();
        Host.store(1, 0, MB);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0 MB", text(row(activity, 1), R.id.tvTotal));

        Host.store(2, 0, 2 * MB);
        // With no tap, the list must also reload within ten seconds of looper time and show the
        // row from two days back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("2.0 MB", text(row(activity, 2), R.id.tvTotal));
    }

    @Test
    public void clearDataDialogClosesOrEmptiesTheTable() {
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "last7day", 7);
        Host.store(0, MB, 3 * MB);
        MainActivity activity = Host.launch();

        navigate(activity, R.id.nav_clear_data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // imageView1 closes the dialog and keeps the data: the 7-day total still reads 3.0 MB.
        dialog.findViewById(R.id.imageView1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3.0 MB", text(activity.getWindow().getDecorView(), R.id.tvTotalLast7day));

        shadowOf(activity).clickMenuItem(R.id.clearData);
        dialog = ShadowDialog.getLatestDialog();
        // imageView2 empties the table; after idling, both the section total and today's row read
        // 0.0 MB.
        dialog.findViewById(R.id.imageView2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("0.0 MB", text(activity.getWindow().getDecorView(), R.id.tvTotalLast7day));
        assertEquals("0.0 MB", text(row(activity, 0), R.id.tvTotal));
    }

    @Test
    public void manageDataDialogTogglesAndStoresTheSections() {
        MainActivity activity = Host.launch();
        assertEquals(View.GONE, activity.findViewById(R.id.lauout7day).getVisibility());

        navigate(activity, R.id.nav_manage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // s7, s30 and month each toggle one section, and s30 is clicked twice, so it ends off.
        // Each click updates both the screen and the stored values at once, ending at 7, 0 and
        // 130.
        dialog.findViewById(R.id.s7).performClick();
        dialog.findViewById(R.id.s30).performClick();
        dialog.findViewById(R.id.month).performClick();
        dialog.findViewById(R.id.s30).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauout7day).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lauout30day).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lauoutthismonth).getVisibility());
        assertEquals(7, PreferenceStore.getInt(activity, "last7day", -1));
        assertEquals(0, PreferenceStore.getInt(activity, "last30day", -1));
        assertEquals(130, PreferenceStore.getInt(activity, "thismonth", -1));
        dialog.findViewById(R.id.imageView1).performClick();
        assertFalse(dialog.isShowing());

        // A fresh activity reads the stored values back, so the same sections show.
        MainActivity again = Host.launch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lauout7day).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lauout30day).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.lauoutthismonth).getVisibility());
    }

    @Test
    public void rateMoreAppsAndShareOpenTheStoreAndAChooser() {
        MainActivity activity = Host.launch();
        String details = "market://details?id=com.bd.top.apps.internet.speed.meter";

        navigate(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(details, rate.getDataString());
        shadowOf(activity).clickMenuItem(R.id.rate_button);
        assertEquals(details, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.moreapps);
        assertEquals("market://search?q=SampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

        navigate(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the shared text is checked; it must end with this package's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.bd.top.apps.internet.speed.meter"));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity activity = Host.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // Host.settle runs the drawer animation. Back with the drawer open must only close it,
        // leaving the activity running.
        drawer.openDrawer(Gravity.START);
        Host.settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        drawer.openDrawer(Gravity.START);
        Host.settle(activity);
        // Choosing a drawer item must also close the drawer.
        navigate(activity, R.id.nav_rate);
        Host.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With the drawer closed, back must finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkExtraOpensTheLinkAndFinishes() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", "https://example.org/news");
        // Only create runs, so the link must be opened with ACTION_VIEW, and finish called, during
        // onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).create().get();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentTrafficStepsBackOneDayAtATimeAcrossNewYear() {
        // One row 369 days back and a 370-day request make the range cross at least one New Year.
        // Each record must be dated the start of the day one calendar step earlier than the one
        // before it, and the 370th holds the stored 1 MB.
        Host.store(369, 0, MB);
        ArrayList<TrafficRecord> days = TrafficDao.getInstance(RuntimeEnvironment.getApplication()).getRecentTraffic(370);

        Calendar day = Calendar.getInstance();
        for (TrafficRecord record : days) {
            assertEquals(AppUtils.startOfDay(day.getTimeInMillis()), record.date);
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        assertEquals(MB, days.get(369).totalBytesReceived);
    }
}
