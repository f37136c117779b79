/*
 * Hosts a SearchView in the options menu and turns a search keyword into a Google search shown in
 * SmartWebView. Keywords arrive through receiveIntent, which reads SearchManager.QUERY from the
 * intent it is handed and passes it to submitQuery. The SearchView's own listeners return false,
 * so its default searchable handling deals with submits. submitQuery trims and drops blank input,
 * resets the view, saves the keyword to recent suggestions, starts the web view and finishes the
 * activity. Both submitQuery and onDestroyView use the searchView field, which exists only after
 * onCreateOptionsMenu has run.
 */
package com.taldavex.smarttrend.fragment;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.taldavex.smarttrend.MyContentProvider;
import com.taldavex.smarttrend.R;
import com.taldavex.smarttrend.SearchIntentReceiver;
import com.taldavex.smarttrend.SmartWebView;
import com.taldavex.smarttrend.util.LogUtil;

public class SearchVideoFragment extends Fragment implements View.OnFocusChangeListener, SearchView.OnQueryTextListener, SearchIntentReceiver {

    /**
     * Assigned in onCreateOptionsMenu and null until then.
     */
    private SearchView searchView;

    public static Fragment newInstance() {

        return new SearchVideoFragment();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which is where the search view is
        // built.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.debug(getClass(), "onCreateView");
        return inflater.inflate(R.layout.fragment_search_video, container, false);
    }

    @Override
    public void receiveIntent(Intent intent) {

        String searchWord = intent.getStringExtra(SearchManager.QUERY);
        LogUtil.debug(getClass(), "searchWord : " + searchWord);
        submitQuery(searchWord);
    }

    private void submitQuery(String query) {

        // Trimming first means a query of only spaces becomes empty and is dropped without
        // touching the search view or the history.
        final String searchKeyword = query.trim();
        if (searchKeyword.equals("")) {
            return;
        }
        LogUtil.debug(getClass(), "検索キーワード : " + searchKeyword);

        // Collapses and unfocuses the view, then shows the trimmed text without submitting it,
        // since passing false to setQuery does not fire the submit listener.
        searchView.onActionViewCollapsed();
        searchView.clearFocus();
        searchView.setQuery(searchKeyword, false);

        // Save this for the future
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                MyContentProvider.AUTHORITY, MyContentProvider.MODE);
        // Stores the keyword in the recent-suggestions provider named by MyContentProvider, and
        // the null argument means there is no second display line.
        suggestions.saveRecentQuery(searchKeyword, null);

        Intent intent = new Intent(getActivity(), SmartWebView.class);
        intent.putExtra("site_title", searchKeyword);
        // Uri.encode percent-escapes the keyword, so "cheap flights" goes into the q parameter as
        // "cheap%20flights".
        intent.putExtra("source_url", "http://www.google.co.jp/search?q=" + Uri.encode(searchKeyword));
        startActivity(intent);
        // Finishing the host activity means the web view replaces the search screen instead of
        // sitting on top of it.
        getActivity().finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false from both listener methods lets the SearchView run its default handling,
        // which with searchable info set sends a search intent to the activity.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on both focus gain and loss, so the soft keyboard is hidden whenever the search
        // view's focus changes.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {

        LogUtil.debug(getClass(), "onDestroyView");
        super.onDestroyView();
        // Collapses the action view after the fragment's view is torn down. This relies on
        // onCreateOptionsMenu having already set searchView.
        searchView.onActionViewCollapsed();
    }

    @Override
    public void onDestroy() {

        LogUtil.debug(getClass(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        LogUtil.debug(getClass(), "onDetach");
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        LogUtil.debug(getClass(), "onCreateOptionMenu");
        inflater.inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Expands the item at once, so the search field is open as soon as the menu appears
        // without a tap on an icon.
        searchItem.expandActionView();

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnFocusChangeListener(this);
        searchView.setFocusable(true);
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(false);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the view to the activity's searchable configuration, which is what turns a submit
        // into a search intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setIconifiedByDefault(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        LogUtil.debug(getClass(), "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LogUtil.debug(getClass(), "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

}
