// Stand-in for the Umeng share SDK (not served by any registry): hands the media to the
// system's share sheet; only what this app calls.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    public String title;
    public String description;
    public UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
