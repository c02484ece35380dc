/*
 * Drives offline downloads from the launcher as a signed-in user, with the device played by
 * DeviceTestBase. Taps go through the home tiles and the downloads tab. runUntil then steps the
 * looper and delivers started services until the screen or the stored kapsule shows the awaited
 * state. Expiry and analytics are driven by firing the app's own alarms and waiting for the
 * services they start to stop. Stored kapsules are read and altered through CPHelper, and pushes
 * are fed straight to FCMMessagingService.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.view.local.LAnalyticsPushReciever;
import com.renrerel.android.kapsule.view.local.LAnalyticsService;
import com.renrerel.android.kapsule.view.ui.seekbar.IndicatorSeekBar;

import com.renrerel.mauui.R;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.mauui.services.DownloadService;
import com.renrerel.mauui.services.DownloadServicePushReciever;
import com.renrerel.mauui.services.OkapExpiryReceiver;
import com.renrerel.mauui.services.OkapExpiryService;
import com.renrerel.mauui.services.gcm.FCMMessagingService;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Downloads for offline from the launcher: the tile's download, the downloads screen, offline play, expiry, analytics. */
public class DownloadJobsTest extends DeviceTestBase {
    private static final String KOTLIN = "Getting started with Kotlin coroutines";
    /**
     * Set while a test plays a download, so closeViewer can close the viewer if the test ends
     * mid-play. playDownload clears it after closing the viewer itself, so the viewer is not
     * destroyed twice.
     */
    private ActivityController<KapsuleViewActivity> viewer;

    @After
    public void closeViewer() {
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
    }

    /** From the tile's download button through the resolution list to the download's end on the downloads screen. */
    private void download(String title, String resolution) {
        clickOnTile(title, R.id.kpoint_action_download);
        clickText(resolution);
        click(R.id.navigation_offline);
        // runUntil keeps delivering the services that the download starts while waiting for the
        // downloads tab to show Downloaded!.
        runUntil("the download", () -> visibleTexts().contains("Downloaded!"));
    }

    @Test
    public void aTilesDownloadIsLicensedStoredAndListedAndASecondOneAsksFirst() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        clickOnTile(KOTLIN, R.id.kpoint_action_download);
        // The download button first lists the four resolutions to choose from.
        assertTrue(visibleTexts().containsAll(Arrays.asList("1080", "720", "480", "240")));
        clickText("720");
        click(R.id.navigation_offline);
        runUntil("the download", () -> visibleTexts().contains("Downloaded!"));

        assertTrue(visibleTexts().contains(KOTLIN));
        Kapsule stored = CPHelper.readkapsuleFromProvider("gcc-a01", MauManager.getInstance().getKPointConfig());
        // The stored master playlist points at the offline path for this download's token and
        // carries a Policy query.
        assertTrue(stored.getHLSMasterUrl().contains("/offline/" + stored.getDownloadToken() + "/master.m3u8?Policy="));
        assertTrue(stored.getDownload_timestampe() > 0);

        // Choosing the same resolution again for a kapsule already stored asks first, with this
        // message, before downloading again.
        click(R.id.navigation_home);
        clickOnTile(KOTLIN, R.id.kpoint_action_download);
        clickText("720");
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Video is already downloaded.\nDo you wish to download the video again?",
                ((TextView) again.findViewById(android.R.id.message)).getText().toString());
    }

    private View downloadTile() {
        // Only the first row is read; each test that uses this has a single download.
        return ((RecyclerView) view(R.id.uploadStatusRecycleView)).getChildAt(0);
    }

    private void clickInDownloadTile(int id) {
        downloadTile().findViewById(id).performClick();
        settle();
    }

    /** Taps the download as the user does, plays it offline until its player is ready, and closes the viewer. */
    private void playDownload() {
        downloadTile().performClick();
        settle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // vsrc "local" marks the play as coming from the stored copy.
        assertEquals("local", play.getStringExtra("vsrc"));
        viewer = Robolectric.buildActivity(KapsuleViewActivity.class, play).setup();
        IndicatorSeekBar seekBar = viewer.get().findViewById(R.id.kpoint_seekBar);
        // Waits until the seek bar's max reads 4000, which the test takes as the player being
        // ready.
        runUntil("the player to be ready", () -> seekBar.getMax() == 4000f);
        viewer.pause().stop().destroy();
        viewer = null;
    }

    @Test
    public void theDownloadsScreenPausesResumesPlaysOfflineAndRemoves() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        network(true, false); // a Wi-Fi without internet: the download waits
        clickOnTile(KOTLIN, R.id.kpoint_action_download);
        clickText("480");
        click(R.id.navigation_offline);
        runUntil("the download to wait", () -> visibleTexts().contains("Download in queue"));

        // The same button pauses and, clicked again, resumes the waiting download, which then
        // queues again.
        clickInDownloadTile(R.id.pauseUploadingCardView);
        runUntil("the pause", () -> visibleTexts().contains("Download paused."));
        clickInDownloadTile(R.id.pauseUploadingCardView);
        runUntil("the resumption", () -> visibleTexts().contains("Download in queue"));
        // With internet back, the queued download proceeds.
        network(true, true);
        runUntil("the download", () -> visibleTexts().contains("Downloaded!"));

        playDownload();

        clickInDownloadTile(R.id.moreOptionCardView);
        click(R.id.remove);
        // button1 is the dialog's positive button and confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertTrue(visibleTexts().contains(activity.getString(R.string.zero_offline_kapsules)));
    }

    /** Days pass for the stored downloads: their download and expiry timestamps move back. */
    private void daysPass(int days) {
        KPointConfig config = MauManager.getInstance().getKPointConfig();
        Kapsule k = CPHelper.readkapsuleFromProvider("gcc-a01", config);
        ContentValues cv = new ContentValues();
        // days is an int but DAY_MS is a long, so the product is long: 23 days moves each
        // timestamp back 1987200000 ms with no int overflow.
        cv.put("download_timestamp", k.getDownload_timestampe() - days * DAY_MS);
        cv.put("expiry_update_ts", k.getExpiry_update_ts() - days * DAY_MS);
        CPHelper.updateKapsuleProvider("gcc-a01", cv, config);
    }

    /**
     * Fires the alarm set for OkapExpiryReceiver, then waits until the OkapExpiryService it
     * started has stopped itself after its last intent.
     */
    private void expiryPass() throws Exception {
        alarm(OkapExpiryReceiver.class);
        awaitStopped(OkapExpiryService.class);
    }

    private String shownDialogTitle() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is dismissed, so an old closed
        // dialog does not count.
        return shown != null && shown.isShowing() ? String.valueOf(shadowOf(shown).getTitle()) : null;
    }

    /**
     * A fresh download passes the expiry check and still plays. After 23 days moved back there is
     * no warning. After 7 more, 30 in total, the warning notification appears, and tapping the
     * download shows the Expired Kapsule dialog and starts no player.
     */
    @Test
    public void aNewDownloadStaysValidThenWarnsAt75PercentAndExpires() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        download(KOTLIN, "720");
        expiryPass();
        downloadTile().performClick();
        settle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertTrue("a new download plays", play != null && play.getComponent().getClassName().equals(KapsuleViewActivity.class.getName()));

        daysPass(23);
        expiryPass();
        assertFalse(notifications().contains("A video will expire soon.."));
        daysPass(7);
        expiryPass();
        assertTrue(notifications().contains("A video will expire soon.."));
        click(R.id.navigation_home);
        click(R.id.navigation_offline);
        downloadTile().performClick();
        settle();
        assertEquals("Expired Kapsule", shownDialogTitle());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the expiry dialog from the options menu, types the days and presses OK. */
    private void setExpiryDays(String days) {
        shadowOf(activity).clickMenuItem(R.id.action_expiry);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.expiry_counter_value)).setText(days);
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
    }

    /**
     * An empty value and 20 each raise their toast and leave the stored interval exactly as
     * before, with a delta of 0. A value of 5 is saved as 5.
     */
    @Test
    public void theExpiryDialogRefusesAnEmptyOrOutOfRangeValue() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        float before = MauManager.getInstance().getKPointSettingsMgr().getExpiryInterval();

        setExpiryDays("");
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
        setExpiryDays("20");
        assertEquals("Invalid number of days.. Enter less than 15 or greater than 0.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, MauManager.getInstance().getKPointSettingsMgr().getExpiryInterval(), 0f);
        setExpiryDays("5");
        assertEquals(5f, MauManager.getInstance().getKPointSettingsMgr().getExpiryInterval(), 0f);
    }

    private List<Path> analyticsFiles() throws Exception {
        // Files.walk keeps directory handles open, so its stream is closed by the try block. Only
        // regular files count, so folders under analytics are skipped.
        try (Stream<Path> files = Files.walk(new File(app.getFilesDir(), "kapsules/analytics").toPath())) {
            return files.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    @Test
    public void offlineAnalyticsArePostedAtTheAlarmsPassAndDeleted() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        download(KOTLIN, "720");
        playDownload();
        List<Path> written = analyticsFiles();
        // One offline playback writes one analytics file.
        assertEquals(1, written.size());
        String analytics = new String(Files.readAllBytes(written.get(0)), StandardCharsets.UTF_8);

        alarm(LAnalyticsPushReciever.class);
        awaitStopped(LAnalyticsService.class);
        runUntil("the file to be sent and deleted", () -> !Files.exists(written.get(0)));

        assertEquals(1, server.offlineAnalytics().size());
        // The posted body must match the file's content, compared without surrounding whitespace.
        assertEquals(analytics.trim(), server.offlineAnalytics().get(0).trim());
    }

    /** FCM delivers a share of the kapsule to the service that the manifest names for it. */
    private void sharePush(String id, String name, boolean autoDownload) {
        // A new FCMMessagingService is created for each push; with autoDownload, the API url gains
        // autoDownload=true&miniokap=true.
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "share_kapsule").addData("title", "Lee Lead has shared a video with you").addData("description", name)
                .addData("api_url", acme() + "/api/v3/videos/" + id + (autoDownload ? "?autoDownload=true&miniokap=true" : "")).build());
        settle();
    }

    /**
     * A first share push with autoDownload only posts its notification and starts no service. The
     * settings list's fourth item (position 3) then gives the Wi-Fi media download checkbox. After
     * it is clicked, two pushes download one after the other.
     */
    @Test
    public void sharePushesDownloadInTurnWhenAutoDownloadIsOn() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        sharePush("gcc-a03", "Threat modelling in 20 minutes", true);
        assertEquals(Arrays.asList("Lee Lead has shared a video with you"), notifications());
        assertEquals(null, shadowOf(app).peekNextStartedService());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_list)).performItemClick(3);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.media_download_wifi_checkbox).performClick();
        sharePush("gcc-a01", KOTLIN, true);
        sharePush("gcc-a04", "Cloud cost basics", true);
        // the first download's report moves the queue on to the second, whose report is shown last
        runUntil("both downloads", () -> notifications().contains("Cloud cost basics"));
        click(R.id.navigation_offline);
        // The first 8 texts are title, a name, status and size for each of the two downloads, in
        // the order they were pushed.
        assertEquals(Arrays.asList(KOTLIN, "Ana Creator", "Downloaded!", "17.2 KB", "Cloud cost basics", "Lee Lead", "Downloaded!",
                "17.2 KB"), visibleTexts().subList(0, 8));

        // the half-daily pass over the download queue finds nothing left waiting
        alarm(DownloadServicePushReciever.class);
        // awaitStopped compares the stop id with the last start id, so the pass counts as done
        // only once the service has handled every intent delivered to it.
        awaitStopped(DownloadService.class);
    }
}
