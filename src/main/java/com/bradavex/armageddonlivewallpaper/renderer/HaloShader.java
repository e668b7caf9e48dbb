/*
 * Draws textured, blended meshes with no face culling and no depth writes. init compiles a program
 * from compressed sources fetched through BaseWallpaper and caches uniform locations. begin
 * uploads the camera matrix, camera position and two animated time values, then advances those
 * times. render binds each renderable's diffuse texture and blend functions and leaves the draw to
 * the base class, and end unbinds the mesh and stops the program.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.bradavex.armageddonlivewallpaper.BaseWallpaper;

public class HaloShader extends BaseShaderLW {
    int u_projTrans;
    int u_worldTrans;
    int u_textureDiffuse;

    private int u_time;
    private int u_time2;
    private int u_camPos;

    float t = 0;
    float t2 = 0;

    public HaloShader(Renderable renderable, int a_weight) {
        super(renderable, a_weight);
    };

    @Override
    public void init() {
            String vert = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(17));
            String frag = BaseWallpaper.GZtoString(BaseWallpaper.getFileGZ(16));

            program = new ShaderProgram(vert, frag);
            // A failed compile throws with the program log attached.
            if (!program.isCompiled())
                throw new GdxRuntimeException(program.getLog());

            this.u_projTrans = program.getUniformLocation("u_projTrans");
            this.u_worldTrans = program.getUniformLocation("u_worldTrans");
            this.u_textureDiffuse = program.getUniformLocation("u_textureDiffuse");
            this.u_time = program.getUniformLocation("u_time");
            this.u_time2 = program.getUniformLocation("u_time2");
            this.u_camPos = program.getUniformLocation("u_camPos");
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

        // Times are uploaded before being advanced, so each frame draws with the values left by
        // the previous begin, starting from zero.
        program.setUniformMatrix(u_projTrans, camera.combined);
        program.setUniformf(u_time, t);
        program.setUniformf(u_time2, t2);
        program.setUniformf(u_camPos, camera.position);

        context.setCullFace(GL20.GL_NONE);
        context.setDepthTest(GL20.GL_LEQUAL);
        // Depth is tested but not written, so these surfaces are hidden behind nearer geometry but
        // never occlude each other.
        context.setDepthMask(false);

        // Time advances at half real speed: a delta of about 0.0167 adds about 0.0083 per frame.
        float delt = Gdx.graphics.getDeltaTime() * 0.5f;
        t += delt;
        t2 += delt;

        // wrap t at 2*pi
        if(t > MathUtils.PI2)
            t-=MathUtils.PI2;

        // t2 wraps at 4 instead: from 3.995, adding 0.0083 gives 4.0033, which drops back to
        // 0.0033.
        if(t2>4)
            t2-=4;
    }

    @Override
    public void render(final Renderable renderable) {
        // The material must carry a diffuse TextureAttribute and a BlendingAttribute; if either is
        // missing, get yields null and reading its field throws.
        final int textureDiffuseUnit = context.textureBinder.bind(((TextureAttribute) (renderable.material.get(TextureAttribute.Diffuse))).textureDescription);
        program.setUniformi(u_textureDiffuse, textureDiffuseUnit);
        context.setBlending(true,((BlendingAttribute) (renderable.material.get(BlendingAttribute.Type))).sourceFunction, ((BlendingAttribute) (renderable.material.get(BlendingAttribute.Type))).destFunction);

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
