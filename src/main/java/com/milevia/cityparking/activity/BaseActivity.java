/*
 * Base for screens that fixes the order of setup: onCreate inflates the subclass layout, then asks
 * the subclass for window insets, receivers and views, in that order. It also pins font scaling to
 * the default, so text ignores the system font-size setting. Subclasses get helpers for a
 * back-arrow toolbar and for registering receivers that only hear this app.
 */
package com.milevia.cityparking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.milevia.cityparking.luohe.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses supply these four methods; onCreate calls each once, after setContentView, so
     * each may use findViewById on the inflated layout.
     */
    public abstract int getLayoutId();
    public abstract void initReceivers();
    public abstract void initViews(Bundle savedInstanceState);
    public abstract void initWindowInsets();

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
        // This runs on every resource lookup. A non-default scale such as 1.3 causes the whole
        // configuration to be replaced by defaults, not only fontScale, so sp sizes render as at
        // scale 1.
        if (config.fontScale!=1){
            Configuration newConfig=new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig,res.getDisplayMetrics());
        }
        return res;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initWindowInsets();
        initReceivers();
        initViews(savedInstanceState);
    }

    /** The toolbar as the action bar, with the back arrow and no title. */
    protected void setBackToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_black);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only broadcasts sent from this app reach the receiver: from API 33 it is registered as not
     * exported, before that senders need the app's own signature permission.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }


}
