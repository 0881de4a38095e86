/*
 * Holds the reflection helpers set and get, which reach private fields by their declared name. It
 * also pumps the main looper and walks from a screen to its first fragment, that fragment's
 * webView field and the NativeAPI object registered on it. lastJs chains these to read the page's
 * last script. resetApp starts the shared backend on first use; starting it sets the JVM's https
 * proxy and trust store, so it must run before any test code reaches the network.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.milevia.cityparking.fragment.BaseWebFragment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared by the tests: one backend stand-in per test JVM (its data cleared before each test), the
 * app's singletons dropped before each test (Robolectric gives each test a new Application), and
 * access to the page bridge of a screen's web fragment.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server lives for the whole test JVM and is started lazily in the first test.
     */
    private static BackendServer server;

    protected BackendServer backend;

    @Before
    public void resetApp() throws Exception {
        if (server == null) server = new BackendServer().start();
        backend = server;
        backend.positions.clear();
        backend.adverts.clear();
        backend.parks.clear();
        backend.spaces.clear();
        backend.intervals.clear();
        backend.statistics.clear();
        backend.deviceReports.clear();
        backend.paths.clear();
        backend.files.clear();
        // A null hold lets answers go out without waiting.
        backend.hold = null;
        // Each pair names a class and its static field; a null target with a null value clears the
        // static. A wrong name makes Class.forName or getDeclaredField throw during setup.
        for (String[] s : new String[][]{{"app.advert.AppPrefs", "instance"}, {"app.advert.AdManager", "instance"},
                {"com.milevia.cityparking.configs.AdDatabase", "INSTANCE"}, {"app.advert.LocationManager2", "instance"}}) {
            set(Class.forName(s[0]), null, s[1], null);
        }
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // Sees only fields declared on the given type itself, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's due tasks until the condition holds (background work may be under way). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, and then it returns without failing; the
        // caller's assertion decides. The last idle runs tasks posted after the final check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Whether an OkHttp call to the host is under way (OkHttp names a call's thread by its url). */
    public static boolean inFlight(String host) {
        // Scans the names of all live threads, so any call to that host anywhere in the JVM
        // counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains(host + "/"));
    }

    /** A GET request of the url as the web view hands it to its client. */
    public static WebResourceRequest req(String url, boolean main) {
        // A fixed GET with no headers, a gesture and no redirect; only the url and the main-frame
        // flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    public static BaseWebFragment fragment(FragmentActivity activity) {
        // Assumes the fragment at index 0 is the BaseWebFragment; any other fragment there throws
        // ClassCastException.
        return (BaseWebFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The web view the fragment currently talks to. */
    public static WebView webView(FragmentActivity activity) throws Exception {
        return get(BaseWebFragment.class, fragment(activity), "webView");
    }

    /** The page's NativeAPI object of the current web view. */
    public static BaseWebFragment.JSInterface bridge(FragmentActivity activity) throws Exception {
        // Gives null when no interface named NativeAPI is registered on that web view.
        return (BaseWebFragment.JSInterface) shadowOf(webView(activity)).getJavascriptInterface("NativeAPI");
    }

    /** The last script the app evaluated in the current web view, after the due tasks ran. */
    public static String lastJs(FragmentActivity activity) throws Exception {
        idle();
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }
}
