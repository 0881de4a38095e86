/*
 * Calls the JavaScript bridge of MainActivity's web fragment directly and checks the javascript:
 * callbacks and scripts that its pages receive. The tests cover the info callbacks, cookies and
 * page styles, the stack of tagged web containers inside webContainer, history, swipes and the
 * back key, the error page, link handling, and opening and closing windows. Each test starts from
 * a freshly set-up MainActivity.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.activity.WebActivity;
import com.milevia.cityparking.fragment.BaseWebFragment;
import com.milevia.cityparking.luohe.R;
import com.milevia.cityparking.widget.MyWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import support.AppTestBase;

public class BridgeTest extends AppTestBase {
    static final String U = "https://parking.example/";
    ActivityController<MainActivity> c;
    MainActivity a;
    BaseWebFragment.JSInterface b;

    @Before
    public void start() throws Exception {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        b = bridge(a);
    }

    /**
     * Applies a page style through the bridge and reports the decor view's system UI flags and the
     * status bar colour as one string.
     */
    String style(int type) {
        b.setPageStyle(type);
        return a.getWindow().getDecorView().getSystemUiVisibility() + " " + a.getWindow().getStatusBarColor();
    }

    @Test
    public void infoCallsAnswerRealValues() throws Exception {
        // Supplies system-bar insets with a top of 42 px, which getStatusBarHeight then reports
        // unchanged.
        ViewCompat.dispatchApplyWindowInsets(a.findViewById(android.R.id.content), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 42, 0, 0)).build());
        b.getStatusBarHeight();
        assertEquals("javascript:getStatusBarHeightCallback(42)", lastJs(a));
        // With no ANDROID_ID set, the id is 32 lowercase hex characters and stays the same on a
        // second call. Once ANDROID_ID is set, that value is returned instead.
        b.getUniqueId();
        String id = lastJs(a);
        assertTrue(id, id.matches("javascript:getUniqueIdCallback\\('[0-9a-f]{32}'\\)"));
        b.getUniqueId();
        assertEquals(id, lastJs(a));
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        b.getUniqueId();
        assertEquals("javascript:getUniqueIdCallback('a1b2c3')", lastJs(a));
        b.getAppVersion();
        assertEquals("javascript:getAppVersionCallback('1.0.0')", lastJs(a));
        b.getAppChannel();
        assertEquals("javascript:getAppChannelCallback('official')", lastJs(a));
        b.getDeviceInfo();
        JSONObject d = new JSONObject(lastJs(a).replaceAll("^javascript:getDeviceInfoCallback\\((.*)\\)$", "$1"));
        assertEquals("a1b2c3 1.0.0 official " + Build.BRAND + Build.MODEL + Build.VERSION.RELEASE, d.getString("uniqueId") + " "
                + d.getString("appVersion") + " " + d.getString("channel") + " " + d.getString("brand") + d.getString("model") + d.getString("osVersion"));
        b.storeCookie("token", "abc");
        // The cookie must be readable for a page under the carowner path of the site.
        assertEquals("token=abc", CookieManager.getInstance().getCookie(U + "carowner/app/index.html"));
        assertEquals("1280 0", style(1));
        assertEquals("9472 0", style(2));
        assertEquals("8192 -1", style(0));
    }

    @Test
    public void containersTagsHistoryAndBack() throws Exception {
        FrameLayout box = a.findViewById(R.id.webContainer);
        WebView main = webView(a);
        // A new container goes in at child index 1 of webContainer and loads its URL. Its bottom
        // margin is 50 dp converted to px with truncation.
        b.createOrShowContainer("c1", U + "c1", 50);
        b.getCurrentContainerTag();
        assertEquals("javascript:getCurrentContainerTagCallback(\"c1\")", lastJs(a));
        MyWebView c1 = (MyWebView) webView(a);
        assertSame(c1, box.getChildAt(1));
        assertEquals("c1" + U + "c1", c1.getWebTag() + shadowOf(c1).getLastLoadedUrl());
        assertEquals((int) (50 * a.getResources().getDisplayMetrics().density), ((FrameLayout.LayoutParams) c1.getLayoutParams()).bottomMargin);
        b.createOrShowContainer("c2", U + "c2", 0);
        idle();
        MyWebView c2 = (MyWebView) webView(a);
        // Reshowing c1 with an empty URL moves the existing view to the top, at index 2, without
        // adding a child, and tells its page that it is shown again.
        b.createOrShowContainer("c1", "", 0);
        assertEquals("javascript:onNativePageShowCallback()", lastJs(a));
        assertEquals(3, box.getChildCount());
        assertSame(c1, box.getChildAt(2));
        b.passDataByTag("c2", "app.recv", "it's \"x\"");
        // This function name carries a statement. After idle, the last script evaluated on c2 is
        // still the app.recv call, with its quotes escaped.
        b.passDataByTag("c2", "alert(1);f", "y");
        idle();
        assertEquals("javascript:app.recv(\"it's \\\"x\\\"\")", shadowOf(c2).getLastEvaluatedJavascript());
        // Although "false" is passed in, the answer follows whether c2 exists: true here, and
        // false after it is closed.
        b.queryWebTagIsExist("c2", "false");
        assertEquals("javascript:queryWebTagIsExistCallback('true')", lastJs(a));
        b.closeContainerByTag("c2");
        b.queryWebTagIsExist("c2", "false");
        assertEquals("javascript:queryWebTagIsExistCallback('false')", lastJs(a));
        assertEquals(2, box.getChildCount());

        // c1's history gets h0, then the tag t is set, then h1 to h3 follow. Going back to t
        // leaves the current index at 2.
        shadowOf(c1).pushEntryToHistory(U + "h0");
        b.setWebTag("t");
        idle();
        for (String h : new String[]{"h1", "h2", "h3"}) shadowOf(c1).pushEntryToHistory(U + h);
        b.backToWebTag("t");
        idle();
        assertEquals(2, c1.copyBackForwardList().getCurrentIndex());
        // A rightward swipe of 900 px goes back one entry. A leftward swipe is handed to the page
        // as onSlideToLeft.
        swipe(c1, 900);
        assertEquals(1, c1.copyBackForwardList().getCurrentIndex());
        swipe(c1, -900);
        assertEquals("javascript:onSlideToLeft()", lastJs(a));
        // With native back disabled, the back key is passed to the page and the history stays
        // where it was.
        b.setNativeBackBtnEnable("false");
        a.onBackPressed();
        assertEquals("javascript:onNativeBack()", lastJs(a));
        assertEquals(1, c1.copyBackForwardList().getCurrentIndex());
        b.setNativeBackBtnEnable("true");
        b.clearWebHistory();
        idle();
        assertFalse(c1.canGoBack());

        View refresh = a.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled until the page enables it through the bridge.
        assertFalse(refresh.isEnabled());
        b.setNativeRefreshEnable("true");
        idle();
        assertTrue(refresh.isEnabled());

        // A new intent with defaultWeb brings the first WebView back on top at child index 1 and
        // loads the given URL into it.
        c.newIntent(new Intent().putExtra("url", U + "home").putExtra("defaultWeb", true));
        assertSame(main, webView(a));
        assertSame(main, box.getChildAt(1));
        assertEquals(U + "home", shadowOf(main).getLastLoadedUrl());
    }

    @Test
    public void closingTheTopContainerHandsTheBridgeToTheViewNowOnTop() throws Exception {
        // With two containers open, closing the top one must make parkList the view that
        // getCurrentContainerTag and later bridge calls act on.
        b.createOrShowContainer("parkList", U + "parkList", 0);
        b.createOrShowContainer("orders", U + "orders", 0);
        idle();
        View parkList = ((FrameLayout) a.findViewById(R.id.webContainer)).getChildAt(1);
        b.closeContainerByTag("orders");
        b.getCurrentContainerTag();
        assertSame(parkList, webView(a));
        assertEquals("javascript:getCurrentContainerTagCallback(\"parkList\")", lastJs(a));
    }

    /**
     * Sends a down event at x 1000 and an up event 9 ms later shifted by dx. A positive dx is a
     * swipe to the right.
     */
    static void swipe(View v, float dx) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1000 + dx, 110, 0));
        idle();
    }

    @Test
    public void errorPageRetryOutsideLinksAndNewWindows() throws Exception {
        WebView v = webView(a);
        WebResourceError err = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "down"; }
        };
        View error = a.findViewById(R.id.ll_error_webpage);
        // An error on a request that is not for the main frame leaves the error page hidden. A
        // main-frame error shows it, and clicking it hides it and reloads once.
        shadowOf(v).getWebViewClient().onReceivedError(v, req(U + "a.png", false), err);
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(v).getWebViewClient().onReceivedError(v, req(U, true), err);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(v).getReloadInvocations());

        // tel: and sms: links are handled by the activity through both overloads, while an
        // ordinary https link stays in the WebView.
        assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, req("tel:10086", true)));
        assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "sms:10086"));
        assertFalse(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, req(U + "next", true)));
        for (String s : new String[]{"sms:10086", "tel:10086"}) {
            // Started intents come back latest first, so sms comes before tel. Each is ACTION_VIEW
            // with the link as its data.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + s, i.getAction() + i.getDataString());
        }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, v.getSettings().getMixedContentMode());
        // A PDF link is taken out of the WebView and passed on as the url extra of a newly started
        // activity.
        assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, U + "doc.pdf"));
        assertEquals(U + "doc.pdf", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // openInNewWindow defaults nativeback to true, passes an explicit false through, and
        // starts nothing for an empty URL.
        b.openInNewWindow(U + "n1");
        b.openInNewWindow(U + "n2", "false");
        b.openInNewWindow("");
        for (String s : new String[]{"n2false", "n1true"}) {
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName() + U + s, i.getComponent().getClassName() + i.getStringExtra("url") + i.getBooleanExtra("nativeback", false));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        b.closeWindow();
        assertTrue(a.isFinishing());
    }
}
