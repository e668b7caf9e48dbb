/*
 * Drives the live wallpaper and the daydream by passing the libGDX lifecycle and touch input to
 * one renderer, keeping the themeColor preference current and reporting fixed wallpaper colours.
 * Frames are drawn only on request: setFPS puts a RenderTask on the shared static timer that
 * create() makes, so setFPS must run after create(). The static loaders find a resource packed at
 * a computed offset inside data/ar.png and read exactly its bytes. They turn those bytes into a
 * texture, mesh, stream or deserialized object, and after a failure they pause and try again until
 * the read and decode succeed. All loaders share one static loading flag.
 */
package com.bradavex.armageddonlivewallpaper;

import android.app.WallpaperColors;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.bradavex.armageddonlivewallpaper.renderer.ArmageddonRenderer;
import com.bradavex.armageddonlivewallpaper.renderer.KtxTextureData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

import nl.weeaboo.jktx.KTXFile;

/**
 * Acts as application listener, wallpaper listener, input processor and colour source at once;
 * WallpaperService and Daydream each build one from the same preferences file.
 */
public class BaseWallpaper implements	android.content.SharedPreferences.OnSharedPreferenceChangeListener,
                                        ApplicationListener, AndroidWallpaperListener, InputProcessor, IComputeColors {
    private SharedPreferences mPrefs;
    /**
     * Null until create() builds it; every lifecycle and touch callback checks for null first.
     */
    private BaseRenderer renderer = null;

    /**
     * Mirrors the themeColor preference, defaulting to true, and is kept current by
     * onSharedPreferenceChanged.
     */
    public boolean themeColor = true;

    public BaseWallpaper(SharedPreferences prefs) {
        super();
        mPrefs = prefs;
        // Registering at construction means a change made in the settings screen while the
        // wallpaper runs updates themeColor right away.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void create() {
        // Sends libGDX input to this object's handlers, which pass touches on to the renderer.
        Gdx.input.setInputProcessor(this);
        // Reads the stored themeColor.
        onSharedPreferenceChanged(mPrefs, "themeColor");

        // Turns off continuous drawing, so frames come only from requestRendering calls such as
        // the ones RenderTask makes.
        Gdx.graphics.setContinuousRendering(false);
        // setFPS schedules on this timer, so it must not be called before create() has run. Every
        // listener shares the one timer.
        if (timerT == null) timerT = new Timer();
        // The renderer is built last, so the timer already exists if the renderer calls setFPS
        // while it starts.
        createRenderer();
    }

    /**
     * Key, mouse-move and scroll events are not handled, and returning false leaves them to any
     * other processor.
     */
    @Override
    public boolean keyDown(int arg0) {
        return false;
    }

    @Override
    public boolean keyTyped(char arg0) {
        return false;
    }

    @Override
    public boolean keyUp(int arg0) {
        return false;
    }

    @Override
    public boolean mouseMoved(int arg0, int arg1) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Touches go to the renderer but still return false, so the event is reported as unhandled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if(renderer != null)renderer.touchDown(screenX, screenY, pointer, button);
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if(renderer != null)renderer.touchDragged(screenX, screenY, pointer);
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if(renderer != null)renderer.touchUp(screenX, screenY, pointer, button);
        return false;
    }

    /**
     * Replaces any current renderer: the old one is disposed first, then a fresh
     * ArmageddonRenderer is built and created with the same preferences.
     */
    public void createRenderer(){
        if(renderer != null)renderer.dispose();
        // Cleared before the new renderer is built so that, if construction throws, the field
        // holds null rather than the renderer that was just disposed.
        renderer = null;
        renderer = new ArmageddonRenderer(mPrefs);
        renderer.create();
    }

    @Override
    public void dispose() {
        if(renderer != null)renderer.dispose();
        // renderTask is static, so this stops the repeating frame requests even when a different
        // listener scheduled them on the shared timer.
        if (renderTask != null) renderTask.cancel();
    }

    /**
     * Home-screen page offsets are ignored, so the scene does not scroll with the launcher.
     */
    @Override
    public void offsetChange(float arg0, float arg1, float arg2, float arg3,
    		int arg4, int arg5) {
    }

    @Override
    public void pause() {
        if(renderer != null)renderer.pause();
    }

    @Override
    public void render() {
        if(renderer != null)renderer.render();
    }

    @Override
    public void resize(int arg0, int arg1) {
        if(renderer != null)renderer.resize(arg0, arg1);
    }

    @Override
    public void resume() {
        if(renderer != null)renderer.resume();
    }

    @Override
    public void previewStateChange(boolean arg0) {
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the themeColor key is read, and a null key is ignored.
        if(key!=null && key.equals("themeColor"))themeColor =prefs.getBoolean("themeColor", true);
    }

    /**
     * Each loader sets it true before its retry loop and clears it only once its resource has
     * loaded.
     */
    private static boolean loading = false;
    // sizes of the resources packed one after another in data/ar.png
    private final static int[] files = new int[]{	119013, 131140, 174908, 174908, 131140, 131140, 258, 257, 123036, 524356,
                                                    524356, 524356, 524356, 524356, 524356, 524356, 265, 907, 524356, 259,
                                                    196, 247, 173, 524356, 524356, 524356, 524356, 524356, 524356, 228,
                                                    82542, 192, 304, 354, 524356, 524356};
    /**
     * Byte offset where the first packed resource begins; getPos adds the sizes of the earlier
     * resources to it.
     */
    private final static int FILE_H = 7;

    /**
     * Reads l bytes from offset begin and closes the stream. A short stream or a read error throws,
     * so that the caller waits and retries with a fresh stream.
     */
    public static byte[] readFile(int begin, int l, InputStream is) {
        byte[] data = new byte[l];
        try {
            // readFully throws EOFException by itself if fewer than l bytes follow the skip, and
            // the skip count is compared after closing.
            DataInputStream input = new DataInputStream(new BufferedInputStream(is));
            int skipped = input.skipBytes(begin);
            input.readFully(data, 0, l);
            input.close();
            if (skipped != begin) throw new EOFException();
        } catch (Exception e) {
            // Any failure, including a short skip, is rethrown unchecked, and every caller catches
            // it and retries.
            throw new IllegalStateException(e);
        }
        return data;

    }

    /**
     * The offset of resource f is FILE_H plus the sizes of resources 0 to f-1. Example: getPos(2,
     * files) = 7 + 119013 + 131140 = 250160. f = 0 gives FILE_H. Callers then read files[f], so f
     * must be below files.length.
     */
    public static int getPos(int f, int[] size) {
        int pos=FILE_H;
        for (int i = 0; i < f; i++) {
            pos += size[i];
        }
        return pos;
    }

    /**
     * Returns resource f's raw bytes as an in-memory stream. Each attempt reopens data/ar.png.
     * After a failure it waits 400 ms and tries again with no limit on attempts, so it returns
     * only after a successful read. An interrupt during the wait is swallowed and the loop goes
     * on.
     */
    public static InputStream loadInputStream(int f) {
        InputStream zin = null;
        int begin = getPos(f, files);
        int l = files[f];
        loading = true;
        while (loading) {
            try {
                byte[] zdata = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                zin = new ByteArrayInputStream(zdata);
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(400L);
                    zin = null;
                } catch (InterruptedException e1) {
                }
                loading = true;
            }
        }
        return zin;

    }

    /**
     * Parses resource f as a KTX container and wraps it in KtxTextureData; a failure in reading or
     * parsing is retried every 400 ms.
     */
    public static Texture getKTX_ETC_Texture(int f) {
        int begin = getPos(f, files);
        int l = files[f];
        Texture result = null;
        loading = true;
        while (loading) {
            try {
                byte[] ktx = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                KTXFile file = new KTXFile();
                file.read(new ByteArrayInputStream(ktx));
                result = new Texture(new KtxTextureData(file));
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException ignored) {
                }
                loading = true;
            }
        }
        return result;
    }

    /**
     * Same as the index version, but reads the standalone internal file s instead of a slice of
     * data/ar.png.
     */
    public static Texture getKTX_ETC_Texture(String s) {
        Texture result = null;
        loading = true;
        while (loading) {
            try {
                    KTXFile file = new KTXFile();
                    file.read(Gdx.files.internal(s).read());
                    result = new Texture(new KtxTextureData(file));
                    loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(400L);
                } catch (InterruptedException ignored) {
                }
                loading = true;
            }
        }
        return result;
    }

    /**
     * Decodes resource f as an image into a Pixmap and uploads it. hasModTexture is passed as the
     * mipmap flag, the texture data does not dispose the pixmap, and the texture is managed so
     * libGDX can reload it after a GL context loss. Failures are retried every 500 ms.
     */
    public static Texture getTexture(int f, Pixmap.Format format,boolean hasModTexture) {
        int begin = getPos(f, files);
        int l = files[f];
        Texture result = null;
        loading = true;
        while (loading) {
            try {
                byte[] zdata = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                Pixmap pixmap=new Pixmap(zdata, 0, zdata.length);
                result = new Texture(new PixmapTextureData(pixmap,format, hasModTexture, false, true));
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e1) {
                }
                loading = true;
            }
        }
        return result;
    }

    /**
     * Returns a gzip stream over resource f's bytes. The GZIPInputStream constructor reads the
     * gzip header, so a corrupt slice fails here and is retried every 500 ms.
     */
    public static GZIPInputStream getFileGZ(int f) {
    	GZIPInputStream result = null;
    	int begin = getPos(f, files);
        int l = files[f];
        loading = true;
        while (loading) {
            try {
                byte[] zdata = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                result =  new GZIPInputStream(new ByteArrayInputStream(zdata));
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e1) {
                }
                loading = true;
            }
        }
        return result;
    }

	/**
	 * Reads all of the decompressed text in the platform default charset and ends every line, the
	 * last one included, with the platform line separator. An IOException partway through stops
	 * reading and returns what was read so far, and the stream is closed in every case.
	 */
	public static String GZtoString(GZIPInputStream gzin) {
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader bis = new BufferedReader(new InputStreamReader(gzin));
		String line;
		String NL = System.getProperty("line.separator");
		try{
			while ((line = bis.readLine()) != null) {
				strBuilder.append(line + NL);
			}
		}catch (IOException ignored){
		}finally {
			try {
				gzin.close();
			} catch (IOException ignored) {
			}
		}
		return strBuilder.toString();
	}

    /**
     * Deserializes resource f as a float[] of interleaved vertex data and builds a static,
     * non-indexed mesh from it. A read failure or a failed cast to float[] is retried every 500
     * ms.
     */
    public static Mesh loadVisual(int f,boolean normals,boolean morph,boolean uvs) {
        int begin = getPos(f, files);
        int l = files[f];
        float[] data = null;
        loading = true;
        while (loading) {
            try {
                byte[] zdata = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                ObjectInputStream is = new	ObjectInputStream(new ByteArrayInputStream(zdata));
                data = (float[]) is.readObject();
                is.close();
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(500L);
                    data = null;
                } catch (InterruptedException ignored) {
                }
                loading = true;
            }
        }
        ArrayList<VertexAttribute> list = new ArrayList<VertexAttribute>();

        // The data must be interleaved in the order the attributes are added: position, normal, uv,
        // weight.
        int floatsPerVertex = 3;
        list.add(new VertexAttribute(Usage.Position, 3, "a_position"));

        if(normals){
            list.add(new VertexAttribute(Usage.Normal, 3, "a_normal"));
            floatsPerVertex+=3;
        }
        if(uvs){
            list.add(new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
            floatsPerVertex+=2;
        }
        if(morph){
            list.add(new VertexAttribute(Usage.Generic, 1, "a_weight"));
            floatsPerVertex+=1;
        }
        // Example: with normals and uvs on, floatsPerVertex = 8, so 800 floats give 100 vertices.
        Mesh	mesh = new Mesh(true, data.length / floatsPerVertex, 0,list.toArray(new VertexAttribute[list.size()]));
        mesh.setVertices(data);
        return mesh;
    }

    /**
     * File-based counterpart of loadVisual(int, ...): it reads once with no retry and lays out the
     * attributes in the same order.
     */
    public static Mesh loadVisual(String s,boolean normals,boolean morph,boolean uvs) {
        float[] data = null;
        InputStream input;
        try {
            input = Gdx.files.internal(s).read();
            ObjectInputStream is = new ObjectInputStream(input);
            data = (float[]) is.readObject();
            input.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<VertexAttribute> list = new ArrayList<VertexAttribute>();
        int floatsPerVertex = 3;
        list.add(new VertexAttribute(Usage.Position, 3, "a_position"));
        if(normals){
            list.add(new VertexAttribute(Usage.Normal, 3, "a_normal"));
            floatsPerVertex+=3;
        }
        if(uvs){
            list.add(new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
            floatsPerVertex+=2;
        }
        if(morph){
            list.add(new VertexAttribute(Usage.Generic, 1, "a_weight"));
            floatsPerVertex+=1;
        }

        Mesh mesh = new Mesh(true, data.length / floatsPerVertex, 0, list.toArray(new VertexAttribute[list.size()]));
        mesh.setVertices(data);
        return mesh;
    }

    /**
     * Deserializes one object from the internal file s. On failure it prints the stack trace and
     * returns null.
     */
    public static Object loadObject(String s) {
        Object data = null;
        InputStream input;
        try {
            input = Gdx.files.internal(s).read();
            ObjectInputStream is = new ObjectInputStream(input);
            data = is.readObject();
            input.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Deserializes one object from resource f, retrying every 500 ms until it succeeds.
     */
    public static Object loadObject(int f) {
        int begin = getPos(f, files);
        int l = files[f];
        Object data = null;
        loading = true;
        while (loading) {
            try {
                byte[] zdata = readFile(begin, l, Gdx.files.internal("data/ar.png").read());
                ObjectInputStream is = new	ObjectInputStream(new ByteArrayInputStream(zdata));
                data = is.readObject();
                is.close();
                loading = false;
            } catch (Exception e) {
                try {
                    Thread.sleep(500L);
                    data = null;
                } catch (InterruptedException ignored) {
                }
                loading = true;
            }
        }
        return data;
    }

    /**
     * The single repeating frame request, replaced by setFPS and cancelled by dispose().
     */
    private static RenderTask renderTask = null;
    private static float FPS2=60f;
    private static float TICK=1f/60f;
    private static Timer timerT ;
    /**
     * Example: setFPS(30) gives TICK = 0.0333 s and a period of (int)33.3 = 33 ms, about 30.3
     * requests per second. At 60 fps the period truncates to 16 ms, about 62.5 requests per
     * second.
     */
    public static void setFPS(float fps) {
        // recalculate the timer, because we have changed FPS
        FPS2 = fps;
        TICK=1f/fps;
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
        Gdx.graphics.setContinuousRendering(false);
        renderTask = new RenderTask();
        // TimerTask to be executed, specify 0 for no delay, and specify time delay between the executions (1 / FPS)
        timerT.scheduleAtFixedRate(renderTask, 0, (int) (TICK * 1000));
        // purge drops the cancelled task from the timer's queue.
        timerT.purge();
    }

    /**
     * Reports fixed primary, secondary and tertiary colours on API 27 (O_MR1) and later. Below
     * that it returns null, because WallpaperColors does not exist there.
     */
    @Override
    public WallpaperColors getComputeColors() {
        System.out.println("-- GET COLORS");
        WallpaperColors colors = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            colors = new WallpaperColors(
                    Color.valueOf(Color.parseColor("#049DD9")),
                    Color.valueOf(Color.parseColor("#1B4C8C")),
                    Color.valueOf(Color.parseColor("#082640")));
        }
        return colors;
    }
}
