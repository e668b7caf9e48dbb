package com.bradavex.armageddonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInputLibGDX;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.bradavex.armageddonlivewallpaper.stubs.GLStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test's call counts start at zero.
     */
    private final GLStandIn gl = new GLStandIn();
    private SharedPreferences prefs;

    @Before
    public void settings() {
        // Committing to this file stands in for a user edit on the settings screen.
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.bradavex.armageddonlivewallpaper.settings", Context.MODE_PRIVATE);
    }

    /** The uploads and draw calls of the next frame. */
    private int[] frame() {
        // Counts are taken before and after so the result covers this frame alone; for example, 12
        // uploads before and 13 after gives 1.
        int uploads = gl.uploads(), draws = gl.draws();
        StartWallpaper.frame(gl);
        return new int[]{gl.uploads() - uploads, gl.draws() - draws};
    }

    private Object renderer() {
        // This needs a started wallpaper, since it reads the private renderer field of the
        // listener libGDX is running.
        return ReflectionHelpers.getField(Gdx.app.getApplicationListener(), "renderer");
    }

    @Test
    public void sceneIsBuiltFromThePackAndDrawn() {
        StartWallpaper.startWallpaper(gl);
        // five KTX textures, the particle and tunnel PNGs, and the six shader programs
        assertEquals(5, gl.count("glCompressedTexImage2D"));
        assertEquals(2, gl.count("glTexImage2D"));
        assertEquals(6, gl.count("glLinkProgram"));
        int[] frame = frame();
        // The first frame must upload nothing, which means every texture was already uploaded
        // during start.
        assertEquals(0, frame[0]);
        // seven rocks (one drawn twice), planet, background, planet halo, tunnel, seven halos and
        // the particles
        assertEquals(20, frame[1]);
    }

    @Test
    public void packedEntryIsReadFromAStreamThatGivesFewBytesAtATime() throws Exception {
        byte[] pack = new byte[5000];
        // Byte i holds i cast to a byte, so a copy taken from the wrong offset does not match.
        for (int i = 0; i < pack.length; i++) pack[i] = (byte) i;
        // The wrapper gives at most 100 bytes per read and reports nothing as available, so
        // readFile must keep reading until it has every byte and cannot size its reads from
        // available().
        FilterInputStream chunks = new FilterInputStream(new ByteArrayInputStream(pack)) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 100));
            }

            @Override
            public int available() {
                return 0;
            }
        };
        // readFile runs on a daemon thread with a ten-second wait, so a reader that never finishes
        // fails by timeout instead of hanging the run.
        FutureTask<byte[]> read = new FutureTask<>(() -> BaseWallpaper.readFile(1000, 3000, chunks));
        Thread reader = new Thread(read);
        reader.setDaemon(true);
        reader.start();
        // The expected result is bytes 1000 to 3999, so the arguments 1000 and 3000 are read as an
        // offset and a length.
        assertTrue(Arrays.equals(Arrays.copyOfRange(pack, 1000, 4000), read.get(10, TimeUnit.SECONDS)));
    }

    @Test
    public void touchDragsReachTheRenderer() {
        AndroidWallpaperEngine engine = StartWallpaper.startWallpaper(gl);
        // A 200-pixel horizontal drag, from x=100 to x=300 at the same y, with the move 16 ms
        // after the down.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_MOVE, 300, 500, 0));
        // dx is read after a frame, the point at which the test expects the drag to have reached
        // the renderer.
        frame();
        assertNotEquals(0f, (float) ReflectionHelpers.getField(renderer(), "dx"), 0f);
    }

    @Test
    public void settingsChangesReachTheRunningScene() {
        StartWallpaper.startWallpaper(gl);
        // A first frame settles start-up, so the next frame's count shows only the reload.
        frame();
        prefs.edit().putString("planet_pref", "3").commit();
        // Changing the planet uploads exactly one texture on the next frame and none on the one
        // after, so the change is applied once.
        assertEquals(1, frame()[0]);
        assertEquals(0, frame()[0]);

        // Choosing scene 1 rewrites the planet, background and asteroid choices in the file
        // itself, and they are read back right after the commit, before any frame.
        prefs.edit().putString("scenes_pref", "1").commit();
        assertEquals("1", prefs.getString("planet_pref", null));
        assertEquals("4", prefs.getString("back_pref", null));
        assertEquals("1", prefs.getString("aster_pref", null));
        // asteroid, background and planet textures
        assertEquals(3, frame()[0]);

        // Turning spaceships off is expected to remove exactly one draw call from a frame.
        int withShips = frame()[1];
        prefs.edit().putBoolean("spaceships_box_pref", false).commit();
        assertEquals(withShips - 1, frame()[1]);
    }

    @Test
    public void batteryCodePicksTheFrameRate() {
        StartWallpaper.startWallpaper(gl);
        // Each code maps to a frame rate: 40 gives 30, 30 gives 40, 25 gives 50, 20 gives 60, and
        // 1 also gives 60. FPS2 is read right after each commit, with no frame between.
        String[] codes = {"40", "30", "25", "20", "1"};
        float[] rates = {30, 40, 50, 60, 60};
        for (int i = 0; i < codes.length; i++) {
            prefs.edit().putString("battery_pref", codes[i]).commit();
            assertEquals(codes[i], rates[i], (float) ReflectionHelpers.getStaticField(BaseWallpaper.class, "FPS2"), 0);
        }
    }

    @Test
    public void randomPlanetChangesOnResume() throws Exception {
        // These are set before start so the first load reads them. On resume the planet is
        // expected to change, while the background, whose random option is not set here, stays at
        // 0.
        prefs.edit().putBoolean("planet_rand_pref", true).putString("random_count_pref", "0").commit();
        AndroidWallpaperEngine engine = StartWallpaper.startWallpaper(gl);
        frame();
        engine.onVisibilityChanged(false);
        // the wallpaper's resume waits for the GL thread's next frame, which resumes the listener
        try (AutoCloseable glThread = StartWallpaper.glThread((AndroidGraphics) Gdx.graphics, gl)) {
            engine.onVisibilityChanged(true);
        }
        // Runs any tasks waiting on the main looper before the file is checked.
        ShadowLooper.idleMainLooper();

        assertNotEquals("0", prefs.getString("planet_pref", "0"));
        assertEquals("0", prefs.getString("back_pref", "0"));
        int uploads = gl.uploads();
        StartWallpaper.frame(gl);
        // The newly picked planet is expected to be uploaded on the next frame.
        assertTrue(gl.uploads() > uploads);
    }

    @Test
    public void gyroscopeTurnsTheCameraWhileItIsOn() {
        // The gyroscope is added before start, so the input finds it and registers exactly one
        // listener.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(gyroscope);
        StartWallpaper.startWallpaper(gl);
        assertTrue(((AndroidInputLibGDX) Gdx.input).gyroscopeAvailable);
        assertEquals(1, sensors.getListeners().size());

        // Two readings at 16 ms and 32 ms (timestamps are in nanoseconds), with rates 3 and 4 on
        // the first two axes.
        for (long t = 1; t <= 2; t++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(t * 16_000_000L).setValues(new float[]{3f, 4f, 0f}).build());
        frame();
        Object renderer = renderer();
        // Accepting a change in either yaw or pitch keeps the test from depending on which axis
        // drives which angle.
        assertTrue((float) ReflectionHelpers.getField(renderer, "yaw") != 0 || (float) ReflectionHelpers.getField(renderer, "pitch") != 0);

        // Turning gyro_pref off is expected to mark the gyroscope as unavailable and unregister
        // its listener right after the commit.
        prefs.edit().putBoolean("gyro_pref", false).commit();
        assertFalse(((AndroidInputLibGDX) Gdx.input).gyroscopeAvailable);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void engineColoursComeFromTheAppOrBlack() {
        // An engine from a service that is created but never started reports the colours of the
        // black drawable; once startWallpaper runs, the expected primary colour is #049DD9.
        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        WallpaperColors black = WallpaperColors.fromDrawable(service.getDrawable(R.drawable.black));
        assertEquals(black, ((AndroidWallpaperEngine) service.onCreateEngine()).onComputeColors());

        AndroidWallpaperEngine engine = StartWallpaper.startWallpaper(gl);
        assertEquals(Color.valueOf(Color.parseColor("#049DD9")), engine.onComputeColors().getPrimaryColor());
    }
}
