/*
 * Fetches the open-screen advert setup from a remote service and caches it for the splash screen.
 * init() opens the AdDao, then sends two independent asynchronous POSTs. One loads the position
 * settings (name, logo, countdown) and stores them in AdConfig statics and in AppPrefs. The other
 * loads the advert list, preloads its images into Glide's cache and replaces the stored adverts
 * with the result. sendStatistics() reports an advert event on its own. Requests run on OkHttp
 * background threads, and failures are only logged, so earlier stored data stays in place.
 */
package app.advert;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.milevia.cityparking.App;
import com.milevia.cityparking.configs.AdDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.AdConfig;
import dao.AdDao;
import common.Advert;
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

public class AdManager {
    /**
     * Marked volatile so the double-checked lock in getInstance() never hands out a partly
     * constructed instance.
     */
    private static volatile AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Assigned in init() before the requests are enqueued, so the list callback finds it set.
     */
    private AdDao dao;

    /**
     * Each call reopens the DAO and repeats both requests; their responses can arrive in either
     * order.
     */
    public void init() {
        // init db
        dao = AdDatabase.getInstance(App.getInstance()).getAdDao();
        // get position info
        fetchPositionInfo();
        // fetch ad list
        fetchAdList();
    }

    /**
     * Posts one visit event for an advert, passing visitType through unchanged. The position name
     * is read from AdConfig, so an event sent before the position response arrives carries
     * whatever AdConfig held beforehand.
     */
    public void sendStatistics(int advertId, String advertName, String visitType) {
        JSONObject body = new JSONObject();
        try {
            body.put("advert_position_code", "app_open_screen");
            body.put("advert_position_name", AdConfig.advertPositionName);
            body.put("advert_id", advertId);
            body.put("advert_name", advertName);
            body.put("source_type", "1");
            body.put("visit_type", visitType);

            JSONObject userInfo = new JSONObject();
            String alias = AppPrefs.getInstance().getJpushAlias();
            // getJpushAlias returns an empty string when no alias is stored, so the device's
            // unique id is used until an alias is saved.
            userInfo.put("user_id", TextUtils.isEmpty(alias) ? DeviceInfo.getUniqueId(App.getInstance()) : alias);

            body.put("user_info", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(body.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Uri apiUri = Uri.parse("https://api.example/carowner/app/index.html");

        Request request = new Request.Builder()
                .url(apiUri.getScheme() + "://" + apiUri.getAuthority() + "/vendor-advert/statistics/send.do")
                .method("POST", requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read and discarded; the reply content is never checked.
                    response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the settings of the app_open_screen position. Results go to AdConfig for the running
     * process and to AppPrefs, which persists them.
     */
    private void fetchPositionInfo() {
        JSONObject body = new JSONObject();
        try {
            body.put("advert_position_code", "app_open_screen");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(body.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Uri apiUri = Uri.parse("https://api.example/carowner/app/index.html");

        Request request = new Request.Builder()
                .url(apiUri.getScheme() + "://" + apiUri.getAuthority() + "/vendor-advert/advertPosition/queryAdvertPositionById.do")
                .method("POST", requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String content = response.body().string();
                    JSONObject jsonObject = new JSONObject(content);
                    // A missing code reads as 0, so only an explicit 200 updates anything.
                    int code = jsonObject.optInt("code", 0);
                    if (code == 200) {
                        // If data is absent, the next line throws and the catch block leaves all
                        // earlier values untouched.
                        JSONObject data = jsonObject.optJSONObject("data");
                        String positionName = AdConfig.advertPositionName = data.optString("advert_position_name");
                        // The logo is saved and warmed into Glide's memory and disk caches only
                        // when the response carries absolute_logo_url.
                        String logoPath = data.optString("absolute_logo_url", null);
                        if (logoPath != null) {
                            AppPrefs.getInstance().setLogoUrl(logoPath);
                            Glide.with(App.getInstance())
                                    .asBitmap()
                                    .load(logoPath)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .preload();
                        }

                        // A missing count_down becomes 0, and that 0 is written to both stores
                        // like any other value.
                        int countDown = AdConfig.countDown = data.optInt("count_down", 0);

                        AppPrefs.getInstance().setAdvertPositionName(positionName);
                        AppPrefs.getInstance().setCountDown(countDown);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests adverts for the app_open_screen position at the current time and rebuilds the local
     * table from the answer.
     */
    private void fetchAdList() {
        JSONObject body = new JSONObject();
        try {
            body.put("advert_position_code", "app_open_screen");
            body.put("put_time", AppInfo.getCurrentTime());
            body.put("is_later", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(body.toString(),
                MediaType.parse("application/json; charset=utf-8"));

        Uri apiUri = Uri.parse("https://api.example/carowner/app/index.html");

        Request request = new Request.Builder()
                .url(apiUri.getScheme() + "://" + apiUri.getAuthority() + "/vendor-advert/advert/queryAdvertByPosition.do")
                .method("POST", requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String content = response.body().string();
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code", 0);
                    if (code == 200) {
                        JSONArray data = json.optJSONArray("data");
                        // An empty or absent array leaves the stored adverts as they are; only a
                        // non-empty list reaches the clear-and-insert below.
                        if (data != null && data.length() > 0) {

                            List<Advert> adList = new ArrayList<>();
                            for (int i = 0; i < data.length(); ++i) {

                                JSONObject item = data.getJSONObject(i);
                                String files = item.optString("absolute_files", "");
                                // Entries without image files are dropped from the list.
                                if (files.isEmpty()) {
                                    continue;
                                }

                                Advert ad = new Advert();
                                // For a comma-separated list only the first file is used, trimmed:
                                // "a.jpg, b.jpg" gives imageUrl "a.jpg". A single file is used as
                                // given, without trimming.
                                if (files.contains(",")) {
                                    try {
                                        String[] images = files.split(",");
                                        ad.imageUrl = images[0].trim();
                                        Glide.with(App.getInstance())
                                                .asBitmap()
                                                .load(ad.imageUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .preload();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A failure here skips only this entry.
                                        continue;
                                    }
                                } else {
                                    ad.imageUrl = files;
                                    Glide.with(App.getInstance())
                                            .asBitmap()
                                            .load(files)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .preload();
                                }

                                ad.advertId = item.optInt("advert_id");
                                ad.advertName = item.optString("advert_name");
                                ad.putStartTime = item.optString("put_start_time", "");
                                ad.putEndTime = item.optString("put_end_time", "");

                                // app_redirect holds JSON encoded as a string. If it is missing or
                                // not valid JSON, the constructor throws out of the loop to the
                                // outer catch. The whole list is then abandoned and the stored
                                // adverts stay unchanged.
                                String redirect = item.optString("app_redirect");
                                JSONObject redirectObj = new JSONObject(redirect);
                                ad.redirectUrl = redirectObj.optString("app_redirect_url");
                                ad.status = item.optInt("status", 0);

                                adList.add(ad);
                            }

                            // Clearing before inserting leaves the table holding only this
                            // response's adverts. Both calls run on OkHttp's background thread,
                            // off the main thread.
                            dao.clear();
                            dao.insertAll(adList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
