package com.bralevo.unified.externalpage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the file a camera picture is written to when a page asks the player for a file: a
 * time-stamped JPEG in the app's folder under the public pictures directory.
 */
public class PhotoStorageWrapper {

    private static final String IMAGE_PREFIX = "IMG_";
    private static final String IMAGE_SUFFIX = ".jpg";

    /**
     * The folder is created when missing; the file itself is left to the camera.
     */
    public File getImageFile(String packageName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), packageName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(directory, IMAGE_PREFIX + timeStamp + IMAGE_SUFFIX);
    }
}
