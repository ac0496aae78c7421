// Stand-in for the Umeng share SDK (not served by any registry): hands the media to the
// system's share sheet; only what this app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
