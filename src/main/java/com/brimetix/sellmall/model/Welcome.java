/*
 * Welcome entry with key, image and url strings, held by PlatformConfig.
 */
package com.brimetix.sellmall.model;

public class Welcome {
    public String key;
    public String image;
    public String url;
}
