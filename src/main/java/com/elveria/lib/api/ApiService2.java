/*
 * Retrofit declarations of the library's HTTP calls. TrackerService obtains an implementation
 * through ApiClient.createAlternateService, and Retrofit builds each request from the annotations.
 * Most methods are form-encoded POSTs with an app_id path segment. Several share one path and are
 * told apart only by the fields they send, chiefly the "a" action value, and by the type the reply
 * is parsed into.
 */
package com.elveria.lib.api;

import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CheckLoginResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChatResponse;
import com.elveria.lib.model.ScheduleResponse;
import com.elveria.lib.model.SubscriberResponse;
import com.elveria.lib.model.SubscriptionsResponse;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService2 {
    @GET
    Call<ResponseBody> fetchBinary(@Url String url);

    @GET
    Call<ResponseBody> fetchRaw(@Url String url);

    /**
     * The body is parsed into a JsonObject by whatever converter the Retrofit instance registers.
     */
    @GET
    Call<JsonObject> fetchJson(@Url String url);

    @GET
    Call<CommonResponse> fetchUrl(@Url String url);

    /**
     * Paths without a leading slash resolve under the base URL's own path.
     */
    @FormUrlEncoded
    @POST("app_info/{app_id}")
    Call<AppInfoResponse> getAppInfo(@Path("app_id") String appId,
                                     @Field("a") String action);

    /**
     * The leading slash resolves against the host root and drops any path the base URL has, unlike
     * "chat_schedules/{app_id}". Null Integer or String fields are left out of the form, so
     * filter, term or offset can be omitted by passing null.
     */
    @FormUrlEncoded
    @POST("/live_stream/{app_id}")
    Call<JsonObject> getLiveStreams(@Path("app_id") String appId,
                                    @Field("filter") String filter,
                                    @Field("limit") Integer limit,
                                    @Field("order") String order,
                                    @Field("dev_id") String devId,
                                    @Field("term") String term,
                                    @Field("offset") Integer offset,
                                    @Field("a") String action);

    /**
     * Same path as getLiveStreams; only the fields sent and the reply type differ.
     */
    @FormUrlEncoded
    @POST("/live_stream/{app_id}")
    Call<ChatStatResponse> getLiveStreamStat(@Path("app_id") String appId,
                                             @Field("sched_id") String schedId,
                                             @Field("dev_id") String devId,
                                             @Field("a") String action);

    /**
     * limit is a String here and a number elsewhere, but in the form body both are plain text.
     */
    @FormUrlEncoded
    @POST("/live_stream/{app_id}")
    Call<AnswerResponse> getLiveStreamChat(@Path("app_id") String appId,
                                           @Field("sched_id") String schedId,
                                           @Field("dev_id") String devId,
                                           @Field("id") String msgId,
                                           @Field("asc") Boolean asc,
                                           @Field("limit") String limit,
                                           @Field("incl") Boolean incl,
                                           @Field("a") String action);

    @FormUrlEncoded
    @POST("/live_stream/{app_id}")
    Call<CommonResponse> postLiveStreamChat(@Path("app_id") String appId,
                                            @Field("sched_id") String schedId,
                                            @Field("dev_id") String devId,
                                            @Field("chat") String chat,
                                            @Field("a") String action);

    @FormUrlEncoded
    @POST("chat_schedules/{app_id}")
    Call<ScheduleResponse> getScheduleList(@Path("app_id") String appId,
                                           @Field("limit") Integer limit,
                                           @Field("filter") String filter,
                                           @Field("order") String order,
                                           @Field("a") String action);

    /**
     * Shares its path with getScheduleList, adds an offset field, and returns raw JSON instead of
     * a typed model.
     */
    @FormUrlEncoded
    @POST("chat_schedules/{app_id}")
    Call<JsonObject> getChatSchedules(@Path("app_id") String appId,
                                      @Field("limit") Integer limit,
                                      @Field("offset") Integer offset,
                                      @Field("filter") String filter,
                                      @Field("order") String order,
                                      @Field("a") String action);

    @FormUrlEncoded
    @POST("public_chat/{app_id}/{sched_id}")
    Call<ChatStatResponse> getPublicChatStat(@Path("app_id") String appId,
                                             @Path("sched_id") String schedId,
                                             @Field("a") String action);

    /**
     * Given the same arguments, this builds the same request as getPublicChatStat; only the type
     * the reply is parsed into differs.
     */
    @FormUrlEncoded
    @POST("public_chat/{app_id}/{sched_id}")
    Call<AnswerResponse> getPublicChatAnswer(@Path("app_id") String appId,
                                             @Path("sched_id") String schedId,
                                             @Field("a") String action);

    /**
     * limit is a primitive int, so it is always sent, unlike the nullable Boolean fields.
     */
    @FormUrlEncoded
    @POST("public_chat/{app_id}/{sched_id}")
    Call<AnswerResponse> getPublicChatMessages(@Path("app_id") String appId,
                                               @Path("sched_id") String schedId,
                                               @Field("id") String id,
                                               @Field("limit") int limit,
                                               @Field("asc") Boolean asc,
                                               @Field("incl") Boolean incl,
                                               @Field("a") String action);

    @FormUrlEncoded
    @POST("public_chat/{app_id}/{sched_id}")
    Call<CommonResponse> postQuestion(@Path("app_id") String appId,
                                      @Path("sched_id") String schedId,
                                      @Field("question") String question,
                                      @Field("a") String action);

    /**
     * The form keys differ from the parameter names: accountKitToken goes out as "email" and
     * fingerPrint as "pass".
     */
    @FormUrlEncoded
    @POST("login/phone/{app_id}")
    Call<CommonResponse> loginWithPhone(@Path("app_id") String appId,
                                        @Field("email") String accountKitToken,
                                        @Field("pass") String fingerPrint);

    /**
     * verified is sent under the key "from".
     */
    @FormUrlEncoded
    @POST("login/token/{app_id}")
    Call<CommonResponse> loginWithToken(@Path("app_id") String appId,
                                        @Field("access_token") String accessToken,
                                        @Field("from") String verified);

    @FormUrlEncoded
    @POST("private_chat/{app_id}")
    Call<ChatStatResponse> getPrivateChatStat(@Path("app_id") String appId,
                                              @Field("dev_id") String devId,
                                              @Field("a") String action);

    /**
     * devId1 is sent under "id", beside devId under "dev_id".
     */
    @FormUrlEncoded
    @POST("private_chat/{app_id}")
    Call<PrivateChatResponse> getPrivateChat(@Path("app_id") String appId,
                                             @Field("dev_id") String devId,
                                             @Field("id") String devId1,
                                             @Field("limit") int limit,
                                             @Field("asc") Boolean asc,
                                             @Field("incl") Boolean incl,
                                             @Field("a") String action);


    /**
     * token is sent under the key "id".
     */
    @FormUrlEncoded
    @POST("private_chat/{app_id}")
    Call<CommonResponse> postPrivateChat(@Path("app_id") String appId,
                                         @Field("id") String token,
                                         @Field("chat") String chat,
                                         @Field("dev_id") String devId,
                                         @Field("a") String action);

    @FormUrlEncoded
    @POST("profile/{app_id}")
    Call<CheckLoginResponse> checkLogin(@Path("app_id") String appId,
                                        @Field("a") String action);

    @FormUrlEncoded
    @POST("profile/{app_id}")
    Call<SubscriberResponse> getSubscriber(@Path("app_id") String appId,
                                           @Field("a") String action);

    @Multipart
    @POST("profile/{app_id}")
    Call<CommonResponse> uploadProfileAvatar(@Path("app_id") String appId,
                                             @Part MultipartBody.Part avatar,
                                             @Part("key") RequestBody key,
                                             @Part("a") RequestBody action);

    /**
     * Sends only the action field, with no value for the field being set.
     */
    @FormUrlEncoded
    @POST("profile/{app_id}")
    Call<CommonResponse> setProfileField(@Path("app_id") String appId,
                                         @Field("a") String action);

    /**
     * Map values become form text through Retrofit's string conversion (toString by default), and
     * a null key or value makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("profile/{app_id}")
    Call<SubscriberResponse> updateProfile(@Path("app_id") String appId, @FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("subscriptions/{app_id}")
    Call<SubscriptionsResponse> getSubscriptions(@Path("app_id") String appId, @FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("subscriptions/{app_id}")
    Call<JsonObject> postSubscriptions(@Path("app_id") String appId, @FieldMap Map<String, Object> params);

    /**
     * The story id goes into the path, so it must not be null.
     */
    @FormUrlEncoded
    @POST("story/{app_id}/{story_id}")
    Call<JsonObject> postStoryEvent(@Path("app_id") String appId,
                                    @Path("story_id") String storyId,
                                    @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("devices/{app_id}")
    Call<CommonResponse> registerDevice(@Path("app_id") String appId,
                                        @FieldMap Map<String, String> params);

    /**
     * The only form POST here without an app_id path segment.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<JsonObject> sendFeedback(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bundles/{app_id}")
    Call<JsonObject> postBundles(@Path("app_id") String appId,
                                 @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("purchases/{app_id}")
    Call<JsonObject> postPurchases(@Path("app_id") String appId,
                                   @FieldMap Map<String, String> params);

    /**
     * TrackerService calls this with the fields a, dev_id and lines, and treats the upload as
     * accepted only when the JSON reply has is_success true.
     */
    @FormUrlEncoded
    @POST("analytics/{app_id}")
    Call<JsonObject> postAnalytics(@Path("app_id") String appId,
                                   @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("stories/{app_id}")
    Call<JsonObject> postStories(@Path("app_id") String appId,
                                 @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("subscribers/{app_id}")
    Call<JsonObject> postSubscribers(@Path("app_id") String appId,
                                     @FieldMap Map<String, String> params);
}
