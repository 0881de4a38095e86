/*
 * Finishes a share once its thumbnail has been fetched: OkHttp calls onResponse off the main
 * thread, the body becomes the message's thumbData, and sending is posted to the main looper. A
 * failed fetch ends in the empty onFailure, so nothing is shared.
 */
package com.milevia.cityparking.fragment;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// 下载分享缩略图后发起微信分享
class ThumbDownloadCallback implements Callback {
    final WXMediaMessage message;
    final IWXAPI api;
    final SendMessageToWX.Req req;

    ThumbDownloadCallback(WXMediaMessage message, IWXAPI api, SendMessageToWX.Req req) {
        this.message = message;
        this.api = api;
        this.req = req;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The message is the one req already holds, so setting thumbData here changes what
            // sendReq sends.
            message.thumbData = response.body().bytes();
            // posted to the main thread, which stays when the user has left the page meanwhile
            new Handler(Looper.getMainLooper()).post(new ShareRunnable(this));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the callback only to reach its api and req on the main thread.
     */
    private class ShareRunnable implements Runnable {
        final ThumbDownloadCallback callback;

        ShareRunnable(ThumbDownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.api.sendReq(callback.req);
        }
    }
}
