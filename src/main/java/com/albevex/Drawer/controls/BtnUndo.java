/*
 * Top-left push button that calls drawer.undo when a tap is released over it. It mirrors the trash
 * button on the opposite edge: the same slot formula with nom 1, native-size atlas images, and a
 * pressed image shown only between touchDown and touchUp.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnUndo extends Actor {
    private Sprite undoCheck;
    private Sprite undo;
    private Sprite undoCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnUndo(DrawerScreen drawer){
        this.drawer = drawer;

        undoCheck = new Sprite( drawer.texture.findRegion("undoActive-hd") );
        undo = new Sprite( drawer.texture.findRegion("undo-hd") );
        undoCur = undo;

        h = undoCheck.getHeight();
        w = undoCheck.getWidth();


        offsetX = 10;
        offsetY = 15;
        nom = 1;

        // Left-aligned 10 pixels in; with nom 1, y is the height minus h minus 15, the same row as
        // the trash button when their heights match.
        x = offsetX;
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Besides showing the pressed image, returning true is what makes the touchUp
                // below arrive here.
                undoCur = undoCheck;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // The image resets before undo so the button never stays pressed. A press that slides
                // off the button undoes nothing.
                undoCur = undo;

                if (hit(x, y, true) != null) drawer.undo();
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn at the constructor's fixed coordinates rather than the actor's position.
        batch.draw(undoCur, x, y, w, h);
    }
}
