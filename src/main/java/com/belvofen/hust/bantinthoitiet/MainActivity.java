/*
 * Shows a list of the latest news items scraped from a web page, lets the user open one in an
 * in-app page or an external browser, and hosts a navigation drawer for refresh, settings, rating,
 * sharing and app info. onCreate builds the views and starts a fetch, and MyAsynTask downloads and
 * parses the page off the main thread. onPostExecute then refills dataListNews, the same list the
 * adapter shows. An interstitial ad is loaded once, and a tapped item may show it first, with the
 * item opened from the ad's close callback using the saved indexNewsSelected.
 */
package com.belvofen.hust.bantinthoitiet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared by reference with myAdapter, so clearing and refilling it here and then calling
     * notifyDataSetChanged is what updates the list on screen.
     */
    ArrayList<MyNew> dataListNews = new ArrayList<>();
    TextView tvCurrentDate;
    ListView lvListNews;
    MyAdapter myAdapter;
    /**
     * Created anew in each task's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog dialog = null;
    TextView tvNotConnected;
    /**
     * Receives the results forwarded by onActivityResult, which the share dialog's callback needs
     * in order to fire.
     */
    private CallbackManager callbackManager;
    public boolean isClickAds;
    private InterstitialAd truongInterAd;
    /**
     * Holds the tapped position while the interstitial is showing, because onAdClosed has no other
     * way to know which item to open.
     */
    private int indexNewsSelected;
    /**
     * Set only by onAdLoaded, and it decides whether an item tap may show the interstitial at all.
     */
    private boolean isAdsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_label));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // init must run before checkAndGetNews, because checkAndGetNews uses lvListNews and
        // tvNotConnected, which only init assigns.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            init();
        checkAndGetNews();
        }
        isClickAds = false;
        truongInterAd = new InterstitialAd(this);
        truongInterAd.setAdUnitId(getResources().getString(R.string.interstitial_id));

        // Closing the ad is what opens the deferred item, so the item tap that showed the ad does
        // not open it itself.
        truongInterAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                openNewsVideo(indexNewsSelected);
            }

            @Override
            public void onAdLeftApplication() {
                isClickAds = true;
            }

            @Override
            public void onAdLoaded() {
                if (truongInterAd != null)
                    isAdsLoaded = true;
            }

        });
        // Requested once here, and onAdLoaded flips isAdsLoaded when the ad arrives.
        loadInterAd();
    }


    private void loadInterAd() {
        if (truongInterAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            truongInterAd.loadAd(adRequest);
        }
    }

    /**
     * Only starts a download when an active network is connected; otherwise it hides the list and
     * shows the not-connected message instead.
     */
    public void checkAndGetNews() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            tvNotConnected.setVisibility(View.GONE);
            lvListNews.setVisibility(View.VISIBLE);
            // Runs in the background; the list is filled later in onPostExecute, not when this
            // call returns.
            new MyAsynTask().execute(Variables.URLGETNEWS);
        } else {
            Log.d("hehe", "internet is disconnected");
            lvListNews.setVisibility(View.GONE);
            tvNotConnected.setVisibility(View.VISIBLE);
            tvNotConnected.setText(getResources().getString(R.string.not_connected));
        }
    }

    private void init() {
        tvCurrentDate = (TextView) findViewById(R.id.tv_contentmain_currentdate);
        displayCurrentDate();

        lvListNews = (ListView) findViewById(R.id.lv_contentmain_listnews);
        myAdapter = new MyAdapter(this, R.layout.item_listnews, dataListNews);
        lvListNews.setAdapter(myAdapter);
        lvListNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isAdsLoaded){
                    // With a loaded ad, about half the taps show the ad first and open the item
                    // only after it closes; the other half open the item at once.
                    if (new Random().nextBoolean()){
                        indexNewsSelected = position;
                        truongInterAd.show();
                    }
                    else openNewsVideo(position);
                }
                else {
                    openNewsVideo(position);
                }
            }
        });

        tvNotConnected = (TextView) findViewById(R.id.tv_contentmain_notconneced);
        tvNotConnected.setVisibility(View.GONE);
    }

    /**
     * Chooses between the in-app page and an external browser using a stored setting.
     */
    private void openNewsVideo(int position) {
        MyNew myNew = dataListNews.get(position);
        // doc du lieu tu sharedpreferences
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // With no stored value this defaults to false, so the in-app page is used.
        Boolean isOpenByBrower = sharedPreferences.getBoolean("isOpenByBrower", false);
        if (!isOpenByBrower) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mynewi", myNew);
            // The activity is found by this action string, and the MyNew travels as a Serializable
            // inside a nested bundle under "bundlei" and then "mynewi".
            Intent playvideo = new Intent("PAGEACTIVITY");
            playvideo.putExtra("bundlei", bundle);
            startActivity(playvideo);
        } else {
            Intent myActivity2 = new Intent(Intent.ACTION_VIEW, Uri.parse(myNew.getUrlPage()));
            // Pins the view intent to this package only when it is installed and enabled;
            // otherwise the system picks a handler.
            if (isReady("com.android.chrome"))
                myActivity2.setPackage("com.android.chrome");
            startActivity(myActivity2);
        }
    }

    private void displayCurrentDate() {
        Date d = new Date();
        // Pads day and month to two digits and the year to four, so day 5 of month 3 prints as
        // "05/03/" followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        tvCurrentDate.setText("NGÀY HIỆN TẠI: " + sdf.format(d));
    }


    /**
     * A first back press closes an open drawer; only when it is closed does back ask for
     * confirmation, and only the positive button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Bạn chắc chắn muốn thoát?");
            ad.setPositiveButton("Thoát", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            ad.setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            ad.create().show();

        }
    }

    /**
     * Returns true for every item and closes the drawer even when the id matches none of the
     * branches.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_lammoibantin) {
            checkAndGetNews();
        } else if (id == R.id.nav_caidat) {
            // Settings and app info are opened by implicit action strings, not by class.
            Intent setting = new Intent("SETTINGACTIVITY");
            startActivity(setting);
        } else if (id == R.id.nav_danhgia) {
            rateApp();
        } else if (id == R.id.nav_chiase) {
            shareApp();
        } else if (id == R.id.nav_thongtinungdung) {
            Intent information = new Intent("INFORMATIONACTIVITY");
            startActivity(information);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void rateApp() {
        // A market URI only works where a store app handles it, so a missing handler lands in the
        // catch below and shows a toast instead of crashing.
        Uri uri = Uri.parse("market://details?id=com.example.bantinthoitiet");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Có lỗi xảy ra, vui lòng thử lại!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback is registered on callbackManager, so it only fires because onActivityResult
     * forwards results to it.
     */
    private void shareApp() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {
                Log.d("hehe", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getBaseContext(), "Chia sẻ không thành công! Vui lòng thử lại", Toast.LENGTH_SHORT).show();
            }

        });
        // When the dialog cannot show link content, nothing is shown and no message appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Bản tin thời tiết")
                    .setContentDescription(
                            this.getResources().getString(R.string.if_function))
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.bantinthoitiet"))
                    .setImageUrl(Uri.parse("https://i.imgur.com/0eXvmdI.png"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook share callback receives its outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isClickAds = false;
        if (!isClickAds) ;
    }

    /**
     * getPackageInfo throws when the package is not installed, leaving found false; otherwise the
     * result is the application's enabled flag.
     */
    private boolean isReady(String packageName) {
        boolean found = false;
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                found = pm.getApplicationInfo(packageName, 0).enabled;
            } catch (PackageManager.NameNotFoundException e) {
            }

            return found;
    }

    /**
     * Inner task so it can reach the activity's list, adapter and dialog from the main-thread
     * callbacks.
     */
    public class MyAsynTask extends AsyncTask<String, Void, ArrayList<MyNew>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Tải bản tin mới nhất...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected ArrayList<MyNew> doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<MyNew> result) {
            // The list is cleared before the size check, so a failed fetch also drops the old
            // items.
            dialog.dismiss();
            dataListNews.clear();
            // GET stops at its first exception and returns what it parsed so far, so any list
            // shorter than four means the page could not be read fully and the error text is
            // shown.
            if (result.size() < 4) {
                lvListNews.setVisibility(View.GONE);
                tvNotConnected.setVisibility(View.VISIBLE);
                tvNotConnected.setText(getResources().getString(R.string.servere_error));
            } else {
                for (MyNew myNew : result)
                    dataListNews.add(myNew);
                myAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Fetches the page with Jsoup and builds up to four items from the list inside the first
         * element with class "list-item". Any exception is logged and ends parsing, returning the
         * items collected up to that point.
         */
        public ArrayList<MyNew> GET(String urlin) {
            ArrayList<MyNew> result = new ArrayList<MyNew>();
            try {
                Document doc = Jsoup.connect(urlin).get();
                Element ulf = doc.getElementsByClass("list-item").get(0);
                // Reads exactly the first four li entries; a list with fewer throws, which ends
                // the loop through the catch below.
                for (int indexLi = 0; indexLi < 4; indexLi++) {
                    Element lif = ulf.getElementsByTag("li").get(indexLi);
                    Element af = lif.getElementsByTag("a").get(0);
                    String newName = af.attr("title");
                    String shortLinkPage = af.attr("href");
                    // href is a path relative to the site, so the site origin is prefixed to make
                    // an absolute link.
                    String fullLinkPage = "https://vtv.vn" + shortLinkPage;
                    Element imgf = af.getElementsByTag("img").get(0);
                    String linkImageBefore = imgf.attr("src");
                    // Keeps the image path from the marker onward and rehosts it on the thumbnail
                    // path; for example "/a/vtv/b/c.jpg" becomes "/vtv/b/c.jpg" before the prefix
                    // is added.
                    String linkImageSub = subStringFromToEnd(linkImageBefore, "/vtv/");
                    String linkImageAfter = "https://video-thumbs.vcmedia.vn/zoom/140_83" + linkImageSub;
                    // The page link is stored as both the video URL and the page URL, and the
                    // description is left empty.
                    MyNew myNew = new MyNew(newName, linkImageAfter, fullLinkPage, fullLinkPage, "");
                    result.add(myNew);
                }
            } catch (IOException e) {
                Log.d("hehe", "loi connect get file jsoup: " + e.toString());
            } catch (Exception e) {
                Log.d("hehe", "loi ham GET: " + e.toString());
            }
            return result;
        }

        /**
         * Returns parent from the first occurrence of children through the end, with the marker
         * itself included.
         */
        private String subStringFromToEnd(String parent, String children) {
            int index = parent.indexOf(children);
            return parent.substring(index);
        }

        /**
         * Returns the text between the first occurrences of the two markers, including startText
         * and excluding endText.
         */
        private String subStringFromToEnd(String parent, String startText, String endText) {
            int index1 = parent.indexOf(startText);
            int index2 = parent.indexOf(endText);
            return parent.substring(index1, index2);
        }
    }
}
