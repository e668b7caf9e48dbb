/*
 * Robolectric shadow in place of EGL: GLSurfaceView's GL thread never gets to draw, so it makes no
 * EGL context and keeps handling pause, resume and surface changes. The GL thread's calls of the
 * libGDX graphics are played by the caller with GLStandIn.
 */
package com.bradavex.armageddonlivewallpaper.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$GLThread", isInAndroidSdk = false)
public class ShadowGLThread {
    @Implementation
    protected boolean readyToDraw() {
        return false;
    }
}
