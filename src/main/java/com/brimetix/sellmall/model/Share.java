/*
 * Share payload that JSObject parses from decoded JSON: title, text, image and link.
 */
package com.brimetix.sellmall.model;

public class Share {
    public String title;
    public String content;
    public String image;
    public String url;
}
