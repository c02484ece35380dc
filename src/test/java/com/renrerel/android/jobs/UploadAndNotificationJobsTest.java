/*
 * Drives UploadIntentService inside Robolectric against a server whose chunk uploads can be
 * switched to refuse, and checks how refused chunks are retried and what notification follows.
 * prepareUpload writes a video into the app's files dir, saves its upload document through
 * KPointStorageManager and inserts a matching queue row through the content provider. startUpload
 * then creates and starts the service with an intent carrying the same path and key. Each test
 * signs in, turns refusal on before the service starts, and waits for the service to stop itself
 * before checking the server's refused-chunk count and the posted notifications.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.mauui.services.UploadIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Upload of a video (UploadIntentService) against the stand-in: chunks that the upload target refuses, always or once. */
public class UploadAndNotificationJobsTest extends StandInTestBase {

    /** Does what NewKapsuleFragment does before the upload: the video in the app's files, its upload file and queue entry. */
    private String prepareUpload(String key) throws Exception {
        // Puts the emulated external storage in the mounted state before the video is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "talk.mp4");
        // Files.copy without a replace option fails if talk.mp4 already exists, so this helper can
        // run only once per files directory.
        Files.copy(new File("stubs/media/sample.mp4").toPath(), video.toPath());
        JSONObject document = new JSONObject().put("localvideopath", video.getPath()).put("videotitle", "My talk")
                .put("videodescripation", "").put("fileType", "mp4").put("visibility", "USERS").put("topics", "java,video")
                .put("membershipData", new JSONObject().put("mail_flag", 0));
        // The one key is used here, in the queue row's uploadkey and key columns, and in the start
        // intent, which ties the saved document, the queue entry and the service run together.
        KPointStorageManager.getInstance(config).saveUploadFile(key, document.toString(), key);
        ContentValues queued = new ContentValues();
        queued.put("uploadkey", key);
        queued.put("localvideopath", video.getPath());
        queued.put("videotitle", "My talk");
        queued.put("status", "wait");
        queued.put("uploadedchunks", 1);
        queued.put("s3path", "s3url");
        // Counts 128 KiB chunks with the last partial one rounded up; dividing by a double keeps
        // the fraction. For example, a 300,000-byte file gives ceil(300000 / 131072.0) =
        // ceil(2.29) = 3, where integer division would give 2 and drop the tail.
        queued.put("totalchunks", (int) Math.ceil(video.length() / (128 * 1024.0)));
        queued.put("timeuploadstart", 0);
        queued.put("key", key);
        app.getContentResolver().insert(KPointContentProvider.UQ_CONTENT_URI, queued);
        return video.getPath();
    }

    /** Starts UploadIntentService with the intent AbstractActivity.uploadKapsule builds. */
    private UploadIntentService startUpload(String path, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadIntentService.class)
                .putExtra("videoFilePath", path).putExtra("videoTitle", "My talk").putExtra("videoDescription", "")
                .putExtra("isResume", false).putExtra("key", key);
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1. get() returns the live service, so the test can later ask its shadow whether it
        // stopped itself.
        return Robolectric.buildService(UploadIntentService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aRefusedChunkIsRetriedThenReported() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        server.refuseUploads(true);
        UploadIntentService service = startUpload(prepareUpload("1002"), "1002");

        // With every chunk refused, the service stopping itself marks the point where it gave up.
        awaitUntil("the upload to be reported failed", () -> shadowOf(service).isStoppedBySelf());
        // Exactly three refusals show the refused chunk was sent again before the failure was
        // reported.
        assertEquals(3, server.refusedChunks());
        assertFalse(DeviceTestBase.notifications(RuntimeEnvironment.getApplication()).contains("Video is uploaded successfully"));
    }

    @Test
    public void aChunkRefusedOnceIsSentAgainAndTheUploadEnds() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        server.refuseUploads(true);
        UploadIntentService service = startUpload(prepareUpload("1003"), "1003");
        // Refusal is lifted only after at least one chunk has been refused, so the upload can
        // finish only by sending that chunk again.
        awaitUntil("a chunk to be refused", () -> server.refusedChunks() > 0);
        server.refuseUploads(false);

        awaitUntil("the upload to end", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(DeviceTestBase.notifications(RuntimeEnvironment.getApplication()).contains("Video is uploaded successfully"));
    }
}
