/*
 * Hosts a LiveHistoryFragment inside the empty_view container of a generic empty layout.
 */
package com.elveria.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import billions.subs.mager.R;

import com.elveria.app.fragment.LiveHistoryFragment;

public class LiveHistoryAllActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // Instantiate a new fragment.
        LiveHistoryFragment fragment = new LiveHistoryFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.empty_view, fragment);
        // The fragment is replaced on every onCreate, including recreation, so any fragment
        // restored by the manager is swapped for a new instance.
        transaction.commit();
    }
}
