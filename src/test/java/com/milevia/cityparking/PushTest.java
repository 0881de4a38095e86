/*
 * Checks the JPush integration of MainActivity: the alias is set and removed through the page
 * bridge, messages reach the web views, and opened notifications load their URLs. JPushInterface's
 * recorded state is reset before each test. The activity is built in start() rather than in setup,
 * so one test can launch it from the intent an opened notification produced. Results are read from
 * JPushInterface, AppPrefs, the backend's device reports and the shadow WebViews.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import app.advert.AppPrefs;
import cn.jpush.android.api.JPushInterface;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.fragment.BaseWebFragment;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import support.AppTestBase;

public class PushTest extends AppTestBase {
    ActivityController<MainActivity> ctl;
    MainActivity a;
    BaseWebFragment.JSInterface js;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        JPushInterface.reset();
    }

    /**
     * A null intent gives a plain launch. Any intent passed in becomes the activity's starting
     * intent.
     */
    void start(Intent intent) throws Exception {
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = ctl.get();
        js = bridge(a);
    }

    @Test
    public void aliasSetAndDeletedOnlyAfterPolicyAgreed() throws Exception {
        start(null);
        // Before policy agreement the call changes nothing: JPush stays uninitialised, no alias is
        // set and AppPrefs keeps an empty alias.
        js.setJPushAlias("u1");
        idle();
        assertFalse(JPushInterface.isInitialized());
        assertNull(JPushInterface.getAlias());
        assertEquals("", AppPrefs.getInstance().getJpushAlias());
        // After agreement the same call initialises JPush with the official channel, sets the
        // alias, stores it and sends a device report carrying it as user_id.
        js.setPolicyVersion("2");
        js.setJPushAlias("u1");
        waitUntil(() -> !backend.deviceReports.isEmpty());
        assertTrue(JPushInterface.isInitialized());
        assertEquals("official", JPushInterface.getChannel());
        assertEquals("u1", JPushInterface.getAlias());
        assertEquals("u1", AppPrefs.getInstance().getJpushAlias());
        assertEquals("u1", backend.deviceReports.get(0).getString("user_id"));
        // An empty alias deletes it, both in JPush and in AppPrefs.
        js.setJPushAlias("");
        idle();
        assertNull(JPushInterface.getAlias());
        assertEquals("", AppPrefs.getInstance().getJpushAlias());
    }

    @Test
    public void messageReachesPageAndPushContainer() throws Exception {
        start(null);
        js.createOrShowContainer("c", "https://parking.example/c", 50);
        idle();
        // Tagging the container c makes it a receiver of pushed messages alongside the default
        // page.
        js.setPushContainerTag("c");
        JPushInterface.deliverMessage(app, "hi");
        idle();
        // The fragment keeps one WebView per tag; both the default one and c must receive the
        // message callback.
        Map<String, WebView> v = get(BaseWebFragment.class, fragment(a), "webViews");
        for (String t : new String[]{"default", "c"})
            assertEquals(t, "javascript:onReceiveMessageCallback()", shadowOf(v.get(t)).getLastEvaluatedJavascript());
    }

    @Test
    public void openedPushLoadsItsUrlInANewOrRunningMainScreen() throws Exception {
        String bill = "https://parking.example/carowner/app/bill.html?id=31";
        // The notification's extras are JSON whose url field is the page to open; opening it
        // starts MainActivity.
        JPushInterface.deliverNotificationOpened(app, "t", "{\"url\":\"" + bill + "\"}");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        start(i);
        assertEquals(bill, shadowOf(webView(a)).getLastLoadedUrl());

        JPushInterface.deliverNotificationOpened(app, "t", "{\"url\":\"https://parking.example/p/1\"}");
        // When the main screen is already running, the new intent is delivered to it, and the
        // looper must run before the URL loads.
        ctl.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals("https://parking.example/p/1", shadowOf(webView(a)).getLastLoadedUrl());
    }
}
