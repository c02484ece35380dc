/*
 * Shows a paged grid of channels and, once a channel is chosen, a second paged grid of that
 * channel's kapsules and playlists. Requests go to the channel manager with a start offset and a
 * page size of 12. Results come back through the listener callbacks, which append to mChannelList
 * or channelContentsList, advance firstChannel or firstKap, and notify the adapter. Endless-scroll
 * listeners ask for the next page until the offset reaches the reported total. The isChannelList
 * flag picks the active grid for refresh and column-width updates, and swipe, login, logout and
 * settings events all lead to refreshFragment.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.app.Activity;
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
import android.widget.Toast;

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
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.channel.interfaces.IChannelManager;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.pojos.ChannelContentsList;
import com.renrerel.android.channel.pojos.ChannelList;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;
import com.renrerel.common.ui.adapters.KapsuleTileRecyclerAdapter;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.helper.KapsuleHighlightsHelper;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IKapsuleSearchTileAdapterListener;
import com.renrerel.common.ui.listeners.IScrollingActivityListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.common.ui.views.EndlessRecyclerOnScrollListener;
import com.renrerel.mobile.android.mau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for channel, tile-adapter and playlist callbacks. It is
 * registered with the settings and login managers in the constructor and in onAttach, and reset
 * removes those registrations again.
 */
public class ChannelFragment
        extends BaseFragment
        implements ChannelListener, IKapsuleSearchTileAdapterListener
        , PlaylistResponseListener {
    private static final String TAG = ChannelFragment.class.getName();
    /**
     * KPoint Kapsule list listener
     */
    protected IKPointKapsuleListListener kPointKapsuleListListener;
    private IShowKapsulesListListener kapListLitener;
    /**
     * Grid for the channel tiles; it stays null if onActivityCreated finds the network offline.
     */
    private GridRecyclerView mChannelListView;
    /**
     * Grid for the selected channel's content, fed by channelKapsuleTileAdapter over
     * channelContentsList.
     */
    private GridRecyclerView channelKapsuleListView;
    /**
     * Offset of the next channel page. Each success moves it up by 12 or clamps it to the total,
     * so it equals totalChannels once every channel is loaded.
     */
    private int firstChannel = 0;
    /**
     * Offset of the next content page for selectedChannel, advanced and clamped the same way as
     * firstChannel against totalKapsules.
     */
    private int firstKap = 0;
    private long totalChannels;
    private long totalKapsules;
    private boolean isLoading = false;
    /**
     * The channel adapter is built over this exact list, so it is only changed in place with clear
     * and addAll.
     */
    private List<Channel> mChannelList;
    /**
     * Shared with the content adapter made in makeChannelKapsuleListVisible; each first page
     * clears and refills it.
     */
    private List<KPointContent> channelContentsList;
    private VegaKapsuleMiniTileAdapater channelKapsuleTileAdapter;
    private KapsuleTileRecyclerAdapter mChanneltileAdapter;
    private TextView emptyTextView;
    /**
     * True while the channel grid is shown. makeChannelKapsuleListVisible sets it to false and
     * onBackPressed sets it back to true.
     */
    private boolean isChannelList = true;
    private SwipeRefreshLayout mSwipeRefreshChannelsLayout;
    private SwipeRefreshLayout mSwipeRefreshChannelKapsulesLayout;
    /**
     * The channel whose content is listed; it is also passed along when a kapsule is played or its
     * highlights are shown.
     */
    private Channel selectedChannel = null;

    /**
     * Registers with both managers as soon as the fragment is created. Both lists are made here,
     * so callbacks that arrive before the views exist still find non-null lists.
     */
    public ChannelFragment() {
        mauManager.getKPointSettingsMgr().addEventListener(this);
        mauManager.getKPointLoginMgr().addEventListener(this);
        kpointConfig = mauManager.getKPointConfig();
        channelContentsList = new ArrayList<KPointContent>();
        mChannelList = new ArrayList<>();
    }

    /**
     * Removes any download entry for the kapsule first, then deletes it from storage, then reloads
     * whichever grid is active through refreshFragment. If storage throws KPointApiException, a
     * dialog names the kapsule and no refresh happens.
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
            Log.e(TAG, "Can not delete kapsule " + (kapsule));
        }
    }

    /**
     * Returns early until the fragment is added and onActivityCreated has found the channel grid.
     * It empties the list and resets the offset, then reattaches the adapter so the grid shows
     * nothing while the first page is requested. The reply arrives in onListChannelSuccess or
     * onListChannelError.
     */
    private void fetchChannels() {
        if (!isAdded() || mChannelListView == null) {
            return;
        }
        mChannelList.clear();
        firstChannel = 0;
        mChannelListView.postInvalidate();
        mChannelListView.setAdapter(mChanneltileAdapter);
        mChanneltileAdapter.notifyDataSetChanged();
        try {
            // The page size of 12 matches the step used to advance firstChannel in
            // onListChannelSuccess.
            mauManager.getChannelManager().listChannels(firstChannel, 12, this,
                    false, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "getChannelList: ", e);
        }
        showProgressDialog(null);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * Scans channelContentsList in order, skips playlist entries, and compares kapsule ids without
     * regard to case. The result is the position in the whole mixed list, so playlists ahead of
     * the match still count. For example, with [playlist, kapsule A, kapsule B], looking up B
     * returns 2.
     */
    private int getIndex(Kapsule kapsule) {
        int index = 0;
        KPointContent kapsule_content = null;
        for (index = 0; index < channelContentsList.size(); index++) {
            kapsule_content = channelContentsList.get(index);
            if (kapsule_content.getType().equalsType(KPointContent.KPointContentType.PLAYLIST)) {
                continue;
            }
            if (((Kapsule) kapsule_content).getKapsule_id().equalsIgnoreCase((kapsule).getKapsule_id())) {
                break;
            }
        }

        // When the loop finishes without a break, index equals the size, and that is reported as
        // -1 for "not found".
        if (index == channelContentsList.size()) {
            index = -1;
        }
        return index;
    }

    //Initialize the primitive values for Loadmore calculations and refresh operations
    private void initChannelKapsuleList() {
        // Zeroing firstKap makes the next content response count as a first page, which clears the
        // list and rebuilds the adapter.
        channelContentsList.clear();
        firstKap = 0;
        totalKapsules = 0;
        // The adapter is notified through runOnUi so it reflects the cleared list.
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (channelKapsuleTileAdapter != null) {
                    channelKapsuleTileAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //initialize local variable to support the refresh operation
    private void initLocalValiables() {
        initChannelKapsuleList();
    }

    /**
     * Called by the endless-scroll listener; current_Page is ignored and the offset comes from
     * firstChannel. With a total of 30, pages start at 0, 12 and 24, and the third response clamps
     * firstChannel to 30, so the next scroll sees 30 == 30 and stops. Before any response both
     * values are 0, so nothing is requested either.
     */
    private void loadMoreChannels(int current_Page) {
        if (totalChannels == firstChannel) {
            return;
        }
        try {
            mauManager.getChannelManager().listChannels(firstChannel, 12, this,
                    false, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "loadMoreChannels: ", e);
        }
        showProgressDialog(null);
    }

    /**
     * Same stop rule as loadMoreChannels, using firstKap against totalKapsules for
     * selectedChannel. No progress dialog is shown for these follow-up pages.
     */
    private void loadMoreContentInChannel(int currentPage) {
        if (totalKapsules == firstKap) {
            return;
        }
        try {
            mauManager.getChannelManager().listKapsulesInChannel(selectedChannel,
                    firstKap, 12, this, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "loadMoreContentInChannel - " + e.getLocalizedMessage());
        }
    }

    /**
     * Create channel fragment
     *
     * @param channel        channel
     * @param listListener   Kapsule list listener
     * @param ShowListstener show kapsules list listener
     * @return channel fragment
     */
    public static ChannelFragment newInstance(Channel channel,
                                              final IKPointKapsuleListListener listListener,
                                              final IShowKapsulesListListener ShowListstener) {
        // The arguments bundle is set but left empty; the channel and listeners are held in fields
        // instead.
        final Bundle bundle = new Bundle();

        final ChannelFragment fragment = new ChannelFragment();
        // setSelectedChannel calls refreshFragment here, while isChannelList is still true. That
        // path reaches fetchChannels, which returns at once because the fragment is not yet added.
        // onActivityCreated then sees selectedChannel and calls showChannel.
        if (channel != null) {
            fragment.setSelectedChannel(channel);
        }
        fragment.setKPointKapsuleListListener(listListener);
        fragment.setShowKapsulesListListener(ShowListstener);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Resizes only the grid that isChannelList marks as active, using the kapsule_column_width
     * dimension. It does nothing while that grid, its adapter or the activity is missing.
     */
    private void updateGridRecyclerViewsWidth() {
        if (isChannelList()) {
            if (mChannelListView == null
                    || mChanneltileAdapter == null
                    || getActivity() == null) {
                return;
            }
            mChannelListView.onOrientationChangeUpdateColumnWidth(getActivity().getResources()
                    .getDimension(R.dimen.kapsule_column_width));
            mChanneltileAdapter.notifyDataSetChanged();
        } else {
            if (channelKapsuleListView == null
                    || channelKapsuleTileAdapter == null
                    || getActivity() == null) {
                return;
            }
            channelKapsuleListView.onOrientationChangeUpdateColumnWidth(getActivity().getResources()
                    .getDimension(R.dimen.kapsule_column_width));
            channelKapsuleTileAdapter.notifyDataSetChanged();
        }
    }

    public boolean isChannelList() {
        return isChannelList;
    }

    /**
     * Swaps the visible grid and builds a fresh content adapter over channelContentsList on each
     * call. isChannelList must be set to false before updateGridRecyclerViewsWidth, or the hidden
     * channel grid would be resized instead. A new endless-scroll listener is installed for the
     * content pages.
     */
    public void makeChannelKapsuleListVisible() {
        if (getActivity() == null) {
            return;
        }
        mSwipeRefreshChannelKapsulesLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshChannelsLayout.setVisibility(View.GONE);
        mChannelListView.setVisibility(View.GONE);
        channelKapsuleListView.setVisibility(View.VISIBLE);

        channelKapsuleTileAdapter = new VegaKapsuleMiniTileAdapater(getActivity(),
                channelContentsList, mauManager, ChannelFragment.this);
        channelKapsuleListView.setAdapter(channelKapsuleTileAdapter);
        isChannelList = false;
        updateGridRecyclerViewsWidth();
        channelKapsuleListView.scheduleLayoutAnimation();
        channelKapsuleListView.setOnScrollListener(new EndlessRecyclerOnScrollListener((GridLayoutManager) channelKapsuleListView.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_Page) {
                loadMoreContentInChannel(current_Page);
            }
        });
    }

    /**
     * Wires the action bar and offline button, finds the views, sets up the channel grid, and
     * starts loading either the preset channel or the channel list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MauUtils.finishActivityWithIntent(getActivity(), true);
            }
        });

        // When offline, it returns before any view lookup or request, so the grid, text and swipe
        // fields stay null.
        if (!(mauManager.getKPointSettingsMgr().getNetworkState())) {
            showNetworkStatusOnUI(true);
            return;
        }

        mChannelListView = (GridRecyclerView) getView().findViewById(R.id.kpoint_channel_list_view);
        // Both grids get the same vertical and horizontal spacing from dimension resources.
        mChannelListView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources()
                .getDimension(R.dimen.verticalSpacingInKapsuleList),
                getActivity().getResources().getDimension(R.dimen.horizontalSpacingInKapsuleList)));

        channelKapsuleListView = (GridRecyclerView) getView().findViewById(R.id.kpoint_channel_kapsule_list_view);
        channelKapsuleListView.addItemDecoration(new SpacesItemDecoration(getActivity().getResources()
                .getDimension(R.dimen.verticalSpacingInKapsuleList),
                getActivity().getResources().getDimension(R.dimen.horizontalSpacingInKapsuleList)));

        emptyTextView = (TextView) getView().findViewById(R.id.kpoint_channel_kap_List_empty_view);
        mSwipeRefreshChannelsLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_channel_list_ptr_layout);
        mSwipeRefreshChannelKapsulesLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_channel_kapsule_list_ptr_layout);

        // The channel adapter is given mChannelList itself, so the list updates in the callbacks
        // show up after notifyDataSetChanged.
        mChanneltileAdapter = new KapsuleTileRecyclerAdapter(getActivity(), mauManager,
                BaseKLibUtil.KapsuleListType.BrowseChannels, null, this, mChannelList);
        mChannelListView.setAdapter(mChanneltileAdapter);
        mChannelListView.setOnScrollListener(new EndlessRecyclerOnScrollListener(
                ((GridLayoutManager) mChannelListView.getLayoutManager())) {
            @Override
            public void onLoadMore(int current_Page) {
                loadMoreChannels(current_Page);
            }
        });
        mChanneltileAdapter.notifyDataSetChanged();
        mChannelListView.scheduleLayoutAnimation();

        ViewCompat.setNestedScrollingEnabled(mChannelListView, false);
        // A channel set through newInstance opens straight on its content; otherwise the channel
        // list is fetched.
        if (selectedChannel != null) {
            showChannel(selectedChannel);
        } else {
            fetchChannels();
        }

        // Both swipe layouts call refreshFragment, which reloads whichever grid isChannelList
        // marks as active.
        mSwipeRefreshChannelsLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragment();
            }
        });
        mSwipeRefreshChannelKapsulesLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFragment();
            }
        });
    }

    /**
     * Returns to the channel grid without fetching again, so the previously loaded channels are
     * shown. channelContentsList and firstKap are left as they were.
     */
    public void onBackPressed() {
        mSwipeRefreshChannelKapsulesLayout.setVisibility(View.GONE);
        mSwipeRefreshChannelsLayout.setVisibility(View.VISIBLE);
        mChannelListView.setVisibility(View.VISIBLE);
        channelKapsuleListView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        isChannelList = true;
        updateGridRecyclerViewsWidth();
    }

    @Override
    public void onChannelDetailsError(String errorMessage) {
        Log.e(TAG, "onChannelDetailsError: can't get channel details. Reason:" +
                errorMessage);
        dismissProgressDialog();
    }

    /**
     * Applies the fetched details to the activity title and to the hosting activity. The activity
     * is cast to IScrollingActivityListener, so a host that does not implement it causes a
     * ClassCastException.
     */
    @Override
    public void onChannelDetailsSuccess(Channel channel) {
        if (getActivity() == null) {
            return;
        }
        TypefaceManager tfm = TypefaceManager.getInstance(getActivity().getAssets());
        tfm.getRobotoLight();

        if (channel.getDisplayName() != null) {
            Activity activity = getActivity();
            String activityTitle = channel.getDisplayName();
            activity.setTitle(activityTitle);
        }

        // selectedChannel is set in showChannel before the details request, so it is non-null
        // here. Its api url is carried over onto the returned channel object.
        channel.setApi_url(selectedChannel.getApi_url());

        selectedChannel = channel;
        ((IScrollingActivityListener) getActivity()).setChannel(selectedChannel);
        ((IScrollingActivityListener) getActivity()).setCollapsingToolbarTitle(channel.getDisplayName());
        ((IScrollingActivityListener) getActivity()).setCollapsingToolbarImageUrl(
                channel.getThumbnail_url(), channel.getTheme_color());

    }

    /**
     * Column widths depend on the screen width, so the active grid is resized after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridRecyclerViewsWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.kpoint_channel_fragment, container, false);
        // With setRetainInstance(true), the same instance and its lists, offsets and selected
        // channel are kept across configuration changes.
        setRetainInstance(true);
        return view;
    }

    /**
     * Removes any earlier registration before adding again, so attaching after a detach does not
     * register this fragment a second time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mauManager.getKPointSettingsMgr().removeEventListener(this);
        mauManager.getKPointLoginMgr().removeEventListener(this);
        mauManager.getKPointSettingsMgr().addEventListener(this);
        mauManager.getKPointLoginMgr().addEventListener(this);
    }

    /**
     * reset unregisters the listeners and drops view and listener references before the fragment
     * leaves its activity.
     */
    @Override
    public void onDetach() {
        reset();
        super.onDetach();
    }

    /**
     * Network events only toggle the network status UI. A domain change, and any event not listed,
     * reloads the active grid.
     */
    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent type) {
        Log.v(TAG, "onKPointSettingsChangedEvent#called in Channelfragment");
        switch (type) {
            case DOMAIN_CHANGED:
                refreshFragment();
                break;
            case NETWORK_CONNECTED:
                showNetworkStatusOnUI(false);
                break;
            case NETWORK_DISCONNECTED:
                showNetworkStatusOnUI(true);
                break;
            default:
                refreshFragment();
                break;
        }
    }

    /**
     * The error is logged even when detached. firstChannel is not advanced, so a later scroll or
     * refresh asks for the same page again.
     */
    @Override
    public void onListChannelError(String errorMessage) {
        Log.e(TAG, "onListChannelError: can't get list of channels. Reason:" +
                errorMessage);
        if (getActivity() == null) {
            return;
        }
        emptyTextView.setText(getActivity().getResources().getString(R.string.no_channels_found));
        emptyTextView.setVisibility(View.VISIBLE);
        dismissProgressDialog();
        if (mSwipeRefreshChannelsLayout != null) {
            mSwipeRefreshChannelsLayout.setRefreshing(false);
        }
    }

    /**
     * The first page replaces the list and later pages are appended. With a total of 20, the first
     * response moves firstChannel to 12; the second computes 24, which is not below 20, so
     * firstChannel becomes 20. The empty text depends on the reported total, not on the size of
     * this page.
     */
    @Override
    public void onListChannelSuccess(ChannelList channelList) {
        if (getActivity() == null) {
            return;
        }
        if (channelList == null || mChannelList == null) {
            return;
        }

        Log.v(TAG, "onListChannelSuccess: " +
                "got " + channelList.getTotalcount() +
                " number of Channels");

        if (firstChannel == 0) {
            mChannelList.clear();
        }
        mChannelList.addAll(channelList.getList());

        if ((firstChannel + 12) < channelList.getTotalcount()) {
            firstChannel = firstChannel + 12;
        } else {
            firstChannel = (int) channelList.getTotalcount();
        }
        totalChannels = channelList.getTotalcount();//updating the totalChannels number of channels

        if (totalChannels > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setText(getActivity().getResources().getString(R.string.no_channels_found));
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.bringToFront();
        }

        // Setting the adapter again and scheduling the layout animation replays the tile animation
        // for the updated list.
        mChannelListView.setAdapter(mChanneltileAdapter);
        mChanneltileAdapter.notifyDataSetChanged();
        mChannelListView.scheduleLayoutAnimation();

        getFragmentManager().executePendingTransactions();
        dismissProgressDialog();
        if (mSwipeRefreshChannelsLayout != null) {
            mSwipeRefreshChannelsLayout.setRefreshing(false);
        }
    }

    /**
     * Channel contents fetched
     *
     * @param channelList     channelContentsList
     * @param channel         channel
     * @param pageMarkerToken token
     */
    @Override
    public void onListContentsInChannelSuccess(ChannelContentsList channelList,
                                               Channel channel,
                                               String pageMarkerToken) {
        // isLoading is cleared before the null and detach checks, so it is reset even when the
        // response is dropped.
        isLoading = false;
        if (channelList == null) {
            return;
        }

        // A response that arrives while the fragment is detached or being removed is ignored, and
        // the offsets stay unchanged.
        if (getActivity() == null || isDetached() || isRemoving()) {
            return;
        }

        Log.v(TAG, "onListContentsInChannelSuccess: " +
                "got " + channelList.getTotalcount() +
                " kapsules");
        ((IScrollingActivityListener) getActivity()).showHideAppBarLayout(true, true);
        //if firstKap is 0 then it is the first load
        boolean isFirstPage = firstKap == 0;
        if (firstKap == 0) {
            channelContentsList.clear();
        }

        // Playlists and kapsules arrive together in one page and keep their server order; getIndex
        // relies on this ordering.
        channelContentsList.addAll(channelList.getList());

        //condition to break the Load more.
        if ((firstKap + 12) < channelList.getTotalcount()) {
            firstKap = firstKap + 12;
        } else {
            firstKap = (int) channelList.getTotalcount();
        }

        // The no-content text is chosen by the size of this page, not by the total count.
        totalKapsules = channelList.getTotalcount();
        if (channelList.getList().size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setText(getActivity().getResources().getString(R.string.no_ch_content_found));
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.bringToFront();
        }

        if (mSwipeRefreshChannelKapsulesLayout != null) {
            mSwipeRefreshChannelKapsulesLayout.setRefreshing(false);
        }
        // A first page, or a missing adapter, goes through makeChannelKapsuleListVisible, which
        // switches to the content grid with a new adapter. Later pages only notify the existing
        // adapter.
        if (isFirstPage || channelKapsuleTileAdapter == null) {
            makeChannelKapsuleListVisible();
        } else {
            channelKapsuleTileAdapter.notifyDataSetChanged();
        }
        getFragmentManager().executePendingTransactions();
        dismissProgressDialog();
    }

    /**
     * firstKap is left as it was, so the next scroll retries the same offset.
     */
    @Override
    public void onListKapsulesInChannelError(String errorMessage) {
        Log.e(TAG, "onListKapsulesInChannelError: can't list kapsules in channel. " +
                "Reason:" + errorMessage);
        isLoading = false;
        dismissProgressDialog();
        if (mSwipeRefreshChannelKapsulesLayout != null) {
            mSwipeRefreshChannelKapsulesLayout.setRefreshing(false);
        }
    }

    @Override
    public void onListKapsulesInPlaylistError(String error) {
        dismissProgressDialog();
    }

    /**
     * Hands the whole playlist to PlaylistsManager as the current playlist, then starts the first
     * item with source "pl" and the playlist id, or -1 without a playlist. The first entry is cast
     * to Kapsule. An empty result shows a toast and closes the progress dialog.
     */
    @Override
    public void onListKapsulesInPlaylistSuccess(KPointContentList result, Playlist playlist) {

        if (null == kPointKapsuleListListener) {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
            return;
        }
        PlaylistsManager.getInstance(kpointConfig).setmPlaylist(result.getList());

        if (result.getList().size() > 0) {
            kPointKapsuleListListener.onPlayKapsule((Kapsule) result.getList().get(0),
                    "pl",
                    null, -1, null, null, 0, true,
                    playlist == null ? -1 : playlist.getId().intValue(), null, playlist);
        } else {
            Toast.makeText(kpointConfig.getApplicationContext(), "No content in playlist", Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    @Override
    public void onLoginSuccess() {
        refreshFragment();
    }

    @Override
    public void onLogoutSuccess() {
        refreshFragment();
    }

    @Override
    public void onNetworkUnavailable() {
        showNetworkStatusOnUI(true);
    }

    /**
     * Forwards the tapped kapsule with source "ch", its position and the currently selected
     * channel.
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, int position, BaseKLibUtil.KapsuleListType type) {
        if (null == kPointKapsuleListListener) {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
            return;
        }

        kPointKapsuleListListener.onPlayKapsule(
                kapsule,
                "ch",
                null,
                -1,
                null,
                selectedChannel,
                position, false, -1, null, null);
    }

    /**
     * Shows the progress dialog, then asks for up to 50 items from offset 0. The reply arrives in
     * onListKapsulesInPlaylistSuccess or onListKapsulesInPlaylistError.
     */
    @Override
    public void onPlayPlayList(Playlist selectedPlaylist) {
        showProgressDialog(null);
        PlaylistsManager playlistsManager = PlaylistsManager.getInstance(kpointConfig);
        try {
            playlistsManager.getKapsulesInPlaylist(selectedPlaylist, 0, 50, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "showPlaylist: failed to get kapsules in playlist:", e);
        }
    }

    /**
     * Dispatches on the id of the tapped view: download, delete, overflow menu, or cancel
     * download.
     */
    @Override
    public void onShowContextMenu(final View view, final Kapsule selectedKapsule, Bitmap kapsuleBmp, final Channel channel, boolean b, final int position) {

        if (view.getId() == R.id.kapsule_tile_action_download) {
            kPointKapsuleListListener.downloadKapsule(selectedKapsule, kapsuleBmp, false, null, String.valueOf(240));
        } else if (view.getId() == R.id.kapsule_tile_action_delete) {
            deleteKapsule(selectedKapsule);
        } else if (view.getId() == R.id.kapsule_tile_action_overflow) {
            // The overflow menu hides its download and delete items, so only the remaining entries
            // such as highlights and share can be picked.
            PopupMenu menu = new PopupMenu(getActivity().getApplicationContext(), view);
            menu.inflate(R.menu.kapsule_tile_menu);

            menu.getMenu().findItem(R.id.kpoint_action_download).setVisible(false);

            menu.getMenu().findItem(R.id.kpoint_action_download).setVisible(false);

            menu.getMenu().findItem(R.id.kpoint_action_delete).setVisible(false);

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    MauUtils.MenuItemElement menuItem = MauUtils.MenuItemElement.from(item);
                    switch (menuItem) {
                        case ACTION_SHOW_HIGHLIGHTS_KAPSULE:
                            // Passes the fragment's selectedChannel, not the channel argument of
                            // onShowContextMenu.
                            onShowHighlights(selectedKapsule, selectedChannel);
                            break;
                        case ACTION_SHARE_KAPSULE:
                            BaseKLibUtil.shareKapsule(selectedKapsule, kpointConfig);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            menu.show();
        } else if (view.getId() == R.id.kapsule_tile_downloading_cancel_Button) {
            kPointKapsuleListListener.cancelDownloadKapsule(selectedKapsule);
        }
    }

    /**
     * Builds a highlights helper for the kapsule with selectedChannel, ignoring the channel
     * parameter, and shows the highlights. setRetainInstance is set again afterwards.
     */
    @Override
    public void onShowHighlights(final Kapsule kapsule, Channel channel) {
        if (kPointKapsuleListListener == null) {
            Log.w(TAG, "onShowHighlights: kapsule list listener is not set");
            return;
        }

        KapsuleHighlightsHelper helper = new KapsuleHighlightsHelper(mauManager, getActivity(), kapsule, kPointKapsuleListListener, -1, selectedChannel);
        helper.showKapsuleHighlights(null);
        setRetainInstance(true);
    }

    @Override
    public void onShowSearchInKapsuleResults(View view, Context context, Kapsule kapsule) {

    }

    /**
     * Reloads the active grid. For channel content, a fragment that is not added only has its
     * content state reset. Otherwise the first 12 items are requested from offset 0, and because
     * firstKap is 0 the reply rebuilds the content adapter. For the channel grid, the offset and
     * total are zeroed and fetchChannels starts over.
     */
    public void refreshFragment() {
        if (!isChannelList) {
            if (!isAdded()) {
                initLocalValiables();
                return;
            }
            initChannelKapsuleList();
            if (selectedChannel == null) {
                return;
            }
            try {
                mauManager.getChannelManager().listKapsulesInChannel(selectedChannel,
                        0, 12, ChannelFragment.this, null);
            } catch (KPointApiException e) {
                Log.e(TAG, "refreshFragment - "
                        + e.getLocalizedMessage());
            }
        } else {
            firstChannel = 0;
            totalChannels = 0;
            fetchChannels();
        }
    }

    /**
     * Reset
     */
    public void reset() {
        // Unregisters from both managers and drops the content grid, its swipe layout, adapter,
        // selected channel and listeners. The channel grid fields are kept as they are.
        resetView();
        mauManager.getKPointLoginMgr().removeEventListener(this);
        mauManager.getKPointSettingsMgr().removeEventListener(this);

        emptyTextView = null;
        // A new list is assigned rather than clearing the old one; makeChannelKapsuleListVisible
        // builds its next adapter over this new list.
        channelContentsList = new ArrayList<KPointContent>();

        if (channelKapsuleTileAdapter != null) {
            channelKapsuleTileAdapter = null;
        }

        selectedChannel = null;
        kPointKapsuleListListener = null;
        kapListLitener = null;
        if (mSwipeRefreshChannelKapsulesLayout != null) {
            mSwipeRefreshChannelKapsulesLayout.removeAllViewsInLayout();
            mSwipeRefreshChannelKapsulesLayout.setOnRefreshListener(null);
            mSwipeRefreshChannelKapsulesLayout = null;
        }
        if (channelKapsuleListView != null) {
            channelKapsuleListView.removeAllViewsInLayout();
            channelKapsuleListView.setOnScrollListener(null);
            channelKapsuleListView.setAdapter(null);
            channelKapsuleListView = null;
        }
    }

    /**
     * Set listener
     *
     * @param listener listener
     */
    public void setKPointKapsuleListListener(
            final IKPointKapsuleListListener listener) {
        kPointKapsuleListListener = listener;
    }

    /**
     * Resets the content offset and then refreshes. While the channel grid is active, that refresh
     * reloads the channel list and does not load the new channel's content.
     */
    @Override
    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
        firstKap = 0;
        refreshFragment();
    }

    public void setShowKapsulesListListener(IShowKapsulesListListener listListener) {
        kapListLitener = listListener;
    }


    /**
     * selectedChannel is set before the details request, because onChannelDetailsSuccess reads its
     * api url. The details and content requests are independent, and each failure is only logged.
     * The content grid becomes visible only when the first content page arrives.
     */
    public void showChannel(Channel channel) {
        mChannelListView.setVisibility(View.GONE);
        initChannelKapsuleList();
        selectedChannel = channel;
        IChannelManager channelManager = mauManager.getChannelManager();
        try {
            channelManager.listChannelDetails(channel, this);
        } catch (KPointApiException e) {
            Log.e(TAG, "Error while fetching channel details: " + e.getMessage());
        }
        try {
            channelManager.listKapsulesInChannel(channel, 0, 12, this, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "Error while fetching kapsule list in channel : " + e.getMessage());
        }
        showProgressDialog(null);
    }

    /**
     * Maps the kapsule's list position to an on-screen child by subtracting the first visible
     * position. For example, index 15 with first visible 12 gives child 3. A kapsule that is off
     * screen, or not found (-1), gives an out-of-range index, for which getChildAt returns null,
     * so nothing is updated.
     */
    public void updateDownloadProgress(Kapsule mKapsule, final int progress,
                                       final boolean isDownloading, final boolean isVisible) {
        int firstItem = ((GridLayoutManager) channelKapsuleListView.getLayoutManager()).findFirstVisibleItemPosition();

        int kapsulesPosition = getIndex(mKapsule);
        View wantedView = channelKapsuleListView.getChildAt(kapsulesPosition - firstItem);

        if (wantedView == null) {
            return;
        }
        final KapsuleTileRecyclerAdapter.KapsuleViewHolder holder = (KapsuleTileRecyclerAdapter.KapsuleViewHolder) wantedView.getTag();

        final RelativeLayout downloadingLayout;
        final ProgressBar downloadingProgressBar;
        final ProgressBar zeroProgressBar;

        // Checking the holder's kapsule id ensures a recycled tile now showing another kapsule is
        // not changed.
        if (holder.getKapsuleId() != null &&
                holder.getKapsuleId().equalsIgnoreCase(mKapsule.getKapsule_id())) {
            downloadingLayout = (RelativeLayout) wantedView.findViewById(R.id.kapsule_tile_downloading_layout);
            downloadingProgressBar = (ProgressBar) wantedView.findViewById(R.id.kapsule_tile_downloading_progressbar);
            zeroProgressBar = (ProgressBar) wantedView.findViewById(R.id.kapsule_tile_downloading_progressbar_forZeroProgress);
        } else {
            return;
        }

        // When not downloading, isVisible decides whether the download layout is shown or made
        // invisible. A progress of 0 shows the separate zero-progress bar instead of the normal
        // bar, and the progress value is applied only while downloading.
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!isDownloading) {
                    if (isVisible) {
                        if (progress == 0) {
                            downloadingProgressBar.setVisibility(View.GONE);
                            zeroProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            downloadingProgressBar.setVisibility(View.VISIBLE);
                            zeroProgressBar.setVisibility(View.GONE);
                        }
                        downloadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadingLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (progress == 0) {
                        downloadingProgressBar.setVisibility(View.GONE);
                        zeroProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        downloadingProgressBar.setVisibility(View.VISIBLE);
                        zeroProgressBar.setVisibility(View.GONE);
                    }
                    downloadingLayout.setVisibility(View.VISIBLE);
                    downloadingProgressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * The four playlist detail and list callbacks have empty bodies; only the playlist content
     * callbacks above take action.
     */
    @Override
    public void onPlaylistDetailsError(String error) { }

    @Override
    public void onPlaylistDetailsSuccess(Playlist result) { }

    @Override
    public void onPlaylistsListError(String error) { }

    @Override
    public void onPlaylistsListSuccess(PlaylistsList result) { }
}
