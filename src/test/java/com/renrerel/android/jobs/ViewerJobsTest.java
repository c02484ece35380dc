package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideshareSession;
import com.renrerel.android.basekvlib.util.KapsuleViewUtil;
import com.renrerel.android.kapsule.view.exoplayer.HlsMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.IKapsuleMediaPlayerListener;
import com.renrerel.android.kapsule.view.exoplayer.KapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.exoplayer.VideoKapsuleMediaPlayer;
import com.renrerel.android.kapsule.view.util.KapsuleUtil;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.customComponents.ASViewer;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;
import com.renrerel.mobile.android.slidesharelib.views.SlideView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The viewer's session: playback and meta info, the media player on the stand-in's media, the error path. */
public class ViewerJobsTest extends ViewerTestBase {

    /** The media path and player as KapsuleViewFragment.loadKapVideo/prepareMediaPlayer pick them; prepared. */
    private double prepareMedia(IKapsuleViewSession session, boolean hls, String expectedUrl) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String mediaPath = KapsuleUtil.isHLSPresent(session.getKapsuleMetaInfo())
                ? session.getKapsuleMetaInfo().getAVMediaInfo().getHLSMasterpath()
                : KapsuleViewUtil.getMediapathAccordingToDevicecapability(session, activity);
        String path = session.getKapsuleMediaHelper().getMediaPath(mediaPath);
        assertEquals(hls, KapsuleUtil.isHLSPresent(session.getKapsuleMetaInfo()));
        Calls<IKapsuleMediaPlayerListener> player = listener(IKapsuleMediaPlayerListener.class);
        final KapsuleMediaPlayer mediaPlayer;
        if (hls) {
            String url = session.getKapPlaybackInfo().getHLS_Media_url();
            assertEquals(expectedUrl, url);
            mediaPlayer = new HlsMediaPlayer(player.proxy, url, false, null, session.getKapsuleMetaInfo().getResolutionMap(), activity);
        } else {
            assertEquals(expectedUrl, path);
            mediaPlayer = new VideoKapsuleMediaPlayer(player.proxy, path, false, KapsuleMediaPlayer.KapsuleMediaType.Type_MP4,
                    session.getKapsuleMetaInfo().getResolutionMap(), activity);
        }
        assertTrue(mediaPlayer.prepareToPlay(null));
        try {
            // ExoPlayer loads and parses the stand-in's media (its duration is known); under Robolectric there are no
            // decoders, so it never reaches STATE_READY and onKpointMediaPlayerPrepared is not called
            awaitUntil("the media's duration", () -> mediaPlayer.getDuration() > 0);
            return mediaPlayer.getDuration();
        } finally {
            mediaPlayer.release();
        }
    }

    @Test
    public void hlsKapsuleSessionGetsPlaybackAndMetaInfoAndPreparesItsMedia() throws Exception {
        IKapsuleViewSession session = startSession("gcc-a01");
        String media = "http://" + acme() + "/media/gcc-a01/";
        assertEquals(media + "<<FILENAME>>", session.getKapPlaybackInfo().getMedia_url());
        assertTrue(session.getKapsuleMetaInfo().isAVPresent());
        assertFalse(session.getKapsuleMetaInfo().isSlidePresent());
        assertEquals("VIDEO", session.getMediaAtCurrentTime(0));
        assertNotNull(session.getKapsuleArtifactsManager());
        assertTrue(prepareMedia(session, true, media + "master.m3u8") > 0);
    }

    @Test
    public void mp4KapsuleSessionPreparesTheMp4() throws Exception {
        IKapsuleViewSession session = startSession("gcc-a02");
        assertTrue(prepareMedia(session, false, "http://" + acme() + "/media/gcc-a02//media.mp4") > 0);
    }

    @Test
    public void slideSessionReadsItsSlides() throws Exception {
        SlideView slideView = new SlideView(Robolectric.buildActivity(Activity.class).setup().get());
        SlideshareManager.getInstance().setSlideView(slideView); // as KapsuleViewFragment.inflateWebblocks
        IKapsuleViewSession session = startSession("gcc-a06");
        assertTrue(session.getKapsuleMetaInfo().isSlidePresent());
        assertEquals("http://" + acme() + "/media/gcc-a06/slides/gcc-a06-s1.png",
                session.getKapsuleImageIndexInfoList().get(0).getImageIndexUrl().getFull());
        assertEquals(1500, session.getKapsuleImageIndexInfoList().get(1).getTimestamp());
        // playback as the fragment drives it: prepareToPlay (initWebblocks), a seek into slide s2, then a time update
        ISlideshareSession slides = session.getSlideshareSession();
        assertTrue(slides.prepareToPlay(null));
        slides.seek(2000);
        viewEvents.await("onSeekDone");
        File s2 = new File(KPointStorageManager.getInstance(config).getKapsuleSSDirectory(session.getKapsule()), "gcc-a06-s2.png");
        assertTrue(s2.length() > 0);
        slides.timeUpdate(2100);
        Bitmap shown = ((BitmapDrawable) slideView.getDrawable()).getBitmap();
        assertEquals(s2.getAbsolutePath(), shadowOf(shown).getCreatedFromPath());
        assertEquals(320, shown.getWidth());
    }

    @Test
    public void appshareSessionReadsItsFrames() throws Exception {
        ASViewer viewer = new ASViewer(Robolectric.buildActivity(Activity.class).setup().get(), null);
        ASManager.getInstance().setAppshareManagerView(viewer); // as KapsuleViewFragment.inflateWebblocks
        IKapsuleViewSession session = startSession("gcc-a05");
        assertTrue(session.getKapsuleMetaInfo().isASPresent());
        assertNotNull(session.getKapsuleASindex());
        // prepareToPlay reads asdef.json and fetches the chunks; the session is prepared on the first one
        IAppshareSession appshare = session.getAppshareSession();
        appshare.prepareToPlay(null);
        viewEvents.await("onPrepared");
        assertEquals(5, appshare.getASReader().getmOkapAStxtMap().size());
        File asDir = KPointStorageManager.getInstance(config).getKapsuleASDirectory(session.getKapsule());
        awaitUntil("the chunks", () -> new File(asDir, "1000").length() > 0 && new File(asDir, "2500").length() > 0);
        // a seek to 2000 ms replays the frames from the key frame; a time update draws the frame at 2500 ms
        appshare.seek(2000);
        awaitUntil("the seek", () -> "APPSHARE".equals(viewEvents.last("onSeekDone")));
        assertNotNull(viewer.getDrawable());
        appshare.timeUpdate(2600);
        awaitUntil("the frame at 2500 ms", () -> ((BitmapDrawable) viewer.getDrawable()).getBitmap().getPixel(100, 100) == 0xFF2E7D32);
    }

    @Test
    public void unknownKapsuleReachesTheErrorCallback() {
        Kapsule unknown = new Kapsule();
        unknown.setKapsule_id("gcc-zz99");
        openSession(unknown);
        awaitUntil("a view error (calls: " + viewEvents.proxy + ")", () -> viewEvents.called("onKapsuleViewError"));
        assertFalse(viewEvents.called("onKapsuleViewSuccess"));
    }
}
