package com.taldavex.smarttrend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Activity with a share item in its toolbar. The text sent is getShareText() when the menu is
 * built; subclasses may update shareIntent's EXTRA_TEXT afterwards.
 */
public abstract class SharableActivity extends AppCompatActivity {

    protected Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // Set here, not in onCreate: subclasses build the text from views set up in their onCreate.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract String getShareText();
}
