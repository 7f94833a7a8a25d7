/*
 * Sends stored billing tokens to the server for purchase verification from a background
 * IntentService. requestBillingSync starts the service with the stored Subscriber's id when a
 * logged id and a Subscriber both exist. onHandleIntent routes the "tbl_billing" action to
 * sendBillingTokens, which loads that subscriber's tokens and posts them one at a time. Each
 * request starts only after the previous one succeeds.
 */
package com.elveria.lib.misc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elveria.lib.misc.BillingTables.BillingToken;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Subscriber;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

public class MiscService extends IntentService {
    BillingStore billingStore;
    /**
     * Index of the token currently in flight, shared between sendBillingTokens and its callback.
     */
    private int billingIndex;

    public MiscService() {
        super("MiscService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (billingStore == null) {
            billingStore = BillingStore.getInstance(getApplicationContext());
        }
        if (intent != null) {
            String method = intent.getStringExtra("a");
            if (TextUtils.equals(method, "tbl_billing")) {
                String subId = intent.getStringExtra("sub_id");
                sendBillingTokens(subId);
            }
        }
    }

    /**
     * Example with three tokens: index 0 is sent first; each success marks the current token sent
     * and sends the first unsent one, so after the third success the log reports 3 sent. An error
     * logs and ends the chain, leaving later tokens unsent in this run.
     */
    public void sendBillingTokens(final String subId) {
        if (!TextUtils.isEmpty(subId)) {
            final ArrayList<BillingToken> tokens = billingStore.loadTokens(subId);
            if (tokens != null && tokens.size() > 0) {
                ApiCallback<JsonObject> callback = new ApiCallback<JsonObject>() {
                    @Override
                    public void onSuccess(ResultWrapper<JsonObject> response) {
                        tokens.get(billingIndex).sent = true;
                        for (int i = 0; i < tokens.size(); i++) {
                            if (!tokens.get(i).sent) {
                                billingIndex = i;
                                // The same callback is passed on, so the next success continues
                                // the scan from the start of the list.
                                sendToken(tokens.get(billingIndex), this);
                                return;
                            }
                        }
                        Log.d("MiscService", tokens.size() + " Billing Tokens sent.");
                    }
                    @Override
                    public void onError(String[] errors, Throwable t) {
                        Log.e("MiscService", Arrays.toString(errors));
                    }
                };
                billingIndex = 0;
                sendToken(tokens.get(billingIndex), callback);
            } else {
                Log.d("MiscService", "No Billing Token saved");
            }
        } else {
            Log.d("MiscService", "No Billing Token saved");
        }
    }

    private void sendToken(BillingToken token, ApiCallback<JsonObject> callback) {
        BillionsApi api = BillionsApi.getInstance();
        api.verifyGooglePurchase(AppInfo.getId(), token.productId, token.productToken, callback);
    }

    /**
     * Does nothing unless both a "logged_id" string and a Subscriber are stored.
     */
    public static void requestBillingSync(Context context) {
        Subscriber sub = SharedPrefs.getInstance().getObject(Subscriber.class);
        String id = SharedPrefs.getInstance().getString("logged_id", null);
        boolean isLogged = id != null;
        if (isLogged && sub != null) {
            Intent intent = new Intent(context, MiscService.class);
            intent.putExtra("a", "tbl_billing");
            intent.putExtra("sub_id", sub.id);
            context.startService(intent);
        }
    }
}
