/*
 * Shows a non-cancelable alert dialog when a kapsule tile is tapped, using the title and message
 * fixed at construction. If the adapter's expired flag is set or the tile is a video, OK hands off
 * to ExpiredOrVideoConfirmListener and Cancel just dismisses; otherwise OK only dismisses. The
 * final fields are read back by the confirm listener through its parent reference.
 */
package com.renrerel.common.ui.adapters;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renrerel.android.baseklib.pojos.Kapsule;

class ExpiredOrVideoTileClickListener implements View.OnClickListener {
    final KapsuleTileRecyclerAdapter adapter;
    final String title, message;
    final boolean isVideo;
    final KapsuleTileRecyclerAdapter.KapsuleViewHolder holder;
    final Kapsule kapsule;
    ExpiredOrVideoTileClickListener(KapsuleTileRecyclerAdapter
                                     o, String title, String message, boolean video, KapsuleTileRecyclerAdapter.KapsuleViewHolder holder, Kapsule kapsule){
        adapter = o;
        this.title = title;
        this.message = message;
        isVideo = video;
        this.holder = holder;
        this.kapsule = kapsule;
    }
    @Override
    public void onClick(View v) {
        Log.i(KapsuleTileRecyclerAdapter.TAG, "showing expiry/video not supported dialogue from kapsule tile adapter..");
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        // With cancelable off, a back press or an outside tap will not close the dialog, so the
        // user must pick a button.
        builder.setCancelable(false);
        // Only an expired kapsule or a video offers the confirm/cancel choice
        if (!adapter.mIsKapsuleExpired && !isVideo){
            // A null listener makes OK only dismiss the dialog, with no further action.
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(adapter.mContext.getString(android.R.string.ok), new ExpiredOrVideoConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        final AlertDialog dialog =  builder.create();
        dialog.show();
    }
}
