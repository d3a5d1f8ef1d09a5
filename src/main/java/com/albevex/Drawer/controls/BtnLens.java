/*
 * Right-column button that makes the lens the drawer's current device when a tap is released over
 * it. It follows the same scheme as the finger and soldering-iron buttons: two separately loaded,
 * linearly filtered textures drawn at 80 percent size, with the one to show chosen every frame by
 * comparing the drawer's CURRENT_DEVICE with LENS_DEVICE.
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
 * Toolbar button that selects the lens; its image shows whether the lens is the current device.
 */
public class BtnLens extends Actor {
    private Sprite lensCheck;
    private Sprite lens;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnLens(DrawerScreen drawer){
        this.drawer = drawer;

        Texture t = new Texture(Gdx.files.internal("data/textures/lensActive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        lensCheck = new Sprite(t);

        t = new Texture(Gdx.files.internal("data/textures/lensInactive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        lens = new Sprite(t);

        // This scaled box is used both for the actor's bounds and for drawing either image.
        h = lensCheck.getHeight() * .8f;
        w = lensCheck.getWidth() *  .8f;

        offsetX = 5;
        offsetY = 15;
        nom = 2;

        x = (int) (Gdx.graphics.getWidth() - offsetX - w);
        // Lowest of the three device buttons: with h of 80 on an 800-high screen, y is 800 - 264 -
        // 30 = 506, below the soldering iron's 571 when both images have the same height.
        y = (int) (Gdx.graphics.getHeight() - ( h * 3.3f ) - (offsetY * nom));

        setBounds(x,y,w,h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Returning true keeps the touch on this actor so the touchUp below is delivered.
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // A release outside the button's local bounds leaves the current device unchanged.
                if (hit(x, y, true) != null) drawer.setCurrentDevice(drawer.LENS_DEVICE);
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Highlighted only while the lens is current.
        if(drawer.CURRENT_DEVICE == drawer.LENS_DEVICE){
            batch.draw( lensCheck, x, y, w, h);
        } else {
            batch.draw( lens, x, y, w, h);
        }
    }
}
