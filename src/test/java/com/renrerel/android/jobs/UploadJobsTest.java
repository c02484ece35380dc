/*
 * Exercises the video upload flow through the UI: picking a file from the options menu, filling in
 * the form and its topic and user popups, accepting the terms, and following the upload status
 * screen through pause, resume, cancel, a second queued upload and loss of network. Helpers build
 * device videos of a chosen size, answer the file picker's result, tap rows in the top popup
 * window, and read the percentage off the status screen. Each outcome is checked on screen and
 * also by reading the created video back from the server's list for the signed-in user.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.mauui.R;
import com.renrerel.mauui.services.UploadIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Upload of a video from the options menu, its form, and the upload status screen. */
public class UploadJobsTest extends DeviceTestBase {

    /** A video of the device (the stand-in's sample, padded with zeros to the size). */
    private File video(String name, long size) throws Exception {
        // Files.copy fails if the name already exists, so each test uses a given file name at most
        // once.
        File video = new File(app.getExternalFilesDir(null), name);
        Files.copy(new File("stubs/media/sample.mp4").toPath(), video.toPath());
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // setLength never shrinks the file here. Size 0 keeps the sample as it is, while 4 *
            // 1048576 extends it to exactly 4 MiB, which later shows up on the server as size_mb
            // 4.0.
            file.setLength(Math.max(size, file.length()));
        }
        return video;
    }

    /** Upload from the options menu: the file picker (the device's part) answers with the video. */
    private void pickVideo(File video) {
        // Grants both storage permissions before the menu click, so the menu action finds them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.uploadVideo);
        settle();
        // Takes the picker intent the menu launched and answers it with RESULT_OK and the video's
        // file URI, as a real picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        settle();
    }

    /** The popup window that shows on top. */
    private static View popup() {
        // The last view in WindowManagerGlobal's list is the most recently added window, and it is
        // taken to be the popup on top.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Taps the rows of the popup's list whose label shows these texts. */
    private void clickInPopup(int list, int label, String... texts) {
        // Only rows that are currently laid out are children of the RecyclerView, so each text
        // must be in a visible row to be found.
        RecyclerView rows = popup().findViewById(list);
        for (String text : texts) {
            View tapped = null;
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView shown = rows.getChildAt(i).findViewById(label);
                // No break: if several rows show the same text, the last one wins.
                if (shown.getText().toString().equals(text)) {
                    tapped = shown;
                }
            }
            assertNotNull("no " + text + " in the popup", tapped);
            // Climbs from the label to the nearest ancestor that has a click listener; the loop
            // relies on one existing above the label.
            while (!tapped.hasOnClickListeners()) { // the tap goes to the view that takes it
                tapped = (View) tapped.getParent();
            }
            tapped.performClick();
            // Settles after each tap, so the next lookup sees the list as the tap left it.
            settle();
        }
    }

    private void closePopup() {
        popup().findViewById(R.id.closeAddUserDialog).performClick();
        settle();
    }

    /** The new kapsules of Ana on the stand-in, by name. */
    private JSONObject myKapsule(String name) throws Exception {
        // An authenticated GET of the user's own videos; the first entry whose displayname matches
        // is returned, and null means no such video, which the cancel test relies on.
        JSONArray mine = new JSONObject(standIn("/api/v3/videos?scope=my", "ana@acme.example", "ana-pass-1")).getJSONArray("list");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("displayname").equals(name)) {
                return mine.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void anUploadFromTheMenuBecomesAKapsuleWithItsTopicsUsersAndVisibility() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        pickVideo(video("talk.mp4", 0));
        // The form's first text is the file name without its extension: talk.mp4 shows as "talk".
        assertEquals(Arrays.asList("talk", "Description", "Add topics", "Share with users", "Private video",
                "I accept the terms and conditions"), visibleTexts());

        click(R.id.search_topic_text_view);
        clickInPopup(R.id.topicListRecyclerView, R.id.topicText, "android", "kotlin");
        closePopup();
        click(R.id.search_user_text_view);
        clickInPopup(R.id.userListRecyclerView, R.id.userName, "Victor Viewer");
        ((CheckBox) popup().findViewById(R.id.notifyUsersCheckBox)).setChecked(true);
        closePopup();
        // Ticking this box is what makes the server report the visibility as USERS below.
        click(R.id.uploadKapsuleVIsibilityCheckBox);
        // The upload button is not shown until the terms checkbox is ticked.
        assertFalse("no upload before the terms are accepted", visibleTexts().contains("Upload video"));
        click(R.id.kpoint_terms_conditions_checkbox);
        click(R.id.kpoint_upload_video_file);
        runUntil("the upload", () -> notifications().contains("Video is uploaded successfully"));

        assertTrue(visibleTexts().containsAll(Arrays.asList("talk", "Uploaded Successfully.")));
        JSONObject made = myKapsule("talk");
        assertEquals("USERS", made.getString("visibility"));
        // The tags arrive in the order the topics were tapped.
        assertEquals("[\"android\",\"kotlin\"]", made.getJSONArray("tags").toString());
        // mail_flag is 1 because the notify checkbox was ticked, and users holds the one user
        // picked in the popup.
        assertEquals("{\"mail_flag\":1,\"users\":[\"victor\"],\"groups\":[]}", made.getJSONObject("membership").toString());
    }

    @Test
    public void aUserWhoCannotCreateHasNoUpload() throws Exception {
        signedInAtHome("victor@acme.example", "victor-pass-2");

        // A user without the right to create videos signs in here, and the toolbar's upload item
        // is hidden for them.
        assertFalse(((Toolbar) view(R.id.main_toolbar)).getMenu().findItem(R.id.uploadVideo).isVisible());
    }

    @Test
    public void aVideoLargerThanTheDomainAllowsIsRefused() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        // 501 * 1024 * 1024 = 525,336,576 bytes, which is one MiB over the 500 limit named in the
        // refusal message.
        pickVideo(video("conference.mp4", 501L * 1024 * 1024));

        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("The video is larger than the limit of 500mb", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; once it is dismissed, the upload form must not
        // have opened.
        refused.findViewById(android.R.id.button1).performClick();
        settle();
        assertFalse(visibleTexts().contains("Upload video"));
    }

    /** Picks the video, accepts the terms and uploads it: the upload status screen follows. */
    private void upload(File video) {
        pickVideo(video);
        click(R.id.kpoint_terms_conditions_checkbox);
        click(R.id.kpoint_upload_video_file);
    }

    /** The share of the upload that the status screen shows, -1 if none. */
    private int uploadPercent() {
        for (String text : visibleTexts()) {
            if (text.startsWith("\u2022 ")) {
                // A status row's percentage reads like "• 42%": skipping the bullet and the space
                // and dropping the last character leaves "42". The first such text wins.
                return Integer.parseInt(text.substring(2, text.length() - 1));
            }
        }
        // -1 is returned when no row shows a percentage, for example before the status screen
        // appears.
        return -1;
    }

    /**
     * Acts on the first row of the status list, which holds the upload under test while only one
     * is listed.
     */
    private void clickOnUpload(int id) {
        ((RecyclerView) view(R.id.uploadStatusRecycleView)).getChildAt(0).findViewById(id).performClick();
        settle();
    }

    @Test
    public void theUploadStatusScreenPausesResumesAndCancels() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        upload(video("lecture.mp4", 4 * 1048576));
        // Waits for at least 10% so that the pause lands in the middle of the upload.
        runUntil("the upload to be under way", () -> uploadPercent() >= 10);
        clickOnUpload(R.id.pauseUploadingCardView);
        int paused = uploadPercent();
        assertTrue(visibleTexts().contains("Upload Paused"));
        // A further settle while paused must leave the percentage where it stopped.
        settle();
        assertEquals(paused, uploadPercent());
        // The same button resumes the upload.
        clickOnUpload(R.id.pauseUploadingCardView);
        runUntil("the upload", () -> notifications().contains("Video is uploaded successfully"));
        // 4.0 MB on the server shows that the whole file arrived despite the pause.
        assertEquals(4.0, myKapsule("lecture").getDouble("size_mb"), 0);

        upload(video("draft.mp4", 4 * 1048576));
        runUntil("the second upload to be under way", () -> uploadPercent() >= 10);
        clickOnUpload(R.id.stopUploadingCardView);
        // Confirms the cancel dialog; the row then disappears and no video named draft exists on
        // the server.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertFalse(visibleTexts().contains("draft"));
        assertEquals(null, myKapsule("draft"));
    }

    @Test
    public void anUploadStartedDuringAnotherWaitsForItThenGoesOn() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        upload(video("lecture.mp4", 4 * 1048576));
        runUntil("the upload to be under way", () -> uploadPercent() >= 10);
        // Starts a second upload while the first is still running, then waits until the server
        // lists it.
        upload(video("talk.mp4", 0));
        runUntil("the second upload", () -> {
            try {
                return myKapsule("talk") != null;
            } catch (Exception e) {
                // myKapsule throws checked exceptions, which the lambda cannot pass on, so they
                // are wrapped to fail the test.
                throw new AssertionError(e);
            }
        });
        // The first upload still completed at its full 4.0 MB after the second joined the queue.
        assertEquals(4.0, myKapsule("lecture").getDouble("size_mb"), 0);
    }

    @Test
    public void anUploadThatLosesTheNetworkResumesWhenItReturns() throws Exception {
        signedInAtHome("ana@acme.example", "ana-pass-1");
        upload(video("lecture.mp4", 4 * 1048576));
        runUntil("the upload to be under way", () -> uploadPercent() >= 10);
        // Cuts the network and also refuses chunks, so no send can get through while the device is
        // offline.
        network(false, false);
        server.refuseUploads(true); // the upload target is out of reach
        // Waits for the upload service to stop, then for the toast saying the upload will resume.
        awaitStopped(UploadIntentService.class);
        runUntil("the upload to wait for the network", () -> "Upload will resume once network is back".equals(ShadowToast.getTextOfLatestToast()));

        // Uploads are accepted again before the network returns, so the resumed upload's first
        // chunks are not refused.
        server.refuseUploads(false);
        network(true, true);
        runUntil("the upload", () -> notifications().contains("Video is uploaded successfully"));
        assertEquals(4.0, myKapsule("lecture").getDouble("size_mb"), 0);
    }
}
