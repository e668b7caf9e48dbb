/*
 * Robolectric shadow in place of EGL, which has no natives here: libGDX's check for OpenGL ES 2.0
 * passes, so its graphics and GLSurfaceView are made.
 */
package com.bradavex.armageddonlivewallpaper.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
