package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseInstanceId. The token is created here (no Google server is
 * reached) once per install and kept in the app's private preferences, so it stays the same until
 * the app's data is cleared. When a token is created, the app's service for
 * "com.google.firebase.INSTANCE_ID_EVENT" (its FirebaseInstanceIdService) is started, so its
 * onTokenRefresh runs as it does on a device.
 */
public class FirebaseInstanceId {

    static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * A token is returned at once in this stub; the library may return null while it fetches a
     * token from the server, and starts the refresh service only once that token arrives.
     */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(context.getPackageName()));
        return token;
    }
}
