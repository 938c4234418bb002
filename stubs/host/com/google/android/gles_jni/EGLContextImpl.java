/*
 * Stand-in for the framework's com.google.android.gles_jni.EGLContextImpl without its native
 * GLImpl: EGL10.EGL_NO_CONTEXT is built from it when libGDX's view is created.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Null here; the framework class returns the GLImpl it creates.
        return null;
    }
}
