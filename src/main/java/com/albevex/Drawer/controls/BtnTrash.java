/*
 * Top-right push button that calls drawer.clear when a tap is released over it. Its images are
 * native-size regions of drawer.texture, and the pressed image is shown only from touchDown until
 * touchUp, whatever the release position.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnTrash extends Actor {
    private Sprite trashCheck;
    private Sprite trash;
    private Sprite trashCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnTrash(DrawerScreen drawer){
        this.drawer = drawer;

        trashCheck = new Sprite( drawer.texture.findRegion("trashActive-hd") );
        trash = new Sprite( drawer.texture.findRegion("trash-hd") );
        trashCur = trash;

        h = trashCheck.getHeight();
        w = trashCheck.getWidth();


        offsetX = 10;
        offsetY = 15;
        nom = 1;

        // Right-aligned with a 10-pixel margin: for a 1280-wide screen and w of 80, x is 1280 - 10
        // - 80 = 1190.
        x = (int) (Gdx.graphics.getWidth() - offsetX - w);
        // First slot: y is the height minus h minus 15, so for an 800-high screen and h of 80, y
        // is 705.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                trashCur = trashCheck;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // The image is reset before clearing, so it returns to normal even after a clear. A
                // press that slides off the button clears nothing.
                trashCur = trash;

                if (hit(x, y, true) != null) drawer.clear();
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Drawn at the x and y fields fixed in the constructor, not at the actor's current
        // position.
        batch.draw( trashCur, x, y, w, h);
    }
}
