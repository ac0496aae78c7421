/*
 * Tests the WeChat app-pay path from the page to its answer. pay builds prepay JSON,
 * Base64-encodes it after the wxapppay: scheme and hands it to the web view client as a link, the
 * way the page starts a payment. One test covers an app id that differs from Config.WXPAYAPPID and
 * a send that fails because WeChat is not installed. The other registers a package under WeChat's
 * name, replays a cancel response through the SDK's own channel and checks that the page gets it
 * as whenWxAppPayResult.
 */
package com.brimetix.sellmall.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.brimetix.sellmall.Config;
import com.brimetix.sellmall.ShopTestBase;
import com.brimetix.sellmall.net.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXPayEntryActivityTest extends ShopTestBase {

    private boolean pay(String appid) {
        String prePay = "{\"appid\":\"" + appid + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2014102720\","
                + "\"noncestr\":\"5K8264ILTK\",\"timestamp\":1412000000,\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BF\"}";
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "wxapppay:" + Base64.encodeToString(prePay.getBytes(), Base64.NO_WRAP));
    }

    @Test
    public void wrongAppIdIsRefusedAndAFailedSendAnswersMinusOne() {
        // A mismatched app id is still reported handled; it shows one toast and loads nothing new.
        assertTrue(pay("wx_other"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Constants.SerUrl, lastUrl());

        // With the right id but no WeChat installed the send fails: a second toast appears and
        // whenWxAppPayResult gets -1.
        assertTrue(pay(Config.WXPAYAPPID));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("javascript:whenWxAppPayResult(-1)", lastUrl());
    }

    @Test
    public void weChatsPayAnswerReachesThePage() throws Exception {
        // WeChat's part: installed with the signature that the SDK checks, answering through the SDK's own channel
        String sdk;
        // Reads the signature value that the SDK checks out of the SDK's own class file;
        // ISO-8859-1 maps each byte to one char, so the regex can search binary data.
        try (InputStream in = MMessageActV2.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            sdk = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(cert.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        // With this meta-data entry the pay request opens in the com.tencent.mm package, as the
        // next assertion checks.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        assertTrue(pay(Config.WXPAYAPPID));
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Starting the payment changes nothing in the page until WeChat answers.
        assertEquals(Constants.SerUrl, lastUrl());

        // The cancel response is packed and addressed to WXPayEntryActivity; the captured intent
        // then reaches a fresh entry activity, which must finish and pass the code on through the
        // ACT_WX_PAY broadcast.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("javascript:whenWxAppPayResult(" + BaseResp.ErrCode.ERR_USER_CANCEL + ")", lastUrl());
    }
}
