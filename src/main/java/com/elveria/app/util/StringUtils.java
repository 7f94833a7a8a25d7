package com.elveria.app.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.elveria.lib.api.ApiClient;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers for YouTube URLs: extracting video ids, building thumbnail, info and watch URLs, and
 * fetching oEmbed details.
 */
public class StringUtils {

    // Pattern used to extract a video id from a YouTube URL.
    private static final Pattern REGEX_EXTRACT_VIDEO_ID =
            Pattern.compile(
                    "^(?:(?:https?:\\/\\/)?(?:www\\.)?)?(youtube(?:-nocookie)?\\.com|youtu\\.be)\\/.*?(?:embed|e|v|watch\\?.*?v=)?\\/?([a-z0-9_-]+)",
                    Pattern.CASE_INSENSITIVE);

    /**
     * Gson fills these fields from the oEmbed JSON keys "title" and "thumbnail_url". A key missing
     * from the response leaves its field null.
     */
    public static class VideoInfo {
        @SerializedName("title")
        public String title;

        @SerializedName("thumbnail_url")
        public String thumbnailUrl;
    }

    /**
     * Both methods have empty defaults, so a subclass overrides only the outcome it needs.
     */
    public static abstract class VideoInfoCallback{
        public void onSuccess(VideoInfo videoInfo){}
        public void onError(){}
    }

    /**
     * Extracts the video ID from a YouTube URL.
     *
     * @param videoIdOrUrl A YouTube URL.
     * @return the video ID, or null when the URL does not match.
     */
    public static String extractVideoId(String videoIdOrUrl) {
        Matcher matcher = REGEX_EXTRACT_VIDEO_ID.matcher(videoIdOrUrl);
        String videoId = null;
        if (matcher.find()) {
            videoId = matcher.group(2);
        }

        return videoId;
    }

    /**
     * Returns the url of the video thumbnail.
     *
     * @param videoId The YouTube video ID.
     * @return Url pointing to the Youtube thumbnail.
     */
    public static String buildThumbnailUrl(String videoId) {
        // The id is inserted as is. A null id becomes the text "null".
        return String.format("http://img.youtube.com/vi/%s/hqdefault.jpg", videoId);
    }

    /**
     * Returns the url of the video info.
     *
     * @param videoId The YouTube video ID
     * @return Url pointing to the information about the video
     */
    public static String buildVideoInfoUrl(String videoId) {
        return "http://www.youtube.com/get_video_info?&video_id=" + videoId;
    }

    /**
     * Parses the video info response returned from the url above.
     *
     * @return the dash mpd url.
     */
    public static String getDashManifestUrl(String response) throws UnsupportedEncodingException {
        // By appending the query to a placeholder url, Uri can parse its query parameters.
        Uri decoder = Uri.parse("http://abc.com?" + response);
        // Returns the first decoded value of the dashmpd key, or null when the response has none.
        return decoder.getQueryParameter("dashmpd");
    }

    public static String buildWatchUrl(String videoId) {
        return "http://www.youtube.com/watch?v="+videoId;
    }

    public static void fetchOEmbed(String videoUrl, final VideoInfoCallback callback){
        String youtubeOEmbedUrl = "http://www.youtube.com/oembed?url="+videoUrl+"&format=json";
        ApiClient.createAlternateService().fetchJson(youtubeOEmbedUrl).enqueue(new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                // Non-2xx replies and transport failures both end in onError. With a null callback
                // the request is still sent and its result is dropped.
                if (response.isSuccessful()) {
                    com.google.gson.JsonObject result = response.body();
                    if(callback != null) {
                        Gson gson = new Gson();
                        VideoInfo videoInfo = gson.fromJson(result, VideoInfo.class);
                        callback.onSuccess(videoInfo);
                    }
                } else {
                    if(callback != null) {
                        callback.onError();
                    }
                }
            }
            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                if(callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
