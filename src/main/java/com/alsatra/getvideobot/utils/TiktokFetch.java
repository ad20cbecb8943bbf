package com.alsatra.getvideobot.utils;

import android.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TiktokFetch {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36";

    /**
     * Reads the video address from the "playAddr" value in the page's embedded JSON. A page that
     * can't be had, or holds no video, gives "".
     */
    public static String fetchTiktokLink(String url) {
        try {
            Document page = Jsoup.connect(url).userAgent(USER_AGENT).get();
            Matcher matcher = Pattern.compile("\"playAddr\":\"(.*?)\"").matcher(page.html());
            if (matcher.find()) {
                return StringEscapeUtils.unescapeJson(matcher.group(1));
            }
        } catch (IOException e) {
            Log.d("TikTok Jsoup Error: ", e.getMessage());
        }
        return "";
    }

    /**
     * Reads the og:image meta tag. A page that can't be had, or has no such tag, gives "".
     */
    public static String getImageUrl(String url) {
        try {
            Document doc = Jsoup.connect(url).userAgent(USER_AGENT).get();
            Element metaOgImage = doc.selectFirst("meta[property=og:image]");
            if (metaOgImage != null) {
                return metaOgImage.attr("content");
            }
        } catch (IOException e) {
            Log.d("TikTok Jsoup Error: ", e.getMessage());
        }
        return "";
    }
}
