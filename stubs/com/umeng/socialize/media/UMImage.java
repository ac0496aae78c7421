// Stand-in for the Umeng share SDK (not served by any registry): hands the media to the
// system's share sheet; only what this app calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    public final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
