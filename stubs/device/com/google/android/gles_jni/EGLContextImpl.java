package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Part of the phone's stand-in for Robolectric: replaces Android's EGL context class, whose GL
 * wrapper needs JNI that Robolectric lacks. Placed first on the test classpath.
 */
public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// Android's version returns a GLImpl; this returns null.
		return null;
	}
}
