/*
 * Extends the tile adapter listener with one more callback that asks to show search-in-kapsule
 * results for a kapsule, given the tapped view and a context.
 */
package com.renrerel.common.ui.listeners;

import android.content.Context;
import android.view.View;

import com.renrerel.android.baseklib.listeners.IKapsuleTileAdapterListener;
import com.renrerel.android.baseklib.pojos.Kapsule;

public interface IKapsuleSearchTileAdapterListener extends IKapsuleTileAdapterListener {
  void onShowSearchInKapsuleResults(View view, Context context, Kapsule kapsule);
}
