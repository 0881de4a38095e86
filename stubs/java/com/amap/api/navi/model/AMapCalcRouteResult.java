// Stand-in for the AMap navigation SDK (not served here; native engine): AMapCalcRouteResult is only named in listener callbacks.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
