/*
 * Lists pending uploads read from a content provider, shows each with its percent done, and lets
 * the user cancel, pause or resume them. Each provider row carries a status string ("uploading",
 * "wait", "resume" or "cancel"), and the code keeps at most one row marked "uploading" by this
 * fragment: a resume asked for while another upload is running is stored as "resume" and queued.
 * After a cancel or pause, checkIfAnyUploadIsInWaitState rereads the provider and starts one
 * queued row through startNextUpload if nothing is uploading. Progress reaches the list through
 * the FileUploadListener callbacks, which the fragment registers for with VideoToKapsuleManager in
 * onCreateView.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.UploadStatus;
import com.renrerel.android.kapsule.create.core.VideoToKapsuleManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.UploadStatusAdpater;
import com.renrerel.mobile.android.mau.api.listeners.UploadStatusListener;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadStatusFragment extends BaseFragment implements UploadStatusListener, FileUploadListener {
    private static final String TAG = UploadStatusFragment.class.getName();
    RecyclerView uploadRecyclerView;
    /**
     * The manager given to the constructor, used for the upload manager, config and storage
     * manager; null if the no-argument constructor was used.
     */
    IMauManager mauManager2;
    UploadStatusAdpater uploadAdapter;
    /**
     * Rows shown by the adapter; positions passed back in onCancelUploadSelected index into this
     * list.
     */
    private List<UploadStatus> uploadList;
    private IKPointKapsuleListListener kapsuleListListener;

    /**
     * Leaves the manager and listener null, so onCreateView and the upload actions need the
     * two-argument constructor.
     */
    public UploadStatusFragment() {
    }

    public UploadStatusFragment(IMauManager iMauManager, IKPointKapsuleListListener kapsuleListListener) {
        super(iMauManager);
        this.mauManager2 = iMauManager;
        this.kapsuleListListener = kapsuleListListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload_status, container, false);
        uploadList = new ArrayList<>();
        Map<String, Map<String, Object>> map = readDownloadQueueFromCP();
        // The queue map is a HashMap, so rows appear in hash order, not the provider's row order.
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            String key = entry.getKey();
            String status = (String) entry.getValue().get("status");
            String path = (String) entry.getValue().get("path");
            String title = (String) entry.getValue().get("title");
            int totalChunks = (int) entry.getValue().get("totalchunks");
            int uploadedChunks = (int) entry.getValue().get("uploadedchunks");
            // Percent uses integer division: 3 of 8 chunks gives 300 / 8 = 37.
            uploadList.add(new UploadStatus(key, title, path, status, (String) entry.getValue().get("videoD"), uploadedChunks * 100 / totalChunks));
        }
        uploadRecyclerView = rootView.findViewById(R.id.uploadStatusRecycleView);
        uploadAdapter = new UploadStatusAdpater(mauManager2.getKPointConfig(), uploadList, this);
        uploadRecyclerView.setAdapter(uploadAdapter);
        uploadRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //Adding upload listener
        VideoToKapsuleManager.getInstance(mauManager2.getKPointConfig()).addDownloadProgressOnViewListener(this);

        return rootView;
    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent kPointSettingsChangedEvent) {
    }

    @Override
    public void onCancelUploadSelected(final UploadStatus uploadStatus, final int position) {
        // The upload is paused before the dialog opens; Yes cancels it and Continue Uploading goes
        // through onResumeUploadSelected, which restarts it or queues it.
        mauManager2.getV2KManager().pauseOrResumeUpload(true, UploadStatusFragment.this, uploadStatus.getKey());
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Uploading will be stop and video will remove from list \n Are you sure you want to cancel upload?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mauManager2.getV2KManager().cancelUpload();
                        // Removes by the position captured when the dialog was built, so the list
                        // must not have changed in between.
                        uploadList.remove(position);
                        uploadAdapter.notifyDataSetChanged();
                        updateUploadStatus("cancel", uploadStatus.getKey());
                        // The row is deleted before the queue check below, so the cancelled upload
                        // is not counted or restarted.
                        deleteFromCP(uploadStatus.getKey());
                        checkIfAnyUploadIsInWaitState();
                    }
                })
                .setNegativeButton("Continue Uploading", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onResumeUploadSelected(uploadStatus);
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }

    @Override
    public void onResumeUploadSelected(UploadStatus uploadStatus) {
        // Only a row whose stored status is "uploading" blocks an immediate start; rows in any
        // other state are ignored.
        boolean isUploadingFound = false;
        Map<String, Map<String, Object>> map = readDownloadQueueFromCP();

        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            String key = entry.getKey();
            if (((String) entry.getValue().get("status")).equalsIgnoreCase("uploading")) {
                isUploadingFound = true;
            }
        }
        if (!isUploadingFound) {
            // Restarts with the resume flag true and marks the row "uploading" so later checks see
            // a running upload.
            this.kapsuleListListener.uploadKapsule(uploadStatus.getUploadPath(), uploadStatus.getTitle(), uploadStatus.getDescription(), true, uploadStatus.getKey());
            ContentValues args = new ContentValues();
            String rowIdStr = uploadStatus.getKey();
            String uri = "content://com.renrerel.android.provider/uploads/" + rowIdStr;
            args.put("status", "uploading");
            if (kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(uri), args, null, null) == 0) {
                Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
            } else {
                Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
            }
        } else {
            ContentValues args = new ContentValues();
            String rowIdStr = uploadStatus.getKey();
            String uri = "content://com.renrerel.android.provider/uploads/" + rowIdStr;
            // Another upload is running, so the row is stored as "resume" for
            // checkIfAnyUploadIsInWaitState to pick up later.
            args.put("status", "resume");
            if (kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(uri), args, null, null) == 0) {
                Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
            } else {
                Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
            }
            Toast.makeText(getContext(), "Added in queue", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPausedUploadSelected(UploadStatus uploadStatus) {
        // Pauses the selected upload, then lets a queued row start if no row is still marked
        // "uploading".
        mauManager2.getV2KManager().pauseOrResumeUpload(true, UploadStatusFragment.this, uploadStatus.getKey());
        checkIfAnyUploadIsInWaitState();
    }

    @Override
    public void onNetworkUnavailable() {
    }

    @Override
    public void onFileUploadProgress(long uplaodedChunks, long totalChunks, String uploadKey) {

    }

    @Override
    public void onFileUploadSuccess(int uploadedChunks, int totalChunks, String uploadKey) {
        // Scans the whole list without stopping, so every row with a matching key is updated.
        for (int i = 0; i < uploadList.size(); i++) {
            if (uploadList.get(i).getKey().equals(uploadKey)) {
                // Percent is uploadedChunks * 100 / totalChunks (5 of 10 gives 50); if either
                // count is zero the row is shown as 100.
                if (uploadedChunks != 0 && totalChunks != 0)
                    uploadList.get(i).setUploadPercent(uploadedChunks * 100 / totalChunks);
                else
                    uploadList.get(i).setUploadPercent(100);
            }
        }
        uploadAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilePaused(String uploadKey) {

    }

    @Override
    public void onFileUploadFail(String errorMessage, String uploadKey) {

    }

    @Override
    public void onFileCancelUpload(String uploadKey) {

    }

    /**
     * Returns every provider row as a map keyed by the value in column 1; a repeated key keeps
     * only the last row read.
     */
    public Map<String, Map<String, Object>> readDownloadQueueFromCP() {
        Map<String, Map<String, Object>> dlqMap = new HashMap<>();

        Cursor cursor = kpointConfig.getApplicationContext().getContentResolver().query(
                KPointContentProvider.UQ_CONTENT_URI, KPointContentProvider.uploadQueueColumns, null, null,
                null, null);
        // On an empty cursor isAfterLast is true at once, so the loop is skipped and an empty map
        // is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String uri = cursor.getString(1);
            // Column indexes: 2 path, 3 title, 4 description, 5 uploaded chunks, 6 total chunks,
            // 11 status; changing uploadQueueColumns would shift them.
            String status = cursor.getString(11);
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("status", status);
            itemMap.put("path", cursor.getString(2));
            itemMap.put("title", cursor.getString(3));
            itemMap.put("videoD", cursor.getString(4));
            // Chunk counts are stored as boxed Integers because onCreateView casts them back to
            // int.
            itemMap.put("uploadedchunks", cursor.getInt(5));
            itemMap.put("totalchunks", cursor.getInt(6));
            dlqMap.put(uri, itemMap);
            cursor.moveToNext();
        }
        cursor.close();
        return dlqMap;
    }


    /**
     * Sets only the status column of one row, addressed as the uploads URI plus the key; an update
     * count of zero is logged as a failure and not otherwise handled.
     */
    private void updateUploadStatus(String status, String key) {
        ContentValues args = new ContentValues();
        String rowIdStr = key;
        String uri = "content://com.renrerel.android.provider/uploads/" + rowIdStr;
        args.put("status", status);
        if (kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(uri), args, null, null) == 0) {
            Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
        } else {
            Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
        }
    }


    /**
     * A "wait" row starts from the beginning (resume flag false) and a "resume" row continues
     * (flag true); both are then marked "uploading", and a row in any other status is left alone.
     */
    private void startNextUpload(Map.Entry<String, Map<String, Object>> objectEntry) {
        if (objectEntry.getValue().get("status").equals("wait")) {
            // A missing description is sent as an empty string rather than null.
            String desc = "";
            if (objectEntry.getValue().get("videoD") != null) {
                desc = objectEntry.getValue().get("videoD").toString();
            }
            kapsuleListListener.uploadKapsule(objectEntry.getValue().get("path").toString(), objectEntry.getValue().get("title").toString(), desc, false, objectEntry.getKey());
            ContentValues args = new ContentValues();
            String rowIdStr = objectEntry.getKey();
            String uri = "content://com.renrerel.android.provider/uploads/" + rowIdStr;
            args.put("status", "uploading");
            if (kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(uri), args, null, null) == 0) {
                Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
            } else {
                Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
            }
        } else if (objectEntry.getValue().get("status").equals("resume")) {
            String desc = "";
            if (objectEntry.getValue().get("videoD") != null) {
                desc = objectEntry.getValue().get("videoD").toString();
            }
            kapsuleListListener.uploadKapsule(objectEntry.getValue().get("path").toString(), objectEntry.getValue().get("title").toString(), desc, true, objectEntry.getKey());
            ContentValues args = new ContentValues();
            String rowIdStr = objectEntry.getKey();
            String uri = "content://com.renrerel.android.provider/uploads/" + rowIdStr;
            args.put("status", "uploading");
            if (kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(uri), args, null, null) == 0) {
                Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
            } else {
                Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
            }
        }
    }

    /**
     * Starts at most one queued upload, and only when no row is marked "uploading", which keeps a
     * single upload running.
     */
    private void checkIfAnyUploadIsInWaitState() {
        boolean isUploadingFound = false;
        Map<String, Map<String, Object>> map = readDownloadQueueFromCP();
        Map<String, Map<String, Object>> waitMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : map.entrySet()) {
            String key = entry.getKey();
            String status = (String) entry.getValue().get("status");
            // Matching ignores case here, while startNextUpload compares exactly, so a status such
            // as "Wait" is collected but not started there.
            if (status.equalsIgnoreCase("wait") || status.equalsIgnoreCase("resume")) {
                waitMap.put(key, entry.getValue());
            }
            if (status.equalsIgnoreCase("uploading")) {
                isUploadingFound = true;
            }
        }
        if (waitMap.size() > 0 && !isUploadingFound) {
            // Picks the first entry in HashMap iteration order, not the oldest queued row.
            Map.Entry<String, Map<String, Object>> entry = waitMap.entrySet().iterator().next();
            startNextUpload(entry);
        }
    }

    /**
     * Removes the provider row and then asks the storage manager to delete the stored upload file;
     * a storage failure is printed and does not undo the row deletion.
     */
    private void deleteFromCP(String key) {
        String uri = "content://com.renrerel.android.provider/uploads/" + key;
        if (kpointConfig.getApplicationContext().getContentResolver().delete(Uri.parse(uri), null, null) == 0) {
            Log.i(TAG, "removedEntryFromDownloadQueue: Failed to remove ");
        } else {
            Log.i(TAG, "removedEntryFromDownloadQueue: removed successfully ");
        }
        try {
            mauManager2.getStorageManager().deleteUploadFile(key);

        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }

}
