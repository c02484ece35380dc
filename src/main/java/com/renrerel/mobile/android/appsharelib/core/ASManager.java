/*
 * Holds the appshare state for the whole process: one lazily created instance keeps the current
 * Activity, viewer and session, which other appshare code reads back through getInstance.
 * createAppshareSession builds either a local session from the stored kapsule zip path or a
 * network session from the decoded media URL, then stores and returns it. reset clears those three
 * references.
 */
package com.renrerel.mobile.android.appsharelib.core;

import android.app.Activity;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareManager;
import com.renrerel.android.basekvlib.interfaces.as.IAppshareViewer;
import com.renrerel.mobile.android.appsharelib.session.ASSession;
import com.renrerel.mobile.android.appsharelib.session.ASSessionLocal;
import com.renrerel.mobile.android.appsharelib.session.ASSessionNetwork;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ASManager implements IAppshareManager {
    private final static String TAG = ASManager.class.getName() + ":";
    public static final int AS_PREFETCH_INTERVAL = 30000;

    /**
     * Absolute path of the kapsule's appshare directory, set only when a network session is
     * created; it keeps its earlier value if the directory lookup fails.
     */
    public String mASDirPath;
    private IAppshareViewer mAsView;
    private ASSession mAsSession;
    private Activity mMainActivity;

    private static ASManager _instance = null;

    /**
     * singleton constructor of this class
     */
    private ASManager() {
    }

    /**
     * instance fetching method of this class
     *
     * @return AppshareManager appshareManager instance
     */

    public static ASManager getInstance() {
        // The first call creates the instance and later calls return that same object, since
        // nothing in this class clears _instance.
        if (_instance != null) {
            return _instance;
        }

        Log.v(TAG, "creating kapsule list manager");
        _instance = new ASManager();
        return _instance;
    }

    /**
     * Activity Getter
     */
    @Override
    public Activity getActivity() {
        return mMainActivity;
    }

    /**
     * IAppshareView getter
     */
    @Override
    public IAppshareViewer getAppshareManagerView() {
        return mAsView;
    }

    /**
     * Resets the session, the view and the Activity
     */
    @Override
    public void reset() {
        // Only these references are cleared; the singleton itself and mASDirPath remain.
        mAsSession = null;
        mAsView = null;
        mMainActivity = null;
    }

    /**
     * Activity Setter
     */
    @Override
    public void setActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * IAppshareView Setter
     */
    @Override
    public void setAppshareManagerView(IAppshareViewer appshareManagerView) {
        this.mAsView = appshareManagerView;
    }

    /**
     * Sets the AS Session
     *
     * @param asSession
     */
    public void setAppshareSession(ASSession asSession) {
        mAsSession = asSession;
    }

    /**
     * Creates AS session
     *
     * @param mCurrSession
     * @param media_url
     * @param isLocal true for a local session, false for a network session
     * @return ASSession
     */
    @Override
    public ASSession createAppshareSession(IKapsuleViewSession mCurrSession, String media_url, boolean isLocal, long appshareStartTs ) {
        // appshareStartTs is used only in this local branch. If the storage lookup or the session
        // construction throws, the error is logged and mAsSession keeps its previous value.
        if (isLocal == true) {

            String asZipPath = null;

            Log.d("AppshareManager : ", "Local appshare session created");

            try {
                KPointStorageManager kpointStorageManager = KPointStorageManager.getInstance(mCurrSession.getConfigForCurrentKapsulePlay());

                asZipPath = kpointStorageManager.getKapsuleZipPath(mCurrSession.getKapsule());
                mAsSession = new ASSessionLocal(this, mCurrSession, asZipPath, appshareStartTs);
            } catch (KPointApiException e) {
                Log.e(TAG, "createAppshareSession: failed to get zip path ", e);
            } catch (Exception e) {
                Log.e(TAG, "createAppshareSession: failed to get zip path ", e);
            }
        } else {
            String decodedMediaURL = null;


            Log.d("AppshareManager : ", "Network appshare session created");

            try {
                // The URL is read from the session's playback info and percent-decoded as UTF-8,
                // so %2F becomes /. If decoding throws, null is passed on to ASSessionNetwork.
                decodedMediaURL = URLDecoder.decode(mCurrSession.getKapPlaybackInfo().getMedia_url(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "createAppshareSession: failed to create media url ", e);
            }

            try {
                KPointStorageManager     kpointStorageManager = KPointStorageManager.getInstance(mCurrSession.getConfigForCurrentKapsulePlay());
                mASDirPath = kpointStorageManager.getKapsuleASDirectory(mCurrSession.getKapsule()).getAbsolutePath();
            } catch (KPointApiException e) {
                // A failure here is only logged; the network session is still created below.
                Log.e(TAG, "Filed to create as directory");
            }


            mAsSession = new ASSessionNetwork(this, mCurrSession, decodedMediaURL);
        }
        // Returns the stored field, so after a failed local creation the caller gets whatever
        // session was stored before.
        return mAsSession;
    }

    /**
     * Returns the ASSession
     *
     * @return ASSession
     */
    @Override
    public ASSession getAppshareSession() {
        return mAsSession;
    }


}
