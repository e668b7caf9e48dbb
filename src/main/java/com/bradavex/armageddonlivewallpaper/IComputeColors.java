package com.bradavex.armageddonlivewallpaper;

import android.app.WallpaperColors;

/**
 * Lets the wallpaper engine ask the app listener for its colors.
 */
public interface IComputeColors {
    WallpaperColors getComputeColors();
}
