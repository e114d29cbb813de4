/*
 * Loads typefaces from the app's assets and caches them by file name, so each file is read once.
 * init must run before getInstance is used; Velvarix.onCreate calls it.
 */
package com.velvarix.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets folder, each loaded once and then shared.
 */
public class FontManager {

    private static FontManager instance = null;

    private final AssetManager mAssets;
    private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    private FontManager(Context context) {
        mAssets = context.getAssets();
    }

    public static void init(Context context) {
        instance = new FontManager(context);
    }

    public static FontManager getInstance() {
        return instance;
    }

    public Typeface getFont(String fileName) {
        Typeface font = mFonts.get(fileName);
        // A missing entry loads the file and stores it; later calls for the same name return the
        // stored typeface.
        if (font == null) {
            font = Typeface.createFromAsset(mAssets, fileName);
            mFonts.put(fileName, font);
        }
        return font;
    }
}
