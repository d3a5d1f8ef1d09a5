/*
 * Drives the running app through Phone on a 480x800 screen and reads pixels back to check what
 * each tool burns and what undo, trash, smoke, pattern and the two-finger gesture do. It also
 * calls DrawerScreen's stroke maths directly: smoothing, speed-dependent opacity and width, and
 * the undo history. Each test starts from a fresh app with smoke off.
 */
package com.albevex.Drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreenTest {
	/**
	 * Shared with StartTest, as 0xRRGGBB like Phone.pixel returns.
	 */
	static final int WOOD = StartTest.WOOD, BUTTON = StartTest.BUTTON, ACTIVE = StartTest.ACTIVE;
	// Button centres on the 480x800 screen.
	static final int[] UNDO = { 42, 47 }, PATTERN = { 42, 205 }, SMOKE = { 42, 363 }, TRASH = { 438, 47 },
			FINGER = { 435, 119 }, LENS = { 435, 254 };
	Phone phone;
	DrawerScreen screen;

	/** Starts the app; smoke drifts over the strokes, so the user turns it off before any pixel is read. */
	static Phone startWithoutSmoke() throws Exception {
		Phone phone = Phone.start();
		// Two frames let the splash hand over to the drawing screen before the smoke button is
		// tapped.
		phone.frames(2);
		phone.tap(SMOKE[0], SMOKE[1]);
		return phone;
	}

	@Before
	public void start() throws Exception {
		phone = startWithoutSmoke();
		screen = phone.activity.game.drawerScreen;
	}

	/** How much darker than the bare board the column x is around row y, summed over 17 rows. */
	int burn(int x, int y) {
		int sum = 0;
		// Per pixel, brightness runs 0 to 765 and the board gives 483, so the sum tops out at 17 x
		// 483 = 8211; pixels lighter than the board count as 0 instead of cancelling darker ones.
		for (int row = y - 8; row <= y + 8; row++) {
			sum += Math.max(0, brightness(WOOD) - brightness(phone.pixel(x, row)));
		}
		return sum;
	}

	static int brightness(int rgb) {
		return (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff);
	}

	void tap(int[] button) {
		phone.tap(button[0], button[1]);
	}

	/** Presses the button, then slides off it onto the board before letting go. */
	void slideOff(int[] button) {
		phone.touch(MotionEvent.ACTION_DOWN, button[0], button[1]);
		phone.frames(1);
		phone.touch(MotionEvent.ACTION_MOVE, 240, 300);
		phone.frames(1);
		phone.touch(MotionEvent.ACTION_UP, 240, 300);
		phone.frames(1);
	}

	/** The iron burns about 40 px left of and 49 px above the finger. */
	void strokeA() {
		phone.stroke(100, 600, 300, 600);
	}

	int burnA() {
		// Row 551 is the stroke's 600 minus 49, and column 150 lies inside the burnt span.
		return burn(150, 551);
	}

	void strokeB() {
		phone.stroke(100, 450, 300, 450);
	}

	int burnB() {
		return burn(150, 401);
	}

	@Test
	public void solderingIronBurnsAStrokeThatStays() {
		String meshes = Mesh.getManagedStatus();
		strokeA();
		// An unchanged managed-mesh report means a stroke leaves no new meshes behind.
		assertEquals(meshes, Mesh.getManagedStatus());
		int burnt = burnA();
		assertTrue(burnt > 300);
		phone.frames(5);
		assertEquals(burnt, burnA());
		assertEquals(2, screen.history.size);
	}

	@Test
	public void fingerBurnsWhereItTouchesAndShowsNoTool() {
		tap(FINGER);
		assertEquals(screen.FINGER_DEVICE, screen.CURRENT_DEVICE);
		strokeA();
		// The finger burns right under the touch, and the pixel just past the stroke's end stays
		// bare, so no tool image is drawn there.
		assertTrue(burn(150, 600) > 300);
		assertEquals(WOOD, phone.pixel(320, 620));
	}

	@Test
	public void lensBurnsAGrowingSpotWhileHeldStill() {
		// Held still, the spot burns from the seventh sample on, and once it has grown by more than
		// a quarter a wider brown ring goes under it.
		for (int i = 0; i < 8; i++) screen.tick(0.02f);
		assertEquals(3, screen.meshes.size);
		tap(LENS);
		assertEquals(screen.LENS_DEVICE, screen.CURRENT_DEVICE);
		phone.touch(MotionEvent.ACTION_DOWN, 200, 250);
		// Holding still for 40 frames, then 40 more, must widen the newest lens point.
		phone.frames(40);
		float early = screen.lensPoints.peek().width;
		phone.frames(40);
		float later = screen.lensPoints.peek().width;
		assertTrue(early > 0 && later > early);
		phone.touch(MotionEvent.ACTION_UP, 200, 250);
		phone.frames(2);
		assertFalse(screen.drawLens);
		assertEquals(0, screen.lensPoints.size);
		// Between begin and end, pixel reads the offscreen board instead of the screen; end must
		// follow so later reads see the screen again.
		screen.fbo.begin();
		assertTrue(burn(158, 206) > 0);
		screen.fbo.end();
	}

	@Test
	public void sizeSliderWidensTheToolAndTheStroke() {
		strokeA();
		float toolWidth = screen.curDeviceSprite.getWidth();
		phone.touch(MotionEvent.ACTION_DOWN, 238, 764);
		phone.frames(1);
		// Drags the slider knob 92 px right in 2 px steps, one frame each.
		for (int x = 240; x <= 330; x += 2) {
			phone.touch(MotionEvent.ACTION_MOVE, x, 764);
			phone.frames(1);
		}
		phone.touch(MotionEvent.ACTION_UP, 330, 764);
		phone.frames(1);
		assertTrue(screen.pointSize > screen.pointSizeA * 1.6f && screen.pointSize <= screen.pointSizeA * 2);
		assertTrue(screen.curDeviceSprite.getWidth() > toolWidth);
		strokeB();
		assertTrue(burnB() > burnA());
	}

	@Test
	public void undoBringsBackTheBoardBeforeTheLastStroke() {
		strokeA();
		strokeB();
		// Pressing undo and sliding off before release must not undo, so stroke B is still there.
		slideOff(UNDO);
		assertTrue(burnB() > 300);
		tap(UNDO);
		assertEquals(0, burnB());
		assertTrue(burnA() > 300);
		tap(UNDO);
		assertEquals(0, burnA());
	}

	@Test
	public void trashLeavesTheBareBackground() {
		strokeA();
		slideOff(TRASH);
		assertTrue(burnA() > 300);
		tap(TRASH);
		assertEquals(0, burnA());
	}

	@Test
	public void smokeButtonTurnsTheSmokeOnAndOff() {
		assertFalse(screen.isSmoke);
		// (20, 340) lies on the smoke button, whose colour shows whether it is active.
		assertEquals(BUTTON, phone.pixel(20, 340));
		ParticleEffect effect = screen.effect;
		tap(SMOKE);
		assertTrue(screen.isSmoke);
		assertNotSame(effect, screen.effect);
		assertEquals(ACTIVE, phone.pixel(20, 340));
		tap(SMOKE);
		assertFalse(screen.isSmoke);
		assertEquals(BUTTON, phone.pixel(20, 340));
	}

	@Test
	public void patternButtonHidesAndShowsThePattern() throws Exception {
		// After this tap the pattern is off; loading a cropped image must switch it back on.
		tap(PATTERN);
		assertFalse(screen.isPattern);
		Pixmap black = new Pixmap(100, 100, Pixmap.Format.RGBA8888);
		black.setColor(Color.BLACK);
		black.fill();
		phone.activity.game.onByteArrayOfCroppedImageReciever(PNG.toPNG(black));
		phone.frames(2);
		assertTrue(screen.isPattern);
		// With an all-black image, 0 at (90, 550) means the pattern covers the board there.
		assertEquals(0, phone.pixel(90, 550));
		tap(PATTERN);
		assertFalse(screen.isPattern);
		assertEquals(WOOD, phone.pixel(90, 550));
		tap(PATTERN);
		assertTrue(screen.isPattern);
		Texture first = screen.patternSprite.getTexture();
		phone.activity.game.onByteArrayOfCroppedImageReciever(PNG.toPNG(black));
		phone.frames(1);
		// A second image disposes the first texture, which libGDX marks with a handle of 0.
		assertEquals(0, first.getTextureObjectHandle());
	}

	@Test
	public void twoFingersHideAndShowTheToolbar() {
		// Each round puts a second finger down and lifts both; round one hides the toolbar, round
		// two brings it back, seen at the top-left button.
		for (int round = 0; round < 2; round++) {
			phone.touch(MotionEvent.ACTION_DOWN, 200, 500);
			phone.frames(1);
			phone.touch(MotionEvent.ACTION_DOWN, 200, 500, 300, 500);
			phone.frames(1);
			phone.touch(MotionEvent.ACTION_UP, 200, 500, 300, 500);
			phone.frames(1);
			phone.touch(MotionEvent.ACTION_UP, 200, 500);
			phone.frames(1);
			assertEquals(round == 1, screen.showControls);
			assertEquals(round == 1 ? BUTTON : WOOD, phone.pixel(20, 25));
		}
	}

	@Test
	public void smoothingRunsACurveFromMidpointToMidpointAroundTheMiddlePoint() {
		screen.points.clear();
		screen.addPoint(new Vector2(0, 0), 2, 1);
		screen.addPoint(new Vector2(100, 0), 4, 1);
		screen.addPoint(new Vector2(200, 100), 6, 0.5f);
		ArrayList<LinePoint> curve = screen.calculateSmoothLinePoints();
		// The curve is a quadratic Bezier from midpoint (50, 0) to midpoint (150, 50) with (100,
		// 0) as control; at t = 0.5 that is 0.25(50,0) + 0.5(100,0) + 0.25(150,50) = (100, 12.5).
		// End width 5 is the mean of 4 and 6.
		assertEquals(3, curve.size());
		assertEquals(new Vector2(50, 0), curve.get(0).pos);
		assertEquals(new Vector2(100, 12.5f), curve.get(1).pos);
		assertEquals(new Vector2(150, 50), curve.get(2).pos);
		assertEquals(5, curve.get(2).width, 0);
		assertEquals(0.5f, curve.get(2).alpha, 0);
		// The oldest point is then dropped, so the next curve starts where this one ended; a
		// screen with no points yields null.
		assertEquals(2, screen.points.size);
		assertEquals(new Vector2(100, 0), screen.points.get(0).pos);
		assertEquals(null, new DrawerScreen(null).calculateSmoothLinePoints());
	}

	@Test
	public void fasterStrokesAreFainterAndThinner() {
		screen.points.clear();
		screen.addPoint(new Vector2(0, 0), 1, 1);
		screen.addPoint(new Vector2(3, 0), 1, 1);
		assertEquals(36, screen.getVelocity(), 0.001f);
		screen.alphas.clear();
		screen.deviceVelocity = 60;
		assertEquals(0.6f, screen.extractOpacity(), 0.0001f);
		assertEquals(0.6f, screen.extractOpacity(), 0.0001f);
		screen.deviceVelocity = 0;
		// At velocity 0 the opacity moves only a tenth of the way from the previous 0.6 toward
		// 149/150.
		assertEquals(0.9f * 0.6f + 0.1f * 149 / 150f, screen.extractOpacity(), 0.0001f);
		assertEquals(screen.pointSize, screen.extractSize(), 0);
		screen.deviceVelocity = 0.25f;
		// Width is full pointSize at rest, 4 at velocity 0.25 and pointSize / 1.2 at velocity 36.
		assertEquals(4, screen.extractSize(), 0);
		screen.deviceVelocity = 36;
		assertEquals(screen.pointSize / 1.2f, screen.extractSize(), 0.0001f);
	}

	@Test
	public void historyKeepsFiveAndTheFirstUndoAfterAStrokeDropsTwo() {
		for (int i = 0; i < 6; i++) phone.stroke(150, 500 - 20 * i, 160, 500 - 20 * i);
		assertEquals(5, screen.history.size);
		FrameBuffer top = screen.history.peek();
		screen.undo();
		// The first undo after a stroke removes two entries and disposes the top buffer.
		assertEquals(3, screen.history.size);
		assertEquals(0, top.getColorBufferTexture().getTextureObjectHandle());
		screen.undo();
		assertEquals(2, screen.history.size);
		screen.undo();
		FrameBuffer bottom = screen.fbo;
		screen.undo();
		assertEquals(1, screen.history.size);
		// The bottom board is never removed: undo on a history of one leaves it and the current
		// buffer as they are.
		assertSame(bottom, screen.fbo);
	}
}
