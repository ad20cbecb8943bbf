/*
 * Plays one video, whose address comes in the "mediaLink" extra, in a JzvdStd player and starts it
 * as soon as the screen opens. While the screen is resumed, an accelerometer listener from the
 * player library is registered to switch to full screen on tilt, and playback is resumed and
 * paused with the activity lifecycle.
 */
package com.alsatra.getvideobot.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.alsatra.getvideobot.R;

public class PlayerActivity extends AppCompatActivity {

    SensorManager mSensorManager;
    Jzvd.JZAutoFullscreenListener mSensorEventListener;

    JzvdStd videoPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        videoPlayer = findViewById(R.id.videoplayer);
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mSensorEventListener = new Jzvd.JZAutoFullscreenListener();

        Intent intent = getIntent();
        String path = intent.getStringExtra("mediaLink");
        videoPlayer.setUp(path, "GetVideoBot");
        // A simulated tap on the start button begins playback at once; it has to come after setUp,
        // which gives the player its address.
        videoPlayer.startButton.performClick();

    }

    @Override
    protected void onResume() {
        super.onResume();

        Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here and removed in onPause, so the listener only runs while this screen is
        // in front.
        mSensorManager.registerListener(mSensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSensorManager.unregisterListener(mSensorEventListener);
        // Saved playback progress is cleared on each pause, before playback itself is paused.
        Jzvd.clearSavedProgress(this, null);
        Jzvd.goOnPlayOnPause();
    }

    //to use back button on top
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                // After the activity's own back handling, the player library is also told about
                // the back press.
                JzvdStd.backPress();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
