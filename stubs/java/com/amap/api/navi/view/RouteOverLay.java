// Stand-in for the AMap navigation SDK (not served here; native engine): a route drawn on a map (drawing is the renderer's, so nothing is kept).
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.RouteOverlayOptions;

public class RouteOverLay {

    public RouteOverLay(AMap map, AMapNaviPath naviPath, Context context) {
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
    }

    public void setZindex(int zIndex) {
    }

    /**
     * Draws nothing here; the real overlay adds the route line to the map.
     */
    public void addToMap() {
    }

    public void removeFromMap() {
    }

    public void updatePolyline(AMapNaviLocation location) {
    }
}
