/*
 * Sets up a Robolectric run of the app. useNewsSite starts a local server and points both the
 * bulletin listing URL and Picasso's image downloads at it, and the tests call it before launch.
 * launch and start build an activity from an intent resolved through the package manager. waitFor
 * turns the main looper while background loading finishes, with loaded as the usual condition.
 */
package com.belvofen.hust.bantinthoitiet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newssite.NewsSite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run under Robolectric, shared by the start (StartApp) and the tests: the
 * news-site stand-in behind Variables.URLGETNEWS, Picasso taking the thumbnails from it, the
 * launcher intent of the manifest, and the main looper turning.
 */
public class AppHost {

    /** Serves root as the news site and points the app, and Picasso's downloads, at it. */
    public static void useNewsSite(Path root) throws IOException {
        // serve returns the base URL with the free port it bound, and appending LISTING gives the
        // listing page's full address.
        Variables.URLGETNEWS = NewsSite.serve(root.toAbsolutePath()) + NewsSite.LISTING;
        Context app = RuntimeEnvironment.getApplication();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new UrlConnectionDownloader(app) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    // GET names the thumbnails on a fixed outside host: the same path is taken
                    // from the stand-in.
                    Uri site = Uri.parse(Variables.URLGETNEWS);
                    return super.openConnection(site.buildUpon().path(uri.getPath()).build());
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps one instance a class loader; it reads the site's address at each load.
        }
    }

    /** Starts the activity that the launcher intent of the manifest resolves to, as Android does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that an intent resolves to, with that intent. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // With flags 0 the manifest decides the class; if nothing resolves, info is null and the
        // next line throws NullPointerException.
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
    }

    /** Turns the main looper, while background work goes on, until done or about 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds, each with 10 ms of real sleep for background threads and 50 ms
        // of looper time, which is about 2 s real and 10 s on the looper clock. On timeout it
        // returns quietly and leaves the caller's checks to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** True once the bulletins are loaded, or have failed to load. */
    public static boolean loaded(MainActivity activity) {
        // Also true when no dialog was ever made, as with no network, where the field stays null.
        return activity.dialog == null || !activity.dialog.isShowing();
    }
}
