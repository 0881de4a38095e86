/*
 * Drives the AMap navigation SDK from the activity lifecycle. onCreate reads the start and end
 * points from intent extras, gets the shared navigation instance and registers as its listener;
 * the SDK then calls onInitNaviSuccess, which requests a drive route, and onCalculateRouteSuccess,
 * which starts GPS guidance. The navigating flag is shared by these callbacks and onResume, so
 * resuming only restarts guidance that was running. Lifecycle calls are forwarded to naviView, and
 * most listener callbacks are empty, so only init, route, arrival and cancel events have an
 * effect.
 */
package com.milevia.cityparking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.NaviType;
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
import com.amap.api.navi.model.NaviLatLng;
import com.milevia.cityparking.luohe.R;

import java.util.ArrayList;
import java.util.List;

// Point-to-point navigation: a drive route from "startNaviLatLng" to "endNaviLatLng", then GPS guidance.
public class NaviActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    private AMapNaviView naviView;

    /**
     * Stays null when getInstance throws; onCreate then finishes before anything else touches it.
     */
    private AMapNavi naviManager;

    /**
     * Each list holds at most one point, taken from the intent; they are lists because
     * calculateDriveRoute takes lists.
     */
    private final List<NaviLatLng> startPoints = new ArrayList<>();
    private final List<NaviLatLng> endPoints = new ArrayList<>();

    /**
     * True from a successful route calculation until arrival or the end of emulation; read by
     * onResume.
     */
    private boolean navigating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);

        naviView = findViewById(R.id.naviView);
        // The privacy flags are set before any navigation instance is created.
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);

        Intent intent = getIntent();
        // Without a start point the route starts at the current position; without an end point the
        // route calculation fails.
        if (intent.hasExtra("startNaviLatLng")) {
            NaviLatLng naviLatLng = intent.getParcelableExtra("startNaviLatLng");
            startPoints.add(naviLatLng);
        }
        if (intent.hasExtra("endNaviLatLng")) {
            NaviLatLng naviLatLng = intent.getParcelableExtra("endNaviLatLng");
            endPoints.add(naviLatLng);
        }

        try {
            naviManager = AMapNavi.getInstance(getApplicationContext());
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (naviManager == null) {
            // Without an instance there is nothing to drive, so the activity shows a message and
            // closes; the return skips the listener setup that would dereference null.
            Toast.makeText(getApplicationContext(), "初始化导航失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Registering as listener is what makes the SDK call onInitNaviSuccess and the route
        // callbacks below.
        naviManager.addAMapNaviListener(this);
        // Turns on the SDK's built-in voice prompts.
        naviManager.setUseInnerVoice(true, false);
        naviView.setAMapNaviViewListener(this);

        // The saved state is passed on so the map view can restore itself; onResume, onPause and
        // onDestroy are forwarded to naviView the same way.
        naviView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only guidance that was running is resumed; before a route is ready there is nothing to
        // resume.
        if (navigating) {
            naviManager.resumeNavi();
        }
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is called even when guidance never started.
        naviManager.pauseNavi();
        naviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (naviManager != null) {
            // Guidance is stopped before the shared instance is destroyed.
            naviManager.stopNavi();
            naviManager.destroy();
        }
        naviView.onDestroy();
    }

    @Override
    public void onInitNaviSuccess() {
        int strategy;
        try {
            // strategyConvert turns five preference flags into one strategy code, with only the
            // first flag set; if it throws, strategy 0 is used so a route is still requested.
            strategy = naviManager.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            strategy = 0;
        }
        // The null waypoint list means the route has no stops between start and end.
        naviManager.calculateDriveRoute(startPoints, endPoints, null, strategy);
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        // GPS type uses real positioning, not emulation; navigating is set so a later onResume
        // resumes guidance.
        naviManager.startNavi(NaviType.GPS);
        navigating = true;
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // Only a message is shown; the activity stays open and navigating stays false.
        Toast.makeText(this, "路径计算错误!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArriveDestination() {
        // Guidance stops but the activity stays; clearing navigating keeps onResume from resuming
        // it.
        naviManager.stopNavi();
        navigating = false;
    }

    @Override
    public void onEndEmulatorNavi() {
        naviManager.stopNavi();
        navigating = false;
    }

    @Override
    public void onNaviCancel() {
        // Cancelling from the navigation view closes the activity, which runs the cleanup in
        // onDestroy.
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false, so this activity does not handle the back click itself.
        return false;
    }

    /**
     * The empty callbacks from here on are required by the two listener interfaces and have no
     * effect.
     */
    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    /**
     * These result-object overloads are empty; the int-based overloads above do the route work.
     */
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onGpsSignalWeak(boolean b) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void onPlayRing(int type) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean b) {
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onMapTypeChanged(int i) {
    }

    @Override
    public void onNaviViewShowMode(int naviMode) {
    }
}
