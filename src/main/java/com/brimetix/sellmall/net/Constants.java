/*
 * Server base URL, the API root built from it, and a default page size.
 */
package com.brimetix.sellmall.net;

public class Constants {
    public static String SerUrl = "https://m.shop.example/";

    public static String getApiUrl() {
        return SerUrl + "api/";
    }

    public static final int DefaultPageSize = 10;
}
