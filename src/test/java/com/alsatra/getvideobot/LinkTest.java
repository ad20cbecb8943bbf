/*
 * Runs whole fetches against a local SitesServer that serves post pages and media under its own
 * base URL. twitter4j is pointed there too. Each test shares or types a link, waits for
 * DownloadActivity and reads its visible buttons, text, preview and toasts. The download tests
 * also read the requests queued in DownloadManager.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatra.getvideobot.activity.DownloadActivity;
import com.alsatra.getvideobot.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sites.SitesServer;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * A new server for each test; stopSites shuts it down afterwards.
     */
    private SitesServer sites;

    @Before
    public void startSites() throws Exception {
        // Port 0 lets the system pick a free port, which base() then reports.
        sites = Screens.sites(0);
    }

    @After
    public void stopSites() {
        sites.stop();
    }

    /**
     * Shares the link into MainActivity and waits for the download screen that the fetch opens.
     */
    private DownloadActivity open(String link) throws Exception {
        return Screens.awaitDownload(Screens.share(link));
    }

    /**
     * The visible buttons in the download page's layout, in order.
     */
    private static List<String> labels(DownloadActivity screen) {
        return Screens.labels(screen.findViewById(R.id.page_layout));
    }

    /**
     * The text is cut short with "..." and there is one button per mp4 size, smaller first.
     */
    @Test
    public void twitterLinkShowsTextAndOneButtonPerMp4Size() throws Exception {
        DownloadActivity screen = open(sites.base() + "/twitter.com/spacefan/status/1290000000000000001");
        assertEquals("@spacefan: Launch day: the rocket clears the tower and rolls toward the east over the sea, seen from the beach ...",
                ((TextView) screen.findViewById(R.id.tweetText)).getText().toString());
        assertEquals(Arrays.asList("640x360", "1280x720"), labels(screen));
    }

    /**
     * Words before the link are dropped and the query stays. The twitter.com host is not the local
     * one, yet the fetch succeeds because twitter4j's REST base points at the local server.
     */
    @Test
    public void sharedTweetTextFillsFieldWithItsLinkAndFetches() throws Exception {
        MainActivity main = Screens.share("Launch day! https://twitter.com/spacefan/status/1290000000000000001?s=20");
        assertEquals("https://twitter.com/spacefan/status/1290000000000000001?s=20",
                ((EditText) main.findViewById(R.id.url_text)).getText().toString());
        assertEquals(Arrays.asList("640x360", "1280x720"), labels(Screens.awaitDownload(main)));
    }

    /**
     * A post with two files gets one button per file, labelled by kind, and a count toast. A post
     * with one file gets a single Download button, whether or not the page has og:image.
     */
    @Test
    public void instagramPostsGiveLabelledButtonsOrOneDownloadButton() throws Exception {
        assertEquals(Arrays.asList("Photo", "Video"), labels(open(sites.base() + "/instagram.com/p/CAbc456multi/")));
        assertEquals("2 files found", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Download"), labels(open(sites.base() + "/instagram.com/p/CAbc123single/")));
        // a post of one video has no og:image
        assertEquals(Collections.singletonList("Download"), labels(open(sites.base() + "/instagram.com/p/CAbc789video/")));
    }

    @Test
    public void facebookVideoGivesHdAndSdButtons() throws Exception {
        assertEquals(Arrays.asList("HD download", "SD download"),
                labels(open(sites.base() + "/facebook.com/citynews/videos/2900000000000001/")));
    }

    @Test
    public void tiktokVideoGivesOneDownloadButton() throws Exception {
        assertEquals(Collections.singletonList("Download"),
                labels(open(sites.base() + "/tiktok.com/@dancer/video/6900000000000000001")));
    }

    /**
     * Each site's missing post gives no buttons, a "Not found" toast and the 404 art in the
     * preview. Glide loads the art off the main thread, so the loop polls up to 100 times at 50
     * ms, about 5 s. The refused token URL set at the end does not reach other tests, because
     * Screens.sites sets it again in each setup.
     */
    @Test
    public void unknownPostOnEachSiteShowsNotFound() throws Exception {
        for (String link : Arrays.asList("/twitter.com/spacefan/status/999", "/instagram.com/p/gone/",
                "/facebook.com/citynews/videos/999/", "/tiktok.com/@dancer/video/999")) {
            ShadowToast.reset();
            DownloadActivity screen = open(sites.base() + link);
            assertEquals(link, Collections.emptyList(), labels(screen));
            assertEquals(link, "Not found", ShadowToast.getTextOfLatestToast());
            ImageView preview = screen.findViewById(R.id.media_preview);
            for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Glide decodes the image anew, so the 404 art is known by its colour
            assertEquals(link, BitmapFactory.decodeResource(screen.getResources(), R.drawable.ic_404).getPixel(0, 0),
                    ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
        }
        // a refused Twitter token gives the same screen
        System.setProperty("twitter4j.oauth2.tokenURL", sites.base() + "/oauth2/refused");
        ShadowToast.reset();
        assertEquals(Collections.emptyList(), labels(open(sites.base() + "/twitter.com/spacefan/status/1290000000000000001")));
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The socket accepts connections but never replies, so the fetch is still running when the
     * activity is destroyed. Closing the socket then ends the fetch with a failure. The default
     * handler collects exceptions thrown on any thread for up to 40 polls of 50 ms, and the test
     * passes only if none were thrown. The old handler is restored in finally.
     */
    @Test
    public void leavingWhileTheFetchRunsOpensNothing() throws Exception {
        ServerSocket silent = new ServerSocket(0); // takes the request and answers nothing
        ActivityController<MainActivity> home = Screens.launcher();
        ((EditText) home.get().findViewById(R.id.url_text))
                .setText("http://127.0.0.1:" + silent.getLocalPort() + "/tiktok.com/@dancer/video/6900000000000000001");
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            home.get().findViewById(R.id.dl_button).performClick();
            home.pause().stop().destroy();
            silent.close();
            for (int i = 0; i < 40 && crashes.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Presses the labelled button, expects the start toast and returns the request queued last.
     */
    private static ShadowDownloadManager.ShadowRequest press(DownloadActivity screen, String label) {
        Screens.button(screen.findViewById(R.id.page_layout), label).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        return shadowOf(shadow.getRequest(shadow.getRequestCount() - 1));
    }

    /**
     * The SD button queues the 640x360 mp4, titled and saved under GetVideoBot. The home menu item
     * finishes the screen. For the two-file Instagram post, the Video button queues file 2.
     */
    @Test
    public void buttonEnqueuesTheFileIntoTheGetVideoBotFolder() throws Exception {
        DownloadActivity screen = Screens.awaitDownload(Screens.share(sites.base() + "/facebook.com/citynews/videos/2900000000000001/"));
        ShadowDownloadManager.ShadowRequest request = press(screen, "SD download");
        assertEquals(Uri.parse(sites.base() + "/media/facebook/2900000000000001/640x360.mp4"), request.getUri());
        assertEquals("getvideobot-640x360.mp4", request.getTitle());
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/GetVideoBot/getvideobot-640x360.mp4"));

        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());

        screen = Screens.awaitDownload(Screens.share(sites.base() + "/instagram.com/p/CAbc456multi/"));
        assertEquals(Uri.parse(sites.base() + "/media/instagram/CAbc456multi/2.mp4"), press(screen, "Video").getUri());
    }

    /**
     * The title is getvideobot- and then an integer, which may be negative, as in getvideobot--42.
     * The saved file is that title with .mp4 added.
     */
    @Test
    public void tiktokFileGetsARandomMp4Name() throws Exception {
        DownloadActivity screen = Screens.awaitDownload(Screens.share(sites.base() + "/tiktok.com/@dancer/video/6900000000000000001"));
        ShadowDownloadManager.ShadowRequest request = press(screen, "Download");
        assertEquals(Uri.parse(sites.base() + "/media/tiktok/6900000000000000001/video.mp4"), request.getUri());
        assertTrue(request.getTitle().toString(), request.getTitle().toString().matches("getvideobot--?\\d+"));
        assertTrue(request.getDestination().getPath().endsWith("/GetVideoBot/" + request.getTitle() + ".mp4"));
    }
}
