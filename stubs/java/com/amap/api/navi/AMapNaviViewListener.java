// Stand-in for the AMap navigation SDK (not served here; native renderer): what the navigation view reports to a screen (a screen overrides what it needs).
package com.amap.api.navi;

public interface AMapNaviViewListener {

    default void onNaviSetting() {}

    default void onNaviCancel() {}

    default boolean onNaviBackClick() { return false; }

    default void onNaviMapMode(int mode) {}

    default void onNaviTurnClick() {}

    default void onNextRoadClick() {}

    default void onScanViewButtonClick() {}

    default void onLockMap(boolean locked) {}

    default void onNaviViewLoaded() {}

    default void onMapTypeChanged(int mapType) {}

    default void onNaviViewShowMode(int showMode) {}
}
