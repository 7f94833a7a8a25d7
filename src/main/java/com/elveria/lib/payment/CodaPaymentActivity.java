/*
 * Runs a web payment flow in a WebView loaded from the "url" extra and reports the outcome through
 * the ResultReceiver passed as the "receiver" extra. When a page starting to load has
 * "/subscription/check" in its URL, a loading page replaces it and the URL goes to the backend via
 * fetchStatus; success stores the active flag and sends RESULT_FIRST_USER, anything else sends
 * RESULT_CANCELED. The close button always sends RESULT_OK, while backing out of the first page
 * sends RESULT_FIRST_USER if the flag is stored and RESULT_OK otherwise. Every exit sends exactly
 * one result and then finishes.
 */
package com.elveria.lib.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elveria.lib.R;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.BillionsApi;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.util.SharedPrefs;

public class CodaPaymentActivity extends AppCompatActivity {

    /**
     * Set to true when a finished page's URL contains "/airtime/complete?".
     */
    boolean paymentComplete;
    WebView webView;
    ProgressBar progressBar;
    ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coda_payment);

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every page load come from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check URL itself is never shown; its address is handed to the backend, and
                // super is skipped for it.
                if (url.contains("/subscription/check")) {
                    view.loadData(getString(R.string.loading), "text/html", "utf-8");
                    verifyPayment(url);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked on finished pages only; other URLs go to the default handler.
                if (url.contains("/airtime/complete?")) {
                    paymentComplete = true;
                } else {
                    super.onPageFinished(view, url);
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // WebChromeClient reports progress from 0 to 100, which fills the bar directly.
                progressBar.setProgress(progress);
            }
        });

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);


        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller must pass the "receiver" extra, since every exit path calls send on
                // it with no null check.
                ResultReceiver resultReceiver = getIntent().getParcelableExtra("receiver");
                resultReceiver.send(Activity.RESULT_OK, new Bundle());
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void verifyPayment(String url) {
        // The last argument makes the dialog non-cancelable, so the user waits for the backend
        // answer that dismisses it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading), false, false);
        BillionsApi.getInstance().fetchStatus(url, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(ResultWrapper<CommonResponse> value) {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (value.value.is_success) {

                    // The flag is stored in SharedPrefs, so it outlasts this activity and changes
                    // what onBackPressed sends later.
                    setActive(true);

                    ResultReceiver resultReceiver = getIntent().getParcelableExtra("receiver");
                    resultReceiver.send(RESULT_FIRST_USER, new Bundle());
                } else {

                    ResultReceiver resultReceiver = getIntent().getParcelableExtra("receiver");
                    resultReceiver.send(RESULT_CANCELED, new Bundle());

                }

                // Finishes on both outcomes, so a failed check closes the payment page rather than
                // returning to it.
                finish();
            }

            @Override
            public void onError(String[] errors, Throwable e) {
                if (loadingDialog != null) loadingDialog.dismiss();

                ResultReceiver resultReceiver = getIntent().getParcelableExtra("receiver");
                resultReceiver.send(RESULT_CANCELED, new Bundle());

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStop() {
        // Stops any load in progress when the activity is no longer visible, and onResume does not
        // restart it.
        webView.stopLoading();
        super.onStop();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super releases its resources while the activity is torn
        // down.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity sends a result and closes only from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            ResultReceiver resultReceiver = getIntent().getParcelableExtra("receiver");
            resultReceiver.send(isActive() ? Activity.RESULT_FIRST_USER : Activity.RESULT_OK, new Bundle());
            finish();
        }
    }

    public static boolean isActive() {
        // Reads the key "active", which defaults to false when it was never set.
        return SharedPrefs.getInstance().getBoolean("active", false);
    }

    public static void setActive(boolean status) {
        SharedPrefs.getInstance().putBoolean("active", status);
    }
}
