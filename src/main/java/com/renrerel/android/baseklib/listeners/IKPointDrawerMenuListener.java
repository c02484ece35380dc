/*
 * Delivers the drawer menu as a DMList, or an error string if it cannot be loaded.
 */
package com.renrerel.android.baseklib.listeners;

import com.renrerel.android.baseklib.pojos.DMList;

public interface IKPointDrawerMenuListener {
    public void onDrawerMenuResult(DMList menuList);
    public void onDrawerMenuError(String error);
}
