/*
 * Checks that the app-share reader builds its frame timeline from an index that has key frames and
 * no updates, given the raw text map as JSON.
 */
package com.renrerel.mobile.android.appsharelib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.mobile.android.appsharelib.reader.AsReaderNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app-share reader builds its frame timeline from the index that the kapsule's info gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppshareReaderTest {

    @Test
    public void anIndexOfKeyFramesAloneIsRead() throws Exception {
        AsReaderNetwork reader = new AsReaderNetwork(
                new KapsuleASIndex(new JSONObject("{\"keys\":[1000],\"updates\":[]}")), "http://127.0.0.1:9/as", null);

        // The text map holds one frame group whose timestamp 1000 matches the single key, so the
        // timeline should hold exactly that one entry.
        reader.createAsTxtMap("[[{\"timestamp\":1000}]]");

        assertEquals(1, reader.getAppshareTimeline().length);
        assertEquals(1000, reader.getAppshareTimeline()[0]);
    }
}
