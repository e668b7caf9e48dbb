/*
 * Hosts the wallpaper as a libGDX live wallpaper service. onCreateApplication builds the app with
 * a custom input, turns sensors off, enables touch events and starts a BaseWallpaper on the shared
 * settings file. Each engine it creates asks the system to recompute colours when it is made, and
 * answers with the colours the BaseWallpaper listener reports.
 */
package com.bradavex.armageddonlivewallpaper;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidInputLibGDX;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class WallpaperService extends AndroidLiveWallpaperService {

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		// libGDX's createInput gives the input with the gyroscope provider that the renderer reads.
		app = new AndroidLiveWallpaper(this) {
			@Override
			public AndroidInput createInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
				return new AndroidInputLibGDX(this, getService(), view, config);
			}
		};
	    AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
	    cfg.useAccelerometer = false;
	    cfg.useCompass = false;
	    cfg.useGyroscope = false;
		
	    // Without this, libGDX passes no touches to the wallpaper, and BaseWallpaper's touch
	    // handlers receive nothing.
	    cfg.getTouchEventsForLiveWallpaper = true;

		SharedPreferences mPrefs = getSharedPreferences("com.bradavex.armageddonlivewallpaper.settings", Context.MODE_PRIVATE);
		initialize(new BaseWallpaper(mPrefs), cfg);
	}

	/**
	 * The engine that libGDX links to the app, whose surface it draws on.
	 */
	public AndroidWallpaperEngine getLinkedEngine() {
		return linkedEngine;
	}

	@Override
	public Engine onCreateEngine() {
		return new AndroidWallpaperEngine2();
	}

	public class AndroidWallpaperEngine2 extends AndroidWallpaperEngine {

		public AndroidWallpaperEngine2 () {
			super();
		}
		
		
		@Override
	    public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Asks the system to call onComputeColors; this happens only on API 27 and later,
			// where the call exists.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1){
				notifyColorsChanged();
			}
		}
		
		@Override 
		public WallpaperColors onComputeColors ()  {
			// A black drawable's colours are the answer when no listener is set yet.
			Drawable drawable = getDrawable(R.drawable.black);
			WallpaperColors colors = WallpaperColors.fromDrawable(drawable);
			ApplicationListener listener=null;
			if(app!=null)listener=app.getApplicationListener();
			if(listener!=null){
				// Assumes the listener implements IComputeColors, which BaseWallpaper does; any
				// other listener type would throw ClassCastException.
				colors = ((IComputeColors)listener).getComputeColors();
			}
			return colors;
		}
	}

}
