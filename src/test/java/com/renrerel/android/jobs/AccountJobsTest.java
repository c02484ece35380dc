/*
 * End-to-end Robolectric tests that drive the launcher through LauncherTestBase helpers: launch,
 * signIn, click, clickText, settle, and standIn, which returns the JSON at an API path for a
 * user's credentials. The first test walks onboarding's topic and channel steps, checks that home
 * shows and that both choices reached the server, then opens each step again from the drawer. The
 * second test relaunches to get the GDPR banner, then checks the settings dialog's items and two
 * of them, and finally the drawer's report, support and sign-out entries.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.renrerel.common.ui.views.SettingsItem;
import com.renrerel.mauui.R;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a signed in user sets from the launcher: onboarding, settings, GDPR consent, sign out. */
public class AccountJobsTest extends LauncherTestBase {

    @Test
    public void onboardingTakesTopicsThenChannelsThenGoesHome() throws Exception {
        launch();
        signIn("ana@acme.example", "ana-pass-1");
        // her topics come chosen: one is taken off, one added
        clickText("design");
        clickText("kotlin");
        clickText("Next");
        assertTrue(visibleTexts().containsAll(Arrays.asList("Subscribe to channels", "People")));
        clickText("People");
        clickText("Next");

        assertTrue(visibleTexts().containsAll(Arrays.asList("Home", "Trending videos")));
        // The saved tags are the preselected topics without design and with kotlin added, in this
        // order.
        assertEquals("[\"android\",\"kotlin\"]",
                new JSONObject(standIn("/api/v3/users", "ana@acme.example", "ana-pass-1")).getJSONArray("tags").toString());
        assertTrue(new JSONObject(standIn("/api/v3/channels/people", "ana@acme.example", "ana-pass-1")).getBoolean("is_subscribed"));

        // the drawer opens each step again
        click(R.id.add_interest);
        assertTrue(visibleTexts().contains("Add interests"));
        // Skip leaves the topic step, so the drawer's channel entry can be clicked next.
        clickText("Skip");
        click(R.id.channel_subscription);
        assertTrue(visibleTexts().contains("Subscribe to channels"));
    }

    private List<String> settingsItems(Dialog settings) {
        // Each adapter row must be a SettingsItem or the cast fails; the titles come back in list
        // order.
        ListView list = settings.findViewById(R.id.settings_list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((SettingsItem) list.getAdapter().getItem(i)).getmSettingsItemTitle());
        }
        return items;
    }

    /**
     * settle after each click lets the settings dialog and then the item's dialog show; the newest
     * dialog is the one the item opened.
     */
    private Dialog openSettingsItem(int position) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.settings_list)).performItemClick(position);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsGdprConsentAndSignOut() throws Exception {
        signedInAtHome("victor@acme.example", "victor-pass-2");
        // Victor has not consented yet: at the next start the banner asks for it
        controller.pause().stop().destroy();
        launch();
        // The banner shows before consent and hides after Accept, and the consent is then stored
        // on the user's record.
        assertTrue(view(R.id.gdpr).isShown());
        clickText("Accept");
        assertFalse(view(R.id.gdpr).isShown());
        assertTrue(new JSONObject(standIn("/api/v3/users/me", "victor@acme.example", "victor-pass-2")).getBoolean("gdpr_consent"));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settle();
        // This order fixes the positions used below: 1 is Send report and 3 is Auto-download
        // media.
        assertEquals(Arrays.asList("About", "Send report", "Contact support", "Auto-download media", "Log out"),
                settingsItems(ShadowDialog.getLatestDialog()));
        openSettingsItem(1).findViewById(R.id.send_report_button).performClick();
        settle();
        JSONObject report = server.reports().get(0);
        assertEquals("victor@acme.example", report.getString("email"));
        assertEquals("Mau", report.getString("app_name"));
        openSettingsItem(3).findViewById(R.id.media_download_wifi_checkbox).performClick();
        // Ticking the Wi-Fi box sets the flag in the settings manager that the MauManager
        // singleton holds.
        assertTrue(MauManager.getInstance().getKPointSettingsMgr().getAutoDownloadOnWifiFlag());

        // the drawer's entries
        click(R.id.send_report);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.send_report_button).isShown());
        click(R.id.contact_support);
        // The started intent wraps the mail intent in EXTRA_INTENT, so the address is read from
        // the inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(R.id.sign_out);
        // Signing out clears the login and returns to the email entry screen.
        assertFalse(MauManager.getInstance().getKPointLoginMgr().isUserLoggedIn());
        assertTrue(visibleTexts().contains("Enter your email"));
    }
}
