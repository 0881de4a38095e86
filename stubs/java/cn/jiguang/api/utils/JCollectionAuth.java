// Stand-in for the JPush SDK (not served here): keeps the data-collection consent it was given.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private static Boolean auth;

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean value) {
        auth = value;
    }

    /** The last consent given, or null if setAuth was never called. */
    public static Boolean getAuth() {
        return auth;
    }

    public static void reset() {
        auth = null;
    }
}
