package com.brimetix.sellmall;

public class Config {
    public static final String Ver = "1.0";

    // false: debug build (API params in the query string), true: release build (POST)
    public static boolean RELEASE = false;

    public static final String WXPAYAPPID = "wx0000000000000000";
}
