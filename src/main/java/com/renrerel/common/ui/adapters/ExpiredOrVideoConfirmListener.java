package com.renrerel.common.ui.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;

/**
 * Handles the positive button of the dialog shown by ExpiredOrVideoTileClickListener. It takes the
 * tile thumbnail's bitmap, which requires that drawable to be a BitmapDrawable, and asks the
 * adapter's listener to open the context menu anchored on the download button. It passes
 * fromChannel, true and -1, and then clears the adapter's expired flag.
 */
class ExpiredOrVideoConfirmListener implements DialogInterface.OnClickListener{
    final ExpiredOrVideoTileClickListener parent;
    ExpiredOrVideoConfirmListener(ExpiredOrVideoTileClickListener o){
        parent = o;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Bitmap thumbnail = ((BitmapDrawable) parent.holder.thumbImage.getDrawable()).getBitmap();
        IKapsuleTileAdapterListener listener = parent.adapter.mKapsuleAdapterListener;
        listener.onShowContextMenu(parent.holder.downloadButton, parent.kapsule, thumbnail, parent.adapter.fromChannel, true, -1);
        parent.adapter.mIsKapsuleExpired = false;
    }
}
