/*
 * Receives results that the WeChat SDK delivers to this activity and turns them into broadcasts
 * limited to this package. onCreate and onNewIntent pass the current intent to the SDK, which
 * calls onResp. A mini-program result becomes either a close notice or a payment result, and an
 * auth result carries the auth code; the activity then finishes.
 */
package com.milevia.cityparking.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import umspay.UmsPay;

import common.AdConfig;

import org.json.JSONObject;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // setIntent makes getIntent return the new intent, so a result arriving while this
        // activity is open is handled instead of the first intent again.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extMsg = launchMiniResp.extMsg;
            // An extMsg starting with close_wechat only makes MainActivity reload its page.
            // Anything else is read as JSON: {"errCode":"0","errStr":"ok"} gives errCode "0" and
            // description "ok", and a missing key gives an empty string.
            if (extMsg.startsWith("close_wechat")) {
                Intent intent = new Intent("ACTION_WX_MINIPROGRAM");
                intent.setPackage(getPackageName());
                BaseWXEntryActivity.this.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("ACTION_WX_PAY_RESULT");
                intent.setPackage(getPackageName());

                try {
                    System.out.println("onResp => errCode=" + baseResp.errCode + " ;errStr=" + baseResp.errStr + " ;transaction=" + baseResp.transaction + " ;extMsg=" + launchMiniResp.extMsg);
                    UmsPay.getInstance(this).getHandler().handle(this, baseResp);
                    JSONObject result = new JSONObject(extMsg);
                    intent.putExtra("errCode", result.optString("errCode"));
                    intent.putExtra("description", result.optString("errStr"));

                } catch (Exception e) {
                    e.printStackTrace();
                    intent.putExtra("errCode", "-3");
                    intent.putExtra("description", "支付结果未知");
                }

                this.sendBroadcast(intent);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            Intent intent = new Intent("com.milevia.cityparking.action.wx_auth");
            // errCode is put as an int here, unlike the String errCode of the payment broadcasts,
            // so a receiver must read it with the int getter.
            intent.putExtra("errCode",baseResp.errCode);
            intent.putExtra("code",authResp.code);
            intent.setPackage(getPackageName());
            this.sendBroadcast(intent);
        } else if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            return;
        }

        finish();
    }

}
