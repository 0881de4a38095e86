/*
 * Guides a driver to a parking space with the AMap navigation SDK and draws the car park's tile
 * image, space outlines and labels on the navigation map. onCreate reads the destination and the
 * car park and space ids from the intent, then fires the parking-info and config queries on the
 * executor; their OkHttp callbacks run off the main thread and pass map work back through
 * runOnUiThread. Once the config answer (or its failure) arrives, scheduleSearch starts two
 * self-repeating Handler chains: one checks whether the target space is still free and may reroute
 * or switch car park, the other recolours every space. The SDK calls onInitNaviSuccess, which
 * computes the route; a successful calculation draws it and starts GPS navigation, and location
 * updates then trigger a one-time announcement and zoom near the car park. Arrival or the end of
 * emulated navigation stops navigation and clears all pending polls.
 */
package com.milevia.cityparking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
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
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.milevia.cityparking.luohe.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SpaceNaviActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Map and navigation UI; the activity forwards its own lifecycle calls (create, resume, pause,
     * destroy) to it.
     */
    private AMapNaviView naviView;

    /**
     * SDK navigation singleton fetched in onCreate; if it cannot be obtained the activity shows a
     * toast and finishes before any listener is registered.
     */
    private AMapNavi naviManager;
    /**
     * Route currently drawn on the map; replaced on every successful calculation and set to null
     * when a reroute starts.
     */
    private RouteOverLay routeOverlay;

    /**
     * Destination list handed to calculateDriveRoute; it holds at most one point, empty only when
     * the intent carried no endNaviLatLng.
     */
    private final List<NaviLatLng> routePoints = new ArrayList<>();

    /**
     * True from the start of GPS navigation until arrival or emulator end; onResume resumes
     * navigation only while this is set.
     */
    private boolean navigating;

    /**
     * Scheme and authority only; each of the four queries appends its own path.
     */
    private String baseUrl;
    /**
     * Runs the query methods, which only build and enqueue OkHttp calls, so the network work
     * itself runs on OkHttp's threads. Shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Main-looper handler that carries both polling chains; null only if onCreate returned before
     * creating it.
     */
    private Handler handler;

    /**
     * Both ids come from the jsonData extra; a state 1 answer to the space query replaces
     * parkSpaceNo and, when the car park differs, carParkId too.
     */
    private String carParkId;
    private String parkSpaceNo;
    /**
     * Format string with three %d slots, filled in the order zoom, x, y by the tile provider.
     */
    private String tileUrl;
    private TileOverlay tileOverlay;

    /**
     * Parallel lists: index i of parkSpaceNos, parkPolygons and parkSpaceLabels all describe the
     * same space, and updateSpaceColors depends on that pairing, so entries must be added and
     * cleared together.
     */
    private final List<Polygon> parkPolygons = new ArrayList<>();
    private final List<String> parkSpaceNos = new ArrayList<>();
    private final List<Text> parkSpaceLabels = new ArrayList<>();

    /**
     * Outline bounds of the car park, and a wider box around it; both stay null until the outline
     * (group 2000) is parsed.
     */
    private LatLngBounds parkBounds;
    private LatLngBounds nearParkBounds;
    /**
     * One-shot flags so the zoom and the spoken notice happen once per car park; both are reset
     * when the car park changes.
     */
    private boolean zoomedToPark;
    private boolean enterNotified;

    /**
     * Set after a state 2 answer; while true the space poll runs at the used-space interval
     * instead of the free-space one.
     */
    private boolean noRecommendSpace;

    /**
     * Poll intervals in milliseconds; zero until queryConfig answers or falls back to the defaults
     * of 120 s, 10 s and 120 s.
     */
    private int parkSearchInterval;
    private int freeSpaceSearchInterval;
    private int usedSpaceSearchInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);

        naviView = findViewById(R.id.naviView);
        // Privacy consent is recorded here, before AMapNavi.getInstance is called below.
        NaviSetting.updatePrivacyShow(this, true, true);
        NaviSetting.updatePrivacyAgree(this, true);

        Intent intent = getIntent();
        // Without this extra routePoints stays empty and the route request in onInitNaviSuccess
        // has no destination.
        if (intent.hasExtra("endNaviLatLng")) {
            NaviLatLng naviLatLng = intent.getParcelableExtra("endNaviLatLng");
            routePoints.add(naviLatLng);
        }

        try {
            naviManager = AMapNavi.getInstance(getApplicationContext());
        } catch (AMapException e) {
            e.printStackTrace();
        }
        if (naviManager == null) {
            Toast.makeText(getApplicationContext(), "初始化导航失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Only the scheme and authority survive; the page path is dropped so API paths can be
        // appended.
        Uri uri = Uri.parse("https://parking.example/carowner/app/index.html");
        baseUrl = uri.getScheme() + "://" + uri.getAuthority();

        naviManager.addAMapNaviListener(this);
        naviManager.setUseInnerVoice(true, false);
        naviView.setAMapNaviViewListener(this);
        // A maximum of 20 matches both the label threshold below and every zoomTo(20) in this
        // class.
        naviView.getMap().setMaxZoomLevel(20);
        naviView.getMap().showIndoorMap(true);

        naviView.getViewOptions().setLeaderLineEnabled(Color.RED);

        naviView.getMap().addOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                float zoom = cameraPosition.zoom;
                // The zoom is truncated, so 19.9 counts as 19 and hides the labels; with the
                // maximum at 20 the labels appear only at full zoom.
                if ((int) zoom == 20) {
                    parkSpaceLabels.forEach(SpaceNaviActivity::showLabel);
                } else {
                    parkSpaceLabels.forEach(SpaceNaviActivity::hideLabel);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });

        naviView.onCreate(savedInstanceState);

        // Any failure to read or parse the extra is caught and leaves carParkId and parkSpaceNo
        // null, which then go into every request body.
        String jsonData = getIntent().getStringExtra("jsonData");
        try {
            JSONObject jsonParams = new JSONObject(jsonData);
            carParkId = jsonParams.optString("carParkId");
            parkSpaceNo = jsonParams.optString("parkSpaceNo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // message 1 polls the target space, message 2 polls all spaces of the car park
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // a poll that an answer queued after onDestroy is dropped here
                if (isDestroyed()) return;
                if (msg.what == 1) {
                    requestSpaceState();
                    // The next space check is scheduled after the current one is enqueued, e.g.
                    // 10000 ms later with the default free interval, or 120000 ms while
                    // noRecommendSpace is set.
                    sendEmptyMessageDelayed(1, noRecommendSpace ? usedSpaceSearchInterval : freeSpaceSearchInterval);
                } else if (msg.what == 2) {
                    requestSpaceStates();
                    // The all-spaces poll repeats at a fixed interval regardless of the answers it
                    // gets.
                    sendEmptyMessageDelayed(2, parkSearchInterval);
                }
            }
        };

        // Both queries start at once; polling does not begin here but only after queryConfig
        // reaches scheduleSearch.
        requestParkingInfo();
        requestConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigating) {
            // Navigation is resumed only if it had started; pauseNavi in onPause runs
            // unconditionally.
            naviManager.resumeNavi();
        }
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviManager.pauseNavi();
        naviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate finishes early when the SDK instance cannot be obtained.
        if (naviManager != null) {
            naviManager.stopNavi();
            naviManager.destroy();
        }
        naviView.onDestroy();

        executor.shutdown();
        // Pending polls are dropped, so no message fires after the activity is gone. The handler
        // is null when onCreate finished early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        // Starts real GPS navigation, not emulation, each time a route (including a recalculated
        // one) is computed.
        naviManager.startNavi(NaviType.GPS);
        navigating = true;
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
        int strategy;
        try {
            // If the strategy conversion throws, strategy 0 is used so a route is still requested.
            strategy = naviManager.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            strategy = 0;
        }

        // Routes from the current position to the single destination, with no way points; the
        // result arrives in onCalculateRouteSuccess or onCalculateRouteFailure.
        naviManager.calculateDriveRoute(routePoints, null, strategy);
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
    }

    @Override
    public void onEndEmulatorNavi() {
        naviManager.stopNavi();
        navigating = false;
        // Removing every message ends both polling chains, because each chain only continues by
        // re-posting itself.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onArriveDestination() {
        naviManager.stopNavi();
        navigating = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        LatLng latLng = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        // nearParkBounds is the wider box, so the spoken notice normally fires on approach, before
        // the zoom below fires on entering the outline itself.
        if (nearParkBounds != null && nearParkBounds.contains(latLng) && !enterNotified) {
            enterNotified = true;
            naviManager.playTTS("即将进入车位导航", true);
        }
        if (parkBounds != null && parkBounds.contains(latLng) && !zoomedToPark) {
            zoomedToPark = true;
            // Zooming to 20 also makes the space labels visible through the camera listener.
            naviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(20));
        }
        if (routeOverlay != null) {
            // Keeps the drawn route in step with the car's position.
            routeOverlay.updatePolyline(location);
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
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
        // When the view switches back to mode 1 after the car has entered the car park, the zoom
        // of 20 is applied again.
        if (naviMode == 1) {
            if (zoomedToPark) {
                naviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(20));
            }
        }
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // The previous route is removed first so only one route overlay is on the map.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = new RouteOverLay(naviView.getMap(), naviManager.getNaviPath(), this);
        RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
        // Width 80 with z-index 999 keeps the route above the space polygons, which sit at 900.
        routeOverlayOptions.setLineWidth(80f);
        routeOverlay.setRouteOverlayOptions(routeOverlayOptions);
        routeOverlay.setZindex(999);
        routeOverlay.addToMap();
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void onPlayRing(int type) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Toast.makeText(this, "路径计算错误!", Toast.LENGTH_SHORT).show();
    }

    private void requestConfig() {
        // Each request method only hands its query to the executor; the query returns as soon as
        // the call is enqueued.
        executor.execute(this::queryConfig);
    }

    private void requestSpaceStates() {
        executor.execute(this::querySpaceStates);
    }

    private void requestParkingInfo() {
        executor.execute(this::queryParkingInfo);
    }

    private void requestSpaceState() {
        executor.execute(this::querySpaceState);
    }

    private void queryConfig() {
        // The body names the module whose settings are requested; a JSON put with a string key and
        // value does not fail in practice.
        JSONObject object = new JSONObject();
        try {
            object.put("modular", "saas_park_service");
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(baseUrl + "/milevia-summoon/platform/query").post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the defaults are used and polling still starts, so both
                // chains run whatever the config answer is.
                resetSearchIntervals();
                scheduleSearch();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jsonResult = new JSONObject(response.body().string());
                    System.out.println("queryConfig ==>> " + jsonResult.toString());
                    // Any code other than 200 falls back to all three defaults.
                    if (jsonResult.optInt("code") != 200) {
                        resetSearchIntervals();
                    } else {
                        JSONArray dataArray = jsonResult.optJSONArray("data");
                        if (dataArray != null && dataArray.length() != 0) {
                            // Each entry is a key/value pair in seconds, converted to
                            // milliseconds, e.g. free_park_space_search_time with value 15 gives
                            // 15000. A key absent from the array leaves that interval at its
                            // previous value, and a missing or non-numeric value uses the default
                            // shown.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonInterval = dataArray.getJSONObject(i);
                                String key = jsonInterval.optString("key");
                                if (key.equalsIgnoreCase("park_search_time")) {
                                    parkSearchInterval = jsonInterval.optInt("value", 120) * 1000;
                                } else if (key.equalsIgnoreCase("free_park_space_search_time")) {
                                    freeSpaceSearchInterval = jsonInterval.optInt("value", 10) * 1000;
                                } else if (key.equalsIgnoreCase("used_park_space_search_time")) {
                                    usedSpaceSearchInterval = jsonInterval.optInt("value", 120) * 1000;
                                }
                            }
                        } else {
                            resetSearchIntervals();
                        }
                    }
                    // Reached on every successful parse, so polling starts exactly once per config
                    // answer.
                    scheduleSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed body is treated like a failure: defaults, then polling.
                    resetSearchIntervals();
                    scheduleSearch();
                }
            }
        });
    }

    private void querySpaceStates() {
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            // This endpoint wraps the id in a data object, unlike the other queries, which send
            // flat fields.
            jsonData.put("car_park_id", carParkId);
            jsonBody.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(jsonBody.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(baseUrl + "/SaaSPark/tool/SaasService/parkingspace/getDetailByCarParkId.do").post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseData = response.body().string();
                    System.out.println("queryParkSpaceState -> " + responseData);
                    JSONObject jsonObject = new JSONObject(responseData);
                    // This endpoint reports success in result_code, while the others use code.
                    if (jsonObject.optInt("result_code") != 200) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    Map<String, Integer> spaceStates = new HashMap<>();
                    // Space number maps to state; if a number appears twice, the later entry wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonSpace = jsonArray.getJSONObject(i);
                        String spaceNo = jsonSpace.optString("no");
                        int spaceState = jsonSpace.optInt("state");
                        spaceStates.put(spaceNo, spaceState);
                    }
                    // Colours are changed on the UI thread because the polygons belong to the map.
                    postUpdateSpaceColors(spaceStates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void queryParkingInfo() {
        JSONObject bodyObject = new JSONObject();
        try {
            // The key is sent exactly as spelled here; the server reads this spelling.
            bodyObject.put("carParKId", carParkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(bodyObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(baseUrl + "/milevia-parking-navigation/parkingInfo/query").post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    System.out.println("queryParkingInfo -> " + jsonObject);
                    if (jsonObject.optInt("code") != 200) {
                        return;
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    // Parsing is posted to the UI thread since it adds polygons, labels and tiles
                    // to the map.
                    postParseParkSpaces(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void querySpaceState() {
        JSONObject bodyObject = new JSONObject();
        try {
            // Asks for the state of the current target space, which may already be a recommended
            // replacement.
            bodyObject.put("parkSpaceNo", parkSpaceNo);
            bodyObject.put("carParkId", carParkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(bodyObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder().url(baseUrl + "/milevia-parking-navigation/parkingInfo/queryParkPlaceInfo").post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    System.out.println("querySpaceState -> " + jsonObject);
                    if (jsonObject.optInt("code") != 200) {
                        return;
                    }
                    JSONObject jsonSpaceInfo = jsonObject.optJSONObject("data");
                    if (jsonSpaceInfo == null) {
                        return;
                    }
                    // 0: free, 1: taken and a new space was recommended, 2: taken and nothing to recommend
                    int state = jsonSpaceInfo.optInt("state", 0);
                    if (state == 0) {
                        System.out.println("车位空闲===================");
                        // Coming out of the no-recommend state, the pending check scheduled at the
                        // used interval is replaced by one at the free interval, e.g. 10 s instead
                        // of up to 120 s.
                        if (noRecommendSpace) {
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, freeSpaceSearchInterval);
                        }
                        noRecommendSpace = false;
                    } else if (state == 1) {
                        System.out.println("车位占用==========================");
                        // The replacement space and its coordinates come from the new fields in
                        // the answer.
                        parkSpaceNo = jsonSpaceInfo.optString("newParkSpaceNo");
                        double lat = jsonSpaceInfo.optDouble("newLat");
                        double lng = jsonSpaceInfo.optDouble("newLng");
                        NaviLatLng naviLatLng = new NaviLatLng(lat, lng);
                        String newCarParkId = jsonSpaceInfo.optString("carParkId");
                        if (carParkId.equals(newCarParkId)) {
                            System.out.println("同一车场================================");
                            // Same car park: only the destination changes; the drawn spaces and
                            // poll chains stay.
                            postRecalculateRoute(naviLatLng);
                            if (noRecommendSpace) {
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, freeSpaceSearchInterval);
                            }
                        } else {
                            System.out.println("不同车场============================");
                            // Switching car park discards the old tiles, polygons and labels and
                            // both poll chains. scheduleSearch then restarts them against the new
                            // carParkId. It runs on the UI thread, which draws and reads the map
                            // objects and lists.
                            runOnUiThread(() -> {
                                carParkId = newCarParkId;
                                if (tileOverlay != null) {
                                    tileOverlay.remove();
                                }
                                tileOverlay = null;
                                parkPolygons.forEach(polygon -> removePolygon(polygon));
                                parkPolygons.clear();
                                parkSpaceNos.clear();
                                parkSpaceLabels.forEach(Text::remove);
                                parkSpaceLabels.clear();
                                handler.removeMessages(1);
                                handler.removeMessages(2);
                                parkBounds = null;
                                zoomedToPark = false;
                                enterNotified = false;
                                requestParkingInfo();
                                postRecalculateRoute(naviLatLng);
                                // Restarts both chains; requestParkingInfo above redraws spaces
                                // for the new car park.
                                scheduleSearch();
                            });
                        }
                        noRecommendSpace = false;
                    } else if (state == 2) {
                        // The spoken notice is given only on the change into this state, not on
                        // every repeated answer.
                        if (!noRecommendSpace) {
                            System.out.println("无推荐车位");
                            runOnUiThread(this::announceNoRecommend);
                        }
                        noRecommendSpace = true;
                        handler.removeMessages(1);
                        // The state 2 recheck is rescheduled at the used-space interval, replacing
                        // the check already queued.
                        handler.sendEmptyMessageDelayed(1, usedSpaceSearchInterval);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called on the UI thread through runOnUiThread.
            private void announceNoRecommend() {
                naviManager.playTTS("目的地车位已被占用，附近暂无推荐车位，将继续导航至目的地车位", true);
            }

            private static void removePolygon(Polygon polygon) {
                polygon.remove();
            }
        });
    }

    private void postParseParkSpaces(JSONArray jsonArray) {
        // Runs parseParkSpaces on the UI thread because it adds objects to the map.
        runOnUiThread(() -> parseParkSpaces(jsonArray));
    }

    /**
     * Builds the map objects for one parking-info answer: the outline item sets the tile overlay
     * and bounds, and each space item adds a polygon and a label to the three parallel lists.
     * Items with any other group value are skipped.
     */
    private void parseParkSpaces(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int group = jsonObject.optInt("group");
                List<LatLng> polygonPoints = new ArrayList<>();
                JSONArray lngLatArray;
                // lngLat may arrive either as a JSON-encoded string or as a real array; both are
                // turned into a JSONArray.
                if (jsonObject.get("lngLat") instanceof String) {
                    lngLatArray = new JSONArray(jsonObject.optString("lngLat"));
                } else {
                    lngLatArray = jsonObject.getJSONArray("lngLat");
                }
                try {
                    for (int j = 0; j < lngLatArray.length(); j++) {
                        JSONObject pointObject = lngLatArray.getJSONObject(j);
                        double lng = pointObject.optDouble("lng");
                        double lat = pointObject.optDouble("lat");
                        // LatLng takes latitude first, while the points list lng before lat.
                        polygonPoints.add(new LatLng(lat, lng));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad point list ends the whole pass, so later items in the array are not
                    // drawn.
                    return;
                }
                // group 2000 is the car park outline, group 2001 a single parking space
                if (group == 2000) {
                    tileUrl = jsonObject.optString("parkTilePic");
                    if (!TextUtils.isEmpty(tileUrl)) {
                        if (tileUrl.startsWith("http://")) {
                            tileUrl = tileUrl.replace("http://", "https://");
                        }
                        if (!tileUrl.endsWith("/")) {
                            tileUrl += "/";
                        }
                        tileUrl += "tiles/%d/%d_%d.png";
                        // After the rewrite any http value is https, so only values with some
                        // other scheme get no overlay.
                        if (tileUrl.startsWith("https://")) {
                            addParkTileOverlay();
                        }
                    }
                    // Bounds come from the outline's vertices, so the announcement and zoom in
                    // onLocationChange depend on this item.
                    computeParkBounds(polygonPoints);
                } else if (group == 2001) {
                    String parkSpaceNo = jsonObject.optString("parkSpaceNo");
                    // Number, polygon and label are appended in the same iteration to keep the
                    // three lists index-aligned.
                    parkSpaceNos.add(parkSpaceNo);
                    Polygon polygon = naviView.getMap().addPolygon(buildPolygonOptions(polygonPoints, 2));
                    parkPolygons.add(polygon);
                    String parkSpaceNoShort = jsonObject.optString("parkSpaceNoShort");
                    TextOptions textOptions = new TextOptions();
                    textOptions.text(parkSpaceNoShort);
                    textOptions.fontSize(AppInfo.dpToPx(this, 10.0F));
                    textOptions.backgroundColor(Color.TRANSPARENT);
                    textOptions.fontColor(Color.WHITE);
                    textOptions.zIndex(999);
                    // The label sits at the vertex average of the space outline.
                    textOptions.position(computeCenter(polygonPoints));
                    Text parkSpaceLabel = naviView.getMap().addText(textOptions);
                    parkSpaceLabels.add(parkSpaceLabel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the near bounds push the first four corners outwards by 0.0004 degrees
    private void computeParkBounds(List<LatLng> polygonLatLngList) {
        // Points 0 to 3 move outward only if they arrive in the order north-west, north-east,
        // south-east, south-west; 0.0004 degrees of latitude is about 44 m. Points after the
        // fourth are included unchanged, and parkBounds always uses the unshifted points.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds.Builder nearBuilder = LatLngBounds.builder();
        for (int i = 0; i < polygonLatLngList.size(); i++) {
            LatLng polygonLatLng = polygonLatLngList.get(i);
            if (i == 0) {
                LatLng nearPolygonLatLng = new LatLng(polygonLatLng.latitude + 0.0004, polygonLatLng.longitude - 0.0004);
                nearBuilder.include(nearPolygonLatLng);
            } else if (i == 1) {
                LatLng nearPolygonLatLng = new LatLng(polygonLatLng.latitude + 0.0004, polygonLatLng.longitude + 0.0004);
                nearBuilder.include(nearPolygonLatLng);
            } else if (i == 2) {
                LatLng nearPolygonLatLng = new LatLng(polygonLatLng.latitude - 0.0004, polygonLatLng.longitude + 0.0004);
                nearBuilder.include(nearPolygonLatLng);
            } else if (i == 3) {
                LatLng nearPolygonLatLng = new LatLng(polygonLatLng.latitude - 0.0004, polygonLatLng.longitude - 0.0004);
                nearBuilder.include(nearPolygonLatLng);
            } else {
                nearBuilder.include(polygonLatLng);
            }
            builder.include(polygonLatLng);
        }
        parkBounds = builder.build();
        nearParkBounds = nearBuilder.build();
    }

    private void addParkTileOverlay() {
        // Tiles are 256 by 256 pixels; the format fills zoom, x and y, so tile x=5, y=9 at zoom 18
        // becomes tiles/18/5_9.png.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                try {
                    return new URL(String.format(tileUrl, z, x, y));
                } catch (Exception e) {
                    // A URL that cannot be built yields null for that tile only.
                    return null;
                }
            }
        }).diskCacheDir(getExternalFilesDir(null).getPath() + "/amap/cache");
        tileOverlay = naviView.getMap().addTileOverlay(tileOverlayOptions);
    }

    /**
     * Type 1 gives a translucent blue fill, type 2 a green fill, any other type yellow; all use a
     * 4-pixel white or yellow outline at z-index 900, below the route and labels.
     */
    private PolygonOptions buildPolygonOptions(List<LatLng> latLngList, int type) {
        int strokeColor = Color.YELLOW;
        int fillColor = Color.YELLOW;
        if (type == 1) {
            fillColor = Color.argb(80, 32, 153, 200);
            strokeColor = Color.WHITE;
        } else if (type == 2) {
            fillColor = Color.parseColor("#5ED168");
            strokeColor = Color.WHITE;
        }
        PolygonOptions options = new PolygonOptions();
        options.addAll(latLngList);
        options.strokeWidth(4).strokeColor(strokeColor).fillColor(fillColor).zIndex(900);
        return options;
    }

    /**
     * Plain average of the vertices, not the area centroid; corners (0,0), (0,2), (2,2), (2,0)
     * give (1,1). An empty list divides by zero and yields NaN coordinates.
     */
    public static LatLng computeCenter(List<LatLng> latLngList) {
        double lat = 0.0;
        double lng = 0.0;
        for (int i = 0; i < latLngList.size(); i++) {
            lat += latLngList.get(i).latitude;
            lng += latLngList.get(i).longitude;
        }
        return new LatLng(lat / latLngList.size(), lng / latLngList.size());
    }

    private void postUpdateSpaceColors(Map<String, Integer> spaceStates) {
        runOnUiThread(() -> updateSpaceColors(spaceStates));
    }

    /**
     * A space missing from the answer, or in state 1, is filled red; any other state is green.
     * E.g. states {A12: 0} with spaces A12 and A13 colour A12 green and A13 red.
     */
    private void updateSpaceColors(Map<String, Integer> spaceStates) {
        for (int i = 0; i < parkSpaceNos.size(); i++) {
            Integer spaceState = spaceStates.get(parkSpaceNos.get(i));
            int colorHex;
            Polygon polygon;
            if (spaceState == null || spaceState == 1) {
                polygon = parkPolygons.get(i);
                colorHex = Color.parseColor("#F01311");
            } else {
                polygon = parkPolygons.get(i);
                colorHex = Color.parseColor("#5ED168");
            }
            polygon.setFillColor(colorHex);
        }
    }

    /**
     * Static helpers so the camera listener can pass them as method references to forEach.
     */
    private static void showLabel(Text text) {
        text.setVisible(true);
    }

    private static void hideLabel(Text text) {
        text.setVisible(false);
    }

    private void postRecalculateRoute(NaviLatLng naviLatLng) {
        // Rerouting touches the map and the navigator, so it is moved onto the UI thread.
        runOnUiThread(() -> recalculateRoute(naviLatLng));
    }

    private void recalculateRoute(NaviLatLng naviLatLng) {
        // Announces the change, discards the old route, and asks for a new one to the given point;
        // the new route is drawn and navigation restarted by onCalculateRouteSuccess.
        naviManager.playTTS("您的车位被占用，正在为您重新规划", true);

        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
        routeOverlay = null;
        // The list is emptied first so the new point replaces the old destination rather than
        // being added after it.
        routePoints.clear();
        routePoints.add(naviLatLng);

        int strategy;
        try {
            strategy = naviManager.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            strategy = 0;
        }
        naviManager.calculateDriveRoute(routePoints, null, strategy);

        naviManager.playTTS("已为您重新规划车位", false);
        // Keeps the close-up view if the car was already inside the car park.
        if (zoomedToPark) {
            naviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(20));
        }
    }

    private void resetSearchIntervals() {
        // Defaults in milliseconds: 120 s for all spaces, 10 s for a free target space, 120 s for
        // a taken one.
        parkSearchInterval = 120 * 1000;
        freeSpaceSearchInterval = 10 * 1000;
        usedSpaceSearchInterval = 120 * 1000;
    }

    private void scheduleSearch() {
        // Message 2 fires at once and message 1 after the free interval; from then on
        // handleMessage re-posts each one itself.
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessageDelayed(1, freeSpaceSearchInterval);
    }

    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Lays the content out behind transparent status and navigation bars, with dark status-bar
        // icons and immersive mode.
        int uiOption = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOption);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied each time focus returns, since the flags can be cleared while the window is
        // not focused.
        if (hasFocus) {
            hideSystemBars();
        }
    }
}
