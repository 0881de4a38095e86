/*
 * Obtains a single location fix from the AMap location client and reports it through a callback.
 * start() builds the client lazily and starts it. The first result, success or error, goes to the
 * callback, and then stop() destroys the client and clears the callback. Each session therefore
 * yields one report, and setCallback must be called again before the next start().
 */
package app.advert;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.milevia.cityparking.App;

public class LocationManager2 {

    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (LocationManager2.class) {
                if (instance == null)
                    instance = new LocationManager2();
            }
        }
        return instance;
    }

    public static LocationManager2 instance;
    private AMapLocationClient client;
    private double latitude;
    private double longitude;
    private LocationCallback callback;

    private LocationManager2() {
    }

    /**
     * On an error or a null location the previous coordinates are reported again, and these are
     * 0,0 if no fix has succeeded yet.
     */
    private void onLocation(AMapLocation location) {
        if (null != location) {
            int errorCode = location.getErrorCode();
            if (errorCode == 0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                Log.e("AMapError", "location Error, ErrCode:" + errorCode + ", errInfo:" + location.getErrorInfo());
            }
        }
        if (callback != null) {
            callback.onLocationChanged(latitude, longitude);
        }
        // Stopping here makes the session one-shot, even though the interval asks for repeated
        // fixes.
        stop();
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * If constructing the client throws, start() returns without locating and the callback is not
     * called.
     */
    public void start() {
        if (client == null) {
            try {
                client = new AMapLocationClient(App.getInstance().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (client == null)
                return;

            AMapLocationClientOption option = new AMapLocationClientOption();
            // 高精度定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 10 秒发起一次定位请求
            option.setInterval(10000);
            // 设置定位同时是否需要返回地址描述
            option.setNeedAddress(false);
            // 设置定位请求超时时间，单位是毫秒
            option.setHttpTimeOut(30000);

            client.setLocationOption(option);
            // The options and listener are attached only when a new client is built; an existing
            // client is simply started again.
            client.setLocationListener(this::onLocation);
        }

        if (client != null) {
            client.startLocation();
        }
    }

    public void stop() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
        // The client is destroyed, releasing its service binding and threads, and discarded so the
        // next start() builds a fresh one with its options and listener attached.
        client = null;
        callback = null;
    }

    public interface LocationCallback {
        void onLocationChanged(double latitude, double longitude);
    }
}
