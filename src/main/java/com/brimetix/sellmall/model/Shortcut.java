/*
 * One launcher shortcut entry: a title label, an optional intro long label, a target url and an
 * icon.
 */
package com.brimetix.sellmall.model;

public class Shortcut {
    public String title;
    public String intro;
    public String url;
    public String icon;
}
