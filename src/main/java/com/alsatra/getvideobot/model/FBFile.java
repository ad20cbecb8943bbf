/*
 * Pairs a Uri with a list of download link strings through plain getters and setters. The list is
 * stored by reference, and any field a constructor does not set stays null.
 */
package com.alsatra.getvideobot.model;

import android.net.Uri;

import java.util.ArrayList;

public class FBFile {
    private Uri fbUri;
    private ArrayList<String> downloadLinks;

    /**
     * Leaves fbUri null.
     */
    public FBFile(ArrayList<String> downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

    /**
     * Sets both fields at once.
     */
    public FBFile(Uri fbUri, ArrayList<String> downloadLinks) {
        this.fbUri = fbUri;
        this.downloadLinks = downloadLinks;
    }

    public FBFile() {

    }

    public Uri getFbUri() {
        return fbUri;
    }

    public void setFbUri(Uri fbUri) {
        this.fbUri = fbUri;
    }

    public ArrayList<String> getDownloadLinks() {
        return downloadLinks;
    }

    public void setDownloadLinks(ArrayList<String> downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

}
