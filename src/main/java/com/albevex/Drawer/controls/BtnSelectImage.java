/*
 * Left-column push button that requests a pattern image through the action resolver's
 * getPatternImage. The pressed image appears on touchDown; touchUp makes the request if the
 * release is over the button and then restores the normal image. Images are native-size regions of
 * drawer.texture.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnSelectImage extends Actor {
    private Sprite selectImageCheck;
    private Sprite selectImage;
    private Sprite selectImageCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnSelectImage(DrawerScreen drawer){
        this.drawer = drawer;

        selectImageCheck = new Sprite( drawer.texture.findRegion("selectImageActive-hd") );
        selectImage = new Sprite( drawer.texture.findRegion("selectImage-hd") );
        selectImageCur = selectImage;

        h = selectImageCheck.getHeight();
        w = selectImageCheck.getWidth();

        offsetX = 10;
        offsetY = 15;
        nom = 4;

        x = offsetX;
        // Fourth slot down the left column: with h of 80 on an 800-high screen, y is 800 - 320 -
        // 60 = 420.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Pressed image stays from here until touchUp, and returning true makes that
                // touchUp arrive.
                selectImageCur = selectImageCheck;
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // A release that slides off the button makes no request but still restores the
                // normal image on the next line.
                if (hit(x, y, true) != null) drawer.game.getActionResolver().getPatternImage();

                selectImageCur = selectImage;
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(selectImageCur, x, y, w, h);
    }
}
