package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Operations and helpers both sides share: typed copies of form fields, app info, story lists and
 * stats, the per-story operations (comments, whispers, poll votes, reactions) and the paging of
 * chats. The per-story path is registered here for both sides ("admin/story/..." and "story/...").
 */
public class SharedOps {

    /** Members stored as numbers ("now" turns into the current time in seconds). */
    static final Set<String> NUMBERS = new HashSet<>(Arrays.asList(
            "published_at", "created_at", "modified_at", "event_start", "event_end", "started_at", "ended_at",
            "position", "subscr_expired_at", "video_time", "loading_time", "duration", "saved_at", "reacted_at",
            "expired_at", "show_at"));

    /** Members stored as JSON booleans. */
    static final Set<String> BOOLEANS = new HashSet<>(Arrays.asList(
            "is_private", "disable_comments", "enable_whispers", "notify", "is_deleted", "is_event", "is_portrait",
            "disable_notif", "disable_comment", "disable_public_chat", "disable_private_chat", "disable_live_stream",
            "show_cover_category", "show_cover_date", "premium_private_chat", "unread"));

    /** The keys the app's Feed model reads; every story in a list carries all of them. */
    static final String[] FEED_KEYS = {"id", "cover_picture_id", "is_private", "disable_comments", "enable_whispers",
            "content", "title", "video", "video_size", "youtube", "youtube_preview", "video_time", "modified_at",
            "published_at", "created_at", "question_type", "choices", "position", "meta", "category", "sponsored",
            "price", "google_sku", "currency", "is_event", "event_start", "event_end", "event_location",
            "description", "ukm_catalog"};

    static final String[] PICTURE_KEYS = {"picture", "ico_picture", "ico_width", "ico_height", "meta"};
    static final String[] MEDIA_KEYS = {"media", "price", "description", "mime", "meta", "google_sku", "title"};
    static final String[] COMMENT_KEYS = {"id", "subscriber_id", "admin_id", "comment", "reply", "created_at"};
    static final String[] SUBSCRIBER_KEYS = {"id", "name", "full_name", "emails", "profile_image", "phone0", "phone1",
            "gender", "birth_date", "country", "city", "lat", "lng", "social_ids", "subscr_expired_at", "created_at"};

    final BackendServer server;
    final Store store;

    SharedOps(BackendServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    /** One per-story operation; the admin path needs the publisher's session for all of them. */
    private interface StoryOp {
        JsonObject run(Req r, boolean admin);
    }

    private void onStory(String pattern, String action, StoryOp op) {
        boolean admin = pattern.startsWith("admin/");
        server.on(pattern, action, r -> {
            if (admin) {
                r.publisher();
            }
            return op.run(r, admin);
        });
    }

    void register() {
        for (String pattern : new String[]{"admin/story/{app}/{story}", "story/{app}/{story}"}) {
            onStory(pattern, "save_comment", (r, admin) -> saveComment(r, admin));
            onStory(pattern, "save_whisper", (r, admin) -> saveWhisper(r, admin));
            onStory(pattern, "form_limit_comments", (r, admin) -> formLimitComments(r, admin));
            onStory(pattern, "form_limit_whispers", (r, admin) -> formLimitWhispers(r, admin));
            onStory(pattern, "stat_comments", (r, admin) -> statComments(r, admin));
            onStory(pattern, "stat_whispers", (r, admin) -> statWhispers(r, admin));
            onStory(pattern, "pool_result", (r, admin) -> poolResult(r, admin));
            onStory(pattern, "save_reaction", (r, admin) -> saveReaction(r, admin));
            onStory(pattern, "form_own_whisper", (r, admin) -> formOwnWhisper(r, admin));
        }
    }

    // ---- typed fields ----

    /** A form value typed by its member name: numbers, "now", booleans, or text. */
    static JsonElement typed(String key, String value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (NUMBERS.contains(key)) {
            if (value.trim().equals("now")) {
                return Store.stamp();
            }
            try {
                return new JsonPrimitive(new java.math.BigDecimal(value.trim()));
            } catch (NumberFormatException e) {
                return JsonNull.INSTANCE;
            }
        }
        if (BOOLEANS.contains(key)) {
            return new JsonPrimitive(Boolean.parseBoolean(value.trim()));
        }
        return new JsonPrimitive(value);
    }

    /** The named fields the request carries, typed. */
    static JsonObject fieldsOf(Req r, String... keys) {
        JsonObject record = new JsonObject();
        for (String key : keys) {
            if (r.has(key)) {
                record.add(key, typed(key, r.get(key)));
            }
        }
        return record;
    }

    /** Every field except "a" (and "id"), typed. */
    static JsonObject allFields(Req r) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> field : r.fields.entrySet()) {
            if (!field.getKey().equals("a") && !field.getKey().equals("id")) {
                record.add(field.getKey(), typed(field.getKey(), field.getValue()));
            }
        }
        return record;
    }

    /** A copy of the row holding exactly the given keys (absent ones as null). */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject view = new JsonObject();
        for (String key : keys) {
            view.add(key, Store.orNull(row.get(key)));
        }
        return view;
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("is_success", true);
        return answer;
    }

    static JsonObject okWithId(String id) {
        JsonObject answer = ok();
        answer.addProperty("id", id);
        return answer;
    }

    static boolean live(JsonObject row) {
        return !Store.flag(row, "is_deleted");
    }

    /** The record of the kind with that id in the request's app, or a readable failure. */
    JsonObject require(String kind, String id, Req r, String what) {
        JsonObject row = store.get(kind, id);
        if (row == null || !r.app().equals(Store.text(row, "app_id")) || !live(row)) {
            throw new Req.Fail("Unknown " + what + " " + id);
        }
        return row;
    }

    /** Saves a file part and answers with its path. */
    String keepFile(Req r) throws IOException {
        Req.FilePart part = r.files.get("file");
        if (part == null) {
            throw new Req.Fail("No file was sent");
        }
        return server.saveFile(part);
    }

    static int[] imageSize(byte[] data) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                return new int[]{image.getWidth(), image.getHeight()};
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    static String mimeOf(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        String[][] known = {{".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".webm", "video/webm"},
                {".mkv", "video/x-matroska"}, {".mov", "video/quicktime"}, {".mp3", "audio/mpeg"},
                {".m4a", "audio/mp4"}, {".aac", "audio/aac"}, {".wav", "audio/wav"}, {".ogg", "audio/ogg"},
                {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"}};
        for (String[] entry : known) {
            if (name.endsWith(entry[0])) {
                return entry[1];
            }
        }
        String guessed = java.net.URLConnection.guessContentTypeFromName(name);
        return guessed == null ? "application/octet-stream" : guessed;
    }

    // ---- app info ----

    /** The AppInfoResponse shape: result (the app), follower_count, now, story_bundle_map. */
    JsonObject appInfo(String appId) {
        JsonObject app = store.get("apps", appId);
        JsonObject answer = ok();
        answer.add("result", app.deepCopy());
        int followers = 0;
        for (JsonObject subscriber : store.where("subscribers", "app_id", appId)) {
            if (live(subscriber)) {
                followers++;
            }
        }
        answer.addProperty("follower_count", followers);
        answer.add("now", Store.stamp());
        JsonObject bundleMap = new JsonObject();
        for (JsonObject bundle : store.where("bundles", "app_id", appId)) {
            if (!live(bundle)) {
                continue;
            }
            for (JsonElement storyId : Store.parseArray(Store.text(bundle, "bundle_stories"))) {
                String key = storyId.getAsString();
                if (!bundleMap.has(key)) {
                    bundleMap.add(key, new JsonArray());
                }
                bundleMap.getAsJsonArray(key).add(Store.text(bundle, "id"));
            }
        }
        answer.add("story_bundle_map", bundleMap);
        return answer;
    }

    // ---- stories ----

    /** Stories a side may list: not deleted, and for subscribers only published ones. */
    Store.Match visibleStories(String appId, boolean admin) {
        return row -> appId.equals(Store.text(row, "app_id")) && live(row)
                && (admin || Store.number(row, "published_at") > 0);
    }

    /** Catalog products are the stories that name a catalog category (ukm_catalog). */
    static boolean isCatalogProduct(JsonObject story) {
        String catalog = Store.text(story, "ukm_catalog");
        return catalog != null && !catalog.isEmpty();
    }

    /** The subscriber's remaining subscription in minutes (0 when none), from subscr_expired_at. */
    long subscriptionMinutes(String subscriberId) {
        JsonObject subscriber = subscriberId == null ? null : store.get("subscribers", subscriberId);
        if (subscriber == null) {
            return 0;
        }
        double left = Store.number(subscriber, "subscr_expired_at") - Store.now();
        return left > 0 ? (long) Math.ceil(left / 60.0) : 0;
    }

    /** stories a=stat: the feed's story ids in display order, subscr_dur and ids by position. */
    JsonObject storiesStat(Req r, boolean admin) {
        Store.Match visible = visibleStories(r.app(), admin);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject story : store.all("stories")) {
            if (visible.test(story) && !isCatalogProduct(story)) {
                rows.add(story);
            }
        }
        Store.sort(rows, "[\"+position\"]");
        JsonArray orders = new JsonArray();
        JsonObject ids = new JsonObject();
        for (int i = 0; i < rows.size(); i++) {
            orders.add(Store.text(rows.get(i), "id"));
            ids.addProperty(Store.text(rows.get(i), "id"), i);
        }
        JsonObject answer = ok();
        answer.add("orders", orders);
        answer.add("ids", ids);
        answer.addProperty("count", rows.size());
        answer.addProperty("subscr_dur", admin ? 0 : subscriptionMinutes(r.subscriberIdOrNull()));
        return answer;
    }

    /** The story-list shape: stories, pictures, medias, bought_stories, bought_medias, count. */
    JsonObject storyList(Req r, List<JsonObject> stories, int count) {
        JsonArray list = new JsonArray();
        JsonObject pictures = new JsonObject();
        JsonObject medias = new JsonObject();
        Set<String> storyIds = new LinkedHashSet<>();
        for (JsonObject story : stories) {
            list.add(pick(story, FEED_KEYS));
            storyIds.add(Store.text(story, "id"));
        }
        for (JsonObject picture : store.all("pictures")) {
            if (storyIds.contains(Store.text(picture, "story_id")) && live(picture)) {
                pictures.add(Store.text(picture, "id"), pick(picture, PICTURE_KEYS));
            }
        }
        for (JsonObject media : store.all("medias")) {
            if (storyIds.contains(Store.text(media, "story_id")) && live(media)) {
                medias.add(Store.text(media, "id"), pick(media, MEDIA_KEYS));
            }
        }
        JsonArray boughtStories = new JsonArray();
        JsonArray boughtMedias = new JsonArray();
        String subscriberId = r.subscriberIdOrNull();
        if (subscriberId != null) {
            for (JsonObject bought : store.where("bought", "subscriber_id", subscriberId)) {
                if (!live(bought)) {
                    continue;
                }
                if (Store.text(bought, "story_id") != null) {
                    boughtStories.add(Store.text(bought, "story_id"));
                }
                if (Store.text(bought, "media_id") != null) {
                    boughtMedias.add(Store.text(bought, "media_id"));
                }
            }
        }
        JsonObject answer = ok();
        answer.add("stories", list);
        answer.add("pictures", pictures);
        answer.add("medias", medias);
        answer.add("bought_stories", boughtStories);
        answer.add("bought_medias", boughtMedias);
        answer.addProperty("count", count);
        return answer;
    }

    /** stories a=list_in: the listed ids (story_ids, JSON array text) the side may see. */
    JsonObject storiesListIn(Req r, boolean admin) {
        Store.Match visible = visibleStories(r.app(), admin);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : Store.parseArray(r.get("story_ids"))) {
            JsonObject story = store.get("stories", id.isJsonNull() ? null : id.getAsString());
            if (story != null && visible.test(story)) {
                rows.add(story);
            }
        }
        return storyList(r, rows, rows.size());
    }

    /** stories a=list_search / catalog_stories / search_priced: filter, order, limit, offset. */
    JsonObject storiesSearch(Req r, boolean admin, final String kindOfList) {
        Store.Match visible = visibleStories(r.app(), admin);
        Store.Match match = row -> {
            if (!visible.test(row)) {
                return false;
            }
            if (kindOfList.equals("catalog_stories")) {
                return isCatalogProduct(row);
            }
            if (kindOfList.equals("search_priced")) {
                Double price = Store.toNumber(row.get("price"));
                return price != null && price > 0;
            }
            return true;
        };
        Store.Page page = store.query("stories", match, r.get("filter"), orderOr(r, "[\"+position\"]"),
                r.intField("limit"), r.intField("offset"));
        return storyList(r, page.rows, page.count);
    }

    static String orderOr(Req r, String fallback) {
        String order = r.get("order");
        return order == null || order.trim().isEmpty() ? fallback : order;
    }

    /** stories a=list_saves: the caller's bookmarks (reactions whose saved_at is set). */
    JsonObject listSaves(Req r, boolean admin) {
        String actorKey = admin ? "admin_id" : "subscriber_id";
        String actorId = admin ? Store.text(r.publisher(), "id") : Store.text(r.subscriber(), "id");
        JsonArray result = new JsonArray();
        for (JsonObject reaction : store.where("reactions", actorKey, actorId)) {
            if (r.app().equals(Store.text(reaction, "app_id")) && Store.number(reaction, "saved_at") > 0) {
                result.add(pick(reaction, "id", "story_id", "reaction", "reacted_at", "saved_at", "is_deleted"));
            }
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    // ---- per story ----

    JsonObject story(Req r) {
        return require("stories", r.path.get("story"), r, "story");
    }

    /** The caller as author: admin_id for the publisher, subscriber_id for a subscriber. */
    private JsonObject author(Req r, boolean admin) {
        JsonObject record = new JsonObject();
        if (admin) {
            record.addProperty("admin_id", Store.text(r.publisher(), "id"));
            record.add("subscriber_id", JsonNull.INSTANCE);
        } else {
            record.add("admin_id", JsonNull.INSTANCE);
            record.addProperty("subscriber_id", Store.text(r.subscriber(), "id"));
        }
        return record;
    }

    JsonObject saveComment(Req r, boolean admin) {
        JsonObject story = story(r);
        String text = r.get("comment");
        if (text == null || text.trim().isEmpty()) {
            throw new Req.Fail("The comment is empty");
        }
        JsonObject comment = author(r, admin);
        comment.addProperty("app_id", r.app());
        comment.addProperty("story_id", Store.text(story, "id"));
        comment.addProperty("comment", text);
        comment.add("reply", JsonNull.INSTANCE);
        store.insert("comments", comment);
        JsonObject answer = okWithId(Store.text(comment, "id"));
        answer.add("result", pick(comment, COMMENT_KEYS));
        return answer;
    }

    /** A subscriber saves their own whisper (text in reply, or poll votes); with id, updates it. */
    JsonObject saveWhisper(Req r, boolean admin) {
        JsonObject story = story(r);
        JsonObject changes = fieldsOf(r, "reply", "votes");
        if (changes.size() == 0) {
            throw new Req.Fail("The whisper is empty");
        }
        JsonObject whisper = null;
        if (r.has("id")) {
            whisper = store.get("whispers", r.get("id"));
            JsonObject me = author(r, admin);
            String key = admin ? "admin_id" : "subscriber_id";
            if (whisper == null || !Store.text(story, "id").equals(Store.text(whisper, "story_id"))
                    || !String.valueOf(Store.text(me, key)).equals(Store.text(whisper, key))) {
                throw new Req.Fail("Unknown whisper " + r.get("id"));
            }
            store.update("whispers", r.get("id"), changes);
        } else {
            whisper = author(r, admin);
            whisper.addProperty("app_id", r.app());
            whisper.addProperty("story_id", Store.text(story, "id"));
            whisper.add("reply", JsonNull.INSTANCE);
            whisper.add("votes", JsonNull.INSTANCE);
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                whisper.add(change.getKey(), change.getValue());
            }
            store.insert("whispers", whisper);
        }
        JsonObject answer = okWithId(Store.text(whisper, "id"));
        answer.add("result", pick(whisper, "id", "subscriber_id", "admin_id", "reply", "votes", "created_at"));
        return answer;
    }

    private List<JsonObject> comments(Req r) {
        String storyId = Store.text(story(r), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject comment : store.where("comments", "story_id", storyId)) {
            if (live(comment)) {
                rows.add(comment);
            }
        }
        return rows;
    }

    /** Whispers are private: a subscriber sees their own and the publisher's; the publisher sees all. */
    private List<JsonObject> whispers(Req r, boolean admin) {
        String storyId = Store.text(story(r), "id");
        String me = admin ? Store.text(r.publisher(), "id") : Store.text(r.subscriber(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject whisper : store.where("whispers", "story_id", storyId)) {
            if (live(whisper) && Store.text(whisper, "reply") != null && (admin
                    || me.equals(Store.text(whisper, "subscriber_id")) || Store.text(whisper, "admin_id") != null)) {
                rows.add(whisper);
            }
        }
        return rows;
    }

    JsonObject formLimitComments(Req r, boolean admin) {
        return commentPage(page(comments(r), r, "id"));
    }

    JsonObject formLimitWhispers(Req r, boolean admin) {
        return commentPage(page(whispers(r, admin), r, "id"));
    }

    private static JsonObject commentPage(List<JsonObject> rows) {
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) {
            result.add(pick(row, COMMENT_KEYS));
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    JsonObject statComments(Req r, boolean admin) {
        return chatStat(comments(r), "id");
    }

    JsonObject statWhispers(Req r, boolean admin) {
        return chatStat(whispers(r, admin), "id");
    }

    /** The caller's latest whisper on the story: {id, reply, votes}, or {} when there is none. */
    JsonObject formOwnWhisper(Req r, boolean admin) {
        String storyId = Store.text(story(r), "id");
        String key = admin ? "admin_id" : "subscriber_id";
        String me = admin ? Store.text(r.publisher(), "id") : Store.text(r.subscriber(), "id");
        JsonObject own = null;
        for (JsonObject whisper : store.where("whispers", "story_id", storyId)) {
            if (live(whisper) && me.equals(Store.text(whisper, key))) {
                own = whisper;
            }
        }
        JsonObject answer = ok();
        answer.add("result", own == null ? new JsonObject() : pick(own, "id", "reply", "votes"));
        return answer;
    }

    /** Votes per option key of the story's poll, counted over the whispers' votes. */
    JsonObject poolResult(Req r, boolean admin) {
        JsonObject story = story(r);
        Map<String, Long> counts = new LinkedHashMap<>();
        JsonObject choices = Store.parseObject(Store.text(story, "choices"));
        if (choices != null) {
            for (String key : choices.keySet()) {
                counts.put(key, 0L);
            }
        }
        for (JsonObject whisper : store.where("whispers", "story_id", Store.text(story, "id"))) {
            if (!live(whisper)) {
                continue;
            }
            for (JsonElement vote : Store.parseArray(Store.text(whisper, "votes"))) {
                String key = vote.getAsString();
                Long count = counts.get(key);
                counts.put(key, count == null ? 1 : count + 1);
            }
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Long> count : counts.entrySet()) {
            result.addProperty(count.getKey(), count.getValue());
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    /** Bookmarks the story (saved_at "now") or clears the bookmark (saved_at "-1"). */
    JsonObject saveReaction(Req r, boolean admin) {
        JsonObject story = story(r);
        String key = admin ? "admin_id" : "subscriber_id";
        String me = admin ? Store.text(r.publisher(), "id") : Store.text(r.subscriber(), "id");
        JsonObject reaction = null;
        for (JsonObject row : store.where("reactions", "story_id", Store.text(story, "id"))) {
            if (me.equals(Store.text(row, key))) {
                reaction = row;
            }
        }
        JsonObject changes = fieldsOf(r, "saved_at", "reaction");
        if (!changes.has("saved_at")) {
            throw new Req.Fail("saved_at is missing");
        }
        changes.add("reacted_at", Store.stamp());
        if (reaction == null) {
            reaction = author(r, admin);
            reaction.addProperty("app_id", r.app());
            reaction.addProperty("story_id", Store.text(story, "id"));
            reaction.add("reaction", JsonNull.INSTANCE);
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                reaction.add(change.getKey(), change.getValue());
            }
            store.insert("reactions", reaction);
        } else {
            store.update("reactions", Store.text(reaction, "id"), changes);
        }
        JsonObject answer = okWithId(Store.text(reaction, "id"));
        answer.add("result", pick(reaction, "id", "story_id", "reaction", "reacted_at", "saved_at", "is_deleted"));
        return answer;
    }

    // ---- chats ----

    /**
     * One page of a chat, from rows in id order: without "id" the latest "limit" rows; with it, the
     * rows after it ("asc" true) or before it (false), the cursor itself only when "incl" is true.
     * Always in chronological order.
     */
    static List<JsonObject> page(List<JsonObject> rows, Req r, final String idKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> Store.compareMembers(a.get(idKey), b.get(idKey)));
        Integer limit = r.intField("limit");
        int max = limit == null || limit <= 0 ? 20 : limit;
        String cursor = r.get("id");
        boolean asc = r.boolField("asc");
        boolean incl = r.boolField("incl");
        List<JsonObject> selected = new ArrayList<>();
        if (cursor == null || cursor.isEmpty()) {
            selected.addAll(sorted.subList(Math.max(0, sorted.size() - max), sorted.size()));
            return selected;
        }
        JsonPrimitive cursorValue = new JsonPrimitive(cursor);
        for (JsonObject row : sorted) {
            int comparison = Store.compareMembers(row.get(idKey), cursorValue);
            if ((asc && (comparison > 0 || (incl && comparison == 0)))
                    || (!asc && (comparison < 0 || (incl && comparison == 0)))) {
                selected.add(row);
            }
        }
        if (asc) {
            return new ArrayList<>(selected.subList(0, Math.min(max, selected.size())));
        }
        return new ArrayList<>(selected.subList(Math.max(0, selected.size() - max), selected.size()));
    }

    /** The ChatStatResponse shape over the rows: count, min_id, max_id (by the id key). */
    static JsonObject chatStat(List<JsonObject> rows, String idKey) {
        JsonElement min = null;
        JsonElement max = null;
        for (JsonObject row : rows) {
            JsonElement id = row.get(idKey);
            if (id == null || id.isJsonNull()) {
                continue;
            }
            if (min == null || Store.compareMembers(id, min) < 0) {
                min = id;
            }
            if (max == null || Store.compareMembers(id, max) > 0) {
                max = id;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("count", rows.size());
        answer.add("min_id", min == null ? JsonNull.INSTANCE : new JsonPrimitive(min.getAsString()));
        answer.add("max_id", max == null ? JsonNull.INSTANCE : new JsonPrimitive(max.getAsString()));
        return answer;
    }

    /** The AnswerResponse shape: result is an object keyed by id, in chronological order. */
    static JsonObject answerMap(List<JsonObject> rows, String... keys) {
        JsonObject result = new JsonObject();
        for (JsonObject row : rows) {
            result.add(Store.text(row, "id"), pick(row, keys));
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    static final String[] ANSWER_KEYS = {"id", "question", "created_by", "chat", "reply", "answer_id", "replied_by",
            "created_at", "replied_at"};

    /** Public chat questions of a schedule (all of them, or only the answered ones). */
    List<JsonObject> questions(Req r, boolean answeredOnly) {
        require("schedules", r.path.get("sched"), r, "chat schedule");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject question : store.where("questions", "sched_id", r.path.get("sched"))) {
            if (live(question) && (!answeredOnly || Store.text(question, "answer_id") != null)) {
                rows.add(question);
            }
        }
        return rows;
    }

    /** The messages of a live stream's chat. */
    List<JsonObject> streamChats(Req r) {
        String streamId = r.get("sched_id");
        require("streams", streamId, r, "live stream");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject chat : store.where("stream_chats", "sched_id", streamId)) {
            if (live(chat)) {
                rows.add(chat);
            }
        }
        return rows;
    }

    JsonObject sendStreamChat(Req r, String createdBy) {
        String streamId = r.get("sched_id");
        require("streams", streamId, r, "live stream");
        String text = r.get("chat");
        if (text == null || text.trim().isEmpty()) {
            throw new Req.Fail("The message is empty");
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("app_id", r.app());
        chat.addProperty("sched_id", streamId);
        chat.addProperty("chat", text);
        chat.addProperty("created_by", createdBy);
        store.insert("stream_chats", chat);
        return okWithId(Store.text(chat, "id"));
    }

    /** The messages of one subscriber's private chat with the publisher. */
    List<JsonObject> privateChats(String appId, String subscriberId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject chat : store.where("private_chats", "subscriber_id", subscriberId)) {
            if (live(chat) && appId.equals(Store.text(chat, "app_id"))) {
                rows.add(chat);
            }
        }
        return rows;
    }

    static final String[] PRIVATE_CHAT_KEYS = {"admin_id", "chat", "created_at", "id", "is_deleted", "modified_at",
            "subscriber_id", "unread"};

    static JsonObject privateChatList(List<JsonObject> rows) {
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) {
            result.add(pick(row, PRIVATE_CHAT_KEYS));
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    JsonObject sendPrivateChat(Req r, String subscriberId, String adminId) {
        String text = r.get("chat");
        if (text == null || text.trim().isEmpty()) {
            throw new Req.Fail("The message is empty");
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("app_id", r.app());
        chat.addProperty("subscriber_id", subscriberId);
        chat.addProperty("admin_id", adminId);
        chat.addProperty("chat", text);
        // A message is unread until the other side reads the chat.
        chat.addProperty("unread", true);
        store.insert("private_chats", chat);
        return okWithId(Store.text(chat, "id"));
    }

    /** Marks the messages the reader did not write as read. */
    void markRead(List<JsonObject> rows, boolean readerIsAdmin) {
        JsonObject read = new JsonObject();
        read.addProperty("unread", false);
        for (JsonObject row : rows) {
            boolean fromAdmin = Store.text(row, "admin_id") != null;
            if (fromAdmin != readerIsAdmin && Store.flag(row, "unread")) {
                store.update("private_chats", Store.text(row, "id"), read);
            }
        }
    }

    /** The flat keys StreamingParser reads; every stream record carries all of them. */
    static final String[] STREAM_KEYS = {"id", "name", "youtube_broadcast_id", "youtube_stream_id",
            "youtube_broadcast_transition", "youtube_stream_ingestion_addr", "youtube_stream_ingestion_name",
            "started_at", "ended_at", "modified_at", "created_at", "is_deleted", "is_portrait", "youtube_broadcast",
            "youtube_stream"};

    static JsonObject streamView(JsonObject stream) {
        return pick(stream, STREAM_KEYS);
    }

    /** Live stream a=search: {count, rows:[stream record]}. */
    JsonObject searchStreams(Req r) {
        return searchRows(r, "streams", inApp(r.app()), "[\"+ended_at\"]", SharedOps::streamView);
    }

    /** Chat schedules: state 0 before started_at, 1 until ended_at, 2 after; qcount and count. */
    JsonObject scheduleView(JsonObject schedule) {
        JsonObject view = pick(schedule, "id", "title", "content", "started_at", "ended_at", "created_at",
                "modified_at", "is_deleted");
        double now = Store.now();
        double started = Store.number(schedule, "started_at");
        double ended = Store.number(schedule, "ended_at");
        int state = started > now ? 0 : (ended > 0 && ended <= now ? 2 : 1);
        view.addProperty("state", state);
        int questions = 0;
        int answered = 0;
        for (JsonObject question : store.where("questions", "sched_id", Store.text(schedule, "id"))) {
            if (live(question)) {
                questions++;
                if (Store.text(question, "answer_id") != null) {
                    answered++;
                }
            }
        }
        view.addProperty("qcount", questions);
        view.addProperty("count", answered);
        return view;
    }

    JsonObject searchSchedules(Req r) {
        return searchRows(r, "schedules", inApp(r.app()), "[\"+started_at\"]", this::scheduleView);
    }

    /** Subscribers as the Subscriber model reads them. */
    static JsonObject subscriberView(JsonObject subscriber) {
        return pick(subscriber, SUBSCRIBER_KEYS);
    }

    /** Bundles as the Bundles model reads them. */
    static JsonObject bundleView(JsonObject bundle) {
        return pick(bundle, "id", "type", "title", "description", "price", "duration", "google_sku", "modified_at",
                "bundle_stories", "expired_at", "show_at", "created_at", "is_deleted");
    }

    JsonObject searchBundles(Req r) {
        String bundleId = r.get("bundles_id");
        Store.Match inApp = inApp(r.app());
        return searchRows(r, "bundles", row -> inApp.test(row)
                && (bundleId == null || bundleId.equals(Store.text(row, "id"))), "[\"+id\"]", SharedOps::bundleView);
    }

    /** Rows of the app for the request's filter, order, limit and offset: {rows, count}. */
    JsonObject searchRows(Req r, String kind, Store.Match match, String order,
                          java.util.function.Function<JsonObject, JsonObject> view) {
        Store.Page page = store.query(kind, match, r.get("filter"), orderOr(r, order), r.intField("limit"),
                r.intField("offset"));
        JsonArray rows = new JsonArray();
        for (JsonObject row : page.rows) {
            rows.add(view.apply(row));
        }
        JsonObject answer = ok();
        answer.add("rows", rows);
        answer.addProperty("count", page.count);
        return answer;
    }

    static Store.Match inApp(String appId) {
        return row -> appId.equals(Store.text(row, "app_id"));
    }
}
