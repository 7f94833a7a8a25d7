/*
 * Builds the Retrofit service proxies for the two base URLs. Each proxy gets its own newly built
 * OkHttpClient and Gson. Every request passes through interceptors that set a stored User-Agent,
 * attach stored cookies and capture the first cookies the server sets, all kept in SharedPrefs
 * under fixed keys. Response bodies are decoded with snake_case field naming and custom
 * deserializers for four response types. When the debug flag is set, full bodies are logged, with
 * JSON pretty-printed and split into chunks.
 */
package com.elveria.lib.api;

import android.text.TextUtils;
import android.util.Log;

import com.elveria.lib.model.AnswerResponse;
import com.elveria.lib.model.AppInfoResponse;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.model.FeedsResponse;
import com.elveria.lib.model.deserializer.AnswerResponseDeserializer;
import com.elveria.lib.model.deserializer.AppInfoResponseDeserializer;
import com.elveria.lib.model.deserializer.CommonResponseDeserializer;
import com.elveria.lib.model.deserializer.FeedResponseDeserializer;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiClient
 * <p/>
 * Responsible for creating the {@link ApiService} and {@link ApiService2} instances
 */
public class ApiClient {

    /**
     * Read each time an HTTP client is built, so a change affects only services created
     * afterwards.
     */
    private static boolean debugLogging = false;

    /**
     * Uses the same client and Gson setup as createApiService; only the base URL and the interface
     * differ.
     */
    public static ApiService2 createAlternateService() {

        return new Retrofit.Builder()
                .baseUrl(ApiConfig.ALTERNATE_BASE_URL)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build()
                .create(ApiService2.class);
    }



    public static ApiService createApiService() {

        return new Retrofit.Builder()
                .baseUrl(ApiConfig.API_BASE_URL)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build()
                .create(ApiService.class);
    }

    /**
     * The naming policy maps camelCase Java fields to snake_case JSON keys, so a field publishedAt
     * reads and writes "published_at". The registered deserializers replace reflective decoding
     * for their four types.
     */
    private static Gson createGson() {

        return new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                // these are custom deserializers for responses that require extra parsing
                .registerTypeAdapter(FeedsResponse.class, new FeedResponseDeserializer())
                .registerTypeAdapter(CommonResponse.class, new CommonResponseDeserializer())
                .registerTypeAdapter(AnswerResponse.class, new AnswerResponseDeserializer())
                .registerTypeAdapter(AppInfoResponse.class, new AppInfoResponseDeserializer())
                .create();
    }

    private static OkHttpClient createHttpClient() {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added. The user agent is set first, then the
        // save interceptor passes the request on to the attach interceptor. The save interceptor
        // sees the response only after the attach and logging steps return it.
        builder.addInterceptor(createUserAgentInterceptor());
        builder.addInterceptor(createCookieSaveInterceptor());
        builder.addInterceptor(createCookieAttachInterceptor());

        // Added last, so the logged request already carries the User-Agent and Cookie headers set
        // above.
        if (debugLogging) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        return builder.build();
    }

    private static Interceptor createUserAgentInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Read on every request, so a changed preference applies without rebuilding the
                // client. A null or empty value leaves the request's own User-Agent untouched.
                String userAgent = SharedPrefs.getInstance().getString("PREF_USER_AGENT", null);
                Request.Builder newRequestBuilder = chain.request().newBuilder();
                if (!TextUtils.isEmpty(userAgent)) {
                    newRequestBuilder.header("User-Agent", userAgent);
                }

                Request newRequest = newRequestBuilder.build();
                return chain.proceed(newRequest);
            }
        };
    }

    private static Interceptor createCookieSaveInterceptor() {

        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                // The request is sent first and cookies are read only from its response; this
                // interceptor never alters the request.
                okhttp3.Response originalResponse = chain.proceed(chain.request());

                HashSet<String> cookies = (HashSet<String>) SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", new HashSet<String>());

                // only the first received cookies are stored
                if (!originalResponse.headers("Set-Cookie").isEmpty() && cookies.size() == 0) {
                    HashSet<String> _cookies = new HashSet<>();

                    // Each whole Set-Cookie value is stored, attributes included, so a header
                    // "sid=1; Path=/" is later sent back verbatim inside the Cookie header.
                    for (String header : originalResponse.headers("Set-Cookie")) {
                        _cookies.add(header);
                        Log.v("OkHttp", "Received Set-Cookie header");
                    }

                    // apply() writes to disk asynchronously, but the in-memory preferences hold
                    // the new set at once for the next request.
                    SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", _cookies).apply();
                }
                return originalResponse;
            }
        };
    }

    private static Interceptor createCookieAttachInterceptor() {

        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request.Builder requestBuilder = chain.request().newBuilder();

                HashSet<String> cookies = (HashSet<String>) SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", new HashSet<String>());

                // Every stored cookie goes into the one Cookie header, "; " between them; HashSet
                // order is not fixed.
                if (!cookies.isEmpty()) {
                    requestBuilder.header("Cookie", TextUtils.join("; ", cookies));
                    Log.v("OkHttp", "Adding Cookie header");
                }

                return chain.proceed(requestBuilder.build());
            }
        };
    }


    public static class HttpLogger implements HttpLoggingInterceptor.Logger {

        @Override
        public void log(String message) {

            // try to pretty-print json messages
            if (!message.startsWith("{")) {
                // Messages not starting with "{" go out unchanged; these include header lines,
                // status lines and JSON arrays.
                Log.d("OkHttp", message);
            } else {
                try {
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(message);
                    String prettyJsonString = new GsonBuilder().setPrettyPrinting().create().toJson(je);
                    // Pretty-printed JSON can be long, so it is logged in 5000-character pieces.
                    logLong(5000, "OkHttp", prettyJsonString);
                } catch (JsonSyntaxException e) {
                    // Text that starts like JSON but fails to parse is logged as received.
                    Log.d("OkHttp", message);
                }
            }
        }

        /**
         * Splits recursively, so a 12000-character string logs as pieces of 5000, 5000 and 2000.
         * max must be positive, because zero never shortens the string and recurses without end.
         */
        public static void logLong(int max, String tag, String string) {

            if (string.length() > max) {
                Log.d(tag, string.substring(0, max));
                logLong(max, tag, string.substring(max));
            } else {
                Log.d(tag, string);
            }
        }
    }
}
