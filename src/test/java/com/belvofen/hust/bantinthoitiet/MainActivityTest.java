/*
 * Drives MainActivity end to end under Robolectric against the local news site: listing, the
 * offline and server-error messages, refresh, taps, the drawer's items and the back key. Each test
 * launches through the manifest's launcher intent and waits until the loading dialog is gone
 * before it asserts. Tests that change the page first call site(), which serves a private copy.
 * Activities the app starts are read from its shadow, not run, unless a test starts them through
 * AppHost.
 */
package com.belvofen.hust.bantinthoitiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import newssite.NewsSite;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Title and link of the first bulletin on the bundled page; the refresh test rewrites the
     * title's "Bản tin thời tiết" prefix.
     */
    private static final String FIRST_TITLE = "Bản tin thời tiết sáng 16/12";
    private static final String FIRST_LINK = "https://vtv.vn/video/ban-tin-thoi-tiet-sang-16-12.htm";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void useNewsSite() throws Exception {
        AppHost.useNewsSite(NewsSite.WWW);
    }

    private void launch() throws Exception {
        main = (MainActivity) AppHost.launch().get();
        AppHost.waitFor(() -> AppHost.loaded(main));
    }

    private ListView list() {
        return main.findViewById(R.id.lv_contentmain_listnews);
    }

    private TextView message() {
        return main.findViewById(R.id.tv_contentmain_notconneced);
    }

    /**
     * Fires the drawer menu item as a tap would, with no flags, then waits in case that item
     * started a reload.
     */
    private void select(int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.waitFor(() -> AppHost.loaded(main));
    }

    /** A copy of the stand-in's site in a folder of the test's own, with its listing page. */
    private Path site() throws Exception {
        // LISTING begins with a slash. Stripping it makes resolve treat it as relative, giving
        // root/tim-kiem-video/thoi-tiet.htm rather than the absolute path.
        Path root = tmp.getRoot().toPath();
        Path page = root.resolve(NewsSite.LISTING.substring(1));
        Files.createDirectories(page.getParent());
        Files.copy(NewsSite.WWW.resolve(NewsSite.LISTING.substring(1)), page);
        // Starts a second server on the copy. Variables.URLGETNEWS now names it, and thumbnails
        // follow because Picasso's downloader reads that field on each request.
        AppHost.useNewsSite(root);
        return page;
    }

    @Test
    public void startShowsTitleAndToday() throws Exception {
        launch();
        assertEquals(main.getString(R.string.app_label), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // Today is formatted as dd/MM/yyyy from the machine's clock and default time zone, after
        // the fixed Vietnamese prefix.
        assertEquals("NGÀY HIỆN TẠI: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                ((TextView) main.findViewById(R.id.tv_contentmain_currentdate)).getText().toString());
    }

    @Test
    public void loadFillsListWithFirstFourBulletins() throws Exception {
        launch();
        // The dialog was shown during loading and dismissed when loading ended, so it appears
        // among the shown dialogs yet is not showing.
        assertTrue(ShadowDialog.getShownDialogs().contains(main.dialog));
        assertFalse(main.dialog.isShowing());
        // Only four rows are listed, in page order. The first and fourth rows are checked by
        // title, and the first also by thumbnail and page link.
        assertEquals(4, list().getCount());
        MyNew first = (MyNew) list().getItemAtPosition(0);
        assertEquals(FIRST_TITLE, first.getNameNew());
        assertEquals("https://video-thumbs.vcmedia.vn/zoom/140_83/vtv/thoitiet-1.png", first.getLinkImage());
        assertEquals(FIRST_LINK, first.getUrlPage());
        assertEquals("Bản tin thời tiết sáng 15/12", ((MyNew) list().getItemAtPosition(3)).getNameNew());
        assertEquals(View.GONE, message().getVisibility());

        // getView with a null convertView builds a fresh row whose ImageView Picasso fills from
        // the local server; waitFor keeps turning the looper until the drawable arrives.
        ImageView thumbnail = list().getAdapter().getView(0, null, list()).findViewById(R.id.im_itemlistnews);
        AppHost.waitFor(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void noNetworkShowsNotConnected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app behave as offline: no loading dialog is ever made,
        // the list is hidden and not_connected is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertNull(main.dialog);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(main.getString(R.string.not_connected), message().getText().toString());
    }

    @Test
    public void shortPageOrFailingServerShowsServerError() throws Exception {
        Path page = site();
        // A page with a single bulletin: the app lists none and shows servere_error in place of
        // the list.
        Files.writeString(page, "<ul class=\"list-item\"><li><a href=\"/v.htm\" title=\"Một\">"
                + "<img src=\"/zoom/140_83/vtv/thoitiet-1.png\"></a></li></ul>");
        launch();
        assertEquals(0, list().getCount());
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(main.getString(R.string.servere_error), message().getText().toString());

        // With the page deleted the server answers 404, and a refresh from the drawer must give
        // the same error text.
        Files.delete(page);
        select(R.id.nav_lammoibantin);
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(main.getString(R.string.servere_error), message().getText().toString());
    }

    @Test
    public void refreshLoadsTheChangedPage() throws Exception {
        Path page = site();
        launch();
        assertEquals(FIRST_TITLE, ((MyNew) list().getItemAtPosition(0)).getNameNew());
        // Rewrites every title on the served copy. A refresh that really fetched anew still gives
        // four rows, with "Dự báo" as the first title's prefix.
        Files.writeString(page, Files.readString(page).replace("Bản tin thời tiết", "Dự báo"));
        select(R.id.nav_lammoibantin);
        assertEquals(4, list().getCount());
        assertEquals("Dự báo sáng 16/12", ((MyNew) list().getItemAtPosition(0)).getNameNew());
    }

    @Test
    public void tapOpensTheTappedItemInThePlayer() throws Exception {
        launch();
        // isAdsLoaded is private and read by reflection. With the ad stub, loadAd reports a loaded
        // ad at once, so the field is true right after launch.
        assertTrue("an ad is loaded at start", ReflectionHelpers.<Boolean>getField(main, "isAdsLoaded"));
        for (int position = 0; position < 4; position++) {
            list().performItemClick(null, position, position);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("PAGEACTIVITY", intent.getAction());
            assertEquals(PlayvideoActivity.class.getName(),
                    intent.resolveActivityInfo(main.getPackageManager(), 0).name);
            MyNew item = (MyNew) intent.getBundleExtra("bundlei").getSerializable("mynewi");
            MyNew tapped = (MyNew) list().getItemAtPosition(position);
            assertEquals(tapped.getNameNew(), item.getNameNew());
            assertEquals(tapped.getUrlPage(), item.getUrlPage());
            assertEquals(tapped.getUrlPage(), item.getUrlVideo());
        }
    }

    @Test
    public void tapOpensBrowserWhenSetChromeOnlyWhenEnabled() throws Exception {
        // The browser choice goes into the "data" preferences before launch, under the same key
        // the settings screen writes.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putBoolean("isOpenByBrower", true).commit();
        launch();
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        // In step 0 the package com.android.chrome is not installed and in step 1 it is disabled,
        // so neither intent names a package. In step 2 it is enabled and the intent targets it.
        String[] expected = {null, null, chrome.packageName};
        for (int step = 0; step < 3; step++) {
            if (step > 0) {
                chrome.applicationInfo.enabled = step == 2;
                // Installing the same package name again replaces its info, so each step sees only
                // its own enabled flag.
                shadowOf(main.getPackageManager()).installPackage(chrome);
            }
            list().performItemClick(null, 0, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(FIRST_LINK, intent.getDataString());
            assertEquals(expected[step], intent.getPackage());
        }
    }

    @Test
    public void settingsStoreTheChoiceWhenTheScreenStops() throws Exception {
        launch();
        select(R.id.nav_caidat);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("SETTINGACTIVITY", intent.getAction());
        ActivityController<? extends Activity> settings = AppHost.start(intent);
        ((CheckBox) settings.get().findViewById(R.id.cb_setting)).performClick();
        // The click alone stores nothing; the choice reaches the preferences only when the screen
        // pauses and stops.
        assertFalse(main.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isOpenByBrower", false));
        settings.pause().stop();
        assertTrue(main.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isOpenByBrower", false));
        assertTrue(((CheckBox) AppHost.start(intent).get().findViewById(R.id.cb_setting)).isChecked());
    }

    @Test
    public void rateOpensTheStoreOrToastsWithoutOne() throws Exception {
        launch();
        select(R.id.nav_danhgia);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.bantinthoitiet", intent.getDataString());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no store app; the app catches this and toasts the error.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(R.id.nav_danhgia);
        assertEquals("Có lỗi xảy ra, vui lòng thử lại!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareItemSharesTheStoreLinkAndAnErrorToasts() throws Exception {
        // Granted because the sharing library checks for the INTERNET permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        launch();
        select(R.id.nav_chiase);
        // The share dialog starts its activity for a result, so the intent is taken from that
        // queue rather than from getNextStartedActivity.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.bantinthoitiet",
                NativeProtocol.getMethodArgumentsFromIntent(intent).getBundle("params").getString("link"));
        // Returns a result carrying an error, as a refused share does; the app's error callback
        // shows the toast.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(intent, null, new FacebookException("refused")));
        assertEquals("Chia sẻ không thành công! Vui lòng thử lại", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void informationItemOpensInformationScreen() throws Exception {
        launch();
        select(R.id.nav_thongtinungdung);
        Activity information = AppHost.start(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(information instanceof InformationActivity);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches views whose text contains if_function, ignoring case; exactly
        // one match proves the information layout is on screen.
        information.getWindow().getDecorView().findViewsWithText(shown,
                information.getString(R.string.if_function), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void backClosesDrawerThenAsksBeforeLeaving() throws Exception {
        launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        for (int frame = 0; frame < 60; frame++) { // the drawer slides shut as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each of the 60 frames idles 16 ms and calls computeScroll, which steps the slide,
            // for about 1 s in all.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The latest alert dialog is still the loading one, so this back press only closed the
        // drawer and made no exit prompt.
        assertSame(main.dialog, ShadowAlertDialog.getLatestAlertDialog());

        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn chắc chắn muốn thoát?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
