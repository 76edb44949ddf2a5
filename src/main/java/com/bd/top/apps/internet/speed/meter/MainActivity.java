/*
 * Shows mobile, Wi-Fi and total data use for the first seven records, the first thirty records and
 * the current month, plus a list of the records, all read through TrafficDao. Data goes from
 * getRecentTraffic(30) into accumulateStats, which rebuilds three shared TrafficRecord totals, and
 * then into updateViews, which turns those totals into megabyte text and hands the list to the
 * adapter; updateViews reads only the totals, so accumulateStats must run first. An AsyncTask does
 * this on each start, refresh or clear, and a Handler repeats it every ten seconds between onStart
 * and onStop. The main content stays hidden until the interstitial ad closes or fails to load. The
 * drawer and menu start and stop the traffic service, and two dialogs clear stored data or choose
 * which summary blocks show, with that choice kept in PreferenceStore.
 */
package com.bd.top.apps.internet.speed.meter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bd.top.apps.internet.speed.meter.TrafficService.TrafficAdapter;
import com.bd.top.apps.internet.speed.meter.TrafficService.TrafficNotificatioService;
import com.bd.top.apps.internet.speed.meter.util.AppUtils;
import com.bd.top.apps.internet.speed.meter.util.LoadingDialog;
import com.bd.top.apps.internet.speed.meter.util.PreferenceStore;
import com.bd.top.apps.internet.speed.meter.db.TrafficDao;
import com.bd.top.apps.internet.speed.meter.db.TrafficRecord;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Each row of fields holds the mobile, Wi-Fi and total text views for one summary block;
     * updateViews writes all nine on every pass.
     */
    private TextView mobile7DayText, wifi7DayText, total7DayText;
    private TextView mobile30DayText, wifi30DayText, total30DayText;
    private TextView mobileMonthText, wifiMonthText, totalMonthText;

    LinearLayout contentLayout;
    LinearLayout placeholderLayout;
    Activity activity;
    LinearLayout last7DayLayout;
    LinearLayout last30DayLayout;
    LinearLayout thisMonthLayout;

    /**
     * Delay in milliseconds between automatic refreshes, 10000 ms being ten seconds.
     */
    private long refreshInterval = 10000;


    /**
     * Created with the activity, so posted tasks run on the main thread; refreshTask is posted and
     * removed through this same instance.
     */
    private Handler handler = new Handler();

    /**
     * The three totals below are replaced wholesale by accumulateStats on every load, so they
     * never carry sums over from an earlier pass.
     */
    private TrafficRecord stats30Days = new TrafficRecord();
    private TrafficRecord stats7Days = new TrafficRecord();
    private Dialog progressDialog;

    /**
     * Re-posts itself at the end of each run, so once onStart posts it, it keeps running every
     * refreshInterval until onStop removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reads the same thirty-record window as loadTrafficData, but on the handler's thread
            // and without the progress dialog.
            ArrayList<TrafficRecord> recentTraffic = TrafficDao.getInstance(getApplicationContext()).getRecentTraffic(30);
            accumulateStats(recentTraffic);
            updateViews(recentTraffic);
            handler.postDelayed(this, refreshInterval);
        }
    };

    private TrafficAdapter trafficAdapter;
    /**
     * The adapter is built over this list in onCreate; later data reaches it through replaceItems
     * rather than through this field.
     */
    private ArrayList<TrafficRecord> trafficList = new ArrayList<>();
    private TrafficRecord statsThisMonth = new TrafficRecord();
    private InterstitialAd interstitialAd;

    /**
     * Sums received and transmitted bytes into the three totals by position in the list, not by
     * date: the first seven records feed the 7-day totals and the first thirty feed the 30-day
     * totals. With ten records, all ten go into the 30-day sum and only the first seven into the
     * 7-day sum. A null list leaves all three totals at zero.
     */
    private void accumulateStats(ArrayList<TrafficRecord> recordList) {
        stats7Days = new TrafficRecord();
        stats30Days = new TrafficRecord();
        statsThisMonth = new TrafficRecord();

        // The totals were already reset above, so a null list still yields zeroed, non-null totals
        // for updateViews.
        if (recordList != null) {
            int lastSevenDays = 7, lastThirtyDays = 30;
            for (TrafficRecord record : recordList) {
                // Counts down from 7, so only the first seven records pass this test whatever
                // their dates.
                if (lastSevenDays > 0) {
                    lastSevenDays--;
                    stats7Days.mobileBytesReceived += record.mobileBytesReceived;
                    stats7Days.mobileBytesTransmitted += record.mobileBytesTransmitted;

                    stats7Days.totalBytesReceived += record.totalBytesReceived;
                    stats7Days.totalBytesTransmitted += record.totalBytesTransmitted;
                }


                if (lastThirtyDays > 0) {
                    lastThirtyDays--;
                    stats30Days.mobileBytesReceived += record.mobileBytesReceived;
                    stats30Days.mobileBytesTransmitted += record.mobileBytesTransmitted;

                    stats30Days.totalBytesReceived += record.totalBytesReceived;
                    stats30Days.totalBytesTransmitted += record.totalBytesTransmitted;
                }

                // Month membership is decided per record by AppUtils.isSameMonth, independent of
                // the two counters, so a record can land in any mix of the three totals.
                if (AppUtils.isSameMonth(record.date)) {
                    statsThisMonth.mobileBytesReceived += record.mobileBytesReceived;
                    statsThisMonth.mobileBytesTransmitted += record.mobileBytesTransmitted;

                    statsThisMonth.totalBytesReceived += record.totalBytesReceived;
                    statsThisMonth.totalBytesTransmitted += record.totalBytesTransmitted;
                }
            }

        }
    }

    /**
     * Converts each total to megabytes by dividing bytes by 1024 twice and rounding to one
     * decimal, then writes the three blocks and replaces the adapter's items. For example
     * 5,242,880 bytes gives 5.0. Wi-Fi is never stored; it is total minus mobile. Any exception is
     * printed and the remaining views for that pass are left as they were.
     */
    private void updateViews(ArrayList<TrafficRecord> recordList) {
        try{   //seven days
            double mb7Mobile = ((double) (stats7Days.mobileBytesReceived + stats7Days.mobileBytesTransmitted)) / 1024 / 1024;
            mb7Mobile = AppUtils.roundDouble(mb7Mobile, 1);

            double mb7total = ((double) (stats7Days.totalBytesReceived + stats7Days.totalBytesTransmitted)) / 1024 / 1024;
            mb7total = AppUtils.roundDouble(mb7total, 1);

            // Wi-Fi use is derived as total bytes minus mobile bytes; with 10 MB total and 4 MB
            // mobile it shows 6.0.
            double mb7Wifi = ((double) (stats7Days.totalBytesReceived + stats7Days.totalBytesTransmitted - stats7Days.mobileBytesReceived - stats7Days.mobileBytesTransmitted)) / 1024 / 1024;
            mb7Wifi = AppUtils.roundDouble(mb7Wifi, 1);

            // Every figure goes through the s_mb string resource, which takes the rounded number
            // as its single argument.
            mobile7DayText.setText(getString(R.string.s_mb, String.valueOf(mb7Mobile)));
            wifi7DayText.setText(getString(R.string.s_mb, String.valueOf(mb7Wifi)));
            total7DayText.setText(getString(R.string.s_mb, String.valueOf(mb7total)));

            //seven days end


            //thirty days start

            double mb30Mobile = ((double) (stats30Days.mobileBytesReceived + stats30Days.mobileBytesTransmitted)) / 1024 / 1024;
            // Same byte-to-megabyte conversion and one-decimal rounding as the seven-day block.
            mb30Mobile = AppUtils.roundDouble(mb30Mobile, 1);

            double mb30total = ((double) (stats30Days.totalBytesReceived + stats30Days.totalBytesTransmitted)) / 1024 / 1024;
            mb30total = AppUtils.roundDouble(mb30total, 1);

            double mb30Wifi = ((double) (stats30Days.totalBytesReceived + stats30Days.totalBytesTransmitted - stats30Days.mobileBytesReceived - stats30Days.mobileBytesTransmitted)) / 1024 / 1024;
            mb30Wifi = AppUtils.roundDouble(mb30Wifi, 1);

            mobile30DayText.setText(getString(R.string.s_mb, String.valueOf(mb30Mobile)));
            wifi30DayText.setText(getString(R.string.s_mb, String.valueOf(mb30Wifi)));
            total30DayText.setText(getString(R.string.s_mb, String.valueOf(mb30total)));
            //thirty days end

            //this month

            double mbmonthMobile = ((double) (statsThisMonth.mobileBytesReceived + statsThisMonth.mobileBytesTransmitted)) / 1024 / 1024;
            // Same conversion again, over the records that isSameMonth accepted.
            mbmonthMobile = AppUtils.roundDouble(mbmonthMobile, 1);

            double mbmonthtotal = ((double) (statsThisMonth.totalBytesReceived + statsThisMonth.totalBytesTransmitted)) / 1024 / 1024;
            mbmonthtotal = AppUtils.roundDouble(mbmonthtotal, 1);

            double mbmonthWifi = ((double) (statsThisMonth.totalBytesReceived + statsThisMonth.totalBytesTransmitted - statsThisMonth.mobileBytesReceived - statsThisMonth.mobileBytesTransmitted)) / 1024 / 1024;
            mbmonthWifi = AppUtils.roundDouble(mbmonthWifi, 1);

            mobileMonthText.setText(getString(R.string.s_mb, String.valueOf(mbmonthMobile)));
            wifiMonthText.setText(getString(R.string.s_mb, String.valueOf(mbmonthWifi)));
            totalMonthText.setText(getString(R.string.s_mb, String.valueOf(mbmonthtotal)));

            // Runs last, so the list only changes after all nine summary views have been set.
            trafficAdapter.replaceItems(recordList);
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Loads the records off the main thread, showing the progress dialog before the query and
     * hiding it after, then runs the same accumulate-then-display steps as refreshTask.
     */
    private void loadTrafficData() {
        new AsyncTask<Void, Void, ArrayList<TrafficRecord>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected ArrayList<TrafficRecord> doInBackground(Void... voids) {
                return loadStats(voids);
            }

            // The thirty-record window here must match refreshTask's, or the two refresh paths
            // would show different totals.
            private ArrayList<TrafficRecord> loadStats(Void[] voids) {
                return TrafficDao.getInstance(MainActivity.this.getApplicationContext()).getRecentTraffic(30);
            }


            @Override
            protected void onPostExecute(ArrayList<TrafficRecord> trafficRecords) {
                showStats(trafficRecords);
            }

            // Called on the main thread with the background result; a null result is swapped for
            // an empty list so the adapter and the sums get a list to work with.
            private void showStats(ArrayList<TrafficRecord> trafficRecords) {
                super.onPostExecute(trafficRecords);
                hideProgress();
                if (trafficRecords == null) {
                    trafficRecords = new ArrayList<>();
                }
                accumulateStats(trafficRecords);

                updateViews(trafficRecords);
            }

        }.execute();
    }


    /**
     * Swaps the placeholder for the real content; only the interstitial's listener calls this.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.GONE);
    }


    /**
     * Builds the loading dialog on first use and reuses it afterwards; if it is already on screen,
     * it returns at once so overlapping loads do not show it twice.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(MainActivity.this).getDialog();
            } else {
                if (progressDialog.isShowing()) {
                    return;
                }
            }

            // Not cancelable, so the user cannot dismiss it before hideProgress runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Safe to call when the dialog was never created or is already hidden, thanks to the null and
     * isShowing checks.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain-text share through the system chooser, with a store link built from this app's
     * package name.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBody = "Hey check out this app: https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }



    /**
     * Builds an interstitial whose listener drives the content gate: the ad shows as soon as it
     * loads, content appears when it is closed, and after a failed load content appears 2000 ms
     * later.
     */
    private InterstitialAd createInterstitial() {
        final InterstitialAd adMobInterstitialAd = new InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it loads, so the loaded ad is never kept for later.
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A fresh Handler made in the callback posts showContent after two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                }, 2000);

            }

            @Override
            public void onAdClosed() {
                showContent();
            }


        });


        return adMobInterstitialAd;
    }

    /**
     * Calls show only when an ad has loaded, so a call before loading finishes does nothing.
     */
    private void showInterstitial() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Skips the request while an ad is still loading; otherwise it replaces the current
     * interstitial with a new one from createInterstitial and loads that. Needs interstitialAd to
     * be set first, which onCreate does.
     */
    private void loadInterstitial() {
        if (!interstitialAd.isLoading()) {
            interstitialAd = createInterstitial();
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("android_studio:ad_template")
                    .build();
            interstitialAd.loadAd(adRequest);

        }

    }

    /**
     * Handles each drawer item, then closes the drawer and returns true to mark the selection
     * handled whatever the item was.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_stop) {
            stopTrafficService();

        } else if (id == R.id.nav_start) {
            startTrafficService();
        } else if (id == R.id.nav_clear_data) {
            // The dialogs take the stored activity reference as their owner.
            new ClearDataDialog(activity).show();

        } else if (id == R.id.nav_manage) {
            new ManageDataDialog(activity).show();

        } else if (id == R.id.nav_rate) {
            // Opens this app's store page through a market URI built from the package name.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));

        } else if (id == R.id.nav_share) {
            shareApp();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Writes the stop_service flag as true before stopping the service.
     */
    public void stopTrafficService(){
        PreferenceStore.putBoolean(this, "stop_service", true);
        Intent intent = new Intent(this, TrafficNotificatioService.class);
        stopService(intent);
    }

    /**
     * Starts the service first and then writes the stop_service flag as false; onCreate repeats
     * these same steps.
     */
    public void startTrafficService(){
        Intent intent = new Intent(this, TrafficNotificatioService.class);
        startService(intent);
        PreferenceStore.putBoolean(this, "stop_service", false);
    }

    /**
     * An open drawer takes the back press first; only with the drawer closed does back reach the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Sets up the screen in order: hides content, follows an optional link extra, applies saved
     * block visibility, binds views and the list, starts the traffic service, begins both ads, and
     * wires the drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        contentLayout = (LinearLayout) findViewById(R.id.content_main);
        // Content stays hidden until the interstitial is closed or fails to load.
        contentLayout.setVisibility(View.GONE);
        placeholderLayout = (LinearLayout) findViewById(R.id.liner);
        activity = this;

        last7DayLayout = (LinearLayout) findViewById(R.id.lauout7day);
        last30DayLayout = (LinearLayout) findViewById(R.id.lauout30day);
        thisMonthLayout = (LinearLayout) findViewById(R.id.lauoutthismonth);


        // Subscribes this install to a Firebase Cloud Messaging topic on every create.
        FirebaseMessaging.getInstance().subscribeToTopic("InternetSpeedMeter");

        // When the launching intent carries a link extra, opens that URI in another activity and
        // finishes this one.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("link")) {
                    String value = getIntent().getExtras().getString(key);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                    startActivity(intent);
                    // finish() does not return, so the rest of onCreate still runs after it.
                    finish();
                }
            }
        }

        // Stored value 7 shows the block and 0 hides it; any other value leaves the visibility set
        // in the layout. ManageDataDialog writes only 7 or 0 to this key.
        if (PreferenceStore.getInt(getApplicationContext(), "last7day", 0) == 7) {
            last7DayLayout.setVisibility(View.VISIBLE);

        } else if (PreferenceStore.getInt(getApplicationContext(), "last7day", 0) == 0) {
            last7DayLayout.setVisibility(View.GONE);
        }

        if (PreferenceStore.getInt(getApplicationContext(), "last30day", 0) == 30) {
            last30DayLayout.setVisibility(View.VISIBLE);
        } else if (PreferenceStore.getInt(getApplicationContext(), "last30day", 0) == 0) {
            last30DayLayout.setVisibility(View.GONE);
        }

        // The month block uses 130 as its shown value and 0 as hidden, the same two values
        // ManageDataDialog writes.
        if (PreferenceStore.getInt(getApplicationContext(), "thismonth", 0) == 130) {
            thisMonthLayout.setVisibility(View.VISIBLE);
        } else if (PreferenceStore.getInt(getApplicationContext(), "thismonth", 0) == 0) {
            thisMonthLayout.setVisibility(View.GONE);
        }


        mobile7DayText = (TextView) findViewById(R.id.tvMobileLast7day);
        wifi7DayText = (TextView) findViewById(R.id.tvWifiLast7day);
        total7DayText = (TextView) findViewById(R.id.tvTotalLast7day);

        mobile30DayText = (TextView) findViewById(R.id.tvMobileLast30day);
        wifi30DayText = (TextView) findViewById(R.id.tvWifiLast30day);
        total30DayText = (TextView) findViewById(R.id.tvTotalLast30day);

        mobileMonthText = (TextView) findViewById(R.id.tvMobileThisMonth);
        wifiMonthText = (TextView) findViewById(R.id.tvWifiThisMonth);
        totalMonthText = (TextView) findViewById(R.id.tvTotalThisMonth);

        // setHasFixedSize tells the RecyclerView that item changes will not resize it.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts over the empty trafficList; data arrives later through replaceItems.
        trafficAdapter = new TrafficAdapter(this, trafficList);
        recyclerView.setAdapter(trafficAdapter);


        // Starts the traffic service on every create and stores stop_service as false, just as
        // startTrafficService does.
        Intent intent = new Intent(this, TrafficNotificatioService.class);
        startService(intent);
        PreferenceStore.putBoolean(this, "stop_service", false);


        // An interstitial must exist before loadInterstitial, which checks isLoading on it.
        interstitialAd = createInterstitial();
        // Begin loading your interstitial.
        loadInterstitial();

        // The banner stays hidden until its first ad loads, so no empty ad space is shown.
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The banner request, unlike the interstitial request, adds no test device.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        //drawer menu
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button; syncState makes the icon match the
        // drawer's current state.
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // This activity handles drawer clicks in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs the action for a known menu id, then always passes the item to the superclass and
     * returns its answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.stopservice:
             stopTrafficService();
                break;

            case R.id.clearData:
                new ClearDataDialog(activity).show();
                break;

            case R.id.refresh:
                // A manual refresh runs the full AsyncTask load, with the progress dialog.
                loadTrafficData();
                break;

            case R.id.rate_button:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;

            case R.id.moreapps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=SampleStudio")));
                break;
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * On each start, counts starts in the ads_count preference, loads data once, and schedules the
     * repeating refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Reads the stored count, defaulting to 0, and writes it back one higher.
        PreferenceStore.putInt(this, "ads_count", PreferenceStore.getInt(this, "ads_count", 0) + 1);

        loadTrafficData();
        // The first automatic refresh comes one interval after the load started just above.
        handler.postDelayed(refreshTask, refreshInterval);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every pending post of refreshTask, ending the repeat until the next onStart.
        handler.removeCallbacks(refreshTask);
    }


    /**
     * Confirmation dialog whose clear button deletes all stored traffic and reloads the screen.
     */
    public class ClearDataDialog extends Dialog {

        ImageView closeButton;
        ImageView clearButton;

        Activity activity;

        public ClearDataDialog(Activity activity) {
            super(activity, R.style.custom_dialog_theme);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final int windowWidth;
            final int windowHeight;
            // Sizes the dialog from the default display: 60% of its width and 30% of its height,
            // so 1080 by 1920 pixels gives 648 by 576.
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            windowWidth = metrics.widthPixels;
            windowHeight = metrics.heightPixels;
            final Double dialogWidth = windowWidth * 0.6;
            final Double dialogHeight = windowHeight * 0.3;


            // The window size is set before the content view, and the fractions are truncated to
            // whole pixels by intValue.
            getWindow().setLayout(dialogWidth.intValue(), dialogHeight.intValue());
            setContentView(R.layout.custom_clear_dialog_layout);


            closeButton = (ImageView) this.findViewById(R.id.imageView1);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            clearButton = (ImageView) this.findViewById(R.id.imageView2);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears all data through TrafficDao, then dismisses and reloads so the totals
                    // and list are redrawn from the now-cleared store.
                    TrafficDao.getInstance(MainActivity.this).clearAll();
                    dismiss();
                    loadTrafficData();
                }
            });

        }
    }

    /**
     * Lets the user toggle each summary block; each checkbox flips a PreferenceStore key and the
     * matching layout's visibility together.
     */
    public class ManageDataDialog extends Dialog {

        ImageView closeButton;
        CheckBox sevenDayCheckBox;
        CheckBox thirtyDayCheckBox;
        CheckBox monthCheckBox;
        Activity activity;

        public ManageDataDialog(Activity activity) {
            super(activity, R.style.custom_dialog_theme);
            this.activity = activity;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final int windowWidth;
            final int windowHeight;
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            windowWidth = metrics.widthPixels;
            windowHeight = metrics.heightPixels;

            // Takes 70% of display width and 80% of height, so 1080 by 1920 pixels gives 756 by
            // 1536.
            final Double dialogWidth = windowWidth * 0.7;
            final Double dialogHeight = windowHeight * 0.8;


            getWindow().setLayout(dialogWidth.intValue(), dialogHeight.intValue());
            setContentView(R.layout.custom_dialog_layout);


            closeButton = (ImageView) this.findViewById(R.id.imageView1);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });

            sevenDayCheckBox = (CheckBox) this.findViewById(R.id.s7);
            // The handler decides from the stored value rather than the box's own state, then sets
            // the box to match, so the checkbox always ends up agreeing with the preference.
            sevenDayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored 7 means shown, so this click hides the block and writes 0; any other
                    // value is taken as hidden and becomes 7.
                    if (PreferenceStore.getInt(getApplicationContext(), "last7day", 0) == 7) {
                        last7DayLayout.setVisibility(View.GONE);
                        PreferenceStore.putInt(getApplicationContext(), "last7day", 0);
                        sevenDayCheckBox.setChecked(false);
                    } else {
                        last7DayLayout.setVisibility(View.VISIBLE);
                        PreferenceStore.putInt(getApplicationContext(), "last7day", 7);
                        sevenDayCheckBox.setChecked(true);
                    }
                }
            });

            thirtyDayCheckBox = (CheckBox) this.findViewById(R.id.s30);
            thirtyDayCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferenceStore.getInt(getApplicationContext(), "last30day", 0) == 30) {
                        last30DayLayout.setVisibility(View.GONE);
                        PreferenceStore.putInt(getApplicationContext(), "last30day", 0);
                        thirtyDayCheckBox.setChecked(false);
                    } else {
                        last30DayLayout.setVisibility(View.VISIBLE);
                        PreferenceStore.putInt(getApplicationContext(), "last30day", 30);
                        thirtyDayCheckBox.setChecked(true);
                    }

                }
            });

            monthCheckBox = (CheckBox) this.findViewById(R.id.month);
            monthCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The month key toggles between 130 and 0, the same values onCreate checks
                    // when it restores the block.
                    if (PreferenceStore.getInt(getApplicationContext(), "thismonth", 0) == 130) {
                        thisMonthLayout.setVisibility(View.GONE);
                        PreferenceStore.putInt(getApplicationContext(), "thismonth", 0);
                        monthCheckBox.setChecked(false);
                    } else {
                        thisMonthLayout.setVisibility(View.VISIBLE);
                        PreferenceStore.putInt(getApplicationContext(), "thismonth", 130);
                        monthCheckBox.setChecked(true);
                    }

                }
            });

            // Initial box states come from the same keys and values, so reopening the dialog
            // reflects the earlier choices.
            if (PreferenceStore.getInt(getApplicationContext(), "last7day", 0) == 7) {
                sevenDayCheckBox.setChecked(true);
            } else {
                sevenDayCheckBox.setChecked(false);
            }

            if (PreferenceStore.getInt(getApplicationContext(), "last30day", 0) == 30) {
                thirtyDayCheckBox.setChecked(true);
            } else {
                thirtyDayCheckBox.setChecked(false);
            }

            if (PreferenceStore.getInt(getApplicationContext(), "thismonth", 0) == 130) {
                monthCheckBox.setChecked(true);
            } else {
                monthCheckBox.setChecked(false);
            }

        }


    }

}
