/*
 * Pairs a Uri with a list of download link strings through plain getters and setters. Each
 * one-argument constructor sets only its own field and leaves the other null.
 */
package com.alsatra.getvideobot.model;

import android.net.Uri;

import java.util.ArrayList;

public class InstaFile {
    private Uri instaUri;
    private ArrayList<String> downloadLinks;

    /**
     * instaUri stays null.
     */
    public InstaFile(ArrayList<String> downloadLinks) {
        this.downloadLinks=downloadLinks;
    }

    /**
     * downloadLinks stays null, so getDownloadLinks returns null until it is set.
     */
    public InstaFile(Uri instaUri) {
        this.instaUri=instaUri;
    }

    public InstaFile() {

    }

    public Uri getInstaUri() {
        return instaUri;
    }

    public void setInstaUri(Uri instaUri) {
        this.instaUri=instaUri;
    }

    public ArrayList<String> getDownloadLinks() {
        return downloadLinks;
    }

    public void setDownloadLinks(ArrayList<String> downloadLinks) {
        this.downloadLinks=downloadLinks;
    }
}
