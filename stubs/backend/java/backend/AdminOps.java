/*
 * Registers the publisher-side routes on the BackendServer and answers them from the Store's
 * records. Routes registered through admin() first call Req.publisher(), so they need the
 * publisher's session, while the three login routes are open to anyone. Most saves update the
 * record when an id is given and otherwise insert a new one whose keys start as null. Deletes only
 * set is_deleted. The live-stream setup and broadcast routes write YouTube-shaped status objects
 * into the stream record.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The publisher side (the app's ApiService through ApiRepository): email login with a session
 * cookie, and the admin/... operations, all of which need that session.
 */
public class AdminOps extends SharedOps {

    /** The AppInfo members the publisher may change through app_info save and publisher/profile. */
    static final String[] APP_FIELDS = {"logo", "name", "full_name", "monthly_google_sku", "monthly_price",
            "weekly_price", "currency", "ukm_catalog", "categories", "appstore_url", "playstore_url", "meta", "cover",
            "emails", "detail", "logo_size", "logo_time", "disable_comment", "disable_public_chat",
            "disable_private_chat", "disable_live_stream", "show_cover_category", "show_cover_date",
            "premium_private_chat", "features"};

    AdminOps(BackendServer server) {
        super(server);
    }

    /** Registers an operation that needs the publisher's session. */
    private void admin(String pattern, String action, BackendServer.Handler op) {
        server.on(pattern, action, r -> {
            r.publisher();
            return op.handle(r);
        });
    }

    /** Registers an operation open to anyone. */
    private void open(String pattern, String action, BackendServer.Handler op) {
        server.on(pattern, action, op);
    }

    private String me(Req r) {
        return Store.text(r.publisher(), "id");
    }

    @Override
    void register() {
        open("login", null, r -> login(r));
        open("login/forgot", null, r -> forgot(r));
        open("login/token", null, r -> loginWithToken(r));
        admin("logout", null, r -> {
            server.closeSession(r);
            return ok();
        });

        // app info
        admin("admin/app_info/{app}", "info", r -> appInfo(r.app()));
        admin("admin/app_info/{app}", "save", r -> {
            JsonObject app = store.update("apps", r.app(), fieldsOf(r, APP_FIELDS));
            JsonObject answer = ok();
            answer.add("result", app.deepCopy());
            return answer;
        });
        admin("admin/app_info/{app}", "file_upload", r -> uploadAppFile(r));
        admin("publisher/profile", "save", r -> saveProfile(r));
        admin("publisher/profile", null, r -> saveProfile(r));
        admin("publisher/profile", "file_upload", r -> uploadAppFile(r));

        // stories
        String stories = "admin/stories/{app}";
        admin(stories, "save", r -> saveStory(r));
        admin(stories, "delete", r -> {
            return delete("stories", r.get("id"), r, "story");
        });
        admin(stories, "stat", r -> storiesStat(r, true));
        admin(stories, "list_in", r -> storiesListIn(r, true));
        for (final String list : new String[]{"list_search", "catalog_stories", "search_priced"}) {
            admin(stories, list, r -> storiesSearch(r, true, list));
        }
        admin(stories, "reposition", r -> reposition(r));
        admin(stories, "list_saves", r -> listSaves(r, true));
        admin(stories, "file_upload", r -> uploadVideo(r));
        // the per-story operations (admin/story/...) are registered by SharedOps, which checks the
        // publisher's session through Req.publisher()

        admin("admin/pictures/{app}/{story}", "save", r -> savePicture(r));
        admin("admin/pictures/{app}/{story}", "file_upload", r -> uploadPicture(r));
        admin("admin/medias/{app}/{story}", "save", r -> saveMedia(r));
        admin("admin/medias/{app}/{story}", "file_upload", r -> uploadMedia(r));

        // bundles
        admin("admin/bundles/{app}", "save", r -> saveBundle(r));
        admin("admin/bundles/{app}", "search", r -> searchBundles(r));
        admin("admin/bundles/{app}", "delete", r -> delete("bundles", r.get("id"), r, "bundle"));

        // chat schedules and public chat
        admin("admin/chat_schedules/{app}", "search", r -> searchSchedules(r));
        admin("admin/chat_schedules/{app}", "save", r -> saveSchedule(r));
        admin("admin/chat_schedules/{app}", "delete", r -> delete("schedules", r.get("id"), r, "chat schedule"));
        admin("admin/public_chat/{app}/{sched}", "stat", r -> chatStat(questions(r, false), "id"));
        admin("admin/public_chat/{app}/{sched}", "form_limit", r -> answerMap(page(questions(r, false), r, "id"), ANSWER_KEYS));
        admin("admin/public_chat/{app}/{sched}", "reply", r -> replyQuestion(r));

        // private chats
        admin("admin/private_chats/{app}", "form_limit_grouplast", r -> privateChatThreads(r));
        admin("admin/private_chats/{app}", "stat", r -> chatStat(allPrivateChats(r), "id"));
        admin("admin/private_chat/{app}/{subscriber}", "form_limit", r -> {
            List<JsonObject> rows = page(privateChats(r.app(), r.path.get("subscriber")), r, "id");
            JsonObject answer = privateChatList(rows);
            markRead(rows, true);
            return answer;
        });
        admin("admin/private_chat/{app}/{subscriber}", "send", r -> {
            require("subscribers", r.path.get("subscriber"), r, "subscriber");
            return sendPrivateChat(r, r.path.get("subscriber"), me(r));
        });
        admin("admin/private_chat/{app}/{subscriber}", "stat", r -> {
            return chatStat(privateChats(r.app(), r.path.get("subscriber")), "id");
        });

        // subscribers, devices, feedback, reports
        admin("admin/subscribers/{app}", "search", r -> searchSubscribers(r));
        // ApiRepository.registerDevice puts the device id (or "save") into "a", so any "a" saves.
        admin("admin/devices/{app}", null, r -> saveDevice(r));
        admin("admin/feedback/{app}", "search", r -> searchFeedback(r));
        admin("admin/admin/{app}", "analyze", r -> analyze(r));

        // live streams
        String stream = "admin/live_stream/{app}";
        admin(stream, "search", r -> searchStreams(r));
        admin(stream, "save", r -> saveStream(r));
        admin(stream, "save_stream", r -> setUpStream(r));
        admin(stream, "broadcast", r -> broadcast(r));
        admin(stream, "check_stream", r -> {
            JsonObject answer = streamView(require("streams", r.get("id"), r, "live stream"));
            answer.addProperty("is_success", true);
            return answer;
        });
        // LiveStreamingFragment reads the broadcast's status through check_broadcast: the same record.
        admin(stream, "check_broadcast", r -> {
            JsonObject answer = streamView(require("streams", r.get("id"), r, "live stream"));
            answer.addProperty("is_success", true);
            return answer;
        });
        admin(stream, "delete", r -> delete("streams", r.get("id"), r, "live stream"));
        admin(stream, "chat_stat", r -> chatStat(streamChats(r), "id"));
        admin(stream, "chat_form_limit", r -> answerMap(page(streamChats(r), r, "id"), ANSWER_KEYS));
        // A negative created_by marks the app owner in the chat.
        admin(stream, "chat_send", r -> sendStreamChat(r, "-" + me(r)));
    }

    // ---- login ----

    private JsonObject loggedIn(Req r, JsonObject publisher) {
        String id = Store.text(publisher, "id");
        String appId = Store.text(publisher, "app_id");
        server.openSession(r, "publisher", id, appId);
        JsonObject answer = okWithId(id);
        answer.addProperty("logged", Long.parseLong(id));
        answer.addProperty("app_id", appId);
        return answer;
    }

    JsonObject login(Req r) {
        String email = r.get("email");
        String pass = r.get("pass");
        if (email == null || email.trim().isEmpty() || pass == null || pass.isEmpty()) {
            throw new Req.Fail("Please enter your email and password");
        }
        for (JsonObject publisher : store.all("publishers")) {
            if (live(publisher) && email.trim().equalsIgnoreCase(Store.text(publisher, "email"))) {
                if (pass.equals(Store.text(publisher, "pass"))) {
                    return loggedIn(r, publisher);
                }
                break;
            }
        }
        throw new Req.Fail("Wrong email or password");
    }

    /** login/token: a publisher whose account lists this provider token. */
    JsonObject loginWithToken(Req r) {
        String token = r.get("access_token");
        String from = r.get("from");
        if (token == null || token.isEmpty()) {
            throw new Req.Fail("The sign-in token is missing");
        }
        for (JsonObject publisher : store.all("publishers")) {
            for (JsonElement linked : Store.parseArray(Store.text(publisher, "login_tokens"))) {
                if ((from + ":" + token).equals(linked.getAsString()) && live(publisher)) {
                    return loggedIn(r, publisher);
                }
            }
        }
        throw new Req.Fail("No publisher account is linked to this " + from + " sign-in");
    }

    /** login/forgot (ident, email): records a reset request for a known account. */
    JsonObject forgot(Req r) {
        String email = r.get("email") != null && r.get("email").contains("@") ? r.get("email") : r.get("ident");
        for (JsonObject publisher : store.all("publishers")) {
            if (email != null && email.trim().equalsIgnoreCase(Store.text(publisher, "email"))) {
                JsonObject reset = new JsonObject();
                reset.addProperty("publisher_id", Store.text(publisher, "id"));
                reset.addProperty("ident", r.get("ident"));
                reset.addProperty("email", email);
                store.insert("password_resets", reset);
                return ok();
            }
        }
        throw new Req.Fail("No account uses the email " + email);
    }

    // ---- app ----

    JsonObject saveProfile(Req r) {
        String appId = Store.text(r.publisher(), "app_id");
        store.update("apps", appId, fieldsOf(r, APP_FIELDS));
        return okWithId(appId);
    }

    /** app_info file_upload (key=loading) and publisher/profile file_upload (key=cover). */
    JsonObject uploadAppFile(Req r) throws Exception {
        String appId = Store.text(r.publisher(), "app_id");
        String key = r.get("key");
        if (!"loading".equals(key) && !"cover".equals(key) && !"logo".equals(key)) {
            throw new Req.Fail("Unknown file key " + key);
        }
        String path = keepFile(r);
        JsonObject changes = new JsonObject();
        changes.addProperty(key, path);
        if ("loading".equals(key)) {
            changes.add("loading_time", Store.stamp());
        } else if ("logo".equals(key)) {
            changes.add("logo_time", Store.stamp());
        }
        store.update("apps", appId, changes);
        return okWithId(appId);
    }

    // ---- stories ----

    static final String[] STORY_FIELDS = {"title", "content", "is_private", "category", "published_at",
            "cover_picture_id", "notification", "disable_comments", "enable_whispers", "youtube", "youtube_preview",
            "meta", "sponsored", "notify", "price", "currency", "google_sku", "description", "ukm_catalog",
            "choices", "question_type", "event_start", "event_end", "event_location", "video_time"};

    JsonObject saveStory(Req r) {
        JsonObject changes = fieldsOf(r, STORY_FIELDS);
        if (changes.has("event_start") && !changes.get("event_start").isJsonNull()) {
            changes.addProperty("is_event", true);
        }
        String id = r.get("id");
        JsonObject story;
        if (id != null && !id.isEmpty()) {
            require("stories", id, r, "story");
            story = store.update("stories", id, changes);
        } else {
            story = new JsonObject();
            for (String key : FEED_KEYS) {
                story.add(key, JsonNull.INSTANCE);
            }
            story.remove("id");
            story.remove("created_at");
            story.remove("modified_at");
            story.addProperty("app_id", r.app());
            story.addProperty("is_private", false);
            story.addProperty("disable_comments", false);
            story.addProperty("enable_whispers", false);
            story.addProperty("is_event", false);
            story.addProperty("published_at", 0);
            // New stories come first in the feed (lists are sorted by ascending position).
            double first = 0;
            boolean any = false;
            for (JsonObject other : store.where("stories", "app_id", r.app())) {
                first = any ? Math.min(first, Store.number(other, "position")) : Store.number(other, "position");
                any = true;
            }
            story.addProperty("position", any ? first - 1 : 0);
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                story.add(change.getKey(), change.getValue());
            }
            store.insert("stories", story);
        }
        // A priced story is sold under its own store SKU.
        Double price = Store.toNumber(story.get("price"));
        if (price != null && price > 0 && Store.text(story, "google_sku") == null) {
            JsonObject sku = new JsonObject();
            sku.addProperty("google_sku", r.app() + "_story_" + Store.text(story, "id"));
            store.update("stories", Store.text(story, "id"), sku);
        }
        return okWithId(Store.text(story, "id"));
    }

    JsonObject delete(String kind, String id, Req r, String what) {
        require(kind, id, r, what);
        JsonObject changes = new JsonObject();
        changes.addProperty("is_deleted", true);
        store.update(kind, id, changes);
        return okWithId(id);
    }

    /** positions: a JSON array of story ids in their new order, or an object {id: position}. */
    JsonObject reposition(Req r) {
        String text = r.get("positions");
        JsonObject byId = Store.parseObject(text);
        if (byId == null) {
            byId = new JsonObject();
            JsonArray ids = Store.parseArray(text);
            for (int i = 0; i < ids.size(); i++) {
                byId.addProperty(ids.get(i).getAsString(), i);
            }
        }
        for (Map.Entry<String, JsonElement> entry : byId.entrySet()) {
            require("stories", entry.getKey(), r, "story");
            JsonObject changes = new JsonObject();
            changes.add("position", typed("position", entry.getValue().getAsString()));
            store.update("stories", entry.getKey(), changes);
        }
        return ok();
    }

    /** stories file_upload (key=video, id=story id). */
    JsonObject uploadVideo(Req r) throws Exception {
        String id = r.get("id");
        require("stories", id, r, "story");
        if (!"video".equals(r.get("key"))) {
            throw new Req.Fail("Unknown file key " + r.get("key"));
        }
        Req.FilePart part = r.files.get("file");
        String path = keepFile(r);
        JsonObject changes = new JsonObject();
        changes.addProperty("video", path);
        changes.addProperty("video_size", String.valueOf(part.data.length));
        store.update("stories", id, changes);
        return okWithId(id);
    }

    JsonObject savePicture(Req r) {
        JsonObject story = story(r);
        JsonObject changes = fieldsOf(r, "key", "meta");
        String id = r.get("id");
        if (id != null && !id.isEmpty()) {
            JsonObject picture = require("pictures", id, r, "picture");
            if (!Store.text(story, "id").equals(Store.text(picture, "story_id"))) {
                throw new Req.Fail("Picture " + id + " belongs to another story");
            }
            store.update("pictures", id, changes);
            return okWithId(id);
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("app_id", r.app());
        picture.addProperty("story_id", Store.text(story, "id"));
        for (String key : PICTURE_KEYS) {
            picture.add(key, JsonNull.INSTANCE);
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            picture.add(change.getKey(), change.getValue());
        }
        store.insert("pictures", picture);
        return okWithId(Store.text(picture, "id"));
    }

    /** pictures file_upload (key=picture, id=picture id): the picture and its icon. */
    JsonObject uploadPicture(Req r) throws Exception {
        story(r);
        String id = r.get("id");
        require("pictures", id, r, "picture");
        Req.FilePart part = r.files.get("file");
        String path = keepFile(r);
        JsonObject changes = new JsonObject();
        changes.addProperty("picture", path);
        changes.addProperty("ico_picture", path);
        int[] size = imageSize(part.data);
        changes.add("ico_width", size == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(size[0]));
        changes.add("ico_height", size == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(size[1]));
        store.update("pictures", id, changes);
        return okWithId(id);
    }

    JsonObject saveMedia(Req r) {
        JsonObject story = story(r);
        JsonObject changes = fieldsOf(r, "key", "meta", "price", "currency", "description", "title");
        String id = r.get("id");
        JsonObject media;
        if (id != null && !id.isEmpty()) {
            media = require("medias", id, r, "media");
            if (!Store.text(story, "id").equals(Store.text(media, "story_id"))) {
                throw new Req.Fail("Media " + id + " belongs to another story");
            }
            store.update("medias", id, changes);
        } else {
            media = new JsonObject();
            media.addProperty("app_id", r.app());
            media.addProperty("story_id", Store.text(story, "id"));
            for (String key : MEDIA_KEYS) {
                media.add(key, JsonNull.INSTANCE);
            }
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                media.add(change.getKey(), change.getValue());
            }
            store.insert("medias", media);
        }
        Double price = Store.toNumber(media.get("price"));
        if (price != null && price > 0 && Store.text(media, "google_sku") == null) {
            JsonObject sku = new JsonObject();
            sku.addProperty("google_sku", r.app() + "_media_" + Store.text(media, "id"));
            store.update("medias", Store.text(media, "id"), sku);
        }
        return okWithId(Store.text(media, "id"));
    }

    /** medias file_upload (key=media, id=media id). */
    JsonObject uploadMedia(Req r) throws Exception {
        story(r);
        String id = r.get("id");
        require("medias", id, r, "media");
        Req.FilePart part = r.files.get("file");
        String path = keepFile(r);
        JsonObject changes = new JsonObject();
        changes.addProperty("media", path);
        changes.addProperty("mime", mimeOf(part.fileName));
        store.update("medias", id, changes);
        return okWithId(id);
    }

    // ---- bundles ----

    JsonObject saveBundle(Req r) {
        JsonObject changes = fieldsOf(r, "bundle_stories", "title", "description", "price", "duration", "type",
                "expired_at", "show_at");
        String id = r.get("id");
        JsonObject bundle;
        if (id != null && !id.isEmpty()) {
            require("bundles", id, r, "bundle");
            bundle = store.update("bundles", id, changes);
        } else {
            bundle = new JsonObject();
            bundle.addProperty("app_id", r.app());
            for (String key : new String[]{"type", "title", "description", "price", "duration", "google_sku",
                    "bundle_stories", "expired_at", "show_at"}) {
                bundle.add(key, JsonNull.INSTANCE);
            }
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                bundle.add(change.getKey(), change.getValue());
            }
            store.insert("bundles", bundle);
            JsonObject sku = new JsonObject();
            sku.addProperty("google_sku", r.app() + "_bundle_" + Store.text(bundle, "id"));
            store.update("bundles", Store.text(bundle, "id"), sku);
        }
        JsonObject answer = okWithId(Store.text(bundle, "id"));
        answer.add("result", bundleView(bundle));
        return answer;
    }

    // ---- chats ----

    JsonObject saveSchedule(Req r) {
        JsonObject changes = fieldsOf(r, "title", "content", "started_at", "ended_at");
        String id = r.get("id");
        JsonObject schedule;
        if (id != null && !id.isEmpty()) {
            require("schedules", id, r, "chat schedule");
            schedule = store.update("schedules", id, changes);
        } else {
            schedule = new JsonObject();
            schedule.addProperty("app_id", r.app());
            schedule.add("title", JsonNull.INSTANCE);
            schedule.add("content", JsonNull.INSTANCE);
            schedule.add("started_at", JsonNull.INSTANCE);
            schedule.add("ended_at", JsonNull.INSTANCE);
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                schedule.add(change.getKey(), change.getValue());
            }
            store.insert("schedules", schedule);
        }
        return okWithId(Store.text(schedule, "id"));
    }

    JsonObject replyQuestion(Req r) {
        questions(r, false);
        JsonObject question = require("questions", r.get("id"), r, "question");
        if (!r.path.get("sched").equals(Store.text(question, "sched_id"))) {
            throw new Req.Fail("Unknown question " + r.get("id"));
        }
        String reply = r.get("reply");
        if (reply == null || reply.trim().isEmpty()) {
            throw new Req.Fail("The reply is empty");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("reply", reply);
        changes.addProperty("replied_by", me(r));
        changes.add("replied_at", Store.stamp());
        if (Store.text(question, "answer_id") == null) {
            changes.addProperty("answer_id", String.valueOf(store.next("answers")));
        }
        store.update("questions", Store.text(question, "id"), changes);
        JsonObject answer = okWithId(Store.text(question, "id"));
        answer.add("result", pick(question, ANSWER_KEYS));
        return answer;
    }

    private List<JsonObject> allPrivateChats(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject chat : store.where("private_chats", "app_id", r.app())) {
            if (live(chat)) {
                rows.add(chat);
            }
        }
        return rows;
    }

    /** The last message of each subscriber's chat, newest chat first; unread when any is unread. */
    JsonObject privateChatThreads(Req r) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Set<String> unread = new HashSet<>();
        for (JsonObject chat : allPrivateChats(r)) {
            String subscriber = Store.text(chat, "subscriber_id");
            JsonObject current = last.get(subscriber);
            if (current == null || Store.compareMembers(chat.get("id"), current.get("id")) > 0) {
                last.put(subscriber, chat);
            }
            if (Store.text(chat, "admin_id") == null && Store.flag(chat, "unread")) {
                unread.add(subscriber);
            }
        }
        List<JsonObject> threads = new ArrayList<>();
        for (JsonObject chat : last.values()) {
            JsonObject view = pick(chat, PRIVATE_CHAT_KEYS);
            view.addProperty("unread", unread.contains(Store.text(chat, "subscriber_id")));
            threads.add(view);
        }
        Store.sort(threads, "[\"-created_at\"]");
        Integer limit = r.intField("limit");
        if (limit != null && limit >= 0 && threads.size() > limit) {
            threads = new ArrayList<>(threads.subList(0, limit));
        }
        return privateChatList(threads);
    }

    // ---- subscribers, devices, feedback ----

    JsonObject searchSubscribers(Req r) {
        return searchRows(r, "subscribers", inApp(r.app()), "[\"+id\"]", SharedOps::subscriberView);
    }

    JsonObject saveDevice(Req r) {
        return SubscriberOps.saveDevice(this, r, r.has("id") ? r.get("id")
                : ("save".equals(r.get("a")) ? null : r.get("a")), null);
    }

    JsonObject searchFeedback(Req r) {
        return searchRows(r, "feedback", inApp(r.app()), "[\"-created_at\"]",
                row -> pick(row, "id", "created_at", "sub_id", "content"));
    }

    // ---- reports ----

    /**
     * admin a=analyze: the stored analytics lines of the app, filtered (cat, sub, story, after,
     * before, days_ago), grouped by the dimensions (hour, dow, dom, doy, week, month, year, cat,
     * story, sub) and aggregated (count, count_uniq_sub, count_uniq_dev, avg_dur, max_dur). The
     * subscriber of a line is the one its device belongs to.
     */
    JsonObject analyze(Req r) {
        JsonArray groups = Store.parseArray(r.get("groups"));
        JsonArray aggs = Store.parseArray(r.get("aggs"));
        JsonObject filters = Store.parseObject(r.get("filters"));
        if (filters == null) {
            filters = new JsonObject();
        }
        if (aggs.size() == 0) {
            aggs.add("count");
        }
        Map<String, JsonObject> keys = new TreeMap<>();
        Map<String, List<JsonObject>> grouped = new TreeMap<>();
        for (JsonObject line : store.where("analytics", "app_id", r.app())) {
            String subscriber = subscriberOfLine(line);
            double start = Store.number(line, "start");
            if (filters.has("cat") && !filters.get("cat").isJsonNull()
                    && !filters.get("cat").getAsString().equals(Store.text(line, "cat"))) {
                continue;
            }
            if (filters.has("story") && !filters.get("story").getAsString().equals(Store.text(line, "story_id"))) {
                continue;
            }
            if (filters.has("sub") && !filters.get("sub").getAsString().equals(subscriber)) {
                continue;
            }
            if (filters.has("after") && start < filters.get("after").getAsDouble()) {
                continue;
            }
            if (filters.has("before") && start > filters.get("before").getAsDouble()) {
                continue;
            }
            if (filters.has("days_ago") && start < Store.now() - filters.get("days_ago").getAsDouble() * 86400) {
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long) (start * 1000));
            JsonObject key = new JsonObject();
            StringBuilder sortKey = new StringBuilder();
            for (JsonElement group : groups) {
                String dimension = group.getAsString();
                JsonElement value;
                switch (dimension) {
                    case "hour": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.HOUR_OF_DAY)); break;
                    case "dow": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.DAY_OF_WEEK)); break;
                    case "dom": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.DAY_OF_MONTH)); break;
                    case "doy": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.DAY_OF_YEAR)); break;
                    case "week": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.WEEK_OF_YEAR)); break;
                    case "month": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.MONTH) + 1); break;
                    case "year": value = new com.google.gson.JsonPrimitive(calendar.get(Calendar.YEAR)); break;
                    case "cat": value = Store.orNull(line.get("cat")); break;
                    case "story": value = Store.orNull(line.get("story_id")); break;
                    case "sub": value = subscriber == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(subscriber); break;
                    default: throw new Req.Fail("Unknown dimension " + dimension);
                }
                key.add(dimension, value);
                String text = value.isJsonNull() ? "" : value.getAsString();
                sortKey.append(String.format("%20s|", text));
            }
            keys.put(sortKey.toString(), key);
            if (!grouped.containsKey(sortKey.toString())) {
                grouped.put(sortKey.toString(), new ArrayList<JsonObject>());
            }
            grouped.get(sortKey.toString()).add(line);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> group : grouped.entrySet()) {
            JsonObject row = keys.get(group.getKey()).deepCopy();
            for (JsonElement agg : aggs) {
                String metric = agg.getAsString();
                double value;
                Set<String> distinct = new HashSet<>();
                double sum = 0;
                double max = 0;
                for (JsonObject line : group.getValue()) {
                    distinct.add(metric.equals("count_uniq_dev") ? Store.text(line, "dev_id")
                            : String.valueOf(subscriberOfLine(line) == null ? "dev:" + Store.text(line, "dev_id")
                            : subscriberOfLine(line)));
                    sum += Store.number(line, "duration");
                    max = Math.max(max, Store.number(line, "duration"));
                }
                switch (metric) {
                    case "count": value = group.getValue().size(); break;
                    case "count_uniq_sub":
                    case "count_uniq_dev": value = distinct.size(); break;
                    case "avg_dur": value = sum / group.getValue().size(); break;
                    case "max_dur": value = max; break;
                    default: throw new Req.Fail("Unknown metric " + metric);
                }
                // The app's chart reads every count metric under "count".
                row.addProperty(metric.startsWith("count") ? "count" : metric, value);
            }
            result.add(row);
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    private String subscriberOfLine(JsonObject line) {
        String subscriber = Store.text(line, "subscriber_id");
        if (subscriber == null) {
            JsonObject device = store.get("devices", Store.text(line, "dev_id"));
            if (device != null) {
                subscriber = Store.text(device, "subscriber_id");
            }
        }
        return subscriber;
    }

    // ---- live streams ----

    JsonObject saveStream(Req r) {
        JsonObject changes = fieldsOf(r, "name", "started_at", "ended_at", "is_portrait");
        String id = r.get("id");
        JsonObject stream;
        if (id != null && !id.isEmpty()) {
            require("streams", id, r, "live stream");
            stream = store.update("streams", id, changes);
        } else {
            stream = new JsonObject();
            for (String key : STREAM_KEYS) {
                stream.add(key, JsonNull.INSTANCE);
            }
            stream.remove("id");
            stream.remove("created_at");
            stream.remove("modified_at");
            stream.remove("is_deleted");
            stream.addProperty("app_id", r.app());
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                stream.add(change.getKey(), change.getValue());
            }
            store.insert("streams", stream);
        }
        return okWithId(Store.text(stream, "id"));
    }

    /**
     * save_stream: sets up the stream's YouTube side as plain stored values (ids, ingestion name,
     * broadcast ready, stream active: no RTMP ingest runs here, so a set-up stream counts as
     * receiving the encoder's data); "broadcast" moves them along.
     */
    JsonObject setUpStream(Req r) {
        String id = r.get("id");
        JsonObject stream = require("streams", id, r, "live stream");
        String streamName = Store.text(stream, "youtube_stream_ingestion_name");
        if (streamName == null) {
            streamName = "key-" + id + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        }
        JsonObject changes = new JsonObject();
        // YouTube-shaped: 11 characters, as the player takes, whatever the stream's number.
        changes.addProperty("youtube_broadcast_id", String.format("b%010d", Long.parseLong(id)));
        changes.addProperty("youtube_stream_id", "stream-" + id);
        changes.addProperty("youtube_stream_ingestion_name", streamName);
        changes.addProperty("youtube_broadcast_transition", "ready");
        JsonObject cdn = new JsonObject();
        JsonObject ingestion = new JsonObject();
        ingestion.addProperty("streamName", streamName);
        cdn.add("ingestionInfo", ingestion);
        cdn.addProperty("resolution", r.get("youtube_stream_resolution"));
        cdn.addProperty("frameRate", r.get("youtube_stream_framerate"));
        cdn.addProperty("ingestionType", r.get("youtube_stream_ingestion"));
        changes.add("youtube_stream", youtubeItems("streamStatus", "active", "good"));
        firstItem(changes.getAsJsonObject("youtube_stream")).add("cdn", cdn);
        changes.add("youtube_broadcast", youtubeItems("lifeCycleStatus", "ready", null));
        store.update("streams", id, changes);
        JsonObject answer = streamView(stream);
        answer.addProperty("is_success", true);
        return answer;
    }

    private static JsonObject youtubeItems(String statusKey, String status, String health) {
        JsonObject statusObject = new JsonObject();
        statusObject.addProperty(statusKey, status);
        if (health != null) {
            JsonObject healthStatus = new JsonObject();
            healthStatus.addProperty("status", health);
            statusObject.add("healthStatus", healthStatus);
        }
        JsonObject item = new JsonObject();
        item.add("status", statusObject);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject holder = new JsonObject();
        holder.add("items", items);
        return holder;
    }

    private static JsonObject firstItem(JsonObject holder) {
        return holder.getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** broadcast (status testing|live|complete): moves the stored YouTube statuses along. */
    JsonObject broadcast(Req r) {
        String id = r.get("id");
        JsonObject stream = require("streams", id, r, "live stream");
        String status = r.get("status");
        if (!"testing".equals(status) && !"live".equals(status) && !"complete".equals(status)) {
            throw new Req.Fail("Unknown broadcast status " + status);
        }
        if (Store.text(stream, "youtube_broadcast_id") == null) {
            throw new Req.Fail("The live stream is not set up yet");
        }
        String current = Store.text(stream, "youtube_broadcast_transition");
        if ("complete".equals(current)) {
            throw new Req.Fail("The broadcast has already ended");
        }
        boolean complete = "complete".equals(status);
        JsonObject streamPart = youtubeItems("streamStatus", complete ? "inactive" : "active",
                complete ? "noData" : "good");
        firstItem(streamPart).add("cdn", firstItem(stream.getAsJsonObject("youtube_stream")).get("cdn"));
        JsonObject changes = new JsonObject();
        changes.addProperty("youtube_broadcast_transition", status);
        changes.add("youtube_stream", streamPart);
        changes.add("youtube_broadcast", youtubeItems("lifeCycleStatus", status, null));
        if ("live".equals(status) && Store.number(stream, "started_at") <= 0) {
            changes.add("started_at", Store.stamp());
        }
        if (complete) {
            changes.add("ended_at", Store.stamp());
        }
        store.update("streams", id, changes);
        JsonObject answer = streamView(stream);
        answer.addProperty("is_success", true);
        return answer;
    }
}
