// Stand-in for the AMap navigation SDK (not served here; native engine): a position report; a run sets its coordinate.
package com.amap.api.navi.model;

public class AMapNaviLocation {

    private NaviLatLng coord;

    public AMapNaviLocation() {
    }

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public void setCoord(NaviLatLng coord) {
        this.coord = coord;
    }
}
