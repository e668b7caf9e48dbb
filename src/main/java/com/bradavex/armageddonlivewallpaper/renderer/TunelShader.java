package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

/**
 * The tunnel of spaceships: textured like StaticShader, but seen from inside, so both faces show,
 * and blended by the material's functions without depth writes.
 */
public class TunelShader extends StaticShader {

    public TunelShader(Renderable renderable, int a_weight) {
        super(renderable, a_weight);
        fragmentFile = 29;
        vertexFile = 31;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        super.begin(camera, context);
        context.setCullFace(GL20.GL_NONE);
        context.setDepthMask(false);
    }

    @Override
    void setBlending(final Renderable renderable) {
        // The material must carry a BlendingAttribute, or this cast dereferences null.
        BlendingAttribute blending = (BlendingAttribute) renderable.material.get(BlendingAttribute.Type);
        context.setBlending(true, blending.sourceFunction, blending.destFunction);
    }
}
