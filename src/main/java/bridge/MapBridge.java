/*
 * Interface for map display and ID or bank card scanning tied to a WebView, plus attach and
 * release calls.
 */
package bridge;

import android.webkit.WebView;

/**
 * Map and card-scanning services that a city build may hand to the web page.
 */
public interface MapBridge {

    void attachWebView(WebView webView);

    void openMap(String lng, String lat);

    void scanIDCard(String score);

    void scanBankCard();

    void release();
}
