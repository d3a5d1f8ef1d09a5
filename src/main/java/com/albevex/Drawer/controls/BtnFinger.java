/*
 * Draws a right-edge toolbar button for the finger device and, when a tap is released over it,
 * passes FINGER_DEVICE to the drawer's setCurrentDevice. No highlight state is kept here: each
 * draw compares the drawer's CURRENT_DEVICE with FINGER_DEVICE and picks the active or inactive
 * sprite, so the image follows whatever device the drawer currently holds.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

/**
 * Toolbar button that selects the finger; its image shows whether the finger is the current device
 * on the screen.
 */
public class BtnFinger extends Actor {
    private Sprite fingerCheck;
    private Sprite finger;
    private Sprite fingerCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnFinger(DrawerScreen drawer){
        this.drawer = drawer;

        // Both images are loaded as their own textures, not atlas regions, with linear filtering
        // so they stay smooth when drawn at the reduced size below.
        Texture t = new Texture(Gdx.files.internal("data/textures/fingerActive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fingerCheck = new Sprite(t);

        t = new Texture(Gdx.files.internal("data/textures/fingerInactive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        finger = new Sprite(t);
        fingerCur = finger;

        // Drawn at 80 percent of the active image's size, and both images are drawn into this same
        // box.
        h = fingerCheck.getHeight() * .8f;
        w = fingerCheck.getWidth() *  .8f;

        offsetX = 5;
        offsetY = 15;
        nom = 1;

        // Right-aligned with a 5-pixel margin: for a 1280-wide screen and w of 80, x is 1280 - 5 -
        // 80 = 1195.
        x = (int) (Gdx.graphics.getWidth() - offsetX - w);
        // Top of the right column below the trash row: for an 800-high screen and h of 80, y is
        // 800 - 144 - 15 = 641.
        y = (int) (Gdx.graphics.getHeight() - ( h * 1.8f ) - (offsetY * nom));

        setBounds(x,y,w,h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // hit takes coordinates local to the actor, so a press that slides off the button
                // before release selects nothing.
                if (hit(x, y, true) != null) drawer.setCurrentDevice(drawer.FINGER_DEVICE);
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(drawer.CURRENT_DEVICE == drawer.FINGER_DEVICE){
            batch.draw( fingerCheck, x, y, w, h);
        } else {
            batch.draw( finger, x, y, w, h);
        }
    }
}
