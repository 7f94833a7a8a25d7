/*
 * Hosts a LiveStreamingFragment inside an otherwise empty layout and places a close button over it
 * that finishes the activity. start(Context) is the entry point and launches the screen with a
 * plain intent.
 */
package com.elveria.app.feature.live_stream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;

public class LiveStreamingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new LiveStreamingFragment();
        // replace puts a new LiveStreamingFragment into empty_view each time onCreate runs,
        // removing whatever fragment that container held before.
        ft.replace(R.id.empty_view, fragment);
        ft.commit();
        // The button is added through addContentView as a later child of the window's content
        // frame, so it draws above the layout that holds the fragment.
        addCloseButton();
    }

    private void addCloseButton() {
        ImageView btnClose = new ImageView(this);
        // Sizes are given in dp and converted to pixels: a 50dp square with 17dp padding on each
        // side leaves a 16dp icon area, with a 5dp margin all round.
        int margin = (int) CommonUtils.dpToPx(5, this);
        int padding = (int) CommonUtils.dpToPx(17, this);
        int size = (int) CommonUtils.dpToPx(50, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        // END with no vertical gravity puts the button in the top corner on the end side, which is
        // the right side in left-to-right layouts.
        params.gravity = Gravity.END;
        btnClose.setLayoutParams(params);
        btnClose.setPadding(padding, padding, padding, padding);
        // Giving it the btn_close id lets code that looks views up by that id find the button.
        btnClose.setId(R.id.btn_close);
        btnClose.setColorFilter(Color.WHITE);
        btnClose.setImageResource(R.drawable.ic_close);
        btnClose.setBackgroundResource(R.drawable.ripple_effect_white);
        // Tapping the button just finishes the activity; nothing is returned to the caller.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The same params are passed again, so addContentView lays the button out with the
        // computed size, margins and gravity.
        addContentView(btnClose, params);
    }

    /**
     * Accepts any Context and starts the screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LiveStreamingActivity.class);
        context.startActivity(intent);
    }
}
