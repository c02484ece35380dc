package com.renrerel.android.baseklib.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Loads the fonts of the library from the assets once and hands them out.
 */
public class TypefaceManager {

    private static final String TAG = TypefaceManager.class.getName();

    private static final String ROBOTO_LIGHT_PATH = "fonts/Roboto-Light.ttf";
    private static final String FONT_AWESOME_PATH = "fonts/fontawesome-webfont.ttf";

    private static TypefaceManager instance;

    private final AssetManager assetManager;
    private Typeface robotoLight;
    private Typeface fontAwesome;

    private TypefaceManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Only the first caller's AssetManager is kept. Later arguments are ignored once the instance
     * exists.
     */
    public static synchronized TypefaceManager getInstance(AssetManager assetManager) {
        if (instance == null) {
            instance = new TypefaceManager(assetManager);
        }
        return instance;
    }

    /**
     * Each font is loaded at most once and then cached. Synchronized so that two threads cannot
     * load it at the same time.
     */
    public synchronized Typeface getRobotoLight() {
        if (robotoLight == null) {
            robotoLight = loadFromAsset(ROBOTO_LIGHT_PATH);
        }
        return robotoLight;
    }

    public synchronized Typeface getFontAwesome() {
        if (fontAwesome == null) {
            fontAwesome = loadFromAsset(FONT_AWESOME_PATH);
        }
        return fontAwesome;
    }

    /**
     * @return the font at the given asset path, or the default font when the app has no such asset
     */
    private Typeface loadFromAsset(String path) {
        try {
            return Typeface.createFromAsset(assetManager, path);
        } catch (RuntimeException e) {
            Log.w(TAG, "font asset " + path + " not found, using the default font");
            return Typeface.DEFAULT;
        }
    }
}
