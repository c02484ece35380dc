/*
 * Turns an incoming Android intent that carries a link into calls on a listener that open a video,
 * playlist, channel or video list, or download or delete an offline video. The constructor takes
 * the data uri, or the "kapsule_url" extra when the intent has no data, plus the login extras. The
 * static processIntent builds a helper and runs checkAndProcessDataIfExists, which removes a
 * linked notification, routes the path through handleKPointIntents and then signals completion.
 * Links whose host differs from the user's domain are reported as a mismatch, except for "kapsule"
 * and "video" paths. The boolean returned to the caller stays true unless a list link of a handled
 * type was routed.
 */
package com.renrerel.common.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.common.ui.listeners.IIntentHelperListener;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.core.MauManager;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {

    private static final String TAG = IntentHelper.class.getName();

    private IMauManager mMauManager;
    private Context mContext;
    private Uri mDataUri;
    private IIntentHelperListener mListener;

    /**
     * Login extras copied from the intent; each stays null when its extra is absent and feeds
     * getAccessToken and the public getters.
     */
    private String client_id= null;
    private String email_id = null;
    private String account_number = null;
    private String secret_key = null;
    private String display_name= null;
    /**
     * Set whenever a "client_id" extra is present, even if its value is null; exposed through
     * isGCube.
     */
    private boolean thirdPartyApp = false;
    /**
     * Becomes true when the uri text contains "delete" anywhere, or after an offline delete link
     * is handled.
     */
    private boolean toDeleteVideo = false;
    /**
     * Authority of the handled video link; stays null until handleKapsuleViewIntent gets past its
     * size check.
     */
    private String domain;
    /**
     * Returned by checkAndProcessDataIfExists; only handleKapsuleListIntent clears it.
     */
    private boolean isNewActivityToBeLaunched = true;

    /** Reads the data uri and the login extras from the intent **/
    public IntentHelper(Context c, Intent intent, IIntentHelperListener listener) {
        mContext = c;
        mMauManager = MauManager.getInstance();
        mListener = listener;
        mDataUri = intent.getData();
        isNewActivityToBeLaunched =true;

        // The extra is read only when getData gave nothing, so a data uri always wins over
        // "kapsule_url".
        if(mDataUri==null&&intent.getExtras()!=null){
            if(intent.getExtras().getString("kapsule_url") !=null)
                mDataUri = Uri.parse(intent.getExtras().getString("kapsule_url"));
        }

        if(intent.getExtras()!=null){
            // A plain substring test on the whole uri, so "delete" in a query value also sets the
            // flag.
            if(mDataUri!=null&&mDataUri.toString().contains("delete")){
                toDeleteVideo = true;
            }
            if(intent.hasExtra("email_id")){
                email_id = intent.getExtras().getString("email_id");
            }
            if(intent.hasExtra("display_name")){
                display_name = intent.getExtras().getString("display_name");
            }
            if(intent.hasExtra("client_id")){
                thirdPartyApp = true;
                client_id = intent.getExtras().getString("client_id");
            }

            if(intent.hasExtra("secret_key")){
                secret_key = intent.getExtras().getString("secret_key");
            }

            if(intent.hasExtra("account_number")){
                account_number = intent.getExtras().getString("account_number");
            }


        }


    }

    private void checkAndDeleteIfNotifiacationExists(Intent i) {
        if (i.hasExtra("KPOINT_NOTIFICATION_ID")) {
            int nid = i.getExtras().getInt("KPOINT_NOTIFICATION_ID");
            // Clears the stored notification with the id carried by the intent, so opening the
            // link consumes it.
            CPHelper.deleteNotificationsProviderByNID(nid, false, mMauManager.getKPointConfig());
        }
    }


    /** Do the required action if we have a link in the intent **/
    private boolean checkAndProcessDataIfExists(Intent i) {
        if (mDataUri != null) {
            checkAndDeleteIfNotifiacationExists(i);
            processData();
        }
        // When there is no uri nothing is routed and the flag is still true.
        return isNewActivityToBeLaunched;
    }

    private String getAccessToken() {
        // Builds the token from the intent extras; any of the five values may be null.
        String accessToken = mMauManager.getKPointConfig().generateAccessToken(email_id, display_name, client_id, secret_key, account_number);
        return accessToken;
    }

    private void handleChannelViewIntent(List<String> uriSegments, String emailID, String displayname) {

        if (uriSegments.size() >= 1 && uriSegments.get(0).equalsIgnoreCase("channels")) {

            if (uriSegments.size() < 2 || mDataUri.getPathSegments().size() < 2) {
                return;
            }
            String channelUrl = mDataUri.getScheme() + "://" + mDataUri.getAuthority() + "/api/v3/channels/" + mDataUri.getPathSegments().get(1);

            mListener.onShowChannelsFromIntent(channelUrl);
        }
    }
    private void handleKPointIntents() {
        // Copied into a mutable list because later steps remove entries: the "web" prefix here and
        // the "xc" pair in handleKapsuleViewIntent.
        List<String> uriSegments = new ArrayList<String>(mDataUri.getPathSegments());
        if (uriSegments.size() == 0) {
            return;
        }
        Log.i("INTENTDEBUG",""+uriSegments);
        String primaryPath = uriSegments.get(0);
        String uriString = mDataUri.toString();
        // The https rewrite only reaches mDataUri through the "web" branch below. Otherwise the
        // uri keeps its "kpoint" scheme and the built API urls use it.
        if(mDataUri.getScheme().equalsIgnoreCase("kpoint"))
            uriString = uriString.replace("kpoint://","https://");
        // Drop a leading "web" path segment and treat the rest as the actual link
         if(primaryPath.equalsIgnoreCase("web") && uriSegments.size() >1){
             uriSegments.remove(0);
             primaryPath = uriSegments.get(0);
             mDataUri = Uri.parse(uriString.replace("/web/","/"));
         }
        Log.i("INTENTDEBUG",""+uriSegments);
        // "videos" is not exempt, so a plural video link from another domain is rejected while
        // "video" and "kapsule" pass.
        if (!this.isDomainMatching() && primaryPath!=null && !primaryPath.equalsIgnoreCase("kapsule") && !primaryPath.equalsIgnoreCase("video")) {
            mListener.onDomainMismatch();
            return;
        }
        // Query parameters are read after the possible rebuild above; emailID and displayname are
        // only passed along.
        String emailID = mDataUri.getQueryParameter("email");
        String displayname = mDataUri.getQueryParameter("displayname");
        String search = mDataUri.getQueryParameter("search");
        Log.i("INTENTDEBUG",primaryPath);
        switch (primaryPath) {

            case "playlists":
                handlePlaylistViewIntent(uriSegments, emailID, displayname);
                break;
            case "channels":
                handleChannelViewIntent(uriSegments, emailID, displayname);
                break;
            case "kapsule":
            case "video":
            case "videos":
                handleKapsuleViewIntent(uriSegments, search, emailID, display_name);
                break;

            case "my":
                // Only the exact path /my/content is routed, with the category text "My videos".
                if (uriSegments.size() == 2) {
                    if (uriSegments.get(1).equals("content"))
                        handleKapsuleListIntent(uriSegments, emailID, displayname, "My videos");
                }
                break;
            default:
                break;
        }

    }

    private void handleKapsuleListIntent(List<String> uriSegments, String emailID, String displayname, String categoryText) {
        String url = "";
        if (uriSegments.size() >= 2) {
            BaseKLibUtil.KapsuleListType kapsuleListType = MauUtils.getKapsuleListType(categoryText);
            url = mDataUri.getScheme() + "://" + mDataUri.getAuthority() + "/api/v3/videos?";
            // Cleared before the switch; the default case sets it back to true and still notifies
            // the listener, with an empty url.
            isNewActivityToBeLaunched =false;
            switch (kapsuleListType) {

                case My:
                    url += "scope=my";
                    break;
                case Recent:
                    url += "scope=recent";
                    break;


                case Downloaded:
                    // Appended right after the "?", giving ".../api/v3/videos?offline" rather than
                    // a scope parameter.
                    url += "offline";
                    break;
                default:
                    isNewActivityToBeLaunched = true;
                    Log.w(TAG, "handleKapsuleListIntent# api url is not handled for type - " + kapsuleListType);
                    url = "";
                    break;
            }
            mListener.onShowKapsuleListFromIntent(kapsuleListType, url);
        }
    }

    private void handlePlaylistViewIntent(List<String> uriSegments, String emailID, String displayname) {
        Log.i("INTENTDEBUG","play"+uriSegments);
        if (uriSegments.size() >= 1 && uriSegments.get(0).equalsIgnoreCase("playlists")) {

            if (uriSegments.size() < 2 || mDataUri.getPathSegments().size() < 2) {
                return;
            }
            // Built the same way as the channel url, from segment 1 of mDataUri.
            String playlistUrl = mDataUri.getScheme() + "://" + mDataUri.getAuthority() + "/api/v3/playlists/" + mDataUri.getPathSegments().get(1);

            mListener.onShowPlaylistsFromIntent(playlistUrl);
        }
    }


    private void handleSharedVideo(Uri stream) {

        // Forwards a shared stream uri straight to the listener for upload.
        mListener.uploadVideoFile(stream);

    }

    private Boolean isDomainMatching() {
        Boolean isMatching;
        // The authority can include a port or user info, so "host:8080" does not match a domain of
        // "host". The comparison ignores case, and a user with no domain never matches.
        String hostParam = mDataUri.getAuthority();
        String userDomain = mMauManager.getKPointSettingsMgr().getUser().getDomain();
        if(userDomain == null) return false;
        isMatching = userDomain.equalsIgnoreCase(hostParam);
        return isMatching;
    }


    private void processData() {

        Log.i(TAG, "processData()#App is launched from extrenal uri: " + mDataUri.toString() + " host: " +
                mDataUri.getAuthority() + " parameterKeys: " + mDataUri.getQueryParameterNames());

        handleKPointIntents();

        // Called after routing even when handleKPointIntents returned early for a mismatch or an
        // empty path.
        mListener.onInentProcessingCompleted();

    }

    public static boolean processIntent(Context context, Intent i, IIntentHelperListener listener) {
        IntentHelper helper = new IntentHelper(context, i, listener);
        // Static entry point; each call reads the intent again into a fresh helper.
        return helper.checkAndProcessDataIfExists(i);
    }

    /*
    Handle Kapsule Intents
     */
    public void handleKapsuleViewIntent(List<String> uriSegments, String search, String email_id, String display_name) {
        String kapsuleID, seekDuration = null, searchTerm = null;
        String xcParams = null;
        Long startAt = 0L;
        // Segment 1 is the video id, and the optional segment 2 selects the mode handled below.
        String baseUrl = mDataUri.getScheme() + "://" + mDataUri.getAuthority();
        Log.i("INTENTDEBUG","test"+uriSegments);
        if (uriSegments.size() < 2) {
            return;
        }
        // The config domain follows the link when it already matches the user's domain or when
        // nobody is logged in.
        if (isDomainMatching() || !mMauManager.getKPointLoginMgr().isUserLoggedIn()) {
            mMauManager.getKPointConfig().setKPointDomain(mDataUri.getAuthority());
        }
        domain = mDataUri.getAuthority();
        kapsuleID = uriSegments.get(1);
        Log.i("INTENTDEBUG",""+kapsuleID);

        // Take the "xc" segment and its value out of the path
        if (uriSegments.size() > 3 && uriSegments.get(2).equalsIgnoreCase("xc")) {
            // For example, [video, abc, xc, p1, seek, 30] gives xcParams "p1" and leaves [video,
            // abc, seek, 30]. Removing index 2 twice drops the key and then its value.
            xcParams = uriSegments.get(3);
            uriSegments.remove(2);
            uriSegments.remove(2);
        }

        if (uriSegments.size() > 2 && uriSegments.get(2).equalsIgnoreCase("seek")) {
            seekDuration = uriSegments.size() > 3 ? uriSegments.get(3) : null;
            if (seekDuration != null) {
                try {
                    // Seconds become milliseconds: "30" gives 30000. A non-numeric value falls
                    // back to 0.
                    startAt = Long.parseLong(seekDuration) * 1000;
                } catch (NumberFormatException e) {
                    Log.w(TAG, "handleKapsuleViewIntent: Unable to read seek duration from url");
                    startAt = 0L;
                }
                mListener.onShowKapsuleView(kapsuleID, startAt, null, xcParams, baseUrl, false);
            } else {
                mListener.onShowKapsuleView(kapsuleID, 0L, null, xcParams, baseUrl, false);
            }
        } else if (uriSegments.size() > 2 && uriSegments.get(2).equalsIgnoreCase("search") ||
                search != null) {
            searchTerm = search == null ? (uriSegments.size() > 3 ? uriSegments.get(3) : null) : search;
            if (searchTerm != null) {
                mListener.onShowKapsuleView(kapsuleID, 0L, searchTerm, xcParams, baseUrl, false);
            }
        } else if (uriSegments.size() > 2 && uriSegments.get(2).equalsIgnoreCase("a")) {
            try {
                // With exactly six segments get(6) throws. The catch leaves seekDuration null and
                // the video opens at 0. For example, [video, abc, a, x, y, z, 45] starts at 45000.
                if (uriSegments.size() > 5) {
                    seekDuration = uriSegments.get(6);
                }
            } catch (Exception ee) {
                Log.w(TAG, "handleKapsuleViewIntent: Unable to read seek duration from url");
            }
            if (seekDuration != null) {
                try {
                    startAt = Long.parseLong(seekDuration) * 1000;
                } catch (NumberFormatException e) {
                    // On failure startAt keeps its initial 0.
                    Log.w(TAG, "handleKapsuleViewIntent: Unable to read seek duration from url");
                }
                mListener.onShowKapsuleView(kapsuleID, startAt, null, xcParams, baseUrl, false);
            } else {
                mListener.onShowKapsuleView(kapsuleID, 0L, null, xcParams, baseUrl, false);
            }
        } else if (uriSegments.size() > 2 && uriSegments.get(2).equalsIgnoreCase("highlight")) {
            // Any segments after "highlight" are ignored, and the video opens at the start.
            mListener.onShowKapsuleView(kapsuleID, 0L, null, xcParams, baseUrl, false);
        } else if (uriSegments.size() > 2 && uriSegments.get(2).equalsIgnoreCase("offline")) {
            String func = null;
            if (uriSegments.size() > 3) {
                func = uriSegments.get(3);
            }

            if (func == null) {
                // An offline link with no action passes a null start time rather than 0.
                mListener.onShowKapsuleView(kapsuleID, null, null, xcParams, baseUrl, false);
            } else if (func.equalsIgnoreCase("download")) {
                Kapsule kapsule = new Kapsule().withKapsule_id(kapsuleID);
                if (!mMauManager.getKPointLoginMgr().isUserLoggedIn()) {
                    // Only a logged-out user gets a token built from the intent extras; a
                    // logged-in user gets null.
                    mListener.downloadKapsule(kapsule, null, true, getAccessToken());
                } else {
                    mListener.downloadKapsule(kapsule, null, true, null);
                }
            } else if (func.equalsIgnoreCase("delete")) {
                Kapsule kapsule = new Kapsule().withKapsule_id(kapsuleID);
                mListener.deleteOfflineKapsule(kapsule);
                // Marks the deletion so the caller can read it later through isToDeleteVideo.
                this.toDeleteVideo=true;
            } else if (func.equalsIgnoreCase("view")) {
                // "view" is the only offline action that passes true as the last argument; unknown
                // actions pass false.
                mListener.onShowKapsuleView(kapsuleID, null, null, xcParams, baseUrl, true);
            } else {
                mListener.onShowKapsuleView(kapsuleID, null, null, xcParams, baseUrl, false);
            }
        } else {
            // A missing or unknown third segment opens the video at 0.
            mListener.onShowKapsuleView(kapsuleID, 0L, null, xcParams, baseUrl, false);
        }

    }

    public String getemail_id (){
        return email_id;
    }

    public String getclient_id() {
        return client_id;
    }

    public String getsecret_key() {
        return secret_key;
    }
    public String getdisplay_name(){
        return display_name;
    }

    public String getAccount_number(){
        return account_number;
    }

    /**
     * Reports whether a "client_id" extra was present.
     */
    public boolean isGCube(){
        return thirdPartyApp;
    }
    public String getDomain(){ return  domain;}

    /**
     * True if the uri text contained "delete" or an offline delete link was handled.
     */
    public boolean isToDeleteVideo() {
        return toDeleteVideo;
    }

}
