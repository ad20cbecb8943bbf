/*
 * Tests the History page against a real folder. Before each test, openHistory points external
 * storage at a temporary directory, puts an empty video and an empty image in GetVideoBot,
 * launches MainActivity and switches to the second page. It then lays out the gallery so its rows
 * are bound. Each test then taps a row's controls and reads the started intents, toasts, dialogs
 * and files. The image carries the later timestamp, so it sits at position 0 and the video at
 * position 1.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alsatra.getvideobot.activity.MainActivity;
import com.alsatra.getvideobot.activity.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The application shared by the activity, its package manager and the shadows the tests set
     * up.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File video, image;
    private MainActivity main;
    private RecyclerView gallery;

    // FileProvider keeps the roots it first saw, so every test has the same storage
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "getvideobot-storage");

    /** Two files in the folder, the image the newer, and the History page shown. */
    @Before
    public void openHistory() throws Exception {
        // With the permission already granted, MainActivity makes the folder at once and does not
        // ask.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        File folder = new File(STORAGE, "GetVideoBot");
        folder.mkdirs();
        // STORAGE is the same directory for every test, so files that earlier tests left behind
        // are removed first.
        for (File old : folder.listFiles()) old.delete();
        video = new File(folder, "getvideobot-launch.mp4");
        image = new File(folder, "getvideobot-photo.jpg");
        video.createNewFile();
        image.createNewFile();
        // Timestamps 1_000_000_000 and 2_000_000_000 put the image first in the newest-first
        // order.
        video.setLastModified(1_000_000_000L);
        image.setLastModified(2_000_000_000L);
        main = Screens.launch();
        // Drops the intents started during launch, such as the first-start intro, so
        // getNextStartedActivity sees only what the test causes.
        shadowOf(main).clearNextStartedActivities();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Lets the fragment transaction from the page switch run, so the History view exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        gallery = main.findViewById(R.id.gallery_view);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        gallery.measure(1000, 2000);
        gallery.layout(0, 0, 1000, 2000);
    }

    /**
     * A view inside the bound row at the given position; 0 is the image and 1 is the video.
     */
    private View row(int position, int id) {
        return gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Registers an activity in a made-up package that answers ACTION_SEND for the given MIME type,
     * so intent resolution can find it.
     */
    private void installSender(String packageName, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The content URI the app is expected to hand out for a file in GetVideoBot.
     */
    private Uri contentUri(File file) {
        return Uri.parse("content://com.alsatra.getvideobot.provider/GetVideoBot/" + file.getName());
    }

    /**
     * The image row hides the play icon and the video row shows it. A file added later appears
     * only after the page is left and resumed, which brings the count from 2 to 3. The gallery is
     * looked up again because the page's view may have been replaced.
     */
    @Test
    public void listsNewestFirstWithPlayIconOnVideosAndRebuildsOnResume() throws Exception {
        assertEquals(2, gallery.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, row(0, R.id.playButtonImage).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.playButtonImage).getVisibility());

        new File(video.getParentFile(), "getvideobot-new.png").createNewFile();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.gallery_view)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensVideoInPlayerAndImageInViewerOrSaysNoApp() throws Exception {
        row(1, R.id.mainImageView).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.toString(), player.getStringExtra("mediaLink"));

        shadowOf(app).checkActivities(true);
        row(0, R.id.mainImageView).performClick();
        assertEquals("No app found", ShadowToast.getTextOfLatestToast());

        installSender("org.example.gallery", "image/*");
        ComponentName viewer = new ComponentName("org.example.gallery", "org.example.gallery.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        row(0, R.id.mainImageView).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(contentUri(image), view.getData());
        assertEquals("image/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Share wraps an ACTION_SEND in a chooser, carrying the video's type and its content URI as
     * the stream.
     */
    @Test
    public void shareOffersTheFileThroughAChooser() {
        row(1, R.id.shareID).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(contentUri(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Nothing is removed until the positive button is pressed. After the looper runs, the file is
     * gone, a toast confirms it and the list shrinks from 2 to 1.
     */
    @Test
    public void deleteAsksThenRemovesFileAndRow() {
        row(0, R.id.deleteID).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(image.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.getAdapter().getItemCount());
    }

    /**
     * With no matching app, repost toasts and starts nothing. Once three senders are installed,
     * only the WhatsApp one is targeted for the video. The mail app is not among those offered,
     * and the Instagram sender takes only images. The chooser therefore carries WhatsApp as its
     * own intent and no initial intents.
     */
    @Test
    public void repostOffersOnlyTheListedAppsOrSaysNoApp() throws Exception {
        row(1, R.id.repostID).performClick();
        assertEquals("No app found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        installSender("com.whatsapp", "video/*");
        installSender("org.example.mail", "video/*");
        installSender("com.instagram.android", "image/*");
        row(1, R.id.repostID).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getComponent().getPackageName());
        assertEquals(contentUri(video), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    /**
     * An accelerometer is added so the player has a sensor to listen to. The player starts on the
     * tapped file's path right away and holds one listener while resumed, none after pause. The
     * home menu item finishes it.
     */
    @Test
    public void playerPlaysAtOnceFollowsTiltWhileShownAndGoesBackUp() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        row(1, R.id.mainImageView).performClick();
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        JzvdStd player = controller.get().findViewById(R.id.videoplayer);
        assertEquals(video.toString(), player.jzDataSource.getCurrentUrl().toString());
        assertTrue(player.state == Jzvd.STATE_PREPARING || player.state == Jzvd.STATE_PLAYING);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        controller.pause();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        controller.resume();
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
    }
}
