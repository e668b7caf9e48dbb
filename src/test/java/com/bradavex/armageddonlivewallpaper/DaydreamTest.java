package com.bradavex.armageddonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.bradavex.armageddonlivewallpaper.stubs.GLStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {

    @Test
    public void dreamHidesTheLinkedEngineWhileAttached() throws Exception {
        GLStandIn gl = new GLStandIn();
        AndroidWallpaperEngine engine = StartWallpaper.startWallpaper(gl);
        // Kept before the dream attaches, so the frame thread below drives the wallpaper's own
        // graphics.
        AndroidGraphics wallpaperGraphics = (AndroidGraphics) Gdx.graphics;

        Daydream dream = StartWallpaper.attachDaydream(gl);
        // Attaching the dream hides the engine, yet the dream's frame still draws.
        assertFalse((boolean) ReflectionHelpers.getField(engine, "engineIsVisible"));
        int draws = gl.count("glDrawElements");
        StartWallpaper.frame(gl);
        assertTrue(gl.count("glDrawElements") > draws);

        // the wallpaper's resume waits for a frame of its GL thread
        try (AutoCloseable glThread = StartWallpaper.glThread(wallpaperGraphics, gl)) {
            StartWallpaper.detachDaydream(dream);
        }
        // Detaching the dream makes the wallpaper visible again.
        assertTrue((boolean) ReflectionHelpers.getField(engine, "engineIsVisible"));
    }

    @Test
    public void stoppedDreamReleasesItsScene() throws Exception {
        GLStandIn gl = new GLStandIn();
        Daydream dream = StartWallpaper.attachDaydream(gl);
        StartWallpaper.frame(gl);
        // pause and destroy each wait for a frame of the dream's GL thread, which disposes the listener
        try (AutoCloseable glThread = StartWallpaper.glThread((AndroidGraphics) Gdx.graphics, gl)) {
            dream.onDreamingStopped();
        }
        assertEquals(7, gl.count("glDeleteTexture"));
        assertEquals(5, gl.count("glDeleteProgram"));
    }
}
