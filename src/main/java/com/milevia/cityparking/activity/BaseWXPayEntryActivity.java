/*
 * Turns WeChat Pay results delivered by the SDK into an ACTION_WX_PAY_RESULT broadcast limited to
 * this package, then closes. Each new intent is passed to the SDK in onCreate and onNewIntent, and
 * the SDK calls back onResp. Other result types are ignored, and the activity then stays open.
 */
package com.milevia.cityparking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.AdConfig;

public abstract class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, AdConfig.wxAppId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("WXPayEntryActivity", "onPayFinish,errCode=" + baseResp.errCode);

            Intent intent = new Intent();
            intent.setAction("ACTION_WX_PAY_RESULT");
            intent.setPackage(getPackageName());
            // errCode is sent as a String, the same type BaseWXEntryActivity uses and MainActivity
            // reads with getStringExtra.
            intent.putExtra("errCode", String.valueOf(baseResp.errCode));
            StringBuilder sb = new StringBuilder();
            // The SDK's errStr is used when non-empty; otherwise the code maps to a fixed text.
            // For example, ERR_USER_CANCEL with a null errStr gives the user-cancelled text, and
            // any unlisted code gives the generic failure text.
            if(TextUtils.isEmpty(baseResp.errStr)){
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_COMM:
                        sb.append("支付失败");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        sb.append("用户取消");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        sb.append("支付成功");
                        break;
                    default:
                        sb.append("其他未知失败");
                        break;
                }
            }else{
                sb.append(baseResp.errStr);
            }
            intent.putExtra("description", sb.toString());

            this.sendBroadcast(intent);
            finish();
        }
    }
}
