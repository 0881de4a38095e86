/*
 * Checks the two web dialogs the page can open from MainActivity's bridge. WebViewDialog comes
 * from showDialog, is sized in whole percents and has its own NativeAPI bridge. WebViewDialog2
 * comes from showWebDialog, is sized by float fractions, placed by gravity and kept by tag. start
 * builds the page bridge and reads the display metrics. The tests open dialogs through that
 * bridge, find the newest one through ShadowDialog after running the due main-looper tasks, and
 * read the scripts evaluated in a dialog's or the page's web view. Link routing and permission
 * answers are checked from both sides.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import app.advert.DeviceInfo;
import app.webdialog.WebViewDialog;
import app.webdialog.WebViewDialog2;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.fragment.BaseWebFragment;
import com.milevia.cityparking.luohe.R;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import support.AppTestBase;

public class WebDialogTest extends AppTestBase {
    Application app;
    MainActivity main;
    BaseWebFragment.JSInterface b;
    DisplayMetrics dm;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        b = bridge(main);
        dm = app.getResources().getDisplayMetrics();
    }

    /**
     * Idles first so that any script the app queued on the main looper has been evaluated before
     * it is read.
     */
    static String js(WebView w) {
        idle();
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    static WebView web(Dialog d) {
        return d.findViewById(R.id.webView);
    }

    Dialog latest() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog's bridge is separate from the page's bridge b; callbacks through it go to the
     * dialog's own web view.
     */
    WebViewDialog.JsBridge showDialog() {
        b.showDialog("https://parking.example/d", 80, 50);
        return (WebViewDialog.JsBridge) shadowOf(web(latest())).getJavascriptInterface("NativeAPI");
    }

    @Test
    public void showDialogSizedByPercentsWithItsOwnBridge() throws Exception {
        // Creates container c1 so the dialog's passDataByTag has a target in the fragment's
        // webViews map.
        b.createOrShowContainer("c1", "https://parking.example/c", 50);
        idle();
        WebViewDialog.JsBridge j = showDialog();
        Dialog d = latest();
        WebView w = web(d);
        assertTrue(d instanceof WebViewDialog && d.isShowing());
        assertEquals("https://parking.example/d", shadowOf(w).getLastLoadedUrl());
        WindowManager.LayoutParams a = d.getWindow().getAttributes();
        // Integer percent arithmetic: a 320-pixel-wide display at 80 gives 320*80/100 = 256.
        assertEquals(dm.widthPixels * 80 / 100, a.width);
        assertEquals(dm.heightPixels * 50 / 100, a.height);
        j.getUniqueId();
        assertEquals("javascript:getUniqueIdCallback('" + DeviceInfo.getUniqueId(app) + "')", js(w));
        j.getAppVersion();
        assertEquals("javascript:getAppVersionCallback('1.0.0')", js(w));
        j.getAppChannel();
        assertEquals("javascript:getAppChannelCallback('official')", js(w));
        j.setPolicyVersion("3");
        j.getPolicyVersion();
        assertEquals("javascript:getPolicyVersionCallback('3')", js(w));
        // The data has an apostrophe; the container receives it double-quoted, so the quote needs
        // no escape.
        j.passDataByTag("c1", "onData", "a'b");
        // webViews is the fragment's private map from container tag to web view, read by
        // reflection.
        Map<String, WebView> containers = get(BaseWebFragment.class, fragment(main), "webViews");
        assertEquals("javascript:onData(\"a'b\")", js(containers.get("c1")));
        b.cancelDialog();
        assertFalse(latest().isShowing());
    }

    @Test
    public void upgradeLinkOpensBrowserUnlessTheChannelsMarketIsInstalled() throws Exception {
        showDialog();
        WebView w = web(latest());
        WebViewClient c = shadowOf(w).getWebViewClient();
        String link = "upgradeapp://x?url=https://example.test/app";
        // A url on the dialog's own host is not overridden, so the web view loads it; any other
        // host is sent out as an external view.
        assertFalse(c.shouldOverrideUrlLoading(w, "https://parking.example/other"));
        assertTrue(c.shouldOverrideUrlLoading(w, "https://elsewhere.example/x"));
        assertEquals("https://elsewhere.example/x", shadowOf(app).getNextStartedActivity().getDataString());
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (String channel : new String[]{"official", "huawei"}) {
            // Changes the channel in the installed package's metadata between passes. With no
            // market app installed, both channels open the url query parameter in a plain
            // ACTION_VIEW.
            pi.applicationInfo.metaData.putString("APP_CHANNEL", channel);
            assertTrue(c.shouldOverrideUrlLoading(w, link));
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("https://example.test/app", i.getDataString());
        }
        // The loop leaves the channel at huawei. Once that channel's market package is installed,
        // the same link becomes a market details intent bound to that package.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        shadowOf(app.getPackageManager()).installPackage(market);
        assertTrue(c.shouldOverrideUrlLoading(w, link));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), i.getDataString());
        assertEquals("com.huawei.appmarket", i.getPackage());
    }

    @Test
    public void showWebDialogPlacesReusesByTagTakesDataAndCloses() throws Exception {
        // Width and height are fractions, tag t1 and bottom gravity. With both of the first two
        // flag strings false, the dialog is undimmed and not cancelable.
        b.showWebDialog("https://parking.example/w1", "0.8", "0.4", "t1", "bottom", "false", "false", "true");
        Dialog d = latest();
        assertTrue(d instanceof WebViewDialog2 && d.isShowing());
        WindowManager.LayoutParams a = d.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, a.gravity);
        // Float scaling then truncation: a 320-pixel width at 0.8f gives 256.
        assertEquals((int) (dm.widthPixels * 0.8f), a.width);
        assertEquals((int) (dm.heightPixels * 0.4f), a.height);
        assertEquals(0f, a.dimAmount, 0);
        assertFalse(shadowOf(d).isCancelable());
        WebViewClient c = shadowOf(web(d)).getWebViewClient();
        assertFalse(c.shouldOverrideUrlLoading(web(d), "https://parking.example/other"));
        assertTrue(c.shouldOverrideUrlLoading(web(d), "https://elsewhere.example/y"));
        assertEquals("https://elsewhere.example/y", shadowOf(app).getNextStartedActivity().getDataString());
        // shown again by tag: the new params, destroyOnDismiss now "false", are taken
        b.showWebDialog("https://parking.example/w2", "1", "0.5", "t1", "top", "true", "true", "false");
        // The same tag returns the existing dialog, with the new gravity, height and url applied
        // to it.
        assertSame(d, latest());
        a = d.getWindow().getAttributes();
        assertEquals(Gravity.TOP, a.gravity);
        assertEquals((int) (dm.heightPixels * 0.5f), a.height);
        assertEquals("https://parking.example/w2", shadowOf(web(d)).getLastLoadedUrl());
        b.passDataByTag("t1", "onData", "v");
        // Here the data is single-quoted, unlike the container path above.
        assertEquals("javascript:onData('v')", js(web(d)));
        b.closeWebStyleDialog("t1");
        assertFalse(latest().isShowing());
        // destroyOnDismiss "false" keeps the dialog, working, for the tag; its own bridge closes it too
        b.showWebDialog("https://parking.example/w3", "1", "0.5", "t1", "center", "true", "true", "false");
        assertTrue(latest() == d && d.isShowing());
        b.passDataByTag("t1", "onData", "w");
        assertEquals("javascript:onData('w')", js(web(d)));
        ((WebViewDialog2.JsBridge) shadowOf(web(d)).getJavascriptInterface("NativeAPI")).closeWebStyleDialog("t1");
        assertFalse(latest().isShowing());
        // Tag t2 is shown with destroyOnDismiss true, so after it is closed the same tag builds a
        // new dialog.
        b.showWebDialog("https://parking.example/x", "1", "1", "t2", "center", "true", "true", "true");
        Dialog d2 = latest();
        b.closeWebStyleDialog("t2");
        b.showWebDialog("https://parking.example/x", "1", "1", "t2", "center", "true", "true", "true");
        assertNotSame(d2, latest());
    }

    @Test
    public void requestPermissionAnswersWithTheDeniedGroups() throws Exception {
        WebViewDialog.JsBridge j = showDialog();
        WebView w = web(latest());
        WebView page = webView(main);
        // Location is granted and camera is not, so only the camera group is reported as denied.
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        b.requestPermission("camera,location");
        assertEquals("javascript:requestPermissionCallback(false,'camera')", js(page));
        j.requestPermission("camera,location");
        assertEquals("javascript:requestPermissionCallback(false,'camera')", js(w));
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        b.requestPermission("camera,location");
        assertEquals("javascript:requestPermissionCallback(true,'')", js(page));
        j.requestPermission("camera,location");
        assertEquals("javascript:requestPermissionCallback(true,'')", js(w));
        b.requestPermission("mic,x");
        // Unknown groups are answered false with the whole request string. The page bridge
        // double-quotes it, while the dialog bridge below single-quotes it.
        assertEquals("javascript:requestPermissionCallback(false,\"mic,x\")", js(page));
        j.requestPermission("mic,x");
        assertEquals("javascript:requestPermissionCallback(false,'mic,x')", js(w));
    }
}
