/*
 * Deserializes an AnswerResponse in two passes. The first reads the whole object by plain Gson
 * reflection. The second reads the "result" object as a map from string keys to elements, turns
 * each value into an Answer and appends it to answers, dropping the keys.
 */
package com.elveria.lib.model.deserializer;

import com.elveria.lib.model.Answer;
import com.elveria.lib.model.AnswerResponse;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class AnswerResponseDeserializer implements JsonDeserializer<AnswerResponse> {

    @Override
    public AnswerResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        AnswerResponse answerResponse;

        // A new Gson without registered adapters is used instead of context, which for this type
        // would call back into this deserializer.
        Gson gson = new Gson();
        answerResponse = gson.fromJson(json, typeOfT);

        Type answerType = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> entries = gson.fromJson(json.getAsJsonObject()
                .get("result"), answerType);
        // entries is null when result is absent or JSON null, which leaves answers as the first
        // pass set it; a result that is not an object makes fromJson throw.
        if (entries != null) {
            answerResponse.answers = new ArrayList<>();

            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                Answer answer = gson.fromJson(entry.getValue(), Answer.class);
                answerResponse.answers.add(answer);
            }
        }

        return answerResponse;
    }
}
