// Stand-in for the AMap navigation SDK (not served here; native engine): a single engine that records the route and
// guidance state and answers its listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    // Error code reported when a route is asked for without a destination.
    private static final int ERROR_NO_DESTINATION = 1;

    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final List<String> spokenTexts = new ArrayList<>();
    private AMapNaviPath naviPath;
    private int routeCount;
    private boolean naviStarted;
    private int naviType;

    private AMapNavi() {
    }

    // The engine starts only after the privacy notice was shown and agreed to (NaviSetting).
    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        if (!NaviSetting.isPrivacyShown() || !NaviSetting.isPrivacyAgreed()) {
            throw new AMapException("privacy not agreed");
        }
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onInitNaviSuccess();
            }
        });
    }

    /**
     * Both arguments are ignored in this stub, and onGetNavigationText is never called.
     */
    public void setUseInnerVoice(boolean useInnerVoice, boolean isCallBackText) {
    }

    // One bit per flag: congestion 1, avoid speed 2, avoid cost 4, prioritise highway 8, multiple routes 16.
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highway,
            boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highway ? 8 : 0)
                | (multipleRoute ? 16 : 0);
    }

    // Route from the current position (no start point) to the last destination.
    public void calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        calculateDriveRoute(null, to, wayPoints, strategy);
    }

    public void calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
            int strategy) {
        if (to == null || to.isEmpty()) {
            mainHandler.post(() -> {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteFailure(ERROR_NO_DESTINATION);
                    listener.onCalculateRouteFailure(new AMapCalcRouteResult());
                }
            });
            return;
        }
        // Way points and strategy are ignored: the path holds only the first start point, if any,
        // and the last destination.
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        naviPath = new AMapNaviPath(start, to.get(to.size() - 1));
        int[] ids = {++routeCount};
        mainHandler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onCalculateRouteSuccess(ids);
                listener.onCalculateRouteSuccess(new AMapCalcRouteResult());
            }
        });
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public void startNavi(int type) {
        // No listener hears onStartNavi in this stub; the SDK's engine reports the start of
        // guidance through it.
        naviStarted = true;
        naviType = type;
    }

    public void pauseNavi() {
    }

    public void resumeNavi() {
    }

    public void stopNavi() {
        naviStarted = false;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void playTTS(String text, boolean forcePlay) {
        // Only recorded for inspection; nothing is spoken, unlike the SDK.
        spokenTexts.add(text);
    }

    public List<AMapNaviListener> getListeners() {
        return listeners;
    }

    public List<String> getSpokenTexts() {
        return spokenTexts;
    }

    public boolean isNaviStarted() {
        return naviStarted;
    }

    public int getNaviType() {
        return naviType;
    }
}
