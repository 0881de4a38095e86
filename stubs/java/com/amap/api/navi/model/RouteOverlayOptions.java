// Stand-in for the AMap navigation SDK (not served here; native engine): how a route line is drawn.
package com.amap.api.navi.model;

public class RouteOverlayOptions {

    public void setLineWidth(float lineWidth) {
    }
}
