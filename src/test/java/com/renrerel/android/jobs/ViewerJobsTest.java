/*
 * Drives the kapsule viewer through its screen under Robolectric, the way a user would: each test
 * signs in, opens a kapsule from a home tile, a link or a playlist, then taps controls and lets
 * device time pass with run. Results are checked on the ExoPlayer read out of the viewer, on the
 * views shown, and on what the server side recorded. The background-play test keeps one service
 * controller in a field. That controller is built on the first deliverToService call, so
 * deliverToService must run before notificationView or pressOnNotification.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrerel.mauui.R;
import com.renrerel.mauui.activities.PlaylistActivity;
import com.renrerel.mauui.services.BackgroundPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Playing a kapsule from the app: its controls, resume, the end screen, a playlist, live, slides and app-share, background play. */
public class ViewerJobsTest extends ViewerLauncherTestBase {

    /**
     * Most tests sign in as this user, who resumes without being asked; the resume-dialog test
     * signs in as a different user.
     */
    private static final String VICTOR = "victor@acme.example", VICTOR_PASS = "victor-pass-2";

    /** Plays the kapsule on screen (4 s long) to the middle with the seek bar and leaves it paused there. */
    private void watchHalfAndLeave() throws Exception {
        // On the 4000 ms kapsule, half the track is about 2000 ms. The upper bound of 3000 allows
        // for the 300 ms that the touch helper lets run after the drag.
        seekBarTo(0.5f);
        assertTrue(player().isPlaying());
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() >= 2000 && player().getCurrentPosition() < 3000);
        // Pausing before leaving keeps the saved point between 2000 and 2999 ms, which the server
        // then records as a resume time of 2.
        tap(R.id.kpoint_kap_video_play_pause_imagebutton);
        leave();
    }

    @Test
    public void aKapsulePlaysFromItsHomeTileWithItsControlsAndResumes() throws Exception {
        openFromHome(VICTOR, VICTOR_PASS, "Designing accessible forms");
        assertEquals(acme() + "/media/gcc-a02//media.mp4", playerUri());
        assertTrue(player().isPlaying());
        // The 4 s length is what the seek arithmetic in watchHalfAndLeave and the later waits for
        // the end screen rely on.
        assertEquals(4000, player().getDuration());

        tap(R.id.kpoint_kap_video_play_pause_imagebutton);
        assertFalse(player().isPlaying());
        tap(R.id.kpoint_kap_video_play_pause_imagebutton);
        assertTrue(player().isPlaying());
        tap(R.id.kpoint_kap_video_seek_back_button);
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() < 500);
        tap(R.id.kpoint_kap_video_mute_button);
        tap("1.5x");
        assertEquals(1.5f, player().getPlaybackParameters().speed, 0);
        tap(R.id.closeReportPage);
        watchHalfAndLeave();
        // A position between 2000 and 2999 ms is stored as 2, so the resume time is kept in whole
        // seconds.
        assertTrue(standIn("/api/v3/videos/gcc-a02/playbackinfo", VICTOR, VICTOR_PASS).contains("\"last_resume_time\":2,"));

        // Victor resumes always: the kapsule goes on from where he left it
        reopen("Designing accessible forms");
        // No dialog is tapped here: for this user, reopening goes straight on from the saved
        // point.
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() >= 2000);
        tap(R.id.kpoint_kap_video_seek_forward_button);
        // From at least 2 s, one forward seek plus 1000 ms of play is enough to reach the end of
        // the 4 s kapsule and show the end layout.
        run(1000);
        assertTrue(at(R.id.kpoint_kapsule_view_end_layout).isShown());

        leave();
        reopen("Threat modelling in 20 minutes");
        // This kapsule comes from an HLS master playlist rather than an mp4, so opening a second
        // kapsule also switches the source type.
        assertEquals(acme() + "/media/gcc-a03/master.m3u8", playerUri());
        assertTrue(player().isPlaying());
    }

    @Test
    public void aKapsuleWatchedBeforeAsksWhereTheUserAsks() throws Exception {
        openFromHome("ana@acme.example", "ana-pass-1", "Designing accessible forms");
        watchHalfAndLeave();
        reopen("Designing accessible forms");
        // This user is asked before resuming; after the tap on yes, a short run lets the seek take
        // effect.
        assertTrue(dialogTexts().contains(screen.getString(R.string.resume_video_message)));
        tapInDialog(screen.getString(R.string.yes));
        run(300);
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() >= 2000);
    }

    @Test
    public void anUnknownKapsuleShowsItsError() throws Exception {
        signedInAtHome(VICTOR, VICTOR_PASS);
        openLink("/videos/gcc-zz99");
        // The id is not in the seed data, so the server's 404 message, which names the id, shows
        // up in the dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("No kapsule gcc-zz99"));
    }

    @Test
    public void theEndScreenReplaysLikesAndOpensARelatedKapsule() throws Exception {
        openFromHome(VICTOR, VICTOR_PASS, "Designing accessible forms");
        // The viewer already played about 1 s while opening, so 3500 ms more passes the 4 s end.
        run(3500);
        assertTrue(at(R.id.kpoint_kapsule_view_end_layout).isShown());

        tap(R.id.end_screen_like);
        assertTrue(standIn("/api/v3/videos/gcc-a02/like", VICTOR, VICTOR_PASS).contains("\"liked\":true"));
        tap(R.id.end_screen_big_replay);
        run(500);
        assertFalse(at(R.id.kpoint_kapsule_view_end_layout).isShown());
        assertTrue(player().isPlaying());
        // Replay starts again from the beginning; after only 500 ms of play, the position is well
        // under 2000.
        assertTrue(player().getCurrentPosition() < 2000);

        // This lets the replay reach its end again, so the end screen with its related tile shows
        // for the tap below.
        run(4000);
        tap("Design review: checkout flow");
        run(1000);
        // playing() reads the id from the fragment's session, so this checks the viewer switched
        // kapsules and not only the media URI.
        assertEquals("gcc-a11", playing());
        assertEquals(acme() + "/media/gcc-a11/master.m3u8", playerUri());
    }

    @Test
    public void aPlaylistGoesToTheNextAndPreviousKapsule() throws Exception {
        // Victor resumes always: he leaves "Design review" (reached from the end screen) paused at its middle ...
        openFromHome(VICTOR, VICTOR_PASS, "Designing accessible forms");
        run(3500);
        tap("Design review: checkout flow");
        run(1000);
        // This leaves gcc-a11 with a saved point of about 2 s, which the next button is expected
        // to resume from.
        watchHalfAndLeave();
        clickDrawerItem("Browse Playlists");
        // The tap on the playlist tile starts PlaylistActivity, and the following startedActivity
        // call returns that screen.
        clickTile(startedActivity(PlaylistActivity.class), "Design Basics");
        Activity playlist = startedActivity(PlaylistActivity.class);
        clickTile(playlist, "Designing Accessible Forms");
        // The viewer intent is read from the playlist screen rather than from home, so the viewer
        // opens in playlist mode.
        openStarted(playlist);
        assertEquals("gcc-a02", playing());

        // ... and next in the playlist goes on with it from there
        tap(R.id.kpoint_kap_video_playlist_next_button);
        run(1000);
        assertEquals("gcc-a11", playing());
        assertTrue("at " + player().getCurrentPosition(), player().getCurrentPosition() >= 2000);
        tap(R.id.kpoint_kap_video_playlist_prev_button);
        run(1000);
        assertEquals("gcc-a02", playing());
        // at its end the playlist goes on by itself
        run(4000);
        assertEquals("gcc-a11", playing());
    }

    @Test
    public void theLiveKapsulePlaysItsStreamWithItsViewersAndTimer() throws Exception {
        openFromHome(VICTOR, VICTOR_PASS, "Quarterly all-hands");
        assertEquals(acme() + "/media/gcc-a10/live.m3u8", playerUri());
        assertTrue(player().isPlaying());
        assertTrue(at(R.id.live_count_layout).isShown());
        TextView timer = at(R.id.live_duration);
        String before = timer.getText().toString();
        run(1000);
        // The live timer text must change within one second of device time.
        assertNotEquals(before, timer.getText().toString());
        // the state comes again every 15 s, with the viewers
        for (int i = 0; i < 8; i++) {
            settle();
        }
        // trim() is there in case the count text carries surrounding spaces before it is parsed.
        assertTrue(Integer.parseInt(((TextView) at(R.id.live_view_count)).getText().toString().trim()) >= 145);
    }

    @Test
    public void theSlideOfTheTimeAndTheAppShareFramesShow() throws Exception {
        openFromHome(VICTOR, VICTOR_PASS, "Sales onboarding: week one");
        ImageView slide = at(R.id.kpoint_slide_imageview);
        assertTrue(slide.isShown());
        // playTo gives up after 6 s of device time, so the check below also fails if playback
        // stalls.
        playTo(2000);
        Bitmap shown = ((BitmapDrawable) slide.getDrawable()).getBitmap();
        // The shown bitmap was derived from another bitmap that was decoded from a file. Checking
        // that file's path proves slide 2 is on screen at 2 s.
        assertTrue(shadowOf(shadowOf(shown).getCreatedFromBitmap()).getCreatedFromPath().endsWith("/gcc-a06/ss/gcc-a06-s2.png"));

        leave();
        reopen("Writing good unit tests");
        playTo(1000);
        run(500);
        ImageView appshare = at(R.id.kpoint_appshare_ImageView);
        assertTrue(appshare.isShown());
        // the frame at 1 s (the quiz there holds the kapsule): white, a blue picture at (20, 20)
        Bitmap frame = ((BitmapDrawable) appshare.getDrawable()).getBitmap();
        // (50, 50) lies inside the blue picture drawn from (20, 20), and (200, 150) lies on the
        // white background.
        assertEquals(0xFF1565C0, frame.getPixel(50, 50));
        assertEquals(0xFFFFFFFF, frame.getPixel(200, 150));
        // the last frame, at 3.3 s: an orange band at the bottom (its RGB565 colour as the app decodes it)
        seekBarTo(0.85f);
        run(300);
        assertEquals(0xFFEE6D00, ((BitmapDrawable) appshare.getDrawable()).getBitmap().getPixel(10, 170));
    }

    /**
     * Created lazily and reused, so every delivered intent reaches the same service instance.
     * JUnit creates a new test object for each test, so it starts as null every time.
     */
    private ServiceController<BackgroundPlayService> notification;

    /** What the system does with the service intent the app sent last. */
    private void deliverToService() {
        // Each call consumes the oldest service intent not yet read, so every intent the app sends
        // needs its own delivery.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (notification == null) {
            // The first intent also builds and creates the service; later deliveries skip
            // onCreate.
            notification = Robolectric.buildService(BackgroundPlayService.class, sent).create();
        }
        notification.get().onStartCommand(sent, 0, 1);
        // Lets the work posted by onStartCommand run before anything is checked.
        run(300);
    }

    /** The notification that the service shows, as the system draws it. */
    private View notificationView() {
        // Needs an earlier deliverToService call and a service that has gone to the foreground;
        // otherwise there is no controller or no notification.
        Notification shown = shadowOf(notification.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into real views, so its buttons can be found
        // and clicked.
        return shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** The user presses the button on the notification. */
    private void pressOnNotification(int button) {
        // The click sends the button's pending intent, which only reaches the service through the
        // deliverToService call that follows.
        notificationView().findViewById(button).performClick();
        deliverToService();
    }

    @Test
    public void aPodcastPlaysOnUnderItsNotification() throws Exception {
        openFromHome(VICTOR, VICTOR_PASS, "Leading remote teams");
        // Stopping the viewer makes the app start the service, and the delivery that follows hands
        // it that intent.
        viewerController.pause().stop();
        deliverToService();
        assertEquals("Leading remote teams", ((TextView) notificationView().findViewById(R.id.status_bar_track_name)).getText().toString());
        assertTrue(player().isPlaying());

        // As the two presses show, the button with this id toggles pause and play.
        pressOnNotification(R.id.status_bar_next);
        assertFalse(player().isPlaying());
        pressOnNotification(R.id.status_bar_next);
        assertTrue(player().isPlaying());
        // back in the viewer and out again: it plays on
        viewerController.restart().start().resume();
        deliverToService();
        viewerController.pause().stop();
        deliverToService();
        assertTrue(player().isPlaying());

        // This button ends playback, and the service stops itself.
        pressOnNotification(R.id.status_bar_collapse);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(notification.get()).isStoppedBySelf());
    }
}
