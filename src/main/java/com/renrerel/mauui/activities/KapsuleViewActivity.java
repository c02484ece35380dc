/*
 * Hosts the kapsule player fragment and connects it to playlists, related kapsules, offline copies
 * and background playback. onCreate stores the intent's extras in fields and removes each consumed
 * extra from the intent. onResume picks a start mode from the saved offset or the user's resume
 * preference, then requests a load. The load builds a KapsuleViewFragment under the tag of its
 * class's simple name, and every later lookup uses that tag. Fragment callbacks then drive resume
 * seeking, opening search results, moving through a playlist and showing related kapsules, while a
 * broadcast receiver and a foreground service handle play, pause and close from the notification.
 */
package com.renrerel.mauui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKPointLiveKapsuleListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.LiveEventUpdate;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.OrientationUtils;
import com.renrerel.android.basekvlib.interfaces.IKapsuleViewSession;
import com.renrerel.android.basekvlib.listeners.IKapsuleViewFragmentListener;
import com.renrerel.android.basekvlib.pojos.SearchInKapsuleObject;
import com.renrerel.android.kapsule.download.core.KapsuleDownloadManager;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.android.kapsule.list.interfaces.IKapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.kapsule.view.core.KapsuleViewManager;
import com.renrerel.android.kapsule.view.ui.fragment.KapsuleViewFragment;
import com.renrerel.android.playlist.core.PlaylistsManager;
import com.renrerel.android.playlist.listeners.PlaylistResponseListener;
import com.renrerel.android.playlist.pojos.PlaylistsList;
import com.renrerel.common.ui.listeners.IKapsuleSearchTileAdapterListener;
import com.renrerel.mauui.services.BackgroundPlayService;
import com.renrerel.mobile.android.mauui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity to host VisMark application's Kapsule view fragment.
 */
public class KapsuleViewActivity extends AbstractActivity implements IKapsuleViewFragmentListener, IKapsuleListListener, IKapsuleSearchTileAdapterListener, IKPointLiveKapsuleListener, PlaylistResponseListener {

  private static final String TAG = KapsuleViewActivity.class.getName();

  /**
   * Key under which onSaveInstanceState stores the start mode's ordinal and onCreate reads it
   * back.
   */
  private static final String KeyKapViewStartMode = "KeyKapViewStartMode";
  /**
   * The list view to show related kapsules.
   */
  private ListView mRelatedKapsulesListView;

  /**
   * Various modes the KapsuleViewFragment can be started in
   */
  private KapsuleViewManager.KapViewMode mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartNormal;

  /**
   * Offset in milliseconds to seek to once the kapsule reaches its continue state.
   * Integer.MIN_VALUE means there is no offset, and the field is set back to that value after each
   * continue-state pass so an offset is applied only once.
   */
  private Integer mKapViewSeekPosition = Integer.MIN_VALUE;
  /**
   * Downloaded kapsules last delivered to onKapsuleListResult. It is null until the first such
   * result and after reset(), and isAvailableOffline searches it.
   */
  private List<KPointContent> mOKapList;
  private AlertDialog mRelatedKapDialog;
  /**
   * Search-in-kapsule results taken from the intent in onKapsuleAttainedReadyState and opened
   * together with selectedSearchIndex.
   */
  private List<SearchInKapsuleObject> searchInKapList;
  private ArrayList<String> userSavedList;
  /**
   * Playlist read from the intent in playlist mode. New fragments receive it only when
   * mPlaylistMgr is also set.
   */
  private Playlist playList;

  /**
   * Set from the "thirdParty" extra or from saved state. While set, loads do not switch to the
   * local source, and opening a search result clears it.
   */
  private boolean thirdParty = false;
  private KPointConfig config;
  private PlaylistsManager mPlaylistMgr;
  private boolean isThirdPartyApp;
  private boolean downloadable;
  private String kapName;
  private String kapsuleImage;
  private String kapTime;
  private String isFromUrl;
  /**
   * Kapsule id read from the intent on each resume. It positions the playlist index, feeds the
   * offline check before the resume dialog, and is handed to each new fragment's saved list.
   */
  private String kapId;
  private String kapDes;
  private String kapOwner;
  /**
   * Starts true in onCreate and becomes false only when a positive offset is restored or supplied.
   */
  private boolean isKapsuleViewStartFrombeging;
  /**
   * Index of the search result to open. Integer.MAX_VALUE means none is pending;
   * onKapsuleAttainedReadyState sets it and onKapsuleAttainedKontinueState consumes it.
   */
  private int selectedSearchIndex = Integer.MAX_VALUE;
  String accessCode;
  private boolean isPlaylist = false;
  /**
   * Position in the PlaylistsManager list. getNextKapID and getPrevKapID move it with wrap-around,
   * and findIdInPlaylists sets it from a kapsule id.
   */
  private int mKapIndexInPlaylist = 0;

  String viewSource;
  /**
   * Defaults to "NOT" unless the "Live" extra replaces it, and is passed to every new fragment.
   */
  protected String liveFlag = "NOT";
  private boolean doubleBackToExitPressedOnce = false;
  /**
   * When true, related kapsules are only stored on the fragment and are not listed on its end
   * screen.
   */
  private boolean showRelatesKapsuleDialog = false;
  /**
   * Holds system UI flag bits that are toggled each time enterImmersiveMode runs.
   */
  private int newUiOptions;
  /**
   * Set when back leaves the player, so that onPause does not start background playback for a
   * kapsule the user closed.
   */
  private boolean userBackPress = false;

  //Background play feature
  NotificationActionReceiver notificationReceiver;
  /**
   * Built in onCreate with the three notification actions and registered together with the
   * receiver in onResume.
   */
  IntentFilter notificationFilter;
  /**
   * Created the first time onPause starts background playback. When non-null, resume asks the
   * service to remove its notification, and back, end and destroy stop the service.
   */
  Intent backgroundServiceIntent;

  /**
   * class to receive broadcasts
   */
  public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * Maps each of the three notification actions to PlayPauseKapsule. Any other action is
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("PauseKapsule")) {
        PlayPauseKapsule("PauseKapsule");
      }
      else if(intent.getAction().equals("CloseNotification")) {
        PlayPauseKapsule("CloseNotification");
      }
      else if(intent.getAction().equals("PlayKapsule")) {
        PlayPauseKapsule("PlayKapsule");
      }
    }
  }

  /*
  method to play/pause the kapsule playing in the background via notification
   */
  private void PlayPauseKapsule(String action) {
    // Finds the player by the same tag under which onLoadNewKapsuleRequested adds it.
    KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager().findFragmentByTag(KapsuleViewFragment.class.getSimpleName());

      // "PlayKapsule" passes 1 and "PauseKapsule" passes 0 to the fragment, and
      // "CloseNotification" pauses through closeKapsuleFromNotification. Other strings do nothing.
      switch (action) {
        case "PlayKapsule":
          fragment.onPauseOrPlayKapsuleFromNotification(1);
          break;
        case "CloseNotification":
          closeKapsuleFromNotification();
          break;
        case "PauseKapsule":
          fragment.onPauseOrPlayKapsuleFromNotification(0);
          break;
      }
  }

  /*
  Method to close kapsule from notification bar
   */
  private void closeKapsuleFromNotification(){
    // Closing from the notification only pauses the kapsule through the fragment; the activity
    // stays as it is.
    KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager().findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    fragment.onPauseKapsule();
  }

  /*
  Hides the system bars and switches to full screen
   */
  private void enterImmersiveMode() {
    // XOR toggles each of the three flags, so two calls restore the earlier bits; starting from 0,
    // one call sets all three and a second clears them. The decor view below gets a fixed set of
    // flags whatever newUiOptions holds.
    newUiOptions = newUiOptions ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ^ View.SYSTEM_UI_FLAG_FULLSCREEN
        ^ View.SYSTEM_UI_FLAG_IMMERSIVE;
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  /**
   * Related-kapsule failures are only logged; nothing is shown to the user.
   */
  private void showRelatedKapsuleError(String reason) {
    Log.e(TAG, "showRelatedKapsules#" + reason);
  }

  @Override
  public boolean IsKapsuleViewStartFrombeging() {
    return isKapsuleViewStartFrombeging;
  }

  @Override
  public void downloadKapsule(Kapsule kap_tile, final Bitmap displayPicBmp, boolean isCard, String accessToken, String resolution) {
    // Delegates unchanged to the base activity's download.
    super.downloadKapsule(kap_tile, displayPicBmp, isCard, accessToken, resolution);
  }

  public String getLiveFlag() {
    return liveFlag;
  }

  @Override
  public void onBackPressed() {
    // Back is handled in stages only while a fragment exists and its kapsule has not ended;
    // otherwise the default back behaviour runs.
    KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager()
        .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    if (fragment != null && !fragment.isKapsuleEnded()) {
      // Close any open overlay layout first
      if (fragment.isPlaylistLayoutVisible() || fragment.isSettingLayoutVisible()
          || fragment.isSearchInsideLayoutVisibile()) {
        fragment.hideSettingLayout();
        return;
      }
      // In landscape with the pager showing, the fragment handles back itself and the activity
      // stays.
      if (fragment.isVismarkPagerVisible()
          && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        fragment.onBackPressed();
        return;
      }
      // The cache is cleaned only when no video download is running, so a download in progress
      // keeps its files.
      boolean cleanupCache = !KapsuleDownloadManager.getInstance(config).isVideoDownloadInProgress(null, true);
      mauManager.cancelAllRequestsAndCleanupCache(cleanupCache);
      // Both flags are set before the activity finishes, so the onPause that follows skips
      // starting background playback.
      fragment.setBackPress(true);
      userBackPress = true;
      if (backgroundServiceIntent != null)
        stopService(backgroundServiceIntent);
      super.onBackPressed();
      return;
    }
    super.onBackPressed();
  }

/**
 * The theme is chosen from the logged-in user's domain and must be set before super.onCreate and
 * setContentView for it to apply to the inflated views.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
  //Fetch the user domain currently stored in user session
  User loggedInUser = mauManager.getKPointConfig().getUser();
  String userDomain = loggedInUser.getDomain();

  setTheme(BaseKLibUtil.getOverlayActionBarTheme(userDomain));

  super.onCreate(savedInstanceState);
  setContentView(R.layout.kapsule_view_activity);

  Toolbar kapsuleViewToolbar = (Toolbar) findViewById(R.id.kvf_toolbar);
  setSupportActionBar(kapsuleViewToolbar);

  actionBar = getSupportActionBar();
  // A kapsule starts from the beginning by default. A restored offset greater than 0 clears this,
  // while an offset of 0 keeps it true.
  isKapsuleViewStartFrombeging = true;
  if (savedInstanceState != null) {
    // onSaveInstanceState stores rel_offset. Integer.MIN_VALUE here means nothing was saved, so
    // the seek position is left alone.
    Integer relOffset = savedInstanceState.getInt(
        "rel_offset", Integer.MIN_VALUE);
    if (relOffset != Integer.MIN_VALUE) {
      this.mKapViewSeekPosition = relOffset;
      if (relOffset > 0)
        isKapsuleViewStartFrombeging = false;
    }
    this.mKapViewMode = KapsuleViewManager.KapViewMode.getValue(savedInstanceState
        .getInt(KeyKapViewStartMode));
  }

  // Get the message from the intent
  final Intent intent = getIntent();
  config = intent.getParcelableExtra("kpointConfig");
  // Each consumed extra is removed from the intent so a later read does not see it again. When the
  // activity is recreated, thirdParty then comes from the saved state instead.
  if (getIntent().hasExtra("thirdParty")) {
    thirdParty = true;
    getIntent().removeExtra("thirdParty");
  } else if (savedInstanceState != null) {
    thirdParty = savedInstanceState.getBoolean("thirdParty");
  }

  // Playlist mode is entered only when the extra is true. The playlist and its manager are set
  // only if a "playlist" extra is also present; otherwise mPlaylistMgr stays null and new
  // fragments get no playlist data.
  if (getIntent().hasExtra("isPlaylistMode")) {
    boolean mode = getIntent().getBooleanExtra("isPlaylistMode", false);
    if (mode) {

      isPlaylist = true;
      getIntent().removeExtra("isPlaylistMode");
      if(getIntent().hasExtra("playlist")) {
        playList = (Playlist) intent.getExtras().getSerializable("playlist");
        mPlaylistMgr = PlaylistsManager.getInstance(config);
      }
    }
  }
  // The flag is set only when the extra is present and true.
  if (getIntent().hasExtra("isThirdPartyApp") && getIntent().getBooleanExtra("isThirdPartyApp", false)) {
    isThirdPartyApp = true;
    getIntent().removeExtra("isThirdPartyApp");
  }
  if (getIntent().hasExtra("Live")) {
    liveFlag = getIntent().getStringExtra("Live");
    getIntent().removeExtra("Live");
    setLiveFlag(liveFlag);
  }

  // Display metadata read here is passed to each new fragment and to the background service's
  // notification.
  if (getIntent().hasExtra("isDownloadable")) {
    downloadable = getIntent().getBooleanExtra("isDownloadable", false);
    getIntent().removeExtra("isDownloadable");
    setDownloadable(downloadable);
  }

  if (getIntent().hasExtra("kapsuleName")) {
    kapName = getIntent().getStringExtra("kapsuleName");
    getIntent().removeExtra("kapsuleName");
  }
  if (getIntent().hasExtra("desKapsule")) {
    kapDes = getIntent().getStringExtra("desKapsule");
    getIntent().removeExtra("desKapsule");
  }

  if (getIntent().hasExtra("kapsuleImage")) {
    kapsuleImage = getIntent().getStringExtra("kapsuleImage");
    getIntent().removeExtra("kapsuleImage");
  }

  if (getIntent().hasExtra("ownername")) {
    kapOwner = getIntent().getStringExtra("ownername");
    getIntent().removeExtra("ownername");
  }

  if (getIntent().hasExtra("time")) {
    kapTime = getIntent().getStringExtra("time");
    getIntent().removeExtra("time");
  }
  if (getIntent().hasExtra("isFromUrl")) {
    isFromUrl = getIntent().getStringExtra("isFromUrl");
    getIntent().removeExtra("isFromUrl");
  }

  OrientationUtils.lockOrientationPortrait(this);
  if (getIntent().hasExtra("kapsuleSavedList")) {
    userSavedList = getIntent().getStringArrayListExtra("kapsuleSavedList");
    getIntent().removeExtra("kapsuleSavedList");
  }

  // Default mode of kapsule view is normal start
  mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartNormal;

  // Registers for download progress. onDestroy removes this listener through the same config.
  KapsuleDownloadManager.getInstance(mauManager.getKPointConfig()).addDownloadProgressOnViewListener(this);

  //Create the notification action receiver and its filter
  notificationReceiver = new NotificationActionReceiver();
  notificationFilter = new IntentFilter("CloseNotification");
  notificationFilter.addAction("PauseKapsule");
  notificationFilter.addAction("PlayKapsule");

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(backgroundServiceIntent != null)
      stopService(backgroundServiceIntent);
    unregisterReceiver(notificationReceiver);
    getIntent().putExtra("destroyActivity", false);
    Log.v(TAG,"onDestroy: called");
    // Removes the listener before reset(), because reset() sets mauManager to null and the removal
    // reads it.
    KapsuleDownloadManager.getInstance(mauManager.getKPointConfig()).removeProgressOnViewListener(this);
    reset();
  }


  @Override
  public void onKapsuleAttainedKontinueState() {
    // The offset extra is removed first so a later onResume does not apply it again. The overload
    // then runs on the UI thread and the seek position is cleared so it is used only once.
    getIntent().removeExtra("rel_offset");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        onKapsuleAttainedKontinueState(mKapViewSeekPosition);
        mKapViewSeekPosition = Integer.MIN_VALUE;
      }
    });
  }

  @Override
  public void onKapsuleAttainedReadyState() {
    // External starts skip search handling. Otherwise the intent must carry an index, and a
    // missing index, -1 or Integer.MAX_VALUE all leave no search pending.
    if(mKapViewMode == KapsuleViewManager.KapViewMode.ModeStartExternal){
      return;
    }
    else if(!getIntent().hasExtra("index"))
      return;
    selectedSearchIndex = getIntent().getIntExtra("index", Integer.MAX_VALUE);
    if (selectedSearchIndex == Integer.MAX_VALUE || selectedSearchIndex == -1) {
      selectedSearchIndex = Integer.MAX_VALUE;
      return;
    }
    // The results and index are removed from the intent once read, so they are applied at most
    // once.
    searchInKapList = getIntent().getParcelableArrayListExtra("SEARCH_IN_KAPSULE_OBJECT_LIST_KEY");
    getIntent().removeExtra("index");
    getIntent().removeExtra("SEARCH_IN_KAPSULE_OBJECT_LIST_KEY");
  }

  @Override
  public void onKapsuleDownloadFailed(KPointErrorCode error, final Kapsule kapsule, boolean internalError, boolean isKapsule) {
    // Ignored unless the activity is resumed. Otherwise it forwards the error's code and
    // description to the int-code overload, which shows the message.
    if (!resumed)
      return;
    onKapsuleDownloadFailed(error.getCode(),error.getDescription(), kapsule,isKapsule);
  }

  @Override
  public void onKapsuleDownloadSuccess(final String message, Kapsule kc) {
    if(!resumed)
      return;
    // The success message is posted to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showMessage(message);
      }
    });
  }

  @Override
  public void onKapsuleEnd() {
    // In playlist mode the next kapsule starts with wrap-around; for example, at index 2 of 3
    // items the next index is 0. The channel and playlist id come from the current fragment (null
    // and -1 if it is absent), and force is true so the existing fragment is replaced.
    if(isPlaylist) {
      String kapID = getNextKapID(PlaylistsManager.getInstance(config).getmPlaylist());
      KapsuleViewFragment mKapsuleViewFragment = (KapsuleViewFragment) getSupportFragmentManager()
              .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
      int playListId = -1;
      String channelName = null;
      if (mKapsuleViewFragment != null) {
        channelName = mKapsuleViewFragment.getChannelName();
        playListId = mKapsuleViewFragment.getPlaylistID();
      }
      onLoadNewKapsuleRequested(kapID, viewSource, channelName, playListId , accessCode, true, false);
    }
    if(backgroundServiceIntent != null)
      stopService(backgroundServiceIntent);
  }

  @Override
  public void onKapsuleListError(String reason) {
    Log.e(TAG, "onKapsuleListError :" + reason);
    showRelatedKapsuleError(reason);
  }

  @Override
  public void onKapsuleListResult(final List<KPointContent> kapsuleList, long first, long totalCount, BaseKLibUtil.KapsuleListType mListType, Count counts) {
    // Downloaded lists are kept for the offline check, while any other list type is shown as
    // related kapsules on the UI thread.
    if (mListType == BaseKLibUtil.KapsuleListType.Downloaded) {
      mOKapList = kapsuleList;
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showRelatedKapsulesView(kapsuleList);
        }
      });
    }
  }

  @Override
  public void onListKapsulesInPlaylistSuccess(KPointContentList kList, Playlist p) {
    // Reloads the current kapId with the playlist's id. Because force is false, nothing loads if a
    // fragment already exists.
    viewSource = getIntent().getStringExtra("vsrc");
    onLoadNewKapsuleRequested(kapId,viewSource,null,p.getId(),accessCode);
  }

  @Override
  public void onLoadNewKapsuleRequested(Kapsule tile, String vsrcStr, String accessCode) {
    onLoadNewKapsuleRequested(tile.getKapsule_id(), vsrcStr, accessCode);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.i(TAG, "Robin onNewIntent");
    super.onNewIntent(intent);
    // The new intent replaces the old one so the next onResume reads its extras. The config
    // changes only when the new intent carries one.
    setIntent(intent);
    if (!intent.hasExtra("kpointConfig")) {
      Log.e(TAG, "onCreate#kpoint config key missing");
      return;
    }
    config = intent.getParcelableExtra("kpointConfig");
    config.setApplicationContext(this);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's home button takes the same staged path as the back key.
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.v(TAG, "onPause: called");
    KapsuleViewFragment mKapsuleViewFragment = (KapsuleViewFragment) getSupportFragmentManager()
            .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    // When the player is left without a back press and the video is a podcast, a foreground
    // service takes over. It receives the kapsule's metadata and whether playback is paused.
    if(!userBackPress && mKapsuleViewFragment.isPodcastVideo()) {
      //Start the kapsule playing in a foreground service
      backgroundServiceIntent = new Intent(this, BackgroundPlayService.class);
      backgroundServiceIntent.setAction("action.startforeground");
      backgroundServiceIntent.putExtra("kapsuleName", kapName);
      backgroundServiceIntent.putExtra("kapsuleImage", kapsuleImage);
      backgroundServiceIntent.putExtra("kpointConfig", config);
      backgroundServiceIntent.putExtra("kapsule_id", kapId);
      backgroundServiceIntent.putExtra("vsrc", viewSource);
      backgroundServiceIntent.putExtra("isKapsulePaused", mKapsuleViewFragment.isKapsulePaused());
      startService(backgroundServiceIntent);
      // If playback was not paused, the fragment runs the same path as a "PlayKapsule"
      // notification action.
      if (!mKapsuleViewFragment.isKapsulePaused())
        PlayPauseKapsule("PlayKapsule");
    }
  }

  @Override
  public void onPlayKapsule(Kapsule kapsule, int position, BaseKLibUtil.KapsuleListType mListType) {
    // Any open related-kapsules dialog closes before the new kapsule starts.
    if (mRelatedKapDialog != null)
      mRelatedKapDialog.dismiss();

    if(!kapsule.isKapsuleViewSupportedInApp()){
      BaseKLibUtil.showYouTubeKapsuleError(this, kapsule);
      return;
    }

    // A related kapsule loads with view source "rkh" and no channel, playlist or access code.
    // force is true so it replaces the current fragment.
    onLoadNewKapsuleRequested(kapsule.getKapsule_id(), "rkh", null, -1, null, true, false);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Nothing is loaded unless the intent carries a kapsule id or a tile.
    if (getIntent().hasExtra("kapsule_id") == false
        && getIntent().hasExtra("KAPSULE_TILE_KEY") == false) {
      Log.e(TAG, "onResume(): kapsule id/tile not present. Cannot continue");
      return;
    }

    //Logic to remove existing notification and register a new one
    registerReceiver(notificationReceiver,notificationFilter);
    // If an earlier onPause started the service, it is asked to remove its notification now that
    // the activity is in front again.
    if(backgroundServiceIntent != null) {
      backgroundServiceIntent.setAction("action.removeNotification");
      backgroundServiceIntent.putExtra("kapsuleName", kapName);
      backgroundServiceIntent.putExtra("kapsuleImage", kapsuleImage);
      backgroundServiceIntent.putExtra("kpointConfig", config);
      backgroundServiceIntent.putExtra("kapsule_id", kapId);
      backgroundServiceIntent.putExtra("vsrc", viewSource);
      startService(backgroundServiceIntent);
    }
    if (getIntent().hasExtra("vsrc") == false) {
      Log.e(TAG, "onCreate#kapsule view source key missing");
      return;
    }
    if (getIntent().hasExtra("kpointConfig") == false) {
      Log.e(TAG, "onCreate#kpoint config key missing");
      return;
    }

    // The config is re-read from the intent on each resume and bound to this activity.
    config = getIntent().getParcelableExtra("kpointConfig");
    config.setApplicationContext(this);

    // Get the kapsule tile
    Kapsule tile = (Kapsule) getIntent().getSerializableExtra(
        "KAPSULE_TILE_KEY");
    // Get the kapsule id
    kapId = getIntent().getStringExtra("kapsule_id");
    // Aligns mKapIndexInPlaylist with the kapsule that is about to play, so next and previous step
    // from it.
    if (isPlaylist) {
      findIdInPlaylists(kapId);
    }
    // Get the view source
    viewSource = getIntent().getStringExtra("vsrc");

    final Channel channel = getIntent().getParcelableExtra("trk_channel");

    // -1 stands for no playlist when "trk_playlist" is absent.
    int playListId = -1;
    if (getIntent().hasExtra("trk_playlist")) {
      playListId = getIntent().getIntExtra("trk_playlist", -1);
    }

    String acccode = null;
    if (getIntent().hasExtra("accessCode")) {
      acccode = getIntent().getStringExtra("accessCode");
      accessCode = acccode;
    }
    if (getIntent().hasExtra("destroyActivity")) {
      boolean isDestroyActivity = getIntent().getBooleanExtra("destroyActivity", false);
      getIntent().removeExtra("destroyActivity");
    }
    // The tile is removed, so later resumes depend only on the kapsule_id extra.
    getIntent().removeExtra("KAPSULE_TILE_KEY");
    // Only a logged-in session with a non-local source consults the resume preference. ALWAYS maps
    // to ModeStartResume, ASK to ModeStartResumeOptional, and any other value leaves the mode
    // unchanged.
    if (config.getUser().getCabsSession() != null
        && (viewSource != null && !viewSource.equalsIgnoreCase("local"))) {
      Log.v(TAG, "onResume#user logged in");
      // Check with user's preferences always, ask, or manual
      User.ResumePreferences rp = config.getUser().getResumePreference();
      Log.v(TAG, "onResume#rp: " + rp + " kapViewM: " + mKapViewMode);
      if (rp == User.ResumePreferences.ALWAYS) {
        mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartResume;
      } else if (rp == User.ResumePreferences.ASK) {
        mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartResumeOptional;
      }
    }

    Log.v(TAG, "onResume#kapViewM: " + mKapViewMode);

    // An offset in the intent overrides the preference with an external start. For example, 30000
    // seeks to that position and marks the kapsule as not starting from the beginning.
    if (getIntent().hasExtra("rel_offset")) {
      mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartExternal;
      mKapViewSeekPosition = getIntent().getIntExtra("rel_offset",
          Integer.MIN_VALUE);
      if (mKapViewSeekPosition > 0)
        isKapsuleViewStartFrombeging = false;
      getIntent().removeExtra("rel_offset");
    }

    // Load the kapsule
    String kapId = this.kapId;
    if (kapId == null && tile != null) {
      kapId = tile.getKapsule_id();
    }

    // A channel passes its name, playlist mode passes the playlist id with no channel, and the
    // plain case uses neither. None of these forces, so an existing fragment is kept.
    if (channel != null) {
      onLoadNewKapsuleRequested(kapId, viewSource, channel.getName(), playListId, acccode);
    } else if (isPlaylist) {

      onLoadNewKapsuleRequested(kapId, viewSource, null,playListId, acccode);
    } else {
      onLoadNewKapsuleRequested(kapId, viewSource, acccode);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle saveInstanceState) {
    // These saved values pair with the reads in onCreate. The mode is stored as its enum ordinal.
    saveInstanceState.putBoolean("thirdParty", thirdParty);
    saveInstanceState.putInt("rel_offset", mKapViewSeekPosition);
    saveInstanceState.putInt(KeyKapViewStartMode, mKapViewMode.ordinal());
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(saveInstanceState);
  }

  @Override
  public void onShowNext() {
    // A playlist with a single item is left alone. Otherwise the next kapsule is loaded the same
    // way as in onKapsuleEnd.
    if (isPlaylist) {
      List<KPointContent> data = PlaylistsManager.getInstance(config).getmPlaylist();
      if (data.size() == 1)
        return;
      String kapID = getNextKapID(data);
      KapsuleViewFragment mKapsuleViewFragment = (KapsuleViewFragment) getSupportFragmentManager()
              .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
      int playListId = -1;
      String channelName = null;
      if (mKapsuleViewFragment != null) {
        channelName = mKapsuleViewFragment.getChannelName();
        playListId = mKapsuleViewFragment.getPlaylistID();
      }
      onLoadNewKapsuleRequested(kapID, viewSource, channelName, playListId , accessCode, true, false);
    }
  }

  @Override
  public void onShowPrevious() {
    // Steps back with wrap-around; for example, at index 0 of 4 items the next position is 3.
    if (isPlaylist) {
      List<KPointContent> data = PlaylistsManager.getInstance(config).getmPlaylist();
      if (data.size() == 1)
        return;
      String kapID = getPrevKapID(data);
      KapsuleViewFragment mKapsuleViewFragment = (KapsuleViewFragment) getSupportFragmentManager()
              .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
      int playListId = -1;
      String channelName = null;
      if (mKapsuleViewFragment != null) {
        channelName = mKapsuleViewFragment.getChannelName();
        playListId = mKapsuleViewFragment.getPlaylistID();
      }
      onLoadNewKapsuleRequested(kapID, viewSource, channelName, playListId , accessCode, true, false);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.v(TAG,"onStop: called");
  }

  @Override
  public void reset() {
    // Clears the lists, views and shared manager held by this activity and asks for garbage
    // collection. onDestroy calls it last.
    mOKapList = null;
    if (mRelatedKapsulesListView != null) {
      mRelatedKapsulesListView.removeAllViewsInLayout();
    }
    mRelatedKapsulesListView = null;
    searchInKapList = null;
    mauManager = null;
    BaseKLibUtil.callGarbageCollector();
  }

  public void setDownloadable(boolean downloadable) {
    this.downloadable = downloadable;
  }

  public void setLiveFlag(String f) {
    liveFlag = f;
  }

  /**
   * Show the related kapsule list view, fetching the related kapsules first if the given list is empty.
   */
  @Override
  public void showRelatedKapsule(Kapsule kc, List<KPointContent> relatedKapList, boolean showRelatesKapsuleDialog1) {
    // When the list is empty, the first 10 related kapsules (offset 0) are requested. They arrive
    // through onKapsuleListResult and are then shown by showRelatedKapsulesView; a request failure
    // is only logged.
    showRelatesKapsuleDialog = showRelatesKapsuleDialog1;
    if (relatedKapList.isEmpty()) {
      // Now call get related kapsules API
      try {
        mauManager.getKapsuleListMgr().getRelatedKapsules(kc, 0, 10, this);
      } catch (KPointApiException e) {
        showRelatedKapsuleError(e.getLocalizedMessage());
      }
    } else
      showRelatedKapsulesView(relatedKapList);
  }

  /*
  Method to get the next kapsule from playlist, wrapping around at the end
   */
  private String getNextKapID(List<KPointContent> mListOfKapID) {
    // The index is incremented first and wraps to 0 at the end; for example, index 4 of 5 becomes
    // 0. Each entry is cast to Kapsule.
    Kapsule mKapsule;
    mKapIndexInPlaylist++;
    if (mKapIndexInPlaylist >= mListOfKapID.size())
      mKapIndexInPlaylist = 0;
    mKapsule = (Kapsule) mListOfKapID.get(mKapIndexInPlaylist);
    return mKapsule.getKapsule_id();
  }

  /*
  method to get the previous kapsule from playlist
   */
  private String getPrevKapID(List<KPointContent> mListOfKapID) {
    // The index is decremented first and wraps to the last position when it drops below 0.
    Kapsule mKapsule;
    mKapIndexInPlaylist--;
    if (mKapIndexInPlaylist <= -1)
      mKapIndexInPlaylist = mListOfKapID.size() - 1;
    mKapsule = (Kapsule) mListOfKapID.get(mKapIndexInPlaylist);
    return mKapsule.getKapsule_id();
  }

  /*
  Method to find the current kapsule being played in the list
   */
  private void findIdInPlaylists(String kapID) {
    // Matches ids case-insensitively and stops at the first hit. If nothing matches, the index
    // keeps its previous value.
    List<KPointContent> data = PlaylistsManager.getInstance(config).getmPlaylist();
    Kapsule mKapsule;
    for (int i = 0; i < data.size(); i++) {
      mKapsule = (Kapsule) data.get(i);
      if (mKapsule.getKapsule_id().equalsIgnoreCase(kapID)) {
        mKapIndexInPlaylist = i;
        break;
      }
    }
  }

  /**
   * The list is always stored on the fragment. It is also listed on the end screen unless
   * showRelatedKapsule was asked for the dialog form.
   */
  public void showRelatedKapsulesView(List<KPointContent> list) {
    KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager()
        .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    if (fragment == null) {
      Log.e(TAG, "showRelatedKapsulesView(): kapsule view fragment is null");
      return;
    }
    fragment.setRelatedKapsulesList(list);
    if (!showRelatesKapsuleDialog)
      fragment.showRelatedKapsuleListingOnEndScreen(list);
  }

  @Override
  public void onLoadNewKapsuleRequested(Kapsule tile, String vsrcStr,
                                        String channelName, int playListId,String accessCode) {
    // Unpacks the tile's id and delegates to the id-based overload.
    onLoadNewKapsuleRequested(tile.getKapsule_id(), vsrcStr,
        channelName, playListId,accessCode);
  }

  /**
   * Requests the first 50 downloaded kapsules and then reads mOKapList as it stands; that field
   * holds the latest Downloaded result given to onKapsuleListResult, or null. The result is true
   * only for a matching id that is not expired and whose format can play offline.
   */
  private boolean isAvailableOffline(String kapId) {
    IKapsuleListManager mgr = mauManager.getKapsuleListMgr();
    try {
      mgr.getKapsules(BaseKLibUtil.KapsuleListType.Downloaded,
              null, 0, 50, this, null, null);
    } catch (KPointApiException e) {
      Log.e(TAG, "getKapsuleList(): error loading kapsule list of type:"
          + BaseKLibUtil.KapsuleListType.Downloaded);
      return false;
    }
    if(mOKapList == null)
      return  false;
    for (int i = 0; i < mOKapList.size(); i++) {
      Kapsule kap1 = (Kapsule) mOKapList.get(i);
      if (kap1.getKapsule_id().equalsIgnoreCase(kapId)) {
        if(BaseKLibUtil.checkIfExpired(kap1, config)) {
          Log.d(TAG , "This kapsule has expired. Playing in network mode. Expiry Counter for this kapsule is : "+kap1.getExpiry_counter()+
                  " and the Expiry Interval is : "+KPointSettingsManager.getInstance(config).getExpiryInterval());
          return false;
        }
        else if(!BaseKLibUtil.checkIfOfflineVideoFormatSupported(kap1)) {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void onKapsuleAttainedKontinueState(Integer relOffset) {
    // The fragment's resumed flag makes the switch below run once per fragment; a second call
    // returns at once. If ModeStartResume finds no session, the flag is cleared again so a later
    // call can retry.
    Log.v(TAG, "onKapsuleAttainedKontinueState#kapViewM: " + mKapViewMode);
    long position = -1;
    final KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager()
        .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());
    if (fragment == null) {
      Log.e(TAG, "onKapsuleAttainedKontinueState(): kapsule view fragment is null");
      return;
    }

    Log.v(TAG, "onKapsuleAttainedKontinueState(): called");

    if (!fragment.isKapsuleResumed()) {
      fragment.setKapsuleResumed(true);
    }
    else {
      return;
    }

    // ModeStartExternal seeks to the given offset on the UI thread, with no seek for 0 and nothing
    // at all for Integer.MIN_VALUE. Once it runs, the mode goes back to normal.
    switch (mKapViewMode) {
      case ModeStartExternal:

        Log.v(TAG, "onKapsuleAttainedKontinueState(): called");

        if (relOffset == Integer.MIN_VALUE) {
          return;
        }

        final int offset = relOffset.intValue();

        Log.v(TAG, "onKapsuleAttainedKontinueState(): has relOffset: " + (offset));

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Got the offset
            mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartNormal;
            if (offset != 0) {
              fragment.seekKapVideoView(offset);
            }
          }

        });

        break;

      case ModeStartResumeOptional:
        // The resume dialog is offered only for a first play that has no pending search, is
        // outside a playlist and has no usable offline copy.
        if (!fragment.getIsReplayKapsule() && selectedSearchIndex == Integer.MAX_VALUE && !isPlaylist) {
          if (!isAvailableOffline(kapId))
            fragment.showResumeDialog();
        }

        break;

      case ModeStartResume:
        IKapsuleViewSession session = fragment.getKapViewSession();
        if (session == null || session.getKapPlaybackInfo() == null) {
          fragment.setKapsuleResumed(false);
          return;
        }

        // The last resume time is in seconds and is converted to milliseconds; for example, 42
        // becomes 42000.
        position = session.getKapPlaybackInfo().getLastResumeTime() * 1000L;

        Log.v(TAG, "onKapsuleAttainedKontinueState#position to resume kapsule in milliseconds: " + position);

        // We need to take care of kapsule overflow as well. Check if we are at least we are
        // more than one sec to duration, then don't resume.
        if (position > 0 && !fragment.getIsReplayKapsule()
            && Math.abs(session.getKapsuleMetaInfo().getDuration() - position) >= 1000) {
          final long resumeTime = position;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              fragment.seekKapVideoView((int) resumeTime);
              return;
            }
          });
        } else {
          return;
        }

        break;

      default:
        break;
    }

    // A pending search result opens after the start-mode handling. Third-party starts open index 0
    // and clear the third-party flag.
    if (selectedSearchIndex == Integer.MAX_VALUE)
      return;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mKapViewMode = KapsuleViewManager.KapViewMode.ModeStartNormal;
        Log.v(TAG, "onKapsuleAttainedKontinueState#mode set to normal");
        if(!thirdParty)
          fragment.openSearchInKapsule(searchInKapList, selectedSearchIndex);
        else {
          fragment.openSearchInKapsule(searchInKapList, 0);
          thirdParty = false;
        }

        selectedSearchIndex = Integer.MAX_VALUE;
      }
    });
  }


  @Override
  public void onLoadNewKapsuleRequested(String kapId, String vsrcStr,
                                        String acccode) {
    // Uses no channel and playlist id -1.
    onLoadNewKapsuleRequested(kapId, vsrcStr, null, -1, acccode);
  }

  @Override
  public void onLoadNewKapsuleRequested(String kapId, String vsrcStr,
                                        String channelName, int playListId, String accessCode) {
    // Neither forces a new fragment nor marks a replay.
    onLoadNewKapsuleRequested(kapId, vsrcStr, channelName, playListId , accessCode, false,
        false);
  }

  @Override
  public void onKapsuleDownloadFailed(int code,final String message, Kapsule kc, boolean isKapsule) {
    // Shows the message only while the activity is resumed, posted to the UI thread.
    if(!resumed)
      return;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showMessage(message);
      }
    });

  }

  @Override
  public void onLoadNewKapsuleRequested(String kapId, String vsrcStr,
                                        String channelName, int playListId, String accessCode,
      boolean force, boolean rePlay) {

    Log.v(TAG, "onLoadNewKapsuleRequested#called not live");

    final KapsuleViewFragment fragment = (KapsuleViewFragment) getSupportFragmentManager()
        .findFragmentByTag(KapsuleViewFragment.class.getSimpleName());

    // A fragment is built only when none exists or force is set. The source becomes "local" when
    // an offline copy is usable, the start is not third-party and no "search" extra is present.
    if (fragment == null || force) {
      if (isAvailableOffline(kapId) && !thirdParty && !getIntent().hasExtra("search")) {
        vsrcStr = "local";
      }

      final KapsuleViewFragment fragmentNew = KapsuleViewFragment.newInstance(kapId, vsrcStr,
              channelName, playListId, accessCode, config, this, mauManager);

      if (thirdParty)
        fragmentNew.setThirdPartyFlag(thirdParty);
      if (isPlaylist)
        fragmentNew.setIsPlaylistsMode(true);
      fragmentNew.setKapsuleViewSource(vsrcStr);
      fragmentNew.setChannelName(channelName);
      fragmentNew.setPlaylistID(playListId);
      fragmentNew.setIsReplayKapsule(rePlay);
      fragmentNew.setLive(liveFlag);
      fragmentNew.setKapName(kapName);
      fragmentNew.setIsFromUrl(isFromUrl);
      fragmentNew.setOwnerName(kapOwner);
      // Receives the activity's kapId field, not the kapId parameter of this call.
      fragmentNew.setUserSavedList(userSavedList, this.kapId);
      fragmentNew.setTime(kapTime);
      fragmentNew.setKapDes(kapDes);
      fragmentNew.setDownloadable(downloadable);
      fragmentNew.setOffline(isAvailableOffline(kapId));
      fragmentNew.setThirdPartyApp(isThirdPartyApp);
      // Playlist contents, the playlist and the current index are passed only when a playlist
      // manager was set up in onCreate.
      if (mPlaylistMgr != null) {
        fragmentNew.setKapsuleListOfPlayList(mPlaylistMgr.getmPlaylist());
        fragmentNew.setPlayList(playList);
        fragmentNew.setPlaylistIndex(mKapIndexInPlaylist);
      }

      // Replaces the container's fragment under the class-name tag that every lookup uses.
      // commitAllowingStateLoss lets the commit go through even after the state has been saved.
      getSupportFragmentManager()
          .beginTransaction().replace(R.id.kap_view_activity_layout, fragmentNew,
          KapsuleViewFragment.class.getSimpleName()).commitAllowingStateLoss();

    }
  }


  /**
   * Live-event callbacks are accepted but have no effect in this activity.
   */
  @Override
  public void onLiveKapsuleUpdateSuccess(LiveEventUpdate liveEventUpdate) {

  }

  @Override
  public void onLiveKapsuleInfoError(String reason) {

  }

  @Override
  public void onLiveKapsuleViewError(String reason) {

  }

  /**
   * Saving kapsule state, context menus and highlights are not handled here.
   */
  @Override
  public void onSaveKapsuleState(Kapsule kc, String position, String viewSource) {

  }

  @Override
  public void onShowContextMenu(View view, Kapsule kc, Bitmap preloadedBmp,
      Channel chSrc, boolean deleteKapsuleForAnonymous, int vsrc) {

  }

  @Override
  public void onShowHighlights(Kapsule kc, Channel chSrc) {

  }

  /**
   * Network loss is not acted on by this activity.
   */
  @Override
  public void onNetworkUnavailable() {

  }

  /**
   * Returns the flag set from the "isDownloadable" extra.
   */
  public boolean isDownloadable() {
    return downloadable;
  }

  /**
   * The toolbar and upload callbacks of the listener interfaces do nothing here, and getCentreView
   * returns null.
   */
  @Override public void collapsToolBar() {}

  @Override public View getCentreView(){return null;}

  @Override public void onFilePaused(String key) {}

  @Override public void onFileCancelUpload(String key) {}

  @Override public void onFileUploadFail(String errorMessage, String itemId) {}

  /**
   * Search results and progress-bar requests from the fragment are ignored.
   */
  @Override
  public void onShowSearchInKapsuleResults(View parentView, Context context1, Kapsule kap) {

  }

  @Override
  public void showOrHideProgressBar(boolean visible) {

  }

  @Override
  public void schedualUploadJob(String videoFilePath, String videoTitle, String videoDescription, boolean isResume, String key) {

  }

  @Override
  public void onFileUploadProgress(long progress, long total, String itemId) {

  }

  /**
   * The wait state needs no action; only the ready and continue states are handled.
   */
  @Override

  public void onKapsuleAttainedWaitState() {}

  /**
   * These download callbacks are ignored, unlike the message-showing success and failure overloads
   * above.
   */
  @Override
  public void onKapsuleDownloadSuccess(KapsuleDownloadResponse response) {}

  @Override
  public void onKapsuleDownloadCancelled(Kapsule kap) {}

  @Override
  public void onKapsuleDownloadStart(Kapsule kc) {}

  @Override
  public void onKapsuleDownloadProgress(Kapsule kap, int percentage) {}

  /**
   * Playlist responses other than onListKapsulesInPlaylistSuccess have no effect.
   */
  @Override
  public void onPlayPlayList(Playlist playlist) { }

  @Override
  public void onPlaylistsListError(String reason) { }

  @Override
  public void onPlaylistsListSuccess(PlaylistsList playlistsList) { }

  @Override
  public void onPlaylistDetailsError(String reason) { }

  @Override
  public void onPlaylistDetailsSuccess(Playlist playlist) { }

  @Override
  public void onListKapsulesInPlaylistError(String reason) { }
}
