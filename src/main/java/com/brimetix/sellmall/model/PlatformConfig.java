/*
 * Data holder whose only field holds the Welcome entry (key, image, url).
 */
package com.brimetix.sellmall.model;

public class PlatformConfig {
    public Welcome welcome;
}
