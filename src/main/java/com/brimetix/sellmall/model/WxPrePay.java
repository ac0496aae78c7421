/*
 * WeChat app-pay parameters read from JSON; the reserved word package maps onto xpackage.
 */
package com.brimetix.sellmall.model;

import com.google.gson.annotations.SerializedName;

public class WxPrePay {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public long timestamp;
    @SerializedName("package")
    public String xpackage;
    public String sign;
}
