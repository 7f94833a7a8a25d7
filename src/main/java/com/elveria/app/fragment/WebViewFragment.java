/*
 * Shows a web page whose URL comes from the "URL" argument, with a progress bar and
 * pull-to-refresh. ProgressChromeClient feeds load progress into onProgress, while the
 * WebViewClient shows the bar when a page starts and hides it when it finishes. Links that are not
 * http or https never load in the WebView and go to another app through ACTION_VIEW, but only
 * while menuVisible is true. setMenuVisibility, onPause and onResume keep that flag true only
 * while the page is both shown and resumed.
 */
package com.elveria.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;

public class WebViewFragment extends Fragment implements ProgressChromeClient.ProgressListener{
    ProgressBar progressBar;
    WebView webView;
    SwipeRefreshLayout refreshLayout;

    /**
     * menuVisible gates hand-offs to other apps; menuVisibilityRequested keeps the last
     * setMenuVisibility value so onResume can restore it after onPause cleared menuVisible.
     */
    boolean menuVisible;
    boolean menuVisibilityRequested;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.Web_Progress);
        webView = (WebView) rootView.findViewById(R.id.the_web_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // The swipe spinner stops right after the reload begins; load progress appears in
                // progressBar instead.
                refreshLayout.setRefreshing(false);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link such as "tel:123" always returns true, so the WebView never opens it;
                // while menuVisible it goes to ACTION_VIEW and the argument URL is loaded again,
                // and if starting the activity throws, the reload is skipped and a toast appears.
                if (!URLUtil.isNetworkUrl(url)) {
                    if (menuVisible) {
                        try {
                            Intent tele = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(tele);
                            webView.loadUrl(getArguments().getString("URL"));
                        } catch(Exception e) {
                            CommonUtils.showToast(getActivity(), "There's no app to open this.");
                        }
                    }

                    return true;
                }

                // Returning false lets the WebView load http and https links itself.
                return false;
            }
        });

        webView.loadUrl(getArguments().getString("URL"));

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        this.menuVisible = menuVisible;
        this.menuVisibilityRequested = menuVisible;
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        // At 100 the bar turns INVISIBLE and keeps its space; onPageFinished then makes it GONE.
        if (progress == 100) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // Pausing blocks external hand-offs until the fragment resumes or the menu is made visible again.
        menuVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // The last requested value is restored, so a page hidden by setMenuVisibility(false) stays
        // blocked after resuming.
        menuVisible = menuVisibilityRequested;
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
