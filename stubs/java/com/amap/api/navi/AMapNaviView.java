// Stand-in for the AMap navigation SDK (not served here; native renderer): the navigation view holding one map.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {

    private final AMap map = new AMap();
    private final AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener naviViewListener;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        naviViewListener = listener;
    }

    public AMapNaviViewListener getAMapNaviViewListener() {
        return naviViewListener;
    }

    /**
     * Does nothing here; the real view needs each lifecycle call forwarded to create, run and free
     * its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
