/*
 * Declares on-disk storage for kapsules: per-kapsule directories for views, media, bookmarks,
 * lists and analytics, zip packages and their unzipped contents, upload files, and plain text or
 * binary reads and writes. Unzipping and offline-bundle validation report through an
 * IKPointStorageManagerListener.
 */
package com.renrerel.android.baseklib.interfaces;

import com.renrerel.android.baseklib.listeners.IKPointStorageManagerListener;
import com.renrerel.android.baseklib.pojos.Kapsule;

import java.io.File;
import java.util.List;

public interface IKPointStorageManager {
    public String readFile(File file);
    /**
     * The outcome goes to the listener, whose callbacks cover unzip success and a security token
     * mismatch.
     */
    public void unzipPackage(Kapsule kapsule, IKPointStorageManagerListener listener);
    public void removeUnzippedPackage(Kapsule kapsule);
    public void deleteKapsule(Kapsule kapsule);
    public boolean isFileExistsAtPath(String fileName);
    public void deleteFile(String filePath);
    public String readAnalyticsFile(Kapsule kapsule, String name);
    public File getKapsuleListDir(Kapsule kapsule);
    public void deleteAllKapsuleData();
    public File getKapsuleSSDirectory(Kapsule kapsule);
    /**
     * Reads size bytes starting at offset within the file at filePath.
     */
    public byte[] readBinaryFile(String filePath, int offset, int size);
    public String getFilePathForKapsulePlayBackFiles(Kapsule kapsule, String fileName);
    public File getKapsuleASDirectory(Kapsule kapsule);
    public String getKapsuleZipPath(Kapsule kapsule);
    public String getKapsuleViewMetaInfoDirPath(Kapsule kapsule);
    public File getKapsuleViewMediaDir(Kapsule kapsule);
    public File getKapsulesViewDir();
    public File getKapsulesAnalyticsDir();
    public File getKapsuleViewDir(Kapsule kapsule);
    public File getKapsulesListDir();
    public File saveFile(File path, String fileName, String fileData);
    public List<String> getAllAnalyticsFiles();
    public File saveAnalyticsFile(Kapsule kapsule, String fileData, String fileName);
    public boolean checkAndDeleteZipIFExists(Kapsule kapsule);
    public File getKapsuleBookmarDir(Kapsule kapsule);
    /**
     * The listener's onValidateOfflineSuccess carries the bundle size, whether storage suffices, a
     * flag named isBundleAllreadyResent and the bundle details as JSON.
     */
    public long validateOfflineBundleForKapsuleDownload(Kapsule kapsule, IKPointStorageManagerListener listener);

    /**
     * Saves the mini OKAP text for kid under path and returns the resulting file.
     */
    File saveMiniOkapFile(String kid, String path, String miniOkap);

    void deleteUploadFile(String fileName);

    File saveUploadFile(String dirName, String fileData, String fileName);

    String readKapPlayBackFile(Kapsule kapsule, String fileName);

    String readUploadFile(String dirName, String fileName);

    File getUploadKapsuleDir();
}
