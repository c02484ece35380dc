/*
 * Connects an app-compat SearchView to in-kapsule search. Typing fetches suggestions, submitting
 * or picking a suggestion runs the full search, and results, errors and suggestion lists come back
 * through the ISearchInKapsuleListener callbacks. Suggestions are kept twice, as strings in the
 * suggestions list and as rows of a MatrixCursor fed to the view's adapter, and both are filled in
 * the same order so a clicked position maps to its text. The fragment must be a
 * KapsuleViewFragment that also implements ISearchInKapsuleHelperListener, and the context must be
 * an Activity. The params map supplies the kapsule and playback info for the search itself.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.KapsulePlaybackInfo;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.view.core.SearchInKapsuleManager;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.android.kapsule.view.ui.listeners.ISearchInKapsuleHelperListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchInKapsuleHelper implements ISearchInKapsuleListener {

    private static final String TAG = SearchInKapsuleHelper.class.getName();
    /**
     * With a limit of 0, a submit needs at least one character, while typing passes even an empty
     * trimmed string because that check uses >=.
     */
    private static final int MIN_QUERY_TEXT = 0;

    private IKapsuleViewSession kvSession;
    private Context mContext;
    private Fragment mFragment;
    private SimpleCursorAdapter suggestionCursorAdapter;
    private SearchView searchView;
    private String accessCode;
    private ArrayList<String> suggestions;
    private MenuItem mSearchMenuItem;
    private Map<String, Object> mParams;

    private CursorAdapter suggestionAdapter;

    /**
     * The context is cast to Activity here to get the searchable info, and again later to hide the
     * keyboard.
     */
    public SearchInKapsuleHelper(Fragment fragment, Context context, SearchView searchView, IKapsuleViewSession kvSession, String accessCode, Map<String, Object> params) {
        this.mFragment = fragment;
        this.mContext = context;
        this.searchView = searchView;
        this.kvSession = kvSession;
        this.accessCode = accessCode;
        this.mParams = params;

        SearchManager searchManager = (SearchManager) mContext.getSystemService(Context.SEARCH_SERVICE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(((Activity) this.mContext).getComponentName()));
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setIconified(true);
        // The adapter starts with no cursor; rows appear when onSearchKapsuleSuggestions swaps one
        // in, with the text column shown in text1.
        suggestionAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(mContext,
                R.layout.simple_list_item,
                null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{R.id.text1},
                0);
        suggestions = new ArrayList<>();
        this.searchView.setSuggestionsAdapter(suggestionAdapter);
        this.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                ((KapsuleViewFragment) mFragment).setmCurrentSearchIndex(-1);
                // The position indexes the suggestions list, which holds the same entries in the
                // same order as the cursor rows the user sees.
                String query = suggestions.get(position);
                performSearchInKapsule(query);
                SearchInKapsuleHelper.this.searchView.setIconified(true);
                SearchInKapsuleHelper.this.searchView.onActionViewCollapsed();
                return true;
            }
        });

        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ((KapsuleViewFragment) mFragment).moveArtifactHelperToTopOrBottom(0);
                Log.i(TAG, "close search view");
                ((KapsuleViewFragment) mFragment).onSearchViewClick(false);


                return false;
            }
        });

        this.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "close search view");
                ((KapsuleViewFragment) mFragment).onSearchViewClick(true);
            }
        });


        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit both requests suggestions and runs the full search; unlike the typing
                // path, the query is sent without URL encoding.
                if (query != null && query.length() > MIN_QUERY_TEXT) {
                    Kapsule kapsule = SearchInKapsuleHelper.this.kvSession.getKapsule();
                    try {
                        SearchInKapsuleManager.getInstance().getSearchInKapsuleSuggestions(kapsule, query, SearchInKapsuleHelper.this.accessCode,
                                SearchInKapsuleHelper.this.kvSession.getConfigForCurrentKapsulePlay(), SearchInKapsuleHelper.this);
                    } catch (KPointApiException kae) {
                        Log.e(TAG, "onQueryTextChange: ", kae);
                    }

                    ((KapsuleViewFragment) mFragment).setmCurrentSearchIndex(-1);
                    SearchInKapsuleHelper.this.searchView.setIconified(true);
                    SearchInKapsuleHelper.this.searchView.onActionViewCollapsed();

                    performSearchInKapsule(query);
                }
                // Returning true marks the submit as handled, so the SearchView does not launch
                // its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The text is trimmed and then URL-encoded as UTF-8, so "big cat" is sent as
                // "big+cat"; UTF-8 is always supported, so the catch branch is not expected to
                // run.
                if (newText != null && (newText = newText.trim()).length() >= MIN_QUERY_TEXT) {
                    Log.v(TAG, "onQueryTextChange: query: " + newText);
                    try {
                        newText = URLEncoder.encode(newText, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "onQueryTextChange#falied to url encode str:" + newText);
                        return true;
                    }
                    Kapsule kapsule = SearchInKapsuleHelper.this.kvSession.getKapsule();
                    try {
                        SearchInKapsuleManager.getInstance().getSearchInKapsuleSuggestions(kapsule, newText, SearchInKapsuleHelper.this.accessCode,
                                SearchInKapsuleHelper.this.kvSession.getConfigForCurrentKapsulePlay(), SearchInKapsuleHelper.this);
                    } catch (KPointApiException kae) {
                        Log.e(TAG, "onQueryTextChange: ", kae);
                    }
                }
                return true;
            }
        });

    }

    public void collapseSearchView() {
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.onActionViewCollapsed();
        searchView.setIconified(true);
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public boolean isSearchViewIconified() {
        return searchView.isIconified();
    }

    /**
     * Errors and results are forwarded by casting the fragment to ISearchInKapsuleHelperListener,
     * so the fragment must implement that interface.
     */
    @Override
    public void onSearchInKapsuleError(String errorMsg) {
        ((ISearchInKapsuleHelperListener) mFragment).onSearchInKapsuleError(errorMsg);
        Log.e(TAG, "onSearchInKapsuleError: error msg:" + errorMsg);
    }

    @Override
    public void onSearchInKapsuleResult(List<SearchInKapsuleObject> skObjs) {
        ((ISearchInKapsuleHelperListener) mFragment).onSearchInKapsuleResultSuccess(skObjs);
    }

    @Override
    public void onSearchKapsuleSuggestions(ArrayList<String> suggestions) {
        // After reset the list is null, so suggestion callbacks that arrive late are ignored.
        if (this.suggestions == null) {
            return;
        }
        this.suggestions.clear();
        this.suggestions.addAll(suggestions);
        String[] columns = {BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA};

        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < suggestions.size(); i++) {
            // Each row holds its index as the id, plus the suggestion as both display text and
            // intent data; for example, ["intro", "demo"] gives the rows (0, intro, intro) and (1,
            // demo, demo).
            cursor.addRow(new String[]{(i) + "", suggestions.get(i), suggestions.get(i)});
        }
        suggestionAdapter.swapCursor(cursor);

    }

    public void performSearchInKapsule(String query) {
        // Both entries must be present in mParams; if either is missing, a NullPointerException is
        // thrown before any request is made.
        Kapsule kapsule = (Kapsule) mParams.get("KAPSULE_TILE_KEY");
        KapsulePlaybackInfo playbackInfo = (KapsulePlaybackInfo) mParams.get("KAPSULE_PLAYBACK_PROXY");
        Log.v(TAG, "performKapsuleInSearch#params: " + mParams);
        if (kapsule == null || playbackInfo == null) {
            throw new NullPointerException("One of the parameters is null");
        }
        try {
            SearchInKapsuleManager.getInstance().searchInKapsule(kapsule,
                    this.kvSession.getConfigForCurrentKapsulePlay(),
                    playbackInfo,
                    query,
                    this.accessCode,
                    this);
        } catch (KPointApiException kae) {
            Log.e(TAG, "performSearchInKapsule: ", kae);
        }

        // The search is tracked in analytics even if the request above failed and was only logged.
        if (this.kvSession != null) {
            this.kvSession.getKapsuleViewAnalyticsManager().trackSearchInKapsule(query);
        }
        // Passing false puts the query back into the field without submitting it again, so
        // onQueryTextSubmit is not re-entered.
        searchView.setQuery(query, false);
        BaseKLibUtil.hideKeyboard((Activity) mContext);
    }

    /**
     * Clears the query-text listener and drops the held references, so suggestion callbacks that
     * arrive afterwards find the suggestions list null.
     */
    public void reset() {

        kvSession = null;
        mContext = null;
        mFragment = null;
        mParams = null;
        suggestionCursorAdapter = null;
        suggestions = null;
        if (searchView != null) {
            searchView.setOnQueryTextListener(null);
        }
        searchView = null;
        if (mSearchMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, null);
        }
        mSearchMenuItem = null;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setParams(Map<String, Object> map) {
        this.mParams = map;
    }

}
