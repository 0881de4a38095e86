/*
 * Splash screen that either shows a timed advert or goes straight to MainActivity. onCreate copies
 * the countdown and advert position from AppPrefs into AdConfig, then loads adverts valid at the
 * current time from AdDatabase. With no countdown or no adverts, it posts message 1 so the handler
 * opens MainActivity after 200 ms. Otherwise one advert is shown with a skip button and a
 * CountDownTimer. Skip, timeout and a click on the advert each leave the screen and send a
 * statistic through AdManager.
 */
package com.milevia.cityparking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.milevia.cityparking.configs.AdDatabase;
import com.milevia.cityparking.luohe.R;

import java.util.List;
import java.util.Random;

import app.advert.AdManager;
import app.advert.AppPrefs;

import common.AdConfig;
import common.Advert;
import common.AppInfo;

import ui.ScreenHelper;

public class LauncherActivity extends AppCompatActivity  {

    private Advert adItem; // 广告
    private TextView timeView;
    private CountDownTimer countDownTimer;
    /**
     * Main-looper handler whose only message, 1, opens MainActivity. onDestroy removes that
     * message, so a pending jump cannot fire after the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) jumpToMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenHelper.setup(this);

        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Lets the layout draw under the transparent status and navigation bars, with dark
        // status-bar icons.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_launcher);

        ImageView defaultBg = findViewById(R.id.iv_default_bg);
        timeView = findViewById(R.id.tv_time);
        // Prefs are migrated before anything is read from them, so the reads below see migrated
        // values.
        AppPrefs.migrateLegacyPrefs();
        AdConfig.advertPositionName = AppPrefs.getInstance().getAdvertPositionName();
        AdConfig.countDown = AppPrefs.getInstance().getCountDown();

        // A countdown of 0 skips the database query entirely.
        if (AdConfig.countDown == 0) {
            // 打开关闭广告时长开关
            handler.sendEmptyMessageDelayed(1, 200);
            return;
        }

        List<Advert> advertList = AdDatabase.getInstance(this).getAdDao().queryAds(AppInfo.getCurrentTime());
        if (advertList == null || advertList.size() <= 0) {
            // 广告信息未空
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // With several adverts, one is picked uniformly at random; for example, with three
            // adverts the index is 0, 1 or 2.
            if (advertList.size() > 1)
                adItem = advertList.get(new Random().nextInt(advertList.size()));
            else
                adItem = advertList.get(0);
            defaultBg.setVisibility(View.GONE);
            LinearLayout skipLayout = findViewById(R.id.ll_skip);
            skipLayout.setVisibility(View.VISIBLE);
            FrameLayout bottomLayout = findViewById(R.id.fl_bottom);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int totalHeight = metrics.heightPixels;
            ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
            // The bottom area takes 1/7.5 of the real screen height including system bars, so 2400
            // px gives 320 px.
            params.height = (int) (totalHeight / 7.5);
            bottomLayout.setLayoutParams(params);
            String logo = AppPrefs.getInstance().getLogoUrl();
            if(!TextUtils.isEmpty(logo)){
                ImageView logoView = findViewById(R.id.iv_launcher_logo);
                logoView.setVisibility(View.VISIBLE);
                Glide.with(this).asBitmap().load(logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerInside()
                        .into(logoView);

            }
            if (!TextUtils.isEmpty(adItem.imageUrl)) {
                ImageView adImage = findViewById(R.id.iv_image);
                Glide.with(this).asBitmap().load(adItem.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(adImage);

                // Only an advert with a redirect URL becomes clickable; the skip button works
                // either way.
                if (!TextUtils.isEmpty(adItem.redirectUrl)) {
                    // 广告有链接地址
                    adImage.setOnClickListener(this::onAdClicked);
                }
            }
            skipLayout.setOnClickListener(this::onSkipClicked);

            // countDown is in seconds. For example, 3 gives 3100 ms, and ticks near 3100, 2100 and
            // 1100 show 3, 2 and 1. The extra 100 ms keeps the first quotient at 3 even if a few
            // milliseconds have passed.
            startCountdown(AdConfig.countDown * 1000 + 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeMessages(1);
        handler = null;

        // The timer exists only on the advert path, hence the null check. Cancelling it stops
        // onFinish from opening MainActivity after destroy.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    private void startCountdown(int millisInFuture) {
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long leftSeconds = millisUntilFinished / 1000;
                // Less than one second left is not shown, so the text never reads 0.
                if (leftSeconds > 0)
                    timeView.setText(String.valueOf(leftSeconds));
            }

            @Override
            public void onFinish() {
                // Timing out is reported with "2", the same code as skipping.
                AdManager.getInstance().sendStatistics(adItem.advertId, adItem.advertName, "2");
                jumpToMain();
            }
        };
        countDownTimer.start();
    }

    private void onAdClicked(View view) {
        // The timer is cancelled first, so onFinish cannot also report and open MainActivity while
        // the advert page starts.
        countDownTimer.cancel();
        // 跳转到广告详情页
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent webIntent = new Intent(this, WebActivity.class);
        webIntent.putExtra("url", adItem.redirectUrl);
        webIntent.putExtra("nativeback",true);

        // Both activities start as one stack, so leaving the advert page returns to MainActivity
        // instead of leaving the app.
        startActivities(new Intent[]{mainIntent, webIntent});
        AdManager.getInstance().sendStatistics(adItem.advertId, adItem.advertName, "1");
        finish();
    }

    private void onSkipClicked(View view) {
        startActivity(new Intent(this, MainActivity.class));
        AdManager.getInstance().sendStatistics(adItem.advertId, adItem.advertName, "2");
        finish();
    }

    private void jumpToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
