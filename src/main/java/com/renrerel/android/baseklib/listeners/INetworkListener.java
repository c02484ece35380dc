/*
 * Single callback for an unavailable network. The three listeners here that extend it inherit it.
 */
package com.renrerel.android.baseklib.listeners;

public interface INetworkListener {
    public void onNetworkUnavailable();
}
