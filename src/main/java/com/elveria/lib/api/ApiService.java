/*
 * Declares the Retrofit endpoints that ApiClient resolves against the API base URL. Each method
 * returns an unexecuted Call whose body the client's Gson converter decodes: the four types with
 * registered deserializers go through custom parsing, and JsonObject results stay raw. Most
 * endpoints are form-encoded POSTs with the app id in the path. Several methods share one path and
 * differ only in the fields they send, including "a". Multipart methods send a file part beside
 * plain parts. Paths beginning with "/" resolve from the host root, not beneath the base URL's
 * path.
 */
package com.elveria.lib.api;

import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.ChatStatResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.PrivateChatResponse;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * If this is the first response with Set-Cookie while no cookies are stored, the client keeps
     * them and attaches them to every later request.
     */
    @FormUrlEncoded
    @POST("login")
    Call<CommonResponse> login(@Field("email") String email,
                               @Field("pass") String password);

    /**
     * The parameter named email fills the "ident" field and the one named value fills "email", so
     * callers must follow this mapping rather than the names.
     */
    @FormUrlEncoded
    @POST("login/forgot")
    Call<CommonResponse> forgotPassword(@Field("ident") String email,
                                        @Field("email") String value);

    /**
     * Sends a POST with no form fields at all; the session travels only in the Cookie header the
     * attach interceptor adds.
     */
    @POST("logout")
    Call<CommonResponse> logout();

    @FormUrlEncoded
    @POST("login/token")
    Call<CommonResponse> loginWithToken(@Field("access_token") String token,
                                        @Field("from") String from);
    /**
     * Shares its path with updateAppInfo and uploadAppInfo; the reply is decoded by the registered
     * AppInfoResponse deserializer.
     */
    @FormUrlEncoded
    @POST("admin/app_info/{app_id}")
    Call<AppInfoResponse> getAppInfo(@Path("app_id") String appId,
                                     @Field("a") String action);

    /**
     * limit and offset are boxed, so passing null omits them from the body.
     * updateChatScheduleDetails and updateChatSchedule post to this same path.
     */
    @FormUrlEncoded
    @POST("admin/chat_schedules/{app_id}")
    Call<JsonObject> getChatSchedules(@Path("app_id") String appId,
                                      @Field("limit") Integer limit,
                                      @Field("offset") Integer offset,
                                      @Field("filter") String filter,
                                      @Field("order") String order,
                                      @Field("a") String action);

    /**
     * Each map entry becomes one form field. Retrofit rejects a null key or value with
     * IllegalArgumentException when the call is built.
     */
    @FormUrlEncoded
    @POST("admin/subscribers/{app_id}")
    Call<JsonObject> getSubscribers(@Path("app_id") String appId,
                                    @FieldMap Map<String, String> params);

    /**
     * The map supplies every field; the reply is decoded as a CommonResponse through its custom
     * deserializer.
     */
    @FormUrlEncoded
    @POST("admin/devices/{app_id}")
    Call<CommonResponse> registerDevice(@Path("app_id") String appId,
                                        @FieldMap Map<String, String> params);

    /**
     * Free-form field map; the raw JsonObject reply is left for the caller to read.
     */
    @FormUrlEncoded
    @POST("admin/feedback/{app_id}")
    Call<JsonObject> submitFeedback(@Path("app_id") String appId,
                                    @FieldMap Map<String, String> params);

    /**
     * Field map in, raw JsonObject out, with no typed model between.
     */
    @FormUrlEncoded
    @POST("admin/bundles/{app_id}")
    Call<JsonObject> getBundles(@Path("app_id") String appId,
                                @FieldMap Map<String, String> params);

    /**
     * Shares its path with updateStory, updateStoryWithDescription and uploadStoryFile, but takes
     * any set of fields as a map.
     */
    @FormUrlEncoded
    @POST("admin/stories/{app_id}")
    Call<JsonObject> updateStoryFields(@Path("app_id") String appId,
                                @FieldMap Map<String, String> params);

    /**
     * The leading slash makes this path resolve from the host root. The path segment is singular
     * "story", unlike the "stories" endpoints.
     */
    @FormUrlEncoded
    @POST("/admin/story/{app_id}/{story_id}")
    Call<JsonObject> getStoryDetails(@Path("app_id") String appId,
                                     @Path("story_id") String storyId,
                                     @FieldMap Map<String, String> params);
    /**
     * Null fields are left out of the body. Booleans are sent as "true" or "false", and the
     * trailing a field is posted like any other.
     */
    @FormUrlEncoded
    @POST("admin/stories/{app_id}")
    Call<CommonResponse> updateStory(@Path("app_id") String appId,
                                @Field("id") String storyId,
                                @Field("title") String title,
                                @Field("content") String content,
                                @Field("is_private") Boolean isPrivate,
                                @Field("category") String category,
                                @Field("published_at") String publishedAt,
                                @Field("cover_picture_id") String coverPictureId,
                                @Field("notification") String notification,
                                @Field("disable_comments") Boolean disableComments,
                                @Field("enable_whispers") Boolean enableWhispers,
                                @Field("youtube") String youtube,
                                @Field("meta") String meta,
                                @Field("sponsored") String sponsored,
                                @Field("notify") Boolean notify,
                                @Field("price") String price,
                                @Field("a") String a);

    /**
     * Same path and fields as updateStory, plus description and ukm_catalog.
     */
    @FormUrlEncoded
    @POST("admin/stories/{app_id}")
    Call<CommonResponse> updateStoryWithDescription(@Path("app_id") String appId,
                                     @Field("id") String storyId,
                                     @Field("title") String title,
                                     @Field("content") String content,
                                     @Field("is_private") Boolean isPrivate,
                                     @Field("category") String category,
                                     @Field("published_at") String publishedAt,
                                     @Field("cover_picture_id") String coverPictureId,
                                     @Field("notification") String notification,
                                     @Field("disable_comments") Boolean disableComments,
                                     @Field("enable_whispers") Boolean enableWhispers,
                                     @Field("youtube") String youtube,
                                     @Field("meta") String meta,
                                     @Field("sponsored") String sponsored,
                                     @Field("notify") Boolean notify,
                                     @Field("price") String price,
                                     @Field("description") String description,
                                     @Field("ukm_catalog") String ukmCatalog,
                                     @Field("a") String a);



    /**
     * The unnamed file part must carry its own form name and filename. A ProgressRequestBody can
     * serve as its body to report upload progress.
     */
    @Multipart
    @POST("admin/pictures/{app_id}/{story_id}")
    Call<CommonResponse> uploadPicture(@Path("app_id") String appId,
                                       @Path("story_id") String storyId,
                                       @Part MultipartBody.Part file,
                                       @Part("key") RequestBody pictureId,
                                       @Part("id") RequestBody storyIdPart,
                                       @Part("a") RequestBody a);


    /**
     * Same path as uploadPicture, but form-encoded, with meta sent in place of a file.
     */
    @FormUrlEncoded
    @POST("admin/pictures/{app_id}/{story_id}")
    Call<CommonResponse> updatePicture(@Path("app_id") String appId,
                                       @Path("story_id") String storyId,
                                       @Field("key") String pictureId,
                                       @Field("id") String storyIdPart,
                                       @Field("meta") String meta,
                                       @Field("a") String a);

    /**
     * Same shape as uploadPicture, posted under the medias path instead.
     */
    @Multipart
    @POST("admin/medias/{app_id}/{story_id}")
    Call<CommonResponse> uploadMedia(@Path("app_id") String appId,
                                       @Path("story_id") String storyId,
                                       @Part MultipartBody.Part file,
                                       @Part("key") RequestBody mediaId,
                                       @Part("id") RequestBody storyIdPart,
                                       @Part("a") RequestBody a);

    /**
     * price is a primitive float, so it is always sent, as Java prints it: 10 becomes "10.0" and
     * 9.5 becomes "9.5".
     */
    @FormUrlEncoded
    @POST("admin/medias/{app_id}/{story_id}")
    Call<CommonResponse> updateMedia(@Path("app_id") String appId,
                                       @Path("story_id") String storyId,
                                       @Field("key") String mediaId,
                                       @Field("id") String storyIdPart,
                                       @Field("meta") String meta,
                                       @Field("price") float price,
                                       @Field("currency") String currency,
                                       @Field("description") String description,
                                       @Field("title") String title,
                                       @Field("a") String a);

    /**
     * limit is a primitive int and always sent. PrivateChatResponse has no custom deserializer, so
     * it is read reflectively with snake_case keys.
     */
    @FormUrlEncoded
    @POST("admin/private_chats/{app_id}")
    Call<PrivateChatResponse> getPrivateChats(@Path("app_id") String appId,
                                              @Field("limit") int limit,
                                              @Field("a") String a);



    /**
     * asc and incl are boxed and omitted when null, while limit is always sent; id names a message
     * within the chat.
     */
    @FormUrlEncoded
    @POST("admin/private_chat/{app_id}/{subscriber_id}")
    Call<PrivateChatResponse> getPrivateChatMessages(@Path("app_id") String appId,
                                                     @Path("subscriber_id") String subscriberId,
                                                     @Field("id") String messageId,
                                                     @Field("asc") Boolean asc,
                                                     @Field("limit") int limit,
                                                     @Field("incl") Boolean incl,
                                                     @Field("a") String a);

    /**
     * Shares its path with getPrivateChatMessages and getPrivateChatStats, differing only in the
     * fields sent.
     */
    @FormUrlEncoded
    @POST("admin/private_chat/{app_id}/{subscriber_id}")
    Call<CommonResponse> sendPrivateChat(@Path("app_id") String appId,
                                                 @Path("subscriber_id") String subscriberId,
                                                 @Field("admin_id") String adminId,
                                                 @Field("chat") String chat,
                                                 @Field("a") String a);

    /**
     * ChatStatResponse is decoded reflectively, as no deserializer is registered for it.
     */
    @FormUrlEncoded
    @POST("admin/private_chat/{app_id}/{subscriber_id}")
    Call<ChatStatResponse> getPrivateChatStats(@Path("app_id") String appId,
                                        @Path("subscriber_id") String subscriberId,
                                        @Field("a") String a);

    /**
     * Posts to the same path as getPrivateChats but returns chat stats.
     */
    @FormUrlEncoded
    @POST("admin/private_chats/{app_id}")
    Call<ChatStatResponse> getPrivateChatsStats(@Path("app_id") String appId,
                                        @Field("a") String a);


    /**
     * sched_id is a path segment here, while the live-stream endpoints send it as a form field.
     */
    @FormUrlEncoded
    @POST("admin/public_chat/{app_id}/{sched_id}")
    Call<ChatStatResponse> getPublicChatStats(@Path("app_id") String appId,
                                        @Path("sched_id") String sched_id,
                                        @Field("a") String a);

    /**
     * started_at and ended_at go as strings exactly as given, with no conversion.
     */
    @FormUrlEncoded
    @POST("admin/chat_schedules/{app_id}")
    Call<CommonResponse> updateChatScheduleDetails(@Path("app_id") String appId,
                                        @Field("id") String id,
                                        @Field("title") String title,
                                        @Field("content") String content,
                                        @Field("started_at") String started_at,
                                        @Field("ended_at") String ended_at,
                                        @Field("a") String a);

    /**
     * Sends only id and a to the chat-schedules path.
     */
    @FormUrlEncoded
    @POST("admin/chat_schedules/{app_id}")
    Call<CommonResponse> updateChatSchedule(@Path("app_id") String appId,
                                                   @Field("id") String id,
                                                   @Field("a") String a);

    /**
     * Decoded by the registered AnswerResponse deserializer; asc and incl are skipped when null.
     */
    @FormUrlEncoded
    @POST("admin/public_chat/{app_id}/{sched_id}")
    Call<AnswerResponse> getPublicChatAnswers(@Path("app_id") String appId,
                                              @Path("sched_id") String sched_id,
                                              @Field("id") String id,
                                              @Field("asc") Boolean asc,
                                              @Field("limit") int limit,
                                              @Field("incl") Boolean incl,
                                              @Field("a") String a);

    /**
     * Reply comes back as a raw JsonObject rather than a typed response.
     */
    @FormUrlEncoded
    @POST("admin/public_chat/{app_id}/{sched_id}")
    Call<JsonObject> replyToPublicChat(@Path("app_id") String appId,
                                           @Path("sched_id") String sched_id,
                                           @Field("id") String id,
                                           @Field("reply") String reply,
                                           @Field("a") String a);

    /**
     * The key part is filled from the parameter named fileType; the story id travels as a part,
     * not in the path.
     */
    @Multipart
    @POST("admin/stories/{app_id}")
    Call<CommonResponse> uploadStoryFile(@Path("app_id") String appId,
                                        @Part MultipartBody.Part file,
                                        @Part("key") RequestBody fileType,
                                        @Part("id") RequestBody storyIdPart,
                                        @Part("a") RequestBody a);


    /**
     * Field map posted to the app-info path shared with getAppInfo.
     */
    @FormUrlEncoded
    @POST("admin/app_info/{app_id}")
    Call<JsonObject> updateAppInfo(@Path("app_id") String appId,
                                       @FieldMap Map<String, String> params);

    /**
     * Multipart upload to the same app-info path, with the key part naming what is uploaded.
     */
    @Multipart
    @POST("admin/app_info/{app_id}")
    Call<CommonResponse> uploadAppInfo(@Path("app_id") String appId,
                                         @Part MultipartBody.Part file,
                                         @Part("key") RequestBody key,
                                         @Part("a") RequestBody a);

    /**
     * groups, aggs and filters are sent as plain strings; the path segment is "admin" twice.
     */
    @FormUrlEncoded
    @POST("admin/admin/{app_id}")
    Call<JsonObject> queryReport(@Path("app_id") String appId,
                                  @Field("groups") String groups,
                                  @Field("aggs") String aggs,
                                  @Field("filters") String filters,
                                  @Field("a") String a);

    /**
     * Has no app id in the path, unlike the admin endpoints.
     */
    @Multipart
    @POST("publisher/profile")
    Call<CommonResponse> uploadPublisherProfile(@Part MultipartBody.Part file,
                                       @Part("key") RequestBody key,
                                       @Part("a") RequestBody a);

    /**
     * Each Object value is turned into its string form, so Boolean.TRUE is sent as "true".
     */
    @FormUrlEncoded
    @POST("publisher/profile")
    Call<CommonResponse> updatePublisherProfile(@FieldMap Map<String, Object> params);

    //Live Streaming
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> getLiveStreams(@Path("app_id") String appId,
                                          @Field("filter") String filter,
                                          @Field("limit") Integer limit,
                                          @Field("order") String order,
                                          @Field("offset") Integer offset,
                                          @Field("a") String a);

    /**
     * Same fields as getLiveStreams except offset, all posted to the same root-relative path.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> getLiveStreamsByOrder(@Path("app_id") String appId,
                                          @Field("filter") String filter,
                                          @Field("limit") Integer limit,
                                          @Field("order") String order,
                                          @Field("a") String a);

    /**
     * Primitive doubles are always sent. A value such as 1700000000.0 goes out as "1.7E9", because
     * Java prints doubles of 10^7 or more in scientific notation.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> updateLiveStream(@Path("app_id") String appId,
                                        @Field("id") String id,
                                        @Field("name") String name,
                                        @Field("started_at") double started_at,
                                        @Field("ended_at") double ended_at,
                                        @Field("is_portrait") boolean is_portrait,
                                        @Field("a") String a);

    /**
     * The three YouTube settings are sent as strings, and any that are null are left out.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> updateYoutubeSettings(@Path("app_id") String appId,
                                        @Field("id") String id,
                                        @Field("youtube_stream_resolution") String youtube_stream_resolution,
                                          @Field("youtube_stream_framerate") String youtube_stream_framerate,
                                          @Field("youtube_stream_ingestion") String youtube_stream_ingestion,
                                          @Field("a") String a);

    /**
     * sched_id travels as a field, not in the path. Here limit is a String, while the public-chat
     * method uses an int.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<AnswerResponse> getLiveStreamChatAnswers(@Path("app_id") String appId,
                                              @Field("sched_id") String id,
                                              @Field("id") String last_answer_id,
                                              @Field("asc") Boolean asc,
                                              @Field("limit") String limit,
                                              @Field("incl") Boolean incl,
                                              @Field("a") String a);

    /**
     * status is a free string, posted with the stream id.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> updateLiveStreamStatus(@Path("app_id") String appId,
                                        @Field("id") String id,
                                        @Field("status") String status,
                                        @Field("a") String a);

    /**
     * Fetches one stream by id; the reply is a raw JsonObject.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<JsonObject> getLiveStream(@Path("app_id") String appId,
                                        @Field("id") String id,
                                        @Field("a") String a);

    /**
     * Posts to the live-stream path with sched_id as a form field and returns ChatStatResponse.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<ChatStatResponse> getLiveStreamStats(@Path("app_id") String appId,
                                           @Field("sched_id") String sched_id,
                                           @Field("a") String a);

    /**
     * Posts the chat text for the given sched_id.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<CommonResponse> postLiveStreamChat(@Path("app_id") String appId,
                                            @Field("sched_id") String sched_id,
                                            @Field("chat") String chat,
                                            @Field("a") String a);

    /**
     * Sends only id and a to the live-stream path.
     */
    @FormUrlEncoded
    @POST("/admin/live_stream/{app_id}")
    Call<CommonResponse> removeLiveStream(@Path("app_id") String appId,
                                            @Field("id") String id,
                                            @Field("a") String a);


}
