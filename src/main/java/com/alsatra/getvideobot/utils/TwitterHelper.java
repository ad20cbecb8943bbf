/*
 * Looks up one tweet by the numeric id at the end of its URL and packs its text, poster, thumbnail
 * and mp4 video links into a MediaFile. OAuth2Token first gets an application-only bearer token
 * with the stored key and secret and builds the client configuration from it; fetchMediaDetails
 * then reads the status with that client. A TwitterException is printed and the method goes on
 * with what it has, so the result can hold empty strings and an empty list.
 */
package com.alsatra.getvideobot.utils;

import com.alsatra.getvideobot.model.MediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterHelper {
    private String consumerKey = "";
    private String consumerSecret = "";

    public TwitterHelper(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public MediaFile fetchMediaDetails(String url) {

        Twitter twitter = new TwitterFactory(OAuth2Token()).getInstance();// Gets the Application only Oauth2 config

        String tweetText = "";
        String tweetThumbnail = "";
        String tweetUrl = "";
        String tweetPoster = "";
        ArrayList<String> hqVers = new ArrayList<>();


        try {
            twitter.getOAuth2Token();
            // stripStatus keeps only the last path segment without its query. A segment that is
            // not a number makes parseLong throw NumberFormatException, which this catch block
            // does not handle.
            Status status = twitter.showStatus(Long.parseLong(stripStatus(url)));

            tweetText = status.getText();
            tweetPoster = status.getUser().getScreenName();

            MediaEntity[] media = status.getMediaEntities();
            // Each media entity overwrites the thumbnail and the chosen video URL, so with several
            // entities the last one's values win. hqVers, by contrast, gathers mp4 URLs from all
            // of them.
            for (MediaEntity mediaEntity : media) {
                tweetThumbnail = mediaEntity.getMediaURL();
                MediaEntity.Variant[] variants = mediaEntity.getVideoVariants();

                for (int i = 0; i < variants.length; i++) {
                    if (variants[i].getContentType().equals("video/mp4")) {
                        hqVers.add(variants[i].getUrl());
                        // Sorting and then reversing after each add leaves the list in descending
                        // lexicographic URL order. Doing it inside the loop gives the same final
                        // order as doing it once afterwards.
                        Collections.sort(hqVers);
                        Collections.reverse(hqVers);
                    }
                }

                // A new list is made for each entity, so the running maximum bitrate starts over
                // with each media entity.
                List<Integer> variantslist = new ArrayList<>();

                for (int i = 0; i < variants.length; i++) {
                    if (variants[i].getContentType().equals("video/mp4")) {
                        // maxVariant returns the largest bitrate seen so far, so this variant wins
                        // when its bitrate is at least every earlier mp4 bitrate. For bitrates
                        // 832000, 2176000, 256000, tweetUrl is set at the first two and ends on
                        // the 2176000 URL. A zero-bitrate mp4 sets it as well.
                        if (variants[i].getBitrate() == maxVariant(variantslist, variants[i].getBitrate())) {
                            tweetUrl = variants[i].getUrl();
                        } else if (variants[i].getBitrate() == 0) {
                            tweetUrl = variants[i].getUrl();
                        }
                    }
                }
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return new MediaFile(tweetText, tweetThumbnail, tweetUrl, tweetPoster, hqVers);
    }

    /**
     * Fetches an application-only bearer token, then builds a config that carries it. If the fetch
     * fails, a config like the first, with no token, is returned.
     */
    private Configuration OAuth2Token() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        try {
            builder.setApplicationOnlyAuthEnabled(true);
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            TwitterFactory tf = new TwitterFactory(builder.build());
            Twitter twitter = tf.getInstance();
            // A network or credential failure throws TwitterException here and jumps to the
            // fallback below.
            OAuth2Token token = twitter.getOAuth2Token();

            // The second builder repeats the key settings and adds the fetched token type and
            // access token, so the client built from it sends that token.
            builder = new ConfigurationBuilder();
            builder.setApplicationOnlyAuthEnabled(true);
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);
            builder.setOAuth2TokenType(token.getTokenType());
            builder.setOAuthAccessToken(token.getAccessToken());
        } catch (TwitterException e) {
            e.printStackTrace();
            // The first builder has been built already, and a builder builds only once.
            builder = new ConfigurationBuilder().setApplicationOnlyAuthEnabled(true)
                    .setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret);
        }
        return builder.build();
    }

    public static String stripStatus(String URL) {

        // Splits on / and keeps the last segment, then drops everything from the first ?. For
        // example, user/status/123?s=20 gives 123. A trailing / has no effect, because split
        // discards trailing empty strings.
        String[] parts = URL.split("/");
        String id = parts[parts.length - 1];
        parts = id.split("[?]");
        id = parts[0];

        return id;
    }

    public static int maxVariant(List<Integer> bitrates, int variant) {

        // Appends to the caller's list, so the list keeps growing across calls. It then sorts the
        // list ascending and returns the last element, which is the maximum. For example, [256000]
        // with 832000 becomes [256000, 832000] and returns 832000.
        bitrates.add(variant);
        Collections.sort(bitrates);

        return bitrates.get(bitrates.size() - 1);
    }
}
