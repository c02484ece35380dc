/*
 * Builds a started Volley request queue that caches responses on disk in a "volley" folder under
 * the app cache directory and sends requests over a supplied or default HTTP stack. The
 * one-argument overload passes a null stack to Volley's own static factory instead of the overload
 * here.
 */
package com.renrerel.android.baseklib.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class VolleyToolboxExtension extends Volley {
    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A null stack falls back to HurlStack, so callers may pass null.
        if (stack == null) {
            stack = new HurlStack();
        }

        BasicNetwork network = new BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // The dispatcher threads are already running when this returns, so callers own the queue
        // and must stop it when done.
        queue.start();

        return queue;
    }

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context, (HttpStack) null);
    }



}
