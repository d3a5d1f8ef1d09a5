/*
 * Starts the app and checks its first screen: the atlas is loaded, two frames later the drawing
 * screen has replaced the splash with twelve toolbar actors, and the board and buttons show their
 * colours.
 */
package com.albevex.Drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * As 0xRRGGBB, the form Phone.pixel returns.
	 */
	static final int WOOD = 0xD2A56C, BUTTON = 0x546E7A, ACTIVE = 0xFF9800;

	@Test
	public void startShowsTheBoardWithItsToolbar() throws Exception {
		Phone phone = Phone.start();
		DrawerGame game = phone.activity.game;
		assertNotNull(game.atlas.findRegion("back10"));
		phone.frames(2);
		assertSame(game.drawerScreen, game.getScreen());
		assertEquals(12, game.drawerScreen.contrStage.getActors().size);
		assertEquals(WOOD, phone.pixel(240, 620));
		assertEquals(BUTTON, phone.pixel(20, 25));
		assertEquals(ACTIVE, phone.pixel(470, 200));
	}
}
