// Stand-in for the UMS pay plugin (not served here): records the request and always answers unpaid.
package umspay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class UmsPay {

    private static UmsPay instance;

    private Context context;
    private final ResultHandler handler = new ResultHandler();
    private UmsPayParams lastParams;

    private UmsPay() {
    }

    public static synchronized UmsPay getInstance(Context context) {
        if (instance == null) {
            instance = new UmsPay();
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public void pay(UmsPayParams params) {
        lastParams = params;
        Intent intent = new Intent("ACTION_WX_PAY_RESULT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("errCode", "-1");
        intent.putExtra("description", "支付失败");
        context.sendBroadcast(intent);
    }

    public UmsPayParams getLastParams() {
        return lastParams;
    }

    public ResultHandler getHandler() {
        return handler;
    }

    public static final class ResultHandler {

        public void handle(Activity activity, BaseResp resp) {
        }
    }
}
