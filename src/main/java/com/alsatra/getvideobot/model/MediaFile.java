/*
 * Holds the details TwitterHelper collects for one tweet: its text, the poster's screen name, a
 * thumbnail URL, one chosen video URL and a list of alternative mp4 URLs. The values are plain
 * strings behind getters and setters, and the list is kept by reference.
 */
package com.alsatra.getvideobot.model;

import java.util.ArrayList;

public class MediaFile {
    private String tweetText;
    /**
     * URL of the last media entity TwitterHelper saw; an empty string when the tweet had none.
     */
    private String mediaThumb;
    /**
     * The single video URL TwitterHelper picked by bitrate; an empty string, not null, when no mp4
     * variant was found.
     */
    private String mediaUrl;
    private String tweetPoster;
    /**
     * Every mp4 variant URL, in descending string order as TwitterHelper sorts them.
     */
    private ArrayList<String> variations;

    /**
     * All five values are strings or a list of strings, so swapping two string arguments still
     * compiles but fills the wrong fields.
     */
    public MediaFile(String tweetText, String mediaThumb, String mediaUrl, String tweetPoster, ArrayList<String> variations) {
        this.tweetText = tweetText;
        this.mediaThumb = mediaThumb;
        this.mediaUrl = mediaUrl;
        this.tweetPoster = tweetPoster;
        this.variations = variations;
    }

    public MediaFile() {
    }

    public void setTweetText(String tweetText) {
        this.tweetText = tweetText;
    }

    public String getTweetText() {
        return tweetText;
    }

    public void setMediaThumb(String mediaThumb) {
        this.mediaThumb = mediaThumb;
    }

    public String getMediaThumb() {
        return mediaThumb;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setTweetPoster(String tweetPoster) {
        this.tweetPoster = tweetPoster;
    }

    public String getTweetPoster() {
        return tweetPoster;
    }

    public ArrayList<String> getVariations() {
        return variations;
    }

    public void setVariations(ArrayList<String> variations) {
        this.variations = variations;
    }
}
