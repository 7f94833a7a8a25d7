/*
 * Wraps each server operation the app uses in a method that builds the request arguments, starts
 * an asynchronous Retrofit call on the service from ApiClient.createApiService(), and hands the
 * result to the caller's ApiCallback through a ResponseCallback wrapper. Most methods return the
 * started Call so the caller can cancel it, while some return nothing. Many endpoints are told
 * what to do by a fixed action word, sent either as the last service argument or under the map key
 * "a". Search methods encode their filters as JSON strings whose values carry comparison prefixes
 * such as ">" or ">=". Besides the single lazily created instance, the only state this code writes
 * is the cookie set under PREF_COOKIE in SharedPrefs, which both login methods overwrite from the
 * response headers.
 */
package com.elveria.lib.network;

import android.os.Build;
import android.text.TextUtils;

import com.elveria.lib.api.ApiClient;
import com.elveria.lib.api.ProgressRequestBody;
import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChatResponse;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps no per-request state in fields, so one instance serves every caller and all request data
 * lives in the locals of each method.
 */
public class ApiRepository {

    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static ApiRepository instance;

    /**
     * Creates the instance on first use, and each later call returns that same object.
     */
    public static ApiRepository getInstance() {
        if (instance == null) {
            instance = new ApiRepository();
        }
        return instance;
    }

    /**
     * Logs in with credentials and saves the session cookie from the reply before delegating to
     * the base handler, so the stored cookie is already in place when that handler runs.
     */
    public Call loginAndStoreCookie(String login, String password, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .login(login, password);
        // The anonymous subclass adds only the cookie step; onFailure is not overridden, so a
        // failed request writes no cookie.
        call.enqueue(new ResponseCallback<CommonResponse>(callback) {
            @Override public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // OkHttp's Headers.get returns only the last header with this name, so when the
                // server sends several Set-Cookie headers only one of them is kept.
                String cookie = response.headers().get("Set-Cookie");
                // An empty or missing header leaves the previously stored cookie set untouched.
                if (!TextUtils.isEmpty(cookie)) {
                    // A fresh one-element set replaces the whole stored set, so earlier cookies
                    // are dropped rather than merged with the new one.
                    HashSet<String> newCookieSet = new HashSet<>();
                    newCookieSet.add(cookie);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a request made right after this sees the new value.
                    SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", newCookieSet).apply();
                }
                // Runs for every HTTP response, whatever its status code, once the cookie step has
                // finished.
                super.onResponse(call, response);
            }
        });
        // The returned Call lets the caller cancel the login request.
        return call;
    }

    /**
     * Sends the logout request without returning the Call. The stored cookie is not cleared here.
     */
    public void logout(ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .logout();
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Saves all the given story fields in one request with the action "save". The setSponsor flag
     * chooses which fixed JSON text goes in the sponsor position.
     */
    public Call saveStoryWithSponsor(String userId, String secKey, String storyId,
                                 String title,
                                 Boolean isPrivate, String category,
                                 String recSubscr, String coverPictureId,
                                 String notification, Boolean disableComments,
                                 Boolean enableWhisper, String publishedAt,
                                 String eventRange,
                                 Boolean setSponsor, Boolean notify,
                                 String additionalParam, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .updateStory(userId, secKey, storyId, title, isPrivate,
                        category, recSubscr, coverPictureId, notification, disableComments,
                        enableWhisper, publishedAt, eventRange,
                        setSponsor ? "{\"sponsor\":\"Billions\"}" : "{}",
                        notify,
                        additionalParam,
                        "save");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Uses the same updateStory endpoint as saveStoryWithSponsor but sends only id, secKey and the
     * action "delete", with every field argument null.
     */
    public void deleteItem(String id, String secKey, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .updateStory(id, secKey, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                        "delete");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Saves title, content and category through updatePicture with the action "save".
     */
    public Call saveRecord(String id, String secKey, String title, String content, String category, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().updatePicture(id, secKey, title, content, category, "save");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Converts the price text to a float before calling updateMedia.
     */
    public Call saveWithPrice(String userId, String secKey, String storyId, String title,
                           String content, String category, String price, String type,
                           ApiCallback<CommonResponse> callback) {
        float priceFloat;
        // Null, empty, or the literal text "null" in any case becomes 0. For example, "12.5"
        // becomes 12.5f and "NULL" becomes 0.
        if (!TextUtils.isEmpty(price) && !price.equalsIgnoreCase("null")) {
            // Any other text that is not a number makes Float.parseFloat throw
            // NumberFormatException on the calling thread, and then no request is made.
            priceFloat = Float.parseFloat(price);
        } else {
            priceFloat = 0;
        }

        // A fixed string follows the price, and the action is always "save".
        Call<CommonResponse> call = ApiClient.createApiService().updateMedia(userId, secKey, storyId, title, content, priceFloat, "idr", category, type, "save");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves content and category through updateChatScheduleDetails, passing null for the title
     * argument.
     */
    public void saveSimple(String userId, String secKey, String storyId,
                           String content, String category, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().updateChatScheduleDetails(userId, secKey, storyId, null, content, category, "save");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Uploads a file as multipart form data tagged "picture". The listener receives progress from
     * ProgressRequestBody while the body is being written.
     */
    public Call uploadPicture(String userId, String secKey, File file, String fileName, ProgressRequestBody.ProgressListener listener,
                           ApiCallback<CommonResponse> callback) {
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);

        // The part is named "file" and takes its filename from the File itself. The caller's
        // fileName travels separately, in the name part.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        // Each plain-text part carries one form value: the upload kind, the display name, and the
        // action "file_upload".
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "picture");
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), fileName);
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        Call<CommonResponse> call = ApiClient.createApiService().uploadPicture(userId, secKey, body, type, name, action);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Uses the same multipart layout as uploadPicture but with kind "video" and no user id, and
     * posts it to uploadStoryFile.
     */
    public Call uploadVideo(String secKey, File file, String fileName, ProgressRequestBody.ProgressListener listener,
                           ApiCallback<CommonResponse> callback) {
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "video");
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), fileName);
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        Call<CommonResponse> call = ApiClient.createApiService().uploadStoryFile(secKey,  body, type, name, action);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Uses the same multipart layout as uploadPicture with kind "media", posted to uploadMedia
     * with the user id and secKey.
     */
    public Call uploadMedia(String userId, String secKey, File file, String fileName, ProgressRequestBody.ProgressListener listener,
                           ApiCallback<CommonResponse> callback) {
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "media");
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), fileName);
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        Call<CommonResponse> call = ApiClient.createApiService().uploadMedia(userId, secKey, body, type, name, action);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Posts an answer to the public chat of storyId with the action "reply". The server reply is
     * delivered as a raw JsonObject, not a typed model.
     */
    public void replyTo(String userId, String secKey, String answer, String storyId, ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService()
                .replyToPublicChat(userId, secKey, answer, storyId, "reply");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Requests public chat statistics with the action "stat", parsed into ChatStatResponse.
     */
    public Call getChatStat(String userId, String secKey, ApiCallback<ChatStatResponse> callback) {
        Call<ChatStatResponse> call = ApiClient.createApiService()
                .getPublicChatStats(userId, secKey, "stat");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Fetches public chat answers for storyId with the action "form_limit". maxDepth and both
     * flags are passed to the service unchanged.
     */
    public Call getFormLimit(String userId, String secKey, String storyId, Boolean newAnswersOnly, int maxDepth,
                          Boolean createIndex, ApiCallback<AnswerResponse> callback) {
        Call<AnswerResponse> call = ApiClient.createApiService()
                .getPublicChatAnswers(userId, secKey, storyId, newAnswersOnly, maxDepth, createIndex, "form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists chat schedules in pages of 100 starting at offset, always filtered to rows whose
     * is_deleted is false. whereOrder is passed through as the ordering argument.
     */
    public Call searchActive(String userId, int offset, String whereOrder, ApiCallback<JsonObject> callback) {
        JsonObject where = new JsonObject();
        where.addProperty("is_deleted", false);
        // Gson serializes this filter to the text {"is_deleted":false}.
        String json = new Gson().toJson(where);

        Call<JsonObject> call = ApiClient.createApiService().getChatSchedules(userId, 100, offset, json, whereOrder, "search");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call removeRecord(String userId, String secKey, ApiCallback<JsonObject> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().updateChatSchedule(userId, secKey, "delete");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Fetches app info for userId with the action "info".
     */
    public void getAppInfo(String userId, ApiCallback<AppInfoResponse> callback) {
        Call<AppInfoResponse> call = ApiClient.createApiService().getAppInfo(userId, "info");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Lists private chats with the action "form_limit_grouplast", bounded by maxDepth.
     */
    public Call getPrivateChatLimit(String userId, int maxDepth, ApiCallback<PrivateChatResponse> callback) {
        Call<PrivateChatResponse> call = ApiClient.createApiService().getPrivateChats(userId, maxDepth, "form_limit_grouplast");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Fetches the messages of one private chat with the action "form_limit". newOnly, maxDepth and
     * createIndex are boxed types, so the caller can pass null for any of them.
     */
    public Call getGroupChatLimit(String userId, String secKey, String storyId, Boolean newOnly, Integer maxDepth, Boolean createIndex,
                                  ApiCallback<PrivateChatResponse> callback) {
        Call<PrivateChatResponse> call = ApiClient.createApiService().getPrivateChatMessages(userId, secKey, storyId, newOnly, maxDepth, createIndex, "form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Sends a private chat message for storyId with the action "send".
     */
    public void sendMessage(String userId, String secKey, String storyId, String message, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().sendPrivateChat(userId, secKey, storyId, message, "send");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Picks the statistics endpoint from devId. A non-empty devId queries getPrivateChatStats for
     * that device, while null or "" queries getPrivateChatsStats for the whole user.
     */
    public Call getStatsOptional(String userId, String devId, ApiCallback<ChatStatResponse> callback) {
        Call<ChatStatResponse> call;
        if (!TextUtils.isEmpty(devId)) {
            call = ApiClient.createApiService().getPrivateChatStats(userId, devId, "stat");
        } else {
            call = ApiClient.createApiService().getPrivateChatsStats(userId, "stat");
        }
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Reports this device's build details together with the push registration id and devId, sent
     * as one form map.
     */
    public void registerDevice(String userId, String gfmRegId, String devId, ApiCallback<CommonResponse> callback) {
        Map<String, String> postParams = new HashMap<>();

        postParams.put("name", "ANDROID");
        postParams.put("brand", Build.BRAND);
        postParams.put("model", Build.MODEL);
        postParams.put("manufacturer", Build.MANUFACTURER);

        // Build.TIME is milliseconds since the epoch and Build.VERSION.SDK_INT is the API level.
        // Both are sent as decimal text.
        postParams.put("build_time", String.valueOf(Build.TIME));
        postParams.put("version", Build.VERSION.RELEASE);
        postParams.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        // The registration id and devId are the only values the caller supplies. Every other entry
        // comes from android.os.Build.
        postParams.put("fcm_regid", gfmRegId);
        postParams.put("a", devId);
        Call<CommonResponse> call = ApiClient.createApiService().registerDevice(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Adds no keys of its own, so the map reaches updatePublisherProfile exactly as the caller
     * built it.
     */
    public void submitForm(Map<String, Object> postParams, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().updatePublisherProfile(postParams);
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Uploads a cover image with kind "cover" and the action "file_upload". Unlike the other
     * uploads, it sends no name part and no ids, and it returns nothing.
     */
    public void uploadCover(File file, ProgressRequestBody.ProgressListener listener, ApiCallback<CommonResponse> callback) {
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "cover");
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        Call<CommonResponse> call = ApiClient.createApiService().uploadPublisherProfile(body, type, action);
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Sends userId and secKey to forgotPassword with no action word.
     */
    public void forgotPassword(String userId, String secKey, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().forgotPassword(userId, secKey);
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Logs in with userId and secKey instead of a password, then stores the returned cookie
     * exactly as loginAndStoreCookie does. Either path leaves a single cookie in PREF_COOKIE.
     */
    public Call refreshCookie(String userId, String secKey, ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .loginWithToken(userId, secKey);
        call.enqueue(new ResponseCallback<CommonResponse>(callback) {
            @Override public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // As in the login method, only the last Set-Cookie header is read, and an empty
                // one keeps the old set.
                String cookie = response.headers().get("Set-Cookie");
                if (!TextUtils.isEmpty(cookie)) {
                    HashSet<String> newCookieSet = new HashSet<>();
                    newCookieSet.add(cookie);
                    SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", newCookieSet).apply();
                }
                // Delegation comes after the cookie write, so the handler already finds the
                // refreshed cookie in preferences.
                super.onResponse(call, response);
            }
        });
        return call;
    }

    /**
     * Searches live streams that are not deleted and whose ended_at is later than the current
     * time, with the order list ["+ended_at"] and the action "search".
     */
    public void searchEndedItems(String userId, ApiCallback<JsonObject> callback) {
        JsonObject where = new JsonObject();
        where.addProperty("is_deleted", false);
        where.addProperty("ended_at", ">" + CommonUtils.toUnixSeconds(Calendar.getInstance().getTime()));
        // The ended_at value is ">" followed by CommonUtils.toUnixSeconds of the time at the call.
        // For example, a return of 1000 gives ">1000". The value is computed on every call, never
        // cached.
        Call<JsonObject> call = ApiClient.createApiService()
                .getLiveStreamsByOrder(userId, new Gson().toJson(where), 1, "[\"+ended_at\"]", "search");
        call.enqueue(new ResponseCallback<>(callback));
    }

    /**
     * Saves a latitude and longitude for storyId, together with a fixed true flag and the action
     * "save".
     */
    public Call saveLocation(String userId, String secKey, String storyId, double lat, double lng, ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService()
                .updateLiveStream(userId, secKey, storyId, lat, lng, true, "save");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves stream settings with the fixed values "720p", "30fps" and "rtmp", which callers cannot
     * change.
     */
    public Call saveStream(String userId, String secKey, ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService()
                .updateYoutubeSettings(userId, secKey, "720p", "30fps", "rtmp", "save_stream");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Starts a broadcast by sending question to updateLiveStreamStatus with the action
     * "broadcast".
     */
    public Call startBroadcast(String userId, String secKey, String question,
                               ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService().updateLiveStreamStatus(userId, secKey, question, "broadcast");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call completeBroadcast(String userId, String secKey, ApiCallback<JsonObject> callback) {
        // Uses the same endpoint and action as startBroadcast, but puts the fixed word "complete"
        // where startBroadcast puts the question.
        Call<JsonObject> call = ApiClient.createApiService().updateLiveStreamStatus(userId, secKey, "complete", "broadcast");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * whereOrder is passed before secKey, and no action word is added.
     */
    public Call fetchStreamDetails(String userId, String whereOrder, String secKey,
                                         ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService().getLiveStream(userId, whereOrder, secKey);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Requests live stream chat statistics with the action "chat_stat".
     */
    public Call getChatStats(String userId, String secKey, ApiCallback<ChatStatResponse> callback) {
        Call<ChatStatResponse> call = ApiClient.createApiService()
                .getLiveStreamStats(userId, secKey, "chat_stat");
        call.enqueue(new ResponseCallback<>(callback));
        return call;

    }

    /**
     * Fetches live stream chat answers with a fixed depth of "20" sent as text, unlike
     * getFormLimit, which takes an int depth from the caller.
     */
    public Call getChatFormLimit(String userId, String secKey, String storyId,
                                        boolean newAnswersOnly,
                                        boolean createIndex,
                                        ApiCallback<AnswerResponse> callback) {
        Call<AnswerResponse> call = ApiClient.createApiService()
                .getLiveStreamChatAnswers(userId, secKey, storyId,
                        newAnswersOnly, "20", createIndex, "chat_form_limit");
        call.enqueue(new ResponseCallback<>(callback));
        return call;

    }

    /**
     * Posts a live stream chat message with the action "chat_send". No story id is sent.
     */
    public Call sendChatMessage(String userId, String secKey, String message,
                                ApiCallback<CommonResponse> callback) {
        Call<CommonResponse> call = ApiClient.createApiService()
                .postLiveStreamChat(userId, secKey, message, "chat_send");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Builds a comment save request as a form map. Each null argument is left out entirely rather
     * than sent as an empty value.
     */
    public Call saveComment(String userId, String secKey, String adminId, String subscrId,
                          String text, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        
        if (text != null) {
            postParams.put("comment", text);
        }
        if (adminId != null) {
            postParams.put("admin_id", adminId);
        }
        if (secKey != null) {
            postParams.put("story_id", secKey);
        }
        if (subscrId != null) {
            postParams.put("subscriber_id", subscrId);
        }

        // The action key is always present, so with every optional argument null the map holds
        // only a=save_comment.
        postParams.put("a", "save_comment");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Has the same shape as saveComment, but the text goes under reply and the action is
     * "save_whisper".
     */
    public Call saveWhisper(String userId, String secKey, String adminId, 
                          String subscrId, String reply,
                          ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();

        if (reply != null) {
            postParams.put("reply", reply);
        }
        if (adminId != null) {
            postParams.put("admin_id", adminId);
        }
        if (secKey != null) {
            postParams.put("story_id", secKey);
        }
        if (subscrId != null) {
            postParams.put("subscriber_id", subscrId);
        }

        postParams.put("a", "save_whisper");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Pages through comments with the action "form_limit_comments". A non-null commentId is sent
     * as id, and asc and includeLast become "true" or "false" under the keys asc and incl.
     */
    public Call getComments(String userId, String secKey, String commentId, boolean asc, boolean includeLast,
                          ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        if (commentId != null) {
            postParams.put("id", commentId);
        }
        postParams.put("asc", String.valueOf(asc));
        postParams.put("incl", String.valueOf(includeLast));
        // The page size is fixed at 10 here and in getWhispers, so callers page by passing the
        // last id they received.
        postParams.put("limit", "10");
        postParams.put("a", "form_limit_comments");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Whisper counterpart of getComments, with the same keys and page size but the action
     * "form_limit_whispers".
     */
    public Call getWhispers(String userId, String secKey, String chatWeisperId, boolean asc, boolean includeLast,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        if (chatWeisperId != null) {
            postParams.put("id", chatWeisperId);
        }
        postParams.put("asc", String.valueOf(asc));
        postParams.put("incl", String.valueOf(includeLast));
        postParams.put("limit", "10");
        postParams.put("a", "form_limit_whispers");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Requests comment statistics, sending only the action key in the map.
     */
    public Call getCommentStats(String userId, String secKey,
                                ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "stat_comments");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Requests whisper statistics in the same shape as getCommentStats, with the action
     * "stat_whispers".
     */
    public Call getWhisperStats(String userId, String secKey,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "stat_whispers");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Builds a save request for a poll question and adds only the non-null arguments. question is
     * sent as title, allAnswers as choices, and recSubscrAnswers as category.
     */
    public Call saveQuestion(String secKey,
                             String id,
                             String question,
                             String allAnswers,
                             Boolean isPrivate,
                             String recSubscrAnswers,
                             Boolean questionType,
                             String publishedAt,
                             String coverPictureId,
                             String notification,
                             Boolean disableComments,
                             Boolean enableWhisper,
                             Boolean notify,
                             ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();

        if (id != null) {
            postParams.put("id", id);
        }
        if (question != null) {
            postParams.put("title", question);
        }
        if (allAnswers != null) {
            postParams.put("choices", allAnswers);
        }
        // Boolean values are sent as the text "true" or "false" through String.valueOf.
        if (isPrivate != null) {
            postParams.put("is_private", String.valueOf(isPrivate));
        }
        if (recSubscrAnswers != null) {
            postParams.put("category", recSubscrAnswers);
        }
        if (questionType != null) {
            // true maps to "multipoll" and false maps to "poll". A null questionType leaves the
            // key out.
            postParams.put("question_type", questionType ? "multipoll" : "poll");
        }
        if (publishedAt != null) {
            postParams.put("published_at", publishedAt);
        }
        if (coverPictureId != null) {
            postParams.put("cover_picture_id", coverPictureId);
        }
        if (notification != null) {
            postParams.put("notification", notification);
        }
        if (disableComments != null) {
            postParams.put("disable_comments", String.valueOf(disableComments));
        }
        if (enableWhisper != null) {
            postParams.put("enable_whispers", String.valueOf(enableWhisper));
        }
        if (notify != null) {
            postParams.put("notify", String.valueOf(notify));
        }
        // The action "save" is always added, so with every optional argument null the map holds
        // only a=save.
        postParams.put("a", "save");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Requests results with the action "pool_result" through getStoryDetails.
     */
    public Call getPoolResult(String userId, String secKey,
                                     ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "pool_result");
        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(userId, secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Requests statistics with the action "stat" through updateStoryFields. secKey is the only
     * value sent beside the map.
     */
    public Call getStats(String secKey,
                          ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "stat");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Sends caller-built positions as a JSON array string under positions. A null array sends only
     * the action.
     */
    public Call repositionItems(String secKey, String jsonArray,
                              ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "reposition");
        if (jsonArray != null) {
            postParams.put("positions", jsonArray);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves app metadata, sending jsonBody unchanged under meta with the action "save".
     */
    public Call saveMeta(String secKey, String jsonBody,
                                ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "save");
        if (jsonBody != null) {
            postParams.put("meta", jsonBody);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .updateAppInfo(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * saveMeta, saveCategories and saveUkmCatalog differ only in the key that carries the caller's
     * JSON text.
     */
    public Call saveCategories(String secKey, String jsonArray,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "save");
        if (jsonArray != null) {
            postParams.put("categories", jsonArray);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .updateAppInfo(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Same request as saveCategories, with the JSON text under ukm_catalog.
     */
    public Call saveUkmCatalog(String secKey, String jsonArray,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "save");
        if (jsonArray != null) {
            postParams.put("ukm_catalog", jsonArray);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .updateAppInfo(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists items whose ids are given as a JSON array string, with the action "list_in".
     */
    public Call listByStoryIds(String secKey, String jsonArray,
                               ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_in");
        postParams.put("story_ids", jsonArray);

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Searches ten per page in ["+position"] order with the action "list_search".
     * jsonObjectCategories must parse to a JSON object; a null string makes Gson return null, and
     * the loop below then throws NullPointerException.
     */
    public Call searchByCategory(String secKey, String jsonObjectCategories, Float minPosition,
                                 ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_search");

        // Builds the category filter from "key": "value" pairs; null values keep only the key
        JsonObject objCategories = new Gson().fromJson(jsonObjectCategories, JsonObject.class);
        StringBuilder filterCategory = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry: objCategories.entrySet()) {
            // Each key is written in quotes followed by a colon. For {"k":"v"}, the builder ends
            // up holding "k": "v", including the quotes.
            filterCategory.append("\"").append(entry.getKey()).append("\":");
            final JsonElement entryValue = entry.getValue();
            // A JSON null value leaves only the key and the colon, so {"k":null} gives "k":. A
            // nested object value would make getAsString throw.
            if (!entryValue.isJsonNull()) {
                filterCategory.append(" \"").append(entryValue.getAsString()).append("\"");
            }
        }

        JsonObject json = new JsonObject();
        // The built text becomes one string value, so the filter JSON carries it escaped inside
        // "category".
        json.addProperty("category", filterCategory.toString());
        if (minPosition != null) {
            // minPosition is appended as Float text. For example, 3f gives ">3.0", and a null
            // minPosition leaves position out.
            json.addProperty("position", ">" + minPosition);
        }
        postParams.put("filter", json.toString());
        postParams.put("limit", "10");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Uses the same paging, ordering and action as searchByCategory, but the filter holds the
     * title text as given.
     */
    public Call searchByTitle(String secKey, String title, Float minPosition,
                                 ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_search");

        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        if (minPosition != null) {
            json.addProperty("position", ">" + minPosition);
        }
        postParams.put("filter", json.toString());
        postParams.put("limit", "10");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Builds a published_at range only when a start is given. A start S alone yields ">=S", and
     * adding an end E yields ">=S <=E". An end without a start is ignored.
     */
    public Call searchByPublishedRange(String secKey, String startPublishedAt,
                                       String endPublishedAt, Float minPosition,
                                 ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_search");

        JsonObject filter = new JsonObject();
        if (startPublishedAt != null) {
            String publishedAt = ">=" + startPublishedAt;
            if (endPublishedAt != null) {
                publishedAt += " <=" + endPublishedAt;
            }
            filter.addProperty("published_at", publishedAt);
        }
        if (minPosition != null) {
            filter.addProperty("position", ">" + minPosition);
        }
        // With no start and no minPosition, the filter is the empty object {}.
        postParams.put("filter", filter.toString());
        postParams.put("limit", "10");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists saves for deviceId with the action "list_saves".
     */
    public Call listSaves(String secKey, String deviceId, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_saves");
        postParams.put("dev_id", deviceId);

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Records a reaction with saved_at set to "now". clearReaction sends the same request with
     * saved_at "-1".
     */
    public Call saveReactionNow(String secKey, String reaction, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("saved_at", "now");
        postParams.put("a", "save_reaction");

        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(secKey, reaction, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Identical to saveReactionNow except for the saved_at value "-1".
     */
    public Call clearReaction(String secKey, String reaction, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("saved_at", "-1");
        postParams.put("a", "save_reaction");

        Call<JsonObject> call = ApiClient.createApiService()
                .getStoryDetails(secKey, reaction, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Uploads a file of kind "loading" for id through uploadAppInfo, with no name part.
     */
    public Call uploadLoading(String id, File file, ProgressRequestBody.ProgressListener listener, ApiCallback<CommonResponse> callback) {
        ProgressRequestBody fileBody = new ProgressRequestBody(file, "multipart/form-data", listener);

        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        RequestBody type = RequestBody.create(MediaType.parse("text/plain"), "loading");
        RequestBody action = RequestBody.create(MediaType.parse("text/plain"), "file_upload");

        Call<CommonResponse> call = ApiClient.createApiService().uploadAppInfo(id, body, type, action);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Searches live streams that are not deleted, ten at a time with the order list ["+ended_at"].
     * stopId is passed to the service unchanged.
     */
    public Call searchEndingSoon(String userId, int stopId,
                               ApiCallback<JsonObject> callback) {
        JsonObject where = new JsonObject();
        where.addProperty("is_deleted", false);

        String whereJson = new Gson().toJson(where);

        Call<JsonObject> call = ApiClient.createApiService()
                .getLiveStreams(userId, whereJson, 10, "[\"+ended_at\"]", stopId, "search");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    public Call removeFromBundles(String id, String secKey, ApiCallback<JsonObject> callback) {
        Call<CommonResponse> call = ApiClient.createApiService().removeLiveStream(id, secKey, "delete");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Searches subscribers thirty per page with the order ["-subscr_expired_at"]. Only
     * categoryPosition 0 adds an expiry condition.
     */
    public Call searchExpiringSubscribers(String userId, ApiCallback<JsonObject> callback, int offset, int categoryPosition) {
        JsonObject where = new JsonObject();

        // Position 0 keeps subscribers whose subscr_expired_at is ">=" the current toUnixSeconds
        // value. Any other position sends the empty filter {} and so lists subscribers without
        // that condition.
        switch (categoryPosition) {
            case 0:
                where.addProperty("subscr_expired_at", ">=" + CommonUtils.toUnixSeconds(Calendar.getInstance().getTime()));
                break;
            default:
                break;
        }

        String json = new Gson().toJson(where);
        Map<String, String> data = new HashMap<>();
        data.put("a", "search");
        data.put("filter", json); //filter criteria
        data.put("limit", "30");
        data.put("order", "[\"-subscr_expired_at\"]");
        // offset is sent as decimal text, so starting the third page of 30 sends "60".
        data.put("offset", String.valueOf(offset));

        Call<JsonObject> call = ApiClient.createApiService()
                .getSubscribers(userId, data);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Turns a JSON array string into an id filter of alternatives, so "[1,2,3]" becomes "1 | 2 |
     * 3", and quotes around string ids are kept. jsonArray must not be null, because replace is
     * called on it directly.
     */
    public Call searchByIds(String secKey, String jsonArray, ApiCallback<JsonObject> callback) {
        JsonObject where = new JsonObject();
        where.addProperty("id", jsonArray.replace("[", "").replace("]", "").replace(",", " | "));
        Map<String, String> data = new HashMap<>();
        data.put("a", "search");
        data.put("filter", where.toString()); //filter criteria
        data.put("limit", "30");
        data.put("order", "[\"+id\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .getSubscribers(secKey, data);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists entries twenty per page with the order ["-created_at"]. Here the is_deleted value is
     * the string "!=true", not the boolean false used by the other searches.
     */
    public Call searchNotDeleted(String secKey, ApiCallback<JsonObject> callback, int offset) {
        JsonObject where = new JsonObject();
        where.addProperty("is_deleted", "!=true");

        String json = new Gson().toJson(where);
        Map<String, String> data = new HashMap<>();
        data.put("a", "search");
        data.put("filter", json); //filter criteria
        data.put("limit", "20");
        data.put("order", "[\"-created_at\"]");
        data.put("offset", String.valueOf(offset));

        Call<JsonObject> call = ApiClient.createApiService()
                .submitFeedback(secKey, data);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Runs a query with the action "analyze", passing platformWrapper and jsonOptions unchanged.
     */
    public Call analyzeItem(String userId,String secKey, String platformWrapper, String jsonOptions,
                            ApiCallback<JsonObject> callback) {
        Call<JsonObject> call = ApiClient.createApiService()
                .queryReport(userId, secKey, platformWrapper, jsonOptions, "analyze");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves monthly_price through updateAppInfo, keyed by userId. A null price sends only the
     * action.
     */
    public Call saveMonthlyPrice(String userId, String monthlyPrice,
                                 ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "save");
        if (monthlyPrice != null) {
            postParams.put("monthly_price", monthlyPrice);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .updateAppInfo(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves a bundle through getBundles with the action "save". bundleId is sent as id only when
     * non-null, and every other null argument is left out.
     */
    public Call saveBundle(String userId, String bundleId, String bundleStories,
                           String title, String description, String price, Float duration,
                           ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();

        postParams.put("a", "save");
        if (bundleId != null) {
            postParams.put("id", bundleId);
        }
        if (bundleStories != null) {
            postParams.put("bundle_stories", bundleStories);
        }
        if (title != null) {
            postParams.put("title", title);
        }
        if (description != null) {
            postParams.put("description", description);
        }
        if (price != null) {
            postParams.put("price", price);
        }
        if (duration != null) {
            // duration is sent as Float text, so 30f becomes "30.0".
            postParams.put("duration", String.valueOf(duration));
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .getBundles(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Searches bundles that are not deleted, thirty per page ordered by ["+id"]. A non-null
     * bundlesId is added as bundles_id beside the filter.
     */
    public Call searchBundles(String userId, String bundlesId,
                              ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "search");
        postParams.put("limit", "30");
        postParams.put("order", "[\"+id\"]");
        if (bundlesId != null) {
            postParams.put("bundles_id", bundlesId);
        }
        JsonObject filter = new JsonObject();
        filter.addProperty("is_deleted", false);
        postParams.put("filter", filter.toString());

        Call<JsonObject> call = ApiClient.createApiService()
                .getBundles(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Deletes a bundle through the same getBundles endpoint with the action "delete". A null
     * bundleId sends only the action.
     */
    public Call deleteBundleById(String userId, String bundleId,
                                  ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "delete");
        if (bundleId != null) {
            postParams.put("id", bundleId);
        }

        Call<JsonObject> call = ApiClient.createApiService()
                .getBundles(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Searches with the action "search_priced", thirty per page in position order. The filter
     * always requires is_deleted false and, when minPosition is given, a position above it.
     */
    public Call searchPriced(String userId, Float minPosition, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "search_priced");

        JsonObject filter = new JsonObject();
        if (minPosition != null) {
            filter.addProperty("position", ">" + minPosition);
        }
        filter.addProperty("is_deleted", false);

        postParams.put("filter", filter.toString());
        postParams.put("limit", "30");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Saves an event through updateStoryFields. secKey becomes id, the dates become Unix-second
     * text through CommonUtils.toUnixSeconds, and each null argument is left out.
     */
    public Call saveSimpleEvent(String userId, String secKey,
                                String title,
                                Date startDate,
                                Date endDate,
                                String locationName,
                                Boolean isPrivate, String recSubscr,
                                String publishedAt,
                                String coverPictureId, String jsonMeta,
                                String notification, Boolean disableComments,
                                Boolean enableWhisper, Boolean sponsored,
                                Boolean notify,
                                String price,
                                ApiCallback<JsonObject> callback) {

        Map<String, String> postParams = new HashMap<>();
        if (secKey != null) {
            postParams.put("id", secKey);
        }
        if (title != null) {
            postParams.put("title", title);
        }
        if (startDate != null) {
            // startDate and endDate are converted independently, so either one can be sent without
            // the other.
            postParams.put("event_start", String.valueOf(CommonUtils.toUnixSeconds(startDate)));
        }
        if (endDate != null) {
            postParams.put("event_end", String.valueOf(CommonUtils.toUnixSeconds(endDate)));
        }
        if (locationName != null) {
            postParams.put("event_location", locationName);
        }
        if (isPrivate != null) {
            postParams.put("is_private", String.valueOf(isPrivate));
        }
        if (recSubscr != null) {
            postParams.put("category", recSubscr);
        }
        if (publishedAt != null) {
            postParams.put("published_at", publishedAt);
        }
        if (coverPictureId != null) {
            postParams.put("cover_picture_id", coverPictureId);
        }
        if (jsonMeta != null) {
            postParams.put("meta", jsonMeta);
        }
        if (notification != null) {
            postParams.put("notification", notification);
        }
        if (disableComments != null) {
            postParams.put("disable_comments", String.valueOf(disableComments));
        }
        if (enableWhisper != null) {
            postParams.put("enable_whispers", String.valueOf(enableWhisper));
        }
        if (sponsored != null) {
            postParams.put("sponsored", String.valueOf(sponsored));
        }
        if (notify != null) {
            postParams.put("notify", String.valueOf(notify));
        }
        if (price != null) {
            postParams.put("price", price);
        }

        // The action is always "save", whatever fields were added above.
        postParams.put("a", "save");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists items whose event_start is after a fixed past moment, thirty per page in ["+position"]
     * order, optionally only past minPosition.
     */
    public Call searchUpcomingEvents(String secKey, Float minPosition, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_search");

        JsonObject filter = new JsonObject();
        // new Date(String) parses the text in the device's default time zone, so the seconds value
        // sent can differ between devices.
        filter.addProperty("event_start", ">" + CommonUtils.toUnixSeconds(new Date("1990/01/01")));
        if (minPosition != null) {
            filter.addProperty("position", ">" + minPosition);
        }
        postParams.put("filter", filter.toString());
        postParams.put("limit", "30");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService().updateStoryFields(secKey, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    // Variant of saveStoryWithSponsor that sends two extra fields
    public Call saveSponsoredStory(String userId, String secKey, String storyId,
                                   String title,
                                   Boolean isPrivate, String category,
                                   String recSubscr, String coverPictureId,
                                   String notification, Boolean disableComments,
                                   Boolean enableWhisper, String publishedAt,
                                   String eventRange,
                                   Boolean setSponsor, Boolean notify,
                                   String additionalParam, String additionalContent,
                                   String black, ApiCallback<CommonResponse> callback) {
        // additionalContent and black are placed between notify and additionalParam. setSponsor is
        // unboxed as in saveStoryWithSponsor, so a null value throws before the request is sent.
        Call<CommonResponse> call = ApiClient.createApiService()
                .updateStoryWithDescription(userId, secKey, storyId, title, isPrivate,
                        category, recSubscr, coverPictureId, notification, disableComments,
                        enableWhisper, publishedAt, eventRange,
                        setSponsor ? "{\"sponsor\":\"Billions\"}" : "{}",
                        notify,
                        additionalContent,
                        black,
                        additionalParam,
                        "save");
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * Lists catalog stories with the action "catalog_stories", thirty per page in position order,
     * optionally only past minPosition.
     */
    public Call searchCatalogStories(String userId, Float minPosition, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "catalog_stories");

        JsonObject filter = new JsonObject();
        if (minPosition != null) {
            filter.addProperty("position", ">" + minPosition);
        }
        postParams.put("filter", filter.toString());
        postParams.put("limit", "30");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }

    /**
     * The filter always requires price ">0" and the query title. It adds ukm_catalog when
     * catalogCategory is non-null, and position when minPosition is given.
     */
    public Call searchCatalogByTitle(String userId, String queryString, String catalogCategory,
                                     Float minPosition, ApiCallback<JsonObject> callback) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("a", "list_search");

        JsonObject filter = new JsonObject();
        filter.addProperty("price", ">0");
        filter.addProperty("title", queryString);
        if (catalogCategory != null) {
            filter.addProperty("ukm_catalog", catalogCategory);
        }
        if (minPosition != null) {
            filter.addProperty("position", ">" + minPosition);
        }
        postParams.put("filter", filter.toString());
        postParams.put("limit", "30");
        postParams.put("order", "[\"+position\"]");

        Call<JsonObject> call = ApiClient.createApiService()
                .updateStoryFields(userId, postParams);
        call.enqueue(new ResponseCallback<>(callback));
        return call;
    }
}
