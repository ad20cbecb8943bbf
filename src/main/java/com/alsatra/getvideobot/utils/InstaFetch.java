/*
 * Scrapes a page with Jsoup and turns the JSON embedded in its HTML into a list of media links,
 * using regular expressions over the raw body text. Each display_resources match is
 * JSON-unescaped, then searched for a video_url if it is marked as a video, or for a src entry if
 * it is not. Links found this way get a vid: or img: prefix in the returned list.
 */
package com.alsatra.getvideobot.utils;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class InstaFetch {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36";

    public static ArrayList<String> fetchLink(String url) {
        Document page = null;

        try {
            page = Jsoup.connect(url).userAgent(USER_AGENT).get();

        } catch (IOException e) {
            Log.d("Instagram Jsoup Error: ", e.getMessage());
            // A failed fetch returns an empty list, not null.
            return new ArrayList<>();
        }
        // The match is non-greedy, so each one ends at the nearest following tracking_token
        // marker, and every display_resources occurrence produces its own match.
        Pattern pattern = Pattern.compile("display_resources(.*?),\"tracking_token");
        Matcher matcher = pattern.matcher(page.body().html());
        List<String> matches = new ArrayList<>();

        while (matcher.find()) {
            String escapedjson = matcher.group();
            // In the page the captured text is escaped, for example \" for quotes. Unescaping it
            // lets the quote-based patterns below match.
            escapedjson = StringEscapeUtils.unescapeJson(escapedjson);
            matches.add(escapedjson);
        }

        List<String> escapedjsonl = new ArrayList<>();

        for (String item : matches) {
            if (item.contains("is_video\":true,")) {
                pattern = Pattern.compile("video_url(.*?)\",");
                matcher = pattern.matcher(item);
                while (matcher.find())
                    escapedjsonl.add(matcher.group());
            }
            if (item.contains("is_video\":false,")) {
                // Captures from a comma-led {"src":" object up to the next }], sequence; the
                // extraction step below takes the second comma-separated field of this capture.
                pattern = Pattern.compile(",\\{\"src\":\"(.*?)\\}\\],");
                matcher = pattern.matcher(item);
                while (matcher.find())
                    escapedjsonl.add(matcher.group());
            }
        }

        // With three or more captures the first one is dropped; with one or two, all of them are
        // kept.
        if (escapedjsonl.size() > 2) {
            escapedjsonl.remove(0);
        }

        ArrayList<String> relLinks = new ArrayList<>();

        for (String item : escapedjsonl) {
            if (item.contains("\"src\"")) {
                // Worked example: for ,{"src":"U","config_width..., splitting on commas gives an
                // empty first field, so index 1 is {"src":"U. Removing braces and quotes leaves
                // src:U, which becomes img:U.
                String[] escapedlinks = item.split(",");
                String result = escapedlinks[1].replaceAll("[\\{\"]", "");
                result = result.replace("src:", "img:");
                relLinks.add(result);
            }
            if (item.contains("video_url")) {
                // Worked example: video_url":"V", is cut at the first ", to give video_url":"V.
                // Removing the quotes leaves video_url:V, which becomes vid:V.
                String videolink = item.split("\",")[0];
                videolink = videolink.replace("\"", "");
                videolink = videolink.replace("video_url:", "vid:");
                relLinks.add(videolink);
            }
        }
        return relLinks;
    }

    public static String getImageUrl(String url){
        String imageUrl="";

        try {
            Document doc = Jsoup.connect(url).userAgent(USER_AGENT).get();
            Elements metaOgImage = doc.select("meta[property=og:image]");
            // Reads the og:image meta tag. A network failure, or a page without it, returns "".
            imageUrl = metaOgImage.attr("content");
        } catch (IOException e) {
            Log.d("Instagram Jsoup Error: ", e.getMessage());
        }

        return imageUrl;
    }
}
