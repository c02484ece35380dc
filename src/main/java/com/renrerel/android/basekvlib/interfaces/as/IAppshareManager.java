package com.renrerel.android.basekvlib.interfaces.as;

import android.app.Activity;

import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;

/**
 * * To manage how AppShare is rendered or what gets rendered at what time
 * Create a session when a kapsule view is visible otherwise null
 * Manager view is the view which is shared by all the kapsule so it is
 * cleared.
 *
 */
public interface IAppshareManager {

    /**
     * One viewer is shared by all kapsules; each session keeps its own view through
     * IAppshareSession.
     */
    void setAppshareManagerView(IAppshareViewer appshareView);
    IAppshareViewer getAppshareManagerView();
    /**
     * durationNeededToPrefetch is a long, the same type IASReader.prefetch takes.
     */
    IAppshareSession createAppshareSession(IKapsuleViewSession owner, String appsharePath,
                                    boolean isLocal, long durationNeededToPrefetch);
    IAppshareSession getAppshareSession();
    void reset();
    void setActivity(Activity activity);
    Activity getActivity();
}
