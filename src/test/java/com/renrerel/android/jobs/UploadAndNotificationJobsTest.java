package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.google.firebase.messaging.RemoteMessage;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.mauui.services.UploadIntentService;
import com.renrerel.mauui.services.gcm.FCMInstanceIDListenerService;
import com.renrerel.mauui.services.gcm.FCMMessagingService;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Upload of a video (UploadIntentService), FCM messages and the device token, against the stand-in. */
public class UploadAndNotificationJobsTest extends StandInTestBase {

    /** Does what NewKapsuleFragment does before the upload: the video in the app's files, its upload file and queue entry. */
    private String prepareUpload(String key) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "talk.mp4");
        Files.copy(new File("stubs/media/sample.mp4").toPath(), video.toPath());
        JSONObject document = new JSONObject().put("localvideopath", video.getPath()).put("videotitle", "My talk")
                .put("videodescripation", "").put("fileType", "mp4").put("visibility", "USERS").put("topics", "java,video")
                .put("membershipData", new JSONObject().put("mail_flag", 0));
        KPointStorageManager.getInstance(config).saveUploadFile(key, document.toString(), key);
        ContentValues queued = new ContentValues();
        queued.put("uploadkey", key);
        queued.put("localvideopath", video.getPath());
        queued.put("videotitle", "My talk");
        queued.put("status", "wait");
        queued.put("uploadedchunks", 1);
        queued.put("s3path", "s3url");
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
        return Robolectric.buildService(UploadIntentService.class, intent).create().startCommand(0, 1).get();
    }

    private List<String> notificationTitles() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUploadedVideoBecomesAKapsuleWithItsVisibilityAndTopicsInMyList() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        UploadIntentService service = startUpload(prepareUpload("1001"), "1001");

        awaitUntil("the upload to finish", () -> shadowOf(service).isStoppedBySelf());
        awaitRequestsDone();

        Calls<IKapsuleListListener> my = listener(IKapsuleListListener.class);
        MauManager.getInstance().getKapsuleListMgr().getKapsules(KapsuleListType.My,
                config.getKPointBaseUrl() + "/api/v3/videos?scope=my", 0, 50, my.proxy, null, null);
        Kapsule made = null;
        for (KPointContent c : (List<KPointContent>) my.first("onKapsuleListResult")) {
            if ("My talk".equals(((Kapsule) c).getDisplayname())) {
                made = (Kapsule) c;
            }
        }
        assertTrue("the new kapsule is in the My list", made != null);
        assertEquals("USERS", made.getVisibility());
        assertEquals(java.util.Arrays.asList("java", "video"), made.getTags());
        assertTrue(notificationTitles().contains("Video is uploaded successfully"));
    }

    @Test
    public void aRefusedChunkIsRetriedThenReported() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        server.refuseUploads(true);
        UploadIntentService service = startUpload(prepareUpload("1002"), "1002");

        awaitUntil("the upload to be reported failed", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(3, server.refusedChunks());
        assertFalse(notificationTitles().contains("Video is uploaded successfully"));
    }

    private RemoteMessage message(String domain) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "new_kapsules")
                .addData("api_url", "http://" + domain + "/api/v3/kapsules/gcc-a01").addData("title", "New video")
                .addData("description", "Design basics").build();
    }

    @Test
    public void anFcmMessageForTheConfiguredDomainBecomesANotificationAndOneForAnotherDoesNot() {
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

        service.onMessageReceived(message("other.example"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, notificationTitles().size());

        service.onMessageReceived(message(acme()));
        awaitUntil("the notification", () -> notificationTitles().contains("New video"));
    }

    @Test
    public void aNewDeviceTokenIsRegisteredOnTheServer() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        Robolectric.buildService(FCMInstanceIDListenerService.class).create().get().onNewToken("fcm-token-7");
        awaitRequestsDone();

        HttpResponse<String> unregister = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                config.getKPointBaseUrl() + "/api/v3/devices/unregister?device_token=fcm-token-7")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals("the stand-in had the device", true, new JSONObject(unregister.body()).getBoolean("result"));
    }
}
