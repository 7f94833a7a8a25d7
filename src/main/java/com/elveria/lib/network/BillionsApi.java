/*
 * Turns app-level requests into calls on the Retrofit service that
 * ApiClient.createAlternateService() builds fresh inside every method. Each call is enqueued
 * asynchronously with a ResponseCallback wrapping the caller's ApiCallback, so results only ever
 * arrive through that callback. Parameters are shaped per endpoint: fixed action strings (under
 * the "a" key or as the last argument), JSON filter strings built with Gson or String.format using
 * ">" bounds, device fields from android.os.Build, or multipart parts. Shared state is limited to
 * the singleton and SharedPrefs: login and register write the cookie under PREF_COOKIE, and
 * searchByBundle reads PREF_DEVICE_ID.
 */
package com.elveria.lib.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CheckLoginResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChatResponse;
import com.elveria.lib.model.ScheduleResponse;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.model.SubscriptionsResponse;
import com.elveria.lib.api.ApiClient;
import com.elveria.lib.api.ProgressRequestBody;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps no per-request state apart from the singleton reference, so separate calls share nothing
 * except what SharedPrefs holds. Methods that return the raw Call give callers a handle to cancel
 * the request; the void ones give none.
 */
public class BillionsApi {

    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static BillionsApi instance = null;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static BillionsApi getInstance() {
        if (instance == null) {
            instance = new BillionsApi();
        }
        return instance;
    }

    public Call login(String authorization, String user, String pass, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createAlternateService().loginWithPhone(authorization, user, pass);
        call.enqueue(new ResponseCallback<CommonResponse>(callback) {
            @Override
            public void onResponse(Call<CommonResponse> call, retrofit2.Response<CommonResponse> response) {
                // OkHttp's Headers.get returns only the last Set-Cookie value, or null when the
                // response carries no such header.
                String cookie = response.headers().get("Set-Cookie");

                Log.v("OkHttp", "Received Header onResponse");
                // TextUtils.isEmpty is true for both null and "", so a response without the header
                // leaves any previously stored cookie untouched.
                if (!TextUtils.isEmpty(cookie)) {
                    HashSet<String> cookiesValue = new HashSet<String>();
                    cookiesValue.add(cookie);
                    // putStringSet replaces the whole stored set, so afterwards PREF_COOKIE holds
                    // exactly one entry. apply updates the in-memory preferences at once and
                    // persists in the background, so code run from the callback can already read
                    // the new value.
                    SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", cookiesValue).apply();
                }
                // Runs after the cookie is stored, handing the response to ResponseCallback's own
                // handling, which was given the caller's callback at construction.
                super.onResponse(call, response);
            }
        });

        // Returned so the caller can cancel the login while it is in flight.
        return call;
    }

    public void getSchedules(String authorization, ApiCallback<ScheduleResponse> callback) {
        // Builds the filter JSON by hand: with the current time converted to N seconds, the string
        // reads {"is_deleted":false,"ended_at":">N"}. The time is read once, when this method
        // runs.
        String currentTime = String.format("{\"is_deleted\":false,\"ended_at\":\">%s\"}", CommonUtils.toUnixSeconds(Calendar.getInstance().getTime()));
        // The 1 and the order string are forwarded unchanged, and "search" is the action value
        // passed last.
        ApiClient.createAlternateService().getScheduleList(authorization, 1, currentTime, "[\"+ended_at\"]", "search").enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Forwards action, email and phone exactly as given; nothing here checks for null or empty
     * values.
     */
    public void postAction(String authorization, String action, String email, String phone, ApiCallback<CommonResponse> callback) {
        ApiClient.createAlternateService().postQuestion(authorization, action, email, phone).enqueue(new
                ResponseCallback<CommonResponse>(callback));
    }

    public Call sendMessage(String authorization, String id, String message, String pictureJson, ApiCallback<CommonResponse>
            callback) {
        // The fixed "send" argument picks the action on the private chat endpoint; pictureJson
        // must already be serialized text.
        Call<CommonResponse> call = ApiClient.createAlternateService().postPrivateChat(authorization, id, message, pictureJson, "send");
        call.enqueue(new ResponseCallback<CommonResponse>(callback));
        return call;
    }

    public Call checkLogin(String authorization, ApiCallback<CheckLoginResponse> callback) {
        // Only the authorization and the "check_login" action are sent; the outcome is reported
        // through the callback.
        Call<CheckLoginResponse> call = ApiClient.createAlternateService().checkLogin(authorization, "check_login");
        call.enqueue(new ResponseCallback<CheckLoginResponse>(callback));
        return call;
    }

    public Call getCurrentSubscriber(String authorization, ApiCallback<SubscriberResponse> callback) {
        // Passes the literal "me" where other calls pass an explicit id.
        Call<SubscriberResponse> call = ApiClient.createAlternateService().getSubscriber(authorization, "me");
        call.enqueue(new ResponseCallback<SubscriberResponse>(callback));
        return call;
    }

    /**
     * Sends the caller's map as-is; saveProfile builds such a map from typed arguments and posts
     * it through the same updateProfile call.
     */
    public Call updateSubscriber(String authorization, Map<String, Object> map, ApiCallback<SubscriberResponse> callback) {
        Call<SubscriberResponse> call = ApiClient.createAlternateService().updateProfile(authorization, map);
        call.enqueue(new ResponseCallback<SubscriberResponse>(callback));
        return call;
    }

    public void fetchStatus(String authorization, ApiCallback<CommonResponse> callback) {
        ApiClient.createAlternateService().fetchUrl(authorization).enqueue(new ResponseCallback<CommonResponse>(callback));
    }

    public void logout(String authorization, ApiCallback<CommonResponse> callback) {
        // Logout is expressed as the "logout" value on setProfileField. Nothing here clears
        // PREF_COOKIE, so the stored cookie survives this call.
        ApiClient.createAlternateService().setProfileField(authorization, "logout").enqueue(new ResponseCallback<CommonResponse>(callback));
    }

    /**
     * Sends the "stat" action to the public chat endpoint together with the access value.
     */
    public Call getChatStat(String authorization, String access, ApiCallback<ChatStatResponse> callback) {
        Call<ChatStatResponse> call = ApiClient.createAlternateService().getPublicChatStat(authorization, access, "stat");
        call.enqueue(new ResponseCallback<ChatStatResponse>(callback));
        return call;
    }

    /**
     * Also sends "stat", but to the private chat endpoint, and passes userId as the first argument
     * where other methods pass authorization.
     */
    public Call getStat(String userId, String accessToken, ApiCallback<ChatStatResponse> callback) {
        Call<ChatStatResponse> call = ApiClient.createAlternateService().getPrivateChatStat(userId, accessToken, "stat");
        call.enqueue(new ResponseCallback<ChatStatResponse>(callback));
        return call;
    }

    /**
     * Pages public chat messages: lastID, storyID, limit and the asc and incl flags are forwarded
     * untouched with "form_limit". The boxed Booleans may be null and are passed on as null.
     */
    public Call getFormLimit(String authorization, String lastID, String storyID, int limit,
                             Boolean asc, Boolean incl, ApiCallback<AnswerResponse> callback) {
        Call<AnswerResponse> call = ApiClient.createAlternateService().getPublicChatMessages(authorization, lastID, storyID, limit, asc, incl, "form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call getOwnForm(String authorization, String storyId, ApiCallback<AnswerResponse> callback) {
        // Requests the "form_own" action for the given story id.
        Call<AnswerResponse> call = ApiClient.createAlternateService().getPublicChatAnswer(authorization, storyId, "form_own");
        call.enqueue(new ResponseCallback<AnswerResponse>(callback));
        return call;
    }

    public Call searchStories(String authorization, int offset, String fields, ApiCallback<JsonObject> callback) {
        // Gson serializes this to {"is_deleted":false}; unlike getSchedules there is no time
        // bound.
        JsonObject object = new JsonObject();
        object.addProperty("is_deleted", false);

        Gson gson = new Gson();
        String filter = gson.toJson(object);

        // 100 is fixed while the caller advances offset; fields is forwarded untouched.
        Call<JsonObject> call = ApiClient.createAlternateService().getChatSchedules(authorization, 100, offset, filter, fields, "search");
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getPrivateFormLimit(String authorization, String lastId, String storyId, int limit,
                                    Boolean asc, Boolean incl, ApiCallback<PrivateChatResponse> callback) {
        // Private-chat counterpart of getFormLimit: the same arguments and the "form_limit" action
        // go to getPrivateChat.
        Call<PrivateChatResponse> call = ApiClient.createAlternateService().getPrivateChat(authorization, lastId, storyId, limit, asc, incl, "form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call getSubscriptions(String authorization, Map<String, Object> map, ApiCallback<SubscriptionsResponse> callback) {
        Call<SubscriptionsResponse> call = ApiClient.createAlternateService().getSubscriptions(authorization, map);
        call.enqueue(new ResponseCallback<SubscriptionsResponse>(callback));
        return call;
    }

    public void saveStoryData(String authorization, Map<String, Object> map, ApiCallback<JsonObject> callback) {
        // Posts the caller's map through postSubscriptions with no changes and returns no Call.
        ApiClient.createAlternateService().postSubscriptions(authorization, map).enqueue(new ResponseCallback<JsonObject>(callback));
    }

    public void getAppInfo(String authorization, ApiCallback<AppInfoResponse> callback) {
        // Only the authorization and the "info" action are sent.
        ApiClient.createAlternateService().getAppInfo(authorization, "info").enqueue(new ResponseCallback<AppInfoResponse>(callback));
    }

    public Call register(String authorization, String user, String pass, ApiCallback<CommonResponse> callback) {
        // Calls loginWithToken with user and pass, then persists the Set-Cookie header exactly as
        // login does, minus the log line. Whichever of the two methods receives its response last
        // decides the stored PREF_COOKIE.
        Call<CommonResponse> call1 = ApiClient.createAlternateService().loginWithToken(authorization, user, pass);

        call1.enqueue(new ResponseCallback<CommonResponse>(callback) {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                String cookie = response.headers().get("Set-Cookie");
                if (!TextUtils.isEmpty(cookie)) {
                    HashSet<String> cookiesValue = new HashSet<String>();
                    cookiesValue.add(cookie);
                    SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", cookiesValue).apply();
                }
                super.onResponse(call, response);
            }
        });
        return call1;
    }

    public void uploadFile(String authorization, File file,
                           ProgressRequestBody.ProgressListener listener, ApiCallback<CommonResponse> callback) {

        // The file is wrapped together with the listener in a ProgressRequestBody declared as
        // multipart/form-data. It is sent as the part named "file" under the file's own name.
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        // Two extra text/plain parts carry the fixed values "profpic" and "file_upload"; userName
        // holds "profpic", not a user's name.
        RequestBody userName = RequestBody.create(MediaType.parse("text/plain"), "profpic");
        RequestBody isUpload = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        // No Call is returned, so the upload cannot be cancelled through this class.
        ApiClient.createAlternateService().uploadProfileAvatar(authorization, filePart, userName, isUpload).enqueue(new ResponseCallback<CommonResponse>(callback));
    }

    public void registerDevice(String authorization, String fcmRegid, String action, ApiCallback<CommonResponse> callback) {
        // Describes the device from android.os.Build. BRAND, MODEL, MANUFACTURER and RELEASE go in
        // as text, while Build.TIME (milliseconds) and SDK_INT are converted to decimal strings.
        Map<String, String> map = new HashMap<>();

        map.put("name", "ANDROID");
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("build_time", String.valueOf(Build.TIME));
        map.put("version", Build.VERSION.RELEASE);
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("fcm_regid", fcmRegid);
        // The caller's action goes under "a"; saveNotificationSettings reuses this same
        // registerDevice endpoint with "save".
        map.put("a", action);

        ApiClient.createAlternateService().registerDevice(authorization, map).enqueue(new ResponseCallback<CommonResponse>(callback));
    }

    public void saveNotificationSettings(String authorization, String id, String fcmRegId,
                                         boolean disableNotification, ApiCallback<CommonResponse> callback) {
        // Sends only id, flag, registration id and action, without the Build fields that
        // registerDevice adds.
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // String.valueOf yields "true" or "false".
        map.put("disable_notif", String.valueOf(disableNotification));
        map.put("fcm_regid", fcmRegId);
        map.put("a", "save");

        ApiClient.createAlternateService().registerDevice(authorization, map).enqueue(new ResponseCallback<CommonResponse>(callback));
    }

    public void saveProfile(String authorization, String fullName, String gender, Long birthDate,
                            Double lng, Double lat, String city, String country, String socialIds, ApiCallback<SubscriberResponse> callback) {
        // Each argument is added only when non-null, so only the fields being changed are sent.
        // Passing nothing but city yields {city, a=save}; with every argument null the map holds
        // only "a".
        Map<String, Object> map = new HashMap<>();
        if (fullName != null) map.put("full_name", fullName);
        if (gender != null) map.put("gender", gender);
        // birth_date, lat and lng keep their numeric types in the Object map; updateProfile
        // decides how they are encoded.
        if (birthDate != null) map.put("birth_date", birthDate);
        if (lat != null) map.put("lat", lat);
        if (lng != null) map.put("lng", lng);
        if (city != null) map.put("city", city);
        if (country != null) map.put("country", country);
        if (socialIds != null) map.put("social_ids", socialIds);
        map.put("a", "save");

        ApiClient.createAlternateService().updateProfile(authorization, map).enqueue(new ResponseCallback<SubscriberResponse>(callback));
    }

    /**
     * Takes no authorization or token argument, and the callback comes before content.
     */
    public void sendFeedback(ApiCallback<JsonObject> callback, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "send_feedback");
        map.put("content", content);
        ApiClient.createAlternateService().sendFeedback(map).enqueue(new ResponseCallback<JsonObject>(callback));
    }

    public void getEndedStories(String accessToken, String fields, ApiCallback<JsonObject> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("is_deleted", false);
        // Same bound as getSchedules, built through Gson: with N seconds now, the filter
        // serializes to {"is_deleted":false,"ended_at":">N"}, keeping insertion order.
        object.addProperty("ended_at", ">" + CommonUtils.toUnixSeconds(Calendar.getInstance().getTime()));

        Gson gson = new Gson();
        String filter = gson.toJson(object);
        // Passes 1 and the ended_at order string as in getSchedules, and leaves both nullable
        // arguments null.
        ApiClient.createAlternateService().getLiveStreams(accessToken, filter, 1, "[\"+ended_at\"]", fields, null, null, "search")
                .enqueue(new ResponseCallback<JsonObject>(callback));
    }


    public Call getStoriesPage(String accessToken, String fields, int page, ApiCallback<JsonObject> callback) {
        JsonObject object = new JsonObject();
        object.addProperty("is_deleted", false);

        Gson gson = new Gson();
        String filter = gson.toJson(object);
        // Unlike getEndedStories there is no ended_at bound. The fixed 10 and the caller's page
        // take the places where that method passes 1 and null.
        Call<JsonObject> call = ApiClient.createAlternateService().getLiveStreams(accessToken, filter, 10, "[\"+ended_at\"]", fields, null, page, "search");
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getChatStatistics(String authorization, String id, String targetId, ApiCallback<ChatStatResponse> callback) {
        // Sends the "chat_stat" action with both the id and targetId.
        Call<ChatStatResponse> call = ApiClient.createAlternateService().getLiveStreamStat(authorization, id, targetId, "chat_stat");
        call.enqueue(new ResponseCallback<ChatStatResponse>(callback));
        return call;
    }

    public Call getChatFormLimit(String authorization, String lastId, String storyId, String targetId,
                                 boolean asc, boolean incl, ApiCallback<AnswerResponse> callback) {
        // The page size is hard-coded as the string "20"; lastId, storyId, targetId and the flags
        // are forwarded with "chat_form_limit".
        Call<AnswerResponse> call = ApiClient.createAlternateService().getLiveStreamChat(authorization, lastId,
                storyId, targetId, asc, "20", incl, "chat_form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call sendChatMessage(String authorization, String id, String targetId, String message,
                                ApiCallback<CommonResponse> callback) {
        // Posts the message with the "chat_send" action for the id and targetId pair.
        Call<CommonResponse> call = ApiClient.createAlternateService().postLiveStreamChat(authorization, id, targetId, message, "chat_send");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call saveComment(String authorization, String id,
                            String storyId, String subscriptionId, String comment, ApiCallback<JsonObject> callback) {
        // Builds the story-event form: storyId is sent as admin_id, id as story_id and
        // subscriptionId as subscriber_id, each only when non-null. The same id is also passed to
        // postStoryEvent as its own argument.
        Map<String, String> map = new HashMap<>();
        if (comment != null) map.put("comment", comment);
        if (storyId != null) map.put("admin_id", storyId);
        if (id != null) map.put("story_id", id);
        if (subscriptionId != null) map.put("subscriber_id", subscriptionId);
        map.put("a", "save_comment");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call saveWhisper(String authorization, String id, String storyId, String userId,
                            String whisper, String liveId, ApiCallback<JsonObject> callback) {
        // whisper travels as reply and liveId as id, and the other keys follow saveComment's
        // mapping. saveVotes posts the same save_whisper action with votes in place of reply.
        Map<String, String> map = new HashMap<>();
        if (whisper != null) map.put("reply", whisper);
        if (liveId != null) map.put("id", liveId);
        if (storyId != null) map.put("admin_id", storyId);
        if (id != null) map.put("story_id", id);
        if (userId != null) map.put("subscriber_id", userId);
        map.put("a", "save_whisper");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getFormLimitComments(String authorization, String id, String lastId,
                                     boolean asc, boolean incl, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // When lastId is null, no id key is sent at all.
        if (lastId != null)
            map.put("id", lastId);
        map.put("asc", String.valueOf(asc));
        map.put("incl", String.valueOf(incl));
        // The page size is fixed at 10 and sent as text, like the flags; asc=true becomes "true".
        map.put("limit", "10");
        map.put("a", "form_limit_comments");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getFormLimitWhispers(String authorization, String id, String lastId,
                                     boolean asc, boolean incl, ApiCallback<JsonObject> callback) {
        // Same form as getFormLimitComments, differing only in the form_limit_whispers action.
        Map<String, String> map = new HashMap<>();
        if (lastId != null)
            map.put("id", lastId);
        map.put("asc", String.valueOf(asc));
        map.put("incl", String.valueOf(incl));
        map.put("limit", "10");
        map.put("a", "form_limit_whispers");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getOwnWhisperForm(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // Only the action is sent in the form; the story is identified by the id handed to
        // postStoryEvent.
        map.put("a", "form_own_whisper");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getCommentStats(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // Same shape as getOwnWhisperForm, with the stat_comments action.
        map.put("a", "stat_comments");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getWhisperStats(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // Same shape as getCommentStats, with the stat_whispers action.
        map.put("a", "stat_whispers");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call saveReaction(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // saveReaction and removeReaction share the save_reaction action and differ only in
        // saved_at: "now" here, "-1" in removeReaction.
        map.put("saved_at", "now");
        map.put("a", "save_reaction");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call removeReaction(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("saved_at", "-1");
        map.put("a", "save_reaction");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call listSaves(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "list_saves");
        // The id argument is sent as dev_id, and the request goes to postStories rather than the
        // story-event endpoint.
        map.put("dev_id", id);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call listSubscriptionsIn(String authorization, String ids, ApiCallback<JsonObject>
            callback) {
        Map<String, String> map = new HashMap<>();
        // ids is one pre-joined string; nothing here splits or joins it.
        map.put("sub_ids", ids);
        map.put("a", "list_in");

        Call<JsonObject> call = ApiClient.createAlternateService().postSubscribers(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call saveVotes(String authorization, String id, String storyId, String subscriberId,
                          String votes, String whisper, ApiCallback<JsonObject> callback) {
        // Mirrors saveWhisper with votes instead of reply. Here the whisper argument is what is
        // sent as id.
        Map<String, String> map = new HashMap<>();
        if (votes != null) map.put("votes", votes);
        if (whisper != null) map.put("id", whisper);
        if (storyId != null) map.put("admin_id", storyId);
        if (id != null) map.put("story_id", id);
        if (subscriberId != null) map.put("subscriber_id", subscriberId);
        map.put("a", "save_whisper");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getPoolResult(String authorization, String id, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // Only the pool_result action is sent, with the story id passed to postStoryEvent.
        map.put("a", "pool_result");

        Call<JsonObject> call = ApiClient.createAlternateService().postStoryEvent(authorization, id, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getStats(String authorization, String devId, ApiCallback<JsonObject> callback) {

        Map<String, String> map = new HashMap<>();
        // Sends "stat" with dev_id to postStories, a different endpoint from getStat's private
        // chat call.
        map.put("a", "stat");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call listStoriesIn(String authorization, String ids, String devId, ApiCallback<JsonObject>
            callback) {
        Map<String, String> map = new HashMap<>();
        // Uses the same list_in action name as listSubscriptionsIn, but posts story_ids to
        // postStories along with dev_id.
        map.put("a", "list_in");
        map.put("dev_id", devId);
        map.put("story_ids", ids);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call searchByCategory(String authorization, String devId, String search, Float position,
                                 ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "list_search");
        // search must be text of a JSON object. Gson returns null for null input, and entrySet
        // would then throw before any request is made.
        JsonObject parsed = new Gson().fromJson(search, JsonObject.class);
        Set<Map.Entry<String, JsonElement>> entries = parsed.entrySet();
        // Flattens the search JSON into "key": "value" pairs used as the category filter
        String data = "";
        // Entries are appended with no separator, and a null value keeps only its key and colon:
        // {"a":"x","b":null} becomes "a": "x""b":. A nested object value makes getAsString throw.
        for (Map.Entry<String, JsonElement> entry : entries) {
            data += "\"" + entry.getKey() + "\":";
            if (!entry.getValue().isJsonNull()) {
                data += " \"" + entry.getValue().getAsString() + "\"";
            }
        }
        JsonObject object = new JsonObject();
        // The flattened text becomes one string property, so toString escapes its quotes, e.g.
        // {"category":"\"a\": \"x\""}.
        object.addProperty("category", data);
        // A Float concatenates in Java's form, so 12f gives ">12.0"; null leaves the position
        // bound out.
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        map.put("limit", "10");
        // The limit and order strings are the same as in searchByTitle and searchByPublishedAt.
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call searchByTitle(String authorization, String devId, String title, Float position, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "list_search");
        JsonObject object = new JsonObject();
        // addProperty turns a null title into JSON null, so the filter reads {"title":null}
        // instead of omitting the key.
        object.addProperty("title", title);
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        map.put("limit", "10");
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);
        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call searchByPublishedAt(String authorization, String devId, String from,
                                    String to, Float position, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "list_search");
        JsonObject object = new JsonObject();
        // from alone gives ">=from"; with both, the parts are joined by a space, e.g. ">=100
        // <=200". A to value without from is ignored, and with neither no published_at key is
        // sent.
        if (from != null) {
            String filter = ">=" + from;
            if (to != null)
                filter += " <=" + to;
            object.addProperty("published_at", filter);
        }
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        map.put("limit", "10");
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call verifyGooglePurchase(String authorization, String sku, String token, ApiCallback<JsonObject> callback) {

        Map<String, String> map = new HashMap<>();
        // The google_paid action is always sent. sku and token are each added only when non-null,
        // so postPurchases receives whichever subset is present.
        map.put("a", "google_paid");
        if (sku != null)
            map.put("google_sku", sku);
        if (token != null)
            map.put("google_paid_token", token);

        Call<JsonObject> call = ApiClient.createAlternateService().postPurchases(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call searchByBundle(String authorization, String bundleId, ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // Uses the plain "search" action with 30 items and an id-based order, unlike the
        // list_search calls.
        map.put("a", "search");
        map.put("limit", "30");
        map.put("order", "[\"+id\"]");

        // bundles_id is omitted, not sent empty, when bundleId is null.
        if (bundleId != null) {
            map.put("bundles_id", bundleId);
        }
        JsonObject object = new JsonObject();
        object.addProperty("is_deleted", false);
        map.put("filter", object.toString());
        // Unlike its siblings, it reads the device id from SharedPrefs under PREF_DEVICE_ID
        // instead of taking a parameter. If none is stored, dev_id is put with a null value.
        map.put("dev_id", SharedPrefs.getInstance().getString("PREF_DEVICE_ID", (String) null));

        Call<JsonObject> call = ApiClient.createAlternateService().postBundles(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call searchUpcoming(String authorization, String devId, Float position,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("a", "list_search");
        JsonObject object = new JsonObject();
        // The lower bound comes from a fixed date literal parsed by the deprecated Date(String)
        // constructor in the device's default time zone, so N can differ between devices. The
        // filter reads {"event_start":">N"}, plus any position bound.
        object.addProperty("event_start", ">" + CommonUtils.toUnixSeconds(new Date("1990/01/01")));
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        // The page size is 30 here, against the 10 used by the title, category and date searches.
        map.put("limit", "30");
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }

    public Call getCatalogStories(String authorization, String devId, Float position,
                                  ApiCallback<JsonObject> callback) {
        Map<String, String> map = new HashMap<>();
        // The catalog_stories action reuses the list_search parameter layout.
        map.put("a", "catalog_stories");
        JsonObject object = new JsonObject();
        // With no position the filter is just {}.
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        map.put("limit", "30");
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }


    public Call searchCatalog(String authorization, String devId, String title, String catalogId,
                              Float position, ApiCallback<JsonObject> callback) {

        Map<String, String> map = new HashMap<>();
        map.put("a", "list_search");
        JsonObject object = new JsonObject();
        // price ">0" is always in the filter, and title is always set, becoming JSON null when
        // null. ukm_catalog is added only for a non-null catalogId.
        object.addProperty("price", ">0");
        object.addProperty("title", title);
        if (catalogId != null) object.addProperty("ukm_catalog", catalogId);
        if (position != null)
            object.addProperty("position", ">" + position);
        map.put("filter", object.toString());
        map.put("limit", "30");
        map.put("order", "[\"+position\"]");
        map.put("dev_id", devId);

        Call<JsonObject> call = ApiClient.createAlternateService().postStories(authorization, map);
        call.enqueue(new ResponseCallback<JsonObject>(callback));
        return call;
    }
}
