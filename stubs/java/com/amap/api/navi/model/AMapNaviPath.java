// Stand-in for the AMap navigation SDK (not served here; native engine): a calculated route, from its start to its end.
package com.amap.api.navi.model;

public class AMapNaviPath {

    private final NaviLatLng startPoint;
    private final NaviLatLng endPoint;

    // A null start means the route starts at the current position.
    public AMapNaviPath(NaviLatLng startPoint, NaviLatLng endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public NaviLatLng getEndPoint() {
        return endPoint;
    }
}
