/*
 * Draws alpha-blended textured meshes that still write depth and cull back faces. init compiles a
 * program from compressed sources fetched through BaseWallpaper and caches uniform locations.
 * begin uploads the camera matrix and sets depth and culling state. render binds the material's
 * diffuse and emissive textures and blend functions, uploads the world matrix and lets the base
 * class draw the mesh part, and end unbinds the mesh before ending the program.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.bradavex.armageddonlivewallpaper.BaseWallpaper;

public class StaticAlphaShader extends BaseShaderLW {
    int u_projTrans;
    int u_worldTrans;
    int u_textureDiffuse;
    private int u_textureEmissive;

    float t = 0;

    public StaticAlphaShader(Renderable renderable, int a_weight) {
        super(renderable, a_weight);
    };

    @Override
    public void init() {
            String vert = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(22));
            String frag = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(21));

            program = new ShaderProgram(vert, frag);
            // A failed compile throws with the program log attached.
            if (!program.isCompiled())
                throw new GdxRuntimeException(program.getLog());

            this.u_projTrans = program.getUniformLocation("u_projTrans");
            this.u_worldTrans = program.getUniformLocation("u_worldTrans");
            this.u_textureDiffuse = program.getUniformLocation("u_textureDiffuse");
            this.u_textureEmissive = program.getUniformLocation("u_textureEmissive");
    }

    @Override
    public void dispose() {
        program.dispose();
    }

    @Override
    public boolean canRender(Renderable renderable) {
        return true;
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {

        this.camera = camera;
        this.context = context;

        program.begin();

        program.setUniformMatrix(u_projTrans, camera.combined);
        // Depth is written here, so later geometry behind these surfaces fails the LEQUAL test.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setCullFace(GL20.GL_BACK);
        context.setDepthMask(true);
    }

    @Override
    public void render(final Renderable renderable) {
        // Diffuse and emissive textures each get their own unit from the binder, and the unit
        // numbers go to the sampler uniforms.
        final int textureDiffuseUnit = context.textureBinder.bind(((TextureAttribute) (renderable.material.get(TextureAttribute.Diffuse))).textureDescription);
        program.setUniformi(u_textureDiffuse, textureDiffuseUnit);
        final int textureEmissiveUnit = context.textureBinder.bind(((TextureAttribute) (renderable.material.get(TextureAttribute.Emissive))).textureDescription);
        program.setUniformi(u_textureEmissive, textureEmissiveUnit);
        // The material must carry diffuse and emissive TextureAttributes and a BlendingAttribute;
        // a missing one makes get return null and the field read throw.
        context.setBlending(true, ((BlendingAttribute) (renderable.material.get(BlendingAttribute.Type))).sourceFunction, ((BlendingAttribute) (renderable.material.get(BlendingAttribute.Type))).destFunction);

        program.setUniformMatrix(u_worldTrans, renderable.worldTransform);
        super.render(renderable, null);
    }

    @Override
    public void end() {
        // The mesh is unbound while the program is still active.
        super.end();
        program.end();
    }
}
