/*
 * Builds a JSON description of the device and app and posts it to a reporting endpoint.
 * getUniqueId supplies a stable id, getDeviceInfo wraps it with build and app fields, and report
 * adds a user_id and sends the object asynchronously with OkHttp. The only state kept is the
 * fallback id in the "sp_device" preferences, which is written once on first need and read back on
 * every later call.
 */
package app.advert;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

import common.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceInfo {

    /**
     * The device's ANDROID_ID, or, where the system gives none, a random id kept in prefs, so the
     * value is stable across starts.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("sp_device", Context.MODE_PRIVATE);
        id = prefs.getString("unique_id", "");
        if (TextUtils.isEmpty(id)) {
            // Dashes are stripped, so the fallback id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a second call in the same process already sees this id.
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("uniqueId", getUniqueId(context));
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("osVersion", Build.VERSION.RELEASE);
            object.put("appVersion", AppInfo.getVersionName(context));
            object.put("channel", AppInfo.getChannel(context));
        } catch (JSONException e) {
            // A failed put is only logged, so the caller gets whatever keys were added before the
            // failure.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fire-and-forget, like AdManager's requests: posts the device info, with the push alias as
     * user_id when one is stored.
     */
    public static void report(Context context) {
        JSONObject body = getDeviceInfo(context);
        try {
            String alias = AppPrefs.getInstance().getJpushAlias();
            // Without a stored alias, user_id falls back to the uniqueId that getDeviceInfo put,
            // so the server always receives some user_id.
            body.put("user_id", TextUtils.isEmpty(alias) ? body.optString("uniqueId") : alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(body.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Uri apiUri = Uri.parse("https://api.example/carowner/app/index.html");

        // Only the scheme and authority of apiUri are reused; its path is dropped and replaced by
        // the report path.
        Request request = new Request.Builder()
                .url(apiUri.getScheme() + "://" + apiUri.getAuthority() + "/vendor-advert/device/report.do")
                .method("POST", requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; nothing retries the report.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed unread to release its connection; the status is never
                // checked.
                response.close();
            }
        });
    }
}
