package com.renrerel.mobile.android.maulib.kapsule.list.local;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.List;

/**
 * LKapsuleListManager lists the kapsules stored for offline viewing (LOCAL), read from the content provider: the
 * offline twin of {@link com.renrerel.android.kapsule.list.core.KapsuleListManager}. The listener gets the list
 * before getKapsules returns.
 */
public class LKapsuleListManager {
    private static final String TAG = LKapsuleListManager.class.getName();
    private IMauManager mauManager;

    public LKapsuleListManager(IMauManager mauManager) {
        this.mauManager = mauManager;
    }

    /**
     * Lists the stored kapsules from first on, at most max of them.
     *
     * @param type          type of the list (Downloaded), passed back to the listener
     * @param url           not used: the kapsules come from the content provider
     * @param first         index of the first kapsule to list
     * @param max           most kapsules to list
     * @param listener      gets the kapsules and their total count
     * @param searchPattern not used
     * @param skipCount     not used
     */
    public void getKapsules(KapsuleListType type, String url, long first, long max, IKapsuleListListener listener,
                            String searchPattern, String skipCount) {
        // A negative index or count and a missing listener are rejected before the provider is
        // read.
        if (first < 0 || max < 0 || listener == null) {
            throw new KPointApiException(KPointErrorCode.INVALID_PARAMS);
        }
        List<KPointContent> kapsules = CPHelper.readAllKapsulesFromProvider(mauManager.getKPointConfig());
        // Both ends are clamped to the stored count. With 5 stored, first 3 and max 10 give [3,
        // 5), two kapsules; with first 7 the list is empty.
        int from = (int) Math.min(first, kapsules.size());
        int to = (int) Math.min(first + max, kapsules.size());
        Log.i(TAG, "getKapsules: type:" + type + " first:" + first + " max:" + max + " stored:" + kapsules.size());
        // The sublist is copied, so the listener's list does not depend on the list read. The
        // total passed is the whole stored count, not the size of this page.
        listener.onKapsuleListResult(new ArrayList<KPointContent>(kapsules.subList(from, to)), first, kapsules.size(),
                type, null);
    }
}
