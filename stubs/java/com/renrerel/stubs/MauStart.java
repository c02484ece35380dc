/*
 * Starts the app the way its host runs it here: under Robolectric, with the stand-in KPoint server on a free port.
 * Robolectric creates KPointApplication from the manifest; MauMainActivity is launched as the launcher does on a new
 * install; what its first screen shows (texts and hints) is printed, with the domain to type there. It plays the
 * host's part only and drives nothing.
 *
 *   mvn -B -q test -Dtest=MauStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.renrerel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrerel.mauui.MauMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MauStart {

    /** The texts, else the hints, of the views that the screen shows, top to bottom. */
    public static List<String> shownTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                out.add(t.getHint().toString());
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        KPointStubServer server = new KPointStubServer(0, new File("stubs/data/kpoint.json"));
        server.start();
        try {
            ActivityController<MauMainActivity> app = Robolectric.buildActivity(MauMainActivity.class).setup();
            // the sign-in screen fades its parts in over its first seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Mau's first screen shows: " + shownTexts(app.get().getWindow().getDecorView()));
            System.out.println("Domain to type there: http://127.0.0.1:" + server.getPort());
            app.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
