/*
 * Shows one kind of content list (search, live, recommended, trending, channel feed, downloaded
 * and so on) as a vertical list of tiles and pages more rows in as the user scrolls. A factory
 * call stores the list type, host listeners and endpoint. View setup then builds the adapters over
 * the shared kapTileList and asks the kapsule list manager for the first page. Results return
 * through onKapsuleListResult, which merges the rows into kapTileList, moves the paging cursor
 * (first, totalcount) and refreshes the adapters. Tile buttons come back through
 * onShowContextMenu, which opens a resolution picker for downloads, a popup for share and
 * highlights, a delete confirmation, or a saved-list chooser whose responses update the same list.
 * setupList must run before the activity is created, because view setup calls equals on listType.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.offline.Download;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IOnUserListSelected;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;
import com.renrerel.common.ui.adapters.KapsuleTileRecyclerAdapter;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.adapters.VegaKapsuleMiniTileAdapater;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.helper.KapsuleHighlightsHelper;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IKapsuleSearchTileAdapterListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.VegaKapsuleTileAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives list-manager results, tile-adapter actions, resolution choices, saved-list
 * responses and playlist responses, so most public methods are callbacks rather than entry points.
 */
public class KapsuleListFragment extends BaseFragment implements IKapsuleListListener, IKapsuleSearchTileAdapterListener, OnResolutionSelect, GetSavedListListener, IOnUserListSelected, PlaylistResponseListener {
    private static final String TAG = KapsuleListFragment.class.getName();
    public static final String KAPSULE_LIST_TYPE = "KAPSULE_LIST_TYPE";
    private RecyclerView gridview;
    private VegaKapsuleTileAdapter kapTileAdapter;
    private VegaKapsuleMiniTileAdapater kapMiniTileAdapter;
    /**
     * The same list object is handed to both tile adapters, so it is only changed in place (clear,
     * add, remove) and each change is followed by notifyDataSetChanged.
     */
    private List<KPointContent> kapTileList;
    protected BaseKLibUtil.KapsuleListType listType;
    protected IKPointKapsuleListListener listListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Passed as the content filter on every page request made by loadKapsules.
     */
    protected String contentType = "videos";
    /**
     * Endpoint for the list; when the caller passes null, setupList fills in a default for the
     * types it knows, and other types keep null.
     */
    private String kapsuleListUrl;
    private IShowKapsulesListListener mShowKapsulesListListener;
    protected HorizontalScrollView tabScrollView;
    /**
     * Offset for the next page request; resetKapList sets it to 0 and onKapsuleListResult advances
     * it after each page.
     */
    private long first;
    /**
     * Total row count reported by the last result; loadMoreData stops paging once first equals it.
     */
    private long totalcount;
    /**
     * Id of the kapsule whose add-to-list chooser is open; onListSelected sends it as the content
     * id.
     */
    private String kapId;

    private List<KPointContent> liveKapTile;

    /**
     * Passed through to the list manager and to play callbacks; createFragment always leaves it
     * null.
     */
    protected String listSource;
    private LinearLayout countLayout;
    private TextView videoCountText, playlistCountText, channelCountText;
    private Handler handlerForDownloadUI;
    private RelativeLayout selecteResolutionForVideoLayout;
    /**
     * Backing list of resolutionListAdapter; showResolutionScreen rebuilds it in place for each
     * kapsule.
     */
    private ArrayList<Integer> resolutionList;
    private ResolutionListAdapter resolutionListAdapter;
    private RecyclerView videoResolutionRecycleView;
    private CardView cancelDownloadResolutionCardView;
    private TextView emptyTextView;

    /**
     * Kapsule and thumbnail remembered by showResolutionScreen so that onResolutionSelected knows
     * what to download.
     */
    private Kapsule kapTile;

    private Bitmap bitmap;
    private LinearLayoutManager rvLayoutManager;
    private TextView savedListsTextView, treandingTextView, recommendedTextView, channelFeedTextView;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Total from the last MyLive page, used when the upcoming events are merged after the live
     * ones.
     */
    private long liveKapsuleCount;
    private String upcomingLiveKapsuleListUrl;
    /**
     * Tile position of the kapsule being added to a saved list; onUserSavedToListSuccess reads
     * kapTileList at this index.
     */
    private int position;
    /**
     * True while a page request is pending, so scrolling does not start a second one; cleared on
     * result, error, reconnect or a failed request call.
     */
    protected boolean isLoading;

    /**
     * Registers for settings and login events before any view exists, so settings changes and
     * logouts can trigger refreshFragment; mauManager must already be usable when super() returns.
     */
    public KapsuleListFragment() {
        super();
        // listen to settings for metadata updates for kapsule list
        mauManager.getKPointSettingsMgr().addEventListener(this);
        mauManager.getKPointLoginMgr().addEventListener(this);

        kapTileList = new ArrayList<KPointContent>();
        liveKapTile = new ArrayList<>();
        // At this point both adapters are still null, so only the list and paging cursor are
        // reset.
        initLocalValiables();
    }

    /**
     * Factory used by hosts; no list source is passed, so listSource stays null for fragments made
     * here.
     */
    public static KapsuleListFragment createFragment(BaseKLibUtil.KapsuleListType type, IKPointKapsuleListListener listListener,
                                                     IShowKapsulesListListener showKapsulesListListener, String listUrl) {
        KapsuleListFragment fragment = new KapsuleListFragment();
        fragment.setupList(type, listListener, showKapsulesListListener, listUrl, null);
        return fragment;
    }

    /**
     * Clears rows and paging state, then tells any adapter already attached so it drops the old
     * rows instead of showing stale positions.
     */
    private void initLocalValiables() {

        resetKapList();

        if (kapTileAdapter != null) {
            kapTileAdapter.notifyDataSetChanged();

        }
        if (kapMiniTileAdapter != null) {
            kapMiniTileAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(TAG, "onViewCreated#list type: " + listType + " list: " + kapTileList);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stores the list type, listeners and URL, then fills in a default endpoint when listUrl is
     * null; if the URL manager throws, the error is logged and kapsuleListUrl stays null, which is
     * what the later page request receives.
     */
    protected void setupList(BaseKLibUtil.KapsuleListType type, IKPointKapsuleListListener listListener, IShowKapsulesListListener mShowKapsulesListListener, String listUrl,
                             String listSource) {
        this.listType = type;
        this.kapsuleListUrl = listUrl;
        this.listListener = listListener;
        this.mShowKapsulesListListener = mShowKapsulesListListener;
        this.kpointConfig = mauManager.getKPointConfig();
        this.listSource = listSource;

        if (listType == BaseKLibUtil.KapsuleListType.Search && kapsuleListUrl == null) {
            try {
                kapsuleListUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getKPointSearchKapsulesURL();
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }
        if (listType == BaseKLibUtil.KapsuleListType.Live && kapsuleListUrl == null) {
            try {
                kapsuleListUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointLiveEventsURL();
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }
        if (listType == BaseKLibUtil.KapsuleListType.Recordings && kapsuleListUrl == null) {
            try {
                kapsuleListUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointLiveRecordingsURL();
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }
        // Requests managed live events, newest start time first; onKapsuleListResult follows this
        // page with a second request for upcoming events built the same way.
        if (listType == BaseKLibUtil.KapsuleListType.MyLive && kapsuleListUrl == null) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("op", "manage");
                params.put("content_filtering", "live");
                params.put("order_by", "start_dt");
                params.put("order_type", "desc");
                kapsuleListUrl = BaseKLibUtil.addQueryParamsToUrl(mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointMyLiveURL(), params);
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }
        if (listType == BaseKLibUtil.KapsuleListType.Recommended && kapsuleListUrl == null) {
            try {
                kapsuleListUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointRecommendeKapsuleURL();
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }

        // Channel feed is ordered by creation time, newest first.
        if (listType == BaseKLibUtil.KapsuleListType.ChannelItem && kapsuleListUrl == null) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("order_by", "time_created");
                params.put("order_type", "desc");
                kapsuleListUrl = BaseKLibUtil.addQueryParamsToUrl(mauManager.getKPointConfig().getKPointRESTUrlManager().getChannelFeedUrl(), params);
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
        }
    }

    /**
     * Retaining the instance keeps kapTileList, the paging cursor and the adapters across
     * configuration changes, so onActivityCreated finds rows and shows them without reloading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.kpoint_kapsule_list_fragment, container,
                false);
        // retain this fragment
        setRetainInstance(true);

        return rootView;
    }

    /**
     * Looks up views, picks the adapter, wires scroll paging, pull-to-refresh and the tab buttons,
     * and starts the first load only when the list is empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // offlineButton is inherited from BaseFragment; a tap asks the host to switch to the
        // downloaded listing and does nothing when no host listener was given.
        offlineButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {


                if (mShowKapsulesListListener == null) {
                    return;
                }

                mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Downloaded);

            }
        });


        // get kapsules grid from fragment layout
        gridview = (RecyclerView) getView().findViewById(R.id.kpoint_kapgridview);

        if (listType.equals(BaseKLibUtil.KapsuleListType.Search)) {
            gridview.setBackgroundColor(0xFFFFFFFF);
        }
        rvLayoutManager = new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        gridview.setLayoutManager(rvLayoutManager);
        gridview.setVisibility(View.VISIBLE);
        // Paging trigger: when the last fully visible row is the last row held and no request is
        // pending, the next page is requested. Example: with 12 rows, a fully visible position 11
        // equals 12 - 1 and calls loadMoreData.
        gridview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition == kapTileList.size() - 1 && !isLoading) {

                        loadMoreData(0);
                    }
                }

            }
        });

        emptyTextView = (TextView) getView().findViewById(R.id.kpoint_kap_List_empty_view);
        emptyTextView.setText(getTextForEmptyView());
        tabScrollView = (HorizontalScrollView) getView().findViewById(R.id.text);
        if (listType != null) {

            int compare = listType.compareTo(BaseKLibUtil.KapsuleListType.Search);
            if (compare == 0) {
                offlineButton.setVisibility(View.GONE);
            }
        }
        // Search rows use the compact tile adapter and hide the tab strip; every other type uses
        // the full tile adapter with tabs. An existing adapter is reused so a retained fragment
        // keeps its rows.
        if (listType.equals(BaseKLibUtil.KapsuleListType.Search)) {
            if (kapMiniTileAdapter == null) {
                kapMiniTileAdapter = new VegaKapsuleMiniTileAdapater(getActivity(), (ArrayList<KPointContent>) kapTileList, mauManager, this);
            }

            gridview.setAdapter(kapMiniTileAdapter);
            tabScrollView.setVisibility(View.GONE);

        } else {
            if (kapTileAdapter == null) {
                kapTileAdapter = new VegaKapsuleTileAdapter(getActivity(), (ArrayList<KPointContent>) kapTileList, mauManager, this);
            }

            gridview.setAdapter(kapTileAdapter);
            tabScrollView.setVisibility(View.VISIBLE);

        }


        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_kapgridview_layout);
        // Pull-to-refresh clears the list and reloads from offset 0 through refreshFragment.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        refreshFragment();
                    }
                }
        );

        // Live, Recordings and MyLive lists get a 75 pixel top margin and a dark background;
        // setMargins takes pixels, not density-independent units.
        if (listType.equals(BaseKLibUtil.KapsuleListType.Live) || listType.equals(BaseKLibUtil.KapsuleListType.Recordings) || listType.equals(BaseKLibUtil.KapsuleListType.MyLive)) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.kpoint_kapgridview_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();

            layoutParams.setMargins(0, 75, 0, 0);
            mSwipeRefreshLayout.setLayoutParams(layoutParams);

            gridview.setBackgroundColor(Color.parseColor("#303335"));
        }
        // Empty list means a first visit or a reset, so the grid stays hidden until the first page
        // of 12 arrives; otherwise retained rows are shown and the progress bar is hidden.
        if (kapTileList.size() == 0) {
            gridview.setVisibility(View.GONE);
            loadKapsules(first, 12, contentType);
        } else {
            gridview.setVisibility(View.VISIBLE);
            listListener.showOrHideProgressBar(false);
        }

        countLayout = (LinearLayout) getView().findViewById(R.id.countLayout);
        countLayout.setVisibility(View.GONE);
        videoCountText = (TextView) getView().findViewById(R.id.videoCount);
        playlistCountText = (TextView) getView().findViewById(R.id.playlistCount);
        channelCountText = (TextView) getView().findViewById(R.id.channelCounts);
        // Offline and not on the downloaded list: only the network notice is shown, and the
        // resolution picker and tab views are not looked up in this call.
        if (listType != BaseKLibUtil.KapsuleListType.Downloaded && !mauManager.getKPointSettingsMgr().getNetworkState()) {
            showNetworkStatusOnUI(true);
        } else {
            selecteResolutionForVideoLayout = (RelativeLayout) getView().findViewById(R.id.selecteResolutionForVideoLayout);
            resolutionList = new ArrayList<>();
            videoResolutionRecycleView = (RecyclerView) getView().findViewById(R.id.videoResolutionRecycleView);
            // The picker adapter reports choices back to this fragment through
            // onResolutionSelected.
            resolutionListAdapter = new ResolutionListAdapter(kpointConfig.getApplicationContext(), resolutionList, this, false);
            videoResolutionRecycleView.setAdapter(resolutionListAdapter);
            videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

            cancelDownloadResolutionCardView = (CardView) getView().findViewById(R.id.cancelDownloadResolutionCardView);
            cancelDownloadResolutionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selecteResolutionForVideoLayout.setVisibility(View.GONE);
                }
            });

            savedListsTextView = (TextView) getView().findViewById(R.id.savedListsTextView);
            savedListsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.SavedList);
                }
            });

            treandingTextView = (TextView) getView().findViewById(R.id.treandingTextView);
            treandingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Trending);
                }
            });
            recommendedTextView = (TextView) getView().findViewById(R.id.recommendedTextView);
            recommendedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Recommended);
                }
            });
            channelFeedTextView = (TextView) getView().findViewById(R.id.channelFeedTextView);
            channelFeedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowKapsulesListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.ChannelItem);
                }
            });

            //to show the default selected button cdetails
            horizontalScrollView = (HorizontalScrollView) getView().findViewById(R.id.text);
            // The tab matching the current list type gets the blue background and white text, and
            // the other three get a grey border and black text; only Recommended, Trending and
            // ChannelItem are styled here.
            if (listType.equals(BaseKLibUtil.KapsuleListType.Recommended)) {

                recommendedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.add_interest_button_layout_blue));
                recommendedTextView.setTextColor(Color.WHITE);
                savedListsTextView.setTextColor(Color.BLACK);
                treandingTextView.setTextColor(Color.BLACK);
                channelFeedTextView.setTextColor(Color.BLACK);
                savedListsTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                treandingTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                channelFeedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
            }

            if (listType.equals(BaseKLibUtil.KapsuleListType.Trending)) {
                recommendedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                recommendedTextView.setTextColor(Color.BLACK);
                savedListsTextView.setTextColor(Color.BLACK);
                treandingTextView.setTextColor(Color.WHITE);
                channelFeedTextView.setTextColor(Color.BLACK);
                savedListsTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                treandingTextView.setBackground(getContext().getResources().getDrawable(R.drawable.add_interest_button_layout_blue));
                channelFeedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
            }

            if (listType.equals(BaseKLibUtil.KapsuleListType.ChannelItem)) {
                channelFeedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.add_interest_button_layout_blue));
                channelFeedTextView.setTextColor(Color.WHITE);
                savedListsTextView.setTextColor(Color.BLACK);
                treandingTextView.setTextColor(Color.BLACK);
                recommendedTextView.setTextColor(Color.BLACK);
                savedListsTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                treandingTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                recommendedTextView.setBackground(getContext().getResources().getDrawable(R.drawable.round_with_grey_border));
                // The channel feed tab sits at the right end of the strip. The immediate
                // fullScroll can run before the strip is laid out, so a second scroll is posted to
                // run after layout.
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

            }
        }
    }

    /**
     * Maps the list type to the message shown when no rows come back; a null type gives an empty
     * string.
     */
    private CharSequence getTextForEmptyView() {

        if (listType == null) {
            return "";
        }

        CharSequence msg;
        switch (listType) {
            case Downloaded:
                msg = getText(R.string.zero_offline_kapsules);
                break;
            case MyUpcoming:
                msg = getText(R.string.zero_my_live_event);
                break;
            case MyLive:
                msg = getText(R.string.zero_my_live_event);
                break;
            case Live:
                msg = getText(R.string.no_live_event);
                break;
            default:
                msg = getText(R.string.no_kapsules_found);
                break;

        }

        return msg;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);



    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {



        return super.onContextItemSelected(item);
    }

    /**
     * Only the full tile adapter is rebound here; the compact search adapter is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // adjust UI
        if (kapTileAdapter != null && gridview != null && getActivity() != null) {
            kapTileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the download entry first, then the stored kapsule, then reloads the list. If the
     * storage manager throws, a dialog names the kapsule and the list is not refreshed.
     */
    private void deleteKapsule(final Kapsule kapsule) {
        IKPointStorageManager storageManager = mauManager.getStorageManager();
        try {

            mauManager.getDownloadManager().removeDownload(kapsule.getKapsule_id());


            storageManager.deleteKapsule(kapsule);


            refreshFragment();
        } catch (KPointApiException e) {
            showSimpleDialog("Can not delete kapsule " + kapsule.getDisplayname());
            Log.e(TAG, "Can not delete kapsule " + kapsule);
        }
    }


    // ------------------------------ settings changed listener---------------------------
    @Override
    public void onKPointSettingsChangedEvent(
            IKPointSettingsChangedListener.KPointSettingsChangedEvent event) {
        Log.v(TAG, "onKPointSettingsChangedEvent#called in: " + listType);
        switch (event) {
            case DOMAIN_CHANGED:
                if (listType != BaseKLibUtil.KapsuleListType.My)
                {
                    refreshFragment();
                }
                break;

            case OKAP_EXPIRY:
                if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
                    Log.i(TAG, "Got OKAP_EXPIRY event, refreshing offline list");
                    refreshFragment();
                }
                break;
            case NETWORK_CONNECTED:
                isLoading = false;
                showNetworkStatusOnUI(false);
                break;
            case NETWORK_DISCONNECTED:
                if (listType != BaseKLibUtil.KapsuleListType.Downloaded) {
                    showNetworkStatusOnUI(true);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Merges one page into kapTileList and moves the paging cursor. MyLive is two-phase: the live
     * page is stored, then upcoming events are requested and the method returns, so the UI update
     * runs when the MyUpcoming result arrives. Note the mix of the listType parameter (type of
     * this response) and this.listType (type of the fragment).
     */
    @Override
    public void onKapsuleListResult(List<KPointContent> kapsules, long first, long totalCount, BaseKLibUtil.KapsuleListType listType, Count count) {
        Log.i(TAG, "onKapsuleListResult: first: " + first + " total: " + totalCount + " ListType: " + listType);

        if (listType.equals(BaseKLibUtil.KapsuleListType.MyLive)) {

            if (first == 0) {
                this.kapTileList.clear();
            }

            liveKapsuleCount = totalCount;
            // List.addAll(index, ...) throws IndexOutOfBoundsException when first exceeds the
            // current size, so pages must arrive in order starting at offset 0.
            this.kapTileList.addAll((int) first, kapsules);

            // live list loaded, now request the upcoming ones
            IKapsuleListManager klistMgr = mauManager.getKapsuleListMgr();
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("op", "manage");
                params.put("content_filtering", "upcoming");
                params.put("order_by", "start_dt");
                params.put("order_type", "desc");
                upcomingLiveKapsuleListUrl = BaseKLibUtil.addQueryParamsToUrl(mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointMyLiveURL(), params);
            } catch (KPointApiException e) {
                Log.e(TAG, "KapsuleListFragment#Constructor", e);
            }
            try {
                // Asks for up to 15 upcoming events from offset 0. The early return skips the rest
                // only when the request call succeeds; if it throws, the live page falls through
                // to the general handling below.
                klistMgr.getKapsules(BaseKLibUtil.KapsuleListType.MyUpcoming, upcomingLiveKapsuleListUrl, 0, 15, this, listSource, this.contentType);
                return;
            } catch (KPointApiException e) {
                Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + this.listType);
            }
        }

        else if (listType.equals(BaseKLibUtil.KapsuleListType.MyUpcoming)) {
            // Upcoming rows are appended after the live ones unless there were no live events, in
            // which case they replace the list. Example: 3 live rows plus 2 upcoming gives 5 rows.
            if (first == 0 && liveKapsuleCount == 0) {
                this.kapTileList.clear();
                this.kapTileList.addAll((int) first, kapsules);
            } else {

                this.kapTileList.addAll(kapsules);
            }
            // With no upcoming rows, the live total is used, so 3 live and 0 upcoming gives a
            // total of 3 and the grid is shown instead of the empty view.
            if (kapsules.size() == 0) {
                totalCount = liveKapsuleCount;
            }

        }
        isLoading = false;
        // Trending pages are appended; every other response except MyUpcoming, which was merged
        // above, is cleared on offset 0 and inserted at its offset.
        if (this.listType.equals(BaseKLibUtil.KapsuleListType.Trending)) {
            if (first == 0) {
                this.kapTileList.clear();
            }
            this.kapTileList.addAll(kapsules);
        } else if (!listType.equals(BaseKLibUtil.KapsuleListType.MyUpcoming)) {
            if (first == 0) {
                this.kapTileList.clear();
            }
            this.kapTileList.addAll((int) first, kapsules);
        }


        // Recommended and Search advance by the rows actually returned, capped at the total: first
        // 0, 10 rows, total 25 gives 10; first 20, 5 rows gives 25, which equals the total and
        // stops paging. Trending keeps the offset it was given. Other types assume pages of 12:
        // first 24, total 30 gives 30.
        if (this.listType.equals(BaseKLibUtil.KapsuleListType.Recommended)) {
            if (kapsules.size() + first < totalCount) {
                this.first = kapsules.size() + first;
            } else {
                this.first = totalCount;
            }
        } else if (this.listType.equals(BaseKLibUtil.KapsuleListType.Search)) {
            if (kapsules.size() + first < totalCount) {
                this.first = kapsules.size() + first;
            } else {
                this.first = totalCount;
            }
        } else if (this.listType.equals(BaseKLibUtil.KapsuleListType.Trending)) {
            this.first = first;

        } else {
            if (first + 12 < totalCount) {
                this.first = first + 12;
            } else {
                this.first = totalCount;
            }
        }
        totalcount = totalCount;
        // Search results fill the video, playlist and channel counters, so a Search result must
        // carry a non-null count.
        if (listType == BaseKLibUtil.KapsuleListType.Search) {
            videoCountText.setText("Videos(" + count.getVideoCount() + ")");
            playlistCountText.setText("Playlist(" + count.getPlaylistCount() + ")");
            channelCountText.setText("Channels(" + count.getChannelCount() + ")");
        }

        // Empty view only when both the total and this page are zero. Either way the refresh
        // indicator is switched off further down, at once for most lists and after 1500 ms for the
        // downloaded list.
        if (totalcount == 0 && kapsules.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            emptyTextView.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(true);
        }


        if (kapTileAdapter != null) {
            kapTileAdapter.notifyDataSetChanged();
        }

        if (kapMiniTileAdapter != null) {
            kapMiniTileAdapter.notifyDataSetChanged();
        }
        // Runs queued fragment transactions so that any pending fragment changes are applied
        // before the progress bar is hidden.
        if (!this.listType.equals(BaseKLibUtil.KapsuleListType.Downloaded)) {
            if (getFragmentManager() != null) {
                getFragmentManager().executePendingTransactions();
            }
        }

        listListener.showOrHideProgressBar(false);

        if (!this.listType.equals(BaseKLibUtil.KapsuleListType.Downloaded)) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // A Handler made with no Looper uses the calling thread's Looper, so this callback
            // must arrive on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Clears the loading flag and hides progress even when the fragment is detached; the empty
     * view appears only when no earlier result reported any rows, then the error text is shown in
     * a dialog.
     */
    @Override
    public void onKapsuleListError(String errorMsg) {
        isLoading = false;
        dismissProgressDialog();
        listListener.showOrHideProgressBar(false);


        if (getActivity() == null) {
            return;
        }

        if (totalcount > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        showSimpleDialog(errorMsg);
    }

    // ------------------------------ for kapsule tile adapter listener ---------------------------
    @Override
    public void onPlayKapsule(Kapsule k, int position, BaseKLibUtil.KapsuleListType listType) {
        if (listListener == null) {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
            return;
        }

        String source = this.listType == BaseKLibUtil.KapsuleListType.Downloaded ? "local" : "dir";

        if (this.listType == BaseKLibUtil.KapsuleListType.Downloaded) {
            listListener.showOrHideProgressBar(true);
            source = "local";
        }
        listListener.onPlayKapsule(k, source, null, -1, listSource, null, position, Boolean.FALSE, -1, this.listType, null);


    }

    /**
     * Fetches the first 50 kapsules of the playlist; playback starts in
     * onListKapsulesInPlaylistSuccess, and a request that throws is only logged.
     */
    @Override
    public void onPlayPlayList(Playlist playlist) {

        PlaylistsManager playlistsManager = PlaylistsManager.getInstance(kpointConfig);
        try {

            playlistsManager.getKapsulesInPlaylist(playlist, 0, 50, this);
        } catch (KPointApiException e) {

            Log.e(TAG, "showPlaylist: failed to get kapsules in playlist:", e);
        }
    }

    /**
     * Playlist load failures leave the screen unchanged.
     */
    @Override
    public void onListKapsulesInPlaylistError(String error) {

    }

    /**
     * Hands the playlist rows to PlaylistsManager and plays the first one with source "pl" and the
     * playlist id, or -1 when playlist is null. An empty playlist shows a toast instead. The first
     * row is cast to Kapsule.
     */
    @Override
    public void onListKapsulesInPlaylistSuccess(KPointContentList kapsules, Playlist playlist) {
        if (listListener == null) {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
            return;
        }

        PlaylistsManager.getInstance(kpointConfig).setmPlaylist(kapsules.getList());

        if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
            listListener.showOrHideProgressBar(true);
        }


        if (kapsules.getList().size() > 0) {
            listListener.onPlayKapsule((Kapsule) kapsules.getList().get(0), "pl", null, -1, null, null, 0, Boolean.TRUE, playlist == null ? -1 : playlist.getId().intValue(), null, playlist);
        } else {
            Toast.makeText(kpointConfig.getApplicationContext(), "No video in playlist", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Highlights are refused on the downloaded list; otherwise a KapsuleHighlightsHelper shows
     * them, passing the fragment's list source.
     */
    @Override
    public void onShowHighlights(Kapsule k, Channel channel) {
        if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
            return; // not allowed for downloaded
        }
        if (listListener == null) {
            Log.w(TAG, "onShowHighlights: kapsule list listener is not set");
            return;
        }

        KapsuleHighlightsHelper helper = new KapsuleHighlightsHelper(mauManager, getActivity(), k, listListener, -1, null);
        helper.showKapsuleHighlights(listSource);
        setRetainInstance(true);


    }


    @Override
    public void onShowSearchInKapsuleResults(View v, Context context, Kapsule kap) {

    }


    /**
     * Dispatches a tile button by its view id. The add-to-list check is a separate if, so it is
     * tested after any of the other branches.
     */
    @Override
    public void onShowContextMenu(View v, final Kapsule kap, Bitmap b, final Channel channel, boolean isDownloading, int position) {

        if (v.getId() == R.id.kapsule_tile_action_download) {

            // While a download is running, the download-index entry is removed if present and the
            // host is told to cancel; the resolution picker is then shown in both cases.
            if (isDownloading) {
                if (mauManager != null && mauManager.getDownloadManager() != null) {
                    Download download = null;
                    try {
                        download = mauManager.getDownloadManager().getDownloadIndex().getDownload(kap.getKapsule_id());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (download != null) {
                        mauManager.getDownloadManager().removeDownload(kap.getKapsule_id());
                    }

                    listListener.cancelDownloadKapsule(kap);
                }
            }
            showResolutionScreen(kap.getProperties(), kap, b);
        } else if (v.getId() == R.id.kapsule_tile_action_delete) {

            showDialogWithListeners(getString(R.string.delete_kapsule_confirmation_msg),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteKapsule(kap);
                        }
                    },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, true);

        } else if (v.getId() == R.id.kapsule_tile_action_overflow) {

            // Overflow popup: download and delete are always hidden; share shows only when the
            // kapsule has a non-empty share URL and the domain allows external sharing; highlights
            // are hidden for downloaded and live lists.
            PopupMenu popupMenu = new PopupMenu(getActivity().getApplicationContext(), v);
            popupMenu.inflate(R.menu.kapsule_tile_menu);


            popupMenu.getMenu().findItem(R.id.kpoint_action_download).setVisible(false);


            popupMenu.getMenu().findItem(R.id.kpoint_action_delete).setVisible(false);
            // share only when a share url exists and the domain allows external sharing
            if ((kap == null || kap.getShare_url() == null || kap.getShare_url().length() <= 0) || !kpointConfig.getKPointDomainPreferences().isExt_kapsule_sharing_flag()) {
                popupMenu.getMenu().findItem(R.id.kpoint_action_share_kapsule).setVisible(false);

            } else {
                popupMenu.getMenu().findItem(R.id.kpoint_action_share_kapsule).setVisible(true);
            }

            if (this.listType == BaseKLibUtil.KapsuleListType.Downloaded) {

                popupMenu.getMenu().findItem(R.id.kpoint_action_show_highlights).setVisible(false);
            }

            if (this.listType == BaseKLibUtil.KapsuleListType.Live || this.listType.equals(BaseKLibUtil.KapsuleListType.MyLive)) {
                popupMenu.dismiss();
                popupMenu.getMenu().findItem(R.id.kpoint_action_show_highlights).setVisible(false);
                popupMenu.getMenu().findItem(R.id.kpoint_action_share_kapsule).expandActionView();
                popupMenu.getMenu().findItem(R.id.kpoint_action_share_kapsule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    // Only highlights and share are handled. Returning false reports the click as
                    // not consumed.
                    switch (MauUtils.MenuItemElement.from(item)) {
                        case ACTION_SHOW_HIGHLIGHTS_KAPSULE:
                            onShowHighlights(kap, channel);
                            break;
                        case ACTION_SHARE_KAPSULE:
                            BaseKLibUtil.shareKapsule(kap, kpointConfig);
                            break;

                        default:
                            break;
                    }

                    return false;
                }

            });

            popupMenu.show();
        } else if (v.getId() == R.id.kapsule_tile_downloading_cancel_Button) {
            listListener.cancelDownloadKapsule(kap);
        } else if (v.getId() == R.id.kapsule_tile_action_share) {
            BaseKLibUtil.shareKapsule(kap, kpointConfig);
            selecteResolutionForVideoLayout.setVisibility(View.GONE);
        } else if(v.getId() == R.id.kpoint_action_download){
            // The first two rows sit under the collapsing toolbar, so it is collapsed first; the
            // row is then scrolled to the top before the picker opens. The host activity must
            // implement IKPointKapsuleListListener for this cast.
            if(position==0 || position ==1){
                ((IKPointKapsuleListListener) getActivity()).collapsToolBar();
            }
            rvLayoutManager.scrollToPositionWithOffset(position, 0);
            showResolutionScreen(kap.getProperties(), kap, b);
        }
        // Remembers the kapsule id and row, then opens the saved-list chooser with this fragment
        // as listener, so the answers come back to onListSelected and onUserSavedToListSuccess.
        if (v.getId() == R.id.addToListImageButton) {
            selecteResolutionForVideoLayout.setVisibility(View.GONE);
            kapId = kap.getKapsule_id();
            this.position = position;
            BaseKLibUtil.addKapsuleToList(listListener.getCentreView(), this, kap, kpointConfig, mauManager.getKPointSettingsMgr().getUserSavedList(), kap.getUser_lists(), this, false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Does nothing when the fragment is not attached. isLoading is set before the asynchronous
     * request, whose answer arrives in onKapsuleListResult or onKapsuleListError, and it is
     * cleared again if the request call throws.
     */
    protected void loadKapsules(long first, long total, String contentType) {

        if (!isAdded()) {
            return;
        }
        listListener.showOrHideProgressBar(true);
        IKapsuleListManager klistMgr = mauManager.getKapsuleListMgr();
        try {
            isLoading = true;
            klistMgr.getKapsules(listType, kapsuleListUrl, first, total, this, listSource, contentType);
        } catch (KPointApiException e) {
            isLoading = false;
            Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + this.listType);
        }

    }

    /**
     * Trending loads 10 more only while the list holds 10 to 19 rows. Other types stop once first
     * has reached totalcount and otherwise request 12 rows from first. The total argument is not
     * read here.
     */
    private void loadMoreData(int total) {
        if (listType.equals(BaseKLibUtil.KapsuleListType.Trending)) {
            if (kapTileList.size() > 9 && kapTileList.size() < 20) {
                loadKapsules(first, 10, contentType);
            }
        } else {


            if (totalcount == first) {
                return;
            }
            loadKapsules(first, 12, contentType);
        }

    }

    /**
     * When detached, only the state is reset, so the empty list makes onActivityCreated load again
     * later. When attached, adapters are notified, the cursor returns to 0 and the first page of
     * 12 is requested.
     */
    public void refreshFragment() {
        if (!isAdded()) {
            resetKapList();
            return;
        }

        initLocalValiables();
        resetKapList();
        Log.v(TAG, "refreshFragment:refreshing: " + listType);
        loadKapsules(first, 12, contentType);
    }

    /**
     * Clears both row lists and returns the paging cursor to offset 0 with no known total.
     */
    public void resetKapList() {
        this.kapTileList.clear();
        liveKapTile.clear();
        first = 0;
        totalcount = 0;

    }


    /**
     * Builds the resolution choices from property keys of the form video.res.<height>, sorted
     * highest first, and adds one level above the highest. Example: video.res.360 and
     * video.res.720 give [720, 360], and 720 adds 1080 to give [1080, 720, 360]. No matching keys
     * gives [240]. A top value of 1080 or anything unlisted adds nothing. A suffix that is not
     * numeric makes parseInt throw NumberFormatException.
     */
    private void showResolutionScreen(Map<String, Object> properties, Kapsule kap, Bitmap bitmap) {
        kapTile = kap;
        this.bitmap = bitmap;
        resolutionList.clear();
        Iterator<Map.Entry<String, Object>> itr = properties.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> entry = itr.next();
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());

            if (entry.getKey().startsWith("video.res")) {
                String resolution[] = entry.getKey().split("video.res.");
                resolutionList.add(Integer.parseInt(resolution[1]));
            }
        }
        if (resolutionList.size() == 0) {
            resolutionList.add(240);
        } else {

            // offer one resolution above the highest available one
            Collections.sort(resolutionList, Collections.<Integer>reverseOrder());
            switch (resolutionList.get(0)) {
                case 240:
                    resolutionList.add(0, 360);
                    break;
                case 360:
                    resolutionList.add(0, 480);
                    break;
                case 480:
                    resolutionList.add(0, 720);
                    break;
                case 720:
                    resolutionList.add(0, 1080);
                    break;
                default:
            }
        }
        selecteResolutionForVideoLayout.setVisibility(View.VISIBLE);
        resolutionListAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the picker and asks the host activity to download the kapsule stored by
     * showResolutionScreen, passing the chosen height as a string.
     */
    @Override
    public void onResolutionSelected(int quality) {
        selecteResolutionForVideoLayout.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Downloading started...", Toast.LENGTH_LONG).show();
        ((IKPointKapsuleListListener) getActivity()).downloadKapsule(kapTile, bitmap, false, null, String.valueOf(quality));
    }


    /**
     * Updates the download overlay of the row for this kapsule when it is on screen. getChildAt
     * indexes visible children, so the first visible position is subtracted from the list index.
     * The row is skipped when no child is found or the recycled holder belongs to another kapsule.
     * View changes are run through runOnUi.
     */
    public void updateDownloadProgress(final Kapsule kapsule, final int progress, final boolean showImage, final boolean showProgressBar) {
        int index = getIndex(kapsule);
        LinearLayoutManager mng = (LinearLayoutManager) gridview.getLayoutManager();
        final View v = gridview.getChildAt(index - mng.findFirstVisibleItemPosition());
        if (v == null) {
            return;
        } else {
            KapsuleTileRecyclerAdapter.KapsuleViewHolder holder = (KapsuleTileRecyclerAdapter.KapsuleViewHolder) v.getTag();
            if(holder.getKapsuleId()==null || !holder.getKapsuleId().equalsIgnoreCase(kapsule.getKapsule_id())){
                return;
            }
        }

        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.kapsule_tile_downloading_layout);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.kapsule_tile_downloading_progressbar);
        final ProgressBar progressBar2 = (ProgressBar) v.findViewById(R.id.kapsule_tile_downloading_progressbar_forZeroProgress);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Progress 0 shows the separate zero-progress bar and any other value shows the
                // main bar. Without showImage, showProgressBar decides whether the overlay is
                // visible. With showImage, the main bar is set to the value (for example 35), and
                // the overlay is hidden on the downloaded list.
                if (!showImage) {
                    if (showProgressBar) {
                        if (progress == 0) {
                            progressBar.setVisibility(View.GONE);
                            progressBar2.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar2.setVisibility(View.GONE);
                        }
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (progress == 0) {
                        progressBar.setVisibility(View.GONE);
                        progressBar2.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.GONE);
                    }
                    layout.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    if (listType.equals(BaseKLibUtil.KapsuleListType.Downloaded)) {
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Linear search by case-insensitive kapsule id; returns -1 when absent. Every row is cast to
     * Kapsule.
     */
    private int getIndex(Kapsule kap) {
        int total = kapTileList.size();
        int i = 0;
        while (i < total) {
            if (((Kapsule) kapTileList.get(i)).getKapsule_id().equalsIgnoreCase(kap.getKapsule_id())) {
                break;
            }
            i++;
        }
        if (i == kapTileList.size())
            return -1;
        else
            return i;
    }

    /**
     * With exactly one active download, its percent is truncated to an int (42.7 becomes 42) and
     * pushed to its row; otherwise all pending handler callbacks are removed.
     */
    private void update() {
        if (mauManager != null && mauManager.getDownloadManager().getCurrentDownloads().size() == 1) {

            updateDownloadProgress(new Kapsule().withKapsule_id(mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id), (int) mauManager.getDownloadManager().getCurrentDownloads().get(0).getPercentDownloaded(), true, true);
        } else {
            handlerForDownloadUI.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailed(String errorMsg) {

    }

    /**
     * Playlist list and detail responses need no handling here; only kapsules-in-playlist
     * responses are used.
     */
    @Override
    public void onPlaylistsListSuccess(PlaylistsList playlists) {

    }

    @Override
    public void onPlaylistsListError(String errMsg) {

    }

    @Override
    public void onPlaylistDetailsSuccess(Playlist playlist) {

    }

    @Override
    public void onPlaylistDetailsError(String errMsg) {

    }

    /**
     * Logout reloads every list except My and Recommended.
     */
    @Override
    public void onLogoutSuccess() {
        if (listType != BaseKLibUtil.KapsuleListType.My && listType != BaseKLibUtil.KapsuleListType.Recommended) {
            refreshFragment();
        }

    }

    @Override
    public void onLogoutFailed(String errorMsg) {

    }

    /**
     * Only the search list reacts, with a dialog and the network notice.
     */
    @Override
    public void onNetworkUnavailable() {
        if (listType == BaseKLibUtil.KapsuleListType.Search) {
            showSimpleDialog(getString(R.string.network_text));
            showNetworkStatusOnUI(true);

        }
    }

    @Override
    public void onSaveToListError(KPointErrorCode errorCode) {

    }

    @Override
    public void onSaveToListError(String errMsg) {

    }

    @Override
    public void onNewListTextFocusChnage(boolean hasFocus) {


    }

    /**
     * Selecting a list adds the remembered kapsule to it. Deselecting sends a saved-list request
     * with list_name and content_id as query parameters and request code 3.
     */
    @Override
    public void onListSelected(String list, boolean isSelected) {
        if (isSelected) {
            BaseKLibUtil.kapsuleAddToSavedList(list, kpointConfig, kapId, this);
        } else {

            GetMySavedListRequest getMySavedListRequest = new GetMySavedListRequest(this, 3, "");
            HashMap<String, String> params = new HashMap<String, String>();
            String url = null;

            params.put("list_name", list);
            params.put("content_id", kapId);
            try {
                url = kpointConfig.getKPointRESTUrlManager().getSavedUserList();
            } catch (KPointApiException e) {
                e.printStackTrace();
            }
            url = BaseKLibUtil.addQueryParamsToUrl(url, params);


            getMySavedListRequest.submitRequest(kpointConfig, url, null, null);
        }

    }

    /**
     * Stores the raw response text as the user's saved lists.
     */
    @Override
    public void onUserSavedListSuccess(String response, String listName) {
        mauManager.getKPointSettingsMgr().setSavedList(response);


    }

    /**
     * Adds the list name to the remembered row's user lists when it is missing, replaces the row
     * at the same index and rebinds the full tile adapter. It then appends the name to the stored
     * JSON array of saved lists when a text search of that stored string does not find it. A
     * JSONException is only printed.
     */
    @Override
    public void onUserSavedToListSuccess(JSONObject response) {
        try {
            Log.i("SAVED_LIST", response.getString("listname"));
            Kapsule kap = (Kapsule) kapTileList.get(position);
            if (!kap.getUser_lists().contains(response.getString("listname"))) {
                ArrayList<String> list = kap.getUser_lists();
                list.add(response.getString("listname"));
                kap.setUser_lists(list);
                kapTileList.remove(position);
                kapTileList.add(position, kap);
                kapTileAdapter.notifyDataSetChanged();
            }

            String savedLists = mauManager.getKPointSettingsMgr().getUserSavedList();
            if (!savedLists.contains(response.getString("listname"))) {

                JSONArray jsonArray = new JSONArray(savedLists);
                jsonArray.put(response.getString("listname"));
                mauManager.getKPointSettingsMgr().setSavedList(jsonArray.toString());
            }

            Log.i("SAVED_LIST", kap.getUser_lists().get(0));
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
