/*
 * A channel content item built in one of three ways: from a server JSON object, from an Android
 * Parcel, or through setters and chainable with* methods. The JSON constructor copies each key
 * only when it is present, so missing keys keep Java defaults (null, 0, false). It then chooses a
 * theme color, falling back to one computed from the display name. writeToParcel and the Parcel
 * constructor must list the same fields in the same order and with the same types, because a
 * Parcel is read back by position. The JSON and Parcel constructors tag the inherited type as
 * KPointContentType.CHANNEL; the no-argument constructor does not.
 */
package com.renrerel.android.baseklib.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrerel.android.baseklib.util.BaseKLibUtil;

import org.json.JSONObject;

public class Channel extends KPointContent implements Parcelable {

    /**
     * Filled from the JSON key api_suffix, not from a key named api_url.
     */
    private String api_url;
    private String description;
    private String displayname;
    private String id;
    /**
     * Filled from the JSON key video_count.
     */
    private int kapsule_count;
    /**
     * Filled from the JSON key video_suffix.
     */
    private String kapsules_url;
    private String name;
    /**
     * Filled from the thumb key inside the JSON images object.
     */
    private String thumbnail_url;
    private String time_created;
    private String url;
    private String visibility;
    /**
     * Filled from the JSON key subscription_suffix.
     */
    private String subscriptionUrl;
    /**
     * Filled from the JSON key trending_suffix.
     */
    private String trendingKapsulesUrl;
    /**
     * Sent through a Parcel as an int, 1 for true and 0 for false.
     */
    private boolean subscribedFlag;
    /**
     * Never written to the Parcel, so a parcelled copy comes back false; the JSON constructor also
     * sets it to false.
     */
    private boolean isSelected;
    /**
     * Filled from the JSON key content_suffix.
     */
    private String content_url;
    private int member_count;
    /**
     * This field and playlist_count have getters but no setters, so only the JSON or Parcel
     * constructor can set them.
     */
    private String owner_displayname;
    private int playlist_count;
    private String api_prefix;


    /**
     * The JSON constructor always assigns this, either from the theme_color key or from
     * BaseKLibUtil.get_ThemeColor.
     */
    private String theme_color;





    /**
     * Leaves every field at its default and does not set type, unlike the JSON and Parcel
     * constructors.
     */
    public Channel() {
        super();
    }

    public String getApi_prefix() {
        return api_prefix;
    }

    public void setApi_prefix(String api_prefix) {
        this.api_prefix = api_prefix;
    }




    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayname;
    }

    public void setDisplayName(String displayName) {
        this.displayname = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getKapsule_count() {
        return kapsule_count;
    }

    public void setKapsule_count(int kapsule_count) {
        this.kapsule_count = kapsule_count;
    }

    public String getKapsules_url() {
        return kapsules_url;
    }

    public void setKapsules_url(String kapsules_url) {
        this.kapsules_url = kapsules_url;
    }

    public int getMemberCount() {
        return member_count;
    }

    public void setMemberCount(int memberCount) {
        this.member_count = memberCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner_displayname() {
        return owner_displayname;
    }

    public int getPlaylist_count() {
        return playlist_count;
    }

    public String getSubscriptionUrl() {
        return subscriptionUrl;
    }

    public void setSubscriptionUrl(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
    }

    public String getTheme_color() {
        return theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }




    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getTime_created() {
        return time_created;
    }

    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    public String getTrendingKapsulesUrl() {
        return trendingKapsulesUrl;
    }

    public void setTrendingKapsulesUrl(String trendingKapsulesUrl) {
        this.trendingKapsulesUrl = trendingKapsulesUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public boolean isSubscribed() {
        return subscribedFlag;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribedFlag = subscribed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        // String concatenation prints any unset field as the word null.
        return "Channel ID: " + this.id + " Name: " + this.name + " Visibility: " + this.visibility
                + " TimeCreated: " + this.time_created;
    }

    /**
     * Each with* method sets one field on this same object and returns it, so calls chain, e.g.
     * new Channel().withId("7").withName("a") yields one Channel holding both values.
     */
    public Channel withApi_url(String apiUrl) {
        this.api_url = apiUrl;
        return this;
    }

    public Channel withDescription(String description) {
        this.description = description;
        return this;
    }

    public Channel withDisplayName(String displayName) {
        this.displayname = displayName;
        return this;
    }

    public Channel withId(String id) {
        this.id = id;
        return this;
    }

    public Channel withKapsule_count(int kapsuleCount) {
        this.kapsule_count = kapsuleCount;
        return this;
    }

    public Channel withKapsules_url(String kapsuleUrl) {
        this.kapsules_url = kapsuleUrl;
        return this;
    }

    public Channel withName(String name) {
        this.name = name;
        return this;
    }

    public Channel withSubscriptionUrl(String subscriptionUrl) {
        this.subscriptionUrl = subscriptionUrl;
        return this;
    }

    public Channel withThumbnail_url(String thumbnailUrl) {
        this.thumbnail_url = thumbnailUrl;
        return this;
    }

    public Channel withTime_created(String timeCreated) {
        this.time_created = timeCreated;
        return this;
    }

    public Channel withTrendingKapsulesUrl(String trendingKapsulesUrl) {
        this.trendingKapsulesUrl = trendingKapsulesUrl;
        return this;
    }

    public Channel withUrl(String url) {
        this.url = url;
        return this;
    }

    public Channel withVisibility(String visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, the one special content kind Parcelable
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format; the Parcel constructor reads in exactly this order,
        // so a new field must go at the same position in both.
        dest.writeString(this.api_url);
        dest.writeString(this.description);
        dest.writeString(this.displayname);
        dest.writeString(this.id);
        dest.writeInt(this.kapsule_count);
        dest.writeString(this.kapsules_url);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.time_created);
        dest.writeString(this.url);
        dest.writeString(this.visibility);
        dest.writeString(this.subscriptionUrl);
        dest.writeString(this.trendingKapsulesUrl);
        // A Parcel boolean is stored here as an int; the reader treats any nonzero value as true.
        dest.writeInt(this.subscribedFlag ? 1 : 0);
        dest.writeString(this.content_url);
        dest.writeInt(this.member_count);
        dest.writeString(this.owner_displayname);
        dest.writeInt(this.playlist_count);
        dest.writeString(this.theme_color);
        dest.writeString(this.api_prefix);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild a Channel from a Parcel.
     */
    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>(){

        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the caller to fill.
            return new Channel[size];
        }

    };

    /**
     * Reads values back by position, in writeToParcel's order; a mismatch in order or type would
     * shift every later value. isSelected is not read and stays false.
     */
    public Channel(Parcel in) {
        this.api_url = in.readString();
        this.description = in.readString();
        this.displayname = in.readString();
        this.id = in.readString();
        this.kapsule_count = in.readInt();
        this.kapsules_url = in.readString();
        this.name = in.readString();
        this.thumbnail_url = in.readString();
        this.time_created = in.readString();
        this.url = in.readString();
        this.visibility = in.readString();
        this.subscriptionUrl = in.readString();
        this.trendingKapsulesUrl = in.readString();
        this.subscribedFlag = in.readInt()!=0;
        this.content_url = in.readString();
        this.member_count = in.readInt();
        this.owner_displayname = in.readString();
        this.playlist_count = in.readInt();
        this.theme_color = in.readString();
        this.api_prefix = in.readString();
        // Set here because this path does not go through the JSON constructor's tagging.
        this.type = KPointContentType.CHANNEL;
    }

    /**
     * A key that holds a value of the wrong type makes getString, getInt or getBoolean throw
     * JSONException, which aborts the whole constructor through rethrowUnchecked.
     */
    public Channel(JSONObject jsonObject) {
        super();

        try {
            if (jsonObject.has("id"))
                this.id = jsonObject.getString("id");
            if (jsonObject.has("video_count"))
                this.kapsule_count = jsonObject.getInt("video_count");
            if (jsonObject.has("visibility"))
                this.visibility = jsonObject.getString("visibility");
            if (jsonObject.has("description"))
                this.description = jsonObject.getString("description");
            if (jsonObject.has("time_created"))
                this.time_created = jsonObject.getString("time_created");
            if (jsonObject.has("name"))
                this.name = jsonObject.getString("name");
            if (jsonObject.has("displayname"))
                this.displayname = jsonObject.getString("displayname");
            if (jsonObject.has("api_suffix"))
                this.api_url = jsonObject.getString("api_suffix");
            // If images is present but lacks thumb, or is not an object, the getter throws and
            // construction fails.
            if (jsonObject.has("images"))
                this.thumbnail_url = jsonObject.getJSONObject("images")
                        .getString("thumb");
            if (jsonObject.has("video_suffix"))
                this.kapsules_url = jsonObject.getString("video_suffix");
            if (jsonObject.has("url"))
                this.url = jsonObject.getString("url");
            if (jsonObject.has("subscription_suffix"))
                this.subscriptionUrl = jsonObject.getString("subscription_suffix");
            if (jsonObject.has("trending_suffix"))
                this.trendingKapsulesUrl = jsonObject.getString("trending_suffix");
            if (jsonObject.has("is_subscribed"))
                this.subscribedFlag = jsonObject.getBoolean("is_subscribed");
            if (jsonObject.has("content_suffix"))
                this.content_url = jsonObject.getString("content_suffix");
            if (jsonObject.has("member_count"))
                this.member_count = jsonObject.getInt("member_count");
            if (jsonObject.has("owner_displayname"))
                this.owner_displayname= jsonObject.getString("owner_displayname");
            if (jsonObject.has("playlist_count"))
                this.playlist_count = jsonObject.getInt("playlist_count");
            // displayname must be read before this block, since both fallbacks pass it to
            // get_ThemeColor; if that key was absent the call receives null.
            if(jsonObject.has("theme_color"))
            {
                this.theme_color = jsonObject.getString("theme_color");
                // getString returns a JSON null as the text "null", so an explicit null also takes
                // the fallback.
                if (theme_color.equals("null"))
                    this.theme_color = BaseKLibUtil.get_ThemeColor(this.displayname);
            }else {
                this.theme_color = BaseKLibUtil.get_ThemeColor(this.displayname);

            }
            this.type = KPointContentType.CHANNEL;
            this.isSelected = false;

            if (jsonObject.has("api_prefix"))
                this.api_prefix = jsonObject.getString("api_prefix");


        } catch (Exception e) {
            // Catches any exception, such as a NullPointerException from a null jsonObject, and
            // rethrows it unchanged.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the original checked exception is thrown as is; the caller's throw keyword only tells
        // the compiler the path ends.
        throw (T) throwable;
    }
}
