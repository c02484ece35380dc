/*
 * Uploads a local video file as a kapsule in 131072-byte chunks and keeps the upload resumable.
 * createKapsuleFromVideo either fetches an upload configuration from the media API or, when
 * resuming, rebuilds it from a JSON file saved under the upload key; the configuration callback
 * then starts the chunk loop. Each chunk's success callback records progress in the content
 * provider row and the saved JSON, then submits the next chunk, until the last one, when the chunk
 * prefix and count are posted back to the media API. That post's reply leads to a kapsule update
 * built from stored metadata, preceded by deleting the saved upload state. Pause and cancel only
 * set flags that the next chunk success checks.
 */
package com.renrerel.android.kapsule.create.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.interfaces.IKPointStorageManager;
import com.renrerel.android.baseklib.listeners.KapsuleUpdateListeners;
import com.renrerel.android.baseklib.requests.KapsuleUpdateRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.JsonUtil;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.android.kapsule.create.listeners.MediaConfigListener;
import com.renrerel.android.kapsule.create.pojos.MediaApiResponse;
import com.renrerel.android.kapsule.create.pojos.VToKResponse;
import com.renrerel.android.kapsule.create.requests.MediaConfigRequest;
import com.renrerel.android.kapsule.create.requests.VideoToKapsuleRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own chunk, media-config and kapsule-update requests and relays
 * outcomes to the caller's FileUploadListener, in most callbacks replacing the reported key with
 * its own field.
 */
public class VideoToKapsuleHelper implements FileUploadListener, MediaConfigListener, KapsuleUpdateListeners {

    private static final String TAG = VideoToKapsuleHelper.class.getName();
    private KPointConfig mConfig;
    private String mKapTitle;
    private String mKapDescription;
    private String mVideoFilePath;
    /**
     * Created once per run in uploadvideoToS3 with the total and already-uploaded chunk counts;
     * every chunk of that run is submitted through this one object.
     */
    VideoToKapsuleRequest uploadRequest;
    /**
     * Video length in bytes, read in uploadvideoToS3; uploadNextChunk needs it to size the final
     * chunk.
     */
    long fileSize;
    /**
     * Filled by readFileFromStorage only when resuming; uploadvideoToS3 reads its chuncksUploaded
     * entry to choose the restart chunk.
     */
    private Map<String, Object> mapFromCP;
    /**
     * Upload target: object key prefix, CDN URL, S3 URL and form parameters, taken from the media
     * API or rebuilt from the saved JSON on resume.
     */
    private MediaApiResponse uploadConfig;
    int submittedChunkCount = 0;
    /**
     * Set by pauseOrResumeUpload and checked in onFileUploadSuccess, which then stops submitting
     * chunks.
     */
    private boolean uploadPaused;
    private boolean isResume;
    /**
     * Upload key naming both the saved JSON file and the provider row; separate from
     * uploadConfig's key, which prefixes the chunk object names.
     */
    private String key;
    private FileUploadListener mFileUploadListener;
    private IKPointStorageManager storageMgr;
    private String uploadUrl;
    private JSONObject document;
    /**
     * Retries spent on the current chunk; reset to zero on every chunk success and at the start of
     * each run.
     */
    private int failedTried = 0;
    private KapsuleUpdateRequest kapsuleUpdateRequest;
    /**
     * Set by cancelUpload; stops progress writes and further chunks in onFileUploadSuccess.
     */
    private boolean uploadCancel = false;
    /**
     * True when resuming more than 24 hours after the upload started, or when the saved state
     * could not be read.
     */
    private boolean isUploadTokenExpire = false;



    /**
     * The storage manager obtained from config handles every read and write of the saved upload
     * JSON.
     */
    public VideoToKapsuleHelper(KPointConfig config, String kapTitle, String kapDescription, FileUploadListener callBack) {

        this.mConfig = config;
        this.mKapTitle = kapTitle;
        this.mKapDescription =kapDescription;
        this.mFileUploadListener = callBack;
        this.storageMgr = KPointStorageManager.getInstance(config);
        document = new JSONObject ();
    }

    /**
     * Leaves config, listener and storage manager null, so the upload methods need the
     * four-argument constructor.
     */
    public VideoToKapsuleHelper() {
    }

    private void uploadVideoToKpointServer() {
        Map<String, String> postParams = new HashMap<>();
        // If the Kapsule title is not set then file name will be taken
        if(mKapTitle==null || mKapTitle.length()==0){
            File uploadfile = new File(mVideoFilePath);
            String fileName = uploadfile.getName();
            // Without a title the name is the file name minus its extension, e.g. clip.mp4 gives
            // clip; a name with no dot makes substring throw.
            postParams.put("kapsule_name", fileName.substring(0,fileName.lastIndexOf(
                    ".")));
        }
        else{
        postParams.put("kapsule_name", mKapTitle);
        }
        if(mKapDescription!=null && mKapDescription.length()!=0){
        postParams.put("description", mKapDescription);
        }

    }


    /**
     * The file is opened only to learn its length. The chunk count is that length over 131072
     * rounded up, e.g. 300000 bytes gives 3 chunks. A resume restarts at the chunk after the saved
     * count; a fresh run starts at chunk 1 and then writes the saved JSON with status uploading.
     */
    private void uploadvideoToS3() {
        Map<String, String> postParams = new HashMap<>();
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(mVideoFilePath, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        fileSize = 0;
        try {
            fileSize = file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Resetting here gives the first chunk of this run the full two retries.
        failedTried = 0;
        if (isResume) {

            uploadRequest = new VideoToKapsuleRequest(this,(int) Math.ceil(fileSize / 131072.0),  (int) mapFromCP.get("chuncksUploaded"),key);

            uploadNextChunk((int) mapFromCP.get("chuncksUploaded") + 1, (int) Math.ceil(fileSize / 131072.0));

        } else {

            uploadRequest = new VideoToKapsuleRequest(this,(int) Math.ceil(fileSize / 131072.0),0, this.key);
            uploadNextChunk(1, (int) Math.ceil(fileSize / 131072.0));
            // The JSON records the config's key under "key" and the current time under
            // timeuploadstart, which later decides token expiry on resume.
            saveUploadQueueToCP(mVideoFilePath, mKapTitle, mKapDescription, 0, (int) Math.ceil(fileSize / 131072.0), uploadConfig.getS3url(), System.currentTimeMillis(), uploadConfig.getKey(), uploadConfig.getUploadcdn(),"uploading");
            readUpoadQueueFromCP();
            // Passing -1 writes only the status column, leaving the zero chunk count just saved
            // untouched.
            updateCP("uploading",-1, key);
        }

        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Asks the media API for record options; the reply arrives in onMediaConfigRecieved or
     * onMediaConfigFailed.
     */
    private void getMediaConfigToUploadVideo() {
        String mediaApiURL = mConfig
                .getKPointRESTUrlManager().getMediUrl();
        Map<String, String> param = new HashMap<>();
        param.put("method", "options");
        param.put("type", "record");
        new MediaConfigRequest(this).submitRequest(mConfig, mediaApiURL, param
                , "getMediaConfigToUploadVideoTAG");
    }

    /**
     * Runs after the last chunk to tell the media API where the chunks are. Chunk objects are
     * named data-0 to data-(n-1), so recording_chunk_count is the last index: 3 chunks post 2. The
     * reply reaches onMediaConfigPost.
     */
    private void postUploadUrlToKpoint(int totalChunks) {
        Map<String, String> param = new HashMap<>();
        if (mKapTitle != null && !(mKapTitle.length() == 0)) {
            param.put("kapsule_name", mKapTitle);
        } else {
            // Without a title the name comes from the path after its last slash, minus the
            // extension.
            String fileName = mVideoFilePath.substring(mVideoFilePath.lastIndexOf("/") + 1);
            param.put("kapsule_name", fileName.substring(0, fileName.lastIndexOf(".")));
        }
        if (mKapDescription != null && !(mKapDescription.length() == 0)) {
            param.put("description", mKapDescription);
        }
        // Null when the saved JSON holds no fileType entry.
        param.put("recording_file_type",getDataFromStorage(key,"fileType"));
        param.put("recording_chunk_s3prefix", uploadConfig.getS3url()+"data-" );
        param.put("recording_chunk_count", String.valueOf(totalChunks-1));

        String mediaApiURL = mConfig.getKPointRESTUrlManager().getMediUrl();
        new MediaConfigRequest(this).submitRequest(mConfig, mediaApiURL, param, "postS3FileUploadpathToKPointTAG");
    }

    /**
     * currentChunk is 1-based while the object name and byte offset use currentChunk-1. Every
     * chunk is 131072 bytes except the last, which takes the remainder: chunk 3 of a 300000-byte
     * file starts at 262144 and is 37856 bytes long.
     */
    private void uploadNextChunk(int currentChunk, int totalChunks) {
        Log.i("DEVLOG", "  " + currentChunk + "  " + totalChunks);
        long fileLenghth = ((totalChunks == currentChunk) ? (fileSize - (currentChunk - 1) * 131072)
                : 131072L);
        Map<String, String> postParams = new HashMap<>();
        // This local shadows the field and is the chunk's object key under the config's prefix.
        String key = uploadConfig.getKey() + ("data-" + (currentChunk - 1));
        postParams.put("key", key);
        // Added after "key", so a config parameter named key would replace it.
        postParams.putAll(uploadConfig.getParameters());
        postParams.put("name", "data-" + (currentChunk - 1));
        postParams.put("Filename", "data-" + (currentChunk - 1));
        Log.i("DEVLOG KEY", key);
        Log.i("DEVLOG cdn", uploadConfig.getUploadcdn());
        submittedChunkCount++;
        uploadRequest.submitRequest(mConfig, uploadConfig.getUploadcdn(), true, mVideoFilePath, postParams, "VideoToKapsuleRequestTAG", ((currentChunk - 1) * 131072), (int) fileLenghth);

    }

    /**
     * Reports failure once two retries are spent or the network is down, otherwise retries: with
     * failedTried at 0 or 1 it retries, at 2 it reports. The retry point comes from the saved
     * JSON, which updateCP keeps at the last completed chunk.
     */
    @Override
    public void onFileUploadFail(String reason, String key) {
        if (!(failedTried < 2 && isNetworkConnected())) {
            mFileUploadListener.onFileUploadFail(reason,this.key);
            return;
        } else {
            failedTried++;
        }

        // retry from the last uploaded chunk
        int chunksUploaded = Integer.parseInt(getDataFromStorage(this.key, "uploadedchunks"));
        // parseInt throws NumberFormatException if the saved JSON lacks either entry, since
        // getDataFromStorage then returns null.
        int chunksTotal = Integer.parseInt(getDataFromStorage(this.key, "totalchunks"));

        uploadNextChunk(chunksUploaded + 1, chunksTotal);
    }

    /**
     * The final chunk skips the progress write and listener call; completion is reported later
     * from the kapsule update callbacks. Pause and cancel take effect here, once the chunk in
     * flight finishes, because this callback submits the next chunk.
     */
    @Override
    public void onFileUploadSuccess(int currentChunk, int totalChunks, String key) {
        try {
            Log.i("DEVLOG Success ", "  " + currentChunk + "  " + totalChunks);
            failedTried = 0;
            if ((currentChunk == totalChunks) && !uploadCancel) {
                postUploadUrlToKpoint(totalChunks);
            } else {
                if (!uploadCancel) {
                    // Saving currentChunk as the done count lets a retry or resume continue at
                    // currentChunk + 1.
                    updateCP(null, currentChunk, this.key);
                }
                if (uploadPaused || uploadCancel) {
                    return;
                }
                uploadNextChunk(currentChunk + 1, totalChunks);
                mFileUploadListener.onFileUploadSuccess(currentChunk,
                        totalChunks,this.key);
            }
        } catch (KPointApiException e) {
            Log.e(TAG, "onFileUploadSuccess#postUploadUrlToKpoint: ", e);
            mFileUploadListener.onFileUploadFail(e.getLocalizedMessage(),
                    null);
        }
    }

    /**
     * With an expired token the target restored by readFileFromStorage is kept and only the form
     * parameters are refreshed; otherwise the whole reply becomes the configuration.
     */
    @Override
    public void onMediaConfigRecieved(MediaApiResponse mediaResult) {
        if (isUploadTokenExpire) {
            uploadConfig.setParameters(mediaResult.getParameters());
        } else {
            uploadConfig = mediaResult;
        }
        if (uploadConfig.isCdnupload()) {
            uploadvideoToS3();
        } else {
            uploadVideoToKpointServer();
        }
    }

    /**
     * The reply to postUploadUrlToKpoint carries the kapsule id that updateKapsule publishes.
     */
    @Override
    public void onMediaConfigPost(VToKResponse resultInfo) {
        updateKapsule(resultInfo.getKapsule_id(), "USERS");
    }

    @Override
    public void onMediaConfigFailed(String reason) {
        mFileUploadListener.onFileUploadFail(reason, null);
    }

    @Override
    public void onFileUploadProgress(long currentByte, long totalByte, String key) {

        mFileUploadListener.onFileUploadProgress(currentByte, totalByte,this.key);
    }

    @Override
    public void onFilePaused(String key) {
        mFileUploadListener.onFilePaused(key);
    }

    @Override
    public void onFileCancelUpload(String key) {
        mFileUploadListener.onFileCancelUpload(this.key);
    }


    @Override
    public void onNetworkUnavailable() {

    }


    /**
     * uKey names the saved upload state. On resume, readFileFromStorage rebuilds uploadConfig and
     * the progress map; a CDN upload within 24 hours of its start goes straight to the chunk loop,
     * anything else fetches a media config first.
     */
    public void createKapsuleFromVideo(String videoPathString, boolean resumeUpload, String uKey) {
        mVideoFilePath = videoPathString;
        isResume = resumeUpload;
        key = uKey;
        if (isResume) {

            mapFromCP = new HashMap<>();

            // read the saved upload state and check whether the token expired
            uploadConfig = new MediaApiResponse();
            isUploadTokenExpire = readFileFromStorage(uKey);
            if (uploadConfig.isCdnupload() && !isUploadTokenExpire) {
                uploadvideoToS3();
            } else {
                getMediaConfigToUploadVideo();
            }

        } else {
            getMediaConfigToUploadVideo();
        }
    }

    /**
     * Passing false changes nothing; the saved state lets createKapsuleFromVideo continue later
     * with resumeUpload set.
     */
    public void pauseOrResumeUpload(boolean uploadPaused, String key) {
        if (uploadPaused) {
            this.uploadPaused=uploadPaused;
            updateCP("paused", -1, key);
            mFileUploadListener.onFilePaused(key);
            Log.i("DEVLOG", "PAUED ");
        }
    }

    /**
     * No active network counts as disconnected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mConfig.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
                .isConnected();
    }

    /**
     * A count of -1 or a null state leaves that column out of the provider update. A real count is
     * also written into the saved JSON under this.key, which retries and resumes read; -1 returns
     * before that step.
     */
    private void updateCP(String state, int chuncksUploaded, String key) {
        ContentValues contentValues = new ContentValues();
        String uri = "content://com.renrerel.android.provider/uploads/" + key;
        if (chuncksUploaded != -1) {
            contentValues.put("uploadedchunks", chuncksUploaded);
        }
        if (state != null) {
            contentValues.put("status", state);
        }
        ContentResolver contentResolver = mConfig.getApplicationContext().getContentResolver();
        int recordsUpdated = contentResolver.update(Uri.parse(uri), contentValues, null, null);
        if (recordsUpdated == 0) {
            Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
        } else {
            Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
        }

        try {
            document.put("uploadedchunks", chuncksUploaded);
        } catch (JSONException e) {

        }
        // Called here only for its logging; the returned map is discarded.
        readUpoadQueueFromCP();

        // write to file
        if (chuncksUploaded == -1) {
            return;
        }
        String dataString = null;
        try {
            dataString = storageMgr.readUploadFile(this.key, this.key);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        try {
            JSONObject downloadjson = new JSONObject(dataString);


            downloadjson.put("uploadedchunks", chuncksUploaded);

            try {
                storageMgr.saveUploadFile(this.key, downloadjson.toString(), this.key);
            } catch (KPointApiException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each row overwrites the same map keys, so the result holds the last row's values; an empty
     * queue gives an empty map. Column positions follow the order of
     * KPointContentProvider.uploadQueueColumns.
     */
    public Map<String, Object> readUpoadQueueFromCP() {
        Map<String, Object> videoUploadMap = new HashMap<>();
        ContentResolver contentResolver = mConfig.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(KPointContentProvider.UQ_CONTENT_URI, KPointContentProvider.uploadQueueColumns, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Log.i("DEVLOG CP : ", cursor.getString(1) + "     " + cursor.getString(2) + "     " + cursor.getString(3) + "     " + cursor.getString(4) + "     " + cursor.getInt(5) + "     " + cursor.getInt(6) + "     " + cursor.getLong(7) + "     " + cursor.getString(8) + "     " + cursor.getString(11) + "     ");
            videoUploadMap.put("videoPath", cursor.getString(2));
            videoUploadMap.put("videoTitle", cursor.getString(3));
            videoUploadMap.put("videoDescription", cursor.getString(4));
            videoUploadMap.put("chuncksUploaded", cursor.getInt(5));
            videoUploadMap.put("chuncksTotal", cursor.getInt(6));
            videoUploadMap.put("S3Url", cursor.getString(8));
            videoUploadMap.put("key", cursor.getString(9));
            videoUploadMap.put("uploadCdn", cursor.getString(10));
            cursor.moveToNext();
        }
        cursor.close();


        return videoUploadMap;

    }

    /**
     * Writes the saved upload JSON through the storage manager rather than the provider. It starts
     * from the JSON already stored under this.key, so caller-stored entries such as fileType,
     * visibility, topics and membershipData remain beside the upload state.
     */
    private void saveUploadQueueToCP(String videoPath, String videoTitle, String videoDescription, int chuncksUploaded, int chuncksTotal, String s3URL, long time, String key, String uploadCdn, String state) {

        String dataString = null;
        try {
            dataString = storageMgr.readUploadFile(this.key, this.key);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        JSONObject downloadjson = null ;
        try {
            downloadjson = new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // uploadkey is the third slash-separated segment of the config key; a key with fewer
            // segments throws ArrayIndexOutOfBoundsException, which the JSONException handler does
            // not catch.
            downloadjson.put("uploadkey", uploadConfig.getKey().split("/")[2]);
            downloadjson.put("localvideopath", videoPath);
            downloadjson.put("videotitle", videoTitle);
            downloadjson.put("videodescripation", videoDescription);
            downloadjson.put("uploadedchunks", chuncksUploaded);
            downloadjson.put("totalchunks", chuncksTotal);
            downloadjson.put("timeuploadstart", time);
            downloadjson.put("key", key);
            downloadjson.put("uploadcdn", uploadCdn);
            downloadjson.put("status", state);
            downloadjson.put("s3url", s3URL);
            downloadjson.put("uploadcdn", uploadCdn);
            downloadjson.put("bucket", uploadConfig.getBucket());
            downloadjson.put("cdnupload", uploadConfig.isCdnupload());
            // Storing the parameters lets a resume rebuild the form fields without a new media
            // config.
            downloadjson.put("parameters", new JSONObject(uploadConfig.getParameters()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            storageMgr.saveUploadFile(this.key, downloadjson.toString(), this.key);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes both copies of the upload state: the provider row and the saved JSON file.
     */
    private void deleteFromCP(String key) {
        String uri = "content://com.renrerel.android.provider/uploads/" + key;
        ContentResolver contentResolver = mConfig.getApplicationContext().getContentResolver();
        int recordsDeleted = contentResolver.delete(Uri.parse(uri), null, null);
        if (recordsDeleted == 0) {
            Log.i(TAG, "removedEntryFromDownloadQueue: Failed to remove ");
        } else {
            Log.i(TAG, "removedEntryFromDownloadQueue: removed successfully ");
        }
        //delete from storage;

        try {
            storageMgr.deleteUploadFile(key);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        readUpoadQueueFromCP();
        //Printing the CP after deleting the entry
    }

    /**
     * The visibility argument is unused; the stored value is sent. Every stored value is read
     * before deleteFromCP, which deletes the JSON they come from.
     */
    public void updateKapsule(String kapsuleId, String visibility) {
        kapsuleUpdateRequest = new KapsuleUpdateRequest(this);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("visibility", getVisibilityFromStorage(key));
        queryParams.put("published_flag", "true");
        queryParams.put("isLiveEvent", "false");
        queryParams.put("mail_flag", "false");
        queryParams.put("membershipData",getDataFromStorage(key,"membershipData"));
        // topics is sent only when stored, while membershipData is put even when null.
        if(getDataFromStorage(key,"topics")!=null) {
            queryParams.put("topics", getDataFromStorage(key, "topics"));
        }

            deleteFromCP(key);



        String url ;
        String targetString = null;
        try {
            targetString = mConfig.getKPointRESTUrlManager().getkPointKapsuleUpadteUrl(kapsuleId);
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        // The same parameters go into the URL query and to submitRequest.
        url = BaseKLibUtil.addQueryParamsToUrl(targetString, queryParams);

        kapsuleUpdateRequest.submitRequest(this.mConfig, url, queryParams, null);

    }

    /**
     * Success and failure both report onFileUploadSuccess with zero counts, so the listener cannot
     * tell them apart.
     */
    @Override
    public void OnKapsuleUpdateSuccess(JSONObject resultinfo) {
        mFileUploadListener.onFileUploadSuccess(0, 0,this.key);
    }

    @Override
    public void OnKapsuleUpdateFailure(String reason) {
        mFileUploadListener.onFileUploadSuccess(0, 0,this.key);
    }

    /**
     * Only sets a flag: the chunk in flight still completes and onFileUploadSuccess then stops.
     * With no listener the flag stays unset.
     */
    public void cancelUpload() {
        if (mFileUploadListener != null) {
            mFileUploadListener.onFileCancelUpload(key);
            uploadCancel = true;
        }


    }


    /**
     * Returns the entry's string form, or null when the file can't be read, isn't JSON or lacks
     * the entry.
     */
    private String getDataFromStorage(String key, String service) {
        String targetString=null;
        try {
            String uploadJsonString = storageMgr.readUploadFile(key, key);
            JSONObject uploadJson = new JSONObject(uploadJsonString);
            if (uploadJson.has(service)) {
                targetString = uploadJson.get(service).toString();
            }
        } catch (KPointApiException e) {
        e.printStackTrace();
    } catch (JSONException e) {
        e.printStackTrace();
    }
        return targetString;
    }


    /**
     * Same lookup as getDataFromStorage, fixed to the visibility entry.
     */
    private String getVisibilityFromStorage(String key) {
        String visibility=null;
        try {
            String uploadJsonString = storageMgr.readUploadFile(key, key);
            JSONObject uploadJson = new JSONObject(uploadJsonString);
            if (uploadJson.has("visibility")) {
                visibility = uploadJson.get("visibility").toString();
            }
        } catch (KPointApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return visibility;
    }

    // return true if token expired
    private boolean readFileFromStorage(String key) {
        // Restores uploadConfig and mapFromCP from the saved JSON, stopping at the first failure.
        // If reading fails before timeuploadstart is read, this stays -1, the elapsed time becomes
        // huge and the token counts as expired.
        long timeUploadStart = -1;
        try {
            String uploadJsonString = storageMgr.readUploadFile(key, key);
            JSONObject uploadJson = new JSONObject(uploadJsonString);
            uploadConfig.setS3url(uploadJson.getString("s3url"));
            uploadConfig.setKey(uploadJson.getString("key"));
            uploadConfig.setUploadCdn(uploadJson.getString("uploadcdn"));
            timeUploadStart = uploadJson.getLong("timeuploadstart");
            uploadConfig.setisCDNUpload(uploadJson.getBoolean("cdnupload"));
            uploadConfig.setParameters(JsonUtil.jsonToMap(uploadJson.getJSONObject("parameters")));
            mapFromCP.put("videoPath", uploadJson.getString("localvideopath"));
            mapFromCP.put("videoTitle", uploadJson.getString("videotitle"));
            mapFromCP.put("videoDescription", uploadJson.getString("s3url"));
            mapFromCP.put("chuncksUploaded", uploadJson.getInt("uploadedchunks"));
            mapFromCP.put("chuncksTotal", uploadJson.getInt("totalchunks"));

        } catch (KPointApiException kex) {
            Log.e(TAG, "readAnaltyicsForCurrentPlay : kpoint exception:" + kex.getMessage(), kex);
        } catch (JSONException jex) {
            Log.e(TAG, "readAnaltyicsForCurrentPlay : json exception:" + jex.getMessage(), jex);
        } catch (Exception ex) {
            Log.e(TAG, "readAnaltyicsForCurrentPlay : exception:" + ex.getMessage(), ex);
        }
        // 86400000 ms is 24 hours: an upload started 25 hours ago gives 90000000, so true.
        return (System.currentTimeMillis() - timeUploadStart) > 86400000;
    }

}
