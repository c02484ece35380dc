/*
 * Builds a search screen on top of the kapsule list fragment. As the user types, the SearchView
 * fetches suggestions, and a submitted query or a picked suggestion becomes listSource before
 * loadKapsules asks the search manager for results, with this fragment as the callback.
 * Suggestions arrive in onSearchKapsuleSuggestions, which keeps them in a list and mirrors them
 * into a cursor for the dropdown; the click handler reads the list by position, so both must keep
 * the same order. Three count labels switch the content type and reload. In-kapsule search results
 * are stored and later passed to the player along with the chosen object's offset.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.listeners.ISearchInKapsuleListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.list.core.KPointSearchManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleSearchListener;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.api.listeners.ISearchKapsuleListener;
import com.renrerel.mobile.android.mau.helpers.KapsuleSearchHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search, suggestion and in-kapsule listener interfaces, so the search manager
 * calls results straight back into this instance.
 */
public class KapsuleSearchListFragment extends KapsuleListFragment implements ISearchInKapsuleListener, ISearchKapsuleListener,
        IKapsuleSearchListener {

    public static final String SEARCH_PATTERN_STRING = "SEARCH_PATTERN_STRING";
    private static final String TAG = KapsuleSearchListFragment.class.getName();
    /**
     * Last in-kapsule search results, replaced as a whole on each result and handed to the player
     * when an object is selected.
     */
    private List<SearchInKapsuleObject> mSearchInKapObjectList = new ArrayList<>();
    /**
     * Is only read here, always behind null checks: it is shown when in-kapsule results arrive and
     * dismissed after a selection.
     */
    private AlertDialog kapSearchArtifactsDialg;
    private KapsuleSearchHelper mKapsuleSearchHelper;
    private SearchView searchView;
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * Suggestion strings in the same order as the dropdown cursor rows, so a clicked row position
     * indexes this list directly.
     */
    private ArrayList<String> suggestions;
    private RelativeLayout searchLayout;
    private TextView videoCount;
    private TextView playlistCount;
    private TextView channelCount;
    private LinearLayout countLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /** Factory method */
    public static KapsuleSearchListFragment createFragment(final String searchQuery,
                                                           final IKPointKapsuleListListener kPointKapsuleListListener,
                                                           final IShowKapsulesListListener showKapsulesListListener) {
        KapsuleSearchListFragment kapsuleListFragment = new KapsuleSearchListFragment();
        // Uses the Search list type with no extra list arguments; the query is stored as
        // listSource, which loadKapsules later sends as the search text.
        kapsuleListFragment.setupList(BaseKLibUtil.KapsuleListType.Search, kPointKapsuleListListener, showKapsulesListListener,
                null, null);
        kapsuleListFragment.setSearchQuery(searchQuery);
        return kapsuleListFragment;
    }

    @Override
    protected void loadKapsules(long offset, long limit, String contentType) {

        // Skips loading while detached, because the search manager call and the Toast need an
        // attached fragment.
        if (!isAdded()) {
            return;
        }
        KPointSearchManager mangr = mauManager.getKPointSearchManager();
        try {
            // Records the type and raises isLoading before the request; the catch lowers it again
            // so it does not stay true with no request pending.
            this.contentType = contentType;
            isLoading = true;
            mangr.searchKapsules(listSource, offset, limit, this ,contentType);
        } catch (KPointApiException e) {
            isLoading = false;
            Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + listType);
            Toast.makeText(mauManager.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSearchInKapsuleResult(List<SearchInKapsuleObject> searchObjectList) {
        mSearchInKapObjectList.clear();
        // Clearing and then inserting at index 0 replaces the stored list with the new results.
        mSearchInKapObjectList.addAll(0, searchObjectList);
        dismissProgressDialog();
        if (kapSearchArtifactsDialg != null) {
            kapSearchArtifactsDialg.show();
        }
    }

    /**
     * No action is taken for in-kapsule search errors.
     */
    @Override
    public void onSearchInKapsuleError(String errorMsg) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the count bar.
        countLayout = (LinearLayout)getView().findViewById(R.id.countLayout);
        countLayout.setVisibility(View.GONE);



        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_kapgridview_layout);
        mSwipeRefreshLayout.setBackgroundColor(Color.WHITE);
        searchLayout = (RelativeLayout) getView().findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.VISIBLE);
        searchView = (SearchView) getView().findViewById(R.id.searchView);
        // "suggest_text_1" is the value of SearchManager.SUGGEST_COLUMN_TEXT_1, the column
        // onSearchKapsuleSuggestions fills; the adapter starts with no cursor until the first
        // suggestions arrive.
        String[] from = new String[] { "suggest_text_1" };
        int[] to = new int[] { R.id.text1 };
         suggestionAdapter = new SimpleCursorAdapter(mauManager.getApplicationContext(), R.layout.simple_list_item,
                 null, from, to,0);

        suggestions = new ArrayList<String>();
        searchView.setSuggestionsAdapter(suggestionAdapter);

        // Shows the field expanded for input instead of collapsed to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);


        final AutoCompleteTextView search_src_text = (AutoCompleteTextView) searchView
                .findViewById(R.id.search_src_text);
        // Anchors the suggestion dropdown to the whole SearchView at full width, shifted
        // horizontally by 160 pixels.
        search_src_text.setDropDownAnchor(R.id.searchView);
        search_src_text.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        search_src_text.setDropDownHorizontalOffset(160);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Returning true marks the click handled, so the SearchView skips its default
                // suggestion action.
                CharSequence query = suggestions.get(position);
                getKapsuleListOnSuggestionSearch(query);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Loads the first 10 "video" results for the typed query; returning false also
                // lets the SearchView carry out its default submit handling.
                listSource = query;
                loadKapsules(0, 10, "video");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null ) {
                    String str = newText.trim();
                    // Asks for suggestions only when at least 2 characters remain after trimming:
                    // " a " becomes "a" and sends nothing, while "ab c" is URL-encoded to "ab+c"
                    // and sent.
                    if (str.length() >= 2) {
                        Log.v(TAG, "onQueryTextChange: query: " + str);
                        try {
                            str = URLEncoder.encode(str, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            Log.e(TAG, "onQueryTextChange#falied to url encode str:" + str);
                            // Returns true so the change counts as handled even when encoding
                            // fails.
                            return true;
                        }
                        try {
                            mauManager.getKPointSearchManager().getKapsuleSuggestions(str, KapsuleSearchListFragment.this);
                        } catch (KPointApiException e) {
                            Log.e(TAG, "onQueryTextChange: ", e);
                        }
                    }
                }
                return true;
            }

        });



        // Hides the base layout's tab strip, which the count labels replace on this screen.
        tabScrollView = (HorizontalScrollView) getView().findViewById(R.id.text);
        tabScrollView.setVisibility(View.GONE);

        // Places the list below the search bar and lets it fill the remaining space.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.searchLayout);
        mSwipeRefreshLayout.setLayoutParams(layoutParams);

        videoCount = (TextView)getView().findViewById(R.id.videoCount);
        playlistCount = (TextView)getView().findViewById(R.id.playlistCount);
        channelCount = (TextView)getView().findViewById(R.id.channelCounts);
        // Each count label bolds itself, sets the other two to normal, and reloads the first 12
        // items of its type for the current listSource.
        playlistCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistCount.setTypeface(null, Typeface.BOLD);
                channelCount.setTypeface(null,Typeface.NORMAL);
                videoCount.setTypeface(null,Typeface.NORMAL);


               loadKapsules(0, 12, "playlists");
            }

        });

        channelCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistCount.setTypeface(null,Typeface.NORMAL);
                channelCount.setTypeface(null,Typeface.BOLD);
                videoCount.setTypeface(null,Typeface.NORMAL);


                loadKapsules(0, 12, "channels");
            }

        });

        videoCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playlistCount.setTypeface(null,Typeface.NORMAL);
                channelCount.setTypeface(null,Typeface.NORMAL);
                videoCount.setTypeface(null,Typeface.BOLD);


                loadKapsules(0, 12, "videos");
            }

        });
    }

    private void getKapsuleListOnSuggestionSearch(CharSequence suggestedSearch) {

        // A null suggestion is ignored.
        if (suggestedSearch == null) {
            return;
        }
        String searchTerm = suggestedSearch.toString();
        Log.i(TAG, "getKapsuleListOnSuggestionSearch: query:" + searchTerm);
        // Passing false fills in the text without firing onQueryTextSubmit, so the direct load
        // below runs only once.
        searchView.setQuery(searchTerm, false);

        listSource = searchTerm;
        loadKapsules(0, 10, "video");
    }


    @Override
    public void onSearchKapsuleSuggestions(ArrayList<String> suggestionList) {
        // Rows use the index as _ID and the suggestion as both text and intent data:
        // ["java","javascript"] gives (0,"java","java") and (1,"javascript","javascript").
        suggestions.clear();
        suggestions.addAll(suggestionList);
        String[] columns = { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA };

        // Setup Cursor
        MatrixCursor cursor = new MatrixCursor(columns);

        // Add rows
        for (int i = 0; i < suggestionList.size(); i++) {
            cursor.addRow(new String[]{Integer.toString(i), suggestionList.get(i), suggestionList.get(i)});
        }
        // Puts the new cursor in the adapter, which refreshes the dropdown.
        suggestionAdapter.swapCursor(cursor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rView = super.onCreateView(inflater, container, savedInstanceState);

        // Gives focus to the root view once it has been created.
        rView.requestFocus();
        return rView;
    }

    public void onSelectSearchInKapObject(Kapsule kapsule, SearchInKapsuleObject kapObject) {

        // Without a listener nothing plays and the results dialog stays open.
        if( listListener == null){
            Log.w(TAG, "onItemClick: item click listener is not set");
            return;
        }
        // Starts playback at the selected object's relative offset and passes the stored
        // in-kapsule results, then closes the results dialog.
        listListener.onPlayKapsule(kapsule, "dir", mSearchInKapObjectList, -1, listSource, null,
                kapObject.getRel_offset(), false, -1, listType, null);
        if(kapSearchArtifactsDialg !=null) {
            kapSearchArtifactsDialg.dismiss();

        }
    }

    /**
     * No action is taken when a search term is selected.
     */
    @Override
    public void onSearchTermSelected(String kTerm) {

    }

    public void onShareKapsuleSearchResult(Kapsule kapsule, SearchInKapsuleObject kapObject) {
        // Share URL form: base URL + "/kapsule/" + kapsule id + "/a/" + object id + "/t/share/" +
        // the object's relative offset divided by 1000.
        String kapsuleShareUrl = kpointConfig.getKPointBaseUrl() + "/kapsule/" +kapsule.getKapsule_id()+
                "/a/" +kapObject.getId() + "/t/share/"+
                (kapObject.getRel_offset()/1000);
        BaseKLibUtil.shareKapsule(kapsule, kapsuleShareUrl, null, kpointConfig, false);
    }

    protected void setSearchQuery(String strQuery) {
        // The initial query becomes listSource, the search text that loadKapsules sends.
        this.listSource = strQuery;
    }

    @Override
    public void onShowSearchInKapsuleResults(View sSearchArtifactsView, Context applicationContext, Kapsule mKapsule) {
        //no implementation needed
    }
}
