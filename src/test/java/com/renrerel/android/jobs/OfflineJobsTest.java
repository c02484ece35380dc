package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener.KPointSettingsChangedEvent;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.kapsule.download.helpers.KapsuleDownloader;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.mauui.services.OkapExpiryReceiver;
import com.renrerel.mauui.services.OkapExpiryService;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.mobile.android.maulib.kapsule.list.local.LKapsuleListManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The offline kapsules: a download as AbstractActivity.startNewDownload does it, and the expiry pass over the stored ones. */
public class OfflineJobsTest extends StandInTestBase {
    private static final long DAY_MS = 86400000L;
    private DemoDownloadService downloadService;

    /** A validated network (else ExoPlayer keeps the download queued), a device id and a signed-in user. */
    private void readyToDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("ana@acme.example", "ana-pass-1");
    }

    /** What startNewDownload does: starts DemoDownloadService, then the KapsuleDownloader on the kapsule. */
    private void startNewDownload(String id, IKapsuleDownloadListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        MauManager mau = MauManager.getInstance();
        DownloadService.start(app, DemoDownloadService.class);
        downloadService = Robolectric.buildService(DemoDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        Kapsule kapsule = new Kapsule();
        kapsule.setKapsule_id(id);
        KapsuleDownloader downloader = new KapsuleDownloader(mau.getDownloadManager(), mau, mau.buildRenderersFactory(true),
                mau.getKPointConfig(), listener, kapsule, 0, null, null, "720");
        downloader.getKapsuleAndBitmap(kapsule, false);
        downloader.onKapsuleDownloadProgress(kapsule, 0);
    }

    /** Destroys the service and drops the download manager that DownloadService keeps per service class (static). */
    @After
    public void destroyDownloadService() throws Exception {
        if (downloadService != null) {
            downloadService.onDestroy();
            Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
            helpers.setAccessible(true);
            ((Map<?, ?>) helpers.get(null)).remove(DemoDownloadService.class);
            MauManager.getInstance().getDownloadManager().release();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDownloadedKapsuleIsStoredWithItsTokenAndListedAsDownloaded() throws Exception {
        readyToDownload();
        Calls<IKapsuleDownloadListener> events = listener(IKapsuleDownloadListener.class);
        startNewDownload("gcc-a01", events.proxy);

        DownloadManager downloads = MauManager.getInstance().getDownloadManager();
        Application app = RuntimeEnvironment.getApplication();
        awaitUntil("the HLS download", () -> {
            // the system would deliver DownloadTracker's sendAddDownload to the running service
            for (Intent sent = shadowOf(app).getNextStartedService(); sent != null; sent = shadowOf(app).getNextStartedService()) {
                downloadService.onStartCommand(sent, 0, 2);
            }
            try {
                Download d = downloads.getDownloadIndex().getDownload("gcc-a01");
                return d != null && d.state == Download.STATE_COMPLETED;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        awaitRequestsDone();
        Kapsule stored = CPHelper.readkapsuleFromProvider("gcc-a01", config);
        assertTrue(stored.getDownloadToken() != null && !stored.getDownloadToken().isEmpty());
        assertTrue(stored.getHLSMasterUrl().contains("/offline/" + stored.getDownloadToken() + "/master.m3u8?Policy="));
        java.io.File artifacts = new java.io.File(new java.io.File(KPointStorageManager.getInstance(config).getKapsulesViewDir(), "gcc-a01"), "gcc-a01");
        awaitUntil("the artifacts saved beside the kapsule", artifacts::isFile);

        Calls<IKapsuleListListener> list = listener(IKapsuleListListener.class);
        new LKapsuleListManager(MauManager.getInstance()).getKapsules(KapsuleListType.Downloaded, null, 0, 10, list.proxy, null, null);
        List<KPointContent> listed = list.first("onKapsuleListResult");
        assertEquals(1, listed.size());
        assertEquals("gcc-a01", ((Kapsule) listed.get(0)).getKapsule_id());
    }

    @Test
    public void aDownloadRefusedByTheServerReachesTheListenersFailure() throws Exception {
        readyToDownload();
        Calls<IKapsuleDownloadListener> events = listener(IKapsuleDownloadListener.class);
        startNewDownload("gcc-a02", events.proxy); // an mp4 kapsule: the stand-in has no HLS download for it

        events.await("onKapsuleDownloadFailed");
        assertEquals(null, CPHelper.readkapsuleFromProvider("gcc-a02", config));
    }

    /** Stores a downloaded kapsule with its expiry counter, last advanced days ago. */
    private void store(String id, int counter, int daysAgo) {
        Kapsule k = new Kapsule();
        k.setKapsule_id(id);
        k.setDisplayname("Video " + id);
        CPHelper.insertKapsuleObjectInCP(k, config);
        ContentValues cv = new ContentValues();
        cv.put("expiry_counter", counter);
        cv.put("expiry_update_ts", config.getTimeInMS() - daysAgo * DAY_MS - 1000);
        CPHelper.updateKapsuleProvider(id, cv, config);
    }

    @Test
    public void theExpiryPassAdvancesCountersWarnsPast75PercentAndExpiresAtTheLimit() {
        int limit = (int) settings.getExpiryInterval();
        store("k-fresh", 0, 2);
        store("k-late", (int) (limit * 0.75f) + 1, 1); // already past 75 % when the pass reads it
        store("k-ends", limit - 1, 1);
        Calls<IKPointSettingsChangedListener> events = listener(IKPointSettingsChangedListener.class);
        settings.addEventListener(events.proxy);

        // the alarm's intent that MauMainActivity.initExpiryService builds; OkapExpiryReceiver starts the service
        Application app = RuntimeEnvironment.getApplication();
        new OkapExpiryReceiver().onReceive(app, new Intent(app, OkapExpiryReceiver.class)
                .setAction("android.intent.action.MAIN").putExtra("kpointConfig", MauManager.getInstance().getKPointConfig()));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(OkapExpiryService.class, started).create().startCommand(0, 1);
        awaitUntil("the expiry pass", () -> CPHelper.readkapsuleFromProvider("k-ends", config).getExpiry_counter() == limit);

        Kapsule fresh = CPHelper.readkapsuleFromProvider("k-fresh", config);
        Kapsule late = CPHelper.readkapsuleFromProvider("k-late", config);
        Kapsule ends = CPHelper.readkapsuleFromProvider("k-ends", config);
        assertEquals(2, fresh.getExpiry_counter());
        assertFalse(fresh.isUpcomingExpiryNotificationShown());
        assertEquals((int) (limit * 0.75f) + 2, late.getExpiry_counter());
        assertTrue(late.isUpcomingExpiryNotificationShown());
        assertEquals(limit, ends.getExpiry_counter());
        assertEquals(KPointSettingsChangedEvent.OKAP_EXPIRY, events.first("onKPointSettingsChangedEvent"));
    }
}
