package com.taldavex.smarttrend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taldavex.smarttrend.fragment.SearchVideoFragment;

/**
 * Search screen (singleTop, searchable). The fragment's search field sends ACTION_SEARCH back to
 * this activity, which hands it to the fragment.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, SearchVideoFragment.newInstance()).commit();
        }
    }

    /**
     * Only searches arriving here are passed on: the fragment needs its menu (the search field)
     * to exist, which is not yet the case for the intent that starts this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            ((SearchIntentReceiver) getFragmentManager().findFragmentById(android.R.id.content)).receiveIntent(intent);
        }
    }
}
