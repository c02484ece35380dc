/*
 * Plays FCM's part by calling FCMMessagingService's token and message callbacks directly, after an
 * inherited sign-in that reaches home. The token test then reads the stub server's state for that
 * token. The message test sends one message whose api_url is on another host and one whose api_url
 * is on the signed-in domain, and expects a notification only for the second, opening
 * MauMainActivity.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.services.gcm.FCMMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

/** FCM's part played on the service that the manifest names for its events: new tokens and messages. */
public class PushJobsTest extends DeviceTestBase {

    /**
     * Each call builds and creates a new service instance; no start command is run, since the
     * callbacks are invoked directly.
     */
    private FCMMessagingService fcm() {
        return Robolectric.buildService(FCMMessagingService.class).create().get();
    }

    @Test
    public void aNewTokenOfTheDeviceIsRegistered() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");

        fcm().onNewToken("fcm-token-7");
        // Lets the request that the token triggers get its answer on the main looper before the
        // server is asked.
        settle();

        // the stand-in had the device to unregister
        assertEquals(true, new JSONObject(standIn("/api/v3/devices/unregister?device_token=fcm-token-7", "ana@acme.example",
                "ana-pass-1")).getBoolean("result"));
    }

    /**
     * Only the site in api_url changes between calls; the type, title and description stay the
     * same.
     */
    private void message(String site) {
        fcm().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "new_kapsules")
                .addData("api_url", site + "/api/v3/kapsules/gcc-a01").addData("title", "New video")
                .addData("description", "Getting started with Kotlin coroutines").build());
        settle();
    }

    @Test
    public void aMessageForTheDomainBecomesANotificationThatOpensTheAppAndOneForAnotherDomainDoesNot() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");

        // The same server under another host name, so the api_url does not match the signed-in
        // domain.
        message("http://localhost:" + server.getPort());
        // No notification may be posted for the other domain.
        assertEquals(Collections.emptyList(), notifications());

        message(acme());
        assertEquals(Arrays.asList("New video"), notifications());
        // The one notification posted; its content intent must start MauMainActivity.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MauMainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
