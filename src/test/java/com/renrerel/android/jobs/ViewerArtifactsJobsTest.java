/*
 * Drives the video viewer through its tabs, menus and buttons to post comments, a reply, a
 * bookmark and a question, to answer a quiz, search the transcript, like, report and share. After
 * each write it reads the server to confirm the write arrived. Opening a video from home and
 * tapping, typing and finding views come from the base class; this file adds lookups for the
 * comment box and for the list row that holds a given text. The last test checks that empty inputs
 * only raise error toasts and leave the server's data unchanged.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.mauui.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the viewer offers around the media, from its own menus and tabs: each write reaches the stand-in. */
public class ViewerArtifactsJobsTest extends ViewerLauncherTestBase {

    private static final String ANA = "ana@acme.example", ANA_PASS = "ana-pass-1";
    /**
     * The title of the video that four of the tests open.
     */
    private static final String COROUTINES = "Getting started with Kotlin coroutines";

    /** The comment box below the comments. */
    private View commentBox() {
        // The lookup is scoped to the post-comment container because each reply row carries an
        // edit text with the same id.
        return at(R.id.kPointLive_commentPost).findViewById(R.id.kpoint_kvf_post_comment_edittext);
    }

    /** The row of the list that shows this text. */
    private View rowOf(String text) {
        // Scrolls the text into view, then climbs to the direct child of the RecyclerView, so the
        // whole row is returned rather than the label.
        View row = scrollTo(text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void commentsBookmarksAndAQuestion() throws Exception {
        openFromHome(ANA, ANA_PASS, COROUTINES);
        tap(R.id.kpoint_kapsule_comments_button);
        assertTrue(shown().contains("Clear intro, thanks!"));
        type(commentBox(), "Worth a second watch");
        tap(R.id.postCommentButton);
        // Compared against the app's own string resource, so the check follows the current
        // translation.
        assertEquals(screen.getString(R.string.comment_post_success), latestToast());
        assertTrue(shown().contains("Worth a second watch"));
        tap(find(rowOf("Clear intro, thanks!"), "Reply"));
        // The row is looked up again after Reply, and its reply field and send button are searched
        // within that row only.
        View row = rowOf("Clear intro, thanks!");
        type(row.findViewById(R.id.kpoint_kvf_post_comment_edittext), "Agreed");
        tap(row.findViewById(R.id.postCommentButton12));
        assertEquals(screen.getString(R.string.reply_comment_post_success), latestToast());
        // show_replies_flag=1 makes the server include replies, so the reply can be checked with
        // its author's display name.
        String comments = standIn("/api/v3/videos/gcc-a01/comments?show_replies_flag=1", ANA, ANA_PASS);
        assertTrue(comments.contains("\"text\":\"Worth a second watch\""));
        assertTrue(comments.contains("\"text\":\"Agreed\",\"rel_offset\":0,\"displayname\":\"Ana Creator\""));

        tap(R.id.kpoint_kapsule_bookmarks_button);
        assertTrue(shown().contains("Launching a coroutine."));
        menu(R.id.kpoint_kap_view_action_add_bookmark);
        type(dialogField(R.id.kpoint_kvf_add_bookmark_edittext), "Structured concurrency");
        tapInDialog(screen.getString(R.string.add));
        // The list shows a bookmark's text with a period added, while the server stores it as
        // typed.
        assertTrue(shown().contains("Structured concurrency."));
        assertTrue(standIn("/api/v3/videos/gcc-a01/bookmarks", ANA, ANA_PASS).contains("\"text\":\"Structured concurrency\""));

        menu(R.id.kpoint_kap_view_action_add_question);
        type(dialogField(R.id.kpoint_kvf_add_question_edittext), "Is withContext cancellable?");
        tapInDialog(screen.getString(R.string.ask));
        assertTrue(standIn("/api/v3/videos/gcc-a01/questions", ANA, ANA_PASS).contains("\"text\":\"Is withContext cancellable?\""));
    }

    @Test
    public void theQuizIsAnsweredAndItsScoreShownAtTheEnd() throws Exception {
        openFromHome(ANA, ANA_PASS, "Writing good unit tests");
        waitFor("Quiz: Unit Test Basics");
        tap(R.id.kpoint_take_quiz_button);
        // Quiz option labels begin with a space, as they are shown.
        tap(" Only the code under test");
        tap(R.id.kpoint_quiz_submit_button);
        waitFor("A good test name says...");
        tap(" The author's name");
        tap(R.id.kpoint_quiz_submit_button);
        // One right and one wrong answer give "Score : 1/2" on the end screen and correct 1 on the
        // server.
        waitFor("Score : 1/2");
        assertTrue(at(R.id.kpoint_end_screen_quiz_layout).isShown());
        assertTrue(standIn("/api/v3/videos/gcc-a05/user/quizscore", ANA, ANA_PASS).contains("\"correct\":1"));
    }

    private static List<String> rows(Cursor suggestions) {
        List<String> out = new ArrayList<>();
        // Collects column 1 of every suggestion row in cursor order; an empty cursor gives an
        // empty list.
        for (suggestions.moveToFirst(); !suggestions.isAfterLast(); suggestions.moveToNext()) {
            out.add(suggestions.getString(1));
        }
        return out;
    }

    @Test
    public void theTranscriptAndASearchInTheKapsule() throws Exception {
        openFromHome(ANA, ANA_PASS, COROUTINES);
        tap(R.id.kpoint_kapsule_transcript_button);
        assertTrue(shown().contains("We start with a scope and launch our first coroutine.."));
        tap(R.id.kpoint_kap_video_mute_button);
        tap(R.id.subtitleLangaugeTextView);
        // The language list opens as a popup window, the latest one the application shows.
        PopupWindow languages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(languages.isShowing());
        // the transcript's languages to choose from
        assertTrue(find(languages.getContentView(), "de-DE") != null);
        tap(R.id.closeReportPage);

        SearchView search = at(R.id.kpoint_kap_view_action_search1);
        tap(search.findViewById(R.id.search_button));
        search.setQuery("corou", false);
        // Runs 300 before the suggestions are read, and does the same after each later query
        // change.
        run(300);
        List<String> suggested = rows(search.getSuggestionsAdapter().getCursor());
        // "corou" must give exactly these two suggestions, in this order.
        assertEquals(List.of("coroutines", "coroutine"), suggested);
        // Submitting the query, not just typing it, opens the in-transcript search results.
        search.setQuery("coroutines", true);
        run(300);
        assertTrue(at(R.id.searchInsideVideoTranscriptResult).isShown());
        assertTrue(shown().contains("Hello and welcome to this introduction to coroutines."));
        search.setQuery("", false);
        run(300);
        // Clearing the query leaves the suggestions cursor with no rows.
        assertEquals(0, search.getSuggestionsAdapter().getCursor().getCount());
    }

    @Test
    public void theKapsuleIsLikedReportedAndShared() throws Exception {
        openFromHome(ANA, ANA_PASS, COROUTINES);
        TextView likes = at(R.id.totalKapsuleLikeTextView);
        // Strips every non-digit, so "• 5 Likes" gives 5.
        int before = Integer.parseInt(likes.getText().toString().replaceAll("\\D", ""));
        tap(R.id.likeKapsuleImageView);
        // A like adds one to the shown count, and the second tap below removes it again; the
        // server follows each toggle.
        assertEquals("\u2022 " + (before + 1) + " Likes", likes.getText().toString());
        assertTrue(standIn("/api/v3/videos/gcc-a01/like", ANA, ANA_PASS).contains("\"liked\":true"));
        tap(R.id.likeKapsuleImageView);
        assertEquals("\u2022 " + before + " Likes", likes.getText().toString());
        assertTrue(standIn("/api/v3/videos/gcc-a01/like", ANA, ANA_PASS).contains("\"liked\":false"));

        tap(R.id.kpoint_kap_video_mute_button);
        type(at(R.id.reportText), "The sound is out of sync");
        tap(R.id.sendViewReport);
        // The typed report is the first one the server received.
        assertEquals("The sound is out of sync", server.reports().get(0).getString("message"));

        tap(R.id.shareKapsuleImageView);
        Intent chooser = shadowOf(viewerController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text is the server's base URL followed by
        // /videos/ and the video id.
        assertEquals(acme() + "/videos/gcc-a01", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyTextsAreNotSentAndSaySo() throws Exception {
        openFromHome(ANA, ANA_PASS, COROUTINES);
        tap(R.id.kpoint_kapsule_comments_button);
        tap(R.id.postCommentButton);
        // Each empty-input toast is the post error and its reason joined by " : ".
        assertEquals(screen.getString(R.string.comment_post_error) + " : " + screen.getString(R.string.no_comment_text), latestToast());

        menu(R.id.kpoint_kap_view_action_add_bookmark);
        tapInDialog(screen.getString(R.string.add));
        assertEquals(screen.getString(R.string.bookmark_post_error) + " : " + screen.getString(R.string.no_highlight_text), latestToast());

        menu(R.id.kpoint_kap_view_action_add_question);
        tapInDialog(screen.getString(R.string.ask));
        assertEquals(screen.getString(R.string.question_post_error) + " : " + screen.getString(R.string.no_question_text), latestToast());

        tap(R.id.kpoint_kap_video_mute_button);
        tap(R.id.sendViewReport);
        // The literal keeps its trailing space, as the toast shows it.
        assertEquals("Please add report ", latestToast());

        assertTrue(server.reports().isEmpty());
        // The counts still match what the server held before the test, two comments, two bookmarks
        // and one question, so nothing empty was stored.
        assertTrue(standIn("/api/v3/videos/gcc-a01/comments", ANA, ANA_PASS).contains("\"totalcount\":2,"));
        assertEquals(2, new org.json.JSONArray(standIn("/api/v3/videos/gcc-a01/bookmarks", ANA, ANA_PASS)).length());
        assertEquals(1, new org.json.JSONArray(standIn("/api/v3/videos/gcc-a01/questions", ANA, ANA_PASS)).length());
    }
}
