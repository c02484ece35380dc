/*
 * Shows the user's saved lists as a vertical list of named groups, with a tab bar whose Saved tab
 * is marked as selected and whose Trending, Recommended and Channel tabs hand off to another
 * listing through IShowKapsulesListListener. onCreateView reads the saved list names as a JSON
 * array from the settings manager and sends one GetMySavedListRequest per name. The adapter is
 * created at once over userList and contentByListName, which start empty of content. Each reply
 * arrives in onUserSavedListSuccess, which stores that list's items under its name and refreshes
 * the adapter. Play requests from the adapter are passed on to the listener given to the
 * constructor.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.SavedListAdapter;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedListFragment extends BaseFragment implements GetSavedListListener, IKPointKapsuleListListener {
    private IMauManager iMauManager;
    GetMySavedListRequest savedListRequest;
    /**
     * Items of each saved list keyed by list name; the adapter holds this same map, so entries
     * added by later replies show up after notifyDataSetChanged.
     */
    Map<String, List<KPointContent>> contentByListName;
    private RecyclerView saveListRecycleView;
    private SavedListAdapter savedListAdapter;
    private String saveList;
    private TextView savedListsTextView, recommendedTextView, treandingTextView, channelFeedTextView;
    private IShowKapsulesListListener mShowKapsulesListListener;
    HorizontalScrollView savedScrollView;
    /**
     * Saved list names in the order of the settings JSON array; this fixes the adapter's row order
     * even before any content has arrived.
     */
    private ArrayList<String> userList;
    /**
     * Receives play requests forwarded by onPlayKapsule; may be null, in which case plays are
     * dropped.
     */
    protected IKPointKapsuleListListener playListener;

    public SavedListFragment(IMauManager iMauManager, IKPointKapsuleListListener kapsuleListListener, IShowKapsulesListListener
            showKapsulesListListener) {
        this.iMauManager = iMauManager;
        this.mShowKapsulesListListener = showKapsulesListListener;
        this.playListener = kapsuleListListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_saved_list, container, false);

        // The saved-list setting is a JSON array of list names; null is parsed as empty text, and
        // any parse failure is caught below, leaving userList with only the names added before the
        // failure.
        saveList = this.iMauManager.getKPointSettingsMgr().getUserSavedList();
        Map<String, String> queryParams = new HashMap<String, String>();
        String url = null;
        try {
            // If the REST manager throws, url stays null and the requests below are still built
            // from it.
            url = this.kpointConfig.getKPointRESTUrlManager().getSavedUserList();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        contentByListName = new HashMap<>();
        userList = new ArrayList<>();
        try {
            // For a setting of ["a","b"] the loop adds "a" and "b" to userList and sends two
            // requests, one per name.
            JSONArray savedList = new JSONArray(saveList != null ? saveList : "");

            for (int index = 0; index < savedList.length(); index++) {
                userList.add(String.valueOf(savedList.get(index)));

                // Each list gets its own request object with this fragment as listener; the field
                // is overwritten each pass, so afterwards it refers only to the last request.
                savedListRequest = new GetMySavedListRequest(this, 0, String.valueOf(savedList.get(index)));
                // Reusing queryParams is safe because put replaces the single "list_name" value,
                // so each URL carries only the current name.
                queryParams.put("list_name", String.valueOf(savedList.get(index)));
                savedListRequest.submitRequest(kpointConfig, BaseKLibUtil.addQueryParamsToUrl(url, queryParams), null, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveListRecycleView = rootView.findViewById(R.id.saveListRecycleView);
        // The adapter gets this fragment as its play listener and shares the map and name list by
        // reference rather than by copy.
        savedListAdapter = new SavedListAdapter(getContext(), SavedListFragment.this, contentByListName, userList);
        saveListRecycleView.setAdapter(savedListAdapter);
        saveListRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Saved is the tab already on screen, so its click handler does nothing.
        savedListsTextView = rootView.findViewById(R.id.savedListsTextView);
        savedListsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        treandingTextView = rootView.findViewById(R.id.treandingTextView);
        treandingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Trending);
            }
        });
        recommendedTextView = rootView.findViewById(R.id.recommendedTextView);
        recommendedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Recommended);
            }
        });
        channelFeedTextView = rootView.findViewById(R.id.channelFeedTextView);
        channelFeedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.ChannelItem);
            }
        });

        // Marks Saved as the active tab (blue background, white text) and every other tab as
        // inactive (grey border, black text).
        recommendedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
        recommendedTextView.setTextColor(Color.BLACK);

        savedListsTextView.setTextColor(Color.WHITE);
        treandingTextView.setTextColor(Color.BLACK);
        channelFeedTextView.setTextColor(Color.BLACK);
        savedListsTextView.setBackground(getContext().getResources().getDrawable(R.drawable.add_interest_button_layout_blue));
        treandingTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
        channelFeedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));


        // Scroll the tab bar to its right end, again once it has been laid out
        savedScrollView = rootView.findViewById(R.id.text);
        savedScrollView.fullScroll(View.FOCUS_RIGHT);
        savedScrollView.post(new Runnable() {
            @Override
            public void run() {
                savedScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        return rootView;
    }

    @Override
    public void collapsToolBar() {


    }


    /**
     * Forwards only the kapsule, deeplink, list name, carousel position and list type; the search
     * results, selected item, channel, playlist mode, tracking value and playlist are replaced
     * with null, -1 or false.
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, String deeplink, List<SearchInKapsuleObject> ListOfResults, int selectedItem, String listName, Channel channel, int carouselPosition, Boolean isPlaylistMode, int trkPlaylist, BaseKLibUtil.KapsuleListType kapsuleListType, Playlist playList) {

        if (playListener == null) {
            return;
        }
        playListener.onPlayKapsule(kapsule, deeplink, null, -1, listName, null, carouselPosition, false, -1, kapsuleListType, null);

    }

    @Override
    public void onUserSavedListSuccess(String response,String listName) {
        Log.i("TORVIK",listName);
        try {
            // A reply that fails to parse is ignored, leaving that list empty and the adapter
            // unrefreshed.
            KPointContentList kPointContentList = new KPointContentList(new JSONObject(response), "kapsule");
            // A second reply for the same name replaces the earlier content instead of appending
            // to it.
            contentByListName.put(listName, kPointContentList.getList());
            savedListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {

        }
    }

    @Override
    public void onSaveToListError(KPointErrorCode error) {

    }

    @Override
    public void onSaveToListError(String error) {

    }

    @Override
    public void onUserSavedToListSuccess(JSONObject json) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public View getCentreView() {
        return null;
    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent kPointSettingsChangedEvent) {

    }

    @Override
    public void showOrHideProgressBar(boolean isVisible) {

    }

    @Override
    public void cancelDownloadKapsule(Kapsule kapsule) {

    }

    @Override
    public void downloadKapsule(Kapsule kapsule, Bitmap thumbnail, boolean isFastDownload, String accessToken, String resolution) {

    }

    @Override
    public void uploadKapsule(String path, String title, String description, boolean isResume, String uploadKey) {

    }

    @Override
    public void schedualUploadJob(String path, String title, String description, boolean isResume, String uploadKey) {

    }
}
