/*
 * Runs the wallpaper scene as a daydream. On attach, the engine of a running live wallpaper app is
 * told it is hidden; on detach it is told it is visible again. Between those calls the daydream
 * runs its own BaseWallpaper on the shared settings file, with sensors off.
 */
package com.bradavex.armageddonlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidDaydream;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidInputLibGDX;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaper;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class Daydream extends AndroidDaydream {
	/**
	 * The engine hidden on attach. It stays null when no live wallpaper app is running, and then
	 * detach does nothing.
	 */
	AndroidLiveWallpaperService.AndroidWallpaperEngine engine=null;

	@Override 
	public void onAttachedToWindow() { 
	    super.onAttachedToWindow();
	    if(Gdx.app!=null){
	    	if(Gdx.app instanceof AndroidLiveWallpaper){
		    	engine=((WallpaperService)((AndroidLiveWallpaper)Gdx.app).getService()).getLinkedEngine();
		    	// Exceptions from the engine are ignored so the daydream still starts.
		    	try{
		        	if(engine!=null)
		        		engine.onVisibilityChanged(false);
		        	else
		        		engine=null;
				} catch (Exception ignored) {}
	    	}else
	    		engine=null;
	    }
	    setInteractive(true);
	    AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
	    cfg.useAccelerometer = false;
	    cfg.useCompass = false;
	    cfg.useGyroscope = false;

		SharedPreferences mPrefs = getSharedPreferences("com.bradavex.armageddonlivewallpaper.settings", Context.MODE_PRIVATE);
		initialize(new BaseWallpaper(mPrefs), cfg);
	}
	
	@Override
	public AndroidInput createInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
		return new AndroidInputLibGDX(this, this, view, config);
	}

	@Override 
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(engine!=null)engine.onVisibilityChanged(true);
		engine=null;
	} 

}
