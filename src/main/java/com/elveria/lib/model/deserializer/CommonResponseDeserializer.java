/*
 * Parses a CommonResponse with a new Gson that has no registered adapters, so this deserializer is
 * not re-entered. It always targets CommonResponse.class and ignores typeOfT.
 */
package com.elveria.lib.model.deserializer;

import com.elveria.lib.model.CommonResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommonResponseDeserializer implements JsonDeserializer<CommonResponse> {

    @Override
    public CommonResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        CommonResponse commonResponse;

        Gson gson = new Gson();
        commonResponse = gson.fromJson(json, CommonResponse.class);

        return commonResponse;
    }
}
