// Stand-in for the Umeng share SDK (not served by any registry): hands the media to the
// system's share sheet; only what this app calls.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
