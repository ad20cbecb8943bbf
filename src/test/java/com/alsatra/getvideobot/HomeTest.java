/*
 * Tests the Home page's link field. The field is filled from the clipboard when the screen opens.
 * The paste button accepts only text that forms a supported link. The download button rejects bad
 * links with a toast before any fetch starts.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.EditText;

import com.alsatra.getvideobot.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The clipboard of the application the activity runs in, so clips set here are what the
     * activity reads.
     */
    private final ClipboardManager clipboard = (ClipboardManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

    private static String field(MainActivity main) {
        return ((EditText) main.findViewById(R.id.url_text)).getText().toString();
    }

    /**
     * A link on the clipboard fills the field at launch. Pasting plain words toasts "Invalid link"
     * and leaves the field alone. Pasting a clip that holds only a URI also leaves it alone. A
     * valid Instagram link replaces the link already there.
     */
    @Test
    public void fieldIsFilledFromClipboardOnOpenAndPasteChecksTheClip() {
        String link = "https://www.tiktok.com/@dancer/video/6900000000000000001";
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        MainActivity main = Screens.launch();
        assertEquals(link, field(main));

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "just some words"));
        main.findViewById(R.id.paste_button).performClick();
        assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
        assertEquals(link, field(main));

        clipboard.setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/media/1")));
        main.findViewById(R.id.paste_button).performClick();
        assertEquals(link, field(main));

        String instagram = "https://www.instagram.com/p/CAbc123single/";
        clipboard.setPrimaryClip(ClipData.newPlainText("link", instagram));
        main.findViewById(R.id.paste_button).performClick();
        assertEquals(instagram, field(main));
    }

    /**
     * With nothing on the clipboard, paste toasts and the field stays "".
     */
    @Test
    public void pasteWithEmptyClipboardSaysSo() {
        MainActivity main = Screens.launch();
        main.findViewById(R.id.paste_button).performClick();
        assertEquals("The clipboard is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(main));
    }

    @Test
    public void downloadChecksTheLinkBeforeFetching() {
        MainActivity main = Screens.launch();
        EditText field = main.findViewById(R.id.url_text);
        String[][] cases = {
                {"www.twitter.com/spacefan/status/1", "The link must start with https://"},
                {"twitter.com/spacefan/status/1", "The link must start with https://"},
                {"https://twitter.com/spacefan", "Invalid link"},
                {"https://example.com/watch/1", "Invalid link"},
        };
        for (String[] c : cases) {
            field.setText(c[0]);
            main.findViewById(R.id.dl_button).performClick();
            // The case's input is the assertion message, so a failure names the link.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
