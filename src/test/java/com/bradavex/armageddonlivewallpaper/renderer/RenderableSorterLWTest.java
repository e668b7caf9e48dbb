/*
 * Checks the order RenderableSorterLW gives five renderables that differ in shader weight,
 * blending and x distance from a default PerspectiveCamera at the origin. The expected order puts
 * every weight-1 item before the weight-2 one, with opaque items near to far and then blended
 * items far to near.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

public class RenderableSorterLWTest {

    /**
     * The weight goes to StaticShader, and the sort ranks by it first. Blending with SRC_ALPHA,
     * ONE marks the material as blended, and distance is a translation along x.
     */
    private static Renderable renderable(int weight, boolean blended, float distance) {
        Renderable r = new Renderable();
        r.shader = new StaticShader(r, weight);
        r.material = new Material();
        if (blended) r.material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE));
        r.worldTransform.setToTranslation(distance, 0, 0);
        return r;
    }

    @Test
    public void sortsByWeightThenOpaqueNearToFarThenBlendedFarToNear() {
        Renderable heavy = renderable(2, false, 1);
        Renderable blendedNear = renderable(1, true, 10);
        Renderable blendedFar = renderable(1, true, 100);
        Renderable opaqueFar = renderable(1, false, 100);
        Renderable opaqueNear = renderable(1, false, 10);
        // The input order differs from the expected one at every place, so a sort that left the
        // list unchanged would fail.
        Array<Renderable> list = Array.with(heavy, blendedNear, blendedFar, opaqueFar, opaqueNear);

        new RenderableSorterLW().sort(new PerspectiveCamera(), list);

        Renderable[] expected = {opaqueNear, opaqueFar, blendedFar, blendedNear, heavy};
        for (int i = 0; i < expected.length; i++) assertSame("place " + i, expected[i], list.get(i));
    }
}
