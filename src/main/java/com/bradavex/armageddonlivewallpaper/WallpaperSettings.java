package com.bradavex.armageddonlivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It stores into the settings file that WallpaperService and Daydream read, so
 * a running wallpaper applies each change at once.
 */
public class WallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("com.bradavex.armageddonlivewallpaper.settings");
        addPreferencesFromResource(R.xml.settings);
    }
}
