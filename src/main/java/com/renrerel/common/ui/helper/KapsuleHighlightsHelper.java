/*
 * Fetches the bookmarks (highlights) of one kapsule and shows them in a dialog with a horizontal
 * list, from which a chosen highlight can be played from its offset or shared.
 * showKapsuleHighlights must run first: it creates the adapter over the shared kapHighlightsList,
 * starts the fetch through KapsuleArtifactsHelper with this helper as the listener, and builds the
 * dialog without showing it. The fetch result arrives in onFetchArtifactSuccess or
 * onFetchArtifactFailure. On success the list is replaced and the adapter notified, and then on
 * the UI thread either the dialog is shown or, if nothing came back, a toast appears. The adapter
 * is given this helper, and the select and share methods act on a chosen bookmark.
 */
package com.renrerel.common.ui.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.pojos.Channel;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.basekvlib.interfaces.IKapsuleArtifactsManager;
import com.renrerel.android.basekvlib.listeners.IKapsuleArtifactsListener;
import com.renrerel.android.kapsule.view.helpers.KapsuleArtifactsHelper;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleBookmark;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.adapters.KapsuleHighlightsAdapter;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.List;

public class KapsuleHighlightsHelper implements IKapsuleArtifactsListener
{
    private static final String TAG = KapsuleHighlightsHelper.class.getName();

    private IMauManager mauMgr;
    private Activity activity;

    private Kapsule kapsule;
    private KapsuleHighlightsAdapter kapHighlightsAdapter;

    private AlertDialog mKapHighlightsMatDialog;
    /**
     * Owned here and passed by reference to the adapter, so clearing and refilling it changes what
     * the adapter shows once it is notified.
     */
    private List<KapsuleBookmark> kapHighlightsList = new ArrayList<KapsuleBookmark>();
    private IKPointKapsuleListListener kapsuleListListener;
    /**
     * The value -1 means playback did not start from a playlist; any other value marks it as
     * coming from that playlist. For example, 12 gives isDefaultFromPlayList true.
     */
    private int playlistID;
    private Channel channel ;

    public KapsuleHighlightsHelper(IMauManager mauMgr, Activity act, Kapsule kapsule, IKPointKapsuleListListener kapsListListener, int plylistID,Channel channel)
    {
        this.mauMgr = mauMgr;
        this.activity = act;
        this.kapsule = kapsule;
        this.kapsuleListListener = kapsListListener;
        this.playlistID = plylistID;
        this.channel = channel;
    }

    @Override
    public void onAddArtifactFailure(String errMsg, IKapsuleArtifactsManager.KapsuleArtifactType kabArtifactType)
    {

    }

    @Override
    public void onAddArtifactSuccess(Object responseData, IKapsuleArtifactsManager.KapsuleArtifactType kabArtifactType, int position)
    {

    }

    /**
     * Only bookmark fetch errors are reported to the user; failures for other artifact types are
     * ignored.
     */
    @Override
    public void onFetchArtifactFailure(String errMsg, IKapsuleArtifactsManager.KapsuleArtifactType kabArtifactType)
    {
        switch (kabArtifactType)
        {
            case ArtifactBookmark:

                onKapsuleBookmarksError(errMsg);
                break;

            default:
                break;
        }
    }

    /**
     * The cast assumes a bookmark response is a List<KapsuleBookmark>; other artifact types are
     * ignored.
     */
    @Override
    public void onFetchArtifactSuccess(Object responseData, IKapsuleArtifactsManager.KapsuleArtifactType kabArtifactType)
    {
        switch (kabArtifactType)
        {
            case ArtifactBookmark:

                onKapsuleBookmarksSuccess((List<KapsuleBookmark>) responseData);

                break;
            default:
                break;
        }
    }

    public void onKapsuleBookmarksError(String errMsg)
    {
        this.activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(activity, "Failed to fetch highlights..", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Relies on showKapsuleHighlights having created kapHighlightsAdapter and
     * mKapHighlightsMatDialog. Because the list was just cleared, adding at index 0 is the same as
     * appending, so the list ends up holding exactly the new results.
     */
    public void onKapsuleBookmarksSuccess(List<KapsuleBookmark> ksBookmarks)
    {
        this.kapHighlightsList.clear();
        kapHighlightsList.addAll(0, ksBookmarks);

        kapHighlightsAdapter.notifyDataSetChanged();

        this.activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (kapHighlightsList == null || kapHighlightsList.size() == 0)
                {
                    Toast.makeText(activity, "No highlights present..", Toast.LENGTH_LONG).show();
                }
                else
                {
                    mKapHighlightsMatDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing without a kapsule list listener. Otherwise it starts playback at the bookmark's
     * offset and then closes the highlights dialog if one exists.
     */
    public void onSelectKapsuleHighlight(KapsuleBookmark kapsuleBookmark)
    {

        if (this.kapsuleListListener == null)
        {
            return;
        }

        boolean isDefaultFromPlayList = (playlistID != -1);

        // The bookmark's relative offset, cast to int, becomes the start position; the remaining
        // arguments are fixed values apart from channel and playlist.
        kapsuleListListener.onPlayKapsule(this.kapsule, "dir", null, -1, null, channel,(int)kapsuleBookmark.getRel_offset(),isDefaultFromPlayList,playlistID, null, null);

        if(mKapHighlightsMatDialog != null)
        {
            mKapHighlightsMatDialog.dismiss();
        }
    }

    public void onShareKapsuleHighlight(KapsuleBookmark kapsuleBookmark)
    {
        // The share link is the bookmark URL followed by a slash and the relative offset divided
        // by 1000.
        String kapShareURL = kapsuleBookmark.getUrl() + "/" + kapsuleBookmark.getRel_offset()/1000;
        BaseKLibUtil.shareKapsule(this.kapsule, kapShareURL, kapsuleBookmark.getText(), this.mauMgr.getKPointConfig(),false);
    }

    public void showKapsuleHighlights(String kapsuleParaName)
    {
        // Returns without fetching or building a dialog when there is no activity.
        if (this.activity == null)
        {
            return;
        }

        LayoutInflater kapHighlightsInflater = LayoutInflater.from(this.activity);
        if (kapHighlightsInflater == null)
        {
            return;
        }
        
        // Only the RecyclerView is kept; it is detached from the inflated layout so it can become
        // the dialog's content view.
        LinearLayout mKapHighlightsLayout = (LinearLayout) kapHighlightsInflater.inflate(R.layout.hightlight_list_view, null);
        RecyclerView kapHighlightsListView = (RecyclerView) mKapHighlightsLayout.findViewById(R.id.kpoint_kapsule_search_artifact_listview);
        mKapHighlightsLayout.removeAllViews();
        mKapHighlightsLayout.removeAllViewsInLayout();

        // A new adapter is created on every call but over the same list, so callbacks always
        // update the latest adapter.
        kapHighlightsAdapter = new KapsuleHighlightsAdapter(this.mauMgr.getApplicationContext(), kapsule, kapHighlightsList, this, this.mauMgr.getKPointConfig());
        kapHighlightsListView.setAdapter(kapHighlightsAdapter);
        kapHighlightsListView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));

        //Fetch the bookmarks/highlights for the selected Kapsule
        KapsuleArtifactsHelper kapHighlightsArtifactsHelper = new KapsuleArtifactsHelper(
                this.kapsule,
                null,
                this,
                this.mauMgr.getKPointConfig());
        // A KPointApiException is only logged here, and the dialog is still built below.
        try
        {
            kapHighlightsArtifactsHelper.getKapsuleBookmarks(false);
        }
        catch (KPointApiException e)
        {
            Log.e(TAG, "onShowHighlights: failed to fetch highlights", e);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.kapsule.getDisplayname());
        builder.setIcon(R.drawable.kpoint_logo);
        builder.setView(kapHighlightsListView);
        // Resetting the adapter on dismiss keeps its state from carrying over to the next showing.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (kapHighlightsAdapter == null)
                {
                    return;
                }

                kapHighlightsAdapter.reset();
            }
        });

        // Created but not shown here; onKapsuleBookmarksSuccess shows it once highlights arrive.
        this.mKapHighlightsMatDialog = builder.create();
    }
}
