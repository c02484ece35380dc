/*
 * Shows a paged grid of playlists and, for one chosen playlist, a second paged grid of its
 * kapsules, swapping which of two SwipeRefreshLayouts is visible. Requests go to the shared
 * PlaylistsManager with this fragment as the callback, and the success handlers append each page
 * to the lists backing the two KapsuleTileRecyclerAdapters while advancing the offsets
 * firstPlaylist and firstKap. The isPlaylistList flag decides which grid refreshFragment reloads
 * and which grid updateGridRecyclerViewsWidth resizes. Tile actions from the adapters, such as
 * play, download, delete, highlights and share, go to the IKPointKapsuleListListener given to
 * newInstance. onActivityCreated binds the views, so it must run before fetchPlaylists,
 * showPlaylist or onBackPressed can do any work.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.ui.GridRecyclerView;
import com.renrerel.android.baseklib.ui.SpacesItemDecoration;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;
import com.renrerel.common.ui.adapters.KapsuleTileRecyclerAdapter;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.helper.KapsuleHighlightsHelper;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IKapsuleSearchTileAdapterListener;
import com.renrerel.common.ui.listeners.IScrollingActivityListener;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.common.ui.views.EndlessRecyclerOnScrollListener;
import com.renrerel.mobile.android.mau.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistResponseListener, IKapsuleSearchTileAdapterListener {

    private static final String TAG = PlaylistFragment.class.getName();

    /**
     * Grid of playlist tiles, backed by mPlaylistList through mPlaylistAdapter; stays null when
     * onActivityCreated finds no network.
     */
    private GridRecyclerView mPlaylistsListView;
    /**
     * Every page of playlists loaded so far. The adapter is built over this list and notified
     * after each change, and the list is cleared whenever a response arrives with firstPlaylist at
     * 0.
     */
    private List<Playlist> mPlaylistList;
    private KapsuleTileRecyclerAdapter mPlaylistAdapter;
    /**
     * Total count reported by the server; it stays 0 until the first page arrives.
     */
    private long totalPlaylists;
    /**
     * Offset of the next playlist page. It grows by 12 per page and is capped at totalPlaylists,
     * so equality with the total means every playlist is loaded.
     */
    private int firstPlaylist = 0;

    private IKPointKapsuleListListener mKapsuleListListener;
    private TextView emptyTextView;
    private GridRecyclerView mPlaylistKapsulesGridView;
    /**
     * Kapsules of selectedPlaylist, accumulated page by page and also handed to
     * PlaylistsManager.setmPlaylist after each page.
     */
    private List<KPointContent> mPlaylistKapsulesList;
    private KapsuleTileRecyclerAdapter mPlaylistKapsuleTileAdapter;
    /**
     * Offset of the next kapsule page. It steps by 50 and is capped at totalKapsules; 0 makes the
     * next response replace the list rather than append to it.
     */
    private int firstKap;
    private long totalKapsules;
    /**
     * True while the playlist grid is shown. makeKapsuleListVisible sets it to false and
     * onBackPressed sets it back to true.
     */
    private boolean isPlaylistList = true;
    /**
     * Playlist whose kapsules are shown; null until showPlaylist runs. Its id goes with play and
     * highlight requests.
     */
    private Playlist selectedPlaylist;
    /**
     * External playlist API URL. When it is non-empty, onActivityCreated opens that playlist
     * directly.
     */
    private String mExtApiUrl = "";
    private boolean extRequestPlaylist = false;

    private Channel sourceChannel;
    private SwipeRefreshLayout mSwipeRefreshPlaylistListLayout;
    private SwipeRefreshLayout mSwipeRefreshPlaylistKapsulesLayout;
    /**
     * Shared manager instance; every request in this class passes this fragment as the response
     * listener.
     */
    private PlaylistsManager mPlaylistMgr = PlaylistsManager.getInstance(kpointConfig);

    /**
     * Registers for settings and login events at construction, before any view exists. It also
     * creates both lists so the adapters built later can wrap them.
     */
    public PlaylistFragment() {
        mauManager.getKPointSettingsMgr().addEventListener(this);
        mauManager.getKPointLoginMgr().addEventListener(this);
        mPlaylistList = new ArrayList<Playlist>();
        mPlaylistKapsulesList = new ArrayList<KPointContent>();
    }

    /**
     * Wires the views, adapters, scroll paging and pull-to-refresh, then starts the first load.
     * Without a network it shows the offline state and returns before any view is bound. The view
     * fields then stay null, which is why fetchPlaylists and updateGridRecyclerViewsWidth check
     * for null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline button closes the hosting activity through MauUtils.
                MauUtils.finishActivityWithIntent(getActivity(), true);
            }
        });

        if(!mauManager.getKPointSettingsMgr().getNetworkState()) {
            showNetworkStatusOnUI(true);
            return;
        }

        mPlaylistsListView = (GridRecyclerView) getView().findViewById(R.id.container);
        // Both grids get the same vertical and horizontal tile spacing from dimension resources.
        mPlaylistsListView.addItemDecoration(new SpacesItemDecoration
                (getActivity().getResources().getDimension(R.dimen.verticalSpacingInKapsuleList),
                        getActivity().getResources().getDimension(R.dimen.horizontalSpacingInKapsuleList)));

        mPlaylistKapsulesGridView = (GridRecyclerView) getView().findViewById(R.id.kpoint_playlist_Kapsules_view);
        mPlaylistKapsulesGridView.addItemDecoration(new SpacesItemDecoration
                (getActivity().getResources().getDimension(R.dimen.verticalSpacingInKapsuleList),
                        getActivity().getResources().getDimension(R.dimen.horizontalSpacingInKapsuleList)));

        emptyTextView = (TextView) getView().findViewById(R.id.kpoint_playlist_kap_List_empty_view);

        mSwipeRefreshPlaylistListLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_playlists_ptr_layout);
        mSwipeRefreshPlaylistKapsulesLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_playlists_kapsules_ptr_layout);

        mPlaylistAdapter = new KapsuleTileRecyclerAdapter(getActivity(), mauManager, BaseKLibUtil.KapsuleListType.BrowsePlaylist,
                sourceChannel, this, mPlaylistList);
        mPlaylistsListView.setAdapter(mPlaylistAdapter);
        // The listener's onLoadMore hands off to loadMorePlaylists, which pages by firstPlaylist
        // rather than by the page number it receives.
        mPlaylistsListView.setOnScrollListener(new EndlessRecyclerOnScrollListener((GridLayoutManager)
                mPlaylistsListView.getLayoutManager()) {

            @Override
            public void onLoadMore(int current_page) {
                loadMorePlaylists(current_page);

            }

        });
        mPlaylistAdapter.notifyDataSetChanged();
        mPlaylistsListView.scheduleLayoutAnimation();

        // Only the playlist grid stops passing nested scroll events to its parent; the kapsule
        // grid keeps its default.
        ViewCompat.setNestedScrollingEnabled(mPlaylistsListView, false);

        // An external playlist URL opens that playlist directly instead of the list of playlists
        if (mExtApiUrl != null && mExtApiUrl.length() > 0) {
            Playlist mPlaylist = new Playlist();
            mPlaylist.setApi_prefix("");
            Log.d(TAG, "extApiUrl for playlist - " + mExtApiUrl);
            // For example, a URL ending in /42/kapsules keeps that URL for the kapsules and cuts
            // the API URL to end at /42. A URL ending in /42 gets /kapsules appended for the
            // kapsule URL. Either way the id becomes 42.
            if (mExtApiUrl.endsWith("/kapsules")) {
                mPlaylist.setKapsulesUrl(mExtApiUrl);
                // indexOf finds the first "/kapsules", so the API URL ends just before its first
                // occurrence.
                mPlaylist.setApiUrl(mExtApiUrl.substring(0, mExtApiUrl.indexOf("/kapsules")));
            } else {
                mPlaylist.setKapsulesUrl(mExtApiUrl + "/kapsules");
                mPlaylist.setApiUrl(mExtApiUrl);
            }
            String apiUrl = mPlaylist.getApiUrl();
            // The last path segment must be an integer; otherwise Integer.parseInt throws
            // NumberFormatException, which nothing here catches.
            mPlaylist.setId(Integer.parseInt(apiUrl.substring(apiUrl.lastIndexOf("/") + 1)));
            showPlaylist(mPlaylist);
        } else {
            fetchPlaylists();
        }

        // Both refresh gestures call refreshFragment, which reloads whichever grid isPlaylistList
        // says is showing.
        mSwipeRefreshPlaylistListLayout.setOnRefreshListener(new
                                                                     SwipeRefreshLayout.OnRefreshListener() {
                                                                         @Override
                                                                         public void onRefresh() {
                                                                             refreshFragment();
                                                                         }
                                                                     });

        mSwipeRefreshPlaylistKapsulesLayout.setOnRefreshListener(new
                                                                         SwipeRefreshLayout.OnRefreshListener() {
                                                                             @Override
                                                                             public void onRefresh() {
                                                                                 refreshFragment();
                                                                             }
                                                                         });
    }

    /**
     * Returns from the kapsule grid to the playlist grid. It keeps the loaded kapsules and their
     * offset, and resets isPlaylistList so later refreshes and resizes target the playlist grid.
     * It needs the views bound in onActivityCreated.
     */
    public void onBackPressed() {
        mSwipeRefreshPlaylistKapsulesLayout
                .setVisibility(View.GONE);
        mSwipeRefreshPlaylistListLayout.setVisibility(View.VISIBLE);
        mPlaylistsListView.setVisibility(View.VISIBLE);
        mPlaylistKapsulesGridView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        isPlaylistList = true;
        updateGridRecyclerViewsWidth();
    }

    /**
     * Column width comes from a dimension resource that can differ per orientation, so the visible
     * grid is re-measured here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridRecyclerViewsWidth();
    }

    /**
     * setRetainInstance(true) keeps this instance, with its lists and offsets, across activity
     * recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.kpoint_playlist_fragment, container, false);
        setRetainInstance(true);
        return rootView;
    }

    /**
     * Network events only toggle the offline indicator. A domain change and every other settings
     * event reload the visible grid from the start.
     */
    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent event)
    {
        Log.v(TAG, "onKPointSettingsChangedEvent#called in PlaylistFragment");
        switch (event){
            case DOMAIN_CHANGED:
                refreshFragment();
                break;
            case NETWORK_CONNECTED:
                showNetworkStatusOnUI(false);
                break;
            case NETWORK_DISCONNECTED:
                showNetworkStatusOnUI(true);
                break;
            default://For other events always refresh fragment
                refreshFragment();
                break;
        }
    }


    /**
     * The argument bundle stays empty and all state goes in through setters. The URL is set only
     * when it is non-empty, so extRequestPlaylist stays false otherwise. A null listener is
     * allowed; onPlayKapsule and onShowHighlights then only log a warning.
     */
    public static PlaylistFragment newInstance(String mExtApiUrl, Channel sourceChannel, IKPointKapsuleListListener mKapsuleListListener) {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        fragment.setKapsuleListListener(mKapsuleListListener);
        if (mExtApiUrl != null && mExtApiUrl.length() > 0) {
            fragment.setmExtApiUrl(mExtApiUrl);
        }
        fragment.setSourceChannel(sourceChannel);
        return fragment;
    }

    /**
     * Linear, case-insensitive search by kapsule id; returns -1 for a miss or an empty list. Each
     * entry is cast to Kapsule, so the list must hold only Kapsule objects.
     */
    private int getIndex(Kapsule kapsule) {
        int i = 0;
        for (; i < mPlaylistKapsulesList.size(); i++) {
            if (((Kapsule) mPlaylistKapsulesList.get(i)).getKapsule_id().equalsIgnoreCase(kapsule.getKapsule_id())) {
                break;
            }
        }
        if (i == mPlaylistKapsulesList.size()) {
            return -1;
        }
        return i;
    }

    /**
     * Runs after each kapsule page arrives. Each call builds a new adapter over the same list and
     * a new scroll listener. isPlaylistList is cleared before updateGridRecyclerViewsWidth so that
     * the kapsule grid is the one resized.
     */
    private void makeKapsuleListVisible() {
        if(getActivity() == null) {
            return;
        }
        mSwipeRefreshPlaylistKapsulesLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshPlaylistListLayout.setVisibility(View.GONE);
        mPlaylistsListView.setVisibility(View.GONE);
        mPlaylistKapsulesGridView.setVisibility(View.VISIBLE);

        mPlaylistKapsuleTileAdapter = new KapsuleTileRecyclerAdapter(getActivity(), mauManager, BaseKLibUtil.KapsuleListType.BrowsePlaylist,
                sourceChannel,this, mPlaylistKapsulesList);
        mPlaylistKapsulesGridView.setAdapter(mPlaylistKapsuleTileAdapter);
        isPlaylistList = false;
        updateGridRecyclerViewsWidth();
        mPlaylistKapsulesGridView.scheduleLayoutAnimation();
        mPlaylistKapsulesGridView.setOnScrollListener(new EndlessRecyclerOnScrollListener((GridLayoutManager)
                mPlaylistKapsulesGridView.getLayoutManager()) {

            @Override
            public void onLoadMore(int current_page) {
                loadMoreKapsuleInPlaylist(current_page);
            }

        });
    }

    /**
     * Requests 12 playlists from firstPlaylist, which refreshFragment sets to 0 beforehand. The
     * list is cleared first so the grid empties while the response is pending. The progress dialog
     * is shown even when the request throws.
     */
    private void fetchPlaylists() {
        if(!this.isAdded() || mPlaylistsListView == null){
            return;
        }

        mPlaylistList.clear();
        mPlaylistsListView.postInvalidate();
        mPlaylistsListView.setAdapter(mPlaylistAdapter);
        mPlaylistAdapter.notifyDataSetChanged();
        try {
            mPlaylistMgr.getPlaylistsList(firstPlaylist, 12, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "getChannelList: ", e);
        }
        showProgressDialog(null);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * The refresh spinner is stopped before the activity check so it stops even when the fragment
     * is detached; the empty message needs an activity for its string.
     */
    @Override
    public void onListKapsulesInPlaylistError(String error) {
        if (mSwipeRefreshPlaylistKapsulesLayout != null) {
            mSwipeRefreshPlaylistKapsulesLayout.setRefreshing(false);
        }
        if(getActivity() == null) {
            return;
        }
        emptyTextView.setText(getActivity().getResources().getString(R.string.no_kapsules_found));
        emptyTextView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    /**
     * Appends one page of kapsules and advances the offset. A response that arrives while the
     * fragment is detaching, or with no activity, is dropped. The host activity must implement
     * IScrollingActivityListener, because the app bar is shown through a cast.
     */
    @Override
    public void onListKapsulesInPlaylistSuccess(KPointContentList kpointContentList, Playlist playlist) {
        if (kpointContentList == null) {
            return;
        }
        if(getActivity() == null || isDetached() || isRemoving()) {
            return;
        }
        Log.v(TAG, "onListKapsulesInPlaylistSuccess: got " + kpointContentList.getTotalcount() + " kapsules");
        ((IScrollingActivityListener) getActivity()).showHideAppBarLayout(true, true);

        if (firstKap == 0) {
            mPlaylistKapsulesList.clear();
        }
        mPlaylistKapsulesList.addAll(kpointContentList.getList());
        PlaylistsManager.getInstance(kpointConfig).setmPlaylist(mPlaylistKapsulesList);
        // For example, with 120 kapsules the offset moves 0, 50, 100, then 120, because 100 + 50
        // is not below 120. Equality with totalKapsules then stops loadMoreKapsuleInPlaylist.
        if (firstKap + 50 < kpointContentList.getTotalcount()) {
            firstKap = firstKap + 50;
        } else {
            firstKap = (int)kpointContentList.getTotalcount();
        }
        totalKapsules = kpointContentList.getTotalcount();
        // Unlike the playlist handler, this tests the size of the page just received, not the
        // total count.
        if (kpointContentList.getList().size() > 0) {
            emptyTextView.setVisibility(View.GONE);

        } else {
            emptyTextView.setText(getActivity().getResources().getString(R.string.no_kapsules_found));
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.bringToFront();
        }
        if (mSwipeRefreshPlaylistKapsulesLayout != null) {
            mSwipeRefreshPlaylistKapsulesLayout.setRefreshing(false);
        }
        makeKapsuleListVisible();
        // Runs pending fragment transactions immediately before the progress dialog is dismissed.
        getFragmentManager().executePendingTransactions();
        dismissProgressDialog();
        if(mKapsuleListListener == null){
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
        }
    }

    @Override
    public void onNetworkUnavailable() {
        showNetworkStatusOnUI(true);
    }

    /**
     * Forwards the tapped kapsule with the tag "pl" and the selected playlist, or -1 as the id
     * when none is selected.
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, int parentListPosition, BaseKLibUtil.KapsuleListType kapsuleListType) {
        if(mKapsuleListListener != null) {
            {
                mKapsuleListListener.onPlayKapsule(kapsule, "pl", null, -1, null, sourceChannel, parentListPosition, true, selectedPlaylist == null ? -1 : selectedPlaylist.getId(), null, selectedPlaylist);
            }
        } else {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
        }
    }

    @Override
    public void onPlayPlayList(Playlist playlist) {

    }

    /**
     * Pushes the playlist's name, thumbnail and object to the host's collapsing toolbar; the host
     * must implement IScrollingActivityListener.
     */
    @Override
    public void onPlaylistDetailsSuccess(Playlist playlist) {
        if(getActivity() == null) {
            return;
        }
        ((IScrollingActivityListener)getActivity()).setCollapsingToolbarTitle(playlist.getDisplayName());
        ((IScrollingActivityListener)getActivity()).setCollapsingToolbarImageUrl(playlist.getThumbnailUrl(),"Playlist");
        ((IScrollingActivityListener)getActivity()).setPlaylist(playlist);

    }

    @Override
    public void onPlaylistDetailsError(String error) {

    }

    /**
     * Logs before the activity check, so the failure is recorded even when the fragment is
     * detached.
     */
    @Override
    public void onPlaylistsListError(String error) {
        Log.e(TAG, "onPlaylistsListError: can't get list of playlists. Reason:" + error);
        if(getActivity() == null) {
            return;
        }
        emptyTextView.setText(getActivity().getResources().getString(R.string.no_playlists_found));
        emptyTextView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
        if (mSwipeRefreshPlaylistListLayout != null) {
            mSwipeRefreshPlaylistListLayout.setRefreshing(false);
        }
    }

    /**
     * Appends one page of playlists. For example, with 30 playlists the offset moves 0, 12, 24,
     * then 30. The empty message depends on the total count, so a later empty page never shows it.
     * Nothing happens once reset has nulled mPlaylistList.
     */
    @Override
    public void onPlaylistsListSuccess(PlaylistsList playlistsList) {
        if(getActivity() == null) {
            return;
        }
        if (playlistsList != null && mPlaylistList != null) {
            Log.v(TAG, "onPlaylistListSuccess: got " + playlistsList.getTotalcount() + " number of playlists");

            if (firstPlaylist == 0) {
                mPlaylistList.clear();
            }
            mPlaylistList.addAll(playlistsList.getList());
            if (firstPlaylist + 12 < playlistsList.getTotalcount()) {
                firstPlaylist = firstPlaylist + 12;
            } else {
                firstPlaylist = playlistsList.getTotalcount();
            }
            totalPlaylists = playlistsList.getTotalcount();
            if (totalPlaylists > 0) {
                emptyTextView.setVisibility(View.GONE);

            } else {
                emptyTextView.setText(getActivity().getResources().getString(R.string.no_playlists_found));
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.bringToFront();
            }

            // Re-attaching the adapter after fetchPlaylists cleared the list lets the layout
            // animation play again on the new data.
            mPlaylistsListView.setAdapter(mPlaylistAdapter);
            mPlaylistAdapter.notifyDataSetChanged();
            mPlaylistsListView.scheduleLayoutAnimation();
            getFragmentManager().executePendingTransactions();
            dismissProgressDialog();
            if (mSwipeRefreshPlaylistListLayout != null) {
                mSwipeRefreshPlaylistListLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Dispatches on the id of the tapped view. Download and cancel go to the listener, delete is
     * handled locally, and the overflow button opens a popup. The popup hides its download and
     * delete entries, so only its other items stay visible; of these, only highlights and share
     * are acted on.
     */
    @Override
    public void onShowContextMenu(View anchor, final Kapsule kapsule, Bitmap theme_bitmap, Channel channel, boolean onlyChannelKapsule, int parentListPosition) {
        if (anchor.getId() == R.id.kapsule_tile_action_download) {
            mKapsuleListListener.downloadKapsule(kapsule, theme_bitmap, false, null, String.valueOf(240));
        } else if (anchor.getId() == R.id.kapsule_tile_action_delete) {
            deleteKapsule(kapsule);
        } else if (anchor.getId() == R.id.kapsule_tile_action_overflow) {
            PopupMenu popupMenu = new PopupMenu(getActivity().getApplicationContext(), anchor);
            popupMenu.inflate(R.menu.kapsule_tile_menu);
            popupMenu.getMenu().findItem(R.id.kpoint_action_download).setVisible(false);
            popupMenu.getMenu().findItem(R.id.kpoint_action_download).setVisible(false);
            popupMenu.getMenu().findItem(R.id.kpoint_action_delete).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    MauUtils.MenuItemElement itemId = MauUtils.MenuItemElement.from(item);
                    switch (itemId) {
                        case ACTION_SHOW_HIGHLIGHTS_KAPSULE:
                            onShowHighlights(kapsule,sourceChannel);
                            break;
                        case ACTION_SHARE_KAPSULE:
                            BaseKLibUtil.shareKapsule(kapsule, kpointConfig);
                            break;
                        default:
                            break;
                    }
                    // Returning false reports the menu click as not consumed.
                    return false;
                }
            });
            popupMenu.show();
        } else if (anchor.getId() == R.id.kapsule_tile_downloading_cancel_Button) {
            mKapsuleListListener.cancelDownloadKapsule(kapsule);
        }
    }

    /**
     * Needs the listener and uses selectedPlaylist's id, so it only applies while a playlist is
     * open. The instance is retained again after the highlights are shown.
     */
    @Override
    public void onShowHighlights(Kapsule kapsule, Channel channel) {
        if(mKapsuleListListener == null){
            Log.w(TAG, "onShowHighlights: kapsule list listener is not set");
            return;
        }
        KapsuleHighlightsHelper kapsuleHighlightsHelper = new KapsuleHighlightsHelper(mauManager, getActivity(), kapsule, mKapsuleListListener,selectedPlaylist.getId(),sourceChannel);
        kapsuleHighlightsHelper.showKapsuleHighlights(null);
        setRetainInstance(true);
    }

    @Override
    public void onShowSearchInKapsuleResults(View anchor, Context context, Kapsule kapsule) {
    }


    /**
     * Removes any pending download first, then the stored copy, then reloads the visible grid. A
     * KPointApiException from storage shows a dialog naming the kapsule and skips the refresh.
     */
    private void deleteKapsule(Kapsule kapsule) {
        IKPointStorageManager storageManager = mauManager.getStorageManager();
        try {
            if (mauManager != null && mauManager.getDownloadManager() != null) {
                mauManager.getDownloadManager().removeDownload(kapsule.getKapsule_id());
            }
            storageManager.deleteKapsule(kapsule);
            refreshFragment();
        } catch (KPointApiException e) {
            showSimpleDialog("Can not delete kapsule " + kapsule.getDisplayname());
            Log.e(TAG, "Can not delete kapsule " + kapsule);
        }
    }

    /**
     * Only the grid that isPlaylistList marks as visible is resized. It does nothing until that
     * grid and its adapter exist and the fragment has an activity.
     */
    private void updateGridRecyclerViewsWidth() {
        if (isPlaylistList) {
            if (mPlaylistsListView == null || mPlaylistAdapter == null || getActivity() == null) {
                return;
            }
            mPlaylistsListView.onOrientationChangeUpdateColumnWidth(getActivity().getResources().getDimension(R.dimen.kapsule_column_width));
            mPlaylistAdapter.notifyDataSetChanged();
        } else {
            if (mPlaylistKapsulesGridView == null || mPlaylistKapsuleTileAdapter == null || getActivity() == null) {
                return;
            }
            mPlaylistKapsulesGridView.onOrientationChangeUpdateColumnWidth(getActivity().getResources().getDimension(R.dimen.kapsule_column_width));
            mPlaylistKapsuleTileAdapter.notifyDataSetChanged();
        }
    }

    public void setKapsuleListListener(IKPointKapsuleListListener listener) {
        mKapsuleListListener = listener;
    }

    public boolean isPlaylistList() {
        return isPlaylistList;
    }

    /**
     * Paging follows firstPlaylist, not current_page. Before the first response both counters are
     * 0, so scrolling cannot request a page early.
     */
    private void loadMorePlaylists(int current_page) {

        if (totalPlaylists == firstPlaylist) {
            return;
        }
        try {
            mPlaylistMgr.getPlaylistsList(firstPlaylist, 12, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "loadMorePlaylists: ", e);
        }
        showProgressDialog(null);
    }

    /**
     * Same stop rule as loadMorePlaylists, with pages of 50; no progress dialog is shown here.
     */
    private void loadMoreKapsuleInPlaylist(int current_page) {

        if (totalKapsules == firstKap) {
            return;
        }
        try {
            mPlaylistMgr.getKapsulesInPlaylist(selectedPlaylist, firstKap, 50, this);
        } catch (KPointApiException e) {
            Log.e(TAG,"loadMoreKapsuleInPlaylist - " + e.getLocalizedMessage());
        }
    }

    private void initLocalValiables() {
        initPlaylistsKapsuleList();
    }

    /**
     * Clears the kapsules and zeroes both counters, so the next response starts a fresh list from
     * offset 0.
     */
    private void initPlaylistsKapsuleList() {
        if (mPlaylistKapsulesList != null) {
            mPlaylistKapsulesList.clear();
        }
        firstKap = 0;
        totalKapsules = 0;
        if (mPlaylistKapsuleTileAdapter != null) {
            mPlaylistKapsuleTileAdapter.notifyDataSetChanged();
        }
    }

    public void setSourceChannel(Channel channel) {
        this.sourceChannel = channel;
    }

    /**
     * Setting a URL through this method also marks the page as an external playlist request, which
     * getIsExtPlaylistPage reports.
     */
    public void setmExtApiUrl(String mExtApiUrl) {
        this.mExtApiUrl = mExtApiUrl;
        extRequestPlaylist = true;
    }
    public boolean getIsExtPlaylistPage() {
        return extRequestPlaylist;
    }

    /**
     * In kapsule mode it reloads the selected playlist from offset 0; if the fragment is not
     * added, it only resets the kapsule state. In playlist mode it zeroes the counters and fetches
     * the first page again.
     */
    public void refreshFragment() {
        if (!isPlaylistList) {
            if(!this.isAdded()){
                initLocalValiables();
                return;
            }
            initPlaylistsKapsuleList();
            try {
                mPlaylistMgr.getKapsulesInPlaylist(selectedPlaylist, firstKap, 50, this);
            } catch (KPointApiException e) {
                Log.e(TAG, "refreshFragment - " + e.getLocalizedMessage());
            }
        } else {
            firstPlaylist = 0;
            totalPlaylists = 0;
            fetchPlaylists();
        }
    }

    /**
     * Releases every view, adapter, scroll and refresh listener, list and the manager, so the
     * fragment holds none of them afterwards. Callbacks check view and list fields for null, but a
     * load started after this call would meet a null manager.
     */
    public void reset() {
        resetView();
        if (mPlaylistList != null) {
            mPlaylistList.clear();
            mPlaylistList = null;
        }

        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.reset();
            mPlaylistAdapter = null;
        }

        if (mPlaylistsListView != null) {
            mPlaylistsListView.removeAllViewsInLayout();
            mPlaylistsListView.setOnScrollListener(null);
            mPlaylistsListView.setAdapter(null);
            mPlaylistsListView = null;
        }
        mPlaylistMgr = null;
        selectedPlaylist = null;
        if (mPlaylistKapsulesList != null) {
            mPlaylistKapsulesList.clear();
            mPlaylistKapsulesList = null;
        }

        if (mPlaylistKapsuleTileAdapter != null) {
            mPlaylistKapsuleTileAdapter.reset();
            mPlaylistKapsuleTileAdapter = null;
        }

        if (mPlaylistKapsulesGridView != null) {
            mPlaylistKapsulesGridView.removeAllViewsInLayout();
            mPlaylistKapsulesGridView.setOnScrollListener(null);
            mPlaylistKapsulesGridView.setAdapter(null);
            mPlaylistKapsulesGridView = null;
        }
        mKapsuleListListener = null;
        emptyTextView = null;
        mExtApiUrl = null;
        if (mSwipeRefreshPlaylistListLayout != null) {
            mSwipeRefreshPlaylistListLayout.removeAllViewsInLayout();
            mSwipeRefreshPlaylistListLayout.setOnRefreshListener(null);
            mSwipeRefreshPlaylistListLayout = null;
        }
        if (mSwipeRefreshPlaylistKapsulesLayout != null) {
            mSwipeRefreshPlaylistKapsulesLayout.removeAllViewsInLayout();
            mSwipeRefreshPlaylistKapsulesLayout.setOnRefreshListener(null);
            mSwipeRefreshPlaylistKapsulesLayout = null;
        }
    }

    /**
     * Hides the playlist grid, resets kapsule paging and records the playlist before either
     * request, so onPlayKapsule and loadMoreKapsuleInPlaylist use it. Details and the first 50
     * kapsules are requested separately, and the kapsule grid appears only when
     * onListKapsulesInPlaylistSuccess runs.
     */
    public void showPlaylist(Playlist playlist) {
        mPlaylistsListView.setVisibility(View.GONE);
        initPlaylistsKapsuleList();
        selectedPlaylist = playlist;
        try {
            mPlaylistMgr.getPlaylistDetails(playlist, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "showPlaylist: failed to get playlist details:", e);
        }
        try {
            mPlaylistMgr.getKapsulesInPlaylist(selectedPlaylist, 0, 50, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "showPlaylist: failed to get kapsules in playlist:", e);
        }
        showProgressDialog(null);
    }

    public void updateDownloadProgress(Kapsule kapsule, final int progress, final boolean unZipping, final boolean show) {
        // RecyclerView children exist only for bound tiles, so the list index is shifted by the
        // first visible position. For example, index 15 with the first visible tile at 12 gives
        // child 3. A kapsule missing from the list gives -1, a negative index, and getChildAt
        // returns null.
        int firstVisibleItemPos = ((GridLayoutManager) mPlaylistKapsulesGridView.getLayoutManager()).findFirstVisibleItemPosition();
        int index = getIndex(kapsule);
        final View tile = mPlaylistKapsulesGridView.getChildAt(index - firstVisibleItemPos);
        if (tile == null) {
            return;
        }
        KapsuleTileRecyclerAdapter.KapsuleViewHolder viewHolder = (KapsuleTileRecyclerAdapter.KapsuleViewHolder) tile.getTag();
        // A recycled tile may now show another kapsule, so its holder's id must match before the
        // tile is touched.
        if (viewHolder.getKapsuleId() != null && viewHolder.getKapsuleId().equalsIgnoreCase(kapsule.getKapsule_id())) {
            final RelativeLayout downloadingLayout =
                    (RelativeLayout) tile.findViewById(R.id.kapsule_tile_downloading_layout);
            final ProgressBar progressBar = (ProgressBar) tile.findViewById(R.id.kapsule_tile_downloading_progressbar);
            final ProgressBar zeroProgressBar = (ProgressBar)tile.findViewById(R.id.kapsule_tile_downloading_progressbar_forZeroProgress);
            // View changes are posted through runOnUi so callers need not be on the UI thread.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // While downloading, show toggles the whole downloading layout, and a progress
                    // of 0 swaps in the zero-progress bar. Only the unzipping branch writes the
                    // progress value into the bar.
                    if (!unZipping) {
                        if (show) {
                            if (progress == 0) {
                                progressBar.setVisibility(View.GONE);
                                zeroProgressBar.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.VISIBLE);
                                zeroProgressBar.setVisibility(View.GONE);
                            }
                            downloadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            downloadingLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (progress == 0) {
                            progressBar.setVisibility(View.GONE);
                            zeroProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            zeroProgressBar.setVisibility(View.GONE);
                        }
                        downloadingLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                }
            });
        }
    }

}
