package com.alsatra.getvideobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alsatra.getvideobot.activity.DownloadActivity;
import com.alsatra.getvideobot.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sites.SitesServer;

/** What the tests and the start do as the phone and its user, and read off a screen. */
public class Screens {

    /** Starts the sites' stand-in over the shipped posts and points twitter4j at it. */
    public static SitesServer sites(int port) throws Exception {
        SitesServer sites = SitesServer.start(new File("stubs/posts"), port);
        System.setProperty("twitter4j.restBaseURL", sites.base() + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", sites.base() + "/oauth2/token");
        return sites;
    }

    /** The launcher activity that the manifest's MAIN/LAUNCHER resolves to, started and resumed. */
    public static MainActivity launch() {
        return launcher().get();
    }

    /** As launch, with the controller that can take the activity on to its end. */
    public static ActivityController<MainActivity> launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Text shared into the launcher activity, as a browser shares a link. */
    public static MainActivity share(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        share.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).getComponentInfo().getComponentName());
        return Robolectric.buildActivity(MainActivity.class, share).setup().get();
    }

    /** Waits for the fetch that the Download button started and opens the screen it asks for. */
    public static DownloadActivity awaitDownload(Activity from) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && next.getComponent().getClassName().equals(DownloadActivity.class.getName())) {
                    return Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no download screen opened");
    }

    /** The shown views of the given type under root, in layout order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public static List<String> labels(View root) {
        List<String> labels = new ArrayList<>();
        for (Button button : views(root, Button.class)) labels.add(button.getText().toString());
        return labels;
    }

    public static Button button(View root, String label) {
        for (Button button : views(root, Button.class)) {
            if (button.getText().toString().equals(label)) return button;
        }
        throw new AssertionError("no button " + label + " in " + labels(root));
    }
}
