/*
 * Drives two cold starts of the app in one Robolectric test against a BackendServer, and prints
 * what the screens show instead of asserting it. The backend holds an open-screen position with
 * countdown 3 and one advert valid from a day ago to a day ahead. Each run waits for the launcher
 * to settle, lets the countdown run out, opens the main screen from the intent the launcher
 * started, and waits for the ad sync before the next run.
 */
package com.milevia.cityparking;

import static org.robolectric.Shadows.shadowOf;
import static support.AppTestBase.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevia.cityparking.activity.LauncherActivity;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.configs.AdDatabase;
import com.milevia.cityparking.luohe.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import app.advert.AppPrefs;
import backend.BackendServer;
import common.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from LauncherActivity under Robolectric against the backend stand-in and
 * prints what each screen shows. A first start syncs the ads; the second start shows one, with the
 * advert image and logo that the backend serves (the project's own image files).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer().start();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        backend.addPosition("app_open_screen", "开屏广告", "https://api.example/logo.png", 3);
        backend.addAdvert("app_open_screen", 7, "停车优惠", "https://api.example/ad.png", f.format(now.minusDays(1)),
                f.format(now.plusDays(1)), "{\"app_redirect_url\":\"https://parking.example/ad/7\"}");
        backend.files.put("/logo.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/logo.png")));
        backend.files.put("/ad.png", Files.readAllBytes(Paths.get("src/main/res/drawable/welcome.png")));
        // Run 1 starts with nothing stored. The sync done by run 1's MainActivity is what run 2's
        // launcher reads.
        for (int run = 1; run <= 2; run++) {
            System.out.println("== start " + run);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            View skip = launcher.findViewById(R.id.ll_skip);
            ImageView image = launcher.findViewById(R.id.iv_image), logo = launcher.findViewById(R.id.iv_launcher_logo);
            // Settled means one of two things: no advert is shown, or both pictures have loaded
            // from the backend.
            waitUntil(() -> skip.getVisibility() != View.VISIBLE || image.getDrawable() != null && logo.getDrawable() != null);
            System.out.println("screen: LauncherActivity, advert shown: " + (skip.getVisibility() == View.VISIBLE)
                    + ", countdown: " + ((TextView) launcher.findViewById(R.id.tv_time)).getText()
                    + ", advert picture: " + size(image.getDrawable()) + ", logo picture: " + size(logo.getDrawable()));
            // Five seconds outlasts the 3-second countdown, so the launcher has started its next
            // screen by this point.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("started: " + next.getComponent().getShortClassName());
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("screen: MainActivity, page: "
                    + shadowOf(findWebView(main.getWindow().getDecorView())).getLastLoadedUrl());
            // The request count is cumulative across runs: at least 2 after run 1 and at least 4
            // after run 2.
            int requests = 2 * run;
            waitUntil(() -> synced(main) && backend.paths.size() >= requests);
            System.out.println("backend requests so far: " + backend.paths + ", position and adverts stored: " + synced(main));
        }
        System.out.println("statistics sent: " + backend.statistics);
        backend.stop();
    }

    /** Whether the app has stored the position (prefs) and an advert of now (table ad_data). */
    private static boolean synced(Activity activity) {
        // A countdown above 0 shows that the position was stored. A non-empty query shows that an
        // advert whose window holds the current time was stored.
        return AppPrefs.getInstance().getCountDown() > 0
                && !AdDatabase.getInstance(activity).getAdDao().queryAds(AppInfo.getCurrentTime()).isEmpty();
    }

    private static String size(Drawable drawable) {
        // Gives the intrinsic size of the loaded picture, or none while nothing is set.
        return drawable == null ? "none" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    private static WebView findWebView(View view) {
        // Searches the view tree depth-first and returns the first WebView found, or null if there
        // is none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
