// Stand-in for the AMap navigation SDK (not served here; native renderer): display options of the navigation view.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    public void setLeaderLineEnabled(int color) {
    }
}
