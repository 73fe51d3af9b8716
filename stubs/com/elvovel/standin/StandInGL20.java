package com.elvovel.standin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a GPU's OpenGL ES 2.0 (libGDX GL20) on machines without one, for running the
 * engine on the headless backend (and later under Robolectric). Every call does nothing, except:
 * glGen and glCreate calls hand out ids from a counter, shader compile and program link status
 * answer success, glCheckFramebufferStatus answers complete, glGetString answers an
 * "OpenGL ES 2.0" version, the bound framebuffer is remembered and answered by glGetIntegerv, and
 * other queries answer 0 (or "" for logs). Nothing is drawn.
 *
 * Use: Gdx.gl = Gdx.gl20 = StandInGL20.create(); before the application's create().
 */
public final class StandInGL20 {

    private StandInGL20() {
    }

    public static GL20 create() {
        final AtomicInteger ids = new AtomicInteger(1);
        final AtomicInteger framebuffer = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(StandInGL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    switch (name) {
                        case "glGetString":
                            return getString((Integer) args[0]);
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glGetShaderInfoLog":
                        case "glGetProgramInfoLog":
                            return "";
                        case "glGetShaderiv":
                        case "glGetProgramiv":
                            ((IntBuffer) args[2]).put(((IntBuffer) args[2]).position(), statusOf((Integer) args[1]));
                            return null;
                        case "glBindFramebuffer":
                            framebuffer.set((Integer) args[1]);
                            return null;
                        case "glGetIntegerv":
                            if ((Integer) args[0] == GL20.GL_FRAMEBUFFER_BINDING)
                                ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position(), framebuffer.get());
                            return null;
                        case "glGetAttribLocation":
                        case "glGetUniformLocation":
                            return 0;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "StandInGL20";
                        default:
                            break;
                    }
                    if (name.startsWith("glGen") || name.startsWith("glCreate")) {
                        if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                            IntBuffer buffer = (IntBuffer) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++)
                                buffer.put(buffer.position() + i, ids.getAndIncrement());
                            return null;
                        }
                        if (method.getReturnType() == int.class)
                            return ids.getAndIncrement();
                    }
                    return zero(method.getReturnType());
                });
    }

    private static String getString(int name) {
        switch (name) {
            case GL20.GL_VERSION:
                return "OpenGL ES 2.0 stand-in";
            case GL20.GL_VENDOR:
                return "stand-in";
            case GL20.GL_RENDERER:
                return "stand-in GL20";
            case GL20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            default:
                return "";
        }
    }

    /**
     * Compile, link and validate status succeed; every other count is 0.
     */
    private static int statusOf(int pname) {
        return pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS || pname == GL20.GL_VALIDATE_STATUS ? 1 : 0;
    }

    private static Object zero(Class<?> type) {
        if (type == void.class || !type.isPrimitive())
            return null;
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        return (char) 0;
    }
}
