// Stand-in for the AMap navigation SDK (not served here; native engine): what the engine reports to a screen (a screen overrides what it needs).
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {

    default void onInitNaviFailure() {}

    default void onInitNaviSuccess() {}

    default void onStartNavi(int type) {}

    default void onTrafficStatusUpdate() {}

    default void onLocationChange(AMapNaviLocation location) {}

    default void onGetNavigationText(int type, String text) {}

    default void onGetNavigationText(String text) {}

    default void onEndEmulatorNavi() {}

    default void onArriveDestination() {}

    default void onCalculateRouteFailure(int errorCode) {}

    default void onCalculateRouteSuccess(int[] ids) {}

    default void onCalculateRouteFailure(AMapCalcRouteResult result) {}

    default void onCalculateRouteSuccess(AMapCalcRouteResult result) {}

    default void onReCalculateRouteForYaw() {}

    default void onReCalculateRouteForTrafficJam() {}

    default void onArrivedWayPoint(int wayPointIndex) {}

    default void onGpsOpenStatus(boolean enabled) {}

    default void onGpsSignalWeak(boolean weak) {}

    default void onNaviInfoUpdate(NaviInfo naviInfo) {}

    default void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {}

    default void updateIntervalCameraInfo(AMapNaviCameraInfo startCamera, AMapNaviCameraInfo endCamera, int status) {}

    default void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {}

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {}

    default void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {}

    default void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {}

    default void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {}

    default void showCross(AMapNaviCross cross) {}

    default void hideCross() {}

    default void showModeCross(AMapModelCross modelCross) {}

    default void hideModeCross() {}

    default void showLaneInfo(AMapLaneInfo laneInfo) {}

    default void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {}

    default void hideLaneInfo() {}

    default void notifyParallelRoad(int parallelRoadType) {}

    default void onPlayRing(int type) {}

    default void onNaviRouteNotify(AMapNaviRouteNotifyData routeNotifyData) {}
}
