package com.taldavex.smarttrend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taldavex.smarttrend.fragment.ReviewDialog;

/**
 * Hosts only the rate prompt. Every button of ReviewDialog finishes this activity.
 */
public class RatePromptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ReviewDialog dialog = new ReviewDialog();
            // Back would close the dialog but leave this empty activity open.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "review");
        }
    }
}
