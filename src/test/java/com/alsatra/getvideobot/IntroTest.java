/*
 * Walks the intro pager and checks its slides and buttons. A slide is identified by the drawable
 * its image was made from, read off the one fragment that is resumed. Next moves through four
 * slides in a fixed order. The last slide offers only Done, and both Done and Skip finish the
 * activity.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alsatra.getvideobot.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /** The slide that is shown: the one resumed fragment. */
    private static int slideImage(IntroActivity intro) {
        // Runs pending fragment work so the resumed state reflects the last button press.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            if (slide.isResumed()) {
                ImageView image = slide.getView().findViewById(R.id.intro_image_view);
                // getCreatedFromResId gives the drawable resource the background was loaded from.
                return shadowOf(image.getBackground()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no slide shown");
    }

    @Test
    public void fourSlidesInOrderAndDoneCloses() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = intro.findViewById(android.R.id.content);
        List<Integer> shown = new ArrayList<>();
        shown.add(slideImage(intro));
        // Three Next presses go from the first slide to the fourth.
        for (int i = 0; i < 3; i++) {
            Screens.button(root, "Next").performClick();
            shown.add(slideImage(intro));
        }
        assertEquals(Arrays.asList(R.drawable.twitter_steps, R.drawable.instagram_steps,
                R.drawable.facebook_steps, R.drawable.tiktok_steps), shown);
        // On the last slide, Done is the only visible button.
        assertEquals(Arrays.asList("Done"), Screens.labels(root));
        Screens.button(root, "Done").performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipCloses() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = intro.findViewById(android.R.id.content);
        // The first slide shows Skip and Next, in layout order.
        assertEquals(Arrays.asList("Skip", "Next"), Screens.labels(root));
        Screens.button(root, "Skip").performClick();
        assertTrue(intro.isFinishing());
    }
}
