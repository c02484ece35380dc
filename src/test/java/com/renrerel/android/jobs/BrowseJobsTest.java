/*
 * Drives the launcher as a signed-in user through its home screen and checks what each step shows
 * or starts. Each test begins at home through signedInAtHome, then acts through the shared helpers
 * (clicks, drawer items, tiles). It reads either the home activity's texts or, for screens it
 * starts, that screen's window texts through shown. Started screens are checked by the intent that
 * launched them, and stored state is read back with standIn for the matching API path and the same
 * account, so a test checks both the screen and what the API then returns.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.mauui.R;
import com.renrerel.mauui.activities.ChannelActivity;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.mauui.activities.PlaylistActivity;
import com.renrerel.stubs.MauStart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Browsing from the home screen: its lists, channels, playlists, search, saved lists, and a tile's play. */
@Config(qualifiers = "w411dp-h891dp")
public class BrowseJobsTest extends LauncherTestBase {

    /**
     * Texts in a given activity's window, for started screens other than the home activity; it
     * starts at the decor view, so the toolbar and the content both count.
     */
    private static List<String> shown(Activity screen) {
        return MauStart.shownTexts(screen.getWindow().getDecorView());
    }

    /** What the stand-in holds in Ana's saved list of this name. */
    private String savedList(String name) throws Exception {
        // Spaces in the list name are encoded in the query, so "Watch later" asks for
        // list_name=Watch%20later; callers search the raw response text or parse it as JSON.
        return standIn("/api/v3/users/lists?list_name=" + name.replace(" ", "%20"), "ana@acme.example", "ana-pass-1");
    }

    /**
     * The featured list holds 3 items and the trending grid its first page of 10. Scrolling 20000
     * px down, well past the end, loads the next page and the count becomes 11. Each bottom tab
     * and drawer item is then checked by a text that only its screen shows.
     */
    @Test
    public void homeShowsTheFeaturedAndTheMenusListsPagesOnScrollAndNavigates() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        assertEquals(3, ((RecyclerView) view(R.id.featureListRecycleView)).getAdapter().getItemCount());
        assertTrue(visibleTexts().containsAll(Arrays.asList("Sales onboarding: week one", "Trending videos", "Threat modelling in 20 minutes")));
        RecyclerView trending = view(R.id.kpoint_kapgridview);
        assertEquals(10, trending.getAdapter().getItemCount());
        trending.scrollBy(0, 20000);
        settle();
        assertEquals(11, trending.getAdapter().getItemCount());

        clickText("Recommended videos");
        assertTrue(visibleTexts().contains("Design review: checkout flow"));
        clickText("Channel feed");
        assertTrue(visibleTexts().contains("Data pipelines with SQL"));
        // The offline tab shows its empty message, since nothing is downloaded in this test.
        click(R.id.navigation_offline);
        assertTrue(visibleTexts().contains("You have no downloaded videos."));
        click(R.id.navigation_home);
        assertTrue(visibleTexts().contains("Trending videos"));

        clickDrawerItem("My Kapsules");
        assertTrue(visibleTexts().contains("Draft: Compose layouts"));
        clickDrawerItem("Downloaded videos");
        assertTrue(visibleTexts().contains("You have no downloaded videos."));
        clickDrawerItem("What to watch");
        assertTrue(visibleTexts().containsAll(Arrays.asList("Featured", "Trending")));
        clickDrawerItem("Browse Channels");
        // Browse Channels and Browse Playlists start other activities, so their texts are read
        // from the started activity and not from the home one.
        assertTrue(shown(startedActivity(ChannelActivity.class)).contains("People"));
        clickDrawerItem("Browse Playlists");
        assertTrue(shown(startedActivity(PlaylistActivity.class)).contains("Android Essentials"));

        // turned, the screen is made again with its drawer
        controller.recreate();
        // recreate replaces the activity instance; without re-reading it here, the helpers would
        // act on the destroyed one.
        activity = controller.get();
        settle();
        clickDrawerItem("Downloaded videos");
        assertTrue(visibleTexts().contains("You have no downloaded videos."));
    }

    /**
     * Opening People from the channel list starts a second ChannelActivity for that channel.
     * Subscribing moves the count from 0 to 1 and hides the button, and the channel's API entry
     * then reports is_subscribed as true.
     */
    @Test
    public void aChannelIsOpenedSharedAndSubscribed() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        clickDrawerItem("Browse Channels");
        Activity channels = startedActivity(ChannelActivity.class);
        assertTrue(shown(channels).containsAll(Arrays.asList("People", "Security")));
        clickTile(channels, "People");

        ChannelActivity people = startedActivity(ChannelActivity.class);
        assertTrue(shown(people).containsAll(Arrays.asList("4 videos", "0 subscribers", "Playlists", "New joiner path",
                "Leading remote teams")));
        people.findViewById(R.id.fab).performClick();
        // The share button hands off to the system chooser rather than to a screen of the app.
        Intent share = shadowOf(people).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        people.findViewById(R.id.subscribe).performClick();
        settle();
        assertTrue(shown(people).contains("1 subscribers"));
        assertFalse(people.findViewById(R.id.subscribe).isShown());
        assertTrue(new JSONObject(standIn("/api/v3/channels/people", "ana@acme.example", "ana-pass-1")).getBoolean("is_subscribed"));
    }

    /**
     * A tile in a playlist starts the viewer in playlist mode with the tapped kapsule's id,
     * gcc-a01, and the Playlist itself as a serialized extra, whose id is 1 for the opened Android
     * Essentials.
     */
    @Test
    public void aPlaylistIsOpenedAndPlaysInOrder() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        clickDrawerItem("Browse Playlists");
        Activity playlists = startedActivity(PlaylistActivity.class);
        assertTrue(shown(playlists).containsAll(Arrays.asList("Android Essentials", "Design Basics", "New Joiner Path")));
        clickTile(playlists, "Android Essentials");

        PlaylistActivity essentials = startedActivity(PlaylistActivity.class);
        assertTrue(shown(essentials).containsAll(Arrays.asList("Getting Started With Kotlin Coroutines", "Writing Good Unit Tests",
                "Secure Coding For Android")));
        clickTile(essentials, "Getting Started With Kotlin Coroutines");
        Intent play = shadowOf(essentials).getNextStartedActivity();
        assertEquals(KapsuleViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("gcc-a01", play.getStringExtra("kapId"));
        assertTrue(play.getBooleanExtra("isPlaylistMode", false));
        assertEquals(1, ((Playlist) play.getSerializableExtra("playlist")).getId().intValue());
    }

    /**
     * Typing "co" without submitting only fills the suggestions (3 of them), and submitting runs
     * the search. "zzzz" finds nothing and shows the empty message. "design" returns three
     * results, and two kinds open their own way: the channel as a ChannelActivity with the Channel
     * parceled in, and the playlist as a play in playlist mode starting from gcc-a02.
     */
    @Test
    public void searchSuggestsFindsAndOpensItsResults() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        settle();
        SearchView search = view(R.id.searchView);
        search.setQuery("co", false);
        settle();
        assertEquals(3, search.getSuggestionsAdapter().getCount());

        search.setQuery("zzzz", true);
        settle();
        assertTrue(visibleTexts().contains("No videos found."));
        search.setQuery("design", true);
        settle();
        assertTrue(visibleTexts().containsAll(Arrays.asList("Designing accessible forms", "Design basics", "Design")));
        clickTile("Design");
        Channel design = startedActivity(ChannelActivity.class).getIntent().getParcelableExtra("channel");
        assertEquals("design", design.getName());
        clickTile("Design basics");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("gcc-a02", play.getStringExtra("kapId"));
        assertTrue(play.getBooleanExtra("isPlaylistMode", false));
    }

    /**
     * The tile's list dialog opens with Watch later at position 0 already checked. Clicking
     * position 1 checks Favorites and clicking position 0 unchecks Watch later. After the positive
     * button, Favorites holds gcc-a03, Watch later is empty, and both lists still exist.
     */
    @Test
    public void aTilesListButtonAddsToFavoritesAndTakesOffWatchLater() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        findTile(activity, "Threat modelling in 20 minutes").findViewById(R.id.addToListImageButton).performClick();
        settle();
        AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lists.getListView().isItemChecked(0));
        assertEquals("Watch later", lists.getListView().getAdapter().getItem(0));
        lists.getListView().performItemClick(lists.getListView().getChildAt(1), 1, 1);
        lists.getListView().performItemClick(lists.getListView().getChildAt(0), 0, 0);
        settle();
        // no name for a new list: nothing is sent
        lists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(savedList("Favorites").contains("\"id\":\"gcc-a03\""));
        assertEquals(0, new JSONObject(savedList("Watch later")).getInt("totalcount"));
        assertEquals("[\"Watch later\",\"Favorites\"]", standIn("/api/v3/users/lists", "ana@acme.example", "ana-pass-1"));
        clickText("Saved lists");
        // The Saved lists screen shows each list's count beside its name: 00 for the emptied Watch
        // later and 02 for Favorites.
        assertTrue(visibleTexts().containsAll(Arrays.asList("00", "Watch later", "02", "Favorites")));
    }

    /**
     * A tile whose kapsule plays in the app starts the viewer with its id. A tile for a video
     * hosted on another site starts nothing and shows a dialog instead, so getNextStartedActivity
     * returns null.
     */
    @Test
    public void aTilePlaysItsKapsuleOrRefusesOneHostedElsewhere() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        clickTile("Secure coding for Android");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(KapsuleViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("gcc-a09", play.getStringExtra("kapId"));

        clickText("Channel feed");
        clickTile("Data pipelines with SQL");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("This video is hosted on another site and cannot be played in the app.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }
}
