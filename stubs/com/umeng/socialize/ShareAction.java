// Stand-in for the Umeng share SDK (not served by any registry): hands the media to the
// system's share sheet; only what this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** the system's share sheet lists the apps itself */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, media.title);
        if (media instanceof UMWeb) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, media.description + "\n" + ((UMWeb) media).url);
        } else {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_TEXT, media.description);
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(((UMImage) media).imageUrl));
        }
        listener.onStart(null);
        activity.startActivity(Intent.createChooser(send, media.title));
    }
}
