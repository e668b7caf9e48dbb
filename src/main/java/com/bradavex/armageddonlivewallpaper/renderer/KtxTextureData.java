/*
 * Lets libGDX upload a parsed KTX file. The Custom type makes a texture call consumeCustomData
 * instead of asking for a Pixmap, and the file's header answers the size and mipmap questions. The
 * data is ready from construction, so preparing does nothing.
 */
package com.bradavex.armageddonlivewallpaper.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.ByteBuffer;

import nl.weeaboo.jktx.KTXFile;

/**
 * Texture data of a KTX file. Each mip level it holds is uploaded as it is: compressed data
 * (glType 0, such as ETC1) through glCompressedTexImage2D.
 */
public class KtxTextureData implements TextureData {
    private KTXFile file;

    public KtxTextureData(KTXFile file) {
        this.file = file;
    }

    @Override
    public TextureDataType getType() {
        return TextureDataType.Custom;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Pixmap consumePixmap() {
        throw new GdxRuntimeException("KtxTextureData gives no Pixmap");
    }

    @Override
    public boolean disposePixmap() {
        throw new GdxRuntimeException("KtxTextureData gives no Pixmap");
    }

    @Override
    public void consumeCustomData(int target) {
        for (int level = 0; level < file.getMipmapLevels(); level++) {
            ByteBuffer data = file.getImageData(level);
            // Each level halves the base size, clamped at 1. A 16x16 file gives 16, 8, 4, 2 and 1
            // for levels 0 to 4, and a 256x64 file at level 7 gives 2x1.
            int width = Math.max(1, file.getWidth() >> level);
            int height = Math.max(1, file.getHeight() >> level);
            // A glType of 0 marks compressed data, whose byte count is what remains in that
            // level's buffer. Any other type is uploaded raw with the file's format and type.
            if (file.getGlType() == 0)
                Gdx.gl.glCompressedTexImage2D(target, level, file.getGlInternalFormat(), width, height, 0, data.remaining(), data);
            else
                Gdx.gl.glTexImage2D(target, level, file.getGlInternalFormat(), width, height, 0, file.getGlFormat(), file.getGlType(), data);
        }
    }

    @Override
    public int getWidth() {
        return file.getWidth();
    }

    @Override
    public int getHeight() {
        return file.getHeight();
    }

    @Override
    public Pixmap.Format getFormat() {
        return Pixmap.Format.RGB888;
    }

    @Override
    public boolean useMipMaps() {
        // A file with a single level reports no mipmaps.
        return file.getMipmapLevels() > 1;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    /**
     * Lets go of the KTX data. The uploaded texture stays until it is disposed itself.
     */
    public void dispose() {
        file = null;
    }
}
