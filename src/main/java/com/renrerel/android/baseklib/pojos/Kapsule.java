/*
 * Models one video content item as a serializable bean, built either empty through the no-argument
 * constructor and filled with setters or the chainable with* methods, or in one step from a
 * JSONObject whose keys are copied field by field. Some JSON keys land in differently named
 * fields, such as api_suffix into api_url. Several getters derive their result: the owner name
 * falls back through author, owner_displayname and owner, published duration falls back to
 * duration, and the thumbnail prefers the one in images. The properties map feeds two key-presence
 * checks, and any JSON parsing failure is rethrown unchecked through sneakyThrow.
 */
package com.renrerel.android.baseklib.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because the class is Serializable, Java serialization of an instance fails with
 * NotSerializableException if images, liveEvent or any properties value is not serializable at
 * write time, which is why the JSON constructor turns non-serializable property values into
 * strings.
 */
public class Kapsule extends KPointContent implements Serializable {
    /**
     * Stored serialized instances can only be read back while this value stays the same, so
     * changing it makes earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = -2046905631598901510L;
    /**
     * Filled from the JSON key annotations_suffix, not annotation_url.
     */
    private String annotation_url;
    /**
     * Filled from the JSON key id, then overwritten by kapsule_id when the JSON carries both.
     */
    private String kapsule_id;

    private String embed_url;
    private String displayname;
    private String kapsule_service_domain;
    private String time_created;
    private int view_count;
    /**
     * Zero is treated as not set: getPublished_duration then returns duration instead.
     */
    private int published_duration;
    private String api_prefix;
    /**
     * When present with a non-null thumb, this overrides thumbnail_url in getThumbnail_url.
     */
    private Images images;

    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public String getApi_prefix() {
        return api_prefix;
    }

    public void setApi_prefix(String api_prefix) {
        this.api_prefix = api_prefix;
    }

    /**
     * Returns the first usable name in the order author, owner_displayname, owner, where usable
     * means non-null, non-empty and not the literal text "null" in any letter case. Example:
     * author "NULL" and owner_displayname "" are both skipped, so owner is returned, and owner
     * itself is returned unchecked, even when null or empty.
     */
    public String getOwner_displayname() {
        if (author != null && author.length() > 0 && !author.equalsIgnoreCase("null")) {
            return author;
        } else if (owner_displayname != null && owner_displayname.length() > 0 && !owner_displayname.equalsIgnoreCase("null")) {
            return owner_displayname;
        } else {
            return owner;
        }
    }

    /**
     * Example: published_duration 0 and duration 120 gives 120; published_duration 90 gives 90
     * whatever duration holds. Any non-zero value, negative included, wins over duration.
     */
    public int getPublished_duration() {
        if (published_duration != 0)
            return published_duration;
        return duration;
    }

    public void setPublished_duration(int published_duration) {
        this.published_duration = published_duration;
    }

    private double size_mb;
    private String owner_displayname;
    private String thumbnail_url;
    private String description;
    private boolean has_transcript;
    private boolean show_transcript_flag;
    private String status;
    private String aspect_ratio;
    private boolean comment_enabled_flag;
    private boolean query_enabled_flag;
    private boolean featured_flag;
    private boolean anon_comment_enabled_flag;
    /**
     * Starts as an empty list so getTags is non-null for instances made by the no-argument
     * constructor, unless setTags or withTags later store null; the JSON constructor replaces it
     * with a fresh list.
     */
    private List<String> tags = new ArrayList<>();
    private boolean bookmark_enabled_flag;
    private String share_url;
    private boolean published_flag;
    private String time_last_update;
    /**
     * Filled from the JSON key api_suffix.
     */
    private String api_url;
    /**
     * Filled from the JSON key app_url.
     */
    private String url;
    /**
     * Filled from the JSON key bookmarks_suffix.
     */
    private String bookmarks_url;
    /**
     * Filled from the JSON key comments_suffix.
     */
    private String comments_url;
    private String questions_url;
    /**
     * Filled from the JSON key transcript_suffix.
     */
    private String transcript_url;
    private String polls_url;
    /**
     * Filled from the JSON key quiz_suffix.
     */
    private String quiz_url;
    private String delete_url;
    private String edit_url;
    private String heatmap_url;
    /**
     * The JSON constructor only stores a non-empty value here, so an empty offline_hls_url in the
     * JSON leaves this null.
     */
    private String offline_hls_url;
    private String offline_hls_key;
    private String src;
    /**
     * Last fallback of getOwner_displayname, returned without any check.
     */
    private String owner;
    /**
     * Used by getPublished_duration whenever published_duration is zero.
     */
    private int duration;
    private boolean isDownLoaded_flag;
    private String download_token;
    private long download_timestamp;
    private String checksum;
    /**
     * Stays -1 unless the JSON carries hits; there is no setter, so -1 is what getHits returns for
     * instances made with the no-argument constructor.
     */
    private int hits = -1;
    private String owner_name;
    private boolean deleted_flag = false;
    /**
     * Held as an int but exposed by getExpiry_counter as a long through widening.
     */
    private int expiry_counter;
    private long expiry_update_ts;
    private boolean upcoming_expiry_notified;
    /**
     * First choice of getOwner_displayname; only the JSON constructor fills it, no setter exists.
     */
    private String author;
    private int like_count;
    private boolean is_liked;
    /**
     * Filled from the JSON key like_suffix.
     */
    private String like_url;
    /**
     * Set by the JSON constructor only when src equals LIVE_EVENT ignoring case, otherwise left
     * null unless setLive_kapsule is called.
     */
    private LiveEvent liveEvent;
    /**
     * Null after the no-argument constructor and at least an empty map after the JSON constructor;
     * both key checks below accept either.
     */
    private Map<String, Object> properties;
    /**
     * Null after the no-argument constructor, an empty list after the JSON constructor when the
     * key is absent.
     */
    private ArrayList<String> user_lists;
    /**
     * Not read from JSON; only setHLSMasterURL fills it.
     */
    private String hlsMasterUrl;
    /**
     * Not read from JSON; only setResolution fills it.
     */
    private String resolution;
    private boolean isNextInPlaylist;
    private String visibility;
    private String kapsule_downloader;
    /**
     * Not read from JSON; only setApp_version fills it.
     */
    private int app_version;


    public String getPolls_url() {
        return polls_url;
    }

    public void setPolls_url(String polls_url) {
        this.polls_url = polls_url;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this object.
     */
    public ArrayList<String> getUser_lists() {
        return user_lists;
    }

    public void setUser_lists(ArrayList<String> user_lists) {
        this.user_lists = user_lists;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getKapsule_downloader() {
        return kapsule_downloader;
    }

    public void setKapsule_downloader(String kapsule_downloader) {
        this.kapsule_downloader = kapsule_downloader;
    }

    public String getLike_url() {
        return like_url;
    }

    public void setLike_url(String like_url) {
        this.like_url = like_url;
    }

    public String getQuestions_url() {
        return questions_url;
    }

    public void setQuestions_url(String questions_url) {
        this.questions_url = questions_url;
    }

    /**
     * Chainable setter that returns this so several values can be set in one expression.
     */
    public Kapsule withQuestions_url(String questions_url) {
        this.questions_url = questions_url;
        return this;
    }

    /**
     * Returns the int field widened to long; values are always within int range.
     */
    public long getExpiry_counter() {
        return expiry_counter;
    }

    public long getExpiry_update_ts() {
        return expiry_update_ts;
    }

    /**
     * Reads upcoming_expiry_notified, which the JSON constructor fills from the key of the same
     * name.
     */
    public boolean isUpcomingExpiryNotificationShown() {
        return upcoming_expiry_notified;
    }

    public void setIsUpcomingExpiryNotificationShown(boolean upcoming_expiry_notified) {
        this.upcoming_expiry_notified = upcoming_expiry_notified;
    }

    /**
     * deleted_flag is already false from its initializer, and the content type inherited from
     * KPointContent is fixed to VIDEO here; the JSON constructor does not assign type itself.
     */
    public Kapsule() {
        deleted_flag = false;
        type = KPointContentType.VIDEO;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public boolean isDeleted_flag() {
        return deleted_flag;
    }

    public void setDeleted_flag(boolean deleted_flag) {
        this.deleted_flag = deleted_flag;
    }

    public String getKapsule_id() {
        return kapsule_id;
    }

    public void setKapsule_id(String kapsule_id) {
        this.kapsule_id = kapsule_id;
    }

    public String getEmbed_url() {
        return embed_url;
    }

    public void setEmbed_url(String embed_url) {
        this.embed_url = embed_url;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getKapsule_service_domain() {
        return kapsule_service_domain;
    }

    public void setKapsule_service_domain(String kapsule_service_domain) {
        this.kapsule_service_domain = kapsule_service_domain;
    }

    public String getTime_created() {
        return time_created;
    }

    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public boolean isBookmark_enabled_flag() {
        return bookmark_enabled_flag;
    }

    public void setBookmark_enabled_flag(boolean bookmark_enabled_flag) {
        this.bookmark_enabled_flag = bookmark_enabled_flag;
    }

    public double getSize_mb() {
        return size_mb;
    }

    public void setSize_mb(double size_mb) {
        this.size_mb = size_mb;
    }

    /**
     * getOwner_displayname only returns this value when author is unusable, so setting it does not
     * guarantee the getter shows it.
     */
    public void setOwner_displayname(String owner_displayname) {
        this.owner_displayname = owner_displayname;
    }

    /**
     * Any non-null thumb from images is returned, even an empty string, so thumbnail_url is only
     * reached when images or its thumb is null.
     */
    public String getThumbnail_url() {
        if (images != null && images.getThumb() != null)
            return images.getThumb();
        return thumbnail_url;
    }

    /**
     * The stored value is hidden by getThumbnail_url whenever images holds a non-null thumb.
     */
    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHas_transcript() {
        return has_transcript;
    }

    public void setHas_transcript(boolean has_transcript) {
        this.has_transcript = has_transcript;
    }

    public String getTranscript_url() {
        return transcript_url;
    }

    public void setTranscript_url(String transcript_url) {
        this.transcript_url = transcript_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAspectRatio() {
        return aspect_ratio;
    }

    public void setAspectRatio(String aspect_ratio) {
        this.aspect_ratio = aspect_ratio;
    }

    public boolean isComment_enabled_flag() {
        return comment_enabled_flag;
    }

    public void setComment_enabled_flag(boolean comment_enabled_flag) {
        this.comment_enabled_flag = comment_enabled_flag;
    }

    public boolean isFeatured_flag() {
        return featured_flag;
    }

    public void setFeatured_flag(boolean featured_flag) {
        this.featured_flag = featured_flag;
    }

    public boolean isAnon_comment_enabled_flag() {
        return anon_comment_enabled_flag;
    }

    public void setAnon_comment_enabled_flag(boolean anon_comment_enabled_flag) {
        this.anon_comment_enabled_flag = anon_comment_enabled_flag;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public boolean isPublished_flag() {
        return published_flag;
    }

    public void setPublished_flag(boolean published_flag) {
        this.published_flag = published_flag;
    }

    public String getTime_last_update() {
        return time_last_update;
    }

    public void setTime_last_update(String time_last_update) {
        this.time_last_update = time_last_update;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBookmarks_url() {
        return bookmarks_url;
    }

    public void setBookmarks_url(String bookmarks_url) {
        this.bookmarks_url = bookmarks_url;
    }

    public String getComments_url() {
        return comments_url;
    }

    public void setComments_url(String comments_url) {
        this.comments_url = comments_url;
    }

    public String getDelete_url() {
        return delete_url;
    }

    public void setDelete_url(String delete_url) {
        this.delete_url = delete_url;
    }

    public String getEdit_url() {
        return edit_url;
    }

    public void setEdit_url(String edit_url) {
        this.edit_url = edit_url;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getHeatMap_url() {
        return heatmap_url;
    }

    public void setHeatMap_url(String heatmap_url) {
        this.heatmap_url = heatmap_url;
    }

    public String getOfflineHLSUrl() {
        return offline_hls_url;
    }

    public void setOfflineHLSUrl(String offline_hls_url) {
        this.offline_hls_url = offline_hls_url;
    }

    public String getOfflineHLSKey() {
        return offline_hls_key;
    }

    public void setOfflineHLSKey(String offline_hls_key) {
        this.offline_hls_key = offline_hls_key;
    }

    /**
     * Paired with setDownloaded_flag and withDownloaded_flag, which write the same field.
     */
    public boolean isDownLoaded_flag() {
        return isDownLoaded_flag;
    }

    public String getDownloadToken() {
        return download_token;
    }

    /**
     * The parameter is stored as the download token.
     */
    public void setDownloadToken(String path) {
        this.download_token = path;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDownloaded_flag(boolean isDownloaded) {
        this.isDownLoaded_flag = isDownloaded;
    }

    /**
     * Returns download_timestamp, filled by setDownload_timestamp or the JSON key of the same
     * name.
     */
    public long getDownload_timestampe() {
        return download_timestamp;
    }

    public void setDownload_timestamp(long d_ts) {
        this.download_timestamp = d_ts;
    }

    /**
     * -1 means the JSON carried no hits value.
     */
    public int getHits() {
        return hits;
    }

    public void setExpiry_counter(int expiry_counter) {
        this.expiry_counter = expiry_counter;
    }

    public void setExpiry_update_ts(long expiry_update_ts) {
        this.expiry_update_ts = expiry_update_ts;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Values stored here skip the JSON constructor's conversion, so any non-serializable value put
     * in this map makes serialization of the object fail; the map drives isWidgetEnablesOnvideo
     * and isKapsuleViewSupportedInApp.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public LiveEvent getLiveEvent() {
        return liveEvent;
    }

    /**
     * Stores the value read by getLiveEvent.
     */
    public void setLive_kapsule(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    /**
     * True only when properties is non-null and holds the key widgets.conf.version; the key's
     * value is not inspected.
     */
    public boolean isWidgetEnablesOnvideo() {
        return properties != null && properties.containsKey("widgets.conf.version");
    }

    /**
     * True when properties is null or empty, or holds none of youtube_id, vimeo_id and
     * widgets.conf.version. Example: {"youtube_id": "x"} gives false, {"foo": 1} gives true, and
     * an item where isWidgetEnablesOnvideo is true always gives false here.
     */
    public boolean isKapsuleViewSupportedInApp() {
        return properties == null || properties.size() == 0 ||
                !(properties.containsKey("youtube_id") || properties.containsKey("vimeo_id") || properties.containsKey("widgets.conf.version"));
    }

    public String getAnnotation_url() {
        return annotation_url;
    }

    public void setAnnotation_url(String annotation_url) {
        this.annotation_url = annotation_url;
    }

    public String getQuiz_url() {
        return quiz_url;
    }

    public void setQuiz_url(String quiz_url) {
        this.quiz_url = quiz_url;
    }

    /**
     * The with* methods below mirror the setters but return this, so a Kapsule can be filled in
     * one chained expression.
     */
    public Kapsule withKapsule_id(String kapsule_id) {
        this.kapsule_id = kapsule_id;
        return this;
    }

    public Kapsule withAnnotation_url(String annotation_url) {
        this.annotation_url = annotation_url;
        return this;
    }

    public Kapsule withPolls_url(String polls_url) {
        this.polls_url = polls_url;
        return this;
    }

    public Kapsule withQuiz_url(String quiz_url) {
        this.quiz_url = quiz_url;
        return this;
    }

    public Kapsule withEmbed_url(String embed_url) {
        this.embed_url = embed_url;
        return this;
    }

    public Kapsule withDisplayname(String displayname) {
        this.displayname = displayname;
        return this;
    }

    public Kapsule withOwner_name(String owner_name) {
        this.owner_name = owner_name;
        return this;
    }

    public Kapsule withTime_created(String time_created) {
        this.time_created = time_created;
        return this;
    }

    public Kapsule withView_count(int view_count) {
        this.view_count = view_count;
        return this;
    }

    /**
     * Passing 0 makes getPublished_duration fall back to duration.
     */
    public Kapsule withPublished_duration(int published_duration) {
        this.published_duration = published_duration;
        return this;
    }

    public Kapsule withSize_mb(double size_mb) {
        this.size_mb = size_mb;
        return this;
    }

    /**
     * As with the setter, getOwner_displayname still prefers a usable author.
     */
    public Kapsule withOwner_displayname(String owner_displayname) {
        this.owner_displayname = owner_displayname;
        return this;
    }

    public Kapsule withThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
        return this;
    }

    public Kapsule withDescription(String description) {
        this.description = description;
        return this;
    }

    public Kapsule withHas_transcript(boolean has_transcript) {
        this.has_transcript = has_transcript;
        return this;
    }

    public Kapsule withTranscript_url(String transcript_url) {
        this.transcript_url = transcript_url;
        return this;
    }

    public Kapsule withStatus(String status) {
        this.status = status;
        return this;
    }

    public Kapsule withAspectRatio(String aspect_ratio) {
        this.aspect_ratio = aspect_ratio;
        return this;
    }

    public Kapsule withComment_enabled_flag(boolean comment_enabled_flag) {
        this.comment_enabled_flag = comment_enabled_flag;
        return this;
    }

    public Kapsule withQuery_enabled_flag(boolean query_enabled_flag) {
        this.query_enabled_flag = query_enabled_flag;
        return this;
    }

    public Kapsule withFeatured_flag(boolean featured_flag) {
        this.featured_flag = featured_flag;
        return this;
    }

    public Kapsule withAnon_comment_enabled_flag(boolean anon_comment_enabled_flag) {
        this.anon_comment_enabled_flag = anon_comment_enabled_flag;
        return this;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show up in getTags.
     */
    public Kapsule withTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public Kapsule withBookmark_enabled_flag(boolean bookmark_enabled_flag) {
        this.bookmark_enabled_flag = bookmark_enabled_flag;
        return this;
    }

    public Kapsule withShare_url(String share_url) {
        this.share_url = share_url;
        return this;
    }

    public Kapsule withPublished_flag(boolean published_flag) {
        this.published_flag = published_flag;
        return this;
    }

    public Kapsule withTime_last_update(String time_last_update) {
        this.time_last_update = time_last_update;
        return this;
    }

    public Kapsule withApi_url(String api_url) {
        this.api_url = api_url;
        return this;
    }

    public Kapsule withUrl(String url) {
        this.url = url;
        return this;
    }

    public Kapsule withBookmarks_url(String bookmarks_url) {
        this.bookmarks_url = bookmarks_url;
        return this;
    }

    public Kapsule withComments_url(String comments_url) {
        this.comments_url = comments_url;
        return this;
    }

    public Kapsule withDelete_url(String delete_url) {
        this.delete_url = delete_url;
        return this;
    }

    public Kapsule withEdit_url(String edit_url) {
        this.edit_url = edit_url;
        return this;
    }

    public Kapsule withHeatMap_url(String heatmap_url) {
        this.heatmap_url = heatmap_url;
        return this;
    }

    public Kapsule withSrc(String src) {
        this.src = src;
        return this;
    }

    public Kapsule withDownloadToken(String path) {
        this.download_token = path;
        return this;
    }

    public Kapsule withChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    public Kapsule withDownloaded_flag(boolean isDownloaded) {
        this.isDownLoaded_flag = isDownloaded;
        return this;
    }

    public Kapsule withDownload_timestamp(long d_ts) {
        this.download_timestamp = d_ts;
        return this;
    }

    /**
     * Shows only the id and display name; either prints as null when unset.
     */
    public String toString() {
        return "( Kapsule ID: " + kapsule_id + " Name: " + displayname + ")";
    }

    public boolean isQuery_enabled_flag() {
        return query_enabled_flag;
    }

    public void setQuery_enabled_flag(boolean query_enabled_flag) {
        this.query_enabled_flag = query_enabled_flag;
    }

    public boolean isShowTranscriptFlag() {
        return show_transcript_flag;
    }

    public void setShowTranscriptFlag(boolean flag) {
        this.show_transcript_flag = flag;
    }

    public Kapsule withShowTranscriptFlag(boolean show_transcript_flag) {
        this.show_transcript_flag = show_transcript_flag;
        return this;
    }

    /**
     * The setter's name differs in case from its getter getHLSMasterUrl.
     */
    public void setHLSMasterURL(String hlsMasterUrl) {
        this.hlsMasterUrl = hlsMasterUrl;
    }

    public String getHLSMasterUrl() {
        return hlsMasterUrl;
    }

    public String getResolution() {
        return this.resolution;
    }

    public void setResolution(String s) {
        this.resolution = s;
    }

    public boolean isNextInPlaylist() {
        return isNextInPlaylist;
    }

    public void setNextInPlaylist(boolean nextInPlaylist) {
        isNextInPlaylist = nextInPlaylist;
    }

    /**
     * Copies each known key from jsonObj when present and leaves the field's default otherwise; a
     * key whose value has the wrong shape makes the org.json getter throw, which is rethrown from
     * the catch below so no partly built object reaches the caller.
     */
    public Kapsule(JSONObject jsonObj) {
        // The superclass reads its own part of the same JSON before the fields here are filled.
        super(jsonObj);
        try {
            // Set explicitly so a missing deleted_flag key yields false.
            deleted_flag = false;
            // id is read first so that kapsule_id, read next, wins when both keys exist.
            if (jsonObj.has("id")) {
                this.kapsule_id = jsonObj.getString("id");
            }
            if (jsonObj.has("kapsule_id")) {
                this.kapsule_id = jsonObj.getString("kapsule_id");
            }
            if (jsonObj.has("embed_url")) {
                this.embed_url = jsonObj.getString("embed_url");
            }
            if (jsonObj.has("displayname")) {
                this.displayname = jsonObj.getString("displayname");
            }
            if (jsonObj.has("time_created")) {
                this.time_created = jsonObj.getString("time_created");
            }
            if (jsonObj.has("view_count")) {
                this.view_count = jsonObj.getInt("view_count");
            }
            // A JSON value of 0 is kept as 0, which getPublished_duration treats as unset.
            if (jsonObj.has("published_duration")) {
                this.published_duration = jsonObj.getInt("published_duration");
            }
            if (jsonObj.has("size_mb")) {
                this.size_mb = jsonObj.getDouble("size_mb");
            }
            if (jsonObj.has("owner_displayname")) {
                this.owner_displayname = jsonObj.getString("owner_displayname");
            }
            if (jsonObj.has("thumbnail_url")) {
                this.thumbnail_url = jsonObj.getString("thumbnail_url");
            }
            if (jsonObj.has("description")) {
                this.description = jsonObj.getString("description");
                // The literal text "null", in any letter case, is turned into an empty string so
                // callers can display the description directly.
                if (this.description == null || this.description.equalsIgnoreCase("null")) {
                    this.description = "";
                }
            }
            if (jsonObj.has("has_transcript")) {
                this.has_transcript = jsonObj.getBoolean("has_transcript");
            }
            if (jsonObj.has("show_transcript_flag")) {
                this.show_transcript_flag = jsonObj.getBoolean("show_transcript_flag");
            }
            if (jsonObj.has("status")) {
                this.status = jsonObj.getString("status");
            }
            if (jsonObj.has("aspect_ratio")) {
                this.aspect_ratio = jsonObj.getString("aspect_ratio");
            }
            if (jsonObj.has("comment_enabled_flag")) {
                this.comment_enabled_flag = jsonObj.getBoolean("comment_enabled_flag");
            }
            if (jsonObj.has("query_enabled_flag")) {
                this.query_enabled_flag = jsonObj.getBoolean("query_enabled_flag");
            }
            if (jsonObj.has("featured_flag")) {
                this.featured_flag = jsonObj.getBoolean("featured_flag");
            }
            if (jsonObj.has("anon_comment_enabled_flag")) {
                this.anon_comment_enabled_flag = jsonObj.getBoolean("anon_comment_enabled_flag");
            }
            // Always replaced with a new list, so a JSON without tags gives an empty list rather
            // than null.
            tags = new ArrayList<String>();
            if (jsonObj.has("tags")) {
                JSONArray taglst = jsonObj.getJSONArray("tags");
                // Each element is read as a string in array order; duplicates are kept.
                for (int index = 0; index < taglst.length(); index++) {
                    tags.add(taglst.getString(index));

                }
            }
            if (jsonObj.has("bookmark_enabled_flag")) {
                this.bookmark_enabled_flag = jsonObj.getBoolean("bookmark_enabled_flag");
            }
            if (jsonObj.has("share_url")) {
                this.share_url = jsonObj.getString("share_url");
            }
            if (jsonObj.has("published_flag")) {
                this.published_flag = jsonObj.getBoolean("published_flag");
            }
            if (jsonObj.has("time_last_update")) {
                this.time_last_update = jsonObj.getString("time_last_update");
            }
            // The JSON suffix keys feed the fields named with _url, as the field comments above
            // list.
            if (jsonObj.has("api_suffix")) {
                this.api_url = jsonObj.getString("api_suffix");
            }
            if (jsonObj.has("app_url")) {
                this.url = jsonObj.getString("app_url");
            }
            if (jsonObj.has("bookmarks_suffix")) {
                this.bookmarks_url = jsonObj.getString("bookmarks_suffix");
            }
            if (jsonObj.has("comments_suffix")) {
                this.comments_url = jsonObj.getString("comments_suffix");
            }
            if (jsonObj.has("questions_url")) {
                this.questions_url = jsonObj.getString("questions_url");
            }
            if (jsonObj.has("transcript_suffix")) {
                this.transcript_url = jsonObj.getString("transcript_suffix");
            }
            if (jsonObj.has("annotations_suffix")) {
                this.annotation_url = jsonObj.getString("annotations_suffix");
            }
            if (jsonObj.has("polls_url")) {
                this.polls_url = jsonObj.getString("polls_url");
            }
            if (jsonObj.has("quiz_suffix")) {
                this.quiz_url = jsonObj.getString("quiz_suffix");
            }
            if (jsonObj.has("delete_url")) {
                this.delete_url = jsonObj.getString("delete_url");
            }
            if (jsonObj.has("edit_url")) {
                this.edit_url = jsonObj.getString("edit_url");
            }
            if (jsonObj.has("heatmap_url")) {
                this.heatmap_url = jsonObj.getString("heatmap_url");
            }
            // The value is fetched twice: once to test for emptiness and once to store it, so an
            // empty string leaves the field null.
            if (jsonObj.has("offline_hls_url") && jsonObj.getString("offline_hls_url").length() != 0) {
                this.offline_hls_url = jsonObj.getString("offline_hls_url");
            }

            if (jsonObj.has("src")) {
                this.src = jsonObj.getString("src");
            }
            if (jsonObj.has("owner")) {
                this.owner = jsonObj.getString("owner");
            }
            // Read so getPublished_duration has a fallback when published_duration is absent or
            // zero.
            if (jsonObj.has("duration")) {
                this.duration = jsonObj.getInt("duration");
            }
            if (jsonObj.has("isDownLoaded_flag")) {
                this.isDownLoaded_flag = jsonObj.getBoolean("isDownLoaded_flag");
            }
            if (jsonObj.has("download_token")) {
                this.download_token = jsonObj.getString("download_token");
            }
            if (jsonObj.has("download_timestamp")) {
                this.download_timestamp = jsonObj.getLong("download_timestamp");
            }
            if (jsonObj.has("checksum")) {
                this.checksum = jsonObj.getString("checksum");
            }
            // Only here can hits move away from its -1 default.
            if (jsonObj.has("hits")) {
                this.hits = jsonObj.getInt("hits");
            }
            if (jsonObj.has("owner_name")) {
                this.owner_name = jsonObj.getString("owner_name");
            }
            if (jsonObj.has("deleted_flag")) {
                this.deleted_flag = jsonObj.getBoolean("deleted_flag");
            }
            if (jsonObj.has("expiry_counter")) {
                this.expiry_counter = jsonObj.getInt("expiry_counter");
            }
            if (jsonObj.has("expiry_update_ts")) {
                this.expiry_update_ts = jsonObj.getLong("expiry_update_ts");
            }
            if (jsonObj.has("upcoming_expiry_notified")) {
                this.upcoming_expiry_notified = jsonObj.getBoolean("upcoming_expiry_notified");
            }
            if (jsonObj.has("offline_hls_key")) {
                this.offline_hls_key = jsonObj.getString("offline_hls_key");
            }
            // A present images key must hold a JSON object, otherwise getJSONObject throws and
            // construction fails.
            if (jsonObj.has("images")) {
                this.images = new Images(jsonObj.getJSONObject("images"));
            }
            if (jsonObj.has("author")) {
                this.author = jsonObj.getString("author");
            }
            if (jsonObj.has("like_count")) {
                this.like_count = jsonObj.getInt("like_count");
            }
            if (jsonObj.has("is_liked")) {
                this.is_liked = jsonObj.getBoolean("is_liked");
            }
            if (jsonObj.has("like_suffix")) {
                this.like_url = jsonObj.getString("like_suffix");
            }
            if (jsonObj.has("visibility")) {
                this.visibility = jsonObj.getString("visibility");
            }
            // A LIVE_EVENT source requires a live_event object in the JSON; without it
            // getJSONObject throws and the whole constructor fails.
            if ("LIVE_EVENT".equalsIgnoreCase(this.getSrc())) {
                liveEvent = new LiveEvent(jsonObj.getJSONObject("live_event"));
                // Assigns the same object again through the setter, leaving liveEvent unchanged.
                this.setLive_kapsule(liveEvent);
            }

            // Always a fresh map, so properties is non-null after JSON construction even when the
            // key is absent.
            properties = new HashMap<String, Object>();
            if (jsonObj.has("properties")) {
                JSONObject propertiesJSON = jsonObj.getJSONObject("properties");
                // Each key of the nested properties object is copied in the order the iterator
                // yields.
                Iterator<String> iter = propertiesJSON.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = propertiesJSON.get(key);
                    // Values such as nested JSON objects that are not Serializable are stored as
                    // their toString text, so the map stays writable when the Kapsule is
                    // serialized; strings, numbers and booleans are kept as they are.
                    if (!(value instanceof Serializable)) {
                        value = value.toString();
                    }
                    properties.put(key, value);
                }
            }

            // Always a fresh list, empty when the JSON has no user_lists key.
            user_lists = new ArrayList<String>();
            if (jsonObj.has("user_lists")) {
                JSONArray userlst = jsonObj.getJSONArray("user_lists");
                for (int index = 0; index < userlst.length(); index++) {
                    user_lists.add(userlst.getString(index));

                }
            }

            // Read last, after the lists and map, so a failure here still discards the whole
            // object through the catch below.
            if (jsonObj.has("api_prefix")) {
                this.api_prefix = jsonObj.getString("api_prefix");
            }

        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked JSONException included, without
            // the constructor declaring it; the throw keyword only tells the compiler this path
            // ends, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The type parameter is erased, so the cast does nothing at run time and the throwable
        // propagates with its own type; at the call site T is inferred as an unchecked type, which
        // is why no throws clause is required there.
        throw (T) thrown;
    }

}
