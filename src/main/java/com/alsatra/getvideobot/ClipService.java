package com.alsatra.getvideobot;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class ClipService extends Service {

    /**
     * This field is read by the inner listener. It stays null until onCreate runs.
     */
    ClipboardManager clipboard;

    // kept so the same instance can be unregistered in onDestroy
    private final ClipListener clipListener = new ClipListener();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener is the same instance that onDestroy removes. A new instance there would not
        // unregister this one.
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    public class ClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged(){
            // A cleared clipboard, or one hidden from an app in the background, gives no clip.
            if (clipboard != null && clipboard.getPrimaryClip() != null){
                // Only the first clip item is checked, as text: its string form hides the text
                // since Android 13.
                String url = clipboard.getPrimaryClip().getItemAt(0).coerceToText(ClipService.this).toString();

                // These hosts match the networks DownloadActivity handles.
                if(url.contains("twitter.com") || url.contains("instagram.com") || url.contains("facebook.com") || url.contains("tiktok.com")) {
                    // Brings up this app's own launch activity whenever a supported link is
                    // copied.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the system clipboard no longer holds a callback into the destroyed
        // service.
        clipboard.removePrimaryClipChangedListener(clipListener);
    }
}
