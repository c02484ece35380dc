package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.core.KPointLoginManager;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.channel.core.ChannelManager;
import com.renrerel.android.kapsule.create.core.VideoToKapsuleManager;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.android.kapsule.list.core.KPointSearchManager;
import com.renrerel.android.kapsule.list.core.KapsuleListManager;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.notification.core.KPointNotificationManager;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.R;
import com.renrerel.mauui.drawer.DrawerItem;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.stubs.KPointStubServer;
import com.renrerel.stubs.MauStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its user meets it: the Application from the manifest, MauMainActivity launched as from the
 * launcher, the stand-in KPoint server (stubs/) behind. The main looper's clock moves in small steps while a test
 * waits, as a device's does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    protected KPointStubServer server;
    /**
     * Null until launch(); stopStandIn only tears an activity down when one was launched.
     */
    protected ActivityController<MauMainActivity> controller;
    protected MauMainActivity activity;

    /** The app's singletons outlive the test's Application: drop them, and let the Application set them up anew. */
    static void dropSingletons() throws Exception {
        // Each class named here must declare a static field "_instance", or getDeclaredField
        // throws and every test's setup fails. A new singleton that keeps state belongs in this
        // list, else it carries the last test's server port and user into the next.
        for (Class<?> singleton : new Class<?>[] {KPointRESTClient.class, KPointSettingsManager.class, KPointLoginManager.class,
                ChannelManager.class, PlaylistsManager.class, KapsuleListManager.class, KPointSearchManager.class,
                KPointNotificationManager.class, MauManager.class, KPointStorageManager.class, VideoToKapsuleManager.class,
                KapsuleDownloadManager.class, KapsuleViewManager.class}) {
            Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
    }

    @Before
    public void startStandInAndApp() throws Exception {
        // Port 0 is not a fixed port: every URL is built from server.getPort(), read only after
        // start().
        server = new KPointStubServer(0, new File("stubs/data/kpoint.json"));
        server.start();
        // Robolectric has already run the Application's onCreate for this test, on the singletons
        // left by the last one; dropping them first makes the second onCreate build them anew.
        dropSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void stopStandIn() throws Exception {
        if (controller != null) {
            // The activity goes down in lifecycle order before its request queue and server go
            // away.
            controller.pause().stop().destroy();
        }
        // The request queue stops before the server so that no request is still in flight against
        // a closed port when the next test starts.
        KPointRESTClient.getInstance().getRequestQueue().stop();
        server.stop();
        // Dropped again so that nothing holds this test's server past its end.
        dropSingletons();
    }

    /** The allowed domain as the user types it. */
    protected String acme() {
        // With the scheme, as the user types it into the domain field. StandInTestBase's acme()
        // has none, because the config takes the scheme as a separate mode.
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Launches MauMainActivity as the launcher does. */
    protected MauMainActivity launch() {
        // setup() runs the activity through create, start, resume and visible, as a launch does.
        controller = Robolectric.buildActivity(MauMainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Lets the device run for a while: pending answers, frames and short delays. */
    protected static void settle() {
        // 40 steps of 50 ms are 2 s of looper time, and at least 200 ms of real time for the
        // server's answers. A delay longer than 2 s is not reached in one call.
        for (int i = 0; i < 40; i++) {
            step();
        }
    }

    private static void step() {
        // idleFor moves the looper clock and runs what falls due. The real sleep lets worker
        // threads finish and post their answers back before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // The flag is restored and the loop carries on, so one interrupt cuts the wait short
            // rather than failing.
            Thread.currentThread().interrupt();
        }
    }

    /** Signs in from the sign-in screen with the domain typed, as a new user does; the onboarding follows. */
    protected void signIn(String email, String password) throws Exception {
        type(R.id.email_edit_text, email);
        click(R.id.imageView);
        type(R.id.domain_edit_text, acme());
        click(R.id.imageView2);
        // A 302 is the successful sign-in; a wrong password answers 200, the login page again.
        assertEquals(302, webLogin(email, password));
    }

    /** Signs in from the launcher and skips the onboarding: home. */
    protected void signedInAtHome(String email, String password) throws Exception {
        launch();
        signIn(email, password);
        // The onboarding shows Skip on two screens in turn; clickText fails if either is missing.
        clickText("Skip");
        clickText("Skip");
    }

    /** Posts the credentials to the login page as its form does; the answer (a redirect on success) is not followed. */
    static HttpResponse<String> postLogin(HttpClient http, String page, String email, String password) throws Exception {
        // Form-encoded as the page's form posts it, so "@" in the email goes as "%40".
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        // HttpClient follows no redirect unless told to, so the 302 and its Location come back as
        // they are.
        return http.send(HttpRequest.newBuilder(URI.create(page)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Plays the login WebView: posts the credentials to the page it loaded, keeps the ksid cookie as its cookie
     * store does, and hands the redirect to its WebViewClient. Returns the WebView's answer status.
     */
    protected int webLogin(String email, String password) throws Exception {
        WebView web = view(R.id.kpoint_accounts_login_weblock);
        // This is the URL the WebView last loaded, with its redirect_uri and popup query.
        HttpResponse<String> answer = postLogin(HttpClient.newHttpClient(), shadowOf(web).getLastLoadedUrl(), email, password);
        String location = answer.headers().firstValue("Location").orElse(null);
        // There is no Location on a failed login, so the WebView stays on the page and nothing is
        // handed on.
        if (location != null) {
            for (String cookie : answer.headers().allValues("Set-Cookie")) {
                // The cookies are stored under the redirect's URL, so the app finds the ksid
                // cookie for that host in CookieManager.
                CookieManager.getInstance().setCookie(location, cookie);
            }
            // Handed over as the WebView hands a redirect to its client; the app takes the session
            // from this URL.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
            settle();
        }
        return answer.statusCode();
    }

    /** What the stand-in answers the user (signed in on their own) on a GET of the path: to check what it holds. */
    protected String standIn(String path, String email, String password) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        HttpResponse<String> login = postLogin(http, acme() + "/app/auth/login", email, password);
        // Keeps the first Set-Cookie up to ";", e.g. "ksid=abc; Path=/" gives "ksid=abc". Without
        // a cookie it is "", and the GET goes without a session.
        String ksid = login.headers().firstValue("Set-Cookie").orElse("").split(";")[0];
        return http.send(HttpRequest.newBuilder(URI.create(acme() + path)).header("Cookie", ksid).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    protected <T extends View> T view(int id) {
        // The cast to T is unchecked; the wrong type fails with ClassCastException where the
        // result is assigned.
        return activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    protected void click(int id) {
        view(id).performClick();
        settle();
    }

    /** The shown view of the screen with this text, the screen's lists scrolled to it as a user swipes them; else null. */
    protected View scrollTo(Activity screen, String text) {
        View found = find(screen.getWindow().getDecorView(), text);
        List<RecyclerView> lists = new ArrayList<>();
        collectLists(screen.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            // Stops at the first find. Lists without an adapter are skipped. Each position costs a
            // settle(), so long lists are slow.
            for (int i = 0; found == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                settle();
                found = find(screen.getWindow().getDecorView(), text);
            }
        }
        return found;
    }

    private static void collectLists(View v, List<RecyclerView> out) {
        // Only lists that are shown are searched, so the lists of hidden screens or tabs are not
        // scrolled.
        if (v instanceof RecyclerView && v.isShown()) {
            out.add((RecyclerView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectLists(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The tile (an item of a list) of the screen that shows this title, its list scrolled to it. */
    protected View findTile(Activity screen, String title) {
        View tile = scrollTo(screen, title);
        // Climbs from the text to the list's direct child, the item view that takes the click.
        while (tile != null && !(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        if (tile == null) {
            // fail() throws, so a null tile is never returned.
            fail("no tile \"" + title + "\" on the screen: " + MauStart.shownTexts(screen.getWindow().getDecorView()));
        }
        return tile;
    }

    protected void clickTile(Activity screen, String title) {
        findTile(screen, title).performClick();
        settle();
    }

    protected void clickTile(String title) {
        clickTile(activity, title);
    }

    /** Opens the drawer and clicks its item of this name, as a user scrolls to it and taps it. */
    protected void clickDrawerItem(String name) {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(Gravity.START);
        settle();
        ListView items = view(R.id.left_drawer);
        int position = 0;
        // The loop has no bound of its own: a name that is not in the drawer runs past the last
        // item.
        while (!name.equals(((DrawerItem) items.getAdapter().getItem(position)).getItemName())) {
            position++;
        }
        // Scrolls the row into view, so that it has a child view to click.
        items.setSelection(position);
        settle();
        // getChildAt counts only the rows shown. For example, position 9 with row 6 shown first is
        // child 3.
        items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position, position);
        settle();
    }

    /** The activity that the app has started last, built as the system builds it. */
    protected <A extends Activity> A startedActivity(Class<A> type) {
        // Takes the intent off Robolectric's queue, so a second call gets the one started after
        // it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the new screen gets its extras.
        A next = Robolectric.buildActivity(type, started).setup().get();
        settle();
        return next;
    }

    /** Clicks the shown view that shows this text. */
    protected void clickText(String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            fail("no \"" + text + "\" on the screen: " + visibleTexts());
        }
        found.performClick();
        settle();
    }

    /** The shown view below root whose text is this one, or null. */
    protected static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains this one, ignoring case. The check
        // below keeps only an exact, shown match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** The texts and hints that the screen shows. */
    protected List<String> visibleTexts() {
        return MauStart.shownTexts(activity.getWindow().getDecorView());
    }
}
