// Stand-in for the AMap navigation SDK (not served here; native engine): a route drawn on a map.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.RouteOverlayOptions;

public class RouteOverLay {

    private final AMap map;
    private final AMapNaviPath naviPath;
    private RouteOverlayOptions routeOverlayOptions;
    private int zIndex;
    private boolean addedToMap;
    private AMapNaviLocation lastLocation;

    public RouteOverLay(AMap map, AMapNaviPath naviPath, Context context) {
        this.map = map;
        this.naviPath = naviPath;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        routeOverlayOptions = options;
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void addToMap() {
        if (!map.getRouteOverlays().contains(this)) {
            map.getRouteOverlays().add(this);
        }
        addedToMap = true;
    }

    public void removeFromMap() {
        addedToMap = false;
    }

    // Records the position the line has been travelled up to.
    public void updatePolyline(AMapNaviLocation location) {
        lastLocation = location;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return routeOverlayOptions;
    }

    public int getZindex() {
        return zIndex;
    }

    public boolean isAddedToMap() {
        return addedToMap;
    }

    public AMapNaviLocation getLastLocation() {
        return lastLocation;
    }
}
