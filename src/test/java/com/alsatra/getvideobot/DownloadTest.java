package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.alsatra.getvideobot.activity.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import sites.SitesServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private SitesServer sites;

    @Before
    public void startSites() throws Exception {
        sites = Screens.sites();
    }

    @After
    public void stopSites() {
        sites.stop();
    }

    private static ShadowDownloadManager.ShadowRequest press(DownloadActivity screen, String label) {
        Screens.button(screen.findViewById(R.id.page_layout), label).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        return shadowOf(shadow.getRequest(shadow.getRequestCount() - 1));
    }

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

    @Test
    public void tiktokFileGetsARandomMp4Name() throws Exception {
        DownloadActivity screen = Screens.awaitDownload(Screens.share(sites.base() + "/tiktok.com/@dancer/video/6900000000000000001"));
        ShadowDownloadManager.ShadowRequest request = press(screen, "Download");
        assertEquals(Uri.parse(sites.base() + "/media/tiktok/6900000000000000001/video.mp4"), request.getUri());
        assertTrue(request.getTitle().toString(), request.getTitle().toString().matches("getvideobot--?\\d+"));
        assertTrue(request.getDestination().getPath().endsWith("/GetVideoBot/" + request.getTitle() + ".mp4"));
    }
}
