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
import com.amap.api.navi.model.NaviLatLng;
import com.milevia.cityparking.luohe.R;

import java.util.ArrayList;
import java.util.List;

// Point-to-point navigation: a drive route from "startNaviLatLng" to "endNaviLatLng", then GPS guidance.
public class NaviActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener {

    private AMapNaviView naviView;

    private AMapNavi naviManager;

    private final List<NaviLatLng> startPoints = new ArrayList<>();
    private final List<NaviLatLng> endPoints = new ArrayList<>();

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
            Toast.makeText(getApplicationContext(), "初始化导航失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        naviManager.addAMapNaviListener(this);
        naviManager.setUseInnerVoice(true, false);
        naviView.setAMapNaviViewListener(this);

        naviView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigating) {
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
        if (naviManager != null) {
            naviManager.stopNavi();
            naviManager.destroy();
        }
        naviView.onDestroy();
    }

    @Override
    public void onInitNaviSuccess() {
        int strategy;
        try {
            strategy = naviManager.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            strategy = 0;
        }
        naviManager.calculateDriveRoute(startPoints, endPoints, null, strategy);
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        naviManager.startNavi(NaviType.GPS);
        navigating = true;
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Toast.makeText(this, "路径计算错误!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onArriveDestination() {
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
        finish();
    }
}
