/*
 * Compiles a program from two gzipped sources in the packed asset and draws each renderable with
 * it. begin sets the camera matrix and the depth and cull state once; render binds the diffuse
 * texture, applies the blending hook and sets the world matrix per object; end unbinds. Subclasses
 * swap the sources and override begin or setBlending.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.bradavex.armageddonlivewallpaper.BaseWallpaper;

/**
 * Opaque surfaces with one diffuse texture, drawn with back-face culling, depth writes and no
 * blending: the planet and the background.
 */
public class StaticShader extends BaseShaderLW {
    int u_projTrans;
    int u_worldTrans;
    int u_textureDiffuse;

    // packed files of the fragment and vertex programs
    int fragmentFile = 19;
    /**
     * Subclasses overwrite these in their constructors, which run after this one. init must
     * therefore be called only once construction has ended, or it loads this class's programs.
     */
    int vertexFile = 20;

    public StaticShader(Renderable renderable, int a_weight) {
        super(renderable, a_weight);
    };

    @Override
    public void init() {
            String vert = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(vertexFile));
            String frag = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(fragmentFile));

            program = new ShaderProgram(vert, frag);
            // A failed compile throws with the program's log, so no shader is built on an unusable
            // program.
            if (!program.isCompiled())
                throw new GdxRuntimeException(program.getLog());

            this.u_projTrans = program.getUniformLocation("u_projTrans");
            this.u_worldTrans = program.getUniformLocation("u_worldTrans");
            this.u_textureDiffuse = program.getUniformLocation("u_textureDiffuse");
    }

    @Override
    public void dispose() {
        program.dispose();
    }

    @Override
    public boolean canRender(Renderable renderable) {
        // Accepting every renderable and ranking all shaders equal leaves both the choice of
        // shader and the draw order to the caller.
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
        // LEQUAL also passes a fragment at exactly the stored depth.
        context.setDepthTest(GL20.GL_LEQUAL);
        context.setCullFace(GL20.GL_BACK);
        context.setDepthMask(true);
    }

    @Override
    public void render(final Renderable renderable) {
        // The material must carry a Diffuse texture, or this cast dereferences null.
        final int textureDiffuseUnit = context.textureBinder.bind(((TextureAttribute) (renderable.material.get(TextureAttribute.Diffuse))).textureDescription);
        program.setUniformi(u_textureDiffuse, textureDiffuseUnit);
        setBlending(renderable);

        program.setUniformMatrix(u_worldTrans, renderable.worldTransform);
        super.render(renderable, null);
    }

    /**
     * Sets the blend state for each renderable. Here blending is always off, while TunelShader
     * reads it from the material.
     */
    void setBlending(final Renderable renderable) {
        context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void end() {
        // Mesh unbind takes the program, so it runs before program.end().
        super.end();
        program.end();
    }
}
