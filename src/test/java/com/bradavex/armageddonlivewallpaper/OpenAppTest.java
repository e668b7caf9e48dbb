/*
 * Opens the launcher activity under Robolectric and clicks each of its controls. Each test then
 * reads the intent it started from the shadow and checks whether the activity finished.
 */
package com.bradavex.armageddonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {
    private OpenApp app;

    @Before
    public void open() {
        // setup runs the activity through create, start and resume, so its views exist in every
        // test.
        app = Robolectric.buildActivity(OpenApp.class).setup().get();
    }

    @Test
    public void showsItsTexts() {
        assertEquals(app.getString(R.string.open_button), ((Button) app.findViewById(R.id.wallpaper_button)).getText().toString());
        assertEquals(app.getString(R.string.thx_open), ((TextView) app.findViewById(R.id.wallpaper_text)).getText().toString());
    }

    @Test
    public void firstButtonOpensTheWallpaperPreviewAndClosesTheDialog() {
        app.findViewById(R.id.wallpaper_button).performClick();
        // getNextStartedActivity returns the intents the activity started, oldest first, and null
        // when there are none.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        // The preview intent names WallpaperService as the component to show.
        assertEquals(new ComponentName(app, WallpaperService.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(app.isFinishing());
    }

    @Test
    public void withoutAPreviewTheFirstButtonOpensTheChooser() {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        // With activity checks on, starting an intent that nothing resolves throws. The preview
        // intent therefore fails, and only the chooser registered above can be started.
        shadowOf(app.getApplication()).checkActivities(true);
        app.findViewById(R.id.wallpaper_button).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(app.isFinishing());
    }

    @Test
    public void settingsButtonOpensWallpaperSettings() {
        app.findViewById(R.id.wallpaper_settings).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Checked by class name, since the settings screen is started by an explicit intent.
        assertEquals(WallpaperSettings.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void moreImageOpensTheStoreSearch() {
        app.findViewById(R.id.wallpaper_imageMore).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the scheme is checked, so the search text can change without breaking this test.
        assertEquals("market", started.getData().getScheme());
    }

    @Test
    public void moreImageWithoutAStoreLeavesTheDialogOpen() {
        // No store is registered, so the market intent resolves to nothing. The launch throws
        // inside the click, nothing is recorded and the activity keeps running.
        shadowOf(app.getApplication()).checkActivities(true);
        app.findViewById(R.id.wallpaper_imageMore).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.isFinishing());
    }
}
