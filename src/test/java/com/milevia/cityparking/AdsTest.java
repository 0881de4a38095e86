/*
 * Tests the ad flow against the backend held by the base class. It covers syncing the position and
 * adverts into prefs and ad_data, keeping that state when a sync fails, and the splash screen's
 * countdown, clicks, statistics and picture. setUp registers the position with its logo and
 * countdown 3, plus advert 1, whose files value lists two names and whose window runs from a day
 * ago to two days ahead.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milevia.cityparking.activity.*;
import com.milevia.cityparking.configs.AdDatabase;
import com.milevia.cityparking.luohe.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.advert.*;
import common.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTestBase;

public class AdsTest extends AppTestBase {
    static final String P = "app_open_screen", U = "https://parking.example/ad/", LOGO = "https://api.example/logo.png";
    App app;

    @Before
    public void setUp() throws Exception {
        app = App.getInstance();
        backend.addPosition(P, "Open", LOGO, 3);
        backend.addAdvert(P, 1, "A", "a.png, b.png", t(-24), t(48), red(1));
    }

    /**
     * Formats now plus the given hours in the same pattern as AppInfo.getCurrentTime, so these
     * strings compare in time order against the stored windows.
     */
    static String t(int hours) {
        return LocalDateTime.now().plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The redirect arrives as JSON, but rows() shows that app_redirect stores only the URL, U +
     * id.
     */
    static String red(int id) {
        return "{\"app_redirect_url\":\"" + U + id + "\"}";
    }

    // waits until the backend got k requests and the app's callbacks ran
    void await(int k) throws Exception {
        // Each sync makes two requests, hence the arguments 2, 4 and 6 after one, two and three
        // calls to init.
        waitUntil(() -> backend.paths.size() >= k && !inFlight("api.example"));
    }

    String rows() {
        // Rows are ordered by advert_id so the expected string is stable. Each row becomes "id
        // files redirect;".
        Cursor c = AdDatabase.getInstance(app).query("SELECT advert_id,files,app_redirect FROM ad_data ORDER BY 1", null);
        String s = "";
        while (c.moveToNext()) s += c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + ";";
        c.close();
        return s;
    }

    String prefs() {
        AppPrefs p = AppPrefs.getInstance();
        return p.getAdvertPositionName() + " " + p.getLogoUrl() + " " + p.getCountDown();
    }

    LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mainActivitySyncsPositionAndAdverts() throws Exception {
        // Ad 2 has no picture, ad 3 starts in a day and ad 4 ended yesterday. Only ads 1 and 3 are
        // expected in ad_data, and only ad 1 is live now.
        backend.addAdvert(P, 2, "B", "", t(-24), t(48), red(2));
        backend.addAdvert(P, 3, "C", "c.png", t(24), t(72), red(3));
        backend.addAdvert(P, 4, "D", "d.png", t(-48), t(-24), red(4));
        Robolectric.buildActivity(MainActivity.class).setup();
        await(2);
        assertEquals("Open " + LOGO + " 3", prefs());
        // Ad 1's files value "a.png, b.png" is stored as only its first name, a.png.
        assertEquals("1 a.png " + U + "1;3 c.png " + U + "3;", rows());
        List<Advert> ads = AdDatabase.getInstance(app).getAdDao().queryAds(AppInfo.getCurrentTime());
        assertEquals(1, ads.size());
        assertEquals("A", ads.get(0).advertName);
    }

    @Test
    public void failedSyncKeepsStoredState() throws Exception {
        AdManager.getInstance().init();
        await(2);
        backend.positions.clear(); // position answers 404; ad list empty
        backend.adverts.clear();
        AdManager.getInstance().init();
        await(4);
        backend.addAdvert(P, 5, "E", "e.png", t(-24), t(48), red(5));
        // Ad 6's redirect is not JSON. After this third sync neither ad 5 nor ad 6 appears in the
        // rows, while the position still answers 404.
        backend.addAdvert(P, 6, "F", "f.png", t(-24), t(48), "not json");
        AdManager.getInstance().init();
        await(6);
        // None of the later syncs changed the position or ad 1 from what the first sync stored.
        assertEquals("Open " + LOGO + " 3", prefs());
        assertEquals("1 a.png " + U + "1;", rows());
    }

    @Test
    public void splashShowsAdvertAndSendsStatistics() throws Exception {
        AdManager.getInstance().init();
        await(2);
        AdConfig.advertPositionName = null; // a restart keeps only the stored values
        LauncherActivity a = launch();
        // The stored advert and position make the launcher show the skip button and the logo, and
        // hide the default background.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_skip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_launcher_logo).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_default_bg).getVisibility());
        TextView time = a.findViewById(R.id.tv_time);
        assertEquals("3", time.getText().toString());
        // The countdown text starts at the position's 3 and drops by one each second.
        idle(1000);
        assertEquals("2", time.getText().toString());
        idle(2000);
        // At 3 seconds nothing has started yet. MainActivity follows after another 200 ms.
        assertNull(next());
        idle(200);
        assertEquals(MainActivity.class.getName(), next());
        assertEquals("2", stat(0).get("visit_type"));

        // Clicking the advert picture starts both MainActivity and WebActivity. The click sends
        // visit_type 1, where the timed-out start sent 2.
        launch().findViewById(R.id.iv_image).performClick();
        Intent web = shadowOf(app).getNextStartedActivity(); // latest first
        assertEquals(MainActivity.class.getName(), next());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(U + "1", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("nativeback", false));
        assertEquals("1", stat(1).get("visit_type"));

        a = launch();
        a.findViewById(R.id.ll_skip).performClick();
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(a.isFinishing());
        JSONObject s = stat(2);
        // A skip sends visit_type 2 together with the advert's id and name, the position name, and
        // the device's unique id as user_id.
        assertEquals("1 A Open 2 " + DeviceInfo.getUniqueId(app), s.get("advert_id") + " " + s.get("advert_name") + " "
                + s.get("advert_position_name") + " " + s.get("visit_type") + " " + s.getJSONObject("user_info").get("user_id"));
    }

    @Test
    public void splashShowsTheServedAdvertPicture() throws Exception {
        backend.adverts.clear();
        // This advert's files value is a full URL on the backend, which serves the bytes of a res
        // image.
        backend.addAdvert(P, 8, "H", "https://api.example/ad/8.png", t(-24), t(48), red(8));
        backend.files.put("/ad/8.png", Files.readAllBytes(Paths.get("src/main/res/drawable/welcome.png")));
        AdManager.getInstance().init();
        await(2);
        ImageView image = launch().findViewById(R.id.iv_image);
        waitUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    JSONObject stat(int i) throws Exception {
        // Statistics are posted asynchronously, so this blocks until the i-th post has arrived.
        waitUntil(() -> backend.statistics.size() > i);
        return backend.statistics.get(i);
    }

    @Test
    public void noAdvertOpensMainAfter200ms() throws Exception {
        Advert ad = new Advert();
        ad.advertId = 1;
        ad.imageUrl = "a.png";
        ad.putStartTime = t(-24);
        ad.putEndTime = t(24);
        // Inserted directly, so ad_data holds a live advert while no position has been synced.
        AdDatabase.getInstance(app).getAdDao().insertAll(List.of(ad));
        for (int i = 0; i < 2; i++) {
            LauncherActivity a = launch();
            // With no usable advert, no skip button shows, and MainActivity starts at 200 ms but
            // not yet at 150.
            assertEquals(View.GONE, a.findViewById(R.id.ll_skip).getVisibility());
            idle(150);
            assertNull(next());
            idle(50);
            assertEquals(MainActivity.class.getName(), next());
            AppPrefs.getInstance().setCountDown(3); // second run: an advert, but not in its window
            ad.putStartTime = t(24);
            // The advert_id is the same, so REPLACE overwrites the row with the later start time.
            AdDatabase.getInstance(app).getAdDao().insertAll(List.of(ad));
        }
    }
}
