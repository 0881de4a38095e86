/*
 * Drives MainActivity and WebActivity under Robolectric and reads each outcome from the shadow
 * WebView (last loaded URL, last evaluated JavaScript through lastJs, reload count), from toasts,
 * from finishing state and from the backend that AppTestBase provides. Before each test the
 * recorded state of JPushInterface and JCollectionAuth is reset, and then a fully set-up
 * MainActivity is built. A test can therefore assert the untouched badge and auth values before it
 * acts. WebActivity instances come from web(), which chooses whether the native toolbar appears.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.activity.WebActivity;
import com.milevia.cityparking.luohe.R;
import java.security.Permission;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import support.AppTestBase;

public class MainScreenTest extends AppTestBase {
    /**
     * The base the pages are expected under. The main screen starts at carowner/app/index.html
     * below it.
     */
    static final String U = "https://parking.example/";
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void start() {
        // The reset runs before setup, so the badge of -1 and the null auth checked later belong
        // to this test alone.
        JPushInterface.reset();
        JCollectionAuth.reset();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
    }

    /**
     * Returns the last URL the shadow WebView loaded, and never the JavaScript it evaluated.
     */
    static String url(WebView v) {
        return shadowOf(v).getLastLoadedUrl();
    }

    @Test
    public void showsMainPageAndLoadsUrlOfNewIntent() throws Exception {
        assertEquals(U + "carowner/app/index.html", url(webView(a)));
        c.newIntent(new Intent().putExtra("url", U + "p2"));
        assertEquals(U + "p2", url(webView(a)));
        // A URL without the expected scheme is ignored, so the page stays on p2.
        c.newIntent(new Intent().putExtra("url", "ftp://x"));
        assertEquals(U + "p2", url(webView(a)));
    }

    @Test
    public void backOnceWarnsTwiceWithin2sExits() throws Exception {
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second back press within two seconds calls System.exit. This manager turns that call
        // into a SecurityException so the JVM survives, and its empty checkPermission lets every
        // other check pass.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            a.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue(a.isFinishing());
        } finally {
            // The manager is always removed, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void payResultsReachPageAndMiniProgramReloads() throws Exception {
        // The broadcast's errCode and description arrive as the two arguments of payResult.
        a.sendBroadcast(new Intent("ACTION_WX_PAY_RESULT").putExtra("errCode", "0").putExtra("description", "ok"));
        assertEquals("javascript:payResult('0','ok')", lastJs(a));
        // The wxpay deep link carries the same result in its errCode and errStr query parameters.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wxpay://r?errCode=-2&errStr=cancel")));
        assertEquals("javascript:payResult('-2','cancel')", lastJs(a));
        a.sendBroadcast(new Intent("ACTION_WX_MINIPROGRAM"));
        // The mini-program broadcast is handled only once the main looper runs. After that,
        // exactly one reload is expected.
        idle();
        assertEquals(1, shadowOf(webView(a)).getReloadInvocations());
    }

    @Test
    public void resumeAfterPolicyAgreedClearsBadgeReportsDeviceAllowsCollection() throws Exception {
        assertEquals(-1, JPushInterface.getBadgeNumber());
        assertNull(JCollectionAuth.getAuth());
        // Setting policy version 2 counts as agreement; the getter answers through
        // getPolicyVersionCallback.
        bridge(a).setPolicyVersion("2");
        bridge(a).getPolicyVersion();
        assertEquals("javascript:getPolicyVersionCallback('2')", lastJs(a));
        // The alias is stored before resume, so the device report built on resume carries it as
        // user_id.
        app.advert.AppPrefs.getInstance().setJpushAlias("u7");
        c.pause().resume();
        assertEquals(0, JPushInterface.getBadgeNumber());
        assertTrue(JCollectionAuth.getAuth());
        // The report arrives off the main thread, so the test waits for it rather than idling.
        waitUntil(() -> !backend.deviceReports.isEmpty());
        JSONObject r = backend.deviceReports.get(0);
        assertEquals(1, backend.deviceReports.size());
        // The three fields are joined into one string so a single assertion checks them all.
        assertEquals("u7 1.0.0 official", r.getString("user_id") + " " + r.getString("appVersion") + " " + r.getString("channel"));
    }

    @Test
    public void webActivityToolbarTitleLinksBackAndNoUrl() throws Exception {
        // With nativeback true, the toolbar shows with the home-as-up option.
        WebActivity w = web(true);
        assertEquals(View.VISIBLE, w.findViewById(R.id.toolbar).getVisibility());
        assertTrue((w.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView v = webView(w);
        assertEquals(U + "w", url(v));
        shadowOf(v).getWebChromeClient().onReceivedTitle(v, "停车");
        // An empty title is ignored, so the toolbar keeps the previous one.
        shadowOf(v).getWebChromeClient().onReceivedTitle(v, "");
        assertEquals("停车", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        // Returning true means the app loads the link itself, in the same WebView.
        assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, U + "w2"));
        assertEquals(U + "w2", url(webView(w)));
        // While the WebView has history, back stays in the activity instead of finishing it.
        w.onBackPressed();
        assertSame(v, webView(w));
        assertFalse(w.isFinishing());
        shadowOf(w).clickMenuItem(android.R.id.home);
        assertTrue(w.isFinishing());
        assertEquals(View.GONE, web(false).findViewById(R.id.toolbar).getVisibility());
        // A WebActivity started with no url extra finishes at once.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }

    /**
     * Builds a fully set-up WebActivity on U + "w"; nativeBack goes into the nativeback extra.
     */
    static WebActivity web(boolean nativeBack) {
        Intent i = new Intent().putExtra("url", U + "w").putExtra("nativeback", nativeBack);
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }
}
