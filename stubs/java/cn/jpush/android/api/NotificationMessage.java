// Stand-in for the JPush SDK (not served here): a push notification the user opened.
package cn.jpush.android.api;

public class NotificationMessage {

    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
