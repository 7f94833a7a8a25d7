/*
 * Builds a FeedsResponse from JSON, then expands each story into an ordered contentArray of
 * PostStoryItem entries. A header comes first, followed by either text and image items parsed from
 * content or option items parsed from choices. Picture ids are resolved against the top-level
 * "pictures" object of the same JSON by the lookup helpers, which read it through mJson.
 * deserialize sets mJson before any lookup, so the helpers rely on being called from within it.
 * Server paths become full URLs by dropping their first character and prefixing ApiConfig.baseUrl.
 */
package com.elveria.lib.model.deserializer;

import android.text.TextUtils;

import com.elveria.lib.model.Feed;
import com.elveria.lib.model.FeedsResponse;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FeedResponseDeserializer implements JsonDeserializer<FeedsResponse> {

    /**
     * Whole JSON of the current deserialize call, kept so the lookup helpers can reach "pictures";
     * each call overwrites it.
     */
    private JsonElement mJson;

    @Override
    public FeedsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        FeedsResponse feedsResponse;
        mJson = json;

        Gson gson = new Gson();
        feedsResponse = gson.fromJson(json, FeedsResponse.class);

        // With no stories, the parsed response is returned as is.
        if (feedsResponse.stories != null) {

            for (int i = 0; i < feedsResponse.stories.size(); i++) {

                Feed feed = feedsResponse.stories.get(i);

                // Turn the relative video path into a full url
                if (!TextUtils.isEmpty(feed.video)) {
                    // substring(1) drops the leading character, assumed to be "/", since baseUrl
                    // carries its own; "/v/a.mp4" becomes baseUrl + "v/a.mp4".
                    feed.video = ApiConfig.baseUrl + feed.video.substring(1);
                }

                // A fresh list replaces anything Gson put in contentArray, so the header is always
                // its first element.
                feed.contentArray = new ArrayList<>();

                // Add Header
                PostStoryItem header = new PostStoryItem(PostStoryItem.TYPE.HEADER);
                header.coverTitle = feed.title;
                // A cover id with no entry in pictures gives an empty path rather than an error.
                header.imagePath = getImageUrlById(String.valueOf(feed.cover_picture_id));
                header.id = feed.cover_picture_id;
                feed.contentArray.add(header);

                // Content that is empty or exactly "[]" counts as no content. Choices are only
                // read in that case, so a story with both keeps only the content items.
                if (!TextUtils.isEmpty(feed.content) && !feed.content.equals("[]")) {

                    // Undoes HTML-escaped quotes so the string parses as a JSON array; the
                    // "/&quot;" form becomes an escaped quote inside a string.
                    String content = feed.content.replace("/&quot;", "\\\"").replace("&quot;", "\"");

                    // Malformed content, or content that is not an array, throws out of
                    // deserialize, since nothing here catches it.
                    JsonArray contents = new JsonParser().parse(content)
                            .getAsJsonArray();

                    if (contents.size() > 0) {
                        for (int j = 0; j < contents.size(); j++) {

                            // Each element is read as a string; an object element throws.
                            String text = contents.get(j)
                                    .getAsString();

                            // The marker may appear anywhere in the text and every occurrence is
                            // removed, e.g. "bill_pic_42" becomes picture id "42" for all the
                            // lookups below.
                            if (text.contains("bill_pic_")) {
                                //image
                                PostStoryItem imageItem = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
                                String pictureId = text.replace("bill_pic_", "");
                                imageItem.imagePath = getImageUrlById(pictureId);
                                imageItem.meta = getImageMetaDataById(pictureId);
                                imageItem.ico_picture = getImageThumbailUrlById(pictureId);
                                imageItem.ico_height =getImageThumbailHeightById(pictureId);
                                imageItem.ico_width = getImageThumbailWidthById(pictureId);
                                imageItem.id = pictureId;
                                feed.contentArray.add(imageItem);

                            } else {
                                //text
                                PostStoryItem textItem = new PostStoryItem(PostStoryItem.TYPE.TEXT);
                                textItem.text = text;
                                feed.contentArray.add(textItem);
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(feed.choices)) {

                    // Unlike content, a choices parse error is caught and printed; options added
                    // before the failure stay in contentArray.
                    try {
                        JSONObject jo = new JSONObject(feed.choices);
                        Iterator iterator = jo.keys();

                        while (iterator.hasNext()) {
                            PostStoryItem imageItem = new PostStoryItem(PostStoryItem.TYPE.OPTION);

                            // Each choice key maps to an object whose label and pic_id strings
                            // become the option's label and id; pic_id also gives the image path.
                            imageItem.key = (String) iterator.next();
                            JSONObject joni = jo.getJSONObject(imageItem.key);
                            imageItem.label = joni.getString("label");
                            imageItem.id = joni.getString("pic_id");
                            imageItem.imagePath = getImageUrlById(imageItem.id);
                            feed.contentArray.add(imageItem);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return feedsResponse;
    }

    /**
     * Gives -1 when ico_height is JSON null or when any step is absent, because absent lookups
     * surface as the caught NullPointerException. Other failures, such as a pictures value that is
     * not an object, propagate.
     */
    int getImageThumbailHeightById(String id) {
        try {
            JsonObject pictures = mJson.getAsJsonObject().get("pictures").getAsJsonObject();
            JsonObject message = pictures.get(id).getAsJsonObject();
            if (!message.get("ico_height").isJsonNull()) {
                return message.get("ico_height").getAsInt();
            }
            return -1;
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Same lookup and -1 fallback as the height, for ico_width.
     */
    int getImageThumbailWidthById(String id) {
        try {
            JsonObject pictures = mJson.getAsJsonObject().get("pictures").getAsJsonObject();
            JsonObject message = pictures.get(id).getAsJsonObject();
            if (!message.get("ico_width").isJsonNull()) {
                return message.get("ico_width").getAsInt();
            }
            return -1;
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return -1;
    }


    /**
     * Empty string, not null, when there is no thumbnail; the leading character is dropped before
     * baseUrl as for videos.
     */
    String getImageThumbailUrlById(String id) {
        String path="";
        try {
            JsonObject pictures = mJson.getAsJsonObject().get("pictures").getAsJsonObject();
            JsonObject message = pictures.get(id).getAsJsonObject();
            if (!message.get("ico_picture").isJsonNull()) {
                path = message.get("ico_picture").getAsString();
                path = ApiConfig.baseUrl + path.substring(1);
            }
            return path;
        }catch (NullPointerException ex) {

            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Gives an empty string when the picture is missing or JSON null; e.g. picture "/p/1.jpg"
     * gives baseUrl + "p/1.jpg".
     */
    String getImageUrlById(String id) {
        String path="";
        try {
            JsonObject pictures = mJson.getAsJsonObject().get("pictures").getAsJsonObject();
            JsonObject message = pictures.get(id).getAsJsonObject();
            if (!message.get("picture").isJsonNull()) {
               path = message.get("picture").getAsString();
               path = ApiConfig.baseUrl + path.substring(1);
            }
            return path;
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return path;
    }

    /**
     * Unlike the URL helpers, this falls back to null rather than an empty string, and returns the
     * meta string unchanged.
     */
    String getImageMetaDataById(String id) {
        String meta =null;
        try {
            JsonObject pictures = mJson.getAsJsonObject().get("pictures").getAsJsonObject();
            JsonObject message = pictures.get(id).getAsJsonObject();
            if (!message.get("meta").isJsonNull()) {
                meta=(message.get("meta").getAsString());
            }
            return meta;
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return meta;
    }
}
