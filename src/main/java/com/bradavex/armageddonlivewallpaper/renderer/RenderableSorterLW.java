/*
 * Orders renderables for drawing. sort stores the camera and sorts the array with this comparator.
 * compare reads that camera for distance ordering, so it is only meaningful after sort has set it.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class RenderableSorterLW implements RenderableSorter, Comparator<Renderable> {
    private Camera camera;
    private final Vector3 tmpV1 = new Vector3();
    private final Vector3 tmpV2 = new Vector3();

    @Override
    public void sort (Camera camera, Array<Renderable> renderables) {
        this.camera = camera;
        renderables.sort(this);
    }

    // sorts by shader weight, then opaque before blended, then by distance to the camera
    @Override
    public int compare (final Renderable o1, final Renderable o2) {
        int result = 0;
        try {
            // If either shader is not a BaseShaderLW, the pair compares as equal and no blend or
            // distance ordering applies.
            if (!(o1.shader instanceof BaseShaderLW) || !(o2.shader instanceof BaseShaderLW))
                return result;
            if (((BaseShaderLW) o1.shader).weight != ((BaseShaderLW) o2.shader).weight)
                return ((BaseShaderLW) o1.shader).weight <= ((BaseShaderLW) o2.shader).weight ? -1 : 1;
        } catch (Exception e) {
            // Any exception during the weight check also yields equal.
            return result;
        }

        final boolean b1 = o1.material.has(BlendingAttribute.Type) && ((BlendingAttribute) o1.material.get(BlendingAttribute.Type)).blended;
        final boolean b2 = o2.material.has(BlendingAttribute.Type) && ((BlendingAttribute) o2.material.get(BlendingAttribute.Type)).blended;

        if (b1 != b2)
            return b1 ? 1 : -1;

        // compare squared distances from the camera.
        o1.worldTransform.getTranslation(tmpV1);
        o2.worldTransform.getTranslation(tmpV2);
        // Squared distances keep the same order as true distances without a square root. For
        // opaque pairs at 4 and 9 the nearer comes first, while for blended pairs the sign flip
        // puts the one at 9 first.
        float d1 = camera.position.dst2(tmpV1);
        float d2 = camera.position.dst2(tmpV2);
        result = d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
        if (b1) result = -result; // reverse depth sort on blended objects.
        return result;
    }
}
