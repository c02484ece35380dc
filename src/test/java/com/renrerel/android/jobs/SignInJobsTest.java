/*
 * Runs the launcher's sign-in flows on MauMainActivity against the stub server: typing the email
 * and then the domain, a domain that refuses the app, the domain lookup after a sign-out, and
 * Google from the login page. Each step goes through the inherited type, click and webLogin
 * helpers, which settle the main looper so answers and screen changes arrive before the next
 * check. Results are read from MauManager's login and settings managers and from the texts the
 * screen shows.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.renrerel.mauui.R;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Signing in from the launcher: the domain, the app validation on it, its login page, Google, and after a sign-out. */
public class SignInJobsTest extends LauncherTestBase {

    /**
     * Reads MauManager's singleton, which the base class drops and rebuilds for each test.
     */
    private boolean signedIn() {
        return MauManager.getInstance().getKPointLoginMgr().isUserLoggedIn();
    }

    @Test
    public void aNewUserTypesTheDomainSignsInOnItsLoginPageAndReachesOnboarding() throws Exception {
        launch();
        assertTrue(visibleTexts().contains("Enter your email"));
        type(R.id.email_edit_text, "ana@acme.example");
        click(R.id.imageView);
        // no domain is known yet to look the email up on: the domain field shows
        assertTrue(view(R.id.domain_edit_text).isShown());
        // With the domain field still empty, the next click only shows a toast.
        click(R.id.imageView2);
        assertEquals("Enter a domain name", ShadowToast.getTextOfLatestToast());

        // The inherited acme() includes the http scheme, as a user would type it.
        type(R.id.domain_edit_text, acme());
        click(R.id.imageView2);
        WebView web = view(R.id.kpoint_accounts_login_weblock);
        assertTrue(web.isShown());
        // The login URL is the typed domain with the login path and the redirect_uri and popup
        // query appended.
        assertEquals(acme() + "/app/auth/login?redirect_uri=authenticate/success&popup=1", shadowOf(web).getLastLoadedUrl());
        // A wrong password gets 200 and no Location, so nothing reaches the WebViewClient and the
        // page stays up.
        assertEquals(200, webLogin("ana@acme.example", "not-her-password"));
        assertTrue(web.isShown());
        assertFalse(signedIn());

        // A 302 with a Location stores the cookie and hands the redirect to the WebViewClient,
        // which signs the user in.
        assertEquals(302, webLogin("ana@acme.example", "ana-pass-1"));
        assertTrue(signedIn());
        assertEquals("Ana Creator", MauManager.getInstance().getKPointSettingsMgr().getUser().getDisplayname());
        // The onboarding's first screen shows once the user info has loaded.
        assertTrue(visibleTexts().containsAll(Arrays.asList("Add interests", "To get recommendations of new content")));
    }

    @Test
    public void theDomainThatRefusesTheAppShowsItsMessage() {
        launch();
        type(R.id.email_edit_text, "gina@globex.example");
        click(R.id.imageView);
        // The domain the stub server refuses, reached by another host name for the same server.
        type(R.id.domain_edit_text, "http://localhost:" + server.getPort());
        click(R.id.imageView2);

        // The refusal appears as a dialog, and the message text is read from its standard message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This app is not enabled for Globex. Ask your Globex administrator.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The login page never shows for a refused domain.
        assertFalse(view(R.id.kpoint_accounts_login_weblock).isShown());
        assertFalse(signedIn());
    }

    @Test
    public void afterASignOutTheEmailIsLookedUpOnTheKnownDomain() throws Exception {
        // Victor signs in first, so the app already has a known domain when the email is looked
        // up.
        signedInAtHome("victor@acme.example", "victor-pass-2");
        click(R.id.sign_out);
        assertFalse(signedIn());

        // Ana is known on two domains: the list offers both, and a domain typed by hand
        type(R.id.email_edit_text, "ana@acme.example");
        click(R.id.imageView);
        ListView domains = view(R.id.domianListView);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < domains.getAdapter().getCount(); i++) {
            offered.add(domains.getAdapter().getItem(i));
        }
        // The list shows domains without the scheme, so it is stripped here.
        String acme = acme().substring("http://".length());
        // Known domains come first in this order, and the manual entry comes last.
        assertEquals(Arrays.asList(acme, "localhost:" + server.getPort(), "Enter domain manually"), offered);
        // Picking the first entry goes straight to that domain's login page.
        shadowOf(domains).performItemClick(0);
        settle();
        assertEquals(acme() + "/app/auth/login?redirect_uri=authenticate/success&popup=1",
                shadowOf((WebView) view(R.id.kpoint_accounts_login_weblock)).getLastLoadedUrl());

        // Victor is known on one: straight on to its login page
        controller.pause().stop().destroy();
        // Launch replaces the controller field, so the base class's @After destroys this new
        // activity.
        launch();
        type(R.id.email_edit_text, "victor@acme.example");
        click(R.id.imageView);
        // With one known domain, the list stays hidden and the login page opens at once.
        assertFalse(view(R.id.domianListView).isShown());
        assertTrue(view(R.id.kpoint_accounts_login_weblock).isShown());
        assertEquals(302, webLogin("victor@acme.example", "victor-pass-2"));
        assertTrue(signedIn());
    }

    @Test
    public void googleOnTheLoginPageSignsInWithTheAccount() throws Exception {
        launch();
        type(R.id.email_edit_text, "victor@acme.example");
        click(R.id.imageView);
        type(R.id.domain_edit_text, acme());
        click(R.id.imageView2);
        // the login page's Google link, as the WebView hands it to its client
        WebView web = view(R.id.kpoint_accounts_login_weblock);
        // The Robolectric WebView only records the URL it was asked to load, so the page is
        // fetched directly to read its links.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(shadowOf(web).getLastLoadedUrl())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // Captures the href of the anchor with id google; the href is relative, so acme() is
        // prefixed when it is handed on.
        Matcher google = Pattern.compile("<a id=\"google\" href=\"([^\"]+)\"").matcher(page);
        // The page is the failure message, so a missing link shows what was served.
        assertTrue(page, google.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, acme() + google.group(1));
        settle();

        // the Google account picked on the device
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The app must start Google's sign-in for a result.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        // A signed-in account for Victor's email, built from JSON through GoogleSignInAccount.zab.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("email", "victor@acme.example")
                .put("displayName", "Victor Viewer").put("expirationTime", 4102444800L).put("obfuscatedIdentifier", "victor")
                .put("grantedScopes", new JSONArray().put("email")).toString());
        // Returns the result with the account and a success status under the extras keys
        // googleSignInAccount and googleSignInStatus.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        settle();

        assertTrue(signedIn());
        // The display name comes from the Google account given above.
        assertEquals("Victor Viewer", MauManager.getInstance().getKPointSettingsMgr().getUser().getDisplayname());
        assertTrue(visibleTexts().contains("Add interests"));
    }
}
