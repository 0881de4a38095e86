// Stand-in for the JPush SDK (not served here): keeps what it was told and hands a run's messages to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushInterface {

    private static boolean initialized;
    private static String channel;
    private static String alias;
    private static int badgeNumber = -1;

    private JPushInterface() {
    }

    public static void init(Context context) {
        // Only sets a flag in this stub; the SDK's init starts the push service.
        initialized = true;
    }

    public static void setChannel(Context context, String value) {
        channel = value;
    }

    public static void setAlias(Context context, int sequence, String value) {
        // The sequence is ignored and no result reaches the receiver; the SDK reports alias
        // operations back to JPushMessageReceiver with that sequence.
        alias = value;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getChannel() {
        return channel;
    }

    /** The alias set last, or null if none was set or it was deleted. */
    public static String getAlias() {
        return alias;
    }

    /** The badge number set last, -1 if setBadgeNumber was never called. */
    public static int getBadgeNumber() {
        return badgeNumber;
    }

    public static void reset() {
        initialized = false;
        channel = null;
        alias = null;
        badgeNumber = -1;
    }

    /** Hands a custom message to the app's push receiver, as a received push would. */
    public static void deliverMessage(Context context, String message) {
        CustomMessage customMessage = new CustomMessage();
        customMessage.message = message;
        findReceiver(context).onMessage(context, customMessage);
    }

    /** Hands an opened notification to the app's push receiver, as a tap on a push would. */
    public static void deliverNotificationOpened(Context context, String title, String extrasJson) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.notificationTitle = title;
        notificationMessage.notificationExtras = extrasJson;
        findReceiver(context).onNotifyMessageOpened(context, notificationMessage);
    }

    /** The receiver that the manifest registers for JPush's message action, as the push service finds it. */
    private static JPushMessageReceiver findReceiver(Context context) {
        Intent intent = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName());
        try {
            for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                Class<?> cls = Class.forName(info.activityInfo.name, false, context.getClassLoader());
                if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                    return (JPushMessageReceiver) cls.getDeclaredConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create the push receiver", e);
        }
        throw new IllegalStateException("no JPushMessageReceiver registered for " + intent.getAction());
    }
}
