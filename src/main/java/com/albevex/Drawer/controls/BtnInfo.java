/*
 * A scene2d push button that shows its pressed image while held and, when the finger lifts still
 * over it, asks the action resolver for the info popup; its place is fixed once from the image
 * size and the screen height.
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
 * Push button that asks the action resolver for the about dialog; pressed image only while held.
 */
public class BtnInfo extends Actor {
    private Sprite infoCheck;
    private Sprite info;
    private Sprite infoCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnInfo(DrawerScreen drawer){
        this.drawer = drawer;

        infoCheck = new Sprite( drawer.texture.findRegion("infoActive-hd") );
        info = new Sprite( drawer.texture.findRegion("info-hd") );
        infoCur = info;

        h = infoCheck.getHeight();
        w = infoCheck.getWidth();

        offsetX = 10;
        offsetY = 15;
        nom = 6;

        x = offsetX;
        // Left column slot 6, counted down from the top.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        // For a 64 px tall image on an 800 px screen, y = 800 - 384 - 90 = 326, counted from the
        // bottom.
        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                infoCur = infoCheck;
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                infoCur = info;

                // Here x and y are the release point in the actor's own coordinates; hit gives
                // null once the finger has slid off, so leaving the button cancels the popup.
                if (hit(x, y, true) != null) drawer.game.getActionResolver().getInfoPopup();
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(infoCur, x, y, w, h);
    }
}
