/*
 * Downloads a page with Jsoup under a fixed desktop user agent and pulls media URLs out of its raw
 * HTML with plain substring searches. fetchFbLink looks for hd and sd source markers and returns
 * zero, one or two links. getImageUrl cuts an img src out from between two fixed fragments. Both
 * methods assign the shared static page field.
 */
package com.alsatra.getvideobot.utils;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class FBFetch {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36";

    private static Document page;

    public static ArrayList<String> fetchFbLink(String url) {
        ArrayList<String> downloadLinks = new ArrayList<>();
        try {
            page = Jsoup.connect(url).userAgent(USER_AGENT).get();
            String html = page.body().html();

            // hd is checked and added before sd, so when both exist index 0 holds the hd link;
            // when only one exists it sits at index 0.
            if (isAvailable(html, "hd_src:\"", "\",sd_src")) {
                downloadLinks.add(parseLink(html, "hd_src:\"", "\",sd_src"));
            }
            if (isAvailable(html, "sd_src:\"", "\",hd_tag")) {
                downloadLinks.add(parseLink(html, "sd_src:\"", "\",hd_tag"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadLinks;
    }

    public static String getImageUrl(String url){
        String imageUrl="";

        try {
            page = Jsoup.connect(url).userAgent(USER_AGENT).get();
            imageUrl = Parser.unescapeEntities(page.html().split("eo><div class=\"_4lpe _3htz\"><img class=\"_4lpf\" src=\"")[1].split("\" /></div>")[0],true);
        } catch (IOException e) {
            Log.d("Facebook Jsoup Error: ", e.getMessage());
        }

        return imageUrl;
    }

    public static String parseLink(String data, String startTag, String endtag){
        // The cut starts at the start tag itself and ends just before the end tag, then HTML
        // entities are decoded. For example, hd_src:"A",sd_src gives hd_src:"A. If either tag is
        // missing, indexOf gives -1 and substring throws.
        String returnurl = data.substring(data.indexOf(startTag), data.indexOf(endtag));
        returnurl=Parser.unescapeEntities(returnurl,true);

        return returnurl;
    }

    private static boolean isAvailable(String data, String startTag, String endtag){
        // Availability is tested by running parseLink and treating any exception as absent, so a
        // missing tag or an end tag that comes before the start tag gives false.
        try {
            parseLink(data, startTag, endtag);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
