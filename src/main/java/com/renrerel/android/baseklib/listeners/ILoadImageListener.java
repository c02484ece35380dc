package com.renrerel.android.baseklib.listeners;

public interface ILoadImageListener {
    public void onLoadImageSuccess(long rowId);
    public void onLoadImageFailed(long rowId);
}
