/*
 * Hosts a K4LVideoTrimmer that loads the video named by the "path" extra, writes trimmed output
 * into the story maker directory, and returns the resulting Uri. The trimmer reports back through
 * the listener methods implemented here. Each listener wraps its view changes and finish in
 * runOnUiThread, so they run on the main thread whichever thread calls them. A progress view is
 * shown while trimming and hidden on result, cancel or error.
 */
package com.elveria.app.feature.story_maker.trimmer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import billions.subs.mager.R;

import com.elveria.app.BillionsApplication;
import com.elveria.app.feature.story_maker.StoryMakerUtil;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.view.YesNoDialog;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimActivity extends AppCompatActivity implements
        OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer trimmer;
    private View progressView;

    @Override
    public void onResume() {
        super.onResume();
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.TRIMMER_SCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trimmer);

        progressView = findViewById(R.id.pb);
        // Hidden until onTrimStarted, so the spinner appears only while a trim is running.
        progressView.setVisibility(View.GONE);

        Intent extraIntent = getIntent();
        // Falls back to an empty string when the activity has no intent.
        String path = "";

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("path");
        }

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

        // Configuration is skipped entirely if the layout has no trimmer view, and the listeners
        // below are then never called.
        if (trimmer != null) {

            String picturePath = StoryMakerUtil.getStoryMakerDir(this);

            // The limit is passed as 60 * 60, that is 3600, in whatever unit the trimmer library
            // uses.
            trimmer.setMaxDuration(60 * 60);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setDestinationPath(picturePath);
            trimmer.setVideoURI(Uri.parse(path));
            trimmer.setVideoInformationVisibility(true);
        }
    }

    @Override
    public void onTrimStarted() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressView.setVisibility(View.VISIBLE);

                BillionsApplication.getInstance().sendEvent(AnalyticsEvents.TRIMMER_SCREEN, "Press button Save", null, null);
            }
        });
    }


    @Override
    public void getResult(final Uri uri) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressView.setVisibility(View.GONE);

                Intent i = new Intent();
                // The trimmed file is returned as the intent data rather than as an extra;
                // VideoTrimLauncher reads it with getData.
                i.setData(uri);
                setResult(RESULT_OK, i);

                finish();
            }
        });
    }

    @Override
    public void cancelAction() {

        // The trimmer is released before finishing and before the analytics event is sent.
        trimmer.destroy();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                finish();
            }
        });

        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.TRIMMER_SCREEN, "Press button Cancel", null, null);
    }


    @Override
    public void onError(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                // On error the screen stays open with a message, so the user can try again or
                // cancel.
                YesNoDialog.showMessage(VideoTrimActivity.this, message);
            }
        });
    }

    @Override
    public void onVideoPrepared() {

    }

}
