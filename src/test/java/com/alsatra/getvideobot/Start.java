/*
 * Drives the app under Robolectric step by step and prints each screen in turn: the services
 * started at creation, an optional sites server, the launcher (plain or given a shared link), the
 * storage grant, every intro slide through Done, the download screen and its first button, and
 * then the History page's gallery rows. Each show call first idles the main looper, so posted work
 * runs before views are read. The order matters: history files are copied before the launcher
 * starts, so the gallery can list them, and the folder check follows the grant.
 */
package com.alsatra.getvideobot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alsatra.getvideobot.activity.DownloadActivity;
import com.alsatra.getvideobot.activity.MainActivity;
import com.alsatra.getvideobot.fragments.IntroFragment;
import com.alsatra.getvideobot.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sites.SitesServer;

/**
 * The app's start as a phone does it, under Robolectric: not a test (no assertions, and left out
 * of the normal run by its name). It prints what each screen that opens shows.
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dlink=...] [-Dhistory=folder]
 * With a link, the sites' stand-in serves stubs/posts (on the link's port when the link names this
 * machine) and the link is shared into the launcher activity. With history, that folder's files
 * are put in the GetVideoBot folder first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Number of toasts already printed; show compares it with ShadowToast's running count, so each
     * toast is printed once.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== App created from the manifest: " + app.getClass().getName());
        // Each call removes the intent it returns from the shadow's queue, so the loop drains the
        // queue and ends at null.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("   started service " + service.getComponent().getClassName());
        }
        String link = System.getProperty("link");
        SitesServer sites = null;
        if (link != null) {
            URI uri = URI.create(link);
            int port = "127.0.0.1".equals(uri.getHost()) && uri.getPort() > 0 ? uri.getPort() : 0;
            sites = Screens.sites(port);
            System.out.println("   sites' stand-in at " + sites.base());
        }
        if (System.getProperty("history") != null) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File folder = new File(Environment.getExternalStorageDirectory(), "GetVideoBot");
            folder.mkdirs();
            // listFiles returns null when the property names no readable folder, which makes this
            // loop throw; subfolders are skipped, and COPY_ATTRIBUTES keeps the modification times
            // that the History listing below sorts by.
            for (File file : new File(System.getProperty("history")).listFiles()) {
                if (file.isFile()) Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }

        MainActivity main = link == null ? Screens.launch() : Screens.share(link);
        show(main);
        // Robolectric shows no permission dialog, so when the launcher asks, the grant goes into
        // the shadow package manager and the result is delivered by hand with request code 1.
        if (shadowOf(main).getLastRequestedPermission() != null) {
            System.out.println("   asks for " + shadowOf(main).getLastRequestedPermission().requestedPermissions[0] + ": granted");
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        System.out.println("   GetVideoBot folder made: " + new File(Environment.getExternalStorageDirectory(), "GetVideoBot").isDirectory());

        // what the launcher started so far: the intro, and the download screen if its fetch was quick
        List<Intent> started = new ArrayList<>();
        // All intents are collected first, then handled, so building the intro below can't mix its
        // own starts into this list.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) started.add(next);
        Intent downloadIntent = null;
        for (Intent next : started) {
            // An intent with no component names no class to build, so it is skipped.
            if (next.getComponent() == null) continue;
            // The download intent is only kept here; it is built after the intro has been stepped
            // through.
            if (next.getComponent().getClassName().equals(DownloadActivity.class.getName())) {
                downloadIntent = next;
                continue;
            }
            System.out.println("   next activity: " + next.getComponent().getClassName());
            // Every other started activity is built as IntroActivity from its intent, whatever
            // class the intent names.
            Activity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            show(intro);
            View root = intro.findViewById(android.R.id.content);
            // The loop ends only when Next no longer appears among the labels on the last slide;
            // idling after each click lets the page change run before the next check.
            while (Screens.labels(root).contains("Next")) {
                Screens.button(root, "Next").performClick();
                shadowOf(Looper.getMainLooper()).idle();
                show(intro);
            }
            Screens.button(root, "Done").performClick();
            System.out.println("   Done: intro finishing " + intro.isFinishing());
        }

        if (link != null) {
            // The intent captured from the launcher is used when the fetch had already finished;
            // otherwise awaitDownload supplies the activity for a later fetch.
            Activity download = downloadIntent != null ? Robolectric.buildActivity(DownloadActivity.class, downloadIntent).setup().get()
                    : Screens.awaitDownload(main);
            waitForImages();
            show(download);
            // Only buttons inside page_layout count; pressing the first is expected to queue
            // request 0 in the shadow DownloadManager, which is then read back.
            List<Button> buttons = Screens.views(download.findViewById(R.id.page_layout), Button.class);
            if (!buttons.isEmpty()) {
                System.out.println("   press: " + buttons.get(0).getText());
                buttons.get(0).performClick();
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager)
                        download.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
                System.out.println("   DownloadManager: " + request.getUri() + " as \"" + request.getTitle() + "\" into " + request.getDestination());
                show(download);
            }
        }

        ViewPager pager = main.findViewById(R.id.view_pager);
        // false turns off smooth scrolling, so the page switch is immediate, and the idle lets the
        // page's views be created before they are looked up.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + main.getClass().getSimpleName() + " page: " + pager.getAdapter().getPageTitle(1));
        RecyclerView gallery = main.findViewById(R.id.gallery_view);
        // No window lays the list out, so it is measured by hand; the plain ints act as
        // UNSPECIFIED measure specs, and the 10000-pixel height lets many rows be bound as
        // children.
        gallery.measure(1000, 10000);
        gallery.layout(0, 0, 1000, 10000);
        File[] files = new File(Environment.getExternalStorageDirectory(), "GetVideoBot").listFiles();
        // Newest first by modification time; row i is printed beside files[i] on the assumption
        // that the adapter uses the same order, and listFiles would give null if the folder were
        // missing.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        System.out.println("   " + gallery.getAdapter().getItemCount() + " rows, each a thumbnail with share, delete"
                + " and repost; the folder holds " + files.length + " files, newest first:");
        // Only rows actually laid out are walked, which can be fewer than getItemCount.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View row = gallery.getChildAt(i);
            System.out.println("   row " + i + ": " + files[i].getName() + ", play icon "
                    + (row.findViewById(R.id.playButtonImage).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        if (sites != null) sites.stop();
    }

    /**
     * Gives work on other threads about one second (20 waits of 50 ms), idling the main looper
     * after each wait so the results it posts are run.
     */
    private static void waitForImages() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        System.out.println("== " + activity.getClass().getName() + " (title: " + activity.getTitle()
                + (bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? ", up arrow" : "") + ")");
        View root = activity.findViewById(android.R.id.content);
        for (TextView text : Screens.views(root, TextView.class)) {
            // Button and EditText both extend TextView, so they must be tested before the
            // plain-text branch; plain texts that are empty are not printed.
            if (text instanceof Button) {
                System.out.println("   button: " + text.getText());
            } else if (text instanceof EditText) {
                System.out.println("   field: \"" + text.getText() + "\" (hint: " + text.getHint() + ")");
            } else if (text.getText().length() > 0) {
                System.out.println("   text: " + text.getText());
            }
        }
        for (ImageView image : Screens.views(root, ImageView.class)) {
            if (image.getId() == R.id.media_preview) {
                System.out.println("   image: " + (image.getDrawable() != null ? "shown" : "none"));
            }
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment slide : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // The intro pager resumes only the current page, so isResumed picks the slide on
                // screen.
                if (slide instanceof IntroFragment && slide.isResumed()) {
                    View image = slide.getView().findViewById(R.id.intro_image_view);
                    // The shadow drawable keeps the resource id it was created from, and
                    // getResourceEntryName turns that id into the bare resource name.
                    System.out.println("   slide: " + activity.getResources().getResourceEntryName(
                            shadowOf(image.getBackground()).getCreatedFromResId()));
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
