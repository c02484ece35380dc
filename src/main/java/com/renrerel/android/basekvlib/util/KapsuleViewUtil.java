/*
 * Static helpers that convert between enum values and their string forms, format millisecond
 * times, split aspect ratios, and pick a media path for the device screen.
 * getMediapathAccordingToDevicecapability drives that last path. It takes the resolution map from
 * the session's meta info and, when the map has entries, passes it to
 * getMultiResFormatForMaxResolution, which measures the screen through
 * getHighestSupportedVideoQuality and picks a format. Without entries it uses the AV media info's
 * path instead. No state is kept beyond the log tag.
 */
package com.renrerel.android.basekvlib.util;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewAnalyticsManager;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.pojos.MultiResFormat;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class KapsuleViewUtil {

    /**
     * Transcript is never produced by getMediaTypeFromString, which maps no string to it;
     * unmatched strings give Unknown.
     */
    public static enum MediaType {
        Video, Slide, Whiteboard, Appshare, Mod, Transcript, Unknown
    }

    private static final String TAG = KapsuleViewUtil.class.getCanonicalName();
    
    /**
     * Sources outside the six listed cases fall to default and yield null; a null argument throws
     * NullPointerException from the switch.
     */
    public static String getArtifactSelectionSourceString(IKapsuleViewAnalyticsManager.ArtifactSelectionSource artifactSelectionSource){
        String source = null;
        switch (artifactSelectionSource){
            case SelectSearch:
                source = "search";
                break;
            case SelectQueriesTab:
                source = "queries_tab";
                break;
            case SelectPollTab:
                source = "poll_tab";
                break;
            case SelectFisheye:
                source = "fisheye";
                break;
            case SelectBookmarkTab:
                source = "bookmarks_tab";
                break;
            case SelectTranscriptTab:
                source = "transcript_tab";
                break;
            default:
                break;
        }
        return source;
    }


    /**
     * Case is ignored, and QUERY maps to ArtifactQuestion while QUESTION maps to ArtifactPoll. Any
     * other text gives ArtifactUnknown, and a null string throws NullPointerException.
     */
    public static IKapsuleArtifactsManager.KapsuleArtifactType getArtifactTypeForArtifactTypeString(String string){
        IKapsuleArtifactsManager.KapsuleArtifactType artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown;

        if (string.equalsIgnoreCase("SLIDE")) // Slide
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactSlide;
        else if (string.equalsIgnoreCase("QUERY"))
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactQuestion;
        else if (string.equalsIgnoreCase("COMMENT")) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactComment;
        } else if (string.equalsIgnoreCase(("TRANSCRIPT"))) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactTranscript;
        } else if (string.equalsIgnoreCase(("BOOKMARK"))) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactBookmark;
        } else if (string.equalsIgnoreCase(("APPSHARE"))) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactAppshare;
        } else if (string.equalsIgnoreCase(("QUESTION"))) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactPoll;
        } else if (string.equalsIgnoreCase(("VISMARK"))) {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactVisualMark;
        } else {
            artifactType = IKapsuleArtifactsManager.KapsuleArtifactType.ArtifactUnknown;
        }

        return artifactType;
    }

    /**
     * This is the inverse of getArtifactTypeForArtifactTypeString, so a round trip returns the
     * uppercase form; ArtifactUnknown and any unlisted type give null.
     */
    public static String getArtifactTypeStringForArtifactType(IKapsuleArtifactsManager.KapsuleArtifactType artifact_type){
        String string = null;
        switch(artifact_type){
            case ArtifactBookmark:
                string = "BOOKMARK";
                break;
            case ArtifactComment:
                string = "COMMENT";
                break;
            case ArtifactSlide:
                string = "SLIDE";
                break;
            case ArtifactTranscript:
                string = "TRANSCRIPT";
                break;
            case ArtifactQuestion:
                string = "QUERY";
                break;
            case ArtifactPoll:
                string = "QUESTION";
                break;
            case ArtifactAppshare:
                string = "APPSHARE";
                break;
            case ArtifactVisualMark:
                string = "VISMARK";
                break;
            default:
                break;
        }

        return string;
    }

    public static String getFormattedTime(long timeInMs){
        // Division truncates: 3725999 ms becomes 3725 s, which is 1 hour with 125 s left, then 2
        // minutes and 5 seconds, giving "01:02:05".
        long timeInSeconds = timeInMs / 1000;
        long hours, minutes, seconds;
        hours = timeInSeconds / 3600;
        timeInSeconds = timeInSeconds % 3600;
        minutes = timeInSeconds / 60;
        timeInSeconds = timeInSeconds % 60;
        seconds = timeInSeconds;

        // Hours appear only when nonzero, so 125000 ms gives "02:05"; Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale.
        String formattedTimeString = (hours > 0) ? String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds);

        return  formattedTimeString;
    }

    public static Integer getWidthFromAspectRatio(String aspectRatio){
        if(aspectRatio == null){
            return null;
        }

        // "16:9" gives 16. An empty ratio splits into one empty chunk whose parse fails, so null
        // is returned after logging, as it is for "a:9" or " 16:9".
        String[] chunks = aspectRatio.split(":");

        Integer widthToReturn = null;

        int count = chunks.length;
        if(count > 0){
            try {
                widthToReturn = Integer.valueOf(chunks[0]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getWidthFromAspectRatio#e: " + e.getLocalizedMessage());
            }
        }

        return widthToReturn;
    }

    public static Integer getHeightFromAspectRatio(String aspectRatio){
        if(aspectRatio == null){
            return null;
        }

        String[] chunks = aspectRatio.split(":");

        Integer heightToReturn = null;

        int count = chunks.length;
        // Needs at least two chunks: "16:9" gives 9, while "16" has only one chunk and yields
        // null.
        if(count > 1){
            try {
                heightToReturn = Integer.valueOf(chunks[1]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getWidthFromAspectRatio#e: " + e.getLocalizedMessage());
            }
        }

        return heightToReturn;
    }

    public static int getHighestSupportedVideoQuality(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // The smaller screen side is used, so the result does not depend on orientation: a screen
        // of 1080 by 1920 pixels gives 1080, which is then compared with the resolution map's
        // keys.
        int highestQuality = heightPixels < widthPixels ? heightPixels : widthPixels;
        Log.i(TAG, "getHighestSupportedVideoQuality#Highets quality is - " + highestQuality + "p");
        return highestQuality;
    }

    public static MediaType getMediaTypeFromString(String mediaType){
        MediaType type = MediaType.Unknown;
        if(mediaType == null){
            return type;
        }
        if(mediaType.equalsIgnoreCase("slide")){
            type = MediaType.Slide;
        } else if(mediaType.equalsIgnoreCase("scratchpad")){
            type = MediaType.Whiteboard;
        } else if(mediaType.equalsIgnoreCase("mod")){
            type = MediaType.Mod;
        } else if(mediaType.equalsIgnoreCase("appshare")){
            type = MediaType.Appshare;
        } else if(mediaType.equalsIgnoreCase("video")){
            type = MediaType.Video;
        }
        return type;
    }

    public static String getMediapathAccordingToDevicecapability(IKapsuleViewSession iKapsule, Context context) {
        String mediapath;
        
        Map<Integer, MultiResFormat> resolutionMap = iKapsule.getKapsuleMetaInfo().getResolutionMap();
        // A null or empty resolution map falls back to the single path from the AV media info.
        if (resolutionMap != null && resolutionMap.size() != 0) {
            MultiResFormat multiResFormat = getMultiResFormatForMaxResolution(resolutionMap, context);
            mediapath = multiResFormat.getMediaPath();
        } else {
            mediapath = iKapsule.getKapsuleMetaInfo().getAVMediaInfo().getPathAccordingToType();
        }
        return mediapath;
    }

    public static MultiResFormat getMultiResFormatForMaxResolution(Map<Integer, MultiResFormat> resolutionMap, Context context) {
        int highestResolution = getHighestSupportedVideoQuality(context);
        if (resolutionMap.containsKey(highestResolution)) {
            return resolutionMap.get(highestResolution);
        }
        // Pick the largest resolution below the supported one, or the lowest if none is below
        Map<Integer, MultiResFormat> sortedMap = new TreeMap<Integer, MultiResFormat>(resolutionMap);
        // Keys are walked in the TreeMap's ascending order, which the break relies on. With a
        // screen of 1080 and keys 360, 720 and 1440, the loop takes 360 and then 720, and 1440
        // stops it, so 720 is chosen; with keys 1440 and 2160, only the first-entry seed is set,
        // giving 1440.
        int maxResToSelect = -1;
        for (Map.Entry<Integer, MultiResFormat> resEntry : sortedMap.entrySet()) {
            int resValue = resEntry.getKey();
            if (maxResToSelect == -1) {
                maxResToSelect = resValue;
            }
            if (resValue < highestResolution) {
                maxResToSelect = resValue;
            } else {
                break;
            }
        }
        // The value stays -1 only for an empty map, where get returns null;
        // getMediapathAccordingToDevicecapability checks for an empty map before calling.
        return sortedMap.get(maxResToSelect);
    }


    public static boolean isOfflineHLSKeyUrl(Uri url) {
        // The scheme comparison is case-sensitive, and a null scheme, as in a relative URI,
        // returns false instead of throwing.
        return url.getScheme() != null && url.getScheme().equals("kpoint")
                && "hlskey".equals(url.getLastPathSegment());
    }
    
    /**
     * There is no clamping: 25 percent of 400 gives 100.0, and 150 percent gives 600.0.
     */
    public static double getNumberFromPercentage(double percentage, double total){
        double number = (percentage/100.0d) * total;
        return number;
    }

}
