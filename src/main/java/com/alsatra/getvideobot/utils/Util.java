/*
 * Makes the GetVideoBot folder at the external storage root when it is absent. mkdir creates only
 * that one level, and its boolean result is ignored.
 */
package com.alsatra.getvideobot.utils;

import android.os.Environment;

import java.io.File;

public class Util {
    public static final String  DIRECTORY_NAME = "GetVideoBot";

    public static void createDirectory() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + DIRECTORY_NAME);
        if (!file.exists())
            file.mkdir();

    }
}
