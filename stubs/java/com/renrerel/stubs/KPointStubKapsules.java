/*
 * Stand-in for the KPoint REST server: the endpoints of one kapsule, for KPointStubServer (which registers them).
 *
 * Viewer: playback info (with its meta info inline and at kapsuleinfo_url, and the user's last position from the
 * rec-playback calls), KV token, comments and replies,
 * bookmarks, questions, annotations, transcript and its languages, quiz with answers and scores, likes, search in
 * the kapsule and its suggestions, live state and streams. Media under /media/<id>/ (the media_url of the playback
 * info): the MP4 and HLS files of stubs/media, a live playlist that rolls over the HLS segments, slide images and
 * app-share chunks drawn from the kapsule's "slides" and "appshare" in the data, thumbnails. Offline: a download
 * token bound to user, kapsule and device, and an HLS copy under a signed url (?Policy=…&Signature=…) that the
 * media route checks. Upload: S3-style options, chunk POSTs to the upload target, the create call that joins the
 * chunks into a new kapsule (which then plays them), and the kapsule update.
 */
package com.renrerel.stubs;

import com.renrerel.stubs.KPointStubData.Domain;
import com.renrerel.stubs.KPointStubServer.Call;
import com.renrerel.stubs.KPointStubServer.Reply;
import com.renrerel.stubs.KPointStubServer.StubError;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class KPointStubKapsules {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HLS = "application/vnd.apple.mpegurl";
    private static final String VIDEOS = "/api/v3/videos/([^/]+)";
    private static final long DAY_MS = 24 * 3600 * 1000L;

    private final KPointStubServer server;
    private final KPointStubData data;
    private final File mediaDir;
    /** the segments of stubs/media/hls/video.m3u8: [seconds, file name] */
    private final List<String[]> segments = new ArrayList<>();
    /** length of the shipped media */
    private final long mediaMs;
    private final long started = System.currentTimeMillis();
    /** signs the offline HLS urls and the upload policies */
    private final byte[] secret = new byte[32];
    private final Map<String, JSONObject> kvTokens = new HashMap<>();
    private final Map<String, JSONObject> downloadTokens = new HashMap<>();
    /** the upload target's store: chunk bytes by key */
    private final Map<String, byte[]> bucket = new HashMap<>();
    /** the media of kapsules made from uploads, by kapsule id */
    private final Map<String, byte[]> uploaded = new HashMap<>();
    /** where each user last was in a kapsule (s), by "uid/kapsule id", from the rec-playback calls */
    private final Map<String, Long> lastPositions = new HashMap<>();

    KPointStubKapsules(KPointStubServer server, KPointStubData data, File mediaDir) throws IOException {
        this.server = server;
        this.data = data;
        this.mediaDir = mediaDir;
        new SecureRandom().nextBytes(secret);
        String seconds = null;
        double total = 0;
        for (String line : Files.readAllLines(new File(mediaDir, "hls/video.m3u8").toPath())) {
            if (line.startsWith("#EXTINF:")) {
                seconds = line.substring(8, line.indexOf(','));
                total += Double.parseDouble(seconds);
            } else if (seconds != null && !line.startsWith("#") && !line.trim().isEmpty()) {
                segments.add(new String[] {seconds, line.trim()});
                seconds = null;
            }
        }
        mediaMs = Math.round(total * 1000);
    }

    void addRoutes() {
        server.route("GET", VIDEOS + "/playbackinfo", this::playbackInfo);
        server.route("GET", VIDEOS + "/kvtoken", this::kvToken);
        server.route("GET|POST", "/api/v1/xapi/kapsule/([^/]+)/track/rec-playback", this::recPlayback);
        server.route("GET", VIDEOS + "/kapsuleinfo", c -> kapsuleInfo(kapsule(c), c.base));
        server.route("GET|POST", VIDEOS + "/comments", this::comments);
        server.route("GET|POST", VIDEOS + "/(bookmarks|questions)", this::userArtifacts);
        server.route("GET", VIDEOS + "/annotations", this::annotations);
        server.route("GET", VIDEOS + "/transcript", this::transcript);
        server.route("GET", VIDEOS + "/transcript/languages", this::transcriptLanguages);
        server.route("GET", VIDEOS + "/quiz", c -> quizzes(kapsule(c)));
        server.route("GET", VIDEOS + "/track/answer", this::answer);
        server.route("GET", VIDEOS + "/user/quizscore", this::quizScore);
        server.route("GET|POST|DELETE", VIDEOS + "/like", this::like);
        server.route("GET", VIDEOS + "/search", this::searchIn);
        server.route("GET", VIDEOS + "/search/suggestions", this::searchSuggestions);
        server.route("GET", VIDEOS + "/live", this::liveUpdate);
        server.route("GET", VIDEOS + "/live/streams", this::liveStreams);
        server.route("GET", VIDEOS + "/thumbnail", c -> new Reply(200, "image/png", png(160, 90, color(kapsule(c).getString("id")), 0)));
        server.route("GET", VIDEOS + "/offline", this::offline);
        server.route("POST", VIDEOS + "/update", this::update);
        server.route("GET|POST", "/api/v3/media", this::mediaApi);
        server.route("POST", "/upload", this::uploadChunk);
        server.route("GET", "/media/([^/]+)/+(.+)", this::media);
    }

    // ---- helpers

    private static JSONObject kapsule(Call c) {
        return c.domain.kapsule(c.m.group(1), c.me());
    }

    private static JSONArray array(JSONObject o, String name) throws JSONException {
        if (!o.has(name)) {
            o.put(name, new JSONArray());
        }
        return o.getJSONArray(name);
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isLive(JSONObject k) {
        JSONObject live = k.optJSONObject("live_event");
        return live != null && "LIVE".equals(live.optString("state"));
    }

    private static boolean isHls(JSONObject k) {
        return !isLive(k) && k.optString("media", "hls").equals("hls");
    }

    private static int color(String seed) {
        return Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
    }

    private static int rgb(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    /** A tile of the colour with a white frame and bars white bars across (a slide shows its number so). */
    private static byte[] png(int w, int h, int rgb, int bars) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(1, 1, w - 3, h - 3);
        for (int i = 0; i < bars; i++) {
            g.fillRect(w / 8, h / 4 + i * h / 8, w * 3 / 4, h / 16 + 1);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String mac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(JSONObject o) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The policy when its signature is ours and it has not expired, else null. */
    private JSONObject verified(String policy, String signature) {
        try {
            JSONObject p = new JSONObject(new String(Base64.getUrlDecoder().decode(policy), StandardCharsets.UTF_8));
            return mac(policy).equals(signature) && p.getLong("expires") > System.currentTimeMillis() ? p : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- playback

    /** {proxy: KapsulePlaybackInfo, quiz: [KapsuleQuiz], kapsuleinfo: the meta info}; no kvtok, so the app makes one. */
    private Object playbackInfo(Call c) throws Exception {
        JSONObject k = kapsule(c);
        String media = c.base + "/media/" + k.getString("id") + "/";
        JSONObject proxy = new JSONObject()
                .put("name", k.getString("displayname"))
                .put("hostname", c.hostPort)
                .put("version", 1)
                .put("cacheflag", false)
                .put("kapsuleinfo_url", c.base + "/api/v3/videos/" + k.getString("id") + "/kapsuleinfo")
                .put("media_url", media + "<<FILENAME>>")
                .put("thumbnail_base_path", media + "thumbs/<<THUMBPATH>>.png")
                .put("last_resume_time", c.me() == null ? 0 : lastPositions.getOrDefault(c.me().getInt("uid") + "/" + k.getString("id"), 0L))
                .put("is_live", isLive(k));
        if (isLive(k) || isHls(k)) {
            proxy.put("hls_media_url", media + (isLive(k) ? "live.m3u8" : "master.m3u8"));
        }
        return new JSONObject().put("proxy", proxy).put("quiz", quizzes(k)).put("kapsuleinfo", kapsuleInfo(k, c.base));
    }

    /** A played stretch: to (s), or offset (ms) of a high-precision call; kept as the user's last position in the kapsule. */
    private Object recPlayback(Call c) throws Exception {
        JSONObject k = kapsule(c);
        if (c.me() != null) {
            long at = c.params.containsKey("to") ? c.num("to", 0) : c.num("offset", 0) / 1000;
            lastPositions.put(c.me().getInt("uid") + "/" + k.getString("id"), at);
        }
        return new JSONObject().put("result", true);
    }

    /** Takes the KV token the app made for this playback; it names an anonymous viewer's quiz answers. */
    private Object kvToken(Call c) throws Exception {
        JSONObject k = kapsule(c);
        String token = c.need("cVA_kvtoken");
        kvTokens.put(token, new JSONObject().put("kapsule", k.getString("id")).put("vsrc", c.param("cVA_vsrc"))
                .put("uid", c.me() == null ? null : c.me().get("uid")));
        return new JSONObject().put("result", true).put("kvtoken", token);
    }

    private static JSONObject present(long end, String type) throws JSONException {
        JSONObject clip = new JSONObject().put("clipid", 1).put("begin", 0).put("end", end).put("type", type);
        return new JSONObject().put("present", 1).put("clips", new JSONArray().put(clip));
    }

    /** metainfo, timeline, imageindex, asindex and scribble, each a JSON string as the app reads them ("null": none). */
    private JSONObject kapsuleInfo(JSONObject k, String base) throws Exception {
        long end = k.optLong("media_ms", mediaMs);
        String media = base + "/media/" + k.getString("id") + "/";
        JSONObject av = present(end, "av").put("ffmp4", 1).put("viewtimes", new JSONArray().put(0));
        JSONObject clip = av.getJSONArray("clips").getJSONObject(0)
                .put("segments", new JSONArray().put(new JSONObject().put("begin", 0).put("end", end)));
        if (isHls(k)) {
            clip.put("hlsmaster", "master.m3u8");
        }
        // "as" always comes (present 0 where there is none): the app reads its bin flag unguarded
        JSONObject meta = new JSONObject().put("av", av).put("as", new JSONObject().put("present", 0).put("bin", 0));
        JSONArray shown = new JSONArray().put("VIDEO");
        String imageIndex = "null", asIndex = "null", scribble = "null";
        JSONObject slides = k.optJSONObject("slides");
        if (slides != null) {
            meta.put("slide", present(end, "slide")).put("scribbling", present(end, "scribbling"));
            // the slides are on the main pane (the first media shown), the video beside them
            shown = new JSONArray().put("SLIDE").put("VIDEO");
            JSONArray index = new JSONArray(), transitions = new JSONArray();
            for (JSONObject page : objects(slides.getJSONArray("pages"))) {
                String url = media + "slides/" + k.getString("id") + "-" + page.getString("id") + ".png";
                index.put(new JSONObject().put("slideId", page.getString("id")).put("timestamp", page.getLong("ms")).put("type", "SLIDE")
                        .put("url", new JSONObject().put("full", url).put("thumb", url)));
                transitions.put(new JSONObject().put("timestamp", page.getLong("ms")).put("id", page.getString("id")).put("type", "SLIDE"));
            }
            JSONObject drawn = new JSONObject();
            for (JSONObject stroke : objects(slides.optJSONArray("strokes"))) {
                JSONArray points = new JSONArray();
                for (Object p : KPointStubServer.toList(stroke.getJSONArray("points"))) {
                    points.put(new JSONObject().put("x", ((JSONArray) p).getInt(0)).put("y", ((JSONArray) p).getInt(1)));
                }
                JSONObject act = new JSONObject().put("pen_width", stroke.getInt("pen_width")).put("pen_color", stroke.getLong("pen_color"))
                        .put("points", points);
                array(drawn, stroke.getString("page")).put(new JSONObject().put("timestamp", stroke.getLong("ms")).put("info",
                        new JSONObject().put("Id", stroke.getString("page")).put("type", "FREEHANDSHAPE").put("act", act.toString())));
            }
            imageIndex = index.toString();
            scribble = new JSONObject().put("pageTransitions", transitions)
                    .put("pageDrawEvents", new JSONObject().put("slide", drawn).put("scratchpad", new JSONObject())).toString();
        }
        JSONObject as = k.optJSONObject("appshare");
        if (as != null) {
            meta.put("as", present(end, "as").put("bin", 1));
            // the app-share is on the main pane (the first media shown), as the slides are, the video beside it
            shown = new JSONArray().put("APPSHARE").put("VIDEO");
            asIndex = new JSONObject().put("keys", as.getJSONArray("keys")).put("updates", as.getJSONArray("updates")).toString();
        }
        return new JSONObject().put("metainfo", meta.toString())
                .put("timeline", new JSONArray().put(new JSONObject().put("timestamp", 0).put("media", shown)).toString())
                .put("imageindex", imageIndex).put("asindex", asIndex).put("scribble", scribble);
    }

    // ---- comments, bookmarks, questions, annotations

    /** The fields of KapsuleArtifact from a stored artifact {id, uid, time_ms, text, visibility, time_created}. */
    private static JSONObject artifact(Domain d, JSONObject a, String type, JSONObject me) throws JSONException {
        JSONObject u = d.users.get(a.optInt("uid"));
        return new JSONObject().put("id", a.getInt("id")).put("artifact_type", type).put("text", a.getString("text"))
                .put("rel_offset", a.optLong("time_ms")).put("displayname", u == null ? "" : u.getString("displayname"))
                .put("myartifact", me != null && me.optInt("uid") == a.optInt("uid") ? 1 : 0)
                .put("visibility", a.optString("visibility", "PUBLIC").toUpperCase())
                .put("time_last_update", a.optString("time_created"));
    }

    private static boolean visible(JSONObject a, JSONObject me) {
        return a.optString("visibility", "PUBLIC").equalsIgnoreCase("PUBLIC") || me != null && me.optInt("uid") == a.optInt("uid");
    }

    private JSONObject newArtifact(Call c, JSONObject me) throws Exception {
        return new JSONObject().put("id", data.newId()).put("uid", me.getInt("uid")).put("text", c.need("text"))
                .put("time_ms", c.num("rel_offset", 0)).put("time_created", now());
    }

    private static JSONObject comment(Domain d, JSONObject cm, JSONObject me, boolean withReplies, Object parent) throws JSONException {
        JSONArray replies = cm.optJSONArray("replies");
        JSONObject o = artifact(d, cm, "COMMENT", me).put("pinned", false).put("reply_count", replies == null ? 0 : replies.length());
        if (parent != null) {
            o.put("parent", parent.toString());
        }
        if (withReplies && replies != null && replies.length() > 0) {
            JSONArray list = new JSONArray();
            for (JSONObject r : objects(replies)) {
                list.put(comment(d, r, me, false, cm.get("id")));
            }
            o.put("replies", new JSONObject().put("totalcount", list.length()).put("list", list));
        }
        return o;
    }

    /** GET: {totalcount, first, list} by order_by (desc: newest first), with replies if show_replies_flag=1. POST: text, adid replies. */
    private Object comments(Call c) throws Exception {
        JSONObject k = kapsule(c);
        if (c.method.equals("POST")) {
            JSONObject me = c.user(), cm = newArtifact(c, me);
            if (c.param("adid") == null) {
                array(k, "comments").put(cm);
                return comment(c.domain, cm, me, false, null);
            }
            for (JSONObject parent : objects(k.optJSONArray("comments"))) {
                if (parent.get("id").toString().equals(c.param("adid"))) {
                    array(parent, "replies").put(cm);
                    return comment(c.domain, cm, me, false, parent.get("id"));
                }
            }
            throw new StubError(404, "NOT_FOUND", "No comment " + c.param("adid") + " on " + k.getString("id"));
        }
        List<JSONObject> all = objects(k.optJSONArray("comments"));
        all.sort(KPointStubData.by("id", !"asc".equalsIgnoreCase(c.param("order_by"))));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cm : all) {
            out.add(comment(c.domain, cm, c.me(), "1".equals(c.param("show_replies_flag")), null));
        }
        return KPointStubServer.page(c, out);
    }

    /** Bookmarks (VISMARK) and questions (QUERY): GET those public and the user's own, POST adds one. */
    private Object userArtifacts(Call c) throws Exception {
        JSONObject k = kapsule(c);
        boolean bookmarks = c.m.group(2).equals("bookmarks");
        String type = bookmarks ? "VISMARK" : "QUERY";
        if (c.method.equals("POST")) {
            JSONObject me = c.user(), a = newArtifact(c, me).put("visibility", c.params.containsKey("visibility") ? c.param("visibility") : "PUBLIC");
            for (String xy : new String[] {"x", "y"}) {
                a.put(xy, c.params.containsKey(xy) ? Double.parseDouble(c.param(xy)) : 0);
            }
            array(k, c.m.group(2)).put(a);
            return render(c, k, a, type);
        }
        JSONArray out = new JSONArray();
        String wanted = c.param("artifact_type[]");
        List<JSONObject> all = objects(k.optJSONArray(c.m.group(2)));
        all.sort(KPointStubData.by("time_ms", false));
        for (JSONObject a : all) {
            if (visible(a, c.me()) && (wanted == null || wanted.equalsIgnoreCase(type))) {
                out.put(render(c, k, a, type));
            }
        }
        return out;
    }

    private static JSONObject render(Call c, JSONObject k, JSONObject a, String type) throws JSONException {
        JSONObject o = artifact(c.domain, a, type, c.me()).put("x", a.optDouble("x", 0)).put("y", a.optDouble("y", 0));
        if (type.equals("VISMARK")) {
            String page = c.base + "/videos/" + k.getString("id");
            return o.put("url", page).put("kapsule_url", page).put("thumbnail_url", c.base + "/api/v3/videos/" + k.getString("id") + "/thumbnail");
        }
        JSONObject by = c.domain.users.get(a.optInt("answer_uid"));
        return o.put("qstatus", a.has("answer") ? "ANSWERED" : "OPEN").put("answer", a.optString("answer"))
                .put("ans_rel_offset", a.optLong("answer_ms")).put("ans_displayname", by == null ? "" : by.getString("displayname"));
    }

    private Object annotations(Call c) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : objects(kapsule(c).optJSONArray("annotations"))) {
            long start = a.getLong("time_ms"), end = a.getLong("end_ms");
            out.put(new JSONObject().put("id", a.getInt("id")).put("artifact_type", "ANNOTATION").put("text", a.getString("text"))
                    .put("rel_offset", start).put("duration", end - start).put("start_time", start).put("end_time", end)
                    .put("annotation_type", a.optString("type", "TEXT")).put("x", a.optDouble("x", 0)).put("y", a.optDouble("y", 0))
                    .put("horizontal_pos", "TOP").put("vertical_pos", "LEFT").put("color", a.optString("color", "#FFFFFF"))
                    .put("background_color", a.optString("background_color", "#000000")).put("border_color", a.optString("border_color", "#000000"))
                    .put("size", JSONObject.NULL));
        }
        return out;
    }

    // ---- transcript

    /** The cues of a language (the transcript's own or a translation), as KapsuleTranscript; null if there is none. */
    private static JSONArray cues(JSONObject transcript, String lang) throws JSONException {
        JSONArray cues = lang.equals(transcript.getString("language_locale")) ? transcript.getJSONArray("cues")
                : transcript.optJSONObject("translations") == null ? null : transcript.getJSONObject("translations").optJSONArray(lang);
        if (cues == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < cues.length(); i++) {
            JSONObject cue = cues.getJSONObject(i);
            out.put(new JSONObject().put("id", i + 1).put("rel_offset", cue.getLong("start_ms"))
                    .put("duration", cue.getLong("end_ms") - cue.getLong("start_ms")).put("text", cue.getString("text")));
        }
        return out;
    }

    /** {totalcount, list} of a kapsule without transcript. */
    private static final String NO_TRANSCRIPT = "{\"totalcount\":0,\"list\":[]}";

    /** The lines {totalcount, list} of ?lang (default: the transcript's own language); none without transcript. */
    private Object transcript(Call c) throws Exception {
        JSONObject t = kapsule(c).optJSONObject("transcript");
        if (t == null) {
            return new JSONObject(NO_TRANSCRIPT);
        }
        String lang = c.params.containsKey("lang") ? c.param("lang") : t.getString("language_locale");
        JSONArray list = cues(t, lang);
        if (list == null) {
            throw new StubError(404, "NO_TRANSCRIPT", "No transcript in " + lang);
        }
        return new JSONObject().put("totalcount", list.length()).put("language_locale", lang).put("list", list);
    }

    /** {totalcount, list: [KapsuleTranscriptLanguageList]}: the transcript's language first (the default), then its translations. */
    private Object transcriptLanguages(Call c) throws Exception {
        JSONObject t = kapsule(c).optJSONObject("transcript");
        if (t == null) {
            return new JSONObject(NO_TRANSCRIPT);
        }
        List<Object> langs = new ArrayList<>();
        langs.add(t.getString("language_locale"));
        if (t.optJSONObject("translations") != null) {
            langs.addAll(KPointStubServer.toList(t.getJSONObject("translations").names()));
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < langs.size(); i++) {
            list.put(new JSONObject().put("id", i + 1).put("language_locale", langs.get(i)).put("is_default", i == 0).put("is_enabled", true)
                    .put("transcript_url", c.base + "/api/v3/videos/" + c.m.group(1) + "/transcript?lang=" + langs.get(i)));
        }
        return new JSONObject().put("totalcount", list.length()).put("list", list);
    }

    // ---- quiz

    /** The kapsule's quiz as [KapsuleQuiz] with its MCQs (answer: 1-based choice). */
    private static JSONArray quizzes(JSONObject k) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject quiz = k.optJSONObject("quiz");
        if (quiz == null) {
            return out;
        }
        JSONArray mcqs = new JSONArray();
        for (JSONObject q : objects(quiz.getJSONArray("questions"))) {
            JSONObject mcq = new JSONObject().put("id", q.getInt("id")).put("adid", q.getInt("id")).put("qid", quiz.getInt("id"))
                    .put("artifact_type", "MCQ").put("text", q.getString("question")).put("answer", q.getInt("answer") + 1)
                    .put("rel_offset", q.getLong("time_ms")).put("appears_at", "RANDOM").put("show_answer_flag", true)
                    .put("compulsory_flag", false).put("details", "");
            for (int i = 0; i < q.getJSONArray("options").length(); i++) {
                mcq.put("ch" + (i + 1), q.getJSONArray("options").getString(i));
            }
            mcqs.put(mcq);
        }
        return out.put(new JSONObject().put("id", quiz.getInt("id")).put("g_conf_id", k.getString("id"))
                .put("title", quiz.optString("title")).put("description", quiz.optString("description"))
                .put("passing_score", quiz.getInt("pass_percent")).put("appears_at", "END").put("show_answser_flag", true)
                .put("compulsory_flag", false).put("apply_to_all", false).put("mcqs", mcqs));
    }

    /** Whose answers: the signed-in user's, else those of the viewer of a KV token made for this kapsule. */
    private String viewer(Call c, JSONObject k) throws JSONException {
        if (c.me() != null) {
            return "user:" + c.me().getInt("uid");
        }
        JSONObject token = kvTokens.get(c.need("kvtoken"));
        if (token == null || !token.getString("kapsule").equals(k.getString("id"))) {
            throw new StubError(403, "INVALID_KVTOKEN", "The KV token was not made for " + k.getString("id"));
        }
        return "kv:" + c.param("kvtoken");
    }

    /** ?id=<mcq>&answer=<0-based choice>&quizid=…: kept for the score (the correctness the app sends is not taken). */
    private Object answer(Call c) throws Exception {
        JSONObject k = kapsule(c), quiz = k.optJSONObject("quiz");
        if (quiz == null || !String.valueOf(quiz.getInt("id")).equals(c.need("quizid"))) {
            throw new StubError(404, "NOT_FOUND", "No quiz " + c.param("quizid") + " in " + k.getString("id"));
        }
        c.need("answer");
        for (JSONObject q : objects(quiz.getJSONArray("questions"))) {
            if (String.valueOf(q.getInt("id")).equals(c.need("id"))) {
                String who = viewer(c, k);
                JSONObject answers = k.has("quiz_answers") ? k.getJSONObject("quiz_answers") : new JSONObject();
                JSONObject mine = answers.has(who) ? answers.getJSONObject(who) : new JSONObject();
                k.put("quiz_answers", answers.put(who, mine));
                array(mine, c.param("id")).put(c.num("answer", 0));
                return new JSONObject().put("result", true).put("correct", c.num("answer", 0) == q.getInt("answer"));
            }
        }
        throw new StubError(404, "NOT_FOUND", "No question " + c.param("id") + " in quiz " + quiz.getInt("id"));
    }

    /** [KapsuleQuizScore]: correct = questions whose last answer is right; attempts = most answers to one question. */
    private Object quizScore(Call c) throws Exception {
        JSONObject k = kapsule(c), quiz = k.optJSONObject("quiz");
        JSONArray out = new JSONArray();
        if (quiz == null) {
            return out;
        }
        JSONObject answers = k.optJSONObject("quiz_answers");
        JSONObject mine = answers == null ? null : answers.optJSONObject(viewer(c, k));
        List<JSONObject> questions = objects(quiz.getJSONArray("questions"));
        int correct = 0, attempts = 0;
        for (JSONObject q : questions) {
            JSONArray given = mine == null ? null : mine.optJSONArray(String.valueOf(q.getInt("id")));
            if (given != null) {
                attempts = Math.max(attempts, given.length());
                correct += given.getInt(given.length() - 1) == q.getInt("answer") ? 1 : 0;
            }
        }
        return out.put(new JSONObject().put("qid", quiz.getInt("id")).put("title", quiz.optString("title")).put("type", "QUIZ")
                .put("total", questions.size()).put("correct", correct).put("percentage", correct * 100.0 / questions.size())
                .put("passing_score", quiz.getInt("pass_percent")).put("attempts", attempts));
    }

    // ---- like, search in kapsule

    /** GET {liked}; POST likes {data}; DELETE unlikes {unlike}: the keys RateKapsuleRequest tells apart. */
    private Object like(Call c) throws Exception {
        JSONObject k = kapsule(c);
        JSONArray likes = array(k, "likes");
        if (c.method.equals("GET")) {
            boolean liked = c.me() != null && KPointStubData.contains(likes, c.me().getInt("uid"));
            return new JSONObject().put("liked", liked).put("like_count", k.optInt("like_count"));
        }
        JSONObject me = c.user();
        int at = KPointStubData.indexOf(likes, me.getInt("uid"));
        if (c.method.equals("POST") && at < 0) {
            likes.put(me.getInt("uid"));
            k.put("like_count", k.optInt("like_count") + 1);
        } else if (c.method.equals("DELETE") && at >= 0) {
            likes.remove(at);
            k.put("like_count", k.optInt("like_count") - 1);
        }
        if (c.method.equals("POST")) {
            return new JSONObject().put("data", new JSONObject().put("liked", true).put("like_count", k.optInt("like_count")));
        }
        return new JSONObject().put("unlike", true).put("like_count", k.optInt("like_count"));
    }

    /** What search in the kapsule looks through: transcript lines, slide titles, bookmarks, questions and comments the user sees. */
    private List<JSONObject> searchable(Call c, JSONObject k) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject t = k.optJSONObject("transcript");
        for (JSONObject cue : objects(t == null ? null : cues(t, t.getString("language_locale")))) {
            out.add(cue.put("artifact_type", "TRANSCRIPT"));
        }
        JSONObject slides = k.optJSONObject("slides");
        List<JSONObject> pages = objects(slides == null ? null : slides.getJSONArray("pages"));
        for (int i = 0; i < pages.size(); i++) {
            out.add(new JSONObject().put("id", i + 1).put("rel_offset", pages.get(i).getLong("ms")).put("text", pages.get(i).getString("title"))
                    .put("artifact_type", "SLIDE"));
        }
        for (String[] kind : new String[][] {{"bookmarks", "VISMARK"}, {"questions", "QUERY"}, {"comments", "COMMENT"}}) {
            for (JSONObject a : objects(k.optJSONArray(kind[0]))) {
                if (visible(a, c.me())) {
                    out.add(artifact(c.domain, a, kind[1], c.me()));
                }
            }
        }
        return out;
    }

    /** [SearchInKapsuleObject] whose text holds qtext, by time; score = how often. */
    private Object searchIn(Call c) throws Exception {
        JSONObject k = kapsule(c);
        String q = c.need("qtext").trim().toLowerCase();
        List<JSONObject> all = searchable(c, k);
        all.sort(KPointStubData.by("rel_offset", false));
        JSONArray out = new JSONArray();
        for (JSONObject a : all) {
            String text = a.getString("text").toLowerCase();
            int hits = q.isEmpty() ? 0 : text.split(Pattern.quote(q), -1).length - 1;
            if (hits > 0) {
                out.put(new JSONObject().put("id", String.valueOf(a.getInt("id"))).put("rel_offset", String.valueOf(a.getLong("rel_offset")))
                        .put("duration", String.valueOf(a.optLong("duration"))).put("text", a.getString("text")).put("score", (double) hits)
                        .put("artifact_type", a.getString("artifact_type")).put("x", "0").put("y", "0")
                        .put("thumbnail_url", c.base + "/api/v3/videos/" + k.getString("id") + "/thumbnail"));
            }
        }
        return out;
    }

    /** Up to ten words of the searchable texts holding qtext; none for an empty qtext (the app sends one on submit and on clearing). */
    private Object searchSuggestions(Call c) throws Exception {
        String q = c.params.getOrDefault("qtext", "").trim().toLowerCase();
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject a : searchable(c, kapsule(c))) {
            for (String word : a.getString("text").split("[^\\p{L}\\p{N}]+")) {
                if (out.size() < 10 && !q.isEmpty() && word.toLowerCase().contains(q)) {
                    out.add(word.toLowerCase());
                }
            }
        }
        return new JSONArray(new ArrayList<>(out));
    }

    // ---- live

    private static JSONObject liveEvent(JSONObject k) {
        JSONObject live = k.optJSONObject("live_event");
        if (live == null) {
            throw new StubError(400, "NOT_LIVE", "Kapsule " + k.optString("id") + " is no live event");
        }
        return live;
    }

    /**
     * LiveEventUpdate: counts, states and the HLS to play (the live playlist while live, the recording after). The
     * states in the app's words: the event LIVE, CLOSED (ended) or NOT_LIVE; its stream STREAMING (connected) or NONE.
     */
    private Object liveUpdate(Call c) throws Exception {
        JSONObject k = kapsule(c), live = liveEvent(k);
        String state = live.optString("state").equals("ENDED") ? "CLOSED" : live.optString("state");
        String stream = live.optString("stream_state").equals("CONNECTED") ? "STREAMING" : "NONE";
        int comments = 0;
        for (JSONObject cm : objects(k.optJSONArray("comments"))) {
            comments += 1 + (cm.optJSONArray("replies") == null ? 0 : cm.getJSONArray("replies").length());
        }
        return new JSONObject()
                .put("counts", new JSONObject().put("view_count", k.optInt("view_count")).put("comment_count", comments))
                .put("states", new JSONObject().put("state", state).put("stream_state", stream)
                        .put("stream_id", live.optString("stream_id")))
                .put("hls_media_url", c.base + "/media/" + k.getString("id") + (isLive(k) ? "/live.m3u8" : "/master.m3u8"))
                .put("error_message", "");
    }

    /** [LiveStreams]: each stream's connect (and disconnect) time; a closed stream also its duration in ms. */
    private Object liveStreams(Call c) throws Exception {
        JSONArray out = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+05:30");
        for (JSONObject s : objects(liveEvent(kapsule(c)).optJSONArray("streams"))) {
            JSONObject o = new JSONObject(s.toString());
            if (s.has("time_disconnect")) {
                o.put("duration", f.parse(s.getString("time_disconnect")).getTime() - f.parse(s.getString("time_connect")).getTime());
            }
            out.put(o);
        }
        return out;
    }

    /** A sliding window of three segments that rolls over the shipped ones since the server started (a discontinuity at each wrap). */
    private String livePlaylist() {
        int n = segments.size(), target = 0;
        for (String[] s : segments) {
            target = Math.max(target, (int) Math.ceil(Double.parseDouble(s[0])));
        }
        long seq = (System.currentTimeMillis() - started) / (mediaMs / n);
        StringBuilder p = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + target + "\n#EXT-X-MEDIA-SEQUENCE:" + seq
                + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + (seq / n - (seq > 0 && seq % n == 0 ? 1 : 0)) + "\n");
        for (long i = seq; i < seq + 3; i++) {
            p.append(i > 0 && i % n == 0 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:").append(segments.get((int) (i % n))[0]).append(",\n")
                    .append(segments.get((int) (i % n))[1]).append('\n');
        }
        return p.toString();
    }

    // ---- media

    /** Files under /media/<id>/: media.mp4, the HLS files, live.m3u8, slides, app-share, thumbs; offline/<token>/… signed. */
    private Object media(Call c) throws Exception {
        JSONObject k = c.domain.kapsules.get(c.m.group(1));
        if (k == null) {
            throw new StubError(404, "NOT_FOUND", "No kapsule " + c.m.group(1));
        }
        String id = k.getString("id"), file = c.m.group(2);
        Matcher offline = Pattern.compile("offline/([^/]+)/(.+)").matcher(file);
        if (offline.matches()) {
            JSONObject p = verified(String.valueOf(c.param("Policy")), c.param("Signature"));
            if (p == null || !c.path.startsWith(p.optString("resource")) || !downloadTokens.containsKey(offline.group(1))) {
                throw new StubError(403, "ACCESS_DENIED", "No valid signature for " + c.path);
            }
            file = offline.group(2);
        }
        Matcher m;
        if (file.equals("media.mp4")) {
            return bytes(c, "video/mp4", uploaded.containsKey(id) ? uploaded.get(id) : Files.readAllBytes(new File(mediaDir, "sample.mp4").toPath()));
        } else if (file.equals("live.m3u8") && isLive(k)) {
            return new Reply(200, HLS, livePlaylist());
        } else if (file.matches("[\\w-]+\\.(m3u8|ts)") && new File(mediaDir, "hls/" + file).isFile()
                && (isHls(k) || isLive(k) && file.endsWith(".ts"))) {
            return bytes(c, file.endsWith(".ts") ? "video/mp2t" : HLS, Files.readAllBytes(new File(mediaDir, "hls/" + file).toPath()));
        } else if ((m = Pattern.compile("slides/" + Pattern.quote(id) + "-([\\w-]+)\\.png").matcher(file)).matches() && k.has("slides")) {
            List<JSONObject> pages = objects(k.getJSONObject("slides").getJSONArray("pages"));
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getString("id").equals(m.group(1))) {
                    return new Reply(200, "image/png", png(320, 180, rgb(pages.get(i).optString("color", "#607D8B")), i + 1));
                }
            }
        } else if (k.has("appshare") && (file.equals("asdef.json") || file.matches("as/(seek|update)/\\d+\\.bin"))) {
            Map<Long, byte[]> files = new TreeMap<>();
            JSONArray def = appshare(k.getJSONObject("appshare"), files);
            if (file.equals("asdef.json")) {
                return new Reply(200, JSON, def.toString());
            }
            long ts = Long.parseLong(file.replaceAll("\\D", ""));
            JSONObject as = k.getJSONObject("appshare");
            if (files.containsKey(ts) && KPointStubData.contains(as.getJSONArray(file.contains("seek") ? "keys" : "updates"), ts)) {
                return bytes(c, "application/octet-stream", files.get(ts));
            }
        } else if (file.matches("thumbs/[\\w.-]+\\.png")) {
            return new Reply(200, "image/png", png(160, 90, color(id + file), 0));
        }
        throw new StubError(404, "NOT_FOUND", "No media " + file + " for " + id);
    }

    /** The bytes, or the range a Range header asks for. */
    private static Reply bytes(Call c, String type, byte[] all) {
        String range = c.ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches()) {
            return new Reply(200, type, all).header("Accept-Ranges", "bytes");
        }
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(m.group(2)));
        if (from >= all.length) {
            return new Reply(416, type, new byte[0]).header("Content-Range", "bytes */" + all.length);
        }
        return new Reply(206, type, Arrays.copyOfRange(all, from, to + 1)).header("Content-Range", "bytes " + from + "-" + to + "/" + all.length)
                .header("Accept-Ranges", "bytes");
    }

    /**
     * The app-share of a kapsule: one file per key and update timestamp, holding the blobs of the frames from that
     * timestamp to the next, back to back; returns asdef.json, the frames grouped by file, each blob "[offset,length]" in its file.
     */
    private static JSONArray appshare(JSONObject as, Map<Long, byte[]> files) throws Exception {
        TreeMap<Long, ByteArrayOutputStream> out = new TreeMap<>();
        TreeMap<Long, JSONArray> groups = new TreeMap<>();
        for (String list : new String[] {"keys", "updates"}) {
            for (Object ts : KPointStubServer.toList(as.getJSONArray(list))) {
                out.put(((Number) ts).longValue(), new ByteArrayOutputStream());
                groups.put(((Number) ts).longValue(), new JSONArray());
            }
        }
        JSONObject session = new JSONObject().put("width", as.getInt("width")).put("height", as.getInt("height"));
        for (JSONObject frame : objects(as.getJSONArray("frames"))) {
            long ts = frame.getLong("ms");
            Long file = out.floorKey(ts);
            byte[] blob = rfb(frame.optJSONArray("rects"));
            String at = blob == null ? "null" : "[" + out.get(file).size() + "," + blob.length + "]";
            if (blob != null) {
                out.get(file).write(blob);
            }
            groups.get(file).put(new JSONObject().put("timestamp", ts).put("info", new JSONObject().put("blob", at).put("sessioninfo", session)));
        }
        for (Map.Entry<Long, ByteArrayOutputStream> e : out.entrySet()) {
            files.put(e.getKey(), e.getValue().toByteArray());
        }
        return new JSONArray(new ArrayList<>(groups.values()));
    }

    /**
     * An RFB framebuffer update of Tight-encoded rects (encoding 7): a "fill" rect as control byte 0x80 and its
     * RGB565 colour (low byte first), a "png" rect as 0x90, the compact length (1-3 bytes) and a PNG of that colour.
     */
    private static byte[] rfb(JSONArray rects) throws Exception {
        if (rects == null || rects.length() == 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(rects.length());
        for (JSONObject r : objects(rects)) {
            for (String field : new String[] {"x", "y", "w", "h"}) {
                out.writeShort(r.getInt(field));
            }
            out.writeInt(7);
            if (r.has("fill")) {
                int rgb = rgb(r.getString("fill")), v = (rgb >> 19 & 0x1f) << 11 | (rgb >> 10 & 0x3f) << 5 | rgb >> 3 & 0x1f;
                out.writeByte(0x80);
                out.writeByte(v & 0xff);
                out.writeByte(v >> 8);
            } else {
                byte[] png = png(r.getInt("w"), r.getInt("h"), rgb(r.getString("png")), 1);
                int n = png.length;
                out.writeByte(0x90);
                out.writeByte(n < 0x80 ? n : n & 0x7f | 0x80);
                if (n >= 0x80) {
                    out.writeByte(n < 0x4000 ? n >> 7 : n >> 7 & 0x7f | 0x80);
                }
                if (n >= 0x4000) {
                    out.writeByte(n >> 14);
                }
                out.write(png);
            }
        }
        return bytes.toByteArray();
    }

    // ---- offline

    /**
     * The licence of an offline copy. Checks the app (client_id allowed on the domain), the device and, when resuming,
     * that download_token is this user's for this kapsule and device; answers the token, its expiry (the domain's
     * offline.expiry.days) and the HLS under offline/<token>/ signed for a day.
     */
    private Object offline(Call c) throws Exception {
        JSONObject me = c.user(), k = kapsule(c);
        String id = k.getString("id"), app = c.need("client_id"), device = c.need("device_id");
        if (data.app(app) == null || !KPointStubData.contains(c.domain.json.optJSONArray("allowed_apps"), app)) {
            throw new StubError(403, "APP_NOT_ALLOWED", "The app " + app + " may not download from " + c.hostPort);
        }
        if (!"hls".equals(c.param("type")) || !isHls(k)) {
            throw new StubError(400, "NOT_DOWNLOADABLE", "Kapsule " + id + " has no " + c.param("type") + " download");
        }
        String token = c.param("download_token");
        long expiry = System.currentTimeMillis() + c.domain.json.getJSONObject("preferences").optInt("offline.expiry.days", 30) * DAY_MS;
        if (token != null && !token.isEmpty() && !token.equals("null")) {
            JSONObject t = downloadTokens.get(token);
            if (t == null || t.getInt("uid") != me.getInt("uid") || !t.getString("kapsule").equals(id) || !t.getString("device").equals(device)) {
                throw new StubError(403, "INVALID_DOWNLOAD_TOKEN", "The download token is not this user's for " + id + " on this device");
            }
            expiry = t.getLong("expiry");
        } else {
            token = UUID.randomUUID().toString().replace("-", "");
            downloadTokens.put(token, new JSONObject().put("uid", me.getInt("uid")).put("kapsule", id).put("device", device)
                    .put("res", c.param("res")).put("expiry", expiry));
        }
        String folder = "/media/" + id + "/offline/" + token + "/";
        String policy = encode(new JSONObject().put("resource", folder).put("expires", System.currentTimeMillis() + DAY_MS));
        String query = "Policy=" + policy + "&Signature=" + mac(policy);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (String f : new String[] {"master.m3u8", "video.m3u8"}) {
            md5.update(Files.readAllBytes(new File(mediaDir, "hls/" + f).toPath()));
        }
        for (String[] s : segments) {
            md5.update(Files.readAllBytes(new File(mediaDir, "hls/" + s[1]).toPath()));
        }
        String checksum = String.format("%032x", new java.math.BigInteger(1, md5.digest()));
        return new JSONObject().put("url", c.base + folder + "master.m3u8?" + query).put("checksum_hls", checksum).put("token", token)
                .put("expiry_utc", String.valueOf(expiry)).put("query_string", query)
                .put("hls_master_url", c.base + folder + "master.m3u8?" + query).put("hls_playlist_url", c.base + folder + "video.m3u8?" + query);
    }

    // ---- upload

    /**
     * GET ?method=options: an upload slot (key uploads/<user>/<n>/, this server's upload target, a signed policy).
     * POST: joins the chunks <s3url>data-0 … data-<recording_chunk_count> into a new draft kapsule of the user.
     * Both only for a user whose role may create kapsules.
     */
    private Object mediaApi(Call c) throws Exception {
        JSONObject me = c.user();
        if (me.optInt("can_create_kapsule") != 1) {
            throw new StubError(403, "NOT_ALLOWED", "Your role may not create kapsules");
        }
        String user = me.getString("username");
        if (c.method.equals("GET")) {
            if (!"options".equals(c.param("method"))) {
                throw new StubError(400, "BAD_PARAM", "Only method=options is served");
            }
            String key = "uploads/" + user + "/" + data.newId() + "/";
            String policy = encode(new JSONObject().put("key", key).put("expires", System.currentTimeMillis() + DAY_MS));
            JSONObject params = new JSONObject().put("policy", policy).put("signature", mac(policy)).put("acl", "private")
                    .put("success_action_status", "201");
            return new JSONObject().put("bucket", "kpoint-stand-in").put("key", key).put("uploadcdn", c.base + "/upload")
                    .put("s3url", c.base + "/" + key).put("parameters", params).put("cdnupload", true);
        }
        String prefix = c.need("recording_chunk_s3prefix");
        if (!prefix.startsWith(c.base + "/uploads/" + user + "/") || !prefix.endsWith("/data-")) {
            throw new StubError(403, "NOT_YOUR_UPLOAD", "The chunks at " + prefix + " are not an upload of " + user);
        }
        String key = prefix.substring(c.base.length() + 1);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        c.need("recording_chunk_count");
        for (int i = 0; i <= c.num("recording_chunk_count", 0); i++) {
            if (!bucket.containsKey(key + i)) {
                throw new StubError(400, "MISSING_CHUNK", "No chunk " + key + i + " was uploaded");
            }
            joined.write(bucket.get(key + i));
        }
        String id = "gcc-u" + data.newId();
        long ms = mp4Ms(joined.toByteArray());
        JSONObject k = new JSONObject().put("id", id).put("displayname", c.need("kapsule_name"))
                .put("description", c.params.containsKey("description") ? c.param("description") : "").put("owner", user)
                .put("time_created", now()).put("duration", Math.max(0, ms / 1000)).put("size_mb", joined.size() / 1048576.0)
                .put("view_count", 0).put("like_count", 0).put("featured", false).put("published", false).put("tags", new JSONArray())
                .put("likes", new JSONArray()).put("properties", new JSONObject()).put("media", "mp4")
                .put("file_type", c.param("recording_file_type"));
        if (ms > 0) {
            k.put("media_ms", ms);
        }
        c.domain.kapsules.put(id, k);
        uploaded.put(id, joined.toByteArray());
        return new JSONObject().put("kapsule_id", id).put("displayname", k.getString("displayname"));
    }

    /** The length of an MP4 from its mvhd box, -1 if it has none. */
    private static long mp4Ms(byte[] b) {
        String s = new String(b, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("mvhd") + 4;
        if (at < 4 || at + 32 > b.length) {
            return -1;
        }
        boolean v1 = b[at] == 1;
        int scale = at + (v1 ? 20 : 12);
        long timescale = 0, duration = 0;
        for (int i = 0; i < 4; i++) {
            timescale = timescale << 8 | b[scale + i] & 0xff;
        }
        for (int i = 0; i < (v1 ? 8 : 4); i++) {
            duration = duration << 8 | b[scale + 4 + i] & 0xff;
        }
        return timescale == 0 ? -1 : duration * 1000 / timescale;
    }

    /** The upload target (an S3-style form POST): keeps the part "file" under key when the signed policy allows that key. */
    private Object uploadChunk(Call c) throws Exception {
        if (server.refusesUploads()) {
            throw new StubError(503, "UPLOAD_REFUSED", "The upload target refuses chunks");
        }
        String key = c.need("key");
        JSONObject p = verified(c.need("policy"), c.param("signature"));
        // Only the key prefix and the expiry in the signed policy are checked here, whereas S3
        // also checks every form field against the conditions of the policy.
        if (p == null || !key.startsWith(p.getString("key"))) {
            throw new StubError(403, "ACCESS_DENIED", "The policy does not allow " + key);
        }
        if (!c.files.containsKey("file")) {
            throw new StubError(400, "MISSING_PARAM", "Part file is required");
        }
        bucket.put(key, c.files.get("file"));
        // The 201 answer is a JSON body here, unlike S3, which answers an XML document naming the
        // location, bucket, key and ETag when success_action_status is 201.
        return new Reply(201, JSON, new JSONObject().put("key", key).put("size", c.files.get("file").length).toString());
    }

    /** The owner sets visibility, published_flag, topics (comma separated) and membershipData; answers the kapsule. */
    private Object update(Call c) throws Exception {
        JSONObject me = c.user(), k = kapsule(c);
        if (!Domain.isOwner(k, me)) {
            throw new StubError(403, "FORBIDDEN", "Only the owner may update " + k.getString("id"));
        }
        if (c.param("visibility") != null && !c.param("visibility").equals("null")) {
            k.put("visibility", c.param("visibility"));
        }
        if (c.param("published_flag") != null) {
            k.put("published", c.param("published_flag").equals("true") || c.param("published_flag").equals("1"));
        }
        if (c.param("topics") != null) {
            JSONArray tags = new JSONArray();
            for (String t : c.param("topics").split(",")) {
                if (!t.trim().isEmpty() && !KPointStubData.contains(tags, t.trim())) {
                    tags.put(t.trim());
                }
            }
            k.put("tags", tags);
        }
        if (c.param("membershipData") != null && c.param("membershipData").trim().startsWith("{")) {
            k.put("membership", new JSONObject(c.param("membershipData")));
        }
        return c.domain.kapsuleJson(k, c.base, me);
    }
}
