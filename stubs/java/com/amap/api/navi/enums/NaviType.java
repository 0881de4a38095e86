// Stand-in for the AMap navigation SDK (not served here; native engine): the kinds of guidance.
package com.amap.api.navi.enums;

public final class NaviType {

    public static final int GPS = 1;
    public static final int EMULATOR = 2;

    private NaviType() {
    }
}
