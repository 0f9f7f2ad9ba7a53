/*
 * Declares the EGL 1.0 interface, so code that calls EGL compiles and runs in the test JVM.
 * EGLContext answers these methods through a proxy. The "no" constants are single shared
 * instances, so a == test against them matches only themselves, never the fresh objects that the
 * proxy returns. The int constants are the success code, which eglGetError returns, and the colour
 * and depth attributes, which the proxy reports as 8 and 16 bits.
 */
package javax.microedition.khronos.egl;

/**
 * Test-only copy of the platform interface, whose constants are native objects: here the "no"
 * display, context and surface are plain objects. Only the int constants EGLContext's copy reads
 * are repeated (callers compiled against the platform inline theirs).
 */
public interface EGL10 extends EGL {
    /**
     * The code that eglGetError always returns here.
     */
    int EGL_SUCCESS = 0x3000;
    int EGL_BLUE_SIZE = 0x3022;
    int EGL_GREEN_SIZE = 0x3023;
    int EGL_RED_SIZE = 0x3024;
    int EGL_DEPTH_SIZE = 0x3025;

    /**
     * A fresh Object; the proxy's eglGetDisplay ignores its argument and returns a new display
     * each time.
     */
    Object EGL_DEFAULT_DISPLAY = new Object();
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() { };
    /**
     * The proxy's contexts also return null from getGL.
     */
    EGLContext EGL_NO_CONTEXT = new EGLContext() {
        @Override
        public javax.microedition.khronos.opengles.GL getGL() {
            return null;
        }
    };
    EGLSurface EGL_NO_SURFACE = new EGLSurface() { };

    /**
     * The proxy fills the first config slot and writes 1 to the count, whatever attributes are
     * asked for.
     */
    boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count);

    boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object target);

    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs);

    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs);

    EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs);

    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs);

    boolean eglDestroyContext(EGLDisplay display, EGLContext context);

    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

    boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count);

    EGLContext eglGetCurrentContext();

    EGLDisplay eglGetCurrentDisplay();

    EGLSurface eglGetCurrentSurface(int readdraw);

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    int eglGetError();

    boolean eglInitialize(EGLDisplay display, int[] version);

    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

    boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value);

    String eglQueryString(EGLDisplay display, int name);

    boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);

    boolean eglReleaseThread();

    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

    boolean eglTerminate(EGLDisplay display);

    boolean eglWaitGL();

    boolean eglWaitNative(int engine, Object bindTarget);
}
