/*
 * Builds the home "what to watch" screen from a drawer menu (DMList) handed in through
 * setDrawerMenu. For each kapsule list in the menu it requests the first ten items, and the
 * results reach onKapsuleListResult, which places each known list type in KapsuleListAdapter under
 * its own priority. Channel results arrive through onListContentsInChannelSuccess and use
 * priorities from 6 upward. Two counters record how many list and channel requests have answered,
 * so the code knows when to stop the swipe refresh, dismiss the progress dialog or show the empty
 * view. Views are bound in onActivityCreated, which also replays a menu that was received earlier.
 * Tile actions open a resolution picker for downloads, share a kapsule or add it to a saved list,
 * and updateDownloadProgress redraws the progress of a tile that is on screen.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.listeners.IOnUserListSelected;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.DMChannelList;
import com.renrerel.android.baseklib.pojos.DMKapsuleList;
import com.renrerel.android.baseklib.pojos.DMList;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.pojos.ChannelContentsList;
import com.renrerel.android.channel.pojos.ChannelList;
import com.renrerel.android.kapsule.list.core.KapsuleListManager;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.helper.KapsuleHighlightsHelper;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.common.ui.views.KapsuleListing;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.FeatureListTileAdapter;
import com.renrerel.mobile.android.mau.adapters.KapsuleListAdapter;
import com.renrerel.mobile.android.mau.adapters.VegaKapsuleTileAdapter;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment implements the list, tile, channel, resolution and saved-list callback interfaces,
 * so it passes itself as the listener to the list manager, the adapters and the saved-list
 * requests.
 */
public class WhatToWatchFragment extends BaseFragment implements IKapsuleListListener, IKapsuleTileAdapterListener, ChannelListener,OnResolutionSelect,GetSavedListListener, IOnUserListSelected

{
    private ResolutionListAdapter resolutionListAdapter;
    private CardView cancelDownloadResolutionCardView;
    /**
     * The kapsule and image chosen for download are kept here between the picker opening in
     * showResolutionScreen and the pick arriving in onResolutionSelected.
     */
    private Kapsule kapTile;
    private Bitmap bitmap;
    private RelativeLayout selecteResolutionForVideoLayout;
    private RecyclerView videoResolutionRecycleView;
    /**
     * showResolutionScreen fills this list in place and then notifies resolutionListAdapter, which
     * was built with this same list in onActivityCreated.
     */
    private ArrayList<Integer> resolutionList;
    private Handler handlerForDownloadUI = new Handler(Looper.getMainLooper());
    
    

    /**
	 * Log tag.
	 */
	private static final String TAG = WhatToWatchFragment.class.getName();

	private ListView whatToWatchListView;

	private KapsuleListAdapter mListAdaptor;

	private TextView mNoKapText;


	private RelativeLayout mNoKapsulesLayout;

	/**
	 * Host callback used to refresh the screen and to show the featured or trending listings;
	 * reset sets it to null, after which refreshFragment does nothing.
	 */
	private IShowKapsulesListListener mWtwShowListListener;

	private DMList drawerMenu;

	/**
	 * Set by setDrawerMenu. onActivityCreated checks it so that a menu received before the views
	 * existed is applied again.
	 */
	private Boolean isListRecieved = false;
	/**
	 * Counts the kapsule-list answers, successes and errors alike. Once it equals the number of
	 * menu kapsule lists, the swipe refresh stops.
	 */
	private int totalKapsulesLists = 0;
	/**
	 * Counts the channel answers. Once it equals the number of menu channels, the empty view or
	 * the final list is shown.
	 */
	private int totalChannelLists = 0;
	/**
	 * When true, setDrawerMenu stores the menu without requesting anything. onActivityCreated then
	 * clears it and skips the progress dialog.
	 */
	private Boolean isReRequestNotNeeded = false;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView featureListRecycleView;
	private RecyclerView homePageKapsuleRecyclerView;
	/**
	 * Id of the kapsule whose add-to-list button was tapped last; onListSelected uses it when the
	 * user picks a list.
	 */
	private String kapId;
	private VegaKapsuleTileAdapter vegaKapsuleTileAdapter;
	private FeatureListTileAdapter fetureListTileAdapeter;


	/**
	 * Ordering keys passed to the adapter for each list type. WTW_DEFAULT_PRIORITY marks a type
	 * that is not shown, and channels start at WTW_DEFAULT_CHANNEL_PRIORITY plus their menu
	 * position.
	 */
	private static final int WTW_TRENDING_PRIORITY = 3;
	private static final int WTW_RECENT_PRIORITY = 4;
	private static final int WTW_POPULAR_PRIORITY = 5;
	private static final int WTW_DEFAULT_CHANNEL_PRIORITY = 6; // channels by default come with last priority
	private static final int WTW_DEFAULT_PRIORITY = 0;
	private static final int WTW_FEATURED_PRIORITY = 1;
	private static final int WTW_RECOMMENDED_PRIORITY = 2;
	/**
	 * Remembers that every channel answered with nothing to show, so that a recreated view shows
	 * the empty layout again.
	 */
	private boolean mNoPublicContent=false;
	
    private ArrayList<KPointContent> homeKapsuleList;
    private ArrayList<KPointContent> featureList;
    


	public WhatToWatchFragment() {
	}
	
	/**
	 * When Android recreates a fragment it calls the empty constructor, so the listener and
	 * manager set here stay unset in that case.
	 */
	@SuppressLint("ValidFragment")
	public WhatToWatchFragment(IShowKapsulesListListener listener, IMauManager mauManager) {
		super (mauManager);
		mWtwShowListListener = listener;
		setIsListRecieved(false);
		mNoPublicContent=false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView =  inflater.inflate(R.layout.kpoint_what_to_watch_fragment,
				container, false);
		// Retaining the instance keeps fields such as mListAdaptor across configuration changes,
		// which is why onActivityCreated only builds the adapter when it is null.
		setRetainInstance(true);
		return rootView;
	}

    
   
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy: called");
	}

	@Override
	public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent event) {
		// A reconnect hides the offline notice and asks the host to reload; a disconnect only
		// shows the notice.
		switch (event) {
		case NETWORK_CONNECTED:
			showNetworkStatusOnUI(false);
			refreshFragment();
			break;
		case NETWORK_DISCONNECTED:
			showNetworkStatusOnUI(true);
			break;
		default:
			// do nothing yet
			break;
		}
	}

	@Override
	public void onKapsuleListError(String error) {
		// Errors are counted too, so the refresh spinner can stop even when some lists fail.
		totalKapsulesLists++;
		if (drawerMenu == null || (drawerMenu.getKapsules() == null)) {
			return;
		}

		int kapsuleListsSize = drawerMenu.getKapsules().size();
		if (kapsuleListsSize == totalKapsulesLists){
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onKapsuleListResult(List<KPointContent> kapsuleList, long offset,
			long totalElements, BaseKLibUtil.KapsuleListType type, Count countObject) {

		int priority = WTW_DEFAULT_PRIORITY;

		Log.v(TAG,"onKapsuleListResult : " + type+", "+mListAdaptor);
		// Results that arrive before onActivityCreated has built the adapter, or after reset, are
		// dropped without being counted.
		if (mListAdaptor == null || (drawerMenu == null)) 
			return;
		// Featured lists are also handed to the host, and Trending makes the host show that
		// listing. Types not named here keep priority 0 and are not added to the adapter, although
		// they are still counted below.
		switch (type) {
		case Featured:
			priority = WTW_FEATURED_PRIORITY;
			
			mWtwShowListListener.featureList(kapsuleList);
			break;
		case Trending:
			priority = WTW_TRENDING_PRIORITY;
			
			mWtwShowListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Trending);
			break;
			
		case Recommended:
			priority = WTW_RECOMMENDED_PRIORITY;
			break;
		case Recent:
			priority = WTW_RECENT_PRIORITY;
			break;
		case Popular:
			priority = WTW_POPULAR_PRIORITY;
			break;
		}

		// Any recognised list hides the empty layout and clears the no-content flag, even if the
		// list itself is empty.
		if (priority != WTW_DEFAULT_PRIORITY) {
			mNoKapsulesLayout.setVisibility(View.GONE);
			mListAdaptor.setDataSetChanged(type, priority, kapsuleList,
					null, null);
			mNoPublicContent=false;
		}

		totalKapsulesLists++;
		showHideProgress(false);
		mListAdaptor.notifyDataSetChanged();
		Log.d(TAG, "List size is :" + mListAdaptor.getCount());
		// Stop refresh once every kapsule list has answered
		int kapsuleListsSize = drawerMenu.getKapsules().size();
		if (kapsuleListsSize == totalKapsulesLists){
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		}

	}

	@Override
	public void onListContentsInChannelSuccess(
			ChannelContentsList channelContentsList, Channel channel, String countObject) {

		if (mListAdaptor == null) 
			return;
		// Channels with no contents are not added, but they still count toward totalChannelLists.
		if (channelContentsList.getTotalcount() > 0) {
			// The key is 6 plus the channel's position in the menu, matched by name ignoring case.
			// For example, a channel third in the menu gets 6 + 2 = 8, and a channel missing from
			// the menu stays at 6.
			int index = WTW_DEFAULT_CHANNEL_PRIORITY;
			List<DMChannelList> channels = drawerMenu.getChannels();
			if (channels != null && channels.size() > 0) {
				for (int i = 0; i < channels.size(); i++) {
					if (channel.getName().equalsIgnoreCase(
							channels.get(i).getName())) {
						// this is specified in menu so we need to show it
						// accordingly
						index = index + i;
						break;
					}
				}
			}
			mListAdaptor.setDataSetChanged(null, index,
					channelContentsList.getList(), channel.getDisplayName(),
					channel);
		}
		totalChannelLists++;
		Log.d(TAG, "List size is :" + mListAdaptor.getCount());
		if (drawerMenu == null) 
			return;
		// Only after the last channel has answered is the result judged. If the adapter then holds
		// nothing, the empty view is shown and remembered.
		if (totalChannelLists == drawerMenu.getChannels().size()) {
			// all channels has been updated
			if (mListAdaptor.getCount() == 0) {
				showNoKapsulesView();
				mNoPublicContent=true;
			}
			showHideProgress(false);
			mListAdaptor.notifyDataSetChanged();
		}

	}

	@Override
	public void onListKapsulesInChannelError(String error) {
		totalChannelLists++;
		Log.d(TAG, "onListKapsulesInChannelError - " + error);
		if (drawerMenu == null) 
			return;
		// Same completion check as the success path, so a failing last channel still ends the
		// progress dialog.
		if ((totalChannelLists == drawerMenu.getChannels().size())) {
			// all channels has been updated
			if (mListAdaptor.getCount() == 0) {
				showNoKapsulesView();
				mNoPublicContent=true;
			}
			showHideProgress(false);
			mListAdaptor.notifyDataSetChanged();
		}

	}

	public void refreshFragment() {
		if (mWtwShowListListener == null) return ;
		mWtwShowListListener.refreshFragment();
	}

	/**
	 * Drops the adapter, views, host listener and menu so the fragment holds no references. It
	 * must be followed by a new onActivityCreated and setDrawerMenu before the screen works again.
	 */
	public void reset() {
		resetView();

		if (mListAdaptor != null) {
			mListAdaptor.reset();
			mListAdaptor = null;
		}

		// If the views were never bound, the null list view throws here; the exception is caught
		// and only logged.
		try {
			whatToWatchListView.removeAllViewsInLayout();
			whatToWatchListView.setAdapter(null);
		}
		catch (Exception e) {
			Log.i(TAG, "Unable to remove view from what to watch list");
		}
		whatToWatchListView = null;
		mWtwShowListListener = null;
		drawerMenu = null;
		setIsListRecieved(false);

		mNoKapText = null;

		mNoKapsulesLayout = null;
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setOnRefreshListener(null);
		mSwipeRefreshLayout = null;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resets both answer counters before requesting, so completion is measured against this menu
	 * only.
	 */
	public void setDrawerMenu(DMList dmList) {
		drawerMenu = dmList;
		setIsListRecieved(true);
		if (isReRequestNotNeeded == false) {
			setTotalKapsulesLists(0);
			setTotalChannelLists(0);
			getKapsuleListings();
		}
	}

	@Override
	public void setSelectedChannel(Channel newChannel) {
	}

	public void setIsListRecieved(Boolean isListRecvd) {
		isListRecieved = isListRecvd;	
	}

	public Boolean getIsListRecieved() {
		return isListRecieved;
	}

	/**
	 * True if frag should not request for new req, false if it should send new req;
	 * onActivityCreated clears the flag to false after one use.
	 */
	public void setIsNeedForNewRequest(Boolean isRequestNotNeeded) {
		// True if frag should not request for new req
		// false if it should send new req
		isReRequestNotNeeded = isRequestNotNeeded;

	}

	public Boolean getIsNeedForNewRequest() {
		return isReRequestNotNeeded;
	}


	private void deleteKapsule(Kapsule kapsule) {
		IKPointStorageManager storageManager = mauManager.getStorageManager();
		try {
			storageManager.deleteKapsule(kapsule);
			if (mauManager != null && mauManager.getDownloadManager() != null) {
				mauManager.getDownloadManager().removeDownload(kapsule.getKapsule_id());
			}
			refreshFragment();
		} catch (KPointApiException e) {
			showSimpleDialog("Can not delete kapsule " + kapsule.getDisplayname());
			Log.e(TAG, "Can not delete kapsule " + kapsule);
		}
	}

	private void getKapsuleListings() {
		if (drawerMenu == null) {
			showSimpleDialog(KPointErrorCode.ERROR_FETCHING_DRAWER_MENU.getDescription());
			return;
		}

		// Each menu entry's title is mapped to a list type, and its URL is requested from offset 0
		// for 10 items. Results come back through onKapsuleListResult or onKapsuleListError.
		List<DMKapsuleList> kapsulesList = drawerMenu.getKapsules();
		int count = 0;
		for (count = 0; count < kapsulesList.size(); count++) {
			DMKapsuleList kapList = kapsulesList.get(count);
			BaseKLibUtil.KapsuleListType type = MauUtils.getKapsuleListType(kapList.getTitle());
			IKapsuleListManager kapsuleListManager = KapsuleListManager.getInstance(kpointConfig);
			try {
				kapsuleListManager.getKapsules(
						type, kapList.getUrl(),
						0L,10L,this,null, null);
			} catch (KPointApiException e) {
				Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + type);
				// stop requesting the remaining lists
				break;
			}
		}
	}

	public void showHideProgress(boolean visible) {
		if (visible)
			showProgressDialog(null);
		else
			dismissProgressDialog();
	}

	public void setTotalKapsulesLists(int totalKapsulesLists) {
		this.totalKapsulesLists = totalKapsulesLists;
	}

	public int getTotalKapsulesLists() {
		return totalKapsulesLists;
	}

	public void setTotalChannelLists(int totalChannelLists) {
		this.totalChannelLists  = totalChannelLists;
	}

	public int getTotalChannelLists() {
		return totalChannelLists;
	}

	public DMList getDrawerMenu() {
		return drawerMenu;
	}

	/**
	 * Dispatches on the id of the tapped button: download opens the resolution picker, share
	 * shares the kapsule, and add-to-list stores its id and opens the list chooser with the user's
	 * saved lists.
	 */
	@Override
	public void onShowContextMenu(View v, Kapsule kapsule, Bitmap imageBitmap, Channel channel, boolean areDownloadsAllowed, int downloadFlag) {
		if(kapsule==null) {
			return;
		}

		if(v.getId() == R.id.kpoint_action_download)
		{
			showResolutionScreen(kapsule.getProperties(), kapsule, imageBitmap);
		}
		if(v.getId() == R.id.kapsule_tile_action_share)
		{
			BaseKLibUtil.shareKapsule(kapsule,kpointConfig);
		}
		if (v.getId()==R.id.addToListImageButton){
			kapId= kapsule.getKapsule_id();
			BaseKLibUtil.addKapsuleToList(v,this,kapsule,kpointConfig,mauManager.getKPointSettingsMgr().getUserSavedList(),kapsule.getUser_lists(),this,false);
		}


	}

	

	/**
	 * The host activity must implement IKPointKapsuleListListener, otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onPlayKapsule(Kapsule kapsule, int position,BaseKLibUtil.KapsuleListType type) {
		
		((IKPointKapsuleListListener)getActivity()).onPlayKapsule(kapsule, "dir", null, -1, null, null,
				position,false,-1,null,null);
	
	}

	@Override
	public void onShowHighlights(Kapsule kapsule, Channel channel) {
		KapsuleHighlightsHelper kapsuleHighlightsHelper = new KapsuleHighlightsHelper(mauManager,getActivity(), kapsule, (IKPointKapsuleListListener) getActivity(), -1,channel);
		kapsuleHighlightsHelper.showKapsuleHighlights(null);
	}
	@Override
	public void onListSelected(String listName, boolean status) {
		if(status){

			BaseKLibUtil.kapsuleAddToSavedList(listName,kpointConfig,kapId,this);

		}else{

			GetMySavedListRequest request = new GetMySavedListRequest(this,3,"");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("list_name", listName);
			params.put("content_id",kapId);
			String requestUrl = null;
			try {
				requestUrl = kpointConfig.getKPointRESTUrlManager().getSavedUserList();
			} catch (KPointApiException e) {
				e.printStackTrace();
			}
			request.submitRequest(kpointConfig, BaseKLibUtil.addQueryParamsToUrl(requestUrl, params), null, null);


		}
	}

	@Override
	public void onPlayPlayList(Playlist playList) {
		
	}
	@Override
	public void onNewListTextFocusChnage(boolean status){
		//not needed
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

            // The offline button opens the downloaded-kapsules listing through the host, and does
            // nothing once reset has cleared the listener.
            offlineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWtwShowListListener == null)
                        return;
                    mWtwShowListListener.showKapsuleListing(BaseKLibUtil.KapsuleListType.Downloaded);
                }
            });

        whatToWatchListView = (ListView) getView().findViewById(R.id.whatToWatchList);

        mNoKapsulesLayout = (RelativeLayout) getView().findViewById(R.id.empty);

        mNoKapText = (TextView) getView().findViewById(R.id.no_public_data);

        // The adapter is reused when the retained instance already has one, so any lists it
        // already holds are kept.
        if(mListAdaptor == null)
            mListAdaptor = new KapsuleListAdapter(getActivity(), kpointConfig, this,(IKPointKapsuleListListener)getActivity());
        whatToWatchListView.setAdapter(mListAdaptor);
		selecteResolutionForVideoLayout=(RelativeLayout)getView().findViewById(R.id.selecteResolutionForVideoLayout);
		resolutionList = new ArrayList<Integer>();
		videoResolutionRecycleView=(RecyclerView) getView().findViewById(R.id.videoResolutionRecycleView);
		resolutionListAdapter= new ResolutionListAdapter(kpointConfig.getApplicationContext(),resolutionList,this,false);
		videoResolutionRecycleView.setAdapter(resolutionListAdapter);
		videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL,false));

		cancelDownloadResolutionCardView = (CardView) getView().findViewById(R.id.cancelDownloadResolutionCardView);
		cancelDownloadResolutionCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecteResolutionForVideoLayout.setVisibility(View.GONE);
			}
		});

        homePageKapsuleRecyclerView = (RecyclerView) getView().findViewById(R.id.homePageKapsuleRecyclerView);
		homeKapsuleList = new ArrayList<>();
		vegaKapsuleTileAdapter = new VegaKapsuleTileAdapter(kpointConfig.getApplicationContext(),homeKapsuleList,mauManager, this);
        homePageKapsuleRecyclerView.setAdapter(vegaKapsuleTileAdapter);
        homePageKapsuleRecyclerView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL,false));

        // A menu received before the views existed is applied again here. Unless the re-request
        // flag is set, this repeats the list requests now that the adapter can take the results.
        // The counters are then reset once more.
        if (isListRecieved) {
        	setDrawerMenu(drawerMenu);
        	setTotalKapsulesLists(0);
        	setTotalChannelLists(0);
        	if(mNoPublicContent){
        		showNoKapsulesView();

        	}
        }

        // A missing settings manager is treated as being online.
        if (this.mauManager.getKPointSettingsMgr() == null
                || this.mauManager.getKPointSettingsMgr().getNetworkState()) {
            // The flag is used once: it suppresses this progress dialog and is then cleared, so
            // the next menu does trigger requests.
            if (isReRequestNotNeeded == true) {
                isReRequestNotNeeded = false;
            } else {
                showProgressDialog(null);
            }
			getUserSavedList();

            // Setup refresh listener which triggers new data loading
            mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.whatToWatchList_layout);
            // A pull to refresh asks the host to reload the screen rather than reloading the lists
            // here.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshFragment();
                }
            });

        } else {
            showNetworkStatusOnUI(true);
            showHideProgress(false);
        }
    }

	@Override
	public void onResolutionSelected(int res) {
		selecteResolutionForVideoLayout.setVisibility(View.GONE);
		Toast.makeText(getActivity(), "Downloading started...", Toast.LENGTH_LONG).show();
		((IKPointKapsuleListListener)getActivity()).downloadKapsule(kapTile,bitmap,false,null,String.valueOf(res));
	}
    /**
     * Collects the numeric suffix of every property key that starts with "video.res", sorts the
     * values from high to low, and puts one higher step in front. For example, keys ending in 240
     * and 480 give [480, 240], and 720 is inserted to make [720, 480, 240]. With no such keys the
     * only option is 240. A highest value of 1080, or any value not in the switch, gets nothing
     * added.
     */
    private void showResolutionScreen(Map<String,Object> map, Kapsule kapsule, Bitmap kapImage){
		kapTile=kapsule;
		bitmap=kapImage;
		resolutionList.clear();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			HashMap.Entry pair = (HashMap.Entry)it.next();
			System.out.println("Key = " + (String) pair.getKey() + ", Value = " + pair.getValue());
			if(((String) pair.getKey()).startsWith("video.res")){

				// A key such as "video.res.480" splits into "" and "480", so the second part is
				// parsed as the resolution.
				String[] s = ((String) pair.getKey()).split("video.res.");

				resolutionList.add(Integer.parseInt(s[1]));
			}

		}
		if(resolutionList.size()==0){
			resolutionList.add(240);
		}else{
			Collections.sort(resolutionList,Collections.<Integer>reverseOrder());

			int max=resolutionList.get(0);
			switch (max){
				case 240:
					resolutionList.add(0,360);
					break;
				case 360:
					resolutionList.add(0,480);
					break;
				case 480:
					resolutionList.add(0,720);
					break;
				case 720:
					resolutionList.add(0,1080);
					break;
			}

		}
		selecteResolutionForVideoLayout.setVisibility(View.VISIBLE);
		resolutionListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUserSavedListSuccess(String response, String listName) {
		// The raw response is stored as the user's saved lists, which onShowContextMenu later
		// passes to the add-to-list chooser.
		mauManager.getKPointSettingsMgr().setSavedList(response);
	}

	@Override
	public void onSaveToListError(String error) {
		// On failure, a default JSON array of two list names is stored so the chooser still has
		// lists to show.
		mauManager.getKPointSettingsMgr().setSavedList("[\"Watch later\",\"Favorites\"]");
	}

	public void showNoKapsulesView() {
		whatToWatchListView.setVisibility(View.GONE);
		mNoKapsulesLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Finds the first listing that holds a kapsule with the same id (ignoring case) and that
	 * tile's position, then changes that tile's views only if its row is on screen. Playlists are
	 * skipped because they are not Kapsule instances.
	 */
	public void updateDownloadProgress(Kapsule kapsule, final int progressValue, final boolean updateUI, final boolean addDownload) {

		if(mListAdaptor != null && mListAdaptor.getKapsuleListingsOnWTW() !=null ) {
			List<KapsuleListing> tempKapList = mListAdaptor.getKapsuleListingsOnWTW();
			for (int index = 0; index < tempKapList.size(); index++) {
				KapsuleListing kapListing = tempKapList.get(index);
				int i = 0;
				for (i = 0; i < kapListing.getKapsules().size(); i++) {
					KPointContent kapTile = kapListing.getKapsules().get(i);
					if (!(kapTile.getType().equalsType(KPointContent.KPointContentType.PLAYLIST))) {
						if (((Kapsule) kapTile).getKapsule_id().equalsIgnoreCase(kapsule.getKapsule_id())) {
							break;
						}
					}
				}
				// The inner loop leaves i equal to the size when nothing matched, so any other
				// value is the matching tile's position.
				if (i != kapListing.getKapsules().size()) {
					// ListView children are counted from the first visible row. For example,
					// listing 5 with first visible row 3 is child 2. A row that is off screen
					// gives null and is skipped.
					View kapView = whatToWatchListView.getChildAt(index - whatToWatchListView.getFirstVisiblePosition());
					if(kapView != null) {
						LinearLayout kapList = kapView.findViewById(R.id.kpoint_scroll_view_layout);
							View childTile = kapList.getChildAt(i);
							if(childTile != null) {
								final RelativeLayout downloadLayout = childTile.findViewById(R.id.kpoint_file_download_cprogressbar_layout);
								final ProgressBar pgBar = childTile.findViewById(R.id.kpoint_file_download_cprogressbar);
								final ProgressBar pgBarNoProgess = childTile.findViewById(R.id.cDwldProgresBar_for_zeroProgrss);
								runOnUi(new Runnable() {
									@Override
									public void run() {
								if (downloadLayout == null)
									return ;
										// If updateUI is false, addDownload shows the progress
										// layout and removing the download hides it. If updateUI
										// is true, the layout is shown and the progress is set. In
										// both visible cases a progress of 0 shows the bar without
										// a value instead of the determinate bar.
										if (!updateUI) {
											if (addDownload) {
												if (progressValue == 0) {
													pgBarNoProgess.setVisibility(View.VISIBLE);
													pgBar.setVisibility(View.GONE);
												} else {
													pgBarNoProgess.setVisibility(View.GONE);
													pgBar.setVisibility(View.VISIBLE);
												}
												downloadLayout.setVisibility(View.VISIBLE);
											}
											else
												downloadLayout.setVisibility(View.GONE);
											
										} else {
											downloadLayout.setVisibility(View.VISIBLE);
											if (progressValue == 0){
												pgBarNoProgess.setVisibility(View.VISIBLE);
												pgBar.setVisibility(View.GONE);
												}
											else{
												pgBarNoProgess.setVisibility(View.GONE);
												pgBar.setVisibility(View.VISIBLE);
											}
											pgBar.setProgress(progressValue);
										}
									}
								});
							}
					}
				}
			}
		}
	}

	@Override
	public void onNetworkUnavailable() {
	}


	private void update() {
		if ((mauManager != null) && (mauManager.getDownloadManager().getCurrentDownloads().size() == 1)) {
			updateDownloadProgress(new Kapsule().withKapsule_id(mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id),
					(int) mauManager.getDownloadManager().getCurrentDownloads().get(0).getPercentDownloaded(), true,true);
		} else {
            handlerForDownloadUI.removeCallbacksAndMessages(null);
		}
	}

    @Override
    public void onUserSavedToListSuccess(JSONObject response) {

    }

    @Override
    public void onSaveToListError(KPointErrorCode error) {
        // Same fallback as the string-error overload: the two default list names are stored.
        mauManager.getKPointSettingsMgr().setSavedList("[\"Watch later\",\"Favorites\"]");
    }

    public void getUserSavedList(){

        // Loads the user's saved lists when the screen comes online. The answer is stored by
        // onUserSavedListSuccess, or replaced by the default lists on error.
        GetMySavedListRequest request = new GetMySavedListRequest(this,0,"");
        String requestUrl=null;
        try {
            requestUrl=mauManager.getKPointConfig().getKPointRESTUrlManager().getSavedUserList();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        request.submitRequest(mauManager.getKPointConfig(),requestUrl,null,null);
    }

    @Override
    public void onChannelDetailsError(String error) {
    }

    @Override
    public void onChannelDetailsSuccess(Channel channel) {
    }

    @Override
    public void onListChannelError(String error) {
    }

    @Override
    public void onListChannelSuccess(ChannelList channelList) {
    }
}
