/*
 * Holds one shared, lazily created store of topics parsed from a JSON object whose "count" field
 * and "rows" array are read by parseTopics. Each parse overwrites topicsCount but appends to
 * topics, so repeated calls pile up rows while the count reflects only the latest response.
 */
package com.elveria.lib.model.manager;

import com.elveria.lib.model.TopicList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TopicsDataManager {

    public static TopicsDataManager instance;


    public int topicsCount = 0;
    public ArrayList<TopicList> topics = new ArrayList<>();

    private TopicsDataManager(){}

    public static TopicsDataManager getInstance(){
        if(instance == null){
            instance = new TopicsDataManager();
        }
        return instance;
    }

    // Gson instance reference
    Gson gson = new GsonBuilder().create();

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<TopicList> type at runtime, so
     * Gson builds TopicList elements rather than generic maps.
     */
    Type topicListType = new TypeToken<ArrayList<TopicList>>() {
    }.getType();

    public void parseTopics(JsonObject jsonObject){
        // Get 'count' of topics
        topicsCount = jsonObject.get("count").getAsInt();

        // Get the topics list JSON
        JsonElement productsJson = jsonObject.get("rows");

        // Create a list of topics from Json
        ArrayList<TopicList> productList = gson.fromJson(productsJson, topicListType);

        // Appends without clearing, so parsing two responses of 10 rows each leaves 20 entries in
        // topics while topicsCount holds only the second response's count.
        topics.addAll(productList);
    }

}
