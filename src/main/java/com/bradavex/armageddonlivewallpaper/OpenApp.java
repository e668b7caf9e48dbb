/*
 * Shows a dialog with three actions: apply the wallpaper, open its settings, or search the store
 * for more apps. On Android 4.1 and later the apply button opens the preview of WallpaperService
 * directly. On older versions it opens the live wallpaper chooser and shows a toast naming the app
 * to pick. Applying closes the dialog, and the other two actions leave it open.
 */
package com.bradavex.armageddonlivewallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class OpenApp extends FragmentActivity{
    private String name;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The app name is kept for the toast on older versions.
        name = getResources().getString(R.string.app_name);

        // Must come before setContentView, because window features cannot be requested once
        // content is set; the icon drawable is set afterwards.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.icon);
		Button bc = findViewById(R.id.wallpaper_button);
		TextView tc=findViewById(R.id.wallpaper_text);
		Button bs = findViewById(R.id.wallpaper_settings);
		ImageView bm = findViewById(R.id.wallpaper_imageMore);

		// The button and text wording match what onCClick will do on this version.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			bc.setText(R.string.open_button);
			tc.setText(R.string.thx_open);
		}else{
			bc.setText(R.string.select_button);
			tc.setText(R.string.thx_select);
		}

		bc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onCClick();
			}
		});
		bs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onSClick();
			}
		});
		bm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onMClick();
			}
		});

	}
	
	public void onCClick(){
		Intent i = new Intent();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			try {
				i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, WallpaperService.class));
				startActivity(i);
			}  catch (ActivityNotFoundException e) {
				// No preview of this wallpaper: the generic chooser opens instead.
				startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
			}
		}else{
			i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(i);
		    Toast toast = Toast.makeText(this, "\n\nPlease select:\n\n" + name+"\n\n", Toast.LENGTH_LONG);
		    toast.show();
		}
		// Runs in both branches, after the next activity has been started.
		finish();
	}
	public void onSClick(){
		// The dialog stays open underneath, so pressing back returns to it.
		Intent i = new Intent(OpenApp.this,WallpaperSettings.class);
		startActivity(i);
	}
	public void onMClick(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://search?q=pub:publisher.example"));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ignored) {
			// No store app is installed, so there is nothing to open.
		}
	}
}
