package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.g3d.Renderable;

/**
 * The rocks: opaque and textured like StaticShader, with their own programs, which light them
 * by their normals.
 */
public class AsteroidShader extends StaticShader {

    public AsteroidShader(Renderable renderable, int a_weight) {
        super(renderable, a_weight);
        fragmentFile = 6;
        vertexFile = 7;
    }
}
