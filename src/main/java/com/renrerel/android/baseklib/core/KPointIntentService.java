package com.renrerel.android.baseklib.core;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Base of the KPoint background services: an IntentService handling each intent on its worker thread.
 */
public abstract class KPointIntentService extends IntentService {
    /** TAG **/
    private static final String TAG = KPointIntentService.class.getName();

    /**
     * @param name worker thread name
     */
    public KPointIntentService(String name) {
        // IntentService handles intents one at a time on this worker thread and stops itself when
        // none are left.
        super(name);
    }

    /**
     * Handles an intent on the worker thread; subclasses do the work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Only logs; subclasses that override this do the work and may call super to keep the log.
        Log.v(TAG, "onHandleIntent: " + intent);
    }
}
