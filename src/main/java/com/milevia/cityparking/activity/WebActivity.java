/*
 * Hosts a single web page fragment under a toolbar and relays app broadcasts to it.
 * initWindowInsets looks up the title and toolbar views, initReceivers subscribes to two action
 * strings, and initViews reads the url and nativeback extras, sets up the toolbar and attaches a
 * BaseWebFragment. Pay results, reload requests and back presses are all forwarded to that
 * fragment; the screen itself closes through onBack.
 */
package com.milevia.cityparking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.milevia.cityparking.luohe.R;

import com.milevia.cityparking.fragment.BaseWebFragment;

import bridge.HostCallback;

/**
 * WebView Activity
 */
public class WebActivity extends BaseActivity implements HostCallback {

    private Toolbar toolbar;
    private TextView titleView;
    private BaseWebFragment webFragment;

    /**
     * Dispatches on the action: a pay result passes its errCode and description extras to the
     * fragment, while the other action reloads the page. Both paths use webFragment, which
     * initViews assigns.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("ACTION_WX_PAY_RESULT")) {
                    String errCode = intent.getStringExtra("errCode");
                    String description = intent.getStringExtra("description");
                    webFragment.sendPayResult(errCode, description);
                } else if (intent.getAction().equals("ACTION_WX_MINIPROGRAM")) {
                    webFragment.reloadWebView();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WX_PAY_RESULT");
        filter.addAction("ACTION_WX_MINIPROGRAM");
        registerAppReceiver(payResultReceiver, filter);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // A missing url extra leaves the empty string, and a null extra also counts as empty
        // below; either way the activity finishes before any fragment exists.
        String url = "";
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }
        boolean nativeBack = true;
        if (intent.hasExtra("nativeback")) {
            nativeBack = intent.getBooleanExtra("nativeback", true);
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // toolbar is looked up in initWindowInsets, so that must have run first. The flag is also
        // passed to the fragment: for example, a url with nativeback false hides the toolbar and
        // gives a full-screen page.
        if (nativeBack) {
            setBackToolbar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        webFragment = new BaseWebFragment();
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putBoolean("nativeback", nativeBack);
        webFragment.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, webFragment);
        transaction.commit();
    }

    @Override
    public void initWindowInsets() {
        titleView = findViewById(R.id.tv_title);
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment and super is not called, so the system default of
        // finishing does not happen here; closing goes through onBack.
        if (webFragment != null) {
            webFragment.handleBackPress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar home arrow into the same fragment-driven back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
