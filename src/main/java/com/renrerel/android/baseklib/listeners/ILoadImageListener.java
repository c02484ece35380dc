/*
 * Reports whether loading the image with the given id succeeded or failed.
 */
package com.renrerel.android.baseklib.listeners;

public interface ILoadImageListener {
    public void onLoadImageSuccess(long imageId);
    public void onLoadImageFailed(long imageId);
}
