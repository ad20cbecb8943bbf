/*
 * Sets up the launcher screen's two-page pager, makes sure the GetVideoBot folder exists, and
 * opens the intro on the first start only. The folder is made at once when write access to storage
 * is already held. Otherwise it is made later, in the permission callback, and only if the user
 * grants it. The intro flag is stored before the intro starts, so any later onCreate finds it set.
 */
package com.alsatra.getvideobot.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.adapters.FragmentPagesAdapter;
import com.alsatra.getvideobot.intro.IntroActivity;
import com.alsatra.getvideobot.utils.Util;

/**
 * The launcher: Home and History pages, the GetVideoBot folder once storage may be written, and
 * the intro on the first start.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code shared by the permission request and its callback; the callback ignores results
     * that carry any other code.
     */
    private static final int STORAGE_REQUEST = 1;
    /**
     * Key in this activity's private preferences. A missing value reads as false, which means the
     * intro has not been shown yet.
     */
    private static final String INTRO_SHOWN = "intro_shown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page in view is resumed, so a page's
        // onResume runs each time the user swipes to it.
        viewPager.setAdapter(new FragmentPagesAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this));

        // When access is denied here, the folder is not made now; it waits for
        // onRequestPermissionsResult. If the user refuses, it is never made in this activity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Util.createDirectory();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }

        // getPreferences keeps a file for this activity alone, so the flag is not visible to other
        // activities.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (!preferences.getBoolean(INTRO_SHOWN, false)) {
            // The flag is written before the intro starts. Recreating the activity, as on
            // rotation, therefore does not open the intro a second time; apply writes to disk in
            // the background.
            preferences.edit().putBoolean(INTRO_SHOWN, true).apply();
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is cut short. Index 0 is the only permission
        // asked for.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Util.createDirectory();
        }
    }
}
