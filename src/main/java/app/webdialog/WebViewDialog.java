/*
 * Hosts a web page in a centered dialog that cannot be cancelled, sized as percentages of the
 * screen, and exposes a NativeAPI object to the page's scripts. Bridge methods called by the page
 * either act directly or post a numbered message to handler. The handler runs on the thread that
 * built the dialog and answers the page by evaluating a named JavaScript callback on webView.
 * Navigation first passes through handleMarketUri, which takes over upgradeapp links. The String
 * overload of shouldOverrideUrlLoading also hands links to other hosts to openOtherSite. onCreate
 * must run before any bridge call, because it assigns webView and errorPage and registers the
 * bridge.
 */
package app.webdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jiguang.api.utils.JCollectionAuth;

import com.amap.api.location.AMapLocationClient;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.milevia.cityparking.activity.WebActivity;
import com.milevia.cityparking.luohe.R;
import com.milevia.cityparking.widget.MyWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.advert.AppPrefs;
import app.advert.DeviceInfo;
import common.AdConfig;
import common.AppInfo;

public class WebViewDialog extends Dialog {

    private MyWebView webView;
    private LinearLayout errorPage;
    private String url;
    /**
     * Percent of the screen width and height, applied in onCreate with integer division: 80 on a
     * screen 1080 pixels wide gives 1080 * 80 / 100 = 864 pixels.
     */
    private int widthPercent;
    private int heightPercent;
    /**
     * Used only by the file branch of permission requests on releases before Q. When it is null,
     * that storage request is skipped.
     */
    private Fragment fragment;
    private DataCallback dataCallback;

    public WebViewDialog(Context context, String url, int widthPercent, int heightPercent) {
        super(context, R.style.centerDialogStyle);
        this.url = url;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog.
     * webView and cancel() are therefore touched there, not on the thread WebView uses to call
     * JsBridge methods. Message 1 closes the dialog, 2 to 5 each reply with one value, and 6
     * carries a permission request string in obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    WebViewDialog.this.cancel();
                    break;
                case 2:
                    // Replies by calling the page's getUniqueIdCallback with the value inside
                    // single quotes, and cases 3 to 5 do the same with their own callback names.
                    // The value returned by the script is ignored.
                    webView.evaluateJavascript("javascript:getUniqueIdCallback('" + DeviceInfo.getUniqueId(getContext()) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                    break;
                case 3:
                    webView.evaluateJavascript("javascript:getAppVersionCallback('" + AppInfo.getVersionName(getContext()) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                    break;
                case 4:
                    webView.evaluateJavascript("javascript:getAppChannelCallback('" + AppInfo.getChannel(getContext()) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                    break;
                case 5:
                    webView.evaluateJavascript("javascript:getPolicyVersionCallback('" + AppPrefs.getInstance().getPolicyVersion() + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                    break;
                case 6:
                    // obj is the non-empty text passed to requestPermission, a comma-separated
                    // list of group names.
                    String permissions = msg.obj.toString();
                    String[] splitArray = permissions.split(",");
                    boolean isFile = false;
                    List<String> requested = new ArrayList<>();
                    // Names that are empty or missing from AdConfig.permissionGroups are skipped,
                    // so "file" counts only when that map has a file entry. Every other known name
                    // adds its whole permission array to requested, and duplicates are kept.
                    for (String item : splitArray) {
                        if (TextUtils.isEmpty(item) || AdConfig.permissionGroups.get(item) == null)
                            continue;
                        if (item.equals("file")) {
                            isFile = true;
                        } else {
                            requested.addAll(Arrays.asList(AdConfig.permissionGroups.get(item)));
                        }
                    }
                    // Nothing is left to ask through XXPermissions. A file request on releases
                    // before Q goes to the fragment with request code 10 and is reported as
                    // granted at once, without waiting for the result. Any other case reports
                    // false and echoes the original text.
                    if (requested.size() == 0) {
                        if (isFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (fragment != null) {
                                fragment.requestPermissions(AdConfig.permissionGroups.get("file"), 10);
                            }
                            webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                            return;
                        }
                        // Escape the page-supplied text before placing it in a script string literal
                        String escaped = permissions.replace("\\", "\\\\").replace("'", "\\'");
                        webView.evaluateJavascript("javascript:requestPermissionCallback(false,'" + escaped + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                        return;
                    }
                    // When other permissions are also requested, the storage request before Q
                    // still goes to the fragment, alongside the XXPermissions request below.
                    if (isFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && fragment != null) {
                        fragment.requestPermissions(AdConfig.permissionGroups.get("file"), 10);
                    }
                    XXPermissions.with(getContext())
                            .permission(requested)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Success is reported only when every requested permission was
                                    // granted; a partial grant sends nothing from here.
                                    if (all) {
                                        webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // Builds the denied list for the page. Names containing camera
                                    // or location become those words and any other name adds an
                                    // empty entry, so denying CAMERA and RECORD_AUDIO yields
                                    // "camera,". The never flag is not passed on.
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < permissions.size(); i++) {
                                        String item = permissions.get(i).toLowerCase();
                                        if (item.contains("camera")) {
                                            sb.append("camera");
                                        } else if (item.contains("location")) {
                                            sb.append("location");
                                        }
                                        if (i < permissions.size() - 1)
                                            sb.append(",");
                                    }
                                    webView.evaluateJavascript("javascript:requestPermissionCallback(false,'" + sb.toString() + "')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_webview);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;
        layoutParams.width = widthPixels * widthPercent / 100;
        layoutParams.height = heightPixels * heightPercent / 100;
        window.setAttributes(layoutParams);

        // Together with the key listener below, outside taps and the back key do not close the
        // dialog; from the page, cancelDialog is the route to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes the key before the dialog's own
                // handling; other keys fall through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        webView = findViewById(R.id.webView);
        errorPage = findViewById(R.id.ll_error_webpage);



        // JavaScript must stay enabled for the NativeAPI bridge and for the callbacks that handler
        // evaluates. setTextZoom(100) keeps page text at its own size whatever the system font
        // scale.
        WebSettings settings = webView.getSettings();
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
        settings.setAllowFileAccessFromFileURLs(true);
        // Appends a fixed suffix to the default user agent string rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " Platform/ExampleApp");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main frame show errorPage; a failed image or script inside
                // a loaded page leaves the page visible.
                if (request.isForMainFrame()) {
                    errorPage.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            // This request-based overload checks market links only and lets every other URL load
            // in the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (handleMarketUri(uri)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // The String overload also sends links whose host differs from the dialog's url to
            // openOtherSite, so with this overload only pages on the same host stay inside the
            // dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (handleMarketUri(uri)) {
                    return true;
                }
                if (openOtherSite(getContext(), uri, WebViewDialog.this.url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // A plain WebChromeClient is set, so window and geolocation requests from the page get
        // default handling.
        webView.setWebChromeClient(new WebChromeClient());

        // Pages reach the bridge as window.NativeAPI, and only methods annotated with
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsBridge(), "NativeAPI");

        // Tapping the error page reloads the current page in the same WebView.
        errorPage.setOnClickListener(v -> {
            reload(v);
        });

        webView.loadUrl(url);
    }

    /**
     * A link to another site than the dialog's own url opens outside the dialog, away from its
     * NativeAPI; returns whether it did.
     */
    static boolean openOtherSite(Context context, Uri uri, String dialogUrl) {
        // Hosts are compared exactly: two paths on example.com stay in the dialog, while
        // m.example.com counts as another site. Two URLs that both have no host compare equal.
        if (TextUtils.equals(uri.getHost(), Uri.parse(dialogUrl).getHost())) {
            return false;
        }
        // Returns true even when no activity can handle the intent, so the link is consumed either
        // way and never loaded in the dialog.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void reload(View view) {
        webView.reload();
    }

    private void openInBrowser(Uri uri) {
        try {
            String url = uri.toString();
            String[] array = url.split("url=");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(array[1]));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "跳转失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false for links that are not upgradeapp, leaving them to normal loading. An
     * upgradeapp link is always consumed. It opens this app's package in the store matching the
     * channel, or on channel "guiyang" the store matching Build.BRAND, when that store is
     * installed; otherwise it goes to openInBrowser.
     */
    private boolean handleMarketUri(Uri uri) {
        String channel = AppInfo.getChannel(getContext());
        boolean handle = false;
        if (uri.getScheme().equals("upgradeapp")) {
            if (channel.equals("oppo") && AppInfo.isAppInstalled(getContext(), "com.oppo.market")) {
                handle = true;
                AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.oppo.market");
            } else if (channel.equals("huawei") && AppInfo.isAppInstalled(getContext(), "com.huawei.appmarket")) {
                handle = true;
                AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.huawei.appmarket");
            } else if (channel.equals("xiaomi") && AppInfo.isAppInstalled(getContext(), "com.xiaomi.market")) {
                handle = true;
                AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.xiaomi.market");
            } else if (channel.equals("360") && AppInfo.isAppInstalled(getContext(), "com.qihoo.appstore")) {
                handle = true;
                AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.qihoo.appstore");
            } else if (channel.equals("tencent") && AppInfo.isAppInstalled(getContext(), "com.tencent.android.qqdownloader")) {
                handle = true;
                AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.tencent.android.qqdownloader");
            } else if (channel.equals("guiyang")) {
                String brand = Build.BRAND.toLowerCase();
                if (brand.equals("oppo") && AppInfo.isAppInstalled(getContext(), "com.oppo.market")) {
                    handle = true;
                    AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.oppo.market");
                } else if (brand.equals("huawei") && AppInfo.isAppInstalled(getContext(), "com.huawei.appmarket")) {
                    handle = true;
                    AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.huawei.appmarket");
                } else if (brand.equals("xiaomi") && AppInfo.isAppInstalled(getContext(), "com.xiaomi.market")) {
                    handle = true;
                    AppInfo.openInMarket(getContext(), getContext().getPackageName(), "com.xiaomi.market");
                }
            }
            // Reaching here with no store opened still returns true, so the WebView never loads
            // the upgradeapp URL itself.
            if (!handle) {
                openInBrowser(uri);
                return true;
            }
        }
        return handle;
    }

    /**
     * These methods run on the thread WebView uses for bridge calls, not the UI thread. That is
     * why the ones touching the WebView or the dialog go through handler.
     */
    public class JsBridge {

        /**
         * 关闭WebViewDialog
         */
        @JavascriptInterface
        public void cancelDialog() {
            handler.sendEmptyMessage(1);
        }

        /**
         * 退出APP
         */
        @JavascriptInterface
        public void exitApp() {
            // Ends the whole process at once, without dismissing the dialog first.
            System.exit(0);
        }

        /**
         * 获取设备标识
         */
        @JavascriptInterface
        public void getUniqueId() {
            handler.sendEmptyMessage(2);
        }

        /**
         * 获取app版本号
         */
        @JavascriptInterface
        public void getAppVersion() {
            handler.sendEmptyMessage(3);
        }

        /**
         * 获取app渠道
         */
        @JavascriptInterface
        public void getAppChannel() {
            handler.sendEmptyMessage(4);
        }

        /**
         * 获取app当前服务条款和隐私政策版本号
         */
        @JavascriptInterface
        public void getPolicyVersion() {
            handler.sendEmptyMessage(5);
        }

        /**
         * 通过新窗口打开WebView
         */
        @JavascriptInterface
        public void openInNewWindow(String url, String nativeBack) {
            // An empty url does nothing. nativeback is true only when nativeBack reads "true" in
            // any case, since Boolean.parseBoolean returns false for null or any other text.
            if (!TextUtils.isEmpty(url)) {
                Intent webIntent = new Intent(getContext(), WebActivity.class);
                webIntent.putExtra("url", url);
                try {
                    webIntent.putExtra("nativeback", Boolean.parseBoolean(nativeBack));
                } catch (Exception e) {
                    webIntent.putExtra("nativeback", true);
                }
                getContext().startActivity(webIntent);
            }
        }

        /**
         * 通过tag将数据传递给回调
         */
        @JavascriptInterface
        public void passDataByTag(String tag, String functionName, String data) {
            // Called directly on the bridge thread, so a DataCallback that updates views has to
            // switch to the UI thread itself.
            if (dataCallback != null) {
                dataCallback.onPassData(tag, functionName, data);
            }
        }

        /**
         * 保存隐私政策版本号，并同意定位与统计SDK的隐私协议
         */
        @JavascriptInterface
        public void setPolicyVersion(String policyVersion) {
            // Stores the version first, then records privacy consent with AMapLocationClient and
            // JCollectionAuth. getPolicyVersion later replies with the stored value.
            AppPrefs.getInstance().setPolicyVersion(policyVersion);
            AMapLocationClient.updatePrivacyShow(getContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(getContext(), true);
            JCollectionAuth.setAuth(getContext(), true);
        }

        /**
         * 请求权限
         */
        @JavascriptInterface
        public void requestPermission(String permissions) {
            // An empty request is dropped with no callback to the page. Otherwise the text travels
            // in message.obj to case 6 of handler.
            if (TextUtils.isEmpty(permissions))
                return;
            Message message = handler.obtainMessage(6);
            message.obj = permissions;
            message.sendToTarget();
        }


    }

    public interface DataCallback {

        void onPassData(String tag, String functionName, String data);
    }

    public void setDataCallback(DataCallback callback) {
        this.dataCallback = callback;
    }

    /**
     * Must be set before a permission request that includes the file group on releases before Q,
     * or that storage request is skipped.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


}
