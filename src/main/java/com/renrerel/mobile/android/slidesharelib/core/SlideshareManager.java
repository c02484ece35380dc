package com.renrerel.mobile.android.slidesharelib.core;

import android.app.Activity;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.slide.ISlideView;
import com.renrerel.android.basekvlib.pojos.KapsuleImageIndex;
import com.renrerel.mobile.android.slidesharelib.session.LSlideSession;
import com.renrerel.mobile.android.slidesharelib.session.NSlideSession;
import com.renrerel.mobile.android.slidesharelib.session.SlideSession;

import java.util.List;

/**
 * Keeps the slide view and the activity shared by the slide sessions and creates
 * a local or a network slide session for a kapsule.
 */
public class SlideshareManager {
    private final static String TAG = SlideshareManager.class.getName() + ":";

    private ISlideView mSlideView;
    private Activity mMainActivity;
    private KPointConfig mKPointConfig;

    private static SlideshareManager _instance = null;

    /**
     * singleton constructor of this class
     */
    private SlideshareManager() {
    }

    /**
     * instance fetching method of this class
     *
     * @return SlideshareManager slideshareManager instance
     */
    public static SlideshareManager getInstance() {
        // The instance is made on the first call and kept until setSlideShareManager replaces it;
        // reset() clears its fields but keeps the instance.
        if (_instance != null) {
            return _instance;
        }

        Log.v(TAG, "creating slideshare manager");
        _instance = new SlideshareManager();
        return _instance;
    }

    /**
     * Replaces the instance of this class
     */
    public static void setSlideShareManager(SlideshareManager slideshareManager) {
        // Passing null makes the next getInstance create a fresh instance.
        _instance = slideshareManager;
    }

    /**
     * Creates the slide session
     *
     * @param isLocal true for a local session, false for a network session
     * @param slidePath directory of the slide images of a downloaded kapsule
     * @param viewSession kapsule view session
     * @param imageIndex image index of the kapsule
     * @return SlideSession
     */
    public SlideSession createSlideSession(boolean isLocal, String slidePath, IKapsuleViewSession viewSession, List<KapsuleImageIndex> imageIndex) {
        if (isLocal) {
            Log.d(TAG, "Local slide session created");
            // A local session reads the slides from slidePath. A network session ignores slidePath
            // and uses the kapsule's storage folder.
            return new LSlideSession(this, slidePath, viewSession.getKapsuleViewListener(), imageIndex, viewSession);
        }

        Log.d(TAG, "Network slide session created");
        // ssDirPath stays null if the storage manager throws, and the network session is still
        // created with a null folder.
        String ssDirPath = null;
        try {
            KPointStorageManager kpointStorageManager = KPointStorageManager.getInstance(viewSession.getConfigForCurrentKapsulePlay());
            ssDirPath = kpointStorageManager.getKapsuleSSDirectory(viewSession.getKapsule()).getAbsolutePath();
        } catch (KPointApiException e) {
            Log.e(TAG, "createSlideSession: failed to create slides directory", e);
        }
        return new NSlideSession(this, ssDirPath, viewSession.getKapsuleViewListener(), imageIndex, viewSession);
    }

    /**
     * Activity Getter
     */
    public Activity getActivity() {
        return mMainActivity;
    }

    /**
     * Activity Setter
     */
    public void setActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * Config Setter
     */
    public void setKPointConfig(KPointConfig config) {
        mKPointConfig = config;
    }

    /**
     * Width to which the slide images are decoded: the width of the screen
     */
    public int getSlideWidth() {
        // This needs setActivity first: after reset() or before any activity is set, it throws
        // NullPointerException.
        return mMainActivity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height to which the slide images are decoded: the height of the screen
     */
    public int getSlideHeight() {
        return mMainActivity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Slide view getter
     */
    public ISlideView getSlideView() {
        return mSlideView;
    }

    /**
     * Slide view setter
     */
    public void setSlideView(ISlideView slideView) {
        mSlideView = slideView;
    }

    /**
     * Resets the slide view, the activity and the config
     */
    public void reset() {
        // After this, getSlideWidth and getSlideHeight throw until setActivity is called again.
        mSlideView = null;
        mMainActivity = null;
        mKPointConfig = null;
    }
}
