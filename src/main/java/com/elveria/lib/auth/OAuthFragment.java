/*
 * Shows the registration page in a WebView and watches for the web flow to reach the login-verify
 * URL. onAttach reads the stored cookies and user agent, and onViewCreated then configures the
 * WebView and loads the page with the cookie sent as a header. When a verify URL is intercepted,
 * the cookies the WebView now holds are saved and the server status is fetched for that URL. The
 * outcome goes to the ResultReceiver from the arguments as 200 or 500.
 */
package com.elveria.lib.auth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveria.lib.res.AuthStrings;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.SharedPrefs;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OAuthFragment extends Fragment {
    WebView webView;
    private String cookie;
    private String userAgent;
    String userId;
    ResultReceiver resultReceiver;
    final String TAG = "OAuthFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored set is joined into one header value, e.g. {"a=1","b=2"} becomes "a=1; b=2";
        // once verify has stored a single full cookie string, the join returns that string
        // unchanged.
        cookie = TextUtils.join("; ", SharedPrefs.getPreferences().getStringSet("PREF_COOKIE", new HashSet<String>()));
        userAgent = SharedPrefs.getInstance().getString("PREF_USER_AGENT", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(getContext());
        webView.setLayoutParams(params);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRegisterPage();
    }

    /**
     * Expects the arguments bundle to carry "id" and "receiver", as OAuthActivity sets them; the
     * id forms the last path segment of the page URL.
     */
    private void loadRegisterPage() {
        Bundle bundle = getArguments();
        userId = bundle.getString("id");
        resultReceiver = bundle.getParcelable("receiver");
        String url = ApiConfig.baseUrl + "register/" + userId;

        Map<String, String> headers = new HashMap<>();
        // The stored cookie is sent as a header even though the cookie jar is wiped below; it may
        // be empty when nothing is stored yet.
        headers.put("Cookie", cookie);
        // Form data and caches are disabled and cleared before loading, so each visit fetches the
        // page fresh.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearFormData();
        webView.clearCache(true);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            //noinspection deprecation
            cookieManager.removeAllCookie();
        }
        cookieManager.setAcceptCookie(true);
        // The client must be set before loadUrl so that the first navigation toward the verify URL
        // is intercepted.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url, headers);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Set while a status check is in flight; a repeated verify URL during that time falls
        // through to a normal load instead of starting a second check.
        boolean verifying;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "WebView.shouldOverrideUrlLoading->" + url);
            if (url.startsWith(ApiConfig.baseUrl + "login/verify") && !verifying) {
                view.stopLoading();
                verify(url);
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the app handled the URL; non-verify URLs are loaded
            // explicitly in the same WebView.
            return true;
        }

        private void verify(String url) {
            Log.d(TAG, "OAuth verifying...");
            verifying = true;
            CookieManager cookieManager = CookieManager.getInstance();
            String newCookie = cookieManager.getCookie(url);
            // Replaces the whole stored set with this one cookie string, which onAttach later
            // joins and sends on the next registration page load.
            SharedPrefs.getPreferences().edit().putStringSet("PREF_COOKIE", new HashSet<>(Collections.singleton(newCookie))).apply();
            BillionsApi.getInstance().fetchStatus(url, new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(ResultWrapper<CommonResponse> response) {
                    verifying = false;
                    CommonUtils.showToast(getActivity(), AuthStrings.auth_success);
                    Bundle bundle = new Bundle();
                    // Code 200 makes OAuthActivity finish with RESULT_OK; the 500 below finishes
                    // it without that result.
                    resultReceiver.send(200, bundle);
                }
                @Override
                public void onError(String[] errors, Throwable t) {
                    verifying = false;
                    CommonUtils.showToast(getActivity(), AuthStrings.auth_failed);
                    Bundle bundle = new Bundle();
                    resultReceiver.send(500, bundle);
                }
            });
        }
    };
}
