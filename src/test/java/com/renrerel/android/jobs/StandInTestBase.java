package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener.KPointSettingsChangedEvent;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.stubs.KPointStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the client library against the stand-in KPoint server (stubs/), started in-process for each test.
 * The app's singletons live on across tests in one Robolectric sandbox, so each test drops them and starts
 * on a fresh server, config (MauManager's) and request queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class StandInTestBase {
    protected static final String APP_ID = "mau-android";
    protected static final String APP_SECRET = "mau-android-secret-0451";
    /**
     * Wall-clock time for awaitUntil, not looper time.
     */
    private static final long TIMEOUT_MS = 10000;

    protected KPointStubServer server;
    protected KPointConfig config;
    protected KPointSettingsManager settings;

    @Before
    public void startStandIn() throws Exception {
        // Dropped before MauManager is asked for anything, so getInstance below builds new
        // singletons on this test's config.
        LauncherTestBase.dropSingletons();
        server = new KPointStubServer(0, new File("stubs/data/kpoint.json"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // the app's own config, as MauManager hands it to the services and screens
        MauManager.getInstance().setApplicationContext(app);
        config = MauManager.getInstance().getKPointConfig();
        // The mode carries the scheme, so the domain below is given without one.
        config.setHttpMode("http");
        config.setKPointDomain(acme());
        config.setKPointAppId(APP_ID);
        config.setKPointAppSecret(APP_SECRET);
        config.setAppVersion("53");
        // The REST client is set up after the config is complete, so its requests go to this
        // test's port.
        KPointRESTClient.getInstance().initKPointRESTClient(app, config);
        settings = KPointSettingsManager.getInstance(config);
    }

    @After
    public void stopStandIn() throws Exception {
        KPointRESTClient.getInstance().getRequestQueue().stop();
        server.stop();
        LauncherTestBase.dropSingletons();
    }

    /** The domain where the app is allowed. */
    protected String acme() {
        // The same server as globex(); only the host name differs, and the app treats the two as
        // different domains.
        return "127.0.0.1:" + server.getPort();
    }

    /** The domain where the app is refused. */
    protected String globex() {
        return "localhost:" + server.getPort();
    }

    /** Idles the main looper (where Volley delivers) until the condition holds; fails after the timeout. */
    protected static void awaitUntil(String what, BooleanSupplier condition) {
        // Wall clock, because idle() below runs only the tasks due now and does not move the
        // looper's clock.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail() throws, so the loop ends here on a timeout.
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A listener of the given interface that records the calls made on it. */
    protected static <T> Calls<T> listener(Class<T> type) {
        return new Calls<>(type);
    }

    protected static final class Calls<T> implements InvocationHandler {
        public final T proxy;
        /**
         * Synchronized because calls may come from worker threads while the test thread reads.
         * calls keeps only the last arguments per method; names keeps every call in order.
         */
        private final Map<String, Object[]> calls = Collections.synchronizedMap(new HashMap<>());
        private final List<String> names = Collections.synchronizedList(new ArrayList<>());

        private Calls(Class<T> type) {
            proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object self, Method method, Object[] args) {
            switch (method.getName()) {
                case "equals":
                    // Identity for equals and hashCode, so the proxy can be added to and removed
                    // from listener sets without these calls counting as events.
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return "Calls" + names;
                default:
                    names.add(method.getName());
                    calls.put(method.getName(), args == null ? new Object[0] : args);
                    Class<?> r = method.getReturnType();
                    // A proxy may not return null for a primitive result, so boolean gives false
                    // and other primitives 0; void and objects give null.
                    return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? 0 : null;
            }
        }

        public boolean called(String method) {
            return calls.containsKey(method);
        }

        /** The first argument of the last call of the method, null if none. */
        public Object last(String method) {
            Object[] args = calls.get(method);
            return args == null || args.length == 0 ? null : args[0];
        }

        /** Waits for the method to be called and returns the arguments of its last call. */
        public Object[] await(String method) {
            awaitUntil(method + " (calls so far: " + names + ")", () -> called(method));
            // Returns the last arguments, which may come from a later call than the one that ended
            // the wait.
            return calls.get(method);
        }

        /** Waits for the method to be called and returns its first argument. */
        @SuppressWarnings("unchecked")
        public <R> R first(String method) {
            // Unchecked: a wrong R fails at the caller's assignment, not here.
            return (R) await(method)[0];
        }
    }

    /** What the login page answers to the credentials, as the login WebView sees it. */
    protected static final class WebLogin {
        int status;
        String location;
        String ksid;

        /** The sessionid of the redirect to .../authenticate/success, as NewUserFragment takes it; else null. */
        String sessionId() {
            Uri uri = location == null ? null : Uri.parse(location);
            // E.g. ".../authenticate/success?sessionid=abc" gives "abc"; any other redirect gives
            // null.
            return uri != null && uri.getPath().endsWith("authenticate/success") ? uri.getQueryParameter("sessionid") : null;
        }
    }

    /**
     * Does what the login WebView does: posts the credentials to the login page that NewUserFragment loads
     * (with the WebView's own cookies, not the app's) and takes the answer without following a redirect.
     */
    protected WebLogin webBlockLogin(String email, String password) throws Exception {
        // The same query as the page the launcher tests see the WebView load.
        String url = config.getKPointRESTUrlManager().getWebBlockLoginURL() + "?redirect_uri=authenticate/success&popup=1";
        // This client follows no redirect, so the 302 and its Location are read as they are.
        HttpResponse<String> response = LauncherTestBase.postLogin(HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build(),
                url, email, password);
        WebLogin login = new WebLogin();
        login.status = response.statusCode();
        login.location = response.headers().firstValue("Location").orElse(null);
        for (String cookie : response.headers().allValues("Set-Cookie")) {
            if (cookie.startsWith("ksid=")) {
                // Skips "ksid=" (5 characters) and stops at the first ";", e.g. "ksid=abc; Path=/"
                // gives "abc": the value only, unlike standIn's "ksid=abc".
                login.ksid = cookie.substring(5, cookie.indexOf(';'));
            }
        }
        return login;
    }

    /**
     * Does what NewUserFragment does with a session: saves it (updateCabs_sid) and fetches the user with the
     * ksid (getUserInfo), then waits for USER_INFO.
     */
    protected void takeSession(String sessionId, String ksid) {
        Calls<IKPointSettingsChangedListener> events = listener(IKPointSettingsChangedListener.class);
        // Added before the two calls, so an answer delivered quickly is not missed.
        settings.addEventListener(events.proxy);
        settings.updateUserCabSessionId(sessionId, true);
        settings.getUserInfo(ksid, true);
        // A logout also ends the wait, so a refused session fails on the assert below rather than
        // on the timeout.
        awaitUntil("the user info", () -> events.last("onKPointSettingsChangedEvent") == KPointSettingsChangedEvent.USER_INFO
                || events.last("onKPointSettingsChangedEvent") == KPointSettingsChangedEvent.USER_LOGGED_OUT);
        settings.removeEventListener(events.proxy);
        assertEquals(KPointSettingsChangedEvent.USER_INFO, events.last("onKPointSettingsChangedEvent"));
    }

    /** Signs in through the web-block as the login page does it. */
    protected void signIn(String email, String password) throws Exception {
        WebLogin login = webBlockLogin(email, password);
        // Only a 302 carries the Location that sessionId() reads.
        assertEquals(302, login.status);
        takeSession(login.sessionId(), login.ksid);
    }
}
