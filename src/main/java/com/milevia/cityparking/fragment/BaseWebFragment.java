/*
 * Hosts web pages in a stack of WebViews and gives them a JavaScript bridge, exposed as
 * "NativeAPI", through which the pages reach payments, sharing, login, scanning, photos,
 * permissions, location, navigation, pop-up dialogs and push registration. Bridge calls arrive off
 * the UI thread, so each one either does its work through runOnUiThread or sends a numbered
 * message to the fragment's Handler, and the work ends by evaluating a named JavaScript callback
 * in the page. WebViews are kept by tag in a map, with "default" as the base page and further tags
 * for containers, while the field webView points at the view most replies go to. Pop-up web
 * dialogs are tracked by tag in a second map, and data passed by tag goes to a WebView first and
 * to a dialog second. Photos, scans, chosen files and location settings come back through
 * activity-result launchers that hand the outcome to the page.
 */
package com.milevia.cityparking.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.model.NaviLatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.milevia.cityparking.App;
import com.milevia.cityparking.activity.NaviActivity;
import com.milevia.cityparking.activity.PDFReaderActivity;
import com.milevia.cityparking.activity.PhotoActivity;
import com.milevia.cityparking.activity.SpaceNaviActivity;
import com.milevia.cityparking.activity.WebActivity;
import com.milevia.cityparking.luohe.R;
import com.milevia.cityparking.widget.MyWebView;
import com.milevia.lib.scannner.CaptureActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import base.BaseFragment;

import bridge.HostCallback;
import bridge.MapBridge;

import common.AdConfig;
import common.AppInfo;

import app.webdialog.TipsDialog;
import app.webdialog.WebViewDialog;
import app.webdialog.WebViewDialog2;

import app.advert.AppPrefs;
import app.advert.DeviceInfo;
import app.advert.LocationManager2;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import umspay.UmsPay;
import umspay.UmsPayParams;

/**
 * initData adds the default WebView to webContainer and loads into loadingImage, so it depends on
 * the views initViews has found, and the launchers it and the bridge use are registered earlier,
 * in onAttach. The receiver registered in initData is unregistered in onDestroyView, and the
 * handler queue is emptied both there and in onDestroy so no queued bridge message reaches
 * torn-down views.
 */
public class BaseWebFragment extends BaseFragment {
    /**
     * The view most bridge replies, reloads and back steps act on. setupWebView sets it to each
     * newly built view, and loadPage, handleBack, destroyContainer and message 7 move it to
     * whichever view they put on top.
     */
    protected MyWebView webView;
    private FrameLayout webContainer;
    private FrameLayout loadingLayout;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The hosting activity, cast in onResume on first use; it receives back requests and page
     * titles. It is null until the first resume, which is why handleBack and onReceivedTitle check
     * it.
     */
    private HostCallback hostCallback;
    private MapBridge mapBridge;
    private TipsDialog locationDialog;
    private WebViewDialog webDialog;
    /**
     * Created only once a policy version other than "0" is stored, either in initData or when a
     * push alias is set (message 6). Each WebView built afterwards is passed to
     * startAssistantLocation, and onDestroy stops and destroys the client.
     */
    private AMapLocationClient locationClient;

    /**
     * Latest value from onProgressChanged; the delayed message 9 reads it to decide whether the
     * loading overlay is still needed.
     */
    private int progress;
    private GifDrawable loadingDrawable;
    private ImageView loadingImage;

    /**
     * Tag of the container last brought forward; message 8 reports it to the page.
     */
    private String currentWebTag;
    /**
     * Tag to back/forward list index, recorded by message 3 (setWebTag) and read by message 4
     * (backToWebTag) to work out how far to jump.
     */
    private Map<String, Integer> tagHistoryIndex = new HashMap<>();
    /**
     * Every tagged WebView: "default" for the base page plus each container from
     * createOrShowContainer. Untagged views stacked by openDefaultPage are not in it.
     * destroyContainer removes an entry; onDestroyView empties the container layout but not this
     * map.
     */
    private Map<String, MyWebView> webViews = new HashMap<>();
    /**
     * Dialogs made by showWebDialog, kept after being hidden so a second call with the same tag
     * re-shows the same instance; cancelWebDialog removes an entry only for dialogs that destroy
     * on dismiss.
     */
    private Map<String, WebViewDialog2> webDialogs = new HashMap<>();

    private ActivityResultLauncher<Intent> scanLauncher;
    private ActivityResultLauncher<Intent> photoLauncher;
    private ActivityResultLauncher<Intent> fileChooserLauncher;
    private ActivityResultLauncher<Intent> locationSettingsLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Held from onShowFileChooser until onFileChooserResult answers it and clears it, so the
     * page's file input is answered once per chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Container that gets onReceiveMessageCallback on each push broadcast in addition to the
     * default page.
     */
    private String pushContainerTag;

    /**
     * When false, back presses skip native history handling and are handed to the page's
     * onNativeBack.
     */
    private boolean backButtonEnabled = true;
    /**
     * Set by message 2; while false the scroll listener leaves pull-to-refresh alone, so it stays
     * as message 2 set it.
     */
    private boolean refreshEnabled;

    /**
     * Remembers which bridge request an asynchronous result belongs to: "getPicture" or
     * "getAvatar" picks the callback in onPhotoResult, and "requestLocation" lets a return from
     * the location settings screen, or a cancelled settings dialog, finish the location request.
     */
    private String pendingAction;
    /**
     * From the "nativeback" argument. When true, loadPage and every in-page navigation build a
     * fresh untagged WebView on top of the stack instead of navigating the current one, so back
     * pops whole pages.
     */
    private boolean nativeBackPage;

    /**
     * Display density read in initViews; message 7 multiplies container heights by it to get
     * pixels.
     */
    private float density;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void setListeners() {
        // Pull-to-refresh reloads whichever WebView is current, and tapping the error layout
        // retries the load.
        refreshLayout.setOnRefreshListener(() -> reloadPage());

        errorLayout.setOnClickListener(this::onRetryClick);
    }

    @Override
    public void initData() {
        Bundle bundleData = getArguments();
        // Without arguments nothing is built: no receiver, no WebView and no loading animation.
        if (bundleData == null) return;

        // One receiver covers both push arrivals and the WeChat login result; jpushReceiver shows
        // how each is forwarded.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milevia.cityparking.action.jpush");
        filter.addAction("com.milevia.cityparking.action.wx_auth");
        requireActivity().registerReceiver(jpushReceiver, filter);
        // This URL is used when the arguments carry none.
        String url = bundleData.getString("url", "https://park.example/carowner/app/index.html");
        nativeBackPage = bundleData.getBoolean("nativeback", false);
        // The map SDK needs its privacy show and agree calls before a client is created. They run,
        // and the client is built, only when the stored policy version is not "0"; a failed
        // creation leaves locationClient null, which every user of it checks.
        if (!AppPrefs.getInstance().getPolicyVersion().equals("0")) {
            AMapLocationClient.updatePrivacyShow(requireContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(requireContext(), true);
            try {
                locationClient = new AMapLocationClient(App.getInstance().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The page is opened before the GIF is requested; until Glide delivers it loadingDrawable
        // stays null, so every start and stop on it is guarded.
        openDefaultPage(url);
        // The listener keeps the decoded GifDrawable so the loading overlay can start and stop its
        // animation; returning false in both methods lets Glide go on with its default handling,
        // including showing the image in loadingImage.
        Glide.with(requireContext()).asGif().load(R.drawable.ic_loading).override(Target.SIZE_ORIGINAL).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<GifDrawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable gifDrawable, Object o, Target<GifDrawable> target, DataSource dataSource, boolean b) {
                loadingDrawable = gifDrawable;
                return false;
            }
        }).into(loadingImage);
    }

    @Override
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        webContainer = rootView.findViewById(R.id.webContainer);
        errorLayout = rootView.findViewById(R.id.ll_error_webpage);
        loadingImage = rootView.findViewById(R.id.iv_loading);
        loadingLayout = rootView.findViewById(R.id.fl_loading);

        // Pull-to-refresh starts off, and only a page calling setNativeRefreshEnable turns it on.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(Color.parseColor("#99cc00"), Color.WHITE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // registerForActivityResult has to be called before the fragment is created, which is why
        // all five launchers are registered here rather than when a bridge method needs one.
        photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPhotoResult);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onScanResult);
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFileChooserResult);
        locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLocationSettingsResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued bridge messages and the delayed loading-overlay check so none of them runs
        // against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.stopAssistantLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webDialog != null) {
            webDialog.cancel();
        }
        // Pairs with the registerReceiver call in initData.
        requireActivity().unregisterReceiver(jpushReceiver);
        handler.removeCallbacksAndMessages(null);
        // Detaches every WebView from the layout; the views stay referenced in webViews.
        webContainer.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hostCallback == null) {
            // Assumes the host activity implements HostCallback; any other activity makes this
            // cast throw ClassCastException.
            hostCallback = (HostCallback) requireActivity();
        }
    }

    /**
     * With showDefaultPage the "default" view is first made current and brought to the front; if
     * it does not exist the lookup throws inside the try, is printed, and webView stays as it was.
     * A built WebView then loads url directly, or through a fresh stacked view when nativeBackPage
     * is set; before any WebView exists the url is written into the arguments instead of being
     * loaded.
     */
    public void loadPage(String url, boolean showDefaultPage) {
        if (showDefaultPage) {
            try {
                webView = webViews.get("default");
                currentWebTag = webView.getWebTag();
                webContainer.bringChildToFront(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (webView != null) {
            if (nativeBackPage) {
                openDefaultPage(url);
            } else {
                webView.loadUrl(url);
            }
        } else if (getArguments() != null) {
            // the view is not built yet (a screen started with a url): initData opens it
            getArguments().putString("url", url);
        }
    }

    /**
     * Handles the PhotoActivity result: the file at the returned "filePath" is decoded, turned
     * into Base64 by AppInfo.toBase64 and sent as {"imageData": ...}. pendingAction, set by
     * getPicture or getAvatar before the launch, picks getPictureCallback or onGetAvatarData; any
     * other value sends nothing, and a result without the extra gives the page no reply.
     */
    private void onPhotoResult(ActivityResult result) {
        if (result != null && result.getData() != null) {
            Intent data = result.getData();
            if (data.hasExtra("filePath")) {
                String filePath = data.getStringExtra("filePath");
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                String base64Data = AppInfo.toBase64(bitmap);
                try {
                    JSONObject object = new JSONObject();
                    object.put("imageData", base64Data);
                    if (pendingAction.equalsIgnoreCase("getPicture")) {
                        webView.evaluateJavascript("javascript:getPictureCallback(" + object + ")", BaseWebFragment::onPictureCallback);
                    } else if (pendingAction.equalsIgnoreCase("getAvatar")) {
                        webView.evaluateJavascript("javascript:onGetAvatarData(" + object + ")", BaseWebFragment::onAvatarCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the "file" permission group is launched through permissionLauncher, so a denial here is
     * always reported as 'file'. Every entry must be true for success; an empty map counts as
     * granted.
     */
    private void onPermissionResult(Map<String, Boolean> map) {
        boolean isGranted = true;
        for (String key : map.keySet()) {
            if (!map.get(key)) {
                isGranted = false;
                break;
            }
        }
        if (isGranted) {
            webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", BaseWebFragment::onPermissionGranted);
        } else {
            webView.evaluateJavascript("javascript:requestPermissionCallback(false,'file')", BaseWebFragment::onPermissionDenied);
        }
    }

    private void onScanResult(ActivityResult result) {
        if (result != null && result.getData() != null && result.getData().hasExtra("resultText")) {
            Intent data = result.getData();
            String scanResult = data.getStringExtra("resultText");
            try {
                Uri url = Uri.parse(scanResult);
                Set<String> names = url.getQueryParameterNames();
                if (names != null && names.size() > 0) {
                    scanResult += "&actor=carowner-app";
                } else {
                    scanResult += "?actor=carowner-app";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 扫码内容来自外部，转成 JS 字符串字面量后再传入
            webView.evaluateJavascript("javascript:resolveScanner(" + JSONObject.quote(scanResult) + ")", BaseWebFragment::onScanResultCallback);
        }
    }

    /**
     * A chosen item answers the WebView with a one-element array; a cancelled chooser answers
     * null, which the WebView takes as no selection. The field is cleared either way so the next
     * chooser starts fresh.
     */
    private void onFileChooserResult(final ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            if (filePathCallback != null && uri != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            }
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = null;
    }

    /**
     * Runs when the user comes back from the system location settings. The check is repeated
     * without a dialog; if location is now on and a location request was waiting, it is started
     * and its coordinates go to the page. pendingAction is cleared only in that case, so a request
     * left pending while location stays off can still finish on a later return.
     */
    private void onLocationSettingsResult(final ActivityResult result) {
        if (checkLocationEnabled(false)) {
            if (pendingAction != null && pendingAction.equals("requestLocation")) {
                LocationManager2.getInstance().setCallback((lat, lng) -> notifyLocation(lat, lng));
                LocationManager2.getInstance().start();
                pendingAction = null;
            }
        } else {
            Toast.makeText(requireContext(), "位置信息未打开,不能使用定位服务", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Coordinates are sent as quoted strings, e.g. lat 33.5 and lng 114.0 give
     * requestLocationCallback('33.5','114.0').
     */
    private void notifyLocation(double lat, double lng) {
        webView.evaluateJavascript("javascript:requestLocationCallback('" + lat + "','" + lng + "')", BaseWebFragment::onLocationCallback);
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Shows the dialog only when showNavigateButton is true; a false argument makes this a no-op,
     * which checkLocationEnabled(false) relies on. The dialog is created once and its listener
     * replaced on each call. Confirm opens the system location settings through
     * locationSettingsLauncher, whose result lands in onLocationSettingsResult; cancel answers
     * '0','0' to a waiting location request and clears it.
     */
    private void showLocationDialog(boolean showNavigateButton) {
        if (showNavigateButton) {
            if (locationDialog == null) {
                locationDialog = new TipsDialog(requireContext());
            }
            locationDialog.setListener(new TipsDialog.TipsListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    locationSettingsLauncher.launch(intent);
                }

                @Override
                public void onCancel() {
                    if (pendingAction != null && pendingAction.equals("requestLocation")) {
                        webView.evaluateJavascript("javascript:requestLocationCallback('0','0')", BaseWebFragment::onLocationSettingsCallback);
                        pendingAction = null;
                    }
                    Toast.makeText(requireContext(), "位置信息未打开,不能使用定位服务", Toast.LENGTH_SHORT).show();
                }
            });
            locationDialog.show();
        }
    }

    /**
     * Builds a new WebView on every call. Only the first is registered as "default"; later ones
     * stay untagged, are added on top of the container and become current through setupWebView,
     * and handleBack removes them by that missing tag. currentWebTag is set to "default" in both
     * cases.
     */
    private void openDefaultPage(String url) {
        MyWebView defaultWebView = new MyWebView(requireContext());
        if (webViews.get("default") == null) {
            defaultWebView.setWebTag("default");
            webViews.put("default", defaultWebView);
        }
        currentWebTag = "default";
        setupWebView(url, defaultWebView, 0);
    }

    /**
     * Back order: page history first; then, if the top view of the container is untagged (a page
     * stacked by openDefaultPage), it is removed and the one beneath becomes current; a tagged top
     * view or a lone view passes the back to the host. Example: the default page plus two stacked
     * pages without history take two backs to pop both, and the third reaches hostCallback.onBack.
     */
    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            int count = webContainer.getChildCount();
            if (count > 1) {
                MyWebView currentWebView = (MyWebView) webContainer.getChildAt(count - 1);
                if (currentWebView.getWebTag() == null) {
                    webContainer.removeViewAt(count - 1);
                    webView = (MyWebView) webContainer.getChildAt(webContainer.getChildCount() - 1);
                } else {
                    if (hostCallback != null) {
                        hostCallback.onBack();
                    }
                }
            } else {
                if (hostCallback != null) {
                    hostCallback.onBack();
                }
            }
        }
    }

    /**
     * A push broadcast always tells the default page and, when pushContainerTag names a live
     * container, that container too. A login broadcast sends errCode, defaulting to the SDK's
     * user-cancel code when the extra is missing, and code as a JSON object to getOpenIdCallBack
     * on the current view.
     */
    private BroadcastReceiver jpushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.milevia.cityparking.action.jpush")) {
                webViews.get("default").evaluateJavascript("javascript:onReceiveMessageCallback()", BaseWebFragment::onReceiveMessageCallback);

                if (pushContainerTag != null && webViews.get(pushContainerTag) != null) {
                    MyWebView containerWebView = webViews.get(pushContainerTag);
                    containerWebView.evaluateJavascript("javascript:onReceiveMessageCallback()", BaseWebFragment::onPushContainerMessageCallback);
                }
            } else if (intent.getAction().equals("com.milevia.cityparking.action.wx_auth")) {
                try {
                    int code = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                    String authCode = intent.getStringExtra("code");
                    JSONObject object = new JSONObject();
                    object.put("errCode", code);
                    object.put("code", authCode);
                    webView.evaluateJavascript("javascript:getOpenIdCallBack(" + object + ")", BaseWebFragment::onWxAuthCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public class JSInterface {
        @JavascriptInterface
        public void payByWx(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
                            String sign) {
            // Each WeChat call stores the page-supplied app id in the shared AdConfig.wxAppId and
            // registers it before sending, so the id of the latest call is the one left there.
            // packageValue is the fixed "Sign=WXPay" string; the other fields are passed through
            // from the page unchanged.
            AdConfig.wxAppId = appid;
            IWXAPI api = WXAPIFactory.createWXAPI(requireActivity(), AdConfig.wxAppId, true);
            api.registerApp(AdConfig.wxAppId);
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.packageValue = "Sign=WXPay";
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            api.sendReq(req);
        }

        @JavascriptInterface
        public void payByAli(String orderInfo) {
            // An empty order is dropped without any reply to the page.
            if (TextUtils.isEmpty(orderInfo)) return;
            // payV2 blocks until the payment screen finishes, so it runs on a new thread; its
            // result crosses back through handler message 1, which calls payResult on the UI
            // thread.
            new Thread(() -> {
                PayTask task = new PayTask(requireActivity());
                Map<String, String> result = task.payV2(orderInfo, true);
                Log.i("map", result.toString());
                String resultStatus = result.get("resultStatus");
                Message message = handler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("errCode", resultStatus);

                String errDesc = "";
                // Known status codes get a fixed description and any other code gets the generic
                // one; the code itself is passed through, so the page receives e.g.
                // payResult('6001', <the description above>).
                switch (resultStatus) {
                    case "9000":
                        errDesc = "支付成功";
                        break;
                    case "8000":
                        errDesc = "正在处理中";
                        break;
                    case "4000":
                        errDesc = "支付失败";
                        break;
                    case "5000":
                        errDesc = "重复请求";
                        break;
                    case "6001":
                        errDesc = "用户取消";
                        break;
                    case "6002":
                        errDesc = "网络连接出错";
                        break;
                    case "6004":
                        errDesc = "正在处理中";
                        break;
                    default:
                        errDesc = "其他支付错误";
                }
                data.putString("description", errDesc);
                message.setData(data);
                message.sendToTarget();
            }).start();


        }

        /**
         * 银联支付
         *
         * @param channel 支付渠道
         * @param tn      支付串码
         */
        @JavascriptInterface
        public void payByUms(String channel, String tn) {
            requireActivity().runOnUiThread(() -> {
                UmsPayParams umsPayParams = new UmsPayParams();
                // A channel of "wx" in any case selects "01"; every other value, including an
                // empty one, selects "04". A null channel throws here.
                umsPayParams.channel = channel.equalsIgnoreCase("wx") ? "01" : "04";
                umsPayParams.tn = tn;
                UmsPay.getInstance(requireContext()).pay(umsPayParams);
            });
        }

        //微信分享
        @JavascriptInterface
        public void share(String scene, String title, String desc, String thumbUrl, String webpageUrl, String appId) {
            AdConfig.wxAppId = appId;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(requireActivity(), AdConfig.wxAppId, true);
            wxApi.registerApp(AdConfig.wxAppId);

            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(page);
            msg.title = title;
            msg.description = desc;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds.
            req.transaction = generateTransaction("webpage");
            req.message = msg;
            // Scene "0" shares to a chat; any other value shares to the timeline.
            if (scene.equals("0")) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            // Without a thumbnail URL the app logo is scaled to 150 x 150 and sent as PNG at once;
            // otherwise OkHttp fetches the thumbnail and ThumbDownloadCallback fills thumbData and
            // sends the request when the download completes, so a failed download sends no share.
            if (TextUtils.isEmpty(thumbUrl)) {
                Bitmap bitmapSource = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                Bitmap thumb = Bitmap.createScaledBitmap(bitmapSource, 150, 150, true);
                bitmapSource.recycle();
                msg.thumbData = bitmapToPngBytes(thumb, true);
                wxApi.sendReq(req);
            } else {
                new Thread(() -> {
                    Request request = new Request.Builder().url(thumbUrl).get().build();
                    OkHttpClient httpClient = new OkHttpClient();
                    httpClient.newCall(request).enqueue(new ThumbDownloadCallback(msg, wxApi, req));
                }).start();
            }

        }

        //获取openid
        @JavascriptInterface
        public void getOpenId(String appId) {
            AdConfig.wxAppId = appId;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(requireActivity(), AdConfig.wxAppId, true);
            wxApi.registerApp(AdConfig.wxAppId);

            SendAuth.Req req = new SendAuth.Req();
            // jpushReceiver passes any wx_auth broadcast's errCode and code to the page's
            // getOpenIdCallBack.
            req.scope = "snsapi_userinfo";
            req.state = "cityparking_wx_login";
            wxApi.sendReq(req);
        }

        /**
         * 唤起微信小程序
         */
        @JavascriptInterface
        public void launchWXMiniProgram(String appId, String userName, String path, int type) {
            AdConfig.wxAppId = appId;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(requireActivity(), AdConfig.wxAppId, true);
            wxApi.registerApp(AdConfig.wxAppId);

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // 0 and 1 pass through; every other type, including negative values, becomes 2.
            if (type == 0) {
                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
            } else if (type == 1) {
                req.miniprogramType = 1;
            } else {
                req.miniprogramType = 2;
            }
            wxApi.sendReq(req);
        }

        /**
         * 清除历史记录
         */
        @JavascriptInterface
        public void clearWebHistory() {
            // Message 5 clears the current view's history on the UI thread.
            handler.sendEmptyMessage(5);
        }

        /**
         * 选取图片
         */
        @JavascriptInterface
        public void getPicture() {
            // pendingAction is set before the picker opens so onPhotoResult can choose
            // getPictureCallback.
            pendingAction = "getPicture";
            requireActivity().runOnUiThread(() -> openPhotoPicker());
        }

        /**
         * 选取头像
         */
        @JavascriptInterface
        public void getAvatar() {
            // Same as getPicture but with cropping on and the reply going to onGetAvatarData.
            pendingAction = "getAvatar";
            requireActivity().runOnUiThread(() -> openPhotoCrop());
        }

        /**
         * 关闭webview
         */
        @JavascriptInterface
        public void closeWindow() {
            requireActivity().runOnUiThread(() -> finishActivity());
        }

        /**
         * 退出应用
         */
        @JavascriptInterface
        public void exitApp() {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        @JavascriptInterface
        public void setWebTag(String tag) {
            // Message 3 records the current back/forward index under tag. Example:
            // setWebTag("list") at index 2, then three page loads to index 5; a later
            // backToWebTag("list") gives offset 2 - 5 = -3.
            Message msg = handler.obtainMessage(3);
            msg.obj = tag;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public void backToWebTag(String tag) {
            // Message 4 jumps to the index saved under tag; an empty tag means one step back, and
            // an unknown tag or a jump the history cannot make falls back to handleBack.
            Message msg = handler.obtainMessage(4);
            msg.obj = tag;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public void getDeviceInfo() {
            requireActivity().runOnUiThread(() -> sendDeviceInfo());
        }

        @JavascriptInterface
        public void createOrShowContainer(String tag, String url, int height) {
            // height is in dp; message 7 converts it with density into the new container's bottom
            // margin.
            Message msg = handler.obtainMessage(7);
            Bundle data = new Bundle();
            data.putString("tag", tag);
            data.putString("url", url);
            data.putInt("height", height);
            msg.setData(data);
            msg.sendToTarget();
        }

        @JavascriptInterface
        public void closeContainerByTag(String tag) {
            // The lookup runs on the bridge thread; destruction runs on the UI thread.
            MyWebView targetWebView = webViews.get(tag);
            if (targetWebView != null) {
                requireActivity().runOnUiThread(() -> destroyContainer(targetWebView, tag));
            }
        }

        @JavascriptInterface
        public void closeWebStyleDialog(String tag) {
            dismissWebDialog(tag);
        }

        @JavascriptInterface
        public void setNativeBackBtnEnable(String enable) {
            try {
                // Only "true" in any case enables the native back; any other string, including
                // null, disables it.
                backButtonEnabled = Boolean.parseBoolean(enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setNativeRefreshEnable(String enable) {
            // Message 2 applies the flag on the UI thread, parsed the same way as
            // setNativeBackBtnEnable.
            Message msg = handler.obtainMessage(2);
            msg.obj = enable;
            msg.sendToTarget();
        }

        @JavascriptInterface
        public void getCurrentContainerTag() {
            handler.sendEmptyMessage(8);
        }

        @JavascriptInterface
        public void passDataByTag(String tag, String functionName, String data) {
            passDataToTarget(tag, functionName, data);
        }

        @JavascriptInterface
        public void showDialog(String url, int widthPercent, int heightPercent) {
            requireActivity().runOnUiThread(() -> showNativeDialog(url, widthPercent, heightPercent));
        }

        @JavascriptInterface
        public void showWebDialog(String url, String widthRatio, String heightRatio, String tag, String position,
                                  String cancelable, String transparentBackground, String destroyOnDismiss) {
            requireActivity().runOnUiThread(() -> showWebStyleDialog(tag, position, url, widthRatio, heightRatio,
                    cancelable, transparentBackground, destroyOnDismiss));
        }

        @JavascriptInterface
        public void queryWebTagIsExist(String tag, String isDialog) {
            requireActivity().runOnUiThread(() -> checkWebTagExists(isDialog, tag));
        }

        @JavascriptInterface
        public void cancelDialog() {
            // Acts only on the dialog from the latest showDialog call; earlier ones are no longer
            // referenced.
            if (webDialog == null) return;
            requireActivity().runOnUiThread(() -> dismissDialog());
        }

        @JavascriptInterface
        public void getAppChannel() {
            requireActivity().runOnUiThread(() -> sendAppChannel());
        }

        @JavascriptInterface
        public void nativeNavi(String endLng, String endLat, String data) {
            String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            // Location permission is asked first; the navigation screen opens only once it is
            // granted and location is switched on.
            requireActivity().runOnUiThread(() -> requestNaviPermission(permissions, data, endLat, endLng));
        }

        //打开扫描界面
        @JavascriptInterface
        public void openScanner() {
            String[] permissions = new String[]{"android.permission.CAMERA"};
            requireActivity().runOnUiThread(() -> requestScanPermission(permissions));
        }

        /**
         * 打开地图
         *
         * @param lng 经度
         * @param lat 纬度
         */
        @JavascriptInterface
        public void openWebviewMap(String lng, String lat) {
            // These SDK calls do nothing while mapBridge is null.
            if (mapBridge != null) {
                mapBridge.openMap(lng, lat);
            }
        }

        @JavascriptInterface
        public void scanIDCard(String score) {
            if (mapBridge != null) {
                mapBridge.scanIDCard(score);
            }
        }

        @JavascriptInterface
        public void scanBankCard() {
            if (mapBridge != null) {
                mapBridge.scanBankCard();
            }
        }

        @JavascriptInterface
        public void releaseSDK() {
            if (mapBridge != null) {
                mapBridge.release();
            }
        }

        //开始导航
        @JavascriptInterface
        public void startNavi(
                String startLng,
                String startLat,
                String endLng,
                String endLat
        ) {
            String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            requireActivity().runOnUiThread(() -> startNaviActivity(permissions, startLat, startLng, endLat, endLng));
        }

        @JavascriptInterface
        public void openInNewWindow(String url) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(requireActivity(), WebActivity.class);
                intent.putExtra("url", url);
                // The url is passed with nativeback set to true.
                intent.putExtra("nativeback", true);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void openInNewWindow(String url, String value) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(requireActivity(), WebActivity.class);
                intent.putExtra("url", url);
                try {
                    // Only "true" in any case keeps native back; any other value, including null,
                    // turns it off.
                    boolean isBack = Boolean.parseBoolean(value);
                    intent.putExtra("nativeback", isBack);
                } catch (Exception e) {
                    intent.putExtra("nativeback", true);
                }
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void setPageStyle(int type) {
            // 1 and 2 both make the status bar transparent behind the page, with light and dark
            // icons respectively; any other value gives a white bar with dark icons.
            requireActivity().runOnUiThread(() -> setStatusBarStyle(type));
        }

        @JavascriptInterface
        public void setPushContainerTag(String tag) {
            // Read by jpushReceiver on each broadcast; the tag need not exist yet, since the
            // receiver checks webViews every time.
            pushContainerTag = tag;
        }

        @JavascriptInterface
        public void getUniqueId() {
            requireActivity().runOnUiThread(() -> sendUniqueId());
        }

        //申请权限
        @JavascriptInterface
        public void requestPermission(String permissionName) {
            // An empty request is dropped without any reply.
            if (TextUtils.isEmpty(permissionName)) return;
            // Comma-separated group names are looked up in AdConfig.permissionGroups; empty and
            // unknown names are skipped and "file" is split off into its own flag. Example:
            // "a,file,zz" with only "a" and "file" configured gives the permissions of "a" plus
            // requestFile true.
            String[] groups = permissionName.split(",");
            List<String> list = new ArrayList<>();
            boolean requestFile = false;
            for (String group : groups) {
                if (TextUtils.isEmpty(group)) continue;
                if (AdConfig.permissionGroups.get(group) != null) {
                    if (group.equals("file")) {
                        requestFile = true;
                    } else {
                        list.addAll(Arrays.asList(AdConfig.permissionGroups.get(group)));
                    }
                }
            }
            boolean finalRequestFile = requestFile;
            requireActivity().runOnUiThread(() -> requestPermissions(list, finalRequestFile, permissionName));
        }

        @JavascriptInterface
        public void requestLocation() {
            String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
            requireActivity().runOnUiThread(() -> requestLocationPermission(permissions));
        }

        @JavascriptInterface
        public void getStatusBarHeight() {
            requireActivity().runOnUiThread(() -> sendStatusBarHeight());
        }

        @JavascriptInterface
        public void getAppVersion() {
            requireActivity().runOnUiThread(() -> sendAppVersion());
        }

        @JavascriptInterface
        public void storeCookie(String key, String value) {
            String url = "https://parking.example/carowner/app/index.html";
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            String scheme = uri.getScheme();
            String baseUrl = scheme + "://" + authority;
            CookieManager.getInstance().setCookie(baseUrl, key + "=" + value);
            CookieManager.getInstance().flush();
        }

        @JavascriptInterface
        public void setPolicyVersion(String version) {
            // The stored version gates the location-client creation in initData and all of the
            // push alias work in message 6.
            AppPrefs.getInstance().setPolicyVersion(version);
        }

        @JavascriptInterface
        public void getPolicyVersion() {
            requireActivity().runOnUiThread(() -> sendPolicyVersion());
        }

        /**
         * 设置极光推送别名
         *
         * @param alias 别名
         */
        @JavascriptInterface
        public void setJPushAlias(String alias) {
            // Message 6 runs the push registration on the UI thread; an empty alias removes it.
            Message message = handler.obtainMessage(6);
            message.obj = alias;
            message.sendToTarget();
        }

        /**
         * All permissions granted with location on starts LocationManager2 at once; with location
         * off, the settings dialog is offered and pendingAction set, so onLocationSettingsResult
         * or the dialog's cancel finishes the request. A denial answers '0','0'.
         */
        private void requestLocationPermission(String[] permissions) {
            XXPermissions.with(BaseWebFragment.this).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        if (checkLocationEnabled(true)) {
                            LocationManager2.getInstance().setCallback((lat, lng) -> notifyLocation(lat, lng));
                            LocationManager2.getInstance().start();
                        } else {
                            pendingAction = "requestLocation";
                        }
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    webView.evaluateJavascript("javascript:requestLocationCallback('0','0')", BaseWebFragment::onLocationDeniedCallback);
                    Toast.makeText(requireContext(), "位置权限被禁用", Toast.LENGTH_SHORT).show();
                }

                private void notifyLocation(double lat, double lng) {
                    webView.evaluateJavascript("javascript:requestLocationCallback('" + lat + "','" + lng + "')", BaseWebFragment::onLocationCallback);
                }
            });
        }

        private void requestScanPermission(String[] permissions) {
            XXPermissions.with(BaseWebFragment.this).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // The scan result comes back through scanLauncher to onScanResult.
                    scanLauncher.launch(new Intent(requireActivity(), CaptureActivity.class));
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    Toast.makeText(requireContext(), "相机权限被禁用", Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void requestNaviPermission(String[] permissions, String data, String endLat, String endLng) {
            XXPermissions.with(BaseWebFragment.this).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // Location must be on, otherwise only the settings dialog is offered.
                    // Coordinates that fail to parse are caught and nothing opens; NaviLatLng
                    // takes latitude first.
                    if (checkLocationEnabled(true)) {
                        try {
                            Intent intent = new Intent(requireActivity(), SpaceNaviActivity.class);
                            intent.putExtra("jsonData", data);
                            intent.putExtra("endNaviLatLng", new NaviLatLng(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    Toast.makeText(requireContext(), "位置权限被禁用，无法开启导航", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Below Android 10 the "file" group is requested through permissionLauncher, whose answer
         * goes to onPermissionResult; from Android 10 on it is never requested. A request with no
         * other groups then reports false with the caller's original string. With other groups
         * present XXPermissions asks for them separately, so a request that includes "file" below
         * Android 10 can produce two callbacks.
         */
        private void requestPermissions(List<String> list, boolean requestFile, String type) {
            if (list.size() == 0) {
                if (requestFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    permissionLauncher.launch(AdConfig.permissionGroups.get("file"));
                } else {
                    webView.evaluateJavascript("javascript:requestPermissionCallback(false," + JSONObject.quote(type) + ")", BaseWebFragment::onPermissionDeniedCallback);
                }
            } else {
                if (requestFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    permissionLauncher.launch(AdConfig.permissionGroups.get("file"));
                }

                XXPermissions.with(BaseWebFragment.this).permission(list).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", BaseWebFragment::onPermissionGranted);
                            // Once location permission is granted the settings dialog is offered
                            // if location itself is off; the page has already been told true.
                            if (permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                                checkLocationEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Builds the denied list for the page: a permission name containing
                        // "camera" adds camera, one containing "location" adds location, and
                        // others add nothing but still get a separating comma. Example: CAMERA and
                        // ACCESS_FINE_LOCATION denied give 'camera,location'.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < permissions.size(); i++) {
                            String permission = permissions.get(i);
                            if (permission.toLowerCase().contains("camera")) {
                                stringBuffer.append("camera");
                            } else if (permission.toLowerCase().contains("location")) {
                                stringBuffer.append("location");
                            }
                            if (i < permissions.size() - 1) {
                                stringBuffer.append(",");
                            }
                        }
                        webView.evaluateJavascript("javascript:requestPermissionCallback(false,'" + stringBuffer.toString() + "')", BaseWebFragment::onPermissionDeniedCallback);
                    }
                });

            }
        }

        /**
         * Cleans the view up before detaching it. If it was current, the topmost remaining child
         * becomes current along with its tag; the tag's saved index in tagHistoryIndex is left in
         * place.
         */
        private void destroyContainer(MyWebView targetWebView, String tag) {
            targetWebView.clearCache(true);
            targetWebView.removeAllViews();
            targetWebView.destroy();
            webViews.remove(tag);
            webContainer.removeView(targetWebView);
            if (targetWebView == webView && webContainer.getChildCount() > 0) {
                webView = (MyWebView) webContainer.getChildAt(webContainer.getChildCount() - 1);
                currentWebTag = webView.getWebTag();
            }
        }

        private void finishActivity() {
            requireActivity().finish();
        }

        private void openPhotoCrop() {
            Intent intent = new Intent(getContext(), PhotoActivity.class);
            intent.putExtra("crop", true);
            photoLauncher.launch(intent);
        }

        private void openPhotoPicker() {
            Intent intent = new Intent(getContext(), PhotoActivity.class);
            intent.putExtra("crop", false);
            photoLauncher.launch(intent);
        }

        private void sendDeviceInfo() {
            // The device info JSONObject is written into the script as an object literal.
            JSONObject object = DeviceInfo.getDeviceInfo(requireContext());
            webView.evaluateJavascript("javascript:getDeviceInfoCallback(" + object + ")", BaseWebFragment::onDeviceInfoCallback);
        }

        private void sendUniqueId() {
            webView.evaluateJavascript("javascript:getUniqueIdCallback('" + DeviceInfo.getUniqueId(requireContext()) + "')", BaseWebFragment::onUniqueIdCallback);
        }

        private void sendStatusBarHeight() {
            int height = AdConfig.statusBarHeight;
            webView.evaluateJavascript("javascript:getStatusBarHeightCallback(" + height + ")", BaseWebFragment::onStatusBarHeightCallback);
        }

        private void sendAppVersion() {
            webView.evaluateJavascript("javascript:getAppVersionCallback('" + AppInfo.getVersionName(requireContext()) + "')", BaseWebFragment::onAppVersionCallback);
        }

        private void sendAppChannel() {
            webView.evaluateJavascript("javascript:getAppChannelCallback('" + AppInfo.getChannel(requireContext()) + "')", BaseWebFragment::onAppChannelCallback);
        }

        private void sendPolicyVersion() {
            webView.evaluateJavascript("javascript:getPolicyVersionCallback('" + AppPrefs.getInstance().getPolicyVersion() + "')", BaseWebFragment::onPolicyVersionCallback);
        }

        private void passDataToTag(String tag, String functionName, String data) {
            passDataToTarget(tag, functionName, data);
        }

        private void dismissDialog() {
            webDialog.cancel();
        }

        private void showNativeDialog(String url, int widthPercent, int heightPercent) {
            // Each call makes a new dialog and keeps only it in webDialog. Data the dialog passes
            // out is routed by tag through passDataToTarget.
            webDialog = new WebViewDialog(requireContext(), url, widthPercent, heightPercent);
            webDialog.show();
            webDialog.setDataCallback((tag, functionName, data) -> passDataToTag(tag, functionName, data));
            webDialog.setFragment(BaseWebFragment.this);
        }

        /**
         * isDialog "true" checks the dialog map and any other string the WebView map; the answer
         * is 'true' or 'false' as a string.
         */
        private void checkWebTagExists(String isDialog, String tag) {
            boolean exists = false;
            if (isDialog.equals("true")) {
                if (webDialogs.containsKey(tag)) {
                    exists = true;
                }
            } else {
                if (webViews.containsKey(tag)) {
                    exists = true;
                }
            }

            webView.evaluateJavascript("javascript:queryWebTagIsExistCallback('" + exists + "')", BaseWebFragment::onQueryTagCallback);
        }

        private void setStatusBarStyle(int type) {
            Window window = requireActivity().getWindow();
            if (type == 1) {
                //透明状态栏，白色字体
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                if (window.getStatusBarColor() != Color.TRANSPARENT) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            } else if (type == 2) {
                //透明状态栏，黑色字体
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //白色背景，黑色字体
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.WHITE);
                // setSystemUiVisibility replaces all flags, so after this call only the
                // light-status-bar flag is set.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        private void startNaviActivity(
                String[] permissions,
                String startLat,
                String startLng,
                String endLat,
                String endLng
        ) {
            XXPermissions.with(BaseWebFragment.this).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // Both coordinate pairs are parsed; a malformed value is caught and nothing
                    // opens.
                    if (checkLocationEnabled(true)) {
                        try {
                            Intent intent = new Intent(requireActivity(), NaviActivity.class);
                            NaviLatLng start = new NaviLatLng(Double.parseDouble(startLat), Double.parseDouble(startLng));
                            NaviLatLng end = new NaviLatLng(Double.parseDouble(endLat), Double.parseDouble(endLng));
                            intent.putExtra("startNaviLatLng", start);
                            intent.putExtra("endNaviLatLng", end);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    Toast.makeText(requireContext(), "位置权限被禁用，无法开启导航", Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void showWebStyleDialog(
                String tag,
                String position,
                String url,
                String widthRatio,
                String heightRatio,
                String cancelable,
                String transparentBackground,
                String destroyOnDismiss
        ) {
            // The first call for a tag builds and registers the dialog; later calls re-show the
            // same instance and update its parameters. position "bottom" and "top" pick their own
            // styles and anything else is centred.
            if (webDialogs.get(tag) == null) {
                int styleId;
                if (position.equals("bottom")) {
                    styleId = R.style.bottomDialogStyle;
                } else if (position.equals("top")) {
                    styleId = R.style.topDialogStyle;
                } else {
                    styleId = R.style.centerDialogStyle;
                }
                WebViewDialog2 dialog2 = new WebViewDialog2(
                        requireContext(), tag, url, widthRatio, heightRatio, position, styleId,
                        cancelable, transparentBackground, destroyOnDismiss
                );
                dialog2.show();

                dialog2.setListener(new WebViewDialog2.DialogListener() {
                    @Override
                    public void onPassData(String tag, String functionName, String data) {
                        passDataToTarget(tag, functionName, data);
                    }

                    // A dialog closing itself is cancelled directly; dismissWebDialog then cancels
                    // the dialog registered under this tag and drops it if it destroys on dismiss,
                    // and focus returns to the current WebView.
                    @Override
                    public void onClose(String closedTag) {
                        if (closedTag.equals(tag)) {
                            dialog2.cancel();
                        }
                        dismissWebDialog(tag);
                        webView.requestFocus();
                    }

                    @Override
                    public void onQueryTag(String tag, String isDialog) {
                        boolean exists = false;
                        if (isDialog.equals("true")) {
                            if (webDialogs.containsKey(tag)) {
                                exists = true;
                            }
                        } else {
                            if (webViews.containsKey(tag)) {
                                exists = true;
                            }
                        }

                        dialog2.queryWebTagExists(String.valueOf(exists));
                    }
                });
                dialog2.setFragment(BaseWebFragment.this);
                webDialogs.put(tag, dialog2);
            } else {
                WebViewDialog2 dialog2 = webDialogs.get(tag);
                dialog2.show();
                dialog2.updateParams(url, widthRatio, heightRatio, position, cancelable, transparentBackground, destroyOnDismiss);
            }
        }
    }

    /**
     * A WebView tag wins over a dialog with the same tag; an unknown tag drops the data without a
     * reply. Delivery runs on the UI thread because WebView methods must be called there.
     */
    private void passDataToTarget(String tag, String functionName, String data) {
        MyWebView targetWebView = webViews.get(tag);
        if (targetWebView != null) {
            requireActivity().runOnUiThread(() -> callJsFunction(targetWebView, functionName, data));
        } else {
            WebViewDialog2 dialog2 = webDialogs.get(tag);
            if (dialog2 != null) {
                requireActivity().runOnUiThread(() -> passDataToDialog(dialog2, functionName, data));
            }
        }
    }

    /**
     * Android 9 and later ask LocationManager directly; earlier versions count location as on when
     * either the GPS or the network provider is enabled. When off, the dialog is shown only if
     * showDialog is true, and false is returned either way.
     */
    private boolean checkLocationEnabled(boolean showDialog) {
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isEnabled = (locationManager != null && locationManager.isLocationEnabled());
            if (!isEnabled) {
                showLocationDialog(showDialog);
                return false;
            }
        } else {
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isEnabled) {
                showLocationDialog(showDialog);
                return false;
            }
        }
        return true;
    }

    /**
     * margin is the bottom margin in pixels, 0 for the default page and the converted height for
     * containers, so a container leaves the views beneath it visible below its bottom edge.
     */
    private void setupWebView(String url, MyWebView targetWebView, int margin) {
        if (locationClient != null) {
            locationClient.startAssistantLocation(targetWebView);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.bottomMargin = margin;
        webContainer.addView(targetWebView, params);
        WebSettings settings = targetWebView.getSettings();
        // JavaScript, geolocation, storage and multi-window support are turned on; text zoom is
        // pinned at 100 so system font scaling does not resize pages, and mixed HTTP content is
        // blocked.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAllowFileAccessFromFileURLs(true);

        String userAgent = settings.getUserAgentString();
        // A fixed suffix is appended to the default user agent.
        String newUserAgent = userAgent + " Platform/MileviaClient";
        settings.setUserAgentString(newUserAgent);

        // For the "guiyang" city code with a mapBridge present, the bridge attaches to the view
        // and NativeAPI is not added; otherwise JSInterface is exposed as NativeAPI.
        if (AppInfo.getCityCode(requireContext()).equals("guiyang") && mapBridge != null) {
            mapBridge.attachWebView(targetWebView);
        } else {
            targetWebView.addJavascriptInterface(new JSInterface(), "NativeAPI");
        }

        targetWebView.setOnScrollChangeListener(new MyWebView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Pull-to-refresh is enabled only while the page is scrolled within one touch slop
                // of the top. Example: with a slop of 24 px, scrollY 10 enables it and scrollY 30
                // disables it.
                if (!refreshEnabled) return;
                //scrollY大于滑动距离的时候，禁用swipe的刷新
                if (ViewConfiguration.get(requireContext()) != null
                        && scrollY > ViewConfiguration.get(requireContext()).getScaledTouchSlop()) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onSlideToRight() {
                // A swipe to the right acts like the back button.
                handleBackPress();
            }

            @Override
            public void onSlideToLeft() {
                if (targetWebView != null) {
                    targetWebView.evaluateJavascript("javascript:onSlideToLeft()", BaseWebFragment::onNativePageShowCallback);
                }
            }
        });
        targetWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancels the pending overlay check and hides the overlay, then tells the page it
                // is shown.
                handler.removeMessages(9);
                loadingLayout.setVisibility(View.INVISIBLE);

                if (loadingDrawable != null) {
                    loadingDrawable.stop();
                }
                view.evaluateJavascript("javascript:onNativePageShowCallback()", BaseWebFragment::onNativePageShowCallback);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.removeMessages(9);
                // The overlay is not shown at once: message 9 fires after 2 seconds and shows it
                // only if progress has not reached 100, so quick loads never flash it. A restart
                // removes any earlier pending check.
                handler.sendEmptyMessageDelayed(9, 2000);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main document shows the error layout; failing images or scripts
                // are ignored.
                if (request.isForMainFrame()) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                //证书错误，取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Links starting with tel, sms, wtai, dc or alipays go to another app through
                // ACTION_VIEW; when no app takes them a toast is shown, and the WebView does not
                // load them either way.
                if (url.startsWith("tel") || url.startsWith("sms") || url.startsWith("wtai") || url.startsWith("dc") || url.startsWith("alipays")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "跳转失败,请检查应用是否安装", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // With nativeBackPage, every other link opens in a new stacked WebView instead of
                // the current one.
                if (nativeBackPage) {
                    openDefaultPage(url);
                    return true;
                }
                // Links ending in .pdf or .PDF open in PDFReaderActivity.
                if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                    Intent intent = new Intent(requireActivity(), PDFReaderActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same rules as the request-based overload, which is the one newer Android
                // versions call.
                if (url.startsWith("tel") || url.startsWith("sms") || url.startsWith("wtai") || url.startsWith("dc") || url.startsWith("alipays")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "跳转失败,请检查应用是否安装", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                if (nativeBackPage) {
                    openDefaultPage(url);
                    return true;
                }
                if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                    Intent intent = new Intent(requireActivity(), PDFReaderActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        targetWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin gets geolocation without a prompt; false means the grant is not
                // remembered.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress = newProgress;
                // At 100 the overlay check is cancelled, the overlay hidden and any
                // pull-to-refresh spinner stopped.
                if (newProgress == 100) {
                    handler.removeMessages(9);
                    loadingLayout.setVisibility(View.INVISIBLE);
                    if (loadingDrawable != null) {
                        loadingDrawable.stop();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A received title also ends the overlay, even before loading finishes, and an
                // empty title is not passed to the host.
                handler.removeMessages(9);
                loadingLayout.setVisibility(View.INVISIBLE);
                if (loadingDrawable != null) {
                    loadingDrawable.stop();
                }
                if (hostCallback != null) {
                    if (!TextUtils.isEmpty(title)) {
                        hostCallback.setTitle(title);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Only the latest callback is kept; returning true means the WebView waits for
                // onFileChooserResult to answer it. The chooser offers images only, whatever the
                // page's accept types.
                BaseWebFragment.this.filePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                fileChooserLauncher.launch(chooserIntent);
                return true;
            }
        });
        targetWebView.loadUrl(url);
        // webView switches to the new view after its load starts, so it becomes the target of
        // later bridge replies.
        webView = targetWebView;
    }

    private void onRetryClick(View view) {
        // Shows the overlay at once, without the 2-second delay used on page start.
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (loadingDrawable != null && !loadingDrawable.isRunning()) {
            loadingDrawable.start();
        }
        webView.reload();
    }

    /**
     * Called by the host for back presses and by the right-swipe gesture; when the page has
     * disabled the native back, it is asked through onNativeBack instead.
     */
    public void handleBackPress() {
        if (backButtonEnabled) {
            handleBack();
        } else {
            if (webView != null) {
                webView.evaluateJavascript("javascript:onNativeBack()", BaseWebFragment::onNativeBackCallback);
            }
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    /**
     * Lets code outside the bridge report a payment result to the page through the same message 1
     * path as payByAli.
     */
    public void sendPayResult(String errCode, String description) {
        Message message = handler.obtainMessage(1);
        Bundle data = new Bundle();
        data.putString("errCode", String.valueOf(errCode));
        data.putString("description", description);
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Returns the type followed by the current time in milliseconds, or just the time when type is
     * null.
     */
    private String generateTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    private static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. When recycle is true the bitmap is
        // recycled after compression, so callers must not use it afterwards.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void callJsFunction(WebView targetWebView, String functionName, String data) {
        // functionName must be a dotted chain of identifiers such as "page.onData", so the built
        // script is a call of that name; data is sent as a quoted JavaScript string, e.g. a"b
        // becomes "a\"b". Names that fail the check are dropped without a reply.
        if (!isFunctionReference(functionName)) {
            return;
        }
        targetWebView.evaluateJavascript("javascript:" + functionName + "(" + JSONObject.quote(data) + ")", BaseWebFragment::onJsCallCallback);
    }

    private static boolean isFunctionReference(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "a." and "a..b" fail like ".a". Each part
        // must start with an identifier-start character and continue with identifier parts;
        // "page.onData" passes, "1a" and "f()" fail.
        for (String part : name.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void passDataToDialog(WebViewDialog2 dialog2, String functionName, String data) {
        dialog2.callJs(functionName, data);
    }

    /**
     * The lookup happens on the calling thread and the cancel on the UI thread; an unknown tag
     * does nothing.
     */
    private void dismissWebDialog(String tag) {
        WebViewDialog2 dialog2 = webDialogs.get(tag);
        if (dialog2 != null) {
            requireActivity().runOnUiThread(() -> cancelWebDialog(dialog2, tag));
        }
    }

    private void cancelWebDialog(WebViewDialog2 dialog2, String tag) {
        dialog2.cancel();
        // Dialogs that are not destroyed on dismiss stay registered, so showWebStyleDialog
        // re-shows the same instance and tag queries still find it.
        if (dialog2.isDestroyOnDismiss()) {
            webDialogs.remove(tag);
        }
    }

    // evaluateJavascript 的执行结果回调，不做处理
    private static void onJsCallCallback(String s) {

    }

    private static void onPictureCallback(String s) {
    }

    private static void onAvatarCallback(String s) {
    }

    private static void onPermissionGranted(String s) {
    }

    private static void onPermissionDenied(String s) {
    }

    private static void onScanResultCallback(String s) {
    }

    private static void onNativePageShowCallback(String s) {
    }

    private static void onReceiveMessageCallback(String s) {

    }

    private static void onPushContainerMessageCallback(String s) {

    }

    private static void onWxAuthCallback(String s) {
    }

    private static void onLocationSettingsCallback(String s) {
    }

    private static void onLocationCallback(String s) {
    }

    private static void onNativeBackCallback(String s) {
    }

    private static void onUniqueIdCallback(String s) {
    }

    private static void onStatusBarHeightCallback(String s) {
    }

    private static void onAppVersionCallback(String s) {
    }

    private static void onAppChannelCallback(String s) {
    }

    private static void onPolicyVersionCallback(String s) {
    }

    private static void onDeviceInfoCallback(String s) {
    }

    private static void onQueryTagCallback(String s) {
    }

    private static void onLocationDeniedCallback(String s) {
    }

    private static void onPermissionDeniedCallback(String s) {
    }

    /**
     * Runs on the looper of the thread that creates the fragment, normally the main thread, so
     * every case can touch views. Codes: 1 payment result, 2 refresh toggle, 3 record a tag's
     * history index, 4 jump to it, 5 clear history, 6 push alias, 7 show or create a container, 8
     * report the current tag, 9 delayed loading overlay.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    String code = data.getString("errCode");
                    String description = data.getString("description");
                    // Code and description are placed inside single quotes as they are.
                    webView.evaluateJavascript("javascript:payResult('" + code + "','" + description + "')", BaseWebFragment::onPayResultCallback);
                    break;
                case 2:
                    if (refreshLayout != null) {
                        try {
                            String enable = (String) msg.obj;
                            refreshEnabled = Boolean.parseBoolean(enable);
                            // parseBoolean turns any string but "true" in any case, and null, into
                            // false.
                            refreshLayout.setEnabled(refreshEnabled);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    String tag = (String) msg.obj;
                    // Recording the same tag again replaces its earlier index.
                    int currentIndex = webView.copyBackForwardList().getCurrentIndex();
                    tagHistoryIndex.put(tag, currentIndex);
                    break;
                case 4:
                    String webTag = (String) msg.obj;
                    int offset = -1;
                    try {
                        if (!TextUtils.isEmpty(webTag)) {
                            // An unknown tag unboxes null and throws, ending in the catch and its
                            // handleBack. An empty tag keeps offset -1, one step back. A jump the
                            // history cannot make also goes to handleBack.
                            int nativeIndex = tagHistoryIndex.get(webTag);
                            int nowIndex = webView.copyBackForwardList().getCurrentIndex();
                            offset = nativeIndex - nowIndex;
                        }
                        if (webView.canGoBackOrForward(offset)) {
                            webView.goBackOrForward(offset);
                        } else {
                            handleBack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleBack();
                    }
                    break;
                case 5:
                    webView.clearHistory();
                    break;
                case 6:
                    // With policy version "0" nothing is done at all, not even removing an alias.
                    if (AppPrefs.getInstance().getPolicyVersion().equals("0")) return;
                    String alias = (String) msg.obj;
                    if (TextUtils.isEmpty(alias)) {
                        // The sequence number is the current time in whole minutes, cast to int;
                        // removal clears the stored alias and skips the location and report steps
                        // below.
                        JPushInterface.deleteAlias(requireActivity(), (int) (System.currentTimeMillis() / 60000));
                        AppPrefs.getInstance().clearJpushAlias();
                        break;
                    } else {
                        // Setting an alias first initialises push, sets the channel, registers the
                        // alias and stores it locally.
                        JPushInterface.init(requireContext());
                        JPushInterface.setChannel(requireContext(), AppInfo.getChannel(requireContext()));
                        JPushInterface.setAlias(requireContext(), (int) (System.currentTimeMillis() / 60000), alias);
                        AppPrefs.getInstance().setJpushAlias(alias);
                    }
                    // Same privacy calls and creation as initData, for when the policy version was
                    // stored after the fragment started.
                    if (locationClient == null) {
                        AMapLocationClient.updatePrivacyShow(requireContext(), true, true);
                        AMapLocationClient.updatePrivacyAgree(requireContext(), true);
                        try {
                            locationClient = new AMapLocationClient(App.getInstance().getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    DeviceInfo.report(requireActivity());
                    break;
                case 7:
                    // The message can arrive after the fragment has left its activity; nothing is
                    // done then.
                    if (!isAdded()) break;
                    Bundle containerData = msg.getData();
                    String containerTag = containerData.getString("tag");
                    String url = containerData.getString("url");
                    int height = containerData.getInt("height");
                    // Converts dp to pixels: height 56 at density 3.0 gives a 168 px margin, also
                    // applied to the error and loading layouts so they line up with the container.
                    int margin = (int) (height * density);

                    if (errorLayout.getVisibility() == View.VISIBLE) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    // A missing tag or url stops after hiding the error layout, changing nothing
                    // else.
                    if (containerTag == null || url == null) break;

                    ViewGroup.MarginLayoutParams errorLayoutParams = (ViewGroup.MarginLayoutParams) errorLayout.getLayoutParams();
                    errorLayoutParams.bottomMargin = margin;
                    errorLayout.setLayoutParams(errorLayoutParams);

                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) loadingLayout.getLayoutParams();
                    marginLayoutParams.bottomMargin = margin;
                    loadingLayout.setLayoutParams(marginLayoutParams);

                    currentWebTag = containerTag;
                    MyWebView targetWebView;
                    if (webViews.get(containerTag) == null) {
                        targetWebView = new MyWebView(requireContext());
                        targetWebView.setWebTag(containerTag);
                        webViews.put(containerTag, targetWebView);
                        setupWebView(url, targetWebView, margin);
                    } else {
                        targetWebView = webViews.get(containerTag);
                        webView = targetWebView;
                        // A reused container reloads only when given a different non-empty URL;
                        // the same URL, or an empty one, just tells the page it is shown again.
                        if (targetWebView.getUrl() != null && targetWebView.getUrl().equals(url) || TextUtils.isEmpty(url)) {
                            targetWebView.evaluateJavascript("javascript:onNativePageShowCallback()", BaseWebFragment::onNativePageShowCallback);
                        } else {
                            targetWebView.loadUrl(url);
                        }
                    }
                    // Brought to the front so it is the last child, which handleBack and
                    // destroyContainer treat as the top view.
                    webContainer.bringChildToFront(targetWebView);
                    break;
                case 8:
                    // The tag is passed as a quoted JavaScript string.
                    webView.evaluateJavascript("javascript:getCurrentContainerTagCallback(" + JSONObject.quote(currentWebTag) + ")", BaseWebFragment::onCurrentTagCallback);
                    break;
                case 9:
                    // Fires 2 seconds after a page started. At 100 percent the overlay is hidden;
                    // otherwise it is shown and animated, unless already visible.
                    if (progress == 100) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                        if (loadingDrawable != null) {
                            loadingDrawable.stop();
                        }
                    } else {
                        if (loadingLayout.getVisibility() != View.VISIBLE) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            if (loadingDrawable != null) {
                                if (!loadingDrawable.isRunning()) {
                                    loadingDrawable.start();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static void onCurrentTagCallback(String s) {

    }

    private static void onPayResultCallback(String s) {
    }

}
