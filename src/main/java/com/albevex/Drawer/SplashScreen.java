package com.albevex.Drawer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

/**
 * The first screen. DrawerGame builds the drawing screen right after this one is set, so the
 * hand-over waits for the first frame, when game.drawerScreen exists.
 */
public class SplashScreen implements Screen {
	private final DrawerGame game;

	public SplashScreen(DrawerGame game) {
		this.game = game;
	}

	@Override
	public void render(float delta) {
		// The screen shows plain black until the hand-over.
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The check runs every frame, so the switch happens on the first frame after DrawerGame
		// has built the drawing screen.
		if (game.drawerScreen != null) game.setScreen(game.drawerScreen);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
