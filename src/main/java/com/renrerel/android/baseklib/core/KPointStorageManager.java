/*
 * Lays out kapsule storage under the app's internal files directory (kapsules/view, kapsules/list,
 * kapsules/analytics) and its external files directory (uploads, kapsules). Each directory is
 * created on demand through confirmDir, and a KPointApiException is thrown when that fails. The
 * getters build on one another: getKapsuleViewMetaInfoDir calls getKapsuleViewDir, which calls
 * getKapsulesViewDir and then getInternalStorageDir, so calling any getter can create its parent
 * directories. unzipPackage decrypts an offline bundle stored at view/<id>/<id> with the app
 * secret, splits it into per-key JSON files in view/<id>/metainfo, and unpacks bookmark images
 * from list/<id>/bookmarks.zip into metainfo/images. Deletions rename a directory to a
 * timestamp-suffixed name and then remove it recursively with rmdir; the remaining helpers save,
 * read and zip plain files.
 */
package com.renrerel.android.baseklib.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.helpers.StorageHelper;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.IKPointStorageManagerListener;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class KPointStorageManager implements IKPointStorageManager {
    // directory names
    public static final String KAPSULES_DIR = "kapsules";
    public static final String KAPSULES_UPLOAD_DIR = "uploads";
    public static final String KAPSULES_VIEW_DIR = "view";
    public static final String KAP_THUMNAILS_DIR = "images";
    public static final String KAPSULES_LISTING_DIR = "list";
    public static final String KAPSULES_ANALYTICS_DIR = "analytics";
    public static final String KAPSULE_AS_DIR = "as";
    public static final String KAPSULE_SS_DIR = "ss";
    public static final String KAP_MEDIA_DIR = "media";
    public static final String KAP_METAINFO_DIR = "metainfo";

    // filenames and json keys (used for pulling appropriate data)
    public static final String KAPSULE_FILE_KEY = "kapsule.json";
    /**
     * Each *_JSON_KEY names a top-level field of the decrypted bundle, and the *_FILE_KEY beside
     * it names the file in the metainfo directory that unzipPackage writes that field's value to;
     * readKapPlayBackFile later reads those files by the same names.
     */
    public static final String KAPSULE_JSON_KEY = "kapsule";
    public static final String KAPSULE_THUMB_FILE_KEY = "thumb.jpg";
    public static final String PLAYBACK_INFO_FILE_KEY = "playbackinfo.json";
    public static final String PLAYBACK_INFO_JSON_KEY = "playbackinfo";
    public static final String META_INFO_FILE_KEY = "metainfo.json";
    public static final String META_INFO_JSON_KEY = "metainfo";
    public static final String TIMELINE_FILE_KEY = "timeline.json";
    public static final String TIMELINE_JSON_KEY = "timeline";
    public static final String IMAGINDEX_FILE_KEY = "imageindex.json";
    public static final String IMAGINDEX_JSON_KEY = "imageindex";
    public static final String ASINDEX_FILE_KEY = "asindex.json";
    public static final String ASINDEX_JSON_KEY = "asindex";
    public static final String SCRIBBLE_FILE_KEY = "scribble.json";
    public static final String SCRIBBLE_JSON_KEY = "scribble";
    public static final String BOOKMARKS_FILE_KEY = "bookmarks.json";
    public static final String BOOKMARKS_JSON_KEY = "bookmarks";
    public static final String COMMENTS_FILE_KEY = "comments.json";
    public static final String COMMENTS_JSON_KEY = "comments";
    public static final String QUESTIONS_FILE_KEY = "questions.json";
    public static final String QUESTIONS_JSON_KEY = "questions";
    public static final String QUIZ_FILE_KEY = "quiz.json";
    public static final String QUIZ_JSON_KEY = "quiz";
    public static final String TRANSCRIPT_FILE_KEY = "transcript.json";
    public static final String TRANSCRIPT_JSON_KEY = "transcript";
    public static final String ANNOTATIONS_FILE_KEY = "annotations.json";
    public static final String ANNOTATIONS_JSON_KEY = "annotations";
    public static final String KEY = "key";
    public static final String MASTER_M3U8 = "master.m3u8";
    public static final String PLAYLIST_M3U8 = "playlist.m3u8";
    /**
     * getKapsuleZipPath appends this suffix directly to the kapsule id with no separator, so id
     * "abc" gives the file name "abcoffline" inside view/abc/media.
     */
    public static final String MINI_OKAP = "offline";

    private static final int FIXED_BYTE_PADDING = 24;
    private static final int FIXED_EXTRA_PADDING = 32;
    private static final int FIXED_OFFSET_LENGTH_PADDING = 8;
    private static final int FIXED_SECRET_TOKEN_PADDING = 16;

    private static final String TAG = KPointStorageManager.class.getCanonicalName();

    /**
     * Process-wide single instance; every path below is resolved through the context and secrets
     * held by the config captured when this instance was first built.
     */
    private static KPointStorageManager _instance;
    private KPointConfig config;

    private KPointStorageManager(KPointConfig config) {
        this.config = config;
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances. The
     * config passed on later calls is ignored, because the instance created by the first call is
     * returned unchanged.
     */
    public static synchronized KPointStorageManager getInstance(KPointConfig config) {
        if (_instance == null) {
            _instance = new KPointStorageManager(config);
        }
        return _instance;
    }

    /**
     * Resolves <filesDir>/kapsules and creates it when absent. The view, list and analytics
     * getters are all rooted here, so a failure at this step surfaces from each of them as
     * CANT_CREATE_KAPSULE_DIR.
     */
    private File getInternalStorageDir() {
        File file = config.getApplicationContext().getFilesDir();
        File kapsulesDir = new File(file, KAPSULES_DIR);

        if (!confirmDir(kapsulesDir)) {
            Log.e(TAG, "Unable to create " + kapsulesDir + " in internal storage");
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return kapsulesDir;
    }

    public File getExternalStorageDir() {
        // Writability is checked before the path is touched, so unwritable storage fails with its
        // own error code rather than with a later I/O error.
        if (!StorageHelper.isExternalStorageWritable()) {
            Log.w(TAG, "External storage is not writable");
            throw new KPointApiException(KPointErrorCode.EXTERNAL_STORAGE_NOT_WRITABLE);
        }

        File file = config.getApplicationContext().getExternalFilesDir(null);

        // getExternalFilesDir returns null when shared storage is unavailable; that case and a
        // path that is not a directory both map to EXTERNAL_STORAGE_NOT_FOUND.
        if (file == null || !file.isDirectory()) {
            Log.w(TAG, "Storage card not found " + file);
            throw new KPointApiException(KPointErrorCode.EXTERNAL_STORAGE_NOT_FOUND);
        }

        File kapsulesDir = new File(file, KAPSULES_DIR);

        if (!confirmDir(kapsulesDir)) {
            Log.e(TAG, "Unable to create " + kapsulesDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return kapsulesDir;
    }

    /**
     * Runs the same checks as getExternalStorageDir but returns the external files root itself,
     * not its kapsules child. As a result uploads/ sits beside kapsules/, and
     * deleteAllKapsuleData, which removes only <external>/kapsules, leaves pending uploads in
     * place.
     */
    public File getExternalUploadDir() {
        if (!StorageHelper.isExternalStorageWritable()) {
            Log.w(TAG, "External storage is not writable");
            throw new KPointApiException(KPointErrorCode.EXTERNAL_STORAGE_NOT_WRITABLE);
        }

        File file = config.getApplicationContext().getExternalFilesDir(null);
        if (file == null || !file.isDirectory()) {
            Log.w(TAG, "Storage card not found " + file);
            throw new KPointApiException(KPointErrorCode.EXTERNAL_STORAGE_NOT_FOUND);
        }

        return file;
    }

    @Override
    public File getUploadKapsuleDir() {
        File externalDir = getExternalUploadDir();
        File uploadsDir = new File(externalDir, KAPSULES_UPLOAD_DIR);

        if (!confirmDir(uploadsDir)) {
            Log.e(TAG, "Unable to create " + uploadsDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULES_UPLOAD_DIR);
        }

        return uploadsDir;
    }

    @Override
    public File getKapsulesViewDir() {
        File directory = getInternalStorageDir();
        File viewDir = new File(directory, KAPSULES_VIEW_DIR);

        if (!confirmDir(viewDir)) {
            Log.e(TAG, "Unable to create " + viewDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return viewDir;
    }

    @Override
    public File getKapsulesAnalyticsDir() {
        File directory = getInternalStorageDir();
        File analyticsDir = new File(directory, KAPSULES_ANALYTICS_DIR);

        if (!confirmDir(analyticsDir)) {
            Log.e(TAG, "Unable to create " + analyticsDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULES_ANALYTICS_DIR);
        }

        return analyticsDir;
    }

    @Override
    public File getKapsulesListDir() {
        File directory = getInternalStorageDir();
        File listDir = new File(directory, KAPSULES_LISTING_DIR);

        if (!confirmDir(listDir)) {
            Log.e(TAG, "Unable to create " + listDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return listDir;
    }

    @Override
    public File getKapsuleListDir(Kapsule kapsule) {
        File kapsulesDir = getKapsulesListDir();
        // Per-kapsule list directory, kapsules/list/<id>; it is created when missing, so it exists
        // whenever this returns.
        File kapsuleDir = new File(kapsulesDir, kapsule.getKapsule_id());

        if (!confirmDir(kapsuleDir)) {
            Log.e(TAG, "Unable to get " + kapsuleDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return kapsuleDir;
    }

    @Override
    public File getKapsuleViewDir(Kapsule kapsule) {
        File viewsDir = getKapsulesViewDir();
        File viewsKapsuleDir = new File(viewsDir, kapsule.getKapsule_id());

        if (!confirmDir(viewsKapsuleDir)) {
            Log.e(TAG, "Unable to get " + viewsKapsuleDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return viewsKapsuleDir;
    }

    @Override
    public File getKapsuleSSDirectory(Kapsule kapsule) {
        File file = getKapsulesViewDir(), ssDir;
        // The id and the subfolder are joined into one child path, so the mkdirs call inside
        // confirmDir also creates view/<id> when that is missing.
        ssDir = new File(file.getAbsolutePath(), kapsule.getKapsule_id() + "/" + KAPSULE_SS_DIR);
        if (!confirmDir(ssDir)) {
            Log.e(TAG, "Unable to create " + ssDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }
        return ssDir;
    }

    @Override
    public File getKapsuleASDirectory(Kapsule kapsule) {
        File file = getKapsulesViewDir(), asDir;
        asDir = new File(file.getAbsolutePath(), kapsule.getKapsule_id() + "/" + KAPSULE_AS_DIR);
        if (!confirmDir(asDir)) {
            Log.e(TAG, "Unable to create " + asDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }
        return asDir;
    }

    @Override
    public File getKapsuleBookmarDir(Kapsule kapsule) {
        File listDir = getKapsulesListDir();
        // Bookmarks live in the list tree (list/<id>/bookmarks), not the view tree. unzipPackage
        // reads bookmark images from this path with ".zip" appended, for example
        // list/abc/bookmarks.zip. Calling this getter also creates the bookmarks folder.
        File bookmarksDir = new File(listDir, kapsule.getKapsule_id() + "/" + "bookmarks");

        if (!confirmDir(bookmarksDir)) {
            Log.e(TAG, "Unable to get " + bookmarksDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }

        return bookmarksDir;
    }

    public File getKapsuleViewMetaInfoDir(Kapsule kapsule) {
        File kapViewsDir = getKapsuleViewDir(kapsule);
        // The metainfo folder holds the JSON files split out of the bundle by unzipPackage and,
        // under images/, the unpacked bookmark images.
        File metaInfoDir = new File(kapViewsDir, KAP_METAINFO_DIR);
        if(!confirmDir(metaInfoDir)) {
            Log.e(TAG, "Unable to get " + metaInfoDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }
        return metaInfoDir;
    }

    @Override
    public File getKapsuleViewMediaDir(Kapsule kapsule) {
        File kapViewsDir = getKapsuleViewDir(kapsule);
        File mediaDir = new File(kapViewsDir,  KAP_MEDIA_DIR);
        if(!confirmDir(mediaDir)) {
            Log.e(TAG, "Unable to get " + mediaDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULE_DIR);
        }
        return mediaDir;
    }

    /**
     * Returns true for an existing directory. Returns false when a plain file already occupies the
     * path, because mkdirs cannot replace it. Otherwise returns whether mkdirs created the whole
     * chain, so every getter above can treat false as a failure to create.
     */
    private boolean confirmDir(File file) {
        if (file.isDirectory()) {
            return true;
        }

        return !file.exists() && file.mkdirs();
    }

    @Override
    public File saveUploadFile(String kapDirName, String uploadDataStr, String fileName) {
        // Data is written to <external files>/uploads/<kapDirName>/<fileName>, overwriting any
        // earlier file of that name; a null return means saveFile caught an exception.
        File uploadDir = getUploadKapsuleDir();
        File kapDir = new File(uploadDir, kapDirName);

        if (!confirmDir(kapDir)) {
            Log.e(TAG, "Unable to create " + kapDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULES_ANALYTICS_DIR);
        }

        return saveFile(kapDir, fileName, uploadDataStr);
    }

    @Override
    public File saveAnalyticsFile(Kapsule kapsule, String fileData, String fileName) {
        File analDir = getKapsulesAnalyticsDir();
        // Analytics files are grouped per kapsule as analytics/<id>/<fileName>;
        // getAllAnalyticsFiles later collects them one level below analytics.
        File kapDir = new File(analDir, kapsule.getKapsule_id());

        if (!confirmDir(kapDir)) {
            Log.e(TAG, "Unable to create " + kapDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULES_ANALYTICS_DIR);
        }

        return saveFile(kapDir, fileName, fileData);
    }

    @Override
    public File saveMiniOkapFile(String kapIdDir, String miniOkapStr, String miniOkapFilename) {
        File analDir = getKapsulesViewDir();
        File kapDir = new File(analDir, kapIdDir);

        if (!confirmDir(kapDir)) {
            Log.e(TAG, "Unable to create " + kapDir);
            throw new KPointApiException(KPointErrorCode.CANT_CREATE_KAPSULES_ANALYTICS_DIR);
        }
        // The text is passed through KPointConfig.encrypt with the app secret before it is
        // written, so only the encrypted form reaches disk; unzipPackage and
        // validateOfflineBundleForKapsuleDownload use KPointConfig.decrypt with the same secret.
        String kapsuleSecret = config.getKPointAppSecret();
        String encPlaylistData = KPointConfig.encrypt(miniOkapStr, kapsuleSecret);

        return saveFile(kapDir, miniOkapFilename, encPlaylistData);
    }

    private byte[] generateHmacBin(String key, String data) {
        try {
            // Key and data are turned into bytes with the platform default charset. A missing
            // algorithm or a rejected key is logged and yields null rather than an exception, so
            // callers must handle a null digest.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(keySpec);
            return mac.doFinal(data.getBytes());
        } catch (InvalidKeyException e) {
            Log.e(TAG, "stringToBase64HMACMD5: ", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "stringToBase64HMACMD5: ", e);
        }
        return null;
    }

    // HMAC of "checksum:downloadToken" keyed with the device id
    private byte[] generateSecurePadding(Kapsule kapsule) {
        // For checksum "abc" and token "t1" the MAC input is "abc:t1". It is keyed with the device
        // id, so the same kapsule gives a different value on each device. An HmacMD5 digest is 16
        // bytes long.
        String paddingData = kapsule.getChecksum() + ":" + kapsule.getDownloadToken();
        return generateHmacBin(config.getAndroidDeviceId(), paddingData);
    }

    /**
     * Reads the first 8 bytes as a big-endian long, so the array must hold at least 8 bytes.
     * Masking with 0xff stops a negative byte from sign-extending; for example {0,0,0,0,0,0,1,2}
     * gives (1 << 8) + 2 = 258, and a byte of -1 contributes 255.
     */
    private long getLongFromByteArray(byte[] arry) {
        int intByteSize = 8;
        long value = 0;
        for (int i = 0; i < intByteSize; i++) {
            value = (value << 8) + (arry[i] & 0xff);
        }
        return value;
    }

    @Override
    public File saveFile(File kapDir, String filename, String data) {
        try {
            // Missing parent directories are created here, so callers may pass a directory that
            // does not exist yet.
            if (!kapDir.exists()) {
                kapDir.mkdirs();
            }
            File saveFile = new File(kapDir, filename);

            if (!saveFile.exists())
                saveFile.createNewFile();

            FileOutputStream savefis = null;
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // content completely. The bytes use the platform default charset, which is UTF-8 on
            // Android and matches readFile.
            savefis = new FileOutputStream(saveFile);
            savefis.write(data.getBytes());
            savefis.close();

            Log.d(TAG, "saveFile: File " + saveFile.getAbsolutePath() + " saved..");
            return saveFile;
        } catch (Exception e) {
            Log.w(TAG, "saveFile - " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public void unzipPackage(Kapsule kapsule, IKPointStorageManagerListener listener) {
        // The encrypted bundle sits at view/<id>/<id>, a file named after the kapsule inside its
        // own view folder; its parts are written to view/<id>/metainfo.
        File kapZipFileDir = new File(getKapsulesViewDir(),
                kapsule.getKapsule_id());
        String unzippedLocation = kapZipFileDir.getAbsolutePath();
        String unzippedFileName = kapsule.getKapsule_id();
        String kapsuleZipLocation = unzippedLocation + "/" + unzippedFileName;
        File metaInfoDir = getKapsuleViewMetaInfoDir(kapsule);
        unzipPackage(kapsuleZipLocation, metaInfoDir, kapsule, listener);
    }

    private void unzipPackage(String kapZipfilePath, File destinationPath,
                              Kapsule kapsuleObj, IKPointStorageManagerListener listener) {
        // Runs in two stages: first the decrypted JSON is split into files in destinationPath,
        // then bookmark images are unpacked into destinationPath/images. Each stage catches its
        // own errors, so a failure in one does not stop the other.
        String metaInfoFileLoc = destinationPath.getAbsolutePath();
        File tokenFile = new File(kapZipfilePath);
        String tokenFileData = null;
        try {
            // readFile returns null rather than throwing when the file is missing, and that null
            // is passed on to decrypt unchanged.
            tokenFileData = readFile(tokenFile);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        String kapsuleSecret = config.getKPointAppSecret();
        String zipFileText = KPointConfig.decrypt(tokenFileData, kapsuleSecret);
        try {
            // Each recognised top-level key is copied to its own file in destinationPath, and an
            // absent key is simply skipped. getString also turns nested objects or arrays into
            // their JSON text, so each file receives valid JSON for that value.
            JSONObject obj = new JSONObject(zipFileText);
            if (obj.has(KAPSULE_JSON_KEY)) {
                String str_KAPSULE_JSON_KEY = obj.getString(KAPSULE_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, KAPSULE_FILE_KEY,
                        str_KAPSULE_JSON_KEY);
            }

            if (obj.has(PLAYBACK_INFO_JSON_KEY)) {
                String str_PLAYBACK_INFO_JSON_KEY = obj.getString(PLAYBACK_INFO_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, PLAYBACK_INFO_FILE_KEY,
                        str_PLAYBACK_INFO_JSON_KEY);
            }

            if (obj.has(META_INFO_JSON_KEY)) {
                String str_METAINFO_JSON_KEY = obj.getString(META_INFO_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, META_INFO_FILE_KEY,
                        str_METAINFO_JSON_KEY);
            }

            if (obj.has(TIMELINE_JSON_KEY)) {
                String str_TIMELINE_JSON_KEY = obj.getString(TIMELINE_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, TIMELINE_FILE_KEY,
                        str_TIMELINE_JSON_KEY);
            }

            if (obj.has(IMAGINDEX_JSON_KEY)) {
                String str_IMAGINDEX_JSON_KEY = obj.getString(IMAGINDEX_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, IMAGINDEX_FILE_KEY,
                        str_IMAGINDEX_JSON_KEY);
            }

            if (obj.has(ASINDEX_JSON_KEY)) {
                String str_ASINDEX_JSON_KEY = obj.getString(ASINDEX_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, ASINDEX_FILE_KEY,
                        str_ASINDEX_JSON_KEY);
            }

            if (obj.has(SCRIBBLE_JSON_KEY)) {
                String str_SCRIBBLE_JSON_KEY = obj.getString(SCRIBBLE_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, SCRIBBLE_FILE_KEY,
                        str_SCRIBBLE_JSON_KEY);
            }

            if (obj.has(BOOKMARKS_JSON_KEY)) {
                String str_BOOKMARKS_JSON_KEY = obj.getString(BOOKMARKS_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, BOOKMARKS_FILE_KEY,
                        str_BOOKMARKS_JSON_KEY);
            }

            if (obj.has(COMMENTS_JSON_KEY)) { String str_COMMENTS_JSON_KEY = obj.getString(COMMENTS_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, COMMENTS_FILE_KEY,
                        str_COMMENTS_JSON_KEY);
            }

            if (obj.has(QUESTIONS_JSON_KEY)) {
                String str_QUESTIONS_JSON_KEY = obj.getString(QUESTIONS_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, QUESTIONS_FILE_KEY,
                        str_QUESTIONS_JSON_KEY);
            }

            if (obj.has(QUIZ_JSON_KEY)) {
                String str_QUIZ_JSON_KEY = obj.getString(QUIZ_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, QUIZ_FILE_KEY,
                        str_QUIZ_JSON_KEY);
            }

            if (obj.has(TRANSCRIPT_JSON_KEY)) {
                String str_TRANSCRIPT_JSON_KEY = obj.getString(TRANSCRIPT_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, TRANSCRIPT_FILE_KEY,
                        str_TRANSCRIPT_JSON_KEY);
            }

            if (obj.has(ANNOTATIONS_JSON_KEY)) {
                String str_ANNOTATIONS_JSON_KEY = obj.getString(ANNOTATIONS_JSON_KEY);
                // Save the file to disk
                saveFile(destinationPath, ANNOTATIONS_FILE_KEY,
                        str_ANNOTATIONS_JSON_KEY);
            }
        } catch (JSONException e) {
            // Malformed bundle text only logs here; files already written for earlier keys stay in
            // place, and the image extraction below still runs.
            Log.w(TAG, "unzipPackage - " + e.getLocalizedMessage());
        } catch (KPointApiException e) {
            Log.w(TAG, "unzipPackage - " + e.getLocalizedMessage());
        }
        // One 1024-byte buffer is reused for every entry; each read copies only the count bytes it
        // filled.
        byte[] buffer = new byte[1024];

        File ssImagesDir = new File(destinationPath, KAP_THUMNAILS_DIR);
        // The images folder is created before any entry is written, so flat entry names can be
        // opened directly below it.
        ssImagesDir.mkdirs();

        String sukTmp = ssImagesDir.getAbsolutePath();
        try {
            FileInputStream fileInputStream = new FileInputStream(
                    getKapsuleBookmarDir(kapsuleObj).toString() + ".zip");
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                    fileInputStream));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                Log.d(TAG, "filename : " + filename);
                // Each entry is resolved against the images folder and skipped unless its
                // canonical path stays below that folder. "a.jpg" is kept, while "../a.jpg"
                // resolves to the parent of images and is skipped.
                if (!isInsideDir(ssImagesDir, new File(ssImagesDir, filename))) {
                    Log.w(TAG, "unzipPackage - skipping entry outside images dir: " + filename);
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(sukTmp + filename);
                    fmd.mkdirs();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(sukTmp + "/"
                        + filename);
                int count;
                // Copies the current entry until read returns -1, which ZipInputStream reports at
                // the end of that entry rather than at the end of the archive.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (KPointApiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called whether or not either stage succeeded, so this callback means only that the
        // attempt is finished, not that the files are present.
        listener.OnUnzipKapsuleSuccess();
    }

    private boolean isInsideDir(File dir, File file) throws IOException {
        // The separator appended to the base stops a sibling that shares a prefix from matching.
        // With dir /x/images the base is "/x/images/", so /x/images2/a.jpg fails and so does the
        // folder itself, /x/images.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public boolean isFileExistsAtPath(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return false;
        return true;
    }

    @Override
    public String readKapPlayBackFile(Kapsule kapsule, String fileName) {
        String tempFileName = getFilePathForKapsulePlayBackFiles(kapsule, fileName);
        File f = new File(tempFileName);
        return readFile(f);
    }

    @Override
    public String readFile(File file) {
        // Stays null unless the whole file is read, so any read failure is reported to the caller
        // as null.
        String text = null;
        try {
            FileInputStream is = new FileInputStream(file);
            InputStreamReader isR = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(isR);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each terminator and one "\n" is appended per line. The result
                // therefore always ends with a newline when the file has any content, and CRLF
                // line endings come back as LF. An empty file gives "".
                builder.append(line).append(
                        "\n");
            }
            text = builder.toString();
            reader.close();
            return text;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return text;
    }

    @Override
    public byte[] readBinaryFile(String path, int offset, int size) {
        // The array always has the requested size. Bytes that skip or read do not reach, because
        // of a short file or a read error, stay zero, so callers cannot tell padding from data.
        byte[] bytes = new byte[size];
        try {
            FileInputStream inputStream = new FileInputStream(path);
            inputStream.skip(offset);
            inputStream.read(bytes, 0, size);
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readBinaryFile#FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "readBinaryFile#IOException: " + e.getMessage());
        }
        return bytes;
    }

    @Override
    public String readAnalyticsFile(Kapsule kapsule,
                                    String analyticFileName) {
        // Resolves analytics/<id>/<analyticFileName>, the same layout that saveAnalyticsFile
        // writes.
        String path = getKapsulesAnalyticsDir().getAbsolutePath() + "/"
                + kapsule.getKapsule_id();
        String filename = path + "/" + analyticFileName;
        return readFile(new File(filename));
    }

    @Override
    public String readUploadFile(String kapDirName, String fileName) {
        String path = getUploadKapsuleDir().getAbsolutePath() + "/" + kapDirName;
        String filename = path + "/" + fileName;

        return readFile(new File(filename));
    }

    @Override
    public void deleteKapsule(Kapsule kapsule) {
        // getKapsuleViewDir creates the folder when it is absent, so the rename always has a
        // source.
        File kapViewDir = getKapsuleViewDir(kapsule);
        if (kapViewDir != null) {
            String oldName = kapViewDir.getAbsolutePath();
            // The folder is first renamed to its path plus the current milliseconds, for example
            // view/abc becomes view/abc<millis>, so the original name is free at once and the next
            // getter call recreates it empty. If the rename fails, rmdir sees no directory at the
            // new name and the old folder stays.
            File newName = new File(oldName + System.currentTimeMillis());
            kapViewDir.renameTo(newName);
            rmdir(newName.getAbsolutePath());
        }
        File kapListDir = getKapsulesListDir();
        // The list folder is not created here; when it is missing, the rename fails and rmdir
        // returns false without deleting anything.
        File kapDir = new File(kapListDir, kapsule.getKapsule_id());
        String oldName = kapDir.getAbsolutePath();
        File newName = new File(oldName + System.currentTimeMillis());
        kapDir.renameTo(newName);
        rmdir(newName.getAbsolutePath());
        // After both folders are gone, CPHelper.deleteKapsuleProvider is given this kapsule's id
        // with false.
        CPHelper.deleteKapsuleProvider(kapsule.getKapsule_id(), false, config);
    }

    @Override
    public void deleteAllKapsuleData() {
        // External data is handled first, and getExternalStorageDir throws when storage is
        // unwritable or missing, so internal data is then left untouched. Uploads live outside
        // <external>/kapsules and survive this call.
        File kapExternalDir = getExternalStorageDir();
        File kapExternalDirNewName = new File(kapExternalDir.getAbsolutePath()
                + System.currentTimeMillis());
        kapExternalDir.renameTo(kapExternalDirNewName);
        rmdir(kapExternalDirNewName.getAbsolutePath());
        File kapInternalDir = getInternalStorageDir();
        File kapInternalDirNewName = new File(kapInternalDir.getAbsolutePath()
                + System.currentTimeMillis());
        kapInternalDir.renameTo(kapInternalDirNewName);
        rmdir(kapInternalDirNewName.getAbsolutePath());
        // After both trees are gone, CPHelper.deleteKapsuleProvider is given a null id with true.
        CPHelper.deleteKapsuleProvider(null, true, config);
    }

    @Override
    public List<String> getAllAnalyticsFiles() {
        File analyticsDir = getKapsulesAnalyticsDir();
        List<String> filesList = new ArrayList<>();
        File[] kapDirs = analyticsDir.listFiles();
        if (kapDirs == null || kapDirs.length == 0)
            return filesList;
        for (int j = 0; j < kapDirs.length; j++) {
            if (kapDirs[j].isDirectory()) {
                File[] files = kapDirs[j].listFiles();
                if (files == null || files.length == 0)
                    continue;
                for (int i = 0; i < files.length; i++)
                    filesList.add(files[i].getAbsolutePath());
            }
        }
        return filesList;
    }

    /**
     * Deletes depth first, recursing into subfolders before removing their parent. Returns false
     * only when the path is not a directory; the results of individual deletes are ignored, so
     * true does not prove that everything was removed.
     */
    public boolean rmdir(String dirPath) {
        Log.i(TAG, "rmdir: removing directory: " + dirPath);

        File old = new File(dirPath);

        if (!old.isDirectory()) {
            return false;
        }

        String[] files = old.list();

        if (files == null || files.length == 0) {
            old.delete();
            return true;
        }

        for (String name : files) {
            File file = new File(dirPath + "/" + name);

            if (file.isDirectory()) {
                rmdir(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }

        old.delete();

        return true;
    }

    @Override
    public void removeUnzippedPackage(Kapsule kapsule) {
        // Clears only the metainfo folder (the split JSON and unpacked images); the encrypted
        // bundle in view/<id> is kept, so unzipPackage can rebuild metainfo from it.
        File metaInfoDir = getKapsuleViewMetaInfoDir(kapsule);
        if (metaInfoDir != null) {
            String oldName = metaInfoDir.getAbsolutePath();
            File newName = new File(oldName + System.currentTimeMillis());
            metaInfoDir.renameTo(newName);
            rmdir(newName.getAbsolutePath());
        }
    }

    @Override
    public void deleteUploadFile(String kapsuleDirectoryName) {
        // Removes uploads/<name> as a whole folder; when that path is a plain file or absent,
        // rmdir returns false and nothing is deleted.
        String newDirPath = getUploadKapsuleDir().getAbsolutePath() + "/"
                + kapsuleDirectoryName;
        rmdir(newDirPath);
    }

    @Override
    public String getKapsuleViewMetaInfoDirPath(Kapsule kapsule) {
        // Obtaining the path also creates the metainfo folder when it does not exist.
        File metaInfoDir = getKapsuleViewMetaInfoDir(kapsule);
        return metaInfoDir.getAbsolutePath();
    }

    @Override
    public String getFilePathForKapsulePlayBackFiles(Kapsule kapsule,
                                                     String fileName) {
        String metaInfoPath = getKapsuleViewMetaInfoDirPath(kapsule);
        // Joins the metainfo path and the bare file name, so readKapPlayBackFile with
        // "timeline.json" reads view/<id>/metainfo/timeline.json.
        return metaInfoPath + "/" + fileName;
    }

    @Override
    public void deleteFile(String filePath) {
        File file = new File(filePath);
        // Whether the delete succeeded is not reported to the caller.
        if (file.exists())
            file.delete();
    }

    @Override
    public String getKapsuleZipPath(Kapsule kapsule) {
        // Suffix joined to the id with no separator; for id "abc" the result is
        // view/abc/media/abcoffline.
        String zipFilePath = kapsule.getKapsule_id() + MINI_OKAP;
        File kapsuleMediaDir = getKapsuleViewMediaDir(kapsule);
        if(null == kapsuleMediaDir) return "";
        String zipFileFullPath = kapsuleMediaDir.getAbsolutePath() + "/" + zipFilePath;
        return zipFileFullPath;
    }

    @Override
    public long validateOfflineBundleForKapsuleDownload(Kapsule kapsule, IKPointStorageManagerListener kapsuleStorageManagerListener) {
        // The returned path is discarded; the call is kept for its side effect of creating
        // view/<id>/media.
        getKapsuleZipPath(kapsule);
        File kapsuleDir = getKapsulesViewDir();
        String tempLoc = kapsuleDir.getAbsolutePath() + "/"
                + kapsule.getKapsule_id();
        String fileName = tempLoc + "/" + kapsule.getKapsule_id();

        return validateOfflineBundleForKapsuleDownload(fileName, kapsule, kapsuleStorageManagerListener);
    }

    private long validateOfflineBundleForKapsuleDownload(String kapsuleBundlePath, Kapsule kapsule, IKPointStorageManagerListener kapsuleStorageManagerListener) {
        try {
            // The timestamp is taken before the bundle is read; the same value goes to the
            // listener and is returned.
            long timestamp = config.getTimeInMS();
            boolean publishedFlag = false;
            boolean hasTranscript = false;
            JSONObject propertiesJson = new JSONObject();
            File tokenFile = new File(kapsuleBundlePath);
            String tokenFileData = null;
            try {
                tokenFileData = readFile(tokenFile);
            } catch (KPointApiException e) {
                e.printStackTrace();
            }
            String kapsuleSecret = config.getKPointAppSecret();
            String decryptedData = KPointConfig.decrypt(tokenFileData, kapsuleSecret);
            try {
                // Without a kapsule key, or with text that does not parse, the listener still
                // receives false, false and an empty properties object.
                JSONObject obj = new JSONObject(decryptedData);
                if (obj.has(KAPSULE_JSON_KEY)) {
                    JSONObject kapsuleJSON = new JSONObject(obj.getString(KAPSULE_JSON_KEY));
                    // getBoolean throws when a field is missing or is not a boolean. Values
                    // already read are kept: if published_flag is true and has_transcript is
                    // missing, the listener receives true and false.
                    publishedFlag = kapsuleJSON.getBoolean("published_flag");
                    hasTranscript = kapsuleJSON.getBoolean("has_transcript");
                    if(kapsuleJSON.has("properties")) propertiesJson = kapsuleJSON.getJSONObject("properties");
                }
            } catch (JSONException e) {
                Log.e(TAG, "saveKapsuleToList: ", e);
            }
            // Reached even when the bundle could not be read or parsed, so this success callback
            // carries defaults in that case.
            kapsuleStorageManagerListener.onValidateOfflineSuccess(timestamp, publishedFlag, hasTranscript, propertiesJson);
            return timestamp;
        } catch (IllegalStateException e) {
            // Only an IllegalStateException skips the callback and makes the method return -1.
            Log.e(TAG, "saveKapsuleToList: ", e);
        }
        return -1;
    }

    @Override
    public boolean checkAndDeleteZipIFExists(Kapsule kapsule) {
        if(kapsule == null) return false;
        // Uses the same media path as getKapsuleZipPath. Returns true when the file existed,
        // whatever the delete result.
        String kapsuleZipFilePath = getKapsuleZipPath(kapsule);
        File zipFile = new File(kapsuleZipFilePath);
        if(!zipFile.exists()) return false;
        zipFile.delete();
        return true;
    }

    public String getLastPathComponent(String filePath) {
        // split drops trailing empty strings, so "a/b/" gives "b" and "/" gives an empty array,
        // which the length check turns into "". A string without "/" is returned whole.
        String[] segments = filePath.split("/");
        if (segments.length == 0) {
            return "";
        }
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int BUFFER = 2048;
        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (sourceFile.isDirectory()) {
                // For a folder, every entry name is the file path minus the parent folder's path
                // length, so names start from the folder's own name. Only files become entries, so
                // empty subfolders are not kept in the archive.
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);
                // A single file becomes one entry named after its last path component, with its
                // modification time copied to the entry.
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * zips the direct children of a folder into a Zip file
     */
    public static boolean zip(File sourceFolder, File destinationZipFile) {
        // Only direct children are zipped; passing true also adds subfolders as bare entries,
        // without their contents.
        List<File> files = getSubFiles(sourceFolder, true);
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destinationZipFile));
            byte[] data = new byte[1024];
            for (int i = 0; i < files.size(); i++) {
                File inFile = files.get(i);
                // Entry names are relative to sourceFolder; the URI of an existing folder ends in
                // "/", so a child folder "d" becomes the directory entry "d/".
                String zipPath = sourceFolder.toURI().relativize(inFile.toURI()).getPath();
                out.putNextEntry(new ZipEntry(zipPath));
                if (inFile.isDirectory()) continue;
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(inFile));
                int count;
                while ((count = in.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
            }
            out.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static List<File> getSubFiles(File parentFile, boolean nonRecusive) {
        List<File> inFiles = new ArrayList<>();
        // No recursion takes place either way: files are always added, and folders are added only
        // when nonRecusive is true.
        for (File f : parentFile.listFiles()) {
            if (f.isFile()) inFiles.add(f);
            if (f.isDirectory() && nonRecusive) inFiles.add(f);
        }
        return inFiles;
    }

    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        // Recurses into subfolders with the same basePathLength, so every entry name is relative
        // to the original parent and not to the current folder.
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(relativePath);
                entry.setTime(file.lastModified()); // to keep modification time after unzipping
                out.putNextEntry(entry);
                int count;
                byte data[] = new byte[BUFFER];
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    public void zip(ArrayList<String> bookmarkImages, String zipFilePath, Kapsule kapsuleObj) {
        final int BUFFER = 2048;
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFilePath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < bookmarkImages.size(); i++) {
                Log.v("Compress", "Adding: " + bookmarkImages.get(i));
                FileInputStream fi = new FileInputStream(bookmarkImages.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                // Entries are named by the text after the last "/", so two images with the same
                // file name in different folders collide; putNextEntry then throws, which is
                // caught, and the rest of the list is not added.
                ZipEntry entry = new ZipEntry(bookmarkImages.get(i).substring(
                        bookmarkImages.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs even when zipping failed: the list/<id>/bookmarks folder is removed in every
            // case, and unzipPackage later reads the images from that folder's path with ".zip"
            // appended.
            rmdir(getKapsuleBookmarDir(kapsuleObj).toString());
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }
}
