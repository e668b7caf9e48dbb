/*
 * Timer task that asks libGDX to draw one frame each time it fires.
 */
package com.bradavex.armageddonlivewallpaper;

import com.badlogic.gdx.Gdx;

import java.util.TimerTask;

class RenderTask extends TimerTask
{
    public RenderTask()
    {
        super();
    }

    @Override
    public void run()
    {
        Gdx.graphics.requestRendering();
    }
}
