/*
 * Left-column push button that asks the game's action resolver for a background through
 * getBackgroundCircle. The active image shows only while pressed: touchDown swaps it in, and
 * touchUp restores the normal image before deciding whether to make the request, so the button
 * resets whether or not the release lands on it.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnSelectBack extends Actor {
    private Sprite selectBackCheck;
    private Sprite selectBack;
    private Sprite selectBackCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnSelectBack(DrawerScreen drawer){
        this.drawer = drawer;

        selectBackCheck = new Sprite( drawer.texture.findRegion("selectBackActive-hd") );
        selectBack = new Sprite( drawer.texture.findRegion("selectBack-hd") );
        // Starts in the unpressed image.
        selectBackCur = selectBack;

        h = selectBackCheck.getHeight();
        w = selectBackCheck.getWidth();


        offsetX = 10;
        offsetY = 15;
        nom = 2;

        x = offsetX;
        // Second slot down the left column: with h of 80 on an 800-high screen, y is 800 - 160 -
        // 30 = 610.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                selectBackCur = selectBackCheck;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                selectBackCur = selectBack;

                // Only a release inside the button's bounds makes the request.
                if (hit(x, y, true) != null) drawer.game.getActionResolver().getBackgroundCircle();
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw( selectBackCur, x, y, w, h);
    }
}
