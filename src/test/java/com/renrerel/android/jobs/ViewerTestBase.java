package com.renrerel.android.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.renrerel.android.baseklib.listeners.IKPointKapsuleListener;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.requests.GetKapsuleRequest;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager.KapsuleArtifactType;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewSessionListener;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.slidesharelib.core.SlideshareManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts viewer sessions as KapsuleViewFragment starts them, with recording listeners. */
public abstract class ViewerTestBase extends StandInTestBase {

    /** The kapsule as the list hands it to the viewer (GetKapsuleRequest, as KapsuleViewHelper fetches it). */
    protected Kapsule kapsule(String id) throws Exception {
        Calls<IKPointKapsuleListener> got = listener(IKPointKapsuleListener.class);
        new GetKapsuleRequest(got.proxy, false).submitRequest(config, config.getKPointRESTUrlManager().getKapsuleURL(id), null, null);
        return got.first("onKapsuleInfoSuccess");
    }

    /** Records the artifacts delivered to the session's artifact listener, by type. */
    protected static final class Artifacts implements IKapsuleArtifactsListener {
        final List<Object[]> fetched = Collections.synchronizedList(new ArrayList<>());
        final List<Object[]> added = Collections.synchronizedList(new ArrayList<>());
        final List<Object[]> failed = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onAddArtifactFailure(String error, KapsuleArtifactType type) {
            failed.add(new Object[] {error, type});
        }

        @Override
        public void onAddArtifactSuccess(Object response, KapsuleArtifactType type, int duration) {
            added.add(new Object[] {response, type});
        }

        @Override
        public void onFetchArtifactSuccess(Object response, KapsuleArtifactType type) {
            fetched.add(new Object[] {response, type});
        }

        @Override
        public void onFetchArtifactFailure(String error, KapsuleArtifactType type) {
            failed.add(new Object[] {error, type});
        }

        private static Object find(List<Object[]> list, KapsuleArtifactType type, int nth) {
            synchronized (list) {
                int seen = 0;
                for (Object[] call : list) {
                    if (call[1] == type && seen++ == nth) {
                        return call[0];
                    }
                }
            }
            return null;
        }

        /** Waits for the nth (0-based) fetch of the type and returns what came. */
        @SuppressWarnings("unchecked")
        <R> R fetched(KapsuleArtifactType type, int nth) {
            awaitUntil("fetch #" + nth + " of " + type + " (failures: " + failures() + ")", () -> find(fetched, type, nth) != null);
            return (R) find(fetched, type, nth);
        }

        @SuppressWarnings("unchecked")
        <R> R added(KapsuleArtifactType type, int nth) {
            awaitUntil("add #" + nth + " of " + type + " (failures: " + failures() + ")", () -> find(added, type, nth) != null);
            return (R) find(added, type, nth);
        }

        String failures() {
            StringBuilder s = new StringBuilder();
            synchronized (failed) {
                for (Object[] f : failed) {
                    s.append(f[1]).append(": ").append(f[0]).append("; ");
                }
            }
            return s.toString();
        }
    }

    protected Calls<IKapsuleViewSessionListener> viewEvents;
    protected Artifacts artifacts;

    /**
     * Starts a session on the kapsule as KapsuleViewFragment.onViewCreated does (initKapsuleViewSession, the artifact
     * listener set, then prepareForKapsulePlayback) and waits for onKapsuleViewSuccess.
     */
    protected IKapsuleViewSession startSession(String id) throws Exception {
        IKapsuleViewSession session = openSession(kapsule(id));
        viewEvents.await("onKapsuleViewSuccess");
        return session;
    }

    protected IKapsuleViewSession openSession(Kapsule kapsule) {
        // the fragment's inflateWebblocks gives the slide and app-share managers its activity and config first
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ASManager.getInstance().setActivity(activity);
        SlideshareManager.getInstance().setKPointConfig(config);
        SlideshareManager.getInstance().setActivity(activity);
        viewEvents = listener(IKapsuleViewSessionListener.class);
        artifacts = new Artifacts();
        IKapsuleViewSession session = KapsuleViewManager.getInstance().initKapsuleViewSession(kapsule, KapsuleViewManager.KapsuleViewDirect,
                null, -1, null, viewEvents.proxy, config);
        assertNotNull(session);
        session.setKapsuleArtifactListener(artifacts);
        session.prepareForKapsulePlayback();
        return session;
    }
}
