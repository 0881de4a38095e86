/*
 * Changes one window attribute in place and then writes the attributes back, because edits to the
 * returned LayoutParams take effect only through setAttributes. Below API 28 the window is left
 * unchanged.
 */
package ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class ScreenHelper {

    /**
     * Lets a full-screen window extend into the display cutout (API 28+). Call before
     * super.onCreate.
     */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
