package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriber side (the app's ApiService2 through BillionsApi): sign-in by phone code or
 * provider token with a session cookie, and the subscriber operations. Reading stories, chats,
 * schedules and app info is open; what a subscriber writes or owns needs the session.
 */
public class SubscriberOps extends SharedOps {

    SubscriberOps(BackendServer server) {
        super(server);
    }

    /** Registers an operation that needs the subscriber's session. */
    private void member(String pattern, String action, BackendServer.Handler op) {
        server.on(pattern, action, r -> {
            r.subscriber();
            return op.handle(r);
        });
    }

    /** Registers an operation open to anyone. */
    private void open(String pattern, String action, BackendServer.Handler op) {
        server.on(pattern, action, op);
    }

    private static String me(Req r) {
        return Store.text(r.subscriber(), "id");
    }

    @Override
    void register() {
        open("login/phone/{key}", null, r -> loginWithPhone(r));
        open("login/token/{app}", null, r -> {
            return signIn(r, r.app(), r.get("from"), r.get("access_token"));
        });
        open("app_info/{app}", "info", r -> appInfo(r.app()));

        // profile
        open("profile/{app}", "check_login", r -> {
            JsonObject answer = ok();
            answer.addProperty("actor", r.subscriberIdOrNull() == null ? "" : r.subscriberIdOrNull());
            return answer;
        });
        member("profile/{app}", "me", r -> profile(me(r)));
        member("profile/{app}", "save", r -> {
            store.update("subscribers", me(r), fieldsOf(r, "name", "full_name", "emails", "phone0", "phone1",
                    "gender", "birth_date", "country", "city", "lat", "lng", "social_ids"));
            return profile(me(r));
        });
        member("profile/{app}", "file_upload", r -> {
            if (!"profpic".equals(r.get("key"))) {
                throw new Req.Fail("Unknown file key " + r.get("key"));
            }
            JsonObject changes = new JsonObject();
            changes.addProperty("profile_image", keepFile(r));
            store.update("subscribers", me(r), changes);
            return okWithId(me(r));
        });
        member("profile/{app}", "logout", r -> {
            server.closeSession(r);
            return ok();
        });

        open("devices/{app}", "save", r -> saveDevice(SubscriberOps.this, r, r.get("id"), r.subscriberIdOrNull()));
        open("analytics/{app}", "save", r -> saveAnalytics(r));
        member("feedback", "send_feedback", r -> {
            String content = r.get("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Req.Fail("The feedback is empty");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("app_id", Store.text(r.subscriber(), "app_id"));
            feedback.addProperty("sub_id", me(r));
            feedback.addProperty("content", content);
            store.insert("feedback", feedback);
            return okWithId(Store.text(feedback, "id"));
        });
        open("subscribers/{app}", "list_in", r -> subscribersIn(r));

        // stories
        String stories = "stories/{app}";
        open(stories, "stat", r -> storiesStat(r, false));
        open(stories, "list_in", r -> storiesListIn(r, false));
        for (final String list : new String[]{"list_search", "catalog_stories", "search_priced"}) {
            open(stories, list, r -> storiesSearch(r, false, list));
        }
        member(stories, "list_saves", r -> listSaves(r, false));
        open("bundles/{app}", "search", r -> searchBundles(r));

        // chats
        open("chat_schedules/{app}", "search", r -> searchSchedules(r));
        open("public_chat/{app}/{sched}", "stat", r -> chatStat(questions(r, true), "answer_id"));
        open("public_chat/{app}/{sched}", "form_limit", r -> answerMap(page(questions(r, true), r, "answer_id"), ANSWER_KEYS));
        member("public_chat/{app}/{sched}", "form_own", r -> answerMap(ownQuestions(r), ANSWER_KEYS));
        member("public_chat/{app}/{sched}", "send", r -> askQuestion(r));
        member("private_chat/{app}", "stat", r -> chatStat(privateChats(r.app(), me(r)), "id"));
        member("private_chat/{app}", "form_limit", r -> {
            List<JsonObject> rows = page(privateChats(r.app(), me(r)), r, "id");
            JsonObject answer = privateChatList(rows);
            markRead(rows, false);
            return answer;
        });
        member("private_chat/{app}", "send", r -> sendPrivateChat(r, me(r), null));
        open("live_stream/{app}", "search", r -> searchStreams(r));
        open("live_stream/{app}", "chat_stat", r -> chatStat(streamChats(r), "id"));
        open("live_stream/{app}", "chat_form_limit", r -> answerMap(page(streamChats(r), r, "id"), ANSWER_KEYS));
        member("live_stream/{app}", "chat_send", r -> sendStreamChat(r, me(r)));

        // subscriptions and purchases
        member("subscriptions/{app}", "expiry", r -> {
            JsonObject answer = okWithId(me(r));
            answer.addProperty("subscr_dur", subscriptionMinutes(me(r)));
            return answer;
        });
        member("subscriptions/{app}", "trial_period", r -> {
            JsonObject trial = currentTrial(r.app());
            JsonObject answer = ok();
            answer.add("result", trial == null ? JsonNull.INSTANCE : pick(trial, TRIAL_KEYS));
            return answer;
        });
        member("subscriptions/{app}", "list_bonus", r -> {
            JsonObject result = new JsonObject();
            for (JsonObject bonus : store.where("bonuses", "subscriber_id", me(r))) {
                result.add(Store.text(bonus, "trial_id"), pick(bonus, "id", "trial_id", "created_at"));
            }
            JsonObject answer = ok();
            answer.add("result", result);
            return answer;
        });
        member("subscriptions/{app}", "claim_bonus", r -> claimBonus(r));
        member("purchases/{app}", "google_paid", r -> recordPurchase(r));
    }

    // ---- sign-in ----

    /**
     * login/phone/{key}: the key names the app; "email" carries "+0 0" and "pass" the phone
     * sign-in code. The code stands for the phone account here, as no code can be verified.
     */
    JsonObject loginWithPhone(Req r) {
        String key = r.path.get("key");
        String appId = null;
        for (JsonObject app : store.all("apps")) {
            if (key.equals(Store.text(app, "id")) || key.equals(Store.text(app, "app_key"))) {
                appId = Store.text(app, "id");
            }
        }
        if (appId == null) {
            throw new Req.Fail("Unknown app " + key);
        }
        String code = r.get("pass");
        if (code == null || code.trim().isEmpty()) {
            throw new Req.Fail("The sign-in code is missing");
        }
        return signIn(r, appId, "phone", r.get("email") + " " + code);
    }

    /**
     * Signs a subscriber in by a provider identity (phone code, or fb/google token): the account
     * that signed in with it before, or a new one. Sets the session cookie.
     */
    JsonObject signIn(Req r, String appId, String from, String token) {
        if (token == null || token.trim().isEmpty()) {
            throw new Req.Fail("The sign-in token is missing");
        }
        String identity = from + ":" + token;
        JsonObject subscriber = null;
        for (JsonObject row : store.where("subscribers", "app_id", appId)) {
            if (identity.equals(Store.text(row, "login_identity")) && live(row)) {
                subscriber = row;
            }
        }
        if (subscriber == null) {
            subscriber = new JsonObject();
            for (String field : SUBSCRIBER_KEYS) {
                subscriber.add(field, JsonNull.INSTANCE);
            }
            subscriber.remove("id");
            subscriber.remove("created_at");
            subscriber.addProperty("app_id", appId);
            subscriber.addProperty("login_identity", identity);
            JsonArray socialIds = new JsonArray();
            socialIds.add(from);
            subscriber.addProperty("social_ids", socialIds.toString());
            store.insert("subscribers", subscriber);
        }
        String id = Store.text(subscriber, "id");
        server.openSession(r, "subscriber", id, appId);
        JsonObject answer = okWithId(id);
        answer.addProperty("logged", Long.parseLong(id));
        answer.addProperty("app_id", appId);
        return answer;
    }

    JsonObject profile(String id) {
        JsonObject answer = okWithId(id);
        answer.add("profile", subscriberView(store.get("subscribers", id)));
        return answer;
    }

    /** GET login/verify...: answers for the subscriber the cookie signs in. */
    static JsonObject verifyLogin(BackendServer server, Req r) {
        String id = Store.text(r.subscriber(), "id");
        JsonObject answer = okWithId(id);
        answer.addProperty("logged", Long.parseLong(id));
        answer.addProperty("app_id", Store.text(r.session, "app_id"));
        return answer;
    }

    /** GET subscription/check...: succeeds only while the subscriber's subscription runs. */
    static JsonObject checkSubscription(BackendServer server, Req r) {
        String id = Store.text(r.subscriber(), "id");
        long minutes = new SharedOps(server).subscriptionMinutes(id);
        if (minutes <= 0) {
            throw new Req.Fail("No active subscription");
        }
        JsonObject answer = okWithId(id);
        answer.addProperty("result", minutes);
        return answer;
    }

    // ---- devices, analytics, subscribers ----

    /** devices save: a new device, or (with an id) changes to one (fcm_regid, disable_notif). */
    static JsonObject saveDevice(SharedOps ops, Req r, String id, String subscriberId) {
        JsonObject changes = fieldsOf(r, "name", "brand", "model", "manufacturer", "build_time", "version", "sdk",
                "fcm_regid", "disable_notif");
        if (subscriberId != null) {
            changes.addProperty("subscriber_id", subscriberId);
        }
        if (id != null && !id.isEmpty()) {
            ops.require("devices", id, r, "device");
            ops.store.update("devices", id, changes);
            return okWithId(id);
        }
        changes.addProperty("app_id", r.app());
        if (!changes.has("disable_notif")) {
            changes.addProperty("disable_notif", false);
        }
        ops.store.insert("devices", changes);
        return okWithId(Store.text(changes, "id"));
    }

    /** analytics save: lines of "cat story_id start duration", kept for the analyze report. */
    JsonObject saveAnalytics(Req r) {
        String devId = r.get("dev_id");
        String lines = r.get("lines");
        int saved = 0;
        if (lines != null) {
            for (String line : lines.split("\n")) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 4) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("app_id", r.app());
                row.addProperty("dev_id", devId);
                row.addProperty("subscriber_id", r.subscriberIdOrNull());
                row.addProperty("cat", parts[0]);
                row.addProperty("story_id", parts[1]);
                // One-off events (the app's markers: bookmark, comment, play) carry start 1.0, which is
                // not a time: they count at their upload.
                row.add("start", "1.0".equals(parts[2]) ? Store.stamp() : typed("started_at", parts[2]));
                row.add("duration", typed("duration", parts[3]));
                store.insert("analytics", row);
                saved++;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("count", saved);
        return answer;
    }

    /** subscribers list_in: {result: {id: Subscriber}} for the ids in sub_ids. */
    JsonObject subscribersIn(Req r) {
        JsonObject result = new JsonObject();
        for (JsonElement id : Store.parseArray(r.get("sub_ids"))) {
            if (id.isJsonNull()) {
                continue;
            }
            JsonObject subscriber = store.get("subscribers", id.getAsString());
            if (subscriber != null && r.app().equals(Store.text(subscriber, "app_id"))) {
                result.add(id.getAsString(), subscriberView(subscriber));
            }
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    // ---- public chat ----

    List<JsonObject> ownQuestions(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject question : questions(r, false)) {
            if (me(r).equals(Store.text(question, "created_by"))) {
                rows.add(question);
            }
        }
        return rows;
    }

    JsonObject askQuestion(Req r) {
        JsonObject schedule = require("schedules", r.path.get("sched"), r, "chat schedule");
        String text = r.get("question");
        if (text == null || text.trim().isEmpty()) {
            throw new Req.Fail("The question is empty");
        }
        if (scheduleView(schedule).get("state").getAsInt() == 2) {
            throw new Req.Fail("This chat has ended");
        }
        JsonObject question = new JsonObject();
        question.addProperty("app_id", r.app());
        question.addProperty("sched_id", Store.text(schedule, "id"));
        question.addProperty("question", text);
        question.addProperty("created_by", me(r));
        for (String key : new String[]{"chat", "reply", "answer_id", "replied_by", "replied_at"}) {
            question.add(key, JsonNull.INSTANCE);
        }
        store.insert("questions", question);
        return okWithId(Store.text(question, "id"));
    }

    // ---- subscriptions ----

    static final String[] TRIAL_KEYS = {"app_id", "duration", "ended_at", "id", "is_deleted", "modified_at", "name",
            "started_at"};

    /** The app's free trial offer running now (free_trials records: duration in days). */
    JsonObject currentTrial(String appId) {
        double now = Store.now();
        JsonObject current = null;
        for (JsonObject trial : store.where("free_trials", "app_id", appId)) {
            double started = Store.number(trial, "started_at");
            double ended = Store.number(trial, "ended_at");
            if (live(trial) && started <= now && (ended <= 0 || ended >= now)) {
                current = trial;
            }
        }
        return current;
    }

    /** claim_bonus: claims the running free trial once, adding its days to the subscription. */
    JsonObject claimBonus(Req r) {
        JsonObject trial = currentTrial(r.app());
        if (trial == null) {
            throw new Req.Fail("No free trial is offered now");
        }
        String trialId = Store.text(trial, "id");
        for (JsonObject bonus : store.where("bonuses", "subscriber_id", me(r))) {
            if (trialId.equals(Store.text(bonus, "trial_id"))) {
                throw new Req.Fail("This free trial has already been claimed");
            }
        }
        JsonObject bonus = new JsonObject();
        bonus.addProperty("app_id", r.app());
        bonus.addProperty("subscriber_id", me(r));
        bonus.addProperty("trial_id", trialId);
        store.insert("bonuses", bonus);
        JsonObject subscriber = store.get("subscribers", me(r));
        double from = Math.max(Store.now(), Store.number(subscriber, "subscr_expired_at"));
        JsonObject changes = new JsonObject();
        changes.add("subscr_expired_at", Store.num(from + Store.number(trial, "duration") * 86400));
        store.update("subscribers", me(r), changes);
        JsonObject answer = okWithId(Store.text(bonus, "id"));
        answer.addProperty("subscr_dur", subscriptionMinutes(me(r)));
        return answer;
    }

    /** purchases google_paid: records the reported store token; it grants nothing by itself. */
    JsonObject recordPurchase(Req r) {
        String token = r.get("google_paid_token");
        if (token == null || token.isEmpty()) {
            throw new Req.Fail("The purchase token is missing");
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("app_id", r.app());
        purchase.addProperty("subscriber_id", me(r));
        purchase.addProperty("google_sku", r.get("google_sku"));
        purchase.addProperty("google_paid_token", token);
        purchase.addProperty("verified", false);
        store.insert("purchases", purchase);
        return okWithId(Store.text(purchase, "id"));
    }
}
