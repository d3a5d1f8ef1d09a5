/*
 * Horizontal slider actor that sets the drawer's point size. The constructor fits the bar to the
 * screen width. It places the knob from drawer.persents and registers a drag listener and a touch
 * listener. Both listeners turn the knob's x into a fraction between minX1 and minX2. They write
 * pointSize and persents back to the drawer and call changeSizePos.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.albevex.Drawer.DrawerScreen;

public class SizeControl extends Actor {
	@SuppressWarnings("unused")
	float uip;
	DrawerScreen drawer;
	private Sprite barBack;
	int offsetX;
	float x1, y1;
	private Sprite barSeeker;
	float bsW, bsH;
	float minX1, minX2;
	
	public SizeControl(DrawerScreen drawer) {
		this.drawer = drawer;
		
		barBack = new Sprite(drawer.texture.findRegion("sliderLast-hd"));
		
		float h = Gdx.graphics.getHeight()/9;
		int nom = 7;
		int y = (int) (Gdx.graphics.getHeight() - nom*h - 105);
		
		offsetX = (int) (Gdx.graphics.getWidth() - barBack.getWidth());
		System.out.println(offsetX);
		// A bar wider than the screen is scaled to the screen width minus 50, keeping its aspect
		// ratio. Otherwise it keeps its texture size, and offsetX/2 centres it.
		if (offsetX < 0) {
			offsetX = 50;
			x1 = Gdx.graphics.getWidth() - offsetX;
			y1 = (Gdx.graphics.getWidth() - offsetX)/barBack.getWidth()*barBack.getHeight();
		}else {
			x1 = barBack.getWidth();
			y1 = barBack.getHeight();
		}
		barBack.setX(offsetX/2);
		barBack.setY(y/2 - y1/2);
		
		barSeeker = new Sprite(drawer.texture.findRegion("knobLast-hd"));
		bsW = barSeeker.getWidth();
		bsH = barSeeker.getHeight();

		// Knob travel limits, inset from the bar ends by 8% and 15% of the drawn bar width and by
		// fractions of the knob width.
		minX1 = offsetX/2 + x1*0.08f - bsW/4;
		minX2 = Gdx.graphics.getWidth()-offsetX/2 - x1*0.15f - bsW/1.2f;
		
		// Restores the saved fraction, e.g. persents 0.5 puts the knob midway between minX1 and
		// minX2.
		barSeeker.setX((minX2-minX1)*drawer.persents + minX1);
		barSeeker.setY(y/2 - y1/2 + (Gdx.graphics.getWidth() - offsetX)/barBack.getWidth()*barBack.getHeight()/2 - bsH/2);
		
		setBounds(barSeeker.getX(), barSeeker.getY(), bsW, bsH);
		
		addListener(new DragListener() {
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Centres the knob on the raw screen x from Gdx.input, not the event-local x.
				// Out-of-range positions are set one pixel inside the limits.
				barSeeker.setX(Gdx.input.getX() - bsW/2);
				if(barSeeker.getX() < minX1) {
					barSeeker.setX(minX1 + 1);
				}else if(barSeeker.getX() > minX2) {
					barSeeker.setX(minX2 - 1);
				}
				float persents = (barSeeker.getX() - minX1)/(minX2-minX1);
				// Size runs from pointSizeA at fraction 0 to twice pointSizeA at 1, e.g.
				// pointSizeA 10 and fraction 0.5 gives 15.
				drawer.pointSize = drawer.pointSizeA + drawer.pointSizeA*persents; 
				
				drawer.changeSizePos(persents);
				drawer.persents = persents;
			}
		});
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch, so touchUp is delivered to this actor.
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The hit area moves to the knob only on release.
				setBounds(barSeeker.getX(), barSeeker.getY(), bsW, bsH);
				float persents = (barSeeker.getX() - minX1)/(minX2-minX1);
				drawer.pointSize = drawer.pointSizeA + drawer.pointSizeA*persents;

				drawer.changeSizePos(persents);
				drawer.persents = persents;
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The bar is drawn at the computed x1 by y1 size, not its texture size.
		batch.draw(barBack, barBack.getX(), barBack.getY(), x1, y1);
		batch.draw(barSeeker, barSeeker.getX(), barSeeker.getY(), bsW, bsH);
	}
	
}
