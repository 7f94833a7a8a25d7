/*
 * Parses an AppInfoResponse with a plain Gson and then copies the top-level follower_count into
 * result.followers. When result is null, the NullPointerException is caught and the response is
 * returned without that copy.
 */
package com.elveria.lib.model.deserializer;

import com.elveria.lib.model.AppInfoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class AppInfoResponseDeserializer implements JsonDeserializer<AppInfoResponse> {

    @Override
    public AppInfoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        AppInfoResponse appinfoResponse;

        Gson gson = new Gson();
        appinfoResponse = gson.fromJson(json, typeOfT);
        try {
            appinfoResponse.result.followers = appinfoResponse.follower_count;
        } catch (NullPointerException ex) {

        }

        return appinfoResponse;
    }
}
