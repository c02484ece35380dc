/*
 * Wires a SearchView to kapsule search. Typing at least three characters (after trimming)
 * URL-encodes the text and asks the search manager for suggestions, with this helper as the
 * callback. onSearchKapsuleSuggestions then fills a MatrixCursor that the adapter shows as a
 * dropdown. Clicking a suggestion or submitting sets the query text, hides the keyboard and
 * reports the term to the listener. The suggestions list mirrors the cursor rows so a click
 * position can index it.
 */
package com.renrerel.mobile.android.mau.helpers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.util.Log;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.list.listeners.IKapsuleSearchListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.ISearchKapsuleListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class KapsuleSearchHelper implements IKapsuleSearchListener {

  private static final String TAG = KapsuleSearchHelper.class.getCanonicalName();
  private final static int MIN_QUERY_TEXT = 3;
  private IMauManager mauMgr;
  private Context mContext;
  private ISearchKapsuleListener mSearchKapListener;
  private SearchView searchView;
  private CursorAdapter suggestionAdapter;
  /**
   * Kept in the same order as the cursor rows, so the clicked position maps straight to its text.
   */
  private List<String> suggestions;

  public KapsuleSearchHelper(IMauManager mauMgr, Context context, SearchView view,
                             ISearchKapsuleListener listener) {
    this.mauMgr = mauMgr;
    this.mContext = context;
    this.mSearchKapListener = listener;
    this.searchView = view;
    // Runs from the constructor, so the context must be an Activity, as it is cast to one here and
    // in getKapsuleListOnSuggestionSearch.
    configureSearchView();
  }

  private void configureSearchView() {
    SearchManager searchManager = (SearchManager) mContext
        .getSystemService(Context.SEARCH_SERVICE);

    searchView.setSearchableInfo(searchManager
        .getSearchableInfo(((Activity) mContext).getComponentName()));
    searchView.setIconifiedByDefault(true);
    searchView.setSubmitButtonEnabled(true);
    searchView.setIconified(true);

    // Maps the suggestion text column to the list item's text view
    String[] from = {SearchManager.SUGGEST_COLUMN_TEXT_1};
    int[] to = {R.id.text1};

    // Starts with no cursor; rows appear only after the first suggestion callback swaps one in.
    suggestionAdapter = new SimpleCursorAdapter(mContext, R.layout.simple_list_item, null, from,
        to, 0);

    suggestions = new ArrayList<>();

    searchView.setSuggestionsAdapter(suggestionAdapter);

    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

      @Override
      public boolean onSuggestionSelect(int position) {
        // Returning false leaves selection of a suggestion to SearchView's default handling.
        return false;
      }

      @Override
      public boolean onSuggestionClick(int position) {
        getKapsuleListOnSuggestionSearch(suggestions.get(position));
        return true;
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Empty submissions are ignored, and returning true tells SearchView the query is handled,
        // so it starts no search of its own.
        if (query != null && query.length() > 0) {
          getKapsuleListOnSuggestionSearch(query);
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String queryStr) {
        if (queryStr != null) {
          queryStr = queryStr.trim();//remove space from front and end of the string.
          // E.g. "  ab " trims to "ab" (length 2) and sends no request; "abc" does.
          if (queryStr.length() >= MIN_QUERY_TEXT) {
            Log.v(TAG, "onQueryTextChange: query: " + queryStr);
            try {
              // Encoding makes the text URL-safe, e.g. "a b" becomes "a+b"; if encoding fails, no
              // request is made.
              queryStr = URLEncoder.encode(queryStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              Log.e(TAG, "onQueryTextChange#falied to url encode str:" + queryStr);
              return true;
            }
            try {
              // An API failure is only logged, so the previous suggestions stay visible.
              mauMgr.getKPointSearchManager().getKapsuleSuggestions(queryStr,
                  KapsuleSearchHelper.this);
            } catch (KPointApiException e) {
              Log.e(TAG, "onQueryTextChange: ", e);
            }
          }
        }
        return true;
      }
    });
  }

  private void getKapsuleListOnSuggestionSearch(CharSequence query) {
    if (query == null) return;
    String qStr = query.toString();
    Log.i(TAG, "getKapsuleListOnSuggestionSearch: query:" + qStr);
    // Passing false updates the text without firing onQueryTextSubmit again.
    searchView.setQuery(qStr, false);
    BaseKLibUtil.hideKeyboard((Activity) mContext);
    mSearchKapListener.onSearchTermSelected(qStr);
  }

  @Override
  public void onSearchKapsuleSuggestions(ArrayList<String> suggests) {
    // Refilled before the cursor swap so click positions match the new rows.
    suggestions.clear();
    suggestions.addAll(suggests);

    // 1st Step - Query - MatrixCursor (cursor column names and values)
    final String[] cursorColumns = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA};
    // The "_id" column is required by CursorAdapter; row ids are simply 0 to n-1.
    MatrixCursor mc = new MatrixCursor(cursorColumns);
    for (int i = 0; i < suggests.size(); i++) {
      // object array matches column names from query
      String str[] = {Integer.toString(i), suggests.get(i), suggests.get(i)};
      mc.addRow(str);
    }
    suggestionAdapter.swapCursor(mc);
  }
}
