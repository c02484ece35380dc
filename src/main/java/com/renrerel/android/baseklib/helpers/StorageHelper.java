package com.renrerel.android.baseklib.helpers;

import android.os.Environment;

public class StorageHelper {

    /**
     * @return true if the external storage is mounted for reading and writing
     */
    public static boolean isExternalStorageWritable() {
        // A read-only mount, removed storage or storage shared over USB all fail this check.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
