/*
 * Asks a listener to show a pager view at a given position.
 */
package com.renrerel.android.kapsule.view.ui.listeners;

public interface IShowPagerViewListener {

    void onShowPagerView(int position);
}
