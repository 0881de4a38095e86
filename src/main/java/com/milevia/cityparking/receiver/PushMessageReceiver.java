/*
 * Handles JPush events: a custom message is rebroadcast inside the app as a bare action, and an
 * opened notification launches MainActivity, passing the "url" from the notification extras when
 * one is present.
 */
package com.milevia.cityparking.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.milevia.cityparking.activity.MainActivity;

import org.json.JSONObject;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Intent intent = new Intent("com.milevia.cityparking.action.jpush");
        // setPackage keeps the broadcast inside this app; the message content itself is not
        // forwarded.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        String url = null;
        if (message != null && !TextUtils.isEmpty(message.notificationExtras)) {
            try {
                // Missing key gives null; malformed extras JSON is logged and MainActivity opens
                // without a url.
                url = new JSONObject(message.notificationExtras).optString("url", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
    }
}
