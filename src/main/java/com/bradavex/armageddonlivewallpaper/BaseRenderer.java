package com.bradavex.armageddonlivewallpaper;

import android.content.SharedPreferences;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;

/**
 * Base of the scene renderers that BaseWallpaper creates and drives: it takes the libGDX
 * lifecycle, touch input, wallpaper callbacks and changes of the settings file.
 */
public abstract class BaseRenderer implements ApplicationListener, InputProcessor, AndroidWallpaperListener,
                                              SharedPreferences.OnSharedPreferenceChangeListener {

    public abstract void setType(int type);

    @Override
    public void iconDropped(int x, int y) {
    }
}
