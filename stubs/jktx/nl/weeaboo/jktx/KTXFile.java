/*
 * Stand-in for the jktx library's KTXFile, which no registry serves: a small reader of KTX 1
 * files (one face, no array) with only the members that this project calls.
 */
package nl.weeaboo.jktx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * read checks the identifier, takes the header in whichever byte order yields the endianness
 * marker, skips key/value bytes, and copies each mip level into a native-order direct buffer,
 * skipping its padding to four bytes; the getters return these only after read.
 */
public class KTXFile {
    private static final byte[] IDENTIFIER = {(byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n'};
    private static final int ENDIANNESS = 0x04030201;

    private int glType, glFormat, glInternalFormat, width, height;
    private ByteBuffer[] levels;

    /**
     * Reads the header, skips the key/value data and reads each mip level into a direct buffer.
     */
    public void read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] identifier = new byte[IDENTIFIER.length];
        din.readFully(identifier);
        if (!Arrays.equals(identifier, IDENTIFIER)) throw new IOException("not a KTX 1 file");
        byte[] headerBytes = new byte[13 * 4];
        din.readFully(headerBytes);
        ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
        if (header.getInt(0) != ENDIANNESS) header.order(ByteOrder.LITTLE_ENDIAN);
        if (header.getInt(0) != ENDIANNESS) throw new IOException("bad KTX endianness");
        glType = header.getInt(4);
        glFormat = header.getInt(12);
        glInternalFormat = header.getInt(16);
        width = header.getInt(24);
        height = Math.max(1, header.getInt(28));
        levels = new ByteBuffer[Math.max(1, header.getInt(44))];
        din.readFully(new byte[header.getInt(48)]);
        byte[] sizeBytes = new byte[4];
        for (int i = 0; i < levels.length; i++) {
            din.readFully(sizeBytes);
            byte[] data = new byte[ByteBuffer.wrap(sizeBytes).order(header.order()).getInt()];
            din.readFully(data);
            din.readFully(new byte[3 - (data.length + 3) % 4]);
            levels[i] = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            levels[i].put(data).flip();
        }
    }

    public int getGlType() {
        return glType;
    }

    public int getGlFormat() {
        return glFormat;
    }

    public int getGlInternalFormat() {
        return glInternalFormat;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMipmapLevels() {
        return levels.length;
    }

    public ByteBuffer getImageData(int level) {
        return levels[level];
    }
}
