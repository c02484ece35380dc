package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrerel.android.baseklib.core.KPointLoginManager;
import com.renrerel.android.baseklib.listeners.IKPointConfigListener;
import com.renrerel.android.baseklib.listeners.IKPointLoginListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.DomainPreferences.AuthType;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.pojos.ValidateAppResponse;
import com.renrerel.android.baseklib.requests.GetGoogleAuthUserRequest;
import com.renrerel.android.baseklib.requests.ValidateAppRequest;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Finding the domain, validating the app on it, signing in and out. */
public class SignInJobsTest extends StandInTestBase {

    @Test
    public void domainsForAnEmailAreAllTheDomainsThatKnowIt() {
        Calls<IKPointSettingsChangedListener> events = listener(IKPointSettingsChangedListener.class);
        settings.addEventListener(events.proxy);

        settings.getDomainByEmail("ana@acme.example");

        events.await("onKPointSettingsChangedEvent");
        assertEquals(Arrays.asList(acme(), globex()), settings.getDomainList());
    }

    private ValidateAppResponse validateApp() {
        Calls<IKPointConfigListener> validated = listener(IKPointConfigListener.class);
        Map<String, String> params = new HashMap<>();
        params.put("client_id", config.getKPointAppId());
        params.put("app_version", config.getAppVersion());
        new ValidateAppRequest(validated.proxy).submitRequest(config, config.getKPointRESTUrlManager().getValidateAppURL(), params, null);
        return validated.first("onValidateAppSuccess");
    }

    @Test
    public void appIsAllowedOnAcmeAndRefusedOnGlobex() {
        ValidateAppResponse acme = validateApp();
        assertTrue(acme.isAppAllowed());
        assertTrue(acme.isValid());
        assertTrue(acme.getDomain_preferences().getAuth_types().contains(AuthType.GOOGLE));

        settings.loadKPointDomain(globex());
        ValidateAppResponse globex = validateApp();
        assertFalse(globex.isAppAllowed());
        assertEquals("This app is not enabled for Globex. Ask your Globex administrator.", globex.getMsg());
    }

    @Test
    public void webBlockSignInBringsTheUserOfTheSession() throws Exception {
        WebLogin login = webBlockLogin("ana@acme.example", "ana-pass-1");
        assertEquals(302, login.status);
        assertNotNull(login.sessionId());
        assertNotNull(login.ksid);

        takeSession(login.sessionId(), login.ksid);

        User user = settings.getUser();
        assertEquals("ana@acme.example", user.getEmail());
        assertEquals("Ana Creator", user.getDisplayname());
        assertEquals(101, user.getUserId());
        assertTrue(user.getCan_create_kapsule());
        assertEquals(login.sessionId(), user.getCabsSession());
        assertTrue(KPointLoginManager.getInstance(config).isUserLoggedIn());
    }

    @Test
    public void wrongPasswordDoesNotSignIn() throws Exception {
        WebLogin login = webBlockLogin("ana@acme.example", "not-her-password");

        assertEquals(200, login.status);
        assertNull(login.sessionId());
        assertNull(login.ksid);
        assertFalse(KPointLoginManager.getInstance(config).isUserLoggedIn());
    }

    @Test
    public void googleSignInGetsTheSessionCookieAndTheUser() throws Exception {
        // as NewUserFragment.onActivityResult does with the Google account
        String token = config.generateAccessToken("victor@acme.example", "Victor Viewer", APP_ID, APP_SECRET, null);
        token = URLEncoder.encode(token, "UTF-8").replace("+", "%2B");
        String url = config.getKPointRESTUrlManager().getPostGoogleUserURL() + "?token=" + token;
        Calls<IKPointLoginListener> login = listener(IKPointLoginListener.class);

        new GetGoogleAuthUserRequest(login.proxy).submitRequest(config, url, null, "GetGoogleAuthUserRequestTAG");

        String ksid = login.first("onPostGoogleUserToKPointSuccess");
        takeSession(ksid, ksid);
        assertEquals("Victor Viewer", settings.getUser().getDisplayname());
        assertFalse(settings.getUser().getCan_create_kapsule());
    }

    @Test
    public void logoutEndsTheSessionAndEmptiesTheUser() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        KPointLoginManager loginManager = KPointLoginManager.getInstance(config);
        Calls<IKPointLoginListener> logout = listener(IKPointLoginListener.class);
        loginManager.addEventListener(logout.proxy);

        loginManager.doLogout();

        logout.await("onLogoutSuccess");
        assertFalse(loginManager.isUserLoggedIn());
        assertNull(settings.getUser().getEmail());
        assertEquals("ana@acme.example", settings.getUser().getOldEmail());
    }
}
