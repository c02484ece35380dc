/*
 * Stand-in for the KPoint REST server, for tests and local runs: the in-memory data of its domains (users,
 * sessions, channels, playlists, kapsules with their artifacts, saved lists, devices), seeded from
 * stubs/data/kpoint.json, the queries the server answers with, and the JSON shapes that the app's pojos parse.
 */
package com.renrerel.stubs;

import com.renrerel.stubs.KPointStubServer.StubError;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KPointStubData {

    /** A signed-in user: the app carries either id ("OAuth <id>") or the ksid cookie. */
    static final class Session {
        final String sessionid = UUID.randomUUID().toString().replace("-", "");
        final String ksid = UUID.randomUUID().toString().replace("-", "");
        final Domain domain;
        final JSONObject user;

        Session(Domain domain, JSONObject user) {
            this.domain = domain;
            this.user = user;
        }
    }

    final JSONArray apps;
    final List<Domain> domains = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** the last id given to something made at run time (artifacts, uploads); above those of the seed data */
    private int lastId = 100000;

    KPointStubData(File file) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        apps = root.getJSONArray("apps");
        JSONArray ds = root.getJSONArray("domains");
        for (int i = 0; i < ds.length(); i++) {
            domains.add(new Domain(ds.getJSONObject(i)));
        }
    }

    JSONObject app(String id) throws JSONException {
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("id").equals(id)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    /** The domain a request names by the host of its Host header (any port). */
    Domain domainForHost(String host) {
        for (Domain d : domains) {
            if (d.host.equalsIgnoreCase(host)) {
                return d;
            }
        }
        return null;
    }

    int newId() {
        return ++lastId;
    }

    Session newSession(Domain d, JSONObject user) {
        Session s = new Session(d, user);
        sessions.put(s.sessionid, s);
        sessions.put(s.ksid, s);
        return s;
    }

    Session session(String token, Domain d) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && s.domain == d ? s : null;
    }

    void endSession(Session s) {
        sessions.remove(s.sessionid);
        sessions.remove(s.ksid);
    }

    static boolean matches(JSONObject o, String qtext) {
        if (qtext == null || qtext.trim().isEmpty()) {
            return true;
        }
        String q = qtext.trim().toLowerCase();
        for (String key : new String[] {"displayname", "description", "name", "username", "email", "tags"}) {
            if (o.has(key) && o.opt(key).toString().toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    static boolean contains(JSONArray a, Object value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.opt(i).toString().equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    static int indexOf(JSONArray a, Object value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i).toString().equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }

    /** Sorts by a field of the item (or of its live_event), numbers as numbers. */
    static Comparator<JSONObject> by(final String field, boolean descending) {
        Comparator<JSONObject> c = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                Object x = value(a), y = value(b);
                if (x instanceof Number && y instanceof Number) {
                    return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                }
                return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
            }

            private Object value(JSONObject o) {
                JSONObject live = o.optJSONObject("live_event");
                return o.has(field) ? o.opt(field) : live != null ? live.opt(field) : "";
            }
        };
        return descending ? c.reversed() : c;
    }

    /** One tenant of the server: its users, content and devices. */
    static final class Domain {
        final JSONObject json;
        final String name;
        final String host;
        final Map<Integer, JSONObject> users = new LinkedHashMap<>();
        final Map<String, JSONObject> kapsules = new LinkedHashMap<>();
        final Map<String, JSONObject> channels = new LinkedHashMap<>();
        final Map<Integer, JSONObject> playlists = new LinkedHashMap<>();
        final Map<String, JSONObject> devices = new LinkedHashMap<>();

        Domain(JSONObject json) throws JSONException {
            this.json = json;
            this.name = json.getString("name");
            this.host = json.getString("host");
            JSONArray a = json.getJSONArray("users");
            for (int i = 0; i < a.length(); i++) {
                users.put(a.getJSONObject(i).getInt("uid"), a.getJSONObject(i));
            }
            a = json.getJSONArray("kapsules");
            for (int i = 0; i < a.length(); i++) {
                kapsules.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
            }
            a = json.getJSONArray("channels");
            for (int i = 0; i < a.length(); i++) {
                channels.put(a.getJSONObject(i).getString("name"), a.getJSONObject(i));
            }
            a = json.getJSONArray("playlists");
            for (int i = 0; i < a.length(); i++) {
                playlists.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
            }
        }

        boolean servesEmail(String email) {
            String at = email.substring(email.indexOf('@') + 1);
            return contains(json.optJSONArray("email_domains"), at.toLowerCase()) || userByLogin(email) != null;
        }

        /** The user signing in by email or user name. */
        JSONObject userByLogin(String login) {
            for (JSONObject u : users.values()) {
                if (u.optString("email").equalsIgnoreCase(login) || u.optString("username").equalsIgnoreCase(login)) {
                    return u;
                }
            }
            return null;
        }

        JSONObject kapsule(String id, JSONObject me) {
            JSONObject k = kapsules.get(id);
            if (k == null || !(k.optBoolean("published") || isOwner(k, me))) {
                throw new StubError(404, "NOT_FOUND", "No kapsule " + id);
            }
            return k;
        }

        JSONObject channel(String name) {
            JSONObject c = channels.get(name);
            if (c == null) {
                throw new StubError(404, "NOT_FOUND", "No channel " + name);
            }
            return c;
        }

        JSONObject playlist(String id) {
            JSONObject p = playlists.get(Integer.valueOf(id));
            if (p == null) {
                throw new StubError(404, "NOT_FOUND", "No playlist " + id);
            }
            return p;
        }

        static boolean isOwner(JSONObject k, JSONObject me) {
            return me != null && k.optString("owner").equals(me.optString("username"));
        }

        boolean subscribed(JSONObject channel, JSONObject me) {
            return me != null && contains(channel.optJSONArray("subscribers"), me.optInt("uid"));
        }

        List<JSONObject> published() {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject k : kapsules.values()) {
                if (k.optBoolean("published")) {
                    out.add(k);
                }
            }
            return out;
        }

        /** The published kapsules among ids, in that order. */
        List<JSONObject> published(JSONArray ids) {
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject k = kapsules.get(ids.optString(i));
                if (k != null && k.optBoolean("published")) {
                    out.add(k);
                }
            }
            return out;
        }

        /** The kapsules of a list type (the scope of /api/v3/videos), before qtext and paging. */
        List<JSONObject> scope(String scope, JSONObject me, Map<String, String> params) {
            List<JSONObject> out = new ArrayList<>();
            switch (scope) {
                case "recent":
                    out = published();
                    out.sort(by("time_created", true));
                    break;
                case "popular":
                    out = published();
                    out.sort(by("view_count", true));
                    break;
                case "trending":
                    out = published();
                    out.sort(by("like_count", true));
                    break;
                case "featured":
                    for (JSONObject k : published()) {
                        if (k.optBoolean("featured")) {
                            out.add(k);
                        }
                    }
                    out.sort(by("time_created", true));
                    break;
                case "my":
                    for (JSONObject k : kapsules.values()) {
                        if (isOwner(k, KPointStubServer.required(me))) {
                            out.add(k);
                        }
                    }
                    out.sort(by("time_created", true));
                    break;
                case "recommended":
                    if (me == null) {
                        return scope("popular", null, params);
                    }
                    final Map<JSONObject, Integer> shared = new HashMap<>();
                    for (JSONObject k : published()) {
                        int n = sharedTags(k.optJSONArray("tags"), me.optJSONArray("topics"));
                        if (n > 0 && !isOwner(k, me)) {
                            shared.put(k, n);
                            out.add(k);
                        }
                    }
                    out.sort(by("view_count", true));
                    out.sort(Comparator.comparing((JSONObject k) -> shared.get(k)).reversed());
                    break;
                case "live":
                case "recordings":
                case "mylive":
                    String state = scope.equals("live") ? "LIVE" : scope.equals("recordings") ? "ENDED" : params.get("content_filtering");
                    for (JSONObject k : kapsules.values()) {
                        JSONObject live = k.optJSONObject("live_event");
                        if (live != null && (state == null || live.optString("state").equalsIgnoreCase(state))
                                && (scope.equals("mylive") ? isOwner(k, KPointStubServer.required(me)) : k.optBoolean("published"))) {
                            out.add(k);
                        }
                    }
                    out.sort(by("time_created", true));
                    break;
                default:
                    throw new StubError(400, "BAD_SCOPE", "Unknown list scope " + scope);
            }
            return out;
        }

        static int sharedTags(JSONArray a, JSONArray b) {
            int n = 0;
            for (int i = 0; a != null && i < a.length(); i++) {
                n += contains(b, a.opt(i)) ? 1 : 0;
            }
            return n;
        }

        /** Names of the user's saved lists holding the kapsule. */
        JSONArray listsOf(JSONObject me, String kapsuleId) {
            JSONArray out = new JSONArray();
            JSONObject lists = me == null ? null : me.optJSONObject("lists");
            Iterator<String> names = lists == null ? null : lists.keys();
            while (names != null && names.hasNext()) {
                String n = names.next();
                if (contains(lists.optJSONArray(n), kapsuleId)) {
                    out.put(n);
                }
            }
            return out;
        }

        JSONObject kapsuleJson(JSONObject k, String base, JSONObject me) throws JSONException {
            String id = k.getString("id");
            String p = "/v3/videos/" + id;
            JSONObject owner = userByLogin(k.getString("owner"));
            JSONObject o = new JSONObject()
                    .put("type", "video")
                    .put("id", id)
                    .put("kapsule_id", id)
                    .put("displayname", k.getString("displayname"))
                    .put("description", k.optString("description"))
                    .put("owner", owner.getString("username"))
                    .put("owner_name", owner.getString("username"))
                    .put("owner_displayname", owner.getString("displayname"))
                    .put("author", owner.getString("displayname"))
                    .put("time_created", k.getString("time_created"))
                    .put("time_last_update", k.getString("time_created"))
                    .put("view_count", k.optInt("view_count"))
                    .put("like_count", k.optInt("like_count"))
                    .put("is_liked", me != null && contains(k.optJSONArray("likes"), me.optInt("uid")))
                    .put("duration", k.optInt("duration"))
                    .put("published_duration", k.optInt("duration"))
                    .put("size_mb", k.optDouble("size_mb", 0))
                    .put("published_flag", k.optBoolean("published"))
                    .put("featured_flag", k.optBoolean("featured"))
                    .put("comment_enabled_flag", true)
                    .put("anon_comment_enabled_flag", false)
                    .put("bookmark_enabled_flag", true)
                    .put("query_enabled_flag", true)
                    .put("has_transcript", k.has("transcript"))
                    .put("show_transcript_flag", k.has("transcript"))
                    .put("status", k.optBoolean("published") ? "PUBLISHED" : "DRAFT")
                    .put("aspect_ratio", "16:9")
                    .put("visibility", k.optString("visibility", "PUBLIC"))
                    .put("membership", k.optJSONObject("membership"))
                    .put("tags", k.optJSONArray("tags"))
                    .put("properties", k.optJSONObject("properties"))
                    .put("images", images(base, "video", id))
                    .put("thumbnail_url", base + "/images/video/" + id + ".png")
                    .put("share_url", base + "/videos/" + id)
                    .put("app_url", base + "/videos/" + id)
                    .put("user_lists", listsOf(me, id))
                    .put("api_prefix", base + "/api")
                    .put("api_suffix", p)
                    .put("comments_suffix", p + "/comments")
                    .put("bookmarks_suffix", p + "/bookmarks")
                    .put("annotations_suffix", p + "/annotations")
                    .put("like_suffix", p + "/like")
                    .put("questions_url", base + "/api" + p + "/questions")
                    .put("transcript_suffix", p + "/transcript")
                    .put("quiz_suffix", p + "/quiz");
            if (k.has("src")) {
                o.put("src", k.getString("src")).put("live_event", k.optJSONObject("live_event"));
            }
            return o;
        }

        JSONObject channelJson(JSONObject c, String base, JSONObject me) throws JSONException {
            String name = c.getString("name");
            String p = "/v3/channels/" + name;
            return new JSONObject()
                    .put("type", "channel")
                    .put("id", c.getString("id"))
                    .put("name", name)
                    .put("displayname", c.getString("displayname"))
                    .put("description", c.optString("description"))
                    .put("time_created", c.optString("time_created"))
                    .put("visibility", c.optString("visibility"))
                    .put("theme_color", c.optString("theme_color"))
                    .put("owner_displayname", userByLogin(c.getString("owner")).getString("displayname"))
                    .put("video_count", published(c.optJSONArray("videos")).size())
                    .put("playlist_count", c.getJSONArray("playlists").length())
                    .put("member_count", c.getJSONArray("subscribers").length())
                    .put("is_subscribed", subscribed(c, me))
                    .put("images", images(base, "channel", name))
                    .put("url", base + "/channels/" + name)
                    .put("api_prefix", base + "/api")
                    .put("api_suffix", p)
                    .put("video_suffix", p + "/videos")
                    .put("content_suffix", p + "/contents")
                    .put("subscription_suffix", p + "/subscription");
        }

        JSONObject playlistJson(JSONObject pl, String base) throws JSONException {
            int id = pl.getInt("id");
            List<JSONObject> videos = published(pl.optJSONArray("videos"));
            long duration = 0;
            for (JSONObject k : videos) {
                duration += k.optInt("duration");
            }
            JSONObject owner = userByLogin(pl.getString("owner"));
            return new JSONObject()
                    .put("type", "playlist")
                    .put("id", id)
                    .put("displayname", pl.getString("displayname"))
                    .put("description", pl.optString("description"))
                    .put("time_created", pl.optString("time_created"))
                    .put("owner_name", owner.getString("username"))
                    .put("owner_displayname", owner.getString("displayname"))
                    .put("owner_domain", name)
                    .put("video_count", videos.size())
                    .put("duration", duration)
                    .put("images", images(base, "playlist", String.valueOf(id)))
                    .put("api_prefix", base + "/api")
                    .put("api_suffix", "/v3/playlists/" + id)
                    .put("video_suffix", "/v2/playlist/" + id + "/videos");
        }

        JSONObject userJson(JSONObject u, String domainName) throws JSONException {
            return new JSONObject()
                    .put("uid", u.getInt("uid"))
                    .put("username", u.getString("username"))
                    .put("email", u.getString("email"))
                    .put("displayname", u.getString("displayname"))
                    .put("domain", domainName)
                    .put("role", u.optString("role"))
                    .put("role_id", u.optInt("role_id"))
                    .put("can_create_kapsule", u.optInt("can_create_kapsule"))
                    .put("gdpr_consent", u.optBoolean("gdpr_consent"))
                    .put("timezone_name", u.optString("timezone_name", "UTC"))
                    .put("resume_preference", u.optString("resume_preference", "NEVER"));
        }

        static JSONObject images(String base, String kind, String id) throws JSONException {
            String url = base + "/images/" + kind + "/" + id + ".png";
            return new JSONObject().put("thumb", url).put("full", url);
        }
    }
}
