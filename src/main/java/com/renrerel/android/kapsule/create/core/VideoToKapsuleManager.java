/*
 * Manages video uploads as a single shared instance and relays upload events to any number of view
 * listeners. createKapsuleFromVideo builds a fresh VideoToKapsuleHelper and passes it this manager
 * as its listener, so upload events the helper reports arrive at the onFile callbacks here. Each
 * of those callbacks copies the registered listener list under its lock and forwards the event to
 * every non-null entry. cancelUpload and pauseOrResumeUpload act on the helper from the latest
 * createKapsuleFromVideo call. Listeners are added and removed separately from starting an upload.
 */
package com.renrerel.android.kapsule.create.core;

import android.util.Log;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.kapsule.create.interfaces.IVideoToKapsuleManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Manages the core logic for converting a video to kapsule.
 * </p>
 */
public class VideoToKapsuleManager implements IVideoToKapsuleManager,
        FileUploadListener {

    private static final String TAG = VideoToKapsuleManager.class.getName();
    private static VideoToKapsuleManager _instance;
    private KPointConfig config;
    /**
     * Replaced on every createKapsuleFromVideo call; package-visible and null until
     * createKapsuleFromVideo or cancelUpload sets it.
     */
    VideoToKapsuleHelper helper;
    /**
     * Already a synchronized list, but the add, remove and copy sites also lock on it explicitly
     * so that the contains-then-remove step and each snapshot happen as one unit.
     */
    private List<FileUploadListener> mViewProgressListeners;

    /**
     * Private constructor to handle singleton semantics
     * @param config
     */
    private VideoToKapsuleManager(KPointConfig config) {
        this.config = config;
        mViewProgressListeners =  Collections.synchronizedList(new ArrayList<FileUploadListener>());
    }

    /**
     * Returns the singleton instance of the VideoToKapsuleManager.
     * @param config
     * @return
     */
    public synchronized static VideoToKapsuleManager getInstance(KPointConfig config) {
        // config is used only when the first instance is built; later calls return that instance
        // whatever config they pass.
        if (null != _instance) {
            return _instance;
        } else {
            _instance = new VideoToKapsuleManager(config);
        }
        return _instance;
    }

    /**
     * Add new progress listener to keep track of upload progress
     * @param itemProgressListener
     */
    public void addDownloadProgressOnViewListener(
            FileUploadListener itemProgressListener) {
        // Null is ignored; duplicates are not checked, so a listener added twice is notified twice
        // per event.
        if(null == itemProgressListener){
            return;
        }
        synchronized (mViewProgressListeners) {
            mViewProgressListeners.add(itemProgressListener);
        }
    }

    @Override
    public void cancelUpload() {
        // With no earlier upload, a helper is built with its no-argument constructor so that the
        // cancel call has a target.
        if(null == helper){
            helper = new VideoToKapsuleHelper();
        }
        helper.cancelUpload();
    }

    @Override
    public void createKapsuleFromVideo(String filePath, String displayName, String description, FileUploadListener fileUploadListener,boolean isCdnUpload,String key) throws KPointApiException {

        // The passed listener must be non-null, but it is not stored or handed on; events reach
        // only listeners added through addDownloadProgressOnViewListener.
        if (null == fileUploadListener) {
            throw new KPointApiException(KPointErrorCode.LISTENER_NOT_SET);
        }
        Log.i(TAG,"createKapsuleFromVideo: title:"+displayName+", path:"+filePath);
        // Each call makes a new helper carrying displayName, description and this manager as
        // listener; the previous helper reference is dropped, so later cancel or pause calls act
        // only on this upload.
        this.helper = new VideoToKapsuleHelper(this.config,displayName,description,this);
        helper.createKapsuleFromVideo(filePath,isCdnUpload,key);
    }

    @Override
    public void onNetworkUnavailable(){
    }

    @Override
    public void onFileCancelUpload(String key) {
        List<FileUploadListener> viewListenerCopy;
        if (null != this.mViewProgressListeners) {
            synchronized (mViewProgressListeners) {
                // Iterating a copy means a listener that calls add or remove from inside its
                // callback cannot disturb the loop; the lock is reentrant, so such a call from the
                // same thread does not block.
                viewListenerCopy = new ArrayList<FileUploadListener>(
                        this.mViewProgressListeners);

                for (FileUploadListener listener : viewListenerCopy) {
                    if(null == listener){continue;}
                    listener.onFileCancelUpload(key);
                }
            }
        }
    }

    @Override
    public void onFilePaused(String key) {
        List<FileUploadListener> viewListenerCopy;
        if (null != this.mViewProgressListeners) {
            synchronized (mViewProgressListeners) {
                viewListenerCopy = new ArrayList<FileUploadListener>(
                        this.mViewProgressListeners);
                for (FileUploadListener listener : viewListenerCopy) {
                    if(null == listener){continue;}
                    listener.onFilePaused(key);
                }
            }
        }
    }

    @Override
    public void onFileUploadFail(String errorMessage,String key) {
    	List<FileUploadListener> viewListenerCopy;
    	if (null != this.mViewProgressListeners) {
    		synchronized (mViewProgressListeners) {
    			viewListenerCopy = new ArrayList<FileUploadListener>(
    					this.mViewProgressListeners);
    			for (FileUploadListener listener : viewListenerCopy) {
    				if(null == listener){continue;}
    				listener.onFileUploadFail(errorMessage, key);
    			}
    		}
    	}
    }

    @Override
    public void onFileUploadProgress(long uploaded, long totalSize, String key) {
        // The two numbers are joined with no separator, e.g. 512 of 2048 logs as
        // onFileUploadProgress5122048.
        Log.i("KPOINT","onFileUploadProgress" + uploaded + totalSize);
        List<FileUploadListener> viewListenerCopy;
        if (null != this.mViewProgressListeners) {
            synchronized (mViewProgressListeners) {
                viewListenerCopy = new ArrayList<FileUploadListener>(
                        this.mViewProgressListeners);

                for (FileUploadListener listener : viewListenerCopy) {
                    if(null == listener){continue;}
                    listener.onFileUploadProgress(uploaded, totalSize, key);
                }
            }
        }
    }

    @Override
    public void onFileUploadSuccess(int uploadSize, int totalSize, String key) {
        List<FileUploadListener> viewListenerCopy;
        if (null != this.mViewProgressListeners) {
            synchronized (mViewProgressListeners) {
                viewListenerCopy = new ArrayList<FileUploadListener>(
                        this.mViewProgressListeners);
                for (FileUploadListener listener : viewListenerCopy) {
                    if(null == listener){continue;}
                    listener.onFileUploadSuccess(uploadSize, totalSize, key);
                }
            }
        }
    }

    @Override
    public void pauseOrResumeUpload(boolean shouldPause, FileUploadListener uploadListener,String key) {
        // Requires helper to have been set by an earlier createKapsuleFromVideo or cancelUpload;
        // otherwise helper is null here.
        helper.pauseOrResumeUpload(shouldPause,key);

    }

    /**
     * Removes a registered progress listener
     * @param itemProgressListener
     */
    public void removeProgressOnViewListener(
            FileUploadListener itemProgressListener) {
        if(null == itemProgressListener){
            return;
        }

        synchronized (mViewProgressListeners) {
            // remove deletes only the first equal entry, so a listener added twice stays
            // registered once.
            if(this.mViewProgressListeners.contains(itemProgressListener)){
                this.mViewProgressListeners.remove(itemProgressListener);
            }
        }
    }


}
