/*
 * Color attribute carrying an RGBA value under one of four types registered with the attribute
 * registry at class load.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class MyColorAttribute extends Attribute
{
    public final static String MyAmbientColorAlias = "MyAmbientColor";
    public final static long MyAmbient = register(MyAmbientColorAlias);
    public final static String MyDiffuseColorAlias = "MyDiffuseColor";
    public final static long MyDiffuse = register(MyDiffuseColorAlias);
    public final static String MySpecularColorAlias = "MySpecularColor";
    public final static long MySpecular = register(MySpecularColorAlias);
    public static final String MyFogColor = "MyFogColor";
    public static final long MyFog = register(MyFogColor);
    /**
     * Mask combines the four registered type bits.
     */
    protected static long Mask = MyAmbient | MyDiffuse | MySpecular | MyFog;


    public float r, g, b, a;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected MyColorAttribute(long type, float r, float g, float b, float a)
    {
        super(type);
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public Attribute copy() {
        // The copy keeps the type and all four components.
        return new MyColorAttribute(type, r, g, b, a);
    }

    @Override
    protected boolean equals(Attribute other) {
        // Equality looks only at type, so two attributes of the same type but different colors
        // count as equal.
        return this.type == other.type;
    }

    /**
     * Orders by type alone, as equals compares.
     */
    @Override
    public int compareTo(Attribute other) {
        return Long.compare(type, other.type);
    }
}
