package com.albevex.Drawer;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

import javax.microedition.khronos.opengles.GL10;

/**
 * The phone's stand-in on Robolectric, which has no GL thread and no GPU. It launches MainActivity
 * through Robolectric, then plays the GL thread: the renderer callbacks (surface created, surface
 * changed to a 480x800 screen, one draw a frame) run on the calling thread with real GL from a
 * hidden LWJGL3 window on Mesa, so it needs an X server (xvfb-run). Touches go in as MotionEvents
 * through libGDX's Android input. Used by StartApp and by every test that needs the screen.
 */
public class Phone {
	public static final int WIDTH = 480, HEIGHT = 800;
	private static long window;
	public final MainActivity activity;
	public final AndroidGraphics graphics;
	/**
	 * Unlike a device's GL10, this one answers only glGetString: "OpenGL ES 2.0" for GL_VERSION
	 * and an empty string for anything else. Every other call returns null. Drawing goes through
	 * the LWJGL3 GL20 set below.
	 */
	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString")
					? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);
	private long downTime;

	/** Launches MainActivity (onCreate, onStart, onResume) and runs the first frame. */
	public static Phone start() throws Exception {
		return new Phone(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private Phone(MainActivity activity) throws Exception {
		this.activity = activity;
		graphics = (AndroidGraphics) activity.getGraphics();
		if (window == 0) {
			if (!GLFW.glfwInit()) throw new IllegalStateException("no X display: run under xvfb-run");
			GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
			window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "phone", 0, 0);
		}
		GLFW.glfwMakeContextCurrent(window);
		GL.createCapabilities();
		graphics.onSurfaceCreated(gl10, null);
		Constructor<?> lwjgl3GL20 = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
		lwjgl3GL20.setAccessible(true);
		graphics.setGL20((GL20) lwjgl3GL20.newInstance());
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
		frames(1);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) graphics.onDrawFrame(gl10);
	}

	/**
	 * One touch event with a finger at each (x, y) pair, in screen pixels from the top left. With
	 * several fingers, ACTION_DOWN and ACTION_UP stand for the last finger going down or up.
	 */
	public void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN && count == 1) downTime = now;
		if (count > 1 && action != MotionEvent.ACTION_MOVE) {
			action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
					| ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.getInput().onTouch(graphics.getView(), event);
		event.recycle();
	}

	/** A finger down, then up, with a frame after each. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** A stroke from one point to another, one pixel and one frame a step, then release. */
	public void stroke(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frames(1);
		int steps = (int) Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)));
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frames(2);
	}

	/** The colour on screen at (x, y) from the top left, as 0xRRGGBB. */
	public int pixel(int x, int y) {
		ByteBuffer rgba = BufferUtils.newByteBuffer(4);
		Gdx.gl.glReadPixels(x, HEIGHT - 1 - y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, rgba);
		return (rgba.get(0) & 0xff) << 16 | (rgba.get(1) & 0xff) << 8 | (rgba.get(2) & 0xff);
	}

	/** Writes what the screen shows to a PNG. */
	public File savePng(File file) {
		Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, WIDTH, HEIGHT);
		PixmapIO.writePNG(new FileHandle(file.getAbsoluteFile()), pixmap, Deflater.DEFAULT_COMPRESSION, true);
		pixmap.dispose();
		return file.getAbsoluteFile();
	}
}
