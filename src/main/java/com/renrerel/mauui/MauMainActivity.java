/*
 * Hosts the app's main screen: a navigation drawer, a bottom bar and one container whose fragment
 * selectItem swaps according to a drawer item type. Drawer clicks, bottom-bar taps, links handed
 * over by IntentHelper, login and settings events, and results from child activities are all
 * turned into a DrawerItemType. selectItem then reuses or builds the fragment, adjusts the toolbar
 * and commits the swap. The drawer menu fetched from the server is shared state:
 * onDrawerMenuResult stores it, derives listUrlmap from it and rebuilds the drawer, and the list
 * fragments take their URLs from that map. Background receivers are scheduled through
 * AlarmManager, download progress arrives through listener callbacks and is passed to the home
 * fragment, and video upload runs through permission prompts that resume the interrupted action
 * once granted.
 */
package com.renrerel.mauui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.core.NetworkChangedReceiver;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.helpers.NetworkConnectionHelper;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.GDPRListener;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.IKPointDrawerMenuListener;
import com.renrerel.android.baseklib.listeners.IKPointLoginListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.DMChannelList;
import com.renrerel.android.baseklib.pojos.DMKapsuleList;
import com.renrerel.android.baseklib.pojos.DMList;
import com.renrerel.android.baseklib.pojos.DMMyList;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.pojos.ResultPojo;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.requests.GetDrawerMenuRequest;
import com.renrerel.android.baseklib.requests.PutGDPRConstent;
import com.renrerel.android.baseklib.ui.ProgressWheel;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.view.local.LAnalyticsPushReciever;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.fragments.NewUserFragment;
import com.renrerel.common.ui.helper.IntentHelper;
import com.renrerel.common.ui.helper.KPointSettingsHelper;
import com.renrerel.common.ui.listeners.IIntentHelperListener;
import com.renrerel.common.ui.listeners.INewKapFragmentListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.utils.MauUtils;
import com.renrerel.mauui.activities.BaseActivity;
import com.renrerel.mauui.activities.ChannelActivity;
import com.renrerel.mauui.activities.KapsuleViewActivity;
import com.renrerel.mauui.activities.PlaylistActivity;
import com.renrerel.mauui.drawer.DrawerItem;
import com.renrerel.mauui.drawer.KPointDrawerAdapter;
import com.renrerel.mauui.services.DownloadServicePushReciever;
import com.renrerel.mauui.services.OkapExpiryReceiver;
import com.renrerel.mauui.util.MauuiUtils;
import com.renrerel.mauui.util.ScrollingPagerIndicator;
import com.renrerel.mobile.android.mau.adapters.FeatureListTileAdapter;
import com.renrerel.mobile.android.mau.api.listeners.ISearchKapsuleListener;
import com.renrerel.mobile.android.mau.api.listeners.OnBoardingFragmentLisneners;
import com.renrerel.mobile.android.mau.fragments.AppSettingFragment;
import com.renrerel.mobile.android.mau.fragments.DownloadFragment;
import com.renrerel.mobile.android.mau.fragments.KapsuleListFragment;
import com.renrerel.mobile.android.mau.fragments.KapsuleSearchListFragment;
import com.renrerel.mobile.android.mau.fragments.NewKapsuleFragment;
import com.renrerel.mobile.android.mau.fragments.OnBoardingFragment;
import com.renrerel.mobile.android.mau.fragments.SavedListFragment;
import com.renrerel.mobile.android.mau.fragments.UploadStatusFragment;
import com.renrerel.mobile.android.mau.fragments.WhatToWatchFragment;
import com.renrerel.mobile.android.mau.helpers.KapsuleSearchHelper;
import com.renrerel.mobile.android.mauui.R;
import com.renrerel.mobile.android.maulib.api.listener.IMauSessionListener;
import com.renrerel.mobile.android.maulib.core.MauManager;
import com.renrerel.mobile.android.maulib.util.KPointFileUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MauMainActivity extends BaseActivity implements
        IMauSessionListener, IKPointLoginListener, IIntentHelperListener, IKPointSettingsChangedListener, IKpointRegisterDeviceListener,
        ISearchKapsuleListener, INewKapFragmentListener, IShowKapsulesListListener, IKPointDrawerMenuListener,
        IKapsuleListListener, GDPRListener, OnBoardingFragmentLisneners, GetSavedListListener, NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, PlaylistResponseListener {


    private static final String TAG = MauMainActivity.class.getName();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    private TextView add_interest, channel_subscription, contact_support;
    /**
     * Set once a drawer menu has been received. initDrawer adds the menu-driven entries only while
     * it is true, and resetWhatToWatchFragment clears it so the next home selection fetches the
     * menu again.
     */
    boolean drawerMenuLoaded = false;
    private NetworkChangedReceiver networkChangedReceiver;
    boolean unusedFlag = false;
    /**
     * True after loginStateChanged has taken the logged-in path. While it stays true, a later
     * non-logout call to loginStateChanged returns early instead of navigating again.
     */
    private boolean mLoginFlag;
    /**
     * Set by onDomainMismatch and cleared by either dialog button. onDrawerMenuResult shows the
     * mismatch prompt again if the flag is still set when a menu arrives.
     */
    private boolean mIsDomaimismatched = false;
    /**
     * Cleared when onCreate lands on the new-user screen or when a session error leads to the
     * signed-out flow.
     */
    private boolean mHasPrefs;
    /**
     * Created lazily by the home branch of selectItem and dropped by resetWhatToWatchFragment.
     * Many screens flag it to reload its data the next time it is shown.
     */
    private WhatToWatchFragment mWhatToWatchFragment;
    private UploadStatusFragment uploadStatusFragment;
    private OnBoardingFragment addInterestsFragment;
    private AppSettingFragment appSettingFragment;
    private DownloadFragment downloadFragment;
    private SavedListFragment savedListFragment;
    private KapsuleListFragment mPopularKapsulesFragment;
    private KapsuleListFragment mRecentKapsulesFragment;
    private KapsuleListFragment mFeaturedKapsulesFragment;
    private KapsuleListFragment mOfflineKapsulesFragment;
    private KapsuleListFragment mtrendingKapsulesFragment;
    private KapsuleListFragment mSearchKapsulesFragment;
    private KapsuleListFragment mRecommenedKapsulesFragment;
    private KapsuleListFragment mMyKapsulesFragment;
    private KapsuleListFragment channelFeedFragment;
    private NewKapsuleFragment mUploadKapsuleFragment;
    /**
     * The fragment last committed by selectItem. selectItem skips the transaction when asked for
     * this same instance, and back handling, refresh and download updates branch on its type.
     */
    private BaseFragment mActiveFragment;
    private NewUserFragment mNewUserFragment;
    /**
     * Backs the drawer ListView adapter and is rebuilt from scratch by initDrawer. The click
     * positions reported to DrawerItemClickListener index into this list.
     */
    private List<DrawerItem> mDrawerItemsList;
    /**
     * Drawer menu received from the server; the source of channels, list URLs and the 'my'
     * entries.
     */
    private DMList mDrawerMenuList;
    /**
     * Downloaded-kapsule list last delivered to onKapsuleListResult. isExpired and
     * isOffllineVideoFormatSupported look kapsule ids up in it.
     */
    private List<KPointContent> mOKapList;
    private TextView userName, userEmail, offlineMessageTextView, generatingVideoTextView;
    private SearchView mSearchView;
    private MenuItem searchMenuItem;
    private Channel selectedChannel = null;
    private int selectedChannelPosition = 0;
    /**
     * Drawer index of the last clicked 'my' row. selectItem reads that row's name for the title
     * and then resets the index to 0.
     */
    private int selectedMyKapPosition = 0;
    /**
     * Last screen type committed by selectItem, except SettingItem. Refresh and user-info handling
     * reselect it; it may still be null, which selectItem treats as home.
     */
    private DrawerItem.DrawerItemType mCurrentDrawerItem;
    private KapsuleSearchHelper mKapsuleSearchHelper;
    /**
     * Exactly one of these two is made visible in onCreate: the list container in normal mode, the
     * status layout in third-party mode.
     */
    RelativeLayout kapsuleListContainer;
    RelativeLayout gCubeLayout;
    private TextView gdprAcceptText, app_setting;
    private RelativeLayout gdprLayout;
    /**
     * Playlist URL from an incoming link. The next BrowsePlaylists selection passes it to
     * PlaylistActivity and then clears it.
     */
    private String mPlaylistUrl = "";
    /**
     * Record which action was waiting on a permission prompt, so onRequestPermissionsResult can
     * resume it. Each starter sets its own flag, clears the other, and clears its own only once
     * its permissions are granted.
     */
    private boolean isCameracaptureInitiated = false;
    private boolean isUploadVideoFromStorageInitiated = false;
    /**
     * Output file prepared for the camera app. It serves as a fallback when the capture result
     * carries no URI, and it is cleared after each capture result.
     */
    private Uri mCameraCapturedFilePath;
    private CollapsingToolbarLayout mainActivityCollapsingToolbarLayout;
    /**
     * Built in onCreate from the launch intent. onShowKapsuleView reads third-party mode from it
     * again.
     */
    IntentHelper intentHelper;
    /**
     * Third-party mode as reported by the intent helper. In this mode the status layout replaces
     * the list, and launching the player finishes this activity.
     */
    private boolean thirdPartyAppFlag = false;
    private RecyclerView featureListRecycleView;
    private ArrayList<KPointContent> featureList;
    private FeatureListTileAdapter fetureListTileAdapeter;
    private TextView help, sign_out, send_report;
    /**
     * Maps each list type to its server URL. createListUrlmap fills it from the drawer menu, links
     * from intents only fill gaps, and list fragments read it when they are first created.
     */
    private Map<BaseKLibUtil.KapsuleListType, String> listUrlmap;
    /**
     * Pending external target that selectItem acts on once and then clears. "Channel" opens the
     * channel list; any other non-empty value browses playlists.
     */
    private String extIntent = "";
    /**
     * Set by onShowPlaylistsFromIntent; onPlaylistDetailsSuccess relies on it being set.
     */
    private PlaylistsManager mPlaylistMgr;
    private FloatingActionButton createMenu;
    private BottomNavigationView bottomNavigation;
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    private View view;
    private CoordinatorLayout coordinatorLayout;
    private Handler handlerForDownloadUI;
    /**
     * Registered once in onResume. onDestroy removes it and sets it to null, so a later onResume
     * registers a new one.
     */
    private DownloadManager.Listener downloadListener;
    /**
     * Looked up at the end of onCreate and null before that; the progress methods check for null
     * and return early.
     */
    protected LinearLayout progressBarLayout;
    protected ProgressWheel progressWheel;
    protected TextView loadingTextView;
    /**
     * Sets the camera flag before the permission checks, so a granted prompt brings
     * onRequestPermissionsResult back here. Each missing permission ends this call, and each
     * re-entry asks for the next one. The flag is cleared only once storage, camera and microphone
     * are all granted.
     */
    private void cameraCapture() {
        isCameracaptureInitiated = true;
        isUploadVideoFromStorageInitiated = false;
        if (!requestExtStoragePermission()) return;
        if (!requestCameraAccessPermission()) return;
        isCameracaptureInitiated = false;
        // A null URI means no output file could be prepared. The capture is then not started, and
        // a message is posted to the UI thread instead.
        Uri fileUri = KPointFileUtils.getOutputMediaFileUri(2);  // create a file to save the video
        if (fileUri == null) {
            Log.e(TAG, "cameraCapture#can not create vidcorp directory/file for camera captured videos..");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage("Could not create vidcorp directory/file for camera captured videos");
                }
            });
            return;
        }
        // Kept because a capture app that writes to EXTRA_OUTPUT may return no data Intent;
        // onActivityResult for request 1002 falls back to this URI.
        mCameraCapturedFilePath = fileUri;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // In MediaStore, quality 1 asks for high quality. The duration limit is in seconds, so
        // 60*120 allows up to 7200 s, which is two hours.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60*120);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Request code 1002 routes the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 1002);
    }

    /**
     * Rebuilds listUrlmap from the current drawer menu. Each 'kapsules' entry, then each 'my'
     * entry, is keyed by the list type its title maps to. Entries that map to the same type
     * overwrite earlier ones, so a 'my' entry wins over a 'kapsules' entry of the same type. With
     * no menu, or a menu without a 'kapsules' list, the map is left empty.
     */
    private void createListUrlmap() {
        if (listUrlmap == null) listUrlmap = new HashMap<>();
        // Cleared first so URLs from an earlier menu, such as one from another domain, do not
        // linger.
        listUrlmap.clear();
        if(mDrawerMenuList != null && mDrawerMenuList.getKapsules() != null ) {
            List<DMKapsuleList> dmKapsuleLists = mDrawerMenuList.getKapsules();
            for (int i = 0; i < dmKapsuleLists.size(); i++) {
                DMKapsuleList dmKapsuleList = dmKapsuleLists.get(i);
                BaseKLibUtil.KapsuleListType type = MauUtils.getKapsuleListType(dmKapsuleList.getTitle());
                listUrlmap.put(type, dmKapsuleList.getUrl());
            }
            // Returning here keeps the 'kapsules' URLs already added; only the 'my' entries are
            // skipped.
            if( mDrawerMenuList.getMy() == null) return;
            List<DMMyList> dmMyLists = mDrawerMenuList.getMy();
            for (int i = 0; i < dmMyLists.size(); i++) {
                DMMyList dmMyList = dmMyLists.get(i);
                BaseKLibUtil.KapsuleListType type = MauUtils.getKapsuleListType(dmMyList.getTitle());
                listUrlmap.put(type, dmMyList.getUrl());
            }
        }
    }

    /**
     * Cancels outstanding requests and drops cached data, then leaves through the default back
     * behaviour, which finishes the activity. It is used for back on top-level screens and before
     * launching the player in third-party mode.
     */
    private void finishActivity() {
        mauManager.cancelAllRequestsAndCleanupCache(true);
        super.onBackPressed();
    }

    /**
     * Sends a request for the drawer menu; the result arrives in onDrawerMenuResult or
     * onDrawerMenuError. When no menu URL is configured, nothing is requested and neither callback
     * follows.
     */
    private void getDrawerMenu() {
        String url = mauManager.getKPointConfig().getKPointRESTUrlManager().getKpointDrawerMenuUrl();
        if (url == null) return;
        Log.i(TAG, "getDrawerMenuUrl : Getting drawer menu.");
        new GetDrawerMenuRequest(this).submitRequest(mauManager.getKPointConfig(), url, null, null);
    }

    /**
     * Reads the theme resource applied to this activity by calling the non-public
     * Context.getThemeResId through reflection. Any failure yields 0. Real resource ids are
     * non-zero, so loginStateChanged then sees a theme mismatch and restarts the activity.
     */
    private int getThemeId() {
        try {
            Method getThemeResId = Context.class.getMethod("getThemeResId");
            getThemeResId.setAccessible(true);
            return (Integer) getThemeResId.invoke(this);
        } catch (Exception e) {
            Log.w(TAG, "getThemeId : " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Wires the drawer, the toolbar toggle, the drawer's action rows and the create button.
     * setContentView and setSupportActionBar must have run first, because this looks up views in
     * the activity layout and calls getSupportActionBar().
     */
    private void inflateDrawer() {
        mDrawerLayout = (DrawerLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.decor,
                null);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content behind the open drawer undimmed.
        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Drawable hamburgerDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_align_left, getTheme());
        // The drawer indicator is turned off so the home button shows an arrow.
        // setHomeIconForDrawerToggle later switches between the drawer icon and a back icon for
        // each screen.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left);
        // syncState runs while the hamburger drawable is set, and the chevron is set again just
        // after, so the chevron is what stays on the toggle.
        mDrawerToggle.setHomeAsUpIndicator(hamburgerDrawable);
        mDrawerToggle.syncState();
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
        MauMainActivity activity = this;
        add_interest = findViewById(R.id.add_interest);
        add_interest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ALEX", "ALEX");
                // Both interest rows build a new OnBoardingFragment before selecting OnBoarding,
                // because selectItem shows whatever addInterestsFragment holds. Only the boolean
                // arguments differ between the two rows.
                addInterestsFragment = new OnBoardingFragment(mauManager, activity, true, false);
                selectItem(DrawerItem.DrawerItemType.OnBoarding);
                mDrawerLayout.closeDrawers();
            }
        });
        channel_subscription = findViewById(R.id.channel_subscription);
        channel_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ALEX", "ALEX");
                addInterestsFragment = new OnBoardingFragment(mauManager, activity, false, false);
                selectItem(DrawerItem.DrawerItemType.OnBoarding);
                mDrawerLayout.closeDrawers();
            }
        });
        // One settings helper instance is shared by the support row and the report row.
        final KPointSettingsHelper helper = new KPointSettingsHelper(mauManager, MauMainActivity.this, "Mau");
        contact_support = findViewById(R.id.contact_support);
        contact_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ALEX", "ALEX");
                helper.showContactSupportSegment();
                mDrawerLayout.closeDrawers();
            }
        });
        send_report = findViewById(R.id.send_report);
        send_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ALEX", "ALEX");
                helper.showSendReportSegment();
                mDrawerLayout.closeDrawers();
            }
        });
        app_setting = findViewById(R.id.app_setting);
        app_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.search),
                        R.drawable.ic_action_search, DrawerItem.DrawerItemType.AppSetting, false));
                // The AppSetting branch builds a new settings fragment and hides the action bar,
                // the collapsing toolbar and the bottom bar.
                selectItem(DrawerItem.DrawerItemType.AppSetting);
                Log.i("ALEX", "ALEX");
            }
        });
        userName = findViewById(R.id.userDisplayNameHomeScreen);
        userEmail = findViewById(R.id.userEmailHomeScreen);
        sign_out = findViewById(R.id.sign_out);
        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignoutSelected();
            }
        });

        // The create button starts the pick-from-storage upload flow. It starts hidden; USER_INFO
        // handling is what makes it visible for users allowed to create content.
        createMenu = findViewById(R.id.create_menu);
        createMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadVideo();
            }
        });
        createMenu.setVisibility(View.GONE);
        // getUser() is dereferenced directly, so a user object must already be held by the
        // settings manager when the drawer is inflated.
        User user = mauManager.getKPointSettingsMgr().getUser();
        userEmail.setText(user.getEmail());
        // The header's name line shows the user's domain.
        userName.setText(user.getDomain());
        if (!(user.getCan_create_kapsule()) || user.getCabsSession() == null || !mauManager.getKPointSettingsMgr().getNetworkState() || !user.isGdpr_consent()) {
            createMenu.setVisibility(View.GONE);
        }
    }
    /**
     * Announces app start to the session. It then makes this activity the only MauMainActivity
     * subscribed to settings events: any such listener, for example one left by an instance
     * recreated after a configuration change, is removed before this one is added. It also
     * subscribes to download progress so the onKapsuleDownload callbacks reach this activity;
     * onDestroy removes both subscriptions.
     */
    private void initApplication() {
        mauManager.getMauSession().onAppInit(null);
        List<IKPointSettingsChangedListener> listeners = mauManager.getKPointSettingsMgr().getEventListener();
        if (listeners != null) {
            for (IKPointSettingsChangedListener listener : listeners) {
                if(listener instanceof MauMainActivity)
                    mauManager.getKPointSettingsMgr().removeEventListener(listener);
            }
        }
        mauManager.getKPointSettingsMgr().addEventListener(this);
        mIsDomaimismatched = false;
        KapsuleDownloadManager.getInstance(mauManager.getKPointConfig()).addDownloadProgressOnViewListener(this);
    }
    /**
     * Rebuilds mDrawerItemsList from scratch and gives the ListView a new adapter. This makes
     * repeated calls harmless, after the menu arrives, on network changes and on user updates. The
     * account, home, downloads and interests rows always come first; playlists, channels and the
     * 'my' section follow only while drawerMenuLoaded is true. It also hides the create button for
     * users who cannot create content or when offline, and wires the consent accept button.
     */
    private void initDrawer() {
        mDrawerItemsList = new ArrayList<DrawerItem>();
        mTitle = getTitle();
        mDrawerItemsList.add(new DrawerItem(true, DrawerItem.DrawerItemType.AccountsItem));
        mDrawerItemsList.add(DrawerItem.WhatToWatch);
        mDrawerItemsList.add(DrawerItem.DownloadedKapsulesItem);
        mDrawerItemsList.add(DrawerItem.AddInterest);
        if (drawerMenuLoaded) {
            mDrawerItemsList.add(DrawerItem.BrowsePlaylists);
            mDrawerItemsList.add(DrawerItem.BrowseChannels);
            List<DMMyList> myKapsulesList = mDrawerMenuList.getMy();
            // The header is added only for a non-empty 'my' list. A title of Recommended, in any
            // letter case, becomes the recommended-list row. Every other title becomes a 'my' row
            // with its title converted to title case.
            if (myKapsulesList != null && myKapsulesList.size() > 0) {
                mDrawerItemsList.add(new DrawerItem(MauMainActivity.this.getString(R.string.my_kapsules), 0, DrawerItem.DrawerItemType.MyKapsulesHeader, false));
                for (int i = 0; i < myKapsulesList.size(); i++) {
                    if (myKapsulesList.get(i).getTitle().equalsIgnoreCase("Recommended")) {
                        mDrawerItemsList.add(new DrawerItem(MauMainActivity.this.getString(R.string.recommended_kapsules),
                                R.drawable.ic_rating_good, DrawerItem.DrawerItemType.RecommendedKapsulesItem, false));
                    } else {
                        mDrawerItemsList.add(new DrawerItem(BaseKLibUtil.toTitleCase(myKapsulesList.get(i).getTitle()),
                                R.drawable.ic_social_person, DrawerItem.DrawerItemType.MyKapsulesItem, false));
                    }
                }
            }
        }
        ListView drawerList = findViewById(R.id.left_drawer);
        drawerList.setAdapter(new KPointDrawerAdapter(this, R.layout.drawer_list_item, mDrawerItemsList, mauManager));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Unlike inflateDrawer, this check tolerates a missing user and a create button that has
        // not been looked up yet.
        User user = mauManager.getKPointSettingsMgr().getUser();
        if (user == null || !user.getCan_create_kapsule() || user.getCabsSession() == null || !mauManager.getKPointSettingsMgr().getNetworkState()) {
            if (createMenu != null)
                createMenu.setVisibility(View.GONE);
        }
        gdprLayout = findViewById(R.id.gdpr);
        gdprAcceptText = findViewById(R.id.acceptButton);
        PutGDPRConstent gdprRequest = new PutGDPRConstent(this);
        KPointConfig config = mauManager.getKPointConfig();
        String gdprUrl = null;
        try {
            // The consent URL joins the user URL, the user id and a consent query. For a user URL
            // ending in /users and id 42, it ends in /users/42?gdpr_consent=1.
            gdprUrl = mauManager.getKPointConfig().getKPointRESTUrlManager().getUserURL() + "/" +
                    config.getUser().getUserId() + "?gdpr_consent=1";
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        // Copied into a variable assigned only once, because gdprUrl is reassigned inside the try
        // and so cannot be captured by the anonymous listener below.
        String url = gdprUrl;
        gdprAcceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply arrives in onGDPRSuccess, which hides the banner and re-enables the
                // create button.
                gdprRequest.submitRequest(config, url, null, null);
            }
        });
        // While the consent banner is on screen, the create button stays disabled.
        if (gdprLayout.isShown())
            createMenu.setEnabled(false);
    }
    private void initDownloadService(boolean start) {
        schedulePushReceiver(DownloadServicePushReciever.class);
    }
    /**
     * Schedules OkapExpiryReceiver to run every half day, with the current config as an extra.
     * When immediate is true, the first trigger time is 0, a moment already past, so the alarm
     * fires as soon as the system allows. Otherwise the first run is half a day from now.
     */
    private void initExpiryService(boolean immediate) {
        Intent expiryAlarmRecieverIntent = new Intent(this, OkapExpiryReceiver.class);
        expiryAlarmRecieverIntent.setAction("android.intent.action.MAIN");
        expiryAlarmRecieverIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        expiryAlarmRecieverIntent.putExtra("kpointConfig", mauManager.getKPointConfig());
        PendingIntent pendingIntent;
        // From API level 31 (VERSION_CODES.S), a PendingIntent must state its mutability, so
        // FLAG_MUTABLE is added there. FLAG_CANCEL_CURRENT replaces an earlier PendingIntent for
        // the same intent, so the newest config extra is the one delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, 0, expiryAlarmRecieverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, 0, expiryAlarmRecieverIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time. Because the alarm is inexact, the
        // system may shift and batch deliveries.
        alarms.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                immediate ? 0 : System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
                pendingIntent);
    }
    /**
     * Subscribes to session and login events and gives the manager the application context. It
     * also stores the current connectivity in the settings manager, so later getNetworkState reads
     * reflect the actual network. onCreate runs this before initMauManager and before the drawer
     * is built.
     */
    private void initMauManagerEventListeners() {
        mauManager.getMauSession().setMauSessionListener(this);
        mauManager.getKPointLoginMgr().addEventListener(this);
        ((MauManager)mauManager).setApplicationContext( this.getApplicationContext());
        boolean networkState = NetworkConnectionHelper.getConnectivityStatusString(this);
        KPointSettingsManager.getInstance(mauManager.getKPointConfig()).updateNetworkState(networkState);
    }
    /**
     * Reschedules the alarm-driven receivers and registers the device for push messages. The flag
     * is true only from a fresh onCreate, which fires the expiry receiver right away. Login
     * changes pass false, so the expiry run then waits half a day.
     */
    private void initNewtworkBasedServices(boolean appInitOrUserChanged) {
        initPushAnalyticsService();
        initDownloadService(true);
        initExpiryService(appInitOrUserChanged);
        updateDownloadStatus();
        try {
            // Registration reports back through onRegisterDeviceSuccess or
            // onRegisterDeviceFailure. An exception thrown while submitting is swallowed, so the
            // receivers above stay scheduled either way.
            Log.i(TAG, "Registering fcm device id on applicate state change");
            mauManager.getKPointNotificationManager().registerDeviceToKpointServer(BaseKLibUtil.getAppName(mauManager.getKPointConfig()),
                    mauManager.getKPointSettingsMgr().getGcmRegistrationIdFromPrefs(), this);
        } catch (KPointApiException e) {
        }
    }
    private void initPushAnalyticsService() {
        schedulePushReceiver(LAnalyticsPushReciever.class);
    }
    /** Sends the receiver the user's session and domain every half day, from half a day on. */
    private void schedulePushReceiver(Class<? extends BroadcastReceiver> receiver) {
        // Both receivers use request code 0, but their intents name different classes, so the
        // system keeps them as separate PendingIntents and alarms.
        Intent intent = new Intent(this, receiver);
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The session and domain are copied into the intent when it is scheduled.
        // loginStateChanged reschedules through initNewtworkBasedServices, so the receivers pick
        // up the new values after a login change.
        intent.putExtra("userSession", mauManager.getKPointConfig().getUser().getCabsSession());
        intent.putExtra("domain", mauManager.getKPointConfig().getKPointDomain());
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        mgr.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
                pendingIntent);

    }
    /**
     * Asks the list manager for the first 50 downloaded kapsules, with this activity as listener.
     * It then scans mOKapList, the list kept by onKapsuleListResult, for the id, compared without
     * case. It returns true only when a match is found and BaseKLibUtil reports it expired; a
     * failed request, no list or no match all give false, and playback goes ahead.
     */
    private boolean isExpired(String kapsuleId) {
        IKapsuleListManager km = mauManager.getKapsuleListMgr();
        try {
            km.getKapsules(BaseKLibUtil.KapsuleListType.Downloaded, null, 0, 50, this, null, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + BaseKLibUtil.KapsuleListType.Downloaded);
            return false;
        }
        if (mOKapList == null) return false;
        for (int i = 0; i < mOKapList.size(); i++) {
            Kapsule item = (Kapsule) mOKapList.get(i);
            if (item.getKapsule_id().equalsIgnoreCase(kapsuleId)) {
            if (BaseKLibUtil.checkIfExpired(item, this.mauManager.getKPointConfig())) {
                Log.d(TAG, "This kapsule has expired. Not playing it from notification as it looks old." + "Expiry Counter for this kapsule is : " + item.getExpiry_counter() + " and the Expiry Interval is : " + KPointSettingsManager.getInstance(this.mauManager.getKPointConfig()).getExpiryInterval());
                return true;
            }
          }
        }
        return false;
    }
    /**
     * Same lookup as isExpired, but returns true only when a matching kapsule passes
     * BaseKLibUtil.checkIfOfflineVideoFormatSupported. Callers treat false as unsupported, so a
     * failed request, no cached list or an id absent from the list also leads them to the
     * unsupported-format dialog.
     */
    private boolean isOffllineVideoFormatSupported(String kapsuleId) {
        IKapsuleListManager km = mauManager.getKapsuleListMgr();
        try {
            km.getKapsules(BaseKLibUtil.KapsuleListType.Downloaded, null, 0, 50, this, null, null);
        } catch (KPointApiException e) {
            Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:" + BaseKLibUtil.KapsuleListType.Downloaded);
            return false;
        }
        if (mOKapList == null) return false;
        for (int i = 0; i < mOKapList.size(); i++) {
            Kapsule item = (Kapsule) mOKapList.get(i);
            if (item.getKapsule_id().equalsIgnoreCase(kapsuleId)) {
                if (BaseKLibUtil.checkIfOfflineVideoFormatSupported(item)) {
                    Log.d(TAG, "This offline kapsule is not supported. Not playing it from notification as it looks old.");
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Shared reaction to login, logout and session events. true means the user is now signed out:
     * the stored domain is cleared and saved, and the UI goes to the new-user screen. false means
     * user info arrived: if mLoginFlag is already set, the call stops after rescheduling services;
     * otherwise the UI goes to onboarding or home. Navigation is posted to the UI thread because
     * selectItem touches views.
     */
    private void loginStateChanged(boolean logoutSuccess) {
        initNewtworkBasedServices(false);
        if (logoutSuccess) {
            mauManager.getKPointConfig().getUser().setDomain(null);
            mauManager.getKPointSettingsMgr().saveKPointPrefereces();
        } else if (mLoginFlag)
            return;
        // Read before posting, so the runnable uses the onboarding state of the domain current at
        // this call.
        boolean isOnboardingDone = mauManager.getKPointSettingsMgr().getOnBoardingDone(mauManager.getKPointConfig().getKPointDomain());
        runOnUiThread(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.showHideProgress(false);
                }
                // The home fragment is dropped in every branch, so the screen that follows starts
                // clean and the drawer menu is fetched again.
                resetWhatToWatchFragment();
                if (logoutSuccess) {
                    selectItem(DrawerItem.DrawerItemType.NewUserLanding);
                    mLoginFlag = false;
                } else if (!isOnboardingDone) {
                    showOnboardingScreen();
                } else {
                    mLoginFlag = true;
                    // The theme is chosen in onCreate before the layout is inflated. A domain that
                    // needs a different theme is therefore handled by finishing and starting a
                    // fresh task; when the theme matches, home is simply selected.
                    if (BaseKLibUtil.getNoActionBarTheme(mauManager.getKPointConfig().getUser().getDomain()) != getThemeId()) {
                        finish();
                        Intent mStartActivity = Intent.makeMainActivity(new ComponentName(MauMainActivity.this, MauMainActivity.class));
                        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mStartActivity);
                        overridePendingTransition(R.anim.fade_in, 0);
                    } else {
                        selectItem(DrawerItem.DrawerItemType.WhatToWatch);
                    }
                }
            }
        });
    }
    /**
     * Shows a dialog that changes the offline expiry interval. Empty input is rejected with a
     * toast. The value must lie between 0 and 15 inclusive, so 7.5 is stored, while 16 or -1 is
     * refused and the previous interval is kept.
     */
    private void onExpriyIntervalClick() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (inflater == null) return;
        final LinearLayout expiryView = (LinearLayout) inflater.inflate(R.layout.kpoint_expiry_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.internal_options));
        builder.setView(expiryView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "Expiry # Change Shared PRefs Value..");
                EditText inputText = ((EditText) expiryView.findViewById(R.id.expiry_counter_value));
                String temp = inputText.getText().toString().trim();
                if (temp.matches("")) {
                    Toast.makeText(mauManager.getApplicationContext(), "Please enter a value", Toast.LENGTH_LONG).show();
                    return;
                }
                float expiryCounter = Float.parseFloat(temp);
                if (expiryCounter < 0 || expiryCounter > 15) {
                    Toast.makeText(mauManager.getApplicationContext(), "Invalid number of days.. Enter less than 15 or greater than 0.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    KPointSettingsManager.getInstance(mauManager.getKPointConfig()).setExpiryInterval(expiryCounter);
                }
                Log.d(TAG, "NewExpiryInterval : " + KPointSettingsManager.getInstance(mauManager.getKPointConfig()).getExpiryInterval());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return;
    }
    /**
     * Finds the menu channel whose name matches the clicked row's channel name, ignoring case, and
     * stores a Channel built from it together with the clicked position. The first match wins;
     * with no match, selectedChannel keeps its previous value. Only the selection is recorded
     * here; DrawerItemClickListener then calls selectItem.
     */
    private void processChannelRequest(DrawerItem dItem, int position) {
        if (mDrawerMenuList == null) {
            Log.e(TAG, "processChannelRequest: drawer menu list is null");
            return;
        }
        List<DMChannelList> channelList = mDrawerMenuList.getChannels();
        if (channelList == null) {
            Log.e(TAG, "processChannelRequest: drawer menu list does not have channels");
            return;
        }
        for (DMChannelList channel : channelList) {
            if (channel.getName().equalsIgnoreCase(mDrawerItemsList.get(position).getChannelName())) {
                Channel channelSelected = new Channel();
                channelSelected.setDisplayName(channel.getTitle());
                channelSelected.setKapsules_url(channel.getKapsules_url());
                channelSelected.setContent_url(channel.getContent_url());
                channelSelected.setApi_url(channel.getUrl());
                channelSelected.setUrl(channel.getChannel_url());
                channelSelected.setName(channel.getName());
                selectedChannel = channelSelected;
                selectedChannelPosition = position;
                break;
            }
        }
    }
    /**
     * Returns true only when both camera and microphone are granted. The permissions are requested
     * one at a time: camera with request code 2, then microphone with code 3 only once camera is
     * already granted. A full grant therefore takes two passes through cameraCapture, driven by
     * onRequestPermissionsResult.
     */
    private boolean requestCameraAccessPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(MauMainActivity.this, Manifest.permission.CAMERA);
        boolean hasCameraPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission) {
            String[] permissions = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
        if (hasCameraPermission) {
            permissionCheck = ContextCompat.checkSelfPermission(MauMainActivity.this, Manifest.permission.RECORD_AUDIO);
            hasCameraPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!hasCameraPermission) {
                String[] permissions = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
        }
        return hasCameraPermission;
    }
    /**
     * Only read access decides the result, while read and write are requested together under code
     * 1. onRequestPermissionsResult checks the first result, which is the read permission.
     */
    private boolean requestExtStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(MauMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasReadExternalStoragePermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!hasReadExternalStoragePermission) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        return hasReadExternalStoragePermission;
    }
    /**
     * Forgets the cached list fragments, so the next selection of each one builds it again with
     * the URLs then in listUrlmap. Used after a domain change.
     */
    private void resetAllFragments() {
        mRecentKapsulesFragment = null;
        mPopularKapsulesFragment = null;
        mFeaturedKapsulesFragment = null;
        mtrendingKapsulesFragment = null;
        mOfflineKapsulesFragment = null;
        mRecommenedKapsulesFragment = null;
        mMyKapsulesFragment = null;
        mSearchKapsulesFragment = null;
    }
    /**
     * Clearing drawerMenuLoaded along with the fragment makes the next home selection create a new
     * fragment and fetch the drawer menu again.
     */
    private void resetWhatToWatchFragment() {
        if (mWhatToWatchFragment != null)
            mWhatToWatchFragment.reset();
        mWhatToWatchFragment = null;
        drawerMenuLoaded = false;
    }
    private NavigationView navigationView;
    /**
     * Central navigation. It maps a drawer item type to a fragment, sets up the toolbar, bottom
     * bar and drawer lock for it, and commits a replace into kapsule_list_container. List
     * fragments and the home fragment are cached and reused; settings, downloads, saved list,
     * upload status and the new-user screen are built on each call; onboarding, search and upload
     * use fragments the caller prepared. The browse items start a child activity instead, whose
     * result returns in onActivityResult. A null type means home, and calls before the drawer
     * exists are ignored.
     */
    private void selectItem(DrawerItem.DrawerItemType itemType) {
        if (mDrawerLayout == null) {
            Log.w(TAG, "selectItem: drawer layout is not initialized");
            return;
        }
        Log.i(TAG, "selectItem: selecting " + itemType);
        BaseFragment fragment = null;
        Bundle args = new Bundle();
        if (itemType == null) itemType = DrawerItem.DrawerItemType.WhatToWatch;
        String userEmailForNewUserFragment = null;
        switch (itemType) {
            case DownloadedKapsulesItem:
                if (mWhatToWatchFragment != null) {
                    // Leaving home flags it to reload its data the next time it is shown; several
                    // branches below do the same.
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                setHomeIconForDrawerToggle(true);
                // Clearing the scroll flags and hiding the collapsing toolbar removes the header
                // area for this screen. Only the home branch turns scrolling and visibility back
                // on.
                AppBarLayout.LayoutParams params_d = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params_d.setScrollFlags(0);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params_d);
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                downloadFragment = new DownloadFragment(BaseKLibUtil.KapsuleListType.Downloaded, this, this, null);
                fragment = downloadFragment;
                break;
            case AppSetting:
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                appSettingFragment = new AppSettingFragment(mauManager);
                fragment = appSettingFragment;
                actionBar.hide();
                AppBarLayout.LayoutParams params_as = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params_as.setScrollFlags(0);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params_as);
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                break;
            case BrowsePlaylists: {
                Intent intent = new Intent(mauManager.getApplicationContext(), PlaylistActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "playlist");
                // The playlist URL from a link is handed over once and then cleared, so later
                // browse selections pass an empty string.
                intent.putExtra("playlist", mPlaylistUrl);
                // Request codes 2002 and 2001 share one branch in onActivityResult, which switches
                // to downloads when the child reports show_offline.
                startActivityForResult(intent, 2002);
                mPlaylistUrl = "";
                break;
            }
            case BrowseChannels: {
                Intent intent = new Intent(mauManager.getApplicationContext(), ChannelActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "channel");
                startActivityForResult(intent, 2001);
                break;
            }
            case WhatToWatch:
                showOrHideProgressBar(true);
                if (mauManager.getKPointSettingsMgr() != null && !mauManager.getKPointSettingsMgr().getNetworkState()) {
                    collapsToolBar();
                    showOrHideProgressBar(false);
                }
                if (mWhatToWatchFragment == null) {
                    mWhatToWatchFragment = new WhatToWatchFragment(this, mauManager);
                    // Get the drawer menu for "What to watch" fragment
                    if (!drawerMenuLoaded) {
                        // The menu is fetched only when a new home fragment is created.
                        // onDrawerMenuResult later hands it to the fragment and rebuilds the
                        // drawer.
                        getDrawerMenu();
                    }
                }
                setHomeIconForDrawerToggle(true);
                fragment = mWhatToWatchFragment;
                AppBarLayout.LayoutParams params_w = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params_w.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params_w);
                mainActivityCollapsingToolbarLayout.setVisibility(View.VISIBLE);
                bottomNavigationView.setVisibility(View.VISIBLE);
                break;
            case MyKapsulesItem:
                if (mMyKapsulesFragment == null) {
                    // The URL comes from listUrlmap and is null when neither the menu nor a link
                    // has supplied one. The fragment is created once and reused until
                    // resetAllFragments.
                    mMyKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.My, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.My));
                }
                setHomeIconForDrawerToggle(false);
                fragment = mMyKapsulesFragment;
                break;
            case OnBoarding:
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                setHomeIconForDrawerToggle(false);
                // Selecting onboarding marks it done for the current domain straight away, so
                // onCreate and loginStateChanged no longer route there for that domain.
                mauManager.getKPointSettingsMgr().onBoardingDone(mauManager.getKPointConfig().getKPointDomain());
                fragment = addInterestsFragment;
                actionBar.hide();
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params.setScrollFlags(0);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params);
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                break;
            case SavedList:
                savedListFragment = new SavedListFragment(mauManager, this, this);
                fragment = savedListFragment;
                actionBar.hide();
                break;
            case NewUserLanding:
                if (mNewUserFragment != null) {
                    // The email typed so far is carried from the old new-user fragment into the
                    // new one, so recreating the screen keeps the input.
                    userEmailForNewUserFragment = mNewUserFragment.getUserEmailInput();
                    mNewUserFragment.reset();
                }
                showOrHideProgressBar(false);
                mNewUserFragment = new NewUserFragment(mauManager);
                mNewUserFragment.setUserEmailInputText(userEmailForNewUserFragment);
                fragment = mNewUserFragment;
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                break;
            case SearchKapsulesItem:
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                setHomeIconForDrawerToggle(false);
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                AppBarLayout.LayoutParams params_2 = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params_2.setScrollFlags(0);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params_2);
                // mSearchKapsulesFragment must already be set, as onSearchTermSelected and the
                // search menu item do; when it is null, no transaction happens.
                fragment = mSearchKapsulesFragment;
                break;
            case UploadStatus:
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                uploadStatusFragment = new UploadStatusFragment(mauManager, this);
                fragment = uploadStatusFragment;
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                AppBarLayout.LayoutParams params_uploadStatus = (AppBarLayout.LayoutParams) mainActivityCollapsingToolbarLayout.getLayoutParams();
                params_uploadStatus.setScrollFlags(0);
                mainActivityCollapsingToolbarLayout.setLayoutParams(params_uploadStatus);
                break;
            case UploadVideoItem:
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                }
                setHomeIconForDrawerToggle(false);
                // mUploadKapsuleFragment is prepared by uploadVideoFile before this type is
                // selected.
                fragment = mUploadKapsuleFragment;
                actionBar.hide();
                mainActivityCollapsingToolbarLayout.setVisibility(View.GONE);
                bottomNavigationView.setVisibility(View.GONE);
                break;
            case RecentKapsulesItem:
                if (mRecentKapsulesFragment == null)
                    mRecentKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.Recent, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.Recent));
                setHomeIconForDrawerToggle(false);
                fragment = mRecentKapsulesFragment;
                break;
            case PopularKapsulesItem:
                if (mPopularKapsulesFragment == null)
                    mPopularKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.Popular, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.Popular));
                setHomeIconForDrawerToggle(false);
                fragment = mPopularKapsulesFragment;
                break;
            case FeaturedKapsulesItem:
                if (mFeaturedKapsulesFragment == null)
                    mFeaturedKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.Featured, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.Featured));
                setHomeIconForDrawerToggle(false);
                fragment = mFeaturedKapsulesFragment;
                break;
            case TrendingKapsulesItem:
                if (mtrendingKapsulesFragment == null)
                    mtrendingKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.Trending, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.Trending));
                setHomeIconForDrawerToggle(true);
                fragment = mtrendingKapsulesFragment;
                break;
            case RecommendedKapsulesItem:
                if (mRecommenedKapsulesFragment == null) {
                    mRecommenedKapsulesFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.Recommended, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.Recommended));
                }
                setHomeIconForDrawerToggle(true);
                fragment = mRecommenedKapsulesFragment;
                break;
            case ChannelItem:
                if (channelFeedFragment == null) {
                    channelFeedFragment = KapsuleListFragment.createFragment(BaseKLibUtil.KapsuleListType.ChannelItem, this, this, listUrlmap.get(BaseKLibUtil.KapsuleListType.ChannelItem));
                }
                setHomeIconForDrawerToggle(true);
                fragment = channelFeedFragment;
                break;
            default:
                break;
        }
        User user = mauManager.getKPointSettingsMgr().getUser();
        // The create button is hidden on every screen except home. On home, with a permitted,
        // online, consenting user, it keeps whatever visibility it already had.
        if (fragment != null && fragment instanceof WhatToWatchFragment && user != null && user.getCan_create_kapsule() && user.getCabsSession() != null && mauManager.getKPointSettingsMgr().getNetworkState() && user.isGdpr_consent()) {
            // The create button keeps its current visibility here.
        } else if (createMenu != null) {
            createMenu.setVisibility(View.GONE);
        }
        // The replace is skipped for a null fragment, for the fragment already active, for one
        // already added, or while finishing, so reselecting a cached fragment does nothing.
        // commitAllowingStateLoss lets selections triggered by callbacks commit even after state
        // was saved, at the cost of that transaction being lost on restore.
        if (fragment != null && getFragmentManager() != null && mActiveFragment != fragment && !isFinishing() && !fragment.isAdded()) {
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.kapsule_list_container, fragment).commitAllowingStateLoss();
            DrawerItem mDrawerItem = DrawerItem.hashMap.get(itemType);
            // SettingItem is never stored, so refresh and user-info handling return to the last
            // real screen.
            if (DrawerItem.DrawerItemType.SettingItem != itemType) {
                mCurrentDrawerItem = itemType;
            }
            actionBar.show();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The title goes only to mTitle, because the setTitle override always blanks the
            // visible title.
            if (itemType.equals(DrawerItem.DrawerItemType.ChannelItem)) {
                selectedChannelPosition = 0;
                if (mDrawerItem != null && mDrawerItem.getItemName() != null) {
                    setTitle(mDrawerItem.getItemName());

                } else {
                    setTitle("Browse Channel");
                }

            } else if (itemType.equals(DrawerItem.DrawerItemType.MyKapsulesItem)) {
                // An empty or missing row name falls back to the 'my' header text. The index is
                // reset to 0 afterwards, so a later selection that does not come from a click
                // points at row 0.
                String title = mDrawerItemsList.get(selectedMyKapPosition).getItemName();
                setTitle(title == null || title.length() == 0 ? getString(R.string.my_kapsules_header) : title);
                selectedMyKapPosition = 0;
            } else if (itemType.equals(DrawerItem.DrawerItemType.NewUserLanding) ||
                    itemType.equals(DrawerItem.DrawerItemType.OnBoarding) ||
                    itemType.equals(DrawerItem.DrawerItemType.AppSetting)
            ) {
                // Full-screen flows hide the action bar again and lock the drawer closed.
                actionBar.hide();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                setTitle("");
            }
            mActiveFragment = fragment;
        }
        // The pending target is cleared before the recursive call, so the recursion goes only one
        // level deep.
        if (!extIntent.equalsIgnoreCase("")) {
            if (extIntent.equalsIgnoreCase("Channel")) {
                extIntent = "";
                selectItem(DrawerItem.DrawerItemType.ChannelItem);
            } else {
                extIntent = "";
                selectItem(DrawerItem.DrawerItemType.BrowsePlaylists);
            }
        }
    }
    /**
     * Passes download progress to the home fragment only, and only while this activity is resumed
     * and home is active. When exactly one download is running, an update that asks to stop on
     * completion but names another kapsule is dropped, leaving the running download's display
     * untouched.
     */
    private void sendUpdateToFragments(Kapsule kapsule, int progress, boolean shouldContinueUIUpdate, boolean shouldStopUIUpdaterOnceAchieved) {
        if(mauManager != null && mauManager.getDownloadManager().getCurrentDownloads().size() == 1 && !mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id.equals(kapsule.getKapsule_id()) && shouldStopUIUpdaterOnceAchieved ) {
            return;
        }
        if (!resumed) return;
        if (mActiveFragment == null) return;
        if (mActiveFragment == mUploadKapsuleFragment ||
                mActiveFragment == mNewUserFragment) return;
        if (!(mActiveFragment instanceof KapsuleListFragment) && mActiveFragment instanceof WhatToWatchFragment) {
            ((WhatToWatchFragment) mActiveFragment).updateDownloadProgress(kapsule, progress, shouldContinueUIUpdate, shouldStopUIUpdaterOnceAchieved);
        }
    }
    /**
     * Used when a logged-in user has not finished onboarding for the current domain.
     * selectItem(OnBoarding) then marks onboarding done for that domain.
     */
    private void showOnboardingScreen() {
        addInterestsFragment = new OnBoardingFragment(mauManager, this, true, true);
        mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.search),
                R.drawable.ic_action_search, DrawerItem.DrawerItemType.OnBoarding, false));
        initDrawer();
        selectItem(DrawerItem.DrawerItemType.OnBoarding);
    }
    /**
     * When exactly one download is running, pushes its percentage as a continuing update,
     * truncated to an int (42.7 becomes 42). Otherwise it removes the pending UI update callbacks.
     */
    private void update() {
        if(mauManager != null && mauManager.getDownloadManager().getCurrentDownloads().size() == 1 ) {
            sendUpdateToFragments(new Kapsule().withKapsule_id(mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id), (int) mauManager.getDownloadManager().getCurrentDownloads().get(0).getPercentDownloaded(), true, true);
        } else {
            handlerForDownloadUI.removeCallbacksAndMessages(null);
        }
    }
    private void updateDownloadStatus() {
    }
    /**
     * Lets the user pick a video through the system chooser. The storage flag is set first so a
     * permission grant resumes this method. The picked file comes back as request code 1001 and
     * goes to uploadVideoFile.
     */
    private void uploadVideo() {

        isUploadVideoFromStorageInitiated = true;
        isCameracaptureInitiated = false;
        if (!requestExtStoragePermission()) return;
        isUploadVideoFromStorageInitiated = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 1001);
    }

    /**
     * refreshFragment on the freshly selected home fragment resets it, selects home again, shows
     * the spinner and fetches the drawer menu, so home loads fresh data.
     */
    @Override
    public void closeOnBoardingScreen() {
        selectItem(DrawerItem.DrawerItemType.WhatToWatch);
        refreshFragment();
    }

    /**
     * Collapses the app bar with animation. Used when there is nothing to show in the header, such
     * as an empty featured list or no network.
     */
    @Override
    public void collapsToolBar() {
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setExpanded(false, true);
    }

    /**
     * Storage failures are only printed; callers get no signal when the delete did not happen.
     */
    @Override
    public void deleteOfflineKapsule(Kapsule kapsule) {
        IKPointStorageManager storageMgr = mauManager.getStorageManager();
        try {
            storageMgr.deleteKapsule(kapsule);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until onCreate has found progressBarLayout. The visibility changes are posted
     * to the UI thread, so this can be called from callbacks.
     */
    public void dismissProgressDialog() {
        if (this.progressBarLayout == null) return;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarLayout.setVisibility(View.GONE);
                loadingTextView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void downloadKapsule(Kapsule kapsule, Bitmap bitmap, boolean allowMobileDownload, String accessToken, String resolution) {
        super.downloadKapsule(kapsule, bitmap, allowMobileDownload, accessToken, resolution);
    }


    /**
     * Replaces the featured tiles in place, keeping the list instance the adapter holds, then
     * notifies the adapter. An empty result collapses the app bar.
     */
    @Override
    public void featureList(List<KPointContent> featuredKapsuleList) {
        featureList.clear();
        featureList.addAll(featuredKapsuleList);
        fetureListTileAdapeter.notifyDataSetChanged();
        if (featuredKapsuleList.size() == 0) {
            collapsToolBar();
        }
    }

    @Override
    public View getCentreView() {
        return view;
    }

    /**
     * A null data Intent ends handling, except for camera capture (1002), where the capture app
     * may write to EXTRA_OUTPUT and return no data. 1001 is a picked file, 1002 a capture, and
     * 2001/2002 the channel and playlist activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null && requestCode != 1002) {
            Log.i(TAG, "onActivityResult: data is null, returning..");
            return;
        }
        Log.i(TAG, "onActivityResult: user returned from external activity. requestCode:" + requestCode
                + ", resultCode" + resultCode);
        Uri uri;
        switch (requestCode) {
            case 1001:
                createMenu.setVisibility(View.GONE);
                uri = data.getData();
                uploadVideoFile(uri);
                break;
            case 1002:
                // The URI returned by the capture app is preferred; otherwise the file prepared in
                // cameraCapture is used. The saved path is cleared either way, so a later capture
                // cannot reuse it.
                uri = (data != null && data.getData() != null) ? data.getData() : mCameraCapturedFilePath;
                if (resultCode == Activity.RESULT_OK && uri != null) {
                    createMenu.setVisibility(View.GONE);
                    uploadVideoFile(uri);
                }
                mCameraCapturedFilePath = null;
                break;
            case 2001:
            case 2002:
                // Only an OK result carrying show_offline=true switches to downloads; anything
                // else keeps the current screen.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("show_offline")) {
                        if (data.getBooleanExtra("show_offline", false)) {
                            selectItem(DrawerItem.DrawerItemType.DownloadedKapsulesItem);
                        }
                    }
                }
                break;
            default:
                Log.w(TAG, "onActivityResult: unsupported requestCode:" + requestCode);

        }
    }

    /**
     * Offers an update through a snackbar whose action opens the app's store listing in a browser.
     * For one specific package name, nothing is shown.
     */
    @Override
    public void onAppUpdateAvailable(String updateMessage) {
        if (getPackageName().equalsIgnoreCase("com.chola.kpoint")) {
        } else {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renrerel.mauui"));
                    startActivity(browserIntent);
                }
            };
            // Duration 0 is Snackbar.LENGTH_LONG.
            Snackbar.make(coordinatorLayout, updateMessage,
                    0)
                    .setAction(getString(R.string.UPDATE), onClickListener)
                    .show();
        }
    }


    /**
     * Back unwinds in a fixed order: collapse an open search view, then close an open drawer, then
     * act on the screen. Home, the saved list, list fragments of a logged-in user, and the
     * new-user screen when logged out finish the activity. Search returns home with a reset
     * fragment; upload screens refresh and return home; onboarding delegates to its own handler;
     * anything else selects the home tab and refreshes.
     */
    @Override
    public void onBackPressed() {
        if (mActiveFragment == null) {
            super.onBackPressed();
            return;
        }
        // The search view collapses, but handling continues, so the same press can also close the
        // drawer or change screen.
        if (mSearchView != null && !mSearchView.isIconified())
            mSearchView.setIconified(true);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        if (mActiveFragment instanceof WhatToWatchFragment ||
                mActiveFragment instanceof SavedListFragment) {
            finishActivity();
        } else if (mActiveFragment instanceof NewUserFragment && !mauManager.getKPointLoginMgr().isUserLoggedIn()) {
            finishActivity();
        } else {
            // The home screen reloads its data when it is shown again.
            if (mWhatToWatchFragment != null) {
                mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
            }
            if (mActiveFragment instanceof OnBoardingFragment) {
                addInterestsFragment.onBackPressed();
            } else if (mActiveFragment instanceof KapsuleSearchListFragment && mauManager.getKPointLoginMgr().isUserLoggedIn()) {
                resetWhatToWatchFragment();
                selectItem(DrawerItem.DrawerItemType.WhatToWatch);
            } else if (mActiveFragment instanceof KapsuleListFragment && mauManager.getKPointLoginMgr().isUserLoggedIn()) {
                finishActivity();
            } else if (mActiveFragment instanceof UploadStatusFragment || mActiveFragment instanceof NewKapsuleFragment) {
                refreshFragment();
                resetWhatToWatchFragment();
                selectItem(DrawerItem.DrawerItemType.WhatToWatch);
            } else {
                // When home is not already the selected tab, this fires onNavigationItemSelected,
                // which resets and selects home before the refresh below.
                bottomNavigationView.setSelectedItemId(R.id.navigation_home);
                refreshFragment();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The theme is chosen from the domain before super.onCreate and
     * setContentView, and the toolbar becomes the action bar before inflateDrawer uses it. A fresh
     * start also initialises the manager, schedules background services and picks the first
     * screen; a recreation only rebuilds the drawer and keeps the restored fragments. Intent
     * processing and third-party mode apply on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isBindedToDomain = BaseKLibUtil.isBindedToDomain();
        String domain = null;
        // A build bound to one domain uses its fixed domain. Otherwise the domain saved by an
        // earlier login is read from preferences and decrypted, falling back to the stored string
        // when decryption rejects it.
        if (isBindedToDomain) {
            domain = "<<KPOINT_DOMAIN>>";
        } else {
            SharedPreferences prefs = BaseKLibUtil.migrateSharedPreferencesKeysToEncryption(getApplicationContext());
            if (prefs != null) {
                String encryptedDomain = prefs.getString(KPointSettingsManager.kPointEncryptedUserDomainKey, null);
                try {
                    domain = BaseKLibUtil.decrypt("YOUR_PREFS_ENCRYPTION_KEY", encryptedDomain);
                } catch (IllegalArgumentException e) {
                    // Fall back to the stored value as it is.
                    domain = prefs.getString(KPointSettingsManager.kPointEncryptedUserDomainKey, null);
                }
            }
        }
        // setTheme must come before super.onCreate for the theme to reach the window and the
        // inflated views.
        setTheme(BaseKLibUtil.getNoActionBarTheme(domain));
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: creating main activity");
        setContentView(R.layout.activity_mau_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setCollapseIcon(R.drawable.ic_chevron_left_white);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_right);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
        // The action bar starts hidden; selectItem shows it for the screens that use it.
        actionBar.hide();

        mainActivityCollapsingToolbarLayout = findViewById(R.id.mainActivityCollapsingToolbarLayout);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // An empty reselect listener makes tapping the current tab do nothing, instead of calling
        // onNavigationItemSelected again.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });
        coordinatorLayout = findViewById(R.id.main_activity_coordinator_layout);
        // maxMemory is in bytes, so dividing by 1024*1024 logs MiB; 268435456 bytes prints 256.0.
        Log.i(TAG, "onCreate#Max memory:" + Runtime.getRuntime().maxMemory() / (1024 * 1024f));
        initMauManagerEventListeners();
        kapsuleListContainer = findViewById(R.id.kapsule_list_container);
        gCubeLayout = findViewById(R.id.gCubeLayout);
        if (savedInstanceState == null) {
            Log.d(TAG, "onCreate: savedInstanceState == null");
            try {
                // Initialisation errors are logged, and startup continues.
                mauManager.initMauManager();
            } catch (Exception e) {
                Log.e(TAG, "onCreate: ",e);
            }
            inflateDrawer();
            initDrawer();
            Log.i(TAG, "app data dir:" + this.getApplicationInfo().dataDir);
            initNewtworkBasedServices(true);
        } else {
            inflateDrawer();
            initDrawer();
        }
        intentHelper = new IntentHelper(MauMainActivity.this, getIntent(), this);
        initApplication();
        // The result of processIntent gates the first screen below for logged-in users; false
        // means nothing is selected there.
        boolean hasPrefs = IntentHelper.processIntent(this, getIntent(), this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        thirdPartyAppFlag = intentHelper.isGCube();
        // Third-party mode shows the status layout instead of the list container and saves the
        // caller's account details. Normal mode saves the opposite setting.
        if (thirdPartyAppFlag) {
            if (intentHelper.isToDeleteVideo()) {
                generatingVideoTextView = findViewById(R.id.generatingVideoTextView);
                offlineMessageTextView = findViewById(R.id.offlineMessageTextView);
                generatingVideoTextView.setVisibility(View.INVISIBLE);
                offlineMessageTextView.setText("Video deleted successfully.");
            }
            gCubeLayout.setVisibility(View.VISIBLE);
            kapsuleListContainer.setVisibility(View.GONE);
            mauManager.getKPointSettingsMgr().savethirdPartyAppPrefereces(
                    intentHelper.getDomain(),
                    intentHelper.getdisplay_name(),
                    intentHelper.getemail_id(),
                    intentHelper.getclient_id(),
                    intentHelper.getsecret_key(),
                    "true",
                    intentHelper.getAccount_number());
        } else {
            gCubeLayout.setVisibility(View.GONE);
            kapsuleListContainer.setVisibility(View.VISIBLE);
            mauManager.getKPointSettingsMgr().saveNotthirdPartyAppPrefereces();
        }
        if (savedInstanceState == null) {
            // On a fresh start, logged-out users get the new-user screen with the consent banner
            // hidden. Logged-in users go to onboarding if it is not done for this domain,
            // otherwise home, but only when hasPrefs is true.
            if (!mauManager.getKPointLoginMgr().isUserLoggedIn()) {
                selectItem(DrawerItem.DrawerItemType.NewUserLanding);
                gdprLayout.setVisibility(View.INVISIBLE);
                mHasPrefs = false;
            } else if (hasPrefs && !(mauManager.getKPointSettingsMgr().getOnBoardingDone(mauManager.getKPointConfig().getKPointDomain()))) {
                showOnboardingScreen();
            } else if (hasPrefs) {
                selectItem(DrawerItem.DrawerItemType.WhatToWatch);
            }

        }
        featureListRecycleView
                = findViewById(R.id.featureListRecycleView);
        // The list must exist before featureList(List) is called. The adapter keeps this instance
        // and is notified after in-place changes.
        featureList = new ArrayList<>();
        fetureListTileAdapeter = new FeatureListTileAdapter(getApplicationContext(), featureList, mauManager, this);
        featureListRecycleView.setAdapter(fetureListTileAdapeter);
        ContextCompat.getColor(getApplicationContext(), R.color.card_shadow);
        featureListRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        ScrollingPagerIndicator recyclerIndicator = findViewById(R.id.recycler_indicator);
        recyclerIndicator.attachToRecyclerView(featureListRecycleView);

        // Progress bar for the application.
        this.progressBarLayout = (LinearLayout) findViewById(R.id.kpoint_progressBarLayout);
        this.progressWheel = findViewById(R.id.progress_wheel);
        this.loadingTextView = (TextView) findViewById(R.id.kpoint_loading_text);
        view = findViewById(R.id.view12);
    }

    /**
     * Hides the upload item for accounts whose role is exactly "user". invalidateOptionsMenu,
     * called on user-info changes, runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mau_main, menu);
        User user = mauManager.getKPointSettingsMgr().getUser();
        MenuItem item = menu.findItem(R.id.uploadVideo);
        if (user != null && user.getUser_role() != null && user.getUser_role().equals("user")) {
            item.setVisible(false);
        }
        return true;
    }

    /**
     * Removes the login, settings and download subscriptions made in onCreate and onResume, so
     * those managers stop calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "Main activity onDestroy called..");
        updateDownloadStatus();
        mauManager.getKPointLoginMgr().removeEventListener(this);
        mauManager.getKPointSettingsMgr().removeEventListener(this);
        KapsuleDownloadManager.getInstance(mauManager.getKPointConfig()).removeProgressOnViewListener(this);
        if (downloadListener != null) {
            mauManager.getDownloadManager().removeListener(downloadListener);
            downloadListener = null;
        }
        super.onDestroy();
    }

    /**
     * Closing the new-upload screen moves to the upload status screen.
     */
    @Override
    public void onDismissNewKapFragment() {
        selectItem(DrawerItem.DrawerItemType.UploadStatus);
    }

    /**
     * Cancels pending requests and asks the user to log in again. The flag stays set until a
     * button is pressed, so a drawer menu arriving meanwhile shows the prompt again through
     * onDrawerMenuResult. Confirming opens the new-user screen; declining or cancelling finishes
     * the activity.
     */
    @Override
    public void onDomainMismatch() {
        Log.v(TAG, "onDomainMismatch#called");
        mauManager.cancelAllRequestsAndCleanupCache(true);
        mIsDomaimismatched = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageWithCancel(MauMainActivity.this.getString(R.string.domain_change_prompt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDomaimismatched = false;
                        selectItem(DrawerItem.DrawerItemType.NewUserLanding);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDomaimismatched = false;
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Stops the home spinner and shows its empty-state view, then asks the user to refresh.
     */
    @Override
    public void onDrawerMenuError(String description) {
        Log.d(TAG, "onDrawerMenuError: failed to fetch drawer menu" + description);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.showHideProgress(false);
                    mWhatToWatchFragment.showNoKapsulesView();
                }
                MauMainActivity.this.showMessage(MauMainActivity.this.getString(R.string.try_refreshing_app));
            }
        });
    }

    /**
     * Sets drawerMenuLoaded and rebuilds listUrlmap on the calling thread before the UI work. That
     * way the initDrawer call posted below already includes the menu-driven rows, and list
     * fragments built afterwards find their URLs.
     */
    @Override
    public void onDrawerMenuResult(final DMList drawerMenu) {
        drawerMenuLoaded = true;
        mDrawerMenuList = drawerMenu;
        createListUrlmap();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWhatToWatchFragment != null)
                    mWhatToWatchFragment.setDrawerMenu(drawerMenu);
                initDrawer();
                if (mIsDomaimismatched) onDomainMismatch();
            }
        });
    }

    @Override
    public void onGDPRFailure(String errMsg) {

    }

    /**
     * Hides the banner, re-enables the create button and records consent on the cached user, so
     * later isGdpr_consent checks pass without a reload.
     */
    @Override
    public void onGDPRSuccess(String result) {
        gdprLayout.setVisibility(View.GONE);
        createMenu.setEnabled(true);
        mauManager.getKPointConfig().getUser().setGdpr_consent(true);
    }

    /**
     * Clearing the data URI marks the launch intent as handled, so processing it again does not
     * repeat the link.
     */
    @Override
    public void onInentProcessingCompleted() {
        getIntent().setData(null);
    }

    /**
     * DOMAIN_CHANGED unregisters push for the old domain and drops all cached fragments. USER_INFO
     * runs the login flow again, refreshes the menu and the header, and, when allowed, shows the
     * create button and reselects the current screen. Network changes rebuild the drawer; going
     * offline also hides the create button and collapses the header.
     */
    @Override
    public void onKPointSettingsChangedEvent(KPointSettingsChangedEvent event) {
        switch (event) {
            case DOMAIN_CHANGED:
                // Unregistering needs the old domain; without one, the step is skipped.
                String oldDomain = mauManager.getKPointSettingsMgr().getKpointOldDomain();
                if (oldDomain != null) {
                    try {
                        mauManager.getKPointNotificationManager().unRegisterDeviceToKpointServer(oldDomain,
                                BaseKLibUtil.getAppName(mauManager.getKPointConfig()),
                                mauManager.getKPointSettingsMgr().getGcmRegistrationIdFromPrefs(), this);
                    } catch (KPointApiException e) {
                        Log.e(TAG, "registerdeviceWithVidcorp: error while registring device: " + e.getMessage());
                    }
                }
                resetWhatToWatchFragment();
                resetAllFragments();
                break;
            case USER_INFO:
                loginStateChanged(false);
                invalidateOptionsMenu();
                User user = mauManager.getKPointSettingsMgr().getUser();
                userEmail.setText(user.getEmail());
                userName.setText(user.getDomain());
                if (user.getCan_create_kapsule() && mauManager.getKPointSettingsMgr().getNetworkState()
                        && user.isGdpr_consent()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (createMenu != null) {
                                createMenu.setVisibility(View.VISIBLE);
                            }
                            // mCurrentDrawerItem may still be null here, which selectItem treats
                            // as home.
                            selectItem(mCurrentDrawerItem);
                        }
                    });
                }
                if (user.getEmail() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initDrawer();
                        }
                    });
                }
                break;
            case NETWORK_DISCONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDrawer();
                        if(createMenu != null ) {
                            createMenu.setVisibility(View.GONE);
                        }
                    }
                });
                collapsToolBar();
                break;
            case NETWORK_CONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDrawer();
                    }
                });
        }
    }


    /**
     * Download callbacks are ignored while the activity is not resumed. A cancel removes pending
     * UI updates, clears notification 1 (ExoPlayer's NotificationUtil cancels when given null) and
     * sends the home fragment a final zero-progress update.
     */
    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapsule) {
        Log.v(TAG, "onKapsuleDownloadCancelled");
        if (!this.resumed) return;
        if(handlerForDownloadUI != null )
            handlerForDownloadUI.removeCallbacksAndMessages(null);
        NotificationUtil.setNotification(getApplicationContext(), 1, null);
        sendUpdateToFragments(kapsule, 0, false, false);

    }

    /**
     * retry=false asks the fragment to stop updating with this update; retry=true keeps it
     * running. The error text is shown on the UI thread.
     */
    @Override
    public void onKapsuleDownloadFailed(int errorCode, String errorMessage, Kapsule kapsule, boolean retry) {
        if (!resumed) return;
        NotificationUtil.setNotification(getApplicationContext(), 1, null);
        sendUpdateToFragments(kapsule, 0, false, !retry);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(errorMessage);
            }
        });
    }

    /**
     * Unwraps the error code into its number and description, then delegates to the other
     * overload.
     */
    @Override
    public void onKapsuleDownloadFailed(KPointErrorCode errorCode, Kapsule kapsule, boolean buffer, boolean retry) {
        if (!resumed) return;
        if(handlerForDownloadUI != null )
        handlerForDownloadUI.removeCallbacksAndMessages(null);
        onKapsuleDownloadFailed(errorCode.getCode(), errorCode.getDescription(), kapsule, retry);
    }

    /**
     * Progress passes without a resumed check here; sendUpdateToFragments applies that check.
     */
    @Override
    public void onKapsuleDownloadProgress(Kapsule kapsule, int progress) {
        sendUpdateToFragments(kapsule, progress, true, true);
    }

    @Override
    public void onKapsuleDownloadStart(Kapsule kapsule) {

    }

    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse response) {

    }


    /**
     * Refreshes the downloads list fragment so the new file appears. The home fragment gets a
     * final zero-progress update that stops its updater.
     */
    @Override
    public void onKapsuleDownloadSuccess(String filePath, Kapsule kapsule) {
        if (!resumed) return;
        if(handlerForDownloadUI != null )
            handlerForDownloadUI.removeCallbacksAndMessages(null);
        sendUpdateToFragments(kapsule, 0, false, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOfflineKapsulesFragment != null)
                    mOfflineKapsulesFragment.refreshFragment();
            }
        });
    }

    @Override
    public void onKapsuleListError(String description) {
        Log.e(TAG, "onKapsuleListError :" + description);
    }


    /**
     * Caches the list for isExpired and isOffllineVideoFormatSupported; the other arguments are
     * not used.
     */
    @Override
    public void onKapsuleListResult(List<KPointContent> kapsulesList, long offset, long totalCount, BaseKLibUtil.KapsuleListType kapsuleListType, Count count) {
        mOKapList = kapsulesList;
    }

    @Override
    public void onListKapsulesInPlaylistError(String error) {

    }

    /**
     * Stores the whole list as the current playlist, then plays its first entry with source "pl".
     * An empty list is still stored, but nothing plays. A null playlist id becomes -1, and a long
     * id is narrowed to int.
     */
    @Override
    public void onListKapsulesInPlaylistSuccess(KPointContentList kpointContentList, Playlist parentPlaylist) {
        PlaylistsManager.getInstance(mauManager.getKPointConfig()).setmPlaylist(kpointContentList.getList());
        if (kpointContentList.getList().isEmpty()) return;
        Kapsule kapsule = (Kapsule) kpointContentList.getList().get(0);
        onPlayKapsule(kapsule, "pl", null, -1, null, null, 0, Boolean.TRUE, parentPlaylist.getId() == null ? -1 : parentPlaylist.getId().intValue(), null,parentPlaylist);
    }

    /**
     * A failed login, a failed logout and a successful logout all go through
     * loginStateChanged(true): the stored domain is cleared and the new-user screen is shown.
     */
    @Override
    public void onLoginFailed(String description) {
        loginStateChanged(true);
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLogoutFailed(String description) {
        loginStateChanged(true);
    }

    @Override
    public void onLogoutSuccess() {
        loginStateChanged(true);
    }

    /**
     * Unlike onDrawerMenuResult, this ignores a menu that arrives after one is already loaded.
     * Here the home fragment is updated on the calling thread and the drawer on the UI thread.
     */
    @Override
    public void onMauDrawerMenuResult(final DMList drawerMenu) {

        if (drawerMenuLoaded) return;
        drawerMenuLoaded = true;
        mDrawerMenuList = drawerMenu;
        createListUrlmap();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDrawer();
            }
        });
        mWhatToWatchFragment.setDrawerMenu(drawerMenu);
    }

    /**
     * Replaces each occurrence of the marker string in the description with the app name, then
     * reuses the String overload.
     */
    @Override
    public void onMauSessionError(KPointErrorCode errorCode) {
        String description = errorCode.getDescription();
        if (description.contains("<<KPOINT_DOMAIN>>")) {
            description = description.replace("<<KPOINT_DOMAIN>>", BaseKLibUtil.getAppName(mauManager.getKPointConfig()));
        }
        onMauSessionError(description);
    }

    /**
     * The home tab resets the home fragment before selecting it, so it reloads from scratch; the
     * offline tab opens downloads. Returning true marks the tab selected; other ids return false
     * and leave the selection as it was.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Log.i("ALEX", "ALEX");
        int itemId = item.getItemId();
        if (itemId == R.id.navigation_home) {
            resetWhatToWatchFragment();
            selectItem(DrawerItem.DrawerItemType.WhatToWatch);
            return true;
        }
        if (itemId == R.id.navigation_offline) {
            selectItem(DrawerItem.DrawerItemType.DownloadedKapsulesItem);
            return true;
        }
        return false;
    }

    /**
     * Collapses the header and tells the active fragment it is offline; with no active fragment,
     * only the header collapses. The drawer rebuild and hiding the create button are posted to the
     * UI thread.
     */
    @Override
    public void onNetworkUnavailable() {
        collapsToolBar();
        if (mActiveFragment == null) return;
        mActiveFragment.showNetworkStatusOnUI(true);
        collapsToolBar();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDrawer();
                if(createMenu != null ) {
                    createMenu.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With no drawer toggle yet, every item is consumed without action. Otherwise the toggle gets
     * the first chance. Then settings, home-as-back, expiry, upload and search are checked in
     * turn, and the item still goes to super unless it was home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the event first.
        if (mDrawerToggle == null)
            return true;
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Log.v(TAG, "onOptionsItemSelected: action settings");
            KPointSettingsHelper helper = new KPointSettingsHelper(mauManager, this, "Mau");
            helper.showSettingsDialog();
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_expiry) {
            Log.v(TAG, "onOptionsItemSelected: EXPIRY settings");
            onExpriyIntervalClick();
        }
        if (id == R.id.uploadVideo) {
            Log.v(TAG, "onOptionsItemSelected: EXPIRY settings");
            uploadVideo();

        }
        if (id == R.id.menu_search) {
            // Search from the menu starts with an empty term; onSearchTermSelected builds a
            // fragment with the chosen term.
            mSearchKapsulesFragment = KapsuleSearchListFragment.createFragment("", this, this);
            mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.search),
                    R.drawable.ic_action_search, DrawerItem.DrawerItemType.SearchKapsulesItem, false));
            initDrawer();
            selectItem(DrawerItem.DrawerItemType.SearchKapsulesItem);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Local playback with no start offset is checked first: an expired download or an unsupported
     * offline format shows a dialog instead of playing. After handing off to the base class, a
     * local kapsule that cannot be viewed in the app dismisses the downloads list's spinner.
     */
    @Override
    public void onPlayKapsule(Kapsule kapsule, String clickSrc, List<SearchInKapsuleObject> fuzzySearchResults, int fuzzyFoundAtIndex, String searchTerm, Channel selectedChannel, int resRelativeOffset, Boolean continuePlaying, int selectedPlaylistIndex, BaseKLibUtil.KapsuleListType currentKapsuleContextSuchAsRecent, Playlist playlistsSelected) {
        if (clickSrc != null && clickSrc.equalsIgnoreCase("local") && resRelativeOffset <= 0) {
            if (isExpired(kapsule.getKapsule_id())) {
                showExpiredDialog(kapsule, this, false);
                return;
            }
            if (!isOffllineVideoFormatSupported(kapsule.getKapsule_id())) {
                showOfflinevideoFormatNotSupportedDialog(kapsule, false);
                return;
            }
        }
        super.onPlayKapsule(kapsule, clickSrc, fuzzySearchResults, fuzzyFoundAtIndex, searchTerm, selectedChannel, resRelativeOffset, continuePlaying, selectedPlaylistIndex, currentKapsuleContextSuchAsRecent,playlistsSelected);
        if (!kapsule.isKapsuleViewSupportedInApp() && clickSrc != null && clickSrc.equalsIgnoreCase("local")) {
            if (mActiveFragment == mOfflineKapsulesFragment) {
                mOfflineKapsulesFragment.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onPlaylistDetailsError(String error) {

    }

    /**
     * Loads the first page of the playlist, from offset 0 with ten items; the result comes back in
     * onListKapsulesInPlaylistSuccess.
     */
    @Override
    public void onPlaylistDetailsSuccess(Playlist playlist) {
        try {
            mPlaylistMgr.getKapsulesInPlaylist(playlist, 0, 10, this);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaylistsListError(String error) {

    }

    @Override
    public void onPlaylistsListSuccess(PlaylistsList pl) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle == null)
            return;
        mDrawerToggle.syncState();
    }

    @Override
    public void onPostGoogleUserToKPointFailure(String description) {

    }

    @Override
    public void onPostGoogleUserToKPointSuccess(String email) {

    }

    @Override
    public void onRegisterDeviceFailure(String description) {
        Log.e(TAG, "onRegisterDeviceFailure: Failed to register your device with vidcorp : " + description);
    }

    @Override
    public void onRegisterDeviceSuccess(ResultPojo resultPojo) {
        Log.v(TAG, "Successfully registered device with vidcorp server");
    }

    /**
     * Any denial, or an empty result from a dismissed prompt, shows a toast and stops. On a grant,
     * the pending-action flags decide what resumes: code 1 (storage) continues a capture or a
     * pick, and codes 2 and 3 continue a capture. For a capture starting with nothing granted,
     * this runs three times (storage, camera, microphone) before recording starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(MauMainActivity.this, "The app requires permission to " + BaseKLibUtil.getPermissionName(requestCode) + " Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            return;
        }
        switch (requestCode) {
            case 1:
                if (isCameracaptureInitiated) {
                    cameraCapture();
                } else if (isUploadVideoFromStorageInitiated) {
                    uploadVideo();
                }
                break;
            case 2:
            case 3:
                if (isCameracaptureInitiated) {
                    cameraCapture();
                }
        }
    }

    /**
     * Refreshes the home fragment's saved list and registers the download manager listener once. A
     * completed download sends a final zero-progress update that stops the home fragment's
     * updater. The marker set by the startActivity override is removed here, after returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWhatToWatchFragment != null) {
            mWhatToWatchFragment.getUserSavedList();
        }
        Log.e("ALEX Resume", " " + mauManager.getDownloadManager());
        if (downloadListener == null) {
            downloadListener = new DownloadManager.Listener() {
                @Override
                public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                    if(download.state == Download.STATE_COMPLETED) {
                        sendUpdateToFragments(new Kapsule().withKapsule_id(download.request.id), 0, false, false);
                    }
                }
            };
            mauManager.getDownloadManager().addListener(downloadListener);
        }
        if(getIntent().hasExtra("MAIN_STARTED_ACTIVITY")) {
            getIntent().removeExtra("MAIN_STARTED_ACTIVITY");
        }
    }

    @Override
    public void onSaveToListError(KPointErrorCode error) {

    }

    @Override
    public void onSaveToListError(String error) {

    }


    /**
     * A new search fragment is built for each term, replacing any earlier one.
     */
    @Override
    public void onSearchTermSelected(String searchKeyword) {
        Log.i(TAG, "onShowKapsuleList: called with searchTerm:" + searchKeyword);
        mSearchKapsulesFragment = KapsuleSearchListFragment.createFragment(searchKeyword, this, this);
        mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.search),
                R.drawable.ic_action_search, DrawerItem.DrawerItemType.SearchKapsulesItem, false));
        initDrawer();
        selectItem(DrawerItem.DrawerItemType.SearchKapsulesItem);
    }

    /**
     * Builds a channel from a link URL, with its list at the URL plus /content and an empty API
     * prefix, and hands it to the base class. A URL ending in /ch gives a list URL ending in
     * /ch/content.
     */
    @Override
    public void onShowChannelsFromIntent(String channelUrl) {
        Channel channel = new Channel();
        channel.setApi_url(channelUrl);
        channel.setKapsules_url(channelUrl + "/content");
        channel.setApi_prefix("");
        selectedChannel = channel;
        super.onSelectContent(channel, null);
    }


    /**
     * Link URLs fill listUrlmap only where the drawer menu has not already set one, so menu URLs
     * take precedence. Only the downloaded, recent and 'my' lists can be opened this way.
     */
    @Override
    public void onShowKapsuleListFromIntent(BaseKLibUtil.KapsuleListType listType, String url) {
        Log.i(TAG, "onShowKapsuleListFromIntent:" + listType);
        if (listUrlmap == null) {
            listUrlmap = new HashMap<>();
        }
        if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
            selectItem(DrawerItem.DrawerItemType.DownloadedKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Recent) {
            if (!listUrlmap.containsKey(BaseKLibUtil.KapsuleListType.Recent))
                listUrlmap.put(BaseKLibUtil.KapsuleListType.Recent, url);
            selectItem(DrawerItem.DrawerItemType.RecentKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.My) {
            if (!listUrlmap.containsKey(BaseKLibUtil.KapsuleListType.My))
                listUrlmap.put(BaseKLibUtil.KapsuleListType.My, url);
            selectItem(DrawerItem.DrawerItemType.MyKapsulesItem);
        } else {
            Log.e(TAG, "onShowKapsuleListFromIntent: invalid type:" + listType);
        }
    }

    /**
     * Launches the player for a kapsule. primaryColor carries a URL here: the part after its last
     * slash is the domain, and everything up to and including that slash is the host. So h/x/dom
     * gives host h/x/ and domain dom; without a slash, the host is empty and the domain is the
     * whole string. A domain other than the current one gets a new config that copies the app
     * credentials and names a bare user on that domain.
     */
    @Override
    public void onShowKapsuleView(String kapsuleId, Long relatedOffset, String fuzzySearchTermKeyword, String slideTileColor, String primaryColor, boolean isApp) {
        thirdPartyAppFlag = intentHelper.isGCube();
        Intent intent = new Intent(MauManager.getInstance().getApplicationContext(), KapsuleViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String domain = primaryColor.substring(primaryColor.lastIndexOf("/") + 1, primaryColor.length());
        String host = primaryColor.substring(0, primaryColor.lastIndexOf("/") + 1);
        KPointConfig config;
        if (mauManager.getKPointConfig().getKPointDomain() == null || !domain.equalsIgnoreCase(mauManager.getKPointConfig().getKPointDomain())) {
            config = new KPointConfig();
            config.setKPointDomain(domain);
            config.setHttpMode(host);
            config.setAppLogo(R.drawable.kpoint_logo);
            config.setAppName(mauManager.getKPointConfig().getAppName());
            config.setKPointAppId(mauManager.getKPointConfig().getKPointAppId());
            config.setKPointAppSecret(mauManager.getKPointConfig().getKPointAppSecret());
            config.setAppVersion(mauManager.getKPointConfig().getAppVersion());
            User user = new User();
            user.setDomain(domain);
            config.setUser(user);
        } else {
            config = mauManager.getKPointConfig();
        }
        intent.putExtra("kpointConfig", config);
        intent.putExtra("kapsule_id", kapsuleId);
        // A missing offset means offline playback: the expiry and format checks run first, and the
        // offset becomes 0. A given offset plays directly.
        if (relatedOffset == null) {
            if (isExpired(kapsuleId)) {
                showExpiredDialog(new Kapsule().withKapsule_id(kapsuleId), this, true);
                return;
            }
            if (!isOffllineVideoFormatSupported(kapsuleId)) {
                showOfflinevideoFormatNotSupportedDialog(new Kapsule().withKapsule_id(kapsuleId), true);
                return;
            }
            intent.putExtra("vsrc", "local");
            relatedOffset = 0l;
        } else {
            intent.putExtra("vsrc", "dir");
        }
        intent.putExtra("thirdParty", true);
        intent.putExtra("isThirdPartyApp",isApp);
        // The Long offset is narrowed to int.
        intent.putExtra("rel_offset", Integer.valueOf(relatedOffset.intValue()));
        if (fuzzySearchTermKeyword != null) {
            intent.putExtra("search", fuzzySearchTermKeyword);
        }
        if (slideTileColor != null) {
            // slideTileColor is passed on as the access-code extra.
            intent.putExtra("accessCode", slideTileColor);
        }
        // In third-party mode this activity finishes first, cancelling pending requests, before
        // the player starts.
        if (thirdPartyAppFlag) {
            finishActivity();
        }
        startActivity(intent);
    }


    /**
     * Remembers the URL for the next BrowsePlaylists selection and starts loading the playlist.
     * The details come back in onPlaylistDetailsSuccess, which loads the playlist's kapsules and
     * plays the first one.
     */
    @Override
    public void onShowPlaylistsFromIntent(String playlistUrl) {
        this.mPlaylistUrl = playlistUrl;
        Log.i("ALEX", playlistUrl);
        Playlist playlist = new Playlist();
        playlist.setKapsulesUrl(playlistUrl + "/videos");
        playlist.setApiUrl(playlistUrl);
        playlist.setApi_prefix("");
        playlist.getApiUrl();
        mPlaylistMgr = PlaylistsManager.getInstance(mauManager.getKPointConfig());
        try {
            mPlaylistMgr.getPlaylistDetails(playlist, this);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

    }

    /**
     * The outcome arrives in onLogoutSuccess or onLogoutFailed; both call loginStateChanged(true).
     */
    @Override
    public void onSignoutSelected() {
        if (mWhatToWatchFragment != null) {
            mWhatToWatchFragment.showHideProgress(true);
        }
        mauManager.getKPointLoginMgr().doLogout();
    }

    /**
     * A new receiver is made on every start and unregistered in onStop, so registrations stay
     * paired with the visible lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangedReceiver = new NetworkChangedReceiver();
        registerReceiver(networkChangedReceiver, filter);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "Main activity onStop called..");

        super.onStop();

        unregisterReceiver(networkChangedReceiver);
    }

    @Override
    public void onUnRegisterDeviceFailure(String description) {
        Log.e(TAG, "onUnRegisterDeviceFailure: Failed to unregister your device with vidcorp : " + description);
    }

    @Override
    public void onUnRegisterDeviceSuccess(ResultPojo resultPojo) {
        Log.v(TAG, "Successfully unregistered device with old vidcorp server");
    }

    /**
     * Asks the user to log in: confirming opens the new-user screen, and the other button finishes
     * the activity.
     */
    @Override
    public void onUserNotLoggedIn() {
        Log.v(TAG, "onUserNotLoggedIn#called");
        showMessageWithButtons(getString(R.string.login_prompt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectItem(DrawerItem.DrawerItemType.NewUserLanding);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onUserSavedListSuccess(String response, String listName) {
    }

    @Override
    public void onUserSavedToListSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onValidateAppSuccess() {
    }

    /**
     * What refresh does depends on the active screen. List fragments reload in place, the upload
     * screen reselects the current drawer item, and home is reset, selected again and fetched
     * again along with the drawer menu. Other screens are left alone.
     */
    @Override
    public void refreshFragment() {
        if (mActiveFragment == null) return;
        if (mActiveFragment instanceof KapsuleListFragment) {
            ((KapsuleListFragment) mActiveFragment).refreshFragment();
        } else if (mActiveFragment instanceof NewKapsuleFragment) {
            selectItem(mCurrentDrawerItem);
        } else if (mActiveFragment instanceof WhatToWatchFragment) {
            resetWhatToWatchFragment();
            selectItem(DrawerItem.DrawerItemType.WhatToWatch);
            showOrHideProgressBar(true);
            this.getDrawerMenu();
        }
    }

    /**
     * Scheduling is always resumable here: the isResume argument is replaced by true.
     */
    @Override
    public void schedualUploadJob(String videoFilePath, String videoTitle, String videoDescription, boolean isResume, String key) {
        super.schedualUploadJob(videoFilePath, videoTitle, videoDescription, true, key);
    }
    /**
     * true shows the drawer indicator with the drawer icon; false shows a back arrow instead.
     */
    public void setHomeIconForDrawerToggle(boolean typeOfIcon) {
        if (typeOfIcon) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_drawer, getTheme()));
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back, getTheme()));
        }
    }
    /**
     * The title is kept only in mTitle. The action bar title is always set to empty, on the UI
     * thread, so this can be called from callbacks.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionBar.setTitle("");
            }
        });
    }
    /**
     * Opens a channel named in a link by matching menu channel titles, ignoring case. position
     * counts entries in the menu's channel list, not drawer rows. With no match, the user is told
     * the link belongs to another domain and is taken home. mDrawerMenuList and its channel list
     * must already be loaded.
     */
    @Override
    public void showChannelListing(BaseKLibUtil.KapsuleListType listType, String channelName) {
        List<DMChannelList> channelList = mDrawerMenuList.getChannels();
        boolean isChannelInDomain = false;
        int position = 0;
        for (DMChannelList channel : channelList) {
            if (channel.getTitle().equalsIgnoreCase(channelName)) {
                isChannelInDomain = true;
                Channel channelSelected = new Channel();
                channelSelected.setDisplayName(channel.getTitle());
                channelSelected.setKapsules_url(channel.getKapsules_url());
                channelSelected.setContent_url(channel.getContent_url());
                channelSelected.setApi_url(channel.getUrl());
                channelSelected.setUrl(channel.getChannel_url());
                channelSelected.setName(channel.getName());
                selectedChannel = channelSelected;
                selectedChannelPosition = position;
                break;
            }
            position++;
        }
        if (isChannelInDomain) {
            selectItem(DrawerItem.DrawerItemType.ChannelItem);
        } else {
            Toast.makeText(mauManager.getApplicationContext(), "The url does not belong to this domain. Please change domain and try again.", Toast.LENGTH_LONG).show();
            selectItem(DrawerItem.DrawerItemType.WhatToWatch);
        }
    }
    /**
     * From the home screen, the dialog only acknowledges and returns home. Elsewhere it offers a
     * fresh download: the old download is removed and the kapsule requested again at resolution
     * "240" with allowMobileDownload false. Either button dismisses the downloads list's spinner
     * when that list is active.
     */
    public void showExpiredDialog(final Kapsule currentKapsule, Activity activity, final boolean isFromHomeScreen) {
        AlertDialog alertDialog;
        Log.i(TAG, "showing expiry dialogue from main activity before launching view activity");
        if (isFromHomeScreen) {
            alertDialog = buildAlertDialog("This kapsule has expired. Please download the kapsule again.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectItem(DrawerItem.DrawerItemType.WhatToWatch);
                }
            }, null, null, true);
        } else {
            alertDialog = buildAlertDialog("This kapsule has expired. Do you wish to download the kapsule again?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mauManager.getDownloadManager().removeDownload(currentKapsule.getKapsule_id());
                    MauMainActivity.this.downloadKapsule(currentKapsule, null, false, null, String.valueOf(240));
                    if (mActiveFragment != null && mActiveFragment == mOfflineKapsulesFragment) {
                        mOfflineKapsulesFragment.dismissProgressDialog();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (mActiveFragment != null && mActiveFragment == mOfflineKapsulesFragment) {
                        mOfflineKapsulesFragment.dismissProgressDialog();
                    }
                }
            }, null, false);
        }
        alertDialog.setTitle("Expired Kapsule");
        alertDialog.show();
    }
    /**
     * Maps list types to drawer items; downloads also switch the bottom tab. Types not listed here
     * are only logged.
     */
    @Override
    public void showKapsuleListing(BaseKLibUtil.KapsuleListType listType) {
        if (listType == BaseKLibUtil.KapsuleListType.Recent) {
            selectItem(DrawerItem.DrawerItemType.RecentKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Popular) {
            selectItem(DrawerItem.DrawerItemType.PopularKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Featured) {
            selectItem(DrawerItem.DrawerItemType.FeaturedKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.My) {
            selectItem(DrawerItem.DrawerItemType.MyKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Recommended) {
            selectItem(DrawerItem.DrawerItemType.RecommendedKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.ChannelItem) {
            selectItem(DrawerItem.DrawerItemType.ChannelItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Downloaded) {
            bottomNavigationView.setSelectedItemId(R.id.navigation_offline);
            selectItem(DrawerItem.DrawerItemType.DownloadedKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.Trending) {
            selectItem(DrawerItem.DrawerItemType.TrendingKapsulesItem);
        } else if (listType == BaseKLibUtil.KapsuleListType.SavedList) {
            selectItem(DrawerItem.DrawerItemType.SavedList);
        } else {
            Log.e(TAG, "onShowKapsuleList: invalid type:" + listType);
        }
    }
    /**
     * A redownload can help only when the stored copy has a non-empty offline HLS URL; otherwise
     * the message points the user to support. From home, the dialog just returns home. Elsewhere,
     * when a redownload is possible, OK downloads again at resolution "240" and Cancel dismisses;
     * when it is not, a single button dismisses.
     */
    public void showOfflinevideoFormatNotSupportedDialog(final Kapsule currentKapsule, final boolean isFromHomeScreen) {
        AlertDialog alertDialog;
        Log.i(TAG, "showing offline vidoe unsupported from main activity before launching view activity");
        Kapsule temp = CPHelper.readkapsuleFromProvider(currentKapsule.getKapsule_id(), mauManager.getKPointConfig());
        boolean isRedownloadNeeded = (temp != null && temp.getOfflineHLSUrl() != null && temp.getOfflineHLSUrl().length() > 0) ? true : false;
        String message1 = "Please contact Vidcorp support to generate offline video in new format.";
        if (isFromHomeScreen) {
            alertDialog = buildAlertDialog("This offline video format is not supported with lastest app. " + (isRedownloadNeeded ? "Please download the video again." : message1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectItem(DrawerItem.DrawerItemType.WhatToWatch);
                }
            }, null, null, true);
        } else {
            DialogInterface.OnClickListener negativeClickListner = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (mActiveFragment != null && mActiveFragment == mOfflineKapsulesFragment) {
                        mOfflineKapsulesFragment.dismissProgressDialog();
                    }
                }
            };
            alertDialog = buildAlertDialog("This offline video format is not supported with lastest app. " + (isRedownloadNeeded ? "Do you wish to download the video again?" : message1), isRedownloadNeeded ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MauMainActivity.this.downloadKapsule(currentKapsule, null, false, null, String.valueOf(240));
                    if (mActiveFragment != null && mActiveFragment == mOfflineKapsulesFragment) {
                        mOfflineKapsulesFragment.dismissProgressDialog();
                    }
                }
            } : negativeClickListner, isRedownloadNeeded ? negativeClickListner : null, null, false);
        }
        alertDialog.setTitle("Unsupported video format");
        alertDialog.show();
    }

    @Override
    public void showOrHideProgressBar(boolean show) {
        if (show) {
            showProgressDialog(null);
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Shows the spinner with an optional message; null hides the text line. Does nothing until
     * onCreate has found the progress layout, which happens after the first selectItem in
     * onCreate.
     */
    public void showProgressDialog(final String message) {
        Log.v(TAG, "showProgressDialog#called");
        if (this.progressBarLayout == null) return;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarLayout.setVisibility(View.VISIBLE);
                progressWheel.bringToFront();
                if (message != null) {
                    loadingTextView.setVisibility(View.VISIBLE);
                    loadingTextView.setText(message);
                } else {
                    loadingTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Marks this activity's intent each time it starts another activity; the marker stays until
     * the next onResume removes it.
     */
    @Override
    public void startActivity(Intent intent) {
        getIntent().putExtra("MAIN_STARTED_ACTIVITY", true);
        super.startActivity(intent);
    }

    @Override
    public void uploadKapsule(String uri, String kapsuleTitle, String kapsuleDescription, boolean isResume, String key) {
        super.uploadKapsule(uri, kapsuleTitle, kapsuleDescription, isResume, key);
    }

    /**
     * Resolves the URI to a file path, builds the upload form for that file and opens it,
     * rebuilding the drawer before switching screens.
     */
    @Override
    public void uploadVideoFile(Uri uri) {
        Context context = mauManager.getApplicationContext();
        String filePath = KPointFileUtils.getPath(context, uri);
        Log.i(TAG, "uploadVideoFile: file path:" + filePath);
        mUploadKapsuleFragment = new NewKapsuleFragment(mauManager, filePath, this, this);
        mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.upload_video), R.drawable.ic_action_upload, DrawerItem.DrawerItemType.UploadVideoItem, false));
        mDrawerItemsList.add(new DrawerItem(MauuiUtils.getString(R.string.upload_video), R.drawable.ic_action_upload, DrawerItem.DrawerItemType.UploadStatus, false));
        initDrawer();
        selectItem(DrawerItem.DrawerItemType.UploadVideoItem);
    }

    @Override
    public void downloadKapsule(Kapsule kapsule, Bitmap bitmap, boolean allowMobileDownload, String accessToken) {

    }

    public void featureList(ArrayList<KPointContent> featureList) {

    }

    @Override
    public void onFileCancelUpload(String e) {

    }

    @Override
    public void onFilePaused(String messaage) {

    }

    @Override
    public void onFileUploadFail(String errorMessage, String uploadKey) {

    }

    @Override
    public void onFileUploadProgress(long currentUploaded, long total, String fileName) {

    }

    /**
     * Shows the error on the UI thread. When the new-user fragment exists, the error is handled
     * like a sign-out, which returns to that screen.
     */
    @Override
    public void onMauSessionError(String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(description);
                if (mNewUserFragment != null) {
                    loginStateChanged(true);
                    mHasPrefs = false;
                }
            }
        });
    }

    /**
     * Records the context each row type needs before selecting it. Channel rows resolve their
     * channel, 'my' rows store their position for the title, home flags a reload, and the account
     * row does nothing. Rows whose icon id is 0, such as the 'my' header, do not navigate.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mDrawerItemsList == null) {
                Log.e(TAG, "DrawerItemClickListener: dataList is null");
                return;
            }
            // The fade to half opacity plays on the clicked row only when that row navigates.
            AlphaAnimation outAnimation = new AlphaAnimation(1f, .5f);
            DrawerItem item = mDrawerItemsList.get(position);
            if (item.getDrawerItemType().compareTo(DrawerItem.DrawerItemType.ChannelItem) == 0) {
                processChannelRequest(item, position);
            } else if (item.getDrawerItemType().compareTo(DrawerItem.DrawerItemType.MyKapsulesItem) == 0) {
                selectedMyKapPosition = position;
            } else if (item.getDrawerItemType().compareTo(DrawerItem.DrawerItemType.WhatToWatch) == 0) {
                if (mWhatToWatchFragment != null) {
                    mWhatToWatchFragment.setIsNeedForNewRequest(Boolean.TRUE);
                } else {
                    Log.e(TAG, "DrawerItemClickListener: whatToWatchFragment is null");
                }
            } else if (item.getDrawerItemType().compareTo(DrawerItem.DrawerItemType.AccountsItem) == 0) {
                return;
            }
            if (item.getImgResID() != 0) {
                view.startAnimation(outAnimation);
                selectItem(item.getDrawerItemType());
            }
        }
    }

}
