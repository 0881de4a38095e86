// Stand-in for the JPush SDK (not served here): a custom (in-app) push message.
package cn.jpush.android.api;

public class CustomMessage {

    public String message;
    public String extra;
}
