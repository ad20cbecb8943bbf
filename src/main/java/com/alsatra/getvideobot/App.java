package com.alsatra.getvideobot;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App  extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(this);

        // Starts the clipboard watcher whenever the app process starts, not only when an activity
        // opens. A process started in the background may not start a service since Android 8;
        // then the watcher waits for the next process start.
        try {
            startService(new Intent(this, ClipService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
