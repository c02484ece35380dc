/*
 * Abstract base for kapsule players that holds their shared state: listener, video path, offline
 * flag, media type, resolution map and activity. Until a subclass changes them, it reports a 16:9
 * default size. stop, setSurfaceToMediaPlayer and isPlaying are placeholders that subclasses may
 * override. release drops the activity, listener and path.
 */
package com.renrerel.android.kapsule.view.exoplayer;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;

import com.renrerel.android.basekvlib.pojos.MultiResFormat;
import com.renrerel.android.kapsule.view.exoplayer.builders.IRendererBuilder;

import java.util.Map;

public abstract class KapsuleMediaPlayer implements IMediaPlayer {
    private static final String TAG = KapsuleMediaPlayer.class.getCanonicalName();
    /**
     * Stays null until a subclass creates one, as HlsMediaPlayer does in prepareToPlay.
     */
    protected IRendererBuilder rendererBuilder=null;
    protected IKapsuleMediaPlayerListener listener;
    protected String videoPath;
    protected boolean offline;
    protected int aspectWidth;
    protected int aspectHeight;
    protected Activity activity;
    protected KapsuleMediaType mediaType;
    protected Map<Integer, MultiResFormat> multiResolutionMap;


    public KapsuleMediaPlayer(IKapsuleMediaPlayerListener listener, String videoPath, boolean offline, KapsuleMediaType incomingMediaType, Map<Integer, MultiResFormat> multiResolutionMap, Activity activity)
    {
        super();
        this.listener = listener;
        this.videoPath = videoPath;
        this.offline = offline;

        // Nothing in this class changes these defaults, so getVideoWidth returns 16 and
        // getVideoHeight returns 9.
        aspectWidth = 16;
        aspectHeight = 9;

        this.activity = activity;
        this.mediaType = incomingMediaType;
        this.multiResolutionMap = multiResolutionMap;
        Log.i("Jordan", "KapsuleMediaPlayer called");
    }



    @Override
    public Activity getActivity() {return this.activity;}

    public Map<Integer, MultiResFormat> getMultiResolutionMap() {
        return multiResolutionMap;
    }

    public int getVideoHeight()
    {
        return aspectHeight;
    }
    public int getVideoWidth()
    {
        return aspectWidth;
    }

    /**
     * After this, getActivity returns null and the listener is gone, so subclasses must finish any
     * work that needs them before calling super.release().
     */
    public void release() {
        this.activity = null;
        Log.i("Jordan", "KapsuleMediaPlayer  release called");

        listener = null;
        videoPath = null;
    }

    /**
     * Returns true without stopping anything at this level.
     */
    @Override
    public Boolean stop() {
        Log.i("Jordan", "KapsuleMediaPlayer  stop called");
        return true;
    }

    public void setSurfaceToMediaPlayer(Surface surface){

    }
    /**
     * Always false here; only an overriding subclass reports real playback.
     */
    public boolean isPlaying()
    {
        return false;
    }


    public enum KapsuleMediaType {
        Type_MP4, Type_MP3, Type_HLS,
    }

}
