/*
 * Stand-in for OpenGL ES 2.0, a device that this machine lacks: libGDX's GL20, and the GL10 that
 * AndroidGraphics's GL-thread callbacks take. Shaders compile and programs link, names (ids) are
 * handed out, every other call does nothing, and each call is counted by its name.
 */
package com.bradavex.armageddonlivewallpaper.stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler {
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private final AtomicInteger names = new AtomicInteger();
    public final GL20 gl = (GL20) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
            new Class<?>[]{GL20.class, GL10.class}, this);

    public GL10 gl10() {
        return (GL10) gl;
    }

    /** How many calls of these names it has received. */
    public int count(String... methods) {
        int n = 0;
        for (String m : methods) n += calls.getOrDefault(m, new AtomicInteger()).get();
        return n;
    }

    public int draws() {
        return count("glDrawElements", "glDrawArrays");
    }

    public int uploads() {
        return count("glCompressedTexImage2D", "glTexImage2D");
    }

    public int total() {
        return calls.values().stream().mapToInt(AtomicInteger::get).sum();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        switch (name) {
            case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
            case "glGenFramebuffer": case "glGenRenderbuffer": case "glGetUniformLocation": case "glGetAttribLocation":
                // Each call hands out a new number, even for a name the program lacks, unlike real
                // GL, which gives -1 for unknown uniforms and attributes and the same location on
                // repeat queries.
                return names.incrementAndGet();
            case "glGenTextures": case "glGenBuffers":
                for (int i = 0; i < (Integer) args[0]; i++) ((IntBuffer) args[1]).put(i, names.incrementAndGet());
                return null;
            case "glGetShaderiv": case "glGetProgramiv":
                int status = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glGetIntegerv":
                ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
                return null;
        }
        // Other queries give zero, false or an empty string, where a driver reports real values
        // such as its version string.
        Class<?> type = method.getReturnType();
        if (type == String.class) return "";
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }
}
