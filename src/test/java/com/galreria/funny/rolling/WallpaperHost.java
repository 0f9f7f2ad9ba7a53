package com.galreria.funny.rolling;

import android.opengl.GLES20;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.physics.box2d.Body;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The device's part of running the drawer: the system's wallpaper host and the GPU are not here,
 * so the test thread gives libGDX its surface and frames, and GL answers as a plain stand-in.
 */
public class WallpaperHost {

    /** The system attaches a wallpaper engine to its host; here none is, and none previews. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowEngine {
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    /** GL stand-in: shaders compile and link, strings are empty; everything else draws nothing. */
    @Implements(GLES20.class)
    public static class ShadowGpu extends ShadowGLES20 {
        @Implementation
        protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
            params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
        }

        @Implementation
        protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
            params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
        }

        @Implementation
        protected static String glGetString(int name) {
            return "";
        }
    }

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(WallpaperHost.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> method.getReturnType() == String.class ? ""
                    : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    /** Gdx's statics outlive a test; a new app sets its own. */
    public static void resetGdx() {
        Gdx.app = null;
        Gdx.graphics = null;
        Gdx.input = null;
        Gdx.files = null;
        Gdx.gl = null;
        Gdx.gl20 = null;
    }

    /** The surface appears: the drawer is created and sized. */
    public static void surface(AndroidGraphics graphics) {
        graphics.onSurfaceCreated(GL, new EGLConfig() { });
        graphics.onSurfaceChanged(GL, WIDTH, HEIGHT);
    }

    /** Draws frames 20 ms apart. */
    public static void frames(AndroidGraphics graphics, int count) {
        for (int i = 0; i < count; i++) {
            graphics.onDrawFrame(GL);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Body> bodies(IxvoNiaDrawer drawer) {
        List<Body> bodies = read(drawer, "bodies");
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    /** Pixels per world unit. */
    public static float unitScale() {
        return WallpaperHost.<Float>read(null, "unitScale");
    }

    @SuppressWarnings("unchecked")
    public static <T> T read(IxvoNiaDrawer drawer, String name) {
        try {
            Field field = IxvoNiaDrawer.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(drawer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
