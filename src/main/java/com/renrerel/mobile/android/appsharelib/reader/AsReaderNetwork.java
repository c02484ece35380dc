/*
 * Supplies frame data for playback from chunk files downloaded over the network. initializeReader
 * requests the asdef.json index through GetASTxtRequest, and its response reaches createAsTxtMap,
 * which merges the key and update timestamps into one sorted timeline and starts prefetching from
 * its first entry. prefetch and fetch submit GetASChunksRequest downloads for timeline entries
 * near a play time and record each in mASReqestedFrames so none is asked for twice. The chunk
 * callbacks open the local copy and notify the IASReaderListener, and getBlobForCurrentTime then
 * reads frame bytes from whichever chunk file switchFile last opened.
 */
package com.renrerel.mobile.android.appsharelib.reader;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.tasks.threadpool.KPointThreadPoolService;
import com.renrerel.android.basekvlib.api.as.ASFrameUpdate;
import com.renrerel.android.basekvlib.pojos.KapsuleASIndex;
import com.renrerel.mobile.android.appsharelib.core.ASManager;
import com.renrerel.mobile.android.appsharelib.listeners.IASReaderListener;
import com.renrerel.mobile.android.appsharelib.listeners.IGetASChunkListener;
import com.renrerel.mobile.android.appsharelib.listeners.IGetASTxtListener;
import com.renrerel.mobile.android.appsharelib.requests.GetASChunksRequest;
import com.renrerel.mobile.android.appsharelib.requests.GetASTxtRequest;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AsReaderNetwork extends ASReader implements IGetASTxtListener, IGetASChunkListener {
    private static final String TAG = AsReaderNetwork.class.getName();
    /**
     * Set by the first chunk arrival or fetch completion, which opens that chunk's file;
     * resetForASSeek clears it so the next completion after a seek opens its file.
     */
    private boolean mIsFirstRequestDone = false;
    private IASReaderListener mReaderListener;
    /**
     * Counts chunks handled by fetch so the last one is sent as SEEK_COMPLETED; it is reset to
     * zero only when onfetchCompleted gets isReader true.
     */
    private int mAsFetchCounter = 0;
    /**
     * The chunk file currently open for reading; switchFile replaces it and getBlobForCurrentTime
     * reads from it.
     */
    private RandomAccessFile mRaf;
    private String mASFilesPath;
    /**
     * Every timestamp already submitted for download; it only grows, and getTSListForPrefetch and
     * fetch consult it to skip repeats.
     */
    private List<Long> mASReqestedFrames;
    /**
     * Sorted union of the key and update timestamps; null until createAsTxtMap runs.
     */
    private List<Long> mAsPrefetchTimeline;
    private final String mASMediaUrl;

    public AsReaderNetwork(KapsuleASIndex kapsuleASIndex, String ASMediaUrl, IASReaderListener readerListener) {
        super(kapsuleASIndex);
        mASMediaUrl = ASMediaUrl;
        mReaderListener = readerListener;
        mASReqestedFrames = new ArrayList<>();
    }

    /**
     * Get GetASTxtRequest
     *
     */
    private GetASTxtRequest getAsTxtTask() {
        return new GetASTxtRequest(this);
    }

    /**
     * Returns the not yet requested timeline entries from the first one at or after
     * currentPlayTime up to, but not including, currentPlayTime plus
     * ASManager.AS_PREFETCH_INTERVAL. It returns null when there are none or currentPlayTime is
     * past the last entry, and it needs the timeline built and non-empty. For timeline [0, 5000,
     * 12000] and currentPlayTime 3000, scanning starts at 5000, takes it if it is under the limit
     * and not yet requested, and stops at the first entry at or beyond the limit.
     */
    private List<Long> getTSListForPrefetch(long currentPlayTime) {
        List<Long> tsListForPrefetch = new ArrayList<Long>();
        if (currentPlayTime > mAsPrefetchTimeline.get(mAsPrefetchTimeline.size() - 1)) return null;
        int i;
        // This loop ends because the check above guarantees the last entry is at least
        // currentPlayTime.
        for (i = 0; ; i++) {
            if (currentPlayTime > mAsPrefetchTimeline.get(i)) continue;
            else break;
        }
        boolean isPrefetch = false;
        for (; i < mAsPrefetchTimeline.size(); i++) {
            if (mAsPrefetchTimeline.get(i) < (currentPlayTime + ASManager.AS_PREFETCH_INTERVAL)) {
                if (!mASReqestedFrames.contains(mAsPrefetchTimeline.get(i))) {
                    tsListForPrefetch.add(mAsPrefetchTimeline.get(i));
                    isPrefetch = true;
                }
            } else {
                break;
            }
        }

        if (isPrefetch) return tsListForPrefetch;
        else return null;
    }

    /**
     * Maps a timestamp to its remote file name, checking keys first. A timestamp in keys gives
     * as/seek/<ts>.bin, for example as/seek/5000.bin, and one in updates gives as/update/<ts>.bin.
     * A timestamp in neither gives null.
     */
    private String getType(long ts) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.contains(ts)) {
                return "as/seek/" + ts + ".bin";
            }
        }

        for (int i = 0; i < updates.size(); i++) {
            if (updates.contains(ts)) {
                return "as/update/" + ts + ".bin";
            }
        }

        return null;
    }

    /**
     * Builds the url of the given file from the media source url
     *
     * @return the url of the file
     */
    private String sanitizeAndCreateUrl(String type) throws KPointApiException {

        // url decode the media source url
        String decodedMediaSourceUrl=null;
        try {
            decodedMediaSourceUrl = URLDecoder.decode(mASMediaUrl, "UTF-8");

            // remove white spaces
            decodedMediaSourceUrl = decodedMediaSourceUrl.replaceAll("\\s+", "");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getChunk: Error encoding url : " + e.getMessage());
        }

        // Fills the <<FILENAME>> placeholder with the given name, so a template ending in
        // /<<FILENAME>> and type as/seek/5000.bin gives a URL ending in /as/seek/5000.bin.
        String url = decodedMediaSourceUrl.replace("<<FILENAME>>", type);

        // An empty URL is reported as INVALID_URL_STRING; initializeReader, fetch and prefetch
        // catch it, log it and skip that request.
        if (url == null || url.length() == 0) {
            Log.e(TAG, "getChunk(): url string is null");
            throw new KPointApiException(KPointErrorCode.INVALID_URL_STRING);
        }
        return url;

    }

    @Override
    public void createAsTxtMap(String response) {
        // This runs before the timeline is built from keys and updates.
        super.createAsTxtMap(response);
        mAsPrefetchTimeline = new ArrayList<Long>();
        mAsPrefetchTimeline.addAll(keys);
        mAsPrefetchTimeline.addAll(updates);
        // Sorting lets getTSListForPrefetch scan forward and stop at the first entry past its
        // window.
        Collections.sort(mAsPrefetchTimeline);
        // Starts loading at the earliest entry, and the first chunk to arrive triggers onPrepared;
        // an empty index makes get(0) throw.
        prefetch(mAsPrefetchTimeline.get(0));
    }

    /**
     * Index download failures are ignored here, so no timeline is built and no chunk is requested.
     */
    @Override
    public void onAppshareTxtError() {
    }


    /**
     * Loads the chunks a seek needs and signals readiness once they are in, reporting completion
     * at once with isReader true when nothing new is needed. The counter continues from where it
     * stands: with three new timestamps and the counter at zero, the first two are sent as
     * SEEK_REMAINING and the third as SEEK_COMPLETED. The success of that last request leads to
     * onReady and a counter reset.
     */
    @Override
    public void fetch(long seekTS) {
        List<Long> tsListForPrefetch = getTSListForPrefetch(seekTS);

        if(tsListForPrefetch == null || tsListForPrefetch.size() == 0){
            onfetchCompleted(seekTS, true);
            return;
        }

        int prefetchSize = tsListForPrefetch.size();

        for (int i = 0; i < tsListForPrefetch.size(); i++) {

            try{
                long ts = tsListForPrefetch.get(i);
                String type = getType(ts);

                if (type == null || type.equalsIgnoreCase("null")) continue;

                mAsFetchCounter++;

                // An already requested timestamp is not downloaded again but reports completion
                // directly, finishing the seek if it is the last one counted.
                if (mASReqestedFrames.contains(ts)) {
                    if(mAsFetchCounter > prefetchSize-1){
                        onfetchCompleted(ts,true);
                    } else {
                        onfetchCompleted(ts,false);
                    }
                } else {
                    GetASChunksRequest task  = null;

                    if(mAsFetchCounter < prefetchSize){
                        task = getAsChunksTask(ts, type,"SEEK_REMAINING");
                    }else{
                        task = getAsChunksTask(ts, type,"SEEK_COMPLETED");
                    }

                    KPointThreadPoolService.getInstance().submitTask(task);
                    // The timestamp is recorded only after the submit call returns, so a failed
                    // submit leaves it eligible for a later request.
                    mASReqestedFrames.add(ts);
                }
            }catch(Exception e){
                Log.e(TAG, "prefetch : prefetch failed");
            }
        }
    }

    /**
     * Submits NORMAL_PLAY downloads for the new entries in the window after currentPlayTime; a
     * success opens a file and calls onPrepared only when no chunk has done so yet.
     */
    @Override
    public void prefetch(long currentPlayTime) {
        List<Long> tsListForPrefetch = getTSListForPrefetch(currentPlayTime);

        if(tsListForPrefetch == null){
            return;
        }

        for(int i = 0 ; i < tsListForPrefetch.size(); i++){
            try{
                long ts = tsListForPrefetch.get(i);
                String type = getType(ts);

                if (type.equalsIgnoreCase("null")) continue;

                GetASChunksRequest task = getAsChunksTask(ts, type, "NORMAL_PLAY");
                KPointThreadPoolService.getInstance().submitTask(task);
                mASReqestedFrames.add(ts);
            }catch(Exception e){
                Log.e(TAG, "prefetch : prefetch failed");
            }
        }
    }

    /**
     * The local target path is the chunk's timestamp under ASManager's directory. switchFile later
     * opens this same path, because mASFilesPath is read from that directory.
     */
    public GetASChunksRequest getAsChunksTask(long asChunkTs, String type, String requestType) throws KPointApiException {
        return new GetASChunksRequest(ASManager.getInstance().mASDirPath + "/" + asChunkTs, sanitizeAndCreateUrl(type), this, asChunkTs, requestType);
    }

    /**
     * Returns the bytes of the frame at time, or null if there is no frame, info or blob location.
     * When time is itself a timeline entry, its chunk file is opened first, and later frames read
     * from that file until the next entry.
     */
    @Override
    public byte[] getBlobForCurrentTime(long time) throws IOException, JSONException {
        if(mAsPrefetchTimeline.contains(time)){
            switchFile(time);
        }

        if (!frames.containsKey(time)) return null;
        ASFrameUpdate frameUpdate = frames.get(time);
        if (frameUpdate == null || frameUpdate.getInfo() == null) return null;
        String blackLocation = frames.get(time).getInfo().getBlob();

        if (blackLocation == null || blackLocation.equalsIgnoreCase("null")) return null;

        // the blob location holds the offset and the length of the blob in the current file
        JSONArray jsonArray = new JSONArray(blackLocation);
        int blobLength = jsonArray.getInt(1);
        byte[] blob = new byte[blobLength];

        // For a location of [1024, 300], this reads 300 bytes starting at offset 1024.
        mRaf.seek(jsonArray.getInt(0));
        mRaf.read(blob, 0, blobLength);

        return blob;

    }

    /**
     * Returns the live list, not a copy, so callers see and can change this reader's record.
     */
    public List<Long> getmASReqestedFrames() {
        return mASReqestedFrames;
    }

    public List<Long> getmAsPrefetchTimeline() {
        return mAsPrefetchTimeline;
    }

    /**
     * Must run before any chunk is read, because it sets the directory that switchFile opens files
     * in; a bad URL is only logged and leaves the reader without an index.
     */
    @Override
    public void initializeReader(KPointConfig config) {
        try {
            mASFilesPath = ASManager.getInstance().mASDirPath;
            getAsTxtTask().submitRequest(config, sanitizeAndCreateUrl("asdef.json"), null, null);
        } catch (KPointApiException e) {
            Log.d(TAG, "initialize reader : get as txt failed");
        }
    }

    @Override
    public void onAppshareChunkReceived(Long ts) {
        Log.d(TAG, "Appshare Chunk : " + ts);
        // Only the first chunk opens its file and reports the reader prepared; later NORMAL_PLAY
        // arrivals only log.
        if (!mIsFirstRequestDone) {
            mIsFirstRequestDone = true;
            switchFile(ts);
            mReaderListener.onPrepared();
        }
    }

    /**
     * isReader true marks the final chunk of a seek: the counter is reset for the next seek and
     * the listener is told the reader is ready.
     */
    @Override
    public void onfetchCompleted(Long ts, boolean isReader) {
        if (!mIsFirstRequestDone) {
            mIsFirstRequestDone = true;
            switchFile(ts);
        }
        if(isReader){
            mAsFetchCounter = 0;
            mReaderListener.onReady();
        }
    }

    @Override
    public void onAppshareTxtReceived(String response) {
        createAsTxtMap(response);
    }

    public boolean ismIsFirstRequestDone() {
        return mIsFirstRequestDone;
    }

    @Override
    public void pausePrefetch(boolean isPause) {
    }

    /**
     * Clearing the flag means the next fetch completion after a seek opens its own chunk file.
     */
    @Override
    public void resetForASSeek(long ts) {
        mIsFirstRequestDone = false;
    }

    public void setmIsFirstRequestDone(boolean mIsFirstRequestDone) {
        this.mIsFirstRequestDone = mIsFirstRequestDone;
    }

    /**
     * Closes the previous chunk file, then opens the file for ts read-only; an open failure is
     * only logged.
     */
    @Override
    public void switchFile(Long ts) {
        Log.d(TAG, "Appshare Check : Switching to : " + ts);
        try {
            if (mRaf != null) {
                mRaf.close();
            }
            mRaf = new RandomAccessFile(mASFilesPath + "/" + ts, "r");
        } catch (IOException e) {
            Log.e(TAG, "SwitchFile : Error in swtiching to new file");
        }
    }
}
