package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.android.exoplayer2.ExoPlayer;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.mauui.MauMainActivity;
import com.renrerel.mauui.R;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.stubs.MauStart;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The viewer as its user meets it: a home tile (or a link) opens KapsuleViewActivity, the user works its controls,
 * menus and tabs. A phone-sized screen, so that the lists below the media get their height.
 */
@Config(qualifiers = "w411dp-h891dp")
public abstract class ViewerLauncherTestBase extends LauncherTestBase {
    /**
     * Null until the first openStarted; closeViewer allows for that.
     */
    protected ActivityController<KapsuleViewActivity> viewerController;
    /** the activity the user looks at */
    protected Activity screen;

    @After
    public void closeViewer() {
        // leave() may already have destroyed it; this keeps the teardown from running twice.
        if (viewerController != null && !viewerController.get().isDestroyed()) {
            viewerController.pause().stop().destroy();
        }
    }

    @Override
    protected void signedInAtHome(String email, String password) throws Exception {
        super.signedInAtHome(email, password);
        screen = activity;
    }

    /** Signs in and taps the home tile of the kapsule (scrolling the home lists to it). */
    protected KapsuleViewActivity openFromHome(String email, String password, String title) throws Exception {
        signedInAtHome(email, password);
        return reopen(title);
    }

    /** Taps the tile on home again. */
    protected KapsuleViewActivity reopen(String title) {
        // tap(title) searches the screen, so the screen must be home again before the tile is
        // looked up.
        screen = activity;
        tap(title);
        return openStarted(activity);
    }

    /** Opens a link to the domain as the system hands it to the app. */
    protected KapsuleViewActivity openLink(String path) {
        // Replaces the home activity with a new one started by a VIEW intent, as a link does.
        activity = Robolectric.buildActivity(MauMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(acme() + path))).setup().get();
        settle();
        return openStarted(activity);
    }

    /** Builds the viewer the activity started, as the system does. */
    protected KapsuleViewActivity openStarted(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails here if the tap started anything but the viewer.
        assertEquals(KapsuleViewActivity.class.getName(), started.getComponent().getClassName());
        // Only one viewer is alive at a time: the previous one is destroyed before the next is
        // built.
        closeViewer();
        // a device draws the first frame (and the options menu) before the network answers
        RequestQueue network = KPointRESTClient.getInstance().getRequestQueue();
        // stop() holds the queued requests without dropping them. start() sends them once 50 ms of
        // the first frame have passed.
        network.stop();
        viewerController = Robolectric.buildActivity(KapsuleViewActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        network.start();
        screen = viewerController.get();
        // The tests count this second: after another 3500 ms a 4 s kapsule has ended.
        run(1000);
        return viewerController.get();
    }

    /** The user leaves the viewer with Back. */
    protected void leave() {
        // onBackPressed only asks the activity to finish; the controller then runs the lifecycle
        // steps the system would.
        viewerController.get().onBackPressed();
        viewerController.pause().stop().destroy();
        settle();
        screen = activity;
    }

    /**
     * Lets the device run for this long (ms) in small steps, its clock in step with the wall clock: the viewer's
     * ticks come from an executor that waits real time.
     */
    protected static void run(long ms) {
        // Runs in 50 ms steps, rounding up: run(30) runs one step, run(0) none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller; the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the device play until the player is at this time (ms), at most 6 s. */
    protected void playTo(long ms) throws Exception {
        // Returns without failing if the time is not reached within 120 steps.
        for (int t = 0; t < 6000 && player().getCurrentPosition() < ms; t += 50) {
            run(50);
        }
    }

    /** Finds the shown view with this text, scrolling the screen's lists as a user swipes them. */
    protected View scrollTo(String text) {
        View found = scrollTo(screen, text);
        if (found == null) {
            fail("no \"" + text + "\" on the screen: " + shown());
        }
        return found;
    }

    /** Taps the view (the tile, row or button) that holds this text. */
    protected static void tap(View holding) {
        View v = holding;
        // Text usually sits in a view inside the clickable tile, so this climbs to the first
        // clickable ancestor. If there is none, the topmost view gets the click.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        run(300);
    }

    protected void tap(String text) {
        tap(scrollTo(text));
    }

    protected void tap(int id) {
        // There is no climbing here: the id must name the clickable view itself, and an id not on
        // the screen gives a NullPointerException.
        at(id).performClick();
        run(300);
    }

    /** Lets the device run until the screen shows this text (at most 6 s). */
    protected void waitFor(String text) {
        // Returns without failing after 6 s; the caller's assertion reports it.
        for (int t = 0; t < 6000 && find(screen.getWindow().getDecorView(), text) == null; t += 100) {
            run(100);
        }
    }

    /** The field of the dialog on top. */
    protected static View dialogField(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the button of the dialog on top that shows this text. */
    protected static void tapInDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            fail("no \"" + text + "\" in the dialog: " + dialogTexts());
        }
        tap(button);
    }

    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when there is no dialog or it was dismissed, so a check with contains() fails
        // instead of throwing.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : MauStart.shownTexts(dialog.getWindow().getDecorView());
    }

    /** Chooses the item of the viewer's options menu. */
    protected void menu(int item) {
        ((Toolbar) at(R.id.kvf_toolbar)).getMenu().performIdentifierAction(item, 0);
        run(300);
    }

    protected static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Touches the view at (x, y) and lifts the finger there. */
    protected static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The same down time, lifted 50 ms later at the same point: a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(300);
    }

    /** Drags the viewer's seek bar to this share of its track. */
    protected void seekBarTo(float share) {
        View bar = at(R.id.kpoint_seekBar);
        // With a width of 400 and padding of 20 on each side, share 0.5 touches x = 20 + 0.5 * 360
        // = 200.
        touch(bar, bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
    }

    protected <T extends View> T at(int id) {
        // Searches only the current screen; null if the id is not there.
        return screen.findViewById(id);
    }

    protected List<String> shown() {
        return MauStart.shownTexts(screen.getWindow().getDecorView());
    }

    protected KapsuleViewFragment fragment() {
        return (KapsuleViewFragment) viewerController.get().getSupportFragmentManager()
                .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    }

    protected String playing() {
        return fragment().getKapViewSession().getKapsule().getKapsule_id();
    }

    /** The ExoPlayer the viewer plays its kapsule on. */
    protected ExoPlayer player() throws Exception {
        // Both fields are read by name, so renaming either in the viewer breaks every test that
        // uses the player.
        return (ExoPlayer) field(field(fragment(), "mKapMediaPlayer"), "exoPlayer");
    }

    protected String playerUri() throws Exception {
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    protected static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched one by
        // one.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
