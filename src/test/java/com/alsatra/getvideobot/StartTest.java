/*
 * Checks the first start: creating the application starts ClipService, the launcher has Home and
 * History pages and opens the intro, the GetVideoBot folder appears only after the storage grant,
 * and a second launch starts no activity.
 */
package com.alsatra.getvideobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.alsatra.getvideobot.activity.MainActivity;
import com.alsatra.getvideobot.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTwoPagesMakesFolderWhenGrantedAndIntroOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipService.class.getName(), started.getComponent().getClassName());

        MainActivity main = Screens.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        assertEquals(IntroActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        File folder = new File(Environment.getExternalStorageDirectory(), "GetVideoBot");
        // The folder must not exist before the grant, so the launcher can't make it without
        // permission.
        assertFalse(folder.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());

        // The started-activity queue these shadows read is shared, so the first launch's remaining
        // intents are cleared before the second launch is checked.
        shadowOf(main).clearNextStartedActivities();
        assertNull(shadowOf(Screens.launch()).getNextStartedActivity());
    }
}
