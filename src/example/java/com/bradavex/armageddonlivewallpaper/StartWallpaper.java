package com.bradavex.armageddonlivewallpaper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.service.dreams.DreamService;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.bradavex.armageddonlivewallpaper.stubs.GLStandIn;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import sun.reflect.ReflectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the live wallpaper under Robolectric, which stands for Android, and plays the host's
 * part: the wallpaper picker binds WallpaperService, its engine gets a surface and becomes
 * visible, and the GL thread calls the libGDX graphics, which call the listener's create, resize
 * and render. With -Ddaydream=true it starts Daydream instead, attached to a window as the
 * platform attaches a dream. Each frame prints what the GL stand-in received.
 *
 *   mvn -q test -Dtest=StartWallpaper [-Ddaydream=true] [-Dframes=5]
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
    public static final int WIDTH = 1080, HEIGHT = 1920;

    @Test
    public void start() {
        GLStandIn gl = new GLStandIn();
        String name = Boolean.getBoolean("daydream") ? "daydream" : "wallpaper";
        if (name.equals("daydream")) attachDaydream(gl);
        else startWallpaper(gl);
        System.out.printf("%s created: %d shader programs, %d textures uploaded, %d GL calls%n", name,
                gl.count("glLinkProgram"), gl.uploads(), gl.total());
        for (int frame = 1; frame <= Integer.getInteger("frames", 5); frame++) {
            int draws = gl.draws();
            int uploads = gl.uploads();
            int calls = gl.total();
            frame(gl);
            System.out.printf("%s frame %d: %d draw calls, %d textures uploaded, %d GL calls%n", name, frame,
                    gl.draws() - draws,
                    gl.uploads() - uploads, gl.total() - calls);
        }
    }

    /**
     * Binds WallpaperService and plays its engine's lifecycle up to visible, then the GL thread's
     * first surface callback, which creates and sizes the scene.
     */
    public static AndroidWallpaperEngine startWallpaper(GLStandIn gl) {
        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().bind().get();
        AndroidWallpaperEngine engine = (AndroidWallpaperEngine) service.onCreateEngine();
        attach(engine);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        // the platform reports the engine visible before it tells it so
        ReflectionHelpers.setField(Engine.class, engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        surfaceChanged(gl);
        return engine;
    }

    /**
     * What the platform's attach gives the engine and the engine reads back: its wrapper, which
     * tells that it is no preview. The wrapper's constructor asks for the WallpaperManager, which
     * Robolectric's SDK cannot load, so it is made without one.
     */
    static void attach(Engine engine) {
        try {
            Class<?> type = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
            Object wrapper = ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance();
            ReflectionHelpers.setField(Engine.class, engine, "mIWallpaperEngine", wrapper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Attaches Daydream to a window as the platform attaches a dream, then plays the GL thread's
     * first surface callback.
     */
    public static Daydream attachDaydream(GLStandIn gl) {
        Daydream dream = Robolectric.buildService(Daydream.class).create().get();
        Window window = ShadowWindow.create(dream);
        window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream", true);
        ReflectionHelpers.callInstanceMethod(DreamService.class, dream, "onWindowCreated", ClassParameter.from(Window.class, window));
        ReflectionHelpers.setField(DreamService.class, dream, "mDispatchAfterOnAttachedToWindow", (Runnable) dream::onDreamingStarted);
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        ShadowLooper.idleMainLooper();
        surfaceChanged(gl);
        return dream;
    }

    public static void detachDaydream(Daydream dream) {
        dream.getWindow().getWindowManager().removeViewImmediate(dream.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
    }

    /**
     * What the GL thread does once its surface is there: the GL stand-in in place of the one EGL
     * would give, then the surface size, upon which libGDX creates and resizes the listener.
     */
    static void surfaceChanged(GLStandIn gl) {
        AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
        graphics.setGL20(gl.gl);
        graphics.onSurfaceChanged(gl.gl10(), WIDTH, HEIGHT);
    }

    /**
     * One frame of the GL thread, a sixtieth of a second after the last on Robolectric's clock:
     * libGDX's graphics resume, render or pause the listener.
     */
    public static void frame(GLStandIn gl) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl.gl10());
    }

    /**
     * A GL thread that draws frames of these graphics until it is closed, for host calls that wait
     * for a frame, as the wallpaper's resume does.
     */
    public static AutoCloseable glThread(AndroidGraphics graphics, GLStandIn gl) {
        AtomicBoolean running = new AtomicBoolean(true);
        Thread thread = new Thread(() -> {
            while (running.get()) {
                graphics.onDrawFrame(gl.gl10());
                LockSupport.parkNanos(10_000_000L);
            }
        });
        thread.start();
        return () -> {
            running.set(false);
            thread.join();
        };
    }
}
