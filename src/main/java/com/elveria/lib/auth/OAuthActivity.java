/*
 * Hosts the OAuth web flow: it builds a full-screen container, hands the app id and a result
 * receiver to OAuthFragment, and closes itself once the fragment reports back, with RESULT_OK only
 * for code 200.
 */
package com.elveria.lib.auth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OAuthActivity extends AppCompatActivity {
    FrameLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container = new FrameLayout(this);
        container.setLayoutParams(params);
        //noinspection ResourceType
        container.setId(View.generateViewId());
        container.setBackgroundColor(Color.BLUE);
        setContentView(container);

        // The receiver is built with a Handler created in onCreate, so results arrive on the main
        // thread; any code other than 200 finishes with the default canceled result.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 200) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        };
        String appId = getIntent().getStringExtra("app_id");
        OAuthFragment oauthFragment = new OAuthFragment();
        Bundle b = new Bundle();
        b.putString("id", appId);
        b.putParcelable("receiver", resultReceiver);
        oauthFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), oauthFragment)
                .commit();
    }
}
