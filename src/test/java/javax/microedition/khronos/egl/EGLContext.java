package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/**
 * Test-only copy of the platform class. The device's EGL is a native library that Robolectric
 * does not load (it leaves javax.* alone), so getEGL() gives a plain EGL10 that offers one RGB888
 * config with a 16-bit depth buffer and succeeds at everything else; no frame reaches a screen.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig":
                    case "eglGetConfigs":
                        EGLConfig[] configs = (EGLConfig[]) args[method.getName().equals("eglChooseConfig") ? 2 : 1];
                        if (configs != null && configs.length > 0) configs[0] = new EGLConfig() { };
                        ((int[]) args[args.length - 1])[0] = 1;
                        return true;
                    case "eglGetConfigAttrib":
                        int attribute = (Integer) args[2];
                        ((int[]) args[3])[0] = attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                                || attribute == EGL10.EGL_BLUE_SIZE ? 8 : attribute == EGL10.EGL_DEPTH_SIZE ? 16 : 0;
                        return true;
                    case "eglGetDisplay":
                    case "eglGetCurrentDisplay":
                        return new EGLDisplay() { };
                    case "eglCreateContext":
                    case "eglGetCurrentContext":
                        return new EGLContext() {
                            @Override
                            public javax.microedition.khronos.opengles.GL getGL() {
                                return null;
                            }
                        };
                    case "eglCreateWindowSurface":
                    case "eglCreatePbufferSurface":
                    case "eglCreatePixmapSurface":
                    case "eglGetCurrentSurface":
                        return new EGLSurface() { };
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "eglQueryString":
                        return "";
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}
