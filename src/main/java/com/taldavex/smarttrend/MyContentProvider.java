package com.taldavex.smarttrend;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search words, saved by SearchVideoFragment and offered as suggestions by the search field.
 */
public class MyContentProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.taldavex.smarttrend.MyContentProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MyContentProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
