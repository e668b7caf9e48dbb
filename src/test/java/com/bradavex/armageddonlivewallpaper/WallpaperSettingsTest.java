/*
 * Robolectric tests that launch the WallpaperSettings activity through its full setup and check
 * its preference screen. They check that each of the fifteen keys has a preference, that edits
 * made through those preferences land in the shared-preferences file that WallpaperTest also
 * reads, and that the first row is an IconPreferenceScreen whose view shows an icon.
 */
package com.bradavex.armageddonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class WallpaperSettingsTest {
    /**
     * Each key must have a preference on the settings screen; the first test passes the key as the
     * assertion message, so a missing one is reported by name.
     */
    private static final String[] KEYS = {"scenes_pref", "back_pref", "planet_pref", "aster_pref", "cameraSpeed_pref",
            "gyroSpeed_pref", "battery_pref", "random_count_pref", "planet_rand_pref", "back_rand_pref",
            "asteroid_rand_pref", "animLR_pref", "gyro_pref", "spaceships_box_pref", "themeColor"};
    private WallpaperSettings settings;

    @Before
    public void open() {
        // setup() takes the activity through create, start, resume and visible, so the preference
        // screen is built before any test looks it up.
        settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    }

    @Test
    public void storesChangesInTheFileTheWallpaperReads() {
        for (String key : KEYS) assertNotNull(key, settings.findPreference(key));
        ListPreference planet = (ListPreference) settings.findPreference("planet_pref");
        // Values are set through the preference objects, not written to the file, so the test
        // shows that the screen itself writes them.
        planet.setValue("3");
        ((CheckBoxPreference) settings.findPreference("gyro_pref")).setChecked(false);

        SharedPreferences file = settings.getSharedPreferences("com.bradavex.armageddonlivewallpaper.settings", Context.MODE_PRIVATE);
        // The defaults given here are the opposite of the expected values, so a value that was
        // never written fails rather than passing by default.
        assertEquals("3", file.getString("planet_pref", null));
        assertFalse(file.getBoolean("gyro_pref", true));
    }

    @Test
    public void iconRowShowsItsIcon() {
        // Index 0 requires the icon row to be the first preference on the screen; otherwise the
        // cast fails.
        IconPreferenceScreen row = (IconPreferenceScreen) settings.getPreferenceScreen().getPreference(0);
        // A null convertView makes the row build a new view, with the list view as its parent.
        View view = row.getView(null, settings.getListView());
        assertNotNull(((ImageView) view.findViewById(R.id.icon)).getDrawable());
    }
}
