/*
 * Gathers string constants shared across the library and holds no logic. They cover the names of
 * calls exchanged with JavaScript, keys for device, source, tracking and token parameters, file
 * names for stored kapsule data, and keys for resume, search and a loading dialog. Code matches on
 * these exact texts, so changing a value changes what is sent or looked up wherever the constant
 * is used.
 */
package com.renrerel.android.basekvlib.util;

public class KapsuleViewConstants {

    public static final String JS_CALLED_READY="ready";
    public static final String JS_CALLED_WAIT="wait";
    public static final String JS_CALLED_SEEK="seek";
    public static final String JS_CALLED_LOG_MESSAGE="logmessage";
    /**
     * Matching uses the exact text kontinue, so its spelling cannot be changed here alone.
     */
    public static final String JS_CALLED_KONTINUE="kontinue";

    public static final String DEV_CALLED_NONE="none";


    /**
     * These values are dotted names with the prefix fugu, unlike the single-word JS_CALLED values
     * above.
     */
    public static final String CALL_PLAY_IN_JS="fugu.play";
    public static final String CALL_PAUSE_IN_JS="fugu.pause";
    public static final String CALL_STOP_IN_JS="fugu.stop";
    public static final String CALL_TIMEUPDATE_IN_JS="fugu.timeupdate";
    public static final String CALL_SEEK_IN_JS="fugu.seek";

    public static final String kPointOSVersionKey="os_version";
    public static final String kPointBroserVersionKey="browser_version";
    public static final String kPointGID="kpointgid";
    public static final String kPointKapsuleViewSourceKey="vsrc";
    public static final String kPointKapsuleViewPlaylistKey="trk_playlist";
    public static final String kPointKapsuleViewChannelKey="trk_channel";
    public static final String kPointKapsuleViewDestroyKey="destroyActivity";
    public static final String kPointKapsuleAccessCodeKey="accessCode";

    /**
     * Each cVA_ key pairs with the unprefixed vsrc, trk_playlist or trk_channel key above and
     * carries the same name with a prefix added.
     */
    public static final String kPointKVTokenSourceKey = "cVA_vsrc";
    public static final String kPointKVTokenPlaylistKey = "cVA_trk_playlist";
    public static final String kPointKVTokenChannelKey = "cVA_trk_channel";

    /**
     * The value equals the constant's own name, as do kPointResumeRelOffsetKey and
     * SEARCH_IN_KAPSULE_OBJECT_LIST_KEY.
     */
    public static final String KAPSULE_PLAYBACK_PROXY="KAPSULE_PLAYBACK_PROXY";

    public static final String kPointKVToken = "cVA_kvtoken";
    public static final String kPointKVTokenSite = "cVA_vsite";
    public static final String kPointKVTokenGconfid = "cVA_gconfid";
    public static final String kPointKVTokenMedia = "cVA_media";

    //File key names
    public static final String KAPSULE_FILE_KEY="kapsule.json";
    /**
     * The only file name in this list that is not JSON.
     */
    public static final String KAPSULE_THUMB_FILE_KEY="thumb.jpg";
    public static final String META_INFO_FILE_KEY="metainfo.json";

    public static final String COMMENTS_FILE_KEY="comments.json";
    public static final String ANNOTATIONS_FILE_KEY="annotations.json";
    public static final String ASINDEX_FILE_KEY="asindex.json";
    public static final String BOOKMARKS_FILE_KEY="bookmarks.json";
    public static final String TRANSCRIPT_FILE_KEY="transcript.json";
    public static final String IMAGINDEX_FILE_KEY="imageindex.json";
    public static final String QUESTIONS_FILE_KEY="questions.json";
    public static final String SCRIBBLE_FILE_KEY="scribble.json";
    public static final String QUIZ_FILE_KEY="quiz.json";
    public static final String TIMELINE_FILE_KEY="timeline.json";

    public static final String PLAYBACK_INFO_FILE_KEY="playbackinfo.json";

    public static final String kPointResumeRelOffsetKey="kPointResumeRelOffsetKey";

    /**
     * The short value index, unlike the self-named keys beside it.
     */
    public static final String kPointSearchInKapsuleObjIndexKey="index";
    public static final String SEARCH_IN_KAPSULE_OBJECT_LIST_KEY="SEARCH_IN_KAPSULE_OBJECT_LIST_KEY";
    public static final String kPointArtifactLoadingDialog="KPointArtifactLoadingDialog";
}
