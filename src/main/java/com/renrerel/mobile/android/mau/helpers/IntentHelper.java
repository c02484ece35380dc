/*
 * Turns an incoming Android intent into a deep-link action for the app. processIntent builds a
 * one-off helper that takes the intent's data URI, or parses the "kapsule_url" extra when there is
 * no data URI. When a URI results, it first deletes the notification named by the
 * KPOINT_NOTIFICATION_ID extra, if present. It then routes the URI by its first path segment to a
 * handler that calls the listener (kapsule view, kapsule list, channel, playlist or domain
 * mismatch), and finally reports completion. The boolean returned tells the caller whether a new
 * activity should still be launched.
 */
package com.renrerel.mobile.android.mau.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.mobile.android.mau.api.listeners.IIntentHelperListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    private static final String TAG = IntentHelper.class.getCanonicalName();
    private Uri mDataUri;
    private Context mContext;
    private IMauManager mMauManager;
    private IIntentHelperListener mListener;
    /**
     * Returned by processIntent; only handleKapsuleListIntent clears it, and only for the Recent,
     * My and Downloaded list types.
     */
    private boolean isNewActivityToBeLaunched = true;

    private static BaseKLibUtil.KapsuleListType mKapsuleListType;

    private IntentHelper(Context context, Intent intent, IIntentHelperListener listener) {
        this.mContext = context;

        this.mMauManager = MauManager.getInstance();
        this.mListener = listener;
        mDataUri = intent.getData();

        // always set new activity to be true
        isNewActivityToBeLaunched = true;

        // The extra is a fallback used only when the intent carries no data URI; with neither,
        // mDataUri stays null and nothing is processed.
        if (mDataUri == null) {
            if (intent.getExtras() != null) {
                String kapsuleUrl = intent.getExtras().getString("kapsule_url");
                if (kapsuleUrl != null)
                    mDataUri = Uri.parse(kapsuleUrl);
            }
        }
    }

    /**
     * A fresh instance per intent keeps mDataUri and the launch flag from leaking between intents;
     * returns true when there is no URI to process.
     */
    public static boolean processIntent(Context context, Intent intent, IIntentHelperListener listener) {
        IntentHelper intHelper = new IntentHelper(context, intent, listener);
        return intHelper.checkAndProcessDataIfExists(intent);
    }

    /**
     * Check whether the instance is launched when notification is clicked and
     * remove the notification if found any .
     */
    private void checkAndDeleteIfNotifiacationExists(Intent intent) {
        if (intent.hasExtra("KPOINT_NOTIFICATION_ID")) {
            CPHelper.deleteNotificationsProviderByNID(intent.getExtras().getInt(
                    "KPOINT_NOTIFICATION_ID"), false, this.mMauManager.getKPointConfig());
        }
    }

    /**
     * Notification cleanup and routing run only when a URI exists; otherwise the default true is
     * returned untouched.
     */
    private boolean checkAndProcessDataIfExists(Intent intent) {
        if (mDataUri != null) {
            //Check and delete notification if it exists.
            checkAndDeleteIfNotifiacationExists(intent);
            processData();
        }
        return isNewActivityToBeLaunched;
    }

    private void handleChannelViewIntent(List<String> pathSegments,
                                         String email, String displayName) {
        if (pathSegments.size() > 1 && pathSegments.get(0).equalsIgnoreCase("channel")) {
            String channelUrl = mDataUri.getScheme() + "://" +
                    mDataUri.getHost() + "/api/v1/xapi/channel/" + mDataUri.getPathSegments().get(1);
            mListener.onShowChannelsFromIntent(channelUrl);
        }
    }

    private void handleKPointIntents() {
        // Copied so the removals here and in handleKapsuleViewIntent change only this list, not
        // the Uri's own segments.
        List<String> pathSegments = new ArrayList<>(mDataUri.getPathSegments());
        if (pathSegments.size() == 0)
            return;
        String firstSegment = pathSegments.get(0);
        String deepLinkUrl = mDataUri.toString();
        // The https form is only written back into mDataUri by the "app" branch below; otherwise
        // the kpoint scheme stays in mDataUri.
        if (mDataUri.getScheme().equalsIgnoreCase("kpoint")) {
            deepLinkUrl = deepLinkUrl.replace("kpoint://", "https://");
        }
        if (firstSegment.equalsIgnoreCase("app")) {
            if (pathSegments.size() > 1) {
                pathSegments.remove(0);
                firstSegment = pathSegments.get(0);
                deepLinkUrl = deepLinkUrl.replace("/app/", "/");
                mDataUri = Uri.parse(deepLinkUrl);
            }
        }

        // Links from a host other than the user's domain are rejected, except kapsule and video
        // links, which open on any host.
        if (!isDomainMatching()) {
            if (firstSegment != null && !firstSegment.equalsIgnoreCase("kapsule") && !firstSegment.equalsIgnoreCase("video")) {
                mListener.onDomainMismatch();
                return;
            }
        }
        String email = mDataUri.getQueryParameter("email");
        String displayName = mDataUri.getQueryParameter("displayname");
        String query = mDataUri.getQueryParameter("search");

        // Segments with no matching case, and "my" without a following "content", fall through
        // with no listener call.
        switch (firstSegment) {
            case "videos":
                if (pathSegments.size() > 1 && pathSegments.get(1).equals("list")) {
                    String parentKapListId = mDataUri.getFragment();
                    if (parentKapListId != null) {
                        parentKapListId = parentKapListId.replace("videos/", "");
                        handleKapsuleListIntent(pathSegments, email, displayName, parentKapListId);
                    }
                }
                break;
            case "kapsule":
            case "video":
                handleKapsuleViewIntent(pathSegments, query, email, displayName);
                break;
            case "channel":
                handleChannelViewIntent(pathSegments, email, displayName);
                break;
            case "playlist":
                handlePlaylistViewIntent(pathSegments, email, displayName);
                break;
            case "my":
                if (pathSegments.size() == 2 && pathSegments.get(1).equals("content")) {
                    handleKapsuleListIntent(pathSegments, email, displayName, "My videos");
                    return;
                }
        }
    }

    private void handleSharedVideo(Uri uri) {
        mListener.uploadVideoFile(uri);
    }

    /**
     * Handles /kapsule/{id}[/xc/{ref}][/{action}/...] and mutates pathSegments. Example:
     * /kapsule/k1/xc/r9/seek/30 gives comment ref r9, segments [kapsule, k1, seek, 30], and a
     * 30000 ms seek.
     */
    public void handleKapsuleViewIntent(List<String> pathSegments, final String q, String email, String displayName) {
        String domain = mDataUri.getHost();
        String scheme = mDataUri.getScheme();
        String kapsuleId;
        Long seekDuration = null;
        String action = null;
        // Only scheme and host are passed on, so the path and query of the link are dropped.
        String currentUrl = scheme + "://" + domain;
        /**
         * For incoming url pattern /kapsule/kapsulid/search/slkdslkjd
         *    query has value slkdslkjd
         */
        String commentReferenceId = null;
        // Without an id segment there is nothing to open, so no listener call is made.
        if (pathSegments.size() < 2) {
            return;
        }
        kapsuleId = pathSegments.get(1);
        // The comment reference id follows the 'xc' segment.
        if (pathSegments.size() > 3 && pathSegments.get(2).equalsIgnoreCase("xc")) {
            commentReferenceId = pathSegments.get(3);
            pathSegments.remove(2);
            // Removing next index as there is a parameter next to 'xc' that is the comment ref id.
            pathSegments.remove(2);
        }
        if (pathSegments.size() > 2) {
            action = pathSegments.get(2);
        }
        String seek = null;
        if (action != null && action.equalsIgnoreCase("seek")) {
            seek = pathSegments.size() > 3 ? pathSegments.get(3) : null;
            if (seek != null) {
                try {
                    // Seconds become milliseconds; a non-numeric value such as "abc" falls back to
                    // 0.
                    seekDuration = Long.parseLong(seek) * 1000L;
                } catch (NumberFormatException e) {
                    seekDuration = 0L;
                }
                mListener.onShowKapsuleView(kapsuleId, seekDuration, null, commentReferenceId, currentUrl);
            } else {
                // Sending seek duration back to 0.
                seekDuration = 0L;
                mListener.onShowKapsuleView(kapsuleId, seekDuration, null, commentReferenceId, currentUrl);
            }
        } else if ((action != null && action.equalsIgnoreCase("search")) || q != null) {
            // The "search" query parameter takes precedence over the path text; this branch also
            // wins over every action except seek, and with no text at all nothing is shown.
            String searchText = q == null ? (pathSegments.size() > 3 ? pathSegments.get(3) : null) : q;
            if (searchText != null) {
                mListener.onShowKapsuleView(kapsuleId, 0L, searchText, commentReferenceId, currentUrl);
            }
        } else if (action != null && action.equalsIgnoreCase("a")) {
            try {
                // For the "a" action the seek seconds sit at index 6, e.g. /kapsule/k1/a/x/y/z/45
                // opens at 45000 ms; a read failure is logged and seek keeps its value.
                if (pathSegments.size() > 5) {
                    seek = pathSegments.get(6);
                }
            } catch (Exception e) {
                Log.w(TAG, "handleKapsuleViewIntent: Unable to read seek duration from url");
            }
            if (seek != null) {
                try {
                    seekDuration = Long.parseLong(seek) * 1000L;
                } catch (NumberFormatException e) {
                    seekDuration = 0L;
                }
                mListener.onShowKapsuleView(kapsuleId, seekDuration, null, commentReferenceId, currentUrl);
            } else {
                mListener.onShowKapsuleView(kapsuleId, 0L, null, commentReferenceId, currentUrl);
            }
        } else if (action != null && action.equalsIgnoreCase("highlight")) {
            //call the listener method to pass the details recived in the intent.
            mListener.onShowKapsuleView(kapsuleId, 0L, null, commentReferenceId, currentUrl);
        } else if (action != null && action.equalsIgnoreCase("offline")) {
            // /kapsule/k1/offline/download starts a download of a Kapsule carrying only its id;
            // any other or missing segment opens the view with a null seek.
            String url;
            if (pathSegments.size() > 3) {
                url = pathSegments.get(3);
            } else {
                url = null;
            }
            if (url == null) {
                mListener.onShowKapsuleView(kapsuleId, null, null, commentReferenceId, currentUrl);
            } else if (url.equalsIgnoreCase("download")) {
                Kapsule kapsule = new Kapsule().withKapsule_id(kapsuleId);
                mListener.downloadKapsule(kapsule, null, true);
            } else {
                mListener.onShowKapsuleView(kapsuleId, null, null, commentReferenceId, currentUrl);
            }
        } else {
            // No action, or an unrecognised one, opens the kapsule from the start.
            mListener.onShowKapsuleView(kapsuleId, 0L, null, commentReferenceId, currentUrl);
        }
    }

    private void handleKapsuleListIntent(List<String> pathSegments, String email,
                                         String displayName, String kapListName) {
        // Both callers only pass lists of at least two segments (videos/list, my/content), so this
        // check holds for them.
        if (pathSegments.size() >= 2) {
            //Get the list type.
            BaseKLibUtil.KapsuleListType kListType = MauUtils.getKapsuleListType(kapListName);
            String apiUrlStr = mDataUri.getScheme() + "://" + mDataUri.getHost()
                    + "/api/v1/xapi/kapsules/";

            String apiUrl = "";
            // Cleared before the switch and restored in the default case, so only a recognised
            // list type suppresses a new activity.
            isNewActivityToBeLaunched = false;

            // 3variables are handled and any other typs is unhandled
            switch (kListType) {
                case Recent:
                    apiUrl = apiUrlStr + "recent";
                    break;
                case My:
                    apiUrl = apiUrlStr + "my";
                    break;
                case Downloaded:
                    apiUrl = apiUrlStr + "offline";
                    break;
                default:
                    isNewActivityToBeLaunched = true;
                    apiUrl = "";
                    Log.w(TAG, "handleKapsuleListIntent# api url is not handled for type - " + kListType);
            }


            // The listener is called even for unhandled types, then with an empty API URL.
            mListener.onShowKapsuleListFromIntent(kListType, apiUrl);
        }
    }

    private void handlePlaylistViewIntent(List<String> pathSegments,
                                          String email, String displayName) {
        if (pathSegments.size() > 1 && pathSegments.get(0).equalsIgnoreCase("playlist")) {
            String playListUrl = mDataUri.getScheme() + "://" + mDataUri.getHost()
                    + "/api/v1/xapi/playlist/" + mDataUri.getPathSegments().get(1);
            mListener.onShowPlaylistsFromIntent(playListUrl);
        }
    }

    /**
     * False when the signed-in user has no domain; otherwise a case-insensitive compare with the
     * URI host.
     */
    private Boolean isDomainMatching() {
        String dataDomain = mDataUri.getHost();
        String userDomain = mMauManager.getKPointSettingsMgr().getUser().getDomain();
        if (userDomain == null) {
            return Boolean.FALSE;
        }
        return userDomain.equalsIgnoreCase(dataDomain);
    }

    private void processData() {
        Log.i(TAG, "processData()#App is launched from extrenal uri: "
                + mDataUri.toString() + " host: " + mDataUri.getHost()
                + " parameterKeys: " + mDataUri.getQueryParameterNames());
        handleKPointIntents();
        // Called after every routing attempt, including domain mismatches and links that matched
        // no handler.
        mListener.onInentProcessingCompleted();
    }
}
