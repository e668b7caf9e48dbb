/*
 * Texture provider whose load returns null for every file name.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;

public class MyTextureProvider implements TextureProvider {
    @Override
    public Texture load(String fileName) {
        return null;
    }
}
