/*
 * A scene2d push button that shows its pressed image from touch-down to touch-up and, when the
 * finger lifts still over it, asks the action resolver for the save and share dialog; its place is
 * set once from the image size and the screen height.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

/**
 * Push button that asks the action resolver for the save and share dialog; pressed image only while held.
 */
public class BtnShare extends Actor {
    private Sprite shareCheck;
    private Sprite share;
    private Sprite shareCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnShare(DrawerScreen drawer){
        this.drawer = drawer;

        shareCheck = new Sprite( drawer.texture.findRegion("shareActive-hd") );
        share = new Sprite( drawer.texture.findRegion("share-hd") );
        shareCur = share;

        h = shareCheck.getHeight();
        w = shareCheck.getWidth();

        offsetX = 10;
        offsetY = 15;
        nom = 7;

        x = offsetX;
        // Left column slot 7, counted down from the top.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                shareCur = shareCheck;
                // Claiming the touch with true is what makes touchUp arrive here.
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                shareCur = share;

                // A release off the button makes hit return null, so sliding away cancels the
                // dialog.
                if (hit(x, y, true) != null) drawer.game.getActionResolver().getSaveDialog();
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn at the x and y fixed in the constructor, not at the actor's current position.
        batch.draw(shareCur, x, y, w, h);
    }
}
