/*
 * Signs in through the shared launcher setup, then hands view links to the main activity and
 * checks which screen it starts and with which extras. Each link builds a fresh main activity with
 * the link as its launch intent, lets pending work settle, and reads the next started activity
 * from its shadow. Links to the signed-in domain should start the kapsule viewer or a channel
 * screen, or show the content list; a foreign domain either prompts or, for a kapsule, opens with
 * its own config.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.R;
import com.renrerel.mauui.activities.ChannelActivity;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.mobile.android.maulib.core.MauManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Links to the domain open their screen in the app; a link to another domain asks to change it. */
public class DeepLinkJobsTest extends LauncherTestBase {

    /** Opens the link as the system hands it to the running app, and returns the activity that it starts, if any. */
    private Intent open(Intent link) {
        // This replaces the shared activity field, so later checks, such as the prompt string
        // lookup, use the activity built last.
        activity = Robolectric.buildActivity(MauMainActivity.class, link).setup().get();
        // Settling first lets any pending link handling finish before the started activity is
        // read.
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * A missing rel_offset extra reads as -1, so a link that set no offset fails against an
     * expected 0 instead of passing.
     */
    private static void assertKapsule(String id, int offset, Intent started) {
        assertEquals(KapsuleViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("kapsule_id"));
        assertEquals(offset, started.getIntExtra("rel_offset", -1));
    }

    @Test
    public void linksOpenTheKapsuleChannelPlaylistOrList() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");

        assertKapsule("gcc-a02", 0, open(acme() + "/videos/gcc-a02"));
        // Seek seconds become milliseconds: 30 gives 30000, while the fractional 12.5 on the next
        // line is expected to give an offset of 0.
        assertKapsule("gcc-a02", 30000, open(acme() + "/videos/gcc-a02/seek/30"));
        assertKapsule("gcc-a02", 0, open(acme() + "/videos/gcc-a02/seek/12.5"));
        assertKapsule("gcc-a03", 0, open(acme() + "/kapsule/gcc-a03"));
        // The kpoint scheme on the same host and path, and a main intent carrying kapsule_url, are
        // expected to open the viewer the same way.
        assertKapsule("gcc-a04", 0, open(acme().replace("http", "kpoint") + "/videos/gcc-a04"));
        assertKapsule("gcc-a05", 0, open(new Intent(Intent.ACTION_MAIN).putExtra("kapsule_url", acme() + "/videos/gcc-a05")));

        // a channel's page shows its name and its kapsules
        Intent channel = open(acme() + "/channels/engineering");
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        ChannelActivity engineering = Robolectric.buildActivity(ChannelActivity.class, channel).setup().get();
        settle();
        for (String text : new String[] {"Engineering", "Getting started with Kotlin coroutines", "Writing good unit tests",
                "Data pipelines with SQL", "Secure coding for Android"}) {
            assertNotNull(text, scrollTo(engineering, text));
        }

        // a playlist plays from its first kapsule
        Intent playlist = open(acme() + "/playlists/2");
        assertEquals(KapsuleViewActivity.class.getName(), playlist.getComponent().getClassName());
        // Playlist extras use kapId and isPlaylistMode, unlike the kapsule_id extra checked for
        // single kapsules.
        assertEquals("gcc-a02", playlist.getStringExtra("kapId"));
        assertTrue(playlist.getBooleanExtra("isPlaylistMode", false));

        // The started intent is ignored here; the result is checked through the texts that are
        // visible.
        open(acme() + "/my/content");
        assertTrue(visibleTexts().contains("Draft: Compose layouts"));
    }

    @Test
    public void aLinkToAnotherDomainAsksToChangeTheDomain() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");

        // The local test server's host differs from the signed-in domain, so a prompt is expected
        // instead of the channel.
        open("http://localhost:" + server.getPort() + "/channels/design");

        Dialog mismatch = ShadowDialog.getLatestDialog();
        assertTrue(mismatch.isShowing());
        assertEquals(activity.getString(R.string.domain_change_prompt),
                ((TextView) mismatch.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aKapsuleLinkToAnotherDomainOpensThereWithoutTheAccountAndKeepsTheDomain() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        KPointConfig app = MauManager.getInstance().getKPointConfig();
        String domain = app.getKPointDomain();

        Intent started = open("http://localhost:" + server.getPort() + "/kapsule/gcc-a03");

        assertKapsule("gcc-a03", 0, started);
        // The viewer gets its own config for the link's host with no session, while the app's
        // config keeps its original domain.
        KPointConfig viewer = started.getParcelableExtra("kpointConfig");
        assertEquals("localhost:" + server.getPort(), viewer.getKPointDomain());
        assertNull(viewer.getUser().getCabsSession());
        assertEquals(domain, app.getKPointDomain());
    }
}
