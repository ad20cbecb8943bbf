/*
 * Checks that ClipService opens MainActivity when a supported link is copied, and not for other
 * clipboard contents. The test takes the service intent that the application started and runs it
 * as the system would. It then copies plain text, a TikTok link and an empty clip in turn. After
 * each change it runs the main looper before looking for a started activity.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alsatra.getvideobot.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipTest {

    @Test
    public void copiedSupportedLinkBringsUpTheLaunchActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // the service App asked for, started as the system starts it
        Intent started = shadowOf(app).getNextStartedService();
        // create and then startCommand (flags 0, start id 1) are the lifecycle steps the system
        // runs, so the service registers its clipboard listener.
        Robolectric.buildService(ClipService.class, started).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "see you at eight"));
        // Clipboard listeners run on the main looper; idling it lets the service react before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.tiktok.com/@dancer/video/6900000000000000001"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Clearing the clip must not start anything, so an empty clip is handled without opening a
        // screen.
        clipboard.clearPrimaryClip();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
