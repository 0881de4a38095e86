package com.milevia.cityparking.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();
    public abstract void initReceivers();
    public abstract void initViews(Bundle savedInstanceState);
    public abstract void initWindowInsets();

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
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


}
