package com.taldavex.smarttrend;

import android.content.Intent;

/**
 * A screen part that handles a search intent delivered to its activity.
 */
public interface SearchIntentReceiver {
    void receiveIntent(Intent intent);
}
