/*
 * Wraps a single Uri with a getter and setter; the no-argument constructor leaves it null.
 */
package com.alsatra.getvideobot.model;

import android.net.Uri;

public class TiktokFile {
    private Uri tiktokUri;

    public TiktokFile(Uri tiktokUri) {
        this.tiktokUri = tiktokUri;
    }

    public TiktokFile() {

    }

    public Uri getTiktokUri() {
        return tiktokUri;
    }

    public void setTiktokUri(Uri tiktokUri) {
        this.tiktokUri = tiktokUri;
    }

}
