/*
 * Stand-in for the framework's javax.microedition.khronos.egl.EGLContext, placed ahead of
 * android-all on the test class path. Robolectric does not instrument javax.* classes, so the
 * framework's EGL reaches native code and throws. This EGL answers eglChooseConfig with one config
 * and true elsewhere, so libGDX's AndroidGraphics can be created without a GPU.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
    /**
     * Unlike the framework's EGL, no call here reaches a driver: each answers true, 0 or null, so
     * eglGetDisplay returns null.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) {
                    EGLConfig[] configs = (EGLConfig[]) args[2];
                    if (configs != null && configs.length > 0) configs[0] = new EGLConfig() { };
                    if (args[4] != null) ((int[]) args[4])[0] = 1;
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}
