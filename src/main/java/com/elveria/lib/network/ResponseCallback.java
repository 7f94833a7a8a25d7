/*
 * Adapts Retrofit callbacks to an ApiCallback, turning each response body into onSuccess or
 * onError according to its success flag. Responses and failures for cancelled calls are dropped
 * silently.
 */
package com.elveria.lib.network;

import com.elveria.lib.model.AbstractResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T> {

    ApiCallback callback;

    public ResponseCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!call.isCanceled()) {
            // A missing body, as Retrofit gives for an unsuccessful HTTP status, is routed through
            // onFailure as a generic error.
            if (response.body() == null) {
                onFailure(call, new Throwable("Response error"));
            } else if (response.body() instanceof AbstractResponse) {
                AbstractResponse rs = (AbstractResponse) response.body();
                // On success the whole response object is wrapped, not a payload field.
                if (!rs.is_success)
                    callback.onError(rs.errors, null);
                else
                    callback.onSuccess(new ResultWrapper<>(rs));
            } else if (response.body() instanceof JsonObject) {
                // Raw JSON body: read the success flag and error list from its fields
                JsonObject rs = (JsonObject) response.body();
                // Expects is_success to be present; the errors field is optional, and errors stays
                // null when it is absent.
                boolean isSuccess = rs.get("is_success").getAsBoolean();
                String[] errors = null;
                if (rs.get("errors") != null)
                    errors = new Gson().fromJson(rs.get("errors"), String[].class);

                if (!isSuccess)
                    callback.onError(errors, null);
                else
                    callback.onSuccess(new ResultWrapper<>(rs));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!call.isCanceled()) {
            // Network or conversion failures pass no error strings, only the throwable.
            callback.onError(null, t);
        }
    }
}
