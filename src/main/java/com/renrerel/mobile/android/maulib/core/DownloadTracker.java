package com.renrerel.mobile.android.maulib.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * DownloadTracker starts and removes the offline download of a kapsule's HLS through the
 * {@link DemoDownloadService} and finds the request of a download for its playback. The HLS is signed: every
 * fetch of it carries the signed query ("?Policy=…") of its url.
 */
public class DownloadTracker {
    /** TAG **/
    private static final String TAG = DownloadTracker.class.getName();

    private final Context context;
    private final MauManager mauManager;
    /** signed query of the HLS url, from "?Policy" on **/
    private final String policy;

    DownloadTracker(Context context, MauManager mauManager, String policy) {
        // Only the application context is kept, so the tracker does not hold an activity, and the
        // Toast in the callback still has a valid context.
        this.context = context.getApplicationContext();
        this.mauManager = mauManager;
        this.policy = policy;
    }

    /**
     * Removes the download of the kapsule if it has one that did not fail; else reads the HLS, selects its tracks
     * and adds its download, under the kapsule id, to the download service.
     *
     * @param fragmentManager  not used: the resolution is chosen before the download url is asked for
     * @param kapsuleId        id of the download
     * @param name             name of the kapsule, kept as the data of the download
     * @param domain           not used
     * @param uri              url of the master playlist, without its signed query
     * @param extension        extension of the media ("m3u8")
     * @param renderersFactory renderers the tracks are selected for
     * @param policyQuery      not used: the signed query after "?Policy", the same as the tracker's policy
     */
    public void toggleDownload(FragmentManager fragmentManager, final String kapsuleId, final String name, String domain,
                               Uri uri, String extension, RenderersFactory renderersFactory, String policyQuery) {
        Download download = null;
        try {
            // If the index cannot be read, download stays null and a new download is started.
            download = mauManager.getDownloadManager().getDownloadIndex().getDownload(kapsuleId);
        } catch (IOException e) {
            Log.e(TAG, "toggleDownload: could not read the download index", e);
        }
        // A failed download is not removed; it is prepared and added again under the same id.
        if (download != null && download.state != Download.STATE_FAILED) {
            DownloadService.sendRemoveDownload(context, DemoDownloadService.class, kapsuleId, false);
            return;
        }

        // This must run before prepare. The helper reads the master playlist through
        // buildHlsDataSourceFactory, which signs only urls under a folder that has a stored
        // policy.
        mauManager.putHlsPolicy(uri, policy);
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(uri)
                .setMimeType(Util.inferContentType(uri, extension) == C.TYPE_HLS ? MimeTypes.APPLICATION_M3U8 : null)
                .build();
        DownloadHelper downloadHelper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory,
                mauManager.buildHlsDataSourceFactory());
        downloadHelper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper helper) {
                // The kapsule id is the download id, so the next toggleDownload finds and removes
                // it. The name is stored as UTF-8 bytes in the download's data.
                DownloadRequest downloadRequest = helper.getDownloadRequest(kapsuleId, Util.getUtf8Bytes(name));
                Log.i(TAG, "onPrepared: adding download " + kapsuleId);
                DownloadService.sendAddDownload(context, DemoDownloadService.class, downloadRequest, false);
                // The helper is released on both success and error; it is not used after the
                // callback.
                helper.release();
            }

            @Override
            public void onPrepareError(DownloadHelper helper, IOException e) {
                Log.e(TAG, "onPrepareError: could not read the HLS of " + kapsuleId, e);
                Toast.makeText(context, "Failed to start download", Toast.LENGTH_LONG).show();
                helper.release();
            }
        });
    }

    /**
     * @param uri url of the master playlist, without its signed query
     * @return the request of the download of the url that did not fail, or null
     */
    public DownloadRequest getDownloadRequest(Uri uri) {
        // try-with-resources closes the cursor on every path, including the early return.
        try (DownloadCursor cursor = mauManager.getDownloadManager().getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                // The whole uri must be equal, so pass the same unsigned master url that was given
                // to toggleDownload. Failed downloads are skipped so playback does not use them.
                if (download.request.uri.equals(uri) && download.state != Download.STATE_FAILED) {
                    return download.request;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getDownloadRequest: could not read the download index", e);
        }
        return null;
    }
}
