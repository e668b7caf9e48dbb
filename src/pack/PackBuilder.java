import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds the packed asset data/ar.png that BaseWallpaper's loaders read: every resource one after
 * another from offset FILE_H, each zero-padded to its size in BaseWallpaper.files. The art is
 * placeholder: each texture is one plain colour of its own.
 * Run by Maven before aapt: java PackBuilder.java SOURCE_FOLDER OUTPUT_FILE
 */
public class PackBuilder {
    // the same sizes and header length as BaseWallpaper.files and BaseWallpaper.FILE_H
    private final static int[] files = new int[]{	119013, 131140, 174908, 174908, 131140, 131140, 258, 257, 123036, 524356,
                                                    524356, 524356, 524356, 524356, 524356, 524356, 265, 907, 524356, 259,
                                                    196, 247, 173, 524356, 524356, 524356, 524356, 524356, 524356, 228,
                                                    82542, 192, 304, 354, 524356, 524356};
    private final static int FILE_H = 7;

    private final static int GL_ETC1_RGB8_OES = 0x8D64;
    private final static int GL_RGB = 0x1907;

    public static void main(String[] args) throws IOException {
        File shaders = new File(args[0], "shaders");
        byte[][] slots = new byte[files.length][];
        slots[0] = model();

        // asteroids, then planets and backgrounds in the order of the slots that setAsteroidType,
        // setPlanetType and setBackType name
        int[] textureSlots = {1, 2, 3, 4, 5, 10, 11, 12, 13, 14, 15, 35, 23, 24, 25, 26, 27, 28, 34, 18, 9};
        int[] colours = {0x8B5A2B, 0x808080, 0xA0522D, 0x6B8E23, 0x4682B4,
                         0xC03020, 0xE08020, 0xD0C040, 0x40A040, 0x40B0C0, 0x3050D0, 0x9040C0,
                         0x101040, 0x401010, 0x104010, 0x403010, 0x301040, 0x104040, 0x282828,
                         0xFFE0A0, 0x80C0FF};
        for (int i = 0; i < textureSlots.length; i++) slots[textureSlots[i]] = ktx(colours[i]);

        // the particle texture holds four 128x128 regions, one disc in each
        BufferedImage particles = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        int[] particleColours = {0xFFFFFFFF, 0xFFFFF0A0, 0xFFFFB060, 0xFFA0C8FF};
        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++) {
                int dx = x % 128 - 64, dy = y % 128 - 64;
                if (dx * dx + dy * dy < 56 * 56) particles.setRGB(x, y, particleColours[y / 128 * 2 + x / 128]);
            }
        slots[8] = png(particles);
        BufferedImage tunnel = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) tunnel.setRGB(x, y, 0xA060FF60);
        slots[30] = png(tunnel);

        String[] programs = {"asteroid.frag", "asteroid.vert", "halo.frag", "halo.vert", "textured.frag", "textured.vert",
                             "staticAlpha.frag", "textured.vert", "textured.frag", "textured.vert", "particle.frag", "particle.vert"};
        int[] programSlots = {6, 7, 16, 17, 19, 20, 21, 22, 29, 31, 32, 33};
        for (int i = 0; i < programs.length; i++) slots[programSlots[i]] = gzip(new File(shaders, programs[i]));

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        pack.write(new byte[FILE_H]);
        for (int f = 0; f < files.length; f++) {
            if (slots[f].length > files[f])
                throw new IOException("entry " + f + " has " + slots[f].length + " bytes, its slot " + files[f]);
            pack.write(Arrays.copyOf(slots[f], files[f]));
        }
        File out = new File(args[1]);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), pack.toByteArray());
    }

    /**
     * A 16x16 KTX 1 file of ETC1 data in one colour. Each 4x4 block is in differential mode with
     * equal base colours, table 0 and pixel index 0, which adds 2 to each 5-bit-expanded channel.
     */
    static byte[] ktx(int rgb) {
        int blocks = 16;
        ByteBuffer b = ByteBuffer.allocate(12 + 13 * 4 + 4 + blocks * 8).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{(byte) 0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte) 0xBB, '\r', '\n', 0x1A, '\n'});
        // endianness, glType, glTypeSize, glFormat, glInternalFormat, glBaseInternalFormat, width,
        // height, depth, array elements, faces, mip levels, key/value bytes
        for (int v : new int[]{0x04030201, 0, 1, 0, GL_ETC1_RGB8_OES, GL_RGB, 16, 16, 0, 0, 1, 1, 0}) b.putInt(v);
        b.putInt(blocks * 8);
        long block = ((long) (rgb >> 19 & 31) << 59) | ((long) (rgb >> 11 & 31) << 51) | ((long) (rgb >> 3 & 31) << 43) | (1L << 33);
        b.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < blocks; i++) b.putLong(block);
        return b.array();
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] gzip(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out) {{ def.setLevel(Deflater.BEST_COMPRESSION); }}) {
            gz.write(Files.readAllBytes(file.toPath()));
        }
        return out.toByteArray();
    }

    /**
     * The scene as a g3db model: one mesh of a unit cube (position, normal, texture coordinates)
     * with an outward part "box" and an inward part "sky", and the 19 nodes that
     * ArmageddonRenderer.loadObjects looks up, each placed by a translation and a scale.
     */
    static byte[] model() throws IOException {
        List<Float> vertices = new ArrayList<>();
        List<Integer> box = new ArrayList<>(), sky = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++)
            for (int sign = 1; sign >= -1; sign -= 2) {
                int base = vertices.size() / 8;
                int[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
                for (int[] c : corners) {
                    float[] p = new float[3], n = new float[3];
                    p[axis] = sign;
                    n[axis] = sign;
                    p[(axis + 1) % 3] = c[0];
                    p[(axis + 2) % 3] = c[1];
                    for (float v : p) vertices.add(v);
                    for (float v : n) vertices.add(v);
                    vertices.add((c[0] + 1) / 2f);
                    vertices.add((c[1] + 1) / 2f);
                }
                // counter-clockwise seen from outside, so the reverse order faces inward
                int[] outward = sign > 0 ? new int[]{0, 1, 2, 0, 2, 3} : new int[]{0, 2, 1, 0, 3, 2};
                for (int i = 0; i < 6; i++) {
                    box.add(base + outward[i]);
                    sky.add(base + outward[5 - i]);
                }
            }
        Map<String, Object> mesh = map("attributes", List.of("POSITION", "NORMAL", "TEXCOORD0"), "vertices", vertices,
                "parts", List.of(map("id", "box", "type", "TRIANGLES", "indices", box),
                                 map("id", "sky", "type", "TRIANGLES", "indices", sky)));

        List<Object> nodes = new ArrayList<>();
        nodes.add(node("_BACK2", "sky", 0, 0, 0, 20000));
        float[][] rocks = {{0, 0, 0, 60}, {250, 40, -150, 20}, {-220, -60, 120, 18}, {120, -90, 260, 15},
                           {-160, 100, -240, 22}, {300, -20, 200, 12}, {-280, 30, -60, 16}};
        for (int i = 0; i < rocks.length; i++) {
            float[] r = rocks[i];
            nodes.add(node("rock_00" + (i + 1), "box", r[0], r[1], r[2], r[3]));
            nodes.add(node("HALO2_00" + (i + 1), "box", r[0], r[1], r[2], r[3] * 1.4f));
        }
        nodes.add(node("planeta", "box", -3000, -600, -2000, 900));
        nodes.add(node("planetaHalo", "box", -3000, -600, -2000, 1000));
        nodes.add(node("tunel", "box", 0, 400, 0, 3000));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ubjson(new DataOutputStream(out), map("version", List.of(0, 1), "id", "ar", "meshes", List.of(mesh),
                "materials", List.of(map("id", "m")), "nodes", nodes, "animations", List.of()));
        return out.toByteArray();
    }

    static Map<String, Object> node(String id, String part, float x, float y, float z, float scale) {
        return map("id", id, "translation", List.of(x, y, z), "scale", List.of(scale, scale, scale),
                "parts", List.of(map("meshpartid", part, "materialid", "m")));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /**
     * UBJSON as libGDX's UBJsonReader reads it: ints as 'l' (int32), floats as 'd' (float32),
     * keys and strings as 's' with a one-byte length.
     */
    static void ubjson(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Map) {
            out.writeByte('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                string(out, (String) e.getKey());
                ubjson(out, e.getValue());
            }
            out.writeByte('}');
        } else if (value instanceof List) {
            out.writeByte('[');
            for (Object v : (List<?>) value) ubjson(out, v);
            out.writeByte(']');
        } else if (value instanceof String) {
            string(out, (String) value);
        } else if (value instanceof Integer) {
            out.writeByte('l');
            out.writeInt((Integer) value);
        } else {
            out.writeByte('d');
            out.writeFloat((Float) value);
        }
    }

    static void string(OutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        out.write('s');
        out.write(bytes.length);
        out.write(bytes);
    }
}
