/*
 * Builds KPoint REST endpoint URLs as plain strings. Every getter hands a fixed path to url(),
 * which prefixes the config's scheme and host. The per-video getters first build getKapsuleURL(id)
 * and then append a suffix. Nothing is cached: each call reads the config again.
 */
package com.renrerel.android.baseklib.core;

/**
 * Hands out the URLs of the KPoint REST API, built on the base URL of the configured domain
 * ({@link KPointConfig#getKPointBaseUrl()}), so that a change of domain applies to every later call.
 */
public class KPointRESTUrlManager {
    /**
     * Version prefix for the API paths; getWebBlockLoginURL is the one URL built without it.
     */
    private static final String API = "/api/v3";

    private final KPointConfig config;

    public KPointRESTUrlManager(KPointConfig config) {
        this.config = config;
    }

    private String url(String path) {
        return config.getKPointBaseUrl() + path;
    }

    public String getDomainsForEmailURL() {
        return url(API + "/domains");
    }

    public String getValidateAppURL() {
        return url(API + "/app/validate");
    }

    public String getUserInfoURL() {
        return url(API + "/users/me");
    }

    public String getValidateAccessTokenURL() {
        return url(API + "/auth/validate");
    }

    public String getTouchSessionURL() {
        return url(API + "/auth/touch");
    }

    public String getOfflineAnalyticsURL() {
        return url(API + "/analytics/offline");
    }

    public String getKPointLogoutURL() {
        return url(API + "/auth/logout");
    }

    public String getWebBlockLoginURL() {
        return url("/app/auth/login");
    }

    public String getPostGoogleUserURL() {
        return url(API + "/auth/google");
    }

    public String getKpointDrawerMenuUrl() {
        return url(API + "/app/menu");
    }

    public String getRegisterDeviceUrl() {
        return url(API + "/devices");
    }

    /**
     * The host comes from the domain argument, not the config, while the scheme still comes from
     * the config; both are joined by hand instead of through url().
     */
    public String getUnRegisterDeviceUrl(String domain) {
        return config.getHttpMode() + "://" + domain + API + "/devices/unregister";
    }

    public String getUserURL() {
        return url(API + "/users");
    }

    public String getSavedUserList() {
        return url(API + "/users/lists");
    }

    public String getkPointUserSearchUrl() {
        return url(API + "/users/search");
    }

    public String getSendReportURL() {
        return url(API + "/reports");
    }

    public String getTermsAndCondtionsUrl() {
        return url(API + "/terms");
    }

    public String getkPointSearchTopicUrl() {
        return url(API + "/topics");
    }

    public String getkPointDomainPopularTopicUrl() {
        return url(API + "/topics/popular");
    }

    /**
     * channelName goes into the path as given, with no URL encoding, so it must not contain
     * characters such as '/' or spaces.
     */
    public String getkPointSubscribeChannelUrl(String channelName) {
        return url(API + "/channels/" + channelName + "/subscription");
    }

    public String getChannelFeedUrl() {
        return url(API + "/channels/feed");
    }

    public String getKPointSearchKapsulesURL() {
        return url(API + "/search");
    }

    public String getKPointSearchSuggestionsForKapsulesURL() {
        return url(API + "/search/suggestions");
    }

    public String getkPointRecommendeKapsuleURL() {
        return url(API + "/videos/recommended");
    }

    public String getkPointLiveEventsURL() {
        return url(API + "/videos/live");
    }

    public String getkPointLiveRecordingsURL() {
        return url(API + "/videos/recordings");
    }

    public String getkPointMyLiveURL() {
        return url(API + "/videos/mylive");
    }

    public String getMediUrl() {
        return url(API + "/media");
    }

    /**
     * Base of every per-video URL below; id K gives ".../api/v3/videos/K", and
     * getRelatedKapsulesUrl(K) adds "/related". The id is not encoded, and a null id gives
     * "videos/null".
     */
    public String getKapsuleURL(String kapsuleId) {
        return url(API + "/videos/" + kapsuleId);
    }

    public String getRelatedKapsulesUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/related";
    }

    public String getKapsuleLikeUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/like";
    }

    public String getKPointKapsulePlaybackInfoUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/playbackinfo";
    }

    public String getKPointKapsuleCreateKVTokenUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/kvtoken";
    }

    /**
     * Same suffixes as getKPointSearchSuggestionsForKapsulesURL and getKPointSearchKapsulesURL,
     * but nested under one video's path.
     */
    public String getKapsuleViewSuggestionsUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/search/suggestions";
    }

    public String getSearchInKapsuleUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/search";
    }

    public String getkPointKapsuleCommentUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/comments";
    }

    public String getkPointKapsuleUpadteUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/update";
    }

    public String getkPointLiveKapsuleUpadteUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/live";
    }

    /**
     * Equals getkPointLiveKapsuleUpadteUrl(id) + "/streams".
     */
    public String getkPointLiveKapsuleStreamsUrl(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/live/streams";
    }

    public String getkPointKapusleOfflineURL(String kapsuleId) {
        return getKapsuleURL(kapsuleId) + "/offline";
    }
}
