/*
 * Calls the BillionsApi subscription endpoints, choosing the operation with the parameter "a", and
 * reports results through two callback interfaces. checkExpiry stores the returned duration in
 * SubscriptionStore, then reports the subscribed state. checkTrial fetches a trial offer and, only
 * when it has a non-empty id, chains a bonus-list request that decides whether to offer it.
 * claimBonus reports success without reading the response, and showSubscribePrompt shows a yes/no
 * dialog.
 */
package com.elveria.app.util;

import android.app.Activity;
import android.text.TextUtils;

import billions.subs.mager.R;

import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.FreeTrial;
import com.elveria.lib.model.SubscriptionsResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.payment.SubscriptionStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class FreeTrialApi {

    /**
     * Returns the Call, so the caller can cancel the request before the callback fires.
     */
    public static Call checkExpiry(final ResultCallback callback){

        Map<String,Object> params = new HashMap<>();
        params.put("a","expiry");

        return BillionsApi.getInstance().getSubscriptions(AppInfo.getId(), params, new ApiCallback<SubscriptionsResponse>() {
            @Override
            public void onSuccess(ResultWrapper<SubscriptionsResponse> result) {

                int duration_in_min = result.value.subscr_dur;

                // The duration is stored before isSubscribed is read, so the reported state comes
                // after the update.
                SubscriptionStore.setSubscriptionDuration(duration_in_min);

                callback.onExpiryChecked(SubscriptionStore.isSubscribed());
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                callback.onError(errors,t);
            }

        });

    }

    /**
     * The callback hears only onTrialAvailable, and only if the response has a trial with a
     * non-empty id that checkBonusEligibility finds unclaimed. A failed request reaches no
     * callback method.
     */
    public static Call checkTrial(final TrialCallback callback){

        Map<String,Object> params = new HashMap<>();
        params.put("a","trial_period");

        return BillionsApi.getInstance().getSubscriptions(AppInfo.getId(), params, new ApiCallback<SubscriptionsResponse>(){
            @Override
            public void onSuccess(ResultWrapper<SubscriptionsResponse> result) {

                if(result.value.result!=null && !TextUtils.isEmpty(result.value.result.id)) {
                    checkBonusEligibility(result.value.result, callback);
                }

            }

            @Override
            public void onError(String[] errors, Throwable t) {

            }
        });

    }

    /**
     * Sends "list_bonus" through the saveStoryData endpoint. The response's "result" object is
     * keyed by trial id, and a trial with no entry there is offered. For example, with {"7": ...}
     * and trial id 7, no callback is made.
     */
    private static void checkBonusEligibility(final FreeTrial trial, final TrialCallback callback) {

        Map<String,Object> params = new HashMap<>();
        params.put("a","list_bonus");

        BillionsApi.getInstance().saveStoryData(AppInfo.getId(), params, new ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(ResultWrapper<JsonObject> result) {

                JsonElement li = result.value.get("result");

                JsonObject claimedTrials = li.getAsJsonObject();
                String code = String.valueOf(trial.id);

                // An empty object means nothing was claimed, so the trial is offered without a
                // lookup.
                if(claimedTrials.entrySet().size()>0) {

                    // check if already claimed bonus
                    if(claimedTrials.get(code) == null){
                        // attach trial
                        callback.onTrialAvailable(trial);
                    }

                } else {
                    // attach trial
                    callback.onTrialAvailable(trial);
                }


            }
        });

    }

    /**
     * Any successful response counts as claimed. The response body is not read, and no Call is
     * returned for cancelling.
     */
    public static void claimBonus(final TrialCallback callback) {

        Map<String,Object> params = new HashMap<>();
        params.put("a","claim_bonus");

        BillionsApi.getInstance().getSubscriptions(AppInfo.getId(), params, new ApiCallback<SubscriptionsResponse>(){

            @Override
            public void onSuccess(ResultWrapper<SubscriptionsResponse> result) {
                callback.onClaimed();
            }

            @Override
            public void onError(String[] errors, Throwable t) {
                callback.onError(errors,t);
            }

        });

    }

    /**
     * The title comes from a string resource, the message is fixed English text, and the choice
     * goes to yesNoListener.
     */
    public static void showSubscribePrompt(Activity context, YesNoDialog.YesNoListener yesNoListener) {

        YesNoDialog yesNoDialog = new YesNoDialog(context);
        yesNoDialog.setContent(context.getString(R.string.confirmation),"You are not premium member. Continue to subscribe?",yesNoListener);
        yesNoDialog.show();

    }

    public interface TrialCallback {
        void onTrialAvailable(FreeTrial trial);
        void onClaimed();
        void onError(String[] errors, Throwable t);
    }

    public interface ResultCallback {
        void onExpiryChecked(boolean isSubscribed);
        void onError(String[] errors, Throwable t);
    }

}
