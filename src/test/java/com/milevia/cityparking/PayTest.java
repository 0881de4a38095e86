/*
 * Tests the WeChat, Alipay and UMS payment calls of the page bridge, plus WeChat login, share and
 * mini-program launch. Requests that reach the WeChat SDK are counted through declined(), the log
 * lines reporting a failed sendReq. WeChat's answers are replayed by wx(), which packs a response
 * into a Bundle, sends it through MMessageActV2 as WeChat would, and creates the app's entry
 * activity from the intent that was started. Each test then checks the JavaScript the main page
 * last evaluated, and for WeChat the app id the entry activity registered with.
 */
package com.milevia.cityparking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.milevia.cityparking.activity.BaseWXEntryActivity;
import com.milevia.cityparking.activity.BaseWXPayEntryActivity;
import com.milevia.cityparking.activity.MainActivity;
import com.milevia.cityparking.fragment.BaseWebFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import common.AdConfig;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import support.AppTestBase;
import umspay.UmsPay;
import umspay.UmsPayParams;

public class PayTest extends AppTestBase {
    MainActivity main;
    WebView wv;
    BaseWebFragment.JSInterface page;

    @Before
    public void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wv = webView(main);
        page = bridge(main);
    }

    long declined() {
        // Every WeChat request the SDK refuses to send in this environment adds one such log line,
        // so the count measures the requests that got that far.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("sendReq failed")).count();
    }

    /** Hands the app's entry activity (WXEntryActivity or WXPayEntryActivity) the answer WeChat would send; returns it. */
    @SuppressWarnings("unchecked")
    Activity wx(String entry, BaseResp resp) throws Exception {
        // The entry class is looked up in the wxapi subpackage of the app package, for example
        // WXPayEntryActivity.
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(main.getPackageName() + ".wxapi." + entry);
        Bundle b = new Bundle();
        // The SDK's own serialisation fills the bundle, so the entry activity parses the bundle as
        // it would a real answer.
        resp.toBundle(b);
        MMessageActV2.Args a = new MMessageActV2.Args();
        a.targetPkgName = main.getPackageName();
        a.targetClassName = target.getName();
        a.bundle = b;
        MMessageActV2.send(main, a);
        // MMessageActV2.send starts the target through the application; that intent is taken here
        // rather than built by hand.
        Intent i = shadowOf(main.getApplication()).getNextStartedActivity();
        // The token extra from ConstantsAPI marks the intent as a message.
        i.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Only create() runs, which is enough for the entry activity to handle the intent and
        // finish.
        return Robolectric.buildActivity(target, i).create().get();
    }

    String appIdOf(Activity act, Class<?> base) throws Exception {
        // Reads the wxApi field of the base entry class, then the appId that the SDK's
        // implementation class holds.
        IWXAPI api = get(base, act, "wxApi");
        return get(Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10"), api, "appId");
    }

    @Test
    public void weChatRequestsGoToTheSdkWithThePagesAppId() throws Exception {
        // Each call stores the app id it was given in AdConfig.wxAppId, so the last call decides
        // the value.
        page.payByWx("wxPay", "p", "pp", "n", "1", "s");
        assertEquals("wxPay", AdConfig.wxAppId);
        page.getOpenId("wxLogin");
        assertEquals("wxLogin", AdConfig.wxAppId);
        page.launchWXMiniProgram("wxMini", "gh_1", "pages/a", 1);
        assertEquals("wxMini", AdConfig.wxAppId);
        page.share("0", "t", "d", "", "https://x.example", "wxShare");
        assertEquals("wxShare", AdConfig.wxAppId);
        // All four requests have been handed to the SDK. The first share passes an empty image
        // URL, so it sends without a download.
        assertEquals(4, declined());
        // The backend serves the logo bytes at /share/t.png. The second share must download this
        // thumbnail first, so the SDK count rises to 5 only afterwards.
        backend.files.put("/share/t.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/logo.png")));
        page.share("1", "t", "d", "https://api.example/share/t.png", "https://x.example", "wxShare2");
        waitUntil(() -> declined() == 5);
        assertEquals(5, declined());
        backend.hold = new CountDownLatch(1);       // the page is left before the thumbnail arrives
        page.share("1", "t", "d", "https://api.example/share/t.png", "https://x.example", "wxShare3");
        // The fragment is removed while the download is held, and the share is still handed to the
        // SDK, as the count of 6 shows.
        main.getSupportFragmentManager().beginTransaction().remove(fragment(main)).commitNow();
        backend.hold.countDown();
        waitUntil(() -> declined() == 6);
        assertEquals(6, declined());
    }

    @Test
    public void wxPayAnswerReachesThePage() throws Exception {
        page.payByWx("wxPay", "p", "pp", "n", "1", "s");
        // Each row gives errCode, errStr and the expected arguments. A null or empty errStr falls
        // back to a text chosen by the code, and a non-empty errStr is passed through.
        String[][] cases = {{"0", null, "'0','支付成功'"}, {"-2", null, "'-2','用户取消'"}, {"-1", "", "'-1','支付失败'"},
                {"-1", "余额不足", "'-1','余额不足'"}};
        for (String[] c : cases) {
            PayResp r = new PayResp();
            r.errCode = Integer.parseInt(c[0]);
            r.errStr = c[1];
            Activity act = wx("WXPayEntryActivity", r);
            assertEquals("wxPay", appIdOf(act, BaseWXPayEntryActivity.class));
            // The entry activity finishes after forwarding the answer.
            assertTrue(act.isFinishing());
            assertEquals("javascript:payResult(" + c[2] + ")", lastJs(main));
        }
    }

    @Test
    public void wxLoginAndMiniProgramAnswersReachThePage() throws Exception {
        page.getOpenId("wxLogin");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c1";
        Activity act = wx("WXEntryActivity", auth);
        assertEquals("wxLogin", appIdOf(act, BaseWXEntryActivity.class));
        // The login answer reaches the page as JSON with errCode 0 and the returned code.
        assertEquals("javascript:getOpenIdCallBack({\"errCode\":0,\"code\":\"c1\"})", lastJs(main));
        // A JSON extMsg supplies errCode and errStr, and any other text such as done ends in the
        // -3 result.
        String[][] cases = {{"{\"errCode\":\"0\",\"errStr\":\"ok\"}", "'0','ok'"}, {"done", "'-3','支付结果未知'"}};
        for (String[] c : cases) {
            WXLaunchMiniProgram.Resp r = new WXLaunchMiniProgram.Resp();
            r.extMsg = c[0];
            wx("WXEntryActivity", r);
            assertEquals("javascript:payResult(" + c[1] + ")", lastJs(main));
        }
        WXLaunchMiniProgram.Resp close = new WXLaunchMiniProgram.Resp();
        close.extMsg = "close_wechat_x";
        wx("WXEntryActivity", close);
        lastJs(main);
        // An extMsg of close_wechat_x triggers one reload of the main WebView instead of a
        // payResult.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void aliAndUmsPayEndInPayResult() throws Exception {
        page.payByAli("app_id=1&biz_content={}");
        waitUntil(() -> shadowOf(wv).getLastEvaluatedJavascript() != null);
        // With the dummy order string either of the two failure results is accepted; the wait
        // covers the answer arriving off the main thread.
        assertTrue(lastJs(main), lastJs(main).matches("javascript:payResult\\('(4000','支付失败|5000','重复请求)'\\)"));
        for (String[] c : new String[][]{{"wx", "01"}, {"ali", "04"}}) {
            page.payByUms(c[0], "tn-" + c[0]);
            UmsPayParams p = UmsPay.getInstance(main).getLastParams();
            // The channel depends on the method: 01 for wx and 04 for ali, placed before the trade
            // number.
            assertEquals(c[1] + "tn-" + c[0], p.channel + p.tn);
            assertEquals("javascript:payResult('-1','支付失败')", lastJs(main));
        }
    }
}
