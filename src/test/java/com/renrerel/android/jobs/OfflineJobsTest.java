/*
 * Checks that a download the server refuses reaches the listener's onKapsuleDownloadFailed and
 * leaves no kapsule in the content provider. The steps must run in order: readyToDownload makes
 * the device able to download and signs in through the inherited web-block sign-in.
 * startNewDownload then starts DemoDownloadService and drives a KapsuleDownloader as the app does.
 * The @After method hands the built service on so its downloads are released between tests.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.exoplayer2.offline.DownloadService;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.kapsule.download.helpers.KapsuleDownloader;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The offline licence refused: a download as AbstractActivity.startNewDownload does it, of a kapsule without one. */
public class OfflineJobsTest extends StandInTestBase {
    private DemoDownloadService downloadService;

    /** A validated network (else ExoPlayer keeps the download queued), a device id and a signed-in user. */
    private void readyToDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object holds none of these, so both INTERNET and VALIDATED are
        // added before it is attached to the active network.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The inherited signIn asserts a 302 and a USER_INFO event, so a failed sign-in stops the
        // test here, before any download starts.
        signIn("ana@acme.example", "ana-pass-1");
    }

    /** What startNewDownload does: starts DemoDownloadService, then the KapsuleDownloader on the kapsule. */
    private void startNewDownload(String id, IKapsuleDownloadListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        MauManager mau = MauManager.getInstance();
        // Under Robolectric this only records the started intent, and no service object exists
        // yet.
        DownloadService.start(app, DemoDownloadService.class);
        // Builds the service from that recorded intent and runs create and then startCommand with
        // flags 0 and start id 1, as the system would start it.
        downloadService = Robolectric.buildService(DemoDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Only the id is set on the kapsule.
        Kapsule kapsule = new Kapsule();
        kapsule.setKapsule_id(id);
        // Every MauManager part comes from the singleton that StandInTestBase pointed at the stub
        // server, so the downloader talks to that server.
        KapsuleDownloader downloader = new KapsuleDownloader(mau.getDownloadManager(), mau, mau.buildRenderersFactory(true),
                mau.getKPointConfig(), listener, kapsule, 0, null, null, "720");
        downloader.getKapsuleAndBitmap(kapsule, false);
        downloader.onKapsuleDownloadProgress(kapsule, 0);
    }

    @After
    public void destroyDownloadService() throws Exception {
        if (downloadService != null) {
            DeviceTestBase.releaseDownloads(downloadService);
        }
    }

    @Test
    public void aDownloadRefusedByTheServerReachesTheListenersFailure() throws Exception {
        readyToDownload();
        Calls<IKapsuleDownloadListener> events = listener(IKapsuleDownloadListener.class);
        // The Calls proxy records each listener call by name, for await to find.
        startNewDownload("gcc-a02", events.proxy); // an mp4 kapsule: the stand-in has no HLS download for it

        // Idles the main looper until the failure arrives, and fails after ten seconds with the
        // names of the calls made so far.
        events.await("onKapsuleDownloadFailed");
        // The config is the one StandInTestBase set up, so the provider is read for the same app.
        assertEquals(null, CPHelper.readkapsuleFromProvider("gcc-a02", config));
    }
}
