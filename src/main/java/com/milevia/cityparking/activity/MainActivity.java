/*
 * Host screen that shows the app's web pages in a BaseWebFragment and relays native events to it.
 * Following BaseActivity's order, it records the status-bar height from the first insets and
 * registers payReceiver for WeChat pay and mini-program broadcasts. It then adds the fragment with
 * the fixed home page and loads any http URL passed in the intent. Payment results reach the
 * fragment by broadcast or through onNewIntent. Back presses go to the fragment, while onBack from
 * HostCallback exits on a second press within two seconds.
 */
package com.milevia.cityparking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.milevia.cityparking.luohe.R;

import com.milevia.cityparking.fragment.BaseWebFragment;

import bridge.HostCallback;

import app.advert.AdManager;
import app.advert.AppPrefs;
import app.advert.DeviceInfo;
import app.advert.LocationManager2;

import common.AdConfig;

public class MainActivity extends BaseActivity implements HostCallback {

    private long lastBackPressTime;
    private BaseWebFragment webFragment;

    /**
     * Keeps only the top system-bar inset of the first dispatch in AdConfig.statusBarHeight, then
     * removes itself so later inset changes leave the value untouched.
     */
    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        AdConfig.statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), null);
        return insets;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WX_PAY_RESULT");
        filter.addAction("ACTION_WX_MINIPROGRAM");
        // Registered through registerAppReceiver so only this app's broadcasts arrive; onDestroy
        // unregisters it.
        registerAppReceiver(payReceiver, filter);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        webFragment = new BaseWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://parking.example/carowner/app/index.html");
        bundle.putBoolean("nativeback",false);
        webFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, webFragment);
        transaction.commit();
        // An http URL in the launch intent is loaded over the home page; defaultWeb is false when
        // that extra is absent.
        if (getIntent().hasExtra("url")) {
            if (webFragment != null) {
                String url = getIntent().getStringExtra("url");
                boolean defaultWeb = false;
                if (getIntent().hasExtra("defaultWeb"))
                    defaultWeb = getIntent().getBooleanExtra("defaultWeb", true);
                if(!TextUtils.isEmpty(url) && url.startsWith("http"))
                    webFragment.loadPage(url, defaultWeb);
            }
        }

        // 初始化Sdk
        AdManager.getInstance().init();
    }

    @Override
    public void initWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), this::onApplyWindowInsets);
    }

    @Override
    public void setTitle(String title) {

    }
    @Override
    public void onBack() {
        long timeMillis = System.currentTimeMillis();
        // Two presses within 2000 ms exit: presses at 0 and 1500 ms kill the process, while
        // presses at 0 and 2500 ms show the hint twice. lastBackPressTime starts at 0, so the
        // first press always shows the hint.
        if (timeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = timeMillis;
        } else {
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid()); // 关闭所有活动
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system never finishes this activity by itself; the fragment
        // decides.
        if (webFragment != null) {
            webFragment.handleBackPress();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregisterReceiver(payReceiver);
        LocationManager2.getInstance().stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null || webFragment == null) return;
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            if(!TextUtils.isEmpty(url) && url.startsWith("http")){
                boolean defaultWeb = false;
                if (intent.hasExtra("defaultWeb"))
                    defaultWeb = intent.getBooleanExtra("defaultWeb", true);
                webFragment.loadPage(url, defaultWeb);
            }
        } else {
            // 微信支付结果回调中用到
            try {
                // Without a url extra, the result is read from the data query, for example
                // ?errCode=0&errStr=ok. A missing data Uri throws inside the try and is only
                // logged.
                Uri uri = intent.getData();
                String errCode = uri.getQueryParameter("errCode");
                String errStr = uri.getQueryParameter("errStr");
                System.out.println("支付结果 ===》 errCode = "+errCode+" ------ "+"errStr = "+errStr);
                webFragment.sendPayResult(errCode,errStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, once the stored policy version is anything but "0", this also reports
        // device info and enables JCollection.
        if(!AppPrefs.getInstance().getPolicyVersion().equals("0")) {
            // 清除消息角标
            JPushInterface.setBadgeNumber(this, 0);
            DeviceInfo.report(this);
            JCollectionAuth.setAuth(this, true);
        }

    }


    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            // Both WeChat entry activities put errCode and description as Strings, which
            // getStringExtra reads here; the mini-program notice only reloads the page.
            if(intent.getAction().equals("ACTION_WX_PAY_RESULT")){
                String errCode = intent.getStringExtra("errCode");
                String errStr = intent.getStringExtra("description");
                webFragment.sendPayResult(errCode,errStr);
            }else if(intent.getAction().equals("ACTION_WX_MINIPROGRAM")){
                webFragment.reloadWebView();
            }
        }
    };

}
