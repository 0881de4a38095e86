/*
 * Tests location requests from the page bridge and the two navigation activities against the AMap
 * SDK, Robolectric's location manager and the backend from AppTestBase. setUp grants location
 * permissions, enables GPS, records policy agreement and moves the main looper clock an hour past
 * where the previous test stopped, and only then builds MainActivity. The space-navigation tests
 * register parks and spaces through parks(), open SpaceNaviActivity through the nativeNavi bridge
 * call, and step the looper with poll() while OkHttp threads answer. They then inspect live
 * polygons, the end point of the navigation path and the spoken texts. tearDown stores the clock,
 * destroys any navigation activity that is still open and waits for requests to the backend host
 * to finish, so no answer spills into the next test.
 */
package com.milevia.cityparking;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;


import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polygon;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.activity.NaviActivity;
import com.milevia.cityparking.activity.SpaceNaviActivity;
import com.milevia.cityparking.luohe.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.advert.AppPrefs;
import support.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class NaviTest extends AppTestBase {
    /**
     * These are granted in setUp and denied in only one test.
     */
    static final String[] PERMS = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * The callback the page receives when no location can be given, whether location is switched
     * off or refused.
     */
    static final String OFF = "javascript:requestLocationCallback('0','0')";
    Application app;
    ShadowLocationManager lm;
    MainActivity main;
    /**
     * Only tests that open a navigation activity set this; a null value tells tearDown there is
     * nothing to destroy.
     */
    ActivityController<? extends Activity> navi;
    static long clock; // AMap location keeps clock stamps in statics, and each test restarts the clock: keep it rising

    @Before
    public void setUp() throws Exception {
        set(AMapNavi.class, null, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMS);
        lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(GPS_PROVIDER, true);
        AppPrefs.getInstance().setPolicyVersion("1");
        // The looper is idled for clock plus one hour minus the current uptime. For example, if
        // the last test ended at 5000 ms and uptime has restarted at 100 ms, it idles 3604900 ms
        // and lands at 3605000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(clock + 3600_000 - SystemClock.uptimeMillis()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // This is recorded before anything else, so the next setUp can step past it.
        clock = SystemClock.uptimeMillis();
        if (navi == null) return;
        // A test that destroyed the activity itself has it already destroyed, and destroying it
        // twice is skipped.
        if (!navi.get().isDestroyed()) navi.pause().stop().destroy();
        // let the answers still in flight land in this test
        waitUntil(() -> !inFlight("parking.example"));
    }

    @Test
    public void requestLocationSendsTheSdkFix() throws Exception {
        // Bound connections are counted before the request, so the count afterwards shows whether
        // the one-shot client's binding was released.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        bridge(main).requestLocation();
        assertFix(33.58, 114.02);
        // the one-shot client is destroyed after its fix: its service binding goes
        waitUntil(() -> shadowOf(app).getBoundServiceConnections().size() == bound);
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void requestLocationOffDialogSettingsCancelAndDenied() throws Exception {
        lm.setLocationEnabled(false);
        bridge(main).requestLocation();
        // With location off, a dialog appears; confirming it opens the location settings for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        lm.setLocationEnabled(true);
        // The result is a cancel, but location is enabled again by then. The request goes on and a
        // fix is delivered, so the enabled state decides the outcome, not the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFix(34.75, 113.62);

        lm.setLocationEnabled(false);
        bridge(main).requestLocation();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the dialog sends the no-location callback.
        assertEquals(OFF, lastJs(main));

        // Empty JavaScript overwrites the last evaluated script, so the next OFF assertion cannot
        // pass on the one left from the cancel.
        webView(main).evaluateJavascript("", null);
        shadowOf(app).denyPermissions(PERMS);
        bridge(main).requestLocation();
        assertEquals(OFF, lastJs(main));
        assertEquals("位置权限被禁用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeNaviDrawsParkColoursSpacesRoutesAndZooms() throws Exception {
        // A001 has state 0 and A002 has state 1.
        parks(0, 1);
        SpaceNaviActivity a = openSpaceNavi();
        AMap map = map(a);
        // The wait lasts until both space polygons are drawn; the second, A002, gets a fill
        // distinct from A001's.
        poll(() -> live(map).size() == 2 && live(map).get(1).getFillColor() == 0xFFF01311);
        assertEquals(0xFF5ED168, live(map).get(0).getFillColor());
        // The labels of A001 and A002 read 001 and 002.
        assertEquals(List.of("001", "002"), map.getTexts().stream().map(t -> t.getText()).collect(Collectors.toList()));
        assertEquals(1, map.getTileOverlays().size());
        AMapNavi nav = get(SpaceNaviActivity.class, a, "naviManager");
        // The end is the centre of A001's box. Its corners span latitude 33.5803 to 33.5805 and
        // longitude 114.0205 to 114.0207, giving 33.5804, 114.0206.
        assertEnd(nav, 33.5804, 114.0206);
        assertTrue(nav.isNaviStarted());
        assertEquals(NaviType.GPS, nav.getNaviType());

        // The first point is far from P1 and the second lies just north of its box, so zoom stays
        // at 10 for both. The third, 33.58 and 114.021, falls inside the box spanning 33.579 to
        // 33.581 and 114.020 to 114.022, and zoom goes to 20.
        for (double[] p : new double[][]{{33.60, 114.05}, {33.5812, 114.021}, {33.58, 114.021}}) {
            a.onLocationChange(new AMapNaviLocation(new NaviLatLng(p[0], p[1])));
            if (p[0] == 33.60) assertTrue(nav.getSpokenTexts().isEmpty());
            if (p[0] != 33.58) assertEquals(10f, map.getCameraPosition().zoom, 0);
        }
        // By the end of the loop the entry announcement has been spoken exactly once.
        assertEquals(List.of("即将进入车位导航"), nav.getSpokenTexts());
        assertEquals(20f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void spacePollingStates() throws Exception {
        parks(0, 0);
        // P2 is registered with an http tile base. The tileUrl checked later shows it rewritten to
        // https with /tiles/%d/%d_%d.png appended.
        backend.addPark("P2", "http://tiles.example/p2", c(33.5910, 114.0300, 0.002, 0.002));
        backend.addSpace("P2", "B001", 0, c(33.5905, 114.0305, 0.0002, 0.0002));
        SpaceNaviActivity a = openSpaceNavi();
        AMap map = map(a);
        AMapNavi nav = get(SpaceNaviActivity.class, a, "naviManager");
        // Two queries guarantee that at least one answer has been handled with no change.
        poll(() -> count("queryParkPlaceInfo") >= 2);   // 0: free, nothing to do
        assertEquals(Collections.emptyList(), nav.getSpokenTexts());
        assertEnd(nav, 33.5804, 114.0206);

        backend.setSpaceState("P1", "A001", 1);          // 1, same park: new route to A002
        poll(() -> nav.getSpokenTexts().contains("已为您重新规划车位"));
        assertEquals("您的车位被占用，正在为您重新规划", nav.getSpokenTexts().get(0));
        // The new end is A002's centre: longitude 114.0208 to 114.0210 gives 114.0209.
        assertEnd(nav, 33.5804, 114.0209);
        assertEquals(2, live(map).size());

        backend.hold = new CountDownLatch(1);            // 1, other park: the old spaces go on the UI thread
        // The answers already in flight finish before the held one is sent, so the held answer is
        // the one carrying the state change.
        settle();
        backend.setSpaceState("P1", "A002", 1);
        int m = count("queryParkPlaceInfo");
        poll(() -> count("queryParkPlaceInfo") > m);
        backend.hold.countDown();
        settle();
        // The answer has landed but the looper has not run, so the old P1 polygons are still live.
        assertEquals(2, live(map).size());
        poll(() -> live(map).size() == 1);               // P2 drawn, route to B001
        // The two removed P1 polygons stay in getPolygons as removed, and B001 adds the third.
        assertEquals(3, map.getPolygons().size());
        assertEnd(nav, 33.5904, 114.0306);
        // The P1 tile overlay is removed when P2 replaces it.
        assertTrue(map.getTileOverlays().get(0).isRemoved());
        assertEquals("https://tiles.example/p2/tiles/%d/%d_%d.png", get(SpaceNaviActivity.class, a, "tileUrl"));

        backend.setSpaceState("P2", "B001", 1);          // 2: announced once
        String none = "目的地车位已被占用，附近暂无推荐车位，将继续导航至目的地车位";
        poll(() -> nav.getSpokenTexts().contains(none));
        int n = count("queryParkPlaceInfo");
        // Three more polls after the announcement show that it is not repeated on each poll.
        poll(() -> count("queryParkPlaceInfo") >= n + 3);
        assertEquals(1, Collections.frequency(nav.getSpokenTexts(), none));
    }

    @Test
    public void leavingWhileAPollAnswerIsHeldBackPollsNoMore() throws Exception {
        // Both spaces are taken, so polling goes on.
        parks(1, 1);
        openSpaceNavi();
        poll(() -> count("queryParkPlaceInfo") >= 1);
        backend.hold = new CountDownLatch(1);
        int n = count("queryParkPlaceInfo");
        // The wait lasts until a query has gone out whose answer the backend holds.
        poll(() -> count("queryParkPlaceInfo") > n);
        navi.pause().stop().destroy();
        backend.hold.countDown();
        waitUntil(() -> !inFlight("parking.example"));
        int sent = backend.paths.size();
        // After release, five seconds of looper time plus a short real sleep give any further poll
        // a chance to be sent; the count of paths must not grow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(200);
        assertEquals(sent, backend.paths.size());
    }

    @Test
    public void startNaviRoutesBetweenThePointsAndStartsGps() throws Exception {
        // Arguments run start longitude, start latitude, end longitude, end latitude, as the
        // assertions on the path show.
        bridge(main).startNavi("113.60", "34.70", "113.65", "34.76");
        Intent i = shadowOf(main).getNextStartedActivity();
        navi = Robolectric.buildActivity(NaviActivity.class, i).setup();
        // Idling runs the route calculation and the navigation start on the main looper.
        idle();
        AMapNavi nav = get(NaviActivity.class, navi.get(), "naviManager");
        assertEquals(34.70, nav.getNaviPath().getStartPoint().getLatitude(), 0);
        assertEquals(113.60, nav.getNaviPath().getStartPoint().getLongitude(), 0);
        assertEnd(nav, 34.76, 113.65);
        assertTrue(nav.isNaviStarted());
        assertEquals(NaviType.GPS, nav.getNaviType());
    }

    /** Waits for AMap's GPS request, feeds the fix, and checks the page got its GCJ-02 form. */
    void assertFix(double lat, double lng) throws Exception {
        // A fix can only be delivered once the SDK has registered for GPS updates.
        waitUntil(() -> !lm.getLocationRequests(GPS_PROVIDER).isEmpty());
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        android.webkit.WebView w = webView(main);
        // The wait lasts until a callback starting with the integer part of the latitude appears,
        // for example Callback('33 for 33.58. This works because the converted value differs by
        // less than 0.01.
        poll(() -> String.valueOf(shadowOf(w).getLastEvaluatedJavascript()).contains("Callback('" + (int) lat));
        // Splitting on single quotes puts the latitude at index 1 and the longitude at index 3.
        String[] v = lastJs(main).split("'");
        double la = Double.parseDouble(v[1]), ln = Double.parseDouble(v[3]);
        // Each coordinate must move, showing a conversion happened, but by less than 0.01 degrees.
        assertTrue(la != lat && Math.abs(la - lat) < 0.01 && ln != lng && Math.abs(ln - lng) < 0.01);
    }

    /**
     * a1 and a2 are the states of A001 and A002. All three polling intervals are set to 1, so
     * polls come quickly under poll().
     */
    void parks(int a1, int a2) throws Exception {
        backend.intervals.put("park_search_time", 1);
        backend.intervals.put("free_park_space_search_time", 1);
        backend.intervals.put("used_park_space_search_time", 1);
        backend.addPark("P1", "https://tiles.example/p1", c(33.5810, 114.0200, 0.002, 0.002));
        backend.addSpace("P1", "A001", a1, c(33.5805, 114.0205, 0.0002, 0.0002));
        backend.addSpace("P1", "A002", a2, c(33.5805, 114.0208, 0.0002, 0.0002));
    }

    /** Corners NW, NE, SE, SW of a box with its north-west corner at lat, lng. */
    static double[][] c(double lat, double lng, double h, double w) {
        // For example, c(33.5805, 114.0205, 0.0002, 0.0002) spans latitude 33.5803 to 33.5805 and
        // longitude 114.0205 to 114.0207.
        return new double[][]{{lat, lng}, {lat, lng + w}, {lat - h, lng + w}, {lat - h, lng}};
    }

    SpaceNaviActivity openSpaceNavi() throws Exception {
        // The bridge takes longitude before latitude, then a JSON object naming the park and the
        // space.
        bridge(main).nativeNavi("114.0206", "33.5804", "{\"carParkId\":\"P1\",\"parkSpaceNo\":\"A001\"}");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SpaceNaviActivity.class.getName(), i.getComponent().getClassName());
        navi = Robolectric.buildActivity(SpaceNaviActivity.class, i).setup();
        return (SpaceNaviActivity) navi.get();
    }

    static AMap map(Activity a) {
        return ((AMapNaviView) a.findViewById(R.id.naviView)).getMap();
    }

    /**
     * Removed polygons are still returned by getPolygons, so only those not removed count as
     * drawn.
     */
    static List<Polygon> live(AMap map) {
        return map.getPolygons().stream().filter(p -> !p.isRemoved()).collect(Collectors.toList());
    }

    static void assertEnd(AMapNavi nav, double lat, double lng) {
        assertEquals(lat, nav.getNaviPath().getEndPoint().getLatitude(), 1e-9);
        assertEquals(lng, nav.getNaviPath().getEndPoint().getLongitude(), 1e-9);
    }

    int count(String path) {
        // Matching on the path suffix counts the request whatever host it went to.
        return (int) backend.paths.stream().filter(p -> p.endsWith(path)).count();
    }

    /** Lets the calls in flight end without running the main looper. */
    static void settle() throws InterruptedException {
        // Waits at most 500 × 20 ms, ten seconds, and returns as soon as nothing is in flight to
        // the backend host.
        for (int i = 0; i < 500 && inFlight("parking.example"); i++) Thread.sleep(20);
    }

    /** Advances the main looper clock in steps until the condition holds (requests run on OkHttp threads). */
    static void poll(BooleanSupplier cond) throws InterruptedException {
        // Each check first advances the main looper by 100 ms, so answers posted from OkHttp
        // threads get handled between checks.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
        // This assertion fails the test if the condition never held within waitUntil's limit.
        assertTrue(cond.getAsBoolean());
    }
}
