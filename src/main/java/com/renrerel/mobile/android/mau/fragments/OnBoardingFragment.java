/*
 * Runs a two-step interest picker: the user first toggles topics, then picks channels to subscribe
 * to, with a search overlay that serves whichever step is active. The constructor flags choose the
 * start: an add-interest screen fetches the user's saved tags and then shows popular topics with
 * those tags preselected, while any other screen goes straight to the channel list. The Next
 * button saves the selected topic tags as one comma-joined query parameter, or submits one
 * subscribe request per picked channel name. The nextForChannel, searchChannel and searchForTopic
 * flags route button presses, taps and asynchronous request callbacks to the matching list and
 * adapter. Channels load in pages of 12 as the user scrolls to the end of a list.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.listeners.GetPopularTopicsListListener;
import com.renrerel.android.baseklib.listeners.GetTopicsListListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.PutUserInterestTopicsListener;
import com.renrerel.android.baseklib.listeners.SubscribeToChannelListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.android.baseklib.requests.GetPopularTopicsListRequest;
import com.renrerel.android.baseklib.requests.GetTopicsListRequest;
import com.renrerel.android.baseklib.requests.PutUserInterestTopicsRequest;
import com.renrerel.android.baseklib.requests.SubscribeToChannelRequest;
import com.renrerel.android.baseklib.ui.ProgressWheel;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.channel.interfaces.IChannelManager;
import com.renrerel.android.channel.listeners.ChannelListener;
import com.renrerel.android.channel.pojos.ChannelContentsList;
import com.renrerel.android.channel.pojos.ChannelList;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.ChannelTileAdapter;
import com.renrerel.mobile.android.mau.adapters.PopularTopicAdapter;
import com.renrerel.mobile.android.mau.adapters.SubscribeChannelListAdapter;
import com.renrerel.mobile.android.mau.api.listeners.ChannelTileListeners;
import com.renrerel.mobile.android.mau.api.listeners.OnBoardingFragmentLisneners;
import com.renrerel.mobile.android.mau.api.listeners.OnTopicSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for every request it starts and for taps from its adapters, so the
 * callbacks read the mode flags to tell which screen and list a result belongs to.
 */
public class OnBoardingFragment extends BaseFragment implements GetPopularTopicsListListener, OnTopicSelect,
        PutUserInterestTopicsListener, ChannelListener, SubscribeToChannelListener, GetTopicsListListener, ChannelTileListeners {
    private RecyclerView mainScreenRecyclerView;
    private GetPopularTopicsListRequest getPopularTopicsListRequest;
    private PopularTopicAdapter popularTopicAdapterMainScreen;
    private PopularTopicAdapter popularTopicAdapterSearchScreen;
    private PutUserInterestTopicsRequest putUserInterestTopicsRequest;
    private boolean nextForChannel;
    /**
     * Holds the names of the channels picked on the channel step, not their ids, because tap
     * handling adds and removes getName() values and addInterest builds each subscribe URL from
     * them.
     */
    private ArrayList<String> channelListToSubscribe;
    /**
     * Backing list of the channel step's adapter; its size is also the offset passed when the next
     * page of channels is requested.
     */
    ArrayList<Channel> channelListOnMainScreen;
    /**
     * Backing list of the topic step's adapter; topics picked in search are moved into it so that
     * Next sees them.
     */
    private ArrayList<Topics> topicListOnMainScreen;
    private String topicString;
    private SubscribeChannelListAdapter subscribeChannelListAdapter;
    /**
     * True while the search overlay is showing channels; it makes onListChannelSuccess fill the
     * search list instead of the main list, and it keeps a subscribe success from closing the
     * screen.
     */
    private boolean searchChannel = false;
    private RelativeLayout searchLayout;
    private RelativeLayout mainLayout;
    private ArrayList<Channel> searchChannelList;
    private RecyclerView searchScreenRecyclerView;
    private ChannelTileAdapter searcheChannelListAdapter;
    private ArrayList<Topics> searchTopicList;
    /**
     * Offset of the next search page; it moves up by 12 per page and stops at the total count, for
     * example 0, 12, 24, then 30 when the total is 30.
     */
    private int firstChannel = 0;
    /**
     * True while the search overlay is showing topics; it makes a topic tap update searchTopicList
     * and copy the topic into the main list.
     */
    private boolean searchForTopic = false;
    private ImageView searchMore;
    private TextView titleOfScreen;
    private TextView subtitleOfScreen;
    private Button nextButton;
    private Button skipButton;
    private TextView titleOfSearchLayout;
    private SearchView searchViewOnSearchScreen;
    private SubscribeToChannelRequest subscribeToChannelRequest;
    private GetTopicsListRequest getTopicsListRequest;
    /**
     * Total count reported for the current channel search; it is set to -1 for each new query so
     * that loadMoreChannel cannot match firstChannel before the first page arrives.
     */
    private int totalChannels;
    /**
     * Total count of channels on the main channel step; loading stops once channelListOnMainScreen
     * has this many entries.
     */
    private int totalMainChannels = 0;
    private String serachText;
    /**
     * Tags already saved for the user, read from the "tags" array of the user record and used to
     * preselect matching popular topics; null until that record has been parsed.
     */
    private ArrayList<String> subscribedTag;
    /**
     * When true, saving topics or skipping them moves on to the channel step; when false,
     * finishing the topic step closes the screen.
     */
    private boolean isOnboardingScreen;

    /**
     * A Mau Lib class to access all the Mau APIs
     */
    private IMauManager mauManager;
    /**
     * Receives closeOnBoardingScreen(), the only way this fragment ends the flow.
     */
    private OnBoardingFragmentLisneners addInterestsFragmentLisneners;
    /**
     * Chooses the first step: true starts by fetching the user's tags for the topic step, false
     * opens the channel step directly.
     */
    private boolean isAddInterestFragment;

    public OnBoardingFragment(IMauManager mauManager, OnBoardingFragmentLisneners addInterestsFragmentLisneners,boolean isAddInterestFragment,boolean isOnboardingScreen) {
        this.mauManager = mauManager;
        this.addInterestsFragmentLisneners = addInterestsFragmentLisneners;
        this.isAddInterestFragment=isAddInterestFragment;
        this.isOnboardingScreen=isOnboardingScreen;
    }

    /**
     * Handles Next. On the channel step an empty pick list closes the screen, and otherwise one
     * subscribe request goes out per picked name. On the topic step the selected tags are sent in
     * a single request, or the flow moves on when nothing is selected.
     */
    private void addInterest(){
        showProgressDialog("");
        if(nextForChannel){
            if(channelListToSubscribe.size()==0){
                addInterestsFragmentLisneners.closeOnBoardingScreen();
            }else {
                subscribeToChannelRequest=new SubscribeToChannelRequest(this,true);
                for (int i=0;i<channelListToSubscribe.size();i++) {
                    String subscribeUrl = null;
                    subscribeUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointSubscribeChannelUrl(channelListToSubscribe.get(i));
                    subscribeToChannelRequest.submitRequest(mauManager.getKPointConfig(), subscribeUrl, null, null);
                }
            }
        }else{
            String userURL=null;
            putUserInterestTopicsRequest=new PutUserInterestTopicsRequest(this,false);
            topicString=null;
            if(topicListOnMainScreen!=null){
                for (int i=0;i<topicListOnMainScreen.size();i++){
                    if(topicListOnMainScreen.get(i).isSelected()){
                        // Appends each selected tag followed by a comma, so picks "java" and "ui"
                        // give "java,ui," before the trailing comma is trimmed below.
                        if(topicString==null){
                            topicString=topicListOnMainScreen.get(i).getTag()+",";
                        }else{
                            topicString=topicString+topicListOnMainScreen.get(i).getTag()+",";
                        }
                    }
                }
            }
            // A null string means no topic was selected, so no request is made and the flow
            // advances at once.
            if(topicString!=null){
                topicString=topicString.substring(0, topicString.length()-1);
                HashMap<String, String> kpointHashMap = new HashMap<String, String>();
                // The joined tags travel as the "topics" query parameter on the user URL, and the
                // answer arrives in onTopicInterestSuccess.
                kpointHashMap.put("topics", topicString);
                try {
                    userURL = mauManager.getKPointConfig().getKPointRESTUrlManager().getUserURL();
                } catch (KPointApiException e) {
                    e.printStackTrace();
                }
                String url = BaseKLibUtil.addQueryParamsToUrl(userURL, kpointHashMap);
                putUserInterestTopicsRequest.submitRequest(mauManager.getKPointConfig(), url, null, null);
            }else {
                // With nothing selected, a screen that is not onboarding moves to the channel step
                // and onboarding closes, which is the opposite of what onTopicInterestSuccess does
                // after a successful save.
                if(!isOnboardingScreen){
                    showAddChannelMainScreen();
                }else{
                    addInterestsFragmentLisneners.closeOnBoardingScreen();
                }
            }
        }
    }

    /**
     * Requests the user record through a PutUserInterestTopicsRequest built with true, whose
     * non-null response onTopicInterestSuccess parses for saved tags before it shows the topic
     * step.
     */
    private void fetchTags(){
        showProgressDialog("");
        String userURL=null;
        putUserInterestTopicsRequest=new PutUserInterestTopicsRequest(this,true);
        try {
            userURL = mauManager.getKPointConfig().getKPointRESTUrlManager().getUserURL();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        putUserInterestTopicsRequest.submitRequest(mauManager.getKPointConfig(), userURL, null, null);
    }

    /**
     * Requests the next page of 12 channels for whichever list is active. The guard returns when a
     * search has reached its total, or when the main list already holds totalMainChannels entries,
     * so bottom-of-list scroll events stop once all pages are loaded.
     */
    private void loadMoreChannel(){
        if(searchChannel ? totalChannels==firstChannel : channelListOnMainScreen.size()>=totalMainChannels){
            return;
        }
        showProgressDialog("");
        try {
            if(searchChannel){
                mauManager.getChannelManager().listChannels(firstChannel, 12, this, false, serachText);
            }else{
                // The main list pages by its current size, so after 24 loaded channels the next
                // request starts at 24.
                mauManager.getChannelManager().listChannels(channelListOnMainScreen.size(), 12, this, false, null);
            }
        } catch (KPointApiException e) {
        }
    }
    /**
     * Switches the shared main recycler to the channel step: it resets the pick list, requests
     * page 0, and installs a fresh list, adapter and vertical layout.
     */
    private void showAddChannelMainScreen() {
        showProgressDialog("");
        channelListToSubscribe =new ArrayList<>();
        titleOfScreen.setText("Subscribe to channels");
        subtitleOfScreen.setText("To get feed of new content");
        nextForChannel=true;
        try {
            mauManager.getChannelManager().listChannels(0, 12, this, false, null);
        } catch (KPointApiException e) {
        }
        // The list and adapter are recreated here so that page results land in an empty list that
        // the new adapter shows.
        channelListOnMainScreen = new ArrayList<>();
        subscribeChannelListAdapter = new SubscribeChannelListAdapter(kpointConfig.getApplicationContext(), channelListOnMainScreen, this);
        mainScreenRecyclerView.setAdapter(subscribeChannelListAdapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(kpointConfig.getApplicationContext());
        mainScreenRecyclerView.setLayoutManager(linearLayoutManager);
        mainScreenRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager != null) {
                    // Fires at the bottom of the list. With an empty list both sides equal -1,
                    // because RecyclerView reports NO_POSITION (-1) when nothing is visible, and
                    // loadMoreChannel's guard then decides whether to load.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == channelListOnMainScreen.size() - 1) {
                        //bottom of list!
                        loadMoreChannel();
                    }
                }
            }
        });
    }

    /**
     * Switches the main recycler to the topic step: it requests popular topics and shows them in a
     * wrapping flexbox grid, with OnPopularTopicListSuccess filling the list.
     */
    private void showAddInterestMainScreen() {
        nextForChannel=false;
        channelListToSubscribe =new ArrayList<>();
        getPopularTopicsListRequest=new GetPopularTopicsListRequest(this);
        String url=null;
        try {
            url=kpointConfig.getKPointRESTUrlManager().getkPointDomainPopularTopicUrl();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        getPopularTopicsListRequest.submitRequest(kpointConfig, url, null, null);
        topicListOnMainScreen =new ArrayList<>();
        popularTopicAdapterMainScreen=new PopularTopicAdapter(kpointConfig.getApplicationContext(), topicListOnMainScreen,this);
        mainScreenRecyclerView.setAdapter(popularTopicAdapterMainScreen);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        mainScreenRecyclerView.setLayoutManager(flexboxLayoutManager);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The progress widgets and kpointConfig are inherited fields of BaseFragment, set here or used
     * by the dialogs that every request path shows and dismisses.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_add_interests,container,false);
        mainScreenRecyclerView = (RecyclerView) view.findViewById(R.id.topicListRecyclerView);
        skipButton=(Button)view.findViewById(R.id.skipButton);
        nextButton=(Button)view.findViewById(R.id.nextButton);
        subtitleOfScreen=(TextView)view.findViewById(R.id.subtitleOfScreen);
        titleOfScreen=(TextView)view.findViewById(R.id.titleOfScreen);
        searchLayout=(RelativeLayout)view.findViewById(R.id.searchLayout);
        mainLayout=(RelativeLayout)view.findViewById(R.id.mainLayout);
        titleOfSearchLayout=(TextView)view.findViewById(R.id.titleOfSearchLayout);
        showProgressDialog("");
        searchTopicList=new ArrayList<>();
        searchScreenRecyclerView=(RecyclerView)view.findViewById(R.id.searchScreenTopicListRecyclerView);
        searchViewOnSearchScreen=(SearchView) view.findViewById(R.id.searchView);
        searchMore=(ImageView)view.findViewById(R.id.searchMore);
        // Opens the search overlay in place of the main layout, and showSearchScreen sets it up
        // for topics or channels according to nextForChannel.
        searchMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                showSearchScreen();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addInterest();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip ends the flow on the channel step or on a screen that is not onboarding; on
                // the onboarding topic step it only skips ahead to channels.
                if(nextForChannel || !isOnboardingScreen){
                    addInterestsFragmentLisneners.closeOnBoardingScreen();
                }else{
                    showAddChannelMainScreen();
                }
            }
        });
        progressLayout = (LinearLayout) view.findViewById(R.id.kpoint_progressBarLayout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        loadingText = (TextView) view.findViewById(R.id.kpoint_loading_text);
        // Picks the starting step from the constructor flag once all views are bound, since both
        // paths use the recycler and the title views.
        if(!isAddInterestFragment){
            showAddChannelMainScreen();
        }else{
            fetchTags();
        }

        return view;
    }

    /**
     * Sets up the shared search recycler and query listener for the current step: channels get a
     * vertical paged list of tiles, and topics get a wrapping grid filled by OnTopicListSuccess.
     */
    private void showSearchScreen() {
        if(nextForChannel){
            titleOfSearchLayout.setText("Search Channels");
            IChannelManager mChannelManager=mauManager.getChannelManager();
            searchChannel=true;
            searchChannelList = new ArrayList<>();
            searcheChannelListAdapter = new ChannelTileAdapter(kpointConfig.getApplicationContext(), searchChannelList,this);
            searchScreenRecyclerView.setAdapter(searcheChannelListAdapter);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(kpointConfig.getApplicationContext());
            searchScreenRecyclerView.setLayoutManager(linearLayoutManager);
            // Clearing earlier listeners keeps repeated openings of the search overlay from each
            // adding another paging listener.
            searchScreenRecyclerView.clearOnScrollListeners();
            searchScreenRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    if (layoutManager != null) {
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == searchChannelList.size() - 1) {
                            //bottom of list!
                            loadMoreChannel();
                        }
                    }
                    }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                }
            });
            searchViewOnSearchScreen.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Queries shorter than two characters hide the results and send nothing. Each
                    // longer change clears the list and restarts paging at offset 0 with an
                    // unknown total.
                    if (s.length() > 1) {
                        serachText=s;
                        try {
                            searchChannelList.clear();
                            firstChannel=0;
                            totalChannels=-1;
                            mChannelManager.listChannels(firstChannel,12,OnBoardingFragment.this,false,s);
                        } catch (KPointApiException e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchScreenRecyclerView.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

        }else{
            titleOfSearchLayout.setText("Search Topics");
            getTopicsListRequest=new GetTopicsListRequest(this);
            popularTopicAdapterSearchScreen=new PopularTopicAdapter(kpointConfig.getApplicationContext(), searchTopicList,this);
            searchScreenRecyclerView.setAdapter(popularTopicAdapterSearchScreen);
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
            flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            searchScreenRecyclerView.setLayoutManager(flexboxLayoutManager);
            searchForTopic=true;
            searchViewOnSearchScreen.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each query of two or more characters sends the text as the "qtext" parameter
                    // to the topic search URL, and the results replace searchTopicList in
                    // OnTopicListSuccess.
                    if (s.length() > 1) {
                        HashMap<String, String> kpointHashMap = new HashMap<String, String>();
                        kpointHashMap.put("qtext", s);
                        String url = null;
                        try {
                            url = kpointConfig.getKPointRESTUrlManager().getkPointSearchTopicUrl();
                        } catch (KPointApiException e) {
                            e.printStackTrace();
                        }
                        String topicUrl = BaseKLibUtil.addQueryParamsToUrl(url, kpointHashMap);
                        getTopicsListRequest.submitRequest(kpointConfig, topicUrl, null, null);
                    } else {
                        dismissProgressDialog();
                        searchScreenRecyclerView.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

        }

    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent kPointSettingsChangedEvent) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    /**
     * Appends the popular topics to the main list and marks as selected any topic whose tag
     * matches a saved tag, ignoring case. A null subscribedTag skips the inner loop, so nothing is
     * preselected.
     */
    @Override
    public void OnPopularTopicListSuccess(ArrayList<Topics> popularTopicsList) {
        topicListOnMainScreen.addAll(popularTopicsList);
        for(int i = 0; i< topicListOnMainScreen.size(); i++){
            for(int j=0;subscribedTag!=null && j<subscribedTag.size();j++){
                if(topicListOnMainScreen.get(i).getTag().equalsIgnoreCase(subscribedTag.get(j))){
                    topicListOnMainScreen.get(i).setSelected(true);
                }
            }
        }
        dismissProgressDialog();
        popularTopicAdapterMainScreen.notifyDataSetChanged();
    }


    @Override
    public void OnPopularTopicListError(String message) {

    }

    /**
     * Serves both request kinds: a null message is handled as a completed save of the topics, and
     * any other message is parsed as the user record that starts the topic step.
     */
    @Override
    public void onTopicInterestSuccess(String message) {
        if(message==null){
            if(isOnboardingScreen){
                showAddChannelMainScreen();
            }else{
                addInterestsFragmentLisneners.closeOnBoardingScreen();
            }

        }else{
            // The topic step is requested first; subscribedTag is filled afterwards from the JSON,
            // and OnPopularTopicListSuccess reads it when its own callback runs.
            showAddInterestMainScreen();
            JSONObject jsonObject= null;
            try {
                jsonObject = new JSONObject(message);
                if(jsonObject.has("tags")){
                    JSONArray jsonArray=jsonObject.getJSONArray("tags");
                    subscribedTag=new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        subscribedTag.add(String.valueOf(jsonArray.get(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onTopicInterestFailure(String message) {

    }

    /**
     * Routes a tap to the right list: channel tiles toggle a pick on the channel step, search hits
     * toggle the search topic and mirror it into the main list, and any other tap toggles a main
     * topic.
     */
    @Override
    public void onTopicSelected(String id,int position,boolean isChannelTile) {
        if(isChannelTile){
            Log.i("OnBoarding",id);
            if(channelListOnMainScreen.get(position).isSelected()){
                channelListOnMainScreen.get(position).setSelected(false);
                // A picked channel is stored by name, so unselecting removes that same name from
                // the subscribe list.
                channelListToSubscribe.remove(channelListOnMainScreen.get(position).getName());
            }else{
                channelListToSubscribe.add(channelListOnMainScreen.get(position).getName());
                channelListOnMainScreen.get(position).setSelected(true);
            }
            subscribeChannelListAdapter.notifyDataSetChanged();
        }else if(searchForTopic){
            if(searchTopicList.get(position).isSelected()){
                searchTopicList.get(position).setSelected(false);
            }else{
                searchTopicList.get(position).setSelected(true);

            }
            // Any main entry with the same tag, compared without case, is removed and the search
            // object is appended, so both lists then share one object and its selection state.
            for(int j = 0; j< topicListOnMainScreen.size(); j++){
                if(topicListOnMainScreen.get(j).getTag().equalsIgnoreCase(searchTopicList.get(position).getTag())){
                    topicListOnMainScreen.remove(j);
                }
            }
            topicListOnMainScreen.add(searchTopicList.get(position));
            popularTopicAdapterMainScreen.notifyDataSetChanged();
            popularTopicAdapterSearchScreen.notifyDataSetChanged();

        }else{
            Log.i("OnBoarding",id);
            if(topicListOnMainScreen.get(position).isSelected()){
                topicListOnMainScreen.get(position).setSelected(false);
            }else{
                topicListOnMainScreen.get(position).setSelected(true);
            }
            popularTopicAdapterMainScreen.notifyDataSetChanged();

        }

    }

    /**
     * Replaces the search results and copies the selected state of any main-list topic with the
     * same tag, so earlier picks stay checked. An empty result only hides the list.
     */
    @Override
    public void OnTopicListSuccess(ArrayList<Topics> popularTopicsList) {
        if(popularTopicsList.size()>0){
            searchTopicList.clear();
            searchTopicList.addAll(popularTopicsList);
            for(int i=0;i<topicListOnMainScreen.size();i++){
                for(int j=0;j<searchTopicList.size();j++) {
                    if (topicListOnMainScreen.get(i).getTag().equalsIgnoreCase(searchTopicList.get(j).getTag())) {
                        searchTopicList.get(j).setSelected(topicListOnMainScreen.get(i).isSelected());
                    }
                }
            }
            if(searchTopicList.size()>0){
                popularTopicAdapterSearchScreen.notifyDataSetChanged();
                searchScreenRecyclerView.setVisibility(View.VISIBLE);
            }else{
                searchScreenRecyclerView.setVisibility(View.GONE);
            }
        }else{
            searchScreenRecyclerView.setVisibility(View.GONE);
        }
    }
    @Override
    public void OnTopicsListError(String message) {

    }

    /**
     * Back first leaves the search overlay and clears both search flags, so later callbacks go to
     * the main lists again; only a second Back closes the screen.
     */
    public void onBackPressed() {
        if(searchForTopic || searchChannel){
            searchLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            searchForTopic=false;
            searchChannel=false;
        }else{
            addInterestsFragmentLisneners.closeOnBoardingScreen();
        }
    }

    @Override
    public void onChannelDetailsSuccess(Channel channel) {

    }

    @Override
    public void onChannelDetailsError(String errorMessage) {

    }

    /**
     * Hides the progress dialog and shows the search recycler, then fills either the search list,
     * which is cleared on page 0 to drop an earlier query's results, or the main channel list.
     */
    @Override
    public void onListChannelSuccess(ChannelList channelList) {
        dismissProgressDialog();
        searchScreenRecyclerView.setVisibility(View.VISIBLE);
        if(searchChannel){
            if(channelList!=null && searchChannelList!=null){
                if(firstChannel==0){
                    searchChannelList.clear();
                }
                searchChannelList.addAll(channelList.getList());
                // Moves the offset forward by one page, capped at the total: at offset 24 with a
                // total of 30, 36 is not below 30, so the offset becomes 30 and paging ends.
                if(firstChannel+12<channelList.getTotalcount()) {
                    firstChannel =firstChannel+12;
                }else{
                    firstChannel =channelList.getTotalcount();
                }
                totalChannels=channelList.getTotalcount();
                searcheChannelListAdapter.notifyDataSetChanged();
            }
        }else{
            channelListOnMainScreen.addAll(channelList.getList());
            totalMainChannels=channelList.getTotalcount();
            subscribeChannelListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListChannelError(String errorMessage) {
        dismissProgressDialog();
    }

    @Override
    public void onListContentsInChannelSuccess(ChannelContentsList channelContentsList, Channel channel, String s) {

    }

    @Override
    public void onListKapsulesInChannelError(String errorMessage) {

    }

    /**
     * Outside search, a subscribe success closes the screen; subscriptions made from search tiles
     * leave the overlay open.
     */
    @Override
    public void onSuscribeToChannelSuccess(boolean fromSubscription) {
        if(!searchChannel){
            addInterestsFragmentLisneners.closeOnBoardingScreen();
        }
    }

    @Override
    public void onSuscribeToChannelFailure(String errorMessage) {

    }

    /**
     * Subscribes at once from a search tile. The tile is marked subscribed and its member count is
     * raised by one before the request is sent, so the list updates without waiting for the
     * server.
     */
    @Override
    public void onSubscribeChannel(String channel, int position, boolean isSubscribe) {
        Log.i("OnBoarding",channel);
        searchChannelList.get(position).setSubscribed(true);
        searchChannelList.get(position).setMemberCount(searchChannelList.get(position).getMemberCount()+1);
        searcheChannelListAdapter.notifyDataSetChanged();
        subscribeToChannelRequest=new SubscribeToChannelRequest(this,true);
        String subscribeUrl = null;
        subscribeUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getkPointSubscribeChannelUrl(channel);
        subscribeToChannelRequest.submitRequest(mauManager.getKPointConfig(), subscribeUrl, null, null);

    }

    @Override
    public void setSelectedChannel(Channel channel) {

    }
}
