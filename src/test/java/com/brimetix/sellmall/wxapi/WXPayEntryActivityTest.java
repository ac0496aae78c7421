package com.brimetix.sellmall.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class WXPayEntryActivityTest extends ShopTestBase {

    private boolean pay(String appid) {
        String prePay = "{\"appid\":\"" + appid + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":1412000000,\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "wxapppay:" + Base64.encodeToString(prePay.getBytes(), Base64.NO_WRAP));
    }

    @Test
    public void wrongAppIdIsRefusedAndAFailedSendAnswersMinusOne() {
        assertTrue(pay("wx_other"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Constants.SerUrl, lastUrl());

        assertTrue(pay(Config.WXPAYAPPID));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("javascript:whenWxAppPayResult(-1)", lastUrl());
    }

    @Test
    public void weChatsPayAnswerIsBroadcast() {
        int[] code = {1};
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra("TAG_PARAM", 1);
            }
        }, new IntentFilter("ACT_WX_PAY"));

        // WeChat's part, through the SDK's own channel
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        lastUrl();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, code[0]);
        assertTrue(entry.isFinishing());
    }
}
