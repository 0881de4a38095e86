/*
 * Shows a web page in a sized, positioned dialog and lets the page's JavaScript call into the app
 * through a bridge object named NativeAPI. Bridge methods that need the WebView post numbered
 * messages to a Handler, which runs the work and answers the page by evaluating a named callback
 * function. Host code receives close, data and tag-query events through DialogListener, and can
 * push new layout parameters or call page functions later. The window options arrive as strings
 * and are applied in onCreate and again on every updateParams call. With destroyOnDismiss set to
 * "true", dismissal tears down the WebView and Handler.
 */
package app.webdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.milevia.cityparking.activity.WebActivity;
import com.milevia.cityparking.luohe.R;
import com.milevia.cityparking.widget.MyWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.AdConfig;
import common.AppInfo;

import app.advert.DeviceInfo;

/**
 * The gravity, cancelable, dimBackground, destroyOnDismiss and ratio strings must be non-null,
 * because they are compared with equals or parsed without a null check.
 */
public class WebViewDialog2 extends Dialog {

    private String tag;
    private String url;

    private LinearLayout errorLayout;

    private MyWebView webView;
    private String gravity;
    private String cancelable;
    private String dimBackground;
    private String destroyOnDismiss;
    private String widthRatio, heightRatio;

    /**
     * Used only to ask for the "file" permission group on Android versions below Q, with request
     * code 10.
     */
    private Fragment fragment;

    private DialogListener listener;

    public interface DialogListener {

        void onClose(String tag);

        void onPassData(String tag, String functionName, String data);

        void onQueryTag(String tag, String isDialog);
    }

    /**
     * The no-argument Handler runs on the Looper of the thread that creates the dialog. Bridge
     * methods are invoked on a WebView thread, so anything that touches the WebView is posted here
     * instead of being run directly. Message 1 cancels the dialog, 2 to 4 return device and app
     * values, 5 returns a tag, and 6 requests permissions.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    WebViewDialog2.this.cancel();
                    break;
                case 2:
                    // Builds a call such as getUniqueIdCallback('value'), with the value placed
                    // inside single quotes.
                    webView.evaluateJavascript("javascript:getUniqueIdCallback('" + DeviceInfo.getUniqueId(getContext()) + "')", value -> logUniqueId(value));
                    break;
                case 3:
                    webView.evaluateJavascript("javascript:getAppVersionCallback('" + AppInfo.getVersionName(getContext()) + "')", value -> logAppVersion(value));
                    break;
                case 4:
                    webView.evaluateJavascript("javascript:getAppChannelCallback('" + AppInfo.getChannel(getContext()) + "')", value -> logAppChannel(value));
                    break;
                case 5:
                    // obj carries the string passed to queryWebTagExists, which is returned to the
                    // page unchanged.
                    String tag = msg.obj.toString();
                    webView.evaluateJavascript("javascript:queryWebTagIsExistCallback('" + tag + "')", value -> logTagExists(value));
                    break;
                case 6:
                    String permission = msg.obj.toString();

                    // The page sends comma-separated group names. Empty names and names missing
                    // from AdConfig.permissionGroups are skipped. "file" only sets a flag, and
                    // every other known group adds its permission strings to the request.
                    String[] groups = permission.split(",");
                    List<String> requested = new ArrayList<>();
                    boolean hasFile = false;
                    for (String group : groups) {
                        if (TextUtils.isEmpty(group) || AdConfig.permissionGroups.get(group) == null) continue;
                        if (group.equals("file")) {
                            hasFile = true;
                        } else {
                            requested.addAll(Arrays.asList(AdConfig.permissionGroups.get(group)));
                        }
                    }
                    // When no runtime permission remains, the answer depends only on the file
                    // flag. For example, "file" below Q asks through the fragment and reports true
                    // at once without waiting for the result. On Q or later, or for an unknown
                    // name such as "foo", the page gets false with the raw string, as in
                    // false,'file'.
                    if (requested.size() == 0) {
                        if (hasFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (fragment != null) fragment.requestPermissions(AdConfig.permissionGroups.get("file"), 10);
                            webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", value -> logPermissionGranted(value));
                        } else {
                            webView.evaluateJavascript("javascript:requestPermissionCallback(false,'" + permission + "')", value -> logPermissionDenied(value));
                        }
                        return;
                    }
                    // The file request goes through the fragment, apart from XXPermissions, so its
                    // result never reaches the page callback.
                    if (hasFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (fragment != null) fragment.requestPermissions(AdConfig.permissionGroups.get("file"), 10);
                    }
                    XXPermissions.with(getContext()).permission(requested).request(new OnPermissionCallback() {
                        @Override
                        public void onDenied(List<String> deniedList, boolean never) {
                            // Maps each denied permission to a short name by substring. Only
                            // camera and location get a name, but a comma is still added for every
                            // entry. For example, denied CAMERA and RECORD_AUDIO produce
                            // "camera,".
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < deniedList.size(); i++) {
                                String tmp = deniedList.get(i).toLowerCase();
                                if (tmp.contains("camera")) {
                                    sb.append("camera");
                                } else if (tmp.contains("location")) {
                                    sb.append("location");
                                }
                                if (i < deniedList.size() - 1) sb.append(",");
                            }
                            webView.evaluateJavascript("javascript:requestPermissionCallback(false,'" + sb.toString() + "')", value -> logDeniedResult(value));
                        }

                        @Override
                        public void onGranted(List<String> list, boolean allGranted) {
                            // Nothing is sent when only part of the request was granted.
                            if (allGranted) {
                                webView.evaluateJavascript("javascript:requestPermissionCallback(true,'')", value -> logGrantedResult(value));
                            }
                        }
                    });

                    break;
            }
        }
    };

    private static void logDeniedResult(String value) {
    }

    private static void logGrantedResult(String value) {
    }

    private static void logPermissionDenied(String value) {
    }

    private static void logPermissionGranted(String value) {
    }

    private static void logUniqueId(String value) {
    }

    private static void logAppVersion(String value) {
    }

    private static void logAppChannel(String value) {
    }

    private static void logTagExists(String value) {
    }

    /**
     * themeResId goes to Dialog. The string options are stored only, and are used when onCreate
     * runs.
     */
    public WebViewDialog2(Context context, String tag, String url, String widthRatio, String heightRatio, String gravity, int themeResId, String cancelable, String dimBackground, String destroyOnDismiss) {
        super(context, themeResId);
        this.tag = tag;
        this.url = url;
        this.gravity = gravity;
        this.cancelable = cancelable;
        this.dimBackground = dimBackground;
        this.destroyOnDismiss = destroyOnDismiss;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }


    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the exact lowercase string "true" counts.
     */
    public boolean isDestroyOnDismiss() {
        return destroyOnDismiss.equals("true");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing needs the content view set first, and the WebView lookups below need the
        // layout inflated.
        setContentView(R.layout.dialog_webview_new);
        initWindowParams();

        setOnKeyListener((dialogInterface, keyCode, keyEvent) -> isBackKey(dialogInterface, keyCode, keyEvent));
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        errorLayout = findViewById(R.id.ll_error_webpage);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccessFromFileURLs(true);
        //UA
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " Platform/AcmeApp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the top-level document shows the error overlay, so failed
                // images or scripts leave the page visible.
                if (request.isForMainFrame()) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The link is checked together with the dialog's current url. When openOtherSite
                // returns true, returning true here stops the WebView from loading the link.
                if (WebViewDialog.openOtherSite(getContext(), Uri.parse(link), url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, link);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

        });

        // The page reaches the JsBridge methods as window.NativeAPI.
        webView.addJavascriptInterface(new JsBridge(), "NativeAPI");

        // Tapping the error overlay reloads the current page.
        errorLayout.setOnClickListener(this::reloadPage);
        webView.loadUrl(url);

        // The dismiss listener fires for both dismiss and cancel, including cancel via handler
        // message 1.
        setOnDismissListener(this::onDismissed);
    }

    private void reloadPage(View v) {
        webView.reload();
    }

    /**
     * The listener always hears onClose first. Teardown then happens only when destroyOnDismiss is
     * "true". After teardown, webView and handler are null, so callJs, queryWebTagExists and
     * bridge calls must not follow, and the dialog must not be shown again.
     */
    private void onDismissed(DialogInterface dialog) {
        System.out.println("setOnDismissListener ==== > " + destroyOnDismiss + " / " + tag);
        if (listener != null) {
            listener.onClose(tag);
        }
        if (destroyOnDismiss.equals("true")) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            fragment = null;
            listener = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // Consumes the back key so the dialog is not closed by it
    private static boolean isBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Sizes the window as fractions of the screen. For example, widthRatio "0.8" on a
     * 1080-pixel-wide screen gives 864. A gravity other than "bottom" or "top" centers the window.
     * The dim amount is 0.5 unless dimBackground is "false". Only the exact string "false" for
     * cancelable turns off both back-key cancel and outside-touch cancel, and other values leave
     * the current setting as it is.
     */
    private void initWindowParams() {

        final Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        int gravityPosition = Gravity.CENTER;
        if (gravity.equals("bottom")) {
            gravityPosition = Gravity.BOTTOM;
        } else if (gravity.equals("top")) {
            gravityPosition = Gravity.TOP;
        }
        window.setGravity(gravityPosition);

        final WindowManager.LayoutParams attributes = window.getAttributes();

        int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenH = getContext().getResources().getDisplayMetrics().heightPixels;
        float w = Float.parseFloat(widthRatio);
        float h = Float.parseFloat(heightRatio);
        attributes.width = (int) (screenW * w);
        attributes.height = (int) (screenH * h);
        attributes.dimAmount = dimBackground.equals("false") ? 0 : 0.5f;
        window.setAttributes(attributes);
        if (cancelable.equals("false")) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Calls a page function by name with one single-quoted string argument, for example action
     * "show" with data "x" runs show('x'). It needs onCreate to have run and teardown not to have
     * happened, because it uses webView directly.
     */
    public void callJs(String action, String data) {
        final String js = "javascript:" + action + "('" + data + "')";
        webView.evaluateJavascript(js, (o) -> logJsResult(o));
    }

    private static void logJsResult(String o) {
    }

    /**
     * The new window size, gravity and dim are applied at once. The new url is loaded only when
     * the WebView already exists and the url is non-empty. Before onCreate, the stored url is what
     * onCreate loads.
     */
    public void updateParams(String url, String widthRatio, String heightRatio, String gravity, String cancelable,
                             String dimBackground, String destroyOnDismiss) {
        this.gravity = gravity;
        this.cancelable = cancelable;
        this.dimBackground = dimBackground;
        this.destroyOnDismiss = destroyOnDismiss;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.url = url;
        System.out.println("setNewParams => " + url + " / " + heightRatio);
        initWindowParams();
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Posts message 5 so the page's queryWebTagIsExistCallback receives the given string on the
     * Handler thread.
     */
    public void queryWebTagExists(String exists) {
        final Message message = handler.obtainMessage(5);
        message.obj = exists;
        message.sendToTarget();
    }

    /**
     * Methods here run on a WebView thread when page script calls them. Listener callbacks are
     * made directly on that thread, while WebView work is posted to the Handler.
     */
    public class JsBridge {

        @JavascriptInterface
        public void getUniqueId() {
            handler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void getAppVersion() {
            handler.sendEmptyMessage(3);
        }

        @JavascriptInterface
        public void getAppChannel() {
            handler.sendEmptyMessage(4);
        }

        @JavascriptInterface
        public void queryWebTagIsExist(String tag, String isDialog) {
            // Forwards the query to the host. The host can answer through queryWebTagExists.
            if (listener != null) listener.onQueryTag(tag, isDialog);
        }

        @JavascriptInterface
        public void closeWebStyleDialog(String tag) {
            System.out.println("closeWebStyleDialog ======================================================1111 " + tag);
            // Only tells the listener. The dialog does not dismiss itself here.
            if (listener != null) listener.onClose(tag);
        }

        @JavascriptInterface
        public void openInNewWindow(String url, String nativeback) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("url", url);
                try {
                    // nativeback becomes true only for the string "true", in any letter case.
                    intent.putExtra("nativeback", Boolean.parseBoolean(nativeback));
                } catch (Exception e) {
                    intent.putExtra("nativeback", true);
                }
                getContext().startActivity(intent);
            }
        }

        @JavascriptInterface
        public void passDataByTag(String tag, String functionName, String data) {
            if (listener != null) {
                listener.onPassData(tag, functionName, data);
            }
        }

        @JavascriptInterface
        public void exitApp() {
            // Ends the whole process, not just the dialog.
            System.exit(0);
        }

        @JavascriptInterface
        public void requestPermission(String permissions) {
            // An empty or null string is ignored, so the page gets no callback at all.
            if (TextUtils.isEmpty(permissions)) return;
            Message message = handler.obtainMessage(6);
            message.obj = permissions;
            message.sendToTarget();
        }

    }

}
