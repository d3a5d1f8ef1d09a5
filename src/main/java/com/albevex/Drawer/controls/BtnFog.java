/*
 * Left-column toggle that turns the drawer's smoke effect on or off. The constructor reads
 * drawer.isSmoke to choose the starting image, and after that fogCur changes only through this
 * button's own taps, and draw shows fogCur rather than rereading the flag. Images are regions of
 * drawer.texture, so that atlas must be loaded before construction.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnFog extends Actor {
    private Sprite fogCheck;
    private Sprite fog;
    private Sprite fogCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnFog(DrawerScreen drawer){
        this.drawer = drawer;

        fogCheck = new Sprite( drawer.texture.findRegion("fogActive-hd") );
        fog = new Sprite( drawer.texture.findRegion("fogInactive-hd") );

        // Native region size, unlike the device buttons that scale to 80 percent.
        h = fogCheck.getHeight();
        w = fogCheck.getWidth();

        if(drawer.isSmoke){
            fogCur = fogCheck;
        } else {
            fogCur = fog;
        }

        offsetX = 10;
        offsetY = 15;
        nom = 5;

        x = offsetX;
        // Fifth slot down the left column, each slot stepping by h + 15: with h of 80 on an
        // 800-high screen, y is 800 - 400 - 75 = 325.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (hit(x, y, true) == null) return;
                // Turning off disposes the drawer's effect; turning on calls setUpEffects before
                // the flag is set, so isSmoke reads true only once setup has returned.
                if (drawer.isSmoke) {
                    drawer.effect.dispose();
                    drawer.isSmoke = false;
                    fogCur = fog;
                } else {
                    drawer.setUpEffects();
                    drawer.isSmoke = true;
                    fogCur = fogCheck;
                }
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(fogCur, x, y, w, h);
    }
}
