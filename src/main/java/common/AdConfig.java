/*
 * Holds process-wide mutable values in static fields, which stay null or 0 until some code assigns
 * them, and a fixed table of permission groups that is filled once when the class loads.
 */
package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared in memory by the screens, the bridge and the ad sync.
 */
public class AdConfig {
    public static String wxAppId;
    public static String advertPositionName;
    public static int countDown;
    public static int statusBarHeight;

    // page permission group -> Android permissions
    public static final Map<String, String[]> permissionGroups = new HashMap<>();

    static {
        // A group maps to every permission it needs, one or several. A get for an unknown group
        // name returns null.
        permissionGroups.put("camera", new String[]{"android.permission.CAMERA"});
        permissionGroups.put("location", new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        permissionGroups.put("file", new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
