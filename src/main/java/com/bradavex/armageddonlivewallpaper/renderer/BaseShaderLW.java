/*
 * Base for the wallpaper's shaders, holding the program, camera, render context and a sort weight.
 * Subclasses compile the program, set camera and context in begin, call render for each
 * renderable, then call end. Render draws a renderable's mesh part and keeps one mesh bound across
 * consecutive renders.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.IntArray;

public abstract class BaseShaderLW implements Shader {
    Camera camera;
    ShaderProgram program;
    RenderContext context;
    Mesh currentMesh;
    public int weight = 0;
    /**
     * Holds the attribute locations of the bound mesh; the mesh switch in render and end both
     * unbind with these.
     */
    final IntArray tempArray = new IntArray();
    public Renderable renderable;

    public BaseShaderLW(Renderable renderable, int a_weight) {
        this.renderable = renderable;
        this.weight = a_weight;
    }

    public final int[] getAttributeLocations (final VertexAttributes attrs) {
        tempArray.clear();
        final int n = attrs.size();
        for (int i = 0; i < n; ++i) {
            final VertexAttribute attr = attrs.get(i);
            final int location = program.getAttributeLocation(attr.alias);
            tempArray.add(location);
        }
        // Returns the backing array itself, which can be longer than the attribute count and is
        // overwritten by the next call.
        return tempArray.items;
    }

    public void render (Renderable renderable, final Attributes combinedAttributes) {
        // Binding happens only when the mesh changes, so consecutive parts of one mesh skip unbind
        // and rebind.
        if (currentMesh != renderable.meshPart.mesh) {
            if (currentMesh != null) currentMesh.unbind(program, tempArray.items);
            currentMesh = renderable.meshPart.mesh;
            currentMesh.bind(program, getAttributeLocations(currentMesh.getVertexAttributes()));
        }
        renderable.meshPart.render(program, false);
    }

    @Override
    public void end() {
        if (currentMesh != null) {
            currentMesh.unbind(program, tempArray.items);
            currentMesh = null;
        }
    }
}
