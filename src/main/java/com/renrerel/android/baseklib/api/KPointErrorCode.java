/*
 * Lists the library's errors, each constant pairing a numeric code with a message text;
 * KPointApiException takes its message from getDescription() when built from a code alone.
 */
package com.renrerel.android.baseklib.api;

/**
 * Error codes of the KPoint library. A description may hold the <<KPOINT_DOMAIN>> marker, which the app
 * replaces with its name.
 */
public enum KPointErrorCode {
    /**
     * Codes run consecutively from 1000 (UNKNOWN) to 1025 (VIDEO_UPLOAD_ERROR), one per constant;
     * nothing here checks for duplicates, so a new constant needs its own unused number.
     */
    UNKNOWN(1000, "Something went wrong. Please try again."),
    NO_NETWORK(1001, "No network connection. Please check your connection and try again."),
    INVALID_PARAMS(1002, "Invalid parameters."),
    INVALID_URL_STRING(1003, "Invalid URL."),
    LISTENER_NOT_SET(1004, "Listener is not set."),
    INVALID_KAPSULE_OBJECT(1005, "Invalid video."),
    KAPSULE_INFO_ERROR(1006, "Unable to fetch the video information."),
    KAPSULE_META_INFO_ERROR(1007, "Unable to fetch the video details."),
    KAPSULE_DELETED_ERROR(1008, "This video has been deleted."),
    USER_INFO_ERROR(1009, "Unable to fetch the user information."),
    DM_ERROR(1010, "Unable to load the menu."),
    /**
     * Only this constant and ERROR_FETCHING_KAPSULE_LIST hold the marker; getDescription() returns
     * it unreplaced, so the caller has to do the substitution.
     */
    ERROR_FETCHING_DRAWER_MENU(1011, "Unable to load the menu from <<KPOINT_DOMAIN>>."),
    ERROR_FETCHING_KAPSULE_LIST(1012, "Unable to load the videos from <<KPOINT_DOMAIN>>."),
    EXTERNAL_STORAGE_NOT_FOUND(1013, "Storage not found."),
    EXTERNAL_STORAGE_NOT_WRITABLE(1014, "Storage is not writable."),
    CANT_CREATE_KAPSULE_DIR(1015, "Unable to create the video folder."),
    CANT_CREATE_KAPSULES_ANALYTICS_DIR(1016, "Unable to create the analytics folder."),
    CANT_CREATE_KAPSULES_UPLOAD_DIR(1017, "Unable to create the upload folder."),
    OKAP_DOWNLOAD_IN_PROGRESS(1018, "This video is being downloaded."),
    OKAP_DOWNLOAD_IN_QUEUE(1019, "This video is queued for download."),
    OKAP_DOWNLOAD_MAX_LIMIT_REACHED(1020, "Maximum number of downloads reached."),
    OKAP_UNPACKING(1021, "The downloaded video is being unpacked."),
    VIDEO_FORMAT_ERROR(1022, "This video format is not supported."),
    VIDEO_PATH_DOES_NOT_EXISTS(1023, "The video file does not exist."),
    VIDEO_SIZE_EXCEED(1024, "The video is larger than the limit of"),
    VIDEO_UPLOAD_ERROR(1025, "Unable to upload the video.");

    private final int code;
    private final String description;

    KPointErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * The stored number does not depend on ordinal(), so reordering the constants leaves every
     * code unchanged.
     */
    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
