package com.albevex.Drawer;

import com.badlogic.gdx.math.Vector2;

/**
 * One sample of a stroke: where it is, how wide it burns and how opaque it is.
 */
public class LinePoint {
	public Vector2 pos;
	public float width;
	public float alpha;

	/**
	 * The vector is kept as passed, so changing it later moves this point.
	 */
	public void setPos(Vector2 pos) {
		this.pos = pos;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
}
