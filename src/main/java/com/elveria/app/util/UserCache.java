/*
 * Checks login through BillionsApi and keeps a JSON object of subscribers, keyed by actor, in
 * SharedPrefs under "subscriber_list". getSubscriber parses that stored object on each call and
 * falls back to an "Anonymous" Subscriber. saveSubscriberList merges incoming entries so that
 * stored entries are never overwritten.
 */
package com.elveria.app.util;

import android.text.TextUtils;

import com.elveria.lib.model.CheckLoginResponse;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class UserCache {

    static Gson gson = new Gson();

    /**
     * The user counts as logged in when the response's actor is non-empty. The returned Call lets
     * the caller cancel the request.
     */
    public static Call checkLogin(String linkHash, final LoginCallback callback){

        return BillionsApi.getInstance().checkLogin(linkHash, new ApiCallback<CheckLoginResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CheckLoginResponse> result) {

                if(!TextUtils.isEmpty(result.value.actor)){
                    callback.onLoginChecked(true);
                } else {
                    callback.onLoginChecked(false);
                }

            }

            @Override
            public void onError(String[] errors, Throwable t) {
                callback.onError(errors, t);
            }
        });

    }

    public interface LoginCallback {
        void onLoginChecked(boolean isLoggedIn);
        void onError(String[] errors, Throwable t);
    }

    /**
     * A missing list, or an actor with no entry, yields a new Subscriber with full_name
     * "Anonymous" instead of null.
     */
    public static Subscriber getSubscriber(String actor) {

        Subscriber subscriber;
        JsonObject subscriberList = getSubscriberList();

        if(subscriberList != null && subscriberList.get(actor)!=null) {
            subscriber = gson.fromJson(subscriberList.get(actor).getAsJsonObject(),Subscriber.class);
        } else {
            subscriber = new Subscriber();
            subscriber.full_name = "Anonymous";
        }

        return subscriber;
    }

    /**
     * Returns null when nothing has been stored yet.
     */
    public static JsonObject getSubscriberList(){
        String json = SharedPrefs.getInstance().getString("subscriber_list",null);
        JsonObject subscriberList = null;
        if(json!=null) subscriberList = gson.fromJson(json,JsonObject.class);
        return subscriberList;
    }

    /**
     * Example: saved {a:1} and incoming {a:2, b:3} store {a:1, b:3}. When nothing is saved yet,
     * the incoming object is stored as it is.
     */
    public static void saveSubscriberList(JsonObject incomingList){

        String savedListJson = SharedPrefs.getInstance().getString("subscriber_list",null);

        if(savedListJson!=null){

            Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();

            Map<String,JsonElement> savedMap = gson.fromJson(savedListJson,type);
            Map<String,JsonElement> incomingMap = gson.fromJson(incomingList,type);

            // keep saved entries, only add keys that are not stored yet
            Set<Map.Entry<String, JsonElement>> s = incomingMap.entrySet();
            for (Map.Entry<String, JsonElement> entry:s){
                if(savedMap.get(entry.getKey())==null) savedMap.put(entry.getKey(),entry.getValue());
            }

            savedListJson = gson.toJson(savedMap,type);
            SharedPrefs.getInstance().putString("subscriber_list",savedListJson);

        } else {
            SharedPrefs.getInstance().putString("subscriber_list",incomingList.toString());
        }

    }

}
