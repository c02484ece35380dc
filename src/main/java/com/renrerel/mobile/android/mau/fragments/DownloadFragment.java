/*
 * Lists downloaded kapsules from local storage and lets the user play, remove, re-download, pause,
 * resume or choose a resolution for them. onCreateView builds both lists and loads the first page
 * of downloaded items through LKapsuleListManager. It also registers an ExoPlayer DownloadManager
 * listener that redraws rows and starts or stops a once-a-second main-thread refresh while
 * downloads run. The field kapTile carries the kapsule an action targets from the user's tap to
 * the later callback that uses it, so it must be set before remove, re-download, resolution choice
 * or a download-URL success arrives. Play and download requests go to the parent listener passed
 * to the constructor; this fragment itself only deletes, pauses and clears stop reasons.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Count;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.Playlist;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.download.listeners.IKapsuleDownloadListener;
import com.renrerel.android.kapsule.download.pojos.KapsuleDownloadResponse;
import com.renrerel.android.kapsule.download.requests.GetDownloadUrlRequest;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.common.ui.adapters.ResolutionListAdapter;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.IShowKapsulesListListener;
import com.renrerel.common.ui.listeners.OnResolutionSelect;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.DownloadListAdapter;
import com.renrerel.mobile.android.mau.api.listeners.DownloadListListener;
import com.renrerel.mobile.android.maulib.core.DemoDownloadService;
import com.renrerel.mobile.android.maulib.kapsule.list.local.LKapsuleListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends BaseFragment implements DownloadListListener, IKapsuleListListener, IKapsuleTileAdapterListener, View.OnClickListener, IKapsuleDownloadListener, OnResolutionSelect {

    private String TAG = DownloadFragment.class.getName();
    private RecyclerView                downloadRecycleView;
    /**
     * The same list instance is handed to DownloadListAdapter, so every change here must be
     * followed by notifyDataSetChanged for the rows to match.
     */
    private List<KPointContent>         downloadList;

    private DownloadListAdapter downloadListAdpater;

    private RecyclerView videoResolutionRecycleView;

    private IKPointKapsuleListListener kapsuleListListener;
    private String kapViewSource;
    private LKapsuleListManager     localListMgr;
    /**
     * The kapsule the current action targets. onClickMoreOption, showResolutionScreen,
     * getOfflineUrl and onResumeDownload write it; the remove and re-download buttons,
     * onResolutionSelected and onKapsuleDownloadSuccess read it.
     */
    private Kapsule kapTile;
    /**
     * Main-looper handler created lazily by startupdate. One instance is reused, so update can
     * cancel every pending refresh with a single removeCallbacksAndMessages call.
     */
    private Handler handlerForDownloadUI;
    private RelativeLayout moreOptionLayout;
    private TextView removeText;
    private TextView reDownload;
    private TextView noVideoFoundTexxt;
    private CardView cancelDownloadResolutionCardView;
    private CardView cancelDownloadResolutionCardView1;
    private ArrayList<Integer> resolutionList;
    private ResolutionListAdapter resolutionListAdapter;
    private RelativeLayout selecteResolutionForVideoLayout;
    /**
     * Kept so onDestroyView can unregister this same instance from the download manager.
     */
    private DownloadManager.Listener downloadManagerListener;

    public DownloadFragment() {
        // required empty constructor
    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent kPointSettingsChangedEvent) {

    }

    /**
     * Only the list listener is stored. When it is null, play, re-download and resolution actions
     * log a warning and do nothing.
     */
    public DownloadFragment(BaseKLibUtil.KapsuleListType eListType,
                          IKPointKapsuleListListener kapsuleListListener,
                          IShowKapsulesListListener showKapsulesListListener,
                          String selectedChannelId) {
        this.kapsuleListListener = kapsuleListListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View inflate = inflater.inflate(R.layout.fragment_download, container, false);
        moreOptionLayout = inflate.findViewById(R.id.moreOptionLayout);
        removeText = inflate.findViewById(R.id.remove);
        removeText.setOnClickListener(this);
        noVideoFoundTexxt = inflate.findViewById(R.id.noVideoFoundTexxt);
        reDownload = inflate.findViewById(R.id.reDownload);
        reDownload.setOnClickListener(this);

        downloadList = new ArrayList<>();
        downloadRecycleView = inflate.findViewById(R.id.uploadStatusRecycleView);
        downloadListAdpater = new DownloadListAdapter(getContext(), downloadList,mauManager,this,this);
        downloadRecycleView.setAdapter(downloadListAdpater);
        downloadRecycleView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL, false));
        // The list and adapter must exist before this call, because onKapsuleListResult writes
        // into downloadList and notifies downloadListAdpater. The call also creates localListMgr,
        // which refreshFragment reuses.
        getOfflineKapsuleList();
        cancelDownloadResolutionCardView = inflate.findViewById(R.id.cancelDownloadResolutionCardView);
        cancelDownloadResolutionCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreOptionLayout.setVisibility(View.GONE);
            }
        });
        // Starts the periodic row refresh at once if downloads are already running when the view
        // is created.
        startupdate();
        downloadManagerListener = new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged( DownloadManager downloadManager,  Download download, Exception finalException) {
                // Every state or progress change redraws all rows. Completed, stopped and failed
                // states call update, which cancels the periodic refresh once no current downloads
                // remain. A downloading state starts the refresh.
                downloadListAdpater.notifyDataSetChanged();
                if(download.state == Download.STATE_COMPLETED || download.state == Download.STATE_STOPPED || download.state == Download.STATE_FAILED) {
                    update();
                }
                if(download.state == Download.STATE_DOWNLOADING){
                    startupdate();
                }
            }
        };
        mauManager.getDownloadManager().addListener(downloadManagerListener);
        selecteResolutionForVideoLayout = inflate.findViewById(R.id.selecteResolutionForVideoLayout);
        resolutionList = new ArrayList<>();
        videoResolutionRecycleView = inflate.findViewById(R.id.videoResolutionRecycleView);
        // The resolution list starts empty and is filled by showResolutionScreen before the picker
        // is shown.
        resolutionListAdapter = new ResolutionListAdapter(kpointConfig.getApplicationContext(), resolutionList,this,false);
        videoResolutionRecycleView.setAdapter(resolutionListAdapter);
        videoResolutionRecycleView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), RecyclerView.VERTICAL, false));
        cancelDownloadResolutionCardView1 = inflate.findViewById(R.id.cancelDownloadResolutionCardView1);
        cancelDownloadResolutionCardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecteResolutionForVideoLayout.setVisibility(View.GONE);
            }
        });

        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Unregistering keeps download callbacks from touching this fragment's views after they
        // are destroyed. Nulling the field makes a second pass do nothing.
        if (downloadManagerListener != null && mauManager != null) {
            mauManager.getDownloadManager().removeListener(downloadManagerListener);
            downloadManagerListener = null;
        }
        super.onDestroyView();
    }

    private void deleteKapsule(Kapsule kapTile) {
        IKPointStorageManager storageMgr = mauManager.getStorageManager();

        try {
            // The download is removed by kapsule id, the same id used as the download request id
            // elsewhere, before the stored kapsule is deleted; the list is then reloaded. If a
            // KPointApiException is thrown, the reload is skipped and a dialog names the kapsule.
            mauManager.getDownloadManager().removeDownload(kapTile.getKapsule_id());
            storageMgr.deleteKapsule(kapTile);
            refreshFragment();
        } catch (KPointApiException e) {
            showSimpleDialog("Can not delete kapsule " + kapTile.getDisplayname());
            Log.e(TAG, "Can not delete kapsule " + kapTile);
        }
    }

    private void getOfflineKapsuleList() {
        localListMgr = new LKapsuleListManager(mauManager);

        try {
            // Requests the Downloaded list from offset 0 with this fragment as the listener, so
            // the results arrive in onKapsuleListResult. Failures are only printed.
            localListMgr.getKapsules(BaseKLibUtil.KapsuleListType.Downloaded,"",0,10,this,"","");
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKapsuleListResult(List<KPointContent> kapsules, long offset, long totalCount,
                                    BaseKLibUtil.KapsuleListType listType, Count count) {

        // Offset 0 marks a fresh load, so old rows are dropped. Later pages are inserted at their
        // offset, which must not exceed the current list size or addAll throws
        // IndexOutOfBoundsException. For example, after a first page of 10 rows, a page with
        // offset 10 appends at the end.
        if (offset == 0) {
            downloadList.clear();
        }
        downloadList.addAll((int)offset, kapsules);
        downloadListAdpater.notifyDataSetChanged();
        // An empty list hides the RecyclerView and shows the no-video text; any rows reverse that.
        if(downloadList.size() == 0) {
            downloadRecycleView.setVisibility(View.GONE);
            noVideoFoundTexxt.setVisibility(View.VISIBLE);
        } else {
            downloadRecycleView.setVisibility(View.VISIBLE);
            noVideoFoundTexxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKapsuleListError(String error) {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    private void initLocalValiables() {
        // Clears the rows and redraws so the list is blank while a reload is pending. The adapter
        // null check covers calls made before onCreateView.
        resetKapList();
        if (downloadListAdpater != null) {
            downloadListAdpater.notifyDataSetChanged();
        }
    }

    // Builds the list of offered resolutions from the "video.res.*" keys and shows the picker
    private void showResolutionScreen(Map<String, Object> resolutionMap, Kapsule kapInfo, Bitmap bitmap) {
        // Remembered so that onResolutionSelected downloads this kapsule.
        kapTile = kapInfo;
        resolutionList.clear();
        for (Map.Entry<String, Object> entry : resolutionMap.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            if (entry.getKey().startsWith("video.res")) {
                // split takes a regex in which each dot matches any character. A key such as
                // "video.res.720" yields "" and "720", and the second part is parsed; a
                // non-numeric suffix throws NumberFormatException.
                String[] parts = entry.getKey().split("video.res.");
                resolutionList.add(Integer.parseInt(parts[1]));
            }
        }
        // With no resolution keys, only 240 is offered. Otherwise the list is sorted highest
        // first, and when the highest is 240, 360, 480 or 720, the next step up is added at the
        // top. For example, keys for 360 and 240 give [480, 360, 240], while a highest of 1080
        // adds nothing.
        if (resolutionList.size() == 0) {
            resolutionList.add(240);
        } else {
            Collections.sort(resolutionList, Collections.reverseOrder());
            int highest = resolutionList.get(0);
            if (highest == 240) {
                resolutionList.add(0, 360);
            } else if (highest == 360) {
                resolutionList.add(0, 480);
            } else if (highest == 480) {
                resolutionList.add(0, 720);
            } else if (highest == 720) {
                resolutionList.add(0, 1080);
            }
        }
        selecteResolutionForVideoLayout.setVisibility(View.VISIBLE);
        resolutionListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayKapsule(Kapsule kapsuleData, int kapsulePosition,
                              BaseKLibUtil.KapsuleListType listType) {

        if (kapsuleListListener == null) {
            Log.w(TAG, "onPlayKapsule: kapsule list listener is not set");
            return;
        }

        // Marks the play as coming from local storage and forwards it with the row position and
        // the Downloaded list type.
        kapViewSource = "local";
        kapsuleListListener.onPlayKapsule(kapsuleData, kapViewSource, null,
                -1 , null, null, kapsulePosition, false,
                -1, BaseKLibUtil.KapsuleListType.Downloaded, null);
    }

    @Override
    public void onKapsuleDownloadStart(Kapsule kapData) {

    }

    @Override
    public void onKapsuleDownloadProgress(Kapsule object, int progress) {
    }

    @Override
    public void onKapsuleDownloadSuccess(KapsuleDownloadResponse response) {
        // Clearing the stop reason back to STOP_REASON_NONE for kapTile's id lets the download
        // service resume that download. kapTile was set by getOfflineUrl before the request was
        // sent.
        DownloadService.sendSetStopReason(mauManager.getApplicationContext(), DemoDownloadService.class,kapTile.getKapsule_id(), Download.STOP_REASON_NONE, false);

    }

    @Override
    public void stopDownload(Kapsule kapTile) {

        deleteKapsule(kapTile);
    }

    @Override
    public void onKapsuleDownloadSuccess(String downloadedPath, Kapsule kapObj) {

    }

    @Override
    public void onKapsuleDownloadFailed(int errorCode, String errorMsg, Kapsule kapObj, boolean isCancelled) {

    }

    @Override
    public void onKapsuleDownloadCancelled(Kapsule kapTile) {

    }

    @Override
    public void onKapsuleDownloadFailed( KPointErrorCode errorCode,  Kapsule kapObj, boolean isRetry, boolean isCancelled) {

    }

    @Override
    public void onResumeDownload(Kapsule kapTile) {

        // Reloads the kapsule from the content provider, then requests its offline URL. The actual
        // resume happens in onKapsuleDownloadSuccess once that request succeeds; errors are only
        // printed.
        this.kapTile =  CPHelper.readkapsuleFromProvider(kapTile.getKapsule_id(),kpointConfig);
        try {
            getOfflineUrl(this.kapTile);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseDownload(Kapsule kapTile){

        // Any non-zero stop reason makes the download service hold this download until the reason
        // is cleared back to none.
        DownloadService.sendSetStopReason(mauManager.getApplicationContext(), DemoDownloadService.class,kapTile.getKapsule_id(), 1, false);
    }

    /**
     * Reads every row of the download-queue provider into a map keyed by kapsule id (column 1),
     * holding its status (column 2) and progress (column 3); column 0 is only logged. An empty
     * cursor yields an empty map, and a repeated kapsule id keeps the last row's values.
     */
    public Map<String, Map<String, Object>> readDownloadQueueFromCP() {

        Map<String, Map<String, Object>>
                downloadQueueDisplayMap = new HashMap<>();

        ContentResolver cr = kpointConfig.getApplicationContext().getContentResolver();
        Cursor curCpEntries = cr.query(KPointContentProvider.DQ_CONTENT_URI,
                KPointContentProvider.downloadQueueColumns, null, null, null, null);

        curCpEntries.moveToFirst();

        while (!curCpEntries.isAfterLast()) {

            String kapId = curCpEntries.getString(1);
            String status = curCpEntries.getString(2);
            int progress = curCpEntries.getInt(3);
            curCpEntries.getInt(5);
            curCpEntries.getInt(4);
            Log.i(TAG, "Download Entry : " + curCpEntries.getLong(0) + " , "
                    + curCpEntries.getString(1) + " , "
                    + curCpEntries.getString(2) + " , "
                    + curCpEntries.getInt(3) + " , "
                    + curCpEntries.getInt(4) + " , "
                    + curCpEntries.getInt(5));

            // The current row's values are already in local variables, so advancing here, before
            // the map entry is built, does not change what is stored.
            curCpEntries.moveToNext();

            Map<String, Object> myDownloadStatus = new HashMap<>();
            myDownloadStatus.put("status", status);
            myDownloadStatus.put("progress", progress);
            downloadQueueDisplayMap.put(kapId, myDownloadStatus);
        }
        curCpEntries.close();
        return downloadQueueDisplayMap;
    }
    public void resetKapList() {
        downloadList.clear();
    }
    @Override
    public void onClickMoreOption(Kapsule kapsule) {
        // Shows the remove/re-download panel and records which kapsule those buttons act on.
        moreOptionLayout.setVisibility(View.VISIBLE);
        this.kapTile = kapsule;
    }

    @Override
    public void onShowContextMenu(View view, Kapsule kapInfo,
                                  Bitmap bitmap, Channel channel, boolean isHighlighsVisible, int selectedPlaylistId) {
        // Ignore this callback in MAU
    }

    @Override
    public void onShowHighlights(Kapsule _kapInfo, Channel _channel) {
        // Ignore this callback in MAU
    }

    @Override
    public void onPlayPlayList(Playlist playlist) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remove) {
            moreOptionLayout.setVisibility(View.GONE);
            // Deletion runs only from the positive dialog button; the negative button does
            // nothing.
            showDialogWithListeners(getString(com.renrerel.common.ui.R.string.delete_kapsule_confirmation_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteKapsule(kapTile);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null, true);
        } else if( v.getId() == R.id.reDownload){
            moreOptionLayout.setVisibility(View.GONE);
            if (kapsuleListListener == null) {
                Log.w(TAG, "onClick: kapsule list listener is not set");
                return;
            }
            // Re-download first deletes the local copy, then asks the parent listener to download
            // the same kapsule at its stored resolution. The list reloads after 3000 ms so the new
            // entry can show up.
            deleteKapsule(kapTile);
            kapsuleListListener.downloadKapsule(kapTile, null, false, null, kapTile.getResolution());
            // A Handler built without a looper binds to the calling thread's looper, here the main
            // thread that runs onClick.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    refreshFragment();
                }
            }, 3000);
        }
    }
    public void refreshFragment(){
        // initializing list data again
        if(!isAdded()){
            resetKapList();
            return;
        }
        initLocalValiables();
        resetKapList();
        try {
            localListMgr.getKapsules(BaseKLibUtil.KapsuleListType.Downloaded,"",0,10,this,"","");
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResolutionSelected(int resolution) {
        // Hides the picker first. The download uses the kapTile set by showResolutionScreen and
        // passes the chosen number as text, so 720 becomes "720".
        selecteResolutionForVideoLayout.setVisibility(View.GONE);
        if (kapsuleListListener == null) {
            Log.w(TAG, "onResolutionSelected: kapsule list listener is not set");
            return;
        }
        Toast.makeText(getActivity(), "Downloading started...", Toast.LENGTH_LONG).show();
        kapsuleListListener.downloadKapsule(kapTile, null, false, null, String.valueOf(resolution));
    }


    public void getOfflineUrl(Kapsule kapInfo) throws KPointApiException {
        // A null kapsule or an empty URL throws KPointApiException before anything is sent.
        if (kapInfo == null) {
            Log.e(TAG, "getOfflineUrl: kapsule object is null");
            throw new KPointApiException(KPointErrorCode.INVALID_KAPSULE_OBJECT);
        }

        // Stored so that onKapsuleDownloadSuccess knows which download to resume.
        kapTile = kapInfo;
        Log.i(TAG, "lllllkkk Getting offline bundle url for " + kapInfo.getKapsule_id());
        String url = kpointConfig.getKPointRESTUrlManager()
                .getkPointKapusleOfflineURL(kapInfo.getKapsule_id());

        if (url == null || url.length() == 0) {
            Log.e(TAG, "getOfflineUrl(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }

        // The request sends the app id, device id, type hls, the resolution with "p" appended
        // ("720" becomes "720p") and the download token. Its result is delivered back to this
        // fragment, which is passed as the request's listener.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", kpointConfig.getKPointAppId());
        params.put("device_id", kpointConfig.getAndroidDeviceId());
        params.put("type", "hls");
        params.put("res", kapInfo.getResolution() + "p");
        params.put("download_token", kapInfo.getDownloadToken());
        new GetDownloadUrlRequest(this).submitRequest(kpointConfig, url, params,null);
    }
    private void startupdate() {
            // Runs only while the download manager reports current downloads. It posts a
            // main-thread task that calls update every 1000 ms and reposts itself, until update
            // finds no current downloads and removes all callbacks.
            if (mauManager != null && mauManager.getDownloadManager().getCurrentDownloads().size() > 0) {
                new Kapsule().withKapsule_id(mauManager.getDownloadManager().getCurrentDownloads().get(0).request.id);

                    if (handlerForDownloadUI == null) {
                        handlerForDownloadUI = new Handler(Looper.getMainLooper());
                    }

                    handlerForDownloadUI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            update();
                            handlerForDownloadUI.postDelayed(this, 1000);
                        }
                    }, 1000);
            }
    }
    private void update() {

        // Redraws the rows while downloads are current. Once none remain, it cancels the pending
        // refresh tasks, which ends the loop started by startupdate.
        if (mauManager != null && mauManager.getDownloadManager().getCurrentDownloads().size() > 0) {
                downloadListAdpater.notifyDataSetChanged();
            } else if (handlerForDownloadUI != null) {
                handlerForDownloadUI.removeCallbacksAndMessages(null);
            }
    }

}
