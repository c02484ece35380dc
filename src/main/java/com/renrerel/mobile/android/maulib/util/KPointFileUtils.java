package com.renrerel.mobile.android.maulib.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the media the user records or picks for upload.
 */
public class KPointFileUtils {
    private static final String TAG = KPointFileUtils.class.getName();
    /** type of a recorded video **/
    private static final int MEDIA_TYPE_VIDEO = 2;
    /** folder of the recorded videos, in the public movies folder **/
    private static final String MEDIA_DIRECTORY_NAME = "vidcorp";

    /**
     * @return path of the folder of the recorded videos
     */
    public static String getOutputMediaFileDirectory() {
        // The folder is in the shared public movies folder, not in app storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                MEDIA_DIRECTORY_NAME).getPath();
    }

    /**
     * Makes the folder of the recorded videos if needed and names a new file in it.
     *
     * @param type 2 for a video
     * @return uri of the new file, or null if the type is not a video or the folder can not be made
     */
    public static Uri getOutputMediaFileUri(int type) {
        // Only videos are supported; any other type gets null.
        if (type != MEDIA_TYPE_VIDEO) {
            return null;
        }
        File mediaStorageDir = new File(getOutputMediaFileDirectory());
        // mkdirs runs only when the folder is missing; a failure yields null rather than a file in
        // a folder that does not exist.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "getOutputMediaFileUri: failed to create directory " + mediaStorageDir);
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device locale. The names are unique only
        // to the second, so two calls in the same second name the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return Uri.fromFile(new File(mediaStorageDir, "VID_" + timeStamp + ".mp4"));
    }

    /**
     * @param context context
     * @param uri     uri of a picked file: a document, a content or a file uri
     * @return path of the file, or null if the uri does not name one
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest". split[0] is the volume or media type, and
            // split[1] is the path or row id.
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is resolved; other volumes fall through to null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download ids are either "raw:" followed by a path, or a number. Anything else
                // makes Long.parseLong throw NumberFormatException.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media documents are always looked up in the video table, whatever their type in
                // split[0].
                return getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * @return the _data column of the first row the query answers, or null
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // The query can return null; the finally block closes the cursor even when
            // getColumnIndexOrThrow throws.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
