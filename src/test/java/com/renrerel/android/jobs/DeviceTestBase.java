package com.renrerel.android.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.exoplayer2.offline.DownloadService;
import com.renrerel.mauui.R;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device around the app, played as its system does: a phone-sized screen, the network, the services that the
 * app starts, its alarms and notifications.
 */
@Config(qualifiers = "w411dp-h891dp")
public abstract class DeviceTestBase extends LauncherTestBase {
    /**
     * 24 * 60 * 60 * 1000 milliseconds, as a long so that products of days do not overflow.
     */
    protected static final long DAY_MS = 86400000L;
    protected Application app;
    /**
     * Keyed by service class name; one instance per service, as on a device.
     */
    private final Map<String, Service> running = new HashMap<>();
    /**
     * The start id of the last intent sent to each service, for awaitStopped.
     */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    /**
     * One counter over all services, so no two intents share an id.
     */
    private int startId;

    /** A device on a Wi-Fi with internet, with its id and storage; the app's process starts its manifest's providers. */
    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(true, true);
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
        // androidx.startup's and WorkManager's singletons outlive the test's Application
        drop(AppInitializer.class, "sInstance");
        drop(WorkManagerImpl.class, "sDefaultInstance");
        drop(WorkManagerImpl.class, "sDelegatedInstance");
        // The provider starts only after the old singletons are dropped, so it initialises against
        // this test's Application; the authority is the package name plus ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @After
    public void stopServices() throws Exception {
        // Only a download service that was actually started is released.
        if (running.containsKey(DemoDownloadService.class.getName())) {
            releaseDownloads(running.get(DemoDownloadService.class.getName()));
        }
    }

    /** Destroys the download service; the download manager that DownloadService keeps per service class (static) goes too. */
    static void releaseDownloads(Service downloads) throws Exception {
        downloads.onDestroy();
        // DownloadService's static map is keyed by service class; without this removal the next
        // test's service would reuse a manager bound to this one.
        Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).remove(DemoDownloadService.class);
        MauManager.getInstance().getDownloadManager().release();
    }

    private static void drop(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The Wi-Fi connects, with or without a way to the internet, or goes; the system tells whoever listens. */
    protected void network(boolean up, boolean internet) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Connected or disconnected Wi-Fi; the last argument marks it connected only when up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without internet the capabilities stay empty: the Wi-Fi may be up but shows no validated
        // internet.
        if (internet) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Receivers listening for connectivity learn of the change only through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The system's part: each intent sent to a service goes to its one running instance, created at need. */
    @SuppressWarnings("unchecked")
    protected void deliverServices() {
        // Drains every intent sent so far, including those that services started while handling
        // earlier ones.
        for (Intent sent = shadowOf(app).getNextStartedService(); sent != null; sent = shadowOf(app).getNextStartedService()) {
            String name = sent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<Service>) Class.forName(name), sent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, service);
            }
            // Recorded before the call, so awaitStopped compares against the latest intent even if
            // the service stops itself during this call.
            lastStartIds.put(name, ++startId);
            service.onStartCommand(sent, 0, startId);
        }
    }

    /** Runs until the service has stopped itself after the last intent sent to it (an IntentService, with each one's id). */
    protected void awaitStopped(Class<? extends Service> service) {
        String name = service.getName();
        // Only a stop with the last intent's id counts; a stop for an earlier intent means more
        // work is still queued. A service never started keeps this waiting.
        runUntil(service.getSimpleName() + " to stop", () -> running.containsKey(name)
                && (shadowOf(running.get(name)).getStopSelfId() == lastStartIds.get(name)
                || shadowOf(running.get(name)).getStopSelfResultId() == lastStartIds.get(name)));
    }

    /** Lets the device run in short steps, its services included, until the condition holds. */
    protected void runUntil(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 6000 steps of 50 ms is five minutes of device time before the wait fails, with the
            // screen's texts in the message.
            if (i == 6000) {
                fail("timed out waiting for " + what + "; the screen shows " + visibleTexts());
            }
            deliverServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets work on background threads progress between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The alarm that the app set for this receiver goes off. */
    protected void alarm(Class<?> receiver) throws Exception {
        // Only the first alarm whose PendingIntent targets the receiver fires; alarms set with a
        // listener have no operation and are passed over.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && receiver.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName())) {
                operation.send();
                // The receiver may start services, so they are delivered once the main looper has
                // settled.
                settle();
                deliverServices();
                return;
            }
        }
        fail("no alarm for " + receiver.getSimpleName());
    }

    protected List<String> notifications() {
        return notifications(app);
    }

    /** The titles of the notifications that the device shows. */
    static List<String> notifications(Application app) {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Scrolls the home list to the kapsule's tile and clicks one of its buttons. */
    protected void clickOnTile(String title, int button) {
        RecyclerView list = view(R.id.kpoint_kapgridview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only tiles that are scrolled into view have child views to search, so each position
            // is brought on screen in turn.
            list.scrollToPosition(i);
            settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View tile = list.getChildAt(c);
                // The title must match the tile's displayName exactly.
                if (title.equals(((TextView) tile.findViewById(R.id.displayName)).getText().toString())) {
                    tile.findViewById(button).performClick();
                    settle();
                    return;
                }
            }
        }
        fail("no tile " + title);
    }
}
