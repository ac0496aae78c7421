/*
 * Receives WeChat's pay result. onCreate hands the launching intent to the SDK with the configured
 * app id and finishes at once, so no screen stays up.
 */
package com.brimetix.sellmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimetix.sellmall.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，以广播ACT_WX_PAY转给ProgressWebView
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Config.WXPAYAPPID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded; their errCode, such as a user cancel, travels as the
        // TAG_PARAM extra.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("ACT_WX_PAY");
            intent.putExtra("TAG_PARAM", resp.errCode);
            sendBroadcast(intent);
        }
    }
}
